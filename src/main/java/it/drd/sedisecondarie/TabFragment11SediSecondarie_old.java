/*
 * Shows one client's secondary locations in a list and lets the user add, edit or delete them,
 * using the device location to fill in coordinates. onCreateView reads the client id from the
 * arguments and starts location updates, and onResume reloads the list from DataSource each time.
 * The add button and the "edit" choice both open the same form dialog. Its Save button passes the
 * posizioneGps to saveSediSecondarie, which inserts when the id is negative and updates otherwise.
 * An insert first asks where the coordinates come from: the GPS or network fix, geocoding of the
 * typed address, or the typed values. The location listeners are removed in onPause, onStop and
 * onDestroy.
 */
package it.drd.sedisecondarie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import it.drd.genclienti.DLock;
import it.drd.genclienti.DatiFinanziari;
import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.io.IOException;
import java.util.List;

//FRAGMENT 11  SEDI SECONDARIE DEI CLIENTI
// Estende ListFragment per mostrare le sedi in una ListView
//Implementa un listener LocationListener per il GPS
public class TabFragment11SediSecondarie_old extends ListFragment implements LocationListener {
    /**
     * Callback contract that carries a latitude, a longitude, a flag and an integer id;
     * refreshAdapter hands the host activity to the adapter as the same-named interface declared
     * in TabFragment11SediSecondarie.
     */
    public interface OnGoingToMapsListener{
        public void visualizzamappaFR4(double latitutine, double longitudine, boolean quale, int ID);
    }
    public OnGoingToMapsListener onGoingToMapsListener;
    public ListView listView11;
    //Bottone floting per aggiungere nuovi dati
    FloatingActionButton bttAdd;
    //id del cliente
    public long idCliente;
    /**
     * Name of the provider chosen in onCreateView by a fine-accuracy Criteria.
     */
    private String provider;
    /**
     * Last known position read when the view is created: from the chosen provider if
     * segnalegpsvalido reports a fresh GPS fix, otherwise from the network provider; null if that
     * provider has no cached fix.
     */
    public Location mylocation;
    private LocationManager locationManager;
    /**
     * Replaced by a new empty listener on every call of segnalegpsvalido; recuperaCoordinate and
     * stopgps act on whichever instance was created last, and it stays null until the first such
     * call.
     */
    public android.location.LocationListener verificaGps;
    private static final String ARG_PARAM1 = "param1";

    //adapter per la lista delle sedi
    private SediSecondarieAdapter sediSecondarieAdapter;


    /**
     * Set in onAttach only when the activity implements OnFragmentInteractionListener, because the
     * failed cast is swallowed; cleared again in onDetach.
     */
    private OnFragmentInteractionListener mListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Copies the current window attributes and then forces wrap-content width and height, so other
     * attributes are kept. It is applied to the dialog after it is shown.
     */
    private static void doKeepDialog(Dialog dialog){
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Builds an editable form for one location, prefilled when its id is positive. Save copies
     * every field back into the same poi object and then calls saveSediSecondarie, so an item
     * taken from the list is changed in place. Cancel leaves poi untouched.
     */
    public void dialogAddSedisecondarie(final posizioneGps poi){
        Log.i("SEDI SECONDARI","SEDI SECONDARI PRIMA dialof/"+ poi.getpId());
        AlertDialog.Builder dialogedit1;

        dialogedit1 = new AlertDialog.Builder(getActivity());
        dialogedit1.setTitle(getString(R.string.sedisecondarie));
        LayoutInflater factory1 = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // The adapter's row layout doubles as the dialog form, which is why its action buttons are
       // hidden further down.
       View dialogAttivita =  factory1.inflate(R.layout.sedisecondarie_custom_row_adapter_senzaedit, null);
        dialogedit1.setView(dialogAttivita);
        final EditText htxtNome = (EditText)dialogAttivita.findViewById(R.id.RHedtnome);
        final EditText htxIndirizzo = (EditText)dialogAttivita.findViewById(R.id.RHedtindirizzo);
        final EditText htxtCitta = (EditText) dialogAttivita.findViewById(R.id.RHedtcitta);
        final EditText htxtNazione = (EditText) dialogAttivita.findViewById(R.id.RHedtNazione);
        final EditText htxtTelefono = (EditText)dialogAttivita.findViewById(R.id.RHedttel);
        final EditText htxtFax = (EditText) dialogAttivita.findViewById(R.id.RHedtfax);
        // The field named htxtMail is bound to the RHedtCAP view and is read and written through
        // getpCap/setpCap.
        final EditText htxtMail = (EditText) dialogAttivita.findViewById(R.id.RHedtCAP);
        final EditText htxtLLati = (EditText) dialogAttivita.findViewById(R.id.RHedtlati);
        final EditText htxtLongi = (EditText) dialogAttivita.findViewById(R.id.RHedtlongi);
        final EditText htxtNote = (EditText)dialogAttivita.findViewById(R.id.RHedtnota1);
        ImageButton bttCallTeleSede  = (ImageButton)dialogAttivita.findViewById (R.id.RHFR3btttelefono);
        ImageButton bttShareTelSede =  (ImageButton)dialogAttivita.findViewById(R.id.RHFR3sharebtttelefono);
        ImageButton bttCallFaxSede =  (ImageButton)dialogAttivita.findViewById(R.id.RHFR3bttfax);
        ImageButton bttShareFaxSede =  (ImageButton)dialogAttivita.findViewById(R.id.RHFR3sharebttfax);
        ImageButton bttMailAddMailingList=  (ImageButton)dialogAttivita.findViewById(R.id.bttaddMailingCliente);
        ImageButton bttShareMail=  (ImageButton)dialogAttivita.findViewById(R.id.RHFR3bttmail);
        ImageButton bttshowsede=  (ImageButton)dialogAttivita.findViewById(R.id.RHbttmostracliente);
        //Imposto il dialog come editabile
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
            // The call, share, mailing-list and show buttons belong to the list row; hiding them
            // leaves only the input fields in the dialog.
            bttCallTeleSede.setVisibility(View.GONE);
            bttshowsede.setVisibility(View.GONE);
            bttShareTelSede.setVisibility(View.GONE);
            bttShareFaxSede.setVisibility(View.GONE);
            bttCallFaxSede.setVisibility(View.GONE);
            bttMailAddMailingList.setVisibility(View.GONE);
            bttShareMail.setVisibility(View.GONE);
        // The add button passes id -1, so the form stays empty; rows loaded from the database
        // carry their stored positive id and are prefilled.
        if (poi.getpId()>0) { //non è un nuovo inseriemtno!
            htxtNome.setText(poi.getpNome());
            htxIndirizzo.setText(poi.getpInidirizzo());
            htxtCitta.setText(poi.getpCitta());
            htxtNazione.setText(poi.getpNazione());
            htxtTelefono.setText(poi.getpTelefono());
            htxtFax.setText(poi.getpFax());
            htxtMail.setText(poi.getpCap());
            htxtNote.setText(poi.getpMemo());
            // Concatenating with "" turns the double into text, e.g. 45.07 becomes "45.07", so the
            // user can edit it and Save can parse it back.
            htxtLLati.setText("" + poi.getpLatitudine());
            htxtLongi.setText("" + poi.getpLongitudine());
        }

        dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });


        dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // This DataSource is only opened and closed around the save; saveSediSecondarie
                // opens its own instances for the actual write.
                DataSource mData = new DataSource(getActivity());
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
                // The typed coordinates are parsed with DGen.StringToDouble; these are the values
                // kept when the user later picks the manual option in saveSediSecondarie.
                poi.setpLatitudine(DGen.StringToDouble(htxtLLati.getText().toString()));
                poi.setpLongitudine(DGen.StringToDouble(htxtLongi.getText().toString()));
                Log.i("SEDI SECONDARI", "SEDI SECONDARI PRIMA SSAVE ID/" + poi.getpId());
                // For a new entry this call only shows the coordinate-source chooser and returns,
                // so the insert happens later, after this dialog is dismissed and mData is closed.
                saveSediSecondarie(poi);
                mData.close();
                dialog.dismiss();
            }
        });
        AlertDialog dialogShown = dialogedit1.create();
        // Resize mode shrinks the dialog when the soft keyboard opens so that the lower fields
        // stay reachable.
        dialogShown.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogShown.show();
        doKeepDialog(dialogShown);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (getArguments() != null) {
            // The client id is read from the "id" argument; with no arguments idCliente keeps its
            // previous value, 0 on a fresh instance.
            idCliente = getArguments().getLong("id");
        }
        Log.i("SEDI SECONDARIE","SEDI SECONDARIE DATI/"+getArguments()+"/"+idCliente);
        View view =  inflater.inflate(R.layout.fragment11_sedisecondarie, container, false);
        //Bottone floting per aggiungere nuovi dati
        bttAdd = (FloatingActionButton) view.findViewById(R.id.bttAddDati);
        bttAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new location is tagged with the owning client through spare2, and id -1
                // makes saveSediSecondarie take its insert branch.
                posizioneGps poi = new posizioneGps();
                //memorizza in spare2 l'id del cliente
                poi.setpSpare2(idCliente);
                poi.setpId(-1);
                dialogAddSedisecondarie(poi);
            }
        });

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // create a criteria object to retrieve provider
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Because enabledOnly is false, the chosen provider may be one that is currently disabled.
        provider = locationManager.getBestProvider(criteria, false);
        // Registers this fragment for updates with zero minimum time and distance; its callbacks
        // are empty, and positions are only read through getLastKnownLocation.
        locationManager.requestLocationUpdates(provider, 0, 0, this);
        // segnalegpsvalido registers and removes its own temporary listener, then decides between
        // the chosen provider and the network provider for the initial fix.
        if (segnalegpsvalido() == true)
                {mylocation = locationManager.getLastKnownLocation(provider);}
        else
                {mylocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);}


        // A second registration on GPS at 5000 ms and 10 m is made only when GPS is enabled;
        // removeUpdates(this) in the lifecycle methods drops both registrations at once.
        if ( locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            // registra il fragment per gli aggiornamenti del GPS
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
        }

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getListView needs the inflated view, so the click handler is attached here rather than
        // in onCreateView.
        listView11 = getListView();
        //menu: dialog se si seleziona una voce per la modifica o cancellazione
        listView11.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("SEDI SECONDARIE", "SEDI SECONDARIE LIST ITEM");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.scegli));

                String modifica = getResources().getString(R.string.modifica);
                String elimina = getResources().getString(R.string.elimina);
                // The clicked position is copied into a final local so the nested dialog listeners
                // can look up the same row later.
                final int itemNumber = position;
                final int numberofstrings = 2;
                String[] optimg = new String[numberofstrings];

                // The array order sets the meaning of which below: 0 opens the edit form, 1 asks
                // to confirm deletion.
                optimg[0] = modifica;
                optimg[1] = elimina;
                builder.setItems(optimg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("TAB1", "NAVIGATOR0/" + which);
                        switch (which) {
                            case 0: {
                                // Rows are the posizioneGps objects loaded in refreshAdapter, so
                                // the edit form gets the stored id and takes the update path on
                                // save.
                                posizioneGps sedeDaModificare = (posizioneGps) listView11.getItemAtPosition(itemNumber);
                                dialogAddSedisecondarie(sedeDaModificare);
                                break;
                            }
                            case 1: {
                                AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                                dialog1.setTitle(getString(it.drd.listinogestione.R.string.Attenzione));
                                dialog1.setMessage(getString(R.string.eliminazionecliente));
                                dialog1.setPositiveButton(getResources().getString(R.string.elimina), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletion runs only while DLock.isLocked is false;
                                        // otherwise DLock.dialogLocked is shown and nothing is
                                        // removed.
                                        if (DLock.isLocked==false) {
                                            posizioneGps sedeDaCancellare = (posizioneGps) listView11.getItemAtPosition(itemNumber);
                                            DGen.databaseAggiornato(getActivity());
                                            DataSource mData = new DataSource(getActivity());
                                            mData.open();
                                            // Rows are deleted by id only; the list itself is
                                            // rebuilt on the next refreshAdapter call, which
                                            // onResume makes.
                                            mData.deleteSediSecondarie(sedeDaCancellare.getpId());
                                            mData.close();
                                        }
                                       else DLock.dialogLocked(getActivity());
                                        dialog.dismiss();
                                    }
                                });
                                dialog1.setNegativeButton(getResources().getString(R.string.Annulla), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog1.show();
                                // The options dialog is closed right after the confirmation dialog
                                // is shown, leaving only the confirmation on screen.
                                dialog.dismiss();
                                break;
                            }
                        }
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }

            public void onNothingSelected(AdapterView<?> parent) {}

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume makes records added, changed or deleted while the fragment was
        // paused show up.
        refreshAdapter(idCliente);
    }

    /**
     * Loads the whole list for the given client into memory with a short-lived DataSource, closes
     * it before building the adapter, and replaces the adapter on every call; the parameter
     * shadows the field of the same name.
     */
    public void refreshAdapter(long idCliente){
        DataSource mDataSource = new DataSource(getActivity());
        mDataSource.open();
        List<posizioneGps> elencoSedi = mDataSource.getSediSecondarieCliente(idCliente);
        mDataSource.close();
        Log.i("SEDI SECONDARIE","SEDI SECONDARIE ADAPTER/"+elencoSedi.size());
        // The host activity must implement TabFragment11SediSecondarie.OnGoingToMapsListener, or
        // this cast throws ClassCastException.
        sediSecondarieAdapter = new SediSecondarieAdapter(getActivity(), R.layout.sedisecondarie_custom_row_adapter_senzaedit, elencoSedi, (TabFragment11SediSecondarie.OnGoingToMapsListener) getActivity());
        // listView11 is assigned in onActivityCreated, which runs before onResume, so it is set by
        // the time this line runs from onResume.
        listView11.setAdapter(sediSecondarieAdapter);
    }


    public void visualizzaSediSecondarie(DatiFinanziari datiFinanziari){

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A ClassCastException is caught and ignored, so an activity without the interface
            // simply leaves mListener null.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("omPauseFR6", "OnPause");
        // stopgps drops the temporary verificaGps listener and removeUpdates(this) drops this
        // fragment's own registrations; exceptions are ignored, so running this again in onStop
        // and onDestroy has no effect beyond the first time.
        stopgps();
        try{locationManager.removeUpdates(this);}
        catch(Exception e){}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("onDestroyFR6", "onDestroy");
        stopgps();
        try{locationManager.removeUpdates(this);}
        catch(Exception e){}
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.i("omStopFR6", "STOP");
        stopgps();
        try{locationManager.removeUpdates(this);}
        catch(Exception e){}
    }

    /**
     * Looks the LocationManager up again and removes verificaGps; if segnalegpsvalido never ran
     * the listener is null, and the resulting exception is swallowed.
     */
    public void stopgps() {
        LocationManager locationmanagergps = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try{locationmanagergps.removeUpdates(verificaGps);}
        catch(Exception e){}
    }

    /**
     * Location and provider callbacks are deliberately empty; this fragment takes positions only
     * from getLastKnownLocation.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }


    //salva o aggiorna il dato della sede secondaria
    public void saveSediSecondarie(posizioneGps cliente) {
        // A negative id means a new record. It is inserted later, from the chooser's click
        // handler, after this method has returned. Any other id updates the stored record at once
        // with aggiornaSedeSEcondariaDaItem.
        Log.i("SAve sedi secondarie","SEDI SECONDARI/"+cliente.getpId());
        if (cliente.getpId() < 0) {
                // The current time under "dateDBLocale" and the "DBmodificato" flag are written
                // before the user picks an option, so they are stored even if the chooser is
                // dismissed.
                DGen.SavePreferencesLong(getActivity(), "dateDBLocale", System.currentTimeMillis());
                DGen.SavePreferencesBoolean(getActivity(), "DBmodificato", true);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.coo_sceglititolo));

                String coordinategps = getResources().getString(R.string.coo_recuperacoordinateGPS);
                String coordinatedaindirizzo = getResources().getString(R.string.coo_recuperadacoordinatedaindirizzo);
                String Coordinataamano = getResources().getString(R.string.coo_Coordinataamano);
                // The array order fixes the switch below: 0 takes the device fix, 1 geocodes the
                // typed address, and 2 keeps the typed coordinates.
                CharSequence[] optimg = {coordinategps, coordinatedaindirizzo, Coordinataamano};
                builder.setItems(optimg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        final DataSource mDataSource = new DataSource(getActivity());
                        mDataSource.open();

                        long idrimappatore = System.currentTimeMillis();
                        Location posizione;
                        Double latitudinememo;
                        Double longitutinememo;
                        switch (which) {
                            case 0:
                                //recupero le coordinate con semplicità ed in modo automatico
                                mDataSource.open();
                                // recuperaCoordinate returns a 0,0 location when no cached fix is
                                // found, so that case saves latitude and longitude 0.
                                posizione = recuperaCoordinate();
                                latitudinememo = posizione.getLatitude();
                                longitutinememo = posizione.getLongitude();
                                final long imposta1 = (long) posizione.getAccuracy();
                                cliente.setpLatitudine(latitudinememo);
                                cliente.setpLongitudine(longitutinememo);
                                    // Null address or city are turned into "" first, so the length
                                    // test below cannot throw.
                                    if (cliente.getpInidirizzo()==null) cliente.setpInidirizzo("");
                                    if (cliente.getpCitta()==null) cliente.setpCitta("");
                                    // Reverse geocoding runs only when the address or city is
                                    // empty, and it fills address, city and country from result
                                    // indexes 0, 1 and 2. When offline only a toast is shown, and
                                    // any exception is ignored, so the record keeps its
                                    // coordinates either way.
                                    if (cliente.getpInidirizzo().length()==0 || cliente.getpCitta().length()==0 ) {
                                        try {
                                            if (DGen.internetIsOnline(getActivity())) {
                                                String[] result = DGen.ritornaIndirizzoDaCoordinate(getActivity(), latitudinememo, longitutinememo);
                                                String indirizzo = result[0];
                                                String citta = result[1];
                                                String nazione = result[2];
                                                cliente.setpInidirizzo(indirizzo);
                                                cliente.setpCitta(citta);
                                                cliente.setpNazione(nazione);
                                            } else
                                                Toast.makeText(getActivity(), getResources().getString(R.string.networknondispobile), Toast.LENGTH_LONG).show();

                                        }catch(Exception e2){}
                                }

                                // The insert happens whether or not the address lookup succeeded.
                                mDataSource.addSedeSecondaria(cliente);
                                mDataSource.close();
                                dialog.dismiss();
                                break;
                            case 1: {
                                //--recupero le coordinate a partire da l'indirizzo scritto a mano
                                String indirizzoDaRicercare = cliente.getpInidirizzo() + " " + cliente.getpCitta() + " " + cliente.getpNazione();
                                Geocoder geocoder = new Geocoder(getActivity());
                                List<Address> addresses;
                                // These 0.0 defaults stay when there is no match or when
                                // getFromLocationName throws IOException.
                                latitudinememo = 0.0;
                                longitutinememo = 0.0;
                                try {
                                    // At most one candidate is requested, and only the first
                                    // result's coordinates are used.
                                    addresses = geocoder.getFromLocationName(indirizzoDaRicercare, 1);
                                    if (addresses.size() > 0) {
                                        Address address = addresses.get(0);
                                        longitutinememo = address.getLongitude();
                                        latitudinememo = address.getLatitude();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                cliente.setpLongitudine(longitutinememo);
                                cliente.setpLatitudine(latitudinememo);
                                mDataSource.addSedeSecondaria(cliente);
                                break;
                            }
                            case 2: {
                                //coordinate già presenti nel dato
                                mDataSource.open();
                                // Keeps the coordinates that the edit dialog parsed from the typed
                                // fields and writes them back unchanged before the insert.
                                latitudinememo = cliente.getpLatitudine();
                                longitutinememo = cliente.getpLongitudine();

                                if (cliente.getpInidirizzo()==null)  cliente.setpInidirizzo("");
                                if (cliente.getpCitta()==null)cliente.setpCitta("");
                                cliente.setpLatitudine(latitudinememo);
                                cliente.setpLongitudine(longitutinememo);
                                mDataSource.addSedeSecondaria(cliente);
                                      mDataSource.close();
                                 dialog.dismiss();
                                break;
                                    }
                                }
                                // Runs after every branch of the switch, so the DataSource is
                                // closed even in case 1, which does not close it itself.
                                mDataSource.close();
                            }
                        });
                builder.show();
        }
            else {
                // Update path for any record whose id is zero or more.
                DataSource mDataSource = new DataSource(getActivity());
                mDataSource.open();
                mDataSource.aggiornaSedeSEcondariaDaItem(cliente);
                mDataSource.close();
            }
    }

    //Recupera le coordinate
    //a seconda del GPS sia valido o no usa il gps o il network
    public Location recuperaCoordinate() {
        // Starts from a 0,0 location that is returned as-is if anything inside the try throws.
        // Otherwise it reads the cached GPS fix when segnalegpsvalido accepts it, or the cached
        // network fix with a toast when it does not.
        Location posizionegps = new Location("");
        posizionegps.setLatitude(0);
        posizionegps.setLongitude(0);

        try {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // segnalegpsvalido has just created a fresh verificaGps instance, and this branch
            // registers that same instance.
            if (segnalegpsvalido() == true) {
                // In this branch verificaGps is registered only during the read and removed
                // right after it.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, verificaGps);
                posizionegps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                locationManager.removeUpdates(verificaGps);
            } else {
                //listener temporaneo sul network, cancellato subito dopo la lettura
                LocationListener networklistener = new android.location.LocationListener() {
                    public void onLocationChanged(Location location) {
                    }

                    public void onProviderDisabled(String provider) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                };
                // A temporary network listener is registered around the read and removed right
                // after it; the value returned is the provider's cached fix, not a new
                // measurement.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networklistener);
                posizionegps = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                Toast.makeText(getActivity(), getString(R.string.coo_GPSnonValido), Toast.LENGTH_LONG).show();
                locationManager.removeUpdates(networklistener);
            }

            // getLastKnownLocation gives null when the provider has no cached fix, and that null
            // is replaced by a 0,0 location.
            if (posizionegps == null) {
                try {
                    posizionegps = new Location("noerrore");
                } catch (Exception e1) {
                    return posizionegps;
                }
                posizionegps.setLatitude(0.0);
                posizionegps.setLongitude(0.0);
            }
        } catch (Exception e1) {
        }

        return posizionegps;
    }

    //Verifica che il gps sia valido ed abbia un reading rapido e accurato
    //basa la valutazione su accuratezza e tempo
    public boolean segnalegpsvalido() {
        // Returns true only when a cached GPS fix exists, its accuracy is below 15 m and it is
        // less than 5000 ms old. Example: 8 m taken 3000 ms ago gives true; 20 m gives false; 8 m
        // taken 6000 ms ago gives false.
        Location posizionegps;
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Each call replaces the shared verificaGps field with a new empty listener, registers it
        // only for the read and then removes it.
        verificaGps = new android.location.LocationListener() {
            public void onLocationChanged(Location location) {}
            public void onProviderDisabled(String provider) {}
            public void onProviderEnabled(String provider) {}
            public void onStatusChanged(String provider, int status, Bundle extras) {}
        };
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, verificaGps);
        posizionegps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        locationManager.removeUpdates(verificaGps);

        if (posizionegps != null) {
            if (posizionegps.getAccuracy() < 15) {
                if ((System.currentTimeMillis() - posizionegps.getTime()) < 5000) {
                    return true;
                } else return false;
            } else return false;
        } else return false;
    }

}
