/*
 * Backs a list of order lines (DettagliOrdini) in which each row shows an item with its quantity,
 * three discounts and totals, and lets the user edit them in place. getView builds or reuses a
 * row, fills it from the item and wires its buttons and fields. The plus/minus buttons and the
 * input dialog in dialogInserimentoValore pass new values to aggiornadatoAdapter, which writes
 * them into the shared data list, recomputes the totals through DGenListino and marks the row as
 * modified. aggiungiItemOrdine copies a row with duplicaDettagli into the global
 * DGenOrdini.eleOrdini list and marks it as saved. Row state that must survive view recycling,
 * such as detail visibility and the modified flag, lives in the DettagliOrdini items rather than
 * in the views.
 */
package it.drd.ordinipreventivi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.drd.genclienti.DettagliOrdini;
import it.drd.listinogestione.DGenListino;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public class AggiungiItemOrdineAdapter extends ArrayAdapter<DettagliOrdini> {
    int layoutResourceId;
    Context context;
    /**
     * Same list handed to ArrayAdapter, so items changed through data.get(position) are the ones
     * getItem returns and renders on the next bind.
     */
    List<DettagliOrdini> data = null;

    /**
     * Set only while inflating a new row: true in portrait on a non-tablet, where the discount
     * plus/minus buttons are hidden. A recycled row keeps whatever buttons its inflation left.
     */
    boolean bottoniNascosti=false;


    public AggiungiItemOrdineAdapter(Context context, int layoutResourceId,
                                     List<DettagliOrdini> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;


    }




    /**
     * Binds the item at position to a row, reusing row when one is given. All listeners are set
     * again on every bind so that they capture the current position, item and holder rather than
     * those of an earlier binding.
     */
    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        ViewHolderItemOrdine holder;
        final View rowT;
        // A new row is inflated only when there is none to recycle. The layout depends on
        // orientation and screen size, and the holder caches the looked-up views in the row's tag
        // so later binds skip findViewById.
        if(row == null)
        {


                    holder = new ViewHolderItemOrdine();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (DGenListino.portrait) {

                        if(DGenListino.isTablet(context)){
                            bottoniNascosti=false;
                        }else{
                            bottoniNascosti=true;
                        }


                        row = inflater.inflate(R.layout.item_listino_adapter_inserimento, parent, false);
                    } else {
                        bottoniNascosti=false;
                        // Landscape uses the wide layout when DGenListino.dimensioniSchermo
                        // reports more than 9, and the smaller layout otherwise.
                        if (DGenListino.dimensioniSchermo(context) > 9) {
                            row = inflater.inflate(R.layout.item_listino_adapter_inserimento_landscape, parent, false);
                        } else
                            row = inflater.inflate(R.layout.item_listino_adapter_inserimento_landscape7, parent, false);
                    }

                    holder.htxtCodice = (TextView) row.findViewById(R.id.txtCodice);
                    holder.htxtNome = (TextView) row.findViewById(R.id.txtname);
                    holder.htxtDescrizione = (TextView) row.findViewById(R.id.txtDescrizione);
                    holder.htxtValuta = (TextView) row.findViewById(R.id.txtvaluta);
                    holder.htxtValutaTotale =  (TextView)row.findViewById(R.id.txtValutaTotale);
                    holder.htxtValutaTotaleIvato =  (TextView)row.findViewById(R.id.txtvalutaTotaleIvato);
                    holder.htxtImporto = (TextView) row.findViewById(R.id.txtvaloreUnitario);
                    holder.htxtFamiglia = (TextView) row.findViewById(R.id.txtfamiglia);
                    holder.htxtSottoFamiglia = (TextView) row.findViewById(R.id.txtsottofamilia);
                    holder.htxtUnitaDiMisura = (TextView) row.findViewById(R.id.txtUnitaDi);
                    holder.lblPrice = (TextView) row.findViewById(R.id.textView777);
                    // These two labels are looked up with ids from the listinogestione module's R
                    // class, not this app's.
                    holder.lblFamilia = (TextView) row.findViewById(it.drd.listinogestione.R.id.textView8);
                    holder.lblSottFamili0 = (TextView) row.findViewById(it.drd.listinogestione.R.id.textView12);




                    holder.htxtIva = (TextView) row.findViewById(R.id.txtIva);
                    holder.bttAdd = (ImageButton) row.findViewById(R.id.bttAdd);
                    holder.bttDetails = (ImageButton) row.findViewById(R.id.bttdetails);
                    holder.bttShow = (ImageButton) row.findViewById(R.id.bttShow);
                    holder.bttInfo = (ImageButton) row.findViewById(R.id.bttinfo);

                    holder.hedtQuantita = (TextView) row.findViewById(R.id.edtQuantita);

                    holder.hedtsconto1 = (TextView) row.findViewById(R.id.edtSconto1);
                    holder.hedtsconto2 = (TextView) row.findViewById(R.id.edtsconto2);
                    holder.hedtsconto3 = (TextView) row.findViewById(R.id.edtsconto3);

                    holder.hedtTotale = (TextView) row.findViewById(R.id.edtTotale);
                    holder.hedtTotaleIvato = (TextView) row.findViewById(R.id.edtTotaleIvato);

                    holder.htxtListino = (TextView) row.findViewById(R.id.txtlistino);

                    holder.bttQuantitaPiu = (ImageButton) row.findViewById(R.id.bttAddQuantita);
                    holder.bttQuantitaMeno = (ImageButton) row.findViewById(R.id.bttMenoQuantita);

                    holder.bttSconto1Piu = (ImageButton) row.findViewById(R.id.bttAdd1);
                    holder.bttSconto1Meno = (ImageButton) row.findViewById(R.id.bttMeno1);

                    holder.bttSconto2Piu = (ImageButton) row.findViewById(R.id.bttAdd2);
                    holder.bttSconto2Meno = (ImageButton) row.findViewById(R.id.bttMeno2);

                    holder.bttSconto3Piu = (ImageButton) row.findViewById(R.id.bttAdd3);
                    holder.bttSconto3Meno = (ImageButton) row.findViewById(R.id.bttMeno3);

                    holder.llsconti = (LinearLayout) row.findViewById(R.id.llsconti);
                    holder.lltotali = (LinearLayout) row.findViewById(R.id.lltotali);
                    if(bottoniNascosti){
                        nascondiBottoni(holder);
                    }


            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolderItemOrdine) row.getTag();

        }
        // Detail visibility comes from the item's dettaglioVisibile flag, where 0 hides. A
        // recycled row therefore shows the state of its new item, not of the item it showed
        // before.
        final DettagliOrdini itemSelezionato = getItem(position);
        int visi = View.VISIBLE;
        if (itemSelezionato.getDettaglioVisibile()==0) {
            visi = View.GONE;
        }



        showDetails(holder,visi);
        // Final copy of the holder so the listeners below can reach the row's views.
        final ViewHolderItemOrdine ordine=holder;

        holder.bttShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toggle flips the flag in the data list and calls notifyDataSetChanged, so
                // the list redraws and getView reapplies the stored state to whichever row shows
                // this item.
                if (itemSelezionato.getDettaglioVisibile()==0) {
                    showDetails(ordine,View.VISIBLE);
                    data.get(position).setDettaglioVisibile(1);
                    notifyDataSetChanged();
                } else {
                    showDetails(ordine,View.GONE);
                    data.get(position).setDettaglioVisibile(0);
                    notifyDataSetChanged();
                }

            }
        });

        // Final reference to the row so listeners can recolor it after an edit.
        rowT = row;

        // Even positions take one stripe color and odd positions the other: position 3 has its
        // lowest bit set and gets offertaDettaglio2. A modified flag of 1 (edited) or 2 (added to
        // the order) then overrides the stripe.
        if ((position & 1) == 0) {
            row.setBackgroundResource(R.color.offertaDettaglio1);
        } else {
            row.setBackgroundResource(R.color.offertaDettaglio2);
        }
        if(data.get(position).getItemModificato()==1){
            row.setBackgroundResource(R.color.itemModificato);
        }else if(data.get(position).getItemModificato()==2){
            row.setBackgroundResource(R.color.itemSalvato);
        }


        holder.htxtCodice.setText(itemSelezionato.getCodiceItem());
        holder.htxtNome.setText(itemSelezionato.getNomeItem());
        holder.htxtDescrizione.setText(itemSelezionato.getDescrizioneEstesa());
        // Unit price uses the app-wide decimal count, and all three currency labels show the same
        // global currency.
        holder.htxtImporto.setText(DGen.DoubleToString(itemSelezionato.getImportoUnitario(),DGenListino.numeroDecimali));
        holder.htxtValuta.setText(DGenListino.valuta);
        holder.htxtValutaTotale.setText(DGenListino.valuta);
        holder.htxtValutaTotaleIvato.setText(DGenListino.valuta);
        holder.htxtUnitaDiMisura.setText(itemSelezionato.getUnitaDiMisura());
        holder.htxtIva.setText(DGenListino.stampaPercentuale(itemSelezionato.getIVA(),0));
        holder.htxtFamiglia.setText(itemSelezionato.getFamiglia());
        holder.htxtSottoFamiglia.setText(itemSelezionato.getSottoFamiglia());


        // The quantity shown is the largest of stored quantity, minimum quantity and pack size:
        // stored 0, minimum 5 and pack 12 show 12. Only the text changes; the stored quantity
        // stays as it is until an edit writes it.
        double quantita = itemSelezionato.getQuantita() > itemSelezionato.getQuantitaminima() ? itemSelezionato.getQuantita() : itemSelezionato.getQuantitaminima();

        if (itemSelezionato.getConfezione() > quantita) {
            quantita = itemSelezionato.getConfezione();
        }
        // Decimal places follow the value itself, and a zero quantity is forced to 0 decimals.
        int numeroDecimali = DGenListino.getNumberDecimali(BigDecimal.valueOf(quantita));
        if(quantita==0){
            numeroDecimali=0;
        }
        holder.hedtQuantita.setText(DGen.DoubleToString(quantita, numeroDecimali));


        // Discount and total panels open only when the stored quantity is positive, which can
        // differ from the quantity just displayed.
        mostraTotaliInlayout(itemSelezionato.getQuantita() >0,holder);

        // Discounts are kept as fractions and shown as percentages: 0.15 appears as 15, with the
        // decimal count chosen by getNumberoDecimaliMax2.
        holder.hedtsconto1.setText(DGen.DoubleToString(itemSelezionato.getSconto1() * 100, DGenListino.getNumberoDecimaliMax2(itemSelezionato.getSconto1())));
        holder.hedtsconto2.setText(DGen.DoubleToString(itemSelezionato.getSconto2() * 100, DGenListino.getNumberoDecimaliMax2(itemSelezionato.getSconto2())));
        holder.hedtsconto3.setText(DGen.DoubleToString(itemSelezionato.getSconto3() * 100, DGenListino.getNumberoDecimaliMax2(itemSelezionato.getSconto3())));




        // Totals are recomputed from the item on every bind with the stored quantity and
        // discounts, and the taxed total is derived from the untaxed one with the item's VAT.
        float totale = DGenListino.calcolaTotale(itemSelezionato.getImportoUnitario(), itemSelezionato.getQuantita(),
                itemSelezionato.getSconto1(), itemSelezionato.getSconto2(), itemSelezionato.getSconto3());
        holder.hedtTotale.setText(DGen.DoubleToString(totale, DGenListino.numeroDecimali));
        holder.hedtTotaleIvato.setText(DGen.DoubleToString(DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA()), DGenListino.numeroDecimali));

        holder.htxtListino.setText(itemSelezionato.getNomeListino());


        holder.bttQuantitaPiu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The step is the pack size when above 1, else 1, truncated to int: text 2 with
                // pack 6 becomes 8.0. The new value goes straight into the field and into the
                // model through aggiornadatoAdapter, which also refreshes the totals.
                float valore = (float) DGen.StringToDoubleNotTrim(ordine.hedtQuantita.getText().toString());
                int quantitaAggiungiungere = (int) (itemSelezionato.getConfezione() > 1 ? itemSelezionato.getConfezione() : 1);

                ordine.hedtQuantita.setText("" + (quantitaAggiungiungere + valore));
                aggiornadatoAdapter(valore + quantitaAggiungiungere, ordine.hedtQuantita, ordine, position, rowT);

            }
        });
        holder.bttQuantitaMeno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = (float) DGen.StringToDoubleNotTrim(ordine.hedtQuantita.getText().toString());
                // Only a positive value is decreased, and the result stops at 0: 1 with a step
                // of 6 gives 0.
                if (valore > 0) {
                    int quantitaAggiungiungere = (int) (itemSelezionato.getConfezione() > 1 ? itemSelezionato.getConfezione() : 1);
                    float nuovaQuantita = Math.max(0, valore - quantitaAggiungiungere);
                    ordine.hedtQuantita.setText("" + nuovaQuantita);
                    aggiornadatoAdapter(nuovaQuantita, ordine.hedtQuantita, ordine, position, rowT);
                }
            }
        });
        holder.bttSconto1Piu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discount buttons move the percentage by one point. aggiornadatoAdapter divides
                // by 100 before storing, so a field raised to 10 stores 0.1.
                float valore = DGenListino.stringToFloatLocale(Locale.getDefault(), ordine.hedtsconto1.getText().toString(), DGenListino.numeroDecimaliScontiQuantita);
                ordine.hedtsconto1.setText("" + (valore + 1));
                aggiornadatoAdapter(valore + 1, ordine.hedtsconto1, ordine, position, rowT);

            }
        });
        holder.bttSconto1Meno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decrease acts only when the parsed percentage is above 0.
                float valore = DGenListino.stringToFloatLocale(Locale.getDefault(), ordine.hedtsconto1.getText().toString(), 4);
                if (valore > 0) {
                    ordine.hedtsconto1.setText("" + (valore - 1));
                    aggiornadatoAdapter(valore - 1, ordine.hedtsconto1, ordine, position, rowT);

                }
            }
        });
        holder.bttSconto2Piu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = DGenListino.stringToFloatLocale(Locale.getDefault(), ordine.hedtsconto2.getText().toString(), DGenListino.numeroDecimaliScontiQuantita);
                ordine.hedtsconto2.setText("" + (valore + 1));
                aggiornadatoAdapter(valore + 1, ordine.hedtsconto2, ordine, position, rowT);


            }
        });
        holder.bttSconto2Meno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = DGenListino.stringToFloatLocale(Locale.getDefault(), ordine.hedtsconto2.getText().toString(), 4);
                if (valore > 0) {
                    ordine.hedtsconto2.setText("" + (valore - 1));
                    aggiornadatoAdapter(valore - 1, ordine.hedtsconto2, ordine, position, rowT);
                }
            }
        });
        holder.bttSconto3Piu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = DGenListino.stringToFloatLocale(Locale.getDefault(), ordine.hedtsconto3.getText().toString(), DGenListino.numeroDecimaliScontiQuantita);
                ordine.hedtsconto3.setText("" + (valore + 1));
                aggiornadatoAdapter(valore + 1, ordine.hedtsconto3, ordine, position, rowT);

            }
        });
        holder.bttSconto3Meno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = DGenListino.stringToFloatLocale(Locale.getDefault(), ordine.hedtsconto3.getText().toString(), 4);
                if (valore > 0) {
                    ordine.hedtsconto3.setText("" + (valore - 1));
                    aggiornadatoAdapter(valore - 1, ordine.hedtsconto3, ordine, position, rowT);

                }
            }
        });

        // Tapping the quantity opens the input dialog; the new value reaches the model only
        // through its OK button.
        holder.hedtQuantita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInserimentoValore(context, ordine.hedtQuantita,  ordine, position, rowT);
            }
        });

        // The watcher from this holder's previous binding is removed before a new one is added;
        // without this a recycled row would pile up watchers tied to older bindings. The new
        // watcher is stored in the holder so the next bind can remove it.
        holder.hedtQuantita.removeTextChangedListener(holder.watcherQuantita);
        holder.hedtQuantita.addTextChangedListener(holder.watcherQuantita = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // On every text change the panels follow the quantity typed so far, parsed with
                // the default locale, and are shown only above 0.
                float quantita = DGenListino.stringToFloatLocale(Locale.getDefault(), ordine.hedtQuantita.getText().toString(), 4);
                boolean mostraTotalii=  (quantita > 0);


                mostraTotaliInlayout(mostraTotalii,ordine);



            }
        });


        // Discount and total fields all open the same dialog; aggiornadatoAdapter tells them apart
        // by which view it is given.
        holder.hedtsconto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInserimentoValore(context,  ordine.hedtsconto1,  ordine, position, rowT);
            }
        });
        holder.hedtsconto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInserimentoValore(context,  ordine.hedtsconto2,  ordine, position, rowT);
            }
        });
        holder.hedtsconto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInserimentoValore(context, ordine.hedtsconto3, ordine, position, rowT);
            }
        });

        holder.hedtTotale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInserimentoValore(context,  ordine.hedtTotale,  ordine, position, rowT);
            }
        });
        holder.hedtTotaleIvato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInserimentoValore(context,  ordine.hedtTotaleIvato,  ordine, position, rowT);
            }
        });

        // Opens item statistics for this customer and item; the position travels with the intent
        // so the result can be matched to the row. The context must be an Activity for the cast
        // and startActivityForResult.
        holder.bttDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,StatisticheArticoloG.class);
                i.putExtra("idCliente", itemSelezionato.getIdCliente());
                i.putExtra("idArticolo", itemSelezionato.getIdItem());
                i.putExtra("posizione",position);

                ((Activity)context).startActivityForResult(i, DGenOrdini.STATISTICHEITEM);
            }
        });

        holder.bttInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostraInfo(itemSelezionato);
            }
        });

        holder.bttAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aggiungiItemOrdine(position,rowT);
            }
        });



        return row;
    }



/**
 * Adds a copy of the row to the global DGenOrdini.eleOrdini list only when orders are unlocked and
 * the row's quantity is positive. A locked state opens the unlock dialog and a zero quantity shows
 * a toast. Working on a copy keeps later edits in this row from changing the line already added;
 * offertaModificata and flag 2 record the change and give the row the saved color.
 */
public void aggiungiItemOrdine(int posizione, View row){
    if(DGenOrdini.isOrdinisbloccati(context)) {
        // The test reads the stored quantity, not the text shown, so a row that only displays its
        // pack size and was never edited counts as zero.
        if(data.get(posizione).getQuantita()>0){
            DettagliOrdini dett=new DettagliOrdini();
            dett=duplicaDettagli(data.get(posizione));
            DGenOrdini.eleOrdini.add(dett);
            DGenOrdini.offertaModificata = true;
            data.get(posizione).setItemModificato(2);
            row.setBackgroundResource(R.color.itemSalvato);
            Toast.makeText(context, context.getString(it.drd.listinogestione.R.string.itemadded), Toast.LENGTH_LONG).show();
            Log.i("AGGIUNGI ITEM ADAPTER", "" + DGenOrdini.eleOrdini);
        }else{
            Toast toast = Toast.makeText(context,context.getString(it.drd.listinogestione.R.string.itemAZero), Toast.LENGTH_LONG);
            toast.show();
        }



    }else{
        DGenOrdini.dialogSbloccaOrdini(context);
    }
}

    /**
     * Read-only dialog with the item's pack size and minimum quantity, both printed without
     * decimals; its single button only dismisses it.
     */
    public void mostraInfo(DettagliOrdini item) {


        AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(context);
        dialogedit1.setTitle(context.getString(R.string.info));
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogReferente = inflate.inflate(R.layout.dialog_confenzione_minimo, null);
        dialogedit1.setView(dialogReferente);


        final TextView txtConfezione = (TextView) dialogReferente.findViewById(R.id.txtConfezione);
        final TextView txtQuantitaMin = (TextView) dialogReferente.findViewById(R.id.txtQuantitaMinima);
        txtConfezione.setText(DGen.DoubleToString(item.getConfezione(), 0));
        txtQuantitaMin.setText(DGen.DoubleToString(item.getQuantitaminima(), 0));


        dialogedit1.setPositiveButton(context.getString(R.string.annulla), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });


        dialogedit1.show();


    }



    /**
     * Copies the item field by field into a new DettagliOrdini. Fields not set here, such as pack
     * size and minimum quantity, keep whatever the no-argument constructor gives. Quantity and
     * discounts are copied as they stand, so the order line carries the row's current edits.
     */
    public DettagliOrdini duplicaDettagli(DettagliOrdini dett){
    DettagliOrdini dett1=new DettagliOrdini();
        dett1.setIdDettaglio(dett.getIdDettaglio());
        dett1.setIdOfferta(dett.getIdOfferta());
        dett1.setIdItem(dett.getIdItem());
        dett1.setIdListino(dett.getIdListino());
        dett1.setNomeListino(dett.getNomeListino());

        dett1.setCodiceItem(dett.getCodiceItem());
        dett1.setNomeItem(dett.getNomeItem());

        dett1.setDescrizioneEstesa(dett.getDescrizioneEstesa());
        dett1.setValuta(dett.getValuta());


        dett1.setImportoUnitario(dett.getImportoUnitario());
        dett1.setIVA(dett.getIVA());



            dett1.setQuantita(dett.getQuantita());
            dett1.setSconto1(dett.getSconto1());
            dett1.setSconto2(dett.getSconto2());
            dett1.setSconto3(dett.getSconto3());

        dett1.setDettaglioVisibile(dett.getDettaglioVisibile());
        dett1.setUnitaDiMisura(dett.getUnitaDiMisura());
        dett1.setFamiglia(dett.getFamiglia());
        dett1.setSottoFamiglia(dett.getSottoFamiglia());
        dett1.setItemModificato(dett.getItemModificato());
        dett1.setIdCliente(dett.getIdCliente());
        dett1.setLongTmp1(dett.getLongTmp1());

    return dett1;
}

    /**
     * Shows or hides the discount and totals panels together.
     */
    private void mostraTotaliInlayout(boolean mostraTotali,ViewHolderItemOrdine ordine){
        int visibilityv=mostraTotali ?  View.VISIBLE : View.GONE;
        ordine.llsconti.setVisibility(visibilityv);
        ordine.lltotali.setVisibility(visibilityv);


    }

    /**
     * Hides only the discount plus/minus buttons; the quantity buttons stay. It runs once at
     * inflation, so the hidden state stays with the row through recycling.
     */
    private void nascondiBottoni(ViewHolderItemOrdine holder){

        holder.bttSconto1Meno.setVisibility(View.GONE);
        holder.bttSconto1Piu.setVisibility(View.GONE);

        holder.bttSconto2Meno.setVisibility(View.GONE);
        holder.bttSconto2Piu.setVisibility(View.GONE);

        holder.bttSconto3Meno.setVisibility(View.GONE);
        holder.bttSconto3Piu.setVisibility(View.GONE);
    }


    /**
     * Shows or hides the price list name, family, subfamily and their labels, and swaps the toggle
     * arrow: down while hidden, up while shown.
     */
    public void showDetails(ViewHolderItemOrdine holder, int visibile) {

          holder.htxtListino.setVisibility(visibile);
        holder.htxtFamiglia.setVisibility(visibile);
        holder.htxtSottoFamiglia.setVisibility(visibile);

        holder.lblFamilia.setVisibility(visibile);
        holder.lblSottFamili0.setVisibility(visibile);
        holder.lblPrice.setVisibility(visibile);


        if(visibile==View.GONE){
            holder.bttShow.setImageResource(R.drawable.ic_keyboard_arrow_down_24dp);
        }else{
            holder.bttShow.setImageResource(R.drawable.ic_keyboard_arrow_up_24dp);
        }





    }




    /**
     * Prompts for a new value for edt, prefilled with its current text and fully selected. OK
     * copies the raw text into edt and passes the parsed float to aggiornadatoAdapter; cancel
     * leaves both the field and the model untouched. The keyboard is requested both when the input
     * gains focus and when the dialog shows.
     */
    public void dialogInserimentoValore(final Context context, final TextView edt, final ViewHolderItemOrdine holder, final int posizione, final View rowT) {


        AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(context);

        dialogedit1.setTitle(context.getString(it.drd.listinogestione.R.string.inseriscivalore));
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogAttivita = inflate.inflate(R.layout.input_value, null);
        dialogedit1.setView(dialogAttivita);


        final EditText edtValue = (EditText) dialogAttivita.findViewById(R.id.edtvalue);
        edtValue.setText(edt.getText().toString());
        edtValue.setSelectAllOnFocus(true);
        edtValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        dialogedit1.setNegativeButton(context.getResources().getString(R.string.gcancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                dialog.dismiss();


            }
        });

        dialogedit1.setPositiveButton(context.getResources().getString(R.string.gok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The float is parsed with DGen.StringToDoubleNotTrim, while the field receives
                // the text exactly as typed.
                float value= (float) DGen.StringToDoubleNotTrim(edtValue.getText().toString());
                edt.setText(edtValue.getText().toString());
                aggiornadatoAdapter(value,edt,holder,posizione,rowT);


                dialog.dismiss();


            }
        });
        // The dialog is created instead of shown straight from the builder so the show listener
        // can be attached before it appears.
        final AlertDialog dialog = dialogedit1.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Log.i("DIALOD","DIALOFG________________");
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edtValue, InputMethodManager.SHOW_IMPLICIT);


            }
        });



        dialog.show();



    }






    /**
     * Writes value into the item at posizione according to which view edt is, refreshes the totals
     * in holder and marks the row modified. Views are compared with equals, which View inherits
     * from Object, so this is identity: edt must be one of this holder's own fields to change the
     * model. Discount values arrive as percentages.
     */
    public void aggiornadatoAdapter(float value, TextView edt,ViewHolderItemOrdine holder, int posizione,View rowT){






        if (edt.equals(holder.hedtQuantita)) {
            // Quantity is stored as given; the totals are then recomputed with the item's current
            // discounts and printed in the locale format.
            data.get(posizione).setQuantita(value);

            DettagliOrdini oTmp = data.get(posizione);
            float totale = DGenListino.calcolaTotale(oTmp.getImportoUnitario(), oTmp.getQuantita(),
                    oTmp.getSconto1(), oTmp.getSconto2(), oTmp.getSconto3());
            holder.hedtTotale.setText(DGenListino.stampaNumeroLocale(context,totale,DGenListino.numeroDecimali));
            holder.hedtTotaleIvato.setText(DGenListino.stampaNumeroLocale(context,DGenListino.calcolaTotaleIva(totale, oTmp.getIVA()),DGenListino.numeroDecimali));

        }
        if (edt.equals(holder.hedtsconto1)) {
            // The percentage is stored as a fraction, 12 becoming 0.12, and both totals are
            // reprinted from the updated item.
            data.get(posizione).setSconto1(value / 100);
            DettagliOrdini oTmp = data.get(posizione);
            float totale = DGenListino.calcolaTotale(oTmp.getImportoUnitario(), oTmp.getQuantita(),
                    oTmp.getSconto1(), oTmp.getSconto2(), oTmp.getSconto3());
            holder.hedtTotale.setText(DGenListino.stampaNumeroLocale(context,totale,DGenListino.numeroDecimali));
            holder.hedtTotaleIvato.setText(DGenListino.stampaNumeroLocale(context,DGenListino.calcolaTotaleIva(totale, oTmp.getIVA()),DGenListino.numeroDecimali));
        }
        if (edt.equals(holder.hedtsconto2)) {
            data.get(posizione).setSconto2(value / 100);
            DettagliOrdini oTmp = data.get(posizione);
            float totale = DGenListino.calcolaTotale(oTmp.getImportoUnitario(), oTmp.getQuantita(),
                    oTmp.getSconto1(), oTmp.getSconto2(), oTmp.getSconto3());
            holder.hedtTotale.setText(DGenListino.stampaNumeroLocale(context,totale,DGenListino.numeroDecimali));
            holder.hedtTotaleIvato.setText(DGenListino.stampaNumeroLocale(context,DGenListino.calcolaTotaleIva(totale, oTmp.getIVA()),DGenListino.numeroDecimali));
        }
        if (edt.equals(holder.hedtsconto3)) {
            data.get(posizione).setSconto3(value / 100);
            DettagliOrdini oTmp = data.get(posizione);
            float totale = DGenListino.calcolaTotale(oTmp.getImportoUnitario(), oTmp.getQuantita(),
                    oTmp.getSconto1(), oTmp.getSconto2(), oTmp.getSconto3());
            holder.hedtTotale.setText(DGenListino.stampaNumeroLocale(context,totale,DGenListino.numeroDecimali));
            holder.hedtTotaleIvato.setText(DGenListino.stampaNumeroLocale(context,DGenListino.calcolaTotaleIva(totale, oTmp.getIVA()),DGenListino.numeroDecimali));
        }

        // A typed total is reached by recalculating the last discount in use
        if (edt.equals(holder.hedtTotale)) {
            float valoreIni;
            float importounitario =data.get(posizione).getImportoUnitario();
            float quantita = data.get(posizione).getQuantita();
            float sconto1 = data.get(posizione).getSconto1();
            sconto1=sconto1*100;
            float sconto2 =data.get(posizione).getSconto2();
            sconto2=sconto2*100;
            float sconto3 = data.get(posizione).getSconto3();
            sconto3 = sconto3 * 100;
            float valoreFin = value;

            // The last discount above zero, tested from the third down, is solved against the
            // total with that discount removed: a base of 200 and a typed 150 give 1 - 150/200 =
            // 0.25. With no discount set, the first one is solved against the undiscounted total.
            // Only the taxed total is reprinted, since the dialog already put the typed text in
            // this field.
            if (sconto3 > 0) {
                valoreIni = DGenListino.calcolaTotale(importounitario, quantita, data.get(posizione).getSconto1(), data.get(posizione).getSconto2(), 0);
                float nuovosconto3 = 1 - (valoreFin / valoreIni);
                data.get(posizione).setSconto3(nuovosconto3);
                holder.hedtTotaleIvato.setText(DGenListino.stampaNumeroLocale(context,DGenListino.calcolaTotaleIva(valoreFin, data.get(posizione).getIVA()),DGenListino.numeroDecimali));
            } else if (sconto2 > 0) {
                valoreIni = DGenListino.calcolaTotale(importounitario, quantita, data.get(posizione).getSconto1(), 0, 0);
                float nuovosconto2 = 1 - (valoreFin / valoreIni);
                data.get(posizione).setSconto2(nuovosconto2);
                holder.hedtTotaleIvato.setText(DGenListino.stampaNumeroLocale(context,DGenListino.calcolaTotaleIva(valoreFin, data.get(posizione).getIVA()),DGenListino.numeroDecimali));

            } else {
                valoreIni = DGenListino.calcolaTotale(importounitario, quantita, 0, 0, 0);
                float nuovosconto1 = 1 - (valoreFin / valoreIni);
                data.get(posizione).setSconto1(nuovosconto1);
                holder.hedtTotaleIvato.setText(DGenListino.stampaNumeroLocale(context,DGenListino.calcolaTotaleIva(valoreFin, data.get(posizione).getIVA()),DGenListino.numeroDecimali));
            }


        }

        // A typed taxed total is first brought back to an untaxed value: VAT 0.22 and a typed 122
        // give 122 / 1.22 = 100. The same discount is then solved as for the plain total, and both
        // totals are reprinted in the locale format.
        if (edt.equals(holder.hedtTotaleIvato)) {
            float valoreIni;
            float importounitario =data.get(posizione).getImportoUnitario();
            float quantita = data.get(posizione).getQuantita();
            float sconto1 = data.get(posizione).getSconto1();
            // Dividing by 100 keeps the sign, so the tests below pick the same discount as the
            // untaxed branch does.
            sconto1=sconto1/100;
            float sconto2 =data.get(posizione).getSconto2();
            sconto2=sconto2/100;
            float sconto3 = data.get(posizione).getSconto3();
            sconto3 = sconto3 / 100;
            float valoreFin = value / (data.get(posizione).getIVA() + 1);


            if (sconto3 > 0) {
                valoreIni = DGenListino.calcolaTotale(importounitario, quantita, data.get(posizione).getSconto1(), data.get(posizione).getSconto2(), 0);
                float nuovosconto3 = 1 - (valoreFin / valoreIni);
                data.get(posizione).setSconto3(nuovosconto3);
                holder.hedtTotale.setText(DGenListino.stampaNumeroLocale(context,valoreFin,DGenListino.numeroDecimali));
                holder.hedtTotaleIvato.setText(DGenListino.stampaNumeroLocale(context,value,DGenListino.numeroDecimali));
            } else if (sconto2 > 0) {
                valoreIni = DGenListino.calcolaTotale(importounitario, quantita, data.get(posizione).getSconto1(), 0, 0);
                float nuovosconto2 = 1 - (valoreFin / valoreIni);
                data.get(posizione).setSconto2(nuovosconto2);
                holder.hedtTotale.setText(DGenListino.stampaNumeroLocale(context,valoreFin,DGenListino.numeroDecimali));
                holder.hedtTotaleIvato.setText(DGenListino.stampaNumeroLocale(context,value,DGenListino.numeroDecimali));

            } else {
                valoreIni = DGenListino.calcolaTotale(importounitario, quantita, 0, 0, 0);
                float nuovosconto1 = 1 - (valoreFin / valoreIni);
                data.get(posizione).setSconto1(nuovosconto1);
                holder.hedtTotale.setText(DGenListino.stampaNumeroLocale(context,valoreFin,DGenListino.numeroDecimali));
                holder.hedtTotaleIvato.setText(DGenListino.stampaNumeroLocale(context,value,DGenListino.numeroDecimali));

            }


        }

                // Every call ends here with flag 1 and the modified color, even when edt matched
                // none of the branches.
                data.get(posizione).setItemModificato(1);
                rowT.setBackgroundResource(R.color.itemModificato);


    }

    /**
     * Caches a row's views in its tag. watcherQuantita holds the quantity watcher currently
     * attached so that getView can remove it on the next bind.
     */
    class ViewHolderItemOrdine {
        public TextView htxtCodice;
        public TextView htxtNome;
        public TextView htxtDescrizione;
        public TextView htxtListino;
        public TextView htxtValuta;
        public TextView htxtValutaTotale;
        public TextView htxtValutaTotaleIvato;
        public TextView hedtTotale;
        public TextView hedtTotaleIvato;
        public TextView htxtImporto;
        public TextView htxtFamiglia;
        public TextView htxtSottoFamiglia;
        public TextView htxtUnitaDiMisura;
        public TextView htxtIva;

        public TextView hedtsconto1;
        public TextView hedtsconto2;
        public TextView hedtsconto3;

        public TextView hedtQuantita;
        public TextView lblPrice;
        public TextView lblFamilia;
        public TextView lblSottFamili0;


        public ImageButton  bttAdd;
        public ImageButton  bttDetails;
        public ImageButton  bttShow;
        public ImageButton  bttInfo;
        public ImageButton bttQuantitaPiu;
        public ImageButton bttQuantitaMeno;
        public ImageButton bttSconto1Piu;
        public ImageButton bttSconto1Meno;
        public ImageButton bttSconto2Piu;
        public ImageButton bttSconto2Meno;
        public ImageButton bttSconto3Piu;
        public ImageButton bttSconto3Meno;

        public LinearLayout llsconti;
        public LinearLayout lltotali;
        public TextWatcher watcherQuantita;
    }
}
