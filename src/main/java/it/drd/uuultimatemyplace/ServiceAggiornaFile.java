/*
 * Started service that, on a worker thread, writes the current time in milliseconds to ll.txt
 * through DGen.writeDataOld, uploads that file with DDroboxGen_New.uploadFile, then stops itself.
 */
package it.drd.uuultimatemyplace;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import it.drd.genclienti.dropbox.DDroboxGen_New;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ServiceAggiornaFile extends Service {

	
	private File mFile;
	private String mPath = "/";
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
	private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";

	private static final String ACCOUNT_PREFS_NAME = "prefs";
	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {

	
		Log.i("SERVICE", "SERVICE Start/");

	
		Thread t = new Thread() {
			@Override
			public void run() {
            

    	try {
			DGen.writeDataOld(""+System.currentTimeMillis(),  "ll.txt", getApplicationContext());
	    
    		// Opening and closing a stream throws FileNotFoundException, an IOException, if the
    		// file is absent, which skips the upload.
    		String filepath = "/data/"+getPackageName()+"/files/ll.txt";
			
    		File sd =  Environment.getDataDirectory();
    		File dest = new File(sd, filepath);
    	

			mFile = dest;
			new FileInputStream(mFile).close();

			// mPath is "/", so the remote path is "/ll.txt".
			String path = mPath + mFile.getName();
			DDroboxGen_New.uploadFile(DDroboxGen_New.mDbxClient, path,
					mFile.getAbsolutePath());

		} catch (IOException e) {
		
			e.printStackTrace();
		}

				// stopSelf(startId) stops the service only if no later start request has arrived.
				stopSelf(startId);
			}
		};

		t.start();

		return START_NOT_STICKY;

	}
	@Override

	public void onDestroy() {
		
		 Log.i("SERVICE", "SERVICE destroy__");
	}
	

}
