/*
 * Robolectric tests of the mailing features: lists searched, sorted and deleted, SMTP presets
 * tested and saved, a list sent with an attachment through a local GreenMail server and logged as
 * client activities, and clients and contacts added to a list from the client list. Before each
 * test GreenMail starts SMTP on a free port with one account; afterwards it is stopped and the
 * static DLock flag cleared, so a test that locks the app leaves no trace. Data is seeded through
 * DataSource or straight into the mydbhelper tables, screens are opened from the next started
 * intent, aspetta waits for threaded work, and delivered mail is read back per mailbox.
 */
package it.drd.mailing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.DLock;
import it.drd.genclienti.MailingList;
import it.drd.genclienti.MailingListData;
import it.drd.genclienti.mydbhelper;
import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.My_place_main_activity;
import it.drd.uuultimatemyplace.R;
import it.drd.uuultimatemyplace.TabFragment1;
import it.drd.uuultimatemyplace.TabFragment3;

@RunWith(RobolectricTestRunner.class)
public class MailingJobsTest {

    /**
     * The only account that exists on the server; the settings screen is filled with it, so a
     * login succeeds only with this password.
     */
    private static final String MITTENTE = "agente@ditta.test";
    private static final String PASSWORD = "segreta";
    private GreenMail greenMail;

    @Before
    public void avviaSmtp() {
        // Port 0 lets the system choose a free port; code reads the real one through
        // getSmtp().getPort().
        greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        // The login is the address itself, so the address typed as e-mail also authenticates.
        greenMail.setUser(MITTENTE, MITTENTE, PASSWORD);
    }

    @After
    public void sblocca() {
        // One test sets the lock to true, and the flag is static, so it is cleared even when that
        // test fails.
        DLock.isLocked = false;
        greenMail.stop();
    }

    /** A client whose e-mail is kept, as everywhere in the app, in the CAP field. */
    private static long cliente(DataSource ds, String nome, String mail) {
        // Returns the new client's id, which the tests use to find groups and to check activities.
        return ds.addCliente(1, nome, System.currentTimeMillis(), 45.0, 9.0, "", "Via Roma 1", "Milano", 0f, 0, null, mail, "",
                "02", "", "", "Italia", 0, 0, 100, "", "", "", "", 0, 0, 0, "", "", "", "", "", "");
    }

    /** Runs the main looper until cond holds (AsyncTasks run on real threads). */
    private static void aspetta(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        // 20 second deadline, polled every 20 ms with the main looper idled between tries so
        // results posted by the task are delivered; the failure message is "timeout".
        long fine = System.currentTimeMillis() + 20000;
        while (!cond.call()) {
            assertTrue("timeout", System.currentTimeMillis() < fine);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Null until a toast is shown after a ShadowToast.reset, which the waits rely on.
     */
    private static String ultimoToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The SMTP settings screen from the mailing lists' menu. */
    private static UserSettings_MailSenderSetting apriImpostazioni(MailingList_main m) {
        // Fails unless the settings menu item starts UserSettings_MailSenderSetting, then builds
        // it from that intent.
        shadowOf(m).clickMenuItem(R.id.mailing_setting_menu);
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(UserSettings_MailSenderSetting.class.getName(), i.getComponent().getClassName());
        UserSettings_MailSenderSetting s = Robolectric.buildActivity(UserSettings_MailSenderSetting.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        return s;
    }

    /**
     * Overload that types into an EditText; the two-argument one reads it back.
     */
    private static void testo(Activity a, int id, String t) {
        ((EditText) a.findViewById(id)).setText(t);
    }

    private static String testo(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** Fills the screen with the GreenMail account (service "other", no security) and saves it. */
    private void configuraSmtp(UserSettings_MailSenderSetting s) {
        ((Spinner) s.findViewById(R.id.spnServizio)).setSelection(0);
        // Idling runs the service spinner's listener now, before the fields are typed; it fills
        // host, port and security as the preset test shows, so running it later could replace the
        // typed values.
        ShadowLooper.idleMainLooper();
        testo(s, R.id.edtNome, "Agente Rossi");
        testo(s, R.id.edtemail, MITTENTE);
        testo(s, R.id.edtPassword, PASSWORD);
        testo(s, R.id.edtSmtp, "127.0.0.1");
        // The port is whatever GreenMail was given for this test.
        testo(s, R.id.edtport, "" + greenMail.getSmtp().getPort());
        ((Spinner) s.findViewById(R.id.spnSicurezza)).setSelection(0);
        // Security position 0 is the choice the preset test shows is saved with both SSL and TLS
        // off, matching the plain SMTP server.
        ShadowLooper.idleMainLooper();
        s.findViewById(R.id.bttOK).performClick();
    }

    /**
     * Writes a mailing list row directly, with an empty subject and an empty attachment list
     * stored as the string "[]", and returns the row id.
     */
    private static long lista(String nome, String testo, String note) {
        ContentValues v = new ContentValues();
        v.put(mydbhelper.MAIL_NOME, nome);
        v.put(mydbhelper.MAIL_TESTO, testo);
        v.put(mydbhelper.MAIL_NOTE, note);
        v.put(mydbhelper.MAIL_OGGETTO, "");
        v.put(mydbhelper.MAIL_LISTAALLEGATISTRING, "[]");
        mydbhelper h = new mydbhelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = h.getWritableDatabase();
        long id = db.insert(mydbhelper.TABELLA_MAILINGLIST, null, v);
        h.close();
        return id;
    }

    /** From the launcher: the client list's mailing button opens MailingList_main. */
    private static MailingList_main apriMailingList() {
        // The launcher's mailing button must start MailingList_main, which is then built from that
        // intent.
        My_place_main_activity a = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.bttMailingLIst).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MailingList_main.class.getName(), i.getComponent().getClassName());
        MailingList_main m = Robolectric.buildActivity(MailingList_main.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        return m;
    }

    /**
     * Names in the order the list shows them.
     */
    private static List<String> nomi(MailingList_main m) {
        ListView l = (ListView) m.findViewById(R.id.listViewMailingList1);
        List<String> n = new ArrayList<String>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            n.add(((MailingList) l.getAdapter().getItem(i)).getNomeMailinfList());
        }
        return n;
    }

    @Test
    public void mailingListsSearchedSortedAndDeleted() {
        // The text values a, b and c run against the name order; by default the lists are sorted
        // by name, and sort choices 1 and 2 both give the reverse for these rows.
        lista("Clienti Nord", "b testo", "nord");
        lista("Agenti", "c testo", "agenti");
        long idFornitori = lista("Fornitori nord", "a testo", "forn");

        MailingList_main m = apriMailingList();
        assertEquals(java.util.Arrays.asList("Agenti", "Clienti Nord", "Fornitori nord"), nomi(m));

        ((Spinner) m.findViewById(R.id.spinnerORdinamentoMailing)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("Fornitori nord", "Clienti Nord", "Agenti"), nomi(m));
        ((Spinner) m.findViewById(R.id.spinnerORdinamentoMailing)).setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("Fornitori nord", "Clienti Nord", "Agenti"), nomi(m));

        ((EditText) m.findViewById(R.id.edtRicercaMailing)).setText("NORD");
        assertEquals(java.util.Arrays.asList("Fornitori nord", "Clienti Nord"), nomi(m));

        // delete the first row: refused while locked, done after confirmation when unlocked
        ListView l = (ListView) m.findViewById(R.id.listViewMailingList1);
        // While locked, confirming the delete removes nothing; unlocked, it removes the first row
        // shown, Fornitori nord, leaving only Clienti Nord in the filtered view.
        DLock.isLocked = true;
        l.getAdapter().getView(0, null, l).findViewById(R.id.bttdeleteMail).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, conta());

        DLock.isLocked = false;
        l.getAdapter().getView(0, null, l).findViewById(R.id.bttdeleteMail).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, conta());
        assertEquals(java.util.Arrays.asList("Clienti Nord"), nomi(m));
        for (MailingList ml : tutte()) assertTrue(ml.getIdMailingLIst() != idFornitori);
    }

    @Test
    public void smtpPresetsTestedAndSaved() throws Exception {
        // Service 1 fills the Gmail host, port 465 and security 1; service 5 fills the Live host
        // and security 3.
        final UserSettings_MailSenderSetting s = apriImpostazioni(apriMailingList());
        Spinner servizio = (Spinner) s.findViewById(R.id.spnServizio);
        Spinner sicurezza = (Spinner) s.findViewById(R.id.spnSicurezza);
        servizio.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("smtp.gmail.com", testo(s, R.id.edtSmtp));
        assertEquals("465", testo(s, R.id.edtport));
        assertEquals(1, sicurezza.getSelectedItemPosition());
        servizio.setSelection(5);
        ShadowLooper.idleMainLooper();
        assertEquals("smtp.live.com", testo(s, R.id.edtSmtp));
        assertEquals(3, sicurezza.getSelectedItemPosition());

        // the GreenMail account, first with a wrong password
        testo(s, R.id.edtemail, MITTENTE);
        testo(s, R.id.edtPassword, "sbagliata");
        testo(s, R.id.edtSmtp, "127.0.0.1");
        testo(s, R.id.edtport, "" + greenMail.getSmtp().getPort());
        sicurezza.setSelection(0);
        ShadowLooper.idleMainLooper();
        final Button invia = (Button) s.findViewById(R.id.bttinviaconfigurazione);
        // Resetting first means the wait sees only the toast from this test click.
        ShadowToast.reset();
        s.findViewById(R.id.bttTest).performClick();
        aspetta(() -> ultimoToast() != null);
        // A wrong password gives an unauthenticated result and leaves the send-configuration
        // button disabled; the right one enables it and shows the help dialog.
        assertEquals("Autenticathed: false", ultimoToast());
        assertTrue(!invia.isEnabled());

        testo(s, R.id.edtPassword, PASSWORD);
        ShadowToast.reset();
        s.findViewById(R.id.bttTest).performClick();
        aspetta(() -> ultimoToast() != null);
        assertEquals("Autenticathed: true", ultimoToast());
        assertTrue(invia.isEnabled());
        assertEquals(s.getString(R.string.aiutomail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        testo(s, R.id.edtNome, "Agente Rossi");
        // Saving from the menu writes the fields to the default preferences; SSL and TLS are read
        // with true as default, so false proves they were stored off.
        shadowOf(s).clickMenuItem(R.id.mailing_save);
        assertEquals(s.getString(R.string.configurazioneMailsalvata), ultimoToast());
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(s);
        assertEquals("Agente Rossi", p.getString(DGenMail.NOME, ""));
        assertEquals(MITTENTE, p.getString(DGenMail.EMAIL, ""));
        assertEquals(PASSWORD, p.getString(DGenMail.PASSWORD, ""));
        assertEquals("127.0.0.1", p.getString(DGenMail.SMTP, ""));
        assertEquals("" + greenMail.getSmtp().getPort(), p.getString(DGenMail.PORT, ""));
        assertTrue(!p.getBoolean(DGenMail.SSL, true) && !p.getBoolean(DGenMail.TLS, true));

        // reopened, the screen shows the saved account
        UserSettings_MailSenderSetting s2 = Robolectric.buildActivity(UserSettings_MailSenderSetting.class).setup().get();
        assertEquals("Agente Rossi", testo(s2, R.id.edtNome));
        assertEquals(MITTENTE, testo(s2, R.id.edtemail));
        assertEquals("127.0.0.1", testo(s2, R.id.edtSmtp));
    }

    /** The group row of the client with this name in MailingListAddMail's list. */
    private static View gruppo(ExpandableListView l, String nome) {
        ExpandableListAdapter ad = l.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            if (nome.equals(((posizioneGps) ad.getGroup(g)).getpNome())) return ad.getGroupView(g, true, null, l);
        }
        throw new AssertionError(nome);
    }

    @Test
    public void mailingListSentToRecipientsWithAttachmentAndActivitiesLogged() throws Exception {
        // Three clients with e-mail, Rossi with one contact; only Rossi, Bianchi and Verdi are
        // picked later.
        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        long rossi = cliente(ds, "Rossi Srl", "rossi@rossi.test");
        ds.addreferente(rossi, "Mario", "Bianchi", "Acquisti", "", "", "", "", "bianchi@bianchi.test", null);
        long verdi = cliente(ds, "Verdi Spa", "verdi@verdi.test");
        long gialli = cliente(ds, "Gialli Snc", "gialli@gialli.test");
        ds.close();

        MailingList_main m = apriMailingList();
        configuraSmtp(apriImpostazioni(m));

        m.findViewById(R.id.bttAddMailingLIst).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        // An idmail of -1 marks a list not yet saved.
        assertEquals(-1L, i.getLongExtra("idmail", 0));
        ActivityController<MailingList_add> c = Robolectric.buildActivity(MailingList_add.class, i).setup();
        MailingList_add add = c.get();
        testo(add, R.id.mlEdtNome, "Promo");
        testo(add, R.id.mlEdtNote, "primavera");
        testo(add, R.id.mlEdtOggetto, "Nuovo listino");
        testo(add, R.id.mlEdtTesto, "Gentile cliente, ecco il listino.");

        // recipients: Rossi, his contact Bianchi and Verdi (not Gialli)
        add.findViewById(R.id.mlBttAddDestinatari).performClick();
        Intent iAdd = shadowOf(add).getNextStartedActivity();
        assertEquals(MailingListAddMail.class.getName(), iAdd.getComponent().getClassName());
        MailingListAddMail scelta = Robolectric.buildActivity(MailingListAddMail.class, iAdd).setup().get();
        ShadowLooper.idleMainLooper();
        ExpandableListView el = (ExpandableListView) scelta.findViewById(R.id.listviewMail);
        assertEquals(3, el.getExpandableListAdapter().getGroupCount());
        // Rossi's group index is found by id, since group order is not assumed; his only child row
        // is Bianchi.
        gruppo(el, "Rossi Srl").findViewById(R.id.chkMailCLiente).performClick();
        gruppo(el, "Verdi Spa").findViewById(R.id.chkMailCLiente).performClick();
        int gRossi = -1;
        for (int g = 0; g < 3; g++) if (((posizioneGps) el.getExpandableListAdapter().getGroup(g)).getpId() == rossi) gRossi = g;
        assertEquals(1, el.getExpandableListAdapter().getChildrenCount(gRossi));
        el.getExpandableListAdapter().getChildView(gRossi, 0, true, null, el).findViewById(R.id.chkmailref).performClick();
        scelta.findViewById(R.id.bttSaveMail).performClick();
        // Pausing and resuming the form makes it reload the recipients saved by the picker: Rossi,
        // Bianchi and Verdi, 3 rows.
        c.pause().resume();
        assertEquals(3, ((ListView) add.findViewById(R.id.mlListDestinatari)).getAdapter().getCount());

        // attachment picked with the file chooser
        File pdf = new File(Environment.getExternalStorageDirectory(), "listino2027.pdf");
        FileOutputStream out = new FileOutputStream(pdf);
        out.write("%PDF listino".getBytes("UTF-8"));
        out.close();
        add.findViewById(R.id.mlBttAddAllegato).performClick();
        Intent scegli = shadowOf(add).getNextStartedActivity();
        // The chooser's answer is faked with a file Uri to the PDF just written.
        shadowOf(add).receiveResult(scegli, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pdf)));
        assertEquals(1, ((ListView) add.findViewById(R.id.mlListAllegati)).getAdapter().getCount());

        ShadowToast.reset();
        // Sending asks for confirmation; the send itself finishes later, hence the waits below.
        add.findViewById(R.id.mlBttInvia).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // one SMTP message, delivered to the sender (To) and the three recipients (Bcc)
        assertTrue(greenMail.waitForIncomingEmail(20000, 1));
        // GreenMail keeps one copy per receiving mailbox: the sender plus three recipients makes
        // 4.
        assertEquals(4, greenMail.getReceivedMessages().length);
        aspetta(() -> ultimoToast() != null);
        assertEquals(add.getString(R.string.mailingInviata), ultimoToast());

        // Must run before any message content is parsed.
        mailcapJakarta();
        // Each picked address gets exactly one message with the subject, the sender, and two
        // parts: the text body and the PDF with its name and bytes.
        for (String dest : new String[] { "rossi@rossi.test", "bianchi@bianchi.test", "verdi@verdi.test" }) {
            List<MimeMessage> arrivati = casella(dest);
            assertEquals(dest, 1, arrivati.size());
            MimeMessage msg = arrivati.get(0);
            assertEquals("Nuovo listino", msg.getSubject());
            assertTrue(msg.getFrom()[0].toString().contains(MITTENTE));
            Multipart mp = (Multipart) msg.getContent();
            assertEquals(2, mp.getCount());
            assertEquals("Gentile cliente, ecco il listino.", mp.getBodyPart(0).getContent().toString());
            BodyPart allegato = mp.getBodyPart(1);
            assertEquals("listino2027.pdf", allegato.getFileName());
            assertEquals("%PDF listino", new String(readAll(allegato.getInputStream()), "UTF-8"));
        }
        // Gialli was not picked, so no mailbox exists for it and the list is empty.
        assertEquals(0, casella("gialli@gialli.test").size());

        // one activity for every client of the list
        add.findViewById(R.id.mlBttAttivita).performClick();
        Intent iAtt = shadowOf(add).getNextStartedActivity();
        assertEquals(AddActivityFromMailingList.class.getName(), iAtt.getComponent().getClassName());
        AddActivityFromMailingList att = Robolectric.buildActivity(AddActivityFromMailingList.class, iAtt).setup().get();
        testo(att, R.id.edtattivitadialog, "Inviato listino");
        att.findViewById(R.id.bttsaveactivities).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ds.open();
        for (long id : new long[] { rossi, verdi }) {
            List<Attivita> a = ds.getAttivitaIdCliente(id, "DESC");
            assertEquals(1, a.size());
            assertEquals("Inviato listino", a.get(0).getpDescrizioneAttivita());
        }
        assertEquals(0, ds.getAttivitaIdCliente(gialli, "DESC").size());
        ds.close();
    }

    /**
     * GreenMail (jakarta.mail) beside the app's javax.mail: both jars bring a META-INF/mailcap and
     * jakarta.activation would pick the javax handlers; the jakarta ones are named here.
     */
    private static void mailcapJakarta() {
        // A new map registers the two handlers by name, then becomes the default used by
        // jakarta.activation.
        jakarta.activation.MailcapCommandMap mc = new jakarta.activation.MailcapCommandMap();
        mc.addMailcap("text/plain;; x-java-content-handler=org.eclipse.angus.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=org.eclipse.angus.mail.handlers.multipart_mixed");
        jakarta.activation.CommandMap.setDefaultCommandMap(mc);
    }

    /** The messages delivered to this address (recipients go in BCC, so by mailbox). */
    private List<MimeMessage> casella(String indirizzo) throws Exception {
        // GreenMail creates a user when mail is delivered to an address, so a missing user means
        // nothing arrived and an empty list is returned.
        List<MimeMessage> l = new ArrayList<MimeMessage>();
        GreenMailUser u = greenMail.getManagers().getUserManager().getUserByEmail(indirizzo);
        if (u == null) return l;
        for (StoredMessage sm : greenMail.getManagers().getImapHostManager().getInbox(u).getMessages()) l.add(sm.getMimeMessage());
        return l;
    }

    /**
     * Copies the stream in 4096 byte chunks until read returns zero or less.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** The row menu of the client named nome in the client list (TabFragment1). */
    private static void menuRiga(My_place_main_activity a, String nome) {
        // The last row with this name wins; if none matches, row -1 is clicked. The click opens
        // the row's menu dialog.
        ListView l = ((TabFragment1) a.getSupportFragmentManager().findFragmentByTag("FR1")).getListView();
        int riga = -1;
        for (int r = 0; r < l.getAdapter().getCount(); r++) if (nome.equals(((posizioneGps) l.getAdapter().getItem(r)).getpNome())) riga = r;
        l.performItemClick(null, riga, l.getItemIdAtPosition(riga));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks item i of the latest dialog's list and runs what it posted.
     */
    private static void voce(int i) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
        ShadowLooper.idleMainLooper();
    }

    /** The recipient rows of a list, in insertion order. */
    private static List<MailingListData> righe(long idLista) {
        // Rows of one list ordered by row id; only id, list, client and contact are filled, the
        // rest left as 0 and empty.
        mydbhelper h = new mydbhelper(RuntimeEnvironment.getApplication());
        android.database.Cursor c = h.getReadableDatabase().query(mydbhelper.TABELLA_MAILINGLISTDATA, null, mydbhelper.MAILDATA_IDMAIL + "=?",
                new String[] { "" + idLista }, null, null, mydbhelper.MAILDATA_ID);
        List<MailingListData> l = new ArrayList<MailingListData>();
        while (c.moveToNext()) {
            l.add(new MailingListData(c.getLong(c.getColumnIndex(mydbhelper.MAILDATA_ID)), idLista,
                    c.getLong(c.getColumnIndex(mydbhelper.MAILDATA_IDCLIENTE)), c.getLong(c.getColumnIndex(mydbhelper.MAILDATA_IDREFERENTE)), 0L, ""));
        }
        c.close();
        h.close();
        return l;
    }

    @Test
    public void clientsAndContactsAddedToAMailingListNoMailRefused() {
        // Agenti is created first so the list picker, sorted by name, shows Agenti then Promo,
        // putting Promo at item 1.
        lista("Agenti", "", "");
        long idLista = lista("Promo", "", "primavera");
        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        long rossi = cliente(ds, "Rossi Srl", "rossi@rossi.test");
        long bianchi = ds.addreferente(rossi, "Mario", "Bianchi", "", "", "", "", "", "bianchi@bianchi.test", null);
        long neri = cliente(ds, "Neri Snc", "");
        ds.close();
        // without the Google navigator the row menu has no "walk" entry
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("googleNavigator", false).commit();
        My_place_main_activity a = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // list row menu, "add to mailing list", then the list "Promo" (lists by name: Agenti, Promo)
        menuRiga(a, "Rossi Srl");
        // Menu item 3 adds to a mailing list; the picker's item 1 starts with the name Promo and a
        // line break.
        assertEquals(a.getString(R.string.aggiungiamailinglist), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[3].toString());
        voce(3);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString().startsWith("Promo\n"));
        voce(1);
        assertEquals(a.getString(R.string.mailadded), ultimoToast());
        assertEquals(1, righe(idLista).size());
        assertEquals(rossi, righe(idLista).get(0).getIdCLinte());
        // A row for a client stores contact -1.
        assertEquals(-1L, righe(idLista).get(0).getIdReferente());

        // the client card: its contact row adds the contact
        menuRiga(a, "Rossi Srl");
        // Menu item 1 opens the client card; the contact row's button opens the same list picker,
        // and the new row carries Bianchi's id.
        voce(1);
        TabFragment3 scheda = scheda(a);
        scheda.refAdapter.getView(0, null, scheda.listreferenti).findViewById(R.id.bttaddmailinglistreferente).performClick();
        ShadowLooper.idleMainLooper();
        voce(1);
        assertEquals(2, righe(idLista).size());
        assertEquals(bianchi, righe(idLista).get(1).getIdReferente());

        // a client without e-mail is refused (card button)
        a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(0));
        ShadowLooper.idleMainLooper();
        menuRiga(a, "Neri Snc");
        voce(1);
        // Neri's e-mail is empty, so adding him is refused with a toast and the list keeps 2 rows.
        scheda(a).bttAddMailingList.performClick();
        ShadowLooper.idleMainLooper();
        voce(1);
        assertEquals(a.getString(R.string.mailnonesiste), ultimoToast());
        assertEquals(2, righe(idLista).size());
    }

    /**
     * The client card is a TabFragment3 among the child fragments of the fragment tagged FR3;
     * finding none fails the test.
     */
    private static TabFragment3 scheda(My_place_main_activity a) {
        android.support.v4.app.Fragment slider = a.getSupportFragmentManager().findFragmentByTag("FR3");
        assertNotNull(slider);
        for (android.support.v4.app.Fragment f : slider.getChildFragmentManager().getFragments()) {
            if (f instanceof TabFragment3) return (TabFragment3) f;
        }
        throw new AssertionError("no client card page");
    }

    /**
     * Reads every mailing list through DataSource; conta counts them.
     */
    private static List<MailingList> tutte() {
        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        List<MailingList> t = ds.getAllMailingList();
        ds.close();
        return t;
    }

    private static int conta() {
        return tutte().size();
    }
}
