/*
 * Shows the saved clients as a filterable, sortable list with a search panel and spinners for type
 * and months, plus per-row actions: map, navigation, edit, add activity, mailing list and delete.
 * onAttach binds the host's four callbacks, and onCreateView binds the widgets and starts location
 * updates. onActivityCreated loads preferences, fills the spinners and wires listeners, and
 * onResume restores the saved filter state, refreshes and restores the scroll position. Every
 * filter change ends in refreshAdapter, which reads the widgets, maps spinner positions through
 * the two hash maps and asks DataSource for sorted rows near the position from recuperaCoordinate.
 * Filter choices persist in default shared preferences, and one-shot boolean flags swallow the
 * first listener call that widget setup causes. A separate dialog adds or edits a client activity,
 * can update the client's last-activity fields and can create an alarm.
 */
package it.drd.uuultimatemyplace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.analytics.GoogleAnalytics;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.DLock;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.Tipologia;
import it.drd.genclienti.posizioneGps;
import it.drd.mailing.DGenMail;
import it.drd.mailing.MailingList_main;
import it.drd.ordinipreventivi.DGenOrdini;
import it.drd.ordinipreventivi.DataSourceDettaglioOrdini;

import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TabFragment1 extends ListFragment  implements  LocationListener {

	/**
	 * Reference position for the queries; recuperaCoordinate refreshes it and replaces null with a
	 * 0,0 location, and the network listener created there may also overwrite it.
	 */
	public Location mylocation;
	/**
	 * Only the first character of the stored unit preference is kept; the default is "m".
	 */
	public String unitadimisura;
	/**
	 * Zoom passed to the map callback; LoadPreferences raises any stored value below 10 to 10.
	 */
	public int zzoom;
	public boolean d3d;
	/**
	 * Chooses between navigation intents with walking and driving modes (eight menu entries) and a
	 * plain geo: intent (seven entries, no walking entry).
	 */
	public boolean googleNavigator = false;
	/**
	 * Set by one search checkbox when it unchecks the other, so the outer listener can skip its
	 * refresh after the nested listener has already refreshed.
	 */
	public boolean norefresh= false;
	/**
	 * Search text and search options restored from preferences by LoadPreferences and pushed into
	 * the widgets on resume.
	 */
	public String stringadiricerca;
	public boolean ricercaestesa;
	public boolean ricercafull;
	public boolean ricercatelefono;
	/**
	 * Saved spinner positions for type, sort order and month filter, restored from preferences.
	 */
	public int spntipologiaposizione;
	public int spnselezioneposizione;
	public int spnmesiposizione;
	/**
	 * SQL sort directions handed through to DataSource.
	 */
	public String crescente="ASC";
	public String decrescente="DESC";
	private ListView listView1;
	private DataSource mDataSource;
	private posizioneGPSadapter poiAdapter;
	private ArrayAdapter<posizioneGps> mAdapter;
	private Spinner spnordinamento;
	private Spinner spntipologia;
	private Spinner spnMesi;
	private EditText edtRicerca;
	private CheckBox chkcittaricerca;
	private CheckBox chkricercafull;
	private CheckBox chkricercatelefono;
	private ImageButton bttcancellaricerca;
	public ImageButton bttsearch;
	private ImageButton bttcrono;
	private ImageButton bttMailing;
	public boolean ritardaVisibilitaApp = true;
	/**
	 * Column names passed to DataSource for sorting by name, saved date and distance.
	 */
	public String  coloNome="name";
	public String  coloData="datainmillis";
	public String  coloDist="distanza";
	/**
	 * Becomes true when the paid key package is installed with a matching signature, and lifts the
	 * free row limit in NotaadapterSortingModulareTipologia.
	 */
	public boolean apagamento=false;
	public String linkMarketPagamento="market://details?id=it.drd.uuultimatemyplacekey";
	/**
	 * One-shot guards: while a flag is true, the next listener call on the matching widget only
	 * clears it, which swallows the call caused by initial selection or by restoring values in
	 * code.
	 */
	public boolean norefreshadapterTipologia=true;
	public boolean norefreshadapterSelection=true;
	public boolean norefreshadapterString=true;
	public boolean norefreshadapterricercaestesa=true;
	public boolean norefreshadapterricercatelefono=true;
	public boolean norefreshadaptermesi=true;
	/**
	 * Row of search options, visible only while the search panel is open.
	 */
	private LinearLayout lltohide;
	/**
	 * Both this and service hold the system location service; this one is used for GPS lookups,
	 * service mostly for network and coarse lookups.
	 */
	private LocationManager locationManager;
	/**
	 * Whether the search panel is open; the search button toggles it.
	 */
	public boolean searchpushed=false;
	private LocationManager service;
	public LocationListener networklistener;
	/**
	 * Best provider for fine accuracy, chosen in onCreateView and reused for updates in onResume.
	 */
	private String provider;
	public boolean portrait;
	/**
	 * Maps a type spinner position, as a string, to a type id as a string: "0" to "-1" for all
	 * types, "1" to "-2" for multiple selection, then position i+2 to the i-th type's id.
	 */
	public HashMap<String,String> HashTipologiaListtoID =new HashMap<String,String>();
	/**
	 * Maps a month spinner position, as a string, to the month filter: "0" to -1 for all, then
	 * each stored value negated, then 99 for the last entry.
	 */
	public HashMap<String,Long> HashSpinnerToMesi =new HashMap<String,Long>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			onGoingToMapsListener = (OnGoingToMapsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnGoingToMaps");
		}

		try {
			vaiANota = (VaiANota) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement vaiANota");
		}

		try {
			vaiANotaTabs = (VaiANotaTabs) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement vaiANota");
		}

		try {
			apriCronologia = (ApriCronologia) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnGoingToMaps");
		}
	}
	
	/**
	 * Request codes that onActivityResult uses to route a speech result to the name field or the
	 * note field.
	 */
	protected static final int RESULT_SPEECH_NOME = 12;
	protected static final int RESULT_SPEECH_MEMO = 13;
	//Variabili per tener presente l'interfacciamento con il chiamante (total activity)

    public OnGoingToMapsListener onGoingToMapsListener;
    public VaiANota vaiANota;
    public interface OnGoingToMapsListener {
        /**
         * Opens the map at the given coordinates; row action 0 calls it with d3d and zzoom from
         * the preferences.
         */
        public void visualizzamappaFR4(double latitudine,double longitudine,boolean vistaD3,int teleobb);
    }

    public interface VaiANota {
        public void visualizzaNota(posizioneGps poi);
    }

    public VaiANotaTabs vaiANotaTabs;
    /**
     * Shows a client in the detail view; row edit uses it, and the delete path sends a client with
     * id -1 in landscape.
     */
    public interface VaiANotaTabs {
        public void visualizzaNotaTabs(posizioneGps poi);
    }

    public ApriCronologia apriCronologia;
    /**
     * Opens the history screen from the clock button.
     */
    public interface ApriCronologia {
        public void apriCronologia();
    }

    //Costruttore Classe ListFragment
	public TabFragment1() {
	}

    /**
     * Writes one value to the default preferences with commit, which stores it synchronously
     * before returning; getActivity must be non-null, so call only while attached.
     */
    public void SavePreferencesLong(String key, Long value) {
        Context context= getActivity();
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Same pattern for booleans.
     */
    public void SavePreferencesBoolean(String key, Boolean value) {
        Context context= getActivity();
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
	/**
	 * Same pattern for ints.
	 */
	public void SavePreferencesInt(String key, int value) {
		Context context= getActivity();
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Same pattern for strings.
	 */
	public void SavePreferencesString(String key, String value) {
		Context context= getActivity();
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Listener created once by segnalegpsvalido and unregistered by stopgps.
	 */
	public LocationListener verificaGps;
	/**
	 * Reports whether GPS has a usable fix. It registers the check listener for GPS updates every
	 * 5000 ms or 100 m, then accepts the last known GPS location only if its accuracy is under 11
	 * m and it is less than 5000 ms old. Example: accuracy 8 m and 3 s old gives true; accuracy 8
	 * m and 6 s old gives false. Any exception, for example from a missing location permission,
	 * leaves the location null and the result false.
	 */
	public boolean segnalegpsvalido(){
		Location posizionegps=null;
		try {
			if (verificaGps==null) {
				verificaGps = new LocationListener() {
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}
					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(Location location) {
					}
				};
			}
			// The registration stays active until stopgps removes it, which onPause, onStop and
			// onDestroy call.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 100, verificaGps);
			posizionegps=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		boolean Restituisci=false;
		if (posizionegps!=null) {
			if (posizionegps.getAccuracy() < 11) {
				long tempo = System.currentTimeMillis() - posizionegps.getTime();
				if (tempo < 5000) {
					Restituisci = true;
				}
			}
		}
		return Restituisci;
	}

	/**
	 * Returns the reference location and never null. A cached fix younger than 60000 ms is kept as
	 * it is. An older fix, or none, is replaced by the last known location of the best coarse
	 * provider, whose listener is registered and then removed straight away. If nothing is found,
	 * a 0,0 location is stored and returned.
	 */
	public Location recuperaCoordinate() {
		if ( mylocation != null ) {
			onLocationChanged(mylocation);
			// Example: a fix taken 90 s ago exceeds 60000 ms and triggers the coarse lookup; a fix
			// taken 30 s ago is kept.
			if (System.currentTimeMillis() - mylocation.getTime()>60000) {
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				// With enabledOnly set to false the best provider may be a disabled one, and its
				// last known location can then be null, which the fallback below covers.
				String provider = service.getBestProvider( criteria, false );
				if (networklistener==null) {
					networklistener = new LocationListener() {
						@Override
						public void onStatusChanged(String provider, int status, Bundle extras) {
						}
						@Override
						public void onProviderEnabled(String provider) {
						}
						@Override
						public void onProviderDisabled(String provider) {
						}
						@Override
						public void onLocationChanged( Location location ) {
							// If a fix arrives before removeUpdates runs, this listener replaces
							// the cached location with it.
							mylocation = location;
						}
					};
				}
				service.requestLocationUpdates( provider, 2000, 100, networklistener );
				mylocation=service.getLastKnownLocation(provider);
				service.removeUpdates(networklistener);
			}
		}
		else {
			Criteria criteria = new Criteria();
			criteria.setAccuracy( Criteria.ACCURACY_COARSE );
			String provider = service.getBestProvider( criteria, false );
			if (networklistener==null) {
				networklistener = new LocationListener() {
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}
					@Override
					public void onProviderEnabled(String provider) {
					}
					@Override
					public void onProviderDisabled(String provider) {
					}
					@Override
					public void onLocationChanged( Location location ) {
					}
				};
			}
			service.requestLocationUpdates(provider, 2000, 100, networklistener);
			mylocation = service.getLastKnownLocation(provider);
			service.removeUpdates(networklistener);
		}
		// The fallback lets callers read the coordinates without a null check; the query then
		// receives 0,0 as the reference point.
		if (mylocation==null) {
			mylocation = new Location("");
			mylocation.setLatitude(0);
			mylocation.setLongitude(0);
		}

		return mylocation;
	}


	/**
	 * True only when the key package is installed and signed with the same certificate as this
	 * app; checkSignatures reports a non-match when that package is absent.
	 */
	protected static boolean isProInstalled(Context context){
		PackageManager manager=context.getPackageManager();
		boolean proFound = manager.checkSignatures(context.getPackageName(), "it.drd.uuultimatemyplacekey" ) == PackageManager.SIGNATURE_MATCH;
		if (proFound) {return true;}
		else return false;
	}

	/**
	 * Formats a millisecond timestamp with the device's date format, and when ora is true appends
	 * the time format after a space.
	 */
	public String restituisciData(long datainmillis,boolean ora) {
		DateFormat daDateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
		DateFormat daTimeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
		Date dataestesa = new Date(datainmillis);
		String DataestesaString;
		if (ora==true) {
			DataestesaString = daDateFormat.format(dataestesa) + " " + daTimeFormat.format(dataestesa);}
		else {
			DataestesaString = daDateFormat.format(dataestesa);
		}
		return DataestesaString;
	}

	/**
	 * Reads every filter, map and navigation setting into fields, clamps out-of-range values and
	 * runs any one-time database migration whose flag is still true. It opens its own short-lived
	 * DataSource instances, so it does not depend on mDataSource being open.
	 */
	public void LoadPreferences() {
		Context context= getActivity();
		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
		unitadimisura=prefs.getString("Unitadimisura", "m");
		unitadimisura=unitadimisura.substring(0, 1);
		ricercaestesa=prefs.getBoolean("ricercaestesa", false);
		ricercafull=prefs.getBoolean("ricercafull", false);
		ricercatelefono=prefs.getBoolean("ricercatelefono", false);
		stringadiricerca=prefs.getString("stringadiricerca", "");
		spntipologiaposizione=prefs.getInt("spntipologiaposizione", 0);
		DataSource mDataSourceSpinner = new DataSource(getActivity());
		mDataSourceSpinner.open();
		// Resets and stores position 0 when the saved type position is past the last spinner
		// entry (two fixed entries plus one per type).
		if (spntipologiaposizione>mDataSourceSpinner.getAlltipologia().size()+1) {
			// Example: with 3 types the bound is 3+1 = 4, so a stored position of 5 is reset to 0
			// and saved.
			spntipologiaposizione=0;
			DGen.SavePreferencesInt(getActivity(),"spntipologiaposizione",0);
		}
		mDataSourceSpinner.close();
 		spnselezioneposizione=prefs.getInt("spnselezioneposizione", 0);
		spnmesiposizione=prefs.getInt("spnmesiposizione", 0);
		d3d=prefs.getBoolean("d3d", true);
		zzoom=prefs.getInt("zzoom", 14);
		googleNavigator=prefs.getBoolean("googleNavigator", true);
		// Example: a stored zoom of 7 becomes 10; 14, the default, is kept.
		if (zzoom<10) {zzoom=10;}

		if (isProInstalled(getActivity())) {apagamento=true;}


		// Each migration flag defaults to true and is stored as false once its step completes, so
		// each step runs once per installation.
		aggiornaDataBase=prefs.getBoolean("aggiornaDataBase",true);
		aggiornaDataBase1=prefs.getBoolean("aggiornaDataBase1",true);
		aggiornaDataBase2=prefs.getBoolean("aggiornaDataBase2",true);

		// Calls aggiornaClientePerUpdate once per stored activity with its client id, its date and
		// that date's day number from DGen.giorniAttivita; a client with several activities gets
		// several calls in list order.
		if (aggiornaDataBase) {
			DataSource mDataSource = new DataSource(getActivity());
			mDataSource.open();
			List<Attivita> listaattivita = mDataSource.getAllAttivita();
			new posizioneGps();
			for (int i = 0; i < listaattivita.size(); i++) {
				long idcliente = listaattivita.get(i).getpIdCliente();
				mDataSource.aggiornaClientePerUpdate(idcliente, listaattivita.get(i).getpDataAttivita(), DGen.giorniAttivita(listaattivita.get(i).getpDataAttivita()), 100,0);
			}
			DGen.SavePreferencesBoolean(getActivity(), "aggiornaDataBase", false);
			mDataSource.close();
		}
		try {
			// Gives each type a hue spread around the colour wheel with saturation 0.4 and value
			// 0.9. Example with 4 types: integer i*359/4 gives hues 0, 89, 179 and 269. An
			// exception skips storing the flag, so the step is tried again on the next load.
			if (aggiornaDataBase1) {
				DataSource mDataSource = new DataSource(getActivity());
				mDataSource.open();
				List<Tipologia> elencoTipologia = mDataSource.getAlltipologia();
				for (int i = 0; i < elencoTipologia.size(); i++) {
					Tipologia tipo = elencoTipologia.get(i);
					int colormarker= (i * 359 / elencoTipologia.size());
					int coloreTipologia=Color.HSVToColor(new float[]{colormarker, (float) 0.4,(float)0.90});
					mDataSource.aggiornaTipologiaDaItem(elencoTipologia.get(i).getpIdTipologia(), elencoTipologia.get(i).getpDescrizioneTipologia(), coloreTipologia, elencoTipologia.get(i).getpSelezionaTipologia());
				}
				DGen.SavePreferencesBoolean(getActivity(), "aggiornaDataBase1", false);
				mDataSource.close();
			}
		}
		catch (Exception e) {
		}
		try {
			// Same hue scheme, but only types whose stored colour is 0 are recoloured, so colours
			// already chosen are kept; a computed colour of 0 is replaced by a fixed fallback.
			if (aggiornaDataBase2) {
				DataSource mDataSource = new DataSource(getActivity());
				mDataSource.open();

				List<Tipologia> elencoTipologia = mDataSource.getAlltipologia();
				for (int i = 0; i < elencoTipologia.size(); i++) {
					Tipologia tipo = elencoTipologia.get(i);
					if (tipo.getpColoreTipologia()==0) {
						int colormarker= (i * 359 / elencoTipologia.size());
						int coloreTipologia=Color.HSVToColor(new float[]{colormarker, (float) 0.4,(float)0.90});
						if (coloreTipologia==0) {coloreTipologia=0xff8a8ae6;}
						mDataSource.aggiornaTipologiaDaItem(elencoTipologia.get(i).getpIdTipologia(), elencoTipologia.get(i).getpDescrizioneTipologia(), coloreTipologia, elencoTipologia.get(i).getpSelezionaTipologia());
					}
				}
				DGen.SavePreferencesBoolean(getActivity(), "aggiornaDataBase2", false);
				mDataSource.close();
			}
		}
		catch (Exception e) {
		}
		// aggiornaMesiattivita runs whenever today's day number is greater than the stored
		// giornoUltimoAggiornamento; the default of 0 makes it run when no value is stored.
		giornoUltimoAggiornamento=prefs.getLong("giornoUltimoAggiornamento",0);
		long giornoOggi=DGen.giorniAttivita(System.currentTimeMillis());
		if (giornoOggi>giornoUltimoAggiornamento) {
			DataSource mDataSource = new DataSource(getActivity());
			mDataSource.open();
			mDataSource.aggiornaMesiattivita(giornoOggi);
			mDataSource.close();
		}
	}

	/**
	 * Returns the last known GPS location when GPS is enabled and has one, otherwise the last
	 * known network location, which can be null.
	 */
	public Location posizioneGpsRiferimento() {
		Location posizioneRiferimento = null;
		boolean enabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		posizioneRiferimento = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if ((enabled==true) & (posizioneRiferimento!=null)) {
			posizioneRiferimento = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);}
		else {posizioneRiferimento = service.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return posizioneRiferimento;	
	}


	/**
	 * Entry point for callers outside the fragment to rerun the current query against listView1.
	 */
	public void refreshListview() {
		Log.i("TAB1 aggiorna listView","XXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		refreshAdapter(listView1);

	}

	/**
	 * Rebuilds the list from the current widget state rather than from the fields. It must run
	 * after onCreateView has bound the widgets and after mesiRefresh and TipologiaRefreshSpinner
	 * have filled the two maps.
	 */
	public void refreshAdapter(ListView listeview) {
		Log.i("REFRESH1 tab1","REFRESH ");
		String ricerca=edtRicerca.getText().toString();
		// An empty search box is passed on as null rather than as an empty string.
		if (ricerca.length()==0) {ricerca=null;}
		boolean ricercatelefono=chkricercatelefono.isChecked();
		int ordinamento=spnordinamento.getSelectedItemPosition();
		boolean ricercaestesa=chkcittaricerca.isChecked();
		boolean ricercafull=chkricercafull.isChecked();
		int numeroselezionato=spntipologia.getSelectedItemPosition();
		String idtipo=HashTipologiaListtoID.get(""+numeroselezionato);
		// Unboxing the map value throws if the selected month position has no entry, so
		// mesiRefresh must already have filled the spinner that is shown.
		long mese=HashSpinnerToMesi.get(""+spnMesi.getSelectedItemPosition());

        // Positions come in pairs, descending then ascending: 0-1 saved date, 2-3 distance, 4-5
        // name, 6-7 activity date. Example: position 3 sorts by distance ascending. A position
        // outside 0 to 7 leaves the list as it was.
        switch (ordinamento) {
            case 0 :
                NotaadapterSortingModulareTipologia(listView1,coloData,decrescente,ricerca,idtipo,ricercaestesa,ricercatelefono,mese,ricercafull);
                break;
            case 1 :
                NotaadapterSortingModulareTipologia(listView1,coloData,crescente,ricerca,idtipo,ricercaestesa,ricercatelefono,mese,ricercafull);
                break;
            case 2 :
                NotaadapterSortingModulareTipologia(listView1,coloDist,decrescente,ricerca,idtipo,ricercaestesa,ricercatelefono,mese,ricercafull);
                break;
            case 3 :
                NotaadapterSortingModulareTipologia(listView1,coloDist,crescente,ricerca,idtipo,ricercaestesa,ricercatelefono,mese,ricercafull);
                break;
            case 4 :
                NotaadapterSortingModulareTipologia(listView1,coloNome,decrescente,ricerca,idtipo,ricercaestesa,ricercatelefono,mese,ricercafull);
                break;
            case 5 :
                NotaadapterSortingModulareTipologia(listView1,coloNome,crescente,ricerca,idtipo,ricercaestesa,ricercatelefono,mese,ricercafull);
                break;
            case 6 :
                NotaadapterSortingModulareTipologia(listView1,"dataattivita",decrescente,ricerca,idtipo,ricercaestesa,ricercatelefono,mese,ricercafull);
                break;
            case 7 :
                NotaadapterSortingModulareTipologia(listView1,"dataattivita",crescente,ricerca,idtipo,ricercaestesa,ricercatelefono,mese,ricercafull);
                break;
        }
	}

	//Visualizza l'elenco Ordinato per nome
	public void NotaadapterSortingByName1(ListView listview,String tipologia) {
		// Casting the coordinates to long drops the fraction: 45.9 becomes 45 and -7.6 becomes -7.
		Location posizioneRiferimento = posizioneGpsRiferimento();
		long miaLatitudine=(long) posizioneRiferimento.getLatitude();
		long miaLongitudine=(long) posizioneRiferimento.getLongitude();
		poiAdapter = new posizioneGPSadapter(getActivity(), R.layout.custum_row_view_listview, 
				mDataSource.sortingByName(tipologia,miaLatitudine,miaLongitudine),vaiANotaTabs,onGoingToMapsListener,posizioneRiferimento);
		listview.setAdapter(poiAdapter);
	}

	//Visualizza l'elenco Ordinato per data
	public void NotaadapterSortingByDate1(ListView listview,String tipologia) {
		// Same truncation as in the name variant, with the rows taken in date order.
		Location posizioneRiferimento = posizioneGpsRiferimento();
		long miaLatitudine=(long) posizioneRiferimento.getLatitude();
		long miaLongitudine=(long) posizioneRiferimento.getLongitude();
		poiAdapter = new posizioneGPSadapter(getActivity(), R.layout.custum_row_view_listview, 
				mDataSource.sortingByDate(tipologia,miaLatitudine,miaLongitudine),vaiANotaTabs,onGoingToMapsListener,posizioneRiferimento);
		listview.setAdapter(poiAdapter);
	}

	//Visualizza l'elenco Ordinato per distanza
	public void NotaadapterSortingBydistance1(ListView listview,String tipologia,Long latitudine,Long longitudine) {
		// Orders by the latitude and longitude arguments, always ascending; the current reference
		// position is only handed to the adapter.
		Location posizioneRiferimento = posizioneGpsRiferimento();
		long miaLatitudine=(long) posizioneRiferimento.getLatitude();
		long miaLongitudine=(long) posizioneRiferimento.getLongitude();
		poiAdapter = new posizioneGPSadapter(getActivity(), R.layout.custum_row_view_listview, 
				mDataSource.sortingByDistance(crescente,latitudine,longitudine),vaiANotaTabs,onGoingToMapsListener,posizioneRiferimento);
		listview.setAdapter(poiAdapter);
	}

	//Funzione modulare totale
	public void NotaadapterSortingModulare(ListView listview,String colonna,String tipoordinamento,String daRicercare) {
		// Uses 0,0 and an empty Location when posizioneGpsRiferimento finds no position, so the
		// query always gets numeric coordinates.
		double miaLatitudine;
		double miaLongitudine;
		Location posizioneRiferimento = new Location("");
		if (posizioneGpsRiferimento()!=null) {
			posizioneRiferimento = posizioneGpsRiferimento();
			miaLatitudine=posizioneRiferimento.getLatitude();
			miaLongitudine=posizioneRiferimento.getLongitude();
		}
		else {
			miaLatitudine=0;
			miaLongitudine=0;

		};
		poiAdapter = new posizioneGPSadapter(getActivity(), R.layout.custum_row_view_listview, 
				mDataSource.sortingModulare(tipoordinamento,colonna,daRicercare,miaLatitudine,miaLongitudine),vaiANotaTabs,onGoingToMapsListener,posizioneRiferimento);
		listview.setAdapter(poiAdapter);
	}
	
	//Ricerca e ordinamento
	public void NotaadapterSortingModulareTipologia(ListView listview,String colonna,String tipoordinamento,String daRicercare,String idtipo,boolean ricercaestesa,boolean ricercatelefono,long mese,boolean ricercaFull ) {
		// Runs the main filtered query and installs its adapter. Users without the paid key see at
		// most DGen.limiteFree rows and get the purchase dialog once the result reaches that
		// count.
		double miaLatitudine=0;
		double miaLongitudine=0;
		Location posizioneRiferimento = recuperaCoordinate();
		if (posizioneRiferimento!=null) {
			miaLatitudine=posizioneRiferimento.getLatitude();
			miaLongitudine=posizioneRiferimento.getLongitude();
		}
		// Stores the reference coordinates in DGen's static fields, which are shared across the
		// application.
		DGen.miaLongitudine=miaLongitudine;
		DGen.miaLatitutdine=miaLatitudine;
		long secondiTrascorsi=(System.currentTimeMillis()-posizioneRiferimento.getTime())/1000;
		// onActivityCreated closes mDataSource after setup, so the query opens it here; it stays
		// open until onPause, onStop or a dialog save closes it.
		mDataSource.open();
		List<posizioneGps> elencoclienti=mDataSource.sortingModulareTipologia(tipoordinamento,colonna,daRicercare,idtipo,miaLatitudine,miaLongitudine,ricercaestesa,ricercatelefono,mese,ricercaFull);
		if (apagamento) {
			poiAdapter = new posizioneGPSadapter(getActivity(), R.layout.custum_row_view_listview,elencoclienti,vaiANotaTabs,onGoingToMapsListener,posizioneRiferimento);
			listview.setAdapter(poiAdapter);
		}
		else {
			// Example: if the limit were 50, a result of 49 rows would be shown whole, while 50 or
			// more rows would open dialogbuy and show only the first 50.
			if (elencoclienti.size()<DGen.limiteFree) {
				poiAdapter = new posizioneGPSadapter(getActivity(), R.layout.custum_row_view_listview,elencoclienti,vaiANotaTabs,onGoingToMapsListener,posizioneRiferimento);
				listview.setAdapter(poiAdapter);								
			}
			else {
				dialogbuy();
				List<posizioneGps> elencoclientitemp=recuperaClientiFree(elencoclienti);
				poiAdapter = new posizioneGPSadapter(getActivity(), R.layout.custum_row_view_listview,elencoclientitemp,vaiANotaTabs,onGoingToMapsListener,posizioneRiferimento);
				listview.setAdapter(poiAdapter);								
			}
		}
	}	

	/**
	 * Copies the first DGen.limiteFree entries in order. The caller must make sure the list has at
	 * least that many, because get throws otherwise. The capacity of 30 only sizes the backing
	 * array.
	 */
	private List<posizioneGps> recuperaClientiFree(List<posizioneGps> elenco) {
		List<posizioneGps> result = new ArrayList<posizioneGps>(30);	
		for (int i = 0; i < (DGen.limiteFree); i++) {
			posizioneGps postemp=elenco.get(i);
			result.add(postemp);
		}
		return result;
	}

	//Cancella la nota dal database
	private void deleteitem(int itemId) {
		// Deletes through DGen.cancellaCliente and re-queries unless DLock.isLocked is set, in
		// which case only the lock dialog is shown.
		if (DLock.isLocked==false) {
			if (listView1.getCount()>0) {
				posizioneGps poiGPS = (posizioneGps) listView1.getItemAtPosition(itemId);
				DGen.cancellaCliente(getActivity(), poiGPS);
				mAdapter.notifyDataSetChanged();
				refreshAdapter(listView1);
			}
		}
		else {
			DLock.dialogLocked(getActivity());
		}
	}

	//Restituisce la latitudine del punto selezionato dall'elenco
	public double latitudineItem(int ItemId) {
		// The position must be valid in a non-empty list; with an empty list poiGPS stays null and
		// the getter call throws.
		posizioneGps poiGPS = null;
		if (listView1.getCount()>0) {
			poiGPS = (posizioneGps) listView1.getItemAtPosition(ItemId);}
		return poiGPS.getpLatitudine();
	}

	//Restituisce la longitudine del punto selezionato dall'elenco 
	public double longitudineItem(int ItemId) {
		// Same precondition as latitudineItem.
		posizioneGps poiGPS = null;
		if (listView1.getCount()>0) {
			poiGPS = (posizioneGps) listView1.getItemAtPosition(ItemId);}
		return poiGPS.getpLongitudine();	
	}

	/**
	 * Builds the month labels and their filter values together, so array positions and map keys
	 * match. Example: stored values -1 and -3 give the all-months label, "1" and "3" with the
	 * months label, and the endless label, mapped to -1, 1, 3 and 99. mDataSource must be open.
	 */
	public void mesiRefresh(){
		List<Long> elenco= mDataSource.getElencoMesi();
		if (elenco.size()>0) {}
		String[] elencoMesiTotale=new String[elenco.size()+2];
		HashSpinnerToMesi.put("0",-1L);
		elencoMesiTotale[0]=getString(R.string.tuttimesi);
		int i;
		for (i = 0; i < elenco.size(); i++) {
			HashSpinnerToMesi.put("" + (i+1), -elenco.get(i));
			elencoMesiTotale[i+1]=-elenco.get(i)+" "+getString(R.string.mesi);
		}
		// After the loop i equals the list size, so the last entry lands at position size+1, the
		// final slot of the size+2 array.
		HashSpinnerToMesi.put("" + (i+1), 99L);
		elencoMesiTotale[i+1]=getString(R.string.meseinfinito);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, elencoMesiTotale);
		spnMesi.setAdapter(arrayAdapter);
	}

	/**
	 * Fills the type spinner with two fixed entries followed by every type in ascending order, and
	 * fills HashTipologiaListtoID to match. An empty type table first gets a default type, so the
	 * spinner always has at least three entries.
	 */
	public void TipologiaRefreshSpinner(Spinner spinner){
		List<Tipologia> elencotiplogia= mDataSource.getAlltipologiaordinata(crescente);

		if (elencotiplogia.size()==0) {
			mDataSource.addTipologia(getString(R.string.tipotipologiainiziale), DGen.coloreTipologiaDefault, 0);
			elencotiplogia=null;
			elencotiplogia= mDataSource.getAlltipologiaordinata(crescente);
		}
		int numerotipi=elencotiplogia.size();
		String[] tipologieInElenco=new String[numerotipi+2];
		tipologieInElenco[0]=getString(R.string.FR1tuttetipologia);
		HashTipologiaListtoID.put(""+0,""+-1);
		tipologieInElenco[1]=getString(R.string.SelezioneMultipla);
		HashTipologiaListtoID.put(""+1,""+-2);
		for (int i=0;i<numerotipi;i++) {
			HashTipologiaListtoID.put(""+(i+2), ""+elencotiplogia.get(i).getpIdTipologia());
			tipologieInElenco[i+2]= elencotiplogia.get(i).getpDescrizioneTipologia().toString();
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, tipologieInElenco);
		spinner.setAdapter(arrayAdapter);
	}

	/**
	 * Shows the search button as active (white icon on the dark ripple) or inactive (grey icon on
	 * the round ripple). setBackground exists from API 16, so older devices use
	 * setBackgroundDrawable.
	 */
	@SuppressLint("NewApi")
	public void sfondoPulsanteRicerca(boolean premuto) {
		Drawable Icona=null;
		Drawable Sfondo=null;
		if (premuto) {
			 Icona =getResources().getDrawable(R.drawable.ic_search_white_24dp);
			 Sfondo= getResources().getDrawable(R.drawable.ripple_dark);
		}

		else {
			 Sfondo= getResources().getDrawable(R.drawable.ripple_tondo);
			 Icona=getResources().getDrawable(R.drawable.ic_search_grey600_24dp);
		}
		if (Build.VERSION.SDK_INT >= 16) {
			bttsearch.setBackground(Sfondo);
			bttsearch.setImageDrawable(Icona);
		}
		else {
			//noinspection deprecation
			bttsearch.setBackgroundDrawable(Sfondo);
			bttsearch.setImageDrawable(Icona);
		}
	}

	/**
	 * Completes setup once the view exists: it loads preferences, opens mDataSource to build the
	 * selection map and spinners, restores the search panel, selects the saved spinner positions
	 * and wires every listener. mDataSource is closed at the end, and onResume reopens it before
	 * the first query.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LoadPreferences();
		listView1 = getListView();
		mDataSource = new DataSource(getActivity());
		mDataSource.open();
		mDataSource.settavisualizzati(null);
		// Loads DGen.HashTipologiaSlected from the stored selection flags, so the
		// multiple-selection dialog starts from them.
		creaHasmMapSeleziona();
		mesiRefresh();
		// The saved month position is applied only while it is still within the spinner's entry
		// count.
		if (spnmesiposizione<spnMesi.getCount()) spnMesi.setSelection(spnmesiposizione);

		TipologiaRefreshSpinner(spntipologia);
		// An empty saved search keeps the panel hidden; otherwise the panel reopens with the saved
		// text and checkbox states, and the button is shown as pressed.
		if (stringadiricerca.length()==0) {
			lltohide.setVisibility(View.GONE);
		}
        else {
			edtRicerca.setText(stringadiricerca);
			searchpushed=true;
			lltohide.setVisibility(View.VISIBLE);
			chkcittaricerca.setChecked(ricercaestesa);
			chkricercatelefono.setChecked(ricercatelefono);
			chkricercafull.setChecked(ricercafull);
			sfondoPulsanteRicerca(true);
			bttcancellaricerca.setVisibility(View.VISIBLE);
		}

		spnordinamento.setSelection(spnselezioneposizione);
		try {
			// If setSelection throws for the saved position, position 0 is selected instead.
			spntipologia.setSelection(spntipologiaposizione);
		}
		catch (Exception ex) {
			spntipologia.setSelection(0);
		}
		bttMailing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MailingList_main.class);
				startActivity(intent);
			}
		});

		bttcrono.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
			apriCronologia.apriCronologia();}
			}
		);

		// Closing the search clears the text, which fires the text watcher and so re-queries
		// without the text, then hides the panel and the keyboard. Opening shows the panel with
		// the stored checkbox states and focuses the field with the keyboard up.
		bttsearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				if (searchpushed) {
					sfondoPulsanteRicerca(false);
					searchpushed=false;
					edtRicerca.setText("");
					lltohide.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtRicerca.getWindowToken(), 0);
				}
				else {
					sfondoPulsanteRicerca(true);
					searchpushed=true;
					lltohide.setVisibility(View.VISIBLE);
					chkcittaricerca.setChecked(ricercaestesa);
					chkricercatelefono.setChecked(ricercatelefono);
					chkricercafull.setChecked(ricercafull);
					edtRicerca.requestFocus();
					InputMethodManager inputMethodManager=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(edtRicerca, 1);
				}
			}
		}
				);



		this.listView1.setOnScrollListener(new AbsListView.OnScrollListener() {

			int mLastFirstVisibleItem = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
 			}
		});
		
		// Each row tap opens a menu of actions for that client; itemNumber is the row position,
		// used to read the client back from the list when an entry is chosen.
		this.listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int itemNumber,

									long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.scegli));
				String visualizzaSullaMappa=getResources().getString(R.string.visualizzasullamappa);
				String modifica=getResources().getString(R.string.modifica);
				String aggiungiAttivita=getString(R.string.aggiungiattivita);
				String aggiungiMailingLIst=getString(R.string.aggiungiamailinglist);
				String vaiAPiedi=getResources().getString(R.string.vaiaapiedii);
				String vaiAMacchina=getResources().getString(R.string.vaiainamcchina);
				String elimina=getResources().getString(R.string.elimina);
				String annulla=getResources().getString(R.string.annulla);
				// Without the navigator option the walking entry is left out, so the menu has
				// seven entries instead of eight.
				int numberofstrings=7;
				if (googleNavigator) numberofstrings=8;
				final CharSequence[] optimg = new String [numberofstrings];
				if (googleNavigator) {
					optimg[0] = visualizzaSullaMappa;
					optimg[1] = modifica;
					optimg[2] = aggiungiAttivita;
					optimg[3] = aggiungiMailingLIst;
					optimg[4] = vaiAPiedi;
					optimg[5] = vaiAMacchina;
					optimg[6] = elimina;
					optimg[7] = annulla;
				}
                else {
					optimg[0] = visualizzaSullaMappa;
					optimg[1] = modifica;
					optimg[2] = aggiungiAttivita;
					optimg[3] = aggiungiMailingLIst;
					optimg[4] = vaiAMacchina;
					optimg[5] = elimina;
					optimg[6] = annulla;
				}
				builder.setItems(optimg, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The 'which' argument contains the index position
								// of the selected item
								Log.i("TAB1","NAVIGATOR0/"+which);
								// senza navigatore Google manca la voce "a piedi": si riallineano gli indici
								if (!(googleNavigator)) {if (which>3) which=which+1;}
								Log.i("TAB1","NAVIGATOR0/"+which);
								// Example: without the navigator, tapping entry 4 (driving)
								// becomes 5 and tapping entry 6 (cancel) becomes 7; entries 0 to 3
								// are the same in both menus.
								switch (which) {
									case 0:
										final posizioneGps poiGPS0 = (posizioneGps) listView1.getItemAtPosition(itemNumber);
										// Reloads preferences so the map opens with the current 3D
										// and zoom settings.
										LoadPreferences();
 										onGoingToMapsListener.visualizzamappaFR4(poiGPS0.getpLatitudine(),poiGPS0.getpLongitudine(),d3d,zzoom);
 										break;
									case 1:
										final posizioneGps poiGPS = (posizioneGps) listView1.getItemAtPosition(itemNumber);
										vaiANotaTabs.visualizzaNotaTabs(poiGPS);
										break;
									case 2:
										// A new Attivita carrying only the client id opens the
										// activity dialog in new-activity mode.
										final Attivita atti=new Attivita();
										final posizioneGps cliente = (posizioneGps) listView1.getItemAtPosition(itemNumber);
										atti.setpIdCliente(cliente.getpId());
										aggiungiModificaAttivita(atti,true);
										break;
									case 3:
										final posizioneGps poiGPS3 = (posizioneGps) listView1.getItemAtPosition(itemNumber);
										DGenMail.AddToMailingList(getActivity(),poiGPS3.getpId(),-1);
										break;
									case 4:
										final double lati = latitudineItem(itemNumber);
										final double longi = longitudineItem(itemNumber);
										if (googleNavigator) {
											// Mode w asks for walking directions and mode c for
											// driving; %s formats a double with Double.toString,
											// so the decimal separator is always a dot.
											String mode="&mode=w";
											Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format("google.navigation:ll=%s,%s%s", lati, longi,mode)));
											startActivity(intent);
										}
										else {
											// Locale.ENGLISH keeps %f from writing a comma as
											// decimal separator in locales that use one; %f writes
											// six decimals.
											String url = String.format(Locale.ENGLISH, "geo:%f,%f", lati, longi);
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
											startActivity(intent);
										}
										dialog.dismiss();
										break;
									case 5:
										final double lati1 = latitudineItem(itemNumber);
										final double longi1 = longitudineItem(itemNumber);
										if (googleNavigator) {
											String mode="&mode=c";
											Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format("google.navigation:ll=%s,%s%s", lati1, longi1,mode)));
											startActivity(intent);
										}
										else {
											String url = String.format(Locale.ENGLISH, "geo:%f,%f", lati1, longi1);
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
											startActivity(intent);
										}
										dialog.dismiss();
										break;
									case 6:
										// conferma prima di eliminare il cliente
										AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
										dialog1.setTitle(getString(R.string.Attenzione));
										dialog1.setMessage(getString(R.string.eliminazionecliente));
										dialog1.setPositiveButton(getResources().getString(R.string.elimina),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,	int which) {
														// The lock is checked when the deletion is
														// confirmed, not when the menu opens. Confirming
														// calls deleteNota, deleteReferentiCliente,
														// deleteAttivitaCliente and deleteFileCliente,
														// deletes each of the client's offers and order
														// rows, refreshes the list and marks both databases
														// as changed.
														if (DLock.isLocked==false) {
															final posizioneGps notaDacancellare = (posizioneGps) listView1.getItemAtPosition(itemNumber);
															mDataSource.deleteNota(notaDacancellare);
															mDataSource.deleteReferentiCliente(notaDacancellare);
															mDataSource.deleteAttivitaCliente(notaDacancellare);
															mDataSource.deleteFileCliente(notaDacancellare.getpId());
                                                            // Offers are fetched for this client and deleted one
                                                            // by one by their ids.
                                                            List<Offerta> elencoOfferte= mDataSource.getAllOfferteCliente(notaDacancellare.getpId());
                                                            for (int i=0;i<elencoOfferte.size();i++) {
                                                                mDataSource.deleteOfferta(elencoOfferte.get(i).getpIdOfferta());
                                                            }

                                                            DataSourceDettaglioOrdini mDataOrdine = new DataSourceDettaglioOrdini(getActivity());
                                                            mDataOrdine.open();
															mDataOrdine.deleteOrdineCliente(notaDacancellare.getpId());
                                                            mDataOrdine.close();

                                                            refreshAdapter(listView1);
                                                            DGenOrdini.databaseDettaglioOrdiniAggiornato(getActivity());
															DGen.databaseAggiornato(getActivity());

                                                            Context context = getActivity();
                                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                                                            // When the deleted client is the one stored under
                                                            // notasalvata, a placeholder with id -1 is sent to
                                                            // the detail view, in landscape layout only.
                                                            long idnotasalvata = prefs.getLong("notasalvata", -1);
                                                            if (notaDacancellare.getpId() == (idnotasalvata)) {
                                                                posizioneGps poi= new posizioneGps();
                                                                poi.setpId(-1);
                                                                if (!DGen.portrait) {vaiANotaTabs.visualizzaNotaTabs(poi);}
                                                            }
                                                        }
														else {
															DLock.dialogLocked(getActivity());
														}
                                                        dialog.dismiss();
													}
												});
										dialog1.setNegativeButton(getResources().getString(R.string.Annulla),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
										dialog1.show();
										// The action menu is dismissed at once while the
										// confirmation dialog stays open.
										dialog.dismiss();
										break;
									case 7:
										dialog.dismiss();
										break;
								}
							}
						}
						);
				AlertDialog alert = builder.create();
				alert.show();
			}
		});	
		
		// Saves the chosen month position and refreshes, except on the first call after the guard
		// is set, which comes from initial selection; onNothingSelected also refreshes.
		this.spnMesi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
													@Override
													public void onItemSelected(AdapterView<?> parent,View view, 
																			   int position, long id) {
														if (norefreshadaptermesi){
															norefreshadaptermesi=false;
														}
														else {
															SavePreferencesInt("spnmesiposizione", position);
															refreshAdapter(listView1);
														}
 													}

													@Override
													public void onNothingSelected(AdapterView<?> parent) {
														refreshAdapter(listView1);
													}
												}
				);
		
		
		
		// Position 1 is the multiple-selection entry and opens a dialog listing every type with
		// its selection state; any other position is saved and applied at once.
		this.spntipologia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, 
							int position, long id) {
						if (norefreshadapterTipologia){
							norefreshadapterTipologia=false;
						}
						else {
							if (position==1) {
								// Reloads DGen.HashTipologiaSlected from the stored flags before
								// the dialog opens, overwriting any values left from an earlier
								// dialog.
								creaHasmMapSeleziona();
								AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
								dialogedit1.setTitle(getString(R.string.Seleziona));

								LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								View dialogAttivita = inflater.inflate(R.layout.fragment999_elenco_tiplogia_layout,null);
								mDataSource.open();
								List<Tipologia> elencotiplogia= mDataSource.getAlltipologiaordinata(crescente);
								int numerotipi=elencotiplogia.size();
								String[] ss= new String[numerotipi];

								ArrayAdapter<Tipologia> adapter=new TipologiaAdapterDialog(getActivity(),R.layout.fragment999_list_view_custom_tipologia_setting, elencotiplogia);
								EditText edtaddtipo = (EditText) dialogAttivita.findViewById(R.id.edtaddtipo);
								ImageButton bttaddtipo = (ImageButton) dialogAttivita.findViewById(R.id.bttaddtipo);
								// The add-type controls of the shared layout are hidden, leaving
								// only the list of types.
								edtaddtipo.setVisibility(View.GONE);
								bttaddtipo.setVisibility(View.GONE);
								ListView listViewTipo = (ListView) dialogAttivita.findViewById(android.R.id.list);
								listViewTipo.setAdapter(adapter);
								dialogedit1.setView(dialogAttivita);
								dialogedit1.setNegativeButton(getResources().getString(R.string.annulla),new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Cancel puts the spinner back on the previous saved
												// position, or on 0 if that selection throws.
												try {
													spntipologia.setSelection(spntipologiaposizione);}
												catch (Exception ex) {
													spntipologia.setSelection(0);
												}
												dialog.dismiss();
												}
										}
										);
								dialogedit1.setPositiveButton(getResources().getString(R.string.Salva),new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												mDataSource.open();
												Log.i("TAb1 973","");
												// Writes every entry of DGen.HashTipologiaSlected to
												// the database, then saves position 1 and
												// re-queries.
												for (long key : DGen.HashTipologiaSlected.keySet()) {
													mDataSource.aggiornaSelezionato(key,DGen.HashTipologiaSlected.get(key));
												}
												spntipologiaposizione=position;
												SavePreferencesInt("spntipologiaposizione", position);
												refreshAdapter(listView1);
												dialog.dismiss();
											}
										}
										);
								dialogedit1.show();
							}
							else {
								spntipologiaposizione=position;
								SavePreferencesInt("spntipologiaposizione", position);
								refreshAdapter(listView1);
							}
						}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						Log.i("TAB1 SPINNER","NOTHING SELECT");
						refreshAdapter(listView1);
					}
				}
				);
		

		// Stores the sort position even on the first, swallowed call; later calls also refresh the
		// list.
		this.spnordinamento.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
													@Override
													public void onItemSelected(AdapterView<?> parent,View view, 
																			   int position, long id) {
														SavePreferencesInt("spnselezioneposizione", position);
														if (norefreshadapterSelection){
															norefreshadapterSelection=false;
														}
														else {
															refreshAdapter(listView1);
														}
								}
								@Override
								public void onNothingSelected(AdapterView<?> parent) {
									refreshAdapter(listView1);
								}
							}
				);
		
		this.chkricercafull.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the field and the stored preference in step with the box, then re-queries.
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()){
					ricercafull=true;
					SavePreferencesBoolean("ricercafull", true);
				}
				else {
					ricercafull=false;
					SavePreferencesBoolean("ricercafull", false);}
				refreshAdapter(listView1);
			}
		}
				);
		
		// City search and phone search are kept mutually exclusive. Checking this box while the
		// phone box is checked unchecks it, and that runs the phone listener synchronously; it
		// sees norefresh still false and refreshes. norefresh is set only afterwards, so this
		// listener then clears it and skips its own refresh, for one refresh in total. Both
		// branches store the same values; the guard is only cleared.
		this.chkcittaricerca.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (norefreshadapterricercaestesa) {
					norefreshadapterricercaestesa=false;
					SavePreferencesBoolean("ricercaestesa", isChecked);
					if (isChecked) {
						if (chkricercatelefono.isChecked()) {
							chkricercatelefono.setChecked(false);
							norefresh=true;
						}
						SavePreferencesBoolean("ricercatelefono", false);
					}
				}
				else {
					SavePreferencesBoolean("ricercaestesa", isChecked);
					if (isChecked) {
						if (chkricercatelefono.isChecked()) {
							chkricercatelefono.setChecked(false);
							norefresh=true;
						}
						SavePreferencesBoolean("ricercatelefono", false);
					}
				}
				if (norefresh==true){
			    	norefresh=false;
			    }
				else {
					refreshAdapter(listView1);
				}
				
			}
		});

		// Mirror of the city listener with the two boxes swapped, including the single-refresh
		// handling through norefresh.
		this.chkricercatelefono.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (norefreshadapterricercatelefono){
					norefreshadapterricercatelefono=false;
					SavePreferencesBoolean("ricercatelefono", isChecked);
					if (isChecked==true) {
						if (chkcittaricerca.isChecked()) {
							chkcittaricerca.setChecked(false);
							norefresh=true;
						}
						SavePreferencesBoolean("ricercaestesa", false);
					}
				}
				else {
					SavePreferencesBoolean("ricercatelefono", isChecked);
					if (isChecked==true) {
						if (chkcittaricerca.isChecked()) {
							chkcittaricerca.setChecked(false);
							norefresh=true;
						}
						SavePreferencesBoolean("ricercaestesa", false);
					}
				}
				if (norefresh==true){
			    	norefresh=false;
			    	}
			    else {
					refreshAdapter(listView1);
				}
			}
		});
		
		this.bttcancellaricerca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the text watcher, which saves the empty search and
				// refreshes unless its guard is still set.
				edtRicerca.setText("");;
				edtRicerca.setSelection(0);
				edtRicerca.setFocusable(true);

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				 // The keyboard is forced open only when the input method is not already accepting
				 // text.
				 if(imm.isAcceptingText()) {
				    } else {
				        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				    }
				edtRicerca.requestFocus();
			}
		}
		);
		
		
		// Every edit after the guarded first one saves the text and all three checkbox states,
		// then re-queries, so a query runs on each keystroke.
		this.edtRicerca.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String testoDaRicercare=edtRicerca.getText().toString();
				if (norefreshadapterString){
					norefreshadapterString=false;
				}
				else {
					SavePreferencesString("stringadiricerca", testoDaRicercare);
					SavePreferencesBoolean("ricercaestesa", chkcittaricerca.isChecked());
					SavePreferencesBoolean("ricercatelefono",chkricercatelefono.isChecked());
					SavePreferencesBoolean("ricercafull",chkricercafull.isChecked());
					refreshAdapter(listView1);
				}
			}
		}
				);

		new posizioneGps();
		mAdapter = new posizioneGPSadapter(getActivity(),
				R.layout.custum_row_view_listview, null,vaiANotaTabs,onGoingToMapsListener,mylocation);
		// mDataSource is closed after setup; onResume opens it again before the first query.
		mDataSource.close();
		// Keeps the keyboard hidden when the window gains focus, even if the search field has
		// focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The instance survives configuration changes, so fields such as mylocation, the two maps
		// and the guard flags keep their values across rotation.
		setRetainInstance(true);
	}
	
	/**
	 * Asks whether to open the location source settings; the dialog cannot be cancelled, so the
	 * user must pick yes or no.
	 */
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getActivity().getResources().getString(R.string.GPS_non_attivo))
		.setCancelable(false)
		.setPositiveButton(getActivity().getResources().getString(R.string.si),new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,final int id) {
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		})
		.setNegativeButton(getActivity().getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog,final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * One-time migration flags, loaded and cleared in LoadPreferences.
	 */
	public boolean aggiornaDataBase;
	public boolean aggiornaDataBase1;
	public boolean aggiornaDataBase2;
	/**
	 * Day number, in DGen.giorniAttivita units, that LoadPreferences compares with today.
	 */
	public long giornoUltimoAggiornamento;
	/**
	 * Alarm start and end in milliseconds for the activity dialog; allarmeSuData keeps them on the
	 * dialog's date, and the time pickers keep the start no later than the end.
	 */
	long allarmeInizio;
	long allarmeFine;
	/**
	 * Hour and minute last chosen for the alarm start and end, used as the initial values of the
	 * time pickers.
	 */
	int oraInizio;
	int minutoInizio;
	int oraFine;
	int minutoFine;

	/**
	 * Makes sure at least one type exists, then copies every type's selection flag into
	 * DGen.HashTipologiaSlected keyed by type id; mDataSource must be open.
	 */
	public void creaHasmMapSeleziona() {
		int numeroTipologia= mDataSource.getAlltipologia().size();
		if (numeroTipologia==0) {
			mDataSource.addTipologia(getString(R.string.tipotipologiainiziale), DGen.coloreTipologiaDefault ,0);
		}
		List<Tipologia> elencoTipo=mDataSource.getAlltipologiaordinata(crescente);
		for (int i=0;i<elencoTipo.size();i++) {
			DGen.HashTipologiaSlected.put(elencoTipo.get(i).getpIdTipologia(), elencoTipo.get(i).getpSelezionaTipologia());
		}
	}
	
	/**
	 * Inflates the layout, binds every widget later code uses and starts location updates, so it
	 * must run before onActivityCreated. The fragment registers itself for the fine-accuracy
	 * provider at 0 ms and 0 m, and for GPS every 5000 ms or 50 m when GPS is enabled.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		Log.i("TAB1","ON CREATE11111111111111111111");
		getActivity().invalidateOptionsMenu();
		final int orientation = getResources().getConfiguration().orientation;
		// Portrait is derived from the current configuration each time the view is created.
		portrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
		SavePreferencesBoolean("fragment4",true);
	
		View myFragmentView = inflater.inflate(R.layout.fragment1_list_place_layout, container, false);
		ListView lv= (ListView) myFragmentView.findViewById(android.R.id.list);
		edtRicerca=(EditText) myFragmentView.findViewById(R.id.edtricercafr1);
		chkcittaricerca=(CheckBox) myFragmentView.findViewById(R.id.chkcittafr1);
		chkricercafull=(CheckBox) myFragmentView.findViewById(R.id.chkfullfr1);
		chkricercatelefono=(CheckBox) myFragmentView.findViewById(R.id.chktel);
		spnordinamento=(Spinner) myFragmentView.findViewById(R.id.spinnerordinamento);
		bttcancellaricerca=(ImageButton) myFragmentView.findViewById(R.id.bttdeletericerca);
		spntipologia=(Spinner) myFragmentView.findViewById(R.id.FR1spntipologia);
		spnMesi=(Spinner) myFragmentView.findViewById(R.id.spnmesi);
		bttsearch=(ImageButton) myFragmentView.findViewById(R.id.bttsearch);
		lltohide=(LinearLayout) myFragmentView.findViewById(R.id.lltohide);
		bttcrono=(ImageButton) myFragmentView.findViewById(R.id.bttcrono);
		bttMailing=(ImageButton) myFragmentView.findViewById(R.id.bttMailingLIst);

		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean enabled = service.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
        Criteria criteria = new Criteria();
        criteria.setAccuracy( Criteria.ACCURACY_FINE );
  		provider = locationManager.getBestProvider( criteria, false );
        service.requestLocationUpdates( provider, 0, 0, this );
        // With a fresh and precise GPS fix the best provider's last location is used, otherwise
        // the network provider's.
        if (segnalegpsvalido()==true) mylocation=locationManager.getLastKnownLocation(provider);
        else mylocation=service.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
 		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 50, this);
		}
		
		// Reports the list screen to analytics each time the view is created.
		DAnalytics.trackElenco(getActivity().getApplication());

		return myFragmentView;
			
	};
	
	
	
	// prima del resume DB
	@Override
	public void onResume() {
		// Reopens the database, asks for updates every 400 ms or 1 m, reloads preferences and
		// writes them back into the widgets. The guard flags are set to true first, so the
		// listener calls caused by these writes only clear them; one explicit refresh then runs,
		// and the scroll position saved in onPause is restored.
		Log.i("TAB1 ON RESUME","ON RESUME");

		super.onResume();
		mDataSource.open();
		locationManager.requestLocationUpdates(provider, 400, 1, this);
		LoadPreferences();
		norefreshadapterString=true;
		norefreshadapterricercaestesa=true;
		norefreshadapterricercatelefono=true;
		norefreshadapterString=true;
		edtRicerca.setText(stringadiricerca);
		chkcittaricerca.setChecked(ricercaestesa);
		chkricercatelefono.setChecked(ricercatelefono);
		chkricercafull.setChecked(ricercafull);
		// The type spinner gets a fresh adapter here, so its first selection callback is swallowed
		// as well.
		norefreshadapterTipologia=true;
		TipologiaRefreshSpinner(spntipologia);
		spnordinamento.setSelection(spnselezioneposizione);
		try {
			spntipologia.setSelection(spntipologiaposizione);}
		catch (Exception ex) {
			spntipologia.setSelection(0);
		}
		mDataSource.open();

		refreshAdapter(listView1);
		mDataSource.open();

		// Reapplies the first visible row and its pixel offset that onPause stored in DGen's
		// static fields.
		listView1.setSelectionFromTop(DGen.indiceListview, DGen.topListview1);
    	
 	}

	
	/**
	 * Unregisters the GPS check listener from segnalegpsvalido; exceptions are ignored, so a call
	 * before the listener exists or a repeated call has no further effect.
	 */
	public void stopgps() {
 		LocationManager locationmanagergps = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
 		try {
			locationmanagergps.removeUpdates(verificaGps);
		}
		catch (Exception ex) {
		}
	}

	// in pausa DB
	@Override
	public void onPause() {
		// Saves the scroll state first, while the list still has its children, then closes the
		// database and removes every location listener.
		super.onPause();
		View v = listView1.getChildAt(0);
		DGen.indiceListview=listView1.getFirstVisiblePosition();
		// Offset of the first visible row from the list's top padding. Example: a child top of -30
		// px with 8 px padding stores -38, and setSelectionFromTop places the row back 38 px above
		// the padding edge.
		DGen.topListview1 = (v == null) ? 0 : (v.getTop() - listView1.getPaddingTop());
		mDataSource.close();
		Log.i("omPauseFR1","OnPause");
		stopgps();
		locationManager.removeUpdates(this);
		try {
			service.removeUpdates(this);
		} catch (Exception ex) {
		}
	}

	// inizio
	@Override
	public void onStart() {
		// Paired with reportActivityStop in onStop so analytics sees both ends of the visit.
		super.onStart();
		// Report the activity start to analytics
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	// stop
	 @Override
	 public void onStop() {
	 // Closes the database and removes every location listener, the same as onPause, then ends the
	 // analytics visit.
	 super.onStop();
	 mDataSource.close();
		Log.i("omStopFR1","STOP");
	 stopgps();
	 locationManager.removeUpdates(this);
		 try {
			 service.removeUpdates(this);}
		 catch (Exception ex){
		 }
	 // Stop the analytics tracking
	 GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	 }

	// distruzione
	@Override
	public void onDestroy() {
		// Removes the location listeners and closes the database, checking mDataSource for null
		// because it is created only in onActivityCreated.
		locationManager.removeUpdates(this);
		super.onDestroy();
		if (mDataSource != null) {
			mDataSource.close();
		}
		stopgps();
		Log.i("onDestroyFR1","onDestroy");
 		try {
			service.removeUpdates(this);}
		catch (Exception ex){
		}
	}



	/**
	 * Opens the store page of the paid key; if no activity handles the market URI, nothing
	 * happens.
	 */
	public void openMarketApplicazionePagamento() {
		Uri uri = Uri.parse(linkMarketPagamento);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			getActivity().startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
		}
	}

    /**
     * Prompt that cannot be cancelled, shown when a free user's result reaches the row limit; the
     * buy button closes it and opens the store page.
     */
    public void dialogbuy(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getResources().getString(R.string.limiteapplicazione))
                .setCancelable(false)
                .setPositiveButton(getActivity().getResources().getString(R.string.acquista),new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,final int id) {
                        dialog.cancel();
                        openMarketApplicazionePagamento();
                    }
                })
                .setNegativeButton(getActivity().getResources().getString(R.string.Annulla),new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,final int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

	/**
	 * Appends the first speech result, with a leading space, to the name or note field according
	 * to the request code; cancelled or empty results leave the fields unchanged. alertunico is
	 * stored as false on every result, whatever the request code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SavePreferencesBoolean("alertunico",false);
		switch (requestCode) {
		case RESULT_SPEECH_NOME: {
			if (resultCode == Activity.RESULT_OK && null != data) {
				ArrayList<String> text = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				edtnome.append(" "+text.get(0));
			}
		}
			break;
		case RESULT_SPEECH_MEMO: {
			if (resultCode == Activity.RESULT_OK && null != data) {
				ArrayList<String> text = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				edtnote.append(" "+text.get(0));
			}
		}
			break;
		}
	}

    /**
     * Bound by salvaneipreferiti; onActivityResult writes into them, so they must be bound before
     * a speech result arrives.
     */
    public EditText edtnome;
	public EditText edtnote;
    /**
     * Inflates the client entry layout and wires its two microphone buttons to start free-form
     * US-English speech recognition with the name or note request code. A device without a
     * recognizer raises ActivityNotFoundException, which is caught, so the tap does nothing.
     */
    public void salvaneipreferiti(double latitudinepreferito,
												double longitudinePreferito,boolean refreshadapter) {

		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(getString(R.string.inseriscicliente));
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.edit_text_dialog, null);
		ImageButton bttrecnome = (ImageButton) v.findViewById(R.id.imgbttrecnome);
		ImageButton bttrecdes = (ImageButton) v.findViewById(R.id.imgbttrexnote);
		edtnome = (EditText) v.findViewById(R.id.edt_info_dialognome);
		edtnote = (EditText) v.findViewById(R.id.edt_info_dialognote);
		bttrecnome.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"en-US");
				try {
					startActivityForResult(intent, RESULT_SPEECH_NOME);
				} catch (ActivityNotFoundException a) {
				}
			}
		});
		bttrecdes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"en-US");
				try {
					startActivityForResult(intent, RESULT_SPEECH_MEMO);
				} catch (ActivityNotFoundException a) {
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Records the value 4 under fragmentChiamato in the saved state.
		outState.putInt("fragmentChiamato", 4);
	 }

	/**
	 * Client id and date of the open activity dialog, shared with its listeners and with
	 * allarmeSuData.
	 */
	public long idCliente;
	public long datainmillisdialog;

	/**
	 * Combines the calendar day of datainmillisdialog with the hour and minute of orario; seconds
	 * and milliseconds come from datainmillisdialog. Example: a dialog date at 09:12:45 and an
	 * orario at 14:30 on another day give the dialog's day at 14:30:45.
	 */
	private long allarmeSuData(long orario) {
		Calendar o = Calendar.getInstance();
		o.setTimeInMillis(orario);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(datainmillisdialog);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), o.get(Calendar.HOUR_OF_DAY), o.get(Calendar.MINUTE));
		return c.getTimeInMillis();
	}


	
	/**
	 * Shows the add or edit dialog for one client activity. With nuovaAttivita true the date
	 * starts at now and the activity is inserted; otherwise the stored activity is loaded and
	 * updated by id. Save stores and closes, while the neutral button stores and reopens an empty
	 * dialog for the same client. Both check DLock, may update the client's last-activity fields
	 * when the activity is done, and add an alarm when asked.
	 */
	public void aggiungiModificaAttivita(final Attivita attivita,Boolean nuovaAttivita) {
		Log.i("ADD ATTIVITA2", "ADD ATTIVITA/");
		idCliente = attivita.getpIdCliente();
		if (nuovaAttivita) {
			datainmillisdialog = System.currentTimeMillis();
		} else {
			datainmillisdialog = attivita.getpDataAttivita();
		}
		AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
		dialogedit1.setTitle(getString(R.string.attivita));
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogAttivita = inflater.inflate(R.layout.custum_row_view_attivita_dialog, null);
		dialogedit1.setView(dialogAttivita);
		EditText edtdescrizione = (EditText) dialogAttivita.findViewById(R.id.edtattivitadialog);
		final TextView txtdatadialog = (TextView) dialogAttivita.findViewById(R.id.txtattivitadataadialog);
		final ImageButton bttcalendar = (ImageButton) dialogAttivita.findViewById(R.id.bttcalendardialog1);
		final Spinner spnTipoAttivita = (Spinner) dialogAttivita.findViewById(R.id.spntipoattivita);
		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, DGen.tipoAttivita);
		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnTipoAttivita.setAdapter(dataAdapter1);
		final CheckBox chkDoneDialog = (CheckBox) dialogAttivita.findViewById(R.id.chkattivitafattadialog);
		final TableLayout rowInizio = (TableLayout) dialogAttivita.findViewById(R.id.tableTime);


		final CheckBox chkAllarme = (CheckBox) dialogAttivita.findViewById(R.id.chkallarme);
		final TextView txtinizio = (TextView) dialogAttivita.findViewById(R.id.txtinizioallarme);
		final TextView txtFine = (TextView) dialogAttivita.findViewById(R.id.txtendallarme);

		// Alarm times start at the current hour and minute on the dialog's date, with the end
		// equal to the start.
		Calendar cal = Calendar.getInstance();
		allarmeInizio = allarmeSuData(cal.getTimeInMillis());
		allarmeFine = allarmeInizio;
		oraInizio = cal.get(Calendar.HOUR_OF_DAY);
		minutoInizio = cal.get(Calendar.MINUTE);
		oraFine = cal.get(Calendar.HOUR_OF_DAY);
		minutoFine = cal.get(Calendar.MINUTE);



		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(datainmillisdialog);
		cal1.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DATE), oraInizio, minutoInizio);
		txtinizio.setText(DGen.restituisciOra(getActivity(), cal1.getTimeInMillis()));
		txtinizio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("TAB5 CLICCK INIZIO", oraInizio + "/" + minutoInizio + "/");

				// A start later than the end moves the end up to it.
				TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						oraInizio = hourOfDay;
						minutoInizio = minute;
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(datainmillisdialog);
						cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), oraInizio, minutoInizio);
						txtinizio.setText(DGen.restituisciOra(getActivity(), cal.getTimeInMillis()));
						allarmeInizio=cal.getTimeInMillis();
						if (allarmeInizio>allarmeFine) {
							allarmeFine=allarmeInizio;
							txtFine.setText(DGen.restituisciOra(getActivity(), allarmeFine));
						}
					}
				};
				TimePickerDialog tp = new TimePickerDialog(getActivity(), timeSetListener, oraInizio, minutoInizio, true);
				tp.show();
			}
		});

		txtFine.setText(DGen.restituisciOra(getActivity(), cal1.getTimeInMillis()));
		txtFine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("TAB5 CLICCK INIZIO", oraFine + "/" + minutoFine + "/");

				// An end earlier than the start moves the start down to it. Example: with start
				// 10:00, a new end of 09:30 sets both to 09:30.
				TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						oraFine = hourOfDay;
						minutoFine = minute;
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(datainmillisdialog);
						cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), oraFine, minutoFine);
						txtFine.setText(DGen.restituisciOra(getActivity(), cal.getTimeInMillis()));
						allarmeFine=cal.getTimeInMillis();
						if (allarmeFine<allarmeInizio) {
							allarmeInizio=allarmeFine;
							txtinizio.setText(DGen.restituisciOra(getActivity(), allarmeInizio));
						}
					}
				};
				TimePickerDialog tp = new TimePickerDialog(getActivity(), timeSetListener, oraFine, minutoFine, true);
				tp.show();
			}
		});



		// The time rows show only while the alarm box is ticked, and an alarm is added on save
		// only if it is ticked.
		chkAllarme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (((CheckBox) v).isChecked()) {
					rowInizio.setVisibility(View.VISIBLE);
				} else {
					rowInizio.setVisibility(View.GONE);
				}
			}
		});

		// The date text and the calendar button open the same date picker with the same save
		// logic.
		txtdatadialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(
						getActivity());
				dialogedit1.setTitle(getString(R.string.dataAttivita));
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View dialogAttivita = inflater.inflate(	R.layout.date_picker_dialog, null);
				final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
				datePicker.setSpinnersShown(false);
				datePicker.setCalendarViewShown(true);
				if (nuovaAttivita == false) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(datainmillisdialog);
					datePicker.updateDate(c.get(Calendar.YEAR),	c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				}
				dialogedit1.setView(dialogAttivita);

				dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Calendar.getInstance keeps the current time of day, so the
								// stored date carries now's hour and minute.
								Calendar c = Calendar.getInstance();
								c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
								txtdatadialog.setText(DGen.restituisciData(getActivity(), c.getTimeInMillis(), false));
								datainmillisdialog = c.getTimeInMillis();
								// Both alarm times move onto the new day and keep their hour and
								// minute.
								allarmeInizio = allarmeSuData(allarmeInizio);
								allarmeFine = allarmeSuData(allarmeFine);
								// A date more than one hour (3600000 ms) in the future unticks
								// done; any other date ticks it. Example: tomorrow becomes not
								// done, earlier today stays done.
								if (datainmillisdialog > (System.currentTimeMillis() + 3600000)) {
									chkDoneDialog.setChecked(false);
								} else {
									chkDoneDialog.setChecked(true);
								}
								dialog.dismiss();
 							}
						}
				);
				dialogedit1.show();
			}
		});

 		// Editing fills in the saved date, description, done state and type; a new activity starts
 		// as done with today's date.
 		if (!nuovaAttivita) {
 			txtdatadialog.setText(DGen.restituisciData(getActivity(), datainmillisdialog, false));
			edtdescrizione.setText(attivita.getpDescrizioneAttivita());
			if (attivita.getpFattaAttivita() == 0) {
				chkDoneDialog.setChecked(false);
			}
            else {
				chkDoneDialog.setChecked(true);
			}
            spnTipoAttivita.setSelection(attivita.getpTipoAttivita());
 		}
        else {
			chkDoneDialog.setChecked(true);
			txtdatadialog.setText(DGen.restituisciData(getActivity(),datainmillisdialog, false));
		}

		bttcalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
				dialogedit1.setTitle(getString(R.string.dataAttivita));
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View dialogAttivita = inflater.inflate(R.layout.date_picker_dialog, null);
				final DatePicker datePicker = (DatePicker) dialogAttivita.findViewById(R.id.datePicker1);
				datePicker.setSpinnersShown(false);
				datePicker.setCalendarViewShown(true);
				if (!nuovaAttivita) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(datainmillisdialog);
					datePicker.updateDate(c.get(Calendar.YEAR),	c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				}
				dialogedit1.setView(dialogAttivita);

				dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Calendar c = Calendar.getInstance();
								c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
								txtdatadialog.setText(DGen.restituisciData(getActivity(), c.getTimeInMillis(), false));
								datainmillisdialog = c.getTimeInMillis();
								allarmeInizio = allarmeSuData(allarmeInizio);
								allarmeFine = allarmeSuData(allarmeFine);
								if (datainmillisdialog > (System.currentTimeMillis() + 3600000)) {
									chkDoneDialog.setChecked(false);
								} else {
									chkDoneDialog.setChecked(true);
								}
								dialog.dismiss();
								
							}
						}
				);
				dialogedit1.show();
			}
		});
		
		dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {	
				dialog.dismiss();}});
		
		// Save-and-add: it stores the activity like Save, then reopens the dialog for another new
		// activity of the same client.
		dialogedit1.setNeutralButton(getResources().getString(R.string.salvaaggiungi),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String tdescrizione = edtdescrizione.getText().toString();
 				int attivitaFatta;
				if (chkDoneDialog.isChecked()) {
					attivitaFatta = 1;
				} else {
					attivitaFatta = 0;}
				Log.i("TAB7 TODO 299",DGen.restituisciData(getActivity(), datainmillisdialog, false)+"____"+ attivitaFatta);
				// Example: an activity 45 days before today gives (day - today) / 30 = -45 / 30 =
				// -1 after integer truncation; one 20 days ahead gives 0.
				long giorniAttivita=DGen.giorniAttivita(datainmillisdialog);
				long giornoOggi=DGen.giorniAttivita(System.currentTimeMillis());
 				int mesiPassati=(int) ((giorniAttivita-giornoOggi)/30);
				// When DLock.isLocked is true nothing is written and the lock dialog appears
				// instead.
				if (DLock.isLocked==false) {
					DGen.databaseAggiornato(getActivity());
					if (nuovaAttivita) {
						mDataSource.open();
						int tipoAttivita=spnTipoAttivita.getSelectedItemPosition();
						Log.i("IDcliente 1909",idCliente+"");
						mDataSource.addattivita(idCliente, -1, -1, datainmillisdialog, 0, tdescrizione, attivitaFatta,tipoAttivita,"");

						posizioneGps nt = mDataSource.getCliente(idCliente);
						long dataUltimaAttivita=mDataSource.getMaxdataAttivita(idCliente);
						// The client's date fields are overwritten only when the new activity is
						// done and its date is not earlier than the latest one that
						// getMaxdataAttivita returns after the insert.
						if (datainmillisdialog>=dataUltimaAttivita) {
							if (attivitaFatta==1) {
								mDataSource.aggiornaClienteDaItem(nt.getpId(),nt.getpTipo(),nt.getpNome(),System.currentTimeMillis(),nt.getpLatitudine(), nt.getpLongitudine(), nt.getpMemo(), nt.getpInidirizzo(), nt.getpCitta(), nt.getpDistanza(), nt.getpPrecisione(), null, nt.getpCap(), nt.getpProvincia(), nt.getpTelefono(), nt.getpFax(), nt.getpSito(), nt.getpNazione(), datainmillisdialog, giorniAttivita,mesiPassati, nt.getpFree1(),nt.getpFree2(), nt.getpFree3(),nt.getpFree4(), tipoAttivita, nt.getpSpare1(),nt.getpSpare2(),nt.getpSpare3(),nt.getpSpare4(),nt.getpFree5(),nt.getpFree6(),nt.getpFree7(),nt.getpFree8());
							}
						}


						if (chkAllarme.isChecked()) {
							DGen.aggiungiAllarmeDirettamente(getActivity(), nt.getpNome(), nt.getpTelefono() + " - " + tdescrizione, nt.getpInidirizzo() + " - " + nt.getpCitta(), allarmeInizio, allarmeFine, false, true);
						}

					} else {

						mDataSource.open();
						int tipoAttivita=spnTipoAttivita.getSelectedItemPosition();
						mDataSource.aggiornaAttivitaDaItem(attivita.getpIdAttivita(),attivita.getpIdCliente(), -1, -1, datainmillisdialog,	0, tdescrizione, attivitaFatta,tipoAttivita,"");

						posizioneGps nt = mDataSource.getCliente(attivita.getpIdCliente());
						long dataUltimaAttivita=mDataSource.getMaxdataAttivita(nt.getpId());
						Log.i("TAB7 TODO 326",DGen.restituisciData(getActivity(), datainmillisdialog, false)+"__"+DGen.restituisciData(getActivity(), nt.getpDataInMillis(), false)+"__"+attivitaFatta);
						// For an edit, a done activity updates the client with the latest activity
						// date from getMaxdataAttivita rather than with the edited date.
						if (attivitaFatta==1) {
							mDataSource.aggiornaClienteDaItem(nt.getpId(),nt.getpTipo(),nt.getpNome(),System.currentTimeMillis(),nt.getpLatitudine(), nt.getpLongitudine(), nt.getpMemo(), nt.getpInidirizzo(), nt.getpCitta(), nt.getpDistanza(), nt.getpPrecisione(), null, nt.getpCap(), nt.getpProvincia(), nt.getpTelefono(), nt.getpFax(), nt.getpSito(), nt.getpNazione(), dataUltimaAttivita, giorniAttivita,mesiPassati, nt.getpFree1(),nt.getpFree2(), nt.getpFree3(),nt.getpFree4(), tipoAttivita, nt.getpSpare1(),nt.getpSpare2(),nt.getpSpare3(),nt.getpSpare4(),nt.getpFree5(),nt.getpFree6(),nt.getpFree7(),nt.getpFree8());
						}
						if (chkAllarme.isChecked()) {
							DGen.aggiungiAllarmeDirettamente(getActivity(),nt.getpNome(),nt.getpTelefono() + " - " + tdescrizione,nt.getpInidirizzo() + " - " + nt.getpCitta(),allarmeInizio,allarmeFine,false,true);
						}
					}
				}
				else {
					DLock.dialogLocked(getActivity());
				}
				try {
				// Any exception from closing is ignored, so a database that is already closed does
				// not stop the dialog from finishing.
				mDataSource.close();} catch (Exception ex){}
				dialog.dismiss();
				// Reopens the dialog in new mode; passing the same attivita keeps its client id.
				aggiungiModificaAttivita(attivita,true);					
				refreshAdapter(listView1);
			}	
			}
		);

		// Plain save: the same storage rules as the neutral button, then the dialog closes and the
		// list re-queries.
		dialogedit1.setPositiveButton(getResources().getString(R.string.Salva),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String tdescrizione = edtdescrizione.getText().toString();
				int attivitaFatta;
				if (chkDoneDialog.isChecked()) {
					attivitaFatta = 1;
				} else {
					attivitaFatta = 0;
				}
				long giorniAttivita=DGen.giorniAttivita(datainmillisdialog);
				long giornoOggi=DGen.giorniAttivita(System.currentTimeMillis());
				int mesiPassati=(int) ((giorniAttivita-giornoOggi)/30);
				if (DLock.isLocked==false) {
					DGen.databaseAggiornato(getActivity());
					if (nuovaAttivita) {
						mDataSource.open();
						int tipoAttivita=spnTipoAttivita.getSelectedItemPosition();
						mDataSource.addattivita(idCliente, -1, -1, datainmillisdialog,0, tdescrizione, attivitaFatta,tipoAttivita,"");
						posizioneGps nt = mDataSource.getCliente(idCliente);
						long dataUltimaAttivita=mDataSource.getMaxdataAttivita(idCliente);
                        Log.i("ADD ATTIVITA0","ADD ATTIVITA/"+attivitaFatta+"/"+DGen.restituisciData(getActivity(), dataUltimaAttivita,false)+"___"+DGen.restituisciData(getActivity(), datainmillisdialog,false));
                        if (datainmillisdialog>=dataUltimaAttivita) {
                            if (attivitaFatta == 1) {
                                Log.i("ADD ATTIVITA1","ADD ATTIVITA/"+DGen.restituisciData(getActivity(), dataUltimaAttivita,false)+"____"+DGen.restituisciData(getActivity(), datainmillisdialog,false));
                                mDataSource.aggiornaClienteDaItem(nt.getpId(), nt.getpTipo(), nt.getpNome(), System.currentTimeMillis(), nt.getpLatitudine(), nt.getpLongitudine(), nt.getpMemo(), nt.getpInidirizzo(), nt.getpCitta(), nt.getpDistanza(), nt.getpPrecisione(), null, nt.getpCap(), nt.getpProvincia(), nt.getpTelefono(), nt.getpFax(), nt.getpSito(), nt.getpNazione(), datainmillisdialog, giorniAttivita, mesiPassati, nt.getpFree1(), nt.getpFree2(), nt.getpFree3(), nt.getpFree4(), tipoAttivita, nt.getpSpare1(), nt.getpSpare2(), nt.getpSpare3(), nt.getpSpare4(), nt.getpFree5(), nt.getpFree6(), nt.getpFree7(), nt.getpFree8());
                            }
                        }
						if (chkAllarme.isChecked()) {DGen.aggiungiAllarmeDirettamente(getActivity(),nt.getpNome(),nt.getpTelefono() + " - " + tdescrizione,nt.getpInidirizzo() + " - " + nt.getpCitta(),allarmeInizio,allarmeFine,false,true);}
					} else {
						mDataSource.open();
						int tipoAttivita=spnTipoAttivita.getSelectedItemPosition();
						mDataSource.aggiornaAttivitaDaItem(attivita.getpIdAttivita(),attivita.getpIdCliente(), -1, -1, datainmillisdialog,0, tdescrizione, attivitaFatta,tipoAttivita,"");

						posizioneGps nt = mDataSource.getCliente(idCliente);
						long dataUltimaAttivita=mDataSource.getMaxdataAttivita(nt.getpId());
						Log.i("ADD ATTIVITA2","ADD ATTIVITA/"+DGen.restituisciData(getActivity(), dataUltimaAttivita,false)+"/"+DGen.restituisciData(getActivity(), datainmillisdialog,false));
						if (attivitaFatta==1) {
							mDataSource.aggiornaClienteDaItem(nt.getpId(),nt.getpTipo(),nt.getpNome(),System.currentTimeMillis(),nt.getpLatitudine(), nt.getpLongitudine(), nt.getpMemo(), nt.getpInidirizzo(), nt.getpCitta(), nt.getpDistanza(), nt.getpPrecisione(), null, nt.getpCap(), nt.getpProvincia(), nt.getpTelefono(), nt.getpFax(), nt.getpSito(), nt.getpNazione(), dataUltimaAttivita, giorniAttivita,mesiPassati, nt.getpFree1(),nt.getpFree2(), nt.getpFree3(),nt.getpFree4(), tipoAttivita, nt.getpSpare1(),nt.getpSpare2(),nt.getpSpare3(),nt.getpSpare4(),nt.getpFree5(),nt.getpFree6(),nt.getpFree7(),nt.getpFree8());
						}
						Log.i("TAB5 AGGIORNA","_____________sdsfsd/"+chkAllarme.isChecked());

						if (chkAllarme.isChecked()) {
							DGen.aggiungiAllarmeDirettamente(getActivity(),nt.getpNome(),nt.getpTelefono() + " - " + tdescrizione,nt.getpInidirizzo() + " - " + nt.getpCitta(),allarmeInizio,allarmeFine,false,true);
						}
					}
				}
				else {
					DLock.dialogLocked(getActivity());
				}
				try {
					mDataSource.close();} catch (Exception ex){}
				dialog.dismiss();
				refreshAdapter(listView1);
 			}
 		}
		);
		dialogedit1.show();
	}

	/**
	 * Callbacks of the fragment's own registration; positions are read from last known locations
	 * instead of from these callbacks.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
