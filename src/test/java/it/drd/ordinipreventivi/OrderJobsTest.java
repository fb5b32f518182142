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

    long idCliente;
    My_place_main_activity main;

    @Before
    public void setUp() {
        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        idCliente = ds.addCliente(1, "Rossi Srl", System.currentTimeMillis(), 45.0, 9.0, "", "Via Roma 1", "Milano", 0f, 0,
                null, "", "", "02", "", "", "Italia", 0, 0, 100, "", "", "", "", 0, 0, 0, "", "", "", "", "", "");
        ds.close();
        DGenOrdini.trasportoOrdine = null;
    }

    /** From the launcher: client row, drawer "offers", add button: the intent that opens the offer editor. */
    private Intent nuovaOffertaDalLauncher() {
        main = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView clienti = (ListView) main.findViewById(android.R.id.list);
        clienti.performItemClick(clienti.getChildAt(0), 0, clienti.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "modifica": the client card
        ShadowLooper.idleMainLooper();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 7, 7);
        ShadowLooper.idleMainLooper();
        Fragment fr8 = main.getSupportFragmentManager().findFragmentByTag("FR8");
        assertNotNull(fr8);
        fr8.getView().findViewById(R.id.offbttaddofferta).performClick();
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(OrdiniPreventiviMain.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private OrdiniPreventiviMain nuovaOffertaAperta() {
        OrdiniPreventiviMain a = Robolectric.buildActivity(OrdiniPreventiviMain.class, nuovaOffertaDalLauncher()).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static long listino(String nome) {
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
        Ordini4Dettagli f4 = (Ordini4Dettagli) tab(a, 3);
        f4.getView().findViewById(R.id.bttAddIteem).performClick();
        req[0] = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AggiungiItemOrdine.class.getName(), req[0].intent.getComponent().getClassName());
        AggiungiItemOrdine add = Robolectric.buildActivity(AggiungiItemOrdine.class, req[0].intent).setup().get();
        ShadowLooper.idleMainLooper();
        return add;
    }

    private static View riga(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    private static void scegli(Spinner spn, int pos) {
        spn.setSelection(pos);
        ShadowLooper.idleMainLooper();
    }

    private static Fragment tab(OrdiniPreventiviMain a, int pos) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_fragment);
        pager.setCurrentItem(pos);
        ShadowLooper.idleMainLooper();
        Fragment group = a.getSupportFragmentManager().findFragmentByTag("00");
        for (Fragment f : group.getChildFragmentManager().getFragments()) {
            if (f != null && f.getClass() == classeTab(pos)) return f;
        }
        throw new AssertionError("tab " + pos);
    }

    private static Class<?> classeTab(int pos) {
        switch (pos) {
            case 0: return Ordini1RipeilogoFragment.class;
            case 1: return Ordini2Testata.class;
            case 2: return Ordini3Trasporto.class;
            case 3: return Ordini4Dettagli.class;
            default: return Ordini5Firme.class;
        }
    }

    @Test
    public void j22_newOfferFromOffersListSavedThenEdited() {
        Intent i = nuovaOffertaDalLauncher();
        ActivityController<OrdiniPreventiviMain> c = Robolectric.buildActivity(OrdiniPreventiviMain.class, i).setup();
        OrdiniPreventiviMain a = c.get();
        ShadowLooper.idleMainLooper();

        Ordini1RipeilogoFragment f1 = (Ordini1RipeilogoFragment) tab(a, 0);
        ((EditText) f1.getView().findViewById(R.id.offedtdescrizioneDialog)).setText("Fornitura sedie");
        Ordini2Testata f2 = (Ordini2Testata) tab(a, 1);
        f2.edtPiva.setText("IT01234567890");
        Ordini3Trasporto f3 = (Ordini3Trasporto) tab(a, 2);
        ((EditText) f3.getView().findViewById(R.id.edtofferta3note)).setText("Consegna al mattino");
        tab(a, 3);
        tab(a, 4);
        assertTrue(DGenOrdini.offertaModificata);

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_ordine_save));
        ShadowLooper.idleMainLooper();

        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        List<Offerta> offerte = ds.getAllOfferteCliente(idCliente);
        assertEquals(1, offerte.size());
        Offerta o = offerte.get(0);
        assertEquals("Fornitura sedie", o.getpDescrizioneOfferta());
        assertEquals(o.getpIdOfferta(), o.getpNumeroDocumento());
        assertEquals("Consegna al mattino", ds.getTrasportoOfferta(o.getpIdOfferta()).getNote());
        ds.close();
        assertEquals("IT01234567890", Ordini2Testata.leggiTestataOfferta(a, o.getpIdOfferta()).getpIVA());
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
        assertEquals(1, offerte.size());
        assertEquals("Fornitura sedie e tavoli", offerte.get(0).getpDescrizioneOfferta());
        ds.close();
        assertEquals("IT09876543210", Ordini2Testata.leggiTestataOfferta(a2, o.getpIdOfferta()).getpIVA());
        assertEquals(false, DGenOrdini.offertaModificata);
    }

    @Test
    public void j23_linesFromPriceListFreeLineEditDeleteAndHistory() {
        listino("Base");
        OrdiniPreventiviMain a = nuovaOffertaAperta();
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        AggiungiItemOrdine add = aggiungiItem(a, req);
        ListView list = (ListView) add.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        Spinner spnListino = (Spinner) add.findViewById(R.id.spnListino);
        Spinner spnFam = (Spinner) add.findViewById(R.id.spnFamiglia);
        Spinner spnSotto = (Spinner) add.findViewById(R.id.spnSottoFamiglia);
        scegli(spnListino, 1);
        assertEquals(3, spnFam.getAdapter().getCount()); // all, Arredo, Luci
        scegli(spnFam, 1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(3, spnSotto.getAdapter().getCount()); // all, Sedie, Tavoli
        scegli(spnSotto, 1);
        assertEquals(1, list.getAdapter().getCount());
        scegli(spnSotto, 0);
        ((EditText) add.findViewById(R.id.edtSearch)).setText("tavol");
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("TAV01", ((DettagliOrdini) list.getAdapter().getItem(0)).getCodiceItem());

        // zero quantity refused, then 2 with a 10% discount
        View r = riga(list, 0);
        r.findViewById(R.id.bttAdd).performClick();
        assertEquals(0, DGenOrdini.eleOrdini.size());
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
        riga(righe, 0).findViewById(R.id.bttDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, DGenOrdini.eleOrdini.size());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_ordine_save));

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
}
