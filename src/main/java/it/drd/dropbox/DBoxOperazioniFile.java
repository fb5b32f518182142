/*
 * Runs Dropbox file synchronisation jobs off the UI thread, choosing the job by an integer
 * operation code given at construction: upload, remote delete, download, pruning of local or
 * remote folders with no database row, and reading or clearing the shared lock file "/ll.txt".
 * doInBackground does the network and file work through the DbxClientV2 and the local DataSource,
 * and returns true only for a completed upload batch. onPreExecute and onPostExecute wrap every
 * job in a sync notification, counted through the static DGen.chiamatediRete so it is cancelled
 * only when the last running task ends. onPostExecute also opens the first file when asked and,
 * after operation 4, decides whether the lock is held elsewhere or takes it by uploading a fresh
 * timestamp.
 */
package it.drd.dropbox;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.Metadata;

import it.drd.genclienti.DLock;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.dropbox.DDroboxGen_New;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.My_place_main_activity;
import it.drd.uuultimatemyplace.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Progress type Long is declared, but onProgressUpdate is empty and publishProgress is never
 * called, so only the Boolean result reaches the UI thread.
 */
public class DBoxOperazioniFile extends AsyncTask<Void, Long, Boolean> {

	/**
	 * May be null at construction; doInBackground then takes the shared client from DDroboxGen_New
	 * before running any operation.
	 */
	DbxClientV2 mDbxClient;

	private String mPath;

	private Context mContext;

	private List<FileSincronizzati> mFileSinc;

	private TextView mtextview;

	private boolean mUploadDB;
	private boolean mvisualizzaFinestra;
	private String mErrorMsg;

	/**
	 * When true, onPostExecute opens the first entry of mFileSinc in an external viewer after the
	 * job; only the five-argument constructor can set it.
	 */
	private boolean apriFile;

	/**
	 * Operation code switched on in doInBackground: 0 upload, 1 delete, 2, 6 and 7 download
	 * variants, 3 local cleanup, 4 read lock, 5 remove lock, 99 remote cleanup; any other value
	 * does nothing and returns false.
	 */
	private int tipooperazione;
	private static final String PERCORSO_NOME_DB = "/databases/Clienti.db";

	public DBoxOperazioniFile(Context mContext, DbxClientV2 dropbox,
			List<FileSincronizzati> filesinc, int tipoop, boolean corefile) {

		super();
		this.mContext = mContext;
		this.mDbxClient = dropbox;

		this.mPath = DGen.dropboxPath;
		this.tipooperazione = tipoop;
		this.mFileSinc = filesinc;
		this.apriFile = corefile;
	}

	public DBoxOperazioniFile(Context mContext, DbxClientV2 dropbox,
			List<FileSincronizzati> filesinc, int tipoop) {

		super();
		this.mContext = mContext;
		this.mDbxClient = dropbox;
		this.mPath = DGen.dropboxPath;
		this.tipooperazione = tipoop;
		this.mFileSinc = filesinc;
		this.apriFile = false;

	}

	@Override
	protected Boolean doInBackground(Void... arg0) {

		// Runs on the worker thread and must come before the switch, because every case except 3
		// uses mDbxClient.
		if (mDbxClient == null) {
			DDroboxGen_New.initDrdDropbox(mContext);
			mDbxClient = DDroboxGen_New.mDbxClient;
		}
		switch (tipooperazione) {
		// 0 CARICA SINGOLO O PIU FILES
		case 0:
			// Uploads are skipped while DLock.isLocked is set, which onPostExecute of operation 4
			// does when another holder owns the lock; the task then returns false.
			if (!DLock.isLocked) {
				try {

					DDroboxGen_New.controllaCartellaEsiste(mDbxClient,
							DGen.dropboxPath);

					for (int counter = 0; counter < mFileSinc.size(); counter++) {

						String pathFileToUpload = DGen
								.pathFileLocale(mFileSinc.get(counter));
						String pathDropBoxDestinationFolder = DGen
								.pathCartellaDropbox(mFileSinc.get(counter));
						String pathDropboxFile = DGen
								.pathFileDropbox(mFileSinc.get(counter));
						Log.i("DROPBOX", "CARICA FILE" + pathFileToUpload + "_"
								+ pathDropBoxDestinationFolder + "_"
								+ pathDropboxFile);

						try {
							DDroboxGen_New.creaCartella(
									mDbxClient,
									pathDropBoxDestinationFolder);

						} catch (Exception e2) {
						}

						File mFile = new File(pathFileToUpload);
						// Opening and closing the stream only checks that the local file can be
						// read. A missing file throws here, skips the remaining entries and
						// reaches the outer catch, so the task returns false.
						FileInputStream mFileIntputStream = new FileInputStream(
								mFile);
						mFileIntputStream.close();

						long avanz = DDroboxGen_New.uploadFile(mDbxClient,
								pathFileToUpload,
								pathDropBoxDestinationFolder);


						// The record is marked as synchronised only when the byte count returned
						// by the upload equals the stored size. For example, 2048 against 2048
						// updates it, while 2047 leaves it unchanged.
						if(avanz==mFileSinc.get(counter).getpDimensioneFile()){
							
							DataSource mDataSource=new DataSource(mContext);
							mDataSource.open();
							mDataSource
							.operationeFileRemota(
									mFileSinc.get(counter).getpIdFile(),
									0,
									System.currentTimeMillis());
							Log.i("DB OPERATIONE2","REquest");
							mDataSource.close();
						}
					}
					// Returns after the loop, once every entry of mFileSinc has been handled.
					return true;

				} catch (Exception e) {
					Log.i("ERRORE caricanfile", "CARICA FILE/" + e.getMessage());
				}
			}
			return false;

			// 1 CANCELLA SINGOLO O PIU FILES
		case 1:

			// Deletions follow the same lock rule as uploads.
			if (!DLock.isLocked) {
				try {

					for (int counter = 0; counter < mFileSinc.size(); counter++) {

						String pathFileTODelete = DGen
								.pathFileDropbox(mFileSinc.get(counter));
						String pathFolderTODelete = DGen
								.pathCartellaDropbox(mFileSinc.get(counter));

						// Removes the entry's whole remote folder, not only the file path computed
						// above, then deletes its database row and flags the database as changed.
						DDroboxGen_New
								.deleteFileOrFolderDropbox(
										mDbxClient,
										DGen.pathCartellaDropbox(mFileSinc
												.get(counter)));
						// CANCELLA DAL LOCALE

						DataSource mDataSource = new DataSource(mContext);

						mDataSource.open();

						mDataSource
								.deleteFile(mFileSinc.get(counter).getpIdFile());

						DGen.databaseAggiornato(mContext);
						mDataSource.close();

					}
				} catch (Exception e) {
					Log.i("XXX_DB FILE ERRORE", "" + e.getMessage()
							+ "______EEEEEEEEEEEEEEEEEEE");
				}
			}
			// Returns false even when every deletion succeeded.
			return false;

			// 2 DOWNLOAD FILES
		case 2:
			try {
				String pathFileDropBoxDownload;
				String nomeFileFinale;
				DataSource mDataSource = new DataSource(mContext);
				File targetLocation = new File(
						Environment.getExternalStorageDirectory()
								+ "/mycustomer/file");
				if (!targetLocation.exists()) {
					// Create directories along specified path. If unsuccessful,
					// throw exception.
					if (!targetLocation.mkdirs()) {
						try {
							throw new IOException(
									"Cannot create dir "
											+ targetLocation.getAbsolutePath());
						} catch (IOException e) {
						}
					}
				}

				mDataSource.open();
				Log.i("DOWNLOAD FILE", "DOWNLOAD/" + mFileSinc.size());
				for (int counter = 0; counter < mFileSinc.size(); counter++) {

					try {
						pathFileDropBoxDownload = DGen.pathFileDropbox(mFileSinc
								.get(counter));
						nomeFileFinale = DGen.pathFileLocale(mFileSinc
								.get(counter));
						// creo la cartella se nn esiste
						File dir = new File(
								DGen.pathCartellaLocale(mFileSinc.get(counter)));
						if (!dir.exists()) {
							dir.mkdirs();
						}

						// Diable MEDIA WIENDOWS
						DGen.noMediaFile(mFileSinc.get(counter));

						File fileDownloaded = new File(nomeFileFinale);
						// The download happens only when DGen.isFileUplodable allows it; otherwise
						// the entry is skipped without a log.
						if (DGen.isFileUplodable(mContext)) {
							// Creating the output stream creates the target file, or empties an
							// existing one, before the download writes it.
							FileOutputStream out = new FileOutputStream(
									fileDownloaded);
							out.close();
							DDroboxGen_New.downloadFileDropbox(mDbxClient,
									pathFileDropBoxDownload, nomeFileFinale);

							// Only a download whose MD5 matches the stored hash advances the saved
							// last-download date, both in preferences and in the static DGen
							// field, so both hold the same value.
							if (mFileSinc.get(counter).getpMd5()
									.equals(DGen.calcolaMd5(nomeFileFinale))) {
								// se l'md5 coincide salvo la data di upload
								// del file nelle preferences

								Long dataDowload = mFileSinc.get(counter)
										.getpDataUploadFile();

								DGen.SavePreferencesLong(mContext,
										"dataUltimoDowloadFiles", dataDowload);
								DGen.dataUltimoDowloadFiles = dataDowload;

							}

						}
					} catch (Exception e1) {
						Log.i("DROPBOX dowload__ERRO", counter + "/"
								+ e1.getMessage());
					}

				}
				mDataSource.close();
			} catch (Exception e4) {

			}
			return false;

		case 3:// ………………………3 elimina cartelle vuote………………………3

			DataSource mDataSource = new DataSource(mContext);
			mDataSource.open();
			FileSincronizzati mFileSingle = new FileSincronizzati();
			File sdCard = new File(Environment.getExternalStorageDirectory()
					+ "/mycustomer/file");
			// listFiles returns null when the folder is missing; the loop inside the try then
			// throws, and the catch ends the cleanup.
			File[] fileList = sdCard.listFiles();

			try {

				for (File inFile : fileList) {

					if (inFile.isDirectory()) {

						// Folder names are parsed as file ids, so a folder with a non-numeric name
						// throws and stops the scan of all following folders.
						mFileSingle = mDataSource.fileEsisteInDataBase(Long
								.parseLong(inFile.getName()));

						if (mFileSingle == null) {

							// Se il file non esiste elimino la CARTELLA

							String[] children = inFile.list();
							// Children are deleted first because File.delete cannot remove a
							// non-empty directory.
							for (int i = 0; i < children.length; i++) {
								new File(inFile, children[i]).delete();
							}

							FileSincronizzati nuovoFile = new FileSincronizzati();

							try {
								nuovoFile.setpIdFile(Long.parseLong(inFile
										.getName()));

								new File(DGen.pathCartellaLocale(nuovoFile))
										.delete();

							} catch (Exception e) {
								Log.i("CANCELLAZIONE CARTELLA", e.getMessage());
							}

						} else {
							// SE IL FILE DELLA CARTELLA ESISTE E LA DIMENSIONE
							// E' ZERO LO CANCELLO
							File mPath = new File(DGen.pathFileLocale(mFileSingle));
							// A zero-length local file, such as the empty file operation 2 creates
							// before a download that then fails, is passed to
							// DGen.deleteFileRepository.
							if (mPath.length() == 0) {
								DGen.deleteFileRepository(mFileSingle);
							}
						}
					}
				}

			} catch (Exception ee) {

				Log.i("DBOPER_3", ee.getMessage() + "CXXXXXXXXXXXX");

			}
			mDataSource.close();

			return false;

			// 4__________________4 FILE ESISTENTE IN DRPOBOX
			// "/ll.txt".
		case 4://apri lock
			// Resets the local lock copy to "0" first. If the download of "/ll.txt" then fails,
			// onPostExecute reads 0 and treats the lock as free.
			DGen.writeDataOld("0", "ll.txt", mContext);
			try {

				String pathString = DDroboxGen_New
						.percorsoLocaleFileLock(mContext);
				DDroboxGen_New.downloadFileDropbox(mDbxClient, "/ll.txt",
						pathString);

			} catch (Exception e) {
				Log.i("DB Op FILE LOCKED ERR", "" + e.getMessage());

			}

			return false;

			// 5_____________5 CANCELLA ll.txt
		case 5://chiudi lock
			// Removing the remote lock file leaves a later operation 4 with no timestamp to
			// download. onPreExecute pins the screen orientation for this operation and
			// onPostExecute releases it.
			DDroboxGen_New.deleteFileOrFolderDropbox(mDbxClient, "/ll.txt");
			return false;

			// 6_____________6 Scarico il nuovo file dropbox
		case 6:
			long inizioDowload = System.currentTimeMillis();
			if (DGen.isFileUplodable(mContext)) {

				for (int counter = 0; counter < mFileSinc.size(); counter++) {

					// check se il file è stato già deoloapto

					File mfileProva = new File(
							DGen.pathFileLocale(mFileSinc.get(counter)));
					boolean md5Corretto=false;

					if (mfileProva.exists()) {
						md5Corretto = DGen.calcolaMd5(DGen.pathFileLocale(mFileSinc.get(counter))).equals(mFileSinc.get(counter).getpMd5());
					}

					// A file is fetched again only if it is missing locally or its MD5 differs
					// from the stored one; a present file with a matching hash is left as it is.
					if (!mfileProva.exists() || !md5Corretto) {

						// controllo se la cartella esiste e crearla.
						File targetLocation1 = new File(
								Environment.getExternalStorageDirectory()
										+ "/mycustomer/file");
						if (!targetLocation1.exists()) {
							if (!targetLocation1.mkdirs()) {
								try {
									throw new IOException(
											"Cannot create dir "
													+ targetLocation1
															.getAbsolutePath());
								} catch (IOException e) {
								}
							}
						}

						String pathFileDropBoxDownload = DGen
								.pathFileDropbox(mFileSinc.get(counter));
						String nomeFileFinale = DGen
								.pathFileLocale(mFileSinc.get(counter));
						// creo la cartella se nn esiste
						File dir = new File(
								DGen.pathCartellaLocale(mFileSinc.get(counter)));
						if (!dir.exists()) {
							dir.mkdirs();
						}

						// Diable MEDIA WIENDOWS
						DGen.noMediaFile(mFileSinc.get(counter));

						File fileDownloaded = new File(nomeFileFinale);

						try {
							DDroboxGen_New.downloadFileDropbox(mDbxClient,
									pathFileDropBoxDownload, nomeFileFinale);

						} catch (Exception e1) {

							try {
								// After a failed download the entry is passed to
								// DGen.deleteFileRepository, and the loop goes on with the next
								// file.
								DGen.deleteFileRepository(mFileSinc
										.get(counter));
							} catch (Exception e3) {
								Log.i("DROPle locale", "____C_C_C_C_C_____________");
							}

						}
					}
				}

			}

			long fineDowload = System.currentTimeMillis();
			Log.i("____________6FINE",
					"______6________" + (fineDowload - inizioDowload) + "/"
							+ mFileSinc.size());

			return false;

		// Same per-file download as operation 6, but without the MD5 skip or the isFileUplodable
		// check, so the file is always fetched again. With apriFile set, onPostExecute then opens
		// the first entry.
		case 7://apro un file del client
			try {
				String pathFileDropBoxDownload;
				String nomeFileFinale;

				File targetLocation = new File(
						Environment.getExternalStorageDirectory()
								+ "/mycustomer/file");
				if (!targetLocation.exists()) {
					if (!targetLocation.mkdirs()) {
						try {
							throw new IOException(
									"Cannot create dir "
											+ targetLocation.getAbsolutePath());
						} catch (IOException e) {
						}
					}
				}

				Log.i("DROPBOX DOWN NUMERO 7", mFileSinc.size() + "/"
						+ targetLocation.exists() + "/");
				for (int counter = 0; counter < mFileSinc.size(); counter++) {

					try {
						pathFileDropBoxDownload = DGen.pathFileDropbox(mFileSinc
								.get(counter));
						nomeFileFinale = DGen.pathFileLocale(mFileSinc
								.get(counter));
						// creo la cartella se nn esiste
						File dir = new File(
								DGen.pathCartellaLocale(mFileSinc.get(counter)));
						Log.i("DBDROPBOX DIR", dir.exists() + "/");
						if (!dir.exists()) {
							Log.i("DBDROPBOX DIR", dir.exists() + "/");
							dir.mkdirs();
						}
						Log.i("DBDROPBOX DIR1", dir.exists() + "/");

						// Diable MEDIA WIENDOWS
						DGen.noMediaFile(mFileSinc.get(counter));

						File fileDownloaded = new File(nomeFileFinale);

						try {
							DDroboxGen_New.downloadFileDropbox(mDbxClient,
									pathFileDropBoxDownload, nomeFileFinale);

						} catch (Exception e1) {

							try {
								DGen.deleteFileRepository(mFileSinc
										.get(counter));
							} catch (Exception e3) {
								Log.i("DROPBOX 510 ", "____C_C_C_C_C_____________");
							}

						}
					} catch (Exception e1) {
					}
				}
			} catch (Exception e4) {

			}
			return false;

			// 99______________99 CANCELLA I FILE INESITENTI NEL DATABASE PER
			// STARE LEGGERI
		case 99:
			Log.i("CASE 99", "CASE 99");
			DataSource mData = new DataSource(mContext);
			mData.open();

			try {
				if (mDbxClient != null) {

					if (DDroboxGen_New.controllaCartellaEsiste(mDbxClient,
							"/FILES")) {
					}

					// list files in folder "/FILES"
					List<Metadata> metadataList = mDbxClient.files()
							.listFolder("/FILES").getEntries();

					long numdaRimuovere;
					for (int counter = 0; counter < metadataList.size(); counter++) {

						try {
							numdaRimuovere = Long
									.parseLong(metadataList.get(counter)
											.getName());
						} catch (Exception e) {
							// A name that is not a number falls back to id 1. For example, an
							// entry named "abc" is checked as id 1, and if no row 1 exists the
							// path "/Files/1" is deleted.
							numdaRimuovere = 1;
						}

						// Negative ids are skipped.
						if (numdaRimuovere >= 0) {
							// se l'id non è nel database cancello la cartella remota
							if (mData
									.fileEsisteInDataBase(numdaRimuovere) == null) {

								DDroboxGen_New
										.deleteFileOrFolderDropbox(
												mDbxClient,
												"/Files/" + numdaRimuovere);

							}
						}

					}

				}

			} catch (ListFolderErrorException e2) {

				e2.printStackTrace();
			} catch (DbxException e) {

				e.printStackTrace();
			}

			// No return here: control falls into default, so operation 99 also returns false.
			mData.close();

		default:
			return false;
		}
	}

	protected void onProgressUpdate(Long... progress) {

	}

	/**
	 * Runs on the UI thread before doInBackground. Each task increments the shared counter here,
	 * and onPostExecute decrements it.
	 */
	protected void onPreExecute() {

		// Operation 5 needs mContext to be an Activity. The cast in lockScreenOrientation runs
		// outside the try and throws for any other Context.
		if (tipooperazione == 5) {
			lockScreenOrientation();
		}

		try {
			DGen.chiamatediRete++;
			Log.i("DBOPERAZIONI ON PRE", "DBOPERAZIONI ON PRE_________"
					+ tipooperazione);
			Intent notificationIntent = new Intent(mContext,
					My_place_main_activity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
					0, notificationIntent, 0);

			Notification notification = new Notification(R.drawable.ic_launcher,
					mContext.getString(R.string.app_name),
					System.currentTimeMillis());

			String titolo = mContext.getString(R.string.app_name);
			String descrizione = mContext.getString(R.string.sincronizzazioneincorso);

			// construisco la notifica
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					mContext);
			builder.setSmallIcon(R.drawable.ic_notifica_nuova);
			builder.setContentIntent(pendingIntent);
			builder.setContentTitle(titolo);
			builder.setContentText(descrizione);
			builder.setAutoCancel(true);

			// faccio vedere la notifica
			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Reusing the id DGen.NOTIFICATIONSYNCH makes concurrent tasks update one notification
			// instead of stacking several.
			notificationManager.notify(DGen.NOTIFICATIONSYNCH,
					builder.build());

			Log.i("DBOPERAZIONI ON PRE", "DBOPERAZIONI ON PRE____1_____"
					+ tipooperazione);
		} catch (Exception e2) {

		}

	}

	protected void onPostExecute(final Boolean success) {
		Log.i("DBOPERAZIONI ON POST", "_____________________"
				+ tipooperazione + "/" + DGen.chiamatediRete + "/" + apriFile);
		try {
			DGen.chiamatediRete--;
			Log.i("ON POST", "ON POST DBOPERAZIONI/" + DGen.chiamatediRete);
			// Only the last task to finish clears the notification. With two tasks running, the
			// counter goes from 2 to 1 (kept), then from 1 to 0 (cancelled).
			if (DGen.chiamatediRete == 0) {
				NotificationManager nMgr = (NotificationManager) mContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				nMgr.cancel(DGen.NOTIFICATIONSYNCH);
			}
		} catch (Exception e) {

		}
		if (apriFile) {
			File filette = new File(DGen.pathFileLocale(mFileSinc.get(0)));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The MIME type comes from the file extension. For example, a path ending in .pdf
			// gives "pdf" and then "application/pdf"; an unknown extension gives null, and the
			// intent carries no type.
			String extension = MimeTypeMap
					.getFileExtensionFromUrl(Uri.fromFile(filette).toString());
			String mimetype = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(extension);

			intent.setData(Uri.fromFile(filette));

			intent.setDataAndType(Uri.fromFile(filette), mimetype);

			Log.d("ADAPETER FILE PP___0000",
					DGen.pathFileLocale(mFileSinc.get(0)) + "/"
							+ filette.exists());
			// The viewer is launched only if the file exists. Its id and MD5 are stored first, the
			// id also in preferences, so they are set before the external app opens the file.
			if (filette.exists()) {

				try {
					DGen.idFileDaControllore = mFileSinc.get(0)
							.getpIdFile();
					DGen.MD5FileDaControllore = mFileSinc.get(0).getpMd5();
					DGen.SavePreferencesLong(mContext, "idFileDaControllore",
							DGen.idFileDaControllore);
					mContext.startActivity(intent);

				} catch (Exception e) {
					// Any failure to start the activity, such as no installed app for the type,
					// shows a message instead of ending the task with an exception.
					Toast.makeText(mContext, mContext.getString(R.string.filenoPRogramma),
							Toast.LENGTH_LONG).show();

				}
			}
		}

		if (tipooperazione == 4) {
			long dataLettaLocked = DGen.StringToLong(DGen.readSavedDataOld(
					"ll.txt", mContext));

			// A positive timestamp in the lock file means another holder owns the lock, so this
			// device marks itself locked but not the owner.
			if (dataLettaLocked > 0) {
				DLock.isLocked = true;
				DLock.myLocked = false;

				DLock.dateLocked = dataLettaLocked;
				// The dialog appears whenever the stored time is earlier than now, since the added
				// offset is 0. For example, 1000 against a current 2000 shows it.
				if (DLock.dateLocked + 0 < System.currentTimeMillis()) {
					DLock.dialogLockedIniziale(mContext, DLock.dateLocked);
				}

			} else {
				// No timestamp means the lock is free: this device writes its own time into
				// ll.txt, uploads it through caricaLocked, then records itself as the owner.
				DLock.isLocked = false;
				File localeLock = preparaLockedcarimcamento(mContext);
				caricaLocked(mContext);
				DLock.myLocked = true;

			}

		}

		if (tipooperazione == 5) {
			unlockScreenOrientation();

		}

	}

	/**
	 * Writes the current time into the app's private ll.txt, then calls execute() on
	 * DBUploadFileAsinchDropbBox to upload that file, using the shared DDroboxGen_New client.
	 */
	public static void caricaLocked(Context con) {

		DGen.writeDataOld(System.currentTimeMillis() + "", "ll.txt", con);
		// The path is resolved under Environment.getDataDirectory(), which is /data, giving
		// /data/data/<package>/files/ll.txt, the app's files directory.
		String currentDBPath = "/data/" + con.getPackageName()
				+ "/files/ll.txt";
		File dir = Environment.getDataDirectory();
		File currentFile = new File(dir, currentDBPath);
		new DBUploadFileAsinchDropbBox(con, DDroboxGen_New.mDbxClient, "",
				currentFile, false, false, false, false, false, null).execute();
	}

	/**
	 * Does the same timestamp write as caricaLocked and returns the file without uploading it.
	 */
	public static File preparaLockedcarimcamento(Context con) {

		DGen.writeDataOld(System.currentTimeMillis() + "", "ll.txt", con);
		String currentDBPath = "/data/" + con.getPackageName()
				+ "/files/ll.txt";
		File dir = Environment.getDataDirectory();
		File currentFile = new File(dir, currentDBPath);
		return currentFile;
	}

	/**
	 * Fixes the Activity to its current orientation until unlockScreenOrientation restores user
	 * control; any orientation other than portrait is pinned as landscape.
	 */
	private void lockScreenOrientation() {
		final int currentOrientation = mContext.getResources()
				.getConfiguration().orientation;
		Activity mActi = (Activity) mContext;

		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mActi.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		} else {
			mActi.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Called from onPostExecute only for operation 5, undoing lockScreenOrientation.
	 */
	private void unlockScreenOrientation() {
		Activity mActi = (Activity) mContext;
		mActi.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

}
