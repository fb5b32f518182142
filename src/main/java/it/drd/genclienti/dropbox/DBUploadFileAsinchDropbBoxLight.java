/*
 * Uploads one local file to Dropbox in the background through DDroboxGen_New.uploadFile,
 * optionally behind a progress dialog that the constructor builds and shows. doInBackground falls
 * back to the shared static client when that client is missing, and stores any failure text in
 * mErrorMsg for onPostExecute. On success with mCaricaDatabaseUnAltraVOlta set, onPostExecute
 * starts one new task per selected database file, each with that flag cleared, so the chain stops
 * after one round. Otherwise it writes the latest database date into the optional text view, or
 * shows the error as a toast.
 */
package it.drd.genclienti.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.v2.DbxClientV2;

import it.drd.genclienti.R;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;

public class DBUploadFileAsinchDropbBoxLight extends AsyncTask<Void, Long, Boolean> {
    /**
     * Passed to uploadFile as the destination folder; the follow-up uploads started in
     * onPostExecute pass an empty string.
     */
    private String mDropboxPathNoFileName;
    private Context mContext;
    private final ProgressDialog mDialog;
    private File mFile;
    private String mErrorMsg;
    /**
     * Length read once, at construction, and used as the denominator of the progress percentage.
     */
    private long mFileLen;
    private boolean mUploadDB;
    private boolean mvisualizzaFinestra;
    /**
     * When true, a successful upload triggers a second round of uploads, one for each database
     * flagged below; those tasks get false, so they do not trigger another round.
     */
    private boolean mCaricaDatabaseUnAltraVOlta;

    private TextView mtextview;         //RICEVE LA DATA DELL'ULTIMA SINCRONIZZAZIONE, PUO' ESSERE NULL

    private boolean mUploadDBORdini;
    private boolean mUploadDBListino;
    /**
     * Relative to "/data/<package name>" under Environment.getDataDirectory(), giving for example
     * <data dir>/data/<package>/databases/Clienti.db.
     */
    private static final String PERCORSO_NOME_DB            = "/databases/Clienti.db";
    private static final String PERCORSO_NOME_DBORDINI      = "/databases/Ordini.db";
    private static final String PERCORSO_NOME_DBLISTINI     = "/databases/Listini.db";
    DbxClientV2 mDbxClient;



    /**
     * mDialog is created for every task, even when it is not shown, because onPostExecute
     * dismisses it in every case.
     */
    public DBUploadFileAsinchDropbBoxLight(Context context,DbxClientV2 DbxClient,String dropboxPathNoFileName, File file, boolean visualizzaFinestra, boolean uploadDB,
                                    boolean uploadDBORdini,boolean uploadDBListino, boolean caricaDatabaseUnAltraVOlta, TextView textview)
    {
        mContext                            = context;
        mFileLen                            = file.length();
        mDbxClient                          = DbxClient;
        mDropboxPathNoFileName             = dropboxPathNoFileName;
        mFile                               = file;
        mUploadDB                           = uploadDB;
        mUploadDBORdini                     = uploadDBORdini;
        mUploadDBListino                    = uploadDBListino;
        mCaricaDatabaseUnAltraVOlta         = caricaDatabaseUnAltraVOlta;
        mtextview                           = textview;
        mvisualizzaFinestra                 = visualizzaFinestra;
        mDialog                             = new ProgressDialog(context);

        // Only when all three database flags are set does the dialog get a message; any other
        // combination uses the spinner style with no text.
        if(mvisualizzaFinestra)
        {
            if(uploadDB && uploadDBORdini && uploadDBListino)
                mDialog.setMessage("Uploading info");
            else
                mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            mDialog.show();
        }
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        try
        {
            // The shared client is re-initialised and adopted only when it is missing; otherwise
            // the client passed to the constructor is used as it is.
            if(DDroboxGen_New.mDbxClient==null) {
                DDroboxGen_New.initDrdDropbox(mContext);
                mDbxClient          = DDroboxGen_New.mDbxClient;
            }

            // If the client is still missing after initialisation, the task ends with the
            // localised Dropbox message as the toast text.
            if(DDroboxGen_New.mDbxClient==null) {
                mErrorMsg = mContext.getString(R.string.toastDropbox);
                return false;
            }
            else
            {
                mFile.getAbsolutePath();
                mFile.exists();

                DDroboxGen_New.uploadFile(mDbxClient, mFile.getAbsolutePath(), mDropboxPathNoFileName);
            }
                return true;
        }
        catch (Exception e)
        {
            // Any exception from the upload becomes the toast text through its toString(), and the
            // task reports failure.
            mErrorMsg = e.toString();
            Log.i("Errore upload.", mErrorMsg);
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        // Rounds to the nearest whole percent: 512 of 2048 bytes gives 25.0 + 0.5 = 25.5, cast to
        // 25; 1023 of 2048 gives 49.95 + 0.5 = 50.45, cast to 50.
        int percent = (int)(100.0*(double)progress[0]/mFileLen + 0.5);
        mDialog.setProgress(percent);
    }

    @Override
    protected void onPostExecute(Boolean result) {
            // Dismissed first in every case; dismissing a dialog that was never shown has no
            // effect.
            mDialog.dismiss();

        // The chained branch needs all three conditions: a database flag, a successful upload and
        // the chaining flag. Each follow-up task is built with the chaining flag false, so it
        // takes the else branch below when it finishes.
        if((mUploadDB || mUploadDBORdini || mUploadDBListino) && result && mCaricaDatabaseUnAltraVOlta)
        {
            Log.i("MODIFICATO", "MODIFICATO" + mUploadDB +"/"+ mUploadDBORdini + "/"+mUploadDBListino);
            if(mUploadDB) {
                String currentDBPath = "/data/" + mContext.getPackageName() + PERCORSO_NOME_DB;
                File data = Environment.getDataDirectory();
                File currentFile = new File(data, currentDBPath);
                Log.i("MODIFICATO main", "MODIFICATO ordini" + currentFile.length());

                // Single-flag task with an empty Dropbox folder; it shows its own dialog if this
                // one did, and updates the same text view when done.
                DBUploadFileAsinchDropbBoxLight upload1 =
                        new DBUploadFileAsinchDropbBoxLight(mContext, mDbxClient, "", currentFile,
                                mvisualizzaFinestra, true, false, false, false, mtextview);
                upload1.execute();
            }
            if(mUploadDBORdini) {
                String currentDBPath = "/data/" + mContext.getPackageName() + PERCORSO_NOME_DBORDINI;
                File data = Environment.getDataDirectory();
                File currentFile = new File(data, currentDBPath);
                Log.i("MODIFICATO ordini", "MODIFICATO ordini" + currentFile.length());
                DBUploadFileAsinchDropbBoxLight upload2 =
                        new DBUploadFileAsinchDropbBoxLight(mContext, mDbxClient, "", currentFile,
                                mvisualizzaFinestra, false, true,false, false, mtextview);
                upload2.execute();
            }
            if(mUploadDBListino) {
                String currentDBPath = "/data/" + mContext.getPackageName() + PERCORSO_NOME_DBLISTINI;
                File data = Environment.getDataDirectory();
                File currentFile = new File(data, currentDBPath);
                Log.i("MODIFICATO listino ", "MODIFICATO listino "+currentFile.length());

                DBUploadFileAsinchDropbBoxLight upload3 =
                        new DBUploadFileAsinchDropbBoxLight(mContext, mDbxClient, "", currentFile,
                                mvisualizzaFinestra, false, false,true, false, mtextview);
                upload3.execute();
            }
        }
        else {
            if (result) {

                // Only files other than the lock file ll.txt are logged here.
                if(!mFile.getName().equals("ll.txt"))
                {
                    Log.i("DBUPLOAD TOAST",mFile.getName()+"______ll.txt");
                }

                // The text view shows the date returned by DSyngGen.dataMassimaDatabase, not the
                // time of this upload; date and time follow the device's locale settings and are
                // joined by a space.
                long nuovadata = DSyngGen.dataMassimaDatabase(mContext);

                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);

                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);

                Date nuovaEstesa = new Date(nuovadata);

                // A null text view, as passed by lock-file uploads, skips the display.
                if (mtextview != null)
                    mtextview.setText(dateFormat.format(nuovaEstesa) + " " + timeFormat.format(nuovaEstesa));
            }
            else {
                showToast(mErrorMsg);
            }
        }
    }

    /**
     * A null message makes length() throw; the empty catch swallows the exception, so no toast
     * appears.
     */
    private void showToast(String msg) {
        try {
            if(msg.length()>=0)
            {
                Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                error.show();
            }
        } catch (Exception e) {
        }
    }
}
