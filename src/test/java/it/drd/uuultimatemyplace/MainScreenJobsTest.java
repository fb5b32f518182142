/*
 * Robolectric tests for the main screen: startup (drawer, tabs, the GPS prompt), the tablet
 * three-pane layout with menu toggles kept across starts, the client list's search, type, month
 * filters and sort orders, the free-version limit, the row menu, and the history panel. The
 * @Before method grants location permissions before each test. The helpers build the activity or
 * change a control and then idle the main looper, so posted work is done before any assertion.
 * Data is stored through DataSource and DataSourceLocale before avvia, so the first load of the
 * screen already sees it.
 */
package it.drd.uuultimatemyplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import it.drd.genclienti.Cronologia;
import it.drd.genclienti.posizioneGps;

/** Start, tablet landscape, client list, recent-clients history. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Runs before each test, because the map's my-location layer needs these permissions at
     * startup.
     */
    @Before
    public void permessi() {
        // granted by the user on the device (the map's my-location layer needs them)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A screen that the main activity adds over another hides it and takes its taps. */
    static void copre(View radice) {
        // The root must take clicks so taps do not reach the screen below, and its background
        // drawable must report itself as fully opaque.
        assertTrue(radice.isClickable());
        assertEquals(PixelFormat.OPAQUE, radice.getBackground().getOpacity());
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Set before avvia, because the GPS prompt depends on the provider state when the activity
     * starts.
     */
    private static void gps(boolean on) {
        LocationManager lm = (LocationManager) ctx().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * setup() takes the activity through create, start and resume; idling then runs what those
     * steps posted.
     */
    private static My_place_main_activity avvia() {
        My_place_main_activity a = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Returns the first shown AlertDialog that is still showing and whose message equals the
     * resource text, or null if none matches; contentEquals compares the CharSequence message by
     * content.
     */
    private static AlertDialog dialogConMessaggio(int idMessaggio) {
        String m = ctx().getString(idMessaggio);
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && m.contentEquals(shadowOf((AlertDialog) d).getMessage()))
                return (AlertDialog) d;
        return null;
    }

    /**
     * Drains the queue of started intents until one has the action; the intents skipped on the way
     * are consumed, so a later call cannot see them.
     */
    private static Intent avviata(My_place_main_activity a, String action) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null)
            if (action.equals(i.getAction())) return i;
        return null;
    }

    /**
     * Names in adapter order; every item is cast to posizioneGps.
     */
    private static List<String> nomi(ListView l) {
        List<String> n = new ArrayList<String>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) n.add(((posizioneGps) l.getAdapter().getItem(i)).getpNome());
        return n;
    }

    private static void seleziona(My_place_main_activity a, int spinner, int pos) {
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        // Idling lets the selection listener's reload finish before the list is read.
        ShadowLooper.idleMainLooper();
    }

    private static void click(My_place_main_activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void scrivi(My_place_main_activity a, String testo) {
        ((EditText) a.findViewById(R.id.edtricercafr1)).setText(testo);
        ShadowLooper.idleMainLooper();
    }

    // ---------------------------------------------------------------- start

    @Test
    public void startFreeLayoutDrawerTabsAndGpsPromptOpensLocationSettings() {
        // GPS is off before the start, so the "GPS not active" prompt must appear.
        gps(false);
        My_place_main_activity a = avvia();

        assertFalse(a.apagamento);
        assertNotNull(a.findViewById(R.id.adView));
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        // The drawer's first ten items must appear in exactly this order, compared by their string
        // text.
        int[] voci = { R.string.manuale, R.string.menu_settings, R.string.menu_sincronia, R.string.aggiungicliente,
                R.string.titolotipologia, R.string.ListinielencoListini, R.string.drawertodo, R.string.offerte,
                R.string.ExportaClientiinExcel, R.string.Drawercontattasviluppatore };
        for (int i = 0; i < voci.length; i++) assertEquals(a.getString(voci[i]), drawer.getAdapter().getItem(i));

        ActionBar bar = a.getSupportActionBar();
        // Tabs 1, 2 and 0 each put their own fragment into the single container.
        bar.selectTab(bar.getTabAt(1));
        ShadowLooper.idleMainLooper();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabFragment2);
        bar.selectTab(bar.getTabAt(2));
        ShadowLooper.idleMainLooper();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabFragment3_sliderTab);
        bar.selectTab(bar.getTabAt(0));
        ShadowLooper.idleMainLooper();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabFragment1);

        AlertDialog prompt = dialogConMessaggio(R.string.GPS_non_attivo);
        assertNotNull(prompt);
        // The prompt's positive button must open the location source settings.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(avviata(a, Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Test
    public void noGpsPromptWhenGpsIsOn() {
        gps(true);
        avvia();
        assertNull(dialogConMessaggio(R.string.GPS_non_attivo));
    }

    // ---------------------------------------------------------------- tablet landscape

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletLandscapeThreePanesAndMenuHidesAndShowsEach() {
        My_place_main_activity a = avvia();
        // On an xlarge landscape screen DGen.portrait is false, each pane gets its own container
        // and the action bar has no tabs.
        assertFalse(DGen.portrait);
        android.support.v4.app.FragmentManager fm = a.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.container) instanceof TabFragment1);
        assertTrue(fm.findFragmentById(R.id.container1) instanceof TabFragment2);
        assertTrue(fm.findFragmentById(R.id.container2) instanceof TabFragment3_sliderTab);
        assertEquals(0, a.getSupportActionBar().getTabCount());
        // with every pane shown, the visible item of each pane hides it
        assertEquals("Nascondi elenco", a.item1on.getTitle().toString());
        assertEquals("Nascondi cliente", a.item2on.getTitle().toString());
        assertEquals("Nascondi mappa", a.item3on.getTitle().toString());
        assertFalse(a.item1off.isVisible());

        // list pane off: two tabs appear (list, client card); map off; then the card may not go too
        shadowOf(a).clickMenuItem(R.id.action_list_on);
        assertEquals(View.GONE, a.findViewById(R.id.container).getVisibility());
        assertEquals(2, a.getSupportActionBar().getTabCount());
        shadowOf(a).clickMenuItem(R.id.action_maps_on);
        assertEquals(View.GONE, a.findViewById(R.id.container1).getVisibility());
        // With list and map already hidden, hiding the card is refused: its pane stays visible and
        // a toast explains why.
        shadowOf(a).clickMenuItem(R.id.action_customer_on);
        assertEquals(View.VISIBLE, a.findViewById(R.id.container2).getVisibility());
        assertEquals(a.getString(R.string.almeno_una), ShadowToast.getTextOfLatestToast());

        // the choice is kept: a new start shows only the card pane; the menu shows the others again
        My_place_main_activity b = avvia();
        assertEquals(View.GONE, b.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.container1).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.container2).getVisibility());
        shadowOf(b).clickMenuItem(R.id.action_list_off);
        shadowOf(b).clickMenuItem(R.id.action_maps_off);
        assertEquals(View.VISIBLE, b.findViewById(R.id.container).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.container1).getVisibility());
        // Once every pane is visible again, the tabs are removed.
        assertEquals(0, b.getSupportActionBar().getTabCount());
    }

    @Test
    @Config(qualifiers = "normal-land")
    public void phoneHeldSidewaysKeepsTheSinglePaneWithThreeTabs() {
        My_place_main_activity a = avvia();
        // A normal screen held sideways still counts as portrait: no second container and three
        // tabs.
        assertTrue(DGen.portrait);
        assertNull(a.findViewById(R.id.container1));
        assertEquals(3, a.getSupportActionBar().getTabCount());
    }

    // ---------------------------------------------------------------- client list

    @Test
    public void searchCityPhoneFullTypeAndMultipleTypeFilters() {
        DataSource ds = new DataSource(ctx());
        ds.open();
        // Three types and three clients, each with a different city and phone, so each filter
        // keeps a different subset.
        long negozi = ds.addTipologia("Negozi", 0, 0);
        long ingrosso = ds.addTipologia("Ingrosso", 0, 0);
        long bar = ds.addTipologia("Bar", 0, 0);
        DataSourceTest.cliente(ds, negozi, "Alfa", 1000, 45.0, 9.0, "Milano", "02111");
        DataSourceTest.cliente(ds, ingrosso, "Beta", 2000, 41.0, 12.0, "Roma", "06222");
        DataSourceTest.cliente(ds, bar, "Gamma Milano", 3000, 44.0, 11.0, "Bologna", "051333");
        ds.close();
        My_place_main_activity a = avvia();
        ListView l = (ListView) a.findViewById(android.R.id.list);
        seleziona(a, R.id.spinnerordinamento, 5); // name A-Z

        click(a, R.id.bttsearch);
        assertEquals(View.VISIBLE, a.findViewById(R.id.lltohide).getVisibility());
        // By default the text matches names only, so Alfa's city Milano does not count yet.
        scrivi(a, "mil");
        assertEquals(Arrays.asList("Gamma Milano"), nomi(l));
        click(a, R.id.chkcittafr1);
        // With the city box checked, Alfa (Milano) also matches "mil".
        assertEquals(Arrays.asList("Alfa", "Gamma Milano"), nomi(l));
        click(a, R.id.chktel); // phone excludes city
        assertFalse(((CheckBox) a.findViewById(R.id.chkcittafr1)).isChecked());
        // "0622" matches only Beta's phone 06222.
        scrivi(a, "0622");
        assertEquals(Arrays.asList("Beta"), nomi(l));
        click(a, R.id.chktel);
        click(a, R.id.chkfullfr1); // every text field: the address
        // With every text field searched, the test expects all three clients to match "via roma".
        scrivi(a, "via roma");
        assertEquals(3, nomi(l).size());
        click(a, R.id.bttsearch); // closing the panel clears the search
        assertEquals(3, nomi(l).size());
        // The saved search text is emptied; the default "x" tells an empty stored value apart from
        // a missing key.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(ctx()).getString("stringadiricerca", "x"));

        // types: 0 all, 1 multiple, 2.. the types by name (Bar, Ingrosso, Negozi)
        seleziona(a, R.id.FR1spntipologia, 3);
        assertEquals(Arrays.asList("Beta"), nomi(l));
        seleziona(a, R.id.FR1spntipologia, 1);
        AlertDialog scelta = ShadowAlertDialog.getLatestAlertDialog();
        ListView tipi = (ListView) scelta.findViewById(android.R.id.list);
        for (int i = 0; i < tipi.getAdapter().getCount(); i++) {
            View riga = tipi.getAdapter().getView(i, null, tipi);
            // Skipping row 1 (Ingrosso) checks Bar and Negozi, which keeps Gamma Milano and Alfa.
            if (i != 1) ((CheckBox) riga.findViewById(R.id.chkselezionatipologia)).setChecked(true); // Bar, Negozi
        }
        scelta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Alfa", "Gamma Milano"), nomi(l));
        // The spinner position 1 ("multiple") is stored in preferences.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(ctx()).getInt("spntipologiaposizione", 0));
    }

    @Test
    public void monthsFilterAndEightSortOrders() {
        long oggi = System.currentTimeMillis();
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long giorno = 24L * 3600 * 1000;
        DataSource ds = new DataSource(ctx());
        ds.open();
        // Creation times differ (Bianchi 3 days ago, azzurri 1, Calabrese 2), and Bianchi lies
        // about 0.01° of latitude from the simulated position.
        long vicino = DataSourceTest.cliente(ds, 1, "Bianchi", oggi - 3 * giorno, 45.47, 9.19, "Milano", "02");
        long lontano = DataSourceTest.cliente(ds, 1, "azzurri", oggi - 1 * giorno, 41.9, 12.5, "Roma", "06");
        DataSourceTest.cliente(ds, 1, "Calabrese", oggi - 2 * giorno, 44.5, 11.3, "Bologna", "051");
        // Last activities: Bianchi 70 days ago, azzurri 5 days ago, Calabrese none.
        ds.addattivita(vicino, -1, -1, oggi - 70 * giorno, 0, "Visita", 1, 0, "");  // 2 months ago
        ds.addattivita(lontano, -1, -1, oggi - 5 * giorno, 0, "Telefonata", 1, 0, ""); // this month
        ds.close();
        LocationManager lm = (LocationManager) ctx().getSystemService(Context.LOCATION_SERVICE);
        Location qui = new Location(LocationManager.NETWORK_PROVIDER);
        qui.setLatitude(45.46);
        qui.setLongitude(9.19);
        qui.setTime(System.currentTimeMillis());
        // The simulated network fix gives the distance sorts a current position.
        shadowOf(lm).simulateLocation(qui);

        My_place_main_activity a = avvia();
        ListView l = (ListView) a.findViewById(android.R.id.list);
        List<List<String>> attese = Arrays.asList(
                Arrays.asList("azzurri", "Calabrese", "Bianchi"), Arrays.asList("Bianchi", "Calabrese", "azzurri"),
                Arrays.asList("azzurri", "Calabrese", "Bianchi"), Arrays.asList("Bianchi", "Calabrese", "azzurri"),
                Arrays.asList("Calabrese", "Bianchi", "azzurri"), Arrays.asList("azzurri", "Bianchi", "Calabrese"),
                Arrays.asList("azzurri", "Bianchi", "Calabrese"), Arrays.asList("Calabrese", "Bianchi", "azzurri"));
        // Going from 7 down moves each step to a position different from the one before; position
        // 5 puts lowercase "azzurri" first, so the name order ignores case.
        for (int p = 7; p >= 0; p--) {
            seleziona(a, R.id.spinnerordinamento, p);
            assertEquals("sort " + p, attese.get(p), nomi(l));
        }

        Spinner mesi = (Spinner) a.findViewById(R.id.spnmesi);
        // all, "0 mesi", "2 mesi", never
        assertEquals(4, mesi.getAdapter().getCount());
        // "2 mesi" keeps only Bianchi, whose last activity was 70 days ago.
        seleziona(a, R.id.spnmesi, 2);
        assertEquals(Arrays.asList("Bianchi"), nomi(l));
        // "Never" keeps only Calabrese, who has no activity.
        seleziona(a, R.id.spnmesi, 3);
        assertEquals(Arrays.asList("Calabrese"), nomi(l));
        seleziona(a, R.id.spnmesi, 0);
        assertEquals(3, nomi(l).size());
    }

    @Test
    public void freeLimitCutsTheListAndBuyOpensTheKeyAppInTheMarket() {
        DataSource ds = new DataSource(ctx());
        ds.open();
        // Exactly limiteFree clients, so the list is already at the cap and the purchase prompt
        // shows.
        for (int i = 0; i < DGen.limiteFree; i++) DataSourceTest.cliente(ds, 1, "Cliente " + (100 + i), i, 45, 9, "Milano", "");
        ds.close();
        My_place_main_activity a = avvia();
        ListView l = (ListView) a.findViewById(android.R.id.list);
        assertEquals(DGen.limiteFree, l.getAdapter().getCount());
        AlertDialog compra = dialogConMessaggio(R.string.limiteapplicazione);
        assertNotNull(compra);
        compra.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent market = avviata(a, Intent.ACTION_VIEW);
        // Buying opens the key app's page in the market.
        assertEquals("market://details?id=it.drd.uuultimatemyplacekey", market.getDataString());

        // one more client: still cut to the limit
        ds.open();
        DataSourceTest.cliente(ds, 1, "Cliente 999", 0, 45, 9, "Milano", "");
        ds.close();
        // Clears the recorded dialogs, so the check below sees only a prompt shown by the reload.
        ShadowDialog.reset();
        // Re-selecting a sort order reloads the list, which stays capped at limiteFree even with
        // one client more.
        seleziona(a, R.id.spinnerordinamento, 5);
        assertEquals(DGen.limiteFree, l.getAdapter().getCount());
        assertNotNull(dialogConMessaggio(R.string.limiteapplicazione));
    }

    @Test
    public void rowMenuWithoutGoogleNavigatorReachesMailingListAndCarNavigation() {
        // Written before the start, so the row menu is built with the Google navigator off and has
        // seven items.
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putBoolean("googleNavigator", false).commit();
        DataSource ds = new DataSource(ctx());
        ds.open();
        DataSourceTest.cliente(ds, 1, "Alfa", 1000, 45.5, 9.2, "Milano", "02");
        ds.close();
        My_place_main_activity a = avvia();
        ListView l = (ListView) a.findViewById(android.R.id.list);

        l.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(7, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(3); // add to mailing list
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.sceglimailingist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Choosing the mailing list opens a chooser dialog and launches no VIEW intent.
        assertNull(avviata(a, Intent.ACTION_VIEW));

        l.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // by car
        ShadowLooper.idleMainLooper();
        // The car option launches a geo: Uri that starts with the client's latitude.
        assertTrue(avviata(a, Intent.ACTION_VIEW).getDataString().startsWith("geo:45.5"));
    }

    // ---------------------------------------------------------------- history

    @Test
    public void historyFromListButtonPeriodAndTextSearch() {
        // Today's midnight; the views fall now, yesterday at 01:00, and 5, 20 and 40 days before
        // midnight.
        Calendar mezzanotte = Calendar.getInstance();
        mezzanotte.set(Calendar.HOUR_OF_DAY, 0);
        mezzanotte.set(Calendar.MINUTE, 0);
        mezzanotte.set(Calendar.SECOND, 0);
        mezzanotte.set(Calendar.MILLISECOND, 0);
        long m = mezzanotte.getTimeInMillis();
        long ora = 3600L * 1000, giorno = 24 * ora;
        DataSource ds = new DataSource(ctx());
        ds.open();
        DataSourceLocale loc = new DataSourceLocale(ctx());
        loc.open();
        String[] nomi = { "Oggi Srl", "Ieri Spa", "Settimana Snc", "Mese Sas", "Vecchio Srl" };
        long[] viste = { System.currentTimeMillis(), m - giorno + ora, m - 5 * giorno, m - 20 * giorno, m - 40 * giorno };
        for (int i = 0; i < nomi.length; i++)
            loc.addCronologia(DataSourceTest.cliente(ds, 1, nomi[i], 0, 45, 9, "Milano", ""), viste[i], -1, -1, -1, null, null);
        loc.close();
        ds.close();

        My_place_main_activity a = avvia();
        click(a, R.id.bttcrono);
        TabFragment1crono crono = (TabFragment1crono) a.getSupportFragmentManager().findFragmentByTag("FR1CRONO");
        assertTrue(crono.isVisible());
        // The history fragment must cover the list below it.
        copre(crono.getView());
        ExpandableListView lista = (ExpandableListView) crono.getView().findViewById(R.id.listviewCrono);
        Spinner periodo = (Spinner) crono.getView().findViewById(R.id.spinnerordinamento);
        int[] attesi = { 1, 2, 3, 4 };
        // Periods 3 down to 0 show 4, 3, 2 and 1 clients; the 40-day entry is in none of them, and
        // ending on period 0 leaves 0 stored in "posizioneSpinner".
        for (int p = 3; p >= 0; p--) {
            periodo.setSelection(p);
            ShadowLooper.idleMainLooper();
            assertEquals("period " + p, attesi[p], lista.getExpandableListAdapter().getGroupCount());
        }
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(ctx()).getInt("posizioneSpinner", -1));

        periodo.setSelection(3);
        ShadowLooper.idleMainLooper();
        ((EditText) crono.getView().findViewById(R.id.edtCronoRicerca)).setText("SRL");
        ShadowLooper.idleMainLooper();
        assertEquals(1, lista.getExpandableListAdapter().getGroupCount());
        assertEquals("Oggi Srl", ((Cronologia) lista.getExpandableListAdapter().getGroup(0)).getpPosizioneGps().getpNome());
        assertEquals(viste[0], ((Cronologia) lista.getExpandableListAdapter().getGroup(0)).getpDataVisualizzaione());
        // Clearing the search brings back all four entries of the period.
        crono.getView().findViewById(R.id.bttdeletericercacrono).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, lista.getExpandableListAdapter().getGroupCount());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void hidingTheListPaneDropsTheHistoryOpenedInIt() {
        My_place_main_activity a = avvia();
        click(a, R.id.bttcrono);
        // The history panel replaces the list fragment in the list pane's container.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabFragment1crono);
        shadowOf(a).clickMenuItem(R.id.action_list_on);
        // Hiding and then showing the list pane removes the history fragment and puts the client
        // list back.
        shadowOf(a).clickMenuItem(R.id.action_list_off);
        ShadowLooper.idleMainLooper();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("FR1CRONO"));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabFragment1);
    }
}
