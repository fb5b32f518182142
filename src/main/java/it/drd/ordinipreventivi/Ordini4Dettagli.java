/*
 * Shows the current order's lines from the shared DGenOrdini.eleOrdini in a ListView, together
 * with the net and VAT-inclusive totals and a note to print. onCreateView picks a portrait or
 * landscape layout and fills the views. refreshList then builds an adapter whose row layout
 * depends on orientation and tablet flags. The adapter's data-change callback and every return
 * from the add-item screen recompute totals through aggiornaTotali, which also stores the net
 * total as the offer amount. The note dialog edits offertaOrdine's print note and sets
 * DGenOrdini.offertaModificata.
 */
package it.drd.ordinipreventivi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import it.drd.genclienti.DettagliOrdini;
import it.drd.listinogestione.DGenListino;
import it.drd.uuultimatemyplace.R;

import java.util.List;

public class Ordini4Dettagli extends Fragment {

    ImageButton bttAddnote;
    TextView txtNoteDaStamapare;
    ListView list;
    TextView txtTotale;
    TextView TxtTotaleIVato;
    float totale;
    float totlaeIVato;
    Ordini4DettagliAdapter adapter;
    /**
     * Copied from DGenOrdini.idOfferta each time the view is created.
     */
    long idOrdine;

    public Ordini4Dettagli() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        idOrdine=DGenOrdini.idOfferta;
        // The tablet flag is stored in DGenListino, where refreshList reads it to choose the row
        // layout.
        DGenListino.tablet=DGenListino.isTablet(getActivity());
        View myFragmentView ;
        // The layout here comes from isPortraitDrd, while refreshList reads the stored
        // DGenListino.portrait flag.
        if (DGenListino.isPortraitDrd(getActivity()))
        {
            myFragmentView = inflater.inflate(R.layout.ordini4dettagli, container, false);
        } else {
            myFragmentView = inflater.inflate(R.layout.ordini4dettagli_landscape, container, false);
       }

        bttAddnote=(ImageButton)myFragmentView.findViewById(R.id.bttaddnotastamapre);
        txtNoteDaStamapare=(TextView)myFragmentView.findViewById(R.id.txtNotaDaStamapare);
        list=(ListView)myFragmentView.findViewById(R.id.listItemOrdine);

        txtTotale = (TextView) myFragmentView.findViewById(R.id.txtTotaleSenzaIva);
        TxtTotaleIVato=(TextView) myFragmentView.findViewById(R.id.txtTotaleconiva);

        TextView lblIvato=(TextView) myFragmentView.findViewById(R.id.lbloffertafinaleVat);
        TextView lblNonIvato=(TextView) myFragmentView.findViewById(R.id.lbloffertafinalenotVat);
        // Both currency labels show the currency of the last order line, or the default currency
        // when there are no lines.
        lblIvato.setText(ultimaValuta());
        lblNonIvato.setText(ultimaValuta());

        FloatingActionButton bttAddIteem= (FloatingActionButton) myFragmentView.findViewById(R.id.bttAddIteem);

        bttAddIteem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras are passed as strings, "-1" for the line id and "1" for the offer.
                // Request code 333 is not checked on return.
                Intent i = new Intent(getActivity(),AggiungiItemOrdine.class);
                i.putExtra("iditemOrdine", "-1");
                i.putExtra("idOfferta","1");
                startActivityForResult(i, 333);
            }
        });


        //*********LISTENER****+++//
        bttAddnote.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogAggiungiNota();

            }
        });


        // The totals are computed here and again at the end of refreshList, after the adapter is
        // attached.
        txtNoteDaStamapare.setText(DGenOrdini.offertaOrdine.getNotaDaStamapre());
        aggiornaTotali();
        refreshList();
        return myFragmentView;
    }



    /**
     * The list is rebuilt for every request and result code, including a cancelled add, so any
     * change the other screen made to DGenOrdini.eleOrdini shows up.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("ONACITIVTY RESULT ORDINI4DETTAGLI ", "DETTAGLI4_++++" + requestCode+"/"+resultCode);
        refreshList();
    }


    /**
     * A new adapter is made on every call over the shared list object itself. The row layout is
     * item_listino_adapter_ordine7 for portrait tablets, item_listino_adapter_ordine for portrait
     * phones and the landscape layout otherwise.
     */
    public void refreshList() {
        List<DettagliOrdini> eleItem = DGenOrdini.eleOrdini;

        if (DGenListino.portrait) {
            if (DGenListino.tablet)
            {
                adapter = new Ordini4DettagliAdapter(getActivity(),
                        R.layout.item_listino_adapter_ordine7, eleItem);
            } else {
                adapter = new Ordini4DettagliAdapter(getActivity(),
                        R.layout.item_listino_adapter_ordine, eleItem);
            }
        } else {
            adapter = new Ordini4DettagliAdapter(getActivity(),
                    R.layout.item_listino_adapter_ordine_landscape, eleItem);
        }

        //listener sul cambio di un dato
        adapter.setOnDataChangeListener(new Ordini4DettagliAdapter.AggiornaTotali() {
            @Override
            public void OnDataChange() {
                Log.i("ONDATACHENAGE LISTINER","____________");
                // Deleting the last line resets the offer amount; an offer typed without lines
                // keeps its amount, since aggiornaTotali alone does not touch it.
                if (DGenOrdini.eleOrdini.size() <= 0) DGenOrdini.offertaOrdine.setpImportoOfferta(0f);
                aggiornaTotali();
            }
        });


        list.setAdapter(adapter);



        aggiornaTotali();
    }

    /**
     * With an empty list both totals are shown as zero and the offer amount is left as it is.
     */
    public void aggiornaTotali()
    {
        Log.i("ONACITIVTY RESULT REFRESH ", "DETTAGLI4_REFRESH ++++/ " + DGenOrdini.eleOrdini.size());
        // The net and VAT-inclusive sums come from DGenOrdini and are formatted in the locale with
        // DGenListino.numeroDecimali decimals; only the net sum is written to the offer amount.
        if (DGenOrdini.eleOrdini.size() > 0) {

            float totale = DGenOrdini.calcolaTotale(DGenOrdini.eleOrdini);
            txtTotale.setText(DGenListino.stampaNumeroLocale(getActivity(), totale, DGenListino.numeroDecimali));
            float totaleIVato = DGenOrdini.calcolaTotaleIvato(DGenOrdini.eleOrdini);
            TxtTotaleIVato.setText(DGenListino.stampaNumeroLocale(getActivity(), totaleIVato, DGenListino.numeroDecimali));
            DGenOrdini.offertaOrdine.setpImportoOfferta(totale);
            Log.i("ONACITIVTY RESULT REFRESH ", "DETTAGLI4_REFRESH ++++/ " + DGenOrdini.offertaOrdine.getpImportoOfferta());
        } else {
            txtTotale.setText(DGenListino.stampaNumeroLocale(getActivity(), 0f, DGenListino.numeroDecimali));
            TxtTotaleIVato.setText(DGenListino.stampaNumeroLocale(getActivity(), 0f, DGenListino.numeroDecimali));
        }


    }

    /**
     * Returns the currency of the last line, such as index 2 when there are three lines. With an
     * empty list, get(-1) throws, the exception is swallowed, and DGenOrdini.valuta is returned.
     */
    public String ultimaValuta()
    {
        String result =DGenOrdini.valuta;
        try {
            result=DGenOrdini.eleOrdini.get(DGenOrdini.eleOrdini.size() - 1).getValuta();}
        catch (Exception e)
        {}
        return result;
    }


    /**
     * The dialog is prefilled with the current print note. Salva writes the text to the label and
     * to offertaOrdine and marks the offer modified; Annulla leaves everything as it was.
     */
    public void dialogAggiungiNota() {

        final AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(getActivity());

        dialogedit1.setTitle(getString(R.string.notadastampareordine));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogAttivita = inflater.inflate(R.layout.edit_text_dialog_tipologia, null);

        dialogedit1.setView(dialogAttivita);
        final EditText edtNote = (EditText) dialogAttivita.findViewById(R.id.edt_info_dialognome);
        TextView txttitolo = (TextView) dialogAttivita.findViewById(R.id.txtdialognome);
        txttitolo.setText(getString(R.string.coo_nota));
        edtNote.setText(DGenOrdini.offertaOrdine.getNotaDaStamapre());

        dialogedit1.setNegativeButton(getResources().getString(R.string.annulla),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                String nota=edtNote.getText().toString();
                txtNoteDaStamapare.setText(nota);
                DGenOrdini.offertaOrdine.setNotaDaStampare(nota);
                DGenOrdini.offertaModificata=true;

                dialog.dismiss();
            }
        });
        // The dialog is created rather than shown from the builder so its window can be set to
        // resize for the soft keyboard before it appears.
        final AlertDialog dialog = dialogedit1.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();

    }
}
