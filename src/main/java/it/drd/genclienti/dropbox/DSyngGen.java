/*
 * Decides whether the local databases need uploading to Dropbox and keeps the data that decision
 * uses. Change flags for the main, orders and price-list data and the user's sharing options live
 * in the default SharedPreferences. LoadPreferenceDropboxLight copies them into static fields and
 * puts the three local update times into datalocale: index 0 is main, 1 orders, 2 price list. The
 * times to compare against come from two settings files in the app's files directory: an old one
 * with a single number and a new one with three numbers joined by underscores. caricaDBDropbox
 * ties these together: when something changed and syncing is allowed, it compares the times,
 * rewrites both files with the local times and starts background uploads of them.
 */
package it.drd.genclienti.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import it.drd.genclienti.FileSincronizzati;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Date;

public class DSyngGen {

    private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    final public static String FILE_SETTING = "settings.txt";
    final public static String FILE_SETTING_NEW = "settingsn.txt";
    public static String dropboxPath = "/Files";

    /**
     * Reads as true until initDrdDropbox stores false under the same preference key after the
     * first authorization; reloaded by LoadPreferenceDropboxLight.
     */
    public static boolean primaConnessioneDropbox = true;//prima volta che connetto
    /**
     * condividiDropBox turns syncing on, condivisionewifi limits it to Wi-Fi, and the DBmodificato
     * flags mark unsynced changes. All of them are overwritten from preferences on every
     * LoadPreferenceDropboxLight call, so direct writes to these fields last only until the next
     * reload.
     */
    public static boolean condividiDropBox;
    public static boolean DBmodificato;
    private static boolean DBmodificatoOrdini;
    private static boolean DBmodificatoListino;
    public static boolean condivisionewifi;

    /**
     * Every decision method below calls this, directly or through controllaAttivaSincronizzazione,
     * so the fields and datalocale reflect preferences at call time. Missing keys read as false,
     * except primaConnessioneDropbox, which reads as true.
     */
    static void LoadPreferenceDropboxLight(Context ctx) {
        // Read the stored preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        condividiDropBox = prefs.getBoolean("condividiDropBox", false);
        condivisionewifi = prefs.getBoolean("condivisionewifi", false);
        DBmodificato = prefs.getBoolean("DBmodificato", false);
        DBmodificatoListino = prefs.getBoolean("DBmodificatoListino", false);
        DBmodificatoOrdini = prefs.getBoolean("DBmodificatoOrdini", false);
        primaConnessioneDropbox = prefs.getBoolean("primaConnessioneDropbox", true);

        //[0]=MAIN [1]=ORDINI [2]=LISTINO
        datalocale[0] = dataDatabaseAggiornato(ctx);
        datalocale[1] = dataOrdiniAggiornato(ctx);
        datalocale[2] = dataListinoAggiornato(ctx);
    }


    //---------------------------------------------------------------------------------------------
    //            MODIFICHE AL DB---------------------------------------------------
    //---------------------------------------------------------------------------------------------

    public static boolean DbModificatoESincronizzazioneAttiva(Context ctx) {
        // True only when at least one change flag is set and controllaAttivaSincronizzazione
        // allows syncing; that call reloads the same preferences again before checking
        // connectivity.
        LoadPreferenceDropboxLight(ctx);
        boolean ModOrSincro = false;
        if (DBmodificato || DBmodificatoListino || DBmodificatoOrdini) {
            if (controllaAttivaSincronizzazione(ctx)) {
                ModOrSincro = true;
            }
        }

        return ModOrSincro;
    }

    /**
     * Local update times, filled by LoadPreferenceDropboxLight and compared against
     * readDataLineTotale by the three verificaSeUploadare methods.
     */
    public static long[] datalocale = {0, 0,0};

    //[0]=MAIN [1]=ORDINI [2]=LISTINO
    public static long dataDatabaseAggiornato(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // An unsaved main time reads as 1 while orders and price list default to 0. So with no
        // settings files (which read as 0), the main comparison 1 > 0 already asks for an upload.
        long dataav = prefs.getLong("dateDBLocale", 1);
        return dataav;
    }

    public static long dataOrdiniAggiornato(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        long dataav = prefs.getLong("dateDBLocaleOrdini", 0);
        return dataav;
    }

    public static long dataListinoAggiornato(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        long dataav = prefs.getLong("dateDBLocaleListino", 0);
        return dataav;
    }

    /**
     * Latest of the three times in the settings files, not in the preferences. Example: settings
     * times 500, 300 and 200 give 500.
     */
    public static long dataMassimaDatabase(Context ctx) {

        long datasistema;
        long[] datainternet = readDataLineTotale(ctx,FILE_SETTING,FILE_SETTING_NEW);

        //[0]=MAIN [1]=ORDINI [2]=LISTINO
        datasistema = Math.max(datainternet[0], datainternet[1]);
        datasistema = Math.max(datasistema, datainternet[2]);

        return datasistema;
    }

    /**
     * Formats a millisecond timestamp with the device's locale date format, adding the locale time
     * format after a space when showTime is set; java.sql.Date serves here as a plain
     * java.util.Date.
     */
    public static String restituisciData(Context context, long time, boolean showTime) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        Date data = new Date(time);
        String datafinale;
        if (showTime) {
            datafinale = dateFormat.format(data) + " " + timeFormat.format(data);
        } else {
            datafinale = dateFormat.format(data);
        }

        return datafinale;
    }

    /**
     * Saves under the default preferences that LoadPreferenceDropboxLight and the data getters
     * read; commit blocks until the value is written, so an immediate reload sees it.
     */
    public static void SavePreferencesLong(Context ctx, String key, Long value) {
        Log.i("DGEN save", "TAB2 savePref/" + ctx + "/" + value);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(key, value);
        prefsEditor.commit();
    }

    /**
     * initDrdDropbox uses this to store primaConnessioneDropbox as false; commit is synchronous,
     * and a null bool fails when unboxed.
     */
    public static void SavePreferencesBoolean(Context ctx, String key, Boolean bool) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(key, bool);
        prefsEditor.commit();
    }

    public static boolean isOnline3G(Context pContext) {
        ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null on a device without that network type, which counts as not
        // connected here, as in isOnlineWifi below.
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (netInfo != null && netInfo.isConnected()) {
            //CONNESSO VIA DATA (3G)
            return true;
        } else {
            //NON CONNESSO VIA DATA
            return false;
        }
    }

    public static boolean isOnlineWifi(Context pContext) {
        ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (netInfo != null && netInfo.isConnected()) {
            //CONNESSO VIA WIFI
            return true;
        } else {
            //NON CONNESSO VIA WIFI
            return false;
        }
    }

    /**
     * Sharing off gives false. Sharing on with the Wi-Fi-only option requires a connected Wi-Fi
     * network; without that option a connected mobile or Wi-Fi network is enough. Example: sharing
     * on, Wi-Fi-only off, only mobile data up gives true.
     */
    public static boolean controllaAttivaSincronizzazione(Context ctx) {
        //PRIMA RICARICO I DATI AGGIORNATI
        LoadPreferenceDropboxLight(ctx);

        boolean syng = false;
        if (condividiDropBox) {
            if (condivisionewifi) {
                syng = isOnlineWifi(ctx);
            } else {
                if (isOnline3G(ctx) || isOnlineWifi(ctx)) {
                    syng = true;
                } else {
                    syng = false;
                }
            }
        } else {
            syng = false;
        }

        return syng;
    }

    public static final int DROPBOXDOWLOADLOCKED = 4;
    public static final int DROPBOXREMOCELOCKED = 5;

    //Confronta la data con quella salvata in locale
    public static boolean verificaSeUploadarePrincipale(Context ctx) {

        // Upload is needed only when syncing is allowed and the local main time is strictly newer
        // than the main time in the settings files; equal times mean nothing to send. The
        // datalocale value compared here has just been refreshed by
        // controllaAttivaSincronizzazione. Example: local 1500 against 1200 gives true, 1200
        // against 1200 gives false.
        boolean upload = false;

        if (controllaAttivaSincronizzazione(ctx)) {
            //PRENDO IL VALORE DAI FILE SETTINGS
            long dataintenet = readDataLineTotale(ctx,FILE_SETTING,FILE_SETTING_NEW)[0];

            //CONFRONTO CON IL VALORE LOCALE [0]=MAIN [1]=ORDINI [2]=LISTINO
            if (datalocale[0] > dataintenet) {
                upload = true;
            }
        }

        return upload;
    }

    //Confronta la data con quella salvata in locale
    public static boolean verificaSeUploadareOrdini(Context ctx) {

        // Same test on index 1, the orders time; each call rereads the preferences and both
        // settings files.
        boolean upload = false;

        if (controllaAttivaSincronizzazione(ctx)) {
            //PRENDO IL VALORE DAI FILE SETTINGS
            long dataintenet = readDataLineTotale(ctx,FILE_SETTING,FILE_SETTING_NEW)[1];

            //CONFRONTO CON IL VALORE LOCALE [0]=MAIN [1]=ORDINI [2]=LISTINO
            if (datalocale[1] > dataintenet) {
                upload = true;
            }
        }

        return upload;
    }

    //Confronta la data con quella salvata in locale
    public static boolean verificaSeUploadareListino(Context ctx) {

        // Same test on index 2, the price-list time.
        boolean upload = false;

        if (controllaAttivaSincronizzazione(ctx)) {
            //PRENDO IL VALORE DAI FILE SETTINGS
            long dataintenet = readDataLineTotale(ctx,FILE_SETTING,FILE_SETTING_NEW)[2];

            //CONFRONTO CON IL VALORE LOCALE [0]=MAIN [1]=ORDINI [2]=LISTINO
            if (datalocale[2] > dataintenet) {
                upload = true;
            }
        }

        return upload;
    }

    //GESTIONE DATE SU FILE
    public static long[] readDataLineTotale(Context ctx,String NOMEFILE,String NOMEFILENEW) {
        long dataDatabase;
        long dataFileSetit;

        // Index 0 is the larger of the old single-value file and the first field of the new file;
        // indices 1 and 2 are the new file's second and third fields. Anything missing or
        // unreadable counts as 0. Example: old file "500" and new file "400_300_200" give {500,
        // 300, 200}.
        long[] datainternet = {0, 0,0};

        try {
            // readSavedDataOld returns at least "0", but Long.parseLong can still fail on
            // non-numeric or too-long content, which falls back to 0.
            String dataDBStringOLD = readSavedDataOld(NOMEFILE, ctx);
            dataDatabase = Long.parseLong(dataDBStringOLD);
        } catch (Exception ex) {
            dataDatabase = 0;
        }

        dataFileSetit = readSavedDataLineLong(ctx, NOMEFILENEW, 1);

        //[0]=MAIN [1]=ORDINI [2]=LISTINO
        datainternet[0] = Math.max(dataDatabase, dataFileSetit);
        datainternet[1] = readSavedDataLineLong(ctx, NOMEFILENEW, 2);
        datainternet[2] = readSavedDataLineLong(ctx, NOMEFILENEW, 3);

        return datainternet;
    }

    public static String readSavedDataOld(String NOME_FILE, Context ctx) {
        // Starts from "0" and appends every line, so a missing or empty file yields "0". A file
        // holding "500" yields "0500", which still parses as 500. Several lines run together into
        // one string.
        String datax = "0";
        try {
            FileInputStream fIn = ctx.openFileInput(NOME_FILE);
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);
            String readString = buffreader.readLine();
            while (readString != null) {
                datax += readString;
                readString = buffreader.readLine();
            }
            isr.close();
        } catch (IOException ioe) {
            Log.i("READSAVEDATA", "READSAVEDATA ERRORE");
        }
        return datax;
    }

    //riga: 1= data DB costruito su str1 ecc....
    public static long readSavedDataLineLong(Context ctx, String NOME_FILE, int riga) {
        // Reads the whole file as readSavedDataOld does, with a leading "0", then takes field riga
        // (1 to 3) of the underscore-separated text. Example: "100_200_300" becomes
        // "0100_200_300", and riga 2 gives 200. A missing field becomes "" and parses as 0, as
        // does any riga outside 1 to 3 when the text has underscores. A file that cannot be opened
        // returns 0 at once.
        String datax = "0";
        try {
            FileInputStream fIn = ctx.openFileInput(NOME_FILE);
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);
            String readString = buffreader.readLine();
            while (readString != null) {
                datax += readString;
                readString = buffreader.readLine();
            }
            isr.close();
        } catch (IOException ioe) {
            Log.i("READSAVEDATA", "READSAVEDATA ERRORE");
            return 0;
        }

        switch (riga) {
            case 1:
                try {
                    // The leading "0" lands only on field 1, where it does not change the number.
                    datax = datax.split("_")[0];
                } catch (Exception e) {
                    datax = "";
                }
                break;
            case 2:
                try {
                    datax = datax.split("_")[1];
                } catch (Exception e) {
                    datax = "";
                }
                break;
            case 3:
                try {
                    datax = datax.split("_")[2];
                } catch (Exception e) {
                    datax = "";
                }
                break;
            default:
                break;

        }

        long valore = 0;
        try {
            valore = Long.parseLong(datax);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        return valore;
    }

    /**
     * Replaces the whole content of nomeFile in the app's private files directory with data;
     * failures are only logged.
     */
    public static void writeDataOld(String data, String nomeFile, Context ctx) {
        try {
            FileOutputStream fOut = ctx.openFileOutput(nomeFile, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.write(data);
            osw.flush();
            osw.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ERRORE WRITE", e.getMessage());
        }

    }

    /**
     * Writes the main time alone to the old-format file, then all three times to the new-format
     * file, so both agree; a failure on the first write does not stop the second.
     */
    public static void writeData(String data, String dataOrdine, String dataListino, String nomeFile, String nomeFileNew, Context ctx) {

        try {
            FileOutputStream fOut = ctx.openFileOutput(nomeFile, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            osw.write(data);
            osw.flush();
            osw.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ERRORE WRITE", e.getMessage());
        }

        writeDataLine(ctx,data,dataOrdine,dataListino,nomeFileNew);

    }

    public static void writeDataLine(Context ctx,String data1, String data2, String data3,String NOME_FILE) {
        try {
            FileOutputStream fOut = ctx.openFileOutput(NOME_FILE, Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            // Fields are joined with underscores, not line breaks, to match the split in
            // readSavedDataLineLong. Example: "1000", "2000" and "3000" become "1000_2000_3000".
            String newLine = "_";
            String stringTowrite = data1+ newLine + data2 + newLine + data3;
            osw.write(stringTowrite);
            osw.flush();
            osw.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("ERRORE WRITE", e.getMessage());
        }
    }

    /**
     * Dots are turned into commas and the text trimmed before parsing. Any text Long.parseLong
     * rejects returns 0, and that includes any text that held a dot or comma; a null str throws.
     */
    public static long StringToLong(String str) {
        str = str.replace('.', ',').trim();
        long val = 0;
        try {
            val = Long.parseLong(str);
        } catch (NumberFormatException ignored) {}
        return val;
    }


    /**
     * pathFileLocale puts fileFolder under external storage; fileFolderRootApp is its parent
     * folder.
     */
    final public static String fileFolder = "/mycustomer/file";
    final public static String fileFolderRootApp = "/mycustomer";

    public static String pathFileLocale(FileSincronizzati pFileSincronizzati){
        // Example: a file with id 12 and original name a.pdf maps to <external
        // storage>/mycustomer/file/12/a.pdf locally. The Dropbox helpers below give /Files/12 for
        // its folder and /Files/12/a.pdf for the file, the pair that deleteFolderANDFile in
        // DDroboxGen_New takes.
        return Environment.getExternalStorageDirectory() + fileFolder + "/" + pFileSincronizzati.getpIdFile() + "/" + pFileSincronizzati.getpNomeFileOriginario();
    }

    public static String pathCartellaDropbox(FileSincronizzati pFileSincronizzati){
        return dropboxPath+"/"+pFileSincronizzati.getpIdFile();
    }

    public static String pathFileDropbox(FileSincronizzati pFileSincronizzati){
        return dropboxPath+"/"+pFileSincronizzati.getpIdFile()+"/"+pFileSincronizzati.getpNomeFileOriginario();
    }


    public final static String DATABASE_NAME_LISTINO = "Listini.db";

    /**
     * Nothing happens unless a change flag is set, syncing is allowed and at least one local time
     * is newer than the settings files. Then the local times are written into both settings files
     * before the uploads start, so the uploaded files carry the new times and the next checks
     * compare equal. The uploads run in the background, so the method returns before they finish.
     */
    public static void caricaDBDropbox(final Context ctx) {

        LoadPreferenceDropboxLight(ctx);
        boolean sincronizzazioneDB = DSyngGen.controllaAttivaSincronizzazione(ctx);

        if (DBmodificato || DBmodificatoListino || DBmodificatoOrdini) {

            if (sincronizzazioneDB) {


                // Each of these calls reruns controllaAttivaSincronizzazione and rereads both
                // settings files, so the three flags rest on fresh data.
                boolean verificaDBdaUploadarePrincipale = DSyngGen.verificaSeUploadarePrincipale(ctx);
                boolean verificaDBdaUploadareOrdini=DSyngGen.verificaSeUploadareOrdini(ctx);
                boolean verificaDBdaUploadareListino=DSyngGen.verificaSeUploadareListino(ctx);

                if (verificaDBdaUploadarePrincipale|| verificaDBdaUploadareOrdini|| verificaDBdaUploadareListino) {

                    //SE DATABASE è SUPERIORE ALLA DATA SU DROPBOX (DATA FILESETIT)
                    //ALLORA PROSEGUO CON IL BLOCCO

                    //SCRIVI SU FILE LOCALE LA DATA AGGIORNATA
                    DSyngGen.writeData(""+DSyngGen.dataDatabaseAggiornato(ctx),""+DSyngGen.dataOrdiniAggiornato(ctx),""+DSyngGen.dataListinoAggiornato(ctx),FILE_SETTING,FILE_SETTING_NEW, ctx);

                    // Path relative to Environment.getDataDirectory(); joined below, it points at
                    // the files writeData just produced through openFileOutput when the app's
                    // files sit at <data>/data/<package>/files.
                    String currentDBPath = "/data/" + ctx.getPackageName() + "/files/"+ FILE_SETTING;

                    String currentDBPath_new = "/data/" + ctx.getPackageName() + "/files/"+ FILE_SETTING_NEW;

                    File data = Environment.getDataDirectory();

                    //FCONDIVISO LOCALE
                    File currentDB = new File(data, currentDBPath);

                    //FCONDIVISO LOCALE NEW
                    File currentDBNew = new File(data, currentDBPath_new);

                    //SALVO SU DROPBOX I FILE SETTINGS
                    DBUploadFileAsinchDropbBoxLight DbUpAsignc_tmp = new DBUploadFileAsinchDropbBoxLight(ctx, DDroboxGen_New.mDbxClient, "", currentDB, false,false,false,false,false, null);
                    // The old-format file is sent with every option flag false, while the
                    // new-format upload below carries the three per-database decisions. Both use
                    // DDroboxGen_New.mDbxClient as it stands now, which is null if initDrdDropbox
                    // has not connected.
                    DbUpAsignc_tmp.execute();

                    DBUploadFileAsinchDropbBoxLight DbUpAsignc2 = new DBUploadFileAsinchDropbBoxLight(ctx, DDroboxGen_New.mDbxClient, "", currentDBNew, false, verificaDBdaUploadarePrincipale , verificaDBdaUploadareOrdini, verificaDBdaUploadareListino,true, null);
                    DbUpAsignc2.execute();

                }
            }
        }


    }


}
