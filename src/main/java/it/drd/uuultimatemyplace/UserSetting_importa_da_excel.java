/*
 * Imports client records from the first sheet of a legacy .xls workbook into the local database,
 * under a category chosen in a spinner. onCreate fills the spinner from DataSource categories and
 * wires three buttons: one copies a sample workbook, one opens a file picker whose result lands in
 * txtpath, and one starts the import. The import button opens the workbook, sets numerorighe and
 * the start row i, then runs importdaExcel. That task reads each data row, optionally geocodes its
 * address, stores a client with its financial data and publishes progress. Counters set in the
 * background are shown in txt1 to txt4 when it ends; mDataSource is opened in onResume and closed
 * in onPause and onDestroy.
 */
package it.drd.uuultimatemyplace;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import it.drd.genclienti.DLock;
import it.drd.genclienti.DatiFinanziari;
import it.drd.genclienti.Tipologia;
import it.drd.genclienti.posizioneGps;
import it.drd.listinogestione.DGenListino;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class UserSetting_importa_da_excel extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the file picker's answer; other
     * codes are ignored there.
     */
    private static final int PICKFILE_RESULT_CODE = 100;
    TextView txtpath;
    public Sheet sheet;
    /**
     * Set once in onCreate from isProInstalled; while false, the row count read from the sheet is
     * capped.
     */
    Boolean apagamento = false;

    /**
     * Number of sheet rows to process, counting header row 0. The task reads rows i to
     * numerorighe-1, and the progress maximum and the "rows read" summary both use numerorighe-1.
     */
    int numerorighe;

    Spinner spntipologia;
    /**
     * Spinner labels in category order; an array index equals a spinner position, which
     * HashTipologiaListtoID maps back to a category id.
     */
    String[] tipologieInElenco;
    TextView txt1, txt2, txt3, txt4;
    CheckBox chkcoordinate;
    CheckBox chkdaciita;
    CheckBox chkmodificanome;

    /**
     * commit() writes the value to the default preferences synchronously, so the value is stored
     * by the time the method returns.
     */
    public void SavePreferencesLong(String key, long value) {
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    /***
     * Aggiorno la lista delle tipologie
     */

    public void TipologiaRefreshSpinner(Spinner spi) {

        // The data source must be open before the query; onCreate calls this before onResume has
        // opened it.
        mDataSource.open();
        // costruisco l'hash map.. Nell key metto l'id della tipologia e nel value la posizione nell'arrey


        List<Tipologia> elencotiplogia = mDataSource.getAlltipologiaordinata(crescente);
        // Each category fills both maps with string keys and values. For example, if the second
        // category in ascending order has id 7, the maps get "7"->"1" and "1"->"7", and
        // tipologieInElenco[1] gets its description.
        int numerotipi = elencotiplogia.size();
        tipologieInElenco = new String[numerotipi];
        for (int i = 0; i < numerotipi; i++) {
            HashTipologiaIDtoList.put(elencotiplogia.get(i).getpIdTipologia() + "", i + "");
            HashTipologiaListtoID.put(i + "", elencotiplogia.get(i).getpIdTipologia() + "");
            tipologieInElenco[i] = elencotiplogia.get(i).getpDescrizioneTipologia().toString();

        }

        Log.i("asad", "");
        // The adapter is given the same array that getCustomView later indexes by position.
        UserSetting_importa_da_excel.SpinnerTipologiaAdapter arrayAdapter = new UserSetting_importa_da_excel.SpinnerTipologiaAdapter(this.getApplicationContext(),
                R.layout.spinner_tipologia_row, tipologieInElenco);
        Log.i("asad", "");
        spi.setAdapter(arrayAdapter);


    }

    /**
     * Renders both the closed spinner and its dropdown rows with the spinner_tipologia_row layout.
     * A new row is inflated on every call, and its label is read from the outer tipologieInElenco
     * array.
     */
    public class SpinnerTipologiaAdapter extends ArrayAdapter<String> {
        Context context;

        public SpinnerTipologiaAdapter(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
            context = ctx;


        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return getCustomView(pos, cnvtView, prnt);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mySpinner = inflater.inflate(R.layout.spinner_tipologia_row, parent, false);
            TextView main_text = (TextView) mySpinner.findViewById(R.id.STR_txt_tipologia);
            main_text.setText(tipologieInElenco[position]);

            return mySpinner;
        }
    }

    /**
     * Any text that Double.parseDouble rejects yields 0, so an empty or non-numeric coordinate
     * cell imports as 0. For example, "45.5" gives 45.5 and "abc" gives 0.
     */
    public double StringToDouble(String string) {
        string.replace('.', ',');

        string.trim();

        double d = 0;

        try {
            d = Double.parseDouble(string);

        } catch (NumberFormatException nfe) {

        }

        return d;
    }

    /**
     * Returns true only when PackageManager reports matching signatures for this app and the
     * package named by s. When that package is not installed, checkSignatures reports an unknown
     * package, so the result is false.
     */
    protected static boolean isProInstalled(Context context) {
        PackageManager m = context.getPackageManager();
        String s = "it.drd.uuultimatemyplacekey";
        boolean key = false;
        if (m.checkSignatures(context.getPackageName(), s) == PackageManager.SIGNATURE_MATCH) {
            key = true;
        }
        return key;
    }

    /**
     * Returns the text after the last dot, e.g. "clienti.xls" gives "xls". With no dot,
     * lastIndexOf is -1, so the whole name is returned, and "" gives "".
     */
    public String GetFileExt(String FileName) {
        String ext = FileName.substring(FileName.lastIndexOf(".") + 1, FileName.length());
        return ext;
    }

    ProgressDialog progressBar;
    /**
     * First sheet row the task reads; set to 1 before each run so header row 0 is skipped.
     */
    int i = 0;
    private Handler progressBarHandler = new Handler();
    /**
     * Result counters written at the end of doInBackground and displayed by onPostExecute.
     */
    private int numeroimportati;
    private int numerogpsnontrovati;
    private int numerogpsCitta;

    /**
     * On OK the path is cleared, which runs afterTextChanged again with an empty extension; that
     * case shows no dialog, so the two do not loop.
     */
    public void dialogErroreSelezione() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getResources().getString(R.string.erroroimportazione))
                .setTitle(getString(R.string.Attenzione))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        txtpath.setText("");
                        dialog.cancel();
                    }
                });


        // builder.show() already creates and displays the dialog. The message TextView can only be
        // found after that, which is why the gravity is set here.
        AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);

        alert.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DAnalytics.trackImportaExcel(getApplication());

        setContentView(R.layout.importa_da_excel);

        apagamento = isProInstalled(getApplicationContext());
        // The data source has to exist before TipologiaRefreshSpinner runs two lines below,
        // because that method opens it.
        mDataSource = new DataSource(getApplication());
        spntipologia = (Spinner) findViewById(R.id.IPspntipologia);
        Button bttFileEsempio = (Button) findViewById(R.id.bttfilesesempio);
        bttFileEsempio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the bundled sample workbook so the user has a template with the expected
                // column layout.
                DGen.CopyReadAssetsXls(getApplicationContext(),"","ToImport.xls");
            }
        });

        TipologiaRefreshSpinner(spntipologia);
        Button bttpick = (Button) findViewById(R.id.bttpick);
        txtpath = (TextView) findViewById(R.id.IPtxtpath);

        chkcoordinate = (CheckBox) findViewById(R.id.chkrecuperatadaindirizzo);
        chkdaciita = (CheckBox) findViewById(R.id.chkindirizzo);
        chkmodificanome = (CheckBox) findViewById(R.id.chkdifferenzia);
        txtpath.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comparison is case-sensitive, so "XLS" also shows the error. An empty text,
                // such as after the dialog clears the path, has an empty extension and is skipped.
                String extensione = GetFileExt(s.toString());

                Log.i("extensione", extensione);
                if (!extensione.equals("xls")) {


                    if (extensione.length() != 0) {
                        dialogErroreSelezione();
                    }


                }
            }
        });

        txt1 = (TextView) findViewById(R.id.IPtxt1);
        txt2 = (TextView) findViewById(R.id.IPtxt2);
        txt3 = (TextView) findViewById(R.id.IPtxt3);
        txt4 = (TextView) findViewById(R.id.IPtxt4);
        // The summary lines stay hidden until an import starts.
        txt1.setVisibility(View.GONE);
        txt2.setVisibility(View.GONE);
        txt3.setVisibility(View.GONE);
        txt4.setVisibility(View.GONE);

        bttpick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If no app can handle the intent, startActivityForResult throws
                    // ActivityNotFoundException, which is caught here and dropped.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("file/*");

                    startActivityForResult(intent, PICKFILE_RESULT_CODE);
                } catch (Exception e) {
                } // try
            }
        });
        Button bttimporta = (Button) findViewById(R.id.bttimportaIP);
        bttimporta.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Imports run only while DLock.isLocked is false; otherwise DLock shows its own
                // dialog.
                if (DLock.isLocked == false) {
                    try {
                        int itemSelezionato = spntipologia.getSelectedItemPosition();

                        DGen.databaseAggiornato(getApplicationContext());

                        // vedo che id è
                        String idSelezionato = HashTipologiaListtoID.get("" + itemSelezionato);
                        if (idSelezionato == null) return;
                        idtipologia = Integer.parseInt(idSelezionato);


                        // The summary lines are shown now; their texts are filled in by
                        // onPostExecute when the task ends.
                        txt1.setVisibility(View.VISIBLE);
                        txt2.setVisibility(View.VISIBLE);
                        txt3.setVisibility(View.VISIBLE);
                        txt4.setVisibility(View.VISIBLE);
                        //  leggo il path
                        String pathFile = txtpath.getText().toString();


                        File f2 = new File(pathFile);

                        // jxl reads only the binary .xls format. Other formats raise BiffException
                        // and unreadable paths raise IOException; both are only printed, so
                        // nothing is imported.
                        Workbook workbook = Workbook.getWorkbook(new File(pathFile));

                        sheet = workbook.getSheet(0);

                        // Without a signature match at most DGen.limiteFree rows are read; otherwise
                        // every row of the first sheet is read.
                        if (apagamento == false) {


                            numerorighe = Math.min(DGen.limiteFree, sheet.getRows());
                        } else {
                            numerorighe = sheet.getRows();

                        }
                        Log.i("numero righe", numerorighe + "/" + sheet.getColumns() + "/");
                        // When the sheet has fewer than DGen.numeroColonneMinimoImport columns, a
                        // toast is shown and no task is started.
                        if (sheet.getColumns() >= DGen.numeroColonneMinimoImport) {


                            // Reset on every click so each run starts after the header row.
                            i = 1;
                            new importdaExcel().execute();

                        } else {

                            Toast.makeText(getApplicationContext(), getString(R.string.erroreColonne), Toast.LENGTH_LONG).show();
                            Log.i("ERRORE IMPORT", sheet.getColumns() + "/" + DGen.numeroColonneMinimoImport);
                        }

                    } catch (BiffException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                else {
                    DLock.dialogLocked(UserSetting_importa_da_excel.this);
                }
            }
        });
        // abilitata la visualizzazione dellicona con freccia
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the picker's result is handled; a cancelled pick leaves the current path unchanged.
        switch (requestCode) {
            case PICKFILE_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    // The file's path (a copy for a content Uri) is kept; setting it runs the
                    // extension check in the TextWatcher.
                    String FilePath = DGenListino.percorsoFileScelto(this, data.getData());
                    txtpath.setText(FilePath);

                }
                break;

        }
    }

    private DataSource mDataSource;


    /**
     * Both maps hold decimal strings: category id to spinner position, and spinner position to
     * category id.
     */
    public HashMap<String, String> HashTipologiaIDtoList = new HashMap<String, String>();
    public HashMap<String, String> HashTipologiaListtoID = new HashMap<String, String>();
    int idtipologia;
    /**
     * Sort order passed to getAlltipologiaordinata, which fixes the order that spinner positions
     * follow.
     */
    public String crescente = "ASC";


    @Override
    public void onResume() {


        // Paired with the close in onPause, so the database is open whenever the screen is in the
        // foreground.
        mDataSource.open();
        Log.i("FR1onresume", "onresume");

        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        mDataSource.close();
        Log.i("omPause", "OnPause");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed again here; onPause, which runs before onDestroy, has already closed it once.
        if (mDataSource != null) {
            mDataSource.close();
        }
        Log.i("onDestroy", "onDestroy");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Activity start and stop are reported to Analytics in pairs, following onStart and
        // onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating a menu leaves the action bar with only the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // freccia indietro nella action bar
        if (item.getItemId() == android.R.id.home) {
            // The action bar arrow behaves like the back button, closing this screen.
            onBackPressed();
        }
        Log.i("OPRTION____", "" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }


    /**
     * The checkbox states are copied into fields on the UI thread in onPreExecute, so
     * doInBackground never touches views. Views are updated only through onProgressUpdate and
     * onPostExecute, which both run on the UI thread.
     */
    private class importdaExcel extends AsyncTask<Void, Void, Void> {
        private List<posizioneGps> eleCLi = new ArrayList<posizioneGps>();
        private int numeroProgressivo;
        private ProgressDialog progressDialog;
        private int parametroOrigine;
        private int parametroDestinazione;
        public boolean coordinateBoo;
        public boolean cooDaCitta;
        public boolean cooModificaNome;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(UserSetting_importa_da_excel.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.Importazione));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            // The maximum is the number of data rows; for example, 11 sheet rows give a maximum of
            // 10.
            progressDialog.setMax(numerorighe - 1);
            progressDialog.show();
            // Read once here, so changing a checkbox during the import has no effect on the
            // running task.
            coordinateBoo = chkcoordinate.isChecked();
            cooDaCitta = chkdaciita.isChecked();
            cooModificaNome = chkmodificanome.isChecked();
            // schermo sempre acceso durante l'importazione
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected void onPostExecute(Void avoid) {
            super.onPostExecute(avoid);
            DGen.unlockScreenOrientation(UserSetting_importa_da_excel.this);
            // lo schermo può di nuovo spegnersi
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // doInBackground may have called finish() after a failing row, so dismissing the
            // dialog is guarded against an exception.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The first line always reports numerorighe-1 rows, even when the loop stopped early;
            // txt2 shows how many rows were actually read.
            txt1.setText(getString(R.string.riepilogo1) + (numerorighe - 1));
            txt2.setText(getString(R.string.riepilogo2) + numeroimportati);
            txt3.setText(getString(R.string.riepilogo3) + numerogpsnontrovati);
            txt4.setText(getString(R.string.riepilogo4) + numerogpsCitta);

        }

        @Override
        protected void onProgressUpdate(Void... valore) {
            super.onProgressUpdate(valore);
            // numeroProgressivo is written on the worker thread before each publishProgress call
            // and read here on the UI thread.
            progressDialog.setProgress(numeroProgressivo);
        }

        @Override
        protected Void doInBackground(Void... param) {
            Log.i("IMPORT EXCEL", "Dati progressivi da in backgroud/" + numeroProgressivo);
            // assegno i dati alla variabile
            int ii = i;

            String nomeclienteImportato;
            Cell Importanomecliente;

            double latiimportata;
            double longiimportata;
            float distanzaImportata = 0;
            // Fixed distance and precision values are stored for every imported client.
            long precisioneImportata = 1000000;

            // Declared outside the loop, so if reading column 16 throws, the cell from the
            // previous row is kept, or null on the first row.
            Cell ImportachkCli = null;
            long chkCli = 0;
            String PRimportata = "";
            // chek coordinate
            int Gpsnontrovati = 0;
            int Gpsdacitta = 0;

            Log.i("numerotighe", "numerotighe" + numerorighe);

            // Opened from the worker thread as well; onPause closes the same data source.
            mDataSource.open();
            while (ii < numerorighe) {
                try {
                    // Column layout: 1 name, 2 address, 3 city, 4 country, 5 phone, 6 fax, 7 web,
                    // 8 note, 9 and 10 latitude and longitude, 11 to 14 free fields, 15 email.
                    // Column 0 is not read.
                    Importanomecliente = sheet.getCell(1, ii);
                    Cell Importaindirizzo = sheet.getCell(2, ii);
                    Cell Importacitta = sheet.getCell(3, ii);
                    Cell Importanazione = sheet.getCell(4, ii);
                    Cell Importatelefono = sheet.getCell(5, ii);
                    Cell Importafax = sheet.getCell(6, ii);
                    Cell Importawww = sheet.getCell(7, ii);
                    Cell Importanota = sheet.getCell(8, ii);
                    Cell Importalati = sheet.getCell(9, ii);
                    Cell Importalongi = sheet.getCell(10, ii);
                    Cell ImportaFree1 = sheet.getCell(11, ii);
                    Cell ImportaFree2 = sheet.getCell(12, ii);
                    Cell ImportaFree3 = sheet.getCell(13, ii);
                    Cell ImportaFree4 = sheet.getCell(14, ii);
                    Cell ImportaCapeMail = sheet.getCell(15, ii);
                    try {
                        ImportachkCli = sheet.getCell(16, ii);
                    } catch (Exception e) {
                    }
                    // partita iva cod fiscale
                    Cell importaIva = sheet.getCell(17, ii);
                    Cell importaCF = sheet.getCell(18, ii);
                    Cell importaBanca = sheet.getCell(19, ii);
                    Cell importaIban = sheet.getCell(20, ii);
                    Cell importaFatturazione = sheet.getCell(21, ii);
                    Cell importaPagamento = sheet.getCell(22, ii);
                    //free 5,6,7,8
                    String free5 = "";
                    String free6 = "";
                    String free7 = "";
                    String free8 = "";

                    // Columns 23 to 26 are optional; if reading any of them throws, the free
                    // fields that were not yet read stay "".
                    try{
                        Cell ImportaFree5 = sheet.getCell(23, ii);
                        Cell ImportaFree6 = sheet.getCell(24, ii);
                        Cell ImportaFree7 = sheet.getCell(25, ii);
                        Cell ImportaFree8 = sheet.getCell(26, ii);

                        free5=ImportaFree5.getContents();
                        free6=ImportaFree6.getContents();
                        free7=ImportaFree7.getContents();
                        free8=ImportaFree8.getContents();
                    }catch (Exception e){
                        Log.i("ERRORE IMPORTA","ERRORE/"+e.getMessage());
                    }

                    // stringa nome importata
                    nomeclienteImportato = Importanomecliente.getContents();
                    Log.i("Importalongi", "" + Importalongi);
                    // When set, coordinates come from the Geocoder instead of columns 9 and 10.
                    if (coordinateBoo == true) {
                        // Genero l'indirizzo
                        String indirizzoDaRicercare = Importaindirizzo.getContents() + " " + Importacitta.getContents() + " " + Importanazione.getContents();
                        Log.i("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", indirizzoDaRicercare);
                        //da valorizzare
                        longiimportata = 0;
                        latiimportata = 0;
                        Geocoder coder = new Geocoder(getApplicationContext());
                        List<Address> address;
                        try {
                            // Only the first match is used. Geocoder does network I/O, which is
                            // why this runs in doInBackground.
                            address = coder.getFromLocationName(indirizzoDaRicercare, 1);
                            if (address.size() > 0) {
                                Address location = address.get(0);
                                longiimportata = location.getLongitude();
                                latiimportata = location.getLatitude();
                            } else {
                                // Fallback lookup on city and country only. Its result is used
                                // only when cooDaCitta is set; otherwise the row counts as not
                                // found.
                                String indirizzoDaRicercare1 = Importacitta.getContents() + " " + Importanazione.getContents();
                                address = coder.getFromLocationName(indirizzoDaRicercare1, 1);
                                if (address.size() > 0 && cooDaCitta == true) {
                                    Address location = address.get(0);
                                    longiimportata = location.getLongitude();
                                    latiimportata = location.getLatitude();
                                    Gpsdacitta = Gpsdacitta + 1;
                                    if (cooModificaNome == true) {
                                        // The " *" suffix marks in the stored name that the
                                        // position is city-level, not the exact address.
                                        nomeclienteImportato = nomeclienteImportato + " *";
                                    }


                                    Log.i("gpsdacitta ", "" + Gpsdacitta);
                                } else {

                                    Gpsnontrovati = Gpsnontrovati + 1;
                                    Log.i("gpsnon trovati else ", "" + Gpsnontrovati);

                                }
                            }

                            Log.i("longi7lati", latiimportata + "/" + longiimportata);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Gpsnontrovati = Gpsnontrovati + 1;
                            Log.i("gpsnon trovati catch ", "" + Gpsnontrovati);

                        }
                    } else {
                        // importa coordinate dal file
                        latiimportata = StringToDouble(Importalati.getContents());
                        longiimportata = StringToDouble(Importalongi.getContents());

                        // The column 16 flag becomes 1 only when DGen.StringToLong returns exactly
                        // 1; any other value becomes 0. In the geocoding branch chkCli keeps its
                        // initial 0.
                        chkCli = DGen.StringToLong(ImportachkCli.getContents());
                        Log.i("IMPORTA ", "CHKCLI/" + DGen.StringToLong(ImportachkCli.getContents()) + "/" + ImportachkCli.getContents() + "/" + Importanomecliente.getContents() + "/" + chkCli + (chkCli == 1));
                        if (chkCli == 1) {
                            chkCli = 1;
                        } else {
                            chkCli = 0;

                        }
                        Log.i("IMPORTA ", "CHKCLI/" + StringToDouble(ImportachkCli.getContents()) + "/" + ImportachkCli.getContents() + "/" + Importanomecliente.getContents() + "/" + chkCli);
                        // In this branch every row increments the not-found counter, so txt3
                        // equals the number of rows whose coordinates came from the file.
                        Gpsnontrovati = Gpsnontrovati + 1;
                        Log.i("gpsnon trovati", "" + Gpsnontrovati);
                    }
                    Log.i("xxx Longi/lati xxxx", latiimportata + "/" + longiimportata);

                    // addCliente returns the new row id, which links the financial data written
                    // next to this client.
                    long id = mDataSource.addCliente(idtipologia, nomeclienteImportato, System.currentTimeMillis(), latiimportata, longiimportata, Importanota.getContents(),
                            Importaindirizzo.getContents(), Importacitta.getContents(), distanzaImportata, precisioneImportata,
                            null, ImportaCapeMail.getContents(), PRimportata,
                            Importatelefono.getContents(), Importafax.getContents(), Importawww.getContents(), Importanazione.getContents(),
                            0, DGen.giorniNessunaattivita, 100, ImportaFree1.getContents(), ImportaFree2.getContents(), ImportaFree3.getContents(),
                            ImportaFree4.getContents(), 0, chkCli, -1, "", "",free5,free6,free7,free8);

                    // aggiungo i dati payment
                    DatiFinanziari datiFinanziari = new DatiFinanziari(-1, id, importaCF.getContents(), importaIva.getContents(), importaBanca.getContents(), importaIban.getContents(), importaFatturazione.getContents(), importaPagamento.getContents(), -1, false, "");
                    mDataSource.addDatiFinanziori(datiFinanziari);


                    // Only after the last row, the thread sleeps one second before the activity's
                    // progressBar is dismissed if set.
                    if (ii == numerorighe - 1) {

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.i("dismiss", "dismiss");
                        if (progressBar != null) {
                            progressBar.dismiss();
                        }

                    }
                } catch (Exception e) {
                    // Any exception on a row closes the screen and shows a toast; Toast must be
                    // created on the UI thread, hence runOnUiThread.
                    Log.i("ERRRORE DATA ", "ERRORE 639/" + e.getMessage());
                    finish();
                    try {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplication().getApplicationContext(),"ERRORE", Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e2) {

                    }
                    // The screen is closed, so the import stops at the row that failed.
                    break;
                }

                // Progress advances only after a row has been stored.
                ii++;
                numeroProgressivo = ii;
                Log.i("IMPORT EXCEL", "Dati progressivi/" + numeroProgressivo);
                publishProgress();
            }

            // After the loop ii equals numerorighe, or the row that threw, so this is every data
            // row read before it. E.g. a sheet of 11 rows gives 10.
            numeroimportati = ii - 1;
            // AsyncTask runs onPostExecute after doInBackground returns, so the summary reads
            // these final values.
            numerogpsnontrovati = Gpsnontrovati;
            numerogpsCitta = Gpsdacitta;

            return null;
        }
    }


}
