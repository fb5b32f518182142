/*
 * Robolectric UI tests for the app's to-do list, each client's activity page, the offers list and
 * their PDF and .xls exports. Each test seeds the database through DataSource, starts the main
 * activity and moves through it as a user would: it taps list rows, picks items in choice dialogs
 * and presses dialog buttons. It then checks the stored rows, the intents the activity started, or
 * the exported files read back with PDFBox or jxl. Every UI step is followed by idling the main
 * looper so posted work and fragment changes finish before the next step. AsyncTask background
 * work stays queued until completa() runs it.
 */
package it.drd.uuultimatemyplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import android.os.Environment;
import android.widget.CheckBox;

import it.drd.genclienti.Attivita;

@RunWith(RobolectricTestRunner.class)
public class ActivityOfferJobsTest {

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000. The long literal makes products such
     * as 40 * GIORNO (3,456,000,000) long arithmetic, past the int limit of about 2.147e9.
     */
    private static final long GIORNO = 24L * 3600 * 1000;

    /** Background work of the AsyncTasks (PDF, Excel) runs only when the test says so. */
    private PausedExecutorService sfondo;

    /**
     * Runs before each test, so every test gets a fresh paused executor and no task queued by an
     * earlier test can run here.
     */
    @Before
    public void setUp() {
        sfondo = new PausedExecutorService();
        // Sends doInBackground of every AsyncTask into sfondo, so an export does nothing until
        // completa() calls runAll.
        ShadowPausedAsyncTask.overrideExecutor(sfondo);
    }

    /** Runs the pending AsyncTasks and their onPostExecute. */
    private void completa() {
        // The first idle lets the task get queued after a click. runAll then does the background
        // work. The second idle delivers onPostExecute, which is posted back to the main looper.
        // Without it the file could exist but the follow-up dialog would not be shown yet.
        ShadowLooper.idleMainLooper();
        sfondo.runAll();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Extracts all text of a generated PDF so tests can check with contains(). Try-with-resources
     * closes the document even when the stripper throws.
     */
    private static String testoPdf(File f) throws Exception {
        try (PDDocument doc = PDDocument.load(f)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    /** Opens the client's card from the client list (row tap, option "modifica"). */
    private static Fragment scheda(My_place_main_activity a, String nome) {
        // The client list is the fragment tagged FR1, and its rows are in the standard
        // android.R.id.list view.
        ListView clienti = (ListView) a.getSupportFragmentManager().findFragmentByTag("FR1").getView()
                .findViewById(android.R.id.list);
        // Linear search by exact name, with no bound of its own, so a client with that name must
        // be in the list. With "Verdi Snc" as the only client, pos stays 0.
        int pos = 0;
        while (!nome.equals(((it.drd.genclienti.posizioneGps) clienti.getAdapter().getItem(pos)).getpNome())) pos++;
        clic(clienti, pos);
        // The row tap opens a choice dialog, and item 1 is the option that opens the card.
        scelta(1);
        // Commits the pending replace at once so the card fragment can be found by its FR3 tag
        // right after.
        a.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        Fragment fr3 = a.getSupportFragmentManager().findFragmentByTag("FR3");
        assertNotNull(fr3);
        return fr3;
    }

    /**
     * Finds the first child fragment of the card that is an instance of cls. If no page of that
     * type is attached, it fails the test with the class name rather than returning null.
     */
    private static <T extends Fragment> T pagina(Fragment scheda, Class<T> cls) {
        for (Fragment f : scheda.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    @Test
    public void clientActivities_addWithAlarmEditRemindPdfDelete() throws Exception {
        DataSource ds = db();
        // Creates the client and returns its row id, which later calls use to read the client and
        // its activities back.
        long verdi = DataSourceTest.cliente(ds, 1, "Verdi Snc", 1000, 45, 9, "Como", "031");
        long ieri = System.currentTimeMillis() - 2 * GIORNO;
        // The values 1 and 2 after the text are read back as the done flag (getpFattaAttivita) and
        // the type (getpTipoAttivita), so this seeds a done visit two days ago.
        ds.addattivita(verdi, -1, -1, ieri, 0, "Visita iniziale", 1, 2, "");
        ds.close();

        My_place_main_activity a = avvia();
        TabFragment5 fr5 = pagina(scheda(a, "Verdi Snc"), TabFragment5.class);
        ListView lista = fr5.getListView();
        assertEquals(1, lista.getAdapter().getCount());

        // add, with a calendar alarm
        fr5.getView().findViewById(R.id.bttaddattivita).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edtattivitadialog)).setText("Telefonata");
        d.findViewById(R.id.chkallarme).performClick();
        // Saving with the alarm box ticked starts a calendar insert intent titled with the client
        // name. That intent is the next one recorded on the activity shadow.
        bottone(DialogInterface.BUTTON_POSITIVE);
        Intent allarme = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, allarme.getAction());
        assertEquals("Verdi Snc", allarme.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(2, lista.getAdapter().getCount());
        // The new activity, dated now, sorts above the seeded one from two days ago, so it is item
        // 0. It is saved done (flag 1) without the done box being touched.
        Attivita nuova = (Attivita) lista.getAdapter().getItem(0);
        assertEquals("Telefonata", nuova.getpDescrizioneAttivita());
        assertEquals(1, nuova.getpFattaAttivita());
        DataSource ds2 = db();
        // Saving a done activity moves the client's last-activity date to that activity's date. A
        // new DataSource is opened because the first one is closed.
        assertEquals(nuova.getpDataAttivita(), ds2.getCliente(verdi).getpDataAttivita());
        ds2.close();

        // edit
        clic(lista, 0);
        // Item 0 of the row's choice dialog is edit. The positive button below overwrites the
        // description of the same row id.
        scelta(0);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtattivitadialog)).setText("Telefonata ordine");
        bottone(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Telefonata ordine", attivita(nuova.getpIdAttivita()).getpDescrizioneAttivita());

        // reminder
        clic(lista, 0);
        // Item 1 is the reminder. Its calendar intent targets the events content URI and carries
        // the edited description.
        scelta(1);
        Intent cal = shadowOf(a).getNextStartedActivity();
        assertEquals(CalendarContract.Events.CONTENT_URI, cal.getData());
        assertTrue(cal.getStringExtra(CalendarContract.Events.DESCRIPTION).contains("Telefonata ordine"));

        // PDF of the activity
        clic(lista, 0);
        scelta(2);
        // Item 2 starts the PDF export as an AsyncTask, so the file exists only after completa().
        // The name is the client name with its space turned into an underscore: "Verdi Snc" gives
        // "Verdi_Snc.pdf".
        completa();
        File pdf = new File(Environment.getExternalStorageDirectory(), "mycustomer/Verdi_Snc.pdf");
        assertTrue(pdf.exists());
        String testo = testoPdf(pdf);
        assertTrue(testo, testo.contains("Verdi Snc"));
        assertTrue(testo, testo.contains("Telefonata ordine"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // open/share dialog

        // delete: the client's last activity goes back to the remaining one
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        clic(lista, 0);
        // Item 3 is delete, confirmed by the positive button of the following dialog.
        scelta(3);
        bottone(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, attivita(nuova.getpIdAttivita()));
        assertEquals(1, lista.getAdapter().getCount());
        DataSource ds3 = db();
        // With the new activity gone, the client's last-activity date falls back to the one left,
        // ieri, which was seeded done.
        assertEquals(ieri, ds3.getCliente(verdi).getpDataAttivita());
        ds3.close();

        // the card's "ATTIVITÀ ( )" button opens the client's activities; "save and add" on the
        // visit keeps its type
        pagina(a.getSupportFragmentManager().findFragmentByTag("FR3"), TabFragment3.class).bttattivita.performClick();
        ShadowLooper.idleMainLooper();
        TabFragment5 attivita = (TabFragment5) a.getSupportFragmentManager().findFragmentByTag("FR5");
        lista = attivita.getListView();
        assertEquals(1, lista.getAdapter().getCount());
        long visita = ((Attivita) lista.getAdapter().getItem(0)).getpIdAttivita();
        clic(lista, 0);
        scelta(0);
        // The neutral button is "save and add". The edited visit must still have type 2
        // afterwards, as seeded.
        bottone(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, attivita(visita).getpTipoAttivita());
    }

    @Test
    public void clientActivities_saveAndAddAfterAnEditListsTheEditedAndTheNewActivity() {
        DataSource ds = db();
        long verdi = DataSourceTest.cliente(ds, 1, "Verdi Snc", 1000, 45, 9, "Como", "031");
        ds.addattivita(verdi, -1, -1, System.currentTimeMillis() - GIORNO, 0, "Visita", 0, 2, "");
        ds.close();
        My_place_main_activity a = avvia();
        ListView lista = pagina(scheda(a, "Verdi Snc"), TabFragment5.class).getListView();
        // getView with a null convertView builds a fresh row, and its edit button opens the edit
        // dialog directly, with no choice dialog in between.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.btttadapteredit).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtattivitadialog)).setText("Visita fatta");
        // "Save and add" stores the edit and opens a second dialog for a new activity of the same
        // client. The positive button then saves that one.
        bottone(DialogInterface.BUTTON_NEUTRAL);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtattivitadialog)).setText("Richiamare");
        bottone(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, lista.getAdapter().getCount());
        // A TreeSet sorts the two descriptions, so the check does not depend on the list order of
        // the two rows.
        java.util.Set<String> testi = new java.util.TreeSet<String>();
        for (int i = 0; i < 2; i++) testi.add(((Attivita) lista.getAdapter().getItem(i)).getpDescrizioneAttivita());
        assertEquals("[Richiamare, Visita fatta]", testi.toString());
    }

    @Test
    public void clientActivities_alarmOfANewActivityIsOnTheChosenDay() {
        DataSource ds = db();
        DataSourceTest.cliente(ds, 1, "Verdi Snc", 1000, 45, 9, "Como", "031");
        ds.close();

        My_place_main_activity a = avvia();
        TabFragment5 fr5 = pagina(scheda(a, "Verdi Snc"), TabFragment5.class);
        fr5.getView().findViewById(R.id.bttaddattivita).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        long traTreGiorni = System.currentTimeMillis() + 3 * GIORNO;
        // Sets the dialog date three days ahead through the date picker dialog before ticking the
        // alarm.
        giorno(d.findViewById(R.id.txtattivitadataadialog), traTreGiorni);
        d.findViewById(R.id.chkallarme).performClick();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent allarme = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, allarme.getAction());
        java.util.Calendar atteso = java.util.Calendar.getInstance();
        atteso.setTimeInMillis(traTreGiorni);
        java.util.Calendar inizio = java.util.Calendar.getInstance();
        inizio.setTimeInMillis(allarme.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // Only the day of the year is compared, because the begin time's hour is not checked. The
        // alarm must fall on the chosen day, not on the day the test runs.
        assertEquals(atteso.get(java.util.Calendar.DAY_OF_YEAR), inizio.get(java.util.Calendar.DAY_OF_YEAR));
    }

    /**
     * Opens a DataSource on the Robolectric application. The caller must close it, and every test
     * closes it before the activity starts.
     */
    private static DataSource db() {
        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        return ds;
    }

    private static My_place_main_activity avvia() {
        // setup() takes the activity through create, start and resume and makes it visible. The
        // idle then runs work posted during startup, such as the first list load.
        My_place_main_activity a = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Opens drawer entry pos: position 6 gives the to-do list (FR7), position 7 the offers (FR8).
     * The first idle runs the click handler. Committing the transactions attaches the new
     * fragment, and the second idle runs what it posts.
     */
    private static void drawer(My_place_main_activity a, int pos) {
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(pos, null, drawer), pos, pos);
        ShadowLooper.idleMainLooper();
        a.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
    }

    private static void clic(ListView lista, int pos) {
        // Needs a row view to pass as the clicked view. A freshly built one is used, with the
        // position also passed as the row id.
        lista.performItemClick(lista.getAdapter().getView(pos, null, lista), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    /** Taps item i of the latest choice dialog. */
    private static void scelta(int i) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem sends the tap to the dialog's item listener, as a user tap on entry i would.
        shadowOf(d).clickOnItem(i);
        ShadowLooper.idleMainLooper();
    }

    private static void bottone(int which) {
        // Presses one of the BUTTON_POSITIVE, NEGATIVE or NEUTRAL buttons of the newest dialog,
        // then idles so any dialog or intent it triggers is in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void todoList_filtersTicksEditsAddsRemindsDeletesAndGoesToClient() {
        DataSource ds = db();
        long rossi = DataSourceTest.cliente(ds, 1, "Rossi", 1000, 45, 9, "Milano", "02");
        long bianchi = DataSourceTest.cliente(ds, 1, "Bianchi", 1000, 45, 9, "Torino", "011");
        long oggi = System.currentTimeMillis();
        // Four activities, one of them done (Visita Bianchi, 3 days ago). The default "to do" view
        // shows the other three in ascending date, so "Oggi Bianchi" (today) comes before
        // "Chiamare Rossi" (+2) and "Mail Bianchi" (+5).
        ds.addattivita(rossi, -1, -1, oggi + 2 * GIORNO, 0, "Chiamare Rossi", 0, 1, "");
        ds.addattivita(bianchi, -1, -1, oggi - 3 * GIORNO, 0, "Visita Bianchi", 1, 2, "");
        ds.addattivita(bianchi, -1, -1, oggi + 5 * GIORNO, 0, "Mail Bianchi", 0, 3, "");
        ds.addattivita(bianchi, -1, -1, oggi, 0, "Oggi Bianchi", 0, 1, "");
        ds.close();

        My_place_main_activity a = avvia();
        drawer(a, 6);
        Fragment fr7 = a.getSupportFragmentManager().findFragmentByTag("FR7");
        assertNotNull(fr7);
        View v = fr7.getView();
        MainScreenJobsTest.copre(v);
        ListView lista = (ListView) v.findViewById(android.R.id.list);
        // default: to do, date ascending
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("Oggi Bianchi", ((Attivita) lista.getAdapter().getItem(0)).getpDescrizioneAttivita());
        // bttCalendar toggles a today-only view, which leaves just "Oggi Bianchi". The second
        // click turns it off again.
        v.findViewById(R.id.bttCalendar).performClick(); // today only
        assertEquals(1, lista.getAdapter().getCount());
        v.findViewById(R.id.bttCalendar).performClick();
        ((Spinner) v.findViewById(R.id.spntododone)).setSelection(2);
        ((Spinner) v.findViewById(R.id.spntodoordinamneto)).setSelection(3);
        ShadowLooper.idleMainLooper();
        // With selection 2 on the done spinner all four activities are listed, the done one
        // included. The ordering chosen with selection 3 puts a Bianchi row first.
        assertEquals(4, lista.getAdapter().getCount());
        assertEquals("Bianchi", ((Attivita) lista.getAdapter().getItem(0)).getpNomeClienteAttivita());
        ((EditText) v.findViewById(R.id.edttodoRicerca)).setText("rossi");
        ShadowLooper.idleMainLooper();
        assertEquals(1, lista.getAdapter().getCount());
        Attivita chiamare = (Attivita) lista.getAdapter().getItem(0);

        // tick done on the row
        View riga = lista.getAdapter().getView(0, null, lista);
        // Ticking the box in a row writes the done flag to the database at once, with no dialog.
        riga.findViewById(R.id.chktodoattivitadone).performClick();
        assertEquals(1, attivita(chiamare.getpIdAttivita()).getpFattaAttivita());

        // row tap -> edit -> "save and add" -> second activity for the same client
        clic(lista, 0);
        scelta(0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.edtattivitadialog)).setText("Chiamata fatta");
        bottone(DialogInterface.BUTTON_NEUTRAL);
        AlertDialog nuova = ShadowAlertDialog.getLatestAlertDialog();
        // "Save and add" must open a new dialog object. Reusing the edit dialog would write the
        // second text over the first activity.
        assertTrue(nuova != edit);
        ((EditText) nuova.findViewById(R.id.edtattivitadialog)).setText("Richiamare Rossi");
        bottone(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Chiamata fatta", attivita(chiamare.getpIdAttivita()).getpDescrizioneAttivita());
        DataSource ds2 = db();
        List<Attivita> diRossi = ds2.getAttivitaIdCliente(rossi, "ASC");
        ds2.close();
        assertEquals(2, diRossi.size());
        // In ascending date order the new activity comes first, so it is dated before the edited
        // one at +2 days.
        assertEquals("Richiamare Rossi", diRossi.get(0).getpDescrizioneAttivita());
        assertEquals(2, lista.getAdapter().getCount());

        // reminder: calendar insert intent
        clic(lista, 0);
        scelta(1);
        Intent cal = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, cal.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, cal.getData());
        assertEquals("Rossi", cal.getStringExtra(CalendarContract.Events.TITLE));

        // delete
        Attivita daCancellare = (Attivita) lista.getAdapter().getItem(1);
        clic(lista, 1);
        scelta(2);
        bottone(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, attivita(daCancellare.getpIdAttivita()));
        assertEquals(1, lista.getAdapter().getCount());

        // go to client
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.btttodogotocustomer).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(rossi, android.preference.PreferenceManager.getDefaultSharedPreferences(a).getLong("notasalvata", -1));
        a.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("FR3"));
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("FR7"));
    }

    /** Picks a day in the date dialog opened by clicking campo (its positive button saves). */
    private static void giorno(View campo, long quando) {
        // The click opens the date dialog. Calendar months run from 0, and updateDate takes them
        // the same way, so a day in March is passed as month 2. The positive button stores the
        // date in the field.
        campo.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(quando);
        ((android.widget.DatePicker) d.findViewById(R.id.datePicker1)).updateDate(c.get(java.util.Calendar.YEAR),
                c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
        bottone(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void todoExports_listAsPdfAndDoneActivitiesOfARangeAsXls() throws Exception {
        DataSource ds = db();
        long rossi = DataSourceTest.cliente(ds, 1, "Rossi", 1000, 45, 9, "Milano", "02");
        long oggi = System.currentTimeMillis();
        // Three done activities (10 and 2 days ago, 3 days ahead) and one to do ("Mail da
        // mandare", yesterday). Only the last shows in the default to-do list and so in its PDF.
        ds.addattivita(rossi, -1, -1, oggi - 10 * GIORNO, 0, "Visita vecchia", 1, 2, "");
        ds.addattivita(rossi, -1, -1, oggi - 2 * GIORNO, 0, "Visita recente", 1, 2, "");
        ds.addattivita(rossi, -1, -1, oggi - GIORNO, 0, "Mail da mandare", 0, 3, "");
        ds.addattivita(rossi, -1, -1, oggi + 3 * GIORNO, 0, "Visita futura", 1, 2, "");
        ds.close();

        My_place_main_activity a = avvia();
        drawer(a, 6);
        View v = a.getSupportFragmentManager().findFragmentByTag("FR7").getView();
        // The export file name is built from the localized "attivita" string after
        // DGen.stringaNormalizzata, so the test works in any locale.
        String nome = DGen.stringaNormalizzata(a.getString(R.string.attivita));

        // PDF of the list as shown (to do)
        v.findViewById(R.id.bttesportapdftodo).performClick();
        completa();
        File pdf = new File(Environment.getExternalStorageDirectory(), "mycustomer/" + nome + ".pdf");
        String testo = testoPdf(pdf);
        assertTrue(testo, testo.contains("Mail da mandare"));
        assertTrue(testo, !testo.contains("Visita recente"));

        // .xls of the done activities from 3 days ago to today
        // as on a fresh install, where the folder is not there yet
        org.apache.commons.io.FileUtils.deleteDirectory(new File(Environment.getExternalStorageDirectory(), "mycustomer"));
        v.findViewById(R.id.bttesportaxls).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog esporta = ShadowAlertDialog.getLatestAlertDialog();
        // The range runs from 3 days ago to today, with the done box ticked by default. Of the
        // four activities only "Visita recente" (2 days ago, done) qualifies. The old visit is
        // outside the range, the future one is after it and the mail is not done.
        giorno(esporta.findViewById(R.id.txtattivitadataadialog), oggi - 3 * GIORNO);
        giorno(esporta.findViewById(R.id.txtdatafine), oggi);
        assertTrue(((CheckBox) esporta.findViewById(R.id.chkfatto)).isChecked());
        esporta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        completa();
        File xls = new File(Environment.getExternalStorageDirectory(), "mycustomer/" + nome + ".xls");
        jxl.Workbook wb = jxl.Workbook.getWorkbook(xls);
        jxl.Sheet foglio = wb.getSheet(0);
        // Two rows are one heading row plus the single matching activity. jxl getCell takes column
        // then row, so (3,1) is the description and (4,1) the client in the first data row.
        assertEquals(2, foglio.getRows());
        assertEquals("Visita recente", foglio.getCell(3, 1).getContents());
        assertEquals("Rossi", foglio.getCell(4, 1).getContents());
        wb.close();
    }

    /**
     * Adds an order line with quantity 2 to the given offer and returns its new id, opening and
     * closing its own DataSourceDettaglioOrdini.
     */
    private static long riga(long idOfferta, String articolo) {
        it.drd.ordinipreventivi.DataSourceDettaglioOrdini o = new it.drd.ordinipreventivi.DataSourceDettaglioOrdini(
                RuntimeEnvironment.getApplication());
        o.open();
        it.drd.genclienti.DettagliOrdini r = new it.drd.genclienti.DettagliOrdini();
        r.setIdOfferta(idOfferta);
        r.setNomeItem(articolo);
        r.setQuantita(2);
        long id = o.addItemOrdine(r);
        o.close();
        return id;
    }

    /**
     * Counts the order lines stored for an offer, which is 0 once the offer and its lines are
     * deleted.
     */
    private static int righe(long idOfferta) {
        it.drd.ordinipreventivi.DataSourceDettaglioOrdini o = new it.drd.ordinipreventivi.DataSourceDettaglioOrdini(
                RuntimeEnvironment.getApplication());
        o.open();
        int n = o.getAllDettagliOrdiniOfferta(idOfferta).size();
        o.close();
        return n;
    }

    /**
     * Reads all offers of one client straight from the database, so they can be checked apart from
     * the list on screen.
     */
    private static List<it.drd.genclienti.Offerta> offerte(long idCliente) {
        DataSource ds = db();
        List<it.drd.genclienti.Offerta> l = ds.getAllOfferteCliente(idCliente);
        ds.close();
        return l;
    }

    @Test
    public void offersList_filtersSortsDuplicatesRemindsDeletesWithLinesAndGoesToClient() {
        DataSource ds = db();
        long rossi = DataSourceTest.cliente(ds, 1, "Rossi", 1000, 45, 9, "Milano", "02");
        long bianchi = DataSourceTest.cliente(ds, 1, "Bianchi", 1000, 45, 9, "Torino", "011");
        long oggi = System.currentTimeMillis();
        // Offer A gets two order lines below so that duplicate and delete can be checked on lines
        // too. The amounts are 1000, 500 and 200.
        long a = ds.addOfferta(rossi, 0, "Fornitura A", 1000, oggi, oggi + 10 * GIORNO, 50, false, "nota A", "", -1, "");
        ds.addOfferta(bianchi, 0, "Fornitura B", 500, oggi, oggi + 5 * GIORNO, 100, false, "", "", -1, "");
        ds.addOfferta(rossi, 0, "Fornitura C", 200, oggi, oggi + 1 * GIORNO, 0, false, "", "", -1, "");
        ds.close();
        riga(a, "Articolo 1");
        riga(a, "Articolo 2");

        My_place_main_activity act = avvia();
        drawer(act, 7);
        View v = act.getSupportFragmentManager().findFragmentByTag("FR8").getView();
        MainScreenJobsTest.copre(v);
        ListView lista = (ListView) v.findViewById(android.R.id.list);
        // default: open offers of all clients
        assertEquals(1, lista.getAdapter().getCount());
        ((Spinner) v.findViewById(R.id.offspnselezione)).setSelection(3); // all
        ((Spinner) v.findViewById(R.id.offspntodoordinamneto)).setSelection(3); // amount ascending
        ShadowLooper.idleMainLooper();
        assertEquals(3, lista.getAdapter().getCount());
        // In ascending amount order 200 < 500 < 1000, so "Fornitura C" comes first.
        assertEquals("Fornitura C", ((it.drd.genclienti.Offerta) lista.getAdapter().getItem(0)).getpDescrizioneOfferta());
        ((Spinner) v.findViewById(R.id.offspnselezione)).setSelection(0); // open
        ((EditText) v.findViewById(R.id.offedtricerca)).setText("rossi");
        ShadowLooper.idleMainLooper();
        // Back on open offers and searching "rossi", one row is left, which is the offer then
        // duplicated.
        assertEquals(1, lista.getAdapter().getCount());

        // duplicate, with its order lines
        clic(lista, 0);
        scelta(1);
        AlertDialog dup = ShadowAlertDialog.getLatestAlertDialog();
        // Choice item 1 is duplicate. Its dialog proposes the original name with "(1)" added.
        assertEquals("Fornitura A(1)", ((EditText) dup.findViewById(R.id.edtNomeOfferta)).getText().toString());
        bottone(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, lista.getAdapter().getCount());
        // The copy's id is found by description among the client's offers. The -1 start makes the
        // next assert fail if no copy was made.
        long copia = -1;
        for (it.drd.genclienti.Offerta o : offerte(rossi)) {
            if (o.getpDescrizioneOfferta().equals("Fornitura A(1)")) copia = o.getpIdOfferta();
        }
        assertTrue(copia > 0);
        // The copy gets both order lines of the original.
        assertEquals(2, righe(copia));

        // reminder
        clic(lista, 0);
        scelta(2);
        Intent cal = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, cal.getAction());
        assertEquals("Rossi", cal.getStringExtra(CalendarContract.Events.TITLE));

        // delete the original with its lines
        int pos = "Fornitura A".equals(((it.drd.genclienti.Offerta) lista.getAdapter().getItem(0)).getpDescrizioneOfferta()) ? 0 : 1;
        clic(lista, pos);
        scelta(3);
        bottone(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, lista.getAdapter().getCount());
        DataSource ds2 = db();
        assertEquals(null, ds2.getOfferta(a));
        ds2.close();
        // Deleting the original removes its two lines. The copy's two lines stay, since they are
        // separate rows tied to the copy's id.
        assertEquals(0, righe(a));
        assertEquals(2, righe(copia));

        // go to client
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.offbttVaia).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(rossi, android.preference.PreferenceManager.getDefaultSharedPreferences(act).getLong("notasalvata", -1));
        act.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(act.getSupportFragmentManager().findFragmentByTag("FR3"));
        assertEquals(null, act.getSupportFragmentManager().findFragmentByTag("FR8"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void offersList_tabletLandscapeOpensTheClientsOffersFromItsCard() {
        // Both location permissions are granted on the application shadow before the activity
        // starts, so checks made during its setup see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        DataSource ds = db();
        long rossi = DataSourceTest.cliente(ds, 1, "Rossi", 1000, 45, 9, "Milano", "02");
        long bianchi = DataSourceTest.cliente(ds, 1, "Bianchi", 1000, 45, 9, "Torino", "011");
        long oggi = System.currentTimeMillis();
        ds.addOfferta(rossi, 0, "Fornitura A", 1000, oggi, oggi + 10 * GIORNO, 50, false, "", "", -1, "");
        ds.addOfferta(bianchi, 0, "Fornitura B", 500, oggi, oggi + 5 * GIORNO, 100, false, "", "", -1, "");
        ds.close();

        My_place_main_activity a = avvia();
        // In this large landscape configuration the client list is the fragment in R.id.container
        // and the card opens in R.id.container2, so neither is looked up by tag.
        ListView clienti = (ListView) a.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(android.R.id.list);
        // With exactly two clients, Rossi is row 0 or row 1.
        int pos = "Rossi".equals(((it.drd.genclienti.posizioneGps) clienti.getAdapter().getItem(0)).getpNome()) ? 0 : 1;
        clic(clienti, pos);
        scelta(1);
        TabFragment3 card = pagina(a.getSupportFragmentManager().findFragmentById(R.id.container2), TabFragment3.class);
        card.getView().findViewById(R.id.bttaddofferta).performClick();
        ShadowLooper.idleMainLooper();
        TabFragment8offerta fr8 = (TabFragment8offerta) a.getSupportFragmentManager().findFragmentByTag("FR8");
        assertNotNull(fr8);
        // The offers page opened from the card lists only this client's offers: one of the two
        // seeded.
        assertEquals(1, fr8.getListView().getAdapter().getCount());
        assertEquals("Fornitura A", ((it.drd.genclienti.Offerta) fr8.getListView().getAdapter().getItem(0)).getpDescrizioneOfferta());
    }

    @Test
    public void offersPdf_fromTheClientsOffersPageForADateRange() throws Exception {
        DataSource ds = db();
        long rossi = DataSourceTest.cliente(ds, 1, "Rossi", 1000, 45, 9, "Milano", "02");
        long bianchi = DataSourceTest.cliente(ds, 1, "Bianchi", 1000, 45, 9, "Torino", "011");
        long oggi = System.currentTimeMillis();
        ds.addOfferta(rossi, 0, "Fornitura A", 1000, oggi, oggi + 10 * GIORNO, 50, false, "", "", -1, "");
        ds.addOfferta(rossi, 0, "Fornitura D", 300, oggi, oggi + 40 * GIORNO, 30, false, "", "", -1, "");
        ds.addOfferta(bianchi, 0, "Fornitura B", 500, oggi, oggi + 5 * GIORNO, 60, false, "", "", -1, "");
        // This offer ends at the start of today plus half a day, which is noon today. It is the
        // only one whose end date falls inside a range of just today. The others end 5, 10 or 40
        // days ahead.
        ds.addOfferta(rossi, 0, "Fornitura Oggi", 100, oggi, DGen.getStartOfDay(oggi) + GIORNO / 2, 40, false, "", "", -1, "");
        ds.close();

        My_place_main_activity a = avvia();
        Fragment scheda = scheda(a, "Rossi");
        ((android.support.v4.view.ViewPager) scheda.getView().findViewById(R.id.viewpager_fragment)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        TabFragment8offerta fr8 = pagina(scheda, TabFragment8offerta.class);
        assertEquals(3, fr8.getListView().getAdapter().getCount());
        File pdf = new File(Environment.getExternalStorageDirectory(),
                "mycustomer/" + DGen.stringaNormalizzata(a.getString(R.string.offerte)) + ".pdf");

        // the range starts as today
        fr8.getView().findViewById(R.id.bttesportapdfofferta).performClick();
        ShadowLooper.idleMainLooper();
        // The range dialog starts as today to today, so pressing save at once exports only
        // "Fornitura Oggi".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        completa();
        String oggiPdf = testoPdf(pdf);
        assertTrue(oggiPdf, oggiPdf.contains("Fornitura Oggi"));
        assertTrue(oggiPdf, !oggiPdf.contains("Fornitura A"));

        fr8.getView().findViewById(R.id.bttesportapdfofferta).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog esporta = ShadowAlertDialog.getLatestAlertDialog();
        // From yesterday to 20 days ahead takes A (+10) and Oggi but not D (+40). B belongs to
        // another client and never appears on Rossi's page. The new export overwrites the same
        // file.
        giorno(esporta.findViewById(R.id.txtattivitadataadialog), oggi - GIORNO);
        giorno(esporta.findViewById(R.id.txtdatafine), oggi + 20 * GIORNO);
        esporta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        completa();
        String testo = testoPdf(pdf);
        assertTrue(testo, testo.contains("Fornitura A"));
        assertTrue(testo, testo.contains("Fornitura Oggi"));
        assertTrue(testo, !testo.contains("Fornitura D"));
        assertTrue(testo, !testo.contains("Fornitura B"));
    }

    @Test
    public void todoSaveAndAdd_anOlderDoneActivityLeavesTheClientsLastActivityDate() {
        DataSource ds = db();
        DataSourceTest.cliente(ds, 1, "Bianchi", 1000, 45, 9, "Torino", "011");
        long rossi = DataSourceTest.cliente(ds, 1, "Rossi", 1000, 45, 9, "Milano", "02");
        long ieri = System.currentTimeMillis() - GIORNO;
        ds.addattivita(rossi, -1, -1, ieri, 0, "Visita", 1, 2, "");
        // Sets Rossi's stored last-activity date to ieri, to match the seeded done visit.
        ds.aggiornaClientePerUpdate(rossi, ieri, DGen.giorniAttivita(ieri), 0, 2);
        ds.close();

        My_place_main_activity a = avvia();
        drawer(a, 6);
        View v = a.getSupportFragmentManager().findFragmentByTag("FR7").getView();
        ((Spinner) v.findViewById(R.id.spntododone)).setSelection(2);
        ShadowLooper.idleMainLooper();
        ListView lista = (ListView) v.findViewById(android.R.id.list);
        clic(lista, 0);
        scelta(0);
        bottone(DialogInterface.BUTTON_NEUTRAL); // save and add
        AlertDialog nuova = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nuova.findViewById(R.id.edtattivitadialog)).setText("Visita della settimana scorsa");
        // bttcalendardialog1 opens the date dialog of the new activity, set here to a week ago.
        giorno(nuova.findViewById(R.id.bttcalendardialog1), System.currentTimeMillis() - 7 * GIORNO);
        ((CheckBox) nuova.findViewById(R.id.chkattivitafattadialog)).setChecked(true);
        nuova.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        DataSource ds2 = db();
        assertEquals(2, ds2.getAttivitaIdCliente(rossi, "ASC").size());
        // A done activity older than the stored date must not replace it, so ieri stays.
        assertEquals(ieri, ds2.getCliente(rossi).getpDataAttivita());
        ds2.close();
    }

    @Test
    public void activityRowEditButtons_keepTheClientsCustomerFlagEmailAndProvince() {
        DataSource ds = db();
        long rossi = DataSourceTest.cliente(ds, 1, "Rossi", 1000, 45, 9, "Milano", "02");
        it.drd.genclienti.posizioneGps c = ds.getCliente(rossi);
        c.setpSpare1(1); // "already customer" (TabFragment3 chkCliente)
        // pCap is where the client's e-mail is kept in this test. It must come back unchanged
        // after both saves.
        c.setpCap("rossi@example.com");
        c.setpProvincia("MI");
        ds.aggiornaClienteDaItem(c);
        ds.addattivita(rossi, -1, -1, System.currentTimeMillis() + GIORNO, 0, "Chiamare", 0, 1, "");
        ds.close();

        // to-do list: the row's edit button, marked done
        My_place_main_activity a = avvia();
        drawer(a, 6);
        ListView lista = (ListView) a.getSupportFragmentManager().findFragmentByTag("FR7").getView()
                .findViewById(android.R.id.list);
        // bttedittodo on a freshly built row opens the edit dialog straight away. Saving it marked
        // done must not reset the client's flag or province.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.bttedittodo).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) d.findViewById(R.id.chkattivitafattadialog)).setChecked(true);
        bottone(DialogInterface.BUTTON_POSITIVE);
        DataSource ds2 = db();
        assertEquals(1, ds2.getCliente(rossi).getpSpare1());
        assertEquals("MI", ds2.getCliente(rossi).getpProvincia());
        ds2.close();

        // client's activities page: the row's edit button, "save and add" a done one
        TabFragment5 fr5 = pagina(scheda(a, "Rossi"), TabFragment5.class);
        ListView righe = fr5.getListView();
        righe.getAdapter().getView(0, null, righe).findViewById(R.id.btttadapteredit).performClick();
        ShadowLooper.idleMainLooper();
        bottone(DialogInterface.BUTTON_NEUTRAL);
        AlertDialog nuova = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) nuova.findViewById(R.id.edtattivitadialog)).setText("Visita");
        giorno(nuova.findViewById(R.id.bttcalendardialog1), System.currentTimeMillis() + 2 * GIORNO);
        ((CheckBox) nuova.findViewById(R.id.chkattivitafattadialog)).setChecked(true);
        nuova.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DataSource ds3 = db();
        List<Attivita> tutte = ds3.getAttivitaIdCliente(rossi, "ASC");
        assertEquals(2, tutte.size());
        // In ascending date order the new visit at +2 days sorts after "Chiamare" at +1 day. Both
        // are done, so it becomes the client's latest activity date.
        assertEquals("Visita", tutte.get(1).getpDescrizioneAttivita());
        assertEquals(tutte.get(1).getpDataAttivita(), ds3.getCliente(rossi).getpDataAttivita()); // the latest done one
        assertEquals(1, ds3.getCliente(rossi).getpSpare1());
        assertEquals("rossi@example.com", ds3.getCliente(rossi).getpCap());
        ds3.close();
    }

    /** The done flag is 1 for every reader (to-do filter, last activity, statistics). */
    @Test
    public void mailingListActivity_tickedDoneIsSavedAsDone() {
        DataSource ds = db();
        long rossi = DataSourceTest.cliente(ds, 1, "Rossi", 1000, 45, 9, "Milano", "02");
        // The second value, 7, is the id passed below as the "id" extra, and it links the mailing
        // entry to Rossi.
        ds.addMailingDataDaData(new it.drd.genclienti.MailingListData(-1, 7, rossi, -1));
        ds.close();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), it.drd.mailing.AddActivityFromMailingList.class);
        i.putExtra("id", 7L);
        android.app.Activity att = Robolectric.buildActivity(it.drd.mailing.AddActivityFromMailingList.class, i).setup().get();
        ((EditText) att.findViewById(R.id.edtattivitadialog)).setText("Inviato listino");
        ((CheckBox) att.findViewById(R.id.chkattivitafattadialog)).setChecked(true);
        // The save button opens a confirmation dialog, and its positive button stores the
        // activity.
        att.findViewById(R.id.bttsaveactivities).performClick();
        bottone(DialogInterface.BUTTON_POSITIVE);
        DataSource ds2 = db();
        assertEquals(1, ds2.getAttivitaIdCliente(rossi, "ASC").get(0).getpFattaAttivita());
        ds2.close();
    }

    /**
     * Reads one activity by id with a short-lived DataSource. The tests expect null once it has
     * been deleted.
     */
    private static Attivita attivita(long id) {
        DataSource ds = db();
        Attivita att = ds.getAttivita(id);
        ds.close();
        return att;
    }
}
