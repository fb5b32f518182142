/*
 * Runs Dropbox operations on the lock file "/ll.txt" in the background, chosen by an operation
 * code: 5 deletes the remote file and 4 downloads it into local storage. For code 4, onPostExecute
 * parses the local ll.txt as a timestamp and records in the static DLock fields whether another
 * holder has the lock. If no one does, it writes the current time and uploads it to claim the
 * lock. Code 5 pins the screen orientation from onPreExecute until onPostExecute, so the context
 * must be an Activity for that code; the Boolean result is always false and is not read.
 */
package it.drd.genclienti.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.dropbox.core.v2.DbxClientV2;

import it.drd.genclienti.DLock;
import it.drd.genclienti.FileSincronizzati;

import java.io.File;
import java.util.List;

//DROPBOX OPERAZIONI FILE LIGHT
public class DBoxOperazioniFileLight extends AsyncTask<Void, Long, Boolean> {

    DbxClientV2 mDbxClient;
    private String mPath;
    private Context mContext;
    private List<FileSincronizzati> mFileSinc;
    private int tipooperazione;
    private static final String PERCORSO_NOME_DB            = "/databases/Clienti.db";
    private String mErrorMsg;
    private TextView mtextview;
    private boolean mUploadDB;
    private boolean mvisualizzaFinestra;
    private boolean apriFile;


    public DBoxOperazioniFileLight(Context context,DbxClientV2 dbxClient,List<FileSincronizzati> fileSinc, int operation,boolean apriFileMancante) {
        mContext                            = context;
        mDbxClient                          = dbxClient;
        mPath                               = DSyngGen.dropboxPath;
        tipooperazione                      = operation;
        mFileSinc                           = fileSinc;
        apriFile                            = apriFileMancante;
    }

    public DBoxOperazioniFileLight(Context context,DbxClientV2 dbxClient,List<FileSincronizzati> fileSinc, int operation) {
        mContext                            = context;
        mDbxClient                          = dbxClient;
        mPath                               = DSyngGen.dropboxPath;
        tipooperazione                      = operation;
        mFileSinc                           = fileSinc;
        apriFile                            = false;
    }


    @Override
    protected Boolean doInBackground(Void... params) {

        // A null client is replaced by the shared static one after initialisation; nothing here
        // checks that initialisation succeeded.
        if(mDbxClient==null)
        {
            DDroboxGen_New.initDrdDropbox(mContext);
            mDbxClient          = DDroboxGen_New.mDbxClient;
        }
        switch(tipooperazione)
        {
            case 5 : //elimina locked
                DDroboxGen_New.deleteFileOrFolderDropbox(mDbxClient, "/ll.txt");
                return false;

            case 4 : //leggi locked
                //Scrivo UN VALORE A CASO COSI' CREA UN FILE
                DSyngGen.writeDataOld("0","ll.txt",mContext);

                try
                {
                    String percorsoLocaleFile   = DDroboxGen_New.percorsoLocaleFileLock(mContext);
                    DDroboxGen_New.downloadFileDropbox(mDbxClient, "/ll.txt", percorsoLocaleFile);
                }
                catch (Exception e)
                {Log.i("DB Op FILE LOCKED ERR",""+e.getMessage());}
                break;

            // Codes other than 4 and 5 do nothing.
            default:return false;
        }

        return false;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
    }

    @Override
    protected void onPreExecute() {
        // Holding the current orientation keeps the screen from rotating while the delete runs;
        // onPostExecute releases it.
        if(tipooperazione==5)
            lockScreenOrientation();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(tipooperazione==4) {
            // A stored value of 0 or below, including the seeded "0", counts as no lock held.
            long dataLettaLocked = DSyngGen.StringToLong(DSyngGen.readSavedDataOld("ll.txt", mContext));

            if(dataLettaLocked>0) {
                // The lock belongs to someone else: isLocked becomes true, myLocked false, and the
                // remote timestamp is kept in dateLocked.
                DLock.isLocked          = true;
                DLock.myLocked          = false;
                DLock.dateLocked        = dataLettaLocked;

                // A timestamp earlier than now, for example 1000 ms before the current time, opens
                // the initial locked dialog; a timestamp in the future does not.
                if ((DLock.dateLocked + 0) < System.currentTimeMillis())
                {
                    DLock.dialogLockedIniziale(mContext, DLock.dateLocked);
                }
            }
            else
            {
                DLock.isLocked          = false;
                // The file returned here is discarded; caricaLocked then writes a fresh timestamp
                // and uploads it. myLocked becomes true right after the upload is started, before
                // it has finished.
                DBoxOperazioniFileLight.preparaLockedcarimcamento(mContext);
                DBoxOperazioniFileLight.caricaLocked(mContext);
                DLock.myLocked          = true;
            }

        }

        if(tipooperazione==5) {
            unlockScreenOrientation();
        }
    }

    /**
     * Writes the current time into ll.txt and uploads it with no dialog, no chaining and no text
     * view, so only a failure becomes visible, as a toast.
     */
    public static void caricaLocked(Context context)
    {
        DSyngGen.writeDataOld(""+System.currentTimeMillis(),"ll.txt",context);

        String currentDBPath1   = "/data/"+ context.getPackageName() +"/files/ll.txt";
        File data1              = Environment.getDataDirectory();
        File currentFile1       = new File(data1, currentDBPath1);

        DBUploadFileAsinchDropbBoxLight upload1 =
                new DBUploadFileAsinchDropbBoxLight(context,DDroboxGen_New.mDbxClient,"", currentFile1,false, false, false, false,false,null);
        upload1.execute();
    }

    /**
     * Writes the current time into ll.txt and returns the path <data
     * dir>/data/<package>/files/ll.txt without uploading anything.
     */
    public static File preparaLockedcarimcamento(Context context)
    {
        DSyngGen.writeDataOld(""+System.currentTimeMillis(),"ll.txt",context);

        String currentDBPath1   = "/data/"+ context.getPackageName() +"/files/ll.txt";
        File data1              = Environment.getDataDirectory();
        File currentFile1       = new File(data1, currentDBPath1);

        return currentFile1;
    }

    private void lockScreenOrientation() {
        int currentOrientation = mContext.getResources().getConfiguration().orientation;
        Activity acttivty=(Activity)mContext;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            acttivty.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            acttivty.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    /**
     * Hands orientation back to the user's rotation setting.
     */
    private void unlockScreenOrientation() {
        Activity acttivty=(Activity)mContext;
        acttivty.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }


}
