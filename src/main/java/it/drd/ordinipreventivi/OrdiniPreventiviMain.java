/*
 * Opens one client's offer (order/quote), either new or already saved, and edits it through a tab
 * fragment. The working copy lives in static fields of DGenOrdini (offer, client, transport,
 * detail lines, signature, modified flag), so it outlives this activity instance. onCreate reads
 * the intent extras, loads the general and transport conditions, builds or loads the offer, and
 * then adds SlidingTabsGroupOrdini. The menu saves (insert for a new offer, update for a saved
 * one), builds a PDF (only once the offer is saved and unmodified), or opens the synced file. Back
 * navigation asks for confirmation while offertaModificata is true.
 */
package it.drd.ordinipreventivi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import it.drd.genclienti.DLock;
import it.drd.genclienti.DettagliOrdini;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.Proprieta;
import it.drd.genclienti.TrasportoOrdine;
import it.drd.genclienti.dropbox.DSyngGen;
import it.drd.genclienti.posizioneGps;
import it.drd.listinogestione.DataSourceListino;
import it.drd.listinogestione.LogoOrdine;
import it.drd.uuultimatemyplace.DAnalytics;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrdiniPreventiviMain extends AppCompatActivity {
    /**
     * Client whose offer is edited; -1 when the activity starts without extras.
     */
    long idCliente;
    /**
     * Set only from the extras. It stays 0 for a new offer, while DGenOrdini.idOfferta carries the
     * -1 that the rest of the code tests.
     */
    long idOfferta;

    EditText edtdescrizione, edtimporto, edtNota;
    Spinner spnPercentuale;
    CheckBox chkOffertaACliente, chkVinta, chkPersa;
    TextView txtNomeCliente, txtDataChiusura;
    DataSource mData;
    ImageButton bttcalendar;
    /**
     * Closing date in milliseconds. It is now for a new offer, or the stored closing date of a
     * loaded one.
     */
    public long datainmillisdialog;

    /**
     * Copies the two condition texts from the default shared preferences into DGenOrdini, with ""
     * when a key is absent. It writes the same fields that onCreate fills from the database
     * Proprieta records.
     */
    public void LoadPreferences() {
        //Initializing preferences
        Context context = getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        DGenOrdini.condizioniGenerali=sharedPref.getString(DGenOrdini.CONDIZIONIGENERALI,"");
        DGenOrdini.condizionitrasporto=sharedPref.getString(DGenOrdini.CONDIZIONITRAPORTO,"");
    }

    @Override
    protected void onPause() {
        //backup dropbox
        DSyngGen.caricaDBDropbox(this);
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordini_preventivi_main);

        //aperura data source

        mData = new DataSource(getApplicationContext());
        //lettura variabile
        DGenOrdini.offertaModificata = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The offer id arrives as a String extra. If the key is missing, getString gives null
            // and Long.parseLong throws NumberFormatException.
            String idoffStr = extras.getString(DGenOrdini.IDOFFERTA);
            idOfferta = Long.parseLong(idoffStr);
            DGenOrdini.idOfferta = idOfferta;
            idCliente = extras.getLong(DGenOrdini.IDCLIENTE);
        } else {
            // -1 marks a new offer throughout this class (onCreate branches on < 0, saveOfferta
            // inserts instead of updating).
            DGenOrdini.idOfferta = -1;
            idCliente = -1;
        }


        // Clears any signature bitmap left from a previous offer so it is not passed to this
        // offer's PDF.
        DGenOrdini.firma = null;

        //condizioni generali e di trasporto
        DataSource mData1 = new DataSource(getApplicationContext());
        mData1.open();
        DGenOrdini.condizioniGenerali = mData1.getProprietaFromName(Proprieta.CONDIZIONIGENERALI).getpTxtProprieta();
        DGenOrdini.condizionitrasporto = mData1.getProprietaFromName(Proprieta.CONDIZIONITRAPORTO).getpTxtProprieta();
        mData1.close();


        Log.i("ORDINI MAIN", "ORDINI ON CREATE/" + DGenOrdini.idOfferta + "/" + idCliente + "/" + extras);

        //dati generali offerta
        if (DGenOrdini.idOfferta < 0) {
            datainmillisdialog = System.currentTimeMillis();
            DataSource mData = new DataSource(getApplicationContext());
            mData.open();
            DGenOrdini.clienteOrdine = mData.getCliente(idCliente);
            DGenOrdini.progressivoOfferta = mData.getMAxIDofferta() + 1;

            mData.close();
            datainmillisdialog = System.currentTimeMillis();
            boolean isIva = false;
            if (DGenOrdini.clienteOrdine.getpSpare1() == 1) {
                isIva = true;
            }
            DGenOrdini.offertaOrdine = new Offerta(-1, idCliente, DGenOrdini.progressivoOfferta, "", "", 0d, System.currentTimeMillis(), System.currentTimeMillis(), 0, isIva, "", "");

        } else {
            // Existing offer: its stored document number and closing date replace the defaults.
            mData.open();
            DGenOrdini.offertaOrdine = mData.getOfferta(DGenOrdini.idOfferta);
            DGenOrdini.progressivoOfferta = DGenOrdini.offertaOrdine.getpNumeroDocumento();
            datainmillisdialog = DGenOrdini.offertaOrdine.getpDataChiusura();

            mData.close();
        }


        //ddati comeretciali generali preventivo
        DataSource mData = new DataSource(getApplicationContext());
        mData.open();
        //Dati Generali trasporto


        if (DGenOrdini.trasportoOrdine == null) {
            if (DGenOrdini.idOfferta < 0) {
                DGenOrdini.clienteOrdine = mData.getCliente(idCliente);
                datainmillisdialog = System.currentTimeMillis();


                boolean isIva = false;
                if (DGenOrdini.clienteOrdine.getpSpare1() == 1) {
                    isIva = true;
                }
                DGenOrdini.offertaOrdine = new Offerta(-1, idCliente, DGenOrdini.progressivoOfferta, "", "", 0d, System.currentTimeMillis(), System.currentTimeMillis(), 0, isIva, "", "");

                // Delivery address is the client's name, address, city and country joined by
                // newlines, for example "Name\nStreet 1\nCity\nCountry".
                String portoConsegna = DGenOrdini.clienteOrdine.getpNome() + "\n" + DGenOrdini.clienteOrdine.getpInidirizzo() + "\n" + DGenOrdini.clienteOrdine.getpCitta() + "\n" + DGenOrdini.clienteOrdine.getpNazione();
                DGenOrdini.trasportoOrdine = new TrasportoOrdine(-1, DGenOrdini.idOfferta, System.currentTimeMillis(), DGenOrdini.condizionitrasporto, portoConsegna, "", "");
                DGenOrdini.trasportoOrdine.getPortoConsegna();
                // A new offer starts with an empty line list; saveOfferta and the PDF action
                // iterate this list.
                DGenOrdini.eleOrdini = new ArrayList<>();
            } else {
                DGenOrdini.clienteOrdine = mData.getCliente(idCliente);
                DGenOrdini.offertaOrdine = mData.getOfferta(DGenOrdini.idOfferta);
                datainmillisdialog = DGenOrdini.offertaOrdine.getpDataChiusura();
                DGenOrdini.trasportoOrdine = mData.getTrasportoOfferta(DGenOrdini.idOfferta);

                //dettagli ordini
                DataSourceDettaglioOrdini mDataOrdini = new DataSourceDettaglioOrdini(getApplicationContext());
                mDataOrdini.open();
                DGenOrdini.eleOrdini = mDataOrdini.getAllDettagliOrdiniOfferta(DGenOrdini.idOfferta);
                mDataOrdini.close();
            }

        }


        // The tab fragment gets sliding type 1 and the client id, and is added under tag "00" in
        // the offer container.
        SlidingTabsGroupOrdini frOff = new SlidingTabsGroupOrdini();
        Bundle data = new Bundle();//create bundle instance
        data.putInt(DGen.TIPOSLIDING, 1);
        data.putLong(DGenOrdini.IDCLIENTE, idCliente);
        frOff.setArguments(data);
        getSupportFragmentManager().
                beginTransaction().
                add(R.id.container_offerte, frOff, "00").
                commit();
        // Reads the client again through the still-open mData to set the title, then closes the
        // source.
        posizioneGps cliente = mData.getCliente(idCliente);
        mData.close();
        setTitle(cliente.getpNome());

        // Enables the up arrow, which onOptionsItemSelected routes to onBackPressed so the
        // unsaved-changes check also applies there.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setElevation(0);


        DAnalytics.trackofferteClienteNew(getApplication());

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        Log.i("OPRTION____", item.getItemId() + "");
        switch (item.getItemId()) {
            case R.id.action_pdf:
                // Lines for the PDF are reread from the database, not from the in-memory list, so
                // the document matches the saved offer.
                DataSourceDettaglioOrdini mDataDettagli = new DataSourceDettaglioOrdini(getApplicationContext());
                mDataDettagli.open();
                List<DettagliOrdini> eleDettagli = mDataDettagli.getAllDettagliOrdiniOfferta(DGenOrdini.idOfferta);
                mDataDettagli.close();
                DataSourceListino mDataLogo = new DataSourceListino(getApplicationContext());
                mDataLogo.open();

                List<LogoOrdine> eleLogo = mDataLogo.getAllLogo();
                Bitmap logo = null;
                // Only the first stored logo is used; with no logos the PDF gets a null logo.
                if (eleLogo.size() > 0) {
                    LogoOrdine logoCl = eleLogo.get(0);

                    logo = logoCl.getImgLogo();
                    logoCl.getImgLogo();

                }
                mDataLogo.close();
                Bitmap firma = DGenOrdini.firma;
                if (DLock.isLocked) {

                    DLock.dialogLocked(this);
                } else {
                    // A PDF needs a saved offer (id > 0) with no pending edits; otherwise the user
                    // is told to save first.
                    if (DGenOrdini.idOfferta > 0) {
                        if (DGenOrdini.offertaModificata == true)
                            dialogSalvaOfferta();
                        else {
                            // PDF generation runs only on KitKat or newer; older devices get the
                            // version dialog instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                DAnalytics.trackPdfORder(getApplication());
                                new DpdfAsynchOrdine(this, DGenOrdini.clienteOrdine, DGenOrdini.offertaOrdine, DGenOrdini.datiFinaziariOrdine, DGenOrdini.trasportoOrdine, eleDettagli, logo, firma).execute();
                            } else {
                                DGen.dialogVersione(this);
                            }
                        }
                    } else
                        dialogSalvaOfferta();
                }
                break;
            case R.id.action_ordine_save:
                Log.i("ORDINI", "ORDINI/ save" + DLock.isLocked);
                if (DLock.isLocked) {
                    DLock.dialogLocked(this);
                } else
                    saveOfferta();
                // Rebuilds the menu after saving so onCreateOptionsMenu can choose the variant
                // from the offer's file id.
                invalidateOptionsMenu();
                return true;
            case R.id.action_seefile:

                DataSource mData = new DataSource(getApplicationContext());
                mData.open();
                // Looks up the synced-file record by the offer's file id, resolves its local path,
                // and derives the MIME type from the file extension. An ACTION_VIEW intent then
                // hands the file to another app.
                FileSincronizzati file = mData.getFile(DGenOrdini.offertaOrdine.getIdFile());
                mData.close();
                Intent intents = new Intent(android.content.Intent.ACTION_VIEW);
                File filette = new File(DGen.pathFileLocale(file));
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(filette).toString());
                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);


                intents.setData(Uri.fromFile(filette));
                intents.setDataAndType(Uri.fromFile(filette), mimetype);
                intents.setData(Uri.fromFile(filette));
                intents.setDataAndType(Uri.fromFile(filette), mimetype);
                startActivity(intents);

                break;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Informational dialog; its OK button only dismisses it, leaving the offer unchanged.
     */
    public void dialogSalvaOfferta() {
        AlertDialog.Builder builder = new AlertDialog.Builder(OrdiniPreventiviMain.this);
        builder.setTitle(getString(R.string.attenzione))
                .setMessage(getString(it.drd.listinogestione.R.string.devisalvareofferta))
                .setPositiveButton(getString(it.drd.listinogestione.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }


    /**
     * Persists the whole static working copy. A new offer is inserted with its financial header,
     * transport and lines; a saved one has its lines replaced and its offer, header and transport
     * updated, or inserted when the update touches no row.
     */
    public void saveOfferta() {
        if (DGenOrdini.idOfferta < 0) {


            DataSourceDettaglioOrdini mDataOrdini = new DataSourceDettaglioOrdini(getApplicationContext());
            mDataOrdini.open();
            // The total is recomputed only when there are lines; with none, the stored amount is
            // left as it was (0 for a new offer).
            if (DGenOrdini.eleOrdini.size() > 0) {

                DGenOrdini.offertaOrdine.setpImportoOfferta(DGenOrdini.calcolaTotale(DGenOrdini.eleOrdini));
            }
            //offerta
            DataSource mData = new DataSource(getApplicationContext());
            mData.open();
            Log.i("ORDINI", "ORDINI save update/" + idOfferta + "/" + DGenOrdini.offertaOrdine.getpPercentuale());
            // The insert returns the new row id, which must be known before the header, transport
            // and lines can be tagged with it.
            DGenOrdini.idOfferta = mData.addOfferta(DGenOrdini.offertaOrdine);
            // Corrects the predicted document number to the real row id and rewrites the row, e.g.
            // predicted 42 but row 45 gives number 45.
            if (DGenOrdini.idOfferta != DGenOrdini.offertaOrdine.getpNumeroDocumento()) {
                DGenOrdini.offertaOrdine.setpNumeroDocumento(DGenOrdini.idOfferta);
                DGenOrdini.offertaOrdine.setpIdOfferta(DGenOrdini.idOfferta);
                mData.aggiornaOffertaDaItem(DGenOrdini.offertaOrdine);

            }
            DGenOrdini.offertaOrdine.setpIdOfferta(DGenOrdini.idOfferta);


            DGenOrdini.datiFinaziariOrdine.setIdOfferta(DGenOrdini.idOfferta);
            mData.addTestataOrdine(DGenOrdini.datiFinaziariOrdine);

            Log.i("ORDINI MAUN", "ORDINI/" + DGenOrdini.trasportoOrdine);
            DGenOrdini.trasportoOrdine.setIdOfferta(DGenOrdini.idOfferta);
            if (DGenOrdini.trasportoOrdine != null) {
                mData.addTrasporto(DGenOrdini.trasportoOrdine);
            }
            DGen.databaseAggiornato(getApplicationContext());


            // Each line gets the new offer id before insertion so it can be found again by
            // getAllDettagliOrdiniOfferta.
            for (int i = 0; i < DGenOrdini.eleOrdini.size(); i++) {
                DettagliOrdini dett = DGenOrdini.eleOrdini.get(i);
                dett.setIdOfferta(DGenOrdini.idOfferta);
                mDataOrdini.addItemOrdine(dett);
            }
            mDataOrdini.close();

            mData.close();
        } else {
            //aggiornadettaglioOrdinihe
            DataSourceDettaglioOrdini mDataOrdini = new DataSourceDettaglioOrdini(getApplicationContext());
            mDataOrdini.open();

            // All stored lines of this offer are deleted and the current list is reinserted, so
            // removed lines disappear and nothing is duplicated.
            mDataOrdini.deleteOrdine(DGenOrdini.idOfferta);

            for (int i = 0; i < DGenOrdini.eleOrdini.size(); i++) {
                DettagliOrdini dett = DGenOrdini.eleOrdini.get(i);
                dett.setIdOfferta(DGenOrdini.idOfferta);
                mDataOrdini.addItemOrdine(dett);
            }
            DGenOrdini.databaseDettaglioOrdiniAggiornato(getApplicationContext());

            mDataOrdini.close();
            if (DGenOrdini.eleOrdini.size() > 0) {

                DGenOrdini.offertaOrdine.setpImportoOfferta(DGenOrdini.calcolaTotale(DGenOrdini.eleOrdini));
            }
            //offerta
            DataSource mData = new DataSource(getApplicationContext());
            mData.open();
            Log.i("ORDINI", "ORDINI save update/" + idOfferta + "/" + DGenOrdini.offertaOrdine.getpPercentuale());

            DGen.databaseAggiornato(getApplicationContext());
            mData.aggiornaOffertaDaItem(DGenOrdini.offertaOrdine);
            // aggiornaTestata returns the count of updated rows; 0 means no header existed yet, so
            // it is inserted instead.
            long result = mData.aggiornaTestata(DGenOrdini.datiFinaziariOrdine);
            if (result == 0) {
                mData.addTestataOrdine(DGenOrdini.datiFinaziariOrdine);
            }

            //trasporto
            try {
                Log.i("ORDINI", "ORDINI save update trasporto /" + idOfferta + "/" + DGenOrdini.trasportoOrdine.portoConsegna);
            } catch (Exception excpetion) {
                excpetion.printStackTrace();
            }
            if (DGenOrdini.trasportoOrdine != null) {
                // Same update-or-insert rule as the header: 0 updated rows leads to an insert.
                long result2 = mData.aggiornaTraSporto(DGenOrdini.trasportoOrdine);
                if (result2 == 0) {
                    mData.addTrasporto(DGenOrdini.trasportoOrdine);
                }
                Log.i("ORDINI", "ORDINI save update testata /" + result2);
            }


            DGen.databaseAggiornato(getApplicationContext());
            mData.close();

        }
        // Clears the modified flag only after both paths finish, which unlocks the PDF action and
        // plain back navigation.
        DGenOrdini.offertaModificata = false;
        Toast.makeText(getApplicationContext(), getString(R.string.offertasalvata), Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // An offer linked to a synced file (id > 0) gets the menu variant with the view-file
        // action.
        if (DGenOrdini.offertaOrdine.getIdFile() > 0) {
            inflater.inflate(R.menu.ordini_menu_convisualizza, menu);
        } else {
            inflater.inflate(R.menu.ordini_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        Log.i("ONACITIVTY RESULT ", "DETTAGLI4____" + requestCode + "/" + resultCode);
        // Forwards every result to all attached fragments; a null list is skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);


            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the signature so it cannot leak into the next offer opened.
        DGenOrdini.firma = null;
        try {
            // When the offer has a synced file, the local copy at its original path is deleted on
            // destroy. Any exception, including a null offer or a missing record, is swallowed so
            // destruction completes.
            if (DGenOrdini.offertaOrdine.getIdFile() > 0L) {
                DataSource mData = new DataSource(getApplicationContext());
                mData.open();
                FileSincronizzati fileS = mData.getFile(DGenOrdini.offertaOrdine.getIdFile());
                mData.close();
                File file = new File(fileS.getpPathOriginario());
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("MAIN OPREVENTIVO", "MAOIN PREVENTIVO ONRESUME/" + DGenOrdini.offertaOrdine);
    }

    @Override
    public void onBackPressed() {
        // Pending edits show a confirmation instead of leaving.
        if (DGenOrdini.offertaModificata == true)
            dialogOrdineModificaro();
        else
            super.onBackPressed();
    }

    /**
     * OK clears the flag and calls onBackPressed again, which now takes the plain path and leaves
     * without saving; Cancel keeps the screen and the edits.
     */
    public void dialogOrdineModificaro() {
        AlertDialog.Builder builder = new AlertDialog.Builder(OrdiniPreventiviMain.this);
        builder.setTitle(getString(R.string.attenzione))
                .setMessage(getString(R.string.ordinemodificatomessagio)).setPositiveButton(getString(it.drd.listinogestione.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                DGenOrdini.offertaModificata = false;
                onBackPressed();


            }
        }).setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //dismiss

            }
        }).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the activity start to Google Analytics; onStop reports the matching stop.
        GoogleAnalytics.getInstance(OrdiniPreventiviMain.this).reportActivityStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(OrdiniPreventiviMain.this).reportActivityStop(this);
    }

}
