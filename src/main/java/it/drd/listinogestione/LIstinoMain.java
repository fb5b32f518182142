/*
 * Data flows from DataSourceListino into elencoListini and then into a fresh ListinoAdapter on
 * every refreshList call. The two filters, the search text and the valid-only checkbox, are read
 * from the widgets at that moment rather than kept in fields. refreshList runs on each keystroke
 * in the search box, on each toggle of the checkbox and in onResume, and because onResume follows
 * onCreate, the first load happens there too. Tapping a row or the new button goes through
 * apriListino, and onPause hands off to DSyngGen.caricaDBDropbox before the activity pauses.
 */
package it.drd.listinogestione;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import it.drd.genclienti.dropbox.DSyngGen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Elenco dei listini (Listini.db): ricerca per nome, filtro dei soli listini validi, nuovo
 * listino e apertura di un listino in AddListino (id passato come String sotto
 * DGenListino.IDLISTINO, "-1" per un listino nuovo). Dal menu esporta tutti i listini in .xls
 * (DExcelListino). L'elenco si ricarica a ogni ritorno, perche' AddListino puo' aggiungere,
 * duplicare o eliminare listini.
 */
public class LIstinoMain extends AppCompatActivity {

    /**
     * Menu item id passed to menu.add and matched in onOptionsItemSelected. It only has to differ
     * from the other ids that reach that switch, such as android.R.id.home.
     */
    private static final int MENU_ESPORTA_XLS = 1;

    EditText edtRicerca;
    ImageButton bttCancellaRicerca, bttNuovo;
    CheckBox chkSoloValidi;
    ListView listView;
    TextView txtVuoto;
    /**
     * refreshList reassigns this list rather than changing it in place, then builds a new adapter
     * over the new list.
     */
    List<Listino> elencoListini = new ArrayList<Listino>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listino_main_elenco);
        setTitle(getString(R.string.ListinielencoListini));
        // The action bar may be absent depending on the theme, so the up button is enabled only
        // when one exists. onOptionsItemSelected maps its click to a back press.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        edtRicerca = (EditText) findViewById(R.id.listinoMainEdtRicerca);
        bttCancellaRicerca = (ImageButton) findViewById(R.id.listinoMainBttCancella);
        bttNuovo = (ImageButton) findViewById(R.id.listinoMainBttNuovo);
        chkSoloValidi = (CheckBox) findViewById(R.id.listinoMainChkValidi);
        listView = (ListView) findViewById(R.id.listinoMainLista);
        txtVuoto = (TextView) findViewById(R.id.listinoMainTxtVuoto);

        bttCancellaRicerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, so the list reloads without a separate
                // refreshList call here.
                edtRicerca.setText("");
            }
        });
        bttNuovo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 marks a new price list, as handled in apriListino.
                apriListino(-1);
            }
        });
        edtRicerca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs one database query per edit, using the whole current text as the search
                // term.
                refreshList();
            }
        });
        chkSoloValidi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds Listino objects, so the clicked item is cast back and its
                // database id, not the row position, is passed on.
                Listino listino = (Listino) parent.getItemAtPosition(position);
                apriListino(listino.getIdListino());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This reload covers both the first display after onCreate and the return from AddListino.
        refreshList();
    }

    @Override
    protected void onPause() {
        // backup Dropbox dei database modificati, come AddListino
        DSyngGen.caricaDBDropbox(this);
        super.onPause();
    }

    /**
     * id < 0 apre AddListino su un listino nuovo.
     */
    public void apriListino(long id) {
        Intent intent = new Intent(LIstinoMain.this, AddListino.class);
        Bundle b = new Bundle();
        // Concatenating with an empty string turns an id of 5 into "5" and a new list's -1 into
        // "-1".
        b.putString(DGenListino.IDLISTINO, "" + id);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void refreshList() {
        // A new data source is opened and closed around the single query, so no connection stays
        // open between refreshes.
        DataSourceListino mData = new DataSourceListino(getApplicationContext());
        mData.open();
        // Both filters are read from the widgets at call time. The search text is passed as typed,
        // without trimming.
        elencoListini = mData.getAllListinoSearch(chkSoloValidi.isChecked(), edtRicerca.getText().toString());
        mData.close();
        Log.i("LISTINO MAIN", "LISTINI/" + elencoListini.size());
        // A new adapter is set each time instead of notifying the old one, because elencoListini
        // now refers to a different list.
        listView.setAdapter(new ListinoAdapter(this, elencoListini));
        // The empty message shows for zero results, whether the database has no lists or the
        // filters match none.
        txtVuoto.setVisibility(elencoListini.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Crea la cartella di esportazione se manca, poi esporta tutti i listini.
     */
    public void esportaXls() {
        File cartella = new File(Environment.getExternalStorageDirectory() + DExcelListino.PATHEXCEL);
        // mkdirs is attempted only when the folder is missing. If it fails, the failure is only
        // logged and the export is still called.
        if (!cartella.exists() && !cartella.mkdirs()) {
            Log.i("LISTINO MAIN", "Cannot create dir " + cartella.getAbsolutePath());
        }
        DExcelListino.esportaListiniExcel(LIstinoMain.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem esporta = menu.add(Menu.NONE, MENU_ESPORTA_XLS, Menu.NONE, getString(R.string.creaxls));
        // SHOW_AS_ACTION_NEVER keeps the export entry in the overflow menu.
        esporta.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like the back key and returns to the previous screen.
                onBackPressed();
                return true;
            case MENU_ESPORTA_XLS:
                esportaXls();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Riga: nome (con valuta) e descrizione; i listini non validi sono in grigio.
     */
    static class ListinoAdapter extends ArrayAdapter<Listino> {
        /**
         * Kept for the layout inflater and for the localized not-valid label in getView.
         */
        Context context;

        ListinoAdapter(Context context, List<Listino> data) {
            super(context, android.R.layout.simple_list_item_2, data);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A recycled convertView is reused as is. Only when it is missing is a row inflated,
            // using the same built-in two-line layout passed to super.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            Listino listino = getItem(position);
            TextView txtNome = (TextView) row.findViewById(android.R.id.text1);
            TextView txtDescrizione = (TextView) row.findViewById(android.R.id.text2);
            String nome = listino.getNomeListino() + " (" + listino.getValutaListino() + ")";
            // An invalid list gets a suffix, for example "Name (CUR)" becomes "Name (CUR) - "
            // followed by the not-valid string.
            if (!listino.isListinoValido()) {
                nome = nome + " - " + context.getString(R.string.listinoMainNonValido);
            }
            txtNome.setText(nome);
            txtDescrizione.setText(listino.getDescrizioneEstesaListino());
            // il colore di tema si ricorda alla prima creazione della riga (tag), i non validi in grigio
            if (txtNome.getTag() == null) {
                txtNome.setTag(txtNome.getTextColors());
            }
            if (listino.isListinoValido()) {
                // The saved theme colour must be restored because a recycled row may have been
                // turned gray by an invalid list.
                txtNome.setTextColor((android.content.res.ColorStateList) txtNome.getTag());
            } else {
                txtNome.setTextColor(Color.GRAY);
            }
            return row;
        }
    }
}
