/*
 * Robolectric tests that reach each settings feature the way a user does: launch the main
 * activity, open drawer row 1, tap preference rows and follow each started intent into the next
 * activity with prossima. Outcomes are then checked in shared preferences, the DataSource and
 * DataSourceListino property tables, static flags in DGen and DLock, files on external storage and
 * started intents. Every UI action is followed by idling the main looper, and work that finishes
 * later is awaited by polling with aspetta. Two test content providers and a Geocoder shadow
 * supply picked documents, phone contacts and geocoding results, and ripristina puts the changed
 * statics back after each test.
 */
package it.drd.uuultimatemyplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import it.drd.datifinanziari.ImportDatiFInanziariDaUserField;
import it.drd.genclienti.DLock;
import it.drd.genclienti.Proprieta;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.posizioneGps;
import it.drd.listinogestione.DataSourceListino;
import it.drd.listinogestione.ProprietaListino;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Settings, backup/restore, xls import, contacts import, coordinates, financial data, xls export. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Static settings the tests change (the launcher reloads them from preferences). */
    @After
    public void ripristina() {
        // Static fields keep their values across tests run in the same class loader, so the
        // defaults are written back here to keep the tests order-independent.
        DGen.chiediGps = true;
        DGen.richiediFirma = true;
        DLock.settingLockingCheck = false;
    }

    /**
     * The application of the current test, used for preferences, string lookups and opening the
     * databases.
     */
    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns an opened DataSource; callers close it.
     */
    private static DataSource ds() {
        DataSource ds = new DataSource(ctx());
        ds.open();
        return ds;
    }

    private static My_place_main_activity avvia() {
        My_place_main_activity a = Robolectric.buildActivity(My_place_main_activity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Takes the next intent the activity started, asserts it targets cls, then builds and sets up
     * that class with the same intent so any extras reach it. The intent is consumed, so a later
     * call sees the one after it.
     */
    private static <T extends Activity> T prossima(Activity da, Class<T> cls) {
        Intent i = shadowOf(da).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Drawer item 1 of the launcher opens the settings. */
    private static UserSettingActivity_main impostazioni() {
        My_place_main_activity a = avvia();
        ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        // Row 1 of the navigation drawer is the settings entry.
        drawer.performItemClick(null, 1, 1);
        return prossima(a, UserSettingActivity_main.class);
    }

    /** Taps the row of the preference in the screen's list, as the user does. */
    private static void tocca(PreferenceActivity act, String key) {
        // Walks the adapter rather than looking the preference up by key, because only a click on
        // the list row runs the click handling a real tap runs; rows that are not Preferences, or
        // carry another key, are skipped. Fails the test when no row has the key.
        ListView l = act.getListView();
        ListAdapter ad = l.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            Object o = ad.getItem(i);
            if (o instanceof Preference && key.equals(((Preference) o).getKey())) {
                l.performItemClick(null, i, ad.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no preference " + key);
    }

    /** Types a value in an EditTextPreference's dialog and confirms it. */
    @SuppressWarnings("deprecation")
    private static void scrivi(PreferenceActivity act, String key, String valore) {
        tocca(act, key);
        // The tap opened the preference's dialog; typing into its EditText and pressing the
        // positive button lets the preference persist and notify its listeners as it would for a
        // user.
        EditTextPreference p = (EditTextPreference) act.findPreference(key);
        p.getEditText().setText(valore);
        ((AlertDialog) p.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void ok() {
        // Presses the positive button of whichever AlertDialog was shown last, then lets its
        // handlers run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void aspetta(Callable<Boolean> fatto) throws Exception {
        // Polls up to 200 times at 50 ms intervals, about ten seconds, idling the main looper each
        // round so results posted back from other threads are delivered before the condition is
        // checked; fails with "timeout" otherwise.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (fatto.call()) return;
            Thread.sleep(50);
        }
        fail("timeout");
    }

    /**
     * Resolves a path under external storage, where backups, the sample sheet and exports are
     * written.
     */
    private static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    // ---------------------------------------------------------------- settings

    @SuppressWarnings("deprecation")
    @Test
    public void settingsScreensSaveToPreferencesAndPropertiesTable() {
        UserSettingActivity_main main = impostazioni();

        // general data
        tocca(main, "datiprinciapali");
        UserSettingActivity_main_datiGenerali gen = prossima(main, UserSettingActivity_main_datiGenerali.class);
        // Tapping the checkbox turns off the default-true chiediGps; the preference and the DGen
        // static must both change.
        tocca(gen, "chiediGps");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(ctx()).getBoolean("chiediGps", true));
        assertFalse(DGen.chiediGps);
        // miles: the client list shows its distances in miles
        tocca(gen, "Unitadimisura");
        // Row 1 of the units dialog picks miles, as the following check expects.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        DataSource dc = ds();
        DataSourceTest.cliente(dc, 1, "Lontano", 1000, 45, 9, "Milano", "02");
        dc.close();
        // A new launcher is built so the client list is drawn with the unit just saved; the first
        // row's distance text must end in " mi".
        ListView elenco = ((TabFragment1) avvia().getSupportFragmentManager().findFragmentByTag("FR1")).getListView();
        String distanza = ((TextView) elenco.getAdapter().getView(0, null, elenco).findViewById(R.id.txtattivitadata)).getText().toString();
        assertTrue(distanza, distanza.trim().endsWith(" mi"));

        // price lists: currency, discount printing, conditions, then the agent
        tocca(main, "listino");
        UserSettingActivity_listini lis = prossima(main, UserSettingActivity_listini.class);
        // The currency goes to the price-list database, not the client one, and also becomes the
        // preference's summary.
        scrivi(lis, "valuta", "CHF");
        // discounts are printed by default, as the box shows; the first tap turns printing off
        assertTrue(((CheckBoxPreference) lis.findPreference("stampaSconto")).isChecked());
        // Tapping flips stampaSconto from its default true to false, which is mirrored in the
        // STAMPASCONTO property.
        tocca(lis, "stampaSconto");
        scrivi(lis, "condizionigenerali", "Franco destino");
        scrivi(lis, "condizionitrasporto", "Corriere");
        DataSourceListino dl = new DataSourceListino(ctx());
        dl.open();
        ProprietaListino valuta = dl.getProprietaFromName(ProprietaListino.VALUTALISTINI);
        dl.close();
        assertEquals("CHF", valuta.getpTxtProprieta());
        assertEquals("CHF", lis.findPreference("valuta").getSummary());
        DataSource ds = ds();
        assertFalse(ds.getProprietaFromName(Proprieta.STAMPASCONTO).getpBooProprieta());
        assertFalse(((CheckBoxPreference) lis.findPreference("stampaSconto")).isChecked());
        assertEquals("Franco destino", ds.getProprietaFromName(Proprieta.CONDIZIONIGENERALI).getpTxtProprieta());
        assertEquals("Corriere", ds.getProprietaFromName(Proprieta.CONDIZIONITRAPORTO).getpTxtProprieta());

        // The agent screen is reached from the price-list screen, so prossima reads from lis.
        tocca(lis, "agente");
        UserSettingActivity_Agente ag = prossima(lis, UserSettingActivity_Agente.class);
        scrivi(ag, "nomeagente", "Mario Agente");
        scrivi(ag, "cellulareAgente", "3331234567");
        assertEquals("Mario Agente", ds.getProprietaFromName(Proprieta.NOMEAGENTE).getpTxtProprieta());
        assertEquals("3331234567", ds.getProprietaFromName(Proprieta.CELLULAREAGENTE).getpTxtProprieta());
        // The agent's mobile number is kept both as a property row and as a shared preference
        // under the same name.
        assertEquals("3331234567", PreferenceManager.getDefaultSharedPreferences(ctx()).getString(Proprieta.CELLULAREAGENTE, ""));

        // sharing: lock the database, confirmed
        tocca(main, "condivisione");
        UserSettingActivity_main_condivisionedati cond = prossima(main, UserSettingActivity_main_condivisionedati.class);
        // Turning the lock on asks for confirmation; only after ok are the stored flag and
        // DLock.settingLockingCheck expected to be set.
        tocca(cond, "databaseLocked");
        ok();
        assertTrue(ds.getProprieta(5).getpBooProprieta());
        assertTrue(DLock.settingLockingCheck);
        // The same DataSource stayed open across the price-list, agent and sharing checks and is
        // closed only here.
        ds.close();

        // PDF settings
        tocca(main, "pdfSetting");
        UserSettingActivity_pdf pdf = prossima(main, UserSettingActivity_pdf.class);
        // One tap turns off signature requests, both in DGen.richiediFirma and in the checkbox.
        tocca(pdf, "richiedifirma");
        assertFalse(DGen.richiediFirma);
        assertFalse(((CheckBoxPreference) pdf.findPreference("richiedifirma")).isChecked());
    }

    @Test
    public void settingsInfoRateAndBuy() {
        UserSettingActivity_main main = impostazioni();

        tocca(main, "info");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(" 29"));
        ok();

        // The rating intent is started from the settings activity and opens DGen.linkMarketfree.
        tocca(main, "vota");
        Intent vota = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vota.getAction());
        assertEquals(DGen.linkMarketfree, vota.getDataString());

        // Buying first asks for confirmation; the purchase intent, opening DGen.linkMarketpro, is
        // then started through the application context, so it is read from the application's
        // shadow.
        tocca(main, "acquista");
        ok();
        Intent compra = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, compra.getAction());
        assertEquals(DGen.linkMarketpro, compra.getDataString());
    }

    // ---------------------------------------------------------------- backup/restore

    @Test
    public void backupThenRestoreFromExternalStorage() {
        DataSource ds = ds();
        DataSourceTest.cliente(ds, 1, "Salvato", 1000, 45, 9, "Milano", "02");
        ds.close();

        UserSettingActivity_main main = impostazioni();
        tocca(main, "datiprinciapali");
        UserSettingActivity_main_datiGenerali gen = prossima(main, UserSettingActivity_main_datiGenerali.class);
        tocca(gen, "backup");
        // The backup asks for confirmation before writing Clienti.db under backup/mycustomer.
        ok();
        assertTrue(ext("backup/mycustomer/Clienti.db").isFile());

        // A client added after the backup is expected to vanish once the restore replaces the
        // database.
        ds = ds();
        DataSourceTest.cliente(ds, 1, "Dopo il backup", 2000, 45, 9, "Milano", "02");
        ds.close();

        tocca(gen, "restore");
        ok();
        ds = ds();
        List<posizioneGps> tutti = ds.getAllClientiExport();
        ds.close();
        assertEquals(1, tutti.size());
        assertEquals("Salvato", tutti.get(0).getpNome());
    }

    @Test
    public void automaticBackupsRotateAndOneIsRestored() throws Exception {
        // installed yesterday, so the launcher makes its automatic backup
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit()
                .putLong("primaInstallazione", System.currentTimeMillis() - 2 * 86400000L).commit();
        DataSource ds = ds();
        DataSourceTest.cliente(ds, 1, "Primo", 1000, 45, 9, "Milano", "02");
        ds.close();
        File dir = ext("backup/mycustomer");
        dir.mkdirs();
        long giorno = 86400000L, ora = System.currentTimeMillis();
        // Modification times of 5, 4 and 6 days ago make backup3 the oldest and no file from
        // today, so rotation is expected to overwrite backup3 and leave the two other empty files
        // at length 0.
        int[] giorniFa = { 5, 4, 6 }; // none of today; backup3 is the oldest, backup1 older than backup2
        for (int i = 1; i <= 3; i++) {
            File f = new File(dir, "backup" + i + "clienti.db");
            f.createNewFile();
            f.setLastModified(ora - giorniFa[i - 1] * giorno);
        }

        final File b3 = new File(dir, "backup3clienti.db");
        UserSettingActivity_main main = impostazioni();
        // The automatic backup finishes after setup returns, so the test polls until backup3 has
        // content.
        aspetta(new Callable<Boolean>() {
            public Boolean call() {
                return b3.length() > 0;
            }
        });
        assertEquals(0, new File(dir, "backup1clienti.db").length());
        assertEquals(0, new File(dir, "backup2clienti.db").length());

        // Secondo is added after the automatic backup, so a restore of that backup must drop it.
        ds = ds();
        DataSourceTest.cliente(ds, 1, "Secondo", 2000, 45, 9, "Milano", "02");
        ds.close();

        tocca(main, "datiprinciapali");
        UserSettingActivity_main_datiGenerali gen = prossima(main, UserSettingActivity_main_datiGenerali.class);
        tocca(gen, "restoreauto");
        AlertDialog scelta = ShadowAlertDialog.getLatestAlertDialog();
        // Row 2 of the choice list is expected to restore the backup taken when only Primo
        // existed; the positive button starts the restore and ok confirms it.
        shadowOf(scelta).clickOnItem(2);
        scelta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ok();
        ds = ds();
        List<posizioneGps> tutti = ds.getAllClientiExport();
        ds.close();
        assertEquals(1, tutti.size());
        assertEquals("Primo", tutti.get(0).getpNome());
    }

    @Test
    public void automaticRestoreCancelledThenReopenedRestoresNothingUnchosen() throws Exception {
        // Same aged install date, but with no earlier backups, so the first automatic backup is
        // expected in backup1clienti.db.
        PreferenceManager.getDefaultSharedPreferences(ctx()).edit()
                .putLong("primaInstallazione", System.currentTimeMillis() - 2 * 86400000L).commit();
        DataSource ds = ds();
        DataSourceTest.cliente(ds, 1, "Primo", 1000, 45, 9, "Milano", "02");
        ds.close();
        final File b1 = ext("backup/mycustomer/backup1clienti.db");
        UserSettingActivity_main main = impostazioni();
        aspetta(new Callable<Boolean>() {
            public Boolean call() {
                return b1.length() > 0;
            }
        });
        ds = ds();
        DataSourceTest.cliente(ds, 1, "Secondo", 2000, 45, 9, "Milano", "02");
        ds.close();

        tocca(main, "datiprinciapali");
        UserSettingActivity_main_datiGenerali gen = prossima(main, UserSettingActivity_main_datiGenerali.class);
        // the first backup is chosen, then the dialog is cancelled
        tocca(gen, "restoreauto");
        AlertDialog scelta = ShadowAlertDialog.getLatestAlertDialog();
        // Picking row 0 and then cancelling must not leave that choice behind for the next
        // opening.
        shadowOf(scelta).clickOnItem(0);
        scelta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // reopened, restore is pressed with no row chosen
        tocca(gen, "restoreauto");
        AlertDialog seconda = ShadowAlertDialog.getLatestAlertDialog();
        seconda.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // If pressing restore with no row selected shows another dialog, it is confirmed so that a
        // restore, if one ran, would show up in the count below.
        if (ShadowAlertDialog.getLatestAlertDialog() != seconda) ok();
        ds = ds();
        // Both clients remain, so nothing was restored.
        assertEquals(2, ds.getAllClientiExport().size());
        ds.close();
    }

    // ---------------------------------------------------------------- xls import

    private static UserSetting_importa_da_excel importaExcel() {
        // Settings, then the import screen, then its xls import entry, each opened through the
        // intent the previous one started.
        UserSettingActivity_main main = impostazioni();
        tocca(main, "importa");
        UserSettingActivity_main_importa imp = prossima(main, UserSettingActivity_main_importa.class);
        tocca(imp, "importa");
        return prossima(imp, UserSetting_importa_da_excel.class);
    }

    private static void scegliEImporta(UserSetting_importa_da_excel act, File xls) throws Exception {
        // Wraps the file in a file Uri, as a file manager would return it.
        scegliEImporta(act, Uri.fromFile(xls));
    }

    private static void scegliEImporta(UserSetting_importa_da_excel act, Uri xls) throws Exception {
        // The pick button must start ACTION_GET_CONTENT; the test answers that request with the
        // given Uri as the chosen document.
        act.findViewById(R.id.bttpick).performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(xls));
        act.findViewById(R.id.bttimportaIP).performClick();
        final TextView riepilogo = (TextView) act.findViewById(R.id.IPtxt2);
        // The summary text before the import is kept so the wait ends once the import has written
        // its result there.
        final String iniziale = riepilogo.getText().toString();
        aspetta(new Callable<Boolean>() {
            public Boolean call() {
                return !riepilogo.getText().toString().equals(iniziale);
            }
        });
    }

    @Test
    public void sampleSheetCopiedOpenedAndImported() throws Exception {
        UserSetting_importa_da_excel act = importaExcel();

        // The sample button writes ToImport.xls to external storage and opens it as an Excel sheet
        // through the application context.
        act.findViewById(R.id.bttfilesesempio).performClick();
        File esempio = ext("mycustomer/ToImport.xls");
        assertTrue(esempio.length() > 0);
        Intent apri = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apri.getAction());
        assertEquals("application/vnd.ms-excel", apri.getType());

        scegliEImporta(act, esempio);

        DataSource ds = ds();
        List<posizioneGps> clienti = ds.getAllClientiExport();
        // The sample holds two rows; in the order getAllClientiExport returns, Bianchi comes
        // first.
        assertEquals(2, clienti.size());
        posizioneGps bianchi = clienti.get(0), rossi = clienti.get(1);
        assertEquals("Rossi S.r.l.", rossi.getpNome());
        assertEquals("Milano", rossi.getpCitta());
        // The sheet's e-mail is expected in the field getpCap reads.
        assertEquals("info@rossi.it", rossi.getpCap());
        assertEquals(45.4642, rossi.getpLatitudine(), 1e-6);
        assertEquals(1, rossi.getpSpare1());
        assertEquals(0, bianchi.getpSpare1());
        // The VAT number and IBAN of the row are expected in the client's financial data record,
        // not in the client row.
        assertEquals("01234567890", ds.getDatiFInaziari(rossi.getpId()).getpIVA());
        assertEquals("IT60X0542811101000000123456", ds.getDatiFInaziari(rossi.getpId()).getCodiceIBAN());
        ds.close();
        assertTrue(((TextView) act.findViewById(R.id.IPtxt2)).getText().toString().endsWith("2"));
        // The summary ends with the imported count, 2, and the screen stays open after the import.
        assertFalse(act.isFinishing());
    }

    /** A document provider, as file pickers are: one file, under its own name, at any address. */
    public static class Documenti extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query and open uses this file,
         * whatever Uri is asked for.
         */
        public static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Returns a single-row cursor with the file's display name, which is what lets a
            // reader of a content Uri learn the real name and extension.
            MatrixCursor m = new MatrixCursor(new String[] { android.provider.OpenableColumns.DISPLAY_NAME });
            m.addRow(new Object[] { file.getName() });
            return m;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the file read-only, as a document picker hands it out.
            return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported, so the import cannot rely on one.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void sheetPickedThroughADocumentProviderIsImported() throws Exception {
        UserSetting_importa_da_excel act = importaExcel();
        // The sample button is pressed only to create ToImport.xls, which the provider then
        // serves.
        act.findViewById(R.id.bttfilesesempio).performClick();
        Documenti.file = ext("mycustomer/ToImport.xls");
        Robolectric.setupContentProvider(Documenti.class, "it.drd.test.documenti");
        // Any document id works because the provider ignores the path; the import must read the
        // sheet through the content resolver.
        scegliEImporta(act, Uri.parse("content://it.drd.test.documenti/document/42"));
        DataSource ds = ds();
        assertEquals(2, ds.getAllClientiExport().size());
        ds.close();
    }

    @Test
    public void freeVersionImportsOnlyUpToTheFreeLimit() throws Exception {
        File xls = ext("mycustomer/tanti.xls");
        xls.getParentFile().mkdirs();
        WritableWorkbook wb = Workbook.createWorkbook(xls);
        WritableSheet s = wb.createSheet("c", 0);
        // Writes limiteFree + 6 rows of at least numeroColonneMinimoImport columns; column 1 gets
        // a distinct name, columns 9, 10 and 16 get "1", the rest "x".
        for (int r = 0; r <= DGen.limiteFree + 5; r++)
            for (int c = 0; c < DGen.numeroColonneMinimoImport; c++)
                s.addCell(new Label(c, r, c == 1 ? "Cliente " + r : (c == 9 || c == 10 || c == 16 ? "1" : "x")));
        wb.write();
        wb.close();

        scegliEImporta(importaExcel(), xls);

        DataSource ds = ds();
        // For limiteFree = L, L + 6 rows are written and L − 1 clients are expected to be kept.
        assertEquals(DGen.limiteFree - 1, ds.getAllClientiExport().size());
        ds.close();
    }

    // ---------------------------------------------------------------- contacts import

    /** The phone's contacts provider, with four contacts (one without a phone). */
    public static class Rubrica extends ContentProvider {
        // id, name, has phone, phone, company, title, e-mail, street, city
        static final String[][] CONTATTI = {
                { "1", "Mario Rossi", "1", "0211111", "Acme Srl", "Buyer", "mario@acme.it", "Via Po 1", "Torino" },
                { "2", "Luca Bianchi", "1", "0222222", "Acme Srl", "CEO", "luca@acme.it", "Via Po 1", "Torino" },
                { "3", "Anna Verdi", "1", "0633333", null, null, null, null, null },
                { "4", "Senza Telefono", "0", null, "Nulla Spa", null, null, null, null } };

        @Override
        public boolean onCreate() {
            return true;
        }

        private static String[] contatto(String id) {
            // Returns null for an id not in the table.
            for (String[] c : CONTATTI) if (c[0].equals(id)) return c;
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String path = uri.getPath();
            // The contact list is answered with id, display name and the has-phone flag only.
            if (path.equals("/contacts")) {
                MatrixCursor m = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
                for (String[] c : CONTATTI) m.addRow(new Object[] { c[0], c[1], c[2] });
                return m;
            }
            // Every other path expects the contact id as the first selection argument; an unknown
            // id leaves c null.
            String[] c = contatto(args[0]);
            if (path.equals("/data/phones")) {
                MatrixCursor m = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DATA_SET, ContactsContract.RawContacts.ACCOUNT_TYPE,
                        ContactsContract.RawContacts.ACCOUNT_NAME });
                // A phone row is returned only when the second argument is the "com.google"
                // account type, and it reports such an account.
                if (c[3] != null && "com.google".equals(args[1])) m.addRow(new Object[] { c[3], null, "com.google", "me@gmail.com" });
                return m;
            }
            if (path.equals("/data/emails")) {
                MatrixCursor m = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.DATA,
                        ContactsContract.CommonDataKinds.Email.TYPE });
                // The e-mail row is reported with type 2.
                if (c[6] != null) m.addRow(new Object[] { c[6], "2" });
                return m;
            }
            // The postal and organization queries share a path and are told apart by the item MIME
            // type passed as the second argument.
            if (args[1].equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                MatrixCursor m = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
                        ContactsContract.CommonDataKinds.StructuredPostal.STREET, ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                        ContactsContract.CommonDataKinds.StructuredPostal.REGION, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                        ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, ContactsContract.CommonDataKinds.StructuredPostal.TYPE });
                // The postal row supplies postcode 10100, region IT and country Italia around the
                // contact's street and city.
                if (c[7] != null) m.addRow(new Object[] { "", c[7], c[8], "IT", "10100", "Italia", "2" });
                return m;
            }
            MatrixCursor m = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Organization.COMPANY,
                    ContactsContract.CommonDataKinds.Organization.TITLE });
            if (c[4] != null) m.addRow(new Object[] { c[4], c[5] });
            return m;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void contactsImportedAsClientsWithTheirContacts() throws Exception {
        // Registered under the contacts authority so ContactsContract URIs reach Rubrica.
        Robolectric.setupContentProvider(Rubrica.class, ContactsContract.AUTHORITY);
        UserSettingActivity_main main = impostazioni();
        tocca(main, "importa");
        UserSettingActivity_main_importa imp = prossima(main, UserSettingActivity_main_importa.class);
        tocca(imp, "importarubrica");
        UserSetting_importa_da_rubrica act = prossima(imp, UserSetting_importa_da_rubrica.class);

        act.findViewById(R.id.bttimportaIP).performClick();
        // The import shows a progress dialog while it runs; its closing marks the end of the
        // import.
        final Dialog progress = ShadowDialog.getLatestDialog();
        aspetta(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        });

        DataSource ds = ds();
        List<posizioneGps> clienti = ds.getAllClientiExport();
        // Mario and Luca share Acme Srl and are expected to become one client named after the
        // company; Anna, with no company, becomes a client under her own name; Senza Telefono,
        // without a phone, is expected not to be imported.
        assertEquals(2, clienti.size());
        posizioneGps acme = clienti.get(0), anna = clienti.get(1);
        assertEquals("Acme Srl", acme.getpNome());
        assertEquals("Via Po 1", acme.getpInidirizzo());
        assertEquals("0211111", acme.getpTelefono());
        // The city is expected as postcode, city and region joined by spaces: "10100 Torino IT".
        assertEquals("10100 Torino IT", acme.getpCitta());
        assertEquals("mario@acme.it", acme.getpCap());
        assertEquals("Anna Verdi", anna.getpNome());
        assertEquals("0633333", anna.getpTelefono());
        // no address or e-mail of her own: none of the previous contact's
        assertEquals("", anna.getpInidirizzo());
        assertEquals("", anna.getpCap());
        List<Referenti> ref = ds.getReferenteIdCliente(acme.getpId());
        // Acme keeps both people as contacts of the one client; Anna is her own single contact.
        assertEquals(2, ref.size());
        assertEquals(1, ds.getReferenteIdCliente(anna.getpId()).size());
        ds.close();
    }

    // ---------------------------------------------------------------- coordinates

    /** The geocoding service: answers from a table of place names. */
    @Implements(Geocoder.class)
    public static class GeocoderPerNome {
        /**
         * Place names mapped to {latitude, longitude}; each test fills it before the lookup runs.
         */
        static final Map<String, double[]> LUOGHI = new HashMap<String, double[]>();

        @Implementation
        protected List<Address> getFromLocationName(String nome, int max) {
            List<Address> l = new ArrayList<Address>();
            double[] p = LUOGHI.get(nome);
            if (p != null) {
                Address a = new Address(Locale.ITALY);
                a.setLatitude(p[0]);
                a.setLongitude(p[1]);
                l.add(a);
            }
            return l;
        }
    }

    /**
     * The Geocoder shadow applies to this test only.
     */
    @Config(shadows = GeocoderPerNome.class)
    @Test
    public void missingCoordinatesFoundByAddressOrCity() throws Exception {
        // Torino is found only by its full address line and Assisi only by its city name, so both
        // lookups the recovery may make are covered.
        GeocoderPerNome.LUOGHI.put("Via Roma 1 Torino Italia", new double[] { 45.07, 7.68 });
        GeocoderPerNome.LUOGHI.put("Assisi", new double[] { 43.07, 12.61 });
        DataSource ds = ds();
        final long torino = DataSourceTest.cliente(ds, 1, "A Torino", 1000, 0, 0, "Torino", "011");
        final long assisi = DataSourceTest.cliente(ds, 1, "Ad Assisi", 1000, 0, 0, "Assisi", "075");
        // A client that already has coordinates must keep them.
        long milano = DataSourceTest.cliente(ds, 1, "Gia' posto", 1000, 45.46, 9.19, "Milano", "02");
        ds.close();

        UserSettingActivity_main main = impostazioni();
        tocca(main, "importa");
        UserSettingActivity_main_importa imp = prossima(main, UserSettingActivity_main_importa.class);
        tocca(imp, "recupera0");
        final DataSource d = ds();
        aspetta(new Callable<Boolean>() {
            public Boolean call() {
                // Polls until Assisi has a latitude, then checks Torino and the untouched Milan
                // client.
                return d.getCliente(assisi).getpLatitudine() != 0;
            }
        });
        assertEquals(45.07, d.getCliente(torino).getpLatitudine(), 1e-9);
        assertEquals(7.68, d.getCliente(torino).getpLongitudine(), 1e-9);
        assertEquals(12.61, d.getCliente(assisi).getpLongitudine(), 1e-9);
        assertEquals(45.46, d.getCliente(milano).getpLatitudine(), 1e-9);
        d.close();
    }

    // ---------------------------------------------------------------- financial data

    /** Client with a free field, then launcher > settings > import > financial data, origin and destination chosen, confirmed. */
    private static DataSource importaDatiFinanziari(int origine, String valore, int destinazione) throws Exception {
        DataSource ds = ds();
        final long id = DataSourceTest.cliente(ds, 1, "Con dati", 1000, 45, 9, "Milano", "02");
        posizioneGps c = ds.getCliente(id);
        // Origin 0 fills the first free field and any other origin the fifth, matching the origin
        // spinner indexes the callers pass.
        if (origine == 0) c.setpFree1(valore); else c.setpFree5(valore);
        ds.aggiornaClienteDaItem(c);
        ds.close();

        UserSettingActivity_main main = impostazioni();
        tocca(main, "importa");
        UserSettingActivity_main_importa imp = prossima(main, UserSettingActivity_main_importa.class);
        tocca(imp, "importadatifinanziari");
        ImportDatiFInanziariDaUserField act = prossima(imp, ImportDatiFInanziariDaUserField.class);

        ((android.widget.Spinner) act.findViewById(R.id.spnorigine)).setSelection(origine);
        ((android.widget.Spinner) act.findViewById(R.id.spndestinazione)).setSelection(destinazione);
        // Lets the spinner selection callbacks run before the checkbox and button are used.
        ShadowLooper.idleMainLooper();
        ((CheckBox) act.findViewById(R.id.chkCancella)).setChecked(true);
        ((Button) act.findViewById(R.id.bttimportadati)).performClick();
        ok();
        final DataSource d = ds();
        aspetta(new Callable<Boolean>() {
            public Boolean call() {
                posizioneGps cli = d.getCliente(id);
                // Done when the financial record exists and both free fields are empty.
                return d.getDatiFInaziari(id) != null && "".equals(cli.getpFree1()) && "".equals(cli.getpFree5());
            }
        });
        // Returns the still-open DataSource; the caller closes it.
        return d;
    }

    @Test
    public void freeFieldCopiedIntoVatNumber() throws Exception {
        // Origin 0 and destination 0 copy the first free field into the VAT number.
        DataSource d = importaDatiFinanziari(0, "IT09876543210", 0);
        long id = d.getAllClientiExport().get(0).getpId();
        assertEquals("IT09876543210", d.getDatiFInaziari(id).getpIVA());
        d.close();
    }

    @Test
    public void fifthFreeFieldCopiedIntoIbanNotLost() throws Exception {
        // Origin 4, the fifth free field, and destination 3 copy into the IBAN.
        DataSource d = importaDatiFinanziari(4, "IT60X0542811101000000654321", 3);
        long id = d.getAllClientiExport().get(0).getpId();
        assertEquals("IT60X0542811101000000654321", d.getDatiFInaziari(id).getCodiceIBAN());
        d.close();
    }

    // ---------------------------------------------------------------- xls export

    @Test
    public void drawerExportsFourWorkbooks() throws Exception {
        DataSource ds = ds();
        long id = DataSourceTest.cliente(ds, 1, "Esportato", 1000, 45.5, 9.2, "Milano", "02");
        // One contact, one activity and one offer give each exported workbook a header row and a
        // single data row.
        ds.addreferente(id, "Mario", "Bianchi", "Acquisti", "", "0212", "", "333", "m@b.it", null);
        ds.addattivita(id, -1, -1, 5000, 0, "Visita", 1, 2, "");
        ds.addOfferta(id, 7, "Offerta prova", 1234.5, 1000, 2000, 50, true, "", "", -1, "");
        ds.close();

        My_place_main_activity a = avvia();
        ((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, 8, 8);

        final String[] nomi = { ctx().getString(R.string.clientifile), ctx().getString(R.string.referentifile),
                ctx().getString(R.string.attivitafile), ctx().getString(R.string.expofferteFile) };
        final Sheet[] fogli = new Sheet[4];
        aspetta(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < 4; i++) {
                    try {
                        // A workbook still missing or being written throws here, so the poll
                        // returns false and retries until all four parse.
                        fogli[i] = Workbook.getWorkbook(ext(DExcel.PATHEXCEL + nomi[i])).getSheet(0);
                    } catch (Exception e) {
                        return false;
                    }
                }
                return true;
            }
        });
        // In the client sheet the name is in column 1 and the city in column 3; in the contact
        // sheet the first name is in column 2 and the client name in column 10.
        assertEquals(2, fogli[0].getRows());
        assertEquals("Esportato", fogli[0].getCell(1, 1).getContents());
        assertEquals("Milano", fogli[0].getCell(3, 1).getContents());
        assertEquals(2, fogli[1].getRows());
        assertEquals("Mario", fogli[1].getCell(2, 1).getContents());
        assertEquals("Esportato", fogli[1].getCell(10, 1).getContents());
        assertEquals(2, fogli[2].getRows());
        assertEquals(2, fogli[3].getRows());
        boolean trovata = false;
        // The offer's title column is not checked at a fixed position; every column of the data
        // row is scanned for it.
        for (int c = 0; c < fogli[3].getColumns(); c++)
            trovata |= fogli[3].getCell(c, 1).getContents().equals("Offerta prova");
        assertTrue(trovata);
    }
}
