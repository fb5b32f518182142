/*
 * Shows stored clients as markers on a Google map, filtered by a type spinner and a months spinner
 * and limited to a padded copy of the visible region. onCreateView opens the database, fills both
 * spinners, loads preferences, starts location updates and requests the map; onMapReady then
 * installs the handlers for camera moves, marker taps, popups, long presses and drags.
 * visualizzaPreferitiMappa queries the rows, builds icons through per-kind caches and records each
 * marker id with its client in HashPreferiti, which every marker handler reads back. Camera moves
 * and spinner changes trigger redraws unless the guard flags suppress them, and the host activity
 * must implement the three callback interfaces bound in onAttach.
 */
package it.drd.uuultimatemyplace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.drd.genclienti.DLock;
import it.drd.genclienti.Tipologia;
import it.drd.genclienti.posizioneGps;
import it.drd.mailing.DGenMail;
import it.drd.ordinipreventivi.DGenOrdini;
import it.drd.ordinipreventivi.DataSourceDettaglioOrdini;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own LocationListener, so every update from the managers registered in
 * onCreateView and onResume arrives in onLocationChanged. It is also the OnMapReadyCallback handed
 * to getMapAsync, so all map setup waits for onMapReady.
 */
public class TabFragment2 extends Fragment implements LocationListener,OnMapReadyCallback {
    private MapView mMapView;
    /**
     * Null until onMapReady assigns it. Most methods call it without a check and so rely on the
     * map being ready; visualizzamappa is the exception, because its catch swallows the failure.
     */
    public GoogleMap mMap;
    /**
     * Current position used for centring. LoadPreferences sets it to the saved camera target.
     * onCreateView replaces it with a last known location, which may be null, and
     * onLocationChanged overwrites it with every update.
     */
    public Location mylocation;
    public Marker markerIniziale;
    /**
     * d3d picks the camera tilt in visualizzamappa: 50 degrees when set, 0 otherwise.
     * autofolliwing lets fresh GPS updates recentre the camera. Opening a popup or its menu turns
     * it off so the view stays on the chosen marker.
     */
    public boolean d3d = true, autofolliwing = true;
    /**
     * Both managers come from the same LOCATION_SERVICE in onCreateView, and updates for this
     * fragment are registered on both there. onResume and onPause work only through
     * locationManager.
     */
    private LocationManager locationManager;
    private LocationManager service;
    public LatLng coordinateParcheggio;
    /**
     * Origin for the distance shown in a marker popup. It is updated together with mylocation on
     * every location update.
     */
    public Location mieCordinate;
    /**
     * Target stored by visualizzamappadaFR4setup. onResume centres the camera on it when the
     * request arrived before the view existed.
     */
    public double latitudineMarker, longitudineMarker;
    /**
     * Last camera target read from preferences by LoadPreferences; 0 when nothing was saved.
     */
    public double latitudine, longitudine;
    /**
     * True when DGen.isProInstalled reports so. While it is false, adding a client from the map is
     * refused once more than 40 clients exist.
     */
    public boolean apagamento = false;
    private String provider;
    public TextView txtdistanza;
    /**
     * Listener with empty callbacks, created once by segnalegpsvalido. It is registered for GPS
     * updates so the provider keeps producing fresh positions, and stopgps unregisters it.
     */
    public LocationListener verificaGps;
    /**
     * Host callbacks bound in onAttach. vaiANotaDaFR2 opens a client newly added from the map,
     * vaiANotaTabs opens a tapped client, and aggiornaLista asks the host to refresh its client
     * list.
     */
    private VaiANota vaiANotaDaFR2;
    public VaiANotaTabs vaiANotaTabs;
    public AggiornaListaClienti aggiornaLista;
    public View myFragmentView;
    float textSize;
    public String unitadimisura;
    /**
     * Marker whose info window is open. A second tap on the same marker closes it; a tap on
     * another marker first closes this one.
     */
    public Marker lastOpenned = null;
    /**
     * Set from provider status changes in onStatusChanged. segnalegpsvalido does its own accuracy
     * and age check and does not read it.
     */
    public boolean gpsvalid = false;
    public boolean alertunico;
    /**
     * Shared database helper, opened in onCreateView and closed in onPause and onDestroy. Handlers
     * call open() again before each use because they can run after a pause has closed it.
     */
    private DataSource mDataSource;
    /**
     * 0 for the normal map and 1 for satellite. The options dialog saves it under the maptype
     * preference, and setUpMap applies it.
     */
    public int maptype;
    public EditText edtnome, edtnote;
    /**
     * Integer camera zoom, saved on zoom changes and in onPause. LoadPreferences raises any stored
     * value below 14 back to 14.
     */
    public int zzoom = 14;
    public LocationListener networklistener; // THIS IS ONLY FOR MAP
    /**
     * Saved state kept by onCreate and handed to mMapView.onCreate in onCreateView, because the
     * MapView does not exist yet when onCreate runs.
     */
    private Bundle mBundle;
    private Spinner spntipologia, spnMesi;
    /**
     * Map container whose height sets how far the camera shifts when a popup opens.
     */
    RelativeLayout llmap12;
    /**
     * Icon caches, one per activity kind, keyed by type id and month label. Each distinct pair is
     * drawn once by getTextMarkerFast and reused by later redraws for as long as this instance
     * lives, and setRetainInstance keeps the instance across configuration changes.
     */
    public HashMap<Pair<Long, String>, BitmapDescriptor> HashMarkerIcon = new HashMap<Pair<Long, String>, BitmapDescriptor>();
    public HashMap<Pair<Long, String>, BitmapDescriptor> HashMarkerIconMail = new HashMap<Pair<Long, String>, BitmapDescriptor>();
    public HashMap<Pair<Long, String>, BitmapDescriptor> HashMarkerIconVisita = new HashMap<Pair<Long, String>, BitmapDescriptor>();
    public HashMap<Pair<Long, String>, BitmapDescriptor> HashMarkerIconTelefonata = new HashMap<Pair<Long, String>, BitmapDescriptor>();

    /**
     * Maps a type spinner position, as text, to a type id, as text. Position 0 maps to -1 (all
     * types) and position 1 to -2 (multiple selection); real types start at position 2.
     */
    public HashMap<String, String> HashTipologiaListtoID = new HashMap<String, String>();
    /**
     * Maps a position to a type id for spinners without the two extra rows, as in the add-client
     * dialog.
     */
    public HashMap<String, String> HashTipologiaListtoIDsenzaTutti = new HashMap<String, String>();
    /**
     * Maps a type id, as text, to its description; the popup's type line reads it.
     */
    public HashMap<String, String> HashTipologiaListtodescrizione = new HashMap<String, String>();
    /**
     * Maps a month spinner position, as text, to the month filter passed to the database. Position
     * 0 gives -1 (all months), the last row gives 99, and the rows between hold negated stored
     * values.
     */
    public HashMap<String, Long> HashSpinnerToMesi = new HashMap<String, Long>();

    /**
     * Maps a type id to the colour getTextMarkerFast uses to tint marker icons.
     * TipologiaRefreshSpinner fills it.
     */
    public HashMap<Long, Integer> HashTipoColore = new HashMap<Long, Integer>();
    public HashMap<Long, Bitmap> HashImgBitmap = new HashMap<Long, Bitmap>();

    /**
     * Request codes for speech recognition results. onActivityResult appends the first result to
     * edtnome or edtnote, one code each.
     */
    protected static final int RESULT_SPEECH_NOME = 12;
    protected static final int RESULT_SPEECH_MEMO = 13;
    /**
     * Set when visualizzamappadaFR4setup runs before the view exists. While it is true,
     * onCreateView does not centre on the user, and onResume centres on latitudineMarker and
     * longitudineMarker. The next camera change that redraws markers clears it.
     */
    public boolean visualizzapreferitoDaFr4;
    /**
     * Sort order arguments passed to getAlltipologiaordinata.
     */
    public String crescente = "ASC";
    public String decrescente = "DESC";
    /**
     * Type filter for marker redraws: -1 for all types, -2 for the multiple selection, otherwise a
     * type id. Its value comes from the type spinner.
     */
    long tipologiaSelezionata = -1;
    /**
     * Used as the all-months value for position 0 of the month spinner.
     */
    static final long TUTTETIPLOGIE = -1;
    /**
     * When true, navigation uses google.navigation URIs and the marker menu gains a walking entry.
     * When false, a geo: URI is opened instead.
     */
    public boolean googleNavigator = false;

    /**
     * Maps a marker id to the client record it shows. Every marker handler finds its record here,
     * so each marker added to the map is also put in this map.
     */
    public HashMap<String, posizioneGps> HashPreferiti = new HashMap<String, posizioneGps>();
    public boolean preferitiGiaVisualizzati = false;
    /**
     * Guards against redraws triggered by spinner setup. nonAggiornarePreferitidaSpinner starts
     * true and is shared by both spinners: the first selection event from either one only clears
     * it. nonAggiornarePreferitidaSpinnerMesi then absorbs one more month event before that
     * spinner redraws. When nonAggiornarePreferitiCameraChange is true, the next camera change
     * skips its redraw and resets the flag.
     */
    public boolean nonAggiornarePreferitidaSpinner = true;
    public boolean nonAggiornarePreferitidaSpinnerMesi = true;
    public boolean nonAggiornarePreferitiCameraChange = false;

    /**
     * Stores the map, applies setUpMap, then registers the camera, marker, popup, long press and
     * drag listeners. Registration runs in two try blocks whose exceptions are ignored. A throw
     * inside the second block leaves every listener after it unregistered.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            setUpMap();
            //------------------- ON CAMERA CHANGE -----------
            try {
                // Each camera move saves the target to preferences and, unless suppressed, adds
                // markers for the new visible region. Unlike the spinner handlers, it does not
                // clear the map or reset the visualized bounds first. The DataSource query decides
                // which rows come back.
                mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // The zoom is truncated to an integer, so 14.8 counts as 14. Small pinches
                        // within one level therefore do not save a new zoom.
                        int newzoom = (int) (cameraPosition.zoom);
                        LatLng zupdate = mMap.getCameraPosition().target;
                        // The listener can fire while the fragment is detached and getActivity()
                        // returns null. DGen.contextFinal is used then, so the preferences are
                        // still written.
                        Context context = getActivity();
                        if (context == null) {
                            context = DGen.contextFinal;
                        }
                        // The target latitude and longitude are saved on every move, not only on
                        // zoom changes, so LoadPreferences restores the last view.
                        DGen.SavePreferencesDouble(context, "latitudine", zupdate.latitude);
                        DGen.SavePreferencesDouble(context, "longitudine", zupdate.longitude);
                        // The zoom is written only when its integer part changes. Going from 14.2
                        // to 15.1 saves it; going from 14.2 to 14.9 does not.
                        if (zzoom != newzoom) {
                            zzoom = newzoom;
                            DGen.SavePreferencesInt(context, "zzoom", zzoom);
                            Log.i("CAMERA CHANGE", "CAMERAAAA zzoom/" + zzoom);
                        }

                        if (!nonAggiornarePreferitiCameraChange) {
                            // The filter is read from both spinners at the moment of the move, so
                            // the redraw follows the current selection. Unboxing the month value
                            // needs HashSpinnerToMesi to hold the selected position, and
                            // mesiRefresh fills an entry for every row.
                            int numeroselezionato = spntipologia.getSelectedItemPosition();
                            String idtipo = HashTipologiaListtoID.get("" + numeroselezionato);
                            tipologiaSelezionata = Long.parseLong(idtipo);
                            long meseSelezionato = HashSpinnerToMesi.get("" + spnMesi.getSelectedItemPosition());
                            if (visualizzapreferiti) {
                                Log.i("TAB2 VISUALIZZA PREFERITI", "ICONA VISITA 750/" + visualizzapreferitoDaFr4);
                                // Both branches redraw. The first also clears the request flag set
                                // by visualizzamappadaFR4setup, so that pending request ends at
                                // the first camera move that redraws.
                                if (visualizzapreferitoDaFr4) {
                                    visualizzapreferitoDaFr4 = false;
                                    visualizzaPreferitiMappa(tipologiaSelezionata, meseSelezionato);
                                } else {
                                    visualizzaPreferitiMappa(tipologiaSelezionata, meseSelezionato);
                                }
                            }
                        } else {
                            // A suppressed move consumes the flag, so each time it is set only one
                            // camera change is skipped.
                            nonAggiornarePreferitiCameraChange = false;
                        }
                    }
                });
            } catch (Exception e1) {
            }
//----------------------ON MARKER CLIC LISTENER------------------------------------
            try {
                // Returning true in every case stops the map's default marker handling, which
                // would centre the camera and open the window. This listener alone decides whether
                // the window opens.
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        if (lastOpenned != null) {
                            // Close the info window
                            lastOpenned.hideInfoWindow();

                            // Is the marker the same marker that was already open
                            if (lastOpenned.equals(marker)) {
                                // Nullify the lastOpenned object
                                lastOpenned = null;
                                // Return so that the info window isn't openned again
                                return true;
                            }
                        }

                        // Open the info window for the marker
                        marker.showInfoWindow();
                        // Re-assign the last openned such that we can close it later
                        lastOpenned = marker;

                        // Event was handled by our code do not launch default behaviour.
                        return true;
                    }
                });

//------------------ ON MARKER CLICK INFO LISTENER -----------------------
                mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    // Returning null keeps the map's default window frame; the map then asks
                    // getInfoContents for the inside.
                    @Override
                    public View getInfoWindow(Marker marker) {
                        Log.i("INFOWINDOWW_______-", "________");
                        return null;
                    }

                    @Override
                    public View getInfoContents(final Marker marker) {
                        // The record is looked up in HashPreferiti by the marker id, the same key
                        // every other marker handler uses.
                        posizioneGps clienteSelezionato = HashPreferiti.get(marker.getId());
                        Log.i("TAB 2", "SEDE SECONDARIA/" + clienteSelezionato.getpSpare2());
                        // A positive pSpare2 is used as the id of another client, whose record,
                        // when found, replaces this one for the popup text.
                        if (clienteSelezionato.getpSpare2() > 0) {
                            // A separate short-lived DataSource is used for the main client lookup
                            // and is closed before mDataSource is opened below.
                            DataSource mData = new DataSource(getActivity());
                            mData.open();
                            posizioneGps clienteSede = mData.getCliente(clienteSelezionato.getpSpare2());
                            mData.close();
                            if (clienteSede != null) {
                                clienteSelezionato = clienteSede;
                            }
                        }
                        // The popup contents are inflated fresh for each call, so no view state
                        // carries over between markers.
                        View v = getActivity().getLayoutInflater().inflate(R.layout.custum_map_info, null);
                        LatLng latLng = marker.getPosition();

                        TextView txtnome;
                        TextView txttiplogia;
                        TextView txtDataUltimaattivita;
                        TextView txtDescrizioneUltimaattivita;
                        txtnome = (TextView) v.findViewById(R.id.CMinfo_nome);

                        txttiplogia = (TextView) v.findViewById(R.id.CMinfo_tipologia);
                        txtDataUltimaattivita = (TextView) v.findViewById(R.id.CMtxtdataultimaattivita);
                        txtDescrizioneUltimaattivita = (TextView) v.findViewById(R.id.CMtxtultimaattivita);

                        // mDataSource is opened again because onPause may have closed it; it is
                        // left open after the query.
                        mDataSource.open();
                        String descrizioneUltimaAttivita = "";
                        if (clienteSelezionato != null) {
                            descrizioneUltimaAttivita = mDataSource.getUltimaAttivitaDescrizione(clienteSelezionato.getpId());
                        }
                        txtDescrizioneUltimaattivita.setText(descrizioneUltimaAttivita);
                        String dataStamp = "";
                        // The date line is filled only when the activity timestamp is positive.
                        // Otherwise it shows a single space.
                        if (clienteSelezionato.getpDataAttivita() > 0) {
                            dataStamp = DGen.restituisciData(getActivity(), clienteSelezionato.getpDataAttivita(), false);
                        }
                        txtDataUltimaattivita.setText(dataStamp + " ");
                        Log.i("__DESCRIZIONE INFO MAPPA", descrizioneUltimaAttivita + "/" + descrizioneUltimaAttivita.length());
                        // The type description is looked up by the type id as text. A type absent
                        // from the map leaves the line empty, because setText(null) shows nothing.
                        long tipologiscliente = clienteSelezionato.getpTipo();
                        String tipologiatxt = HashTipologiaListtodescrizione.get(tipologiscliente + "");
                        txttiplogia.setText(tipologiatxt);
                        TextView txtnote;
                        TextView txttelefono;
                        txtnote = (TextView) v.findViewById(R.id.CMinfo_note);
                        txttelefono = (TextView) v.findViewById(R.id.CMinfo_telefono);
                        txttelefono.setText(clienteSelezionato.getpTelefono());


                        // -----------CALCOLA DISTANZA -------------
                        TextView txtdistanza;
                        txtdistanza = (TextView) v.findViewById(R.id.CMinfo_distanza);
                        Location locationB = new Location("point B");
                        locationB.setLatitude(marker.getPosition().latitude);
                        locationB.setLongitude(marker.getPosition().longitude);
                        float distanza;
                        // Without a fix, the distance is measured from latitude 0, longitude 0,
                        // and this placeholder stays in mieCordinate until a fix arrives.
                        if (mieCordinate == null) {
                            mieCordinate = new Location("dummyprovider");
                            mieCordinate.setLatitude(0.0);
                            mieCordinate.setLongitude(0.0);
                        }
                        // distanceTo returns metres between the two points.
                        distanza = mieCordinate.distanceTo(locationB);
                        String distanzaTxt;
                        // unitadimisura holds only the first letter of the preference. For "m" the
                        // metres become kilometres; otherwise they become miles. Both go to
                        // DGen.DoubleToString with 1. For 5000 m that gives 5.0 Km, or 5000 ×
                        // 0.62137 / 1000 ≈ 3.1 mi.
                        if (unitadimisura.equals("m")) {
                            distanzaTxt = DGen.DoubleToString(distanza / 1000, 1) + " Km   ";
                        } else {
                            double distanzami = distanza * 0.62137 / 1000;
                            distanzaTxt = DGen.DoubleToString(distanzami, 1) + " mi   ";
                        }
                        txtdistanza.setText(distanzaTxt);
                        TextView txtdata;
                        txtdata = (TextView) v.findViewById(R.id.CMinfo_data);
                        txtdata.setText(" ");
                        txtnome.setText(marker.getTitle());
                        txtnote.setText(marker.getSnippet());
                        // Opening a popup stops autofollow, so later location updates do not pull
                        // the camera away from the marker.
                        autofolliwing = false;
                        //------------CORRETTO VISUALIZZAZIONE MARKER MEZZA PAGINA ANZICHE AL CENTRO-------------------
                        final float container_height = llmap12.getHeight();
                        // The camera centres on a point a quarter of the container height above
                        // the marker, so the marker lands below centre and the popup above it
                        // stays in view. With an 800 px container and the marker at y = 500, the
                        // new centre is the location at y = 300, and the marker ends up 200 px
                        // below the centre.
                        int parametroAltezza = 4;
                        final Projection projection = mMap.getProjection();
                        final Point markerScreenPosition = projection.toScreenLocation(marker.getPosition());
                        final Point pointHalfScreenAbove = new Point(markerScreenPosition.x, (int) (markerScreenPosition.y - container_height / parametroAltezza));
                        final LatLng lng = projection.fromScreenLocation(pointHalfScreenAbove);

                        try {
                            CameraUpdate center =
                                    CameraUpdateFactory.newLatLng(lng);
                            Log.i("TAB 2 MOCE CAMERA", "ICONA MOVE CAMERA INFO 897");
                            // Moving the camera here also fires the camera change listener, which
                            // saves the new target and can add markers for the shifted region.
                            mMap.moveCamera(center);
                            mMap.animateCamera(center);
                        } catch (Exception e) {

                        }

                        //------------CORRETTO VISUALIZZAZIONE MARKER MEZZA PAGINA ANZICHE AL CENTRO-------------------
                        return v;
                    }
                });


//----------------------------LONG LISTENEER ----------------------------------------------------------------
                mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    // A long press opens the add-client dialog with the pressed coordinates.
                    @Override
                    public void onMapLongClick(LatLng latLng) {
                        aggiungiModificaClienteDaMappa(latLng.latitude, latLng.longitude);
                    }
                });
//--------- ON CLICK INFOWINDOWS ------------------
                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    // Opens a menu of actions for the tapped marker; the list of items depends on
                    // googleNavigator.
                    @Override
                    public void onInfoWindowClick(final Marker marker) {
                        final Marker mioMarker = marker;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.scegli));

                        String[] optimg;
                        String modifica = getResources().getString(R.string.mostra);
                        String aggiungiMailing = getString(R.string.aggiungiamailinglist);
                        String vaiAPiedi = getResources().getString(R.string.vaiaapiedii);
                        String vaiAMacchina = getResources().getString(R.string.vaiainamcchina);
                        String cancella = getResources().getString(R.string.cancellamarker);
                        String annulla = getResources().getString(R.string.annulla);
                        // The menu has five items without the navigator and six with it; the extra
                        // one is walking navigation at index 2.
                        int numberofstrings = 5;
                        if (googleNavigator) {
                            numberofstrings = 6;
                        }
                        optimg = new String[numberofstrings];
                        if (googleNavigator) {
                            optimg[0] = modifica;
                            optimg[1] = aggiungiMailing;
                            optimg[2] = vaiAPiedi;
                            optimg[3] = vaiAMacchina;
                            optimg[4] = cancella;
                            optimg[5] = annulla;
                        } else {
                            optimg[0] = modifica;
                            optimg[1] = aggiungiMailing;
                            optimg[2] = vaiAMacchina;
                            optimg[3] = cancella;
                            optimg[4] = annulla;
                        }

                        autofolliwing = false;

                        builder.setItems(optimg, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String mode;
                                String uri;
                                double lati, longi;
                                // without the navigator there is no walking entry, so later items shift by one
                                if ((!googleNavigator) && (which > 1)) {
                                    which++;
                                }
                                // Example without the navigator: drive at index 2 becomes case 3,
                                // delete at index 3 becomes case 4, and cancel at index 4 becomes
                                // 5, which falls to the default branch.
                                switch (which) {
                                    case 0:
                                        Log.i("NOTA PASSATA", HashPreferiti.get(marker.getId()) + "/" + HashPreferiti.get(marker.getId()).getpNome() + "/" + HashPreferiti.get(marker.getId()).getpFree1());
                                        // The client id is saved under notasalvata before the
                                        // record goes to the host. A secondary office, marked by a
                                        // positive pSpare2, is replaced by its main client's
                                        // record.
                                        DGen.SavePreferencesLong(getActivity(), "notasalvata", HashPreferiti.get(marker.getId()).getpId());
                                        posizioneGps poi = HashPreferiti.get(marker.getId());
                                        if (poi.getpSpare2() > 0) {
                                            DataSource mData = new DataSource(getActivity());
                                            mData.open();
                                            poi = mData.getCliente(poi.getpSpare2());
                                            mData.close();
                                        }
                                        vaiANotaTabs.visualizzaNotaTabs(poi);
                                        break;
                                    case 1:
                                        DGenMail.AddToMailingList(getActivity(), HashPreferiti.get(marker.getId()).getpId(), -1L);
                                        break;
                                    case 2:
                                        lati = mioMarker.getPosition().latitude;
                                        longi = mioMarker.getPosition().longitude;


                                        // google.navigation takes ll=lat,lng plus a mode, and w
                                        // requests walking. Formatting with %s uses
                                        // Double.toString, so the decimal separator is always a
                                        // dot. The geo: form uses %f with Locale.ENGLISH for the
                                        // same reason and gives six decimals, for example
                                        // geo:45.100000,9.200000.
                                        if (googleNavigator) {
                                            mode = "&mode=w";
                                            Intent intent = new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse(String.format("google.navigation:ll=%s,%s%s", lati,
                                                            longi, mode)));
                                            startActivity(intent);
                                        } else {
                                            uri = String.format(Locale.ENGLISH, "geo:%f,%f", lati, longi);
                                            Intent session = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            startActivity(session);
                                        }


                                        dialog.dismiss();
                                        break;
                                    case 3:
                                        lati = mioMarker.getPosition().latitude;
                                        longi = mioMarker.getPosition().longitude;

                                        // Same as the walking case, but mode=c requests driving.
                                        if (googleNavigator) {
                                            mode = "&mode=c";
                                            Intent intent = new Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse(String.format("google.navigation:ll=%s,%s%s", lati,
                                                            longi, mode)));
                                            startActivity(intent);
                                        } else {

                                            uri = String.format(Locale.ENGLISH, "geo:%f,%f", lati, longi);
                                            Intent session = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            startActivity(session);

                                        }

                                        dialog.dismiss();
                                        break;
                                    case 4:
                                        // Deletion first shows a confirmation dialog, and the work
                                        // happens only in its positive button.
                                        AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                                        dialog1.setTitle(getString(R.string.Attenzione));
                                        dialog1.setMessage(getString(R.string.eliminazionecliente));
                                        dialog1.setPositiveButton(getResources().getString(R.string.elimina),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The marker is removed from the map only when the
                                                        // client is deleted.
                                                        // Deletion only runs while DLock.isLocked is false.
                                                        // It removes the client, then its contacts,
                                                        // activities, offers, files and order lines, and
                                                        // marks both databases changed.
                                                        if (DLock.isLocked == false) {
                                                            mioMarker.remove();
                                                            posizioneGps notaDacancellare = HashPreferiti.get(marker.getId());
                                                            mDataSource.open();
                                                            mDataSource.deleteNota(notaDacancellare);
                                                            mDataSource.deleteReferentiCliente(notaDacancellare);
                                                            mDataSource.deleteAttivitaCliente(notaDacancellare);
                                                            mDataSource.deleteOfferteCliente(notaDacancellare.getpId());
                                                            mDataSource.deleteFileCliente(notaDacancellare.getpId());
                                                            DataSourceDettaglioOrdini mDataOrdine = new DataSourceDettaglioOrdini(getActivity());
                                                            mDataOrdine.open();
                                                            mDataOrdine.deleteOrdineCliente(notaDacancellare.getpId());
                                                            mDataOrdine.close();
                                                            DGenOrdini.databaseDettaglioOrdiniAggiornato(getActivity());
                                                            DGen.databaseAggiornato(getActivity());
                                                        } else {
                                                            DLock.dialogLocked(getActivity());
                                                        }
                                                        dialog.dismiss();
                                                    }
                                                });
                                        dialog1.setNegativeButton(getResources().getString(R.string.Annulla),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                        dialog1.show();
                                        break;
                                    default:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                });
//------------------------ MARKERDRAG LISTENER --------------------------
                mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

                    @Override
                    public void onMarkerDrag(Marker marker) {
                    }

                    @Override
                    public void onMarkerDragStart(Marker marker) {
                        // Remembers the marker being dragged; the end handler itself works from
                        // the marker passed to it.
                        markerIniziale = marker;
                    }

                    @Override
                    public void onMarkerDragEnd(final Marker marker) {
//-----------------------------------------------------------
                        final posizioneGps cliente = HashPreferiti.get(marker.getId());
                        Log.i("MARKER END", marker.getPosition().latitude + "/" + marker.getPosition().longitude + "/" + cliente.getpId() + "/" + cliente.getpNome());

                        // The confirmation cannot be dismissed without a choice, so every drag
                        // ends by either saving the new position or restoring the old one.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(
                                getActivity()
                                        .getResources().getString(R.string.confermaspostamento))
                                .setTitle(getResources().getString(R.string.Attenzione))
                                .setCancelable(false)
                                .setPositiveButton(getActivity()
                                                .getResources().getString(R.string.si),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                Log.i("SEDESECONDARIA", "SEDE SECONDARIA/" + cliente.getpSpare2() + "/" + DLock.isLocked);
                                                // When unlocked, the record held in HashPreferiti
                                                // gets the new coordinates both in memory and in the
                                                // database. Secondary offices, with a positive
                                                // pSpare2, are saved through
                                                // aggiornaSedeSEcondariaDaItem. Main clients are
                                                // rewritten with every field copied from the record,
                                                // the new coordinates and the current time as
                                                // timestamp. When locked, only the lock dialog
                                                // appears and the marker stays where it was dropped.
                                                if (!DLock.isLocked) {
                                                    mDataSource.open();
                                                    if (cliente.getpSpare2() > 0) {
                                                        Log.i("SEDESECONDARIA", "SEDE SECONDARIA/" + cliente.getpLongitudine() + "/" + marker.getPosition().longitude);
                                                        cliente.setpLatitudine(marker.getPosition().latitude);
                                                        cliente.setpLongitudine(marker.getPosition().longitude);
                                                        Log.i("SEDESECONDARIA", "SEDE SECONDARIA1/" + cliente.getpLongitudine() + "/" + marker.getPosition().longitude + "/" + cliente.getpId());
                                                        mDataSource.aggiornaSedeSEcondariaDaItem(cliente);
                                                    } else {
                                                        cliente.setpLatitudine(marker.getPosition().latitude);
                                                        cliente.setpLongitudine(marker.getPosition().longitude);
                                                        mDataSource.aggiornaClienteDaItem(cliente.getpId(), cliente
                                                                .getpTipo(), cliente.getpNome(),
                                                                System.currentTimeMillis(), marker.getPosition().latitude,
                                                                marker.getPosition().longitude, cliente.getpMemo(), cliente.getpInidirizzo(),
                                                                cliente.getpCitta(), cliente.getpDistanza(),
                                                                cliente.getpPrecisione(), null, cliente.getpCap(),
                                                                cliente.getpProvincia(), cliente.getpTelefono(),
                                                                cliente.getpFax(), cliente.getpSito(),
                                                                cliente.getpNazione(), cliente.getpDataAttivita(),
                                                                cliente.getpGiorniAttivita(), cliente.getpMesiAttivita(),
                                                                cliente.getpFree1(), cliente.getpFree2(),
                                                                cliente.getpFree3(), cliente.getpFree4(),
                                                                cliente.getpTipoattivita(), cliente.getpSpare1(),
                                                                cliente.getpSpare2(), cliente.getpSpare3(),
                                                                cliente.getpSpare4(), cliente.getpFree5(),
                                                                cliente.getpFree6(), cliente.getpFree7(),
                                                                cliente.getpFree8());
                                                    }
                                                    mDataSource.close();
                                                    DGen.databaseAggiornato(getActivity());
                                                } else {
                                                    DLock.dialogLocked(getActivity());
                                                }

                                            }
                                        }).setNegativeButton(getActivity().getResources().getString(R.string.Annulla),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Cancel leaves the stored coordinates untouched and puts
                                        // the marker back at them.
                                        marker.remove();
                                        // The replacement marker gets a fresh id, so the record is
                                        // registered again under that id at the end.
                                        MarkerOptions markerdaAggiungere = new MarkerOptions();
                                        markerdaAggiungere.position(new LatLng(cliente.getpLatitudine(), cliente.getpLongitudine()));
                                        markerdaAggiungere.title(cliente.getpNome());
                                        markerdaAggiungere.snippet(cliente.getpMemo());
                                        mDataSource.open();

                                        List<Tipologia> elencotipologia = mDataSource.getAlltipologia();
                                        int numerotipologia = elencotipologia.size();
                                        mDataSource.close();
                                        // numeromax is the id of the last type returned by
                                        // getAlltipologia; it scales the type id into a hue.
                                        long numeromax;
                                        if (numerotipologia > 0) {
                                            numeromax = (long) elencotipologia.get(numerotipologia - 1).getpIdTipologia();
                                        } else {
                                            numeromax = 0;
                                        }
                                        final Bitmap iconMarker = BitmapFactory.decodeResource(getActivity().getResources(), DGen.percorsoIconaMarker);
                                        final Bitmap iconMarkerMutable = iconMarker.copy(Bitmap.Config.ARGB_8888, true);
                                        // The arithmetic is done in long before the float
                                        // conversion. Type 3 with numeromax 6 gives 3 × 359 / 6 =
                                        // 1077 / 6 = 179.
                                        float colormarker = cliente.getpTipo() * 359 / numeromax;
                                        String meseDaVisualizzare;
                                        // Stored month values are negated for display, and
                                        // anything above 99 shows no label. A stored -3 shows 3; a
                                        // stored -150 shows nothing.
                                        long meseNormalizzato = -cliente.getpMesiAttivita();
                                        if (meseNormalizzato > 99) {
                                            meseDaVisualizzare = "";
                                        } else {
                                            meseDaVisualizzare = meseNormalizzato + "";
                                        }
                                        // This path draws with getTextMarker, which tints the
                                        // fresh mutable copy by hue rather than with a colour from
                                        // HashTipoColore.
                                        markerdaAggiungere.icon(getTextMarker(meseDaVisualizzare, colormarker, iconMarkerMutable));
                                        // Dragging stays enabled on the restored marker, so it can
                                        // be moved again.
                                        HashPreferiti.put(mMap.addMarker(markerdaAggiungere.draggable(true)).getId(), cliente);

                                    }

                                });
                        builder.show();

                    }
                });
//----------
            } catch (Exception em) {

            }


        }
    }

    //--------------------- ON ATTACH --------------------------------------------
    @Override
    public void onAttach(Activity activity) {
        // Binds the three host callbacks by casting the activity. A host that lacks any of the
        // interfaces fails attachment with a ClassCastException that names the activity.
        super.onAttach(activity);
        try {
            vaiANotaDaFR2 = (VaiANota) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnGoingToMaps");
        }

        try {
            vaiANotaTabs = (VaiANotaTabs) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnGoingToMaps");
        }

        try {
            aggiornaLista = (AggiornaListaClienti) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement aggiornaLista");
        }

    }

    /**
     * Callback used in landscape, when DGen.portrait is false, to open a client just added from
     * the map.
     */
    public interface VaiANota {

        // This can be any number of events to be sent to the activity
        public void visualizzaNota(posizioneGps cliente);
    }

    /**
     * Callback used by the first item of the marker menu to show the tapped client.
     */
    public interface VaiANotaTabs {

        // This can be any number of events to be sent to the activity
        public void visualizzaNotaTabs(posizioneGps cliente);
    }

    /**
     * Callback that lets the host reload its client list after a client is added in landscape.
     */
    public interface AggiornaListaClienti {

        // This can be any number of events to be sent to the activity
        public void refreshListView();
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public TabFragment2() {
    }

    /**
     * Reads the map settings from the default shared preferences. It runs in onCreateView and
     * again in onResume, so changes made while paused apply on return. It replaces mylocation with
     * the saved camera target, so until the next location update the centring helpers use the last
     * viewed spot. apagamento is only ever set to true here.
     */
    public void LoadPreferences() { 
        Context context = getActivity();
        if (DGen.isProInstalled(context)) {
            apagamento = true;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Latitude and longitude are read as strings and parsed, with "0" as the default, so a
        // missing value gives 0.0.
        latitudine = Double.parseDouble(prefs.getString("latitudine", "0"));
        longitudine = Double.parseDouble(prefs.getString("longitudine", "0"));
        mylocation = new Location("");
        mylocation.setLatitude(latitudine);
        mylocation.setLongitude(longitudine);
        unitadimisura = prefs.getString("Unitadimisura", "m");
        // Only the first character is kept, so any value starting with m selects metric units.
        unitadimisura = unitadimisura.substring(0, 1);
        Log.i("unitadimisura1", unitadimisura);
        coordinateParcheggio = new LatLng(latitudine, longitudine);
        d3d = prefs.getBoolean("d3d", true);
        maptype = prefs.getInt("maptype", 0);
        zzoom = prefs.getInt("zzoom", 14);
        // Zoom levels under 14 are raised, so a stored 11 loads as 14.
        if (zzoom < 14) {
            zzoom = 14;
        }
        Log.i("TAB2 LOAD PRE", "zzoom/" + zzoom);
        autofolliwing = prefs.getBoolean("autofolliwing", true);
        visualizzapreferiti = prefs.getBoolean("visualizzapreferiti", true);
        visualizzaTraffico = prefs.getBoolean("visualizzaTraffico", false);
        // googleNavigator defaults to true, so the walking item appears unless the preference is
        // switched off.
        googleNavigator = prefs.getBoolean("googleNavigator", true);
    }

    /**
     * Reads only the alertunico flag.
     */
    public void LoadPreferencesalert() {

        Context context = getActivity();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        alertunico = prefs.getBoolean("alertunico", false);

    }

//------------------------------------ SEGNALE GPS VALIDO ------------------------------
    public boolean segnalegpsvalido() {
        // Reports whether the last GPS position is both accurate and recent: accuracy under 11
        // metres and age under 5000 ms. A position accurate to 8 m from 3 s ago passes; one at 15
        // m, or at 8 m from 6 s ago, fails. Any exception, or the lack of a stored position, gives
        // false.
        Location posizionegps = null;
        boolean gpsvalido = false;

        try {
            if (verificaGps == null) {
                verificaGps = new LocationListener() {
                    public void onLocationChanged(Location location) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }
                };
            }

            // Each call registers the same verificaGps object with 0 ms and 0 m, asking for every
            // update so the GPS stays active for getLastKnownLocation.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, verificaGps);
            posizionegps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }
        if (posizionegps != null) {
            if (posizionegps.getAccuracy() < 11) {
                if (System.currentTimeMillis() - posizionegps.getTime() < 5000) { // 5 secondi
                    gpsvalido = true;
                } else
                    gpsvalido = false;
            } else
                gpsvalido = false;
        }
        return gpsvalido;
    }

//------------------------ALERT MULTIPLE OPZIONI -------------------------------------
    public void alertMultiploozioni() {
        // Shows the map options as a checklist. Each tap applies and saves its option at once, and
        // the OK button only closes the dialog.
        String[] elencoopzioni = {
                getString(R.string.satellite), getString(R.string.d2d), getString(R.string.d3d),
                getString(R.string.autofollowing), getString(R.string.traffico)};
        // The checklist's initial state mirrors the fields: satellite is ticked when maptype is
        // non-zero, and exactly one of 2D and 3D is ticked, following d3d.
        boolean mappasatellite;
        if (maptype == 0) {
            mappasatellite = false;
        } else {
            mappasatellite = true;
        }
        boolean temp2d, temp3d;

        if (d3d) {
            temp2d = false;
            temp3d = true;
        } else {
            temp2d = true;
            temp3d = false;
        }

        final boolean[] checked = {mappasatellite, temp2d, temp3d,
                autofolliwing, visualizzaTraffico};

        final AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());
        alert.setTitle(getString(R.string.opzioni));
        alert.setMultiChoiceItems(elencoopzioni, checked,
                new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton,
                                        boolean isChecked) {

                        switch (whichButton) {

                            // Satellite sets maptype to 1 and normal sets it to 0. The value is
                            // saved so setUpMap applies it the next time the map is set up.
                            case 0: // satellite

                                if (isChecked) {
                                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                    maptype = 1;

                                } else {
                                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    maptype = 0;
                                }
                                DGen.SavePreferencesInt(getActivity(), "maptype", maptype);
                                break;

                            case 1: // 2d

                                // The 2D and 3D rows act as a pair. Choosing 2D unticks the 3D row
                                // on the dialog's list view and in the checked array, clears d3d,
                                // saves it and recentres flat; the 3D case mirrors this.
                                AlertDialog d1 = (AlertDialog) dialog;
                                ListView v1 = d1.getListView();
                                v1.setItemChecked(2, false);
                                checked[2] = false;
                                checked[1] = true;
                                d3d = false;
                                DGen.SavePreferencesBoolean(getActivity(), "d3d", d3d);
                                try {

                                    // mylocation may be null here; the catch then only logs it and
                                    // the camera stays where it is.
                                    visualizzamappa(mylocation.getLatitude(),
                                            mylocation.getLongitude(), d3d, zzoom);
                                } catch (Exception e) {
                                    Log.i("mylocation", mylocation + "");
                                }
                                break;

                            case 2: // 3d
                                AlertDialog d = (AlertDialog) dialog;
                                ListView v = d.getListView();

                                v.setItemChecked(1, false);
                                checked[2] = true;
                                checked[1] = false;
                                d3d = true;
                                DGen.SavePreferencesBoolean(getActivity(), "d3d", d3d);
                                try {

                                    visualizzamappa(mylocation.getLatitude(),
                                            mylocation.getLongitude(), d3d, zzoom);
                                } catch (Exception e) {
                                    Log.i("mylocation", mylocation + "");
                                }
                                break;

                            case 3: // autofollowing

                                // Autofollow takes effect on the next location update and is saved
                                // for LoadPreferences.
                                if (isChecked) {
                                    autofolliwing = true;
                                } else {
                                    autofolliwing = false;
                                }
                                DGen.SavePreferencesBoolean(getActivity(), "autofolliwing", autofolliwing);

                                break;

                            // The traffic layer switches at once and the choice is saved.
                            case 4: // visualizza traffico
                                if (isChecked) {
                                    visualizzaTraffico = true;
                                } else {
                                    visualizzaTraffico = false;
                                }
                                mMap.setTrafficEnabled(visualizzaTraffico);
                                DGen.SavePreferencesBoolean(getActivity(), "visualizzaTraffico", visualizzaTraffico);


                                break;

                        }

                    }
                });
        alert.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        alert.show();
    }

//------------------ REFRESH SPINNER TIPOLOGIA -----------------------------------
    public void TipologiaRefreshSpinner(Spinner spinner) {

        // Fills the type spinner and the lookup maps. If no type exists, a default one is created
        // first, so the list always has a real type after the two fixed rows. For types with ids 5
        // and 9, the position map becomes 0→-1, 1→-2, 2→5, 3→9.
        List<Tipologia> elencotiplogia = mDataSource.getAlltipologiaordinata(crescente);

        if (elencotiplogia.size() == 0) {
            mDataSource.addTipologia(
                    getString(R.string.tipotipologiainiziale),
                    DGen.coloreTipologiaDefault, 0);
            elencotiplogia = mDataSource.getAlltipologiaordinata(crescente);
        }

        int numerotipi = elencotiplogia.size();

        // Two fixed rows precede the types, so the array holds the type count plus two.
        String[] tipologieInElenco = new String[numerotipi + 2];
        tipologieInElenco[0] = getString(R.string.FR1tuttetipologia);
        HashTipologiaListtoID.put("0", "-1");
        tipologieInElenco[1] = getString(R.string.SelezioneMultipla);
        HashTipologiaListtoID.put("1", "-2");
        for (int i = 0; i < numerotipi; i++) {
            // Keys and ids are stored as strings, and callers parse the id back with
            // Long.parseLong. The colour and description maps are filled in the same pass.
            HashTipologiaListtoID.put("" + (i + 2), elencotiplogia.get(i).getpIdTipologia() + "");
            tipologieInElenco[i + 2] = elencotiplogia.get(i)
                    .getpDescrizioneTipologia().toString();
            HashTipoColore.put(elencotiplogia.get(i).getpIdTipologia(), elencotiplogia.get(i).getpColoreTipologia());
            HashTipologiaListtodescrizione.put(elencotiplogia.get(i).getpIdTipologia() + "", elencotiplogia.get(i).getpDescrizioneTipologia());
        }

        ArrayAdapter<String> dataAdapterTipo = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_dropdown_item,
                tipologieInElenco);
        spinner.setAdapter(dataAdapterTipo);
    }

    /**
     * Fills the month spinner. Position 0 is all months (-1). Then comes one row per value from
     * getElencoMesi, stored and shown negated, and finally a row mapped to 99. If getElencoMesi
     * returns -1 and -3, the map becomes 0→-1, 1→1, 2→3, 3→99. It has to run before any spinner
     * listener reads HashSpinnerToMesi.
     */
    public void mesiRefresh() {
        List<Long> elenco = mDataSource.getElencoMesi();
        if (elenco.size() > 0) {

        }

        // The array has room for the all-months row, each listed value and the final row.
        String[] elencoMesiTotale = new String[elenco.size() + 2];

        HashSpinnerToMesi.put("0", TUTTETIPLOGIE);// tutti i mesi
        elencoMesiTotale[0] = getString(R.string.tuttimesi);
        int i;
        for (i = 0; i < elenco.size(); i++) {
            HashSpinnerToMesi.put("" + (i + 1), -elenco.get(i));
            elencoMesiTotale[i + 1] = (-elenco.get(i)) + " " + getString(R.string.mesi);

        }
        // After the loop, i equals the list size, so the final row lands in the last array slot.
        HashSpinnerToMesi.put("" + (i + 1), (long) 99);
        elencoMesiTotale[i + 1] = getString(R.string.meseinfinito);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_dropdown_item,
                elencoMesiTotale);
        spnMesi.setAdapter(dataAdapter);

    }


    // ------------------ REFRESH SPINNER TIPOLOGIA -----------------------------------
    public void TipologiaRefreshSpinnerSenzaTutti(Spinner spinner) {

        // Fills a spinner with the real types only, position i mapping to the i-th type. Unlike
        // TipologiaRefreshSpinner it creates no default type, so an empty table leaves the spinner
        // empty.
        List<Tipologia> elencotiplogia = mDataSource.getAlltipologiaordinata(crescente);
        int numerotipi = elencotiplogia.size();

        String[] tipologieInElenco = new String[numerotipi];
        Log.i("FR1 item0", -1 + "");
        for (int i = 0; i < numerotipi; i++) {
            HashTipologiaListtoIDsenzaTutti.put("" + (i), elencotiplogia.get(i).getpIdTipologia() + "");
            tipologieInElenco[i] = elencotiplogia.get(i)
                    .getpDescrizioneTipologia().toString();
            HashTipologiaListtodescrizione.put(elencotiplogia.get(i).getpIdTipologia() + "", elencotiplogia.get(i).getpDescrizioneTipologia());
        }

        ArrayAdapter<String> dataAdapterTipo = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_dropdown_item,
                tipologieInElenco);
        spinner.setAdapter(dataAdapterTipo);
    }

    /**
     * visualizzapreferiti gates every marker redraw. navigazioneVeloce switches all three marker
     * builders to the map's default pin, tinted by hue, instead of the drawn icons.
     */
    public boolean visualizzapreferiti = true, visualizzaTraffico = false, navigazioneVeloce = false;

    //-----------------------------ON CREAT VIEW ----------------------------
    @SuppressWarnings("unused")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view in a fixed order. The DataSource opens, and the month spinner is filled
        // before the type spinner because both listeners read HashSpinnerToMesi. The listeners are
        // attached and the MapView is created with the saved bundle. Preferences load before the
        // map is requested, because setUpMap reads mylocation, maptype, d3d and zzoom. Location
        // updates are then requested and the camera centred.
        getActivity().invalidateOptionsMenu();
        myFragmentView = inflater.inflate(R.layout.fragment2_maps_layout,
                container, false);



        try {
            // MapsInitializer prepares the Maps classes, such as BitmapDescriptorFactory, before
            // any marker icon is built; failures are ignored.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
             }


        Context context = getActivity();
        if (context == null) {
            context = DGen.contextFinal;
        }
        mDataSource = new DataSource(context);
        mDataSource.open();

        spntipologia = (Spinner) myFragmentView
                .findViewById(R.id.FR2spntipologia);
        spnMesi = (Spinner) myFragmentView.findViewById(R.id.spnmesiMap);

        llmap12 = (RelativeLayout) myFragmentView.findViewById(R.id.laymap);
        // textSize is the default TextView text size in pixels; getTextMarkerFast later uses it
        // for the month labels.
        textSize = new TextView(getActivity()).getTextSize();
        mesiRefresh();
        TipologiaRefreshSpinner(spntipologia);

        // tipoTipologia is the spinner's view id, and the type listener below compares the
        // selected position against it.
        final int tipoTipologia = spntipologia.getId();
        Log.i("on create", tipoTipologia + "");
        // A month change clears the map, resets the visualized bounds with settavisualizzati(null)
        // and redraws. The redraw uses the stored tipologiaSelezionata, not the type spinner's
        // current row. The first event overall only clears the shared guard. The first one after
        // that, with markers enabled, only clears the month guard.
        spnMesi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {

                int numeroselezionato = spntipologia.getSelectedItemPosition();
                long meseSelezionato = HashSpinnerToMesi.get("" + spnMesi.getSelectedItemPosition());
                Log.i("TAB 2 meseSelezionato", meseSelezionato + "");

                if (!nonAggiornarePreferitidaSpinner) {
                    if (mMap != null) {
                        mMap.clear();
                    }
                    mDataSource.open();
                    mDataSource.settavisualizzati(null);
                    if (visualizzapreferiti) {
                        if (nonAggiornarePreferitidaSpinnerMesi) {
                            nonAggiornarePreferitidaSpinnerMesi = false;
                        } else {
                            Log.i("TAB2 VISUALIZZA PREFERITI", "ICONA VISITA 544/");
                            visualizzaPreferitiMappa(tipologiaSelezionata, meseSelezionato);
                        }
                    }
                } else {
                    nonAggiornarePreferitidaSpinner = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // A type change is handled only when the position differs from tipoTipologia. Position 1
        // opens the multiple selection dialog; any other position clears the map and redraws for
        // the chosen type. In both branches the first event only clears the shared guard.
        // Exceptions are swallowed by the outer catch.
        spntipologia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                try {
                    if (tipoTipologia != position) {

                        // -----------
                        int numeroselezionato = spntipologia
                                .getSelectedItemPosition();
                        String idtipo = HashTipologiaListtoID.get(""
                                + numeroselezionato);
                        long meseSelezionato = HashSpinnerToMesi.get("" + spnMesi.getSelectedItemPosition());
                         // tipologiaSelezionata becomes -1, -2 or a type id, parsed from
                         // HashTipologiaListtoID.
                         tipologiaSelezionata = Long.parseLong(idtipo);

                        if (position == 1) {
                            if (!nonAggiornarePreferitidaSpinner) {
                                //---------------
                                AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
                                dialogedit1.setTitle(getString(R.string.Seleziona));
                                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


                                View dialogAttivita = inflater.inflate(R.layout.fragment999_elenco_tiplogia_layout, null);

                                mDataSource.open();
                                List<Tipologia> elencotiplogia = mDataSource.getAlltipologiaordinata(crescente);
                                int numerotipi = elencotiplogia.size();
                                String[] ss = new String[numerotipi];
                                // The dialog lists every type through TipologiaAdapterDialog,
                                // built from the sorted type list.
                                ArrayAdapter<?> arrayAdapter = new TipologiaAdapterDialog(getActivity(),
                                        R.layout.fragment999_list_view_custom_tipologia_setting, elencotiplogia);
                                EditText edtaddtipo = (EditText) dialogAttivita.findViewById(R.id.edtaddtipo);
                                ImageButton bttaddtipo = (ImageButton) dialogAttivita.findViewById(R.id.bttaddtipo);
                                // The add-type controls are hidden, so the dialog only toggles
                                // existing types.
                                edtaddtipo.setVisibility(View.GONE);
                                bttaddtipo.setVisibility(View.GONE);
                                ListView listViewTipo = (ListView) dialogAttivita.findViewById(android.R.id.list);
                                listViewTipo.setAdapter(arrayAdapter);

                                dialogedit1.setView(dialogAttivita);


                                dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                // Save writes the selections and redraws. Cancelling leaves the
                                // spinner on the multiple selection row and the map unchanged.
                                dialogedit1.setPositiveButton(getResources().getString(R.string.Salva),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                mDataSource.open();

                                                // Each entry of DGen.HashTipologiaSlected is written
                                                // as the selection flag of its type before the
                                                // redraw with the multiple selection filter, -2.
                                                for (Long key : DGen.HashTipologiaSlected.keySet()) {
                                                    mDataSource.aggiornaSelezionato(key, DGen.HashTipologiaSlected.get(key).intValue());
                                                }

                                                // The map is cleared and the visualized bounds
                                                // reset, so the redraw starts from an empty map.
                                                if (mMap != null) {
                                                    mMap.clear();
                                                }
                                                mDataSource.open();
                                                mDataSource.settavisualizzati(null);
                                                if (visualizzapreferiti) {
                                                    visualizzaPreferitiMappa(tipologiaSelezionata, meseSelezionato);
                                                }

                                                dialog.dismiss();
                                            }
                                        });
                                dialogedit1.show();

                            } else {
                                nonAggiornarePreferitidaSpinner = false;
                            }
                        } else {
                            if (!nonAggiornarePreferitidaSpinner) {
                                mMap.clear();
                                mDataSource.open();
                                mDataSource.settavisualizzati(null);
                                Log.i("TAB 2 tipo 680", tipologiaSelezionata + "");
                                if (visualizzapreferiti) {
                                    Log.i("TAB2 VISUALIZZA PREFERITI", "ICONA VISITA 650/");
                                    visualizzaPreferitiMappa(tipologiaSelezionata, meseSelezionato);

                                }

                            } else {
                                nonAggiornarePreferitidaSpinner = false;
                            }
                        }


                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {


            }
        });
        mMapView = (MapView) myFragmentView.findViewById(R.id.map);

        // MapView needs its lifecycle forwarded; this onCreate pairs with the onResume, onPause
        // and onDestroy calls below.
        mMapView.onCreate(mBundle);

        LoadPreferences();
        Log.i("my location", "on load pre /" + mylocation);
        setUpMapIfNeeded(myFragmentView);

        locationManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
        service = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
        boolean enabledGPS = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean enabledWiFi = service
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        // The best provider for fine accuracy is chosen with enabledOnly false, so it can name a
        // disabled provider.
        provider = locationManager.getBestProvider(criteria, false);

        locationManager.requestLocationUpdates(provider, 0, 0, this);
        service.requestLocationUpdates(provider, 0, 0, this);
        // A fresh, accurate GPS position takes priority. Otherwise the last network position is
        // used, which may be null.
        if (segnalegpsvalido()) {
            mylocation = locationManager.getLastKnownLocation(provider);
            mieCordinate = locationManager.getLastKnownLocation(provider);
        } else {
            mylocation = null;
            mylocation = service
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            mieCordinate = service
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        }



        // With a position and no pending request from visualizzamappadaFR4setup, the camera
        // centres on the user at the stored zoom.
        if (mylocation != null) {
            if (visualizzapreferitoDaFr4 == false) {
                // onLocationChanged runs first, so mylocation and mieCordinate are set and
                // autofollow can act before the explicit centring.
                onLocationChanged(mylocation);
                LatLng l = new LatLng(mylocation.getLatitude(), mylocation.getLongitude());
                Log.i("TAB2 VISUALIZZA MAPPA ", "ICONA 716");
                visualizzamappa(mylocation.getLatitude(), mylocation.getLongitude(), d3d, zzoom);
            }
        }

        // When GPS is enabled, updates are also requested from it every 5 s or every 10 m.
        if (locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    5 * 1000, 10, this);

        }

        ImageButton bttsetting = (ImageButton) myFragmentView
                .findViewById(R.id.bttsetting);
        // The settings button opens the options checklist.
        bttsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("my location pre", mylocation + "");
                alertMultiploozioni();

            }
        });

        return myFragmentView;

    }

    // ------------------------------------------------------------------------------------------------------------
    public void geocodingCoordinates(Double latitudine, Double longitudine,
                                     int numeroindirizzi) {
        // Reverse geocodes the coordinates and only logs the fields of the first address. The
        // Geocoder lookup blocks the calling thread. An IOException is printed and, like an empty
        // result, ends the method.
        Geocoder geocoder = new Geocoder(getActivity());
        List<Address> lista = null;
        try {
            lista = geocoder.getFromLocation(latitudine, longitudine,
                    numeroindirizzi);
        } catch (IOException e) {

            e.printStackTrace();
        }
        if (lista == null || lista.isEmpty()) {
            return;
        }
        Address address = lista.get(0);

        String string = "Indirizzo " + address.getAddressLine(0)
                + " /Regione()" + address.getAdminArea()
                + " /codice nazione () " + address.getCountryCode()
                + "/contry name " + address.getCountryName() + " /citta/"
                + address.getLocality() + "/getThoroughfare/"
                + address.getThoroughfare() + "/getSubLocality()/"
                + address.getSubLocality() + "/getSubAdminArea/"
                + address.getSubAdminArea() + "/getPremises/"
                + address.getPremises() + "/getPostalCode()/"
                + address.getPostalCode() + "/getPhone()/" + address.getPhone()
                + "/getLocale()/" + address.getLocale() + "/getFeatureName()/"
                + address.getFeatureName();
        Log.i("lista indirizzi", string + "");

    }

    // -----------------------------------------------------------------------------------------------------------
    public void openMarketApplicazionePagamento() {
        // Opens a store details page for a fixed application id through a market: URI. Without a
        // store app, the ActivityNotFoundException is ignored and nothing happens.
        String applicationId;
        applicationId = "it.drd.uuultimatemyplacekey";
        Uri uri = Uri.parse("market://details?id=" + applicationId);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            getActivity().startActivity(goToMarket);

        } catch (ActivityNotFoundException e) {
        }

    }

    // --------------------------------------------------------------------------------------------------------------
    public void dialogbuy() {

        // Non-cancelable prompt shown when the free limit is reached. The positive button opens
        // the store page; the negative one just closes.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(
                getActivity().getResources().getString(R.string.limiteapplicazione))
                .setCancelable(false)
                .setPositiveButton(getActivity().getResources().getString(R.string.acquista),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                openMarketApplicazionePagamento();
                            }
                        })
                .setNegativeButton(getActivity().getResources().getString(R.string.Annulla),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        builder.show();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setRetainInstance(true) keeps this instance across configuration changes, so its fields,
        // maps and icon caches survive, and onCreate and onDestroy are not called again for that
        // change.
        setRetainInstance(true);
    }

    // --------------------------------------- ON ACTIVITY RESULT
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, resets the alertunico preference to false.
        DGen.SavePreferencesBoolean(getActivity(), "alertunico", false);
        switch (requestCode) {


            case RESULT_SPEECH_NOME: {
                // A recognized phrase is appended after a space to the matching EditText. A
                // cancelled recognition, or one with no data, leaves the field unchanged.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> text = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Log.i("text", text + "");
                    edtnome.append(" " + text.get(0));
                }
                break;
            }

            case RESULT_SPEECH_MEMO: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> text = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    Log.i("text", text + "");
                    edtnote.append(" " + text.get(0));
                }
                break;
            }

        }

    }

    //seleziona estremi lat lng bonuds
    public LatLngBounds correggiLatLngBouns(LatLngBounds c) {
        // Pads the visible bounds before querying. The diagonal from the northeast to the
        // southwest corner is measured in metres. Under 10 km, each corner moves out by 0.01
        // degrees; otherwise by 0.1. For a 5 km view with corners 45.05,9.05 and 45.00,9.00, the
        // result spans 44.99,8.99 to 45.06,9.06.
        float[] result = new float[1];
        double quantobuffer = 0;
        android.location.Location.distanceBetween(c.northeast.latitude, c.northeast.longitude, c.southwest.latitude, c.southwest.longitude, result);
        // Both bands above 10 km pad by 0.1 degrees, so a 50 km view and a 500 km view get the
        // same margin.
        if (result[0] < 10000) {
            quantobuffer = 0.01;
        } else if (result[0] < 100000) {
            quantobuffer = 0.1;
        }
        else{
            quantobuffer = 0.1;
        }
        LatLng nordest = new LatLng((c.northeast.latitude) + quantobuffer, (c.northeast.longitude) + quantobuffer);
        LatLng sudOvest = new LatLng((c.southwest.latitude) - quantobuffer, (c.southwest.longitude) - quantobuffer);
        // Building from the two padded corners yields the bounds that enclose them.
        LatLngBounds.Builder buonds = new LatLngBounds.Builder().include(nordest).include(sudOvest);
        return buonds.build();
    }

    /**
     * Adds markers for the clients and secondary offices inside the padded visible region that
     * match the type and month filters. It opens its own DataSource, which shadows the field, and
     * closes it at the end. Each marker is made draggable and registered in HashPreferiti. The map
     * is not cleared here, so callers that want a fresh set call mMap.clear() first.
     */
    public void visualizzaPreferitiMappa(long idTipologia, long mese) {
        Log.i("TAB2 VISUAL PREFER", "ICONA VISITA/" + idTipologia + "/" + mese);

        Context context = getActivity();
        if (context == null) {
            context = DGen.contextFinal;
        }

        DataSource mDataSource = new DataSource(context);
        mDataSource.open();
        List<Tipologia> elencotipologia = mDataSource.getAlltipologia();
        int numerotipologia = elencotipologia.size();
        long numeromax;
        if (numerotipologia > 0) {
            // numeromax is the id of the last type and is the divisor for hue scaling in fast
            // mode.
            numeromax = (long) elencotipologia.get(numerotipologia - 1).getpIdTipologia();
        } else {
            numeromax = 0;
        }
        // The cursor covers the filtered rows within the padded region, and settavisualizzati then
        // receives the same padded bounds.
        final Cursor cursor = mDataSource.restituisceCursorClientiTipologiaBound(idTipologia, mese, correggiLatLngBouns(mMap.getProjection().getVisibleRegion().latLngBounds));
        Log.i("VISUALIZZA PREFER MAP", cursor.getCount() + "/");
        mDataSource.settavisualizzati(correggiLatLngBouns(mMap.getProjection().getVisibleRegion().latLngBounds));
        cursor.moveToFirst();
        posizioneGps posizioneGpsDaMettereHasMap = new posizioneGps();
        try {
            // Each icon kind has an outer image and an inner image. Both are copied to mutable
            // ARGB_8888 bitmaps because getTextMarkerFast draws on the inner one.
            final Bitmap iconMarker = BitmapFactory.decodeResource(getActivity().getResources(), DGen.percorsoIconaMarker);
            final Bitmap iconMarkerInterno = BitmapFactory.decodeResource(getActivity().getResources(), DGen.percorsoIconaMarkerInterno);
            final Bitmap iconMarkerMutable = iconMarker.copy(Bitmap.Config.ARGB_8888, true);
            final Bitmap iconMarkerMutableInterno = iconMarkerInterno.copy(Bitmap.Config.ARGB_8888, true);
            //INZIO TELEFONATA
            final Bitmap iconMarkerTelefono = BitmapFactory.decodeResource(getActivity().getResources(), DGen.percorsoIconaMarkerTelefonata);
            final Bitmap iconMarkerInternoTele = BitmapFactory.decodeResource(getActivity().getResources(), DGen.percorsoIconaMarkerTelefonataInterno);
            final Bitmap iconMarkerMutableTel = iconMarkerTelefono.copy(Bitmap.Config.ARGB_8888, true);
            final Bitmap iconMarkerMutableInternoTel = iconMarkerInternoTele.copy(Bitmap.Config.ARGB_8888, true);
            //FINE TELEFONATA

            // INIZIO VISITA
            final Bitmap iconMarkerVisita = BitmapFactory.decodeResource(getActivity().getResources(), DGen.percorsoIconaMarkerVisita);
            final Bitmap iconMarkerInternoVis = BitmapFactory.decodeResource(getActivity().getResources(), DGen.percorsoIconaMarkerVisitaInterno);
            final Bitmap iconMarkerMutableVis = iconMarkerVisita.copy(Bitmap.Config.ARGB_8888, true);
            final Bitmap iconMarkerMutableInternoVis = iconMarkerInternoVis.copy(Bitmap.Config.ARGB_8888, true);
            // FINE VISITA

            // INZIO MAIL COPY
            final Bitmap iconMarkerMail = BitmapFactory.decodeResource(getActivity().getResources(), DGen.percorsoIconaMarkerMail);
            final Bitmap iconMarkerInternoMail = BitmapFactory.decodeResource(getActivity().getResources(), DGen.percorsoIconaMarkerMailInterno);
            final Bitmap iconMarkerMutableMail = iconMarkerMail.copy(Bitmap.Config.ARGB_8888, true);
            final Bitmap iconMarkerMutableInternoMail = iconMarkerInternoMail.copy(Bitmap.Config.ARGB_8888, true);
            // FINE MAIL COPY

            // INZIO SEDE COPY
            final Bitmap iconMarkerSede = BitmapFactory.decodeResource(getActivity().getResources(), DGen.percorsoIconaMarkerSede);
            final Bitmap iconMarkerInternoSede = BitmapFactory.decodeResource(getActivity().getResources(), DGen.percorsoIconaMarkerSedeInterna);
            final Bitmap iconMarkerMutableSede = iconMarkerSede.copy(Bitmap.Config.ARGB_8888, true);
            final Bitmap iconMarkerMutableInternoSede = iconMarkerInternoSede.copy(Bitmap.Config.ARGB_8888, true);
            // FINE SEDE COPY


            long now = System.currentTimeMillis();
            int numeroMarker = 0;
            String meseDaVisualizzare = "";
            int iSede = 0;
            float colormarker;
            BitmapDescriptor bitmapDescriptor;
            BitmapDescriptor iconaMarkerDescriptorSede;
            final int numeroDiTabelleAttivitaPrevisti = cursor.getCount();
            // Each row becomes one marker, and the cursor advances at the end of the loop body.
            while (cursor.isAfterLast() == false) {
                BitmapDescriptor iconaMarkerDescriptor = null;
                posizioneGpsDaMettereHasMap = DataSource
                        .cursorToNota(cursor);
                MarkerOptions markerdaAggiungere = new MarkerOptions();
                markerdaAggiungere.position(new LatLng(posizioneGpsDaMettereHasMap.getpLatitudine(),
                        posizioneGpsDaMettereHasMap.getpLongitudine()));
                markerdaAggiungere.title(posizioneGpsDaMettereHasMap.getpNome());
                markerdaAggiungere.snippet(posizioneGpsDaMettereHasMap.getpMemo());

                if (navigazioneVeloce) {
                    // In fast mode the hue is type × 359 / numeromax, computed in long. Type 2
                    // with numeromax 4 gives 718 / 4 = 179.
                    colormarker = posizioneGpsDaMettereHasMap.getpTipo() * 359 / numeromax;
                    bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(colormarker);
                    markerdaAggiungere.icon(bitmapDescriptor);
                } else {
                    // The label is the negated stored month value, shown only from 0 to 99. A
                    // stored -3 shows 3; a stored -150 or a stored 2 shows nothing.
                    long meseNormalizzato = -posizioneGpsDaMettereHasMap.getpMesiAttivita();
                    if (meseNormalizzato > 99) {
                        meseDaVisualizzare = "";
                    } else if (meseNormalizzato < 0) {
                        meseDaVisualizzare = "";
                    } else {
                        meseDaVisualizzare = meseNormalizzato + "";
                    }
                    Pair<Long, String> pa;
                    Pair<Long, String> pm;
                    Pair<Long, String> pt;
                    Pair<Long, String> pv;
                    // pTipoattivita picks the icon set and its cache: 0 for a client, 1 for a
                    // phone call, 2 for a visit, 3 for mail. Other values set no icon, so the
                    // marker keeps the map's default pin.
                    int tipoAttivita = posizioneGpsDaMettereHasMap.getpTipoattivita();
                    switch (tipoAttivita) {
                        case 0:// cliente
                            pa = new Pair<Long, String>(posizioneGpsDaMettereHasMap.getpTipo(),
                                    meseDaVisualizzare);
                            iconaMarkerDescriptor = HashMarkerIcon.get(pa);
                            if (iconaMarkerDescriptor == null) {
                                // On a cache miss the icon is drawn with the type's colour from
                                // HashTipoColore and stored, so later markers with the same type
                                // and label reuse it.
                                iconaMarkerDescriptor = getTextMarkerFast(
                                        meseDaVisualizzare,
                                        HashTipoColore.get(posizioneGpsDaMettereHasMap
                                                .getpTipo()),
                                        iconMarkerMutable, iconMarkerMutableInterno);
                                HashMarkerIcon.put(pa, iconaMarkerDescriptor);
                            }
                            markerdaAggiungere.icon(iconaMarkerDescriptor);
                            break;
                        case 1:// attivita di tele
                            pt = new Pair<Long, String>(posizioneGpsDaMettereHasMap.getpTipo(),
                                    meseDaVisualizzare);
                            iconaMarkerDescriptor = HashMarkerIconTelefonata.get(pt);
                            if (iconaMarkerDescriptor == null) {
                                iconaMarkerDescriptor = getTextMarkerFast(
                                        meseDaVisualizzare,
                                        HashTipoColore.get(posizioneGpsDaMettereHasMap
                                                .getpTipo()),
                                        iconMarkerMutableTel, iconMarkerMutableInternoTel);
                                HashMarkerIconTelefonata.put(pt, iconaMarkerDescriptor);
                            }
                            markerdaAggiungere.icon(iconaMarkerDescriptor);
                            break;

                        case 2:// attivita di visita
                            pv = new Pair<Long, String>(posizioneGpsDaMettereHasMap.getpTipo(),
                                    meseDaVisualizzare);
                            iconaMarkerDescriptor = HashMarkerIconVisita.get(pv);
                            if (iconaMarkerDescriptor == null) {
                                iconaMarkerDescriptor = getTextMarkerFast(
                                        meseDaVisualizzare,
                                        HashTipoColore.get(posizioneGpsDaMettereHasMap
                                                .getpTipo()),
                                        iconMarkerMutableVis, iconMarkerMutableInternoVis);
                                HashMarkerIconVisita.put(pv, iconaMarkerDescriptor);
                            }
                            markerdaAggiungere.icon(iconaMarkerDescriptor);
                            break;
                        case 3:// attivita di mail
                            pm = new Pair<Long, String>(posizioneGpsDaMettereHasMap.getpTipo(),
                                    meseDaVisualizzare);
                            iconaMarkerDescriptor = HashMarkerIconMail.get(pm);
                            if (iconaMarkerDescriptor == null) {
                                iconaMarkerDescriptor = getTextMarkerFast(
                                        meseDaVisualizzare,
                                        HashTipoColore.get(posizioneGpsDaMettereHasMap
                                                .getpTipo()),
                                        iconMarkerMutableMail, iconMarkerMutableInternoMail);
                                HashMarkerIconMail.put(pm, iconaMarkerDescriptor);
                            }
                            markerdaAggiungere.icon(iconaMarkerDescriptor);
                            break;

                    }

                }
                // numeroMarker feeds only the timing log written after both loops.
                numeroMarker++;
                Marker markerToAdd = mMap.addMarker(markerdaAggiungere);

                markerToAdd.setDraggable(true);
                HashPreferiti.put(markerToAdd.getId(),
                        posizioneGpsDaMettereHasMap);
                cursor.moveToNext();

            }

            // Secondary offices come from a second query with the same filters and padded bounds.
            // Their icons use the office images, always with an empty label, and are built for
            // every row without caching.
            Cursor cursorSede = mDataSource.restituisceCursorClientiTipologiaBoundSediSecondarie(idTipologia, mese, correggiLatLngBouns(mMap.getProjection().getVisibleRegion().latLngBounds));
            try {
            mDataSource.settavisualizzati(correggiLatLngBouns(mMap.getProjection().getVisibleRegion().latLngBounds));
            cursorSede.moveToFirst();
            String meseDaVisualizzaresede = "";
            iSede = 0;
            final int numeroDiTabelleAttivitaPrevistiSedi = cursorSede.getCount();
            while (cursorSede.isAfterLast() == false) {
                posizioneGps posizioneGpsDaMettereHasMapSede = DataSource.cursorToNota(cursorSede);
                MarkerOptions markerdaAggiungereSede = new MarkerOptions();
                markerdaAggiungereSede.position(new LatLng(posizioneGpsDaMettereHasMapSede.getpLatitudine(),
                        posizioneGpsDaMettereHasMapSede.getpLongitudine()));
                markerdaAggiungereSede.title(posizioneGpsDaMettereHasMapSede.getpNome());
                markerdaAggiungereSede.snippet(posizioneGpsDaMettereHasMapSede.getpMemo());

                if (navigazioneVeloce) {
                    bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(posizioneGpsDaMettereHasMapSede.getpTipo() * 359 / numeromax);
                    markerdaAggiungereSede.icon(bitmapDescriptor);
                } else {

                    iconaMarkerDescriptorSede = getTextMarkerFast(
                            meseDaVisualizzaresede,
                            HashTipoColore.get(posizioneGpsDaMettereHasMapSede
                                    .getpTipo()),
                            iconMarkerMutableSede, iconMarkerMutableInternoSede);
                    Log.i("VISUALIZZA PREFERITI MAPPA SEDE", "SEDE SEC AGGiumtp/" + posizioneGpsDaMettereHasMapSede.getpTipo() + "/" + HashTipoColore.get(posizioneGpsDaMettereHasMap.getpTipo()));
                    markerdaAggiungereSede.icon(iconaMarkerDescriptorSede);

                }
                iSede++;

                Marker markerToAdd = mMap.addMarker(markerdaAggiungereSede);
                markerToAdd.setDraggable(true);
                HashPreferiti.put(markerToAdd.getId(),
                        posizioneGpsDaMettereHasMapSede);

                cursorSede.moveToNext();

            }
            } finally {
                // The office cursor is closed even when its loop throws; the exception still
                // reaches the outer catch.
                cursorSede.close();
            }
            long fine = System.currentTimeMillis();
            Log.i("TABFragment2 MAPPA", "MARKER/" + numeroMarker + "/" + (fine - now));
        } catch (Exception e) {
            Log.i("EEEEEEEEEEEEEEEEEEEEEEEEE", "EEEEEEEEEEEEEEEEEEEEEEEEE");
        }
        // After any exception caught above has been logged, the main cursor and the DataSource are
        // still closed here.
        cursor.close();
        mDataSource.close();

    }


    //create a white border around the bitmap
    private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
        // The new bitmap is larger by twice the border each way and filled white, with the source
        // drawn at the border offset. A 40×60 bitmap with border 3 becomes 46×66.
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;
    }


    /**
     * Stacks bmp2 over bmp1, both anchored top-left, on a new bitmap sized to the larger width and
     * the larger height and using bmp1's config. A 48×64 bmp1 with a 32×40 bmp2 gives 48×64 with
     * bmp2 in the top-left corner. Any exception is printed and null is returned.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = null;
        try {
            int width = 0;
            if (bmp1.getWidth() > bmp2.getWidth()) {
                width = bmp1.getWidth();
            } else {
                width = bmp2.getWidth();
            }
            int height = 0;
            if (bmp1.getHeight() > bmp2.getHeight()) {
                height = bmp1.getHeight();
            } else {
                height = bmp2.getHeight();
            }

            bmOverlay = Bitmap.createBitmap(width, height, bmp1.getConfig());
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, 0, 0, null);
            canvas.drawBitmap(bmp2, 0, 0, null);
            return bmOverlay;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


    }

    /**
     * Builds a marker icon by recolouring imageInterna in place and stacking it on image. The
     * LightingColorFilter multiplies each RGB channel by zero and adds the colour while keeping
     * alpha, so drawing the bitmap onto itself paints its opaque shape in that colour. The label
     * is drawn bold and black, centred horizontally, with its baseline at mid-height. overlay
     * copies the result into a new bitmap, so the returned icon keeps this state while the shared
     * inner bitmap is repainted on the next call.
     */
    public BitmapDescriptor getTextMarkerFast(String text, int color,
                                              Bitmap image, Bitmap imageInterna) {



        Canvas canvas = new Canvas(imageInterna);
        ColorFilter filter = new LightingColorFilter(Color.BLACK, color); // color is the new color.
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        canvas.drawBitmap(imageInterna, 0, 0, paint);

        Paint paint1 = new Paint();
        paint1.setColor(Color.BLACK);
        paint1.setTypeface((Typeface.create(Typeface.DEFAULT, Typeface.BOLD)));
        paint1.setTextSize(textSize);

        paint1.setTextAlign(Paint.Align.CENTER);
        Log.i("TAB2  MARKER", "MESi1 sedi/" + text);
        canvas.drawText(text, imageInterna.getWidth()/2, imageInterna.getHeight() / 2, paint1);
        BitmapDescriptor icon = (BitmapDescriptorFactory.fromBitmap(overlay(image, imageInterna)));

        return icon;
    }

    /**
     * Works like getTextMarkerFast on a single image. The colour is HSV with the given hue,
     * saturation 0.4 and value 0.9, and the text size is a fixed 25 px. The passed bitmap itself
     * is recoloured and returned as the icon. A hue of 120 gives a pale green tint.
     */
    public BitmapDescriptor getTextMarker(String text, float color, Bitmap image) {

        float[] hue = {color, 0.4f, 0.9f};

        Canvas canvas = new Canvas(image);
        ColorFilter filter = new LightingColorFilter(Color.BLACK, Color.HSVToColor(hue)); // color is the new color.
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        canvas.drawBitmap(image, 0, 0, paint);

        Paint paint1 = new Paint();
        paint1.setColor(Color.BLACK);
        paint1.setTypeface((Typeface.create(Typeface.DEFAULT, Typeface.BOLD)));
        paint1.setTextSize(25);

        paint1.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, image.getWidth() / 2, image.getHeight() / 2, paint1);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(image);

        return icon;
    }

    //-------------------------VISUALIZZA MAPPA ---------------------------

    public void visualizzamappa(double latitudine2, double longitudine2,
                                boolean mappa3d, int zzzoom) {
        // Moves the camera to the point, without animation, at zoom zzzoom and bearing 0. The tilt
        // is 50 degrees when the d3d field is set and 0 otherwise. Exceptions are swallowed, so a
        // call made before onMapReady assigns mMap does nothing.
        LatLng myPositiononmap = new LatLng(latitudine2, longitudine2);
        try {
            if (myPositiononmap != null) {
                CameraPosition currentPlace = null;

                CameraUpdateFactory.newLatLngZoom(myPositiononmap, zzzoom);
                if (d3d) {
                    currentPlace = new CameraPosition.Builder()
                            .target(myPositiononmap).bearing(0).tilt(50)
                            .zoom(zzzoom).build();

                    mMap.moveCamera(CameraUpdateFactory
                            .newCameraPosition(currentPlace));
                } else {
                    currentPlace = new CameraPosition.Builder()
                            .target(myPositiononmap).bearing(0).tilt(0)
                            .zoom(zzzoom).build();
                    Log.i("TAB 2 MOCE CAMERA2", "ICONA MOCE CAMERA VISUALIZZA MAPPA 1549");
                    mMap.moveCamera(CameraUpdateFactory
                            .newCameraPosition(currentPlace));
                }

            }

        } catch (Exception e) {

        }
    }

    public void creaHasmMapSeleziona() {
        // Copies each type's selection flag into DGen.HashTipologiaSlected, keyed by type id.
        List<Tipologia> elencoTipo = mDataSource.getAlltipologiaordinata(crescente);
        for (int i = 0; i < elencoTipo.size(); i++) {
            DGen.HashTipologiaSlected.put(elencoTipo.get(i).getpIdTipologia(), elencoTipo.get(i).getpSelezionaTipologia());
        }

    }

    // ------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When recreated with saved state, the MapView is created with it if it exists yet, and
        // the type selection map is rebuilt.
        super.onCreate(savedInstanceState);
        mBundle = savedInstanceState;
        if (savedInstanceState != null) {
            if (mMapView != null) {
                mMapView.onCreate(savedInstanceState);
            }
            creaHasmMapSeleziona();
        }
    }

    public void visualizzamappadaFR4setup(double latitudinefr4, double longitudinefr4,
                                          boolean mappa3dfr4, int zzoomfr4) {
        // Centres the map on a location chosen elsewhere. Before the view exists, the target and
        // zoom are stored and visualizzapreferitoDaFr4 is set, so onResume centres there rather
        // than on the user. Once the view exists the camera moves at once, and zzoom is left
        // unchanged in that case.
        Log.i("myfragment FR444444", myFragmentView + "");
        if (myFragmentView == null) {
            visualizzapreferitoDaFr4 = true;
            latitudineMarker = latitudinefr4;
            longitudineMarker = longitudinefr4;
            zzoom = zzoomfr4;
        } else {
            latitudineMarker = latitudinefr4;
            longitudineMarker = longitudinefr4;
            Log.i("TAB2 VISUALIZZA MAPPA ", "ICONA DA fr4setup 716");
            visualizzamappa(latitudinefr4, longitudinefr4, mappa3dfr4, zzoomfr4);
        }
    }

    private void setUpMapIfNeeded(View inflatedView) {
        // Do a null check to confirm that we have not already instantiated the map.

        if (mMap == null) {
            // The map is requested only while mMap is null. onMapReady delivers it through the
            // callback, so the check right after getMapAsync logs only when a map was already set.
            mMapView = (MapView) inflatedView.findViewById(R.id.map);
            mMapView.getMapAsync(this);
            if (mMap != null) {
                Log.i("setupifneep", "AAAAAAAAAAAAAAAAAAa");
            }
        }
    }

    // -------------------- SETUP MAP " VISUALIZZA TUTTA LA MAPPA -------------------------
    private void setUpMap() {


        // Clears all markers, then centres the camera. With a known position, it passes that
        // position through onLocationChanged, turns on the my-location layer, applies the map type
        // and centres. Without one, it registers networklistener on the best coarse provider,
        // reads that provider's last position and centres on it when present.
        mMap.clear();
        Log.i("visualizza preferiti", visualizzapreferiti + "");
        if (mylocation != null) {
            onLocationChanged(mylocation);
            LatLng l = new LatLng(mylocation.getLatitude(),
                    mylocation.getLongitude());
            try {

                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(l, 14);
            } catch (Exception e) {
            }

            mMap.setMyLocationEnabled(true);
            try {
                if (maptype == 1) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }

            } catch (Exception e) {
            }

            GoogleMapOptions options = new GoogleMapOptions();
            options.compassEnabled(false).rotateGesturesEnabled(false)
                    .tiltGesturesEnabled(false);

            // --------------------------------------------------------------------------------
            Log.i("TAB2 VISUALIZZA MAPPA ", "ICONA MY LOCATION NOT NULL Setupmap 1625");
            visualizzamappa(mylocation.getLatitude(),
                    mylocation.getLongitude(), d3d, zzoom);

        } else {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            String provider = locationManager.getBestProvider(criteria,
                    false);
            if (networklistener == null) {
                networklistener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                    }

                    public void onStatusChanged(String provider, int status,
                                                Bundle extras) {
                    }
                };
            }

            // networklistener has empty callbacks; registering it keeps the provider producing
            // positions for getLastKnownLocation.
            locationManager.requestLocationUpdates(provider, 0, 0,
                    networklistener);
            Log.i("mylocation", mylocation + "");
            mylocation = locationManager.getLastKnownLocation(provider);
            if (mylocation != null) {
                try {
                    CameraUpdate center = CameraUpdateFactory
                            .newLatLngZoom(
                                    new LatLng(mylocation.getLatitude(),
                                            mylocation.getLongitude()), 14);
                } catch (Exception e) {
                }

                boolean enabledWiFi = locationManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                mMap.setMyLocationEnabled(true);
                try {
                    if (maptype == 1) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                    } else {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }

                } catch (Exception e) {
                }

                GoogleMapOptions options = new GoogleMapOptions();
                options.compassEnabled(false).rotateGesturesEnabled(false)
                        .tiltGesturesEnabled(false);
                Log.i("TAB2 VISUALIZZA MAPPA ", "ICONA MY LOCATION NOT NULL Setupmap 1715");
                visualizzamappa(mylocation.getLatitude(),
                        mylocation.getLongitude(), d3d, zzoom);
            }

            Log.i("setupmap", visualizzapreferiti + "/" + preferitiGiaVisualizzati + "/" + spntipologia.getId());
        }
        // These settings apply on both paths, and the my-location layer is enabled even when no
        // position was found.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setCompassEnabled(false);
    }

    private void buildAlertMessageNoGps() {
        // Offers to open the system location settings. Choosing yes also resets the alertunico
        // preference to false.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(
                getActivity().getResources().getString(
                        R.string.GPS_non_attivo))
                .setCancelable(false)
                .setPositiveButton(getActivity().getResources().getString(
                                R.string.si),

                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                startActivity(new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                DGen.SavePreferencesBoolean(getActivity(), "alertunico", false);
                            }
                        })
                .setNegativeButton(getActivity().getResources().getString(
                                R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onResume() {

        super.onResume();

        // MapView.onResume pairs with the onPause call below.
        mMapView.onResume();
        Log.i("ONRESUME TAB2", "ICONA/" + mMapView + "/");

        // Preferences are reloaded here, which also resets mylocation to the saved camera target
        // until the next update.
        LoadPreferences();

        // The fragment's own updates resume at 400 ms or 1 m. networklistener, removed in onPause,
        // is registered again on the best coarse provider.
        locationManager.requestLocationUpdates(provider, 400, 1, this);
        if (networklistener != null) {
            Criteria criteriaRete = new Criteria();
            criteriaRete.setAccuracy(Criteria.ACCURACY_COARSE);
            locationManager.requestLocationUpdates(locationManager.getBestProvider(criteriaRete, false), 0, 0,
                    networklistener);
        }

        if (mylocation == null) {
            Log.i("ONRESUME TAB2", mylocation + "/");
        } else {
            try {
                CameraUpdate center = CameraUpdateFactory
                        .newLatLngZoom(
                                new LatLng(mylocation.getLatitude(), mylocation
                                        .getLongitude()), 14);
            } catch (Exception e) {
            }
        }

        // A pending request from visualizzamappadaFR4setup turns autofollow off, forces markers on
        // and centres on its target. The flag itself is cleared later, by the camera change
        // listener.
        if (visualizzapreferitoDaFr4) {
            Log.i("FR4444visualizzapreferiti", "ICONA 1770/" + visualizzapreferitoDaFr4 + "/" + preferitiGiaVisualizzati);
            autofolliwing = false;
            visualizzapreferiti = true;
            visualizzamappa(latitudineMarker, longitudineMarker, d3d, zzoom);
            preferitiGiaVisualizzati = true;
        } else {
            Log.i("Tab2", "1664");
        }
        // --------------------------------------------------------------------------------------
        Log.i("TAB 2 on Resume Stop", "ICONA");
    }

    public void stopgps() {
        // Unregisters verificaGps. Any exception from removeUpdates, such as the one for a null
        // listener, is ignored.
        LocationManager locationmanagergps = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            locationmanagergps.removeUpdates(verificaGps);
        } catch (Exception e) {

        }

    }

    @Override
    public void onPause() {
        // Stops all location listening, saves the zoom and closes the shared DataSource; handlers
        // reopen it when they run.
        mMapView.onPause();

        super.onPause();
        stopgps();
        Log.i("FR2 pause", "FR2");
        locationManager.removeUpdates(this);
        if (networklistener != null) {
            locationManager.removeUpdates(networklistener);
        }
        DGen.SavePreferencesInt(getActivity(), "zzoom", zzoom);
        if (mDataSource != null) {
            mDataSource.close();
        }

    }

    @Override
    public void onDestroy() {
        // Tears down the MapView, removes the fragment's location registration, unregisters
        // verificaGps and closes the DataSource.
        mMapView.onDestroy();
        locationManager.removeUpdates(this);
        super.onDestroy();
        stopgps();
        if (mDataSource != null) {
            mDataSource.close();
        }
        Log.i("FR2 destroy", "FR2");
    }

    // the methods for implementing LocationListener

    @Override
    public void onLocationChanged(Location location) {
        // Every update becomes the current position and the popup distance origin. The camera
        // follows only when autofollow is on and segnalegpsvalido accepts the last GPS position;
        // that check looks at the stored GPS position, not at the update passed in.
        float[] distance = new float[1];
        if (latitudine != 0) {
            android.location.Location.distanceBetween(location.getLatitude(),
                    location.getLongitude(), latitudine, longitudine, distance);
            if (unitadimisura.equals("m")) {
            }
        }
        if (segnalegpsvalido() && autofolliwing == true) {
            Log.i("TAB2 VISUALIZZA MAPPA ", "ICONA AUTOFOLLOWING 1842");
            visualizzamappa(location.getLatitude(), location.getLongitude(),
                    d3d, zzoom);
        }

        mylocation = location;
        mieCordinate = location;

    }

    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // gpsvalid is false for OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE and true for AVAILABLE.
        // Any other status leaves it unchanged.
        switch (status) {
            case LocationProvider.OUT_OF_SERVICE:
                Log.i("provider " + provider, "Status Changed: Out of Service");
                gpsvalid = false;
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                gpsvalid = false;
                break;
            case LocationProvider.AVAILABLE:
                Log.i("provider " + provider, "Status Changed: Available");
                gpsvalid = true;
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The zoom is saved as a float under zzoom.
        savedInstanceState.putFloat("zzoom", zzoom);
        Log.i("on save", zzoom + "/zzoom");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The saved float zoom is truncated back to an int.
        zzoom = (int) savedInstanceState.getFloat("zzoom");
        Log.i("on restore", zzoom + "/zzoom");
    }


    public boolean internetIsOnline() {
        // True when an active network exists and is connected or connecting; false when there is
        // none.
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    public String[] ritornaIndirizzoDaCoordinate(double lati, double longi) {
        // Returns the address line, locality and country name of the first Geocoder match. Each
        // slot starts empty and stays empty when there is no match or the lookup throws
        // IOException. A match can still put null in a slot its Address lacks. The lookup blocks
        // the calling thread.
        String[] result = new String[]{"", "", ""};
        Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
        double latitude = lati;
        double longitude = longi;
        Log.i("ritornaindirizz da geocoding", lati + "/" + longi);
        try {

            List<Address> addresses = geoCoder.getFromLocation(latitude, longitude, 1);
            if (addresses.size() > 0) {
                result[0] = addresses.get(0).getAddressLine(0);
                result[1] = addresses.get(0).getLocality();
                result[2] = addresses.get(0).getCountryName();
            }

            Log.i("AAAAAAaMyLocTAG => ", result[0] + "");
        } catch (IOException e) {
            Log.i("AAAAAAAAAAAAAAMyLocTAG => ", "this is the exception part");
            e.printStackTrace();
        }
        return result;
    }
    // --------------------------- FINE TROVA INIDRIZZO DA COORDINATE

    public void aggiungiModificaClienteDaMappa(final double LatiCliente, final double LongiCliente) {

        new posizioneGps();
        // Shows the client form for a point picked on the map. The form's own action buttons and
        // button bar are hidden, the custom field captions come from DGen.hashProprieta keys 1 to
        // 8, and the type spinner lists only real types. Saving stores the client, adds its marker
        // and, in landscape, refreshes the host list and opens the client.
        AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());
        dialogedit1.setTitle(getString(R.string.referente));
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogReferente = inflater.inflate(R.layout.referenti_list_header, null);
        dialogedit1.setView(dialogReferente);

        final EditText tedtnome = (EditText) dialogReferente.findViewById(R.id.RHedtnome);
        final EditText tedtnota = (EditText) dialogReferente.findViewById(R.id.RHedtnota1);
        final Spinner tspntipologia = (Spinner) dialogReferente.findViewById(R.id.RH1_Spinner);
        final EditText tedtindirizzo = (EditText) dialogReferente.findViewById(R.id.RHedtindirizzo);
        final EditText tedtCAP = (EditText) dialogReferente.findViewById(R.id.RHedtCAP);
        final EditText tedtcitta = (EditText) dialogReferente.findViewById(R.id.RHedtcitta);
        final EditText tedtPR = (EditText) dialogReferente.findViewById(R.id.RHedtPR);
        final EditText tedtNazione = (EditText) dialogReferente.findViewById(R.id.RHedtNazione);
        final EditText tedttel = (EditText) dialogReferente.findViewById(R.id.RHedttel);
        final EditText tedtfax = (EditText) dialogReferente.findViewById(R.id.RHedtfax);
        final EditText tedtwww = (EditText) dialogReferente.findViewById(R.id.RHedtwww);

        TextView txtfree1 = (TextView) dialogReferente.findViewById(R.id.txtClifree1);
        TextView txtfree2 = (TextView) dialogReferente.findViewById(R.id.txtclifree2);
        TextView txtfree3 = (TextView) dialogReferente.findViewById(R.id.txtclifree3);
        TextView txtfree4 = (TextView) dialogReferente.findViewById(R.id.txtclifree4);
        final EditText edtfree1, edtfree2, edtfree3, edtfree4;
        edtfree1 = (EditText) dialogReferente.findViewById(R.id.edtclifree1);
        edtfree2 = (EditText) dialogReferente.findViewById(R.id.edtclifree2);
        edtfree3 = (EditText) dialogReferente.findViewById(R.id.edtclifree3);
        edtfree4 = (EditText) dialogReferente.findViewById(R.id.edtclifree4);

        final CheckBox chkCliente = (CheckBox) dialogReferente.findViewById(R.id.RH1_chkcustomer);

        txtfree1.setText(DGen.hashProprieta.get(1).getpTxtProprieta());

        txtfree2.setText(DGen.hashProprieta.get(2).getpTxtProprieta());

        txtfree3.setText(DGen.hashProprieta.get(3).getpTxtProprieta());
        txtfree4.setText(DGen.hashProprieta.get(4).getpTxtProprieta());

        TextView txtfree5, txtfree6, txtfree7, txtfree8;
        txtfree5 = (TextView) dialogReferente.findViewById(R.id.txtClifree5);
        txtfree6 = (TextView) dialogReferente.findViewById(R.id.txtclifree6);
        txtfree7 = (TextView) dialogReferente.findViewById(R.id.txtclifree7);
        txtfree8 = (TextView) dialogReferente.findViewById(R.id.txtclifree8);
        final EditText edtfree5, edtfree6, edtfree7, edtfree8;
        edtfree5 = (EditText) dialogReferente.findViewById(R.id.edtclifree5);
        edtfree6 = (EditText) dialogReferente.findViewById(R.id.edtclifree6);
        edtfree7 = (EditText) dialogReferente.findViewById(R.id.edtclifree7);
        edtfree8 = (EditText) dialogReferente.findViewById(R.id.edtclifree8);
        txtfree5.setText(DGen.hashProprieta.get(5).getpTxtProprieta());
        txtfree6.setText(DGen.hashProprieta.get(6).getpTxtProprieta());
        txtfree7.setText(DGen.hashProprieta.get(7).getpTxtProprieta());
        txtfree8.setText(DGen.hashProprieta.get(8).getpTxtProprieta());
        ImageButton tbttmappa = (ImageButton) dialogReferente.findViewById(R.id.RH1_vaiamappa);
        ImageButton tbttcoordinate = (ImageButton) dialogReferente.findViewById(R.id.RH1_coordinate);
        ImageButton tbtttele = (ImageButton) dialogReferente.findViewById(R.id.RHFR3btttelefono);
        ImageButton tbttfax = (ImageButton) dialogReferente.findViewById(R.id.RHFR3bttfax);
        ImageButton tbttmostra = (ImageButton) dialogReferente.findViewById(R.id.RHbttmostracliente);
        ImageButton tbttcancel = (ImageButton) dialogReferente.findViewById(R.id.RH1_cancel);
        ImageButton tbtsave = (ImageButton) dialogReferente.findViewById(R.id.RH1_save);
        ImageButton tbtcrono = (ImageButton) dialogReferente.findViewById(R.id.RH1_crono);
        ImageButton tbtsedi = (ImageButton) dialogReferente.findViewById(R.id.RH1_sedisecondari);
        ImageButton tbtdati = (ImageButton) dialogReferente.findViewById(R.id.RH1_datifinaziari);
        ImageButton tbtrubrica = (ImageButton) dialogReferente.findViewById(R.id.RH1_save_in_contacts1);
        LinearLayout ll = (LinearLayout) dialogReferente.findViewById(R.id.RH1_layoutbutton);

        tbtsave.setVisibility(View.GONE);
        tbttcancel.setVisibility(View.GONE);
        tbtcrono.setVisibility(View.GONE);
        tbttmappa.setVisibility(View.GONE);
        tbttcoordinate.setVisibility(View.GONE);
        tbtttele.setVisibility(View.GONE);
        tbttfax.setVisibility(View.GONE);
        tbttmostra.setVisibility(View.GONE);
        tbtsedi.setVisibility(View.GONE);
        tbtdati.setVisibility(View.GONE);
        tbtrubrica.setVisibility(View.GONE);
        ll.setVisibility(View.GONE);
        // mDataSource is opened here because filling the spinner queries it; the save handler
        // opens it again.
        mDataSource.open();
        TipologiaRefreshSpinnerSenzaTutti(tspntipologia);
        dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {

                dialog.dismiss();
            }
        });
        dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                mDataSource.open();
                mDataSource.getAlltipologia();

                long idNuovaposizione = 0;

                int itemSelezionato = tspntipologia.getSelectedItemPosition();
                // The chosen row is turned into a type id through HashTipologiaListtoIDsenzaTutti.
                int idtipologia = Integer.parseInt(HashTipologiaListtoIDsenzaTutti.get("" + itemSelezionato));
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
                long datainmillis = System.currentTimeMillis();

                long precisione = 0;
                String free1 = edtfree1.getText().toString();
                String free2 = edtfree2.getText().toString();
                String free3 = edtfree3.getText().toString();
                String free4 = edtfree4.getText().toString();
                String free5 = edtfree5.getText().toString();
                String free6 = edtfree6.getText().toString();
                String free7 = edtfree7.getText().toString();
                String free8 = edtfree8.getText().toString();
                int chkClienteInt = 0;
                // The customer checkbox is stored as 1 when ticked and 0 otherwise.
                if (chkCliente.isChecked()) {
                    chkClienteInt = 1;
                }

                // When the address is left blank and a network is available, address, city and
                // country are filled from reverse geocoding, replacing any city or country typed.
                // Offline, a toast explains and the fields stay as typed.
                if (indirizzo.length() == 0) {
                    if (internetIsOnline()) {
                        Log.i("33", "33");
                        String[] result = ritornaIndirizzoDaCoordinate(LatiCliente, LongiCliente);
                        indirizzo = result[0];
                        citta = result[1];
                        nazione = result[2];

                    } else {

                        Toast.makeText(
                                getActivity(),
                                getResources().getString(
                                        R.string.networknondispobile),
                                Toast.LENGTH_LONG).show();
                    }
                }

                // Saving is refused while DLock is locked. In the free version the limit counts
                // existing clients: with 41 the buy dialog appears, with 40 the client is still
                // added. New clients get fixed defaults, including DGen.giorniNessunaattivita and
                // 100 for the activity fields.
                if (!DLock.isLocked) {
                    if (apagamento == false) {
                        if (mDataSource.restituisceCursorClienti().getCount() > 40) {
                            dialogbuy(); // solo per versione free
                        } else {
                            idNuovaposizione = mDataSource.addCliente(idtipologia, nomenota,
                                    datainmillis, LatiCliente, LongiCliente, notanota,
                                    indirizzo, citta, 0, precisione, null, cap, provincia,
                                    telefono, fax, www, nazione, 0, DGen.giorniNessunaattivita, 100,
                                    free1, free2, free3, free4, 0, chkClienteInt, -1, "", "",
                                    free5, free6, free7, free8);

                        }
                    } else {
                        idNuovaposizione = mDataSource.addCliente(idtipologia, nomenota,
                                datainmillis, LatiCliente, LongiCliente, notanota,
                                indirizzo, citta, 0, precisione, null, cap, provincia,
                                telefono, fax, www, nazione, 0, DGen.giorniNessunaattivita, 100,
                                free1, free2, free3, free4, 0, chkClienteInt, -1, "", "",
                                free5, free6, free7, free8);
                    }
                } else {
                    DLock.dialogLocked(getActivity());
                }
                //-------------------------------
                Log.i("damappaaggiungicliente", "AAAAAAAAAAAAAAAAAAa");
                // When getCliente finds no record, for example because nothing was added, the
                // handler closes the DataSource and the dialog and returns without adding a
                // marker.
                posizioneGps posizioneGpsDaMettereHasMap = mDataSource.getCliente(idNuovaposizione);
                if (posizioneGpsDaMettereHasMap == null) { mDataSource.close(); dialog.dismiss(); return; }
                MarkerOptions markerdaAggiungere = new MarkerOptions();
                markerdaAggiungere.position(new LatLng(posizioneGpsDaMettereHasMap.getpLatitudine(), posizioneGpsDaMettereHasMap.getpLongitudine()));
                markerdaAggiungere.title(posizioneGpsDaMettereHasMap.getpNome());
                markerdaAggiungere.snippet(posizioneGpsDaMettereHasMap.getpMemo());
                BitmapDescriptor iconaMarkerDescriptor;
                List<Tipologia> elencotipologia = mDataSource.getAlltipologia();
                int numerotipologia = elencotipologia.size();
                long numeromax;
                if (numerotipologia > 0) {
                    numeromax = (long) elencotipologia.get(numerotipologia - 1).getpIdTipologia();
                } else {
                    numeromax = 0;
                }

                iconaMarkerDescriptor = null;
                Bitmap iconMarker = BitmapFactory.decodeResource(getActivity().getResources(), DGen.percorsoIconaMarker);
                Bitmap iconMarkerInterno = BitmapFactory.decodeResource(getActivity().getResources(), DGen.percorsoIconaMarkerInterno);
                Bitmap iconMarkerMutable = iconMarker.copy(Bitmap.Config.ARGB_8888, true);
                Bitmap iconMarkerMutableInterno = iconMarkerInterno.copy(Bitmap.Config.ARGB_8888, true);
                if (navigazioneVeloce) {
                    float colormarker = posizioneGpsDaMettereHasMap.getpTipo() * 359 / numeromax;
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(colormarker);
                    markerdaAggiungere.icon(bitmapDescriptor);
                } else {

                    // The label follows the same 0 to 99 rule as visualizzaPreferitiMappa, but the
                    // icon is drawn fresh rather than taken from the caches.
                    long meseNormalizzato = -posizioneGpsDaMettereHasMap.getpMesiAttivita();
                    String meseDaVisualizzare = "";
                    if (meseNormalizzato > 99) {
                        meseDaVisualizzare = "";
                    } else if (meseNormalizzato < 0) {
                        meseDaVisualizzare = "";
                    } else {
                        meseDaVisualizzare = meseNormalizzato + "";
                    }
                    iconaMarkerDescriptor = getTextMarkerFast(
                            meseDaVisualizzare,
                            HashTipoColore.get(posizioneGpsDaMettereHasMap
                                    .getpTipo()), iconMarkerMutable, iconMarkerMutableInterno);
                }
                markerdaAggiungere.icon(iconaMarkerDescriptor);
                Marker markerToAdd = mMap.addMarker(markerdaAggiungere);
                markerToAdd.setDraggable(true);

                Log.i("WWWWWWWWW", posizioneGpsDaMettereHasMap.getpNazione() + "/" + posizioneGpsDaMettereHasMap.getpId());
                // Registering the marker id lets the new marker work with the popup, menu and drag
                // handlers.
                HashPreferiti.put(markerToAdd.getId(), posizioneGpsDaMettereHasMap);
                // In landscape the host list is refreshed, and the new client is opened from a
                // record rebuilt from the form values and the new id.
                if (DGen.portrait == false) {

                    aggiornaLista.refreshListView();
                    posizioneGps nota = new posizioneGps();
                    nota = nota.setpPosizioneGPSsenzaID(idNuovaposizione, (long) idtipologia, nomenota, datainmillis,
                            LatiCliente, LongiCliente, notanota, indirizzo, citta, 0.0F, precisione, null, cap,
                            provincia, telefono, fax, www, nazione, 0L, DGen.giorniNessunaattivita, 100L, free1, free2,
                            free3, free4, free5, free6, free7, free8, 0, chkClienteInt, -1L, "", "");
                    vaiANotaDaFR2.visualizzaNota(nota);
                }

                mDataSource.close();
                dialog.dismiss();
            }
        });

        dialogedit1.show();

    }

    /**
     * Returns the distance from the view's top to the top of the root view, summed over its
     * parents. A view at top 20 inside a layout at top 100 whose parent is the root gives 120. A
     * null view counts as 0.
     */
    private int getRelativeTop(View myView) {
        if (myView == null) {
            return 0;
        }
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

}
