/*
 * Drives the screen that enters a new customer record or edits an existing one, keeping the form,
 * the database, location services and the hosting activity in step. onAttach requires the activity
 * to implement the three callback interfaces. The id given to visualizzaCliente is read in
 * onResume, which loads that record into the form when it is zero or more; since a long field
 * starts at 0, a negative id is what selects insert mode. onCreateView builds the form, fills the
 * type spinner and its two position/id maps, and registers for location updates. Saving goes
 * through saveCustomer, which inserts after the user picks a coordinate source, or updates in
 * place; both paths end in chiudiAggiungiCliente, which updates history, notifies the activity and
 * removes the fragment.
 */
package it.drd.uuultimatemyplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.drd.genclienti.Cronologia;
import it.drd.genclienti.DLock;
import it.drd.genclienti.Tipologia;
import it.drd.genclienti.posizioneGps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 *         Questo fragment gestisce l'inserimento del cliente
 * 
 */
public class TabFragment6addCliente extends Fragment implements
		LocationListener {

	/**
	 * Set in onActivityCreated and used by the dialogs, the Geocoder and DLock.dialogLocked, so
	 * those paths rely on that callback having run.
	 */
	Context context;
	/**
	 * Id of the record being edited. Negative means a new record; onResume sets it to -1 when
	 * loading fails, and an insert replaces it with the id returned by addCliente.
	 */
	long idClientePassato;
	/**
	 * Form inputs whose text saveCustomer reads. Latitude and longitude are typed as text and
	 * parsed with DGen.StringToDouble.
	 */
	EditText tedtnome, tedtCAP, tedtcitta, tedtnota, tedtindirizzo, tedtPR,tedtNazione, tedttel,tedtfax,tedtwww, tedtlati,tedtlongi;
	ImageButton tbttmappa11, tbttcoordinate11, tbtttele, tbttfax, tbttmail,
			tbttcancella11, tbttsalva11, tbttcronologia11, tbttsalvaContatti,
			tbttsharetel, tbttsharefax, tbttmostra1, tbttshareCoordinate, tbttDatiFInanziari,tbttSedisecondarie;
	/**
	 * Labels for the eight user-defined fields, filled from DGen.hashProprieta keys 1 to 8.
	 */
	public TextView txtfree1, txtfree2,  txtfree3, txtfree4, txtfree5,txtfree6,txtfree7,txtfree8;
	/**
	 * Values of the eight user-defined fields, loaded in onResume and written as free1 to free8
	 * when saving.
	 */
	public EditText edtfree1, edtfree2,  edtfree3,edtfree4,edtfree5,edtfree6,edtfree7,edtfree8;
	/**
	 * Set from the current configuration in onCreateView; only the button bar visibility depends
	 * on it, while the other branches test DGen.portrait.
	 */
	public boolean portrait;
	
	/**
	 * The location manager and the best fine-accuracy provider name, set in onCreateView and
	 * reused in onResume and the stop methods.
	 */
	private LocationManager locationManager;
	private String provider;
	/**
	 * Last known position read in onCreateView, from the chosen provider when segnalegpsvalido is
	 * true and from "network" otherwise.
	 */
	public Location mylocation;
	/**
	 * In-memory copy of the record shown in the form; onResume replaces it, each save rewrites its
	 * fields, and chiudiAggiungiCliente passes it to history and to the activity callbacks.
	 */
	public posizioneGps cliente;
	/**
	 * Replaced in TipologiaRefreshSpinner and in onResume; the lifecycle methods and the save
	 * paths call open and close on whichever instance is current.
	 */
	DataSource mDataSource ;
	Spinner tspntipologia_new;
	/**
	 * Type id to spinner position, keys and values both stored as strings. For a sorted list [id
	 * 7, id 3] this holds {"7":"0","3":"1"}; onResume uses it to select the saved type.
	 */
	public HashMap<String, String> HashTipologiaIDtoList = new HashMap<String, String>();
	/**
	 * Spinner position to type id, the inverse of the map above: {"0":"7","1":"3"} for the same
	 * list. saveCustomer uses it to turn the selected position into the stored type id.
	 */
	public HashMap<String, String> HashTipologiaListtoID = new HashMap<String, String>();
	CheckBox chkCliente;
	
	
	
	// variabile di appoggio per il gps
	public LocationListener verificaGps;

	/**
	 * Callbacks taken from the hosting activity in onAttach; chiudiAggiungiCliente calls
	 * refreshListView and visualizzaNotaTabs after a save.
	 */
	public AggiornaListaClienti aggiornaLista;
	public VaiANota vaiANota;
	public VaiANotaTabs vaiANotaTabs;
    /**
     * Sort order passed to getAlltipologiaordinata when the spinner is filled.
     */
    public String crescente = "ASC";
    

	public TabFragment6addCliente() {
		// Constructor empty required
	}

	/**
	 * Only stores the id; the record is read from the database in onResume, not here.
	 */
	public void visualizzaCliente(long idCliente) {
		this.idClientePassato = idCliente;
	}

	/**
	 * Implemented by the hosting activity to reload its customer list after a save.
	 */
	public interface AggiornaListaClienti {
		void refreshListView();
	}

	/**
	 * Implemented by the hosting activity to show a single record; onAttach requires it.
	 */
	public interface VaiANota {
		void visualizzaNota(posizioneGps i);

	}

	/**
	 * Implemented by the hosting activity to show a saved record in its tabbed view.
	 */
	public interface VaiANotaTabs {
		void visualizzaNotaTabs(posizioneGps i);

	}

	/**
	 * Each cast fails fast: an activity lacking any of the three interfaces makes attach throw
	 * ClassCastException with the activity's name in the message.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			vaiANota = (VaiANota) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement vaiANota");
		}

		try {
			aggiornaLista = (AggiornaListaClienti) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement aggiornaLista");
		}
		
		try {
			vaiANotaTabs = (VaiANotaTabs) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement vaiANota");
		}

	}

	public void LoadPreferences() {
		Context context = getActivity();
		PreferenceManager
				.getDefaultSharedPreferences(context);

	}

	

	/**
	 * Opens its own DataSource, reads the types in crescente order, fills both maps and the
	 * adapter in list order, then closes. The maps are not cleared first, so keys from an earlier
	 * call stay and equal keys are overwritten.
	 */
	@SuppressWarnings("deprecation")
	public void TipologiaRefreshSpinner(Spinner tspntipologia) {
		mDataSource = new DataSource(getActivity());
		mDataSource.open();
		List<Tipologia> elencotiplogia = mDataSource
				.getAlltipologiaordinata(crescente);

		int numerotipi = elencotiplogia.size();
		String[] tipologieInElenco = new String[numerotipi];
		for (int i = 0; i < numerotipi; i++) {
			// Position i and the type id are stored both ways as strings, so lookups must use "" +
			// value keys.
			HashTipologiaIDtoList.put("" + elencotiplogia.get(i).getpIdTipologia(), "" + i);
			HashTipologiaListtoID.put("" + i, ""+ elencotiplogia.get(i).getpIdTipologia());
			tipologieInElenco[i] = elencotiplogia.get(i)
					.getpDescrizioneTipologia().toString();
		}

		// Spinner positions match list indexes, which is what the position keys in the maps rely
		// on.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
		                        (getActivity(), android.R.layout.simple_spinner_dropdown_item, tipologieInElenco);
		tspntipologia.setAdapter(arrayAdapter);
		mDataSource.close();
	}

	/**
	 * Keeps the activity as context for later dialogs; the log line only reports the id given to
	 * visualizzaCliente.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		Log.i("TAB6 on ACTITY", "USA Idpassto/" + idClientePassato + "/");
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i("TAB 6", "USA/On create/" + idClientePassato);

		// verifica l'orientamento
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			portrait = true;
		} else
			portrait = false;

		// Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
		// fragment.
		setHasOptionsMenu(true);
		View myFragmentView = inflater.inflate(R.layout.referenti_list_header,
				container, false);

		tedtnome = (EditText) myFragmentView.findViewById(R.id.RHedtnome);
		tedtnota = (EditText) myFragmentView.findViewById(R.id.RHedtnota1);
		tspntipologia_new = (Spinner) myFragmentView.findViewById(R.id.RH1_Spinner);
		tedtindirizzo = (EditText) myFragmentView.findViewById(R.id.RHedtindirizzo);
		tedtCAP = (EditText) myFragmentView.findViewById(R.id.RHedtCAP);
		tedtcitta = (EditText) myFragmentView.findViewById(R.id.RHedtcitta);
		tedtPR = (EditText) myFragmentView.findViewById(R.id.RHedtPR);
		tedtNazione = (EditText) myFragmentView.findViewById(R.id.RHedtNazione);
		tedttel = (EditText) myFragmentView.findViewById(R.id.RHedttel);
		tedtfax = (EditText) myFragmentView.findViewById(R.id.RHedtfax);
		tedtwww = (EditText) myFragmentView.findViewById(R.id.RHedtwww);
		tedtlati = (EditText) myFragmentView.findViewById(R.id.RHedtlati);
		tedtlongi = (EditText) myFragmentView.findViewById(R.id.RHedtlongi);
		chkCliente = (CheckBox) myFragmentView.findViewById(R.id.RH1_chkcustomer);
		
		
		// The handler does nothing; the checkbox state is only read when saving, where checked
		// becomes 1 and unchecked 0 in spare1.
		chkCliente.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
		
		
		
		tbttmappa11 = (ImageButton) myFragmentView.findViewById(R.id.RH1_vaiamappa);
		tbttcoordinate11 = (ImageButton) myFragmentView.findViewById(R.id.RH1_coordinate);
		tbttfax = (ImageButton) myFragmentView.findViewById(R.id.RHFR3bttfax);
		tbtttele = (ImageButton) myFragmentView.findViewById(R.id.RHFR3btttelefono);
		tbttsharetel = (ImageButton) myFragmentView.findViewById(R.id.RHFR3sharebtttelefono);
		tbttsharefax = (ImageButton) myFragmentView.findViewById(R.id.RHFR3sharebttfax);
		tbttshareCoordinate = (ImageButton) myFragmentView.findViewById(R.id.RHFR3sharebttsharecoordiantes);
		tbttmail = (ImageButton) myFragmentView.findViewById(R.id.RHFR3bttmail);
		tbttmostra1 = (ImageButton) myFragmentView.findViewById(R.id.RHbttmostracliente);

		tbttcronologia11 = (ImageButton) myFragmentView.findViewById(R.id.RH1_crono);
		tbttDatiFInanziari = (ImageButton) myFragmentView.findViewById(R.id.RH1_datifinaziari);
		tbttSedisecondarie = (ImageButton) myFragmentView.findViewById(R.id.RH1_sedisecondari);
		
		tbttcancella11 = (ImageButton) myFragmentView.findViewById(R.id.RH1_cancel);
		tbttsalva11 = (ImageButton) myFragmentView.findViewById(R.id.RH1_save);
		tbttsalvaContatti = (ImageButton) myFragmentView.findViewById(R.id.RH1_save_in_contacts1);

		LinearLayout layoutbottoni =(LinearLayout)myFragmentView.findViewById(R.id.RH1_layoutbutton);
		
		// Twelve buttons that the shared layout also holds are hidden on this screen; only cancel,
		// save and save-to-contacts stay usable.
		tbttmappa11.setVisibility(View.GONE);
		tbttcoordinate11.setVisibility(View.GONE);
		tbtttele.setVisibility(View.GONE);
		tbttmail.setVisibility(View.GONE);
		tbttfax.setVisibility(View.GONE);
		tbttmostra1.setVisibility(View.GONE);
		tbttcronologia11.setVisibility(View.GONE);
		tbttsharetel.setVisibility(View.GONE);
		tbttshareCoordinate.setVisibility(View.GONE);
		tbttsharefax.setVisibility(View.GONE);
		tbttDatiFInanziari.setVisibility(View.GONE);
		tbttSedisecondarie.setVisibility(View.GONE);

		// In portrait the button bar and its cancel and save buttons are hidden; the same actions
		// come from the options menu handled in onOptionsItemSelected.
		if (portrait) {
			layoutbottoni.setVisibility(View.GONE);
			tbttcancella11.setVisibility(View.GONE);
			tbttsalva11.setVisibility(View.GONE);
		}

		
		
		
		// Cancel pops the activity's fragment back stack when DGen.portrait is true, otherwise
		// removes this fragment through eliminaFragment.
		tbttcancella11.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DGen.portrait) {
					getActivity().getFragmentManager().popBackStack();
				} else {
					eliminaFragment();
				}

			}
		});

		// Saving is allowed only while DLock.isLocked is false; otherwise DLock shows its locked
		// dialog instead.
		tbttsalva11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DLock.isLocked) {
					saveCustomer();
				} else {
					DLock.dialogLocked(context);
				}
			}
		});

		// Same lock check, then the contacts dialog, which in both of its answers ends in
		// saveCustomer.
		tbttsalvaContatti.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DLock.isLocked) {
					dialogClienteRubrica();
				} else {
					DLock.dialogLocked(context);
				}
			}
		});

		
		txtfree1 = (TextView) myFragmentView.findViewById(R.id.txtClifree1);
		txtfree2 = (TextView) myFragmentView.findViewById(R.id.txtclifree2);
		txtfree3 = (TextView) myFragmentView.findViewById(R.id.txtclifree3);
		txtfree4 = (TextView) myFragmentView.findViewById(R.id.txtclifree4);
		txtfree5 = (TextView) myFragmentView.findViewById(R.id.txtClifree5);
		txtfree6 = (TextView) myFragmentView.findViewById(R.id.txtclifree6);
		txtfree7 = (TextView) myFragmentView.findViewById(R.id.txtclifree7);
		txtfree8 = (TextView) myFragmentView.findViewById(R.id.txtclifree8);

		edtfree1 = (EditText) myFragmentView.findViewById(R.id.edtclifree1);
		edtfree2 = (EditText) myFragmentView.findViewById(R.id.edtclifree2);
		edtfree3 = (EditText) myFragmentView.findViewById(R.id.edtclifree3);
		edtfree4 = (EditText) myFragmentView.findViewById(R.id.edtclifree4);
		edtfree5 = (EditText) myFragmentView.findViewById(R.id.edtclifree5);
		edtfree6 = (EditText) myFragmentView.findViewById(R.id.edtclifree6);
		edtfree7 = (EditText) myFragmentView.findViewById(R.id.edtclifree7);
		edtfree8 = (EditText) myFragmentView.findViewById(R.id.edtclifree8);
		
		// DGen.hashProprieta must hold entries for keys 1 to 8; a missing key makes
		// getpTxtProprieta throw NullPointerException and the view is not created.
		txtfree1.setText(DGen.hashProprieta.get(1).getpTxtProprieta());
		txtfree2.setText(DGen.hashProprieta.get(2).getpTxtProprieta());
		txtfree3.setText(DGen.hashProprieta.get(3).getpTxtProprieta());
		txtfree4.setText(DGen.hashProprieta.get(4).getpTxtProprieta());
		txtfree5.setText(DGen.hashProprieta.get(5).getpTxtProprieta());
		txtfree6.setText(DGen.hashProprieta.get(6).getpTxtProprieta());
		txtfree7.setText(DGen.hashProprieta.get(7).getpTxtProprieta());
		txtfree8.setText(DGen.hashProprieta.get(8).getpTxtProprieta());
		

		// Filled before onResume, which selects the saved type through HashTipologiaIDtoList; an
		// empty map there leads to the reset in its catch block.
		TipologiaRefreshSpinner(tspntipologia_new);
		
		
		// getBestProvider with enabledOnly false can return a provider that is switched off.
		// onLocationChanged is empty, so these registrations change no field; positions are read
		// through getLastKnownLocation.
		locationManager = (LocationManager) getActivity().getSystemService(
		getActivity().LOCATION_SERVICE);
		// Creare a Criteria Object
		Criteria criteria = new Criteria();
		// Get the name of the best provider
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		provider = locationManager.getBestProvider(criteria, false);
		locationManager.requestLocationUpdates(provider, 0, 0, this);

		// A recent, accurate GPS fix selects the best provider; otherwise the last network
		// position is used, which may be null.
		if (segnalegpsvalido()) {
			mylocation = locationManager.getLastKnownLocation(provider);
		} else {
			mylocation = locationManager.getLastKnownLocation("network");
		}
		// Extra GPS registration with a 5000 ms minimum interval and a 10 m minimum distance, made
		// only when GPS is enabled.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 5000, 10, this);
		}

		return myFragmentView;
	}

	/**
	 * Re-registers location updates with a 400 ms and 1 m minimum. With an id of zero or more the
	 * record is reloaded, so returning to the screen shows the stored values again.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		Log.i("TAB6 ON RESUME", "ON RESUME");
		super.onResume();
		mDataSource.open();
		locationManager.requestLocationUpdates(provider, 400, 1, this);
		if (idClientePassato >= 0) {
			mDataSource.close();
			mDataSource = new DataSource(getActivity());
			mDataSource.open();
			// Any exception while loading, such as a missing record or a type id absent from the
			// map, resets cliente and sets the id to -1, so the next save inserts a new record.
			try {
				cliente = new posizioneGps();
				cliente = mDataSource.getCliente(idClientePassato);
				Log.i("TAB6 on ACTITY", "USA Idpassto/" + idClientePassato + "/" + cliente.getpNome()+"/"+cliente.getpFree5());

				// Turns the stored type id into a spinner position: with {"3":"1"}, type 3 selects
				// position 1. A missing key gives parseInt(null), which throws
				// NumberFormatException into the catch.
				Integer id = Integer.parseInt(HashTipologiaIDtoList.get(""
						+ cliente.getpTipo()));
				tspntipologia_new.setSelection(id);

				// spare1 holds the customer flag: 0 unchecks the box, 1 checks it, and any other
				// value leaves the box as it is.
				switch ((int)cliente.getpSpare1()) {
				
				// non cliente. 
				case 0:  chkCliente.setChecked(false);
				break;
				// CLIENTE. 
				case 1:  chkCliente.setChecked(true);
				break;
				default:
					break;
				}
				
				tedtnome.setText(cliente.getpNome());
				Log.i("TAB6 on ACTITY", "USA Idpassto1/" + idClientePassato + "/" + cliente.getpNome());
				tedtnota.setText(cliente.getpMemo());
				tedtindirizzo.setText(cliente.getpInidirizzo());
				tedtCAP.setText(cliente.getpCap());
				tedtcitta.setText(cliente.getpCitta());
				tedtPR.setText(cliente.getpProvincia());
				tedtNazione.setText(cliente.getpNazione());
				tedttel.setText(cliente.getpTelefono());
				tedtfax.setText(cliente.getpFax());
				tedtwww.setText(cliente.getpSito());
				// Coordinates are shown through string concatenation and parsed back with
				// DGen.StringToDouble when the record is updated.
				tedtlati.setText(""+cliente.getpLatitudine());
				tedtlongi.setText(""+cliente.getpLongitudine());
				
				
				// Makes any link, phone or address text in the website field clickable.
				Linkify.addLinks(tedtwww, Linkify.ALL);
				edtfree1.setText(cliente.getpFree1());
				edtfree2.setText(cliente.getpFree2());
				edtfree3.setText(cliente.getpFree3());
				edtfree4.setText(cliente.getpFree4());
				edtfree5.setText(cliente.getpFree5());
				edtfree6.setText(cliente.getpFree6());
				edtfree7.setText(cliente.getpFree7());
				edtfree8.setText(cliente.getpFree8());
				
			} catch (Exception e) {
				cliente = new posizioneGps();
				idClientePassato = -1;
			}
			mDataSource.close();
		} else {
			cliente = new posizioneGps();
		}

	}

	/**
	 * Stops the extra GPS listener and this fragment's updates; exceptions from removeUpdates are
	 * ignored, so pausing never fails because of location services.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mDataSource.close();
		Log.i("omPauseFR6", "OnPause");
		stopgps();
		try {
			locationManager.removeUpdates(this);
		} catch (Exception e) {

		}

	}

	/**
	 * Same clean-up as onPause; the null check covers a fragment destroyed before mDataSource was
	 * created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDataSource != null) {
			mDataSource.close();
		}
		Log.i("onDestroyFR6", "onDestroy");
		stopgps();
		try {
			locationManager.removeUpdates(this);
		} catch (Exception e) {

		}
	}

	/**
	 * Repeats the clean-up of onPause; closing and removing listeners again is done without any
	 * check.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mDataSource.close();
		Log.i("omStopFR6", "STOP");
		stopgps();
		try {
			locationManager.removeUpdates(this);
		} catch (Exception e) {

		}
		
	}

	/**
	 * verificaGps is null until segnalegpsvalido has run; any exception from removeUpdates is
	 * swallowed.
	 */
	public void stopgps() {
		LocationManager locationmanagergps = (LocationManager) getActivity()
				.getSystemService(getActivity().LOCATION_SERVICE);
		try {
			locationmanagergps.removeUpdates(verificaGps);
		} catch (Exception e) {
		}
	}

	/**
	 * Only in portrait is the menu cleared and replaced, and only when DGen.menuVisibile("FR6")
	 * allows it; items at index 2 and 3 are then hidden, so the inflated menu must have at least
	 * four items.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (DGen.portrait) {
			menu.clear();
			if (DGen.menuVisibile("FR6")) {
				inflater.inflate(R.menu.add_cliente_menu, menu);
			}
		}
		if (DGen.portrait && DGen.menuVisibile("FR6")) {
			menu.getItem(2).setVisible(false);
			menu.getItem(3).setVisible(false);
		}

	}

	/**
	 * Removes the fragment tagged "FR6", drops its entries from DGen's own back stack, refreshes
	 * the menu and runs pending transactions at once; any exception is ignored.
	 */
	public void eliminaFragment() {
		try {
			DGen.rimuoviFragment(getFragmentManager(), "FR6");
			DGen.cancellaMioBackStackSelettivo("FR6");
			getActivity().invalidateOptionsMenu();
			getFragmentManager().executePendingTransactions();
		} catch (Exception e) {
		}
	}

	/**
	 * The soft keyboard is hidden before a save starts. Handled items fall through to close
	 * mDataSource and return true; anything else goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
			// Handle presses on the action bar items
			switch (item.getItemId()) {

			case R.id.action_pwd_save: // SALVA

				getActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				if (!DLock.isLocked) {
					saveCustomer();
				} else {
					DLock.dialogLocked(getActivity());
				}
				break;
			case R.id.action_pwd_save_oncontact:
				getActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				if (!DLock.isLocked) {
					dialogClienteRubrica();
				} else {
					DLock.dialogLocked(getActivity());
				}
				break;
			case R.id.action_pwd_cancel_cli:
				eliminaFragment();
				break;
			default:
				return super.onOptionsItemSelected(item);
			}
			mDataSource.close();
		return true;
	}

	
	/**
	 * Not cancelable, so the user must answer. Both answers end in saveCustomer; OK first adds a
	 * phone contact with the form's name, phone and address, passing empty mail, mobile and job
	 * title and the name a second time.
	 */
	public void dialogClienteRubrica() {
		Log.i("dialogAggiungiCliente", "ADD CLIEnte/___________-");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(
				context.getResources().getString(R.string.aggiungiclienteinrubrica))
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String nomenota = tedtnome.getEditableText().toString();
								String indirizzo = tedtindirizzo.getEditableText().toString();
								String mail = "";
								String telefono = tedttel.getEditableText().toString();
								String mobileNumber = "";
								String jobTitle = "";
								dialog.cancel();
								DGen.aggiungicontattoarubrica(getActivity(), nomenota, telefono, mobileNumber, mail, jobTitle,nomenota, indirizzo);
								saveCustomer();
							}

						})
				.setNegativeButton(context.getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								saveCustomer();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A negative id inserts a new record after the user chooses how to obtain coordinates;
	 * otherwise the loaded record is updated directly from the form, with no dialog.
	 */
	public void saveCustomer() {
		if (idClientePassato < 0) {
			
			
				// The local-change time and the modified flag are written before the choice is
				// made, so they stay set even if the list dialog is dismissed without a pick.
				DGen.SavePreferencesLong(getActivity(), "dateDBLocale",System.currentTimeMillis());
				DGen.SavePreferencesBoolean(getActivity(), "DBmodificato", true);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.coo_sceglititolo));

				String coordinategps = getResources().getString(R.string.coo_recuperacoordinateGPS);
				String coordinatedaindirizzo = getResources().getString(R.string.coo_recuperadacoordinatedaindirizzo);
				String Coordinataamano = getResources().getString(R.string.coo_Coordinataamano);
				// The three options, at indexes 0, 1 and 2, select the switch cases below: current
				// position, geocoded address, or coordinates typed in the form.
				CharSequence[] optimg = { coordinategps, coordinatedaindirizzo,Coordinataamano };
				builder.setItems(optimg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item

						// DATI INSERITI DALL'UTENTE PER IL CLIENTE
						// OPERAZIONI PROPEDEUTICHE
						mDataSource.open();
						// Form values are collected once here for all three cases. getAlltipologia
						// must have an entry at the selected position, otherwise get throws
						// IndexOutOfBoundsException.
						List<Tipologia> elencotiplogia = mDataSource.getAlltipologia();
						int itemSelezionato = tspntipologia_new.getSelectedItemPosition();
						int i = (int) elencotiplogia.get(itemSelezionato).getpIdTipologia();
						// The stored type comes from the position map: with {"0":"7","1":"3"},
						// selecting position 1 stores type 3.
						int idtipologia = Integer.parseInt(HashTipologiaListtoID.get(""+ itemSelezionato));
						String nomenota = tedtnome.getEditableText().toString();
						String notanota = tedtnota.getEditableText().toString();

						String indirizzo = tedtindirizzo.getEditableText().toString();
						String cap = tedtCAP.getEditableText().toString();
						String citta = tedtcitta.getEditableText().toString();
						String provincia = tedtPR.getEditableText().toString();
						String nazione = tedtNazione.getEditableText().toString();
						String telefono = tedttel.getEditableText().toString();
						String fax = tedtfax.getEditableText().toString();
						String www = tedtwww.getEditableText().toString();
						String Latistring = tedtlati.getEditableText().toString();
						String Longistring = tedtlongi.getEditableText().toString();

						
						String free1 = edtfree1.getText().toString();
						String free2 = edtfree2.getText().toString();
						String free3 = edtfree3.getText().toString();
						String free4 = edtfree4.getText().toString();
						String free5 = edtfree5.getText().toString();
						String free6 = edtfree6.getText().toString();
						String free7 =edtfree7.getText().toString();
						String free8 =edtfree8.getText().toString();
						
						// The checkbox becomes 1 or 0 and is passed to addCliente and to
						// setpSpare1.
						long chkClienteInt = 0;
						if (chkCliente.isChecked()) {
							chkClienteInt = 1;
						}

						// The same timestamp is used for the database row and for cliente.
						long datainmillis = System.currentTimeMillis();

						
						switch (which) {
						case 0:// GENERA LE COORDINATE CORRENTI

							// indirizzo preso da coordinate
							mDataSource.open();
							// recuperaCoordinate gives 0,0 when no fix is available, so the record
							// is saved with those coordinates in that case.
							Location posizione = recuperaCoordinate();
							Double latitudinememo = posizione.getLatitude();
							Double longitutinememo = posizione.getLongitude();
							// Accuracy in metres is truncated to long: 12.7 becomes 12.
							long precisione = (long) posizione.getAccuracy();

							// Null address or city in cliente are replaced with "". The test below
							// reads the address and city typed in the form: only when one is empty
							// are they taken from the coordinates.
							if (cliente.getpInidirizzo() == null) {
								cliente.setpInidirizzo("");
							}
							if (cliente.getpCitta() == null) {
								cliente.setpCitta("");
							}
							// The reverse lookup runs only when address or city is empty and the
							// device is online; it replaces address, city and country. Offline
							// shows a toast, and any exception keeps the typed values.
							if (indirizzo.length() == 0
									|| citta.length() == 0) {

								try {
									if (DGen.internetIsOnline(getActivity())) {
										String[] result = DGen
												.ritornaIndirizzoDaCoordinate(
														context,
														latitudinememo,
														longitutinememo);
										indirizzo = result[0];
										citta = result[1];
										nazione = result[2];
									} else {
										Toast.makeText(
												getActivity(),
												getResources()
														.getString(
																R.string.networknondispobile),
												Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
								}
							}
							Log.i("TAB60", "TAB61 prop/" + free5);		
							// The returned id becomes the current id, so a further save from this
							// fragment updates this record. The fixed arguments are the same in
							// all three cases.
							idClientePassato = mDataSource.addCliente(
									idtipologia, nomenota, datainmillis,
									latitudinememo, longitutinememo, notanota,
									indirizzo, citta, 0, precisione, null, cap,
									provincia, telefono, fax, www, nazione,
									0,
									DGen.giorniNessunaattivita,
									-DGen.ultimoMese, free1, free2, free3,
									free4, 0, chkClienteInt,-1,"","", free5, free6, free7, free8);

							// cliente mirrors what was stored, so history and the activity
							// callbacks see the new record without reloading it.
							cliente.setpId(idClientePassato);
							DGen.SavePreferencesLong(getActivity(), "notasalvata",
									idClientePassato);
							
							cliente.setpTipo(idtipologia);
							cliente.setpnome(nomenota);
							cliente.setpDataInMillis(datainmillis);
							cliente.setpLatitudine(latitudinememo);
							cliente.setpLongitudine(longitutinememo);
							cliente.setpMemo(notanota);
							cliente.setpInidirizzo(indirizzo);
							cliente.setpCitta(citta);
							cliente.setpDistanza(0);
							cliente.setpPrecisione(precisione);
							cliente.setpImmagine(null);
							cliente.setpCap(cap);
							cliente.setpProvincia(provincia);
							cliente.setptelefono(telefono);
							cliente.setpFax(fax);
							cliente.setpSito(www);
							cliente.setpNazione(nazione);
							cliente.setpDataAttivita(0);
							cliente.setpGiorniAttivita(DGen.giorniNessunaattivita);
							cliente.setpMesiAttivita(-DGen.ultimoMese);
							cliente.setpFree1(free1);
							cliente.setpFree2(free2);
							cliente.setpFree3(free3);
							cliente.setpFree4(free4);
							cliente.setpFree5(free5);
							cliente.setpFree6(free6);
							cliente.setpFree7(free7);
							cliente.setpFree8(free8);
							cliente.setpSpare1(chkClienteInt);
							
							mDataSource.close();
							dialog.dismiss();
							chiudiAggiungiCliente();
							break;
						case 1:// GENERA LE COORDINATE DA INDIRIZZO
							// The query joins address, city and country with spaces: "A", "B" and
							// "C" give "A B C". Only the first match is used.
							String indirizzoDaRicercare = indirizzo + " " + citta + " " + nazione;
							Geocoder geocoder = new Geocoder(context);
							List<Address> addresses;
							Address address;

							// Defaults when geocoding finds nothing or throws IOException: 0,0
							// with an accuracy of 1000.
							latitudinememo = (double) 0;
							longitutinememo = (double) 0;
							precisione = (long) 1000;
							try {
								addresses = geocoder.getFromLocationName(
										indirizzoDaRicercare, 1);
								if (addresses.size() > 0) {
									address = addresses.get(0);
									longitutinememo = address.getLongitude();
									latitudinememo = address.getLatitude();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Relies on the open at the top of the dialog handler, as this case
							// does not open the source itself.
							idClientePassato = mDataSource.addCliente(
									idtipologia, nomenota, datainmillis,
									latitudinememo, longitutinememo, notanota,
									indirizzo, citta, 0, precisione, null, cap,
									provincia, telefono, fax, www, nazione,
									0, DGen.giorniNessunaattivita,
									-DGen.ultimoMese, free1, free2, free3, free4, 0, chkClienteInt, -1,"","", free5, free6, free7, free8);
							mDataSource.close();
							
							cliente.setpId(idClientePassato);
							DGen.SavePreferencesLong(getActivity(), "notasalvata",
									idClientePassato);
							
							cliente.setpTipo(idtipologia);
							cliente.setpnome(nomenota);
							cliente.setpDataInMillis(datainmillis);
							cliente.setpLatitudine(latitudinememo);
							cliente.setpLongitudine(longitutinememo);
							cliente.setpMemo(notanota);
							cliente.setpInidirizzo(indirizzo);
							cliente.setpCitta(citta);
							cliente.setpDistanza(0);
							cliente.setpPrecisione(precisione);
							cliente.setpImmagine(null);
							cliente.setpCap(cap);
							cliente.setpProvincia(provincia);
							cliente.setptelefono(telefono);
							cliente.setpFax(fax);
							cliente.setpSito(www);
							cliente.setpNazione(nazione);
							cliente.setpDataAttivita(0);
							cliente.setpGiorniAttivita(DGen.giorniNessunaattivita);
							cliente.setpMesiAttivita(-DGen.ultimoMese);
							cliente.setpFree1(free1);
							cliente.setpFree2(free2);
							cliente.setpFree3(free3);
							cliente.setpFree4(free4);
							cliente.setpFree5(free5);
							cliente.setpFree6(free6);
							cliente.setpFree7(free7);
							cliente.setpFree8(free8);
							cliente.setpSpare1(chkClienteInt);
							
							dialog.dismiss();
							chiudiAggiungiCliente();
							break;
						// Coordinates typed by the user, parsed with DGen.StringToDouble, with a
						// fixed accuracy of 1000.
						case 2:
							mDataSource.open();
							// GENERA LE COORDINATE DA DA UTENTE
							latitudinememo = DGen.StringToDouble(Latistring);
							longitutinememo = DGen.StringToDouble(Longistring);
							precisione = (long) 1000;

							if (cliente.getpInidirizzo() == null) {
								cliente.setpInidirizzo("");
							}
							if (cliente.getpCitta() == null) {
								cliente.setpCitta("");
							}
														
							idClientePassato = mDataSource.addCliente(
									idtipologia, nomenota, datainmillis,
									latitudinememo, longitutinememo, notanota,
									indirizzo, citta, 0, precisione, null, cap,
									provincia, telefono, fax, www, nazione,
									0, DGen.giorniNessunaattivita,
									-DGen.ultimoMese, free1, free2, free3,
									free4, 0, chkClienteInt, -1,"","", free5, free6, free7, free8);
							
							DGen.SavePreferencesLong(getActivity(), "notasalvata",
									idClientePassato);
							cliente.setpId(idClientePassato);
							cliente.setpTipo(idtipologia);
							cliente.setpnome(nomenota);
							cliente.setpDataInMillis(datainmillis);
							cliente.setpLatitudine(latitudinememo);
							cliente.setpLongitudine(longitutinememo);
							cliente.setpMemo(notanota);
							cliente.setpInidirizzo(indirizzo);
							cliente.setpCitta(citta);
							cliente.setpDistanza(0);
							cliente.setpPrecisione(precisione);
							cliente.setpImmagine(null);
							cliente.setpCap(cap);
							cliente.setpProvincia(provincia);
							cliente.setptelefono(telefono);
							cliente.setpFax(fax);
							cliente.setpSito(www);
							cliente.setpNazione(nazione);
							cliente.setpDataAttivita(0);
							cliente.setpGiorniAttivita(DGen.giorniNessunaattivita);
							cliente.setpMesiAttivita(-DGen.ultimoMese);
							cliente.setpFree1(free1);
							cliente.setpFree2(free2);
							cliente.setpFree3(free3);
							cliente.setpFree4(free4);
							cliente.setpFree5(free5);
							cliente.setpFree6(free6);
							cliente.setpFree7(free7);
							cliente.setpFree8(free8);
							cliente.setpSpare1(chkClienteInt);
							mDataSource.close();
							dialog.dismiss();
							chiudiAggiungiCliente();
						}
						// Closes again after any case, including the ones that already closed.
						mDataSource.close();
					}
				});
				builder.show();
			

		} else {
			

				// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
				// !!!!!!!!!!!!!!!!!MODIFICA!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
				// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
				mDataSource.open();
				// DATI PER L'AGGIORNAMENTO DELLA NOTA
				DGen.SavePreferencesLong(getActivity(), "dateDBLocale",System.currentTimeMillis());
				DGen.SavePreferencesBoolean(getActivity(), "DBmodificato", true);
				// Update mode reads the same form fields as insert mode, but takes coordinates
				// only from the latitude and longitude fields, with no lookup.
				List<Tipologia> elencotiplogia = mDataSource.getAlltipologia();

				int itemSelezionato = tspntipologia_new.getSelectedItemPosition();
				int i = (int) elencotiplogia.get(itemSelezionato).getpIdTipologia();
				// Same position-to-id conversion as for an insert; an empty type list makes the
				// get above throw.
				int idtipologia = Integer.parseInt(HashTipologiaListtoID.get(""+ itemSelezionato));

				String nomenota = tedtnome.getEditableText().toString();
				String notanota = tedtnota.getEditableText().toString();

				String indirizzo = tedtindirizzo.getEditableText().toString();
				String cap = tedtCAP.getEditableText().toString();
				String citta = tedtcitta.getEditableText().toString();
				String provincia = tedtPR.getEditableText().toString();
				String nazione = tedtNazione.getEditableText().toString();
				String telefono = tedttel.getEditableText().toString();
				String fax = tedtfax.getEditableText().toString();
				String free1 = edtfree1.getText().toString();
				String free2 = edtfree2.getText().toString();
				String free3 = edtfree3.getText().toString();
				String free4 = edtfree4.getText().toString();
				String free5 = edtfree5.getText().toString();
				String free6 = edtfree6.getText().toString();
				String free7 = edtfree7.getText().toString();
				String free8 = edtfree8.getText().toString();
				
				String www = tedtwww.getEditableText().toString();
				long chkClienteInt = 0;
				if (chkCliente.isChecked()) {
					chkClienteInt = 1;
				}
				
				Log.i("TAB6", "CHKCLI/ " + chkClienteInt + "/" + nomenota);

				long datainmillis = System.currentTimeMillis();
				// Coordinates always come from the form text here; whatever DGen.StringToDouble
				// returns for unparsable text is what gets stored.
				Double latitudinememo = DGen.StringToDouble(tedtlati.getEditableText().toString());
				Double longitutinememo = DGen.StringToDouble(tedtlongi.getEditableText().toString());
				// An update keeps the previous accuracy, activity date, days, months and kind and the
				// spare values from cliente. Only the form fields are replaced.
				long precisione = cliente.getpPrecisione();

				mDataSource.open();
				// Writes over the row whose id cliente holds, the record loaded in onResume; a
				// failed load sets the id to -1, so this branch is then not reached.
				mDataSource.aggiornaClienteDaItem(cliente.getpId(), idtipologia, nomenota,
						datainmillis, latitudinememo,
						longitutinememo, notanota, indirizzo, citta, 0,
						precisione, null, cap, provincia, telefono, fax, www,
						nazione, cliente.getpDataAttivita(),cliente.getpGiorniAttivita(),cliente.getpMesiAttivita(), free1, free2,
						free3, free4, cliente.getpTipoattivita(), chkClienteInt,cliente.getpSpare2(),cliente.getpSpare3(), cliente.getpSpare4(),free5,free6,free7,free8);

				cliente.setpId(cliente.getpId());
				cliente.setpTipo(idtipologia);
				cliente.setpnome(nomenota);
				cliente.setpDataInMillis(datainmillis);
				cliente.setpLatitudine(latitudinememo);
				cliente.setpLongitudine(longitutinememo);
				cliente.setpMemo(notanota);
				cliente.setpInidirizzo(indirizzo);
				cliente.setpCitta(citta);
				cliente.setpDistanza(0);
				cliente.setpPrecisione(precisione);
				cliente.setpImmagine(null);
				cliente.setpCap(cap);
				cliente.setpProvincia(provincia);
				cliente.setptelefono(telefono);
				cliente.setpFax(fax);
				cliente.setpSito(www);
				cliente.setpNazione(nazione);
				
				cliente.setpFree1(free1);
				cliente.setpFree2(free2);
				cliente.setpFree3(free3);
				cliente.setpFree4(free4);
				cliente.setpFree5(free5);
				cliente.setpFree6(free6);
				cliente.setpFree7(free7);
				cliente.setpFree8(free8);
				
				cliente.setpSpare1(chkClienteInt);
				Log.i("TAB60", "TAB67 prop/" + free5);
				mDataSource.close();
				
				// Copies the new type to every secondary site linked to this record before closing
				// the screen.
				aggiornaTipoSedeSecondarie(cliente);
				chiudiAggiungiCliente();

			

			// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
			// !!!!!!!!!!!!!!!!! FINE MADIFICA!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
			// !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
		}

	}

	
	
	/**
	 * Uses its own DataSource, so it does not touch mDataSource. Each secondary site of poi gets
	 * poi's type and is written back one at a time; an empty list changes nothing.
	 */
	public void aggiornaTipoSedeSecondarie ( posizioneGps poi){
		List<posizioneGps> elencoSediSecondarie = new ArrayList<posizioneGps>();
		posizioneGps poiTmp;
		DataSource mData= new DataSource (getActivity());
		mData.open();
		elencoSediSecondarie=mData.getSediSecondarieCliente(poi.getpId());
		for (int i =0;i<elencoSediSecondarie.size();i++){
		poiTmp=elencoSediSecondarie.get(i);
		poiTmp.setpTipo(poi.getpTipo());
		mData.aggiornaSedeSEcondariaDaItem(poiTmp);
		}
		mData.close();
		
		
	}


	
	
	/**
	 * Every entry in DGen.cronologiaTab3 with the same id is replaced by clienteGps, duplicates
	 * included. The local history table then gets a new row with -1 and null values, or an update
	 * of its time that keeps its other fields.
	 */
	public void aggiornacronologia(posizioneGps clienteGps) {

		// AGGIORNA CRONOLOGIA FR3
		long idCli = clienteGps.getpId();

		
		
		
		for (int i = 0; i < DGen.cronologiaTab3.size(); i++) {
		
			if (idCli == DGen.cronologiaTab3.get(i).getpId()) {
				Log.i("TAB6 ", "CHKCLI controllo crono/"+(idCli == DGen.cronologiaTab3.get(i).getpId())+"/"+idCli+"/"+clienteGps.getpNome());
				DGen.cronologiaTab3.set(i, clienteGps);
			}
		}

		// AGGIORNA DATABASE CRONOLIA TABLOCALE
		DataSourceLocale mLocale = new DataSourceLocale(getActivity());
		mLocale.open();
		Cronologia crono = mLocale.verificaPresenza(getActivity(), idCli);
		if (crono == null) {
			mLocale.addCronologia(idCli, System.currentTimeMillis(), -1, -1,
					-1, null, null);
		} else {
			mLocale.aggiornaCronologia(
					idCli,
					System.currentTimeMillis(),
					crono.getpvisualizzazione(),
					crono.getptmp1l(),
					crono.getptmp2l(),
					crono.getptmp1S(),
					crono.getptmp2S());
		}
		mLocale.close();



	}
	
	
	/**
	 * Runs after every save. History is updated first, then the saved id is stored under
	 * "notasalvata" and the activity is notified; exceptions in notification are only logged, so
	 * the fragment is still removed.
	 */
	public void chiudiAggiungiCliente() {

		
		
		aggiornacronologia(cliente);
		try{
			DGen.SavePreferencesLong(getActivity(), "notasalvata",
					cliente.getpId());
			// In portrait, action bar tab 0 gets a list refresh and any other tab shows the
			// record; a null selected tab throws into the catch below.
			if (DGen.portrait){
			int posActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar().getSelectedTab().getPosition();
			if (posActionBar==0 && DGen.portrait){
			aggiornaLista.refreshListView();
			}else{
				vaiANotaTabs.visualizzaNotaTabs(cliente);
			}
			}
			// In landscape the list is refreshed and the record shown, one after the other.
			if (!DGen.portrait){
				Log.i("TAB6","CHKCLI CHIUDI  visualizza tabs refresh  /"+cliente.getpNome()+"/ "+cliente.getpSpare1());
				aggiornaLista.refreshListView();
				vaiANotaTabs.visualizzaNotaTabs(cliente);
			}
		}catch (Exception e){
			Log.i("TAB 6 CHIUDI EROORE","CHKCLI errore/"+e.getMessage());
		}
		
		// Portrait removes the fragment by popping the back stack and removing "FR6", then calls
		// mettiBurgher with false; landscape uses eliminaFragment.
		if (DGen.portrait) {
			try{
			getActivity().getFragmentManager().popBackStack();
			}catch(Exception e){
				e.printStackTrace(); 
			}
			if (getFragmentManager() != null) {
				try {
							DGen.rimuoviFragment(getFragmentManager(), "FR6");
				} catch (Exception e) {
				}
			}
			My_place_main_activity.mettiBurgher(getActivity(), false);
		} else {
			eliminaFragment();
		}

	}

	
	/**
	 * Returns the id of the last element of the list that getAllClienti builds for the given
	 * position; the cursor is only moved and closed. An empty list makes get(-1) throw
	 * IndexOutOfBoundsException.
	 */
	private long iDultimanota(double miaLatitudine, double miaLongitudine) {
		Long idultimo = 0L;
		mDataSource.open();
		Cursor cursor = mDataSource.restituisceCursorClienti();
		cursor.moveToLast();
		List<posizioneGps> elenconNote = mDataSource.getAllClienti(
				miaLatitudine, miaLongitudine);
		int ultimo = elenconNote.size();
		cursor.close();
		mDataSource.close();
		idultimo = elenconNote.get(ultimo - 1).getpId();
		return idultimo;
	}

	/**
	 * These LocationListener callbacks are empty; this fragment reads positions only through
	 * getLastKnownLocation.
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

	
	
	
	/**
	 * Starts from 0,0. A valid GPS fix comes from the GPS provider; otherwise the last network
	 * position is read and a toast warns that GPS is not valid. A null result becomes a new 0,0
	 * location, and any exception returns what has been built so far.
	 */
	public Location recuperaCoordinate() {
		Location posizionegps = new Location("");
		posizionegps.setLatitude(0);
		posizionegps.setLongitude(0);

		try {
			LocationManager locationManager = (LocationManager) getActivity()
					.getSystemService(getActivity().LOCATION_SERVICE);
			// segnalegpsvalido replaces verificaGps each time it runs, so the GPS registration
			// below uses the newest listener, the one stopgps later removes.
			if (segnalegpsvalido()) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, verificaGps);
				posizionegps = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} else {

				// A short-lived listener registered and removed around reading the last network
				// position.
				LocationListener networklistener = new LocationListener() {

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {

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

				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0,
						networklistener);
				posizionegps = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				Toast.makeText(getActivity(),
						getString(R.string.coo_GPSnonValido), Toast.LENGTH_LONG)
						.show();
				locationManager.removeUpdates(networklistener);
			}
			if (posizionegps == null) {
				try {
					posizionegps = new Location("noerrore");
					posizionegps.setLatitude(0);
					posizionegps.setLongitude(0);
				} catch (Exception e) {
					return posizionegps;
				}
			}
		} catch (Exception e) {
		}

		return posizionegps;

	}

	
	/**
	 * 
	 * @return TRUE se il segnale GPS ha un valore inferiore a 15 e circa 5
	 *         secondi
	 */
	public boolean segnalegpsvalido() {
		// The listener is registered and removed right away, so only the cached last GPS fix is
		// judged. Each call replaces verificaGps.
		LocationManager locationManager = (LocationManager) getActivity()
				.getSystemService(getActivity().LOCATION_SERVICE);
		verificaGps = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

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
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				0, 0, verificaGps);
		Location posizionegps = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		locationManager.removeUpdates(verificaGps);
		if (posizionegps != null) {
			// A fix is valid when its accuracy is under 15 m and it is under 5000 ms old: accuracy
			// 8 m at 3000 ms gives true, 20 m gives false, and 8 m at 6000 ms gives false.
			if (posizionegps.getAccuracy() < 15) {
				if (System.currentTimeMillis() - posizionegps.getTime() < 5000) {
					return true;
				}
			}
		}
		return false;
	}

}
