/*
 * Static helpers around one shared Dropbox v2 client. initDrdDropbox builds mDbxClient from an
 * OAuth token kept under "access-token" in the "dropbox-sample" preferences. Right after
 * authorization it takes the token from Auth.getOAuth2Token and saves it there first.
 * cancellaAutorizzazioneEToken removes that token, revokes it and drops the client.
 * connettiDropboxOAutentica must start the OAuth flow when no token is stored, so that a later
 * initDrdDropbox can collect it. The transfer and folder methods take a client as a parameter and
 * mostly report failure as null, false or 0 instead of throwing.
 */
package it.drd.genclienti.dropbox;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.auth.DbxUserAuthRequests;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import stubs.dropbox.DropboxHostLocale;

public class DDroboxGen_New {

    /**
     * Identifies the app to Dropbox when connettiDropboxOAutentica starts the OAuth2 flow.
     */
    final static public String APP_KEY = "YOUR_APP_KEY";
    final static public String APP_SECRET = "YOUR_APP_SECRET";

    static public String FILE_SETTING = "settings.txt";
    static public String FILE_SETTING_NEW = "settingsn.txt";
    /**
     * Root-level Dropbox paths built from the local names with a leading slash: "/settings.txt"
     * here and "/settingsn.txt" two lines below.
     */
    static public String FILE_SETTING_DROPBOX = "/"+FILE_SETTING;
    static public String pathFileDropbox = FILE_SETTING_NEW;
    static public String FILE_SETTING_NEW_DROPBOX = "/"+FILE_SETTING_NEW;

    //percorso remoto root dell'applicazione
    public static String dropboxPath = "/Files";
    /**
     * Client shared across the app: initDrdDropbox creates it once, cancellaAutorizzazioneEToken
     * sets it back to null, and DSyngGen.caricaDBDropbox reads it when it starts uploads; the
     * helpers that take a client parameter do not touch it.
     */
    public static DbxClientV2 mDbxClient;

    /**
     * Maps each transfer direction to the Android permission it needs: DOWNLOAD writes to storage
     * and needs WRITE_EXTERNAL_STORAGE, while UPLOAD reads from it and needs
     * READ_EXTERNAL_STORAGE.
     */
    public enum FileAction {
        DOWNLOAD(Manifest.permission.WRITE_EXTERNAL_STORAGE), UPLOAD(Manifest.permission.READ_EXTERNAL_STORAGE);

        /**
         * Cache of the enum values.
         *
         */
        private static final FileAction[] values = values();

        /**
         * The permissions required for this file action.
         *
         */
        private final String[] permissions;

        FileAction(String... permissions) {
            this.permissions = permissions;
        }

        /**
         * Codes follow declaration order, so DOWNLOAD is 0 and UPLOAD is 1; reordering the
         * constants changes the codes fromCode maps back.
         */
        public int getCode() {
            return ordinal();
        }

        public String[] getPermissions() {
            return permissions;
        }

        /**
         * Gets the file action matching the provided code. code ist mapped to the enums' ordinal value.
         *
         * @param code the enum value code
         * @return the matching FileAction
         */
        public static FileAction fromCode(int code) {
            // Example: 1 returns UPLOAD, while 2 or -1 is rejected because the cached array has
            // only indices 0 and 1; the array is cached because values() builds a new copy on
            // every call.
            if (code < 0 || code >= values.length) {
                throw new IllegalArgumentException("Invalid FileAction code: " + code);
            }

            return values[code];
        }
    }


    /**
     * Scarica un file da dropbox in un file locale
     *
     * @return il file locale, null se il client manca o il download fallisce
     */
    public static File downloadFileDropbox(DbxClientV2 pDbxClient, String pNomeFileDropbox, String pNomeFileLocale) {
        File file = new File(pNomeFileLocale);
        // Opening the stream creates or truncates the local file before the client is checked. A
        // null client or a failed download therefore returns null but can leave an empty or
        // partial file at pNomeFileLocale. If the file cannot be opened, the IOException is caught
        // and null is returned too.
        try (OutputStream outFile = new FileOutputStream(file)) {
            if (pDbxClient != null) {
                // Streams the remote file straight into the local stream; the metadata the
                // download returns is not used.
                pDbxClient.files().download(pNomeFileDropbox).download(outFile);
            } else {
                file = null;
            }
        } catch (DbxException | IOException e) {
            file = null;
        }
        return file;
    }

    /*
    cancella una cartella o un file remoto su dropbox
     */
    public static boolean deleteFileOrFolderDropbox(DbxClientV2 pDbxClient, String pathcompleteFileOrFolder) {
        // Any exception from the delete, including the one a null pDbxClient causes, leaves the
        // result false; true means Dropbox accepted the delete at that path.
        boolean successDeleteFile = false;
        try {
            pDbxClient.files().delete(pathcompleteFileOrFolder);
            successDeleteFile = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return successDeleteFile;
    }

    /**
     * Deletes the file first and the folder only after that succeeds, so true means both deletes
     * went through. If the file delete fails, the folder is left untouched. If the folder delete
     * fails, the result is false although the file is already gone. Only DbxException is caught.
     */
    public static boolean deleteFolderANDFile(DbxClientV2 pDbxClient, String pathFolder, String pathcompleteFile) {

        boolean successDelete = false;

        // cancella il file
        try {
            pDbxClient.files().delete(pathcompleteFile);
            successDelete = true;
        } catch (DbxException e) {
            e.printStackTrace();
        }


        // se cancello il file correttamente allora cancello la cartella
        if (successDelete) {
            try {
                pDbxClient.files().delete(pathFolder);
                successDelete = true;
            } catch (DbxException e) {
                successDelete = false;
                e.printStackTrace();
            }
        }

        return successDelete;
    }

    /**
     * Uploads the local file into the Dropbox folder dropboxPathNoFileName under its local name,
     * overwriting any remote file there. Example: "/sdcard/x/a.pdf" with "/Files/12" is stored as
     * "/Files/12/a.pdf". Returns the size Dropbox reports for the stored file, or 0 when the local
     * file cannot be read or the upload fails; an empty file that uploaded also gives 0.
     */
    public static long uploadFile(DbxClientV2 dbxClientV2, String localFileDirectoryPath, String dropboxPathNoFileName) {

        long uploadedSize = 0;

        File myFile = new File(localFileDirectoryPath);
        if (myFile != null) {
            String remoteFileName = myFile.getName();
            try (InputStream in = new FileInputStream(myFile)) {
                // l'upload usa il client passato come parametro
                FileMetadata metadata = dbxClientV2.files().uploadBuilder(dropboxPathNoFileName + "/" + remoteFileName)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(in);
                uploadedSize = metadata.getSize();
            } catch (DbxException | IOException e) {
                Log.i("ERORE", e.getLocalizedMessage());
            }
        }


        return uploadedSize;
    }


    /**
     * Attempts to create the folder and judges the outcome of that attempt. It returns true when
     * createFolder threw, whether because something already exists at the path or for any other
     * error. It returns false when a new folder was actually created.
     */
    public static boolean controllaCartellaEsiste(DbxClientV2 pDbxClient, String percorsoRelativo) {
        FolderMetadata folder = null;
        try {
            folder = pDbxClient.files().createFolder(percorsoRelativo);
            System.out.println(folder.getName());
        } catch (CreateFolderErrorException err) {
            if (err.errorValue.isPath() && err.errorValue.getPathValue().isConflict()) {
                System.out.println("Something already exists at the path.");
            } else {
                System.out.print("Some other CreateFolderErrorException occurred...");
                System.out.print(err.toString());
            }
        } catch (Exception err) {
            System.out.print("Some other Exception occurred...");
            System.out.print(err.toString());
        }

        if (folder == null) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns the metadata of the newly created folder, or null when Dropbox reports any error,
     * including an existing item at that path.
     */
    public static FolderMetadata creaCartella(DbxClientV2 pDbxClient, String percorsoRelativo) {
        FolderMetadata folder = null;

        try {
            folder = pDbxClient.files().createFolder(percorsoRelativo);
        } catch (DbxException e) {
            e.printStackTrace();
        }

        return folder;
    }


    /**
     * Uses the same preferences file and key as initDrdDropbox and cancellaToken; mode 0 is
     * MODE_PRIVATE. True only means a token is stored; nothing checks that Dropbox still accepts
     * it.
     */
    public static boolean hasToken(Context pContext) {
        SharedPreferences prefs = pContext.getSharedPreferences("dropbox-sample", 0);
        String accessToken = prefs.getString("access-token", null);
        return accessToken != null;
    }

    public static void cancellaToken(Context pContext) {
        SharedPreferences prefs = pContext.getSharedPreferences("dropbox-sample", 0);
        SharedPreferences.Editor edit = prefs.edit();
        // Putting null through the editor removes the key, so hasToken returns false afterwards;
        // commit writes synchronously before returning.
        edit.putString("access-token", null);
        edit.commit();
    }

    /**
     * Clears the stored token first, so local state is cleared even if revocation fails. Then,
     * only when a client exists, it revokes the token on Dropbox and discards the client, so the
     * next initDrdDropbox builds a new one.
     */
    public static void cancellaAutorizzazioneEToken(Context pContext) {
        cancellaToken(pContext);

        if (mDbxClient != null) {
            DbxUserAuthRequests dBRep = mDbxClient.auth();
            // tokenRevoke is a blocking network call on the calling thread; permitting everything
            // in the thread policy keeps StrictMode from rejecting it on the main thread. The
            // relaxed policy stays on that thread afterwards.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            try {
                dBRep.tokenRevoke();
            } catch (DbxException e) {
                e.printStackTrace();
            }

            // Cleared even when revocation threw, so the client is not reused after its token has
            // been removed locally.
            mDbxClient = null;
        }
    }

    /**
     * Returns whether a client is available. With a stored token it builds mDbxClient only if none
     * exists, and reports true either way. Without one it reads the token from a just-finished
     * OAuth flow, stores it, builds the client and records in the default preferences that the
     * first connection happened; in that branch true comes back only when the client was built
     * there. With no token at all it returns false.
     */
    public static boolean initDrdDropbox(Context pContext) {
        boolean isConnected = false;
        SharedPreferences prefs = pContext.getSharedPreferences("dropbox-sample", 0);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken != null) {
            if (mDbxClient == null) {
                // Create Dropbox client
                DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo")
                        .withHttpRequestor(OkHttp3Requestor.INSTANCE)
                        .build();
                // The plain client is built first and then passed, with the same config and token,
                // to DropboxHostLocale.client, whose result replaces it.
                mDbxClient = new DbxClientV2(requestConfig, accessToken);
                // con -Ddropbox.host=127.0.0.1:PORTA il client parla con il server sostitutivo locale (stubs/dropbox)
                mDbxClient = DropboxHostLocale.client(requestConfig, accessToken, mDbxClient);
            }
            isConnected = true;
        } else {
            // appena autorizzato
            accessToken = com.dropbox.core.android.Auth.getOAuth2Token();
            if (accessToken != null) {
                // apply saves asynchronously; on later calls the stored token is found and the
                // first branch is taken.
                prefs.edit().putString("access-token", accessToken).apply();
                if (mDbxClient == null) {
                    // Create Dropbox client
                    DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo")
                            .withHttpRequestor(OkHttp3Requestor.INSTANCE)
                            .build();
                    mDbxClient = new DbxClientV2(requestConfig, accessToken);
                    // con -Ddropbox.host=127.0.0.1:PORTA il client parla con il server sostitutivo locale (stubs/dropbox)
                    mDbxClient = DropboxHostLocale.client(requestConfig, accessToken, mDbxClient);

                    isConnected = true;
                    //segna che la prima connessione a Dropbox è avvenuta
                    DSyngGen.SavePreferencesBoolean(pContext, "primaConnessioneDropbox", false);
                }

            }
        }
        return isConnected;
    }

    public static boolean hasPermissionsForAction(Context pContext, FileAction action) {
        // Stops at the first denied permission; true means every permission listed for the action
        // is granted.
        for (String permission : action.getPermissions()) {
            int res = ContextCompat.checkSelfPermission(pContext, permission);
            if (res == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    /*
    Imposta la modalità di connessione su Dropbox (Autorizza l'applicazione su Dropbox).
     */
    public static void connettiDropboxOAutentica(Context pContext) {

        //verifica se ho già un token salvato
        if (!hasToken(pContext)) {
            // Starts the Dropbox OAuth2 flow. The token is not available here; initDrdDropbox
            // collects it later through Auth.getOAuth2Token. Nothing happens when any token is
            // already stored.
            Auth.startOAuth2Authentication(pContext, APP_KEY);
            percorsoLocaleFileSetting(pContext);
        }
    }

    public static String percorsoLocaleFileSetting(Context pContext) {
        // Absolute path of settings.txt in the app-private files directory, the same file DSyngGen
        // reads and writes through openFileInput and openFileOutput.
        File dbFile = new File(pContext.getFilesDir(), FILE_SETTING);
        return (dbFile.getAbsolutePath());
    }

    public static String percorsoLocaleFileSettingNew(Context pContext) {
        // The child name here is "/settingsn.txt"; java.io.File treats an absolute child as
        // relative to the parent, so this resolves to settingsn.txt inside the files directory.
        File dbFile = new File(pContext.getFilesDir(), FILE_SETTING_NEW_DROPBOX);
        return (dbFile.getAbsolutePath());
    }

    public static String percorsoLocaleFileLock(Context pContext) {
        File dbFile = new File(pContext.getFilesDir(), "ll.txt");
        return (dbFile.getAbsolutePath());
    }

    public static String percorsoLocaleFileDb(Context pContext, String pDataBaseName) {
        // Resolves the name through getDatabasePath, where databases opened by name are kept;
        // percorsoLocaleFile below gives the same result for the same name.
        File dbFile = pContext.getDatabasePath(pDataBaseName);
        return (dbFile.getAbsolutePath());
    }

    public static String percorsoLocaleFile(Context pContext, String pDataBaseName) {
        File dbFile = pContext.getDatabasePath(pDataBaseName);
        return (dbFile.getAbsolutePath());
    }

}
