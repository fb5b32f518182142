/*
 * Watches one file per start request, given by the path and id extras. When the file is written
 * and DLock is not held, it stores the file's new MD5, size and modification time on the database
 * row with that id and may queue the file for Dropbox upload. Observers are kept in a map keyed by
 * path: a new start for the same path stops and replaces the old observer, and onDestroy stops
 * them all. After an update the file is touched, and if that fails the service restarts itself for
 * the same file.
 */
package it.drd.uuultimatemyplace;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.os.FileObserver;
import android.os.IBinder;
import android.util.Log;

import it.drd.dropbox.DBoxOperazioniFile;
import it.drd.genclienti.DLock;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.dropbox.DDroboxGen_New;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class StartFileObserverService extends Service {

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	public long dataAllarme = (long) 0;
	public int tipoAllarme =0;
	public long dataAllarmeTip,datainfinita,dataAllarmePesoMemo,dataAllarmePesoInserisci,dataAllarmeFisico;
	/**
	 * One week in milliseconds: 86,400,000 × 7 = 604,800,000.
	 */
	public long dataSettimana = AlarmManager.INTERVAL_DAY * 7;
	private final Map<String, FileObserver> observers = new HashMap<String, FileObserver>();
	public void loadPreferences() {

	}
	@Override
	public void onStart(Intent intent, int startid) {

	// With no intent there is no path or id, so nothing is watched.
	if (intent == null) {
		return;
	}
	final String path = intent.getStringExtra("path");
	// -1 stands for a missing id extra.
	final long idFile = intent.getLongExtra("id",-1);
	Log.i("FILE OBSERVER PATH N_N_N_N_N__NN__NN_N_N_N_N_N_N_",path+"/"+idFile);
	
	
		FileObserver fileObserver = new FileObserver(path) {

			@Override
			public void onEvent(int event, String fpath) {
				Log.i("FILED OBSERVER", event + "/"
						+ (event == FileObserver.CLOSE_WRITE) + "/"
						+ (event == FileObserver.MODIFY) + "_" + fpath);

				// While DLock is held, any event, not only a write, shows the locked dialog
				// instead of updating.
				if (!(DLock.isLocked)) {
					// Only events exactly equal to CLOSE_WRITE or MODIFY pass this check.
					if ( (event == FileObserver.CLOSE_WRITE)
					|| (event == FileObserver.MODIFY)) {
						String md5 = DGen.calcolaMd5(path);

						// An empty MD5 from DGen.calcolaMd5 makes the event do nothing.
						if ("".equals(md5)) {
							Log.i("FILE ADAPTER MD5", "TRUE");

						} else {

							 // Aggiorno il file nel database SQL

							DataSource mdatasource = new DataSource(
									getApplicationContext());
							mdatasource.open();
							
							mdatasource.getFile(idFile);

							File file = new File(
									path);
							FileSincronizzati f = new  FileSincronizzati();
							f.setpDimensioneFile(file.length());
							f.setpDataFile(file.lastModified());
							f.setpMd5(md5);
							f.setpDaUplodare(1);
							Log.i("ADAPETER FILE ON EVENT___MD5","sono diversi/"+idFile);
					
							// Writes the hash, size and last-modified time onto row idFile, then
							// rereads the row so the upload gets the updated record.
							mdatasource.aggiornaFileDatiFile(idFile, md5, f.getpDimensioneFile(), f.getpDataFile());
					
							FileSincronizzati file_uploadare = mdatasource.getFile(idFile);
							Log.i("SERVICE ID NOME", file_uploadare.getpIdFile()+"/"+file_uploadare.getpNomeFileOriginario());
	
							DGen.databaseAggiornato(getApplicationContext());
							List<FileSincronizzati> file_aggiorna_uploadare = new ArrayList<FileSincronizzati>();
							file_aggiorna_uploadare.add(file_uploadare);

							
							
							Log.i("SERVECE UPLOAD ", ""+DGen.isFileUplodable(getApplicationContext()));
							// The upload runs only when DGen.isFileUplodable allows it; the task
							// receives a one-element list holding this file.
							if (DGen.isFileUplodable(getApplicationContext())) {

								new DBoxOperazioniFile(
										getApplicationContext(),
										DDroboxGen_New.mDbxClient,
										file_aggiorna_uploadare,0).execute();
							}

							mdatasource.close();
							
							
							boolean isFileUnlocked = false;
							try {

							    // touch creates the file if missing and sets its modification
							    // time; an IOException leaves isFileUnlocked false.
							    FileUtils.touch(new File(path));
							    isFileUnlocked = true;} catch (IOException e) {}
							    
							Log.i("SERVICE UNLOCKED", isFileUnlocked+"__"+DGen.pathFileLocale(file_uploadare)+"__"+file_uploadare.getpIdFile());
							      
							    if(!isFileUnlocked){
							    	Log.i("SERVICE UNLOCKED", "OOOOOOOOOOOOOOOOOOOCCUPATO");

									// Restarts the service for the path stored on the record, and
									// onStart then maps a new observer under that path, stopping
									// any previous one.
									Intent i = new Intent(getApplicationContext(),
											StartFileObserverService.class);
												i.putExtra("path", DGen.pathFileLocale(file_uploadare));
												i.putExtra("id", file_uploadare.getpIdFile());
											
										startService(i);
							    }else{
							    	 Log.i("SERVICE UNLOCKED","LIIIIIIIIIIIIIIIIIIIIIIBERO");
							    }
						
						}

					}
				}
				else {
					//file locked __ mostra dialogo UPDATE FILE LOCKED 
					
					DLock.dialogLocked(getApplicationContext());
					
				}

			}

		};
		// put returns the observer previously mapped to this path, which is stopped, so at most
		// one observer watches each path.
		FileObserver previous = observers.put(path, fileObserver);
		if (previous != null) {
			previous.stopWatching();
		}
		fileObserver.startWatching();

	}
	@Override
	public void onDestroy() {
		Log.i("SERVICE", "ON DESTROYR__________XXXXXXXXXXXXXXXXXXXXXXXFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
		for (FileObserver o : observers.values()) {
			o.stopWatching();
		}
		observers.clear();
	}
}
