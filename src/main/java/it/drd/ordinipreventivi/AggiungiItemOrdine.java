/*
 * Lets the user pick items for an offer or order. A ListView shows price-list rows, filtered by
 * three cascading spinners (price list, family, subfamily) and a search box, and each row is
 * turned into a DettagliOrdini tied to idOfferta and the offer's client. Changing the price list
 * rebuilds the family and subfamily spinners, and changing the family rebuilds the subfamily
 * spinner. Every change ends in refreshList, which queries the database again and replaces the
 * adapter. A separate dialog builds an item outside any price list, keeps quantity, three
 * discounts, VAT and both totals in step in either direction, and on confirm appends the item to
 * the static DGenOrdini.eleOrdini. A result from another screen either patches one row in place or
 * reloads the item list.
 */
package it.drd.ordinipreventivi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import it.drd.genclienti.DettagliOrdini;
import it.drd.listinogestione.DGenListino;
import it.drd.listinogestione.DataSourceListino;
import it.drd.listinogestione.ItemListino;
import it.drd.listinogestione.LIstinoMain;
import it.drd.listinogestione.Listino;
import it.drd.uuultimatemyplace.DAnalytics;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filter state lives in idListino and the spinner selections, and the rows on screen live in
 * elencoListinoItemOrdini. Both the adapter and onActivityResult use positions in that list, so
 * the positions always refer to the last refreshList.
 */
public class AggiungiItemOrdine extends AppCompatActivity {

    /**
     * Request code for results that carry an edited row's position, quantity and three discounts;
     * onActivityResult matches it.
     */
    private final static int STATISTICHEITEM =30;
    /**
     * Request code used when the menu opens LIstinoMain; on return onActivityResult reloads the
     * item list.
     */
    private final static int RITORTNODALISTINO =127;

    Spinner spnListino;
    Spinner spnFamiglia;
    Spinner spnSottoFamiglia;

    /**
     * Id of the selected price list, or -1 when the "all" entry at spinner position 0 is chosen.
     * onCreate sets -1 before building anything. The value is passed to the family, subfamily and
     * item queries.
     */
    long idListino ;
	EditText edtSearch;
	ImageButton bttclear;
    ImageButton bttOut;
	
	AggiungiItemOrdineAdapter adapter;
	/**
	 * Rebuilt as a new list on every refreshList and handed to a new adapter. onActivityResult
	 * replaces entries by position in whichever list was built last.
	 */
	List<DettagliOrdini> elencoListinoItemOrdini;
	/**
	 * Price lists in the order the data source returns them. Spinner position p (p ≥ 1) maps to
	 * index p - 1, because position 0 is the "all" entry.
	 */
	List<Listino> elencoListini;

	/**
	 * Offer the rows belong to. It is read from the extras in onCreate and passed to every
	 * converted row and to the out-of-list item.
	 */
	long idOfferta;
	ListView list;
	long idItemOrdine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.aggiungi_item_ordine);
        // The extras must hold "iditemOrdine" and "idOfferta" as strings of decimal longs.
        // Long.parseLong throws NumberFormatException on anything else, including a missing key
        // (null).
        Bundle bundle = getIntent().getExtras();

        DAnalytics.trackORderAddITem(getApplication());
        // Keeps the soft keyboard closed when the screen opens, even though edtSearch is an
        // editable field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Caches the current orientation in a static flag of DGenListino.
        DGenListino.portrait=DGenListino.isPortraitDrd(getApplicationContext());
        idItemOrdine = Long.parseLong(bundle.getString("iditemOrdine"));
        idOfferta = Long.parseLong(bundle.getString("idOfferta"));

        //CARICA MAPPA LISTINI
        DataSourceListino mData = new DataSourceListino(getApplicationContext());
        mData.open();
        // The static map is cleared and refilled, so it holds exactly the price lists now in the
        // database, keyed by id. This happens before any list is built.
        DGenListino.hashListini.clear();
        List<Listino> eleListino = mData.getAllListino(true);
        for (int i = 0; i < eleListino.size(); i++) {
            DGenListino.hashListini.put(eleListino.get(i).getIdListino(), eleListino.get(i));
        }
        mData.close();


        // No price-list filter at start, which matches the "all" entry the spinner shows at
        // position 0.
        idListino = -1 ;

        list 	= (ListView) findViewById(R.id.list);

        spnListino	= (Spinner) findViewById(R.id.spnListino);
        spnFamiglia	= (Spinner) findViewById(R.id.spnFamiglia);
        spnSottoFamiglia	= (Spinner) findViewById(R.id.spnSottoFamiglia);
        
        bttclear 	= (ImageButton) findViewById(R.id.bttclear);
        bttOut 		= (ImageButton) findViewById(R.id.bttOut);
        edtSearch 	= (EditText) findViewById(R.id.edtSearch);

        bttOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog for an item that is not in any price list, attached to the
                // current offer.
                aggiungiItemFuoriListino(idOfferta);
            }
        });
        
        bttclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No explicit refresh is needed here, because clearing the text fires the
                // edtSearch watcher, which calls refreshList.
                edtSearch.setText("");
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {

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

                // Each edit runs a full database query and installs a new adapter, so the list
                // follows the text keystroke by keystroke.
                refreshList();
            }
        });

        spnListino.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                long idListinoSelected;

                // ArrayAdapter reports an item id equal to its position, so id 0 is the "all"
                // header. For example, position 3 selects elencoListini.get(2).
                if (id == 0) {
                    idListinoSelected = -1;
                } else {
                    idListinoSelected = elencoListini.get(position - 1).getIdListino();
                }
                idListino = idListinoSelected;
                // The family spinner is rebuilt before refreshList, so the list query reads family
                // and subfamily spinners that were built for the new price list.
                refreshSpinnerFamiglia(idListino);
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnFamiglia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                String famiglia = spnFamiglia.getSelectedItem().toString();

                Log.i("AGGIUNGIITEMORDINE","DDD SPINNER FAIGLIA/" + famiglia);

                // The "all families" label at position 0 is not sent as a family name. The
                // subfamily refresh and the list query receive an empty string instead.
                if(position==0){famiglia="";}
                refreshSottoFamiglia(idListino , famiglia);
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spnSottoFamiglia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                // Only the item list depends on the subfamily; no other spinner has to be rebuilt.
                refreshList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Builds all three spinners and then the first list. This must run after the views are
        // bound, because refreshList reads both family spinners and their adapters are created
        // only by this call chain.
        refreshListino();
        list.requestFocus();
        setTitle(getString(it.drd.listinogestione.R.string.aggiungiaordine));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        DAnalytics.trackofferteClienteNewDetails(getApplication());
         }


    /**
     * Loads the price lists, installs them in spnListino behind an "all" header, then rebuilds the
     * family and subfamily spinners and reloads the list for the current idListino.
     */
    public void refreshListino() {

        DataSourceListino mData = new DataSourceListino(getApplicationContext());
        mData.open();
        elencoListini = mData.getAllListino(true);
        mData.close();

        List<String> listListini = new ArrayList<String>();
        // The header at position 0 shifts every price list by one entry. The spnListino listener
        // undoes the shift with position - 1.
        listListini.add(getString(it.drd.listinogestione.R.string.tuttiListini));
        // The loop bound is the size of listListini, which grows with each name added. Entry i + 1
        // gets elencoListini.get(i), and the loop stops after reading past the end of
        // elencoListini raises the exception that the catch logs.
        for (int i = 0; i < listListini.size(); i++) {
            try {
                listListini.add(elencoListini.get(i).getNomeListino());
            } catch (Exception e) {
                Log.i("AGGIUnGIitem orDINe", "ERRORE SPINNER LISTINO /" + e.getMessage());
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listListini);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnListino.setAdapter(dataAdapter);

        // Uses the field idListino, the current selection, so the family and subfamily spinners
        // match the filter the list query will use.
        refreshSpinnerFamiglia(idListino);
        refreshList();

    }

    /**
     * Queries the family names for the given price list and installs them behind an "all families"
     * header. It then works out which family name to pass to refreshSottoFamiglia.
     */
    public void refreshSpinnerFamiglia(long idListino) {
        DataSourceListino mData = new DataSourceListino(getApplicationContext());
        mData.open();
        List<ItemListino>elencoFamiglie = mData.getGroupFamigliaTuttiListini(idListino);
        List<String> listFamiglia = new ArrayList<String>();
        listFamiglia.add(getString(it.drd.listinogestione.R.string.tutteFamiglie));
        for (int i = 0; i < elencoFamiglie.size(); i++) {
            listFamiglia.add(elencoFamiglie.get(i).getFamigliaItem());
        }

        String famiglia = "";
        try{
        // With "all" price lists the family is forced to "". Otherwise the current spnFamiglia
        // position indexes the new family list minus one; that position still comes from the old
        // adapter, because the new one is set below. At position 0 the index is -1, get throws,
        // and the catch leaves famiglia as "".
        if(spnListino.getSelectedItemPosition()==0){
         famiglia ="";
        }else{
            famiglia = elencoFamiglie.get(spnFamiglia.getSelectedItemPosition() - 1).getFamigliaItem();
        }
        }catch(Exception e){

            Log.i("ERRORE ITEM REFRESH","III ITEM REFRESH FAMILIA/"+ e.getMessage()+"/"+famiglia);

        }

        Log.i("ITEM ORDINI","III REFRESH FAMIGLIA/"+ spnListino.getSelectedItemPosition()+"/"+famiglia);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, listFamiglia);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A fresh adapter replaces the family entries. The subfamily spinner is then rebuilt for
        // the family resolved above.
        spnFamiglia.setAdapter(dataAdapter);
        refreshSottoFamiglia(idListino,famiglia);
        // This source stays open until the end, after refreshSottoFamiglia has opened and closed
        // its own instance.
        mData.close();

    }

    /**
     * Fills spnSottoFamiglia with the subfamily names for the given price list and family, behind
     * an "all subfamilies" header. An empty famiglia comes from the "all" entries upstream.
     */
    public void refreshSottoFamiglia(long idListino, String famiglia) {
        DataSourceListino mData = new DataSourceListino(getApplicationContext());
        mData.open();
        List<ItemListino>elencoSottofamiglie = mData.getGroupSottoFamigliaConFamiglia(idListino, famiglia);
        // Closed as soon as the query returns, because only the returned list is used afterwards.
        mData.close();

        List<String> listSottoFamiglia = new ArrayList<String>();
        listSottoFamiglia.add(getString(it.drd.listinogestione.R.string.tutteSottoFamiglie));
        for (int i = 0; i < elencoSottofamiglie.size(); i++) {
            listSottoFamiglia.add(elencoSottofamiglie.get(i).getSottoFamigliaItem());
        }
        ArrayAdapter<String> dataAdapterSotto = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, listSottoFamiglia);
        dataAdapterSotto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnSottoFamiglia.setAdapter(dataAdapterSotto);


    }

    /**
     * Reads the three filters and the search text, queries matching price-list rows, converts each
     * row into a DettagliOrdini, and shows them through a new adapter. Both family spinners must
     * already have adapters; otherwise getSelectedItem returns null and toString throws.
     */
    public void refreshList() {


        String famiglia = spnFamiglia.getSelectedItem().toString();
        // Position 0 is the "all" header in both spinners. It becomes an empty string so the label
        // text is never used as a filter value.
        if(spnFamiglia.getSelectedItemPosition()==0){
            famiglia = "";
        }

        String sottofamiglia = spnSottoFamiglia.getSelectedItem().toString();
        if(spnSottoFamiglia.getSelectedItemPosition()==0){
            sottofamiglia = "";
        }


        Log.i("AGGIUNGIITEMORDINE","DDD SPINNER REFRESH LIST/" + famiglia+"/"+sottofamiglia);

        // Kept open until the end of the method, because the cursor below reads from it.
        DataSourceListino mData = new DataSourceListino(getApplicationContext());
        mData.open();
        Cursor cursor;

            // The search text is passed exactly as typed; an empty box gives an empty string.
            cursor = mData.getItemListinoSearchFamiglia(idListino, famiglia, sottofamiglia, edtSearch.getText().toString());

		DataSourceDettaglioOrdini mData1 = new DataSourceDettaglioOrdini(getApplicationContext());
        mData1.open();
        // On an empty result moveToFirst leaves the cursor past the last row, so the loop body
        // never runs and the list stays empty.
        cursor.moveToFirst();
        elencoListinoItemOrdini = new ArrayList<DettagliOrdini>();

        while (!cursor.isAfterLast()) {

				// Each row is combined with idOfferta and the client id of the static
				// DGenOrdini.offertaOrdine. That object must be set before this screen runs, or
				// the call on it throws NullPointerException.
				DettagliOrdini user = mData1.cursorToDettagliListinoOrdine(cursor,idOfferta,DGenOrdini.offertaOrdine.getpIdClienteOfferta());
				elencoListinoItemOrdini.add(user);
				cursor.moveToNext();
		}
        cursor.close();
        mData1.close();
	    // The row layout is chosen from the orientation at each refresh, not from the flag cached
	    // in onCreate.
	    if(DGenListino.isPortraitDrd(getApplicationContext())){
	    adapter = new AggiungiItemOrdineAdapter(this, R.layout.item_listino_adapter_inserimento,elencoListinoItemOrdini);
	    }else{
        adapter = new AggiungiItemOrdineAdapter(this,R.layout.item_listino_adapter_inserimento_landscape, elencoListinoItemOrdini);
	    }
        // The new adapter replaces the old one together with its list. Positions later used by
        // onActivityResult therefore refer to this rebuild.
        list.setAdapter(adapter);
        // Closed only after the cursor and mData1 are finished with it.
        mData.close();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.aggiungi_item_ordini_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id1 = item.getItemId();

        if (id1 == android.R.id.home) {
            // The action-bar Up arrow behaves exactly like the Back key.
            onBackPressed();
        }

        if(item.getItemId()==R.id.action_setting_listini){
            Intent i = new Intent(AggiungiItemOrdine.this, LIstinoMain.class);
            // Price-list management opens for a result. Its return arrives in onActivityResult
            // under RITORTNODALISTINO.
            startActivityForResult(i, RITORTNODALISTINO);
        }



        // The base class is called for every item, handled or not, so the return value is whatever
        // it returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent datar) {

        Bundle extras;

        switch (requestCode) {
            case STATISTICHEITEM:
                DettagliOrdini dett;
                // A null intent or an intent without extras leaves every row untouched.
                if (datar == null) {
                    extras = null;
                } else {
                    extras = datar.getExtras();
                }
                if (extras != null) {

                    // Bundle getters return 0 for missing keys, so an absent posizione targets the
                    // first row and absent values become 0. A posizione outside the current list
                    // throws IndexOutOfBoundsException.
                    int posizione = datar.getExtras().getInt("posizione");
                    float quantita = datar.getExtras().getFloat("quantita");
                    float sconto1 = datar.getExtras().getFloat("sconto1");
                    float sconto2 = datar.getExtras().getFloat("sconto2");
                    float sconto3 = datar.getExtras().getFloat("sconto3");

                    dett = elencoListinoItemOrdini.get(posizione);
                    dett.setQuantita(quantita);
                    dett.setSconto1(sconto1);
                    dett.setSconto2(sconto2);
                    dett.setSconto3(sconto3);
                    dett.setItemModificato(1);
                    dett.setDettaglioVisibile(1);
                    // The same object is removed and re-inserted at the same index, so the list
                    // keeps its size and order. notifyDataSetChanged then redraws the edited row.
                    elencoListinoItemOrdini.remove(posizione);
                    elencoListinoItemOrdini.add(posizione, dett);
                    adapter.notifyDataSetChanged();
                }
                break;

            case RITORTNODALISTINO:
                // Only the item list is reloaded. The spinners and the static hashListini keep
                // what onCreate and refreshListino loaded.
                refreshList();
                break;
        }
    }


    /**
     * Copies the dialog window's current attributes, sets both width and height to WRAP_CONTENT,
     * and writes them back, so the window sizes to its content. The dialog must already have a
     * window, or getWindow returns null.
     */
    public static void doKeepDialog(Dialog dialog) {
        android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    public static void doLogout(Context mContext) {
        AlertDialog dialog = null;
        dialog = new AlertDialog.Builder(mContext)
                .setIcon(
                        android.R.drawable.ic_dialog_alert)
                .setTitle("A")
                .setMessage("B")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }

                        }).setNegativeButton("No", null).show();
        doKeepDialog(dialog);

    }

	/**
	 * Builds a dialog for an item outside any price list. A blank DettagliOrdini seeds the fields,
	 * plus and minus buttons step quantity and discounts, and text watchers keep totals and
	 * discounts consistent in both directions. OK copies the fields into the item and appends it
	 * to DGenOrdini.eleOrdini.
	 */
	public void aggiungiItemFuoriListino(long idOfferta) {
        final String valuta = DGenOrdini.valuta;
        // Blank item: id -1, the given offer, the currency from DGenOrdini.valuta and the client
        // of DGenOrdini.offertaOrdine. The dialog's starting values are read back from this object
        // below.
        final DettagliOrdini itemSelezionato = new DettagliOrdini(-1, idOfferta, -1, -1, "", "", "","", valuta, 0, 0,0, 0, 0,0,0, "", "", "", 0,DGenOrdini.offertaOrdine.getpIdClienteOfferta(),-1,0,0,-1,-1,-1,"","","");

        // Arrays let the anonymous listeners change shared flags, because captured locals must be
        // effectively final. Index 0 guards the edtTotale watcher and index 1 guards the
        // edtTotaleIvato watcher. When a flag is false, the next callback of that watcher skips
        // its work once and sets the flag back to true.
        final boolean aggiornaTotale[] = new boolean[2];
        aggiornaTotale[0] = true;
        aggiornaTotale[1] = true;
        // The same one-shot skip covers the forward watchers (VAT, unit price, quantity, three
        // discounts). All six share this single flag, so whichever of them fires next consumes the
        // skip.
        final boolean aggiornaScontiQuantita[] = new boolean[1];
        aggiornaScontiQuantita[0] = true;

        AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(AggiungiItemOrdine.this);
        // This dialog is never shown. It only supplies a window to measure the visible frame; the
        // dialog the user sees comes from dialogedit1.show(), which gets the resize mode there.
        final AlertDialog dialog = dialogedit1.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final Rect displayRectangle = new Rect();
        // The measured frame is used only for the minimum width of the content view below.
        dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        dialogedit1.setTitle(getString(it.drd.listinogestione.R.string.aggiungiItemFuoriListino));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogAttivita;

        // Portrait uses the standard layout; landscape uses the landscape layout only on tablets
        // and falls back to the standard one elsewhere.
        if (DGenListino.isPortrait(getApplication())) {
            dialogAttivita = inflater.inflate(R.layout.dialog_add_item_order_fuorilistino, null);
        } else if (DGenListino.isTablet(getApplicationContext())) {
            dialogAttivita = inflater.inflate(R.layout.dialog_add_item_order_fuorilistino_landscape, null);
        } else {
            dialogAttivita = inflater.inflate(R.layout.dialog_add_item_order_fuorilistino, null);
        }

        // The content is at least 90% of the measured width; for example, a 1080 px frame gives a
        // 972 px minimum.
        dialogAttivita.setMinimumWidth((int) (displayRectangle.width() * 0.9f));

        dialogedit1.setView(dialogAttivita);

        final EditText txtCodice = (EditText) dialogAttivita.findViewById(R.id.txtCodice);
        final EditText txtNome 		= (EditText) dialogAttivita.findViewById(R.id.txtname);
        final EditText txtvaluta = (EditText) dialogAttivita.findViewById(R.id.txtvaluta);
        final TextView txtvalutaTotale = (TextView) dialogAttivita.findViewById(R.id.txtValutaTotale);
        final TextView txtvalutaTotaleIvato = (TextView) dialogAttivita.findViewById(R.id.txtvalutaTotaleIvato);

        final EditText txtImportoUNitario 	= (EditText) dialogAttivita.findViewById(R.id.txtvaloreUnitario);
        final EditText txtIva 				= (EditText) dialogAttivita.findViewById(R.id.txtIva);
        final EditText edtQuantita 		= (EditText) dialogAttivita.findViewById(R.id.edtQuantita);
        final EditText edtSconto1 			= (EditText) dialogAttivita.findViewById(R.id.edtSconto1);
        final EditText edtSconto2 			= (EditText) dialogAttivita.findViewById(R.id.edtsconto2);
        final EditText edtSconto3 			= (EditText) dialogAttivita.findViewById(R.id.edtsconto3);
        final EditText edtTotale			= (EditText) dialogAttivita.findViewById(R.id.edtTotale);
        final EditText edtTotaleIvato			= (EditText) dialogAttivita.findViewById(R.id.edtTotaleIvato);

        final ImageButton bttAddQuantita 		= (ImageButton) dialogAttivita.findViewById(R.id.bttAddQuantita);
        final ImageButton bttMenoQuantita 		= (ImageButton) dialogAttivita.findViewById(R.id.bttMenoQuantita);
        final ImageButton bttAddsconto1 		= (ImageButton) dialogAttivita.findViewById(R.id.bttAdd1);
        final ImageButton bttAddsconto2 		= (ImageButton) dialogAttivita.findViewById(R.id.bttAdd2);
        final ImageButton bttAddsconto3 		= (ImageButton) dialogAttivita.findViewById(R.id.bttAdd3);
        
        final ImageButton bttMenoSconto1 		= (ImageButton) dialogAttivita.findViewById(R.id.bttMeno1);
        final ImageButton bttMenoSconto2 		= (ImageButton) dialogAttivita.findViewById(R.id.bttMeno2);
        final ImageButton bttMenoSconto3 		= (ImageButton) dialogAttivita.findViewById(R.id.bttMeno3);

        // Every field is filled before any watcher is attached, so these setText calls trigger no
        // recalculation.
        txtvaluta.setText(itemSelezionato.getValuta());
        txtvalutaTotale.setText(itemSelezionato.getValuta());
        txtvalutaTotaleIvato.setText(itemSelezionato.getValuta());

        txtCodice.setText(itemSelezionato.getCodiceItem());
        txtNome.setText(itemSelezionato.getNomeItem());

        txtImportoUNitario.setText(DGen.FloatToString(itemSelezionato.getImportoUnitario(),DGenListino.numeroDecimali));
        txtIva.setText(DGen.FloatToString(itemSelezionato.getIVA(), DGenListino.numeroDecimali));

        edtQuantita.setText(DGen.FloatToString(itemSelezionato.getQuantita(), DGenListino.numeroDecimali));
        // Discounts are kept as fractions on the item and shown as percentages: 0.1 is shown as
        // 10. Every watcher divides the text by 100 to get the fraction back.
        edtSconto1.setText(DGen.FloatToString(itemSelezionato.getSconto1() * 100, DGenListino.numeroDecimali));
        
        edtSconto2.setText(DGen.FloatToString(itemSelezionato.getSconto2() * 100, DGenListino.numeroDecimali));
        edtSconto3.setText(DGen.FloatToString(itemSelezionato.getSconto3() * 100, DGenListino.numeroDecimali));
        
        // Initial totals come from the blank item's own values, so the displayed totals match the
        // displayed inputs.
        float totale= DGenListino.calcolaTotale(itemSelezionato.getImportoUnitario(), itemSelezionato.getQuantita(),
        		itemSelezionato.getSconto1(),itemSelezionato.getSconto2(),itemSelezionato.getSconto3());
        
        edtTotale.setText(DGen.FloatToString(totale, DGenListino.numeroDecimali));
        
        edtTotaleIvato.setText(DGen.FloatToString(DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA()), DGenListino.numeroDecimali));

        // Adds one to the quantity and writes it as Java float text, for example "3.0". The write
        // fires the edtQuantita watcher, which recomputes both totals.
        bttAddQuantita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = (float) DGen.StringToDouble(edtQuantita.getText().toString());
                valore = valore + 1;
                edtQuantita.setText(valore + "");
            }
        });
        // Subtracts one with no lower bound, so repeated presses take the quantity below zero.
        bttMenoQuantita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = (float) DGen.StringToDouble(edtQuantita.getText().toString());
                valore = valore - 1;
                edtQuantita.setText(valore + "");
            }
        });

        bttMenoSconto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = (float) DGen.StringToDouble(edtSconto1.getText().toString());
                valore = valore - 1;
                edtSconto1.setText(valore + "");
            }
        });

        // Each discount stepper moves the percentage by one point, for example 10.0 to 11.0, which
        // is 0.10 to 0.11 as a fraction. Nothing clamps the value to 0–100. Every write fires that
        // discount's watcher, which recomputes the totals.
        bttAddsconto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = (float) DGen.StringToDouble(edtSconto1.getText().toString());
                valore = valore + 1;
                edtSconto1.setText(valore + "");
               
            }
        });

        bttMenoSconto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = (float) DGen.StringToDouble(edtSconto1.getText().toString());
                valore = valore - 1;
                edtSconto1.setText(valore + "");
            }
        });
        bttAddsconto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = (float) DGen.StringToDouble(edtSconto2.getText().toString());
                valore = valore + 1;
                edtSconto2.setText(valore + "");
            }
        });
        bttMenoSconto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = (float) DGen.StringToDouble(edtSconto2.getText().toString());
                valore = valore - 1;
                edtSconto2.setText(valore + "");
            }
        });
        bttAddsconto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = (float) DGen.StringToDouble(edtSconto3.getText().toString());
                valore = valore + 1;
                edtSconto3.setText(valore + "");
            }
        });
        bttMenoSconto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = (float) DGen.StringToDouble(edtSconto3.getText().toString());
                valore = valore - 1;
                edtSconto3.setText(valore + "");
            }
        });
        
        
        
        txtIva.addTextChangedListener(new TextWatcher() {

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
                // Forward pass from a VAT edit. Both total flags are cleared first, so the two
                // total writes below do not start the reverse calculation.
                if (aggiornaScontiQuantita[0]) {
                    aggiornaTotale[0] = false;
                    aggiornaTotale[1] = false;
                    float valore = (float) DGen.StringToDouble(txtImportoUNitario.getText().toString());
                    float quantita = (float) DGen.StringToDouble(edtQuantita.getText().toString());
                    float sconto1 = (float) (DGen.StringToDouble(edtSconto1.getText().toString()) / 100);
                    float sconto2 = (float) (DGen.StringToDouble(edtSconto2.getText().toString()) / 100);
                    float sconto3 = (float) (DGen.StringToDouble(edtSconto3.getText().toString()) / 100);

                    float totale = DGenListino.calcolaTotale(valore, quantita, sconto1, sconto2, sconto3);
                    // VAT is parsed with the default locale and numeroDecimali, then divided by
                    // 100, so "22" becomes 0.22.
                    float iva = DGenListino.stringToFloatLocale(Locale.getDefault(),txtIva.getText().toString(),DGenListino.numeroDecimali)/100;

                    // This is the only place the VAT is stored on itemSelezionato. Every other
                    // watcher and the OK button use this stored value, not the VAT text.
                    itemSelezionato.setIVA(iva);

                    float totaleIvato = DGenListino.calcolaTotaleIva(totale, iva);


                    Log.i("EDT QUANTITA", "EDT QUANTITA/" + valore + "/" + quantita + "/" + totale);
                    edtTotale.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totale, DGenListino.numeroDecimali));
                    edtTotaleIvato.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totaleIvato, DGenListino.numeroDecimali));
                } else {
                    // Reached when a reverse watcher has just written a field. The skip is
                    // consumed and later edits recalculate again.
                    aggiornaScontiQuantita[0] = true;
                }
            }
        });


        txtImportoUNitario.addTextChangedListener(new TextWatcher() {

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
                // Same forward pass for unit-price edits, using the VAT already stored on the
                // item.
                if (aggiornaScontiQuantita[0]) {
                    aggiornaTotale[0] = false;
                    aggiornaTotale[1] = false;
                    float valore = (float) DGen.StringToDouble(txtImportoUNitario.getText().toString());
                    float quantita = (float) DGen.StringToDouble(edtQuantita.getText().toString());
                    float sconto1 = (float) (DGen.StringToDouble(edtSconto1.getText().toString()) / 100);
                    float sconto2 = (float) (DGen.StringToDouble(edtSconto2.getText().toString()) / 100);
                    float sconto3 = (float) (DGen.StringToDouble(edtSconto3.getText().toString()) / 100);

                    float totale = DGenListino.calcolaTotale(valore, quantita, sconto1, sconto2, sconto3);

                    float totaleIvato = DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA());

                    Log.i("EDT QUANTITA", "EDT QUANTITA/" + valore + "/" + quantita + "/" + totale);
                    edtTotale.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totale, DGenListino.numeroDecimali));
                    edtTotaleIvato.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totaleIvato, DGenListino.numeroDecimali));
                } else {
                    aggiornaScontiQuantita[0] = true;
                }
            }
        });

        edtQuantita.addTextChangedListener(new TextWatcher() {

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
                // Same forward pass for quantity edits, including writes from the plus and minus
                // buttons.
                if (aggiornaScontiQuantita[0]) {
                    aggiornaTotale[0] = false;
                    aggiornaTotale[1] = false;
                    float valore = (float) DGen.StringToDouble(txtImportoUNitario.getText().toString());
                    float quantita = (float) DGen.StringToDouble(edtQuantita.getText().toString());
                    float sconto1 = (float) (DGen.StringToDouble(edtSconto1.getText().toString()) / 100);
                    float sconto2 = (float) (DGen.StringToDouble(edtSconto2.getText().toString()) / 100);
                    float sconto3 = (float) (DGen.StringToDouble(edtSconto3.getText().toString()) / 100);

                    float totale = DGenListino.calcolaTotale(valore, quantita, sconto1, sconto2, sconto3);

                    float totaleIvato = DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA());

                    Log.i("EDT QUANTITA", "EDT QUANTITA/" + valore + "/" + quantita + "/" + totale);
                    edtTotale.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totale, DGenListino.numeroDecimali));
                    edtTotaleIvato.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totaleIvato, DGenListino.numeroDecimali));
                } else {
                    aggiornaScontiQuantita[0] = true;
                }
            }
        });

        edtSconto1.addTextChangedListener(new TextWatcher() {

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
                // Discount 1 changes come from typing, the steppers, or a reverse calculation. In
                // the last case the flag is false and this pass is skipped.
                if (aggiornaScontiQuantita[0]) {
                    aggiornaTotale[0] = false;
                    aggiornaTotale[1] = false;
                    float valore = (float) DGen.StringToDouble(txtImportoUNitario.getText().toString());
                    float quantita = (float) DGen.StringToDouble(edtQuantita.getText().toString());
                    float sconto1 = (float) (DGen.StringToDouble(edtSconto1.getText().toString()) / 100);
                    float sconto2 = (float) (DGen.StringToDouble(edtSconto2.getText().toString()) / 100);
                    float sconto3 = (float) (DGen.StringToDouble(edtSconto3.getText().toString()) / 100);
                    float totale = DGenListino.calcolaTotale(valore, quantita, sconto1, sconto2, sconto3);

                    float totaleIvato = DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA());

                    edtTotale.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totale, DGenListino.numeroDecimali));
                    edtTotaleIvato.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totaleIvato, DGenListino.numeroDecimali));
                } else {
                    aggiornaScontiQuantita[0] = true;
                }
            }
        });

        edtSconto2.addTextChangedListener(new TextWatcher() {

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
                // Same forward pass for discount 2.
                if (aggiornaScontiQuantita[0]) {
                    aggiornaTotale[0] = false;
                    aggiornaTotale[1] = false;
                    float valore = (float) DGen.StringToDouble(txtImportoUNitario.getText().toString());
                    float quantita = (float) DGen.StringToDouble(edtQuantita.getText().toString());
                    float sconto1 = (float) (DGen.StringToDouble(edtSconto1.getText().toString()) / 100);
                    float sconto2 = (float) (DGen.StringToDouble(edtSconto2.getText().toString()) / 100);
                    float sconto3 = (float) (DGen.StringToDouble(edtSconto3.getText().toString()) / 100);

                    float totale = DGenListino.calcolaTotale(valore, quantita, sconto1, sconto2, sconto3);
                    float totaleIvato = DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA());

                    edtTotale.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totale, DGenListino.numeroDecimali));
                    edtTotaleIvato.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totaleIvato, DGenListino.numeroDecimali));

                } else {
                    aggiornaScontiQuantita[0] = true;
                }
            }
        });

        edtSconto3.addTextChangedListener(new TextWatcher() {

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
                // Same forward pass for discount 3.
                if (aggiornaScontiQuantita[0]) {
                    aggiornaTotale[0] = false;
                    aggiornaTotale[1] = false;
                    float valore = (float) DGen.StringToDouble(txtImportoUNitario.getText().toString());
                    float quantita = (float) DGen.StringToDouble(edtQuantita.getText().toString());
                    float sconto1 = (float) (DGen.StringToDouble(edtSconto1.getText().toString()) / 100);
                    float sconto2 = (float) (DGen.StringToDouble(edtSconto2.getText().toString()) / 100);
                    float sconto3 = (float) (DGen.StringToDouble(edtSconto3.getText().toString()) / 100);

                    float totale = DGenListino.calcolaTotale(valore, quantita, sconto1, sconto2, sconto3);
                    float totaleIvato = DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA());

                    edtTotale.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totale, DGenListino.numeroDecimali));
                    edtTotaleIvato.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totaleIvato, DGenListino.numeroDecimali));

                } else {
                    aggiornaScontiQuantita[0] = true;
                }
            }
        });

        //DA TOTALE A SCONTO3 --> COLONNA E COSI VIA
        edtTotale.addTextChangedListener(new TextWatcher() {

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
                // Reverse pass: the user typed a net total, and the code solves for one discount
                // that produces it. Price, quantity and the other discounts stay unchanged.
                if (aggiornaTotale[0]) {
                    float valore = (float) DGen.StringToDouble(txtImportoUNitario.getText().toString());
                    float quantita = (float) DGen.StringToDouble(edtQuantita.getText().toString());
                    float sconto1 = (float) (DGen.StringToDouble(edtSconto1.getText().toString()) / 100);
                    float sconto2 = (float) (DGen.StringToDouble(edtSconto2.getText().toString()) / 100);
                    float sconto3 = (float) (DGen.StringToDouble(edtSconto3.getText().toString()) / 100);

                    float valoreFin = 0;
                    float totale = DGenListino.stringToFloatLocale(Locale.getDefault(), edtTotale.getText().toString(), DGenListino.numeroDecimali);
                    
                    Log.i("AGGIORNTA TOTALE", "AGGIORNA TOTALE/" +totale);
                    
                    valoreFin = totale;

                    // The discount to solve is discount 3 if it is above zero, else discount 2 if
                    // it is above zero, else discount 1, even when discount 1 is zero. valoreIni
                    // is the total with the chosen discount and every later one set to zero.
                    if (sconto3 > 0) {
                        // Both flags are cleared because two fields are written below: the
                        // discount field, which would start a forward pass, and edtTotaleIvato,
                        // which would start the other reverse pass.
                        aggiornaScontiQuantita[0] = false;
                        aggiornaTotale[1] = false;
                        float valoreIni = DGenListino.calcolaTotale(valore, quantita, sconto1, sconto2, 0);
                        // If valoreIni is 200 and the typed total is 180, the new discount is (1 -
                        // 180/200) × 100 = 10. This is float division, so a zero valoreIni gives
                        // an infinite or NaN value rather than an exception.
                        float nuovosconto3 = (float) (1 - (valoreFin / valoreIni));
                        nuovosconto3 = nuovosconto3 * 100;
                        edtSconto3.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), nuovosconto3, DGenListino.numeroDecimaliScontiQuantita));
                        // The gross total is refreshed from the typed net total and the stored
                        // VAT.
                        edtTotaleIvato.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA()),DGenListino.numeroDecimali));
                    } else if (sconto2 > 0) {
                        aggiornaScontiQuantita[0] = false;
                        aggiornaTotale[1] = false;
                        float valoreIni = DGenListino.calcolaTotale(valore, quantita, sconto1, 0, 0);
                        float nuovosconto2 = (float) (1 - (valoreFin / valoreIni));
                        nuovosconto2 = nuovosconto2 * 100;
                        edtSconto2.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), nuovosconto2, DGenListino.numeroDecimaliScontiQuantita));
                        edtTotaleIvato.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA()), DGenListino.numeroDecimali));
                    } else {
                        aggiornaScontiQuantita[0] = false;
                        aggiornaTotale[1] = false;
                        float valoreIni = DGenListino.calcolaTotale(valore, quantita, 0, 0, 0);
                        float nuovosconto1 = (float) (1 - (valoreFin / valoreIni));
                        nuovosconto1 = nuovosconto1 * 100;
                        edtSconto1.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), nuovosconto1, DGenListino.numeroDecimaliScontiQuantita));
                        edtTotaleIvato.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA()),DGenListino.numeroDecimali));
                    }
                } else {
                    // Reached after a forward or gross-total pass has written this field. The skip
                    // is consumed and the flag is restored.
                    aggiornaTotale[0] = true;
                }
            }

        });

        //DA TOTALE IVATO A SCONTO3 --> COLONNA E COSI VIA
        edtTotaleIvato.addTextChangedListener(new TextWatcher() {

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
                // Reverse pass from a typed gross total. It removes the VAT first, then solves for
                // one discount using the same choice of discount as the net-total watcher.
                if (aggiornaTotale[1]) {
                    float valore = (float) DGen.StringToDouble(txtImportoUNitario.getText().toString());
                    float quantita = (float) DGen.StringToDouble(edtQuantita.getText().toString());
                    float sconto1 = (float) (DGen.StringToDouble(edtSconto1.getText().toString()) / 100);
                    float sconto2 = (float) (DGen.StringToDouble(edtSconto2.getText().toString()) / 100);
                    float sconto3 = (float) (DGen.StringToDouble(edtSconto3.getText().toString()) / 100);
                    float totaleIvato = DGenListino.stringToFloatLocale(Locale.getDefault(), edtTotaleIvato.getText().toString(), DGenListino.numeroDecimali);
                    // The stored VAT is a fraction, so a gross total of 122 with VAT 0.22 gives a
                    // net total of 100.
                    float totale = (float) (totaleIvato / (1 + itemSelezionato.getIVA()));

                    float valoreFin = 0;

                    valoreFin = totale;

                    if (sconto3 > 0) {
                        // Both the discount field and edtTotale are written below, so the forward
                        // flag and the net-total flag are each cleared once.
                        aggiornaScontiQuantita[0] = false;
                        aggiornaTotale[0] = false;
                        float valoreIni = DGenListino.calcolaTotale(valore, quantita, sconto1, sconto2, 0);
                        float nuovosconto3 = (float) (1 - (valoreFin / valoreIni));
                        nuovosconto3 = nuovosconto3 * 100;
                        edtSconto3.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), nuovosconto3, DGenListino.numeroDecimaliScontiQuantita));
                        edtTotale.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totale, DGenListino.numeroDecimali));
                    } else if (sconto2 > 0) {
                        aggiornaScontiQuantita[0] = false;
                        aggiornaTotale[0] = false;
                        float valoreIni = DGenListino.calcolaTotale(valore, quantita, sconto1, 0, 0);
                        float nuovosconto2 = (float) (1 - (valoreFin / valoreIni));
                        nuovosconto2 = nuovosconto2 * 100;
                        edtSconto2.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), nuovosconto2, DGenListino.numeroDecimaliScontiQuantita));
                        edtTotale.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totale, DGenListino.numeroDecimali));
                    } else {
                        aggiornaScontiQuantita[0] = false;
                        aggiornaTotale[0] = false;
                        float valoreIni = DGenListino.calcolaTotale(valore, quantita, 0, 0, 0);
                        float nuovosconto1 = (float) (1 - (valoreFin / valoreIni));
                        nuovosconto1 = nuovosconto1 * 100;
                        edtSconto1.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), nuovosconto1, DGenListino.numeroDecimaliScontiQuantita));
                        edtTotale.setText(DGenListino.stampaNumeroLocale(getApplicationContext(), totale, DGenListino.numeroDecimali));
                    }
                } else {
                    // Consumes the skip set by a pass that wrote this field.
                    aggiornaTotale[1] = true;
                }
            }

        });

        txtvaluta.addTextChangedListener(new TextWatcher() {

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
                // The typed currency is copied to both total labels. No amounts are recalculated.
                txtvalutaTotale.setText(txtvaluta.getText().toString());
                txtvalutaTotaleIvato.setText(txtvaluta.getText().toString());
            }
        });

      
        // Cancel closes the dialog without adding itemSelezionato anywhere.
        dialogedit1.setNegativeButton(getResources().getString(R.string.gcancel),new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}});

        dialogedit1.setPositiveButton(getResources().getString(R.string.gok),new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
                    // The item is added only when this check returns true. Otherwise
                    // dialogSbloccaOrdini is shown, and the dialog's values are not copied to the
                    // item.
                    if (DGenOrdini.isOrdinisbloccati(getApplicationContext())) {
                        itemSelezionato.setCodiceItem(txtCodice.getText().toString());
                        itemSelezionato.setNomeItem(txtNome.getText().toString());
                        itemSelezionato.setValuta(txtvaluta.getText().toString());


                        // Values are read from the fields at confirm time. Discount percentages
                        // become fractions, so "15" becomes 0.15. VAT is not read here; the item
                        // keeps whatever the txtIva watcher last stored.
                        float quantita = (float) DGen.StringToDouble(edtQuantita.getText().toString());
                        float sconto1 = (float) DGen.StringToDouble(edtSconto1.getText().toString()) / 100;
                        float sconto2 = (float) DGen.StringToDouble(edtSconto2.getText().toString()) / 100;
                        float sconto3 = (float) DGen.StringToDouble(edtSconto3.getText().toString()) / 100;
                        float valore = (float) DGen.StringToDouble(txtImportoUNitario.getText().toString());

                        itemSelezionato.setImportoUnitario(valore);
                        itemSelezionato.setQuantita(quantita);
                        itemSelezionato.setSconto3(sconto3);
                        itemSelezionato.setSconto2(sconto2);
                        itemSelezionato.setSconto1(sconto1);

                        // The item goes into the static DGenOrdini.eleOrdini, not into this
                        // screen's list, and offertaModificata marks the offer as changed.
                        DGenOrdini.eleOrdini.add(itemSelezionato);
                        DGenOrdini.offertaModificata = true;

                        Toast.makeText(getApplicationContext(), getString(it.drd.listinogestione.R.string.itemadded), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    } else {
                        DGenOrdini.dialogSbloccaOrdini(AggiungiItemOrdine.this);
                    }
                }
            });
          // This is the dialog the user sees. Its window gets the resize mode so the soft keyboard
          // shrinks the dialog instead of covering the fields.
          dialogedit1.show().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Activity start is reported to Google Analytics, paired with the stop report in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
 
    @Override
    public void onStop()
    {
        super.onStop();
        // Reported after super.onStop, mirroring the start report in onStart.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


}
