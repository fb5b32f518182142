/*
 * Lets the user pick one logo image, preview it with a name, and store it through
 * DataSourceListino. onCreate loads the first stored logo, if any, into the preview and the name
 * field. The pick button opens the gallery, and onActivityResult decodes the chosen file
 * downsampled toward a 250 px height, then scales it to exactly 250 px high and widthimg wide. The
 * shared field bitmap carries the loaded or picked image to the save button, which updates the
 * first stored logo or adds a new one, then finishes. The delete button clears the preview, the
 * private file DGen.nomeFileLogo and the stored record.
 */
package it.drd.ordinipreventivi;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.drd.listinogestione.DGenListino;
import it.drd.listinogestione.DataSourceListino;
import it.drd.listinogestione.LogoOrdine;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.R;

import java.util.List;

public class Order_choose_Logo extends ActionBarActivity {

	/**
	 * Image that save writes: the stored logo after onCreate, the picked image after a pick, and
	 * null after delete or after an undecodable pick; save refuses while it is null.
	 */
	Bitmap bitmap;
	EditText edtName;
	/**
	 * Written only as a side effect of calculateInSampleSize and read right after in
	 * onActivityResult, so the decode must run before the scale.
	 */
	public int widthimg;

	ImageView imgLogo;
	FloatingActionButton bttSaveLogo;
	FloatingActionButton bttDeleteLogo;
	/**
	 * First stored logo found in onCreate, or null when none; delete uses its IDLogo, then swaps
	 * in a placeholder with id -1.
	 */
	LogoOrdine logo;

	/**
	 * onActivityResult matches on this constant, while the pick button passes the literal 100, so
	 * the two must stay equal.
	 */
	private static final int PICKFILE_RESULT_CODE = 100;
	TextView txtpath;
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	
		super.onPostCreate(savedInstanceState);

	}

	
	public String GetFileExt(String FileName) {

		// Text after the last dot; with no dot lastIndexOf gives -1, so the whole name comes back:
		// "dir/logo.png" gives "png", "logo" gives "logo", "" gives "".
		String ext = FileName.substring(FileName.lastIndexOf(".")+1,FileName.length());

		return ext;
		}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.importa_logo_ordine);

		Button bttpick = (Button) findViewById(R.id.bttpicklogo);
		txtpath = (TextView) findViewById(R.id.IPtxtpathlogo);

		bttSaveLogo = (FloatingActionButton) findViewById(R.id.bttSaveLogo);
		bttDeleteLogo = (FloatingActionButton) findViewById(R.id.bttdeletelogo);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		edtName = (EditText) findViewById(R.id.edtNameLogo);

		
		
		DataSourceListino mData = new DataSourceListino(getApplicationContext());
		mData.open();
		List<LogoOrdine> eleLogo = mData.getAllLogo();

		// Only element 0 is ever used, so the screen treats the store as holding at most one logo.
		if (eleLogo.size() > 0) {
			logo = eleLogo.get(0);
			imgLogo.setImageBitmap(logo.getImgLogo());
			edtName.setText(logo.getNameLogo());
			bitmap =logo.getImgLogo();
			
		} else {
			imgLogo.setImageBitmap(null);
			edtName.setText("");
			bitmap =null;
		}

		
		mData.close();
		
		txtpath.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String file = s.toString();
				String extensione = GetFileExt(file);

				Log.i("extensione", extensione);

				if (extensione.equals("jpg") || extensione.equals("png") || extensione.length() == 0) {
					return;
				}
			}
		});

		bttpick.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				try
				{
				    // ACTION_PICK on the external images collection; the chosen item returns to
				    // onActivityResult as a content URI.
				    Intent intent = new Intent(Intent.ACTION_PICK,
				            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				    intent.setType("image/*");
				    startActivityForResult(intent, 100);
					
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
			
		});

		
		bttSaveLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Only an image is required; an empty name is saved as is.
				if (bitmap != null)
				{
					
					DataSourceListino mData = new DataSourceListino(getApplicationContext());
					mData.open();
					List<LogoOrdine> eleLogo = mData.getAllLogo();

					
					//caso update
					if (eleLogo.size() > 0) {
						// The record is re-read here rather than taken from the field logo, so the
						// update targets whatever is first in the store now.
						LogoOrdine logo = eleLogo.get(0);
						logo.setNameLogo(edtName.getText().toString());
						logo.setImgLogo(bitmap);
						mData.aggiornaLogo(logo);
					}
					else
					{
						//OTTENGO NUOVO ID
						LogoOrdine logo = new LogoOrdine(-1, edtName.getText().toString(), bitmap,"");
						mData.addLogo(logo);
					}
					
					DGenListino.databaseAggiornatoListino(getApplicationContext());
					mData.close();

					// The screen closes only after a successful save; the no-image path keeps it
					// open.
					finish();

				}
				else
				{
					//deve essere selezionato il path file

					Toast.makeText(getApplicationContext(), "SCEGLI IMMAGINE", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});

		
		bttDeleteLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				imgLogo.setImageBitmap(null);
				edtName.setText("");
				bitmap=null;
				// Removes the file from the app's private storage; the boolean result is ignored.
				getApplicationContext().deleteFile(DGen.nomeFileLogo);
				
				DataSourceListino mData = new DataSourceListino(getApplicationContext());
				mData.open();
				// When no logo existed at start, logo is null and no store delete is made.
				if (logo != null) {
					mData.deleteLogo(logo.IDLogo);
				}
				DGenListino.databaseAggiornatoListino(getApplicationContext());
				mData.close();
				
				// After this a second delete press passes id -1 to deleteLogo.
				logo = new LogoOrdine(-1, "", bitmap,"");
				
			}
		});

		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case PICKFILE_RESULT_CODE:

			// -1 is Activity.RESULT_OK; a cancelled pick leaves bitmap and the preview unchanged.
			if (resultCode == -1) {
				Uri imageUri = data.getData();
			      // Example: a 1000 wide, 2000 high image gives inSampleSize 8 and widthimg
			      // 1000*250/2000 = 125, so about 125x250 is decoded.
			      bitmap = decodeSampledBitmapFromResource(getRealPathFromURI(imageUri),250);
			      
			      if (bitmap!=null)
			      {
			      	// Forces exactly widthimg x 250, keeping the original aspect ratio, since the
			      	// sampled decode is only near 250 px high.
			      	bitmap = Bitmap.createScaledBitmap(bitmap, widthimg, 250, true);
			          imgLogo.setImageBitmap(bitmap);	
			      }
			      else
			      {
			    	  // bitmap is now null, so save is refused even if a stored logo had been
			    	  // loaded.
			    	  DGenOrdini.dialogMessaggioInformartivo(Order_choose_Logo.this, getString(R.string.logononvalido));
			      }
			      
			      
			      
			}

			break;
		}

	}

	@Override
	public void onResume() {

		Log.i("FR1onresume", "onresume");

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.i("omPause", "OnPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i("onDestroy", "onDestroy");
	}
	
	 public String getRealPathFromURI(Uri contentUri)
	 {
	     String[] proj = { MediaStore.Images.Media.DATA };
	     // Asks for the DATA column, the file path of the media item; null comes back when the
	     // query yields no cursor, the column is absent or there is no row.
	     Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	     if (cursor == null) {
	         return null;
	     }
	     int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	     if (column_index < 0 || !cursor.moveToFirst()) {
	         return null;
	     }
	     return cursor.getString(column_index);
	 }

	 public Bitmap decodeSampledBitmapFromResource( String orgImagePath,int reqHeight)
	 {
	     // First decode with inJustDecodeBounds=true to check dimensions
	     final BitmapFactory.Options options = new BitmapFactory.Options();
	     // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
	     options.inJustDecodeBounds = true;
	     BitmapFactory.decodeFile(orgImagePath, options);

	     // Calculate inSampleSize
	     options.inSampleSize = calculateInSampleSize(options, reqHeight);

	     // Decode bitmap with inSampleSize set
	     options.inJustDecodeBounds = false;
	     // Real decode, subsampled by the factor just computed.
	     return BitmapFactory.decodeFile(orgImagePath, options);
	 }
	 
	 public int calculateInSampleSize(
	             BitmapFactory.Options options, int reqHeight) {
	     // Raw height and width of image
	     final int height = options.outHeight==0?1:options.outHeight;
	     final int width = options.outWidth==0?1:options.outWidth;
	     int inSampleSize = 1;
	     
	     // Integer math keeps the aspect ratio at reqHeight: 800 wide and 400 high gives 500.
	     widthimg = (width * reqHeight)/height;
	     
	     if ( height >  reqHeight) {

	         // Rounded ratio, e.g. 600/250 = 2.4 gives 2 and 700/250 = 2.8 gives 3; BitmapFactory
	         // rounds a non-power of two down, so 3 acts as 2.
	         inSampleSize = Math.round((float)height/(float)reqHeight);
	         }
	 
	     Log.i("insampklesize", ""+inSampleSize );
	     return inSampleSize;
	     }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; returning true still lets the action bar show with only the up
		// arrow.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow behaves as back; the event still reaches super.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		Log.i("OPRTION____", "" + item.getItemId());

		return super.onOptionsItemSelected(item);
	}

}
