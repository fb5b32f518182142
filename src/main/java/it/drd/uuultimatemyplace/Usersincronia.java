/*
 * Compares local and remote update dates for three databases and lets the user download,
 * resynchronize files or upload settings. onCreate reads the Errore, result and manual extras. It
 * loads local dates into datalocale through LoadPreferences and remote dates into datainternet,
 * then sets one download flag per database. In manual mode all flags are set; otherwise a flag is
 * set only where the remote date is newer. The download button starts an asynchronous download
 * carrying all three flags. The resync button lists stored files and hands them to
 * DBoxOperazioniFile when on Wi-Fi, and the upload button rewrites and uploads the two settings
 * files after a confirmation.
 */
package it.drd.uuultimatemyplace;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.drd.dropbox.DBDownloadFileAsinchDropbBox;
import it.drd.dropbox.DBUploadFileAsinchDropbBox;
import it.drd.dropbox.DBoxOperazioniFile;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.dropbox.DDroboxGen_New;
import it.drd.genclienti.dropbox.DSyngGen;
import it.drd.listinogestione.DGenListino;
import it.drd.ordinipreventivi.DGenOrdini;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class Usersincronia extends AppCompatActivity {
    private static final int POSTITIVO = 1;
    private static final int NEUTRALE = 2;
    private static final int NEGATIVO = 3;
    private static final String PERCORSO_NOME_DB = "/databases/Clienti.db";
    /**
     * Index 0 is the clients database, 1 orders, 2 listini; datainternet uses the same order, and
     * both start at zero.
     */
    public long[] datalocale = {0, 0, 0};
    public long[] datainternet = {0, 0, 0};
    /**
     * Non-zero means the remote date is shown as not available.
     */
    public int codiceErrore;
    public boolean dowloadEseguito;
    public Date dataInternetEstesa;
    public Date dataLocaleEstesa;
    public boolean downOrdini;
    public boolean downClienti;
    public boolean downListini;
    public TextView txtlocale;
    public TextView txtinternet;
    public Context context;
    public int resultDialog;
    public boolean manualSynch;
    Button bttdownloaddb;
    Button bttresynch;
    Button bttuploaddb;

    public void LoadPreferences() {
        Context context = getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(context);
        // LEGGO LE PREFERENZE SHARED
        datalocale[0] = DGen.dataDatabaseAggiornato(context);
        datalocale[1] = DGenOrdini.dataOrdiniAggiornato(context);
        datalocale[2] = DGenListino.dataListinoAggiornato(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_sincronia);
        context = getApplicationContext();
        Bundle bundle = getIntent().getExtras();
        // The activity must be started with extras; a missing Errore key reads as 0, the no-error
        // case.
        codiceErrore = bundle.getInt("Errore");
        dowloadEseguito = bundle.getBoolean("result");
        try {
            manualSynch = bundle.getBoolean("manual");
        } catch (Exception e) {
            manualSynch = false;
        }
        Log.i("codiceErrore", codiceErrore + "/" + dowloadEseguito);

        LoadPreferences();
        try {
            // If this read throws, datainternet keeps its all-zero start, which is not newer than
            // any non-negative local date.
            datainternet = DGen.readDataLineTotale(this.getApplicationContext(), DDroboxGen_New.FILE_SETTING, DDroboxGen_New.FILE_SETTING_NEW);
        } catch (Exception e) {
            if (codiceErrore != 0) datainternet = new long[]{0, 0, 0};
        }


        // Manual mode flags all three databases regardless of dates.
        if (manualSynch) {
            downClienti = true;
            downOrdini = true;
            downListini = true;
        } else {
            // Example: remote {200, 100, 50} against local {150, 100, 60} sets clients only, since
            // an equal date is not newer.
            downClienti = datainternet[0] > datalocale[0];
            downOrdini = datainternet[1] > datalocale[1];
            downListini = datainternet[2] > datalocale[2];
        }
        Log.i("USERSINCRONIA", "USER SINCRONIA MANUAL" + "/" + manualSynch);
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        // Millisecond timestamps wrapped as java.sql.Date, a java.util.Date subclass, so both
        // formats below can read them.
        dataInternetEstesa = new Date(DSyngGen.dataMassimaDatabase(context));
        dataLocaleEstesa = new Date(DGen.dataMassimaDatabaseLocale(context));

        txtlocale = (TextView) findViewById(R.id.txtdblocale);
        txtinternet = (TextView) findViewById(R.id.txtdbinternet);

        txtlocale.setText(dateFormat.format(dataLocaleEstesa) + " " + timeFormat.format(dataLocaleEstesa));

        // The remote date is shown only when there was no error.
        if (codiceErrore == 0)
            txtinternet.setText(dateFormat.format(dataInternetEstesa) + " " + timeFormat.format(dataInternetEstesa));
        else txtinternet.setText(this.getString(R.string.nondisponibile));

        bttdownloaddb = (Button) findViewById(R.id.bttdowloaddb);
        bttdownloaddb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DAnalytics.trackDownload(Usersincronia.this.getApplication());
                // Takes the first flagged database in the order clients, orders, listini; with no
                // flag set it falls back to Listini.db. For example, with only downOrdini set, it
                // downloads Ordini.db.
                String nomeDb = downClienti ? "Clienti.db" : downOrdini ? "Ordini.db" : "Listini.db";
                String dropboxpath = "/" + nomeDb;
                String pathlocale = DDroboxGen_New.percorsoLocaleFileDb(Usersincronia.this.getApplicationContext(), nomeDb);
                // The three down flags computed in onCreate decide which parts the download
                // applies; the chain starts with the first flagged one, as the task names itself.
                new DBDownloadFileAsinchDropbBox(Usersincronia.this, DDroboxGen_New.mDbxClient, dropboxpath, pathlocale, true, true, false, datalocale, txtlocale, false, downClienti, downOrdini, downListini, false).execute();

            }
        });
        bttresynch = (Button) findViewById(R.id.bttresync);
        bttresynch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resync runs only when DGen.isOnlineWifi reports a connection; otherwise
                // DGen.dialogChiediPrimaDowloadTuttiFile is shown.
                boolean statoConnessione = DGen.isOnlineWifi(Usersincronia.this.getApplicationContext());
                if (statoConnessione) {
                    new ArrayList<>();
                    DataSource mdatasource = new DataSource(context);
                    mdatasource.open();
                    // The file list is read with a short-lived DataSource that is closed before
                    // the task starts.
                    List<FileSincronizzati> elencoDownload = mdatasource.getAllFile(DGen.crescente);
                    mdatasource.close();
                    Log.i("USER SINCRONIA", "" + Usersincronia.this.getApplication());
                    new DBoxOperazioniFile(Usersincronia.this.getApplicationContext(), DDroboxGen_New.mDbxClient, elencoDownload, 7).execute();
                } else {
                    DGen.dialogChiediPrimaDowloadTuttiFile(Usersincronia.this);
                }
            }
        });
        bttuploaddb = (Button) findViewById(R.id.bttuploaddatabase);
        bttuploaddb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confermaUploadDialog();
            }
        });


        //IMPOSTO IL PULSANTE INDIETRO
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Log.i("SINCRONIA FINE ONCREATE", "FINE");
    }

    /**
     * Nothing is written or uploaded until the user confirms.
     */
    public void confermaUploadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.Attenzione));
        builder.setMessage(this.getString(R.string.meaggioupload));
        builder.setCancelable(false);
        builder.setPositiveButton(
                this.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Context context = getApplicationContext();
                        Log.i("WRITE", "WRITE" + " " + "USER2104");
                        // Both settings files are rewritten with the current local dates first, so
                        // the uploads below carry those dates.
                        DGen.writeData("" + DGen.dataDatabaseAggiornato(context), "" + DGenOrdini.dataOrdiniAggiornato(context), "" + DGenListino.dataListinoAggiornato(context), DDroboxGen_New.FILE_SETTING, DDroboxGen_New.FILE_SETTING_NEW, context);
                        String currentDBPath1 = "/data/" + getApplicationContext().getPackageName() + "/files/" + DDroboxGen_New.FILE_SETTING;
                        String currentDBPath2 = "/data/" + getApplicationContext().getPackageName() + "/files/" + DDroboxGen_New.FILE_SETTING_NEW;
                        File data1 = Environment.getDataDirectory();
                        File currentFile1 = new File(data1, currentDBPath1);
                        File currentFile2 = new File(data1, currentDBPath2);

                        // Both uploads start at once as separate asynchronous tasks with different
                        // flag sets; their completion order is not fixed here.
                        DBUploadFileAsinchDropbBox upload0 = new DBUploadFileAsinchDropbBox(Usersincronia.this, DDroboxGen_New.mDbxClient, "", currentFile1, false, false, false, false, false, null);
                        upload0.execute();
                        DBUploadFileAsinchDropbBox upload1 = new DBUploadFileAsinchDropbBox(Usersincronia.this, DDroboxGen_New.mDbxClient, "", currentFile2, false, true, true, true, true, null);
                        upload1.execute();
                    }
                });
        builder.setNegativeButton(this.getString(R.string.annulla),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // After going back, the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        Log.i("OPRTION____", "" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    protected void onResume() {
        super.onResume();
        Log.i("SINCRONIA ON RESUME", "OM RESUME");
    }
}
