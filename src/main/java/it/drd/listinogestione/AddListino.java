/*
 * Edits one price-list record (name, description, currency, valid flag and three percentage
 * discounts) in a header shown above a searchable list of its items. onCreate resolves the record
 * id from the intent and loads that record, or a blank one with id -1. It then builds the header
 * and fills the screen through refreshList and mostraListino. saveListino inserts or updates
 * through DataSourceListino and adopts the new id, which in turn decides which options menu is
 * shown. Back navigation compares the form with the last loaded or saved record and asks before
 * leaving; state is shared through idListino, listino and the static fields of DGenListino
 * (valuta, portrait, listinoModicato).
 */
package it.drd.listinogestione;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import it.drd.genclienti.dropbox.DSyngGen;

import java.util.List;

public class AddListino extends AppCompatActivity{

    EditText edtName,edtDescrizione,edtValuta,edtSearch,edtSc1,edtSc2,edtSc3;
    CheckBox chkValido;
    ImageButton bttSave,bttDuplicate,bttCancelSearch;
    /**
     * Id of the record being edited. A negative value means it is not stored yet; it is replaced
     * by the inserted id on first save, or by the copy's id after duplication.
     */
    long idListino;
    ItemAdapter adapter;
    ListView list;
    /**
     * Values last loaded or saved, used by controllaModificaListino as the baseline for detecting
     * unsaved edits.
     */
    Listino listino;


    /**
     * Request code for the spreadsheet import screen. The add-item screen uses the literal 222
     * instead, and onActivityResult tells the two apart by these values.
     */
    private static final int IMPORT_DA_EXCEL=111;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_listino);

        // Clears the shared modified flag so that a value left over from an earlier screen does
        // not trigger the unsaved-changes prompt on back.
        DGenListino.listinoModicato=false;

        DataSourceListino mDataS=new DataSourceListino(getApplicationContext());
        mDataS.open();
        // The stored currency property becomes the default currency for new records; when it is
        // absent a fixed symbol is used instead.
        ProprietaListino proprieta=mDataS.getProprietaFromName(ProprietaListino.VALUTALISTINI);
        if(proprieta  !=null)
            DGenListino.valuta=proprieta.getpTxtProprieta();
        else
            DGenListino.valuta="\u20ac";
        mDataS.close();

        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            // The id arrives as a string. A missing key gives null, which Long.parseLong rejects
            // with NumberFormatException, so both a missing and a non-numeric id end up as -1,
            // that is, a new record.
            String idString = extras.getString(DGenListino.IDLISTINO);
            try {
                idListino = Long.parseLong(idString);
            } catch (NumberFormatException nfe) {
                idListino = -1;
            }
            Log.i("ADDLISTINO", "ADD LISTINO/" + idListino);
            if (idListino < 0) {
                // A new record starts with empty texts, marked valid, with the default currency
                // and all three discounts at 0.
                listino = new Listino(-1, "", "", DGenListino.valuta, true,0,-1,"",0,0,0);
            }
            else {
                DataSourceListino mData = new DataSourceListino(getApplicationContext());
                mData.open();
                listino = mData.getListino(idListino);
                mData.close();
            }
        }
        else {
            listino = new Listino(-1, "", "", DGenListino.valuta, true,0,-1,"",0,0,0);
            idListino = -1;
        }
        DGenListino.portrait =DGenListino.isPortraitDrd(getApplicationContext());
        list =(ListView)findViewById(R.id.listView);
        int layoutHeader;
        Log.i("ADD LISTINO portrait", "ADD listino portrait/" + DGenListino.portrait);
        if(!DGenListino.portrait)
          layoutHeader=R.layout.add_listino_header_landscape;
        else
            layoutHeader=R.layout.add_listino_header;
        // The form is added as a ListView header so it scrolls together with the item rows. For
        // that reason its fields are looked up in the header view, while the buttons come from the
        // activity layout.
        View header = getLayoutInflater().inflate(layoutHeader, null);
        list.addHeaderView(header);
        edtName=(EditText)header.findViewById(R.id.edtname);
        edtDescrizione=(EditText)header.findViewById(R.id.edtdescription);
        edtValuta=(EditText)header.findViewById(R.id.edtValuta);
        chkValido=(CheckBox)header.findViewById(R.id.chkvalido);
        edtSearch=(EditText)header.findViewById(R.id.edtSearch);
        edtSc1=(EditText)header.findViewById(R.id.txtSc1);
        edtSc2=(EditText)header.findViewById(R.id.txtSc2);
        edtSc3=(EditText)header.findViewById(R.id.txtSc3);

        bttSave=(ImageButton)findViewById(R.id.bttSave);
        bttDuplicate =(ImageButton)findViewById(R.id.bttduplicate);
        bttCancelSearch=(ImageButton)findViewById(R.id.bttcancel);

        bttCancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the database search and replaces the adapter, then puts focus
                // back on the search box so that typing can continue.
                refreshList();
                edtSearch.requestFocus();
            }
        });
        bttDuplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            dialogDuplicalistino();
            }
        });
        bttSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveListino();
            }
        });
        // refreshList must run after edtSearch is bound, because it reads the search text.
        refreshList();
        mostraListino();
        setTitle(getString(R.string.titoloAddListino));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        bttSave.requestFocus();
    }

    /**
     * Queries the items of idListino whose data match the current search text, opening and closing
     * a fresh DataSourceListino on each call. It then installs a new ItemAdapter with the row
     * layout for the current orientation, replacing whatever adapter was there before.
     */
    public   void refreshList()
    {
        DataSourceListino dList=new DataSourceListino(getApplicationContext());
        dList.open();
        List<ItemListino>eleItem=dList.getItemListinoSearch(idListino,edtSearch.getText().toString());
        Log.i("refresh list listino ","Errt ItenListino/"+eleItem.size());
        dList.close();


        if(DGenListino.portrait)
            adapter=new ItemAdapter( this, R.layout.item_listino_adapter_1, eleItem);
        else
            adapter=new ItemAdapter( this, R.layout.item_listino_adapter_landscape, eleItem);
        list.setAdapter(adapter);
    }

    /**
     * Copies listino into the header fields. Discounts are stored as fractions and shown
     * multiplied by 100, so a stored 0.15 appears as 15, with the number of decimals chosen by
     * DGenListino.getNumberoDecimaliMax2 from the stored value. The record's currency also becomes
     * the shared DGenListino.valuta.
     */
    public void mostraListino()
    {
        edtName.setText(listino.getNomeListino());
        edtDescrizione.setText(listino.getDescrizioneEstesaListino());
        edtValuta.setText(listino.getValutaListino());
        DGenListino.getNumberoDecimaliMax2(listino.getSconto1());
        edtSc1.setText(DGenListino.DoubleToString(listino.getSconto1()*100.0f,DGenListino.getNumberoDecimaliMax2(listino.getSconto1())));
        edtSc2.setText(DGenListino.DoubleToString(listino.getSconto2()*100.0f,DGenListino.getNumberoDecimaliMax2(listino.getSconto2())));
        edtSc3.setText(DGenListino.DoubleToString(listino.getSconto3()*100.0f,DGenListino.getNumberoDecimaliMax2(listino.getSconto3())));
        DGenListino.valuta=listino.getValutaListino();
        Log.i("ADD LISTINO","MOSTRA LISTINO /"+chkValido+"/"+listino.getIdListino()+"/"+listino.getNomeListino());
        chkValido.setChecked(listino.isListinoValido());
    }

    /**
     * Reads the form into a new Listino and converts the percentage fields back to fractions, so
     * an entry of 12.5 is saved as 12.5 / 100 = 0.125.
     */
    public void saveListino()
    {
        Log.i("Add listino","SAVE LISTINO/"+idListino+"/"+edtName.getText().toString()+"/"+edtDescrizione.getText().toString());
        float sc1=(float)DGenListino.StringToDoubleNotTrim(edtSc1.getText().toString());
        float sc2=(float)DGenListino.StringToDoubleNotTrim(edtSc2.getText().toString());
        float sc3=(float)DGenListino.StringToDoubleNotTrim(edtSc3.getText().toString());

        listino=new Listino(-1,edtName.getText().toString(),edtDescrizione.getText().toString(),
                edtValuta.getText().toString(),chkValido.isChecked(),0,-1,"" ,
                sc1/100.0f,sc2/100.0f,sc3/100.0f);
        DataSourceListino mData=new DataSourceListino(getApplicationContext());
        mData.open();
        // A negative id means the record is not stored yet. It is inserted, and the returned id is
        // kept so that later saves update the same row and child screens receive a real id.
        if(idListino<0) {
            idListino=mData.addListino(listino); // restituisce l'id del listino appena inserito
            listino.setIdListino(idListino);
        }
        else
            mData.aggiornaListino(idListino,listino);
        // Rebuilding the menu lets onCreateOptionsMenu switch from the new-record menu to the full
        // one, now that idListino may be positive.
        invalidateOptionsMenu();
        // Because the flag is cleared here and listino was replaced above, a back press right
        // after saving leaves without a prompt.
        DGenListino.listinoModicato=false;
        DGenListino.databaseAggiornatoListino(getApplicationContext());
        mData.close();
        Toast.makeText(getApplicationContext(),getString(R.string.listinoaggiunto),Toast.LENGTH_SHORT).show();
    }
    //--------------------------------------- gestione menu's -------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only a positive id gets the full menu; a new record (id -1) gets the reduced menu.
        if(idListino>0)
            getMenuInflater().inflate(R.menu.add_listino_menu, menu);
        else
            getMenuInflater().inflate(R.menu.add_listino_menu_nuovo, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar home button goes through onBackPressed so that the unsaved-changes check
        // still applies.
        if(item.getItemId()== android.R.id.home)//botton di indietro sulla toolbar
            onBackPressed();
        Log.i("OPRTION____",""+item.getItemId());
        if (item.getItemId() == R.id.action__save)
        {
            Log.i("ADD LISTINO MENU","ADD ITEM _/"+idListino);
            saveListino();
        }

        if (item.getItemId() == R.id.action__add_item)
        {
            Log.i("ADD LISTINO MENU","ADD ITEM _/"+idListino);
            // The new item is requested with idItem "-1" and the list id passed as a string, which
            // matches how this screen itself reads IDLISTINO.
            Intent intent = new Intent(this,AddItemListino.class);
            intent.putExtra(DGenListino.IDLISTINO,""+idListino);
            intent.putExtra("idItem","-1");
            intent.putExtra(DGenListino.DUPLICALISTINO,false);
            startActivityForResult(intent,222);
        }

        if (item.getItemId() == R.id.action__xls_import)
        {
            Intent intent = new Intent(this,ImportaDaExcel.class);
            intent.putExtra(DGenListino.IDLISTINO,""+idListino);
            startActivityForResult(intent, IMPORT_DA_EXCEL);
        }

        if (item.getItemId() == R.id.action__delete)
        {
            dialogConfermaCancellazione();
        }
        return super.onOptionsItemSelected(item);
    }

    //-------------------- per i ritorni--------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both returns only reload the item list. The result code and data are ignored, so a
        // cancelled child screen also triggers a reload.
        switch(requestCode) {
            case IMPORT_DA_EXCEL:
                refreshList();
                break;
            case 222:
                Log.i("ADD LISTINo","ON ACTICITY RESULT EDIT___________________-");
                refreshList();//ritorno dall'edit item listino
                break;

      }
    }

    /**
     * Compares name, description, currency, the valid flag and the three discounts with the values
     * last loaded or saved.
     */
    public boolean controllaModificaListino()
    {
        // The else-if chain stops at the first field that differs. Discounts are compared as
        // floats after the same division that saveListino uses; for example, a field holding 10
        // gives 10 / 100 = 0.1f, which is then compared with the stored fraction.
        boolean result=false;
        if(!edtName.getText().toString().equals(listino.getNomeListino()))
            result=true;
        else if(!edtDescrizione.getText().toString().equals(listino.getDescrizioneEstesaListino()))
            result=true;
        else  if(!edtValuta.getText().toString().equals(listino.getValutaListino()))
           result=true;
        else  if(chkValido.isChecked()!=listino.isListinoValido())
            result=true;
        else  if((float)DGenListino.StringToDoubleNotTrim(edtSc1.getText().toString())/100.0f!=listino.getSconto1())
            result=true;
        else  if((float)DGenListino.StringToDoubleNotTrim(edtSc2.getText().toString())/100.0f!=listino.getSconto2())
            result=true;
        else  if((float)DGenListino.StringToDoubleNotTrim(edtSc3.getText().toString())/100.0f!=listino.getSconto3())
            result=true;
        return result;
    }


    /**
     * Deletes the record with the current id and signals the database change through DGenListino;
     * closing the screen is left to the caller.
     */
    public void eliminaListino()
    {
        DataSourceListino mData=new DataSourceListino(getApplicationContext());
        mData.open();
        mData.deleteListino(idListino);
        DGenListino.databaseAggiornatoListino(getApplicationContext());
        mData.close();
    }


    public void  dialogConfermaCancellazione()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled from outside its buttons. Confirming deletes the record
        // and closes the screen; cancelling returns to editing.
        builder.setMessage(getResources().getString(R.string.confermaEliminazione))
                .setTitle(getString(R.string.attenzione))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.gok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                               eliminaListino();
                               finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.gcancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void  dialogConfermaModifica()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Confirming saves and then finishes. Cancelling discards the edits and also finishes, so
        // either button leaves the screen.
        builder.setMessage(getResources().getString(R.string.confermaNosalvataggio))
                .setTitle(getString(R.string.attenzione))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.gok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                saveListino();
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.gcancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onBackPressed()
    {
        // The shared DGenListino.listinoModicato flag is checked first; if it is not set, the
        // header fields are compared with listino.
        if(DGenListino.listinoModicato)
            dialogConfermaModifica();
        else
     if(controllaModificaListino())
         dialogConfermaModifica();
         else
       super.onBackPressed();
    }

    @Override
    protected void onPause()
    {
        // DSyngGen.caricaDBDropbox runs on every pause, including when a child screen such as item
        // editing or import is opened.
        DSyngGen.caricaDBDropbox(this);
        super.onPause();
    }

    public void dialogDuplicalistino()
    {
        AlertDialog.Builder dialogEdit = new AlertDialog.Builder(this);
        dialogEdit.setTitle(getString(R.string.duplicaListino));
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogAttivita = inflater.inflate(R.layout.dialog_nuovo_listino,null);
        dialogEdit.setView(dialogAttivita);
        final EditText edtNome = (EditText) dialogAttivita.findViewById(R.id.edtNomeListino);
        // Proposes the current name with "(1)" appended as the copy's name, so "Base" becomes
        // "Base(1)".
        edtNome.setText(listino.getNomeListino()+"(1)");

        dialogEdit.setNegativeButton(getResources().getString(R.string.gcancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogEdit.setPositiveButton(getResources().getString(R.string.duplica), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // DGenListino.duplicaListino returns the copy's id, which becomes idListino, so
                // from here on saves, deletions, searches and child screens all work on the copy.
                // Only the name in listino is updated; its other fields keep the original's
                // values.
                idListino= DGenListino.duplicaListino(getApplicationContext(),idListino,edtNome.getText().toString());
                listino.setNomeListino(edtNome.getText().toString());
                dialog.dismiss();
                refreshList();
                mostraListino();

            }
        });
        dialogEdit.show();
    }

}
