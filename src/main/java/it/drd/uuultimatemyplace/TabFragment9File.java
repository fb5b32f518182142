/*
 * Shows one client's synchronized files in a list and lets the user add, edit, open or delete
 * them, or turn a camera photo into a new file record. Records are loaded from DataSource in
 * descending order. The client id read from the "ID" argument in onCreateView is replaced by the
 * "notasalvata" preference in onActivityCreated and onResume, so the preference decides what is
 * listed. Add and edit go through FileSincronizzatiEditShowDialog, which targets this fragment
 * with request code 100, and an OK result reloads the list. Opening a file starts a FileObserver;
 * if the file's MD5 changes after a write, the observer updates the record and starts a
 * DBoxOperazioniFile upload.
 */
package it.drd.uuultimatemyplace;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.drd.dropbox.DBoxOperazioniFile;
import it.drd.genclienti.DLock;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.dropbox.DDroboxGen_New;
import it.drd.genclienti.posizioneGps;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * List of the synchronized files of one client (idCliente). The hosting activity must implement
 * VaiANota. It works as a page of the client card or on its own (visualizzaFile).
 */
public class TabFragment9File extends ListFragment{
	
	/**
	 * Client whose files are listed. A negative value, such as the preference default -1, disables
	 * the add and close buttons in onResume and keeps the add-file menu from being inflated.
	 */
	private long idCliente;
	private String nomeCliente;
	/**
	 * Created and opened in onActivityCreated but closed at its end. onResume opens it again and
	 * onPause closes it, and several handlers call open() themselves before using it.
	 */
	private DataSource mDataSource;
	private ArrayAdapter<posizioneGps> mAdapter;
	private ListView listView1;
	/**
	 * Hosting activity, cast in onAttach and passed to every FileSincronizzatiAdapter built by
	 * refreshAdapter.
	 */
	VaiANota visiCli1;
	private ImageButton bttEsciAttivita,bttaddFile,bttCamera;
	private FileSincronizzatiAdapter fileAdapter;

    public long datainmillisdialog;
    public String unitadimisura;
    public String crescente = "ASC";
    /**
     * Sort direction that refreshAdapter passes to getAllFileCliente.
     */
    public String decrescente = "DESC";
    public String coloNome = "name";
    public String coloData = "datainmillis";
    public String coloDist = "distanza";

    /**
     * File URI of Pic.jpg, set each time a capture intent is built. onActivityResult reads the
     * picture from here because the camera writes to EXTRA_OUTPUT rather than returning the image.
     */
    private Uri picUri;
    /**
     * Request code for the capture intent. onActivityResult also handles 100, the code given to
     * the edit dialog's target.
     */
    final int TAKE_PICTURE=11;
	private String AbsolutePath;
	/**
	 * Only one opened file is watched at a time. Opening another file stops and replaces the
	 * previous observer, and onDestroy stops the last one. Holding it in a field also keeps it
	 * from being garbage collected, which would stop its events.
	 */
	private FileObserver mFileObserver;
	/**
	 * Requested orientation saved before the camera starts. It is put back when the capture result
	 * arrives or a permission is refused, and stays UNSPECIFIED until the first capture.
	 */
	private int orientamentoPrecedente = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;


	/**
	 * Contract the host activity must implement, or onAttach throws ClassCastException.
	 */
	public interface VaiANota {
        public void visualizzaNota(posizioneGps gps);
    }
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            visiCli1 = (VaiANota) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement vaiANota");
        }
    }
	
	/**
	 * Sets the client for standalone use. onActivityCreated and onResume overwrite idCliente from
	 * preferences, so a value set here before those callbacks does not survive them.
	 */
	public void visualizzaFile(long idClienteFile,String cliente){
		idCliente=idClienteFile;
		nomeCliente=cliente;
		Log.i("TAB 9", idCliente+"/"+nomeCliente);
	}
	
	/**
	 * Reads the client id stored under "notasalvata". A missing key gives -1, which onResume
	 * treats as "no client".
	 */
	public void LoadPreferences(){
		Context context = getActivity();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		idCliente = sharedPref.getLong("notasalvata",-1);
	}
	
	/**
	 * Builds a new adapter from the current idCliente's rows on every call, so the list mirrors
	 * the database. It needs mDataSource open and the fragment attached to an activity.
	 */
	public void refreshAdapter(ListView listeview){
		String decrescente = this.decrescente;
		
		FragmentManager fragMan = getActivity().getSupportFragmentManager();
		FileSincronizzatiAdapter fileAdapter=new FileSincronizzatiAdapter(getActivity(), R.layout.custum_row_view_file1,mDataSource.getAllFileCliente(idCliente,this.decrescente),visiCli1,fragMan,idCliente);
		listeview.setAdapter(fileAdapter);	
	}
	
	/**
	 * idFil -1 asks for a new record. nomeFilePath pre-fills the path: empty from the menu and add
	 * button, the captured photo's path from the camera flow. A result the dialog reports to its
	 * target with code 100 reaches onActivityResult and refreshes the list.
	 */
	public void showDialogPickFile(long idFil,String nomeFilePath){
		// Create the fragment and show it as a dialog.
		DialogFragment newFragment = FileSincronizzatiEditShowDialog.newInstance();
		Bundle args = new Bundle();
		args.putLong("idFile", idFil);
		args.putLong("idCliente", idCliente);
		args.putLong("idAtti", -1);
		args.putString("nomeFilePath", nomeFilePath);
		newFragment.setArguments(args);
		newFragment.setTargetFragment(this, 100);
        newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * The button fields used here are assigned in onCreateView, which runs before this callback,
	 * so they are set by now.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LoadPreferences();
		listView1 = getListView();
		mDataSource =  new DataSource(getActivity());
		mDataSource.open();
		bttaddFile.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				showDialogPickFile(-1, "");
			}
		});
		bttEsciAttivita.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				eliminaFragment();
			}
		});
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The option index matches the position in optimg: 0 edit, 1 open, 2 delete, 3 cancel.
			public void onItemClick(AdapterView<?> parent, View view, final int arg2,long id) {
				// Show AlertDialog to select action: modify, view or delete
		 		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.scegli));
                String modifica = getResources().getString(R.string.modifica);
                String visualizza = getResources().getString(R.string.fileVisualizza);
                String elimina = getResources().getString(R.string.elimina);
                String annulla = getResources().getString(R.string.annulla);
                // Copied into a final local so the nested dialog listener can still read the
                // tapped position.
                final int itemNumber=arg2;
                final String[] optimg = {modifica,visualizza,elimina, annulla};

        		builder.setItems(optimg, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {		
        				switch(which){
        					case 0:
        						FileSincronizzati file = (FileSincronizzati) listView1.getItemAtPosition(itemNumber);	
                                showDialogPickFile(file.getpIdFile(),"");
        						dialog.dismiss();
        					break;
        					case 1:
        						// view
        						final FileSincronizzati fileVis = (FileSincronizzati) listView1.getItemAtPosition(itemNumber);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                final File filette = new File(DGen.pathFileLocale(fileVis));
                                Log.i("ADAPTER FILE VIEW",DGen.pathFileLocale(fileVis)+"__"+filette.exists());
                                // The MIME type comes from the file URI's extension, lowercased
                                // for MimeTypeMap; for example "Report.PDF" gives "pdf", then
                                // application/pdf. An unknown extension leaves mimetype null.
                                String ext = Uri.fromFile(filette).toString();
                                String extension = MimeTypeMap.getFileExtensionFromUrl(ext);
                                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
                                // MD5 taken before the viewer opens the file, used as the baseline
                                // to detect real edits.
                                final String md5Old = DGen.calcolaMd5(DGen.pathFileLocale(fileVis));
                                
                                // Watch the opened file: if it is modified, update the record and upload it
                                FileObserver observer =
                                        new FileObserver(DGen.pathFileLocale(fileVis)) {
                                            @Override
                                            public void onEvent(int event, String fileWatched) {
                                                // Reacts only when a writer closes the file. The MD5
                                                // comparison then skips closes that changed nothing.
                                                if(FileObserver.CLOSE_WRITE ==event){
                                                	String newMD5 = DGen.calcolaMd5(DGen.pathFileLocale(fileVis));
                                                    if(!(md5Old.equals(newMD5))){
                                                    	// Runs on the observer's thread, so it uses its own
                                                    	// DataSource instance instead of the fragment's.
                                                    	DataSource mdatasource = new DataSource(getActivity());
                                                    	mdatasource.open();
        			                            		File newFile = new File(DGen.pathFileLocale(fileVis));
        			                            		fileVis.setpDimensioneFile(newFile.length());
        			                            		fileVis.setpDataFile(newFile.lastModified());
        			                            		fileVis.setpMd5(newMD5);
        			                            		fileVis.setpDaUplodare(1);
        			                            		// When DLock is locked, the row is not updated and a
        			                            		// dialog is shown instead; the upload below still
        			                            		// runs in both cases.
        			                            		if(!DLock.isLocked){
        			                            			Log.d("ADAPETER FILE ON EVENT___MD5", "sono diversi");
        			                            			mdatasource.aggiornaFileDatiFile(fileVis.getpIdFile(), newMD5, fileVis.getpDimensioneFile(), fileVis.getpDataFile());
        			                            			DGen.databaseAggiornato(getActivity());
        			                            		}else{
        			                            			DLock.dialogLocked(getActivity());
        			                            		}
        			                            		Log.d("ADAPETER FILE ON EVENT___MD5", "sono diversi");
        			    								
        			    								//qui upload dei file singoli
        			    								List<FileSincronizzati> fileSinc = new ArrayList<FileSincronizzati>();
        			    								fileSinc.add(fileVis);
        			    								// Mode argument 0 here, while the delete branch
        			    								// passes 1 to the same task.
        			    								new DBoxOperazioniFile(getActivity(), DDroboxGen_New.mDbxClient,fileSinc,0).execute();
        			    								mdatasource.close();
                                                    }	
                                                }
                                            }
                                        };
                                if(mFileObserver!=null){
                                	mFileObserver.stopWatching();
                                }
                                mFileObserver = observer;
                                // Watching starts before the viewer is launched so that writes
                                // made by the viewer are seen.
                                observer.startWatching();
                            
                                // setDataAndType replaces the data set just before it. If no app
                                // handles the type, the exception is caught and a toast names the
                                // extension.
                                try {
                                	intent.setData(Uri.fromFile(filette));
                                	intent.setDataAndType(Uri.fromFile(filette), mimetype);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.mancalettore) + " ." + extension, Toast.LENGTH_SHORT).show();
                                }
        					break;
        					case 2:
        						// Deletion happens only while DLock is not locked; otherwise the
        						// lock dialog is shown.
        						if(!DLock.isLocked){
    								FileSincronizzati fileEli = (FileSincronizzati) listView1.getItemAtPosition(itemNumber);
    								mDataSource.open();
    								// Updates the record through operationeFileRemota, with -1 and
    								// the current time, before the local copy is deleted.
    								mDataSource.operationeFileRemota(fileEli.getpIdFile(),-1,System.currentTimeMillis());
    								DGen.databaseAggiornato(getActivity());
    								DGen.deleteFileRepository(fileEli);

    								List<FileSincronizzati> fileDel = new ArrayList<FileSincronizzati>();
    								fileDel.add(fileEli);
    								// The remote delete task starts only when DGen.isFileUplodable
    								// allows it; the local changes happen either way.
    								if(DGen.isFileUplodable(getActivity())){
    					            	new DBoxOperazioniFile(getActivity(), DDroboxGen_New.mDbxClient,fileDel,1).execute();
    					            }
    								refreshAdapter(listView1);
    							}else{
    								DLock.dialogLocked(getActivity());
    							}
        						dialog.dismiss();
        					break;
        					case 3:
        						dialog.dismiss();
        					break;
        				}
        			}
        		});
        		AlertDialog alert = builder.create();
        		alert.show();
	 		}});
		bttCamera.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Saves the orientation before it is locked so it can be restored after the camera
				// or a refused permission.
				orientamentoPrecedente = getActivity().getRequestedOrientation();
				mLockScreenRotation();
				takePhoto();

			}
		});
		mDataSource.close();
	};
	
	/**
	 * Pins the current orientation while the camera is in front. A rotation would recreate the
	 * activity, and picUri is not kept in any saved state. Orientations other than portrait or
	 * landscape leave the request unchanged.
	 */
	private void mLockScreenRotation() {
		switch (getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				((Activity)getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;

			case Configuration.ORIENTATION_LANDSCAPE:
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			}
	}
	
	/**
	 * On API 23 and above, camera permission is asked first (code 111) and storage second (code
	 * 333), and onRequestPermissionsResult continues the chain. Below API 23 the intent is started
	 * directly.
	 */
	public void takePhoto(){
		int ver = android.os.Build.VERSION.SDK_INT;
		if (ver>= android.os.Build.VERSION_CODES.M){
			//if no camera permission
			if (getActivity().checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) { requestPermissions(new String[]{Manifest.permission.CAMERA}, 111);
			}
			else {
				if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
							&& getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ){
					//if no storage permission, else call camera intent
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Fixed name in the external storage root, so each capture overwrites the
					// previous picture.
					File photo = new File(Environment.getExternalStorageDirectory(),  "Pic.jpg");
					AbsolutePath = photo.getAbsolutePath();
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photo));
					picUri = Uri.fromFile(photo);
					// Started from this fragment (card page or top level), so the result
					// arrives here with requestCode TAKE_PICTURE.
					startActivityForResult(intent,TAKE_PICTURE);
			    	} 
					//ask for store permission, called again then camera intent will be called
					else requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},333);
				}	
			}
		else{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File photo = new File(Environment.getExternalStorageDirectory(),  "Pic.jpg");
			AbsolutePath = photo.getAbsolutePath();
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photo));
			picUri = Uri.fromFile(photo);
			startActivityForResult(intent,TAKE_PICTURE);
		}	
	}	

	/**
	 * Code 111 handles the camera answer: if granted, it opens the camera when storage is already
	 * granted or asks for storage with 333. Any refusal restores the saved orientation.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 111: {
				Log.i("PERMESSI GESTIONE", "PERMESSI");
				// If request is cancelled, the result arrays are empty. 
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted,if not go on
					if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
								&& getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ){
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								File photo = new File(Environment.getExternalStorageDirectory(),  "Pic.jpg");
								AbsolutePath = photo.getAbsolutePath();			
								intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photo));
								picUri = Uri.fromFile(photo);
								startActivityForResult(intent, TAKE_PICTURE);
					}
					else {requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},333);}
				} else {
					getActivity().setRequestedOrientation(orientamentoPrecedente);
				}
				break;
			}
			// Follows the storage request and opens the camera only when it was granted.
			case 333: {
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File photo = new File(Environment.getExternalStorageDirectory(),  "Pic.jpg");
					AbsolutePath = photo.getAbsolutePath();			
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photo));
					picUri = Uri.fromFile(photo);
					startActivityForResult(intent, TAKE_PICTURE);
					} else {
						getActivity().setRequestedOrientation(orientamentoPrecedente);
					}
					break;
			}
        }
	}

    /**
     * Public no-argument constructor that the framework uses to recreate the fragment.
     */
    public TabFragment9File() {
    }

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("onCreta 9 0", idCliente+"/"+nomeCliente);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// The argument wins only until LoadPreferences runs in onActivityCreated and replaces
			// it.
			idCliente = bundle.getLong("ID");
		}
		Log.i("onCreta 9 1", idCliente+"/"+nomeCliente);
		
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		View myFragmentView = inflater.inflate(R.layout.fragment9_list_file, container, false);
		View listView = myFragmentView.findViewById(android.R.id.list);
		bttEsciAttivita = (ImageButton)myFragmentView.findViewById(R.id.filebttcancelccc);
		// The close button is hidden, yet onActivityCreated still wires it and onResume still
		// enables or disables it.
		bttEsciAttivita.setVisibility(View.GONE);

		bttaddFile = (ImageButton)myFragmentView.findViewById(R.id.filebttafile);
		bttCamera = (ImageButton)myFragmentView.findViewById(R.id.bttcamera);

		Log.i("TAB9", "TAB6 file id cliente on create/"+idCliente);
		
		// Google Analytics
        DAnalytics.trackoFileCliente(getActivity().getApplication());
		return myFragmentView;
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("TAB9 ON ACTIVITY", "BTTSERACH FILE ON ACTIVITY ORDER/" + requestCode);
        switch (requestCode) {
            case TAKE_PICTURE:
                // Orientation is restored whatever the result code is, including a cancelled
                // capture.
                getActivity().setRequestedOrientation(orientamentoPrecedente);
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = picUri;
                    // Notifies content observers that the new image exists at that URI.
                    getActivity().getContentResolver().notifyChange(selectedImage, null);
                    ContentResolver cr = getActivity().getContentResolver();
                    Bitmap bitmap;
                    try {
                        bitmap = android.provider.MediaStore.Images.Media.getBitmap(cr, selectedImage);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                        Log.e("Camera", e.toString());
                    }
                    // Runs even when getBitmap failed, opening the edit dialog for a new record
                    // with the photo's path.
                    showDialogPickFile(-1,DGen.getPathFromUri(getActivity(),selectedImage));
                }
                break;

            // Switch labels match by value, so case 100 placed after default is still reached for
            // the edit dialog's result.
            default:
                break;

            case 100:
                Activity activityactivfile = getActivity();
                if (resultCode == activityactivfile.RESULT_OK) {
                    Log.i("ACTIVITY RESULT FR9", "_______________");
                    refreshAdapter(listView1);
                }
        }
    }

	/**
	 * Reopens the database, reloads the client id and sets the buttons from it before refilling
	 * the list.
	 */
	@Override
	public void onResume() {
		Log.i("TAB999999999999 ON RESUME", "ON RESUME");
		super.onResume();
		mDataSource.open();
		LoadPreferences();
		if(idCliente<0){
			bttaddFile.setEnabled(false);
			bttEsciAttivita.setEnabled(false);
		}else{
			bttaddFile.setEnabled(true);
			bttEsciAttivita.setEnabled(true);
		}
		refreshAdapter(listView1);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Pairs with the open in onResume.
		mDataSource.close();
		Log.i("omPauseFR8", "OnPause");
	}
	
	@Override
	public void onStop(){
		super.onStop();
		Log.i("omSTOPFR8", "___STOP");
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mDataSource!=null){
			mDataSource.close();
		}		
		// Stops file events so the observer no longer calls getActivity after the fragment is
		// gone.
		if(mFileObserver!=null){
			mFileObserver.stopWatching();
		}
		Log.i("onDestroyFR8", "onDestroy");
	}
	
	/**
	 * In portrait the menu is cleared first, so only this fragment's items remain. The add-file
	 * menu is added only when DGen allows "FR9" and a client is set.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try{
				// Logs the top of DGen.stackC1; any exception, such as one from an empty stack, is
				// ignored.
				Log.i("TAB8___OPTIONS8", DGen.menuVisibile("FR9") +"/"+ (String)DGen.stackC1.get(DGen.stackC1.size()-1));
				
		}catch(Exception e){}
		if(DGen.portrait){
			menu.clear();
		}
		// Add file
		if(DGen.menuVisibile("FR9")){
			
			if(idCliente>=0){
				inflater.inflate(R.menu.add_file_menu, menu);
				
			}
		}
		if(DGen.portrait && idCliente>=0 && DGen.menuVisibile("FR9")){
			// Items 1 and 2 of add_file_menu are hidden in portrait. This needs at least three
			// items in that menu, or getItem throws.
			MenuItem miallarmID1  = menu.getItem(1);
        	miallarmID1.setVisible(false);
        	MenuItem miallarmID2  = menu.getItem(2);
        	miallarmID2.setVisible(false);

		}
	}
	
	/**
	 * Handles the add and cancel items and returns true for them; other items go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i("SELECTEDS Attivita", ""+item.getItemId());
	    switch (item.getItemId()) {
            case R.id.action_pwd_add_file:
                showDialogPickFile(-1,"");	
                break;
            case R.id.action_pwd_cancel_file:
                eliminaFragment();
                break;
	        default:
	            return super.onOptionsItemSelected(item);
        }
        return true;
	}
	
	/**
	 * Removes FR9 from the fragment manager and from DGen's own back stack, then rebuilds the
	 * menu. executePendingTransactions applies the removal at once. Exceptions are ignored.
	 */
	public void eliminaFragment(){
		try{
			DGen.rimuoviFragment(getFragmentManager(),"FR9");
			DGen.cancellaMioBackStackSelettivo("FR9");
    		getActivity().invalidateOptionsMenu();
    		getFragmentManager().executePendingTransactions();
    	}catch(Exception e){
					
		}
	}
	
	/**
	 * Dialog to save a file record. nuovoFile true inserts a row; false updates the given file.
	 */
	public void aggiungiModificaFile(final FileSincronizzati file,final Boolean nuovoFile){
	
		Log.i("DIALOG NUOVA FILE", nuovoFile +"/"+nomeCliente);
		AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
		dialogedit1.setTitle(getString(R.string.file));
		
		LayoutInflater inflateredit1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogOfferta = inflateredit1.inflate(R.layout.custum_row_view_file_dialogo, null);
		dialogedit1.setView(dialogOfferta);
		
		final TextView txtPath = (TextView)dialogOfferta.findViewById(R.id.fileDialogPath);
		final EditText edtnote = (EditText)dialogOfferta.findViewById(R.id.fileedtnote);
		Button bttpick = (Button)dialogOfferta.findViewById(R.id.bttFilepick);
		
		
		if(!nuovoFile){
			txtPath.setText(file.getpNomeFileOriginario());
			edtnote.setText(file.getpDescrizione());
		}else{
			txtPath.setText("");
			edtnote.setText("");
		}
		
		bttpick.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setType("file/*");
					intent.setAction(android.content.Intent.ACTION_GET_CONTENT);
				}
			});		
		
		dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new
				DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
					}
			});
		
		
		dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				// With an empty path nothing is saved, but the dialog still closes and the list
				// refreshes.
				if(txtPath.getText().toString().length()>0){
					File ffile = new File(txtPath.getText().toString());					
					String nomeOri=ffile.getName();
					String md5 = DGen.calcolaMd5(txtPath.getText().toString());
					long dimensioneFile=ffile.length();
					long datafile=ffile.lastModified();
					String path=ffile.getPath();
					
					if(!DLock.isLocked){
						DGen.databaseAggiornato(getActivity());
						if(nuovoFile){
							mDataSource.open();
							// The row id exists only after insert, so the stored name is set in a
							// second step; for example id 42 and "foto.jpg" give "42_foto.jpg".
							long idFile=mDataSource.addFileSincronizzato(idCliente, nomeOri, "", 0, md5, dimensioneFile, datafile, (long)0, edtnote.getText().toString(), path,"",1,0);
							String nomeNuovoFile= idFile+"_"+nomeOri;
							mDataSource.aggiornaFileNuovoNome(idFile,nomeNuovoFile);
						}else{
							// The upload flag is set and the upload date reset to 0 only when the
							// MD5 differs from the stored one; otherwise the old date is kept.
							int toUpload=0;
							long dataUpload = file.getpDataUploadFile();
							if(!md5.equals(file.getpMd5())){
								toUpload=1;
		                        dataUpload=0;
							}
							String nuovoNomeFileModificato = file.getpIdFile()+"_"+nomeOri;
							mDataSource.open();
							mDataSource.aggiornaFileSincronizzato(file.getpIdFile(), file.getpIdCliente(),nomeOri, nuovoNomeFileModificato, 0, md5, dimensioneFile, datafile, dataUpload, edtnote.getText().toString(), path,"",toUpload,0);
						}										
					}else{
						DLock.dialogLocked(getActivity());
					}												
				}
				// Closed and reopened so refreshAdapter queries an open connection; an exception
				// from close is ignored.
				try{
					mDataSource.close();
				}catch(Exception e){}				
				dialog.dismiss();
				mDataSource.open();
				refreshAdapter(listView1);

			}
		});
		dialogedit1.show();

	}
}
