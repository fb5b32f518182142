/*
 * Settings screen that loads its preferences from R.xml.settings and turns many of the entries
 * into actions. Toggles get change listeners, and clickable entries do one of several things: back
 * up or restore the Clienti.db database file in a backup folder on external storage, geocode
 * customers that lack coordinates, export customers, contacts, activities and offers to four Excel
 * workbooks with the jxl library, or open other screens and market links. onCreate does all the
 * wiring, and the click handlers call the public helper methods below it. Each export method shows
 * a spinner and then, on its own thread, opens a DataSource, writes a header row through an
 * aggiungiLabel method and one data row per record from row 1 onward, and in finally closes the
 * workbook, the data source and the dialog. HashTipologia is shared state: the customer export
 * fills it, and aggiungiclienteExcel reads it. coordinatedaCitta is refreshed by loadPreferences
 * right before geocoding.
 */
package it.drd.uuultimatemyplace;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

import it.drd.genclienti.Attivita;
import it.drd.genclienti.DLock;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.Proprieta;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.Tipologia;
import it.drd.genclienti.posizioneGps;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class UserSettingActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener

{
	/**
	 * When true, the geocoding loop makes a third, city-only lookup after the address+city+country
	 * and address+city lookups both return nothing. It is set only by loadPreferences.
	 */
	public boolean coordinatedaCitta;
	/**
	 * Maps a type id, written as its decimal string (for example "3"), to that type's description.
	 * esportaClientiExcel fills it before writing rows, so that aggiungiclienteExcel can fill
	 * column 17. An id with no entry gives a cell with null text.
	 */
	public HashMap<String, String> HashTipologia = new HashMap<String, String>(); ;
	/**
	 * Request code passed to startActivityForResult by every sub-screen launched from this
	 * activity.
	 */
	protected static final int RESULT_SETTINGS = 0;

	/**
	 * The toolbar is inserted here rather than in onCreate because the preference list view must
	 * already exist. The code climbs three parents from android.R.id.list to reach the
	 * LinearLayout that wraps it, and then adds the toolbar at index 0 so it sits above the list.
	 * The cast depends on the platform's preference layout nesting.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// called in onPostCreate so that the preferences layout is already in place
		LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
		Toolbar bar = (Toolbar) LayoutInflater.from(this)
				.inflate(R.layout.setting_toolbar, root, false);
		root.addView(bar, 0); // insert at top
		bar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toolbar's navigation icon closes the settings screen.
				finish();
			}
		});
		  	
	}
	/**
	 * Reads the "coordinatedaCitta" key from the default shared preferences, with true as the
	 * default. Any exception, such as a stored value of a non-boolean type, also falls back to
	 * true, so city-only geocoding is enabled unless it is explicitly turned off.
	 */
	public void loadPreferences() {
		try {
			coordinatedaCitta = PreferenceManager.getDefaultSharedPreferences(
					getApplicationContext()).getBoolean("coordinatedaCitta",
					true);
		} catch (Exception ex) {
			coordinatedaCitta = true;
		}

	}

	/**
	 * Every findPreference lookup below expects its key to exist in R.xml.settings. A missing key
	 * returns null, and the following setter call would then throw.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)

	{

		super.onCreate(savedInstanceState);
		final Context context_ = this.getApplicationContext();
		android.content.SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context_);
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.settings);

		// The fast-navigation and Wi-Fi sharing listeners only check the value type and accept it.
		// Returning true lets the framework save the new checkbox state to shared preferences.
		Preference.OnPreferenceChangeListener navigazioneVeloce_ = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean NavigazioneVeloceValue = (Boolean) newValue;
				}

				return true;
			}
		};
		CheckBoxPreference dettagliocliccato = (CheckBoxPreference) this
				.findPreference("navigazioneVeloce");
		dettagliocliccato.setOnPreferenceChangeListener(navigazioneVeloce_);

		Preference.OnPreferenceChangeListener condividiWifi_ = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean condividiWifiValue = (Boolean) newValue;
				}

				return true;
			}
		};
		CheckBoxPreference condividiWifi = (CheckBoxPreference) this
				.findPreference("condivisionewifi");
		condividiWifi.setOnPreferenceChangeListener(condividiWifi_);

		// databaseLocked
		Preference.OnPreferenceChangeListener databaseLocked_ = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Saves the lock flag to property 5 under the name "locked" first. It then reads
				// property 5 back, and if the id is -1L (no such row) it inserts the property
				// instead. The static DLock.settingLockingCheck is then set to the same value, and
				// DGen.databaseAggiornato is notified.
				if (newValue instanceof Boolean) {
					Boolean databaseLockedValue = (Boolean) newValue;
					// Uses a short-lived DataSource of its own, opened and closed within this one
					// change event.
					DataSource mData = new DataSource(getApplicationContext());
					mData.open();
					mData.aggiornaProprieta(5, "locked", "", databaseLockedValue,
							0);
					Proprieta pro = mData.getProprieta(5);
					if (pro.getpIdPropieta() == -1L) {
						mData.addProprieta("locked", "", databaseLockedValue, 0);

					}

					mData.close();
					DLock.settingLockingCheck = databaseLockedValue;
					Log.i("SETTING LOCKED POST",DLock.settingLockingCheck+"/"+pro);
					DGen.databaseAggiornato(getApplicationContext());

				}
				// The change is accepted even when the value is not a Boolean, but in that case
				// the database and DLock are left untouched.
				return true;
			}
		};
		CheckBoxPreference databaseLocked = (CheckBoxPreference) this
				.findPreference("databaseLocked");
		databaseLocked.setOnPreferenceChangeListener(databaseLocked_);
		
		// Unchecking Dropbox sharing also unchecks the Wi-Fi sharing checkbox captured from
		// onCreate. Checking Dropbox leaves Wi-Fi sharing as it was.
		Preference.OnPreferenceChangeListener condividiDropbox = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean condividiDbValue = (Boolean) newValue;

					Log.i("MyApp", "Pref " + preference.getKey()
							+ " changed to " + condividiDbValue);
					if (condividiDbValue == false) {

						condividiWifi.setChecked(false);

					}
					
				
				}

				return true;
			}
		};
		CheckBoxPreference dropbox = (CheckBoxPreference) this.findPreference("condividiDropBox");
		dropbox.setOnPreferenceChangeListener(condividiDropbox);

	
		// Shows the stored unit as the summary, or "m" when nothing is stored yet. The listener
		// copies each new value into the summary before the framework saves it.
		Preference Unitadimisura = this.findPreference("Unitadimisura");
		SharedPreferences shareprefer = Unitadimisura.getSharedPreferences();
		String newunitadimisura = shareprefer
				.getString("Unitadimisura", "m");
		Unitadimisura.setSummary(newunitadimisura);
		
		Unitadimisura.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                preference.setSummary(newValue.toString());
                return true;
            }
        });

		
		// The summary only reflects whether external storage is mounted at the moment the screen
		// is created. The backup click handler asks for confirmation either way.
		Preference backup = this.findPreference("backup");
		if (Boolean.valueOf(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))) {
			backup.setSummary(this.getResources().getString(
					R.string.backuppercorso));
		} else {
			backup.setSummary(this.getResources().getString(
					R.string.backupnondisponibile));
		}

		// Backup runs only when the user presses OK in the confirmation dialog.
		// copyDatabaseOnSdCard then runs on the UI thread, and Cancel just dismisses the dialog.
		backup.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder dialog1 = new AlertDialog.Builder(
						UserSettingActivity.this);
				dialog1.setTitle(UserSettingActivity.this
						.getString(R.string.Attenzione));
				dialog1.setMessage(UserSettingActivity.this
						.getString(R.string.backupconferma));
				dialog1.setPositiveButton(UserSettingActivity.this
						.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								copyDatabaseOnSdCard();
								dialog.dismiss();

							}

						});
				dialog1.setNegativeButton(UserSettingActivity.this
						.getResources().getString(R.string.Annulla),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}

						});
				dialog1.show();

				// Returning false reports the click as not handled, so the framework's default
				// click handling for the preference still runs.
				return false;
			}
		});

		// Restore also asks for confirmation first, because pressing OK overwrites the live
		// database file with the backup copy.
		Preference restore = this.findPreference("restore");
		restore.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				AlertDialog.Builder dialog1 = new AlertDialog.Builder(
						UserSettingActivity.this);
				dialog1.setTitle(UserSettingActivity.this
						.getString(R.string.Attenzione));
				dialog1.setMessage(UserSettingActivity.this
						.getString(R.string.backuprestoreconferma));
				dialog1.setPositiveButton(UserSettingActivity.this
						.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								restoreDstabaseFromSdCad();
								dialog.dismiss();

							}

						});
				dialog1.setNegativeButton(UserSettingActivity.this
						.getResources().getString(R.string.Annulla),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();

							}
						});
				dialog1.show();
				return false;
			}
		});

		
		// Opens the type editor screen with request code RESULT_SETTINGS.
		Preference Tipologie = this.findPreference("tipologie");
		Tipologie.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(UserSettingActivity.this,
						Data_tipologia.class);
				startActivityForResult(i, RESULT_SETTINGS);
				return false;
			}
		});

		// Opens the screen for defining user fields, using the same request code.
		Preference campiutente = this.findPreference("campiutente");
		campiutente.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(UserSettingActivity.this,
						DefinizioneCampiUtente.class);
				startActivityForResult(i, RESULT_SETTINGS);
				return false;
			}
		});
		

		// Opens the Excel import screen, using the same request code.
		Preference Importazione = this.findPreference("importa");
		Importazione
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Log.i("inizio importazione", "inizio");
						Intent i1 = new Intent(UserSettingActivity.this,
								UserSetting_importa_da_excel.class);
						startActivityForResult(i1, RESULT_SETTINGS);
						return false;
					}
				});

		// Geocodes customers returned by getAllClienti0coordinates. loadPreferences runs first so
		// the city-only fallback matches the current setting. If DLock.isLocked is set, only the
		// lock dialog is shown. Without a network, a toast is shown and the data source is closed
		// without any lookup.
		Preference Recupera0 = this.findPreference("recupera0");
		Recupera0.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Log.i("INIZIO", "INIZIO");
				loadPreferences();
				if (!DLock.isLocked) {
					DataSource mDataSource = new DataSource(
							getApplicationContext());
					mDataSource.open();

					final List<posizioneGps> clienti0 = mDataSource
							.getAllClienti0coordinates();
					Log.i("numero item", "" + clienti0.size());
					if (internetIsOnline()) {
						// DGen.databaseAggiornato is notified before the background loop starts,
						// not after it finishes.
						DGen.databaseAggiornato(getApplicationContext());
						// progress bar
						final ProgressDialog progressBar = new ProgressDialog(
								UserSettingActivity.this);
						// The progress dialog cannot be cancelled, so the user waits until the
						// whole list is processed.
						progressBar.setCancelable(false);

						progressBar.setMessage(getString(R.string.Importazione));
						progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressBar.setProgress(0);
						// The maximum is the number of customers, and each iteration sets the
						// progress to its index before the lookup. With 3 customers the bar shows
						// 0, 1 and 2, and the dialog is dismissed after the loop.
						progressBar.setMax(clienti0.size());
						progressBar.show();
						final Handler handler = new Handler();
						// Geocoder.getFromLocationName performs a blocking lookup, so the whole
						// loop runs on a new thread. The DataSource opened on the UI thread is
						// used inside this thread and closed only after the last customer.
						new Thread(new Runnable() {
							public void run() {
								// geocode each customer without coordinates
								for (int i = 0; i < clienti0.size(); i++) {

									progressBar.setProgress(i);
									Log.i("ciclo", "" + i);

									// The first query joins address, city and country with spaces,
									// for example "Via Roma 1" + "Milano" + "Italia" gives "Via
									// Roma 1 Milano Italia".
									String indirizzoDaRicercare = clienti0.get(
											i).getpInidirizzo()
											+ " "
											+ clienti0.get(i).getpCitta()
											+ " "
											+ clienti0.get(i).getpNazione();

									Geocoder geocoder = new Geocoder(
											getApplicationContext());
									// Coordinates start at 0. If every lookup returns no result,
									// or an IOException is thrown, the customer is saved with
									// latitude 0 and longitude 0.
									double latitudinememo = 0;
									double longitutinememo = 0;
									// This fixed value is passed to aggiornaClienteDaItem as the
									// precision for every customer, whether or not a lookup
									// succeeded.
									long precisione = 1000;

									try {
										Log.i("indirizzoDaRicercare",
												indirizzoDaRicercare);
										// Asks for at most one result and takes the first address
										// when the list is non-empty.
										List<Address> addresses = geocoder
												.getFromLocationName(
														indirizzoDaRicercare, 1);
										Log.i("ADDRESS", "" + addresses.size());
										if (addresses.size() > 0) {
											Address address = addresses.get(0);
											longitutinememo = address
													.getLongitude();
											latitudinememo = address
													.getLatitude();
											Log.i("latilonti1",
													longitutinememo + "/"
															+ longitutinememo);
										} else {// ricerca su indirizzo e citta
											Log.i("indirizzoDaRicercare1",
													indirizzoDaRicercare);
											// The second query drops the country and keeps only
											// address and city.
											indirizzoDaRicercare = clienti0
													.get(i).getpInidirizzo()
													+ " "
													+ clienti0.get(i)
															.getpCitta();
											addresses = geocoder
													.getFromLocationName(
															indirizzoDaRicercare,
															1);
											Log.i("ADDRESS1", coordinatedaCitta
													+ "/" + addresses.size());
											if (addresses.size() > 0) {
												Address address = addresses
														.get(0);
												longitutinememo = address
														.getLongitude();
												latitudinememo = address
														.getLatitude();
												Log.i("latilonti1",
														longitutinememo + "/"
																+ longitutinememo);
											} else {
												// vado alla ricerca
												// solamente sulla citta
												if (coordinatedaCitta == true) {
													// The third query uses the city alone. It runs only
													// when coordinatedaCitta is true, and it can place a
													// customer at the city's position rather than at the
													// exact address.
													indirizzoDaRicercare = clienti0
															.get(i).getpCitta();
													addresses = geocoder
															.getFromLocationName(
																	indirizzoDaRicercare,
																	1);

													if (addresses.size() > 0) {
														Address address = addresses
																.get(0);
														longitutinememo = address
																.getLongitude();
														latitudinememo = address
																.getLatitude();
														Log.i("latilonti2",
																longitutinememo
																		+ "/"
																		+ longitutinememo);
													}

												}

											}
										}

									} catch (IOException e) {
										// An IOException from any of the lookups leaves the
										// coordinates found so far (normally 0) and still moves on
										// to save this customer.
										e.printStackTrace();
									}
									mDataSource.open();

									// Reloads the full customer record by id so that every other
									// field is written back with its current value. Only the
									// timestamp, the coordinates, the 0.0F value, the precision
									// and the null argument come from this loop.
									posizioneGps cliente = mDataSource
											.getCliente(clienti0.get(i)
													.getpId());
									Log.i("ciclo", i + "/" + cliente.getpNome()
											+ "/" + latitudinememo + "/"
											+ longitutinememo);
									// System.currentTimeMillis() is stored as the update time for
									// each geocoded customer.
									mDataSource.aggiornaClienteDaItem(cliente
											.getpId(), cliente.getpTipo(),
											cliente.getpNome(),
											System.currentTimeMillis(),
											latitudinememo, longitutinememo,
											cliente.getpMemo(),
											cliente.getpInidirizzo(),
											cliente.getpCitta(), 0.0F, precisione,
											null, cliente.getpCap(),
											cliente.getpProvincia(),
											cliente.getpTelefono(),
											cliente.getpFax(),
											cliente.getpSito(),
											cliente.getpNazione(),
											cliente.getpDataAttivita(),
											cliente.getpGiorniAttivita(),
											cliente.getpMesiAttivita(),
											cliente.getpFree1(),
											cliente.getpFree2(),
											cliente.getpFree3(),
											cliente.getpFree4(),
											cliente.getpTipoattivita(),
											cliente.getpSpare1(),
											cliente.getpSpare2(),
											cliente.getpSpare3(),
											cliente.getpSpare4(),
											cliente.getpFree5(),
											cliente.getpFree6(),
											cliente.getpFree7(),
											cliente.getpFree8());

								}

								// The data source is closed and the dialog dismissed only after
								// all customers have been processed. An unchecked exception inside
								// the loop would skip both.
								mDataSource.close();
								progressBar.dismiss();
							}
						}).start();

					} else {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.networknondispobile),
								Toast.LENGTH_LONG).show();

						mDataSource.close();
					}

				} else {
					// With the database locked, no lookup is attempted and only the lock dialog is
					// shown.
					DLock.dialogLocked(context_);
				}

				// Unlike the other click handlers, this one returns true, so the click counts as
				// fully handled.
				return true;
			}
		});

		Preference Esportazione = this.findPreference("exportaclienti");
		// The summary joins the long export description and the backup-location text on two lines.
		Esportazione.setSummary(getString(R.string.ExportaClientiinExcellungo)+"\n"+getString(R.string.backuppercorso));

		Esportazione
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// All four workbooks are written under <external
						// storage>/backup/mycustomer/, so the folder is created first. If mkdirs
						// fails, the IOException is thrown and caught on the spot only to print
						// its trace, a toast is shown, and no export starts.
						File targetLocation = new File(Environment
								.getExternalStorageDirectory()
								+ "/backup/mycustomer/");
						if (!targetLocation.exists()) {
							if (targetLocation.mkdirs() == false) {
								try {
									throw new IOException(
											"Cannot create dir "
													+ targetLocation
															.getAbsolutePath());
								} catch (IOException e) {

									e.printStackTrace();
									Toast.makeText(
											getApplicationContext(),
											getResources().getString(
													R.string.backupnondisponibile),
											Toast.LENGTH_LONG).show();
									return false;
								}
							}

						}

						// Each export call starts its own thread and returns at once, so the four
						// exports run at the same time. Each has its own spinner and DataSource
						// and writes its own file.
						esportaClientiExcel();
						esportaReferntiExcel();
						esportaAttivitaExcel();
						esportaOfferteExcel();
						

						return false;
					}
				});

		Preference vota = this.findPreference("vota");
		vota.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The rating link defaults to the free edition and switches to the pro link when
				// DGen.isProInstalled reports the pro app as present.
				String buyLink = DGen.linkMarketfree;
				if (DGen.isProInstalled(UserSettingActivity.this)) {
					buyLink = DGen.linkMarketpro;
				}
				DGen.rateApplication(UserSettingActivity.this, buyLink);

				return false;

			}
		});

		Preference acquista = this.findPreference("acquista");
		acquista.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				Uri uri = Uri.parse(DGen.linkMarketpro);
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
				// application context rather than from this activity.
				goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(goToMarket);

				return false;
			}
		});
		Preference manuale = this.findPreference("manuale");
		manuale.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Records the manual request with DAnalytics, then calls DGen.CopyReadAssets with
				// the language string and "Manual.pdf".
				DAnalytics.trackManuale(getApplication());
				DGen.CopyReadAssets(UserSettingActivity.this.getApplicationContext(),getString(R.string.lingua),"Manual.pdf");

				return false;
			}
		});
	}

	// database Recovery
	public void restoreDstabaseFromSdCad() {

		// Copies <external storage>/backup/mycustomer/Clienti.db over the app's database file. If
		// the backup is missing, a "not available" toast is shown and nothing is touched. Any
		// exception during the copy shows the "restore not done" toast.
		try {
			File sd = Environment.getExternalStorageDirectory();

			File data = Environment.getDataDirectory();
			// Environment.getDataDirectory() is normally /data, so this resolves to
			// /data/data/<package>/databases/Clienti.db, the default location for an app database
			// named Clienti.db.
			String destination = "/data/"
					+ getApplicationContext().getPackageName()
					+ "/databases/Clienti.db";
			String fromfile = "/backup/mycustomer/Clienti.db";
			File restoreDB = new File(data, destination);
			File toBerestoreDB = new File(sd, fromfile);
			if (toBerestoreDB.exists()) {// per evitare problemi in caso il file
											// di backup non sia presente
				FileChannel src = new FileInputStream(toBerestoreDB)
						.getChannel();
				// FileOutputStream truncates the existing database file when it opens it, and
				// transferFrom then copies src.size() bytes starting at position 0. The result is
				// an exact copy with no leftover bytes from the old file.
				FileChannel dst = new FileOutputStream(restoreDB).getChannel();
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
            	
            	//aggiorna lock
            	if (!DLock.isLocked) {
               
            		// After a successful copy, the app is notified of the new database only when
            		// it is unlocked. When locked, the lock dialog is shown instead. The success
            		// toast is shown in both cases.
            		DGen.databaseAggiornato(getApplicationContext());
            	}else {
               DLock.dialogLocked(getApplicationContext());
            	}
            	
            	
            	Toast.makeText(
            			getApplicationContext(),
            			getResources().getString(
            					R.string.backuprestoreeffettuato),
            					Toast.LENGTH_LONG).show();
				
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.backupnondisponibile),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.backuprestorenoneffettuato),
					Toast.LENGTH_LONG).show();
		}

	}

	// databse backup
	public void copyDatabaseOnSdCard() {
		// verificare se esiste la cartella se non esite create
		File targetLocation = new File(Environment
				.getExternalStorageDirectory()
				+ "/backup/mycustomer/");
		// A failure to create the folder is only logged. The copy below then fails inside the try,
		// and the "backup not done" toast is shown.
		if (!targetLocation.exists()) {
			if (targetLocation.mkdirs() == false) {
				try {
					throw new IOException("Cannot create dir "
							+ targetLocation.getAbsolutePath());
				} catch (IOException e) {

					e.printStackTrace();
				}
			}

		}

		try {
			File sd = Environment.getExternalStorageDirectory();

			File data = Environment.getDataDirectory();

			// When external storage is not writable, or the database file does not exist yet, the
			// method returns without any toast.
			if (sd.canWrite()) {
				String currentDBPath = "/data/"
						+ getApplicationContext().getPackageName()
						+ "/databases/Clienti.db";
				String backupDBPath = "/backup/mycustomer/Clienti.db";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);
				Log.i("currentdbpath", currentDB.exists() + "/" + currentDBPath);
				Log.i("backupDB", "" + backupDB.exists());

				if (currentDB.exists()) {
					FileChannel src = new FileInputStream(currentDB)
							.getChannel();
					// Opening the backup with FileOutputStream replaces any previous backup file,
					// and transferFrom writes the full current database size starting at offset 0.
					FileChannel dst = new FileOutputStream(backupDB)
							.getChannel();
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
					Toast.makeText(
							getApplicationContext(),
							getResources()
									.getString(R.string.backupeffettuato),
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			Log.i("EXception", "" + e);
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.backupnoneffettuato),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Left empty. Preference changes on this screen are handled by the per-preference listeners
	 * set up in onCreate.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {

	}

	//aggiunge label excel
	public void aggiungiLabelExcel(WritableSheet sheet) {
		// Writes the 18 header cells of the customer sheet in row 0, columns 0 to 17. The column
		// order must match aggiungiclienteExcel, or values will land under the wrong captions.
		String idCliente = getString(R.string.coo_IDcliente);
		String cliente = getString(R.string.coo_cliente);

		String indirizzo = getString(R.string.coo_indirizzo);
		String citta = getString(R.string.coo_citta);
		String nazione = getString(R.string.coo_Nazione);
		String tel = getString(R.string.coo_tel);
		String fax = getString(R.string.coo_fax);
		String www = getString(R.string.coo_www);
		String memo = getString(R.string.coo_nota);
		String latitudine=getString(R.string.referentelatitudine);
		String longitudine=getString(R.string.referentelongitudine);
		String idtipologia=getString(R.string.titoloID);
		String tipologia=getString(R.string.titolotipologia);
		// Captions for the four custom fields come from DGen.hashProprieta keys 1 to 4. Each key
		// must be present there, or getpTxtProprieta is called on null.
		String free1 = DGen.hashProprieta.get(1).getpTxtProprieta();
		String free2 = DGen.hashProprieta.get(2).getpTxtProprieta();
		String free3 = DGen.hashProprieta.get(3).getpTxtProprieta();
		String free4 = DGen.hashProprieta.get(4).getpTxtProprieta();
		String capMail=getString(R.string.email);
		Log.i("IDcliente export/cliente", idCliente + "/" + cliente);
		// create a cell object for the column and row
		Label label0 = new Label(0, 0, idCliente);
		Label label1 = new Label(1, 0, cliente);
		Label label2 = new Label(2, 0, indirizzo);
		Label label3 = new Label(3, 0, citta);
		Label label4 = new Label(4, 0, nazione);
		Label label5 = new Label(5, 0, tel);
		Label label6 = new Label(6, 0, fax);
		Log.i("WWWWWWWWWWWWW", www);
		Label label7 = new Label(7, 0, www);
		Label label8 = new Label(8, 0, memo);
		Label label9 = new Label(9, 0, latitudine);
		Label label10 = new Label(10, 0, longitudine);
		Label label11 = new Label(11, 0, free1);
		Label label12 = new Label(12, 0, free2);
		Label label13 = new Label(13, 0, free3);
		Label label14 = new Label(14, 0, free4);
		Label label15 = new Label(15, 0, capMail);
		Label label16 = new Label(16, 0, idtipologia);
		Label label17 = new Label(17, 0, tipologia);

		
		
		// If addCell throws, the trace is printed and the remaining header cells are skipped.
		try {
			sheet.addCell(label0);
			sheet.addCell(label1);
			sheet.addCell(label2);
			sheet.addCell(label3);
			sheet.addCell(label4);
			sheet.addCell(label5);
			sheet.addCell(label6);
			sheet.addCell(label7);
			sheet.addCell(label8);
			sheet.addCell(label9);
			sheet.addCell(label10);
			sheet.addCell(label11);
			sheet.addCell(label12);
			sheet.addCell(label13);
			sheet.addCell(label14);
			sheet.addCell(label15);
			sheet.addCell(label16);
			sheet.addCell(label17);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

	}

	//aggiunge clientdi gps excel
	public void aggiungiclienteExcel(WritableSheet sheet, int i

	, posizioneGps cliGps) {

		// Writes one customer into row i, using the same column indexes as the header. Id,
		// latitude, longitude and type id are numeric cells, and the rest are text cells.
		Number lid = new Number(0, i, cliGps.getpId());

		Label lcliente = new Label(1, i, cliGps.getpNome());

		Label lindirizzo = new Label(2, i, cliGps.getpInidirizzo());
		Label lcitta = new Label(3, i, cliGps.getpCitta());
		Label lnazione = new Label(4, i, cliGps.getpNazione());
		Label ltel = new Label(5, i, cliGps.getpTelefono());
		Label lfax = new Label(6, i, cliGps.getpFax());
		Label lwww = new Label(7, i, cliGps.getpSito());
		Label lmemo = new Label(8, i, cliGps.getpMemo());
		Number llati = new Number(9, i, cliGps.getpLatitudine());
		Number llongi = new Number(10, i, cliGps.getpLongitudine());
		Label lfree1 = new Label(11, i, cliGps.getpFree1());
		Label lfree2 = new Label(12, i, cliGps.getpFree2());
		Label lfree3 = new Label(13, i, cliGps.getpFree3());
		Label lfree4 = new Label(14, i, cliGps.getpFree4());
		Label lcapMail= new Label(15, i, cliGps.getpCap());
		Number lidtipo=new Number(16, i, cliGps.getpTipo());
		// The type description is looked up with the type id turned into a string, matching the
		// way esportaClientiExcel fills HashTipologia.
		Label ltipo =new Label(17, i, HashTipologia.get(""+cliGps.getpTipo()));

		try {
			sheet.addCell(lid);
			sheet.addCell(lcliente);
			sheet.addCell(lindirizzo);
			sheet.addCell(lcitta);
			sheet.addCell(lnazione);
			sheet.addCell(ltel);
			sheet.addCell(lfax);
			sheet.addCell(lwww);
			sheet.addCell(lmemo);
			sheet.addCell(llati);
			sheet.addCell(llongi);
			sheet.addCell(lfree1);
			sheet.addCell(lfree2);
			sheet.addCell(lfree3);
			sheet.addCell(lfree4);
			sheet.addCell(lcapMail);
			sheet.addCell(lidtipo);
			sheet.addCell(ltipo);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

	}

	//esporta i  file in excel 
	public void esportaClientiExcel() {

		// ///progress bar
		final ProgressDialog progressBar = new ProgressDialog(this);
		// A non-cancellable spinner is used because the row count is not known until the thread
		// has queried the database. It is dismissed in the finally block.
		progressBar.setCancelable(false);

		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setTitle(getString(R.string.Progressbartitleclienti));

		progressBar.show();

		// ///progress bar
		Log.i("PRIMA THREAD", "INIZIO EXPORT");
		final Handler handler = new Handler();
		// Database reads and file writing run off the UI thread. The file name comes from
		// R.string.clientifile, inside the folder that the export click handler makes sure exists.
		new Thread(new Runnable() {
			public void run() {
				final DataSource mDataSource;
				mDataSource = new DataSource(getApplicationContext());
				Log.i("INIZIO", "INIZIO EXPORT");

				WritableWorkbook workbook = null;
				try {

					Log.i("ASD", Environment.getExternalStorageDirectory()
							+ "/backup/mycustomer/"
							+ getString(R.string.clientifile));

					String fileClienti = "/backup/mycustomer/"
							+ getString(R.string.clientifile);

					File sd = Environment.getExternalStorageDirectory();
					File fileXlsClienti = new File(sd, fileClienti);

					workbook = Workbook
							.createWorkbook(fileXlsClienti);
					WritableSheet sheet = workbook.createSheet(
							getString(R.string.title_section3), 0);
					aggiungiLabelExcel(sheet);

					mDataSource.open();
					final List<posizioneGps> tutticlienti = mDataSource
							.getAllClientiExport();

					// The type map is filled before any row is written, because
					// aggiungiclienteExcel reads it for column 17.
					final List<Tipologia> tuttetipo=mDataSource.getAlltipologia();
					for (int i3 = 0; i3 < tuttetipo.size(); i3++) {
						HashTipologia.put(tuttetipo.get(i3).getpIdTipologia()+"", tuttetipo.get(i3).getpDescrizioneTipologia());
						
					}
					// Row 0 holds the header, so customer index i3 goes to row i3 + 1. For
					// example, the first customer is written to row 1.
					for (int i3 = 0; i3 < tutticlienti.size(); i3++) {
						aggiungiclienteExcel(sheet, i3 + 1, tutticlienti.get(i3))
								;
					}
					// The write happens only when no IOException was thrown earlier. The finally
					// block always runs DExcel.chiudiWorkbook, even with a null workbook when
					// createWorkbook failed, and then closes the data source and the spinner.
					workbook.write();

				} catch (IOException e) {
					Log.i("INIZIO", "IOException EXPORT /" + e.getMessage());
					e.printStackTrace();
				} finally {
					DExcel.chiudiWorkbook(workbook);
					Log.i("FINE", "FINE EXPORT");
					mDataSource.close();
					progressBar.dismiss();
				}
			}
		}).start();
	}
	///referenti
	public void aggiungiLabelExcelReferetenti(WritableSheet sheet) {
		// Writes the 11 header cells of the contacts sheet, columns 0 to 10, in the same order
		// that aggiungiReferenteExcel uses.
		String IDreferente = getString(R.string.IDReferenete);
		String IDcliente = getString(R.string.IDcliente);
		String Nome = getString(R.string.referentenome);
		String Cognome = getString(R.string.referenteCognome);
		String funzione = getString(R.string.referentefunzione);
		String Reftel = getString(R.string.referentetelefono);
		String Refcell = getString(R.string.referentecellularecorto);
		String RefFax = getString(R.string.fax);
		String RefMail = getString(R.string.email);
		String RefNote = getString(R.string.referentenota);
		String Cliente = getString(R.string.coo_cliente);
		// create a cell object for the column and row
		Label label0 = new Label(0, 0, IDreferente);
		Label label1 = new Label(1, 0, IDcliente);
		Label label2 = new Label(2, 0, Nome);
		Label label3 = new Label(3, 0, Cognome);
		Label label4 = new Label(4, 0, funzione);
		Label label5 = new Label(5, 0, Reftel);
		Label label6 = new Label(6, 0, Refcell);
		Label label7 = new Label(7, 0, RefFax);
		Label label8 = new Label(8, 0, RefMail);
		Label label9 = new Label(9, 0, RefNote);
		Label label10 = new Label(10, 0, Cliente);

		try {
			sheet.addCell(label0);
			sheet.addCell(label1);
			sheet.addCell(label2);
			sheet.addCell(label3);
			sheet.addCell(label4);
			sheet.addCell(label5);
			sheet.addCell(label6);
			sheet.addCell(label7);
			sheet.addCell(label8);
			sheet.addCell(label9);
			sheet.addCell(label10);

		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Writes one contact into row i. The last column holds the customer name that the caller
	 * looked up from the contact's customer id.
	 */
	public void aggiungiReferenteExcel(WritableSheet sheet, int i

	, Referenti refe, String Nomecliente) {

		Number IDreferente = new Number(0, i, refe.getpIdReferente());

		Number IDcliente = new Number(1, i, refe.getpIdClienteReferente());

		Label Nome = new Label(2, i, refe.getpNomeReferente());
		Label Cognome = new Label(3, i, refe.getpCognomeReferente());
		Label funzione = new Label(4, i, refe.getpFunzioneReferente());
		Label Reftel = new Label(5, i, refe.getpTelRefernte());
		Label Refcell = new Label(6, i, refe.getpCelReferente());
		Label RefFax = new Label(7, i, refe.getpFaxReferente());
		Label RefMail = new Label(8, i, refe.getpMaileferente());
		Label RefNote = new Label(9, i, refe.getpMemoReferente());
		Label Cliente = new Label(10, i, Nomecliente);

		try {
			sheet.addCell(IDreferente);
			sheet.addCell(IDcliente);
			sheet.addCell(Nome);
			sheet.addCell(Cognome);
			sheet.addCell(funzione);
			sheet.addCell(Reftel);
			sheet.addCell(Refcell);
			sheet.addCell(RefFax);
			sheet.addCell(RefMail);
			sheet.addCell(RefNote);
			sheet.addCell(Cliente);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Contacts export, following the same pattern as the customer export: a spinner, a background
	 * thread, a header row, data rows, and cleanup in finally.
	 */
	public void esportaReferntiExcel() {

		final ProgressDialog progressBar = new ProgressDialog(this);
		progressBar.setCancelable(false);

		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setTitle(getString(R.string.Progressbartitlereferenti));

		progressBar.show();
		Log.i("PRIMA THREAD REFERENTI", "INIZIO EXPORT");
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {

				final DataSource mDataSource;
				mDataSource = new DataSource(getApplicationContext());
				Log.i("INIZIO", "INIZIO EXPORT");

				WritableWorkbook workbook = null;
				try {

					Log.i("ASD", Environment.getExternalStorageDirectory()
							+ "/backup/mycustomer/"
							+ getString(R.string.referentifile));
					String fileReferenrenti = "/backup/mycustomer/"
							+ getString(R.string.referentifile);
					File sd = Environment.getExternalStorageDirectory();
					File fileXlsReferenti = new File(sd, fileReferenrenti);
					workbook = Workbook
							.createWorkbook(fileXlsReferenti);
					WritableSheet sheet = workbook.createSheet(
							getString(R.string.referente), 0);
					aggiungiLabelExcelReferetenti(sheet);

					// recupero tutti i referenti
					mDataSource.open();
					final List<Referenti> tuttireferenti = mDataSource
							.getAllReferentiExport();
					// j counts only the rows actually written, so a skipped contact leaves no
					// blank row. If the second of three contacts fails, the first and third land
					// on rows 1 and 2.
					int j = 1;
					for (int i3 = 0; i3 < tuttireferenti.size(); i3++) {
						Referenti referenteTemp = tuttireferenti.get(i3);
						// recupero il cliente
						try {
							// Each contact's customer is fetched to get its name. Any exception,
							// from the lookup or from writing the row, skips that contact
							// silently.
							posizioneGps Poitemp = mDataSource
									.getCliente(referenteTemp
											.getpIdClienteReferente());
							aggiungiReferenteExcel(sheet, j, referenteTemp,
									Poitemp.getpNome());
							j += 1;
						} catch (Exception e) {
							// referente saltato in caso di errore
						}

					}

					workbook.write();

				} catch (IOException e) {
					Log.i("INIZIO", "IOException EXPORT /" + e.getMessage());
					e.printStackTrace();
				} finally {
					DExcel.chiudiWorkbook(workbook);
					Log.i("FINE", "FINE EXPORT");
					mDataSource.close();
					progressBar.dismiss();
				}
			}
		}).start();
	}
	///attivita ///////////////////////////////////////////////////////////////////////////////////
	public void aggiungiLabelExcelAttivita(WritableSheet sheet) {
		// Writes the 5 header cells of the activities sheet, matching the column order of
		// aggiungiAttivitaExcel.
		String IDattivita = getString(R.string.IDattivita);
		String IDcliente = getString(R.string.IDcliente);
		String DataAttivita = getString(R.string.dataAttivita);
		String AttivitaMemo = getString(R.string.Descizioneattivita);
		String Cliente = getString(R.string.coo_cliente);

		// create a cell object for the column and row
		Label label0 = new Label(0, 0, IDattivita);
		Label label1 = new Label(1, 0, IDcliente);
		Label label2 = new Label(2, 0, DataAttivita);
		Label label3 = new Label(3, 0, AttivitaMemo);
		Label label4 = new Label(4, 0, Cliente);

		try {

			sheet.addCell(label0);
			sheet.addCell(label1);
			sheet.addCell(label2);
			sheet.addCell(label3);
			sheet.addCell(label4);

		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Writes the 7 header cells of the offers sheet, matching the column order of aggiungiOfferta.
	 */
	public void aggiungiLabelOfferte(WritableSheet sheet) {
		String IDofferta = getString(R.string.expOffID);
		String nomeCliente = getString(R.string.expOffNomeCliente);
		String descrizioneOfferta = getString(R.string.expOffDescrizioneOfferta);
		String importo = getString(R.string.expOffImporto);
		String dataChiusura = getString(R.string.expOffDataChiusura);
		String percentuale = getString(R.string.expOffPercentuale);
		String nota = getString(R.string.expOffNota);
		

		// create a cell object for the column and row
		Label label0 = new Label(0, 0, IDofferta);
		Label label1 = new Label(1, 0, nomeCliente);
		Label label2 = new Label(2, 0, descrizioneOfferta);
		Label label3 = new Label(3, 0, importo);
		Label label4 = new Label(4, 0, dataChiusura);
		Label label5 = new Label(5, 0, percentuale);
		Label label6 = new Label(6, 0, nota);

		try {

			sheet.addCell(label0);
			sheet.addCell(label1);
			sheet.addCell(label2);
			sheet.addCell(label3);
			sheet.addCell(label4);
			sheet.addCell(label5);
			sheet.addCell(label6);

		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Writes one offer into row i. Id, amount and percentage are numeric cells, and the closing
	 * date is a text cell formatted without the time.
	 */
	public void aggiungiOfferta(WritableSheet sheet, int i, Offerta off
			) {

		Number IDoffe = new Number(0, i, off.getpIdOfferta());

		Label nomecliente = new Label(1, i, off.getpNomeCliente());

		Label descrizione = new Label(2, i, off.getpDescrizioneOfferta());
		
		Number importo = new Number(3, i, off.getpImportoOfferta());
		
		long data = off.getpDataChiusura();

		String DataDaVisualizzarev = restituisciData(data, false);
		Label dataChiusura = new Label(4, i, DataDaVisualizzarev);
		
		Number percentuale = new Number(5, i, off.getpPercentuale());
		
		Label nota = new Label(6, i, off.getpNota());

		try {

			sheet.addCell(IDoffe);
			sheet.addCell(nomecliente);
			sheet.addCell(descrizione);
			sheet.addCell(importo);
			sheet.addCell(dataChiusura);
			sheet.addCell(percentuale);
			sheet.addCell(nota);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Offers export. It needs no customer lookup, because each offer already carries its customer
	 * name.
	 */
	public void esportaOfferteExcel() {

		
		final ProgressDialog progressBar = new ProgressDialog(this);
		progressBar.setCancelable(false);

		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setTitle(getString(R.string.expOffTitolo));

		progressBar.show();

		// ///progress bar
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {

				final DataSource mDataSource;
				mDataSource = new DataSource(getApplicationContext());
			
				WritableWorkbook workbook = null;
				try {
					String fileOfferte = "/backup/mycustomer/"
							+ getString(R.string.expofferteFile);
					File sd = Environment.getExternalStorageDirectory();
					File fileXlsOfferte = new File(sd, fileOfferte);

					workbook = Workbook
							.createWorkbook(fileXlsOfferte);
					WritableSheet sheet = workbook.createSheet(
							getString(R.string.expOffFoglio), 0);
					aggiungiLabelOfferte(sheet);

					// recupero tutte le offerte
					mDataSource.open();
					final List<Offerta> tuttiOfferte = mDataSource
							.getAllOfferte();
					// j advances only after a row is written. Any exception while writing an offer
					// is swallowed, and that offer is skipped without leaving a gap.
					int j = 1;
					for (int i = 0; i < tuttiOfferte.size(); i++) {
						Offerta offertaTemp = tuttiOfferte
								.get(i);
						try {
							aggiungiOfferta(sheet, j, offertaTemp
									);
							j += 1;

						} catch (Exception e) {
							// non fare nulla se trova un botto
						}

					}

					workbook.write();

				} catch (IOException e) {
					Log.i("INIZIO", "IOException EXPORT /" + e.getMessage());
					e.printStackTrace();
				} finally {
					DExcel.chiudiWorkbook(workbook);
					mDataSource.close();
					progressBar.dismiss();
				}
			}
		}).start();

		
		
		
	}

	/** riporta la data,e l'ora a secondo se si vuole visualizzare anche l'ora
	 * @param dataInMillis
	 * @param visualizzaOra
	 * @return ritorna la data all'interno della stringa in base al locale
	 */
	public String restituisciData(long dataInMillis, boolean visualizzaOra) {

		// Uses the date and time formats that the platform returns for this context's locale and
		// user settings. java.sql.Date extends java.util.Date, so DateFormat.format accepts it.
		// With visualizzaOra false only the date part is returned, and with true the date and time
		// are joined by one space.
		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(getApplicationContext());
		DateFormat timeFormat = android.text.format.DateFormat
				.getTimeFormat(getApplicationContext());
		java.sql.Date dataEstesa = new Date(dataInMillis);

		String result = "";
		if (visualizzaOra) {
			result = dateFormat.format(dataEstesa) + " "
					+ timeFormat.format(dataEstesa);

		} else {
			result = dateFormat.format(dataEstesa);
		}
		return result;

	}

	/**
	 * Writes one activity into row i, with its date formatted by restituisciData without the time
	 * and the customer name supplied by the caller.
	 */
	public void aggiungiAttivitaExcel(WritableSheet sheet, int i

	, Attivita atti, String Nomecliente) {
		Log.i("Aggiungi aTTIVITA", i + "/" + atti.getpDescrizioneAttivita());
		Number IDatti = new Number(0, i, atti.getpIdAttivita());

		Number IDcliente = new Number(1, i, atti.getpIdCliente());
		long data = atti.getpDataAttivita();

		String DataDaVisualizzarev = restituisciData(data, false);
		Label datamodifica = new Label(2, i, DataDaVisualizzarev);
		Label notaattivita = new Label(3, i, atti.getpDescrizioneAttivita());
		Label Cliente = new Label(4, i, Nomecliente);

		try {

			sheet.addCell(IDatti);
			sheet.addCell(IDcliente);
			sheet.addCell(datamodifica);
			sheet.addCell(notaattivita);
			sheet.addCell(Cliente);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Activities export, following the same pattern as the contacts export, including the
	 * per-record customer lookup.
	 */
	public void esportaAttivitaExcel() {

		// ///progress bar
		final ProgressDialog progressBar = new ProgressDialog(this);
		progressBar.setCancelable(false);

		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setTitle(getString(R.string.Progressbartitleattivita));

		progressBar.show();
		Log.i("PRIMA THREAD Attivita", "INIZIO EXPORT");
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				final DataSource mDataSource;
				mDataSource = new DataSource(getApplicationContext());
				Log.i("INIZIO", "INIZIO EXPORT");
				WritableWorkbook workbook = null;
				try {

					String fileReferenrenti = "/backup/mycustomer/"
							+ getString(R.string.attivitafile);
					File sd = Environment.getExternalStorageDirectory();
					File fileXlsattivita = new File(sd, fileReferenrenti);// /file
																			// nome
																			// del
																			// file
																			// excel

					workbook = Workbook
							.createWorkbook(fileXlsattivita); // crea excel
					WritableSheet sheet = workbook.createSheet(
							getString(R.string.attivita), 0);

					aggiungiLabelExcelAttivita(sheet);
					// recupero tutte le attivita
					mDataSource.open();
					final List<Attivita> tutteattivita = mDataSource
							.getAllAttivitaExport();
					// As in the other exports, j counts only the rows written, so activities whose
					// customer lookup fails are left out without blank rows.
					int j = 1;
					for (int i = 0; i < tutteattivita.size(); i++) {
						Attivita attivitaTemp = tutteattivita.get(i);

						try {
							posizioneGps Poitemp = mDataSource
									.getCliente(attivitaTemp.getpIdCliente());
							aggiungiAttivitaExcel(sheet, j, attivitaTemp,
									Poitemp.getpNome());
							j += 1;
						} catch (Exception e) {
							// non faccio nulla
						}

					}

					workbook.write();

				} catch (IOException e) {
					Log.i("INIZIO", "IOException EXPORT /" + e.getMessage());
					e.printStackTrace();
				} finally {
					DExcel.chiudiWorkbook(workbook);
					Log.i("FINE", "FINE EXPORT");
					mDataSource.close();
					progressBar.dismiss();
				}
			}
		}).start();
	}

	/**
	 * Returns false when there is no active network. A network that is still connecting counts as
	 * online, so a later geocoder lookup can still fail and end up in its IOException handler.
	 */
	public boolean internetIsOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.cancel_menu, menu);
		Log.i("INFLATE MENUU", "");
	}

	/**
	 * The cancel and save items are reported as handled without any further action. Every other
	 * item is passed on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.i("SELECTEDS", "" + item.getItemId());
		boolean result = false;
		switch (item.getItemId()) {

		case R.id.action_pwd_cancel_gen:
			result = true;
			break;

		case R.id.action_pwd_save:
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
