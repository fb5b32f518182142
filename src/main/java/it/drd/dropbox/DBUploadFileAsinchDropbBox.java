/*
 * Uploads one local file to Dropbox on a background thread, optionally behind a progress dialog,
 * and reports the result on the UI thread. The constructor stores the file and flags and may show
 * the dialog. doInBackground makes sure the shared Dropbox client exists and hands the file to the
 * upload helper. onPostExecute closes the dialog, then either starts new instances of this task
 * for the app's database files, or writes a date and time into the given TextView, or shows the
 * error as a toast.
 */
package it.drd.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.v2.DbxClientV2;

import it.drd.genclienti.dropbox.DDroboxGen_New;
import it.drd.genclienti.dropbox.DSyngGen;
import it.drd.listinogestione.R;

import java.io.File;
import java.sql.Date;

public class DBUploadFileAsinchDropbBox extends AsyncTask<Void, Long, Boolean> {
	DbxClientV2 mDbxClient;
	private Context mContext;
	private final ProgressDialog mDialog;
	private File mFile;
	private long mFileLen;
	private boolean mUploadDB;
	private boolean mUploadDBORdini;
	private boolean mCaricaDatabaseUnAltraVOlta;
	private TextView mtextview;
	private boolean mvisualizzaFinestra;
	private boolean mUploadDBListino;

	private static final String PERCORSO_NOME_DB = "/databases/Clienti.db";
	private static final String PERCORSO_NOME_DBORDINI = "/databases/Ordini.db";
	private static final String PERCORSO_NOME_DBLISTINI = "/databases/Listini.db";
	private String mDropboxPathNoFileName;
	private String mErrorMsg;

	public DBUploadFileAsinchDropbBox(Context context, DbxClientV2 DbxClient, String dropboxPathNoFileName, File file,
									  boolean visualizzaFinestra, boolean uploadDB,
									  boolean uploadDBORdini, boolean uploadDBListino, boolean caricaDatabaseUnAltraVOlta,
									  TextView textview) {

		mContext = context;
		// Read once here and used as the divisor for percentages in onProgressUpdate.
		mFileLen = file.length();
		mDbxClient = DbxClient;
		mDropboxPathNoFileName = dropboxPathNoFileName;
		mFile = file;

		mUploadDB = uploadDB;
		mUploadDBORdini = uploadDBORdini;
		mUploadDBListino = uploadDBListino;

		mCaricaDatabaseUnAltraVOlta=caricaDatabaseUnAltraVOlta;
		mtextview = textview;
		mvisualizzaFinestra = visualizzaFinestra;

		mDialog = new ProgressDialog(context);

		// The dialog is shown only when requested; a message is set only when all three database
		// flags are true, otherwise the spinner style is chosen.
		if (mvisualizzaFinestra) {
			if (uploadDB && uploadDBORdini  && uploadDBListino)
				mDialog.setMessage("Uploading info");
			else
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.show();

		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean finito = false;

		try {
			// Only when the static shared client is null is it initialised and adopted; otherwise
			// the client passed to the constructor is kept.
			if (DDroboxGen_New.mDbxClient == null) {
				DDroboxGen_New.initDrdDropbox(mContext);
				mDbxClient = DDroboxGen_New.mDbxClient;
			}


			// Re-checked because initialisation may still leave no client; the localized message
			// is then shown as a toast in onPostExecute.
			if (DDroboxGen_New.mDbxClient == null) {
				mErrorMsg = mContext.getString(R.string.toastDropbox);
				return false;
			} else {

				DDroboxGen_New
						.uploadFile(mDbxClient,
								mFile.getAbsolutePath(),
								mDropboxPathNoFileName);
			}
			// Reached only with a client, so true only means no exception was thrown.
			finito = true;
		} catch (Exception e) {
			// The exception text becomes the toast message on failure.
			mErrorMsg = e.toString();
			Log.i("Errore upload.",mErrorMsg);
			finito = false;
		}

		return finito;
	}
	@Override
	protected void onProgressUpdate(Long... progress) {
		// Rounds to the nearest percent, e.g. 512 of 1024 bytes gives 100*512/1024 + 0.5 = 50.5,
		// cast to 50.
		int percent = (int)(100.0*progress[0]/mFileLen + 0.5);
		mDialog.setProgress(percent);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// ==========================================================
		// Finisce il progress Dialog
		// ==========================================================

		mDialog.dismiss();



		// Chaining needs all three: a successful upload, at least one database flag, and the
		// re-upload flag.
		if (((mUploadDB==true || mUploadDBORdini==true || mUploadDBListino == true)&& result == true) && mCaricaDatabaseUnAltraVOlta==true  ) {

			Log.i("MODIFICATO","MODIFICATO"+mUploadDB+"/"+mUploadDBORdini+"/"+mUploadDBListino);
			if (mUploadDB == true) {
				// Resolves under the system data directory, giving the app's private path
				// data/<package>/databases/Clienti.db.
				String currentDBPath = "/data/" +  mContext.getPackageName()+  PERCORSO_NOME_DB;
				File data = Environment.getDataDirectory();
				File currentFile  = new File(data, currentDBPath);

				Log.i("MODIFICATO main", "MODIFICATO ordini" + currentFile.length()	);

				// The new task gets an empty Dropbox path, only its own database flag and a false
				// re-upload flag, so its own onPostExecute takes the else branch and does not
				// chain again.
				DBUploadFileAsinchDropbBox upload = new DBUploadFileAsinchDropbBox(mContext, mDbxClient, "", currentFile, mvisualizzaFinestra, true, false, false, false, mtextview);
				upload.execute();
			}
			if (mUploadDBORdini == true) {

				String currentDBPath = "/data/" +  mContext.getPackageName()+  PERCORSO_NOME_DBORDINI;
				File data = Environment.getDataDirectory();
				File currentFile  = new File(data, currentDBPath);

				Log.i("MODIFICATO ordini", "MODIFICATO ordini" + currentFile.length()	);

				DBUploadFileAsinchDropbBox upload = new DBUploadFileAsinchDropbBox(mContext, mDbxClient, "", currentFile, mvisualizzaFinestra, false, true, false, false, mtextview);
				upload.execute();
			}

			if (mUploadDBListino== true) {

				String currentDBPath = "/data/" +  mContext.getPackageName()+  PERCORSO_NOME_DBLISTINI;
				File data = Environment.getDataDirectory();
				File currentFile  = new File(data, currentDBPath);

				Log.i("MODIFICATO listino ", "MODIFICATO listino " + currentFile.length()	);

				DBUploadFileAsinchDropbBox upload = new DBUploadFileAsinchDropbBox(mContext, mDbxClient, "", currentFile, mvisualizzaFinestra, false, false, true, false, mtextview);
				upload.execute();
			}
		} else {
			if (result == true) {
				if (mFile.getName().equals("ll.txt")== false)
					Log.i("DBUPLOAD TOAST", mFile.getName()	+ "______ll.txt");

				// The value is used as milliseconds for the Date below and formatted with the
				// device's date and time formats.
				long nuovadata = DSyngGen.dataMassimaDatabase(mContext);

				java.text.DateFormat dateFormat = android.text.format.DateFormat
						.getDateFormat(mContext);
				java.text.DateFormat timeFormat = android.text.format.DateFormat
						.getTimeFormat(mContext);


				Date nuovaEstesa = new Date(nuovadata);

				// A null TextView skips the display; the upload still counts as done.
				if (mtextview != null)
					mtextview.setText(dateFormat.format(nuovaEstesa) + " "+ timeFormat.format(nuovaEstesa));
			} else {
				showToast(mErrorMsg);

			}
		}
	}
	private void showToast(String msg) {
		try {
			// A null message makes length() throw, and the empty catch then drops the toast.
			if (msg.length() >= 0) {
				Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
				error.show();
			}
		} catch (Exception e) {
		}
	}
}
