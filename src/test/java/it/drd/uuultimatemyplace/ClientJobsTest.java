/*
 * Robolectric tests of a client's life in the app. They add clients from the drawer or from the
 * card, with coordinates typed, geocoded or read from a location provider; they edit clients, use
 * the card's details and intents, the recent-clients list and the coordinates chooser, delete
 * clients in several ways, and manage a client's contacts. The nested GeocoderFinto shadows
 * Geocoder: it answers every query with the addresses the test queued and records each query
 * string. RubricaFinta is registered under the contacts authority, keeps every insert and answers
 * phone-number lookups. @Before grants location and empties the geocoder's static lists; @After
 * clears DLock.isLocked. The helpers pair each tap with a main-looper idle, and the seeding and
 * check helpers open and close their own DataSource.
 */
package it.drd.uuultimatemyplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import it.drd.genclienti.DLock;
import it.drd.genclienti.DettagliOrdini;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.posizioneGps;
import it.drd.ordinipreventivi.DataSourceDettaglioOrdini;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ClientJobsTest.GeocoderFinto.class })
public class ClientJobsTest {

    @Before
    public void azzera() {
        // Both location permissions are granted before any activity starts, so location-based
        // saves are never refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The geocoder's lists are static and outlive a test. Clearing them keeps one test's
        // queued results and recorded queries out of the next.
        GeocoderFinto.indirizzi.clear();
        GeocoderFinto.richieste.clear();
    }

    @After
    public void sblocca() {
        DLock.isLocked = false;
    }

    // ------------------------------------------------------------------ helpers

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static DataSource ds() {
        DataSource ds = new DataSource(app());
        ds.open();
        return ds;
    }

    private static My_place_main_activity avvia() {
        My_place_main_activity a = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static void drawer(My_place_main_activity a, int pos) {
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        // pos is both the position and the id passed to the drawer's click listener.
        drawer.performItemClick(null, pos, pos);
        idle();
    }

    private static AlertDialog dialogo() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void voce(int i) {
        // Clicks entry i of the latest dialog's list, then idles.
        shadowOf(dialogo()).clickOnItem(i);
        idle();
    }

    private static void bottone(int quale) {
        dialogo().getButton(quale).performClick();
        idle();
    }

    private static void scrivi(View radice, int id, String testo) {
        ((EditText) radice.findViewById(id)).setText(testo);
    }

    private static String testo(View radice, int id) {
        return ((TextView) radice.findViewById(id)).getText().toString();
    }

    private static void clic(View radice, int id) {
        radice.findViewById(id).performClick();
        idle();
    }

    private static TabFragment6addCliente form(My_place_main_activity a) {
        // The form fragment is found by its tag "FR6"; the result is null once the form has been
        // removed, as after a save.
        return (TabFragment6addCliente) a.getSupportFragmentManager().findFragmentByTag("FR6");
    }

    /** The list row menu ("scegli") of row riga, as a user taps it. */
    private static void menuRiga(My_place_main_activity a, int riga) {
        TabFragment1 f1 = (TabFragment1) a.getSupportFragmentManager().findFragmentByTag("FR1");
        ListView l = f1.getListView();
        // The row's real item id is passed, so the listener sees the same id a user tap would
        // give.
        l.performItemClick(null, riga, l.getItemIdAtPosition(riga));
        idle();
    }

    /** Opens the client card of list row riga (row menu, second entry) and returns its page 0. */
    private static TabFragment3 apriScheda(My_place_main_activity a, int riga) {
        menuRiga(a, riga);
        voce(1);
        return scheda(a);
    }

    private static TabFragment3 scheda(My_place_main_activity a) {
        // The card is a page of the fragment tagged "FR3"; its first TabFragment3 child is
        // returned.
        Fragment slider = a.getSupportFragmentManager().findFragmentByTag("FR3");
        assertNotNull(slider);
        for (Fragment f : slider.getChildFragmentManager().getFragments()) {
            if (f instanceof TabFragment3) return (TabFragment3) f;
        }
        throw new AssertionError("no client card page");
    }

    /** The header of the card (the client's fields and buttons above the contact rows). */
    private static View testata(TabFragment3 f) {
        View v = f.bttvaiamappa;
        // Climbs from the map button while the parent is a View and not a ListView. The result is
        // the outermost view under the contact list, or the topmost View if no ListView lies
        // above.
        while (v.getParent() instanceof View && !(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static Intent avviata(My_place_main_activity a) {
        // Consumes the next started intent, so successive calls return successive intents; it
        // fails if none was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    /** The intent inside a chooser. */
    private static Intent scelta(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Asserts the intent is a chooser and unwraps the intent it offers.
        return (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Location fix(String provider, double lat, double lon, float precisione) {
        // Builds a location for the given provider, with accuracy in metres and the current time
        // as its timestamp.
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(precisione);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static void posizione(String provider, Location l) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and given a last known location on the shadow LocationManager;
        // the app reads positions from there.
        shadowOf(lm).setProviderEnabled(provider, true);
        shadowOf(lm).setLastKnownLocation(provider, l);
    }

    // ------------------------------------------------------------------ add a client

    /** Drawer "add client", save with the typed coordinates: a new row, nothing overwritten. */
    @Test
    public void addClientFromDrawerWithTypedCoordinates() {
        My_place_main_activity a = avvia();
        // Drawer item 3 opens the add-client form, tagged "FR6".
        drawer(a, 3);
        View f = form(a).getView();
        MainScreenJobsTest.copre(f);
        scrivi(f, R.id.RHedtnome, "Nuovo Srl");
        scrivi(f, R.id.RHedtcitta, "Torino");
        scrivi(f, R.id.RHedtPR, "TO");
        // An email string goes into the CAP field and is expected to be stored unchanged, so the
        // form does not check its format.
        scrivi(f, R.id.RHedtCAP, "info@nuovo.it");
        scrivi(f, R.id.RHedtlati, "45.07");
        scrivi(f, R.id.RHedtlongi, "7.68");
        shadowOf(a).clickMenuItem(R.id.action_pwd_save);
        idle();
        // After the save, the coordinates chooser appears; entry 2 keeps the typed latitude and
        // longitude.
        voce(2);

        DataSource ds = ds();
        List<posizioneGps> l = ds.getAllClienti(0, 0);
        ds.close();
        // One client exactly shows the save added a row and overwrote nothing.
        assertEquals(1, l.size());
        posizioneGps c = l.get(0);
        assertEquals("Nuovo Srl", c.getpNome());
        assertEquals("TO", c.getpProvincia());
        assertEquals("info@nuovo.it", c.getpCap());
        assertEquals(45.07, c.getpLatitudine(), 1e-9);
        assertEquals(7.68, c.getpLongitudine(), 1e-9);
        // The form fragment is gone after the save, and the list shows the new client at row 0.
        assertNull(form(a));
        TabFragment1 f1 = (TabFragment1) a.getSupportFragmentManager().findFragmentByTag("FR1");
        assertEquals("Nuovo Srl", ((posizioneGps) f1.getListView().getItemAtPosition(0)).getpNome());
    }

    /** The card's add button, "save and add to phone contacts", coordinates from the address. */
    @Test
    public void addClientFromCardGeocodedAndSavedToPhoneContacts() {
        // One client is seeded so a card exists to reach the add button from.
        seme("Primo", 45.0, 9.0);
        RubricaFinta rubrica = rubrica();
        // Queues the geocoder's answer; any query will return this address.
        GeocoderFinto.risultato(45.06, 7.69, "Via Po 1", "Torino");
        My_place_main_activity a = avvia();
        apriScheda(a, 0).bttadd.performClick();
        idle();
        View f = form(a).getView();
        scrivi(f, R.id.RHedtnome, "Geo Spa");
        scrivi(f, R.id.RHedtindirizzo, "Via Po 1");
        scrivi(f, R.id.RHedtcitta, "Torino");
        scrivi(f, R.id.RHedtNazione, "Italia");
        scrivi(f, R.id.RHedttel, "011");
        shadowOf(a).clickMenuItem(R.id.action_pwd_save_oncontact);
        idle();
        // The positive button confirms saving to the phone contacts; entry 1 of the next chooser
        // geocodes the address.
        bottone(DialogInterface.BUTTON_POSITIVE);
        voce(1);

        // The geocoder query is the address, city and country joined by single spaces.
        assertTrue(GeocoderFinto.richieste.contains("Via Po 1 Torino Italia"));
        posizioneGps c = cliente("Geo Spa");
        assertEquals(45.06, c.getpLatitudine(), 1e-9);
        assertEquals(7.69, c.getpLongitudine(), 1e-9);
        // The provider recorded the inserted name and number, which proves the contact was
        // written.
        assertTrue(rubrica.valori(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME).contains("Geo Spa"));
        assertTrue(rubrica.valori(ContactsContract.CommonDataKinds.Phone.NUMBER).contains("011"));
        assertEquals("Geo Spa", testo(testata(scheda(a)), R.id.RHedtnome));
    }

    /** Coordinates from a fresh GPS fix; an empty address is filled by reverse geocoding. */
    @Test
    public void addClientWithGpsFixFillsEmptyAddress() {
        // This address comes back from reverse geocoding, because the shadow answers coordinate
        // queries with the same queued list.
        GeocoderFinto.risultato(45.1, 7.7, "Corso Alfieri 3", "Asti");
        My_place_main_activity a = avvia();
        drawer(a, 3);
        scrivi(form(a).getView(), R.id.RHedtnome, "Gps Snc");
        // A GPS reading at 45.1, 7.7 with 5 m accuracy; entry 0 of the chooser uses the current
        // position.
        posizione(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 45.1, 7.7, 5));
        shadowOf(a).clickMenuItem(R.id.action_pwd_save);
        idle();
        voce(0);

        posizioneGps c = cliente("Gps Snc");
        assertEquals(45.1, c.getpLatitudine(), 1e-9);
        assertEquals(7.7, c.getpLongitudine(), 1e-9);
        // The accuracy is stored as the client's precision, and the empty address is filled from
        // the geocoder's result.
        assertEquals(5, c.getpPrecisione());
        assertEquals("Corso Alfieri 3", c.getpInidirizzo());
        assertEquals("Asti", c.getpCitta());
    }

    /** With the GPS choice, an address the user typed is kept (the geocoder finds nothing). */
    @Test
    public void addClientWithGpsFixKeepsTypedAddress() {
        // No address is queued here, so the geocoder returns an empty list and the typed address
        // must survive the GPS save.
        My_place_main_activity a = avvia();
        drawer(a, 3);
        View f = form(a).getView();
        scrivi(f, R.id.RHedtnome, "Gps Snc");
        scrivi(f, R.id.RHedtindirizzo, "Via Roma 2");
        scrivi(f, R.id.RHedtcitta, "Asti");
        posizione(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 45.1, 7.7, 5));
        shadowOf(a).clickMenuItem(R.id.action_pwd_save);
        idle();
        voce(0);

        posizioneGps c = cliente("Gps Snc");
        assertEquals(45.1, c.getpLatitudine(), 1e-9);
        assertEquals("Via Roma 2", c.getpInidirizzo());
        assertEquals("Asti", c.getpCitta());
    }

    // ------------------------------------------------------------------ edit a client

    /** Card, edit, new name and type, save: the row changes and its secondary site takes the type;
     *  what the form doesn't show (last-activity kind, spare values) is kept. */
    @Test
    public void editClientFromCardGivesItsTypeToSecondarySites() {
        DataSource ds = ds();
        // Two types, so the edit can move the client from the first to the second.
        long t1 = ds.addTipologia("Aziende", 0xff0000ff, 0);
        long t2 = ds.addTipologia("Negozi", 0xff00ff00, 0);
        long id = DataSourceTest.cliente(ds, t1, "Vecchio", 1000, 45.0, 9.0, "Milano", "02");
        // The client's own record is stored again as its secondary site, linked through
        // setpSpare2(id).
        posizioneGps sede = ds.getCliente(id);
        sede.setpnome("Filiale");
        sede.setpSpare2(id);
        ds.addSedeSecondaria(sede);
        // Fields the form does not show are set on the client, so the checks after the edit can
        // prove the save keeps them.
        posizioneGps c0 = ds.getCliente(id);
        c0.setpProvincia("MI");
        c0.setpTipoattivita(2);
        c0.setpSpare3("riservato");
        ds.aggiornaClienteDaItem(c0);
        ds.close();

        My_place_main_activity a = avvia();
        apriScheda(a, 0).btteditsave.performClick();
        idle();
        TabFragment6addCliente f = form(a);
        assertEquals("Vecchio", testo(f.getView(), R.id.RHedtnome));
        scrivi(f.getView(), R.id.RHedtnome, "Nuovo");
        android.widget.Spinner tipo = (android.widget.Spinner) f.getView().findViewById(R.id.RH1_Spinner);
        // The spinner is searched by label, so the test does not depend on the types' order.
        for (int i = 0; i < tipo.getCount(); i++) {
            if ("Negozi".equals(tipo.getItemAtPosition(i))) tipo.setSelection(i);
        }
        shadowOf(a).clickMenuItem(R.id.action_pwd_save);
        idle();

        ds = ds();
        posizioneGps c = ds.getCliente(id);
        List<posizioneGps> sedi = ds.getSediSecondarieCliente(id);
        ds.close();
        assertEquals("Nuovo", c.getpNome());
        // Besides the new name and type, province, activity kind and spare value must be
        // unchanged, and the one site takes type t2.
        assertEquals(t2, c.getpTipo());
        assertEquals("MI", c.getpProvincia());
        assertEquals(2, c.getpTipoattivita());
        assertEquals("riservato", c.getpSpare3());
        assertEquals(1, sedi.size());
        assertEquals(t2, sedi.get(0).getpTipo());
        assertEquals("Nuovo", testo(testata(scheda(a)), R.id.RHedtnome));
    }

    // ------------------------------------------------------------------ client card

    /** The card's details, free-field labels, expand/collapse and its intents. */
    @Test
    public void clientCardShowsDetailsAndFiresItsIntents() {
        DataSource ds = ds();
        // Field properties: free1 is labelled "Settore" and visible, free2 is hidden, and free3 to
        // free8 are visible with default labels.
        ds.addProprieta("free1", "Settore", true, 0);
        ds.addProprieta("free2", "Nascosto", false, 0);
        ds.addProprieta("free3", "Free3", true, 0);
        ds.addProprieta("free4", "Free4", true, 0);
        ds.addProprieta("locked", "", false, 0);
        ds.addProprieta("dbVersion", "", false, 29);
        for (int i = 5; i <= 8; i++) ds.addProprieta("free" + i, "Free" + i, true, 0);
        long id = ds.addCliente(1, "Scheda Srl", 1000, 45.46, 9.19, "", "Via Roma 1", "Milano", 0f, 0, null,
                "a@b.it", "MI", "02123", "02124", "", "Italia", 0, 0, 100, "Alimentari", "", "", "", 0, 0, 0, "",
                "", "", "", "", "");
        ds.close();

        My_place_main_activity a = avvia();
        View t = testata(apriScheda(a, 0));
        TabFragment3 s = scheda(a);
        assertEquals("Scheda Srl", testo(t, R.id.RHedtnome));
        assertEquals("Settore", testo(t, R.id.txtClifree1));
        // no contacts: the details open expanded; a hidden free field stays hidden
        assertEquals(View.VISIBLE, t.findViewById(R.id.RHllayoutl1).getVisibility());
        assertEquals(View.VISIBLE, t.findViewById(R.id.RHlayoutFree1).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.RHlayoutfree2).getVisibility());
        assertEquals("Alimentari", testo(t, R.id.edtclifree1));
        assertEquals("02123", testo(t, R.id.RHedttel));
        // The details toggle collapses them on the first press and expands them on the second; the
        // phone is still shown afterwards.
        clic(t, R.id.RHbttmostracliente);
        assertEquals(View.GONE, t.findViewById(R.id.RHllayoutl1).getVisibility());
        clic(t, R.id.RHbttmostracliente);
        assertEquals(View.VISIBLE, t.findViewById(R.id.RHllayoutl1).getVisibility());
        assertEquals("02123", testo(t, R.id.RHedttel));

        // Phone and fax both start ACTION_DIAL with a "tel:" URI. Mail and the two share buttons
        // go through a chooser. The coordinates text holds "lat,lon" as "45.46,9.19".
        clic(t, R.id.RHFR3btttelefono);
        Intent i = avviata(a);
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:02123", i.getDataString());
        clic(t, R.id.RHFR3bttfax);
        assertEquals("tel:02124", avviata(a).getDataString());
        clic(t, R.id.RHFR3bttmail);
        i = scelta(avviata(a));
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("a@b.it", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        clic(t, R.id.RHFR3sharebtttelefono);
        assertEquals("02123", scelta(avviata(a)).getStringExtra(Intent.EXTRA_TEXT));
        clic(t, R.id.RHFR3sharebttsharecoordiantes);
        assertTrue(scelta(avviata(a)).getStringExtra(Intent.EXTRA_TEXT).contains("45.46,9.19"));
        // The alarm button inserts a calendar event titled with the client's name.
        s.bttalarm.performClick();
        i = avviata(a);
        assertEquals(Intent.ACTION_INSERT, i.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, i.getData());
        assertEquals("Scheda Srl", i.getStringExtra(CalendarContract.Events.TITLE));

        // The map button selects navigation index 1 and centres the map camera on the client, to
        // within 1e-6 degrees.
        clic(t, R.id.RH1_vaiamappa);
        assertEquals(1, a.getSupportActionBar().getSelectedNavigationIndex());
        TabFragment2 mappa = (TabFragment2) a.getSupportFragmentManager().findFragmentByTag("FR2");
        assertNotNull(mappa);
        assertEquals(45.46, mappa.mMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(9.19, mappa.mMap.getCameraPosition().target.longitude, 1e-6);
    }

    /** The recent-clients dialog of the card lists the clients seen and opens the one picked. */
    @Test
    public void recentClientsDialogOpensAClientSeenBefore() {
        seme("Alfa", 45.0, 9.0);
        seme("Beta", 45.1, 9.1);
        My_place_main_activity a = avvia();
        // Beta's card is opened first so it enters the recent list; the test then returns to the
        // list tab to open Alfa.
        apriScheda(a, riga(a, "Beta"));
        a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(0));
        idle();
        View t = testata(apriScheda(a, riga(a, "Alfa")));
        assertEquals("Alfa", testo(t, R.id.RHedtnome));
        clic(t, R.id.RH1_crono);
        AlertDialog d = dialogo();
        int beta = -1;
        // The dialog's entries are searched by label, so the test works whatever order the recent
        // list uses.
        for (int i = 0; i < d.getListView().getCount(); i++) {
            if ("Beta".equals(d.getListView().getItemAtPosition(i))) beta = i;
        }
        assertTrue(beta >= 0);
        voce(beta);
        assertEquals("Beta", testo(testata(scheda(a)), R.id.RHedtnome));
    }

    // ------------------------------------------------------------------ coordinates from the card

    /** The card's coordinates chooser: current fix, geocode, clear, manual entry. */
    @Test
    public void setCoordinatesFromCardAllFourWays() {
        // The client starts at 0, 0, so each step's stored coordinates come only from that step.
        long id = seme("Coord Srl", 0, 0);
        // A network reading at 45.5, 9.2 with 30 m accuracy; entry 0 of the chooser uses it.
        posizione(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 45.5, 9.2, 30));
        GeocoderFinto.risultato(45.46, 9.19, "Via Roma 1", "Milano");
        My_place_main_activity a = avvia();
        View t = testata(apriScheda(a, 0));

        clic(t, R.id.RH1_coordinate);
        voce(0);
        posizioneGps c = leggi(id);
        assertEquals(45.5, c.getpLatitudine(), 1e-9);
        assertEquals(9.2, c.getpLongitudine(), 1e-9);
        assertEquals(30, c.getpPrecisione());
        // The address comes from reverse geocoding the reading, because the shadow returns the
        // queued address for any query.
        assertEquals("Via Roma 1", c.getpInidirizzo());
        assertEquals("30 m", testo(t, R.id.RHtxtprecisione));

        // With the details collapsed, the geocode query must still be built from the stored
        // address.
        clic(t, R.id.RHbttmostracliente); // details collapsed: the record's address is still used
        clic(t, R.id.RH1_coordinate);
        voce(1);
        assertTrue(GeocoderFinto.richieste.contains("Via Roma 1 Milano Italia"));
        assertEquals(45.46, leggi(id).getpLatitudine(), 1e-9);
        assertEquals(9.19, leggi(id).getpLongitudine(), 1e-9);

        clic(t, R.id.RH1_coordinate);
        // Entry 2 clears the coordinates: latitude becomes 0 and precision 1000.
        voce(2);
        assertEquals(0, leggi(id).getpLatitudine(), 1e-9);
        assertEquals(1000, leggi(id).getpPrecisione());

        clic(t, R.id.RH1_coordinate);
        // Entry 3 opens a dialog for typed coordinates. Name, address and city must stay untouched
        // after it, and the header shows the new latitude.
        voce(3);
        AlertDialog d = dialogo();
        ((EditText) d.findViewById(R.id.edtlatidialog)).setText("44.49");
        ((EditText) d.findViewById(R.id.edtlongidialog)).setText("11.34");
        bottone(DialogInterface.BUTTON_POSITIVE);
        c = leggi(id);
        assertEquals(44.49, c.getpLatitudine(), 1e-9);
        assertEquals(11.34, c.getpLongitudine(), 1e-9);
        assertEquals("Coord Srl", c.getpNome());
        assertEquals("Via Roma 1", c.getpInidirizzo());
        assertEquals("Milano", c.getpCitta());
        assertEquals("44.49", testo(t, R.id.RHedtlati));
    }

    // ------------------------------------------------------------------ delete a client

    /** Card, delete, confirm: the client goes with its contacts, activities, offers, order lines, files. */
    @Test
    public void deleteClientFromCardWithAllItsData() {
        long id = clienteCompleto("Via Srl");
        // A second complete client shows the delete removes only the chosen client's data.
        long altro = clienteCompleto("Resta Srl");
        My_place_main_activity a = avvia();
        TabFragment3 s = apriScheda(a, riga(a, "Via Srl"));
        s.bttdelete.performClick();
        idle();
        bottone(DialogInterface.BUTTON_POSITIVE);
        assertCancellato(id);
        assertPresente(altro);
        // After the delete, the open card is emptied rather than left showing the removed client.
        assertEquals("", testo(testata(s), R.id.RHedtnome));
    }

    /** The list row menu's delete. */
    @Test
    public void deleteClientFromListRowMenu() {
        long id = clienteCompleto("Via Srl");
        long altro = clienteCompleto("Resta Srl");
        My_place_main_activity a = avvia();
        menuRiga(a, riga(a, "Via Srl"));
        // Entry 6 of the row menu deletes; the list then holds only the other client.
        voce(6);
        bottone(DialogInterface.BUTTON_POSITIVE);
        assertCancellato(id);
        assertPresente(altro);
        TabFragment1 f1 = (TabFragment1) a.getSupportFragmentManager().findFragmentByTag("FR1");
        assertEquals(1, f1.getListView().getAdapter().getCount());
    }

    /** The map marker menu's delete (the map reached from the list row's "show on the map"). */
    @Test
    public void deleteClientFromMapMarkerMenu() {
        long id = clienteCompleto("Via Srl");
        My_place_main_activity a = avvia();
        menuRiga(a, 0);
        // Entry 0 of the row menu shows the client on the map, where its marker is found by title.
        voce(0); // show on the map
        TabFragment2 mappa = (TabFragment2) a.getSupportFragmentManager().findFragmentByTag("FR2");
        com.google.android.gms.maps.model.Marker m = null;
        for (com.google.android.gms.maps.model.Marker k : mappa.mMap.getMarkers()) {
            if ("Via Srl".equals(k.getTitle())) m = k;
        }
        assertNotNull(m);
        // Clicking the marker and then its info window opens the marker menu, whose entry 4
        // deletes.
        mappa.mMap.clickMarker(m);
        idle();
        mappa.mMap.clickInfoWindow(m);
        idle();
        voce(4);
        bottone(DialogInterface.BUTTON_POSITIVE);
        assertCancellato(id);
    }

    /** While another device holds the lock, the card's delete is refused and nothing is removed. */
    @Test
    public void deleteRefusedWhileLocked() {
        long id = clienteCompleto("Via Srl");
        My_place_main_activity a = avvia();
        TabFragment3 s = apriScheda(a, 0);
        // The lock is set only after the card is open, so that opening it is unaffected.
        DLock.isLocked = true;
        s.bttdelete.performClick();
        idle();
        AlertDialog conferma = dialogo();
        bottone(DialogInterface.BUTTON_POSITIVE);
        assertPresente(id);
        // A different dialog is the latest one after the confirm: the refusal is shown instead of
        // a delete.
        assertTrue(dialogo() != conferma);
    }

    // ------------------------------------------------------------------ contacts of a client

    /** Add a contact (a number picked from the phone contacts, saved also to them), dial/mail, edit, vCard, delete. */
    @Test
    public void contactsOfClientAddPickEditShareDelete() throws Exception {
        RubricaFinta rubrica = rubrica();
        // The provider answers a lookup for contact id 7 with this number.
        rubrica.telefono(7, "011-22-33");
        DataSource ds = ds();
        long id = ds.addCliente(1, "Ref Srl", 1000, 45.0, 9.0, "", "Via Roma 1", "Milano", 0f, 0, null,
                "c@x.it", "MI", "0211", "0212", "", "Italia", 0, 0, 100, "", "", "", "", 0, 0, 0, "",
                "", "", "", "", "");
        ds.close();
        My_place_main_activity a = avvia();
        TabFragment3 s = apriScheda(a, 0);

        // add, with the mobile picked from the phone contacts, then "save and add to contacts"
        s.bttaddreferente.performClick();
        idle();
        AlertDialog d = dialogo();
        // A new contact starts with the client's phone and email.
        assertEquals("0211", ((EditText) d.findViewById(R.id.DRedttelefono)).getText().toString());
        assertEquals("c@x.it", ((EditText) d.findViewById(R.id.DRedtmail)).getText().toString());
        ((EditText) d.findViewById(R.id.DREdtnome)).setText("Anna");
        ((EditText) d.findViewById(R.id.DRedtcognome)).setText("Neri");
        d.findViewById(R.id.DRbttmobilepick).performClick();
        idle();
        // The pick request is answered with a URI ending in contact id 7. The app's number lookup
        // gets "7" as its argument, and the dashes are stripped: "011-22-33" becomes "0112233".
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        idle();
        assertEquals("0112233", ((EditText) d.findViewById(R.id.DRedtcellulare)).getText().toString());
        // The neutral button saves the contact and also adds it to the phone contacts.
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        ds = ds();
        List<Referenti> refs = ds.getReferenteIdCliente(id);
        ds.close();
        assertEquals(1, refs.size());
        assertEquals("0112233", refs.get(0).getpCelReferente());
        assertTrue(rubrica.valori(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME).contains("Anna Neri"));
        assertTrue(rubrica.valori(ContactsContract.CommonDataKinds.Phone.NUMBER).contains("0112233"));

        // dial and mail from the row
        View r = s.refAdapter.getView(0, null, s.listreferenti);
        r.findViewById(R.id.REFADP_btttelefono).performClick();
        assertEquals("tel:0211", avviata(a).getDataString());
        r.findViewById(R.id.REFADP_bttmail).performClick();
        assertEquals("c@x.it", scelta(avviata(a)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // edit
        s.listreferenti.performItemClick(null, 1, 0);
        idle();
        voce(0);
        ((EditText) dialogo().findViewById(R.id.DRedtfunzione)).setText("Acquisti");
        bottone(DialogInterface.BUTTON_POSITIVE);
        ds = ds();
        assertEquals("Acquisti", ds.getReferenteIdCliente(id).get(0).getpFunzioneReferente());
        ds.close();

        // share the vCard
        s.listreferenti.performItemClick(null, 1, 0);
        idle();
        // Entry 3 shares a vCard file, read back as UTF-8 to check its name and organisation
        // lines.
        voce(3);
        Intent v = scelta(avviata(a));
        assertEquals("text/x-vcard", v.getType());
        java.io.File vcf = new java.io.File(((Uri) v.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        String vcard = new String(java.nio.file.Files.readAllBytes(vcf.toPath()), "UTF-8");
        assertTrue(vcard.contains("FN:Anna Neri"));
        assertTrue(vcard.contains("ORG:Ref Srl"));

        // delete
        s.listreferenti.performItemClick(null, 1, 0);
        idle();
        // Entry 1 deletes the contact at once, with no confirmation dialog in between.
        voce(1);
        ds = ds();
        assertEquals(0, ds.getReferenteIdCliente(id).size());
        ds.close();
    }

    // ------------------------------------------------------------------ seeding and checks

    private static long seme(String nome, double lat, double lon) {
        // Seeds a client of type 1, time 1000, city "Milano" and phone "02" at the given
        // coordinates.
        DataSource ds = ds();
        long id = DataSourceTest.cliente(ds, 1, nome, 1000, lat, lon, "Milano", "02");
        ds.close();
        return id;
    }

    private static posizioneGps leggi(long id) {
        DataSource ds = ds();
        posizioneGps c = ds.getCliente(id);
        ds.close();
        return c;
    }

    private static posizioneGps cliente(String nome) {
        // Searches all clients by exact name and fails if none matches.
        DataSource ds = ds();
        List<posizioneGps> l = ds.getAllClienti(0, 0);
        ds.close();
        for (posizioneGps c : l) {
            if (nome.equals(c.getpNome())) return c;
        }
        throw new AssertionError("no client " + nome);
    }

    private static int riga(My_place_main_activity a, String nome) {
        TabFragment1 f1 = (TabFragment1) a.getSupportFragmentManager().findFragmentByTag("FR1");
        ListView l = f1.getListView();
        // Entries that are not posizioneGps are skipped, and a missing name fails the test.
        for (int i = 0; i < l.getCount(); i++) {
            Object o = l.getItemAtPosition(i);
            if (o instanceof posizioneGps && nome.equals(((posizioneGps) o).getpNome())) return i;
        }
        throw new AssertionError("no row " + nome);
    }

    /** A client with one contact, activity, offer with an order line, and file. */
    private static long clienteCompleto(String nome) {
        // The order line lives in a separate store, DataSourceDettaglioOrdini, and is linked to
        // both the offer and the client.
        DataSource ds = ds();
        long id = DataSourceTest.cliente(ds, 1, nome, 1000, 45.0, 9.0, "Milano", "02");
        ds.addreferente(id, "Mario", "Bianchi", "", "", "0212", "", "", "", null);
        ds.addattivita(id, -1, -1, 5000, 0, "Visita", 1, 0, "");
        long off = ds.addOfferta(id, 1, "Offerta", 100, 1000, 2000, 0, false, "", "", -1, "");
        ds.addFileSincronizzato(id, "a.pdf", "a.pdf", 0, "", 1, 1000, 0, "", "", "", 1, -1);
        ds.close();
        DataSourceDettaglioOrdini o = new DataSourceDettaglioOrdini(app());
        o.open();
        DettagliOrdini riga = new DettagliOrdini();
        riga.setIdOfferta(off);
        riga.setIdCliente(id);
        o.addItemOrdine(riga);
        o.close();
        return id;
    }

    private static int righeOrdine(long idCliente) {
        DataSourceDettaglioOrdini o = new DataSourceDettaglioOrdini(app());
        o.open();
        int n = 0;
        // Counts only the lines whose client id matches.
        for (DettagliOrdini d : o.getAllDettagliOrdinia()) {
            if (d.getIdCliente() == idCliente) n++;
        }
        o.close();
        return n;
    }

    private static void assertCancellato(long id) {
        // Each table must hold nothing for the client: contacts, activities, offers, files, and
        // then the order lines.
        DataSource ds = ds();
        assertNull(ds.getCliente(id));
        assertEquals(0, ds.getReferenteIdCliente(id).size());
        assertEquals(0, ds.getAttivitaIdCliente(id, "DESC").size());
        assertEquals(0, ds.getAllOfferteCliente(id).size());
        assertEquals(0, ds.getAllFileCliente(id, "DESC").size());
        ds.close();
        assertEquals(0, righeOrdine(id));
    }

    private static void assertPresente(long id) {
        // Exactly one contact, one offer and one order line must remain, as clienteCompleto seeded
        // them.
        DataSource ds = ds();
        assertNotNull(ds.getCliente(id));
        assertEquals(1, ds.getReferenteIdCliente(id).size());
        assertEquals(1, ds.getAllOfferteCliente(id).size());
        ds.close();
        assertEquals(1, righeOrdine(id));
    }

    // ------------------------------------------------------------------ stand-ins for the test

    private static RubricaFinta rubrica() {
        // Registering under ContactsContract.AUTHORITY sends the app's contacts resolver calls to
        // this provider.
        RubricaFinta r = Robolectric.setupContentProvider(RubricaFinta.class, ContactsContract.AUTHORITY);
        return r;
    }

    /** The phone's contacts provider for these tests: keeps what is inserted, answers number queries. */
    public static class RubricaFinta extends ContentProvider {
        /**
         * Every inserted ContentValues, in insertion order; numeri holds {contact id, number}
         * pairs.
         */
        final List<ContentValues> inseriti = new ArrayList<ContentValues>();
        final List<Object[]> numeri = new ArrayList<Object[]>();

        void telefono(long idContatto, String numero) {
            numeri.add(new Object[] { idContatto, numero });
        }

        /**
         * Collects one column's values across all inserts, skipping inserts that lack that column.
         */
        List<Object> valori(String colonna) {
            List<Object> l = new ArrayList<Object>();
            for (ContentValues v : inseriti) {
                if (v.containsKey(colonna)) l.add(v.get(colonna));
            }
            return l;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Phone-URI queries return the numbers whose contact id equals args[0] as a string;
            // other URIs get an empty cursor with the same two columns. Example: after telefono(7,
            // "011-22-33"), args {"7"} gives one row.
            MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DATA });
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                for (Object[] n : numeri) {
                    if (args != null && String.valueOf(n[0]).equals(args[0])) c.addRow(n);
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inseriti.add(values);
            // The returned URI ends with the running count of inserts, so the first insert returns
            // the URI plus "/1".
            return Uri.withAppendedPath(uri, String.valueOf(inseriti.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The geocoder for these tests: the addresses set by the test, for any query, which it keeps. */
    @Implements(Geocoder.class)
    public static class GeocoderFinto {
        static final List<Address> indirizzi = new ArrayList<Address>();
        static final List<String> richieste = new ArrayList<String>();

        static void risultato(double lat, double lon, String via, String citta) {
            Address ad = new Address(Locale.ITALY);
            ad.setLatitude(lat);
            ad.setLongitude(lon);
            ad.setAddressLine(0, via);
            ad.setLocality(citta);
            ad.setCountryName("Italia");
            indirizzi.add(ad);
        }

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so the app's geocoding paths run.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String nome, int max) {
            // Records the query string and returns a copy of all queued addresses, ignoring max.
            richieste.add(nome);
            return new ArrayList<Address>(indirizzi);
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Reverse queries are recorded as "lat,lon", e.g. "45.1,7.7", and get the same queued
            // list.
            richieste.add(lat + "," + lon);
            return new ArrayList<Address>(indirizzi);
        }
    }
}
