/*
 * Edits the header of the current offer, kept in the static DGenOrdini.datiFinaziariOrdine.
 * onCreate picks its source: the saved header row when DGenOrdini.idOfferta is positive and a row
 * exists, otherwise a fresh copy of the customer's financial data. onCreateView fills the fields
 * from that object before it attaches the listeners. After that, every edit, the checkbox and the
 * import button write straight into the static object, so it always matches the screen.
 */
package it.drd.ordinipreventivi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import it.drd.genclienti.DatiFinanziari;
import it.drd.genclienti.mydbhelper;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

/**
 * Scheda testata dell'ordine: numero e data del documento e i dati finanziari dell'offerta
 * (partita IVA, codice fiscale, pagamento, fatturazione, banca, IBAN, note, invio per mail).
 * Crea o carica lo statico DGenOrdini.datiFinaziariOrdine, che il salvataggio dell'offerta
 * (OrdiniPreventiviMain) e il PDF usano: per un'offerta salvata e' la testata salvata (tabella
 * testate, idCliente = id dell'offerta), altrimenti una copia dei dati finanziari del cliente.
 * Ogni modifica scrive nello statico e segna DGenOrdini.offertaModificata.
 */
public class Ordini2Testata extends Fragment {

    public TextView txtNumero, txtData;
    public EditText edtPiva, edtCF, edtPagamento, edtFatturazione, edtBanca, edtIban, edtNote;
    public CheckBox chkInvioMail;
    public Button bttImporta;
    /**
     * Customer whose financial data feeds a new header or an import; it stays 0 when the fragment
     * has no arguments.
     */
    public long idCliente;

    public Ordini2Testata() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getLong returns 0 when the key is missing.
            idCliente = getArguments().getLong(DGenOrdini.IDCLIENTE);
        }
        // Sempre ricaricata: lo statico puo' contenere la testata di un ordine aperto prima.
        DatiFinanziari testata = null;
        if (DGenOrdini.idOfferta > 0) {
            // Only a positive offer id can have a saved header, so new offers skip the query.
            testata = leggiTestataOfferta(getActivity(), DGenOrdini.idOfferta);
        }
        if (testata == null) {
            // Covers both a new offer and a saved offer with no header row.
            testata = datiFinanziariCliente(getActivity(), idCliente, DGenOrdini.idOfferta);
        }
        DGenOrdini.datiFinaziariOrdine = testata;
        // The header is never null here, because datiFinanziariCliente always returns an object.
        Log.i("TESTATA", "TESTATA CREATE/" + DGenOrdini.idOfferta + "/" + idCliente + "/" + testata.getIdDatoFiscale());
    }

    /**
     * Testata salvata dell'offerta, o null se l'offerta non ne ha.
     */
    public static DatiFinanziari leggiTestataOfferta(Context context, long idOfferta) {
        DatiFinanziari testata = null;
        mydbhelper helper = new mydbhelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        // The header table stores the offer id in the customer-id column; rows come in ascending
        // id order and only the first is read, so with duplicates the lowest id wins.
        Cursor cursor = db.query(mydbhelper.TABELLA_TESTATAORDINE, null, mydbhelper.DATIFISC_IDCLI + "=?",
                new String[]{String.valueOf(idOfferta)}, null, null, mydbhelper.DATIFISC_IDFIS + " ASC");
        if (cursor.moveToFirst()) {
            // The mail flag is stored as text: "1" or "true" in any case means true, and anything
            // else, including empty, means false.
            String invio = testo(cursor, mydbhelper.DATIFISC_INVIOMAIL);
            testata = new DatiFinanziari(
                    cursor.getLong(cursor.getColumnIndex(mydbhelper.DATIFISC_IDFIS)),
                    idOfferta,
                    testo(cursor, mydbhelper.DATIFISC_CF),
                    testo(cursor, mydbhelper.DATIFISC_PIVA),
                    testo(cursor, mydbhelper.DATIFISC_BANCANOME),
                    testo(cursor, mydbhelper.DATIFISC_IBAN),
                    testo(cursor, mydbhelper.DATIFISC_FATTURAZIONE),
                    testo(cursor, mydbhelper.DATIFISC_PAGAMENTO),
                    cursor.getLong(cursor.getColumnIndex(mydbhelper.DATIFISC_IDPAGAMENTO)),
                    "1".equals(invio) || "true".equalsIgnoreCase(invio),
                    testo(cursor, mydbhelper.DATIFISC_NOTE));
        }
        cursor.close();
        helper.close();
        return testata;
    }

    private static String testo(Cursor cursor, String colonna) {
        int indice = cursor.getColumnIndex(colonna);
        // A missing column (index -1) or an SQL NULL both give an empty string.
        if (indice < 0 || cursor.isNull(indice)) return "";
        return cursor.getString(indice);
    }

    private static String nonNullo(String s) {
        return s == null ? "" : s;
    }

    /**
     * Nuova testata (id -1) per l'offerta idOfferta con i dati finanziari del cliente, vuota se il
     * cliente non ne ha.
     */
    public static DatiFinanziari datiFinanziariCliente(Context context, long idCliente, long idOfferta) {
        DataSource mData = new DataSource(context);
        mData.open();
        DatiFinanziari cliente = mData.getDatiFInaziari(idCliente);
        mData.close();
        if (cliente == null) {
            // Without customer data the header is empty, with payment id -1 and mail sending off.
            return new DatiFinanziari(-1, idOfferta, "", "", "", "", "", "", -1, false, "");
        }
        // Id -1 marks a header that has no row yet; every text passes through nonNullo.
        return new DatiFinanziari(-1, idOfferta, nonNullo(cliente.getCodiceFiscale()), nonNullo(cliente.getpIVA()),
                nonNullo(cliente.getNomeBanca()), nonNullo(cliente.getCodiceIBAN()), nonNullo(cliente.getFatturaioneModalita()),
                nonNullo(cliente.getPagamentoModalita()), cliente.getIdPagamento(), cliente.isInvioMail(), nonNullo(cliente.getNote()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.ordini2testata_dati, container, false);

        txtNumero = (TextView) myFragmentView.findViewById(R.id.testataTxtNumero);
        txtData = (TextView) myFragmentView.findViewById(R.id.testataTxtData);
        edtPiva = (EditText) myFragmentView.findViewById(R.id.edtTestataPiva);
        edtCF = (EditText) myFragmentView.findViewById(R.id.edtTestataCF);
        edtPagamento = (EditText) myFragmentView.findViewById(R.id.edtTestataPagamento);
        edtFatturazione = (EditText) myFragmentView.findViewById(R.id.edtTestataFatturazione);
        edtBanca = (EditText) myFragmentView.findViewById(R.id.edtTestataBanca);
        edtIban = (EditText) myFragmentView.findViewById(R.id.edtTestataIban);
        edtNote = (EditText) myFragmentView.findViewById(R.id.edtTestataNote);
        chkInvioMail = (CheckBox) myFragmentView.findViewById(R.id.chkTestataInvioMail);
        bttImporta = (Button) myFragmentView.findViewById(R.id.testataBttImporta);

        txtNumero.setText("" + DGenOrdini.progressivoOfferta);
        // Today's date is shown unless the offer has a positive document date.
        long dataDocumento = System.currentTimeMillis();
        if (DGenOrdini.offertaOrdine != null && DGenOrdini.offertaOrdine.getpDataDocumento() > 0) {
            dataDocumento = DGenOrdini.offertaOrdine.getpDataDocumento();
        }
        txtData.setText(DGen.restituisciData(getActivity(), dataDocumento, false));

        // I campi si riempiono prima di aggiungere i listener, cosi' non segnano modifiche.
        visualizzaTestata();

        bttImporta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ricopia i dati finanziari del cliente mantenendo l'id della testata salvata
                DatiFinanziari cliente = datiFinanziariCliente(getActivity(), idCliente, DGenOrdini.idOfferta);
                // The import takes the customer's values but keeps the current header id, either
                // the saved row's id or -1, instead of the -1 from datiFinanziariCliente.
                cliente.setIdDatoFiscale(DGenOrdini.datiFinaziariOrdine.getIdDatoFiscale());
                DGenOrdini.datiFinaziariOrdine = cliente;
                // The listeners are already attached, so refilling the fields also writes each
                // value back into the static object.
                visualizzaTestata();
                DGenOrdini.offertaModificata = true;
            }
        });

        // Each Modifica subclass only names the one setter for its field; the shared base marks
        // the offer as modified.
        edtPiva.addTextChangedListener(new Modifica() {
            void aggiorna(String s) { DGenOrdini.datiFinaziariOrdine.setpIVA(s); }
        });
        edtCF.addTextChangedListener(new Modifica() {
            void aggiorna(String s) { DGenOrdini.datiFinaziariOrdine.setCodiceFiscale(s); }
        });
        edtPagamento.addTextChangedListener(new Modifica() {
            void aggiorna(String s) { DGenOrdini.datiFinaziariOrdine.setPagamentoModalita(s); }
        });
        edtFatturazione.addTextChangedListener(new Modifica() {
            void aggiorna(String s) { DGenOrdini.datiFinaziariOrdine.setFatturaioneModalita(s); }
        });
        edtBanca.addTextChangedListener(new Modifica() {
            void aggiorna(String s) { DGenOrdini.datiFinaziariOrdine.setNomeBanca(s); }
        });
        edtIban.addTextChangedListener(new Modifica() {
            void aggiorna(String s) { DGenOrdini.datiFinaziariOrdine.setCodiceIBAN(s); }
        });
        edtNote.addTextChangedListener(new Modifica() {
            void aggiorna(String s) { DGenOrdini.datiFinaziariOrdine.setNote(s); }
        });
        chkInvioMail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox writes its state directly and marks the offer as modified, in the
                // same way as the text fields.
                DGenOrdini.datiFinaziariOrdine.setInvioMail(isChecked);
                DGenOrdini.offertaModificata = true;
            }
        });
        return myFragmentView;
    }

    /**
     * Riempie i campi dallo statico. Usata anche dopo l'importazione: i listener riscrivono gli
     * stessi valori.
     */
    public void visualizzaTestata() {
        // The checkbox listener fires only when setChecked actually changes the state.
        DatiFinanziari dati = DGenOrdini.datiFinaziariOrdine;
        edtPiva.setText(nonNullo(dati.getpIVA()));
        edtCF.setText(nonNullo(dati.getCodiceFiscale()));
        edtPagamento.setText(nonNullo(dati.getPagamentoModalita()));
        edtFatturazione.setText(nonNullo(dati.getFatturaioneModalita()));
        edtBanca.setText(nonNullo(dati.getNomeBanca()));
        edtIban.setText(nonNullo(dati.getCodiceIBAN()));
        edtNote.setText(nonNullo(dati.getNote()));
        chkInvioMail.setChecked(dati.isInvioMail());
    }

    /**
     * Ogni modifica del testo va nello statico e segna l'offerta come modificata.
     */
    abstract static class Modifica implements TextWatcher {
        abstract void aggiorna(String s);

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Runs after every change with the whole field text, including changes made by
            // setText, so an import marks the offer modified even when the values are the same.
            aggiorna(s.toString());
            DGenOrdini.offertaModificata = true;
        }
    }
}
