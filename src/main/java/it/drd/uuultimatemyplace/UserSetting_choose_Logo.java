/*
 * Lets the user pick a logo image from the media store, preview it scaled to 250 pixels high, and
 * then save it or delete the stored logo through DGen's bitmap helpers under DGen.nomeFileLogo. A
 * pick comes back in onActivityResult, where the content URI is turned into a file path and shown
 * in txtpath. The watcher on txtpath raises a dialog for any extension other than jpg or png. The
 * image is decoded with a sample size from calculateInSampleSize, which also sets widthimg for the
 * final scaling that keeps the aspect ratio. A DataSource is opened in onResume and closed in
 * onPause and onDestroy.
 */
package it.drd.uuultimatemyplace;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class UserSetting_choose_Logo extends ActionBarActivity {

	private static final int PICKFILE_RESULT_CODE = 100;
	TextView txtpath;
	/**
	 * Last decoded and scaled pick. It stays null until a pick decodes, and the save button
	 * refuses to save while it is null.
	 */
	Bitmap bitmap;
	ImageButton bttSaveLogo;
	ImageButton bttDeleteLogo;
	ImageView imgLogo;
	/**
	 * Width that matches a 250-pixel height at the picked image's aspect ratio;
	 * calculateInSampleSize writes it and onActivityResult reads it when scaling.
	 */
	public int widthimg;
	
	
	 //gestione database
	  private DataSource mDataSource;
	 
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
   
    /**
     * Returns everything after the last dot. With no dot, lastIndexOf gives -1 and the whole name
     * comes back, so "logo" gives "logo" and "" gives "".
     */
    public String GetFileExt(String FileName)
    {
    	String ext = FileName.substring(FileName.lastIndexOf(".")+1,FileName.length());
         return ext;
    }

    /**
     * Error dialog for a wrong extension. OK clears txtpath, which fires the watcher again with an
     * empty string that it lets pass.
     */
    public void dialogErroreSelezione(){
    	  
  	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
  	          builder.setMessage(getResources().getString(R.string.erroroimportazioneLogo))
  	       .setTitle(getString(R.string.Attenzione))
  	       .setCancelable(false)
  	       .setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
  	       public void onClick(DialogInterface dialog, int id) {
  	    	txtpath.setText("");
  	    	dialog.cancel();
            }
            });
  	    
  	    AlertDialog alert = builder.show();
  	  
  	    // The message view exists only once the dialog is shown, so its gravity is set on the
  	    // dialog that show() returns.
  	    TextView messageText = (TextView)alert.findViewById(android.R.id.message);
  	    messageText.setGravity(Gravity.CENTER);
  	    alert.show();
    }
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // tracciamento analytics
	    DAnalytics.trackImportaExcel(getApplication());
	    
	    setContentView(R.layout.importa_logo);
	    

	    mDataSource = new DataSource(getApplication());
	    
	    // intercettori dei bottoni
	    Button bttpick       = (Button) findViewById(R.id.bttpicklogo); 
	    txtpath              = (TextView) findViewById(R.id.IPtxtpathlogo);
	    bttSaveLogo          = (ImageButton) findViewById(R.id.bttSaveLogo);
	    bttDeleteLogo        = (ImageButton) findViewById(R.id.bttdeletelogo);
	    imgLogo              = (ImageView) findViewById(R.id.imgLogo);
	    
	    // The preview starts with the logo currently stored under the logo file name.
	    imgLogo.setImageBitmap(DGen.GDreadbitmap(getApplicationContext(), DGen.nomeFileLogo));
	    
	    
	    txtpath.addTextChangedListener(new TextWatcher() {
	    	@Override
	    	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	}
	    	@Override
	    	public void beforeTextChanged(CharSequence s, int start, int count,
	    	int after) {
	    	}
	    	@Override
	    	public void afterTextChanged(Editable s) {
	    		String extensione = GetFileExt(s.toString()); 
	    	    Log.i("extensione",extensione);
	    	    // Shows the dialog only for a non-empty extension other than lower-case jpg or
	    	    // png, so "PNG" or "jpeg" are rejected and empty text is let through.
	    	    if(!(extensione.equals("jpg") || extensione.equals("png") ) && extensione.length()!=0) 
	    	    {  // se non vanno bene l'intero file non viene importato
	    	    	
	    	    	dialogErroreSelezione();
	    	    	   	    
	    	    
	    	    }
	    	 }
	   });
	    
	    
	    bttpick.setOnClickListener(new View.OnClickListener()
	    {
	    @Override
	    public void onClick(View v) {
	   				// ACTION_PICK on the external images collection returns a content URI, which
	   				// onActivityResult handles under PICKFILE_RESULT_CODE.
	   				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

	   				startActivityForResult(intent, PICKFILE_RESULT_CODE);
	    			}
	    });	
	    
	    
	    
	    bttSaveLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
            	if(bitmap!=null){
                // Writes the bitmap under the logo file name and closes the screen.
                DGen.GDsavebitmap(bitmap, DGen.nomeFileLogo ,getApplicationContext());
                finish();}
            	else
            	{
            		 Toast.makeText(getApplicationContext(), getString(R.string.devisceglereimmagine), Toast.LENGTH_SHORT).show();
            	}
            }
        });
	    
	    bttDeleteLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
            	 imgLogo.setImageBitmap(null);
            	 // Deletes the stored logo file from app-private storage and clears the preview.
            	 // The bitmap field is kept, so save can still store the last pick.
            	 getApplicationContext().deleteFile(DGen.nomeFileLogo);	
            }
        });
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	   
	  } 
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
     
    	
    	switch (requestCode) { 
    	case PICKFILE_RESULT_CODE:
    	   if (resultCode == RESULT_OK) 
    	   {
    		   // data is read only after RESULT_OK; any other result leaves the preview and field
    		   // unchanged.
    		   Uri imageUri = data.getData();
    		   
    		   String path = this.getRealPathFromURI(imageUri);
    		   txtpath.setText(path);
    		   // Decodes to roughly 250 pixels high, then scales to exactly widthimg by 250. For
    		   // example, a 1000x800 image gives sample size round(3.2)=3 and widthimg
    		   // 250*1000/800=312 by integer division.
    		   bitmap = decodeSampledBitmapFromResource(path, 250);
    		   if(bitmap!=null)
    		   {
	    		   bitmap = Bitmap.createScaledBitmap(bitmap, widthimg, 250, true);
    		   }
    		   imgLogo.setImageBitmap(bitmap);
    	   }
    	}
    	
    }
    
    @Override
	public void onResume() {
		 // Opened here and closed in onPause, so the source is open only while the screen is in
		 // the foreground.
		 mDataSource.open();
		 
		Log.i("FR1onresume", "onresume");
		super.onResume();

	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		  
		 mDataSource.close();
		  
		Log.i("omPause", "OnPause");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		
		 if (mDataSource != null)  mDataSource.close();

		Log.i("onDestroy", "onDestroy");
	}

	/**
	 * Queries the DATA column of the picked media row. Returns null when the cursor is null or
	 * empty or lacks that column; managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor == null || !cursor.moveToFirst()) {
			return null;
		}
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0) {
			return null;
		}
		return cursor.getString(column_index);
	}

	/**
	 * Two passes: the first fills only the image bounds into options, and the second decodes the
	 * pixels with the sample size computed from those bounds.
	 */
	public Bitmap decodeSampledBitmapFromResource(String orgImagePath, int reqHeight){
    /* Read the width and height of the picture without actually loading the picture */
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(orgImagePath, options);
    
    /* Diminuzio la scaola */
    options.inSampleSize = calculateInSampleSize(options, reqHeight);
    
    /* Ricarico la bitmap */
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(orgImagePath, options);
}

/**
 * Dimensions of 0, meaning the bounds were not read, become 1 to avoid division by zero. The
 * sample size is the height ratio rounded to the nearest integer, so a 600-high image gives
 * round(2.4)=2 and a 200-high image keeps 1.
 */
public int calculateInSampleSize(BitmapFactory.Options options, int reqHeight) {
    
    /* Reading height and width */
    int height = options.outHeight;
    int width  = options.outWidth;
    if(height==0){height = 1;}
    if(width ==0){width  = 1;}
    
    // Width of a reqHeight-high copy at the same aspect ratio, truncated by integer division.
    widthimg = (reqHeight * width)/height;
    
    int inSampleSize = 1;
    
    if (height > reqHeight)
    {
        inSampleSize = Math.round((float)height / (float)reqHeight);
    }
    Log.i("insampklesize",""+inSampleSize);
    return inSampleSize;
}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu, so the action bar shows no items other than the
		// home arrow.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home-as-up arrow enabled in onCreate acts as Back; the item still passes on to the
		// super call afterwards.
		if (id == android.R.id.home) {
			onBackPressed();
		}

		// Handle item selection
		Log.i("OPRTION____", "" + id);

		return super.onOptionsItemSelected(item);
	}
}
