/*
 * Robolectric tests of the launcher's map tab. They seed types, clients, secondary sites and a
 * mailing list through DataSource and mydbhelper, open tab 1 and move the camera over Milan, then
 * act on the GoogleMap as a user would. Results are checked in three places: the sorted marker
 * titles, the database read back through a freshly opened DataSource, and started intents and
 * preferences. Each action is followed by idling the main looper so posted callbacks run before
 * the assertions. The @After hook clears the static DLock.isLocked so a lock set by one test does
 * not reach the next.
 */
package it.drd.uuultimatemyplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import it.drd.genclienti.DLock;
import it.drd.genclienti.mydbhelper;
import it.drd.genclienti.posizioneGps;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /**
     * Camera target used by mappa and by the long press over the free limit; the seeded Milan
     * clients and sites lie within a few thousandths of a degree of it.
     */
    static final LatLng MILANO = new LatLng(45.465, 9.19);

    @After
    public void sblocca() {
        DLock.isLocked = false;
    }

    /**
     * Returns an opened DataSource; each caller closes it before the launcher or the next check
     * opens its own.
     */
    private static DataSource db() {
        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        return ds;
    }

    private static long cliente(DataSource ds, long tipo, String nome, double lat, double lon, long mesi, String mail) {
        // Only type, name, coordinates, months and mail vary; the phone is "02 " plus the name's
        // length, so Rossi gets "02 5", which the info window check relies on.
        return ds.addCliente(tipo, nome, System.currentTimeMillis(), lat, lon, "nota " + nome, "Via Roma 1", "Milano", 0f, 0,
                null, mail, "", "02 " + nome.length(), "", "", "Italia", 0, 0, mesi, "", "", "", "", 0, 0, 0, "", "", "", "", "", "");
    }

    /**
     * A secondary site is linked to its client through setpSpare2 and carries that client's type.
     */
    private static void sede(DataSource ds, long idCliente, long tipo, String nome, double lat, double lon) {
        posizioneGps s = new posizioneGps();
        s.setpnome(nome);
        s.setpSpare2(idCliente);
        s.setpTipo(tipo);
        s.setpLatitudine(lat);
        s.setpLongitudine(lon);
        ds.addSedeSecondaria(s);
    }

    /** From the launcher: the map tab, map ready, camera over Milan. */
    private static TabFragment2 mappa(My_place_main_activity a) {
        // Selecting tab 1 is what attaches the fragment tagged FR2; the looper must idle before
        // the lookup or the fragment and its map are not there yet.
        a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(1));
        ShadowLooper.idleMainLooper();
        TabFragment2 f = (TabFragment2) a.getSupportFragmentManager().findFragmentByTag("FR2");
        assertNotNull(f);
        assertNotNull(f.mMap);
        // The camera move triggers the marker load for the visible area, hence the second idle.
        f.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MILANO, 13));
        ShadowLooper.idleMainLooper();
        return f;
    }

    private static My_place_main_activity avvia() {
        // Location permission is granted before the activity is built so the map tab starts with
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        My_place_main_activity a = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static List<String> titoli(GoogleMap m) {
        List<String> t = new ArrayList<String>();
        for (Marker k : m.getMarkers()) t.add(k.getTitle());
        // Sorting makes the comparison independent of the order in which markers were added.
        Collections.sort(t);
        return t;
    }

    private static Marker marker(GoogleMap m, String titolo) {
        Marker trovato = null;
        // Keeps the last marker with that title and fails, with the title as message, when there
        // is none.
        for (Marker k : m.getMarkers()) if (titolo.equals(k.getTitle())) trovato = k;
        assertNotNull(titolo, trovato);
        return trovato;
    }

    private static void voce(int i) {
        // Clicks row i of the most recently shown list dialog, whichever screen opened it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        ShadowLooper.idleMainLooper();
    }

    private static void bottone(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Markers of the visible clients and sites, filters, info window, marker menu, drag, long press, settings. */
    @Test
    public void clientMap() {
        DataSource ds = db();
        long tipo1 = ds.addTipologia("Cliente", 0xFF0000FF, 0);
        long tipo2 = ds.addTipologia("Fornitore", 0xFF00FF00, 0);
        // Rossi gets -2 months and Bianchi 100, so only Rossi passes the two-month filter below;
        // Verdi sits near Rome, outside the visible area, and is expected to get no marker.
        long rossi = cliente(ds, tipo1, "Rossi", 45.466, 9.191, -2, "rossi@example.com");
        long bianchi = cliente(ds, tipo2, "Bianchi", 45.468, 9.195, 100, "");
        cliente(ds, tipo1, "Verdi", 41.9, 12.5, 100, "");
        sede(ds, rossi, tipo1, "Sede A", 45.462, 9.185);
        sede(ds, rossi, tipo1, "Sede B", 45.463, 9.188);
        sede(ds, rossi, tipo1, "Sede C", 45.464, 9.193);
        ContentValues lista = new ContentValues();
        lista.put(mydbhelper.MAIL_NOME, "Clienti Milano");
        lista.put(mydbhelper.MAIL_NOTE, "");
        // The mailing list is inserted straight into its table because the test needs only its id.
        long idLista = new mydbhelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insert(mydbhelper.TABELLA_MAILINGLIST, null, lista);
        ds.close();

        My_place_main_activity a = avvia();
        TabFragment2 f = mappa(a);
        GoogleMap m = f.mMap;
        List<String> tutti = java.util.Arrays.asList("Bianchi", "Rossi", "Sede A", "Sede B", "Sede C");
        // Expected: the two Milan clients and Rossi's three sites, Verdi absent.
        assertEquals(tutti, titoli(m));
        // another camera move over the same area adds nothing twice
        m.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.4651, 9.1901), 13));
        ShadowLooper.idleMainLooper();
        assertEquals(tutti, titoli(m));

        // type filter: "Fornitore" (spinner: all, multiple, Cliente, Fornitore)
        Spinner tipi = (Spinner) f.getView().findViewById(R.id.FR2spntipologia);
        // Index 3 is Fornitore, per the spinner order above, leaving Bianchi alone.
        tipi.setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("Bianchi"), titoli(m));
        tipi.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals(tutti, titoli(m));
        // months filter: the clients whose last activity is 2 months ago (sites carry no months)
        Spinner mesi = (Spinner) f.getView().findViewById(R.id.spnmesiMap);
        // Index 1 keeps Rossi and his sites; per the comment above, sites carry no months yet stay
        // visible alongside the matching client.
        mesi.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("Rossi", "Sede A", "Sede B", "Sede C"), titoli(m));
        mesi.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals(tutti, titoli(m));

        // info window of a client and of a site (which shows its client)
        Marker mr = marker(m, "Rossi");
        m.clickMarker(mr);
        ShadowLooper.idleMainLooper();
        android.view.View info = m.getInfoWindowView();
        assertEquals("Rossi", ((TextView) info.findViewById(R.id.CMinfo_nome)).getText().toString());
        assertEquals("Cliente", ((TextView) info.findViewById(R.id.CMinfo_tipologia)).getText().toString());
        assertEquals("02 5", ((TextView) info.findViewById(R.id.CMinfo_telefono)).getText().toString());

        // marker menu: mailing list, drive, show
        m.clickInfoWindow(mr);
        ShadowLooper.idleMainLooper();
        // Row 1 of the marker menu is the mailing list; row 0 of the following list picks the
        // single list created above, and the check reads back Rossi's id as its only member.
        voce(1);
        voce(0);
        ds = db();
        assertEquals(1, ds.raggruppaIDClienteMailingList(idLista).size());
        assertEquals(rossi, ds.raggruppaIDClienteMailingList(idLista).get(0).getIdCLinte());
        ds.close();
        m.clickInfoWindow(mr);
        voce(3); // drive (the navigator is on: show, mailing list, walk, drive, delete, cancel)
        Intent vai = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vai.getAction());
        // The navigation URI carries Rossi's stored coordinates and the car mode.
        assertEquals("google.navigation:ll=45.466,9.191&mode=c", vai.getDataString());

        // drag Bianchi, confirm: stored at the new place
        Marker mb = marker(m, "Bianchi");
        m.dragMarker(mb, new LatLng(45.47, 9.2));
        ShadowLooper.idleMainLooper();
        // Confirming the drag dialog writes the dragged position to the client's row.
        bottone(DialogInterface.BUTTON_POSITIVE);
        ds = db();
        assertEquals(45.47, ds.getCliente(bianchi).getpLatitudine(), 1e-9);
        ds.close();
        // drag a site, cancel: stored place unchanged, marker back at it
        Marker ms = marker(m, "Sede B");
        m.dragMarker(ms, new LatLng(45.45, 9.17));
        ShadowLooper.idleMainLooper();
        bottone(DialogInterface.BUTTON_NEGATIVE);
        // The marker is looked up again by title rather than reusing ms, and must sit back at the
        // stored 45.463.
        Marker tornato = marker(m, "Sede B");
        assertEquals(45.463, tornato.getPosition().latitude, 1e-9);

        // long press: add a client there
        m.longClick(new LatLng(45.461, 9.186));
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.RHedtnome)).setText("Nuovo Bar");
        ((EditText) d.findViewById(R.id.RHedtindirizzo)).setText("Via Torino 3");
        // The customer box is offered enabled but starts unticked.
        assertTrue(d.findViewById(R.id.RH1_chkcustomer).isEnabled() && !((android.widget.CheckBox) d.findViewById(R.id.RH1_chkcustomer)).isChecked());
        bottone(DialogInterface.BUTTON_POSITIVE);
        ds = db();
        posizioneGps nuovo = null;
        for (posizioneGps c : ds.getAllClienti(0, 0)) if ("Nuovo Bar".equals(c.getpNome())) nuovo = c;
        ds.close();
        assertNotNull(nuovo);
        assertEquals(45.461, nuovo.getpLatitudine(), 1e-9);
        // The unticked customer box is expected to be saved as 0 in spare1.
        assertEquals(0, nuovo.getpSpare1()); // "Cliente" left unticked
        marker(m, "Nuovo Bar");

        // delete Rossi from its marker menu
        m.clickMarker(mr);
        m.clickMarker(mr);
        ShadowLooper.idleMainLooper();
        m.clickInfoWindow(mr);
        // Row 4 is delete in the navigator-on menu order given above; the positive button confirms
        // it.
        voce(4);
        bottone(DialogInterface.BUTTON_POSITIVE);
        ds = db();
        assertNull(ds.getCliente(rossi));
        ds.close();
        // The old marker object itself must be removed from the map, not only the database row.
        assertTrue(mr.isRemoved());

        // map settings: satellite and traffic, kept in the preferences
        f.getView().findViewById(R.id.bttsetting).performClick();
        ShadowLooper.idleMainLooper();
        voce(0);
        // Rows 0 and 4 of the settings list are satellite and traffic, per the comment above.
        voce(4);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, m.getMapType());
        assertTrue(m.isTrafficEnabled());
        assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(a).getInt("maptype", 0));

        // show: the client card of the marker
        Marker mv = marker(m, "Nuovo Bar");
        m.clickMarker(mv);
        m.clickInfoWindow(mv);
        voce(0);
        // Show is expected to switch the action bar to tab 2 and save the client's id under
        // notasalvata.
        assertEquals(2, a.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(nuovo.getpId(), android.preference.PreferenceManager.getDefaultSharedPreferences(a).getLong("notasalvata", -1));
    }

    /** Free limit: a long press with more than 40 clients offers the purchase and adds nothing. */
    @Test
    public void longPressOverFreeLimitAddsNothing() {
        DataSource ds = db();
        long tipo = ds.addTipologia("Cliente", 0xFF0000FF, 0);
        // 41 clients near Rome, outside the visible area, put the count over the free limit
        // without adding markers.
        for (int i = 0; i < 41; i++) cliente(ds, tipo, "C" + i, 41.9, 12.5, 100, "");
        ds.close();
        My_place_main_activity a = avvia();
        GoogleMap m = mappa(a).mMap;
        m.longClick(MILANO);
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.RHedtnome)).setText("Troppi");
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.RHedtindirizzo)).setText("Via Po 1");
        bottone(DialogInterface.BUTTON_POSITIVE);
        ds = db();
        // The count is unchanged and the last dialog shown carries the limiteapplicazione message.
        assertEquals(41, ds.getAllClienti(0, 0).size());
        ds.close();
        assertEquals(a.getString(R.string.limiteapplicazione), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
