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
import org.robolectric.shadows.ShadowAlertDialog;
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

@RunWith(RobolectricTestRunner.class)
public class DropboxJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    DropboxServer server;
    File remoto;

    @Before
    public void setUp() throws Exception {
        remoto = tmp.newFolder("dropbox");
        server = new DropboxServer(remoto);
        server.start(0);
        System.setProperty("dropbox.host", server.getHost());
        DDroboxGen_New.mDbxClient = null;
        // AsyncTasks run at once on the calling thread; their onPostExecute on the next idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        com.dropbox.core.android.AuthActivity.result = null;
        DDroboxGen_New.mDbxClient = null;
        server.stop();
        System.clearProperty("dropbox.host");
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper();
    }

    static My_place_main_activity avvia() {
        My_place_main_activity a = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        idle();
        return a;
    }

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
        com.dropbox.core.android.AuthActivity.result = new Intent().putExtra("ACCESS_TOKEN", "oauth2:")
                .putExtra("ACCESS_SECRET", "test-token").putExtra("UID", "1");
    }

    /** J45: drawer "sync" without a token signs in; the token handed back is stored; settings revoke it. */
    @Test
    public void connectDropboxFromDrawerThenRevokeKeys() throws Exception {
        System.out.println("DATA " + android.os.Environment.getDataDirectory() + " FILES " + ctx().getFilesDir()
                + " DB " + ctx().getDatabasePath("Clienti.db"));
        org.robolectric.android.controller.ActivityController<My_place_main_activity> c =
                Robolectric.buildActivity(My_place_main_activity.class).setup();
        My_place_main_activity a = c.get();
        idle();
        assertFalse(DDroboxGen_New.hasToken(ctx()));
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 2, 2);
        idle();
        Intent auth = shadowOf(a).getNextStartedActivity();
        assertNotNull(auth);
        assertEquals("com.dropbox.core.android.AuthActivity", auth.getComponent().getClassName());

        // the user signs in: Dropbox hands the token back, the app resumes
        tokenDaAuth();
        c.pause().resume();
        idle();
        assertTrue(DDroboxGen_New.hasToken(ctx()));
        assertEquals("test-token", ctx().getSharedPreferences("dropbox-sample", 0).getString("access-token", null));
        assertNotNull(DDroboxGen_New.mDbxClient);
        // first connection: the check of the remote databases opens Usersincronia
        prossima(a, Usersincronia.class);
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
}
