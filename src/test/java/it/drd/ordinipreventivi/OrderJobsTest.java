/*
 * Robolectric tests drive the order and offer editor through its real activities, fragments,
 * dialogs and the app's data sources. They cover opening the editor from the launcher, filling its
 * tabs, adding lines from a price list, reading article history, reaching the free line limit,
 * writing a signed PDF and managing the order logo. Each test seeds rows through the data source
 * classes, clicks views and menu items directly, and idles the main looper after each step. It
 * then checks the static state in DGenOrdini or rows read back from the database. The helpers
 * chain: one follows the launcher path to the editor intent, another starts the editor from it,
 * and tab and aggiungiItem reach its pages and the add-items screen.
 */
package it.drd.ordinipreventivi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;
import it.drd.listinogestione.DataSourceListino;
import it.drd.listinogestione.ItemListino;
import it.drd.listinogestione.Listino;
import it.drd.uuultimatemyplace.InAppActivity;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import it.drd.genclienti.DettagliOrdini;
import it.drd.genclienti.Offerta;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.My_place_main_activity;
import it.drd.uuultimatemyplace.R;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Id of the one client inserted by setUp; offers and lines are attached to it and saved offers
     * are queried by it.
     */
    long idCliente;
    /**
     * Launcher activity kept by the launcher helpers, so a test can later deliver a result to it
     * and read its refreshed offers list.
     */
    My_place_main_activity main;

    @Before
    public void setUp() {
        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        // Inserts the client that the launcher shows as row 0; the helpers that click the first
        // client or offer row depend on it. The returned id is kept for the later per-client
        // queries.
        idCliente = ds.addCliente(1, "Rossi Srl", System.currentTimeMillis(), 45.0, 9.0, "", "Via Roma 1", "Milano", 0f, 0,
                null, "", "", "02", "", "", "Italia", 0, 0, 100, "", "", "", "", 0, 0, 0, "", "", "", "", "", "");
        ds.close();
        // The static transport field is cleared so no value left by an earlier test reaches this
        // test's editor.
        DGenOrdini.trasportoOrdine = null;
    }

    /** From the launcher: client row, drawer "offers", add button: the intent that opens the offer editor. */
    private Intent nuovaOffertaDalLauncher() {
        // setup() takes the launcher through create, start and resume, and idling lets the client
        // list fill before row 0 is clicked.
        main = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView clienti = (ListView) main.findViewById(android.R.id.list);
        // getChildAt(0) is the first visible row, and the id comes from the adapter, so the
        // listener receives the same position and id that a real tap would pass.
        clienti.performItemClick(clienti.getChildAt(0), 0, clienti.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "modifica": the client card
        ShadowLooper.idleMainLooper();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Position 7 of the drawer is expected to show the fragment tagged FR8. A null view is
        // passed, so the drawer's listener must work from position and id alone.
        drawer.performItemClick(null, 7, 7);
        ShadowLooper.idleMainLooper();
        Fragment fr8 = main.getSupportFragmentManager().findFragmentByTag("FR8");
        assertNotNull(fr8);
        fr8.getView().findViewById(R.id.offbttaddofferta).performClick();
        ShadowLooper.idleMainLooper();
        // The add button starts the editor rather than showing it here. The recorded intent is
        // checked and returned, so callers can start the editor themselves or reuse the intent for
        // receiveResult.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(OrdiniPreventiviMain.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private OrdiniPreventiviMain nuovaOffertaAperta() {
        // The editor is built from the launcher's own intent, so it gets the same extras it would
        // get in the app.
        OrdiniPreventiviMain a = Robolectric.buildActivity(OrdiniPreventiviMain.class, nuovaOffertaDalLauncher()).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static long listino(String nome) {
        // Creates one price list with three items in two families: Arredo with Sedie and Tavoli,
        // and Luci with Lampade, priced 50, 200 and 30. The spinner counts and totals asserted by
        // the tests follow from these rows. The list id is returned.
        DataSourceListino dl = new DataSourceListino(RuntimeEnvironment.getApplication());
        dl.open();
        long id = dl.addListino(new Listino(-1, nome, "", "EUR", true, 0, 0, "", 0f, 0f, 0f));
        dl.addItemListino(new ItemListino(-1, id, "SED01", "Sedia", "Sedia in faggio", 50f, 0.22, "Arredo", "Sedie", null, 0, "pz", 0f, 0f, 0f, 0f, 0f));
        dl.addItemListino(new ItemListino(-1, id, "TAV01", "Tavolo", "Tavolo in noce", 200f, 0.22, "Arredo", "Tavoli", null, 0, "pz", 0f, 0f, 0f, 0f, 0f));
        dl.addItemListino(new ItemListino(-1, id, "LAM01", "Lampada", "Lampada da tavolo", 30f, 0.22, "Luci", "Lampade", null, 0, "pz", 0f, 0f, 0f, 0f, 0f));
        dl.close();
        return id;
    }

    /** The add-items screen opened by the lines tab's button. */
    private AggiungiItemOrdine aggiungiItem(OrdiniPreventiviMain a, ShadowActivity.IntentForResult[] req) {
        // Reaching page 3 through the pager makes sure the lines fragment has a view before its
        // add button is clicked.
        Ordini4Dettagli f4 = (Ordini4Dettagli) tab(a, 3);
        f4.getView().findViewById(R.id.bttAddIteem).performClick();
        // The add-items screen is started for result. The request is stored in req[0] so the
        // caller can answer it later with receiveResult, which is how the chosen lines reach the
        // lines tab.
        req[0] = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AggiungiItemOrdine.class.getName(), req[0].intent.getComponent().getClassName());
        AggiungiItemOrdine add = Robolectric.buildActivity(AggiungiItemOrdine.class, req[0].intent).setup().get();
        ShadowLooper.idleMainLooper();
        return add;
    }

    private static View riga(ListView list, int pos) {
        // Builds the row with no recycled view and outside the list's layout. The view carries the
        // adapter's listeners for pos and can be clicked directly; each call makes a new view.
        return list.getAdapter().getView(pos, null, list);
    }

    private static void scegli(Spinner spn, int pos) {
        // The spinner's selection listener runs from the looper, so it is idled before any
        // filtered count is asserted.
        spn.setSelection(pos);
        ShadowLooper.idleMainLooper();
    }

    /** From the launcher: drawer "offers" (all clients), first row, "modifica": the intent of the offer editor. */
    private Intent offertaDalLauncher() {
        main = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 7, 7);
        ShadowLooper.idleMainLooper();
        ListView offerte = (ListView) main.getSupportFragmentManager().findFragmentByTag("FR8").getView().findViewById(android.R.id.list);
        offerte.performItemClick(null, 0, offerte.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        // Item 0 of the row's dialog opens the editor on the existing offer, and its intent is
        // returned unstarted.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Waits for the PDF AsyncTask: runs the main looper until a new dialog shows. */
    private static AlertDialog attendiDialogo(AlertDialog prima) throws InterruptedException {
        // At most 300 rounds with a 50 ms sleep, roughly 15 seconds, before the test fails. The
        // sleep gives the background task real time, and each idle runs the callbacks it posted.
        for (int k = 0; k < 300; k++) {
            ShadowLooper.idleMainLooper();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Skipping prima, the dialog found by the previous wait, makes a second call return
            // only the next dialog that is shown.
            if (d != null && d != prima && d.isShowing()) return d;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    private static Fragment tab(OrdiniPreventiviMain a, int pos) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_fragment);
        // Setting the current item makes the pager create that page; idling lets the child
        // fragment transactions finish before the lookup.
        pager.setCurrentItem(pos);
        ShadowLooper.idleMainLooper();
        // The pages are child fragments of the fragment tagged 00, so they are found through its
        // child manager and matched by exact class; the first match is returned, and no match
        // fails the test.
        Fragment group = a.getSupportFragmentManager().findFragmentByTag("00");
        for (Fragment f : group.getChildFragmentManager().getFragments()) {
            if (f != null && f.getClass() == classeTab(pos)) return f;
        }
        throw new AssertionError("tab " + pos);
    }

    private static Class<?> classeTab(int pos) {
        // Positions 0 to 3 map to the first four pages; every other value, negative ones included,
        // maps to the signature page, so tab(a, 4) reaches it.
        switch (pos) {
            case 0: return Ordini1RipeilogoFragment.class;
            case 1: return Ordini2Testata.class;
            case 2: return Ordini3Trasporto.class;
            case 3: return Ordini4Dettagli.class;
            default: return Ordini5Firme.class;
        }
    }

    @Test
    public void newOfferFromOffersListSavedThenEdited() {
        Intent i = nuovaOffertaDalLauncher();
        // The controller is kept so this editor can be paused, stopped and destroyed before the
        // second editor is built.
        ActivityController<OrdiniPreventiviMain> c = Robolectric.buildActivity(OrdiniPreventiviMain.class, i).setup();
        OrdiniPreventiviMain a = c.get();
        ShadowLooper.idleMainLooper();

        Ordini1RipeilogoFragment f1 = (Ordini1RipeilogoFragment) tab(a, 0);
        ((EditText) f1.getView().findViewById(R.id.offedtdescrizioneDialog)).setText("Fornitura sedie");
        Ordini2Testata f2 = (Ordini2Testata) tab(a, 1);
        f2.edtPiva.setText("IT01234567890");
        Ordini3Trasporto f3 = (Ordini3Trasporto) tab(a, 2);
        ((EditText) f3.getView().findViewById(R.id.edtofferta3note)).setText("Consegna al mattino");
        // Each page is visited once before saving, and the flag asserted next must already be set
        // by the text edits.
        tab(a, 3);
        tab(a, 4);
        assertTrue(DGenOrdini.offertaModificata);

        // Saving goes through the options handler with a RoboMenuItem carrying the save id, the
        // same path the action bar uses.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_ordine_save));
        ShadowLooper.idleMainLooper();

        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        List<Offerta> offerte = ds.getAllOfferteCliente(idCliente);
        assertEquals(1, offerte.size());
        Offerta o = offerte.get(0);
        assertEquals("Fornitura sedie", o.getpDescrizioneOfferta());
        // For a new offer the document number is expected to equal the generated offer id.
        assertEquals(o.getpIdOfferta(), o.getpNumeroDocumento());
        assertEquals("Consegna al mattino", ds.getTrasportoOfferta(o.getpIdOfferta()).getNote());
        ds.close();
        // The value typed in edtPiva is read back through Ordini2Testata.leggiTestataOfferta, not
        // through the offer row.
        assertEquals("IT01234567890", Ordini2Testata.leggiTestataOfferta(a, o.getpIdOfferta()).getpIVA());
        // The first editor is taken down fully so that only the second instance is live when the
        // offer is reopened.
        c.pause().stop().destroy();

        // back on the offers list (refreshed by the result): row, "modifica", the editor on the saved offer
        shadowOf(main).receiveResult(i, android.app.Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        ListView offerteList = (ListView) main.getSupportFragmentManager().findFragmentByTag("FR8").getView().findViewById(android.R.id.list);
        assertEquals(1, offerteList.getAdapter().getCount());
        offerteList.performItemClick(null, 0, offerteList.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        Intent i2 = shadowOf(main).getNextStartedActivity();
        assertEquals(OrdiniPreventiviMain.class.getName(), i2.getComponent().getClassName());
        // The reopened editor is expected to load the description, the transport note and the
        // header value from storage.
        OrdiniPreventiviMain a2 = Robolectric.buildActivity(OrdiniPreventiviMain.class, i2).setup().get();
        ShadowLooper.idleMainLooper();
        f1 = (Ordini1RipeilogoFragment) tab(a2, 0);
        EditText descr = (EditText) f1.getView().findViewById(R.id.offedtdescrizioneDialog);
        assertEquals("Fornitura sedie", descr.getText().toString());
        descr.setText("Fornitura sedie e tavoli");
        f3 = (Ordini3Trasporto) tab(a2, 2);
        assertEquals("Consegna al mattino", ((EditText) f3.getView().findViewById(R.id.edtofferta3note)).getText().toString());
        f2 = (Ordini2Testata) tab(a2, 1);
        assertEquals("IT01234567890", f2.edtPiva.getText().toString());
        f2.edtPiva.setText("IT09876543210");
        a2.onOptionsItemSelected(new RoboMenuItem(R.id.action_ordine_save));
        ShadowLooper.idleMainLooper();

        ds.open();
        offerte = ds.getAllOfferteCliente(idCliente);
        // Still one offer, so the second save updated the existing record instead of inserting
        // another.
        assertEquals(1, offerte.size());
        assertEquals("Fornitura sedie e tavoli", offerte.get(0).getpDescrizioneOfferta());
        ds.close();
        assertEquals("IT09876543210", Ordini2Testata.leggiTestataOfferta(a2, o.getpIdOfferta()).getpIVA());
        // A successful save is expected to clear the modified flag.
        assertEquals(false, DGenOrdini.offertaModificata);
    }

    @Test
    public void linesFromPriceListFreeLineEditDeleteAndHistory() {
        listino("Base");
        OrdiniPreventiviMain a = nuovaOffertaAperta();
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        AggiungiItemOrdine add = aggiungiItem(a, req);
        ListView list = (ListView) add.findViewById(R.id.list);
        // Before any filter, all three items are listed.
        assertEquals(3, list.getAdapter().getCount());
        Spinner spnListino = (Spinner) add.findViewById(R.id.spnListino);
        Spinner spnFam = (Spinner) add.findViewById(R.id.spnFamiglia);
        Spinner spnSotto = (Spinner) add.findViewById(R.id.spnSottoFamiglia);
        // Index 1 of the price-list spinner picks a list, after which the family spinner offers an
        // all entry plus the two families.
        scegli(spnListino, 1);
        assertEquals(3, spnFam.getAdapter().getCount()); // all, Arredo, Luci
        scegli(spnFam, 1);
        // Family 1, Arredo, leaves the chair and the table, and the lamp drops out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(3, spnSotto.getAdapter().getCount()); // all, Sedie, Tavoli
        scegli(spnSotto, 1);
        assertEquals(1, list.getAdapter().getCount());
        // The subfamily goes back to all while the family stays on Arredo. The search therefore
        // runs over the two Arredo items, and only TAV01 matches even though the lamp's
        // description also contains the text.
        scegli(spnSotto, 0);
        ((EditText) add.findViewById(R.id.edtSearch)).setText("tavol");
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("TAV01", ((DettagliOrdini) list.getAdapter().getItem(0)).getCodiceItem());

        // zero quantity refused, then 2 with a 10% discount
        View r = riga(list, 0);
        // The quantity is still 0, so add leaves the line list empty.
        r.findViewById(R.id.bttAdd).performClick();
        assertEquals(0, DGenOrdini.eleOrdini.size());
        // Two presses of the quantity button give 2, and ten presses of bttAdd1 are expected to
        // give a first discount of 0.10.
        r.findViewById(R.id.bttAddQuantita).performClick();
        r.findViewById(R.id.bttAddQuantita).performClick();
        for (int k = 0; k < 10; k++) r.findViewById(R.id.bttAdd1).performClick();
        r.findViewById(R.id.bttAdd).performClick();
        assertEquals(1, DGenOrdini.eleOrdini.size());
        assertEquals(2f, DGenOrdini.eleOrdini.get(0).getQuantita(), 1e-6);
        assertEquals(0.10f, DGenOrdini.eleOrdini.get(0).getSconto1(), 1e-6);

        // a free line
        add.findViewById(R.id.bttOut).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.txtCodice)).setText("X1");
        ((EditText) d.findViewById(R.id.txtname)).setText("Montaggio");
        ((EditText) d.findViewById(R.id.txtvaloreUnitario)).setText("80");
        ((EditText) d.findViewById(R.id.edtQuantita)).setText("1");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, DGenOrdini.eleOrdini.size());
        assertEquals("Montaggio", DGenOrdini.eleOrdini.get(1).getNomeItem());
        // Robolectric does not pass results between activities by itself, so the add screen is
        // finished and the editor receives RESULT_OK by hand.
        add.finish();
        shadowOf(a).receiveResult(req[0].intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        Ordini4Dettagli f4 = (Ordini4Dettagli) tab(a, 3);
        ListView righe = (ListView) f4.getView().findViewById(R.id.listItemOrdine);
        assertEquals(2, righe.getAdapter().getCount());
        // 2 x 200 - 10% + 80 = 440
        assertEquals(440f, DGenOrdini.calcolaTotale(DGenOrdini.eleOrdini), 1e-3);

        // edit line 2: quantity 3; delete line 1
        riga(righe, 1).findViewById(R.id.bttEdit).performClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edtQuantita)).setText("3");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3f, DGenOrdini.eleOrdini.get(1).getQuantita(), 1e-6);
        // Deleting asks for confirmation, and the positive button removes row 0, the table line,
        // leaving only the line typed by hand.
        riga(righe, 0).findViewById(R.id.bttDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, DGenOrdini.eleOrdini.size());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_ordine_save));

        // Only the remaining line is expected in storage for the offer, and the offer amount
        // becomes 3 x 80 = 240.
        DataSourceDettaglioOrdini dd = new DataSourceDettaglioOrdini(a);
        dd.open();
        List<DettagliOrdini> salvate = dd.getAllDettagliOrdiniOfferta(DGenOrdini.idOfferta);
        dd.close();
        assertEquals(1, salvate.size());
        assertEquals("Montaggio", salvate.get(0).getNomeItem());
        assertEquals(3f, salvate.get(0).getQuantita(), 1e-6);
        DataSource ds = new DataSource(a);
        ds.open();
        assertEquals(240.0, ds.getOfferta(DGenOrdini.idOfferta).getpImportoOfferta(), 1e-3);
        ds.close();
    }

    /** Types a value in the row field's input dialog and confirms it. */
    private static void valore(View campo, String testo) {
        // Clicking the row field opens a dialog with an edtvalue input, and its positive button
        // applies the typed text to the row.
        campo.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edtvalue)).setText(testo);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void quantityTypedInTheDialogIsWhereThePlusButtonStepsFrom() {
        listino("Base");
        AggiungiItemOrdine add = aggiungiItem(nuovaOffertaAperta(), new ShadowActivity.IntentForResult[1]);
        ((EditText) add.findViewById(R.id.edtSearch)).setText("TAV01");
        ShadowLooper.idleMainLooper();
        View r = riga((ListView) add.findViewById(R.id.list), 0);
        valore(r.findViewById(R.id.edtQuantita), "3");
        assertEquals("3", ((TextView) r.findViewById(R.id.edtQuantita)).getText().toString());
        r.findViewById(R.id.bttAddQuantita).performClick();
        r.findViewById(R.id.bttAdd).performClick();
        assertEquals(4f, DGenOrdini.eleOrdini.get(0).getQuantita(), 1e-6);
    }

    @Test
    public void typedNetTotalRecomputesTheLastDiscountOnly() {
        listino("Base");
        AggiungiItemOrdine add = aggiungiItem(nuovaOffertaAperta(), new ShadowActivity.IntentForResult[1]);
        ((EditText) add.findViewById(R.id.edtSearch)).setText("TAV01");
        ShadowLooper.idleMainLooper();
        View r = riga((ListView) add.findViewById(R.id.list), 0);
        r.findViewById(R.id.bttAddQuantita).performClick();
        r.findViewById(R.id.bttAddQuantita).performClick();
        for (int k = 0; k < 10; k++) r.findViewById(R.id.bttAdd1).performClick();
        for (int k = 0; k < 5; k++) r.findViewById(R.id.bttAdd2).performClick();
        // 2 x 200 - 10% = 360 before the second discount; 300 typed makes it 1 - 300/360
        valore(r.findViewById(R.id.edtTotale), "300");
        r.findViewById(R.id.bttAdd).performClick();
        assertEquals(0.10f, DGenOrdini.eleOrdini.get(0).getSconto1(), 1e-6);
        assertEquals(1 - 300f / 360f, DGenOrdini.eleOrdini.get(0).getSconto2(), 1e-5);
        // Tolerance 0.01 allows for float rounding in 400 x 0.9 x (1 - 0.1667).
        assertEquals(300f, DGenOrdini.calcolaTotale(DGenOrdini.eleOrdini), 1e-2);
    }

    @Test
    public void articleHistoryFillsTheRowItWasOpenedFrom() {
        long idListino = listino("Base");
        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        long idOff = ds.addOfferta(new Offerta(-1, idCliente, 1, "", "Vecchia", 360d, 1000, 1000, 50, false, "", ""));
        ds.close();
        DataSourceListino dl = new DataSourceListino(RuntimeEnvironment.getApplication());
        dl.open();
        // The item id is looked up by code so the history line points at the same price list item
        // the add screen shows.
        long idTavolo = dl.getItemListinoSearch(idListino, "TAV01").get(0).getIdItem();
        dl.close();
        DettagliOrdini passata = new DettagliOrdini();
        passata.setIdOfferta(idOff);
        passata.setIdCliente(idCliente);
        passata.setIdItem(idTavolo);
        passata.setIdListino(idListino);
        passata.setCodiceItem("TAV01");
        passata.setNomeItem("Tavolo");
        passata.setImportoUnitario(200f);
        passata.setQuantita(2f);
        passata.setSconto1(0.1f);
        DataSourceDettaglioOrdini dd = new DataSourceDettaglioOrdini(RuntimeEnvironment.getApplication());
        dd.open();
        dd.addItemOrdine(passata);
        dd.close();

        OrdiniPreventiviMain a = nuovaOffertaAperta();
        AggiungiItemOrdine add = aggiungiItem(a, new ShadowActivity.IntentForResult[1]);
        ListView list = (ListView) add.findViewById(R.id.list);
        // The table is asserted at position 2, not at its insertion position 1, and its history
        // button is taken from that row.
        assertEquals("TAV01", ((DettagliOrdini) list.getAdapter().getItem(2)).getCodiceItem());
        riga(list, 2).findViewById(R.id.bttdetails).performClick();
        ShadowActivity.IntentForResult req = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(StatisticheArticoloG.class.getName(), req.intent.getComponent().getClassName());
        StatisticheArticoloG stat = Robolectric.buildActivity(StatisticheArticoloG.class, req.intent).setup().get();
        ListView storico = (ListView) stat.findViewById(R.id.listView);
        // One history row: the single earlier line for this item.
        assertEquals(1, storico.getAdapter().getCount());
        riga(storico, 0).findViewById(R.id.bttAdd).performClick();
        // Taking a history line finishes the history screen; its result code and intent are copied
        // into the add screen by hand.
        assertTrue(stat.isFinishing());
        shadowOf(add).receiveResult(req.intent, shadowOf(stat).getResultCode(), shadowOf(stat).getResultIntent());
        // The returned quantity and discount must land on the row the history was opened from,
        // while row 0 keeps quantity 0.
        DettagliOrdini tavolo = (DettagliOrdini) list.getAdapter().getItem(2);
        assertEquals(2f, tavolo.getQuantita(), 1e-6);
        assertEquals(0.1f, tavolo.getSconto1(), 1e-6);
        assertEquals(0f, ((DettagliOrdini) list.getAdapter().getItem(0)).getQuantita(), 1e-6);
    }

    @Test
    public void deletingTheLastLineSavesAZeroAmount() {
        listino("Base");
        OrdiniPreventiviMain a = nuovaOffertaAperta();
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        AggiungiItemOrdine add = aggiungiItem(a, req);
        // Row 0, whichever item the list places first, gets quantity 1 and is added.
        View r = riga((ListView) add.findViewById(R.id.list), 0);
        r.findViewById(R.id.bttAddQuantita).performClick();
        r.findViewById(R.id.bttAdd).performClick();
        assertEquals(1, DGenOrdini.eleOrdini.size());
        add.finish();
        shadowOf(a).receiveResult(req[0].intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        Ordini4Dettagli f4 = (Ordini4Dettagli) tab(a, 3);
        riga((ListView) f4.getView().findViewById(R.id.listItemOrdine), 0).findViewById(R.id.bttDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, DGenOrdini.eleOrdini.size());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_ordine_save));

        DataSource ds = new DataSource(a);
        ds.open();
        assertEquals(0.0, ds.getOfferta(DGenOrdini.idOfferta).getpImportoOfferta(), 1e-3);
        ds.close();
    }

    @Test
    public void articleHistoryRecycledRowReturnsItsOwnLine() {
        long idListino = listino("Base");
        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        long idOff = ds.addOfferta(new Offerta(-1, idCliente, 1, "", "Vecchia", 360d, 1000, 1000, 50, false, "", ""));
        ds.close();
        DataSourceListino dl = new DataSourceListino(RuntimeEnvironment.getApplication());
        dl.open();
        long idTavolo = dl.getItemListinoSearch(idListino, "TAV01").get(0).getIdItem();
        dl.close();
        DataSourceDettaglioOrdini dd = new DataSourceDettaglioOrdini(RuntimeEnvironment.getApplication());
        dd.open();
        // Same offer, item and price for both lines; only the quantity tells them apart.
        for (float q : new float[]{2f, 5f}) {
            DettagliOrdini passata = new DettagliOrdini();
            passata.setIdOfferta(idOff);
            passata.setIdCliente(idCliente);
            passata.setIdItem(idTavolo);
            passata.setIdListino(idListino);
            passata.setCodiceItem("TAV01");
            passata.setImportoUnitario(200f);
            passata.setQuantita(q);
            dd.addItemOrdine(passata);
        }
        dd.close();

        OrdiniPreventiviMain a = nuovaOffertaAperta();
        AggiungiItemOrdine add = aggiungiItem(a, new ShadowActivity.IntentForResult[1]);
        ListView list = (ListView) add.findViewById(R.id.list);
        riga(list, 2).findViewById(R.id.bttdetails).performClick();
        ShadowActivity.IntentForResult req = shadowOf(add).getNextStartedActivityForResult();
        StatisticheArticoloG stat = Robolectric.buildActivity(StatisticheArticoloG.class, req.intent).setup().get();
        ListView storico = (ListView) stat.findViewById(R.id.listView);
        assertEquals(2, storico.getAdapter().getCount());
        // the row scrolled off and shown again for the other line
        View r = riga(storico, 0);
        storico.getAdapter().getView(1, r, storico);
        r.findViewById(R.id.bttAdd).performClick();
        float attesa = ((DettagliOrdini) storico.getAdapter().getItem(1)).getQuantita();
        assertEquals(attesa, shadowOf(stat).getResultIntent().getFloatExtra("quantita", -1f), 1e-6);
    }

    @Test
    public void freeLimitOf330LinesOpensTheUnlockOnTheUnpaidStore() {
        listino("Base");
        DataSourceDettaglioOrdini dd = new DataSourceDettaglioOrdini(RuntimeEnvironment.getApplication());
        dd.open();
        for (int k = 0; k < DGenOrdini.numeroOrdiniBlocco; k++) {
            DettagliOrdini r = new DettagliOrdini();
            r.setIdOfferta(1000 + k);
            r.setNomeItem("riga " + k);
            dd.addItemOrdine(r);
        }
        dd.close();

        OrdiniPreventiviMain a = nuovaOffertaAperta();
        assertTrue(!DGenOrdini.ordinisbloccati); // the launcher read the unpaid state
        AggiungiItemOrdine add = aggiungiItem(a, new ShadowActivity.IntentForResult[1]);
        ListView list = (ListView) add.findViewById(R.id.list);
        View r = riga(list, 0);
        r.findViewById(R.id.bttAddQuantita).performClick();
        // Adding a line at the limit is refused: no line is kept and a dialog with the
        // limiteOrdini message appears.
        r.findViewById(R.id.bttAdd).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, DGenOrdini.eleOrdini.size());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(add.getString(R.string.limiteOrdini), shadowOf(d).getMessage().toString());
        // The dialog's positive button opens InAppActivity. There, the buy button reports the
        // not-paid text, and isOrdinisbloccati(add) stays false.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(add).getNextStartedActivity();
        assertEquals(InAppActivity.class.getName(), i.getComponent().getClassName());
        InAppActivity inapp = Robolectric.buildActivity(InAppActivity.class, i).setup().get();
        inapp.findViewById(R.id.inapp_acquista).performClick();
        assertEquals(inapp.getString(R.string.inapp_non_pagato),
                ((TextView) inapp.findViewById(R.id.inapp_esito)).getText().toString());
        assertTrue(!DGenOrdini.isOrdinisbloccati(add));
    }

    @Test
    public void orderPdfWithSignatureWrittenRegisteredAsClientFileAndOpened() throws Exception {
        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        long idOff = ds.addOfferta(new Offerta(-1, idCliente, 7, "", "Arredo ufficio", 400d, 1000, 1000, 50, false, "", ""));
        ds.close();
        DettagliOrdini riga = new DettagliOrdini();
        riga.setIdOfferta(idOff);
        riga.setIdCliente(idCliente);
        riga.setCodiceItem("SCR01");
        riga.setNomeItem("Scrivania");
        riga.setValuta("EUR");
        riga.setImportoUnitario(200f);
        riga.setQuantita(2f);
        DataSourceDettaglioOrdini dd = new DataSourceDettaglioOrdini(RuntimeEnvironment.getApplication());
        dd.open();
        dd.addItemOrdine(riga);
        dd.close();

        // The offer already exists, so the editor is opened through the offers list rather than
        // the new-offer path.
        OrdiniPreventiviMain a = Robolectric.buildActivity(OrdiniPreventiviMain.class, offertaDalLauncher()).setup().get();
        ShadowLooper.idleMainLooper();

        // signature tab: sign in CaptureSignature, back to the tab
        Ordini5Firme f5 = (Ordini5Firme) tab(a, 4);
        // The signature button starts CaptureSignature for result, and that activity is made
        // visible so its drawing view can receive touches.
        f5.getView().findViewById(R.id.firmaBttFirma).performClick();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        it.drd.uuultimatemyplace.CaptureSignature cs = Robolectric.buildActivity(it.drd.uuultimatemyplace.CaptureSignature.class, req.intent).setup().visible().get();
        View area = ((android.view.ViewGroup) cs.findViewById(R.id.firmaContenitore)).getChildAt(0);
        // An explicit 300x150 layout gives the drawing view a size that contains the stroke points
        // (20,20), (120,80) and (200,40).
        area.layout(0, 0, 300, 150);
        long t = android.os.SystemClock.uptimeMillis();
        area.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        area.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 120, 80, 0));
        area.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 200, 40, 0));
        // Saving finishes the signature screen; its result is copied back to the editor, which
        // must keep the image in DGenOrdini.firma.
        cs.findViewById(R.id.firmaBttSalva).performClick();
        assertTrue(cs.isFinishing());
        shadowOf(a).receiveResult(req.intent, shadowOf(cs).getResultCode(), shadowOf(cs).getResultIntent());
        assertNotNull(DGenOrdini.firma);

        // The export runs in the background, so the first new dialog is awaited, and by then the
        // file must exist.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_pdf));
        AlertDialog salva = attendiDialogo(null);
        // The name is the description with its space turned into an underscore, followed by the
        // offer number: Arredo ufficio and 7 give Arredo_ufficio_7.pdf.
        java.io.File pdf = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "mycustomer/Arredo_ufficio_7.pdf");
        assertTrue(pdf.exists());
        String testo;
        // PDFBox loads the file inside try-with-resources, so the document is closed once the text
        // and the image check are done.
        try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
            testo = new org.apache.pdfbox.text.PDFTextStripper().getText(doc);
            boolean immagini = false;
            // Any XObject name on the last page counts as the signature image; the loop only
            // records that at least one exists.
            for (org.apache.pdfbox.cos.COSName n : doc.getPage(doc.getNumberOfPages() - 1).getResources().getXObjectNames()) immagini = true;
            assertTrue("signature image", immagini);
        }
        // The extracted text must contain the client's name and the line's name and code, and the
        // whole text is used as the failure message.
        assertTrue(testo, testo.contains("Rossi Srl"));
        assertTrue(testo, testo.contains("Scrivania"));
        assertTrue(testo, testo.contains("SCR01"));

        // Confirming the save dialog must register the PDF as a file of the client and link it to
        // the offer. The next dialog, distinct from the save one, offers to open it.
        salva.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog apri = attendiDialogo(salva);
        ds.open();
        Offerta o = ds.getOfferta(idOff);
        assertTrue(o.getIdFile() > 0);
        it.drd.genclienti.FileSincronizzati f = ds.getFile(o.getIdFile());
        ds.close();
        assertEquals(idCliente, f.getpIdCliente());
        assertEquals("Arredo_ufficio_7.pdf", f.getpNomeFileOriginario());

        // Confirming must start a view intent for application/pdf whose path points to a non-empty
        // file.
        apri.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(new java.io.File(view.getData().getPath()).length() > 0);
    }

    /** The media provider as the image picker's result sees it: one image, its file path in DATA. */
    public static class ImmaginiProvider extends android.content.ContentProvider {
        /**
         * Path returned by every query; it must be set before the picker result is resolved, or
         * the single row holds null.
         */
        String percorso;

        /**
         * Only query matters: the other operations change nothing, insert returns null, and delete
         * and update report 0 rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return "image/png"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores uri, projection and selection and returns one row with only the DATA column,
            // holding percorso.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{percorso});
            return c;
        }
    }

    @Test
    public void orderLogoPickedSavedAndDeletedFromPriceListSettings() throws Exception {
        My_place_main_activity m = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ListView) m.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        Intent i = shadowOf(m).getNextStartedActivity();
        android.preference.PreferenceActivity settings = (android.preference.PreferenceActivity)
                Robolectric.buildActivity(it.drd.uuultimatemyplace.UserSettingActivity_main.class, i).setup().get();
        android.preference.Preference p = settings.findPreference("listino");
        // The preference's click listener is called directly, and it must start the next settings
        // screen, whose intent is read back.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        i = shadowOf(settings).getNextStartedActivity();
        android.preference.PreferenceActivity listini = (android.preference.PreferenceActivity)
                Robolectric.buildActivity(it.drd.uuultimatemyplace.UserSettingActivity_listini.class, i).setup().get();
        p = listini.findPreference("logo");
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        i = shadowOf(listini).getNextStartedActivity();
        assertEquals(Order_choose_Logo.class.getName(), i.getComponent().getClassName());

        Order_choose_Logo logo = Robolectric.buildActivity(Order_choose_Logo.class, i).setup().get();
        // save with no image: refused
        logo.findViewById(R.id.bttSaveLogo).performClick();
        // Without an image the screen stays open and shows the SCEGLI IMMAGINE toast.
        assertTrue(!logo.isFinishing());
        assertEquals("SCEGLI IMMAGINE", ShadowToast.getTextOfLatestToast());

        // pick a 500x250 PNG
        java.io.File png = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "logo.png");
        // The PNG is written with the JVM's ImageIO, as the test runs on a desktop JVM; 500 by 250
        // keeps width and height distinct for the later asserts.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(500, 250, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(img, "png", png);
        ImmaginiProvider provider = new ImmaginiProvider();
        provider.percorso = png.getAbsolutePath();
        // Registering under the MediaStore authority routes queries on image store URIs to this
        // provider, so the picked URI resolves to the PNG's path.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, provider);
        logo.findViewById(R.id.bttpicklogo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(logo).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result carries image 1 of the external image store; the path comes from the
        // provider, not from the id.
        shadowOf(logo).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        ((EditText) logo.findViewById(R.id.edtNameLogo)).setText("Rossi");
        logo.findViewById(R.id.bttSaveLogo).performClick();
        assertTrue(logo.isFinishing());

        DataSourceListino dl = new DataSourceListino(RuntimeEnvironment.getApplication());
        dl.open();
        List<it.drd.listinogestione.LogoOrdine> loghi = dl.getAllLogo();
        dl.close();
        assertEquals(1, loghi.size());
        assertEquals("Rossi", loghi.get(0).getNameLogo());
        // The stored logo must keep the original 500x250 size, checked per side so swapped sides
        // would fail.
        assertEquals(250, loghi.get(0).getImgLogo().getHeight());
        assertEquals(500, loghi.get(0).getImgLogo().getWidth());

        // reopened: shows the saved logo; delete
        Order_choose_Logo logo2 = Robolectric.buildActivity(Order_choose_Logo.class, i).setup().get();
        assertEquals("Rossi", ((EditText) logo2.findViewById(R.id.edtNameLogo)).getText().toString());
        // Delete must remove the stored row, which is checked by reading all logos again.
        logo2.findViewById(R.id.bttdeletelogo).performClick();
        dl.open();
        assertEquals(0, dl.getAllLogo().size());
        dl.close();
    }
}
