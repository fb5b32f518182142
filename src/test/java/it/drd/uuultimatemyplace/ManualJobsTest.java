/*
 * Opens the launcher under Robolectric and taps two navigation drawer rows, checking each by what
 * it leaves behind. Row 0 must put a byte-identical copy of the current language's manual PDF
 * under mycustomer on external storage and start a PDF viewer on that copy. Row 9 must start a
 * chooser wrapping a send intent with the app name as subject and DGen.mailDeveloper as sole
 * recipient. The leggi helper turns both the asset and the copy into byte arrays for that
 * comparison.
 */
package it.drd.uuultimatemyplace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ManualJobsTest {

    /**
     * Reads the stream to its end into memory and closes it. The loop stops when read returns -1;
     * with this non-empty buffer, read otherwise returns at least one byte.
     */
    private static byte[] leggi(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        in.close();
        return b.toByteArray();
    }

    /** Drawer item 0 copies the manual of the app's language out of the assets and opens it; item 9 mails the developer. */
    @Test
    public void manualOpenedAndDeveloperMailed() throws Exception {
        My_place_main_activity a = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);

        drawer.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // The asset name is the lingua string followed by a fixed suffix, so the test follows
        // whichever language the resources resolve to.
        String asset = a.getString(R.string.lingua) + "Manual.pdf";
        File copia = new File(Environment.getExternalStorageDirectory(), "mycustomer/" + asset);
        assertArrayEquals(leggi(a.getAssets().open(asset)), leggi(new FileInputStream(copia)));
        // The viewer is started through the application context, so it is taken from the
        // application's shadow; the chooser below is taken from the activity's shadow instead.
        Intent vedi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(vedi);
        assertEquals(Intent.ACTION_VIEW, vedi.getAction());
        assertEquals("application/pdf", vedi.getType());
        assertEquals(copia.getAbsolutePath(), vedi.getData().getPath());

        drawer.performItemClick(null, 9, 9);
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(a.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] { DGen.mailDeveloper }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
