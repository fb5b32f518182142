/*
 * Robolectric tests that drive the price-list screens from end to end: each test seeds the
 * database through DataSourceListino, opens activities either from the main drawer or with an
 * explicit intent, clicks views and dialog buttons, then reopens the database to check what the
 * screens stored. Every navigation step takes the next started intent from the launching
 * activity's shadow and builds the target with apri, so a click that starts a screen must be
 * followed by apri before the next one. Imports and the export finish later than the click, so
 * attendi polls a condition while idling the main looper. Spreadsheet fixtures are written and
 * read with jxl.
 */
package it.drd.listinogestione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

import it.drd.uuultimatemyplace.My_place_main_activity;
import it.drd.uuultimatemyplace.SettingsJobsTest;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

@RunWith(RobolectricTestRunner.class)
public class PriceListJobsTest {

    /**
     * Opens a new DataSourceListino on the Robolectric application; every caller closes it after
     * use, so each check reads what the screens committed rather than a cached view.
     */
    private static DataSourceListino db() {
        DataSourceListino d = new DataSourceListino(RuntimeEnvironment.getApplication());
        d.open();
        return d;
    }

    /**
     * Inserts a price list with the placeholder id -1 and returns the id that addListino assigns;
     * valido is the flag that the valid-only checkbox filters on, as the first test shows with one
     * valid and one invalid list.
     */
    private static long listino(String nome, boolean valido) {
        DataSourceListino d = db();
        long id = d.addListino(new Listino(-1, nome, "descr " + nome, "EUR", valido, 0, -1, "", 0.1f, 0, 0));
        d.close();
        return id;
    }

    /**
     * Inserts an item under idListino with a fixed VAT of 0.22, stored as a fraction like the item
     * form stores it, and returns its new id.
     */
    private static long item(long idListino, String codice, String nome, float prezzo) {
        DataSourceListino d = db();
        long id = d.addItemListino(new ItemListino(-1, idListino, codice, nome, "lungo " + nome, prezzo, 0.22, "Fam", "Sotto",
                null, -1, "pz", 0.05f, 0, 0, 6, 1));
        d.close();
        return id;
    }

    /**
     * Fails unless an activity was started and its intent names cls, then builds cls from that
     * same intent through create, start and resume, and idles the main looper so work posted
     * during startup has run.
     */
    private static <T extends Activity> T apri(Class<T> cls, Intent started) {
        assertNotNull(started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, started).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Confirms the most recent AlertDialog and runs what the click posted; it only works after a
     * dialog has been shown.
     */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The condition is checked before any sleep, so an already true condition returns at once;
     * otherwise it polls every 50 ms, idling the main looper so results posted back to the UI are
     * handled, and fails after 20 seconds.
     */
    private static void attendi(Callable<Boolean> fatto) throws Exception {
        long fine = System.currentTimeMillis() + 20000;
        while (!fatto.call()) {
            if (System.currentTimeMillis() > fine) fail("timeout");
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Taps drawer position 5 of the main activity, which must start LIstinoMain; getView builds a
     * row view only to pass it as the clicked view.
     */
    private static LIstinoMain dalDrawer() {
        My_place_main_activity main = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView drawer = (ListView) main.findViewById(it.drd.uuultimatemyplace.R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(5, null, drawer), 5, 5);
        ShadowLooper.idleMainLooper();
        return apri(LIstinoMain.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * The id goes in as a String extra built with "" + id, not as a long.
     */
    private static AddListino apriListino(long id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AddListino.class);
        i.putExtra(DGenListino.IDLISTINO, "" + id);
        return apri(AddListino.class, i);
    }

    /**
     * Each cell is a text Label placed at column c, row r from righe[r][c]; mkdirs leaves an
     * existing import directory as it is.
     */
    private static File xls(String nome, String[][] righe) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "import");
        dir.mkdirs();
        File f = new File(dir, nome);
        WritableWorkbook w = Workbook.createWorkbook(f);
        WritableSheet s = w.createSheet("Listino", 0);
        for (int r = 0; r < righe.length; r++)
            for (int c = 0; c < righe[r].length; c++) s.addCell(new Label(c, r, righe[r][c]));
        w.write();
        w.close();
        return f;
    }

    // Price lists
    @Test
    public void drawerPriceLists_listsOpensOneAndCreatesNew() {
        // One valid and one invalid list: the unfiltered screen shows both, and the valid-only
        // checkbox leaves just Base.
        long base = listino("Base", true);
        listino("Vecchio", false);

        LIstinoMain lm = dalDrawer();
        ListView lista = (ListView) lm.findViewById(R.id.listinoMainLista);
        assertEquals(2, lista.getAdapter().getCount());
        lm.findViewById(R.id.listinoMainChkValidi).performClick();
        assertEquals(1, lista.getAdapter().getCount());

        // With the filter on, position 0 can only be Base, so the opened form must carry its id
        // and name.
        lista.performItemClick(null, 0, 0);
        AddListino al = apri(AddListino.class, shadowOf(lm).getNextStartedActivity());
        assertEquals(base, al.idListino);
        assertEquals("Base", ((EditText) al.findViewById(R.id.edtname)).getText().toString());

        lm.findViewById(R.id.listinoMainBttNuovo).performClick();
        AddListino nuovo = apri(AddListino.class, shadowOf(lm).getNextStartedActivity());
        ((EditText) nuovo.findViewById(R.id.edtname)).setText("Nuovo");
        nuovo.findViewById(R.id.bttSave).performClick();
        // A new list has no id until saved; saving sets idListino to the positive row id.
        assertTrue(nuovo.idListino > 0);
        DataSourceListino d = db();
        assertEquals("Nuovo", d.getListino(nuovo.idListino).getNomeListino());
        d.close();

        // Calling onResume reloads the list while the valid-only checkbox is still checked, so the
        // new list shows up among the valid ones.
        lm.onResume();
        assertEquals(2, lista.getAdapter().getCount()); // valid only: Base, Nuovo
    }

    // A price list
    @Test
    public void priceList_editSearchItemsDuplicateDelete() {
        long id = listino("Base", true);
        item(id, "A1", "Vite", 1.5f);
        long dado = item(id, "B2", "Dado", 0.5f);

        // The discount is typed as a percentage, 15, and must be stored as the fraction 0.15.
        AddListino al = apriListino(id);
        ((EditText) al.findViewById(R.id.edtname)).setText("Base 2025");
        ((EditText) al.findViewById(R.id.txtSc1)).setText("15");
        al.findViewById(R.id.bttSave).performClick();
        DataSourceListino d = db();
        assertEquals("Base 2025", d.getListino(id).getNomeListino());
        assertEquals(0.15f, d.getListino(id).getSconto1(), 1e-6);
        d.close();

        ((EditText) al.findViewById(R.id.edtSearch)).setText("dad");
        assertEquals(1, al.adapter.getCount());
        assertEquals("Dado", al.adapter.getItem(0).getDescrizioneCorta());
        al.findViewById(R.id.bttcancel).performClick();
        assertEquals(2, al.adapter.getCount());

        // new item from the menu
        shadowOf(al).clickMenuItem(R.id.action__add_item);
        AddItemListino ai = apri(AddItemListino.class, shadowOf(al).getNextStartedActivity());
        ((EditText) ai.findViewById(R.id.edtCode)).setText("C3");
        ((EditText) ai.findViewById(R.id.edtNome)).setText("Bullone");
        ((EditText) ai.findViewById(R.id.edtImporto)).setText("2.40");
        ((EditText) ai.findViewById(R.id.edtIVA)).setText("22");
        ((EditText) ai.findViewById(R.id.edtSc1)).setText("10");
        ((EditText) ai.findViewById(R.id.edtUnitaDimisura)).setText("kg");
        // Typed percentages are stored as fractions: 22 becomes 0.22 and 10 becomes 0.10, while
        // the price 2.40 is kept as typed.
        ai.findViewById(R.id.bttSave).performClick();
        d = db();
        assertEquals(1, d.getItemListinoSearch(id, "C3").size());
        ItemListino bullone = d.getItemListinoSearch(id, "C3").get(0);
        d.close();
        assertEquals(2.40f, bullone.getImportoUnitario(), 1e-4);
        assertEquals(0.22, bullone.getIva(), 1e-4);
        assertEquals(0.10f, bullone.getSconto1(), 1e-4);
        assertEquals("kg", bullone.getUnitaDiMisura());
        // The child's result is not sent back here, so the test calls onActivityResult with
        // request code 222 itself; that reloads the items, 2 becoming 3.
        al.onActivityResult(222, Activity.RESULT_OK, null);
        assertEquals(3, al.adapter.getCount());
        // its row shows the VAT with one "%"
        android.view.ViewGroup iva = (android.view.ViewGroup) al.adapter.getView(posizione(al, bullone.getIdItem()), null,
                (ListView) al.findViewById(R.id.listView)).findViewById(R.id.txtIva).getParent();
        // The texts of all the TextViews beside the VAT value are joined, so label, number and
        // sign are checked together: 0.22 must read "IVA22%" with a single percent sign.
        StringBuilder riga = new StringBuilder();
        for (int i = 0; i < iva.getChildCount(); i++) riga.append(((android.widget.TextView) iva.getChildAt(i)).getText());
        assertTrue(riga.toString(), riga.toString().endsWith("IVA22%"));

        // edit, duplicate and delete from the item rows
        ListView lista = (ListView) al.findViewById(R.id.listView);
        // The row is found by item id, since the adapter's order is not assumed.
        int pos = posizione(al, dado);
        al.adapter.getView(pos, null, lista).findViewById(R.id.bttEdit).performClick();
        AddItemListino edit = apri(AddItemListino.class, shadowOf(al).getNextStartedActivity());
        assertEquals("Dado", ((EditText) edit.findViewById(R.id.edtNome)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtImporto)).setText("0.75");
        edit.findViewById(R.id.bttSave).performClick();
        d = db();
        assertEquals(0.75f, d.getItem(dado).getImportoUnitario(), 1e-4);
        assertEquals("Dado", d.getItem(dado).getDescrizioneCorta());
        d.close();

        // Duplicate opens the form prefilled with the same code B2; saving adds a second B2 item,
        // and after the reload the list holds 4.
        al.adapter.getView(pos, null, lista).findViewById(R.id.bttDuplica).performClick();
        AddItemListino dup = apri(AddItemListino.class, shadowOf(al).getNextStartedActivity());
        assertEquals("B2", ((EditText) dup.findViewById(R.id.edtCode)).getText().toString());
        dup.findViewById(R.id.bttSave).performClick();
        d = db();
        assertEquals(2, d.getItemListinoSearch(id, "B2").size());
        d.close();
        al.onActivityResult(222, Activity.RESULT_OK, null);
        assertEquals(4, al.adapter.getCount());

        // Positions are looked up again after the reload; deleting asks for confirmation and, once
        // confirmed, drops the row without a manual reload, leaving one B2.
        pos = posizione(al, dado);
        al.adapter.getView(pos, null, lista).findViewById(R.id.bttDelete).performClick();
        ok();
        assertEquals(3, al.adapter.getCount());
        d = db();
        assertEquals(1, d.getItemListinoSearch(id, "B2").size());
        d.close();

        // duplicate the list: the screen then edits the copy
        al.findViewById(R.id.bttduplicate).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Base 2025(1)", ((EditText) dlg.findViewById(R.id.edtNomeListino)).getText().toString());
        ok();
        long copia = al.idListino;
        assertTrue(copia != id);
        d = db();
        assertEquals("Base 2025(1)", d.getListino(copia).getNomeListino());
        assertEquals(3, d.getItemListino(copia).size());
        d.close();

        // delete the copy with its items
        shadowOf(al).clickMenuItem(R.id.action__delete);
        ok();
        assertTrue(al.isFinishing());
        d = db();
        assertEquals(1, d.getAllListino(false).size());
        assertEquals(0, d.getItemListino(copia).size());
        assertEquals(3, d.getItemListino(id).size());
        d.close();
    }

    /**
     * Linear search of the adapter by item id; fail throws, so the final return is never reached.
     */
    private static int posizione(AddListino al, long idItem) {
        for (int i = 0; i < al.adapter.getCount(); i++)
            if (al.adapter.getItem(i).getIdItem() == idItem) return i;
        fail("item " + idItem + " not listed");
        return -1;
    }

    /**
     * The read permission is granted after the menu click but before ImportaDaExcel is built, so
     * the screen sees it granted from its start.
     */
    private static ImportaDaExcel apriImport(long id) {
        AddListino al = apriListino(id);
        shadowOf(al).clickMenuItem(R.id.action__xls_import);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return apri(ImportaDaExcel.class, shadowOf(al).getNextStartedActivity());
    }

    /** Taps import and waits until the price list holds the sample sheet's two items and the progress is closed. */
    private static void importaDueVoci(ImportaDaExcel imp, final long id) throws Exception {
        // Done means both items are stored and the latest dialog, the progress, is no longer
        // showing.
        imp.findViewById(R.id.bttImporta).performClick();
        attendi(new Callable<Boolean>() {
            public Boolean call() {
                DataSourceListino d = db();
                int n = d.getItemListino(id).size();
                d.close();
                return n == 2 && !ShadowAlertDialog.getLatestDialog().isShowing();
            }
        });
    }

    // Import of price-list items
    @Test
    public void importFromXls_sampleSheetOpensAndImports() throws Exception {
        final long id = listino("Base", true);
        ImportaDaExcel imp = apriImport(id);

        // the sample sheet: copied from the assets and opened by a VIEW intent
        imp.findViewById(R.id.bttfilesesempio).performClick();
        Intent view = shadowOf(imp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.ms-excel", view.getType());
        File copia = new File(view.getData().getPath());
        assertEquals(new File(imp.getFilesDir(), "ToImportListino.xls"), copia);
        InputStream in = imp.getAssets().open("ToImportListino.xls");
        assertEquals(in.available(), copia.length());
        in.close();

        // import that sheet
        ((android.widget.TextView) imp.findViewById(R.id.IPtxtpath)).setText(copia.getPath());
        importaDueVoci(imp, id);
        DataSourceListino d = db();
        List<ItemListino> items = d.getItemListinoSearch(id, "ART002");
        d.close();
        assertEquals(1, items.size());
        ItemListino it = items.get(0);
        assertEquals("Secondo articolo", it.getDescrizioneCorta());
        assertEquals(25f, it.getImportoUnitario(), 1e-4);
        // VAT and discounts are stored as fractions, as the item form stores them
        assertEquals(0.22, it.getIva(), 1e-4);
        assertEquals(0.05f, it.getSconto1(), 1e-4);
        // Pack content 6 and unit "pz" come from the sample sheet's later columns.
        assertEquals(6f, it.getContenutoConfezione(), 1e-4);
        assertEquals("pz", it.getUnitaDiMisura());

        // again, updating the codes already there: the items keep their ids
        final long idArt2 = it.getIdItem();
        // With the duplicates checkbox on, codes already present are updated, not added, so the
        // count stays 2 and ART002 keeps its id; only the progress dialog is awaited, since the
        // count does not change, and the screen stays open.
        imp.findViewById(R.id.chkDuplicati).performClick();
        imp.findViewById(R.id.bttImporta).performClick();
        attendi(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowAlertDialog.getLatestDialog().isShowing();
            }
        });
        assertFalse(imp.isFinishing());
        d = db();
        assertEquals(2, d.getItemListino(id).size());
        assertEquals("ART002", d.getItem(idArt2).getCodiceArticolo());
        d.close();
    }

    @Test
    public void importFromXls_sheetPickedThroughADocumentProvider() throws Exception {
        final long id = listino("Base", true);
        ImportaDaExcel imp = apriImport(id);
        imp.findViewById(R.id.bttfilesesempio).performClick();
        // The Documenti provider from SettingsJobsTest serves the copied sample file;
        // onActivityResult with request code 100 and a content URI stands in for the picker's
        // answer, and the import must still store two items.
        SettingsJobsTest.Documenti.file = new File(imp.getFilesDir(), "ToImportListino.xls");
        Robolectric.setupContentProvider(SettingsJobsTest.Documenti.class, "it.drd.test.documenti");
        imp.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://it.drd.test.documenti/document/7")));
        importaDueVoci(imp, id);
    }

    @Test
    public void importFromXls_wrongExtensionAndTooFewColumnsRefused() throws Exception {
        long id = listino("Base", true);
        ImportaDaExcel imp = apriImport(id);
        android.widget.TextView path = (android.widget.TextView) imp.findViewById(R.id.IPtxtpath);

        // A path without the .xls extension is refused as soon as it is set, with an error dialog;
        // confirming it empties the path.
        path.setText("/sdcard/listino.csv");
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dlg.isShowing());
        assertEquals(imp.getString(R.string.erroroimportazioneListino), shadowOf(dlg).getMessage().toString());
        ok();
        assertEquals("", path.getText().toString());

        // seven columns: the import reads column 7 (subfamily) on every row
        File sette = xls("sette.xls", new String[][]{
                {"ID", "Codice", "Nome", "Descrizione", "Prezzo", "IVA", "Famiglia"},
                {"", "X1", "Uno", "Primo", "3", "0.22", "F"}});
        path.setText(sette.getPath());
        // The import stops with the erroreColonne toast, stores nothing and leaves the screen
        // open.
        imp.findViewById(R.id.bttImporta).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(imp.getString(R.string.erroreColonne), ShadowToast.getTextOfLatestToast());
        assertFalse(imp.isFinishing());
        DataSourceListino d = db();
        assertEquals(0, d.getItemListino(id).size());
        d.close();
    }

    // Export of all price lists
    @Test
    public void exportAllPriceListsToXls() throws Exception {
        // Two lists with three items in all: the export must give a header row plus one row per
        // item, 4 rows in 21 columns.
        long base = listino("Base", true);
        long promo = listino("Promo", false);
        item(base, "A1", "Vite", 1.5f);
        item(promo, "P1", "Kit", 9f);
        item(promo, "P2", "Set", 12f);

        LIstinoMain lm = dalDrawer();
        // The file is found under external storage, the PATHEXCEL folder and the listiniFile
        // string resource.
        final File f = new File(Environment.getExternalStorageDirectory() + DExcelListino.PATHEXCEL, lm.getString(R.string.listiniFile));
        // Menu item 1 starts the export.
        assertTrue(shadowOf(lm).clickMenuItem(1));
        attendi(new Callable<Boolean>() {
            public Boolean call() {
                // A file with content is enough once no dialog is showing; a null latest dialog
                // also counts as done.
                return f.length() > 0 && (ShadowAlertDialog.getLatestDialog() == null || !ShadowAlertDialog.getLatestDialog().isShowing());
            }
        });

        Workbook w = Workbook.getWorkbook(f);
        Sheet s = w.getSheet(0);
        assertEquals(lm.getString(R.string.listino), s.getName());
        assertEquals(4, s.getRows());
        assertEquals(21, s.getColumns());
        // Row 0 is the header; column 1 holds the list name, 4 the validity flag (the gno string
        // for the invalid Promo), 8 the item code, 9 its name, 11 the price and 18 the unit, so
        // row 3 is Set at 12.
        assertEquals(lm.getString(R.string.listinoNome), s.getCell(1, 0).getContents());
        assertEquals("Base", s.getCell(1, 1).getContents());
        assertEquals("A1", s.getCell(8, 1).getContents());
        assertEquals("Promo", s.getCell(1, 2).getContents());
        assertEquals(lm.getString(R.string.gno), s.getCell(4, 2).getContents());
        assertEquals("Kit", s.getCell(9, 2).getContents());
        assertEquals("12", s.getCell(11, 3).getContents());
        assertEquals("pz", s.getCell(18, 3).getContents());
        w.close();
    }
}
