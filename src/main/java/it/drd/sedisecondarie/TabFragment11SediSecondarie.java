/*
 * Shows the secondary sites attached to one client, whose id comes from the "id" fragment
 * argument, and lets the user add, edit or delete them. The add button builds a record with id -1,
 * copies the parent client's type and stores the parent id in spare2. Tapping a row offers edit or
 * delete. Saving goes through two dialogs: the edit form fills the record, then a chooser sets its
 * coordinates by GPS, by geocoding the address, or as typed. After that the record is inserted
 * when its id is negative, updated otherwise, and the list is reloaded. GPS reads share the
 * verificaGps listener, which segnalegpsvalido replaces and stopgps unregisters when the fragment
 * pauses, stops or is destroyed.
 */
package it.drd.sedisecondarie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import it.drd.genclienti.DLock;
import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.io.IOException;
import java.util.List;

/**
 * The fragment is a LocationListener itself, but its four callbacks are empty; the location reads
 * below go through separate listener objects.
 */
public class TabFragment11SediSecondarie extends ListFragment implements LocationListener {

	ListView list;
	SediSecondarieAdapter adapter;
	/**
	 * Parent client id, read from the "id" argument in onCreateView; it selects which sites are
	 * listed and becomes spare2 of new sites, and stays 0 if no arguments are given.
	 */
	public long idCliente;
	public long idTipologia;
	FloatingActionButton bttAdd, bttClose;



	private LocationManager locationManager;
	private String provider;

	public Location mylocation;
	/**
	 * Set in onAttach from the host activity and handed to every adapter built in refreshList, so
	 * rows can ask the host to open the map.
	 */
	public OnGoingToMapsListener onGoingToMapsListener;
	/**
	 * Replaced with a new instance on every segnalegpsvalido call; stopgps can only remove the
	 * instance currently held here.
	 */
	public LocationListener verificaGps;

	/**
	 * Implemented by the host activity; the call passes a latitude and longitude plus a boolean
	 * and an int.
	 */
	public interface OnGoingToMapsListener {
		public void visualizzamappaFR4(double latitudine, double longitudine, boolean corrente, int giorni);
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails for a host that does not implement the interface, and the rethrown
			// exception names that activity so the crash shows which host is wrong.
			onGoingToMapsListener = (OnGoingToMapsListener) 	activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnGoingToMaps");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		// Without arguments idCliente keeps its current value, which is 0 on a fresh instance.
		if (getArguments() != null) {
			idCliente = getArguments().getLong("id");
		} 

		final View view = inflater.inflate(R.layout.fragment11_sedisecondarie, container, false);

		bttAdd = (FloatingActionButton) view.findViewById(R.id.bttAddDati);
		bttAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				posizioneGps poi = new posizioneGps();
				// cerco il cliente padre
				DataSource mData =	new DataSource(getActivity());
				mData.open();
				// The parent client is loaded only to copy its pTipo onto the new site.
				posizioneGps poiTMP =	mData.getCliente(idCliente);
				mData.close();
				poi.setpTipo(poiTMP.getpTipo());
				poi.setpSpare2(idCliente);  // salvo nel campo spare2 l'id del cliente al quale appartiene la sede
				// Id -1 makes dialogAddSedisecondarie leave the form empty (it fills only when id
				// > 0) and makes saveSediSecondarie insert rather than update (it checks id < 0).
				poi.setpId(-1);
				dialogAddSedisecondarie(poi);
			}

		});


		bttClose = (FloatingActionButton) view.findViewById(R.id.bttClose);
		// se in portrait non visualizzo il tasto di chiusura della view
		if (DGen.portrait) {
			bttClose.setVisibility(View.GONE);
		}

		bttClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		return view;
	}


	/**
	 * Queries with the field idCliente, so the argument does not change which client's sites are
	 * loaded. A new adapter is built on each call with the non-editable row layout, and list must
	 * already be set, which onViewCreated does.
	 */
	public void refreshList(long idcliente) {
		DataSource mData = new DataSource(getActivity());
		mData.open();
		List<posizioneGps> elencoSedi = mData.getSediSecondarieCliente(idCliente);
		adapter = new SediSecondarieAdapter(getActivity(), R.layout.sedisecondarie_custom_row_adapter_senzaedit, elencoSedi, onGoingToMapsListener);
		list.setAdapter(adapter);
		mData.close();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// get the listview
		this.list = getListView();
		refreshList(idCliente);
	}

	public void onResume() {
		super.onResume();
		// Reloads so changes made while the fragment was hidden appear; together with
		// onViewCreated the list loads twice on first display.
		refreshList(idCliente);

	}

	public void onPause() {
		super.onPause();
		Log.i("omPauseFR6", "OnPause");
		stopgps();
		// Any exception from removing the fragment itself as a listener is ignored, so pausing
		// never fails here; onStop and onDestroy repeat the same steps.
		try {
			locationManager.removeUpdates(this);
		}catch (Exception e) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("onDestroyFR6", "onDestroy");
		stopgps();
		try {
			locationManager.removeUpdates(this);
		}catch (Exception e) {

		}
	}

	@Override  
	public void onStop(){
		super.onStop();
		Log.i("omStopFR6", "STOP");
		stopgps();
		try {
			locationManager.removeUpdates(this);
		}catch (Exception e) {
		}

	}

	private static void doKeepDialog(Dialog dialog){
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}



	/**
	 * One form serves both new and existing sites: an id above 0 fills the fields from poi, and
	 * otherwise they start empty. The htxtMail field edits pCap both when filling and when saving.
	 */
	public void dialogAddSedisecondarie(final  posizioneGps poi) {
		Log.i("SEDI SECONDARI", "SEDI SECONDARI PRIMA dialof/" + poi.getpId());


		final AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity()); 
		AlertDialog dialog3 = dialogedit1.create();
		dialog3.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		dialogedit1.setTitle(getString(R.string.sedisecondarie));

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogAttivita = inflater.inflate(R.layout.sedisecondarie_custom_row_adapter, null);
		dialogedit1.setView(dialogAttivita);

		final EditText htxtNome =	(EditText) dialogAttivita.findViewById(R.id.RHedtnome);
		final EditText htxIndirizzo =	(EditText) dialogAttivita.findViewById(R.id.RHedtindirizzo); 

		final EditText	htxtCitta =	(EditText) dialogAttivita.findViewById(R.id.RHedtcitta);
		final EditText	htxtNazione =	(EditText) dialogAttivita.findViewById(R.id.RHedtNazione);
		final EditText	htxtTelefono =	(EditText) dialogAttivita.findViewById(R.id.RHedttel);
		final EditText	htxtFax =	(EditText) dialogAttivita.findViewById(R.id.RHedtfax);
		final EditText	htxtMail =	(EditText) dialogAttivita.findViewById(R.id.RHedtCAP);
		final EditText	htxtLLati =	(EditText) dialogAttivita.findViewById(R.id.RHedtlati);
		final EditText	htxtLongi =	(EditText) dialogAttivita.findViewById(R.id.RHedtlongi);
		final EditText	htxtNote =	(EditText) dialogAttivita.findViewById(R.id.RHedtnota1);

		ImageButton bttCallTeleSede =	(ImageButton) dialogAttivita.findViewById(R.id.RHFR3btttelefono);
		ImageButton bttShareTelSede =	(ImageButton) dialogAttivita.findViewById(R.id.RHFR3sharebtttelefono);
		ImageButton bttCallFaxSede =	(ImageButton) dialogAttivita.findViewById(R.id.RHFR3bttfax);
		ImageButton bttShareFaxSede =	(ImageButton) dialogAttivita.findViewById(R.id.RHFR3sharebttfax);
		ImageButton bttMailAddMailingList =	(ImageButton) dialogAttivita.findViewById(R.id.bttaddMailingCliente);
		ImageButton bttShareMail =	(ImageButton) dialogAttivita.findViewById(R.id.RHFR3bttmail);
		ImageButton bttshowsede =	(ImageButton) dialogAttivita.findViewById(R.id.RHbttmostracliente);		

		htxtNome.setEnabled(true);
		htxIndirizzo.setEnabled(true);
		htxtCitta.setEnabled(true);
		htxtNazione.setEnabled(true);
		htxtTelefono.setEnabled(true);
		htxtFax.setEnabled(true);
		htxtMail.setEnabled(true);
		htxtNote.setEnabled(true);
		htxtLLati.setEnabled(true);
		htxtLongi.setEnabled(true);
		// The row layout is reused as an edit form, so its call, share, mailing-list and show
		// buttons are hidden.
		bttCallTeleSede.setVisibility(Button.GONE);
		bttshowsede.setVisibility(Button.GONE);
		bttShareTelSede.setVisibility(Button.GONE);
		bttShareFaxSede.setVisibility(Button.GONE);
		bttCallFaxSede.setVisibility(Button.GONE);
		bttMailAddMailingList.setVisibility(Button.GONE);
		bttShareMail.setVisibility(Button.GONE);

		if (poi.getpId()>0) {
			htxtNome.setText(poi.getpNome());
			htxIndirizzo.setText(poi.getpInidirizzo());
			htxtCitta.setText(poi.getpCitta());
			htxtNazione.setText(poi.getpNazione());
			htxtTelefono.setText(poi.getpTelefono());
			htxtFax.setText(poi.getpFax());
			htxtMail.setText(poi.getpCap());
			htxtNote.setText(poi.getpMemo());
			// Concatenating with "" turns the double into text such as "45.07"; on save the text
			// is parsed back with DGen.StringToDouble.
			htxtLLati.setText("" + poi.getpLatitudine());
			htxtLongi.setText("" + poi.getpLongitudine());
		}

		// premuto annulla
		dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
			// Nothing is written, and poi keeps its old values because fields are copied into it
			// only in the save handler.
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		// premuto OK
		dialogedit1.setPositiveButton(getResources().getString(R.string.Salva),new DialogInterface.OnClickListener() {
			// Copies every form field into poi, marks the database as updated, and hands poi to
			// saveSediSecondarie, which asks for the coordinate source and performs the insert or
			// update.
			public void onClick(DialogInterface dialog, int which) {
				DataSource mData =	new DataSource(getActivity());
				mData.open();

				poi.setpnome(htxtNome.getText().toString());
				poi.setpInidirizzo(htxIndirizzo.getText().toString());
				poi.setpCitta(htxtCitta.getText().toString());
				poi.setpNazione(htxtNazione.getText().toString());
				poi.setptelefono(htxtTelefono.getText().toString());
				poi.setpFax(htxtFax.getText().toString());
				poi.setpCap(htxtMail.getText().toString());
				poi.setpMemo(htxtNote.getText().toString());	
				DGen.databaseAggiornato(getActivity());
				poi.setpLatitudine(DGen.StringToDouble(htxtLLati.getText().toString()));
				poi.setpLongitudine(DGen.StringToDouble(htxtLongi.getText().toString()));
				Log.i("SEDI SECONDARI", "SEDI SECONDARI PRIMA SSAVE ID/" + poi.getpId());
				saveSediSecondarie(poi);		
				mData.close();

				dialog.dismiss();
			}
		});

		AlertDialog dialogShown = dialogedit1.create();
		dialogShown.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dialogShown.show();

	}

	/**
	 * The preference flags dateDBLocale (current time) and DBmodificato (true) are written before
	 * the user picks a source, so they stay set even if the chooser is dismissed without a choice.
	 */
	public void saveSediSecondarie( final posizioneGps cliente ) {
		Log.i("SAve sedi secondarie", "SEDI SECONDARI/" + cliente.getpId());
		// salvo nelle preferenze che il database è stato modificato
		DGen.SavePreferencesLong(getActivity(), "dateDBLocale",
				System.currentTimeMillis());
		// salvo nelle preferenze che il database remoto è stato modificato
		DGen.SavePreferencesBoolean(getActivity(), "DBmodificato", true);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
		builder.setTitle(getResources().getString(R.string.coo_sceglititolo));
		final String coordinategps = getResources().getString(R.string.coo_recuperacoordinateGPS);
		final String  coordinatedaindirizzo = getResources().getString(R.string.coo_recuperadacoordinatedaindirizzo);
		final String  Coordinataamano = getResources().getString(R.string.coo_Coordinataamano);
		// The position of each option is the which value handled in the switch below: 0 GPS, 1
		// from address, 2 as typed.
		CharSequence optimg[] = new String[]{coordinategps,coordinatedaindirizzo,Coordinataamano };

		builder.setItems(optimg, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataSource mDataSource = new DataSource(getActivity());
				mDataSource.open();
				long t = System.currentTimeMillis();

				// Each branch decides the same way: an id below 0 (new sites carry -1) is
				// inserted, any other id updates the existing row.
				switch (which) {
				case 0:    // recupero la coordinata con il GPS
					mDataSource.open();
					// recuperaCoordinate returns 0,0 when no fix is available, so a site can be
					// saved at latitude 0, longitude 0.
					Location posizione = recuperaCoordinate();
					Double latitudinememo = posizione.getLatitude();
					Double longitutinememo =  posizione.getLongitude();
					long accurantememo = (long)  posizione.getAccuracy();

					cliente.setpLatitudine(latitudinememo);
					cliente.setpLongitudine(longitutinememo);	

					// Null address or city become "" so the length checks below cannot throw.
					if (cliente.getpInidirizzo() == null) cliente.setpInidirizzo("");
					if (cliente.getpCitta() == null) cliente.setpCitta("");
					// se il gps mi restituisce solo le coordinate e l'indirizzo e la citta sono vuoti provo a tradurre le coordinate in indirizzo/citta se disponibile internet
					if (cliente.getpInidirizzo().length() == 0 || cliente.getpCitta().length() ==0) {
						try { 	
							if (DGen.internetIsOnline(getActivity())) {
								String[] result = DGen.ritornaIndirizzoDaCoordinate(getActivity(), latitudinememo, longitutinememo);
								String indirizzo = result[0];
								String citta = result[1];
								String nazione = result[2];
								cliente.setpInidirizzo(indirizzo);
								cliente.setpCitta(citta);
								cliente.setpNazione(nazione);
							} else {
								Toast.makeText(getActivity(), getResources().getString(R.string.networknondispobile), Toast.LENGTH_LONG).show();
							}
						}catch (Exception result) { //address unknown	 
						}
					}

					if (cliente.getpId()  < 0) {                                                 
						mDataSource.addSedeSecondaria(cliente);
					} else { 
						//chiave esistente sono in modifica del cliente esistente
						mDataSource.aggiornaSedeSEcondariaDaItem(cliente);
					}

					mDataSource.close();  
					dialog.dismiss();
					break;
				case 1:  // recupero da indirizzo
					// Parts are joined with spaces, so address "Via Roma 1", city "Torino" and
					// country "Italia" give "Via Roma 1 Torino Italia"; a null part becomes the
					// text "null".
					String indirizzoDaRicercare  = cliente.getpInidirizzo() + " " + cliente.getpCitta() + " " +  cliente.getpNazione();
					Geocoder geocoder = new Geocoder( getActivity() );
					// These zeros are kept when the geocoder finds nothing or throws IOException,
					// and they overwrite any coordinates typed in the form.
					latitudinememo = 0.0;
					longitutinememo = 0.0;
					try {
						List<Address> addresses = geocoder.getFromLocationName(indirizzoDaRicercare, 1);
						if(addresses.size() > 0) {
							Address address = addresses.get(0);

							longitutinememo = address.getLongitude();
							latitudinememo = address.getLatitude();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					cliente.setpLongitudine(longitutinememo);
					cliente.setpLatitudine(latitudinememo);

					if (cliente.getpId()  < 0) {                                                 
						mDataSource.addSedeSecondaria(cliente);
					} else { 
						//chiave esistente sono in modifica del cliente esistente
						mDataSource.aggiornaSedeSEcondariaDaItem(cliente);  
					}
					break;
				case 2:     // coordinate a mano.
					mDataSource.open();
					// The coordinates were already parsed from the form in the save handler, so
					// setting them again leaves them unchanged.
					latitudinememo = cliente.getpLatitudine();
					longitutinememo = cliente.getpLongitudine();
					// se non ho inserito l'indirizzo o la citta li azzero entrambi
					if (cliente.getpInidirizzo() == null) cliente.setpInidirizzo("");
					if (cliente.getpCitta() == null) cliente.setpCitta("");

					cliente.setpLatitudine(latitudinememo);
					cliente.setpLongitudine(longitutinememo);	

					if (cliente.getpId()  < 0) {                                                 
						mDataSource.addSedeSecondaria(cliente);
					} else { 
						//chiave esistente sono in modifica del cliente esistente
						mDataSource.aggiornaSedeSEcondariaDaItem(cliente);   
					}
					mDataSource.close();  
					dialog.dismiss();
					break;

				}	
				// Runs after whichever branch was taken, so the new or changed site shows at once.
				refreshList(idCliente);
				mDataSource.close();
			} 
		});
		builder.show();

	}


	/**
	 * Starts from 0,0 and takes the last known fix from GPS when segnalegpsvalido accepts it,
	 * otherwise from the network provider, with a toast saying GPS was not valid. Registering a
	 * listener first keeps the provider active while reading. The network listener is removed at
	 * once, while verificaGps stays registered until stopgps runs. A null fix is replaced by 0,0,
	 * and any exception returns whatever posizionegps holds.
	 */
	public Location recuperaCoordinate()  {            
		Location posizionegps = new Location("");
		posizionegps.setLatitude(0);
		posizionegps.setLongitude(0);

		try { 
				LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

				// se il gps rileva dei risultati validi vi accedo
				if (segnalegpsvalido()) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, verificaGps);
					posizionegps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);				
				} else {
					LocationListener networklistener;
					networklistener = new LocationListener() {
						public void onLocationChanged(Location location) { 
						} 
						public void onStatusChanged(String provider, int status, Bundle extras) {} 
						public void onProviderEnabled(String provider) {}
						public void onProviderDisabled(String provider) {}
					};
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networklistener);
					posizionegps = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);   
					Toast.makeText(getActivity(), getString(R.string.coo_GPSnonValido), Toast.LENGTH_LONG).show();
					locationManager.removeUpdates(networklistener);
				}    

				if (posizionegps == null) {
					try { 
						posizionegps =  new Location("noerrore");
					} catch (Exception e) {
						return posizionegps;
					}
					posizionegps.setLatitude(0);
					posizionegps.setLongitude(0);
				} 
			} catch (Exception e) {
			} 

		return posizionegps;

	}


	/**
	 * Any exception from removeUpdates is ignored, which covers calls made before verificaGps has
	 * been assigned.
	 */
	public void stopgps() {

		LocationManager locationmanagergps = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);    	
		try {
			locationmanagergps.removeUpdates(verificaGps);
		}catch (Exception e) {

		}    


	}


	/**
	 * Returns true only when a last known GPS fix exists with accuracy below 15 metres and is
	 * younger than 5000 ms. For example, 8 m taken 3000 ms ago is valid, 8 m taken 6000 ms ago is
	 * not, and 20 m is rejected at any age.
	 */
	public  boolean segnalegpsvalido() {
		boolean gpsvalido = false;
		LocationManager locationManager = (android.location.LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		// The previous listener is unregistered before the field is overwritten; after the
		// overwrite it could no longer be removed.
		stopgps();
		verificaGps = new LocationListener() {
			public void onLocationChanged(Location location) {

			} 
			public void onStatusChanged(String provider, int status, Bundle extras) {

			} 
			public void onProviderEnabled(String provider) {

			} 
			public void onProviderDisabled(String provider) {

			}
		};

		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, verificaGps);
		Location posizionegps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// The fresh listener is removed before returning, so this check leaves no updates running.
		locationManager.removeUpdates(verificaGps);
		if (posizionegps != null){
			if (posizionegps.getAccuracy() < 15) { // Il valore è in metri e deve essere sotto i 15 se è maggiore segnala che il gps non è valido
				long millisecondi = 5000 ;					// il risultato deve essere recente cioè meno di 5 secondi cioè 5000 millisecondi
				long diff = System.currentTimeMillis() - posizionegps.getTime();
				if (diff < millisecondi) {
					gpsvalido = true;
				} else {
					gpsvalido = false;
				}
			} else {
				gpsvalido = false;
			}

		}	else {
			gpsvalido = false;
		}    	
		return gpsvalido;
	}


	/**
	 * Edit reopens the form with the stored site, whose positive id fills the fields and leads to
	 * an update. Delete asks for confirmation and is refused with a notice while DLock.isLocked is
	 * set.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.i("SEDI SECONDARIE", "SEDI SECONDARIE LIST ITEM");
		final posizioneGps poi = (posizioneGps) l.getAdapter().getItem(position);

		CharSequence optimg[] = new CharSequence[2];
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.scegli));
		String  modifica = getResources().getString(R.string.modifica);
		String  elimina = getResources().getString(R.string.elimina);


			optimg = new String[]{modifica, elimina};
			builder.setItems(optimg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i("TAB1", "NAVIGATOR0/" + which);
					switch (which) {
						case 0:
								dialogAddSedisecondarie(poi);
							break;

						case 1:
								AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
								// The title string comes from the R class of the
								// it.drd.listinogestione package.
								dialog1.setTitle(getString(it.drd.listinogestione.R.string.Attenzione));
								dialog1.setMessage(getString(R.string.eliminazionecliente));
								dialog1.setPositiveButton(getResources().getString(R.string.elimina), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface confirmDialog, int confirmWhich) {
										// se non sono in modalità lock consento modifiche
										if (!DLock.isLocked) {
											// imposto che il database è stato modificato
											DGen.databaseAggiornato(getActivity());
											DataSource mData =	new DataSource(getActivity());
											mData.open();
											mData.deleteSediSecondarie(poi.getpId());
											mData.close();
											// The site id passed here does not matter, since
											// refreshList reloads the list for idCliente.
											refreshList(poi.getpId());
										} else {
											DLock.dialogLocked(getActivity());
										}
										confirmDialog.dismiss();
									}
								});
								dialog1.setNegativeButton(getResources().getString(R.string.Annulla), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface confirmDialog, int confirmWhich) {
										confirmDialog.dismiss();
									}
								});
								dialog1.show();
								// Closes the edit/delete chooser while the confirmation dialog
								// stays open.
								dialog.dismiss();
							break;
					}
				}

			});

		AlertDialog alert = builder.create();
			alert.show();

	}   // onlistitemclick



	//************************************* gestione locations
	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * These provider callbacks are empty, so status changes delivered to the fragment itself are
	 * ignored.
	 */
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
