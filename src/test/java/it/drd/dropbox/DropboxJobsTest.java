/*
 * Runs the main activity and its settings screens under Robolectric against a local Dropbox stub
 * server whose account is a temporary folder. Each test can therefore lay out remote files
 * directly and then check what the app uploaded, downloaded or deleted. setUp starts the server,
 * publishes its host, resets the static Dropbox client and lock flags, makes AsyncTasks run inline
 * and points the device data directory at Robolectric's app data folder; tearDown undoes each of
 * these. The helpers drive the UI: idle drains the main looper, prossima follows the next started
 * activity, tocca clicks a preference by key and connesso stores a signed-in state. The tests
 * cover sign-in and revoke, database sync, attachment sync with the ll.txt lock, and the area
 * manager settings file.
 */
package it.drd.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import it.drd.genclienti.dropbox.DDroboxGen_New;
import it.drd.uuultimatemyplace.My_place_main_activity;
import it.drd.uuultimatemyplace.R;
import it.drd.uuultimatemyplace.UserSettingActivity_main;
import it.drd.uuultimatemyplace.UserSettingActivity_main_condivisionedati;
import it.drd.uuultimatemyplace.Usersincronia;
import stubs.dropbox.DropboxServer;

/**
 * Registers ShadowDatiApp for every test in the class, so each call to
 * Environment.getDataDirectory goes through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DropboxJobsTest.ShadowDatiApp.class)
public class DropboxJobsTest {

    /**
     * On a device Environment.getDataDirectory() is "/data" and the app's files are in /data/data/<pkg>, where the
     * code looks for settings.txt, ll.txt and the databases; here they are in Robolectric's own data folder, so
     * getDataDirectory() answers a temp folder whose data/<pkg> links to it.
     */
    @Implements(android.os.Environment.class)
    public static class ShadowDatiApp extends ShadowEnvironment {
        /**
         * Set per test by setUp and cleared by tearDown; while it is null, the device path /data
         * is answered.
         */
        static File dati;

        @Implementation
        protected static File getDataDirectory() {
            return dati != null ? dati : new File("/data");
        }
    }

    /**
     * Deleted after each test; it holds both the remote account folder and the fake data
     * directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    DropboxServer server;
    /**
     * Root of the stub account: tests write here to act as another device and read here to see
     * what this device sent.
     */
    File remoto;

    @Before
    public void setUp() throws Exception {
        remoto = tmp.newFolder("dropbox");
        server = new DropboxServer(remoto);
        // Started on port 0; the host it reports is published as the dropbox.host system property
        // and cleared again in tearDown.
        server.start(0);
        System.setProperty("dropbox.host", server.getHost());
        // Static state survives between tests, so a client or a lock left by an earlier test is
        // cleared before the activity starts.
        DDroboxGen_New.mDbxClient = null;
        it.drd.genclienti.DLock.isLocked = false;
        it.drd.genclienti.DLock.myLocked = false;
        // AsyncTasks run at once on the calling thread; their onPostExecute on the next idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowDatiApp.dati = tmp.newFolder("android-data");
        // The parent has to exist before createSymbolicLink; the link makes
        // getDataDirectory()/data/<package> resolve to Robolectric's dataDir.
        new File(ShadowDatiApp.dati, "data").mkdirs();
        Files.createSymbolicLink(new File(ShadowDatiApp.dati, "data/" + ctx().getPackageName()).toPath(),
                new File(ctx().getApplicationInfo().dataDir).toPath());
        // Grants the two storage permissions to the application, as if the user had accepted them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // The Dropbox sign-in result is a static field, so it is cleared to keep a later test from
        // picking up a token.
        com.dropbox.core.android.AuthActivity.result = null;
        DDroboxGen_New.mDbxClient = null;
        server.stop();
        System.clearProperty("dropbox.host");
        ShadowDatiApp.dati = null;
        // Restores the AsyncTask executor replaced in setUp.
        ShadowPausedAsyncTask.reset();
        it.drd.genclienti.DLock.isLocked = false;
        it.drd.genclienti.DLock.myLocked = false;
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Repeated because work run in one pass can post more, for example an onPostExecute that
        // starts another task; chains longer than five rounds stay queued.
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
    }

    static My_place_main_activity avvia() {
        // setup takes the activity through create, start and resume, as a normal launch does.
        My_place_main_activity a = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        idle();
        return a;
    }

    /**
     * Consumes the next start request recorded for da, checks that it targets cls and builds that
     * activity from the same intent; a second call sees the request after it.
     */
    static <T extends Activity> T prossima(Activity da, Class<T> cls) {
        Intent i = shadowOf(da).getNextStartedActivity();
        assertNotNull("no activity started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        idle();
        return a;
    }

    static void tocca(PreferenceActivity act, String key) {
        ListView l = act.getListView();
        ListAdapter ad = l.getAdapter();
        // Walks the settings list, which can hold categories too, and clicks the row whose
        // preference key matches; a missing key fails the test.
        for (int i = 0; i < ad.getCount(); i++) {
            Object o = ad.getItem(i);
            if (o instanceof Preference && key.equals(((Preference) o).getKey())) {
                l.performItemClick(null, i, ad.getItemId(i));
                idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    static void tokenDaAuth() {
        // The Dropbox Android SDK reads an OAuth2 result as ACCESS_TOKEN "oauth2:" with the token
        // itself in ACCESS_SECRET, so the app receives test-token, as asserted below.
        com.dropbox.core.android.AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:")
                .putExtra("ACCESS_SECRET", "test-token").putExtra("UID", "1");
    }

    /** Drawer "sync" without a token signs in; the token handed back is stored; settings revoke it. */
    @Test
    public void connectDropboxFromDrawerThenRevokeKeys() throws Exception {
        // The controller is kept so that the same activity can be paused and resumed later.
        org.robolectric.android.controller.ActivityController<My_place_main_activity> c =
                Robolectric.buildActivity(My_place_main_activity.class).setup();
        My_place_main_activity a = c.get();
        idle();
        assertFalse(DDroboxGen_New.hasToken(ctx()));
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        // With no stored token, this drawer row must start the Dropbox sign-in activity.
        drawer.performItemClick(null, 2, 2);
        idle();
        Intent auth = shadowOf(a).getNextStartedActivity();
        assertNotNull(auth);
        assertEquals("com.dropbox.core.android.AuthActivity", auth.getComponent().getClassName());

        // the user signs in: Dropbox hands the token back, the app resumes
        tokenDaAuth();
        // Pause and resume stand for the return from the sign-in screen; the result is picked up
        // on resume.
        c.pause().resume();
        idle();
        assertTrue(DDroboxGen_New.hasToken(ctx()));
        assertEquals("test-token", ctx().getSharedPreferences("dropbox-sample", 0).getString("access-token", null));
        assertNotNull(DDroboxGen_New.mDbxClient);
        // first connection: the check of the remote databases opens Usersincronia
        prossima(a, Usersincronia.class);
        // Cleared so that later resumes do not sign in again.
        com.dropbox.core.android.AuthActivity.result = null;

        // settings → sharing → reset the Dropbox keys
        drawer.performItemClick(null, 1, 1);
        UserSettingActivity_main set = prossima(a, UserSettingActivity_main.class);
        tocca(set, "condivisione");
        UserSettingActivity_main_condivisionedati cond = prossima(set, UserSettingActivity_main_condivisionedati.class);
        tocca(cond, "annullachiavi");
        assertFalse(DDroboxGen_New.hasToken(ctx()));
        assertNull(DDroboxGen_New.mDbxClient);
        // the token is revoked on the server: a client using it is refused
        DDroboxGen_New.mDbxClient = stubs.dropbox.DropboxHostLocale.client(
                com.dropbox.core.DbxRequestConfig.newBuilder("t").build(), "test-token", null);
        try {
            DDroboxGen_New.mDbxClient.files().listFolder("");
            fail("token still valid");
        } catch (com.dropbox.core.InvalidAccessTokenException expected) {
        }
    }

    /** Sharing on, signed in: a token stored as the sign-in leaves it. */
    static void connesso() {
        // commit writes synchronously, so an activity built right afterwards reads both the token
        // and the flags.
        ctx().getSharedPreferences("dropbox-sample", 0).edit().putString("access-token", "test-token").commit();
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putBoolean("condividiDropBox", true)
                .putBoolean("primaConnessioneDropbox", false).commit();
    }

    File remoto(String nome) {
        return new File(remoto, nome);
    }

    static String leggi(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** A change uploads settings and database on pause; a newer remote database is offered and downloaded. */
    @Test
    public void syncUploadsOnPauseAndDownloadsNewerRemoteDatabase() throws Exception {
        connesso();
        it.drd.uuultimatemyplace.DataSource ds = new it.drd.uuultimatemyplace.DataSource(ctx());
        ds.open();
        // A client row gives the database content to upload.
        ds.addCliente(1, "Rossi Srl", System.currentTimeMillis(), 45.0, 9.0, "", "Via Roma 1", "Milano", 0f, 0, null, "", "", "02",
                "", "", "Italia", 0, 0, 100, "", "", "", "", 0, 0, 0, "", "", "", "", "", "");
        ds.close();
        org.robolectric.android.controller.ActivityController<My_place_main_activity> c =
                Robolectric.buildActivity(My_place_main_activity.class).setup();
        My_place_main_activity a = c.get();
        idle();
        it.drd.uuultimatemyplace.DGen.databaseAggiornato(ctx());   // a saved change
        long dataLocale = it.drd.uuultimatemyplace.DGen.dataDatabaseAggiornato(ctx());
        // The pause is what uploads: settings.txt then holds exactly the local date, and
        // settingsn.txt starts with it followed by "_".
        c.pause();
        idle();
        assertEquals(String.valueOf(dataLocale), leggi(remoto("settings.txt")));
        assertTrue(leggi(remoto("settingsn.txt")).startsWith(dataLocale + "_"));
        assertTrue(remoto("Clienti.db").length() > 0);

        // another device saves a newer database
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                remoto("Clienti.db").getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("tipo", 1); v.put("name", "Bianchi Spa"); v.put("datainmillis", 1L); v.put("latitudine", 0); v.put("longitudine", 0);
        db.insert("posizionegps", null, v);
        db.close();
        // One minute (60000 ms) after the local date, so the remote database is newer.
        long dataRemota = dataLocale + 60000;
        Files.write(remoto("settings.txt").toPath(), String.valueOf(dataRemota).getBytes(StandardCharsets.UTF_8));
        // Same layout as settingsn.txt is given below: database date, orders date and price list
        // date joined by "_"; here the last two are 0.
        Files.write(remoto("settingsn.txt").toPath(), (dataRemota + "_0_0").getBytes(StandardCharsets.UTF_8));

        // back in the app: the check finds it and offers the sync screen
        c.resume();
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Usersincronia s = prossima(a, Usersincronia.class);
        s.findViewById(R.id.bttdowloaddb).performClick();
        idle();
        ds.open();
        boolean trovato = false;
        // The row written straight into the remote copy must now be among the local clients.
        for (Object o : ds.getAllClientiExport()) {
            if ("Bianchi Spa".equals(((it.drd.genclienti.posizioneGps) o).getpNome())) trovato = true;
        }
        ds.close();
        assertTrue(trovato);
        assertEquals(dataRemota, it.drd.uuultimatemyplace.DGen.dataDatabaseAggiornato(ctx()));

        // resync of the files (not on Wi-Fi: asked first)
        ds.open();
        long idf = ds.addFileSincronizzato(1, "x.txt", "", 0, "", 3, 1, 1, "", "", "", 0, 0);
        File fx = new File(it.drd.uuultimatemyplace.DGen.pathFileLocale(ds.getFile(idf)));
        ds.close();
        // The remote copy goes under Files/<id>/<name>, the layout every file assertion in this
        // class uses.
        scriviFile(new File(remoto, "Files/" + idf + "/x.txt").getPath(), "xxx");
        s.findViewById(R.id.bttresync).performClick();
        idle();
        // Confirms the question asked before resyncing when not on Wi-Fi.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("xxx", leggi(fx));

        // upload from the sync screen: a client added here reaches the remote database
        ds.open();
        addCliente(ds, "Verdi Snc");
        ds.close();
        it.drd.uuultimatemyplace.DGen.databaseAggiornato(ctx());
        s.findViewById(R.id.bttuploaddatabase).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After upload, settings.txt holds the new local date and the remote database holds
        // exactly one Verdi Snc row.
        assertEquals(String.valueOf(it.drd.uuultimatemyplace.DGen.dataDatabaseAggiornato(ctx())), leggi(remoto("settings.txt")));
        db = android.database.sqlite.SQLiteDatabase.openDatabase(remoto("Clienti.db").getPath(), null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor cur = db.rawQuery("select count(*) from posizionegps where name=?", new String[] {"Verdi Snc"});
        cur.moveToFirst();
        assertEquals(1, cur.getInt(0));
        cur.close();
        db.close();

        // another device changes only an order: "Scarica" brings its Ordini.db, not Clienti.db again
        c.pause();
        idle();
        it.drd.ordinipreventivi.DataSourceDettaglioOrdini ord = new it.drd.ordinipreventivi.DataSourceDettaglioOrdini(ctx());
        ord.open();   // this device's orders database: no order
        ord.close();
        File ordini = remoto("Ordini.db");
        // Starts from this device's empty orders database, so the remote copy has the right
        // tables, then adds one row.
        Files.copy(ctx().getDatabasePath("Ordini.db").toPath(), ordini.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        db = android.database.sqlite.SQLiteDatabase.openDatabase(ordini.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        v = new android.content.ContentValues();
        v.put("nomeItem", "Valvola");
        db.insert("dettaglioOrdini", null, v);
        db.close();
        long dataOrdini = it.drd.uuultimatemyplace.DGen.dataDatabaseAggiornato(ctx()) + 60000;
        // The database date is written back unchanged, so only the orders date is newer and only
        // Ordini.db should come down.
        Files.write(remoto("settingsn.txt").toPath(), (it.drd.uuultimatemyplace.DGen.dataDatabaseAggiornato(ctx()) + "_" + dataOrdini
                + "_" + it.drd.listinogestione.DGenListino.dataListinoAggiornato(ctx())).getBytes(StandardCharsets.UTF_8));
        it.drd.uuultimatemyplace.DGen.SavePreferencesLong(ctx(), "datavisualizzazionealertDB", 0); // the alert is due again
        c.resume();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        prossima(a, Usersincronia.class).findViewById(R.id.bttdowloaddb).performClick();
        idle();
        ord.open();
        java.util.List<it.drd.genclienti.DettagliOrdini> righe = ord.getAllDettagliOrdinia();
        // Exactly one row named Valvola: the local orders database was replaced by the remote one.
        assertEquals(1, righe.size());
        assertEquals("Valvola", righe.get(0).getNomeItem());
        ord.close();
        assertEquals(dataOrdini, it.drd.ordinipreventivi.DGenOrdini.dataOrdiniAggiornato(ctx()));
    }

    static long addCliente(it.drd.uuultimatemyplace.DataSource ds, String nome) {
        return ds.addCliente(1, nome, System.currentTimeMillis(), 45.0, 9.0, "", "Via Roma 1", "Milano", 0f, 0, null, "", "", "02",
                "", "", "Italia", 0, 0, 100, "", "", "", "", 0, 0, 0, "", "", "", "", "", "");
    }

    static File scriviFile(String path, String testo) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), testo.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * On start the lock is taken (ll.txt), a file to upload is uploaded, one deleted here is deleted there,
     * one uploaded by another device is downloaded; pause releases the lock; a file changed in a viewer is
     * uploaded again on return.
     */
    @Test
    public void attachmentsSyncAndLockTakenOnResumeReleasedOnPause() throws Exception {
        connesso();
        // databaseLocked makes the start take the ll.txt lock; condividiDropBoxfile turns on
        // attachment sync.
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putBoolean("condividiDropBoxfile", true)
                .putBoolean("databaseLocked", true).commit();
        it.drd.uuultimatemyplace.DataSource ds = new it.drd.uuultimatemyplace.DataSource(ctx());
        ds.open();
        long cli = addCliente(ds, "Rossi Srl");
        // Records a, b and c take the three roles of the method doc: a to upload, b deleted here,
        // c uploaded elsewhere.
        long a = ds.addFileSincronizzato(cli, "a.txt", "", 0, "", 3, 1, 0, "", "", "", 1, 0);
        long b = ds.addFileSincronizzato(cli, "b.txt", "", 0, "", 3, 1, 500, "", "", "", -1, 0);
        long c = ds.addFileSincronizzato(cli, "c.txt", "", 0, "", 3, 1, 1000, "", "", "", 0, 0);
        File fa = scriviFile(it.drd.uuultimatemyplace.DGen.pathFileLocale(ds.getFile(a)), "aaa");
        // Stores the MD5 and modification time of a's local copy in its record.
        ds.aggiornaFileDatiFile(a, it.drd.uuultimatemyplace.DGen.calcolaMd5(fa.getPath()), 3, fa.lastModified());
        scriviFile(new File(remoto, "Files/" + b + "/b.txt").getPath(), "bbb");
        File fc = scriviFile(new File(remoto, "Files/" + c + "/c.txt").getPath(), "ccc");
        // c's record gets the MD5 of the remote copy, as the other device would have stored it.
        FileSincronizzatiMd5(ds, c, it.drd.uuultimatemyplace.DGen.calcolaMd5(fc.getPath()));
        ds.close();

        org.robolectric.android.controller.ActivityController<My_place_main_activity> ctl =
                Robolectric.buildActivity(My_place_main_activity.class).setup();
        idle();
        // the lock: taken by this device
        assertTrue(it.drd.genclienti.DLock.myLocked);
        assertFalse(it.drd.genclienti.DLock.isLocked);
        assertTrue(Long.parseLong(leggi(remoto("ll.txt"))) > 0);
        // the files
        assertEquals("aaa", leggi(new File(remoto, "Files/" + a + "/a.txt")));
        // b's whole remote folder is gone, and its record is deleted locally too.
        assertFalse(new File(remoto, "Files/" + b).exists());
        ds.open();
        assertEquals(0, ds.getFile(a).getpDaUplodare());
        assertNull(ds.getFile(b));
        assertEquals("ccc", leggi(new File(it.drd.uuultimatemyplace.DGen.pathFileLocale(ds.getFile(c)))));
        ds.close();

        ctl.pause();
        idle();
        // Pausing deletes ll.txt and clears myLocked.
        assertFalse(remoto("ll.txt").exists());
        assertFalse(it.drd.genclienti.DLock.myLocked);

        // file a opened in a viewer (as DBoxOperazioniFile leaves it) and changed there
        it.drd.uuultimatemyplace.DGen.SavePreferencesLong(ctx(), "idFileDaControllore", a);
        // The MD5 is saved before the change, so the new content "aaaa" gives a different MD5 and
        // is uploaded again on resume.
        it.drd.uuultimatemyplace.DGen.MD5FileDaControllore = it.drd.uuultimatemyplace.DGen.calcolaMd5(fa.getPath());
        Files.write(fa.toPath(), "aaaa".getBytes(StandardCharsets.UTF_8));
        ctl.resume();
        idle();
        assertEquals("aaaa", leggi(new File(remoto, "Files/" + a + "/a.txt")));
    }

    /** On start every attachment waiting for upload is uploaded, not only the first. */
    @Test
    public void allAttachmentsToUploadReachDropboxOnStart() throws Exception {
        connesso();
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putBoolean("condividiDropBoxfile", true)
                .putBoolean("databaseLocked", true).commit();
        it.drd.uuultimatemyplace.DataSource ds = new it.drd.uuultimatemyplace.DataSource(ctx());
        ds.open();
        long cli = addCliente(ds, "Rossi Srl");
        long a = ds.addFileSincronizzato(cli, "a.txt", "", 0, "", 3, 1, 0, "", "", "", 1, 0);
        long d = ds.addFileSincronizzato(cli, "d.txt", "", 0, "", 3, 1, 0, "", "", "", 1, 0);
        scriviFile(it.drd.uuultimatemyplace.DGen.pathFileLocale(ds.getFile(a)), "aaa");
        scriviFile(it.drd.uuultimatemyplace.DGen.pathFileLocale(ds.getFile(d)), "ddd");
        ds.close();

        Robolectric.buildActivity(My_place_main_activity.class).setup();
        idle();
        // Both pending files arrive, not just the first one in the list.
        assertEquals("aaa", leggi(new File(remoto, "Files/" + a + "/a.txt")));
        assertEquals("ddd", leggi(new File(remoto, "Files/" + d + "/d.txt")));
    }

    static void FileSincronizzatiMd5(it.drd.uuultimatemyplace.DataSource ds, long id, String md5) {
        // Reads the record, sets its MD5 and writes the whole record back.
        it.drd.genclienti.FileSincronizzati f = ds.getFile(id);
        f.setpMd5(md5);
        ds.aggiornaFileSincronizzatoO(f);
    }

    /** While another device holds ll.txt the start warns, and a write (deleting a client) is refused. */
    @Test
    public void lockHeldByAnotherDeviceRefusesWrites() throws Exception {
        connesso();
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putBoolean("databaseLocked", true).commit();
        it.drd.uuultimatemyplace.DataSource ds = new it.drd.uuultimatemyplace.DataSource(ctx());
        ds.open();
        addCliente(ds, "Rossi Srl");
        ds.close();
        // One hour (3600000 ms) old: another device's lock, left for the app to find on start.
        String altro = String.valueOf(System.currentTimeMillis() - 3600000);
        Files.write(remoto("ll.txt").toPath(), altro.getBytes(StandardCharsets.UTF_8));

        org.robolectric.android.controller.ActivityController<My_place_main_activity> ctl =
                Robolectric.buildActivity(My_place_main_activity.class).setup();
        My_place_main_activity m = ctl.get();
        idle();
        assertTrue(it.drd.genclienti.DLock.isLocked);
        AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(avviso);
        // Only the start of the message is compared, so text appended after it does not matter.
        assertTrue(shadowOf(avviso).getMessage().toString().startsWith(ctx().getString(R.string.loc_message_locked)));
        avviso.dismiss();

        ListView clienti = (ListView) m.findViewById(android.R.id.list);
        clienti.performItemClick(null, 0, clienti.getAdapter().getItemId(0));
        idle();
        // Clicks the client menu item that, with the confirmation below, deletes the client per
        // the method doc.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ctx().getString(R.string.loc_message_locked),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ds.open();
        // The refused delete leaves the single client in place.
        assertEquals(1, ds.getAllClientiExport().size());
        ds.close();
        ctl.pause();
        idle();
        // Pausing does not touch a lock held by another device; ll.txt keeps its text.
        assertEquals(altro, leggi(remoto("ll.txt")));
    }

    /**
     * Settings → area manager fills the shared links of the 3 databases; "send" writes Setting.dmc and
     * shares it; opening that file with the app shows it in the area manager.
     */
    @Test
    public void areaManagerLinksSendAndOpenSettingFile() throws Exception {
        connesso();
        for (String n : new String[] {"Clienti.db", "Listini.db", "Ordini.db"}) {
            // Each remote database holds its own name, so a fetch through a link shows which file
            // it returned.
            Files.write(remoto(n).toPath(), n.getBytes(StandardCharsets.UTF_8));
        }
        My_place_main_activity m = avvia();
        ((ListView) m.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        UserSettingActivity_main set = prossima(m, UserSettingActivity_main.class);
        tocca(set, "AreaManagerSetting");
        it.drd.uuultimatemyplace.UserAreaManager am = prossima(set, it.drd.uuultimatemyplace.UserAreaManager.class);
        String link = am.edtLink.getText().toString();
        // The link names Clienti.db and ends with dl=1.
        assertTrue(link, link.contains("Clienti.db") && link.endsWith("dl=1"));
        assertTrue(am.edtLinkListino.getText().toString().contains("Listini.db"));
        assertTrue(am.edtLinkOrdini.getText().toString().contains("Ordini.db"));
        // the shared link gives the file
        try (java.io.InputStream in = new java.net.URL(link.replace("https://127.0.0.1/", "http://" + server.getHost() + "/")).openStream()) {
            assertEquals("Clienti.db", new java.util.Scanner(in).next());
        }

        am.edtCode.setText("AG7");
        am.edtName.setText("Mario Verdi");
        am.edtMail.setText("mario@example.com");
        am.findViewById(R.id.bttsend).performClick();
        idle();
        // Send has to open a chooser wrapping an ACTION_SEND whose stream is Setting.dmc.
        Intent chooser = shadowOf(am).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent invio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invio.getAction());
        android.net.Uri uri = invio.getParcelableExtra(Intent.EXTRA_STREAM);
        File dmc = new File(uri.getPath());
        assertEquals("Setting.dmc", dmc.getName());
        // The file is JSON carrying the agent code and the Clienti.db link.
        org.json.JSONObject j = new org.json.JSONObject(leggi(dmc));
        assertEquals("AG7", j.getString("code"));
        assertEquals(link, j.getString("link"));

        // another agent opens the file with the app
        Intent vista = new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(dmc));
        // Opening the file starts the main activity, which has to start the area manager with it;
        // building that activity from the intent shows the imported fields.
        My_place_main_activity m2 = Robolectric.buildActivity(My_place_main_activity.class, vista).setup().get();
        idle();
        Intent i = shadowOf(m2).getNextStartedActivity();
        assertNotNull(i);
        it.drd.uuultimatemyplace.UserAreaManager am2 = Robolectric.buildActivity(it.drd.uuultimatemyplace.UserAreaManager.class, i).setup().get();
        idle();
        assertEquals("AG7", am2.edtCode.getText().toString());
        assertEquals("Mario Verdi", am2.edtName.getText().toString());
        assertEquals(link, am2.edtLink.getText().toString());
    }

    /** A Setting.dmc that is not a settings object is refused with a message, and the app goes on. */
    @Test
    public void openingCorruptSettingFileShowsMessage() throws Exception {
        connesso();
        File dmc = tmp.newFile("Setting.dmc");
        // Plain text, not JSON, so parsing the settings fails.
        Files.write(dmc.toPath(), "non valido".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(My_place_main_activity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(dmc))).setup();
        idle();
        assertEquals(ctx().getString(R.string.fileCorrotto), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** A Setting.dmc opened from a link whose file was removed shows the message, and the app goes on. */
    @Test
    public void openingRemovedSettingFileShowsMessage() throws Exception {
        connesso();
        // Only the path is made, the file is never created, so opening it has to fail with the
        // same message.
        File dmc = new File(tmp.getRoot(), "Setting.dmc");
        Robolectric.buildActivity(My_place_main_activity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(dmc))).setup();
        idle();
        assertEquals(ctx().getString(R.string.fileCorrotto), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
