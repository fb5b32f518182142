/*
 * Drives the files page of a client card end to end in Robolectric: it adds a picked document with
 * a note, edits the note, opens the file in a viewer, adds a camera photo and deletes a row. setUp
 * stores one client before each test. paginaFile walks from the launcher list to that client's
 * files fragment and keeps the activity in main, so it must run before any dialog or intent
 * lookups. fileCliente reads the client's file rows straight from the database, so each step is
 * checked against stored state as well as against the list adapter.
 */
package it.drd.uuultimatemyplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import it.drd.genclienti.FileSincronizzati;

@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    /**
     * Id of the client stored in setUp; fileCliente uses it to read back that client's file rows.
     */
    long idCliente;
    /**
     * Set by paginaFile; later steps find dialogs by tag in its fragment manager and read the
     * intents it started.
     */
    My_place_main_activity main;

    @Before
    public void setUp() {
        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        // Only one client exists, so the launcher list's row 0 is this client.
        idCliente = DataSourceTest.cliente(ds, 1, "Rossi Srl", System.currentTimeMillis(), 45.0, 9.0, "Milano", "02");
        ds.close();
    }

    /** From the launcher: client row, "modifica" (the card), its files page. */
    private TabFragment9File paginaFile() {
        main = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        // Runs the work posted during setup, so the client list is filled before row 0 is clicked.
        ShadowLooper.idleMainLooper();
        ListView clienti = (ListView) main.findViewById(android.R.id.list);
        clienti.performItemClick(null, 0, clienti.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        // Item 1 of the row menu is the one that opens the client card.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        Fragment card = null;
        // If several card fragments are attached, the last one in the manager's list is used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabFragment3_sliderTab) card = f;
        }
        assertNotNull(card);
        ViewPager pager = null;
        // Keeps the last pager that the depth-first search finds inside the card's view.
        for (ViewPager p : trovaPager(card.getView())) pager = p;
        // Page 3 is the files page; idling lets the pager create its child fragment before the
        // search below.
        pager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        for (Fragment f : card.getChildFragmentManager().getFragments()) {
            if (f instanceof TabFragment9File) return (TabFragment9File) f;
        }
        throw new AssertionError("no files page");
    }

    /**
     * Depth-first walk that adds a view before its children, so nested pagers follow their parent
     * in the list.
     */
    private static List<ViewPager> trovaPager(android.view.View v) {
        List<ViewPager> l = new java.util.ArrayList<>();
        if (v instanceof ViewPager) l.add((ViewPager) v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) l.addAll(trovaPager(g.getChildAt(i)));
        }
        return l;
    }

    /** The media provider as a device has it: scans a file into a content Uri and gives back its path. */
    public static class MediaProvider extends android.content.ContentProvider {
        /**
         * Path taken from the latest call; query reports this path, so it answers only after call
         * has set it.
         */
        File file;

        @Override public boolean onCreate() { return true; }
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // With extras, the path comes from the EXTRA_STREAM Uri inside them; without extras,
            // arg is used as the path.
            file = new File(extras != null ? ((android.net.Uri) extras.getParcelable(Intent.EXTRA_STREAM)).getPath() : arg);
            android.os.Bundle out = new android.os.Bundle();
            // Whatever the input, the answer is the external images Uri with "1" appended.
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
            return out;
        }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            // One DATA column and one row holding the recorded file's absolute path.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{file.getAbsolutePath()});
            return c;
        }
        @Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Opens and closes its own DataSource, so each call sees what the app has written so far,
     * using the "DESC" order argument.
     */
    private List<FileSincronizzati> fileCliente() {
        DataSource ds = new DataSource(RuntimeEnvironment.getApplication());
        ds.open();
        List<FileSincronizzati> l = ds.getAllFileCliente(idCliente, "DESC");
        ds.close();
        return l;
    }

    @Test
    public void clientFilesAddEditOpenDeleteAndPhoto() throws Exception {
        File doc = new File(Environment.getExternalStorageDirectory(), "preventivo.txt");
        // A real file with known content, so the Uri fed back as the picker's result points to an
        // existing file.
        try (FileOutputStream out = new FileOutputStream(doc)) { out.write("prima versione".getBytes("UTF-8")); }

        TabFragment9File f9 = paginaFile();
        ListView list = f9.getListView();
        assertEquals(0, list.getAdapter().getCount());

        // add: the file dialog, a picked file (the picker's result as Robolectric feeds it), a note
        f9.getView().findViewById(R.id.filebttafile).performClick();
        ShadowLooper.idleMainLooper();
        FileSincronizzatiEditShowDialog dlg = (FileSincronizzatiEditShowDialog) main.getSupportFragmentManager().findFragmentByTag("dialog");
        AlertDialog d = (AlertDialog) dlg.getDialog();
        d.findViewById(R.id.bttFilepick).performClick();
        // The pick button starts an activity for result; receiveResult below feeds it the answer,
        // since no picker runs.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(doc)));
        assertEquals(doc.getAbsolutePath(), ((TextView) d.findViewById(R.id.fileDialogPath)).getText().toString());
        ((EditText) d.findViewById(R.id.fileedtnote)).setText("offerta firmata");
        // Saving copies the file and stores the row; idling lets the list refresh before the
        // counts are checked.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<FileSincronizzati> files = fileCliente();
        assertEquals(1, files.size());
        FileSincronizzati f = files.get(0);
        assertEquals("preventivo.txt", f.getpNomeFileOriginario());
        assertEquals("offerta firmata", f.getpDescrizione());
        // The stored name is the row id, an underscore and the original name; for id 1 it would be
        // "1_preventivo.txt".
        assertEquals(f.getpIdFile() + "_preventivo.txt", f.getpNomeFileOModificato());
        // The local copy must exist at the path that DGen builds from the row.
        assertTrue(new File(DGen.pathFileLocale(f)).exists());
        assertEquals(1, list.getAdapter().getCount());

        // edit: row, "modifica", new note
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        // Looked up again by tag, because editing shows a new dialog fragment.
        d = (AlertDialog) ((FileSincronizzatiEditShowDialog) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals("offerta firmata", ((EditText) d.findViewById(R.id.fileedtnote)).getText().toString());
        ((EditText) d.findViewById(R.id.fileedtnote)).setText("offerta controfirmata");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("offerta controfirmata", fileCliente().get(0).getpDescrizione());

        // open: row, "visualizza": a viewer intent on the local copy
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets the local copy, not the original file on external storage.
        assertEquals(DGen.pathFileLocale(f), view.getData().getPath());
        assertEquals("text/plain", view.getType());

        // photo: camera intent, its result (the photo written where asked), the file dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registered under the media store authority so the app's calls reach it; the returned
        // instance exposes the path it recorded.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        f9.getView().findViewById(R.id.bttcamera).performClick();
        ShadowActivity.IntentForResult cam = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        assertNotNull(cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File out = media.file; // where the camera writes the photo
        // No camera runs, so the test writes a real 64×48 JPEG at that path before returning the
        // result.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        // The result carries no data Intent, so the app has to use the output location it chose
        // itself.
        shadowOf(main).receiveResult(cam.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        d = (AlertDialog) ((FileSincronizzatiEditShowDialog) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // The file dialog opens with the photo's path already filled in.
        assertEquals(out.getAbsolutePath(), ((TextView) d.findViewById(R.id.fileDialogPath)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, fileCliente().size());
        assertEquals(2, list.getAdapter().getCount());

        // delete: row, "elimina"
        int prima = list.getAdapter().getCount();
        FileSincronizzati daEliminare = (FileSincronizzati) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(prima - 1, list.getAdapter().getCount());
        // Deleting removes the local copy as well as the row.
        assertTrue(!new File(DGen.pathFileLocale(daEliminare)).exists());
    }
}
