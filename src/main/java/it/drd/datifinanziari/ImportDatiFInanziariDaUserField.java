/*
 * Copies one of eight per-client free-text fields into a chosen financial-data field for every
 * client, and can also blank the source field. Two spinner listeners record the chosen positions,
 * and the import button opens a confirmation dialog whose OK button starts an importDataCustom
 * task. The task's onPreExecute loads all clients and reads the checkbox on the UI thread.
 * doInBackground then reads each value with prendiOrigine, writes it with aggiornaDatofinaziario,
 * inserts or updates the record, and optionally blanks the source with aggiornaCliente.
 * onPostExecute unlocks orientation, closes the progress dialog and signals the database change.
 */
package it.drd.datifinanziari;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import it.drd.genclienti.DatiFinanziari;
import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.util.ArrayList;
import java.util.List;

public class ImportDatiFInanziariDaUserField extends AppCompatActivity {
    /**
     * The origin spinner lists eight client free fields and the destination spinner lists six
     * financial fields; their positions are the case numbers used by the switch methods at the end
     * of the class.
     */
    Spinner spnOrigine,spnDestinazione;
    CheckBox chkCancella;
    Button bttImporta;
    /**
     * Updated by the origin spinner listener; doInBackground reads it directly when blanking the
     * source field, so it holds the position current at that moment.
     */
    int posizioneOri=0;
    /**
     * Set from the checkbox in onPreExecute, before the background loop reads it.
     */
    boolean cancellaOrigine;
    /**
     * Updated by the destination spinner listener; doInBackground passes this field, not the
     * task's own copy, to aggiornaDatofinaziario.
     */
    int posizioneDestinazione=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_dati_finanziari_da_user_field);
        spnDestinazione = (Spinner)findViewById(R.id.spndestinazione);
        spnOrigine = (Spinner)findViewById(R.id.spnorigine);
        chkCancella  = (CheckBox) findViewById(R.id.chkCancella);
        bttImporta = (Button) findViewById(R.id.bttimportadati);
        bttImporta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
         dialogConferma();
            }
        });
        spnDestinazione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                posizioneDestinazione=i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnOrigine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                posizioneOri=i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        // Labels for property keys 1 to 8 fill positions 0 to 7. Position n therefore matches
        // pFree(n+1) in prendiOrigine and aggiornaCliente: position 2 shows key 3's text and reads
        // pFree3.
        String[] origine={DGen.hashProprieta.get(1).getpTxtProprieta(),DGen.hashProprieta.get(2).getpTxtProprieta(),
                DGen.hashProprieta.get(3).getpTxtProprieta(),DGen.hashProprieta.get(4).getpTxtProprieta(),
                DGen.hashProprieta.get(5).getpTxtProprieta(),DGen.hashProprieta.get(6).getpTxtProprieta(),
                DGen.hashProprieta.get(7).getpTxtProprieta(),DGen.hashProprieta.get(8).getpTxtProprieta()};

        ArrayAdapter<String> adapter  = new ArrayAdapter<String>(this,R.layout.spinner_material,origine);
        spnOrigine.setAdapter(adapter);

        // This order must match cases 0 to 5 in aggiornaDatofinaziario; for example, position 3
        // selects setCodiceIBAN.
        String[] destinazione={getString(R.string.datifin_piva),getString(R.string.datifin_codice_fiscale),
                getString(R.string.datifin_nomebanca),getString(R.string.datifin_IBAN),getString(R.string.datifin_pagamento),
                getString(R.string.datifin_fatturazione)};

        ArrayAdapter<String> adapterDest  = new ArrayAdapter<String>(this,R.layout.spinner_material,destinazione);
        spnDestinazione.setAdapter(adapterDest);

        setTitle(getString(R.string.importadatifinanziari));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up button acts as Back; the call still falls through to the superclass.
        if (item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        Log.i("OPRTION____",""+item.getItemId());
        switch (item.getItemId()){

        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Asks for confirmation because the import writes the destination field of every client's
     * record and may blank the origin field.
     */
    public void dialogConferma() {
        AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(this);
        dialogedit1.setTitle(getString(it.drd.listinogestione.R.string.Attenzione));
        dialogedit1.setMessage(getString(R.string.confermaImportazioneDataCustom));


        dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogedit1.setPositiveButton(getResources().getString(it.drd.listinogestione.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A new task instance is created for each confirmation, since an AsyncTask
                // instance can be executed only once.
                new importDataCustom().execute();
            }
        });
        dialogedit1.show();

    }
    private class  importDataCustom extends AsyncTask<Void,Void,Void>{
        private ProgressDialog progressDialog;
        /**
         * Index of the last client processed; written by the background loop and read by
         * onProgressUpdate on the UI thread.
         */
        private int numeroProgressivo;
        private List<posizioneGps> eleCLi = new ArrayList<>();
        int parametroDestinazione,parametroOrigine;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DataSource mData = new DataSource(getApplicationContext());
            mData.open();
            // Loads the whole client list on the UI thread before the loop starts; its size sets
            // the progress maximum. With an empty list the loop does nothing.
            eleCLi=mData.getAllClientiExport();
            mData.close();
            parametroDestinazione = spnDestinazione.getSelectedItemPosition();
            parametroOrigine = spnOrigine.getSelectedItemPosition();
            cancellaOrigine = chkCancella.isChecked();
            // Orientation stays locked until onPostExecute unlocks it.
            DGen.lockScreenOrientation(ImportDatiFInanziariDaUserField.this);
            progressDialog = new ProgressDialog(ImportDatiFInanziariDaUserField.this);
            progressDialog.setMax(eleCLi.size());
            progressDialog.setMessage("Importing");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be dismissed by the user while the loop runs.
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DGen.unlockScreenOrientation(ImportDatiFInanziariDaUserField.this);
            progressDialog.dismiss();
            // Signals the database change once, after all clients are processed.
            DGen.databaseAggiornato(getApplicationContext());
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(numeroProgressivo);
        }

        @Override
        protected Void doInBackground(Void... parmeter) {
            DataSource mData = new DataSource(getApplicationContext());
            mData.open();
           for (int i=0; i<eleCLi.size(); i++){
               // For each client, the source value is read first, then the client's existing
               // financial record is looked up by client id.
               String dataImport = prendiOrigine(eleCLi.get(i),parametroOrigine);
               DatiFinanziari datiFinanziari = mData.getDatiFInaziari(eleCLi.get(i).getpId());
               // A client without a record gets a new one with id -1, blank strings and its client
               // id, which is filled in and inserted. Otherwise the loaded record is changed and
               // updated.
               if (datiFinanziari==null){
                   datiFinanziari =  new DatiFinanziari(-1, eleCLi.get(i).getpId(), "", "", "", "", "", "", -1,
                           false, "");
                   datiFinanziari = aggiornaDatofinaziario(datiFinanziari,posizioneDestinazione,dataImport);
                   mData.addDatiFinanziori(datiFinanziari);
               }else{
            datiFinanziari = aggiornaDatofinaziario(datiFinanziari,posizioneDestinazione,dataImport);
               mData.aggiornaDatiFinaziari(datiFinanziari);
               }
               // Blanking edits the same client object taken from eleCLi and saves it through
               // aggiornaClienteDaItem.
               if (cancellaOrigine){
                   posizioneGps clie = aggiornaCliente(eleCLi.get(i),posizioneOri);
                   mData.aggiornaClienteDaItem(clie);
               }
               // publishProgress passes the loop index to onProgressUpdate, which sets the bar on
               // the UI thread.
               numeroProgressivo=i;
               publishProgress();
           }
            mData.close();
            return null;
        }
    }
     /**
      * Sets only the field chosen by posizione on the object passed in and returns that same
      * object. A position outside 0 to 5 leaves it unchanged.
      */
     public DatiFinanziari aggiornaDatofinaziario(DatiFinanziari datifinaziari, int posizione,String datoImpor){
         DatiFinanziari datoFinaziori = new DatiFinanziari();

         switch (posizione){
             case 0:
                    datifinaziari.setpIVA(datoImpor);
                 break;
             case 1:
                 datifinaziari.setCodiceFiscale(datoImpor);
                 break;
             case 2:
                 datifinaziari.setNomeBanca(datoImpor);
                 break;
             case 3:
                 datifinaziari.setCodiceIBAN(datoImpor);
                 break;

             case 4:
                 datifinaziari.setPagamentoModalita(datoImpor);
                 break;
             case 5:
                 datifinaziari.setFatturaioneModalita(datoImpor);
                 break;

         }
        return datifinaziari;
     }
     /**
      * Positions 0 to 7 read pFree1 to pFree8, in the order of the origin spinner.
      */
     public String prendiOrigine(posizioneGps cli, int parOri){
         // Positions outside 0 to 7 return an empty string.
         String p = "";
         switch (parOri){
             case 0:
                 p = cli.getpFree1();
                 break;
             case 1:
                 p = cli.getpFree2();
                 break;
             case 2:
                 p = cli.getpFree3();
                 break;
             case 3:
                 p = cli.getpFree4();
                 break;
             case 4: p = cli.getpFree5(); break;
             case 5: p = cli.getpFree6(); break;
             case 6: p = cli.getpFree7(); break;
             case 7: p = cli.getpFree8(); break;
         }
         return p;
     }
     /**
      * Blanks the free field for parOri using the same mapping as prendiOrigine, then returns the
      * same mutated object. Positions outside 0 to 7 change nothing.
      */
     public posizioneGps aggiornaCliente(posizioneGps cli, int parOri){
         switch (parOri){
             case 0:
                 cli.setpFree1("");
                 break;
             case 1:
                 cli.setpFree2("");
                 break;
             case 2:
                 cli.setpFree3("");
                 break;
             case 3:
                 cli.setpFree4("");
                 break;
             case 4:
                 cli.setpFree5("");
                 break;
             case 5:
                 cli.setpFree6("");
                 break;
             case 6:
                 cli.setpFree7("");
                 break;
             case 7:
                 cli.setpFree8("");
                 break;
         }
         return cli;
     }
}
