/*
 * Robolectric tests for the two statistics screens: each test seeds the app database through
 * DataSource, then drives the real UI. The path is: open the launcher, tap a drawer entry, press
 * the fragment's statistics button, and build the StatisticheNuove activity from the intent that
 * press recorded. The tests then find the sliding-tab group by tag and check its table tab and
 * chart tab, the detail activity, and the Excel and PDF files the exports write, read back with
 * jxl and PDFBox. Every seeded date is relative to the current year, and one system property is
 * set before each test and cleared after it.
 */
package it.drd.statistiche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.My_place_main_activity;
import it.drd.uuultimatemyplace.R;
import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class StatisticsJobsTest {

    /**
     * Robolectric's spinner calls the listener on every setSelection, even for the position already
     * selected, and the statistics table and chart re-select each other's position for ever. This
     * switch keeps Android's behaviour: the listener runs on layout, when the selection changed.
     */
    @Before
    public void spinnerComeSulTelefono() {
        // Set before each test body, so it is in place before any spinner in the built activities
        // is created.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void ripristina() {
        // System properties are shared by the whole JVM, so clearing it keeps the setting from
        // reaching later test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Read once when the class loads; seeded dates are built from it, so the expected year columns
     * and sheet names hold in any calendar year.
     */
    private static final int Y = Calendar.getInstance().get(Calendar.YEAR);

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * clear() zeroes every field, including seconds and milliseconds, and the month is shifted to
     * Calendar's 0-based form. For example, data(Y, 3, 15) gives 15 March of Y at 12:00:00.000
     * local time, and noon keeps a small time-zone shift from moving the day.
     */
    private static long data(int anno, int mese, int giorno) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(anno, mese - 1, giorno, 12, 0);
        return c.getTimeInMillis();
    }

    private static long cliente(DataSource ds, String nome) {
        // Returns the id from addCliente, which the tests pass as the owner of each offer or
        // activity. Only the name varies between calls.
        return ds.addCliente(1, nome, 1000, 45, 9, "", "Via Roma 1", "Milano", 0f, 0, null, "", "", "02",
                "", "", "Italia", 0, 0, 100, "", "", "", "", 0, 0, 0, "", "", "", "", "", "");
    }

    private static String num(double d) {
        // Expected texts go through the same formatter the screens use, so separators follow the
        // test locale instead of being hard-coded.
        return DGen.stampaNumeroLocale(ctx(), d, 0);
    }

    private static void idle() {
        // A task run in one pass can post further tasks, so several passes drain such chains
        // before the test reads the UI.
        for (int i = 0; i < 3; i++) ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /** Starts the launcher, taps drawer item pos and the statistics button btt of the fragment tag. */
    private static FragmentActivity statistiche(int pos, String tag, int btt) {
        My_place_main_activity a = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        idle();
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        // The row view is made fresh by the adapter, and the position doubles as the row id.
        drawer.performItemClick(drawer.getAdapter().getView(pos, null, drawer), pos, pos);
        idle();
        // Commits the fragment transaction started by the drawer click, so findFragmentByTag below
        // can see it.
        a.getSupportFragmentManager().executePendingTransactions();
        idle();
        Fragment fr = a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(fr);
        fr.getView().findViewById(btt).performClick();
        // Robolectric only records the started intent without launching it, so the statistics
        // activity is built from that intent just below.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(StatisticheNuove.class.getName(), i.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check, not only a wrong value.
        assertEquals(-2, i.getLongExtra("idCliente", 0));
        FragmentActivity s = Robolectric.buildActivity(StatisticheNuove.class, i).setup().get();
        idle();
        return s;
    }

    private static List<Fragment> schede(FragmentActivity s, String tag) {
        // The tag selects which statistics group is checked: "0_1" for offers, "1_1" for
        // activities.
        SlidingTabsGroup g = (SlidingTabsGroup) s.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(g);
        List<Fragment> l = new ArrayList<Fragment>(g.getChildFragmentManager().getFragments());
        // The tests take index 0 as the table tab and index 1 as the chart tab.
        assertEquals(2, l.size());
        return l;
    }

    private static String testo(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static XYSeries serie(XYPlot plot, String titolo) {
        // Linear search by title; series titles are year numbers or activity type names.
        for (Object o : plot.getRegistry().getSeriesList()) {
            XYSeries s = (XYSeries) o;
            if (titolo.equals(s.getTitle())) return s;
        }
        fail("no series " + titolo);
        // Never reached, because fail throws; the return is needed only for the compiler.
        return null;
    }

    private static AlertDialog attendiDialogo(String titolo) throws Exception {
        // Waits by wall-clock time because the exports finish off the test thread; the deadline is
        // 30 seconds.
        long fine = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Returns only the newest dialog, and only when it is showing and has the wanted
            // title.
            if (d != null && d.isShowing() && titolo.equals(shadowOf(d).getTitle().toString())) return d;
            if (System.currentTimeMillis() > fine) fail("no dialog " + titolo);
            // Sleeping lets the background export progress between drains of the UI queue.
            Thread.sleep(50);
        }
    }

    // Offer statistics
    @Test
    public void offerStatistics_tableChartMonthAndExcel() throws Exception {
        DataSource ds = new DataSource(ctx());
        ds.open();
        long rossi = cliente(ds, "Rossi");
        long bianchi = cliente(ds, "Bianchi");
        // Amounts and dates give the yearly totals checked below: 300 two years ago, 700 last
        // year, and 1000 this year. The 400 and 200 offers differ from the 1000 one only in the
        // seventh argument.
        ds.addOfferta(rossi, 1, "Impianto", 1000, data(Y, 3, 1), data(Y, 3, 15), 100, false, "", "", -1, "");
        ds.addOfferta(bianchi, 2, "Ampliamento", 400, data(Y, 3, 1), data(Y, 3, 20), 50, false, "", "", -1, "");
        ds.addOfferta(bianchi, 3, "Perso", 200, data(Y, 3, 1), data(Y, 3, 25), 0, false, "", "", -1, "");
        ds.addOfferta(rossi, 4, "Manutenzione", 700, data(Y - 1, 5, 1), data(Y - 1, 5, 10), 100, false, "", "", -1, "");
        ds.addOfferta(bianchi, 5, "Fornitura", 300, data(Y - 2, 1, 1), data(Y - 2, 1, 10), 100, false, "", "", -1, "");
        ds.close();

        FragmentActivity s = statistiche(7, "FR8", R.id.offbttStatistiche);
        List<Fragment> schede = schede(s, "0_1");
        View tab = schede.get(0).getView();
        ListView mesi = (ListView) tab.findViewById(R.id.liststatoff);
        XYPlot plot = (XYPlot) schede.get(1).getView().findViewById(R.id.mySimpleXYPlot);

        // won offers, three years
        assertEquals(12, mesi.getAdapter().getCount());
        // Boxes 1 to 3 hold the oldest year to the current year.
        assertEquals(num(300), testo(tab, R.id.txtstattoty1));
        assertEquals(num(700), testo(tab, R.id.txtstattoty2));
        assertEquals(num(1000), testo(tab, R.id.txtstattoty3));
        // Row index 2 is March, because the list is 0-based.
        View marzo = mesi.getAdapter().getView(2, null, mesi);
        assertEquals(num(1000), testo(marzo, R.id.txtadapter_offstat_2015));
        // One series per year, titled by the year. The X index is the 0-based month, so 2 is March
        // and 4 is May.
        assertEquals(3, plot.getRegistry().size());
        assertEquals(1000.0, serie(plot, "" + Y).getY(2).doubleValue(), 1e-6);
        assertEquals(700.0, serie(plot, "" + (Y - 1)).getY(4).doubleValue(), 1e-6);
        assertTrue(plot.getGraph().isLineLabelEnabled(XYGraphWidget.Edge.LEFT)); // amounts
        assertTrue(plot.getGraph().isLineLabelEnabled(XYGraphWidget.Edge.BOTTOM)); // months

        // weighted forecast, then full forecast: table and chart follow
        Spinner scelta = (Spinner) tab.findViewById(R.id.spnstatoff);
        // The listener runs on the next layout, so idle() is needed before reading the results.
        scelta.setSelection(1);
        idle();
        // 1200 is 1000 plus half of 400. At 1400 below, the 400 offer counts in full, and the 200
        // offer adds nothing to either total.
        assertEquals(num(1200), testo(tab, R.id.txtstattoty3));
        assertEquals(1200.0, serie(plot, "" + Y).getY(2).doubleValue(), 1e-6);
        scelta.setSelection(2);
        idle();
        assertEquals(num(1400), testo(tab, R.id.txtstattoty3));
        assertEquals(1400.0, serie(plot, "" + Y).getY(2).doubleValue(), 1e-6);
        // Restored so later checks, the detail list and the export again see the 1000 value.
        scelta.setSelection(0);
        idle();

        // chart type: bars, saved in the preferences
        schede.get(1).getView().findViewById(R.id.bttsetting).performClick();
        AlertDialog tipo = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 has to be picked before the positive button, which stores the choice as
        // tipoGrafico.
        shadowOf(tipo).clickOnItem(1);
        tipo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(ctx()).getInt("tipoGrafico", 0));
        assertNotNull(plot.getRenderer(StatisticheOfferteMensiliFragmentGrafico.MyBarRenderer.class));
        // Changing the renderer keeps the data: March is still 1000.
        assertEquals(1000.0, serie(plot, "" + Y).getY(2).doubleValue(), 1e-6);

        // the offers of March
        mesi.performItemClick(marzo, 2, 2);
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(StatisticheOfferteDettagli.class.getName(), i.getComponent().getClassName());
        // The intent carries the month 1-based: list position 2 becomes 3.
        assertEquals(3, i.getIntExtra("mese", 0));
        Activity det = Robolectric.buildActivity(StatisticheOfferteDettagli.class, i).setup().get();
        idle();
        ListView offerte = (ListView) det.findViewById(R.id.liststatoff);
        // Three offers are dated in March of this year, but only one is listed.
        assertEquals(1, offerte.getAdapter().getCount());
        assertEquals("Impianto", ((it.drd.genclienti.Offerta) offerte.getAdapter().getItem(0)).getpDescrizioneOfferta());

        // Excel export, read back
        tab.findViewById(R.id.bttesporta_report_offertexls).performClick();
        // The dialog's appearance is taken as the sign that the file is written.
        attendiDialogo(s.getString(R.string.xls_DialogTitle));
        String[] nomi = s.getResources().getStringArray(R.array.statisticheoffertemensile);
        // The file name is the first entry of the monthly-offer array after normalisation, under
        // the Excel folder of external storage.
        File f = new File(Environment.getExternalStorageDirectory() + DExcelGrafico.PATHEXCEL, DGen.stringaNormalizzata(nomi[0]) + ".xls");
        Workbook w = Workbook.getWorkbook(f);
        Sheet riepilogo = w.getSheet(0);
        assertEquals(s.getResources().getStringArray(R.array.statisticheoffertexagente)[0], riepilogo.getName());
        // jxl takes column then row. Month m is on row m + 1, and this year sits in column 3, last
        // year in column 2, so May of last year is (2, 6).
        assertEquals("1000", riepilogo.getCell(3, 4).getContents()); // March, this year
        assertEquals("700", riepilogo.getCell(2, 6).getContents()); // May, last year
        Sheet anno = w.getSheet("" + Y);
        assertEquals(s.getString(R.string.expOffID), anno.getCell(0, 0).getContents());
        // A header row plus the single offer counted this year.
        assertEquals(2, anno.getRows());
        assertEquals("Rossi", anno.getCell(1, 1).getContents());
        assertEquals("1000", anno.getCell(3, 1).getContents());
        // Each year has its own sheet, named by the year number; column 2 holds the offer
        // description.
        assertEquals("Fornitura", w.getSheet("" + (Y - 2)).getCell(2, 1).getContents());
        w.close();
    }

    // Activity statistics
    @Test
    public void activityStatistics_tableChartPdfAndExcel() throws Exception {
        DataSource ds = new DataSource(ctx());
        ds.open();
        long rossi = cliente(ds, "Rossi");
        // done activities: type 0 other, 1 call, 2 visit, 3 mail
        ds.addattivita(rossi, -1, -1, data(Y, 2, 3), 0, "Chiamata 1", 1, 1, "");
        ds.addattivita(rossi, -1, -1, data(Y, 2, 4), 0, "Chiamata 2", 1, 1, "");
        ds.addattivita(rossi, -1, -1, data(Y, 2, 5), 0, "Visita", 1, 2, "");
        ds.addattivita(rossi, -1, -1, data(Y, 4, 5), 0, "Mail", 1, 3, "");
        ds.addattivita(rossi, -1, -1, data(Y, 4, 6), 0, "Altro", 1, 0, "");
        ds.addattivita(rossi, -1, -1, data(Y, 4, 7), 0, "Da fare", 0, 2, "");
        ds.addattivita(rossi, -1, -1, data(Y - 1, 6, 7), 0, "Visita vecchia", 1, 2, "");
        // Two years ago, all in March; mails reach the highest monthly count, which the Y-range
        // check below uses.
        for (int t : new int[] {0, 1, 1, 1, 3, 3, 3, 3}) ds.addattivita(rossi, -1, -1, data(Y - 2, 3, 1), 0, "Due anni fa", 1, t, "");
        ds.close();

        FragmentActivity s = statistiche(6, "FR7", R.id.bttattistats);
        List<Fragment> schede = schede(s, "1_1");
        View tab = schede.get(0).getView();
        XYPlot plot = (XYPlot) schede.get(1).getView().findViewById(R.id.mySimpleXYPlot);
        // Type names come from the app helper, so they match series titles and column headers in
        // any locale.
        String telefonata = DGen.restituisciTipoAttivita(ctx(), 1), visita = DGen.restituisciTipoAttivita(ctx(), 2);

        ListView mesi = (ListView) tab.findViewById(R.id.liststatatt);
        assertEquals(12, mesi.getAdapter().getCount());
        // Boxes 1 to 4 follow types 0 to 3. Visits show 1 although two were seeded this year,
        // because the one with 0 in the seventh argument is left out.
        assertEquals(telefonata, testo(tab, R.id.txtstatoffy2label));
        assertEquals("1", testo(tab, R.id.txtstattoty1));
        assertEquals("2", testo(tab, R.id.txtstattoty2));
        assertEquals("1", testo(tab, R.id.txtstattoty3));
        assertEquals("1", testo(tab, R.id.txtstattoty4));
        // chart: each series under its own activity type
        assertEquals(4, plot.getRegistry().size());
        // Index 1 is February: two calls and one visit.
        assertEquals(2, serie(plot, telefonata).getY(1).intValue());
        assertEquals(1, serie(plot, visita).getY(1).intValue());
        assertTrue(plot.getGraph().isLineLabelEnabled(XYGraphWidget.Edge.LEFT)); // counts
        assertTrue(plot.getGraph().isLineLabelEnabled(XYGraphWidget.Edge.BOTTOM)); // months

        // last year: table and chart follow the year spinner
        ((Spinner) tab.findViewById(R.id.spnstatatt)).setSelection(1);
        idle();
        assertEquals("0", testo(tab, R.id.txtstattoty2));
        assertEquals("1", testo(tab, R.id.txtstattoty3));
        // The old visit is dated June, index 5.
        assertEquals(1, serie(plot, visita).getY(5).intValue());
        // two years ago, March: 1 other, 3 calls, 4 mails; the chart's Y range covers the 4 mails
        ((Spinner) tab.findViewById(R.id.spnstatatt)).setSelection(2);
        idle();
        assertEquals(4, serie(plot, DGen.restituisciTipoAttivita(ctx(), 3)).getY(2).intValue());
        plot.calculateMinMaxVals(); // as drawing does
        // Strictly above 4, so the highest point lies inside the range, not on its edge.
        assertTrue(plot.getBounds().getMaxY().doubleValue() > 4);
        ((Spinner) tab.findViewById(R.id.spnstatatt)).setSelection(0);
        idle();

        // PDF, text checked
        tab.findViewById(R.id.bttesporta_report_pdfattivita).performClick();
        attendiDialogo(s.getString(R.string.xls_DialogTitle));
        // The PDF name replaces each non-word character with an underscore, unlike the Excel
        // names, which go through stringaNormalizzata.
        File pdf = new File(Environment.getExternalStorageDirectory() + "/mycustomer",
                s.getString(R.string.statisticheattivita).replaceAll("\\W", "_") + ".pdf");
        PDDocument doc = PDDocument.load(pdf);
        String t = new PDFTextStripper().getText(doc);
        // Closed before the checks; the extracted text is the assertion message, so a failure
        // shows what the file held.
        doc.close();
        assertTrue(t, t.contains(s.getString(R.string.statisticheattivita) + " " + Y));
        assertTrue(t, t.contains(telefonata));
        assertTrue(t, t.contains(s.getString(R.string.totale)));

        // Excel, read back
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tab.findViewById(R.id.bttesporta_report_attivitaxls).performClick();
        attendiDialogo(s.getString(R.string.xls_DialogTitle));
        File xls = new File(Environment.getExternalStorageDirectory() + DExcelGrafico.PATHEXCEL,
                DGen.stringaNormalizzata(s.getString(R.string.statisticheattivita)) + ".xls");
        Workbook w = Workbook.getWorkbook(xls);
        Sheet riepilogo = w.getSheet(0);
        // Row 1 holds the type names, with type t in column t + 1. February's data row is 3, so
        // calls are (2, 3) and visits are (3, 3).
        assertEquals(telefonata, riepilogo.getCell(2, 1).getContents());
        assertEquals("2", riepilogo.getCell(2, 3).getContents()); // February: calls
        assertEquals("1", riepilogo.getCell(3, 3).getContents()); // February: visits
        Sheet dettaglio = w.getSheet(1);
        assertEquals(6, dettaglio.getRows()); // header + 5 done activities of this year
        // Column 4 of the detail sheet holds the client name.
        assertEquals("Rossi", dettaglio.getCell(4, 1).getContents());
        w.close();
    }

    // Activity statistics: the Excel detail sheet has a header over each column
    @Test
    public void activityStatistics_excelDetailHeaders() throws Exception {
        // Seeds nothing, so only the header row of the detail sheet is checked.
        FragmentActivity s = statistiche(6, "FR7", R.id.bttattistats);
        schede(s, "1_1").get(0).getView().findViewById(R.id.bttesporta_report_attivitaxls).performClick();
        attendiDialogo(s.getString(R.string.xls_DialogTitle));
        File xls = new File(Environment.getExternalStorageDirectory() + DExcelGrafico.PATHEXCEL,
                DGen.stringaNormalizzata(s.getString(R.string.statisticheattivita)) + ".xls");
        Workbook w = Workbook.getWorkbook(xls);
        Sheet dettaglio = w.getSheet(1);
        assertEquals(s.getString(R.string.attivita), dettaglio.getCell(5, 0).getContents());
        assertEquals(s.getString(R.string.attivafatta), dettaglio.getCell(6, 0).getContents());
        w.close();
    }

    // Activity statistics: turning the device keeps one statistics group on screen
    @Test
    public void activityStatistics_rotationKeepsOneGroup() throws Exception {
        FragmentActivity s = statistiche(6, "FR7", R.id.bttattistats);
        // A second instance is built through a controller, because recreate() needs one and the
        // helper returns only the activity.
        ActivityController<StatisticheNuove> c = Robolectric.buildActivity(StatisticheNuove.class, s.getIntent()).setup();
        idle();
        // Destroys and rebuilds the activity with its saved state, so the fragment manager
        // restores the fragments it held.
        c.recreate();
        idle();
        int gruppi = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments())
            if ("1_1".equals(f.getTag())) gruppi++;
        // Exactly one: a count of 2 would mean the activity added a new group on top of the
        // restored one.
        assertEquals(1, gruppi);
    }
}
