/*
 * Shows the clients returned by DataSource in an expandable list, each client grouped with its
 * referents, and saves the pending additions and deletions held in DGenMail's two shared maps.
 * prepareListData reads all referents and groups them by client id, then fetches the clients
 * filtered by search text and type and sorted by the sort spinner. refreshAdapter wraps the result
 * in a new MailingLIstExpandableAdapter. The type spinner, the sort spinner and the search box
 * each call refreshAdapter. onResume rebuilds the type spinner and HashTipologiaListtoID, which
 * prepareListData needs to turn a spinner position into a type id.
 */
package it.drd.mailing;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;

import it.drd.genclienti.MailingListData;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.Tipologia;
import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailingListAddMail extends AppCompatActivity {

    /**
     * Maps each client header to its referents; a value is null when listDataChildTemp has no
     * entry for that client's id.
     */
    HashMap<posizioneGps, List<Referenti>> listDataChild;
    /**
     * Client id to that client's referents, rebuilt from scratch on every prepareListData call and
     * then used as a lookup table.
     */
    HashMap<Long, List<Referenti>> listDataChildTemp;
    List<posizioneGps> listDataHeader;
    MailingLIstExpandableAdapter listAdapter;
    ExpandableListView expListView;
    private Spinner spnordinamento, spnTipologia;
    private ImageButton bttCancellaRicerca;
    private EditText edtRicerca;

    public ImageButton bttSave;

    /**
     * Type spinner position (as a string) to type id (as a string), filled by
     * TipologiaRefreshSpinner; key "0" always maps to "-1" for the spinner's leading entry.
     */
    public HashMap<String, String> HashTipologiaListtoID = new HashMap<>();

    /**
     * Passed only to getAlltipologiaordinata; the client sort order in prepareListData uses DGen's
     * constants instead.
     */
    public String crescente = "ASC";
    public String decrescente = "DESC";


    /**
     * Opens and closes its own DataSource and replaces all three collections each time, so an
     * adapter built earlier keeps the old lists. idtipologia is a spinner position, not a type id;
     * it is translated through HashTipologiaListtoID further down.
     */
    private void prepareListData(int posizione, String ricerca, long idtipologia) {


        DataSource mDataSource;
        mDataSource = new DataSource(getApplicationContext());
        mDataSource.open();


        listDataHeader = new ArrayList<posizioneGps>();
        listDataChild = new HashMap<posizioneGps, List<Referenti>>();
        listDataChildTemp = new HashMap<Long, List<Referenti>>();

        List<Referenti> elencoReferenti;


        // Adding child data
        Log.i("PROVA TEMO", "TEMPO 0/");
        long t0 = System.currentTimeMillis();
        long t1 = System.currentTimeMillis();
        Log.i("PROVA TEMO", "TEMPO 1/" + (t1 - t0));

        List<Referenti> referentiTmp= new ArrayList<>()  ;

        //trovo tutti idcliente e mette in refeente primo con tutti i suoi
        elencoReferenti = mDataSource.getAllReferentiOrdinitaiIDCrescenteMailNonvuota ();
        // Collects runs of consecutive referents with the same client id, so the query must return
        // them sorted by client id: a later run with an id already seen replaces the earlier list
        // through put. Example: client ids 3,3,7 give {3:[a,b]} inside the loop and {7:[c]} after
        // it. tempID starts at 0, so a first referent with id 0 simply joins the empty list.
        long tempID=0 ;
        for (int index = 0; index < elencoReferenti.size(); index++) {
            if ( tempID==elencoReferenti.get(index).getpIdClienteReferente()){
                //stesso cliente lo aggiunge
                referentiTmp.add(elencoReferenti.get(index));
                tempID=elencoReferenti.get(index).getpIdClienteReferente();
            }else {
                //se è il primo dei referenti li scrive sull'hashmap

                if (referentiTmp.size() > 0)
                    listDataChildTemp.put(tempID, referentiTmp);

                referentiTmp = new ArrayList<>();
                referentiTmp.add(elencoReferenti.get(index));
                tempID = elencoReferenti.get(index).getpIdClienteReferente();

            }


        }

        // l'ultimo gruppo di referenti non viene scritto nel ciclo
        if (referentiTmp.size() > 0)
            listDataChildTemp.put(tempID, referentiTmp);


        posizioneGps g;
        String colonna = "datainmillis";
        String ordinamento = DGen.crescente;

        boolean pari;
        // The direction comes from the sort spinner itself, not from posizione: even positions
        // sort descending, odd ones ascending.
        if ((spnordinamento.getSelectedItemPosition() % 2) == 0) {
            pari = true;


        } else {
            pari = false;

        }

        // Each pair of spinner positions picks one column. Example: position 3 gives indice 1, so
        // "distanza" ascending; position 4 gives "name" descending. Positions 8 and above keep the
        // "datainmillis" default.
        int indice = posizione / 2;
        String idtipo;
        Log.i("ADDMAIL", "posizione/" + indice);


        switch (indice) {

            case 0:
                colonna = "datainmillis";
                break;
            case 1:
                colonna = "distanza";
                break;

            case 2:
                colonna = "name";
                break;
            case 3:
                colonna = "dataattivita";
                break;


        }
        if (pari) {

            ordinamento = DGen.decrescente;
        } else {

            ordinamento = DGen.crescente;
        }


        // Example: position 0 gives "-1". A position with no key yields null, parseLong then
        // throws, and the catch leaves the filter at 0.
        idtipo = HashTipologiaListtoID.get("" + idtipologia);

        long idtipologialong = 0;

        try {

            idtipologialong = Long.parseLong(idtipo);
        } catch (Exception error) {
        }


        List<posizioneGps> elencoClienti = mDataSource.getAllClientiMailingListData(colonna, ordinamento, ricerca, idtipologialong);


        // listDataHeader.get(index) is the header added just before, and the child list stays null
        // for clients with no referents.
        for (int index = 0; index < elencoClienti.size(); index++) {


        try {
            g = elencoClienti.get(index);
            listDataHeader.add(g);


            elencoReferenti = listDataChildTemp.get(elencoClienti.get(index).getpId());
            listDataChild.put(listDataHeader.get(index), elencoReferenti);

        }
        catch (Exception e){
            Log.i("TAB1Crono", "TAB1Crono preep lista errore/" + e.getMessage());
        }



        }//fine ciclo stampa clienti


        long t2 = System.currentTimeMillis();
        Log.i("PROVA TEMO", "TEMPO /" + (t2 - t1));

        mDataSource.close();

    }



    public void refreshListview() {

        Log.i("TAB1 aggiorna listView", "XXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        // Rebuilds the list from the current state of all three input widgets.
        refreshAdapter(spnordinamento.getSelectedItemPosition(), edtRicerca.getText().toString(), spnTipologia.getSelectedItemPosition());


    }

    /**
     * Creates a fresh adapter on every call instead of updating the existing one. posizioneSpinner
     * is handed on unchanged as prepareListData's idtipologia.
     */
    public void refreshAdapter(int posizione, String ricerca, long posizioneSpinner) {

        prepareListData(posizione, ricerca, posizioneSpinner);

        Log.i("EXP CRONO", "CRONO EXP TAB1CRONo/" + listDataHeader.size()+"/"+ listDataChild.size());

        listAdapter = new MailingLIstExpandableAdapter(this.getApplicationContext(), listDataHeader, listDataChild);

        expListView.setAdapter(listAdapter);


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailing_list_add_mail);


        expListView = (ExpandableListView) findViewById(R.id.listviewMail);
        spnordinamento = (Spinner) findViewById(R.id.spinnerordinamento);

        spnTipologia = (Spinner) findViewById(R.id.spntipologia);
        bttSave = (ImageButton) findViewById(R.id.bttSaveMail);
        bttCancellaRicerca =(ImageButton) findViewById(R.id.bttdeletericercaMail);
        edtRicerca =(EditText) findViewById(R.id.edtMailRicerca);


        bttSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Inserts only the selected entries whose getIdMail() is negative; the others are
                // just logged. Each entry opens and closes its own DataSource, and
                // DGen.databaseAggiornato runs after every insert.
                for (Map.Entry<Pair<Long, Long>, MailingListData> entry : DGenMail.hashMailSelezionate.entrySet()) {
                    DataSource mData = new DataSource(getApplicationContext());
                    mData.open();

                    if(entry.getValue().getIdMail()<0 ){

                     long value=   mData.addMailingDataDaData(entry.getValue());
                        DGen.databaseAggiornato(getApplicationContext());
                        Log.i("ADDMAIL", "ADDMAIL /" +  entry.getValue().getIdCLinte()+"/"+value);




                    }
                    mData.close();
                    Log.i("MAPPA", "MAP/" + entry.getKey().first + "/" + entry.getKey().second + "/" + entry.getValue().getIdCLinte() + "/" + entry.getValue().getIdReferente() );
                }

                // Deletes the stored row for each entry by its mail id, calling
                // DGen.databaseAggiornato after each deletion.
                for (Map.Entry<Pair<Long, Long>, MailingListData> entry : DGenMail.hashMailSelezionateDaCancellare.entrySet()) {
                    DataSource mData = new DataSource(getApplicationContext());
                    mData.open();

                    mData.deleteMailingListData(entry.getValue().getIdMail());
                    DGen.databaseAggiornato(getApplicationContext());

                    mData.close();
                    Log.i("MAPPA", "MAP/" + entry.getKey().first + "/" + entry.getKey().second + "/" + entry.getValue().getIdCLinte() + "/" + entry.getValue().getIdReferente() );
                }
            }
        });



        spnTipologia.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long id) {


                        // Passes the selected position, which prepareListData maps to a type id
                        // through HashTipologiaListtoID.
                        refreshAdapter(spnordinamento.getSelectedItemPosition(), edtRicerca.getText().toString(), position );


                    }


                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        spnordinamento.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long id) {


                        refreshAdapter(position, edtRicerca.getText().toString(), spnTipologia.getSelectedItemPosition() );


                    }


                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        bttCancellaRicerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting empty text fires afterTextChanged, which refreshes the list with no
                // search filter.
                edtRicerca.setText("");

                edtRicerca.setSelection(0);
                edtRicerca.setFocusable(true);

                //apre la tastiera software
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open only when the input method is not already taking
                // text.
                if(!imm.isAcceptingText()){
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                }

                edtRicerca.requestFocus();

            }
        });


        edtRicerca.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                Log.i("CRONO", "CRONO RICERCA/" + s.toString() +"/"+edtRicerca.getText().toString() );

                // Every edit reruns both database queries and replaces the adapter.
                refreshAdapter(spnordinamento.getSelectedItemPosition(),edtRicerca.getText().toString(),spnTipologia.getSelectedItemPosition());
            }
        });



    }


    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding here keeps the type spinner and HashTipologiaListtoID in line with the table
        // each time the activity resumes.
        TipologiaRefreshSpinner();

        //chiudo la tastiera


        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtRicerca.getWindowToken(), 0);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Ensures at least one type exists by adding a default one to an empty table and reading it
     * back. It then builds labels with an extra leading slot. Example: types with ids 5 and 9 give
     * three labels, and the map gets "0"→"-1", "1"→"5", "2"→"9".
     */
    public void TipologiaRefreshSpinner() {

        DataSource mDataSource;
        mDataSource = new DataSource(getApplicationContext());
        mDataSource.open();


        List<Tipologia> elencotiplogia = mDataSource.getAlltipologiaordinata(this.crescente);

        if (elencotiplogia.size() == 0) {
            mDataSource.addTipologia(this.getString(R.string.tipotipologiainiziale), DGen.coloreTipologiaDefault, 0);
            DGen.databaseAggiornato(getApplicationContext());
            elencotiplogia = mDataSource.getAlltipologiaordinata(this.crescente);
        }

        int numerotipi = elencotiplogia.size();

        String[] tipologieInElenco = new String[numerotipi + 1];

        tipologieInElenco[0] = this.getString(R.string.FR1tuttetipologia);

        HashTipologiaListtoID.put("0", "-1");
        for (int i = 0; i < numerotipi; i++) {


            HashTipologiaListtoID.put("" + (i + 1), "" + elencotiplogia.get(i).getpIdTipologia());

            tipologieInElenco[i + 1] = elencotiplogia.get(i).getpDescrizioneTipologia().toString();

        }


        mDataSource.close();


        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, tipologieInElenco);
        spnTipologia.setAdapter(arrayAdapter);


    }

}
