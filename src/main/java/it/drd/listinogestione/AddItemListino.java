/*
 * Activity screen that creates, edits or duplicates one price-list item. onCreate reads the item
 * id, list id and duplicate flag from the intent extras. It then either loads the stored row
 * through DataSourceListino or builds a blank ItemListino, fills the form with mostraItem, and
 * attaches autocomplete suggestions for family, subfamily and unit of measure. The save button
 * calls salvaItem, which rebuilds an ItemListino from the fields and inserts it when idItem is
 * negative, or updates the existing row otherwise. VAT and discounts appear as whole percentages
 * on screen but are kept as fractions, so mostraItem multiplies them by 100 and salvaItem divides
 * by 100.
 */
package it.drd.listinogestione;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class AddItemListino extends AppCompatActivity {
    /**
     * Row id of the item being edited; -1 means not yet stored. salvaItem replaces it with the id
     * returned by the insert, so pressing save again updates that row instead of inserting a
     * second one.
     */
    public long idItem;
    public ItemListino itemListino;
    /**
     * Price list the item belongs to; it keeps the field default 0 when the intent has no extras,
     * and becomes -1 when the extra is not a number.
     */
    public long idListino;
    EditText edtNome, edtDescrizione, edtCode, edtImporto, edtIva;
    EditText  edtSc1, edtSc2, edtSc3, edtConfezione, edtquantita;
    TextView txtValuta;
    AutoCompleteTextView edtFamiglia,edtSottoFamiglia,edtUnitaDiMisura;
    FloatingActionButton bttSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_item_listino);
        DGenListino.portrait= DGenListino.isPortraitDrd(getApplicationContext());

        boolean duplica = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String rawId = bundle.getString("idItem");
            String rawIdListino = (String) bundle.getString(DGenListino.IDLISTINO);
            duplica = bundle.getBoolean(DGenListino.DUPLICALISTINO);
            try {
                // A missing extra reaches parseLong as null, which throws NumberFormatException
                // just like non-numeric text. Either way the id falls back to -1 and the screen
                // treats the item as new.
                idItem = Long.parseLong(rawId);
            } catch (NumberFormatException e) {
                idItem = -1;
            }
            try {
                idListino = Long.parseLong(rawIdListino);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                idListino = -1;
            }
            if (idItem < 0) {
                // New item: a blank ItemListino with id -1, bound to the current list so the later
                // insert targets it.
                itemListino = new ItemListino(-1, idListino, "", "", "", (float) 0.0, 0, "", "", null, -1, "", 0, 0, 0, 0, 0);
            }else{
                DataSourceListino mData = new DataSourceListino(getApplicationContext());
                    mData.open();
                    // The database is opened only for this single read and closed right after.
                    itemListino = mData.getItem(idItem);
                    mData.close();
            }
            // Duplicating keeps every loaded value but resets the id to -1, so the form shows a
            // copy and salvaItem inserts a new row rather than overwriting the source item.
            if (duplica) {
                idItem = -1;
                itemListino.setIdItem(-1);
            }
        }else{
            // Without extras idListino is still 0 here, so the blank item is bound to list 0.
            itemListino = new ItemListino(-1, idListino, "", "", "", (float) 0.0, 0, "", "", null, -1, "", 0, 0, 0, 0, 0);
        }
        edtCode = (EditText) findViewById(R.id.edtCode);
        edtNome = (EditText) findViewById(R.id.edtNome);
        edtDescrizione = (EditText) findViewById(R.id.edtDescription);
        edtImporto = (EditText) findViewById(R.id.edtImporto);
        edtIva = (EditText) findViewById(R.id.edtIVA);
        edtSc1 = (EditText) findViewById(R.id.edtSc1);
        edtSc2 = (EditText) findViewById(R.id.edtSc2);
        edtSc3 = (EditText) findViewById(R.id.edtSc3);
        edtConfezione = (EditText) findViewById(R.id.edtConfezione);
        edtquantita = (EditText) findViewById(R.id.edtQuantita);
        txtValuta = (TextView) findViewById(R.id.txtValuta);
        edtFamiglia = (AutoCompleteTextView) findViewById(R.id.edtfamiglia);
        edtSottoFamiglia= (AutoCompleteTextView) findViewById(R.id.edtSottofamiglia);
        edtUnitaDiMisura = (AutoCompleteTextView) findViewById(R.id.edtUnitaDimisura);
        bttSave = (FloatingActionButton) findViewById(R.id.bttSave);

        // Must come after all the findViewById calls, since mostraItem writes straight into those
        // fields.
        mostraItem(itemListino,duplica);


        bttSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvaItem();
            }
        });

        DataSourceListino mData=new DataSourceListino(getApplicationContext());
                mData.open();
        // Family and subfamily suggestions are grouped by the current list, while units of measure
        // are fetched without a list id.
        List<ItemListino> listaFamiglia=mData.getGroupFamiglia(idListino);
        List<ItemListino> listaSottoFamiglia=mData.getGroupSottoFamiglia(idListino);
        List<ItemListino> listaUnitaMisura=mData.getGroupUnitaDiMisura();
                mData.close();
        AutoTextAdapterFamiglia adapter =new AutoTextAdapterFamiglia(getApplicationContext(), R.layout.add_item_listino, R.id.lbl_name,listaFamiglia );
        edtFamiglia.setAdapter(adapter);
        AutoTextAdapterSottoFamiglia adapterSotto =new AutoTextAdapterSottoFamiglia(getApplicationContext(), R.layout.add_item_listino, R.id.lbl_name,listaSottoFamiglia );
        edtSottoFamiglia.setAdapter(adapterSotto);
        AutoTextAdapterUnitaMisura adapterUnitaMisura =new AutoTextAdapterUnitaMisura(getApplicationContext(), R.layout.add_item_listino, R.id.lbl_name,listaUnitaMisura );
        edtUnitaDiMisura.setAdapter(adapterUnitaMisura);


        // The title shows whether the form is a duplicate or a plain add or edit.
        if (duplica) {
            setTitle(getString(R.string.duplicaItem));
        }else {
            setTitle(getString(R.string.titoloAddItem));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like Back, and the event is still passed on to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        Log.i("OPRTION____", item.getItemId() + "");
        return super.onOptionsItemSelected(item);

    }


    /**
     * Reads every field and converts the percentage fields to fractions: typing 22 in VAT stores
     * 0.22, and typing 10 in the first discount stores 0.1. The image is always null and the long
     * argument is always -1. The activity stays open after saving and only shows a toast.
     */
    public void salvaItem() {
        String codice = edtCode.getText().toString();
        String nome = edtNome.getText().toString();
        String descrizione = edtDescrizione.getText().toString();
        float importo = (float) DGenListino.StringToDoubleNotTrim(edtImporto.getText().toString());
        float iva = (float)DGenListino.StringToDoubleNotTrim(edtIva.getText().toString())/100;
        float sc1 = (float) DGenListino.StringToDoubleNotTrim(edtSc1.getText().toString())/100;
        float sc2 = (float) DGenListino.StringToDoubleNotTrim(edtSc2.getText().toString())/100;
        float sc3 =(float) DGenListino.StringToDoubleNotTrim(edtSc3.getText().toString())/100;
        float confezione = (float) DGenListino.StringToDoubleNotTrim(edtConfezione.getText().toString());
        float quantita = (float) DGenListino.StringToDoubleNotTrim(edtquantita.getText().toString());
        String famiglia = edtFamiglia.getText().toString();
        String sottoFamiglia=edtSottoFamiglia.getText().toString();
        Bitmap immagine = null;
        long tmoLong = -1;
        String unitaDiMiusura=edtUnitaDiMisura.getText().toString();

        ItemListino item = new ItemListino(idItem,idListino,codice,nome,descrizione,importo,iva,famiglia,sottoFamiglia,
                immagine,tmoLong,unitaDiMiusura,sc1,sc2,sc3,confezione,quantita);

        // A negative id, which covers both new items and duplicates, means insert; any other value
        // updates the row with that id.
        if (idItem<0) {
            DataSourceListino mData = new DataSourceListino(getApplicationContext());
            mData.open();
            // Keeping the returned id means a second tap on save updates this row instead of
            // adding another copy.
            idItem = mData.addItemListino(item);
            item.setIdItem(idItem);
            mData.close();
        }else {
            DataSourceListino mData = new DataSourceListino(getApplicationContext());
            mData.open();
            mData.aggiornaItem(idItem,item);
            mData.close();
        }
        // Raises the shared modified flag and reports the database change before the confirmation
        // toast.
        DGenListino.listinoModicato=true;
        DGenListino.databaseAggiornatoListino(getApplicationContext());
        Toast.makeText(getApplicationContext(), getString(R.string.itemaggiunto), Toast.LENGTH_SHORT).show();


    }

    /**
     * Blank defaults are used only when the item is new and not a duplicate; a duplicate has id -1
     * but still shows the loaded values. The price is formatted with Locale.US, so it always uses
     * a dot as the decimal separator, with DGenListino.numeroDecimali digits. VAT is shown as a
     * whole number, so a stored 0.22 becomes 22. Discounts are multiplied by 100, with their
     * decimal count taken from getNumberoDecimaliMax2.
     */
    public void  mostraItem(ItemListino item,boolean duplcia) {
            if (item.getIdItem()<0&&!duplcia) {
            edtCode.setText("");
            edtDescrizione.setText("");
            edtNome.setText("");
            edtImporto.setText("0");
            edtIva.setText("0");
            txtValuta.setText(DGenListino.valuta);
            edtFamiglia.setText("");
            edtSottoFamiglia.setText("");
            edtSc1.setText("0");
            edtSc2.setText("0");
            edtSc3.setText("0");
            edtquantita.setText("0");
            edtConfezione.setText("0");
            edtUnitaDiMisura.setText("");
        }else{
                edtCode.setText(item.getCodiceArticolo());
                edtDescrizione.setText(item.getDescrizioneesta());
                edtNome.setText(item.getDescrizioneCorta());
                String importo=DGenListino.stampaNumeroLocaleDefinito(Locale.US,item.getImportoUnitario(),DGenListino.numeroDecimali);
                edtImporto.setText(importo);
                edtIva.setText(DGenListino.DoubleToString(item.getIva()*100,0));

                txtValuta.setText(DGenListino.valuta);
                edtFamiglia.setText(item.getFamigliaItem());
                edtSottoFamiglia.setText(item.getSottoFamigliaItem());
                edtSc1.setText(DGenListino.DoubleToString(item.getSconto1()*100,DGenListino.getNumberoDecimaliMax2(item.getSconto1())));
                edtSc2.setText(DGenListino.DoubleToString(item.getSconto2()*100,DGenListino.getNumberoDecimaliMax2(item.getSconto2())));
                edtSc3.setText(DGenListino.DoubleToString(item.getSconto3()*100,DGenListino.getNumberoDecimaliMax2(item.getSconto3())));
                edtConfezione.setText(DGenListino.DoubleToString(item.getContenutoConfezione(),0));
                edtquantita.setText(DGenListino.DoubleToString(item.getQuantitaMInima(),0));
                edtUnitaDiMisura.setText(item.getUnitaDiMisura());
        }
            // Focus starts on the item code field whichever branch ran.
            edtCode.requestFocus();
    }

}
