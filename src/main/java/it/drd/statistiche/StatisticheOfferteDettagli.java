/*
 * Android screen that lists one client's offers for a single month, with the year chosen from a
 * spinner holding the current year and the two before it. onCreate reads the client id, month and
 * selection type from the intent extras, fills the year spinner and attaches a listener. Selecting
 * a year, or resuming the screen, calls refreshAdapter. refreshAdapter opens the DataSource and
 * stores per-month statistics for the three years in DGen's shared maps. It then queries the
 * offers for the chosen year and month, sorted by closing date newest first, and binds them to the
 * list through OffertaAdapter. The DataSource is opened on resume and on refresh, and closed on
 * pause and destroy.
 */
package it.drd.statistiche;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import it.drd.genclienti.Offerta;
import it.drd.genclienti.OffertaStatistica;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.OffertaAdapter;
import it.drd.uuultimatemyplace.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatisticheOfferteDettagli extends AppCompatActivity {
    public static int OFFERTAVINTA = 1;
    public static int OFFERTAINESSERE = 0;
    public static int OFFERTAPERSA = 2;

    /**
     * Filled from the intent extras in onCreate; without extras idCliente becomes -1 while mese
     * and tiposelezione keep their default 0.
     */
    public int mese;
    public int tiposelezione;
    public long idCliente;
    public List<Offerta> offertaLista = null;
    private ListView listView1;
    public DataSource mDataSource;

    public TextView txtmese;
    private Spinner spnStatistica;
    /**
     * Refilled with the month numbers 1 to 12 on every refresh.
     */
    List<Integer> listMesi = new ArrayList<Integer>();



    public void LoadPreferences() {

        Context ctx = getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(ctx);

    }

    /**
     * Maps a spinner position to the selection code passed to DataSource: 0 gives 1, 1 gives 3, 2
     * gives 0, and any other value also gives 0 because result starts at 0. For example, sel 1
     * gives 3.
     */
    public int convertiSelezioneSpinnerInSelezioneDataSource(int sel) {

        int result = 0;

        switch (sel) {
            case 0:
                result = 1;
                break;
            case 1:
                result = 3;
                break;
            case 2:
                result = 0;
                break;
        }

        return result;

    }

    public void refreshAdapter(ListView listeview, long idCliente, boolean anno, int selezione, int annospinner) {
        OffertaAdapter offertaadapter;
        String orderBy;
        String sortBy;
        String strfilter;


        // The queries below need an open DataSource; onPause closes it again.
        mDataSource.open();
        int annocorrente = Calendar.getInstance().get(Calendar.YEAR);

        // Loads statistics for the current year and the two years before it, with the anno flag
        // passed through unchanged.
        List<OffertaStatistica> listoffxmese0 = mDataSource.elencoOfferteXmesePesate(idCliente, annocorrente, anno);
        List<OffertaStatistica> listoffxmese1 = mDataSource.elencoOfferteXmesePesate(idCliente, annocorrente - 1, anno);
        List<OffertaStatistica> listoffxmese2 = mDataSource.elencoOfferteXmesePesate(idCliente, annocorrente - 2, anno);

        //Calcola totali

        double totaleporto0 = 0;
        // Each record goes into the shared map keyed by its month number, so a later record for
        // the same month replaces an earlier one; the loop also sums the offer amounts.
        for (int iii = 0; iii < listoffxmese0.size(); iii++) {
            DGen.HashStats0.put((int) listoffxmese0.get(iii).getpMese(), listoffxmese0.get(iii));
            totaleporto0 = totaleporto0 + listoffxmese0.get(iii).getpImportoOfferta();

        }
        double totaleporto1 = 0;
        for (int iii = 0; iii < listoffxmese1.size(); iii++) {
            DGen.HashStats1.put((int) listoffxmese1.get(iii).getpMese(), listoffxmese1.get(iii));
            totaleporto1 = totaleporto1 + listoffxmese1.get(iii).getpImportoOfferta();

        }
        double totaleporto2 = 0;
        for (int iii = 0; iii < listoffxmese2.size(); iii++) {
            DGen.HashStats2.put((int) listoffxmese2.get(iii).getpMese(), listoffxmese2.get(iii));
            totaleporto2 = totaleporto2 + listoffxmese2.get(iii).getpImportoOfferta();

        }

        // Cleared first so repeated refreshes keep exactly twelve entries instead of appending.
        listMesi.clear();
        for (int i = 1; i <= 12; i++) {
            listMesi.add(i); // Aggiungo il numero mese alla lista
        }

        orderBy = "datachiusura";
        sortBy = "DESC";


        Log.i("STATS DETTAGLI", "STAT DETT REFRESH/" + idCliente + "/" + selezione + "/" + annocorrente);
        strfilter = "";

        // Offers are filtered by client, converted selection code, spinner year and the month from
        // the intent, with an empty text filter and datachiusura in DESC order.
        offertaLista = mDataSource.getOffertaSelezioneConNome(idCliente, convertiSelezioneSpinnerInSelezioneDataSource(selezione), orderBy, sortBy, strfilter, annospinner, mese);
        Log.i("STATS DETTAGLI", "STAT DETT REFRESH/" + idCliente + "/" + mese + "/" + offertaLista.size());

        // A new adapter is built on each refresh and replaces the previous one on the list.
        offertaadapter = new OffertaAdapter(getApplicationContext(), R.layout.custum_row_view_offerta, offertaLista, null, null, idCliente);
        listeview.setAdapter(offertaadapter);


    }

    /**    Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        long longidcliente;
        int intmese;
        int intselezione;
        super.onCreate(savedInstanceState);

        // Extras are null when the activity is started without any, which is the case handled by
        // the else branch.
        Bundle intent = getIntent().getExtras();
        if (intent != null)
        {
            longidcliente = intent.getLong("idCliente");
            intmese = intent.getInt("mese");
            intselezione = intent.getInt("tiposelezione");

            this.idCliente = longidcliente;
            this.mese = intmese;
            this.tiposelezione = intselezione;

        } else {
            this.idCliente = -1;
        }

        setContentView(R.layout.statistiche_offerte_dettagli);

        mDataSource = new DataSource(getApplicationContext());


        spnStatistica = (Spinner) findViewById(R.id.spnstatoff);
        txtmese = (TextView)findViewById(R.id.txtdettagli_mese);

        Calendar calendario = Calendar.getInstance();
        int annorif=calendario.get(Calendar.YEAR);

        // Shows the month as its bare number, e.g. 3, not as a name.
        txtmese.setText(""+this.mese);

        listView1 = (ListView) findViewById(R.id.liststatoff);

        // Entries are numeric year strings, current year first, so position 0 is the current year
        // and position 2 is two years back.
        ArrayList<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add(""+annorif);
        spinnerArray.add(""+(annorif-1));
        spinnerArray.add(""+(annorif-2));

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item , spinnerArray); //selected item will look like a spinner set from XML
        spnStatistica.setAdapter(spinnerArrayAdapter);

        // Every selection, including the one the spinner reports after its adapter is set, reloads
        // the list for the chosen year.
        spnStatistica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The selected entry is parsed back to an int; this works only because every entry
                // was built from annorif as plain digits.
                int annospinner=Integer.parseInt(spnStatistica.getSelectedItem().toString());

                refreshAdapter(listView1, idCliente, true, tiposelezione, annospinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        setTitle(getString(R.string.statisticheofferte));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // All request codes are ignored, so results from other activities have no effect here.
        switch(requestCode){
            default:
                return;
        }
    }

    @Override
    public void onResume()
    {
        // Reopens the DataSource closed in onPause and reloads the list for whichever year the
        // spinner currently shows.
        mDataSource.open();
        Log.i("FR1onresume", "onresume");
        super.onResume();
        int annospinner=Integer.parseInt(spnStatistica.getSelectedItem().toString());
        refreshAdapter(listView1, idCliente, true, this.tiposelezione, annospinner);
    }

    @Override
    public void onPause()
    {
        super.onPause();  // Always call the superclass method first
        // Closing here pairs with the open in onResume.
        mDataSource.close();

        Log.i("omPause", "OnPause");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The null check covers a destroy that happens before the DataSource was created.
        if (mDataSource!=null)  {
            mDataSource.close();
        }
        Log.i("onDestroy", "onDestroy");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees when the screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)    {


        // Returning true shows the menu even though no items are added to it.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // The action-bar home button acts like the back button; the item is still passed to the
        // superclass afterwards.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        Log.i("OPRTION____", ""+item.getItemId());
        return super.onOptionsItemSelected(item);

    }

}//end class
