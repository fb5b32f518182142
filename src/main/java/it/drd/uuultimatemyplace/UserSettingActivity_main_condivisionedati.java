/*
 * Manages the data-sharing settings: a Wi-Fi sharing flag, the "databaseLocked" flag, the
 * "condividiDropBox" flag and a reset of the Dropbox credentials. Turning lock or Dropbox sharing
 * on opens a three-button dialog: one button confirms, one starts an asynchronous download of the
 * shared settings file and reverts the checkbox, and one cancels. The download buttons also set
 * controllaAvviaUsersincronia. onResume reads it and, when DGen.primaConnessioneDropbox is true,
 * runs the same download once more and clears it. The toolbar setup matches the main settings
 * screen.
 */
package it.drd.uuultimatemyplace;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import it.drd.dropbox.DBDownloadFileAsinchDropbBox;
import it.drd.genclienti.DLock;
import it.drd.genclienti.Proprieta;
import it.drd.genclienti.dropbox.DDroboxGen_New;

public class UserSettingActivity_main_condivisionedati extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Name of a separate preferences file that clearKeys empties entirely.
	 */
	private static final String ACCOUNT_PREFS_NAME = "prefs";
	private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";

	protected static final int RESULT_SETTINGS = 0;

	/**
	 * Set by the neutral "check" buttons and cleared in onResume after one extra download, so each
	 * request triggers at most one download there.
	 */
	public boolean controllaAvviaUsersincronia = false;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Same parent walk as the main screen, so it needs the same LinearLayout ancestor.
		LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
		Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.setting_toolbar, root, false);
		root.addView(bar, 0); // insert at top

		bar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		android.content.Context context = this.getApplicationContext();
		PreferenceManager.getDefaultSharedPreferences(context);

		addPreferencesFromResource(R.xml.settings_main_condivisionedati);

		CheckBoxPreference condividiWifi = (CheckBoxPreference) findPreference("condivisionewifi");
		// Accepts every change by returning true; the new value has no further effect here.
		condividiWifi.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean boolVal = (Boolean) newValue;
				}
				return true;
			}
		});

		// Final so the dialog callbacks can read and reset the checkbox.
		final CheckBoxPreference databaseLocked = (CheckBoxPreference) findPreference("databaseLocked");
		databaseLocked.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// A checkbox toggles and stores its new value before the click listener runs, so
				// this read gives the state just chosen; the dialog appears only when the lock was
				// just switched on.
				boolean boolVal = preference.getSharedPreferences().getBoolean("databaseLocked", false);
				if (boolVal) {
					AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingActivity_main_condivisionedati.this);

					builder.setMessage(UserSettingActivity_main_condivisionedati.this.getResources().getString(R.string.loc_message_locked))
							.setTitle(getString(R.string.Attenzione)).setCancelable(false)
							.setPositiveButton(UserSettingActivity_main_condivisionedati.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									DataSource mData = new DataSource(getApplicationContext());
									mData.open();
									long ID = 5; // Proprieta Blocco del
													// Database
									mData.aggiornaProprieta(ID, "locked", "", boolVal, 0);
									Proprieta pro = mData.getProprieta(ID);
									if (pro.getpIdPropieta() == -1) {
										mData.addProprieta("locked", "", boolVal, 0);
									}
									mData.close();

									// Mirrors the value into the static DLock flag, so other code
									// sees the lock without reading the database.
									DLock.settingLockingCheck = boolVal;

									DGen.databaseAggiornato(getApplicationContext());

								}
							})
							.setNeutralButton(UserSettingActivity_main_condivisionedati.this.getResources().getString(R.string.locControlla), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// The same download call with the same arguments appears in
									// three places, and all of them must stay in step.
									long[] dataZero = { 0L, 0L, 0L };
									String pathFileDropbox = DDroboxGen_New.FILE_SETTING_DROPBOX;
									String pathFileLocale = DDroboxGen_New.percorsoLocaleFileSetting(getApplicationContext());
									new DBDownloadFileAsinchDropbBox(UserSettingActivity_main_condivisionedati.this, DDroboxGen_New.mDbxClient, pathFileDropbox,
											pathFileLocale, false, true, true, dataZero, null, true, false, false, false, false)
											.execute();

									// The value is inverted when the button is pressed. The box
									// was checked by the click that opened the dialog, so it
									// normally ends up unchecked, for example true becomes false.
									if(databaseLocked.isChecked())
										databaseLocked.setChecked(false);
									else
										databaseLocked.setChecked(true);
									
									// Asks onResume to repeat the settings download when the
									// screen is shown again.
									controllaAvviaUsersincronia = true;
								}
							})
							.setNegativeButton(UserSettingActivity_main_condivisionedati.this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Writes false straight to the stored preferences and also
									// syncs the checkbox so the UI matches.
									DGen.SavePreferencesBoolean(getApplicationContext(), "databaseLocked", false);
									databaseLocked.setChecked(false);
									dialog.cancel();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();
				}
				return false;
			}
		});

		final CheckBoxPreference condividiDropbox = (CheckBoxPreference) findPreference("condividiDropBox");
		condividiDropbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {

					Boolean boolVal = (Boolean) newValue;
					Log.i("MyApp", "Pref " + preference.getKey() + " changed to " + boolVal);

					// Turning Dropbox sharing on opens the dialog; turning it off also clears
					// Wi-Fi sharing, so that flag never stays on without Dropbox.
					if (boolVal) {
						AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingActivity_main_condivisionedati.this);
						builder.setMessage(UserSettingActivity_main_condivisionedati.this.getResources().getString(R.string.loc_message_locked)).setTitle(getString(R.string.Attenzione)).setCancelable(false)
								.setPositiveButton(UserSettingActivity_main_condivisionedati.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
									// OK keeps the new checked state, because the change was
									// already accepted below.
									public void onClick(DialogInterface dialog, int id) {
									}
								})
								.setNeutralButton(UserSettingActivity_main_condivisionedati.this.getResources().getString(R.string.locControlla), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										long[] dataZero = { 0L, 0L, 0L };
										String pathFileDropbox = DDroboxGen_New.FILE_SETTING_DROPBOX;
										String pathFileLocale = DDroboxGen_New.percorsoLocaleFileSetting(getApplicationContext());
										new DBDownloadFileAsinchDropbBox(UserSettingActivity_main_condivisionedati.this, DDroboxGen_New.mDbxClient, pathFileDropbox, pathFileLocale,
												false, true, true, dataZero, null, true, false, false, false, false).execute();

										// setChecked does not call the change listener, so this
										// revert neither reopens the dialog nor clears Wi-Fi
										// sharing.
										condividiDropbox.setChecked(false);
										controllaAvviaUsersincronia = true;
									}
								}).setNegativeButton(UserSettingActivity_main_condivisionedati.this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										condividiDropbox.setChecked(false);
										dialog.cancel();
									}
								});

						AlertDialog alert = builder.create();
						alert.show();

					} else {
						condividiWifi.setChecked(false);
					}
				}
				// The change is accepted at once, before the user answers the dialog; the buttons
				// can only revert it afterwards.
				return true;
			}
		});

		Preference annullachiavi = (Preference) findPreference("annullachiavi");
		annullachiavi.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {

				// cancello l'autorizzazione e il token
				DDroboxGen_New.cancellaAutorizzazioneEToken(getApplicationContext());
				// The download tasks here read DDroboxGen_New.mDbxClient when they start, so after
				// a reset they receive null until a new client is assigned.
				DDroboxGen_New.mDbxClient = null;

				Toast.makeText(getApplicationContext(), UserSettingActivity_main_condivisionedati.this.getString(R.string.CondivisionereimpostaaccountaDropboxtoast), Toast.LENGTH_SHORT)
						.show();

				return false;
			}
		});

	}

	@Override
	public void onResume() {

		super.onResume();
		// torno da dropbox?

		if (DGen.primaConnessioneDropbox) {
			// Runs only when DGen.primaConnessioneDropbox is true; otherwise the request flag
			// stays set for a later resume.
			if (controllaAvviaUsersincronia) {

				long[] dataZero = { 0L, 0L, 0L };
				String pathFileDropbox = DDroboxGen_New.FILE_SETTING_DROPBOX;
				String pathFileLocale = DDroboxGen_New.percorsoLocaleFileSetting(getApplicationContext());
				new DBDownloadFileAsinchDropbBox(UserSettingActivity_main_condivisionedati.this, DDroboxGen_New.mDbxClient, pathFileDropbox, pathFileLocale, false,
						true, true, dataZero, null, true, false, false, false, false).execute();
				controllaAvviaUsersincronia = false;
			}
		}
	}

	private void clearKeys() {
		// Mode 0 is MODE_PRIVATE. clear removes every key in the "prefs" file, and commit writes
		// it synchronously.
		SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * Required by the implemented listener interface; it reacts to no key.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {

	}

	// *********** GESTIONE MENU ***********

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.cancel_menu, menu);
		Log.i("INFLATE MENUU", "");
	}

	/**
	 * Both known menu ids are consumed with no action; any other item goes to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.i("SELECTEDS", "" + item.getItemId());

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_pwd_save:
			return true;

		case R.id.action_pwd_cancel_gen:
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
