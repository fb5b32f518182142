/*
 * Shows and edits a single client's financial data in a tab. newInstance stores the client id in
 * the arguments. onCreateView loads that client's record, or builds a blank one with id -1, into
 * the shared datiFinanziari field, and onResume shows it in the text views. The add button opens a
 * dialog prefilled from that field; Save builds a new object, updates or inserts it by id, stores
 * it back in the field and redisplays it.
 */
package it.drd.datifinanziari;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import it.drd.genclienti.DatiFinanziari;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TabFragment10DatiFinanziari#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TabFragment10DatiFinanziari extends Fragment {
    /**
     * bttClose is hidden when DGen.portrait is true; otherwise it pops the back stack.
     */
    FloatingActionButton bttAdd,bttClose;
    private static final String ARG_PARAM1 = "param1";
    private OnFragmentInteractionListener mListener;
    /**
     * Set from the "id" argument in onCreateView.
     */
    long idCliente;
    public TextView txtPiva, txtCF,txtNomeBanca,txtIBAN,txtFatturazione,txtPagamento,txtNote;
    /**
     * The record currently shown; null until onCreateView loads it, and replaced on each save so
     * the next dialog starts from the saved values.
     */
    public DatiFinanziari datiFinanziari = null;

    /**
     * The key "id" must match the getLong("id") call in onCreateView.
     */
    public static TabFragment10DatiFinanziari newInstance(long idCli) {
        TabFragment10DatiFinanziari fragment = new TabFragment10DatiFinanziari();
        Bundle args = new Bundle();
        args.putLong("id",idCli);
        fragment.setArguments(args);
        return fragment;
    }
    public void visualizzaDati(long idCLiente){
        txtPiva.setText("OPPO");
    }
    public TabFragment10DatiFinanziari() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Copies the dialog window's current attributes, sets width and height to WRAP_CONTENT and
     * applies them back.
     */
    private static void doKeepDialog(Dialog dialog){
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

    }



    /**
     * Fields are prefilled from dati. Cancel discards the edits, and Save keeps dati's record id
     * and client id.
     */
    public void dialogAddDatiFinanziari(final DatiFinanziari dati){
        AlertDialog.Builder dialogedit1 =new AlertDialog.Builder(getActivity());
        final AlertDialog dialog = dialogedit1.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogedit1.setTitle(getString(R.string.datifinanziari));
        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogAttivita =inflater1.inflate(R.layout.fragment10_dati_finanziari_dialog,null);
        dialogedit1.setView(dialogAttivita);

        final EditText edtPiva, edtCF, edtNomeBanca, edtiban, edtfatturazione, edtPagamento, edtNote;
        edtPiva=(EditText)dialogAttivita.findViewById(R.id.edtdatiPIVA);
        edtCF=(EditText)dialogAttivita.findViewById(R.id.edtdatiCF);
        edtNomeBanca=(EditText)dialogAttivita.findViewById(R.id.edtdatinomebanca);
        edtiban=(EditText)dialogAttivita.findViewById(R.id.edtdatiiban);
        edtfatturazione=(EditText)dialogAttivita.findViewById(R.id.edtdatifatturazione);
        edtPagamento=(EditText)dialogAttivita.findViewById(R.id.edtdatipagamento);
        edtNote=(EditText)dialogAttivita.findViewById(R.id.edtdatinote);
        edtPiva.setText(dati.getpIVA());
        edtCF.setText(dati.getCodiceFiscale());
        edtNomeBanca.setText(dati.getNomeBanca());
        edtiban.setText(dati.getCodiceIBAN());
        edtPagamento.setText(dati.getPagamentoModalita());
        edtfatturazione.setText(dati.getFatturaioneModalita());
        edtNote.setText(dati.getNote());
        dialogedit1.setNegativeButton(getResources().getString(R.string.annulla), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogedit1.setPositiveButton(getResources().getString(R.string.Salva), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                 // Copying dati's record id means a record that was never saved still has id -1,
                 // which sends it to the insert branch below.
                 datiFinanziari = new DatiFinanziari(dati.getIdDatoFiscale(), dati.getIdCliente(), edtCF.getText().toString(),edtPiva.getText().toString(),
                        edtNomeBanca.getText().toString(), edtiban.getText().toString(),edtfatturazione.getText().toString(),
                        edtPagamento.getText().toString(), -1, false, edtNote.getText().toString());

                DataSource mData = new DataSource(getActivity());
                mData.open();
                // An id of 0 or more means a stored row, which is updated. An id of -1 means an
                // insert; the returned id is stored on the object, so the next save of the same
                // record updates that row.
                if (datiFinanziari.getIdDatoFiscale()>=0){
                    mData.aggiornaDatiFinaziari(datiFinanziari);
                }else{
                    long id = mData.addDatiFinanziori(datiFinanziari);
                    datiFinanziari.setIdDatoFiscale(id);
                }
                DGen.databaseAggiornato(getActivity());
                // The saved object becomes the field's value and is shown at once, without waiting
                // for onResume.
                visualizzaDatiFinanziari(datiFinanziari);
                mData.close();
                dialog.dismiss();
            }
        });

        // show() creates and displays the dialog from the builder; ADJUST_RESIZE on that shown
        // window lets its layout resize when the soft keyboard opens.
        AlertDialog shownDialog = dialogedit1.show();
        shownDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("DATI FINAZIARI0", "DATI/"+getArguments()+"/"+idCliente);
        // The record is reloaded each time the view is created. When the client has no row, a
        // blank record with id -1 for this client is used, so the first Save inserts it.
        if (getArguments() != null) {
            idCliente = getArguments().getLong("id");
            DataSource mDati = new DataSource(getActivity());
            mDati.open();
               datiFinanziari = mDati.getDatiFInaziari(idCliente);
            Log.i("DATI FINAZIARI0", "DATI/"+datiFinanziari+"/"+idCliente);
            if (datiFinanziari==null){
                Log.i("DATI FINAZIARI", "DATI/"+datiFinanziari+"/"+idCliente);
                 datiFinanziari = new DatiFinanziari( -1,  idCliente,  "", "", "", "",
                        "",  "", -1, false, "");
                Log.i("DATI FINAZIARI", "DATI/"+datiFinanziari);
            }
            mDati.close();
        }
        View view = inflater.inflate(R.layout.fragment10_dati_finanziari, container, false);
        txtPiva =(TextView) view.findViewById(R.id.txtdatiPiva);
        txtCF = (TextView) view.findViewById(R.id.txtdatiCF);
        txtNomeBanca = (TextView) view.findViewById(R.id.txtdatinomebanca);
        txtIBAN = (TextView) view.findViewById(R.id.txtdatiiban);
        txtPagamento = (TextView) view.findViewById(R.id.txtdatipagamento);
        txtFatturazione = (TextView) view.findViewById(R.id.txtdatifatturazione);
        txtNote = (TextView) view.findViewById(R.id.txtdatinote);
        bttAdd = (FloatingActionButton)view.findViewById(R.id.bttAddDati);
        bttClose = (FloatingActionButton)view.findViewById(R.id.bttClose);
        bttAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
           // Passes the field's current value, so after a save the dialog edits the latest stored
           // data.
           dialogAddDatiFinanziari(datiFinanziari);
            }
        });
       bttClose = (FloatingActionButton)view.findViewById(R.id.bttClose);

        if (DGen.portrait){
            bttClose.setVisibility(View.GONE);
        }
        bttClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Redraws the text views from the shared field every time the fragment resumes.
        visualizzaDatiFinanziari(datiFinanziari);

    }

    /**
     * The parameter shadows the field, so this shows whatever object is passed in.
     */
    public void visualizzaDatiFinanziari(DatiFinanziari datiFinanziari){
        txtPiva.setText(datiFinanziari.getpIVA());
        txtCF.setText(datiFinanziari.getCodiceFiscale());
        txtNomeBanca.setText(datiFinanziari.getNomeBanca());
        txtIBAN.setText(datiFinanziari.getCodiceIBAN());
        txtPagamento.setText(datiFinanziari.getPagamentoModalita());
        txtFatturazione.setText(datiFinanziari.getFatturaioneModalita());
        txtNote.setText(datiFinanziari.getNote());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Keeps the activity as listener only when it implements the interface; otherwise
            // mListener stays null.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference when the fragment is detached.
        mListener = null;


    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
