/*
 * Imports the rows of the first sheet of a chosen .xls workbook into the price list whose id
 * arrives as a string extra, inserting new items or updating existing ones. The path travels from
 * the file picker in onActivityResult into txtPath, where a text watcher checks the extension. The
 * import button then checks the storage permission on API 23 and later before calling
 * importaListino. importaListino opens the workbook and sets the shared fields sheet, numerorighe,
 * i and checkDuplicate on the UI thread before starting the AsyncTask. The task reads those fields
 * on its background thread and writes each row through one DataSourceListino while publishing
 * progress.
 */
package it.drd.listinogestione;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ImportaDaExcel extends AppCompatActivity {
    /**
     * Request code for the file picker, matched in onActivityResult.
     */
    private static final int PICKFILE_RESULT_CODE = 100;
    /**
     * First sheet of the workbook chosen in importaListino, read row by row by the background
     * task.
     */
    public Sheet sheet;
    /**
     * Request code for the runtime storage permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUESTSTORAGE = 111;
    public Button bttFileEsempio, bttPickFile, bttImporta;
    TextView txtPath;
    // i: first sheet row to import (row 0 holds the headers)
    public int i, numerorighe;
    /**
     * Every imported item gets this list id; it is -1 when the extra is not a number and keeps the
     * default 0 when there are no extras at all.
     */
    long idListino;
    /**
     * Checkbox state copied when the import starts, so the background thread never reads the view.
     */
    boolean checkDuplicate;
    CheckBox chkDuplicated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle parametri = getIntent().getExtras();
        if (parametri != null) {
            String idListinoS = parametri.getString(DGenListino.IDLISTINO);
            try {
                // Long.parseLong also throws NumberFormatException for a null string, so a missing
                // extra falls to -1 as well.
                idListino = Long.parseLong(idListinoS);
            } catch (NumberFormatException nfe) {
                idListino = -1;
            }

        }

        setContentView(R.layout.importa_da_excel_listino);

        bttFileEsempio = (Button) findViewById(R.id.bttfilesesempio);
        bttPickFile = (Button) findViewById(R.id.bttpick);
        bttImporta = (Button) findViewById(R.id.bttImporta);
        txtPath = (TextView) findViewById(R.id.IPtxtpath);
        chkDuplicated = (CheckBox) findViewById(R.id.chkDuplicati);

        bttImporta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 the read permission is granted at run time; when it is missing the
                // import is resumed from onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        importaListino();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUESTSTORAGE);
                    }
                }else{
                    importaListino();
                }
            }
        });
        bttFileEsempio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DGenListino.CopyReadAssetsXls(ImportaDaExcel.this, "","ToImportListino.xls");
            }
        });

        txtPath.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String extensione = GetFileExt(s.toString());
                Log.i("extensione", extensione);

                // Any extension other than "xls" opens the error dialog, and the check is
                // case-sensitive, so "LIST.XLS" gives "XLS" and is rejected; an empty extension is
                // let through so that clearing the field from that dialog does not reopen it.
                if (!extensione.equals("xls") && extensione.length() != 0) {
                    dialogErroreSelezione();

                }
            }
        });

        bttPickFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picfile();

            }
        });

        setTitle(getString(R.string.importaExcel));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }


    /**
     * Returns the text after the last dot, e.g. "dir/list.xls" gives "xls"; a name ending in a dot
     * gives "", and a name with no dot gives the whole string because lastIndexOf returns -1.
     */
    public String GetFileExt(String FileName) {
        String ext = FileName.substring(FileName.lastIndexOf(".") + 1, FileName.length());
        return ext;
    }

    /**
     * Non-cancelable warning whose OK button clears the path, which fires the text watcher again
     * with empty text.
     */
    public void dialogErroreSelezione() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.erroroimportazioneListino)).setTitle(getString(R.string.attenzione)).setCancelable(false).setPositiveButton(getResources().getString(R.string.gok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                txtPath.setText("");
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.show();
        // The message view is looked up after the dialog is shown, so that it exists and can be
        // centred.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);

        alert.show();

    }

    private void importaListino() {

        // While DGenListino.isLocked is true the button does nothing.
        if (!DGenListino.isLocked) {

            try {
                String pathFile = txtPath.getText().toString();

                File file = new File(pathFile);
                // A path that does not exist only shows a toast; a file that jxl cannot read as a
                // workbook (BiffException) or an I/O failure is only printed, with no message to
                // the user.
                if (file.exists()) {

                    Workbook w = Workbook.getWorkbook(file);

                    sheet = w.getSheet(0);

                    DGenListino.databaseAggiornatoListino(getApplicationContext());

                    numerorighe = sheet.getRows();
                    int colonneTest = sheet.getColumns();
                    // Sheets with fewer columns than DGenListino.numeroColonneMinimoImportListino
                    // are refused with a toast, and no task is started.
                    if (colonneTest >= DGenListino.numeroColonneMinimoImportListino ) {
                        // Starting at row 1 skips the header row, so a sheet of 11 rows imports
                        // rows 1 to 10.
                        i = 1;
                        checkDuplicate = chkDuplicated.isChecked();

                        new importdaExcel().execute();

                    }else
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.erroreColonne), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.selezionaFile) + getString(R.string.sceglipercorsofile) + "\"", Toast.LENGTH_LONG).show();
                }


            } catch (BiffException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * onPreExecute sets up the progress dialog and screen flags, doInBackground walks the rows,
     * onProgressUpdate moves the bar, and onPostExecute undoes what onPreExecute set.
     */
    private class importdaExcel extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        /**
         * numeroProgressivo is written by the background loop and read on the UI thread in
         * onProgressUpdate.
         */
        private int numeroProgressivo, parametroOrigine, parametroDestinazione;


        private List<ItemListino> eleItem = new ArrayList<ItemListino>();
        int indiceRiga;
        public boolean cooModificaNome, coordinateBoo, cooDaCitta;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Orientation stays locked and the screen stays on until onPostExecute reverses both.
            DGenListino.lockScreenOrientation(ImportaDaExcel.this);
            progressDialog = new ProgressDialog(ImportaDaExcel.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(ImportaDaExcel.this.getString(R.string.Importazione)); // Setting Your Progress Dialog Message
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            // The maximum equals the number of data rows, since row 0 is the header.
            progressDialog.setMax(numerorighe - 1); // Progress Dialog Max Value
            progressDialog.show(); // Display Progress Dialog
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        @Override
        protected void onPostExecute(Void feed) {
            super.onPostExecute(feed);

            DGenListino.unlockScreenOrientation(ImportaDaExcel.this);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // An exception from dismiss is printed instead of being thrown from onPostExecute.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(numeroProgressivo);
        }


        @Override
        protected Void doInBackground(Void... params) {

            Log.i("IMPORT EXCEL", "Dati progressivi da in backgroud/" + numeroProgressivo);
            int riga = i;


            // Every imported item gets a null image and -1 for this long value.
            Bitmap importaImmagine = null;

            long importaTmpLong = -1l;
            String importaUnitaDimisura = "";
            String importaID;
            String importaCodice;
            String importaName;
            String importaDescrizione;
            String importaUnitario;
            String importaIva;
            String importaFamiglia;
            String importaSottoFamiglia;
            float importoUnitorioNumero = 0;
            double importoIva;


            DataSourceListino mData = new DataSourceListino(getApplicationContext());
            ItemListino itemImport;

            Log.i("numerotighe", "numerotighe" + numerorighe);
            mData.open();
            // Column layout per row: 0 id, 1 code, 2 name, 3 description, 4 unit price, 5 VAT, 6
            // family, 7 subfamily, 8 to 10 discounts, 11 pack content, 12 minimum quantity, 13
            // unit of measure. A failure while reading columns 0 to 7 or in a database call ends
            // the import.
            while (riga < numerorighe) {
                try {

                    importaID = sheet.getCell(0, riga).getContents();
                    // The id is parsed with the device's default locale and 0 decimals, then cast
                    // to int.
                    int idInt = (int) DGenListino.stringToFloatLocale(Locale.getDefault(), importaID, 0);
                    importaCodice = sheet.getCell(1, riga).getContents();
                    importaName = sheet.getCell(2, riga).getContents();
                    importaDescrizione = sheet.getCell(3, riga).getContents();
                    importaUnitario = sheet.getCell(4, riga).getContents();
                    importoUnitorioNumero = DGenListino.stringToFloatLocale(Locale.getDefault(), importaUnitario, DGenListino.numeroDecimali);
                    importaIva = sheet.getCell(5, riga).getContents();
                    importoIva = DGenListino.stringToFloatLocale(Locale.getDefault(), importaIva, DGenListino.numeroDecimali);
                    importaFamiglia = sheet.getCell(6, riga).getContents();
                    importaSottoFamiglia = sheet.getCell(7, riga).getContents();
                    float importaSc1 = 0;
                    float importaSc2 = 0;
                    float importaSc3 = 0;

                    // Columns 8 to 10 are optional: if a read throws, the discounts read before it
                    // keep their values and the rest stay 0.
                    try {
                        String sc1 = sheet.getCell(8, riga).getContents();
                        importaSc1 = DGenListino.stringToFloatLocale(Locale.getDefault(), sc1, DGenListino.numeroDecimali);
                        String sc2 = sheet.getCell(9, riga).getContents();
                        importaSc2 = DGenListino.stringToFloatLocale(Locale.getDefault(), sc2, DGenListino.numeroDecimali);
                        String sc3 = sheet.getCell(10, riga).getContents();
                        importaSc3 = DGenListino.stringToFloatLocale(Locale.getDefault(), sc3, DGenListino.numeroDecimali);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    float confezione = 0;
                    float qunatitaminima = 0;
                    // Pack content and minimum quantity follow the same rule and default to 0.
                    try {
                        String importaConfezione = sheet.getCell(11, riga).getContents();
                        confezione = DGenListino.stringToFloatLocale(Locale.getDefault(), importaConfezione, DGenListino.numeroDecimali);
                        String importaQunatitaminima = sheet.getCell(12, riga).getContents();
                        qunatitaminima = DGenListino.stringToFloatLocale(Locale.getDefault(), importaQunatitaminima, DGenListino.numeroDecimali);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The unit of measure is declared outside the loop, so when column 13 throws,
                    // the row keeps the value from the previous row ("" for the first).
                    try {
                         importaUnitaDimisura =sheet.getCell(13,riga).getContents();

                    }catch (Exception e){e.printStackTrace();}

                    // Rows whose code, name and description are all empty are skipped without
                    // writing, but they still advance the progress count.
                    if ((importaCodice + importaDescrizione + importaName).length() > 0) {
                        itemImport = new ItemListino(idInt,idListino,importaCodice,importaName,importaDescrizione,importoUnitorioNumero, importoIva, importaFamiglia, importaSottoFamiglia, importaImmagine, importaTmpLong, importaUnitaDimisura, importaSc1, importaSc2, importaSc3, confezione, qunatitaminima);
                        // With the duplicate check on, isCodePresente looks up the code within
                        // this list, and an id above 0 turns the insert into an update of that
                        // item.
                        if (checkDuplicate) {
                            long idItemTmp = mData.isCodePresente(importaCodice, idListino);
                            if (idItemTmp > 0) {
                                itemImport.setIdItem(idItemTmp); // the item keeps its id, not the sheet's column 0
                                mData.aggiornaItem(idItemTmp, itemImport);
                            } else {
                                mData.addItemListino(itemImport);
                            }
                        } else {
                            mData.addItemListino(itemImport);
                        }


                    }

                    if (riga == numerorighe - 1) {
                        try {
                            Thread.sleep(1000);

                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                    Log.i("dismiss","dismiss");
                    }
                } catch (Exception e) {
                    // On any failure the activity is finished and an "ERRORE" toast is posted to
                    // the UI thread, because a toast cannot be shown from doInBackground.
                    Log.i("ERRRORE DATA ", "ERRORE 639/" + e.getMessage());
                    finish();
                    try {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplication().getApplicationContext(), "ERRORE",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception toastError) {
                    }
                    // The screen is closed, so the import stops at the row that failed.
                    break;
                }
                riga++;
                // The progress is the index of the next row, e.g. 2 after row 1 has been handled.
                numeroProgressivo = riga;
                Log.i("IMPORT EXCEL", "Dati progressivi/" + numeroProgressivo);

                publishProgress();
            }// while riga minore della riga totale


            return null;

        }


    }

    public void picfile() {
        // ---show file browser---
        try {
            // setting intent type "file/*", will open activities from which you can pick a file.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("file/*");
            PackageManager manager = getPackageManager();
            List<ResolveInfo> infos = manager.queryIntentActivities(i, 0);
            if (infos.size() > 0) {

                startActivityForResult(i, PICKFILE_RESULT_CODE);
            } else {

                Toast.makeText(getApplicationContext(), getString(R.string.bisognoFileManager),
                        Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case PICKFILE_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    // Stores the file's path (a copy for a content Uri). importaListino later
                    // opens it as a plain File path, and setText triggers the extension check.
                    String FilePath = DGenListino.percorsoFileScelto(this, data.getData());
                    txtPath.setText(FilePath);

                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUESTSTORAGE:
                // Granting leads into the same import as the button; a denial, or an empty result
                // when the request is interrupted, only shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    importaListino();
                } else
                    Toast.makeText(this, "It's not possible to import from xls file", Toast.LENGTH_SHORT).show();
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu resource is inflated; returning true still lets the empty options menu be
        // displayed.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate acts as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }
        Log.i("OPRTION____", "" + item.getItemId());
        return super.onOptionsItemSelected(item);
    }
}
