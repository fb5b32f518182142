/*
 * Robolectric tests that drive the main activity through a client's card into its extra features:
 * the client sheet exported as a PDF, financial data, secondary sites, client types, and the
 * labels of the user fields and activity types. Each test seeds the database through DataSource
 * and closes it, builds the activity, then taps views and dialog items. After each tap it idles
 * the main looper so posted work runs before the next step. At the end it reopens DataSource to
 * check what was stored. The helpers repeat one pattern: take the latest AlertDialog, click an
 * item or button, then idle. An @After hook resets the static DLock.isLocked after every test.
 */
package it.drd.uuultimatemyplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import it.drd.datifinanziari.TabFragment10DatiFinanziari;
import it.drd.genclienti.DLock;
import it.drd.genclienti.DatiFinanziari;
import it.drd.genclienti.Tipologia;
import it.drd.genclienti.posizioneGps;
import it.drd.sedisecondarie.TabFragment11SediSecondarie;
import android.widget.EditText;

@RunWith(RobolectricTestRunner.class)
public class CardExtrasJobsTest {

    @After
    public void sblocca() {
        // DLock.isLocked is a static flag, so it lives for the whole JVM; resetting it after every
        // test keeps one test's lock state out of the next.
        DLock.isLocked = false;
    }

    /**
     * Opens a new DataSource on the Robolectric application; every caller closes it before it
     * drives the UI or reads again.
     */
    private static DataSource db() {
        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        return ds;
    }

    private static My_place_main_activity avvia() {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // whatever start-up posted to the main looper, before the test touches any view.
        My_place_main_activity a = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static TabFragment3 scheda(My_place_main_activity a) {
        // With no name, the first list row is used, without switching tabs.
        return scheda(a, null);
    }

    /** From the client list (tab "Elenco" if nome is given): tap the first row or nome's row, "modifica" opens its card. */
    private static TabFragment3 scheda(My_place_main_activity a, String nome) {
        // The action bar's tab 0 is selected only when a name is given, so the search below runs
        // on the client list.
        if (nome != null) a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(0));
        ShadowLooper.idleMainLooper();
        ListView clienti = (ListView) a.findViewById(android.R.id.list);
        int r = 0;
        while (nome != null && !nome.equals(((posizioneGps) clienti.getItemAtPosition(r)).getpNome())) r++;
        clienti.performItemClick(clienti.getChildAt(r), r, clienti.getAdapter().getItemId(r));
        ShadowLooper.idleMainLooper();
        // clickOnItem toggles or picks by position: item 1 of the row menu is the entry that opens
        // the card.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        Fragment fr3 = a.getSupportFragmentManager().findFragmentByTag("FR3");
        assertNotNull(fr3);
        // The card is a child fragment of the fragment tagged "FR3", so it is found among that
        // fragment's children; the first TabFragment3 found is returned.
        for (Fragment f : fr3.getChildFragmentManager().getFragments()) {
            if (f instanceof TabFragment3) return (TabFragment3) f;
        }
        throw new AssertionError("no card");
    }

    /** The client name shown in the card's header. */
    private static String nome(TabFragment3 card) {
        // Starts at the financial-data button and walks up the parents until an ancestor's subtree
        // holds the name field; that field shows which client the card is showing.
        android.view.View v = card.bttdatifinanziari;
        while (v.findViewById(R.id.RHedtnome) == null) v = (android.view.View) v.getParent();
        return ((EditText) v.findViewById(R.id.RHedtnome)).getText().toString();
    }

    private static void bottone(int which) {
        // which is one of the DialogInterface.BUTTON_* constants; the idle lets the click's
        // effects run before the caller checks them.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void attendi(Callable<Boolean> fatto) throws Exception {
        // Polls the condition for up to 20000 ms, sleeping 30 ms and idling the main looper
        // between checks. Work done off the main thread can post its result back this way. Fails
        // with "timeout" once the deadline passes. Example: a condition that turns true after
        // three checks returns after about 90 ms.
        long fine = System.currentTimeMillis() + 20000;
        while (!fatto.call()) {
            assertTrue("timeout", System.currentTimeMillis() < fine);
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Card, PDF button, sections client + contacts + activities; the PDF holds them; open and share. */
    @Test
    public void clientSheetPdfWrittenThenOpenedAndShared() throws Exception {
        DataSource ds = db();
        // The name contains " & ", which the expected file name below spells as three underscores:
        // the space, the ampersand and the space each become "_".
        long id = DataSourceTest.cliente(ds, 1, "Rossi & Figli", System.currentTimeMillis(), 45, 9, "Milano", "02 555");
        ds.addreferente(id, "Mario", "Bianchi", "Acquisti", "", "0212", "", "333", "m@b.it", null);
        ds.addattivita(id, -1, -1, System.currentTimeMillis(), 0, "Visita di prova", 1, 2, "");
        ds.close();

        My_place_main_activity a = avvia();
        TabFragment3 card = scheda(a);
        card.getView().findViewById(R.id.bttesportapdf).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog scelta = ShadowAlertDialog.getLatestAlertDialog();
        ListView voci = scelta.getListView();
        // clickOnItem toggles a checkbox, so each of items 0 to 2 is clicked only when unchecked
        // and items 3 and 4 only when checked. This leaves exactly the first three sections
        // selected, whatever the dialog's defaults are.
        for (int i = 0; i < 3; i++) {
            if (!voci.isItemChecked(i)) shadowOf(scelta).clickOnItem(i);
        }
        if (voci.isItemChecked(3)) shadowOf(scelta).clickOnItem(3);
        if (voci.isItemChecked(4)) shadowOf(scelta).clickOnItem(4);
        final File pdf = new File(Environment.getExternalStorageDirectory(), "mycustomer/Rossi___Figli.pdf");
        // The old file is removed first, so exists() below can only pass if this run wrote the
        // file.
        pdf.delete();
        bottone(DialogInterface.BUTTON_POSITIVE);
        // The export's result dialog shows a visible neutral button only once it is ready. The
        // test waits for that, so it knows the file is complete.
        attendi(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && d.getButton(DialogInterface.BUTTON_NEUTRAL) != null
                        && d.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == android.view.View.VISIBLE;
            }
        });
        assertTrue(pdf.exists());
        String testo;
        // PDFBox extracts the document's text. The document is closed in finally, so the file is
        // released even if extraction throws.
        PDDocument doc = PDDocument.load(pdf);
        try {
            testo = new PDFTextStripper().getText(doc);
        } finally {
            doc.close();
        }
        assertTrue(testo, testo.contains("Rossi & Figli"));
        assertTrue(testo, testo.contains("Milano"));
        assertTrue(testo, testo.contains("Bianchi"));
        assertTrue(testo, testo.contains("Visita di prova"));

        // The positive button of the result dialog opens the file. The test expects an ACTION_VIEW
        // intent with the file's path and the "application/pdf" type.
        bottone(DialogInterface.BUTTON_POSITIVE);
        Intent apri = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apri.getAction());
        assertEquals(pdf.getAbsolutePath(), apri.getData().getPath());
        assertEquals("application/pdf", apri.getType());

        // again, then share
        card.getView().findViewById(R.id.bttesportapdf).performClick();
        ShadowLooper.idleMainLooper();
        // The section choices are not touched here; the export is confirmed again straight away,
        // and the neutral button of the new result dialog is used.
        bottone(DialogInterface.BUTTON_POSITIVE);
        attendi(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && d.getButton(DialogInterface.BUTTON_NEUTRAL) != null
                        && d.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility() == android.view.View.VISIBLE;
            }
        });
        bottone(DialogInterface.BUTTON_NEUTRAL);
        // Sharing goes through a chooser: the ACTION_SEND intent inside it carries the PDF as
        // EXTRA_STREAM.
        Intent scelta2 = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, scelta2.getAction());
        Intent condividi = scelta2.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, condividi.getAction());
        assertEquals(pdf.getAbsolutePath(), ((android.net.Uri) condividi.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** Card, financial data, add then edit; one row, updated. */
    @Test
    public void financialDataAddedThenEdited() {
        DataSource ds = db();
        long id = DataSourceTest.cliente(ds, 1, "Rossi", System.currentTimeMillis(), 45, 9, "Milano", "02");
        // A second client is seeded so the end of the test can show that the financial data is
        // kept per client.
        long bianchi = DataSourceTest.cliente(ds, 1, "Bianchi", System.currentTimeMillis(), 45, 9, "Milano", "03");
        ds.close();
        My_place_main_activity a = avvia();
        scheda(a, "Rossi").bttdatifinanziari.performClick();
        ShadowLooper.idleMainLooper();
        TabFragment10DatiFinanziari f = (TabFragment10DatiFinanziari) a.getSupportFragmentManager().findFragmentByTag("FR10DATI");
        assertNotNull(f);
        MainScreenJobsTest.copre(f.getView());
        f.getView().findViewById(R.id.bttAddDati).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edtdatiPIVA)).setText("IT01234567890");
        ((EditText) d.findViewById(R.id.edtdatiiban)).setText("IT60X0542811101000000123456");
        // Saving writes the record and also refreshes the fragment's P.IVA text, which both
        // assertions below check.
        bottone(DialogInterface.BUTTON_POSITIVE);
        ds = db();
        DatiFinanziari dati = ds.getDatiFInaziari(id);
        ds.close();
        assertEquals("IT01234567890", dati.getpIVA());
        assertEquals("IT01234567890", f.txtPiva.getText().toString());

        f.getView().findViewById(R.id.bttAddDati).performClick();
        ShadowLooper.idleMainLooper();
        d = ShadowAlertDialog.getLatestAlertDialog();
        // The second press of the add button opens the dialog prefilled with the stored values, so
        // this save edits the record.
        assertEquals("IT01234567890", ((EditText) d.findViewById(R.id.edtdatiPIVA)).getText().toString());
        ((EditText) d.findViewById(R.id.edtdatinomebanca)).setText("Banca Prova");
        bottone(DialogInterface.BUTTON_POSITIVE);
        ds = db();
        DatiFinanziari dopo = ds.getDatiFInaziari(id);
        ds.close();
        // The same id before and after shows the record was updated in place, not added again. The
        // IBAN, not retyped, is kept.
        assertEquals(dati.getIdDatoFiscale(), dopo.getIdDatoFiscale());
        assertEquals("Banca Prova", dopo.getNomeBanca());
        assertEquals("IT60X0542811101000000123456", dopo.getCodiceIBAN());

        // tab "Elenco", another client: its card, then its own (empty) financial data, saved to it
        TabFragment3 card = scheda(a, "Bianchi");
        assertEquals("Bianchi", nome(card));
        card.bttdatifinanziari.performClick();
        ShadowLooper.idleMainLooper();
        f = (TabFragment10DatiFinanziari) a.getSupportFragmentManager().findFragmentByTag("FR10DATI");
        // An empty P.IVA shows that the fragment reloaded for the second client rather than
        // reusing the first one's data.
        assertEquals("", f.txtPiva.getText().toString());
        f.getView().findViewById(R.id.bttAddDati).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtdatiPIVA)).setText("IT999");
        bottone(DialogInterface.BUTTON_POSITIVE);
        ds = db();
        assertEquals("IT999", ds.getDatiFInaziari(bianchi).getpIVA());
        // The second client's save leaves the first client's P.IVA unchanged.
        assertEquals("IT01234567890", ds.getDatiFInaziari(id).getpIVA());
        ds.close();
    }

    /** Card, secondary sites: add with typed coordinates, edit, delete, show on the map. */
    @Test
    public void secondarySitesAddEditDeleteAndMap() {
        DataSource ds = db();
        // The client is stored with type 3 through the long positional form of addCliente.
        long id = ds.addCliente(3, "Rossi", System.currentTimeMillis(), 45, 9, "", "Via Roma 1", "Milano", 0f, 0, null, "", "",
                "02", "", "", "Italia", 0, 0, 100, "", "", "", "", 0, 0, 0, "", "", "", "", "", "");
        // A pre-existing site, linked to the client through setpSpare2(id) and given the client's
        // type 3.
        posizioneGps vecchia = new posizioneGps();
        vecchia.setpnome("Deposito Pavia");
        vecchia.setpSpare2(id);
        vecchia.setpTipo(3);
        ds.addSedeSecondaria(vecchia);
        long neri = DataSourceTest.cliente(ds, 1, "Neri", System.currentTimeMillis(), 45, 9, "Milano", "04");
        ds.close();
        // Fine location is granted before the activity starts; the site's save goes through a
        // coordinates chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        My_place_main_activity a = avvia();
        scheda(a, "Rossi").bttsedisecondarie.performClick();
        ShadowLooper.idleMainLooper();
        TabFragment11SediSecondarie f = (TabFragment11SediSecondarie) a.getSupportFragmentManager().findFragmentByTag("FR11SEDI");
        assertNotNull(f);
        MainScreenJobsTest.copre(f.getView());
        ListView lista = f.getListView();
        // Only the pre-existing site is listed at first.
        assertEquals(1, lista.getAdapter().getCount());

        f.getView().findViewById(R.id.bttAddDati).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.RHedtnome)).setText("Filiale Torino");
        ((EditText) d.findViewById(R.id.RHedtcitta)).setText("Torino");
        ((EditText) d.findViewById(R.id.RHedtlati)).setText("45.07");
        ((EditText) d.findViewById(R.id.RHedtlongi)).setText("7.68");
        ((EditText) d.findViewById(R.id.RHedtfax)).setText("011 555");
        bottone(DialogInterface.BUTTON_POSITIVE);
        // After the save, a chooser asks where the coordinates come from; item 2 keeps the typed
        // ones.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // typed coordinates
        ShadowLooper.idleMainLooper();
        assertEquals(2, lista.getAdapter().getCount());
        // The adapter builds the view of row 1 so the stored fax can be read as it is shown.
        assertEquals("011 555", ((android.widget.TextView) lista.getAdapter().getView(1, null, lista).findViewById(R.id.RHedtfax)).getText().toString());
        ds = db();
        posizioneGps sede = null;
        // The new site is found by its city, since the pre-existing site has no city set.
        for (posizioneGps s : ds.getSediSecondarieCliente(id)) if (s.getpCitta() != null && s.getpCitta().equals("Torino")) sede = s;
        ds.close();
        assertNotNull(sede);
        // The new site takes the client's type 3, and the typed "45.07" is parsed as 45.07.
        assertEquals(3, sede.getpTipo());
        assertEquals(45.07, sede.getpLatitudine(), 1e-9);

        // edit the new site (sorted by name: Deposito, Filiale)
        lista.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Filiale Torino", ((EditText) d.findViewById(R.id.RHedtnome)).getText().toString());
        ((EditText) d.findViewById(R.id.RHedtnome)).setText("Filiale Torino Nord");
        bottone(DialogInterface.BUTTON_POSITIVE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();

        // delete the old one
        lista.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        bottone(DialogInterface.BUTTON_POSITIVE);
        ds = db();
        java.util.List<posizioneGps> sedi = ds.getSediSecondarieCliente(id);
        ds.close();
        assertEquals(1, sedi.size());
        assertEquals("Filiale Torino Nord", sedi.get(0).getpNome());
        // The remaining site keeps the id it had before its edit, so the edit updated the row
        // rather than adding another.
        assertEquals(sede.getpId(), sedi.get(0).getpId());
        assertEquals(1, lista.getAdapter().getCount());

        // map button of the row
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.bttSediSecVaiAMappa).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, a.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals("45.07", android.preference.PreferenceManager.getDefaultSharedPreferences(a).getString("latitudine", ""));

        // tab "Elenco", another client: its card and its own sites; a new site goes to it
        TabFragment3 card = scheda(a, "Neri");
        assertEquals("Neri", nome(card));
        card.bttsedisecondarie.performClick();
        ShadowLooper.idleMainLooper();
        f = (TabFragment11SediSecondarie) a.getSupportFragmentManager().findFragmentByTag("FR11SEDI");
        // The second client starts with no sites, so the list was reloaded for it.
        assertEquals(0, f.getListView().getAdapter().getCount());
        f.getView().findViewById(R.id.bttAddDati).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.RHedtnome)).setText("Sede Neri");
        bottone(DialogInterface.BUTTON_POSITIVE);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        ds = db();
        // The new site is attached to the second client only; the first client still has its one
        // site.
        assertEquals(1, ds.getSediSecondarieCliente(neri).size());
        assertEquals(1, ds.getSediSecondarieCliente(id).size());
        ds.close();
    }

    private static Data_tipologia tipologie(My_place_main_activity a) {
        // Drawer item 4 starts the types screen. Robolectric only records the intent, so the test
        // builds that activity from it.
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 4, 4);
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Data_tipologia.class.getName(), i.getComponent().getClassName());
        Data_tipologia t = Robolectric.buildActivity(Data_tipologia.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        return t;
    }

    private static int riga(Data_tipologia t, String nome) {
        // Returns the index of the type whose description equals nome. An absent name throws an
        // AssertionError carrying that name.
        for (int i = 0; i < t.elencotiplogia.size(); i++) {
            if (t.elencotiplogia.get(i).getpDescrizioneTipologia().equals(nome)) return i;
        }
        throw new AssertionError(nome);
    }

    private static void menuTipo(Data_tipologia t, String nome, int voce) {
        int r = riga(t, nome);
        // Taps the type's row, then picks entry voce of the menu that opens.
        t.listView1.performItemClick(null, r, r);
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(voce);
        ShadowLooper.idleMainLooper();
    }

    private static Tipologia tipo(String nome) {
        // Reads the type straight from the database, so the checks do not depend on the screen's
        // list. The connection is closed in finally, also on the early return; null means no type
        // has that name.
        DataSource ds = db();
        try {
            for (Tipologia t : ds.getAlltipologia()) if (t.getpDescrizioneTipologia().equals(nome)) return t;
            return null;
        } finally {
            ds.close();
        }
    }

    /** Types: empty name refused, add, rename, colour, move clients, "already customer", delete with clients. */
    @Test
    public void clientTypes() throws Exception {
        DataSource ds = db();
        long rossi = DataSourceTest.cliente(ds, 1, "Rossi", System.currentTimeMillis(), 45, 9, "Milano", "02");
        long bianchi = DataSourceTest.cliente(ds, 1, "Bianchi", System.currentTimeMillis(), 45, 9, "Torino", "011");
        ds.close();
        My_place_main_activity a = avvia();
        final Data_tipologia t = tipologie(a);
        // A new database holds exactly one type; its name is read rather than assumed.
        assertEquals(1, t.elencotiplogia.size());
        String iniziale = t.elencotiplogia.get(0).getpDescrizioneTipologia();

        EditText nuovo = (EditText) t.findViewById(R.id.edtaddtipo);
        // With an empty name nothing is added; the refusal shows up as the field's hint.
        t.findViewById(R.id.bttaddtipo).performClick();
        assertEquals(1, t.elencotiplogia.size());
        assertEquals(t.getString(R.string.Tipologianonvalida), nuovo.getHint().toString());
        nuovo.setText("Grossisti");
        t.findViewById(R.id.bttaddtipo).performClick();
        assertEquals(2, t.elencotiplogia.size());

        menuTipo(t, "Grossisti", 0); // rename
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edt_info_dialognome)).setText("Ingrosso");
        bottone(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(tipo("Ingrosso"));
        // riga throws if the screen's list did not take the new name.
        riga(t, "Ingrosso");

        // colour: touch the ring at 0 degrees (red), then the centre to confirm
        int r = riga(t, "Ingrosso");
        android.view.View vistaRiga = t.listView1.getAdapter().getView(r, null, t.listView1);
        vistaRiga.findViewById(R.id.bttcolor).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The colour picker is the first child of the dialog's content frame, and the touches are
        // dispatched to it directly.
        android.view.View ruota = ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Touch points are in dp times density. Example: at density 1.5 the ring point (184, 100)
        // becomes (276, 150) px and the centre (100, 150) px.
        float dens = t.getResources().getDisplayMetrics().density;
        tocco(ruota, android.view.MotionEvent.ACTION_DOWN, 184 * dens, 100 * dens);
        tocco(ruota, android.view.MotionEvent.ACTION_UP, 184 * dens, 100 * dens);
        tocco(ruota, android.view.MotionEvent.ACTION_DOWN, 100 * dens, 100 * dens);
        tocco(ruota, android.view.MotionEvent.ACTION_UP, 100 * dens, 100 * dens);
        ShadowLooper.idleMainLooper();
        // The stored colour must be exactly opaque red, and the picker must have closed after the
        // centre touch.
        assertEquals(0xFFFF0000, tipo("Ingrosso").getpColoreTipologia());
        assertFalse(picker.isShowing());

        // move the clients of the initial type to "Ingrosso"
        menuTipo(t, iniziale, 1);
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.Spinner) d.findViewById(R.id.spndlgtipolonew)).setSelection(riga(t, "Ingrosso"));
        bottone(DialogInterface.BUTTON_POSITIVE);
        long ingrosso = tipo("Ingrosso").getpIdTipologia();
        ds = db();
        assertEquals(ingrosso, ds.getCliente(rossi).getpTipo());
        assertEquals(ingrosso, ds.getCliente(bianchi).getpTipo());
        ds.close();

        // "already customer" for the type
        menuTipo(t, "Ingrosso", 2);
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.Spinner) d.findViewById(R.id.spnTipoSino)).setSelection(0);
        bottone(DialogInterface.BUTTON_POSITIVE);
        ds = db();
        assertEquals(1, ds.getCliente(rossi).getpSpare1());
        ds.close();

        // delete the type with its clients
        menuTipo(t, "Ingrosso", 3);
        bottone(DialogInterface.BUTTON_POSITIVE);
        // The deletion completes asynchronously, so the test polls until only one type is left in
        // the list. Both clients must then be gone with it.
        attendi(new Callable<Boolean>() {
            public Boolean call() {
                return t.elencotiplogia.size() == 1;
            }
        });
        assertEquals(null, tipo("Ingrosso"));
        ds = db();
        assertEquals(null, ds.getCliente(rossi));
        assertEquals(null, ds.getCliente(bianchi));
        ds.close();
    }

    private static void tocco(android.view.View v, int azione, float x, float y) {
        // downTime and eventTime are both 0 and metaState is 0; the event is recycled after
        // dispatch, as obtain() requires.
        android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, azione, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Settings: free-field labels and activity type names; the card and the activity form show them. */
    @Test
    public void userFieldLabelsAndActivityTypes() {
        DataSource ds = db();
        DataSourceTest.cliente(ds, 1, "Rossi", System.currentTimeMillis(), 45, 9, "Milano", "02");
        ds.close();
        // The controller is kept so the main activity can be paused while the settings screens
        // run, then resumed.
        org.robolectric.android.controller.ActivityController<My_place_main_activity> c =
                Robolectric.buildActivity(My_place_main_activity.class).setup();
        My_place_main_activity a = c.get();
        ShadowLooper.idleMainLooper();
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        // Drawer item 1 starts the settings screen; the captured intent is used to build it.
        drawer.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(a).getNextStartedActivity();
        c.pause();
        UserSettingActivity_main s = Robolectric.buildActivity(UserSettingActivity_main.class, i).setup().get();

        android.preference.Preference p = s.findPreference("campiutente");
        // The preference's click listener is called directly; the activity it starts is built from
        // the intent it records.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        DefinizioneCampiUtente campi = Robolectric.buildActivity(DefinizioneCampiUtente.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        campi.edtFree1.setText("Partita IVA");
        campi.chkFree1.setChecked(true);
        campi.edtFree2.setText("Agente");
        campi.chkFree2.setChecked(false);
        campi.edtFree5.setText("Zona");
        // Saving finishes the screen and fills the static DGen.hashProprieta, keyed by field
        // number 1 to 8. An unchecked box is stored as false.
        campi.bttSave.performClick();
        assertTrue(campi.isFinishing());
        assertEquals("Partita IVA", DGen.hashProprieta.get(1).getpTxtProprieta());
        assertFalse(DGen.hashProprieta.get(2).getpBooProprieta());
        assertEquals("Zona", DGen.hashProprieta.get(5).getpTxtProprieta());

        p = s.findPreference("tipoattivita");
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        DefinizioneTipoAttivita tipi = Robolectric.buildActivity(DefinizioneTipoAttivita.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        tipi.edtFree2.setText("Chiamata");
        // The name typed in edtFree2 becomes item 1 of the activity-type spinner checked at the
        // end.
        tipi.bttSave.performClick();
        assertTrue(tipi.isFinishing());

        // Resuming the main activity lets it reload the labels, which the card then shows.
        c.resume();
        ShadowLooper.idleMainLooper();
        TabFragment3 card = scheda(a);
        assertEquals("Partita IVA", card.txtfree1.getText().toString());
        assertEquals("Zona", card.txtfree5.getText().toString());

        // the activity form of the list row menu offers the new type name
        ListView clienti = (ListView) a.findViewById(android.R.id.list);
        a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(0));
        ShadowLooper.idleMainLooper();
        // The list view is looked up again after the tab switch, since the tab change may replace
        // it.
        clienti = (ListView) a.findViewById(android.R.id.list);
        clienti.performItemClick(null, 0, clienti.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        // Item 2 of the row menu opens the activity form, whose type spinner must offer the new
        // name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        android.widget.Spinner spn = (android.widget.Spinner) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spntipoattivita);
        assertEquals("Chiamata", spn.getAdapter().getItem(1));
    }
}
