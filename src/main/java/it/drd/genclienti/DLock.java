package it.drd.genclienti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

import it.drd.uuultimatemyplace.R;

/**
 * Edit lock of the database shared through Dropbox. The device that holds the lock writes the
 * time it took it into ll.txt; every other device finds a positive time there, sets isLocked and
 * may only read. The state lives in these static fields; the Dropbox tasks set them and the
 * screens check isLocked before every write, showing dialogLocked instead.
 */
public class DLock {

	/** true when another device holds the lock: writes are refused. */
	public static boolean isLocked = false;
	/** true when this device holds the lock (released in onPause). */
	public static boolean myLocked = false;
	/** time (millis) written in ll.txt by the device that holds the lock. */
	public static long dateLocked = 0L;
	/** the "databaseLocked" setting: locking is used only when it is on. */
	public static boolean settingLockingCheck = false;

	/**
	 * Tells the user that the database is locked by another device and nothing was saved. A
	 * context that is not an Activity (service, application) cannot show a dialog, so it gets a
	 * toast with the same text.
	 */
	public static void dialogLocked(Context context) {
		mostraMessaggio(context, context.getString(R.string.loc_message_locked));
	}

	/**
	 * Shown once, when the check of ll.txt finds the lock held by another device: same message
	 * plus the time the lock was taken.
	 */
	public static void dialogLockedIniziale(Context context, long dataLocked) {
		String data = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(dataLocked));
		mostraMessaggio(context, context.getString(R.string.loc_message_locked) + "\n" + data);
	}

	/**
	 * Some callers run off the main thread (the file observer of StartFileObserverService), so
	 * the dialog or toast is always shown from the main looper.
	 */
	private static void mostraMessaggio(final Context context, final String messaggio) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mostraMessaggio(context, messaggio);
				}
			});
			return;
		}
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.Attenzione))
					.setMessage(messaggio)
					.setCancelable(true)
					.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			Toast.makeText(context.getApplicationContext(), messaggio, Toast.LENGTH_LONG).show();
		}
	}
}
