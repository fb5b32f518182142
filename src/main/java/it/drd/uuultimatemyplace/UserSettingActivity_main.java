/*
 * Builds the main settings screen from the settings_main preferences and turns each entry into a
 * navigation point. onCreate attaches click listeners that open sub-settings screens, copy the
 * manual asset, open a store page or show an information dialog. onPostCreate then puts a toolbar
 * above the preference list, and its navigation button closes the screen. The Area Manager entry
 * depends on the "condividiDropBox" flag, which the sharing screen in the next file sets.
 */
package it.drd.uuultimatemyplace;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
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

import it.drd.mailing.UserSettings_MailSenderSetting;

public class UserSettingActivity_main extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Request code used by every startActivityForResult call in this class, so a returning result
	 * cannot be told apart by its code.
	 */
	protected static final int RESULT_SETTINGS = 0;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Climbs three parents from the framework list view to reach its containing layout; this
		// requires that ancestor to be a LinearLayout, otherwise the cast throws
		// ClassCastException.
		LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
		// The root is passed only for layout params, with attachToRoot false, so the bar can be
		// inserted at index 0 instead of being appended below the list.
		Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.setting_toolbar, root, false);
		root.addView(bar, 0); // insert at top

		// The toolbar's navigation icon acts as back and simply ends this activity.
		bar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Covers the deprecated PreferenceActivity calls addPreferencesFromResource and
	 * findPreference.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Kept final so the anonymous listeners below can use the activity as a dialog context,
		// while context, the application context, serves only for resource lookups.
		final UserSettingActivity_main impoSett = this;
		final android.content.Context context = impoSett.getApplicationContext();
		PreferenceManager.getDefaultSharedPreferences(context);

		// Must run before any findPreference call; each key below must exist in the XML, because a
		// null result would throw NullPointerException on the next listener setup.
		addPreferencesFromResource(R.xml.settings_main);

		Preference manuale = (Preference) findPreference("manuale");
		manuale.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// Invio tracking
				DAnalytics.trackManuale(UserSettingActivity_main.this.getApplication());

				// The file language comes from the localized lingua string, so the device locale
				// decides which variant is passed along with the name Manual.pdf.
				DGen.CopyReadAssets(getApplicationContext(), UserSettingActivity_main.this.getString(R.string.lingua), "Manual.pdf");

				// Returning false marks the click as not consumed, so the preference's default
				// click handling still runs afterwards. Every listener in this class does the
				// same.
				return false;
			}
		});

		Preference datiprinciapali = (Preference) findPreference("datiprinciapali");
		datiprinciapali.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent setIntent = new Intent(UserSettingActivity_main.this, UserSettingActivity_main_datiGenerali.class);
				startActivityForResult(setIntent, RESULT_SETTINGS);
				return false;
			}
		});

		Preference Tipologie = (Preference) findPreference("tipologie");
		Tipologie.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent setIntent = new Intent(UserSettingActivity_main.this, Data_tipologia.class);
				startActivityForResult(setIntent, RESULT_SETTINGS);
				return false;
			}
		});

		Preference campiutente = (Preference) findPreference("campiutente");
		campiutente.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent setIntent = new Intent(UserSettingActivity_main.this, DefinizioneCampiUtente.class);
				startActivityForResult(setIntent, RESULT_SETTINGS);
				return false;
			}
		});

		Preference tipoattivita = (Preference) findPreference("tipoattivita");
		tipoattivita.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent setIntent = new Intent(UserSettingActivity_main.this, DefinizioneTipoAttivita.class);
				startActivityForResult(setIntent, RESULT_SETTINGS);
				return false;
			}
		});

		Preference Importazione = (Preference) findPreference("importa");
		Importazione.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent setIntent = new Intent(UserSettingActivity_main.this, UserSettingActivity_main_importa.class);
				startActivityForResult(setIntent, RESULT_SETTINGS);
				return false;
			}
		});

		Preference Listino = (Preference) findPreference("listino");
		Listino.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent setIntent = new Intent(UserSettingActivity_main.this, UserSettingActivity_listini.class);
				startActivityForResult(setIntent, RESULT_SETTINGS);
				return false;
			}
		});

		Preference mailingSetting = (Preference) findPreference("mailingSetting");
		mailingSetting.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				android.content.Context context = UserSettingActivity_main.this.getApplicationContext();
				PreferenceManager.getDefaultSharedPreferences(context);

				Intent setIntent = new Intent(UserSettingActivity_main.this, UserSettings_MailSenderSetting.class);
				// Unlike the other sub-screens, the mail sender settings are started without
				// asking for a result.
				startActivity(setIntent);
				return false;
			}
		});

		Preference AreaManagerSetting = (Preference) findPreference("AreaManagerSetting");
		AreaManagerSetting.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				android.content.Context context = UserSettingActivity_main.this.getApplicationContext();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// The Area Manager opens only when Dropbox sharing is enabled, and an unset key
				// counts as false. Otherwise an attention dialog explains that sharing is
				// required.
				boolean tmp = prefs.getBoolean("condividiDropBox", false);
				if (tmp) {
					Intent setIntent = new Intent(UserSettingActivity_main.this, UserAreaManager.class);
					startActivity(setIntent);
				} else {
					DGen.dialogMessaggio(UserSettingActivity_main.this, getString(R.string.Attenzione), getString(R.string.testonecessariocondividere),
							getString(R.string.ok));
				}
				return false;
			}
		});

		Preference pdfSetting = (Preference) findPreference("pdfSetting");
		pdfSetting.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent setIntent = new Intent(UserSettingActivity_main.this, UserSettingActivity_pdf.class);
				startActivityForResult(setIntent, RESULT_SETTINGS);
				return false;
			}
		});

		Preference condivisione = (Preference) findPreference("condivisione");
		condivisione.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent setIntent = new Intent(UserSettingActivity_main.this, UserSettingActivity_main_condivisionedati.class);
				startActivityForResult(setIntent, RESULT_SETTINGS);
				return false;
			}
		});

		Preference vota = (Preference) findPreference("vota");
		vota.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {

				// Starts with the free-version store link and switches to the pro link only when
				// the pro app is detected, so the rating goes to whichever app the user has.
				String link = DGen.linkMarketfree;
				boolean tmp = DGen.isProInstalled(UserSettingActivity_main.this);
				if (tmp) {
					link = DGen.linkMarketpro;
				}
				DGen.rateApplication(UserSettingActivity_main.this, link);
				return false;
			}
		});

		Preference acquista = (Preference) findPreference("acquista");
		acquista.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// The builder needs the activity (impoSett) as its window context; the application
				// context is used only to read strings.
				AlertDialog.Builder builder = new AlertDialog.Builder(impoSett);
				builder.setMessage(context.getResources().getString(R.string.avvisobuy)).setCancelable(false)
						.setTitle(context.getResources().getString(R.string.Attenzione))
						.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Uri appLink = Uri.parse(DGen.linkMarketpro);
								Intent goToMarket = new Intent(Intent.ACTION_VIEW, appLink);
								// NEW_TASK is required because the intent is started from the
								// application context, not from an activity.
								goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// This local shadows the outer context but refers to the same
								// application context.
								android.content.Context context = getApplicationContext();
								context.startActivity(goToMarket);
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				return false;
			}
		});

		Preference info = (Preference) findPreference("info");
		info.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				PackageManager m = getPackageManager();

				// Stays empty if the package lookup fails, so the dialog then opens with no
				// message.
				String infodb = "";
				try {
					PackageInfo pInfo = m.getPackageInfo(UserSettingActivity_main.this.getPackageName(), 0);
					String versioneCode = pInfo.versionName;
					int versionePacked = pInfo.versionCode;
					// For example, with versionName "2.1" and versionCode 14, the message becomes
					// the versioneCode label plus " 2.1", then a line with the versionePacked
					// label plus " 14".
					infodb = getString(R.string.versioneCode) + " " + versioneCode;
					infodb += "\n" + getString(R.string.versionePacked) + " " + versionePacked;
					// The database version line is a fixed text appended here, not a value read
					// from the package or the database.
					infodb += "\n" + getString(R.string.versionedb) + " 29";
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(UserSettingActivity_main.this);
				builder.setMessage(infodb).setCancelable(false).setTitle(context.getResources().getString(R.string.info))
						.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				return false;
			}
		});

	}

	/**
	 * Required by the implemented listener interface; it reacts to no key.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {

	}

	// *********** GESTIONE MENU ***********

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the cancel menu whose two item ids are handled in onOptionsItemSelected.
		inflater.inflate(R.menu.cancel_menu, menu);
		Log.i("INFLATE MENUU", "");
	}

	/**
	 * Both known menu ids are consumed with no action; any other item falls through to the default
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
