/*
 * Downloads one Dropbox file to a local path, optionally followed by the new settings file, and
 * then decides what the sync does next. The constructor picks which database this run stands for
 * and clears its pending flag. onPostExecute compares local and online dates, may offer a
 * new-database dialog or open Usersincronia, records the online dates, and starts a fresh instance
 * for the next pending database in the order Clienti, Ordini, Listini. After a Clienti run, or on
 * the first sync flagged by DGen.onCreateSyncro, it queues DBoxOperazioniFile tasks built from
 * DataSource lists.
 */
package it.drd.dropbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.dropbox.DDroboxGen_New;
import it.drd.genclienti.dropbox.DSyngGen;
import it.drd.listinogestione.DGenListino;
import it.drd.ordinipreventivi.DGenOrdini;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;
import it.drd.uuultimatemyplace.Usersincronia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.text.DateFormat;
import java.util.List;

public class DBDownloadFileAsinchDropbBox extends AsyncTask<FileMetadata, Long, File> {
    private Context mContext;
    private ProgressDialog mDialog;
    private String mErrorMsg;
	private Long mFileLen;
	private boolean mostraProgressLineare;
	private boolean mmostraProgressBar;
	private boolean mlanciaActivyty;
	private String mLocalePathFile;
	/**
	 * Local update dates indexed 0 Clienti, 1 Ordini, 2 Listini, the same order in which
	 * onPostExecute stores the online dates; passed unchanged to chained tasks.
	 */
	public long[] mdataDatabaselocale;
	public TextView mTextView;
	public boolean mDownClienti;
	public boolean mDownOrdini;
	public boolean mDownListini;
	public boolean mDownSetting;
	public String mDropboxPathFile;
	public boolean mManuallySinch;
	public Activity activity;
	private String mNomeFile;
	public DataSource mDataSource;
	/**
	 * 0 after a clean download, 999 after any exception in doInBackground; sent to Usersincronia
	 * and used to gate the date updates.
	 */
	public int codiceErrore=0;
	DbxClientV2 mDbxClient;
    
	public DBDownloadFileAsinchDropbBox(Context context, DbxClientV2 DbxClient,String _dropboxPathFile,String pathFileLocaleFile,boolean _mostraBarraLineare,boolean mmostraProgressBar,boolean lanciaActivity,long[] dataDatabaselocale,TextView textupdate,boolean downSetting, boolean _dowloadCLienti,boolean _downOrdini,boolean _DownListini,boolean manuallySinch) {
        mContext = context;
        mDbxClient = DbxClient;
        mostraProgressLineare=_mostraBarraLineare;
        this.mmostraProgressBar=mmostraProgressBar;
        mlanciaActivyty=lanciaActivity;
        mdataDatabaselocale=dataDatabaselocale;
        mTextView=textupdate;
		mDownClienti=_dowloadCLienti;
		mDownOrdini=_downOrdini;
		mDownListini=_DownListini;
		mDownSetting=downSetting;
		mDropboxPathFile=_dropboxPathFile;
		mLocalePathFile=pathFileLocaleFile;
		mManuallySinch=manuallySinch;
		// Priority is settings, then Clienti, then Ordini, then Listini, and the chosen database's
		// flag is cleared so the chain in onPostExecute moves on. Example: with clienti and
		// listini set, this run is Clienti.db. When the chain conditions hold, the follow-up task
		// fetches Listini.db and clears that flag, and the chain stops there.
		if (mDownSetting){mNomeFile=DDroboxGen_New.FILE_SETTING;} 
		else							if(_dowloadCLienti){mNomeFile="Clienti.db";mDownClienti=false ;}
		else 		if(_downOrdini){mNomeFile="Ordini.db";mDownOrdini=false ;} 
		else 		{mNomeFile="Listini.db";mDownListini=false ;}
		Log.i("ADDROPBOX ASYNCH", "DB DOWN DATA/"+mDownClienti+"/"+mDownOrdini+"/"+mDownListini);
		// The context must be an Activity, since the orientation lock and unlock go through it.
		activity=(Activity) context;
	};
	
    @Override
    protected void onPreExecute()
	{
    	// Fixing the orientation keeps a rotation from recreating the activity while this task
    	// holds it and its dialog.
    	lockScreenOrientation();

    	if (mostraProgressLineare)
    	{
    		// Create a new progress dialog
    		mDialog = new ProgressDialog(mContext);

    		// Set the progress dialog message
    		mDialog.setMessage("Download "+mDropboxPathFile);

    	} else
    	{
    		mDialog = new ProgressDialog(mContext);

    		// Set the progress dialog message
    		mDialog.setMessage("Downloading info");

    	}
    	// A dialog is created in both modes but shown only when mmostraProgressBar is set;
    	// onPostExecute dismisses it under the same flag.
    	if (mmostraProgressBar)
    	{
    		try {
    			mDialog.show();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    	}
    }

    @Override
    protected File doInBackground(FileMetadata... params) {
        File file = null;
        codiceErrore=0;
        try {
        	// The shared static client is created on demand; otherwise the instance passed to the
        	// constructor is used.
        	if (DDroboxGen_New.mDbxClient==null)
        	{
        		DDroboxGen_New.initDrdDropbox(mContext);
        		mDbxClient = DDroboxGen_New.mDbxClient;
        	}

        	file = DDroboxGen_New.downloadFileDropbox(mDbxClient, mDropboxPathFile, mLocalePathFile);
        	
        	// For settings runs the new-format settings file is fetched as well, and the returned
        	// file is that second download.
        	if(mDownSetting)
        	{
        		String _dropboxPathFile=DDroboxGen_New.FILE_SETTING_NEW_DROPBOX;
        		String _pathFileLocaleFile=DDroboxGen_New.percorsoLocaleFileSettingNew(mContext);
        		file = DDroboxGen_New.downloadFileDropbox(mDbxClient, _dropboxPathFile, _pathFileLocaleFile);
        	}
        	
			File filex= new File(mLocalePathFile);
			
        } catch (Exception e) {
            e.printStackTrace();
            codiceErrore=999;
        }

        return file;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
    	int percent;
    	if (mostraProgressLineare){
    	// Rounds to the nearest percent: 512 of 2048 bytes gives 25.0 + 0.5 = 25.5, truncated to
    	// 25.
    	percent = (int)(100.0*progress[0]/mFileLen + 0.5);
    	mDialog.setProgress(percent);
		};

    }


    /**
     * Records when the alert was shown, then lets the user open Usersincronia with the download
     * outcome, the error code and the manual flag; Cancel only closes the dialog.
     */
    public void visualizzaDialogNuovoDatabase (final boolean result)
    {
		SavePreferencesLong("datavisualizzazionealertDB", System.currentTimeMillis());

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.nuovoDatabasemessage))
		.setCancelable(false)
		.setTitle(mContext.getString(R.string.nuovoDatabasetitolo))
		.setPositiveButton(mContext.getString(it.drd.listinogestione.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent i = new Intent(mContext, Usersincronia.class);
				i.putExtra("result", result);
				i.putExtra("Errore", codiceErrore);
    			i.putExtra("manual", mManuallySinch);
				mContext.startActivity(i);

			}
		})
		.setNegativeButton(mContext.getString(R.string.annulla), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();				
			}
		});

		AlertDialog alert = builder.create();
		alert.show();		
    	
    };
    

    @Override
    protected void onPostExecute(File result) {
        // With a visible progress dialog this step only dismisses it; the date comparison below
        // runs only for silent runs without error.
        if(mmostraProgressBar)
        {
        	try
        	{
        		
        		mDialog.dismiss();
        	}catch(Exception e)
        	{
        	Log.i("ON POST ERRORE", e.getMessage());	
        		
        	}
        } 
        
        else if (codiceErrore==0)
        {
		long[] dataDatabaseInternet={(long) 0,(long) 0,(long) 0};;    			
			try {
				dataDatabaseInternet = DGen.readDataLineTotale (mContext,DDroboxGen_New.FILE_SETTING,DDroboxGen_New.FILE_SETTING_NEW); 
			} catch (Exception e) {
				Log.i("ON POST  CODICE err", e.getMessage());
				}

			boolean visualizzaDIalogo=false;
			// Any online date later than the local one for the same database, for example local
			// 1000 against online 2000 at index 1, triggers the dialog.
			if (mdataDatabaselocale[0] < dataDatabaseInternet[0]){visualizzaDIalogo=true;};
			if (mdataDatabaselocale[1] < dataDatabaseInternet[1]){visualizzaDIalogo=true;};
			if (mdataDatabaselocale[2] < dataDatabaseInternet[2]){visualizzaDIalogo=true;};
			
			if (visualizzaDIalogo)
		{
				boolean res=true;
				// A null file tells Usersincronia that the download failed.
				if (result==null){res=false;}		

		try {
			visualizzaDialogNuovoDatabase(res);
		} catch (Exception e) {
			Log.i("locale/internet2", "LLE2/"+e.getMessage());
		}
		}

        
        } else
        {
        	Log.i("WRITE","WRITE DBDOWN 375");
        	// After a failed silent run the stored online dates are reset to zero.
        	DGen.writeData("0", "0", "0", DDroboxGen_New.FILE_SETTING, DDroboxGen_New.FILE_SETTING_NEW, mContext);
        }

        // Launching Usersincronia replaces all further date bookkeeping and chaining.
        if (mlanciaActivyty)
        {
			Intent i = new Intent(mContext, Usersincronia.class);
			i.putExtra("result", result);
			i.putExtra("Errore", codiceErrore);
			i.putExtra("manual", mManuallySinch);
			mContext.startActivity(i);
			}  else
        {
        	long[] dataDatabaseInternet={(long) 0,(long) 0,(long) 0};;    			
        	try {
        		dataDatabaseInternet = DGen.readDataLineTotale (mContext,DDroboxGen_New.FILE_SETTING,DDroboxGen_New.FILE_SETTING_NEW); 
        	} catch (Exception e) {
        		Log.i("ON POST CODICE err", e.getMessage());
        	}

        	// Dates are committed and the chain continues only when a local database already
        	// exists (non-zero maximum date) and the run was visible and error-free.
        	if ((DGen.dataMassimaDatabaseLocale(mContext)!=0)&&(mmostraProgressBar)&&(codiceErrore==0))
        	{
        		DGen.databaseAggiornatoData(mContext, dataDatabaseInternet[0]);
        		DGenOrdini.databaseDettaglioOrdiniAggiornatoData(mContext, dataDatabaseInternet[1]);
        		DGenListino.databaseAggiornatoListinoData(mContext,dataDatabaseInternet[2]);

        		// A finished Clienti download also starts the full file sync.
        		if(mNomeFile.equals("Clienti.db"))
        		{
        			aggiornaFileLocali();
        			}

        		// Only one follow-up task is started, and it carries the remaining flags. Each
        		// pending database is therefore fetched in turn by successive instances, all of
        		// them visible and none launching Usersincronia.
        		if (mDownClienti)
        		{
        			Log.i("DOWMLOAD", "LOCAL 0/"+DGen.restituisciData(mContext,dataDatabaseInternet[0] , true));
        			DGen.databaseAggiornatoData(mContext, dataDatabaseInternet[0]);
        			Log.i("DOWMLOAD", "LOCAL 01/"+DGen.restituisciData(mContext,DGen.dataDatabaseAggiornato(mContext) , true));
        			String dropboxpath="/Clienti.db";
					String pathlocale=DDroboxGen_New.percorsoLocaleFileDb(mContext,"Clienti.db");
					new DBDownloadFileAsinchDropbBox(mContext, mDbxClient, dropboxpath,pathlocale, true,true,false,mdataDatabaselocale,mTextView,false,true,mDownOrdini,mDownListini,false).execute();
        		}
        		else      if (mDownOrdini)
        		{

        			Log.i("DOWMLOAD", "LOCAL 1/"+DGen.restituisciData(mContext,dataDatabaseInternet[1] , true));
        			DGenOrdini.databaseDettaglioOrdiniAggiornatoData(mContext, dataDatabaseInternet[1]);
        			String dropboxpath="/Ordini.db";
					String pathlocale=DDroboxGen_New.percorsoLocaleFileDb(mContext,"Ordini.db");
					new DBDownloadFileAsinchDropbBox(mContext, mDbxClient, dropboxpath,pathlocale, true,true,false,mdataDatabaselocale,mTextView,false,false,mDownOrdini,mDownListini,false).execute();
        		}	 
        		else      if (mDownListini)
        		{
        			DGenListino.databaseAggiornatoListinoData(mContext,dataDatabaseInternet[2]);
        			
        			Log.i("DOWMLOAD", "LOCAL 2/"+DGen.restituisciData(mContext,dataDatabaseInternet[2] , true));
        			String dropboxpath="/Listini.db";
					String pathlocale=DDroboxGen_New.percorsoLocaleFileDb(mContext,"Listini.db");
					new DBDownloadFileAsinchDropbBox(mContext, mDbxClient, dropboxpath,pathlocale, true,true,false,mdataDatabaselocale,mTextView,false,false,mDownOrdini,mDownListini,false).execute();
	}
        		// The view shows the newest local database date in the device's date and time
        		// format.
        		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
        		Date dataLocaleEstesa= new Date(DSyngGen.dataMassimaDatabase(mContext));

        		mTextView.setText(dateFormat.format(dataLocaleEstesa) + " " +timeFormat.format(dataLocaleEstesa));
 	    		 				 			
        		DGen.onCreateSyncro=false;
        		} else
        			{

        			Log.i("DOWN db NON SPOSTATO",DGen.onCreateSyncro +"/");
        			// On the first sync after creation the light file sync runs, and the flag is
        			// then cleared so it does not repeat.
        			if (DGen.onCreateSyncro )
        			{
        				aggiornaFileLocaliLight();
        				/*	Controllo se ci sono file inDRopbox da cancellare*/
        				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        				// A missing key yields a time just in the future, so no cleanup runs. Once
        				// a stored time has passed, it is advanced by a week and the Dropbox
        				// cleanup task starts.
        				long dataControlloEliminaFileDropbox= sharedPreferences.getLong("dataControlloEliminaFileDropbox",System.currentTimeMillis()+1000);
        				if (dataControlloEliminaFileDropbox<System.currentTimeMillis())
        				{
        					dataControlloEliminaFileDropbox= DGen.aggiungiperiodo(dataControlloEliminaFileDropbox,DGen.SETTIMANAINMILLIS);
        					DGen.SavePreferencesLong(mContext,"dataControlloEliminaFileDropbox",dataControlloEliminaFileDropbox);
        					cancellaFileInutiliInDropbox();
        				}
        				
        				DGen.onCreateSyncro=false;
        			}
        		}
        	}
        
        // A missing file puts the error message into the view, if there is one.
        if (result == null){
        	Log.i("mTextView",""+mTextView);
        	if (mTextView!=null){	mTextView.setText(mErrorMsg);}
        }
        // Unlocking comes last so that every path through this method releases the orientation.
        unlockScreenOrientation();
    }

    /**
	 * Download dei file da "aggiornare" in DB 
	 */
	public void aggiornaFileLocaliLight()
		{
		// Does nothing unless DGen.isFileUplodable allows it. The data source stays open while the
		// download, delete and upload lists are queried; each helper reads its list before
		// starting its task, so the close comes after all queries.
		if (DGen.isFileUplodable(mContext)) { mDataSource = new DataSource(mContext); }
		else   	   											{  return; };
		
		mDataSource.open();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The local-file check runs at most once per period. When the stored time has passed, it
		// is advanced via DGen.aggiungiperiodo by a week plus a day. Starting from the default of
		// 0, the first call always runs it.
		long dataControllo= sharedPreferences.getLong("dataControllo",0);
		if (dataControllo<System.currentTimeMillis()){
			dataControllo= DGen.aggiungiperiodo(dataControllo,DGen.SETTIMANAINMILLIS+DGen.GIORNOINMILLIS);
			DGen.SavePreferencesLong(mContext,"dataControllo",dataControllo);controllaFileLocali();
		}

		downloadFileInBackGround();
		deleteFileInbackground();
		uploadFileInbackground();
			mDataSource.close();
		};
		
	/**
	 * Download dei file da "aggiornare" in DB 
	 */
	public void aggiornaFileLocali()
		{
		// Same sequence as aggiornaFileLocaliLight, plus a check of the files recorded in the
		// database before the data source closes.
		if (DGen.isFileUplodable(mContext)) { mDataSource = new DataSource(mContext); }
		else   	   										{  return; };
		
		mDataSource.open();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		long dataControllo= sharedPreferences.getLong("dataControllo",0);
		if (dataControllo<System.currentTimeMillis()){
			dataControllo= DGen.aggiungiperiodo(dataControllo,DGen.SETTIMANAINMILLIS+DGen.GIORNOINMILLIS);
			DGen.SavePreferencesLong(mContext,"dataControllo",dataControllo);controllaFileLocali();
		}

		downloadFileInBackGround();
		deleteFileInbackground();
		uploadFileInbackground();

		checkfileInBackground();

			mDataSource.close();
		};
	
		/**
		 * Cancellazione dei file inutili in DROPBOX
		 */
		public void cancellaFileInutiliInDropbox()
		{
			// The task gets no file list, only its operation code.
			new DBoxOperazioniFile(mContext,mDbxClient,null,99).execute();

		}
		
		/**
		 * Controllo dei file locali
		 */
		public void controllaFileLocali ()
		{
			// Reads the local file list synchronously and hands it to a task with its own
			// operation code.
			List<FileSincronizzati> listaFile= DGen.fileLocaleList(mContext);
			new DBoxOperazioniFile(mContext,mDbxClient,listaFile,3).execute();

		}
		
		/**
		 * Controllo dei file presenti in DB
		 */
		public void checkfileInBackground() {
				List<FileSincronizzati> listaFile= DGen.fileDataBaseList(mContext);
				new DBoxOperazioniFile(mContext,mDbxClient,listaFile,6).execute();
		}

		public void downloadFileInBackGround() 
		{
			// Passes DGen.dataUltimoDowloadFiles to the query; this helper and the two below need
			// mDataSource already opened by their callers.
			List<FileSincronizzati> listaFileDaDownload= mDataSource.getAllFileToDownload(DGen.dataUltimoDowloadFiles);
			new DBoxOperazioniFile(mContext,mDbxClient,listaFileDaDownload,2).execute();
			
		}

		public void deleteFileInbackground() {
			List<FileSincronizzati> listaFileDaDownload= mDataSource.getAllFileToDelete();
			new DBoxOperazioniFile(mContext,mDbxClient,listaFileDaDownload,1).execute();

		}

		public void uploadFileInbackground() {
			List<FileSincronizzati> listaFileDaDownload= mDataSource.getAllFileToUpload();
			new DBoxOperazioniFile(mContext,mDbxClient,listaFileDaDownload,0).execute();
		}
		
		public void spostaDB(String nomeDB)
		{

			// Copies nomeDB from the app's files folder to its databases folder under the data
			// directory, overwriting the target; nothing happens if the source is absent, and any
			// exception is ignored.
			try {
                 File sd = Environment.getExternalStorageDirectory();
                 File data = Environment.getDataDirectory();
                 String destination="/data/"+mContext.getPackageName()+"/databases/"+nomeDB;
                 String fromfile="/data/"+mContext.getPackageName()+"/files/"+nomeDB;
                 Log.i("fromfile", fromfile);
                     File restoreDB = new File(data, destination);
                     File toBerestoreDB = new File(data, fromfile);
                     
                     if(toBerestoreDB.exists())
                     {
                     FileChannel src = new FileInputStream(toBerestoreDB) .getChannel();
                     try {
                     FileChannel dst = new FileOutputStream(restoreDB) .getChannel();
                     // transferFrom copies the whole source from position 0; both channels are
                     // closed in finally blocks even if the copy throws.
                     try { dst.transferFrom(src, 0, src.size()); } finally { dst.close(); }
                     } finally { src.close(); }
                     
                     }
                 } catch (Exception e) {
                 }

		}

		/**
		 * commit writes synchronously, so the value is stored before visualizzaDialogNuovoDatabase
		 * builds its dialog.
		 */
		public void SavePreferencesLong(String key, long val)
		{
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);  SharedPreferences.Editor editor = prefs.edit();
			  editor.putLong(key, val);  
			  editor.commit();
		}
		
	    @SuppressWarnings("deprecation")
		private void lockScreenOrientation() 
	    {
	        // Pins the current orientation; anything other than portrait is fixed as landscape.
	        int currentOrientation = mContext.getResources().getConfiguration().orientation;
	        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
	            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        } else {
	            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        }

	    }
	    
	    @SuppressWarnings("deprecation")
		private void unlockScreenOrientation() 
	    {
	    	// Hands orientation control back to the user's setting.
	    	activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	    }
}
