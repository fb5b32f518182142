/*
 * Shows the lines of an order in a list, one row per DettagliOrdini, and lets the user expand,
 * edit or delete each line. getView inflates a row or reuses one, keeps its widgets in a
 * ViewHolderItemOrdine tag, and fills it with code, price, quantity, three discounts and the
 * totals with and without IVA. The edit button opens dialogModifica. There, quantity, discounts,
 * total and total with IVA are linked by TextWatchers that recompute each other, and one-shot
 * flags stop a programmatic update from echoing back. While the dialog is open, the three working
 * discounts live in the ssconto fields. Confirming an edit or a delete writes to
 * DGenOrdini.eleOrdini, sets DGenOrdini.offertaModificata, refreshes the list and calls the
 * AggiornaTotali listener if one is set.
 */
package it.drd.ordinipreventivi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import it.drd.genclienti.DettagliOrdini;
import it.drd.listinogestione.DGenListino;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * ArrayAdapter over the order lines. Rows are bound in getView, and the edit and delete dialogs
 * are opened from each row's buttons.
 */
public class Ordini4DettagliAdapter extends ArrayAdapter<DettagliOrdini> {

    /**
     * Context used to inflate rows and dialogs, to read strings and to format numbers for the
     * current locale.
     */
    Context context;
    int layoutResourceId;
    /**
     * Working discounts of the line being edited, stored as fractions (0.10 for a field showing
     * 10). dialogModifica seeds them from the item, its watchers update them, and OK writes them
     * back. They hold the values of the most recently opened dialog.
     */
    float ssconto1, ssconto2, ssconto3; // Valori dei vari sconti
    /**
     * The same list handed to the superclass; the expand toggle in getView writes the visibility
     * flag through it by position.
     */
    List<DettagliOrdini> data = null;
    /**
     * Optional callback that stays null until setOnDataChangeListener is called; while it is null,
     * datiModificati does nothing.
     */
    AggiornaTotali aggiornaTotali;

    /**
     * Constructer
     *
     * @param context          Activity
     * @param layoutResourceId Layout da utilizzare
     * @param list             Lista da passare
     */
    public Ordini4DettagliAdapter(Context context, int layoutResourceId, List<DettagliOrdini> list) {
        // ArrayAdapter serves the count and the items from this list, and the log line below calls
        // size() on it, so list must not be null.
        super(context, layoutResourceId, list);
        Log.i("ADAPTER", "ADAPTER0/" + list.size());
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        data = list;
    }

    /**
     * Listener per l'aggiornamento delle tabelle
     *
     * @param onDataChangeListener nuovo listener
     */
    public void setOnDataChangeListener(AggiornaTotali onDataChangeListener) {
        // Replaces any earlier listener; passing null turns notifications off.
        aggiornaTotali = onDataChangeListener;
    }

    /**
     * Tells the owner that a confirmed edit or delete changed the order, so it can refresh its
     * totals.
     */
    private void datiModificati() {
        if (aggiornaTotali != null)  // se lo valorizzo
        {
            aggiornaTotali.OnDataChange(); // Attivo il metodo
        }
    }

    // Viene richiamato per ogni riga da visualizzare, quindi si può andare un pò in protezzioni nella costruzione dei layout
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // When Android can, it passes a row that scrolled off screen as convertView; reusing it
        // skips both the inflation and the findViewById lookups.
        View row = convertView;
        final ViewHolderItemOrdine holder; // holder per i widght dell'activity
        /**
         * Gestione del caching
         *
         * Il concetto dei caching è una delle parti difficile da imparare,
         * Praticamente non sempre quando viene chiamato il getView il layout parte da zero.... cioè stò layout viene ricostruito in base
         * al contenuto che già esiste
         */
        if (row == null) // resetto tutto
        {
            holder = new ViewHolderItemOrdine();
            LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // Row layout choice: a portrait tablet gets the ordine7 layout, a portrait phone gets
            // the plain one, and landscape gets the landscape layout on any device. Every one of
            // them must define all the ids looked up below, because each holder field is used
            // without a null check.
            if (DGenListino.isPortrait(context)) {
                if(DGenListino.isTablet(context))  {
                    row = inflater.inflate(R.layout.item_listino_adapter_ordine7, parent, false);
                } else {
                    row = inflater.inflate(R.layout.item_listino_adapter_ordine, parent, false);
                }
            } else {
                row = inflater.inflate(R.layout.item_listino_adapter_ordine_landscape, parent, false);
            }
            holder.htxtCodice = (TextView) row.findViewById(R.id.txtCodice);
            holder.htxtNome = (TextView) row.findViewById(R.id.txtname);
            holder.htxtValuta = (TextView) row.findViewById(R.id.txtvaluta);
            holder.htxtValutaTotale = (TextView) row.findViewById(R.id.txtValutaTotale); // Valori su tutta la riga o solo a destra
            holder.htxtValutaTotaleIvato = (TextView) row.findViewById(R.id.txtvalutaTotaleIvato);

            holder.htxtImporto = (TextView) row.findViewById(R.id.txtvaloreUnitario);
            holder.htxtFamiglia = (TextView) row.findViewById(R.id.txtfamiglia);
            holder.htxtSottoFamiglia = (TextView) row.findViewById(R.id.txtsottofamilia);
            holder.htxtUnitaDiMisura = (TextView) row.findViewById(R.id.txtUnitaDiMisura);
            // Labels whose visibility showDetails toggles together with the listino, family and
            // subfamily values.
            holder.lblPrice = (TextView) row.findViewById(R.id.textView777);
            // This label id comes from the listinogestione R class, not from the app's own R
            // class.
            holder.lblFamilia = (TextView) row.findViewById(it.drd.listinogestione.R.id.textView8);
            holder.lblSottFamili0 = (TextView) row.findViewById(R.id.textView60);
            holder.htxtIva = (TextView) row.findViewById(R.id.txtIva);
            holder.bttEdit = (ImageButton) row.findViewById(R.id.bttEdit);
            holder.bttDelete = (ImageButton) row.findViewById(R.id.bttDelete);
            holder.bttShow = (ImageButton) row.findViewById(R.id.bttdetails);
            holder.hedtQuantita = (TextView) row.findViewById(R.id.edtQuantita);
            holder.hedtsconto1 = (TextView) row.findViewById(R.id.edtSconto1);
            holder.hedtsconto2 = (TextView) row.findViewById(R.id.edtsconto2);
            holder.hedtsconto3 = (TextView) row.findViewById(R.id.edtsconto3);
            holder.hedtTotale = (TextView) row.findViewById(R.id.edtTotale);
            holder.hedtTotaleIvato = (TextView) row.findViewById(R.id.edtTotaleIvato);
            holder.htxtListino = (TextView) row.findViewById(R.id.txtlistino);
            // The holder is stored on the row, so a recycled row gets it back through getTag
            // without looking the views up again.
            row.setTag(holder);
        } else // altrimenti uso quello esistente ovvero la VIEW esistente
        {
            holder = (ViewHolderItemOrdine) row.getTag();
        }
        // Declared final so the click listeners created below can capture it.
        final DettagliOrdini itemSelezionato = getItem(position); // ricordarsi di renderla final per potervi accedere nelle parti di codice userInterface

        int visi;
        // A stored flag of 0 collapses the detail views, and any other value shows them. The flag
        // is read on every bind, so the expanded state follows the item and not the recycled row.
        if (itemSelezionato.getDettaglioVisibile() == 0) {
            visi = View.GONE;
        } else {
            visi = View.VISIBLE;
        }
        // The stored expansion state is applied first, so a recycled row does not keep the state
        // of the item it showed before.
        showDetails(holder, visi);
        // Listeners are set again on every bind, replacing those of the item the recycled row
        // showed before, so each click acts on this position.
        final ViewHolderItemOrdine ordine = holder;
        holder.bttShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the item's flag, flips it in data at the same position, and
                // calls notifyDataSetChanged so getView redraws the row from the new flag. The
                // direct showDetails call updates the visible row at once.
                if (itemSelezionato.getDettaglioVisibile() == 0) {
                    showDetails(ordine, View.VISIBLE);
                    Ordini4DettagliAdapter.this.data.get(position).setDettaglioVisibile(1);
                    notifyDataSetChanged();
                } else {
                    showDetails(ordine, View.GONE);
                    Ordini4DettagliAdapter.this.data.get(position).setDettaglioVisibile(0);
                    notifyDataSetChanged();
                }
            }
        });
        // Alternating backgrounds chosen by the lowest bit of the position: positions 0, 2, 4 get
        // the first color and 1, 3, 5 get the second.
        if ((position & 1) == 0) {
            row.setBackgroundResource(R.color.offertaDettaglio1);
        } else {
            row.setBackgroundResource(R.color.offertaDettaglio2);
        }
        holder.htxtCodice.setText(itemSelezionato.getCodiceItem());
        holder.htxtNome.setText(itemSelezionato.getNomeItem());
        // The unit price uses the shared decimal count, while the quantity below gets a count
        // worked out from its own value.
        holder.htxtImporto.setText(DGenListino.stampaNumeroLocale(context, itemSelezionato.getImportoUnitario(), DGenListino.numeroDecimali));
        // The currency is shown beside the unit price, the total and the total with IVA.
        holder.htxtValuta.setText(itemSelezionato.getValuta());
        holder.htxtValutaTotale.setText(itemSelezionato.getValuta());
        holder.htxtValutaTotaleIvato.setText(itemSelezionato.getValuta());
        // IVA is printed as a percentage with no decimals.
        holder.htxtIva.setText(DGenListino.stampaPercentuale(itemSelezionato.getIVA(), 0));

        holder.htxtFamiglia.setText(itemSelezionato.getFamiglia());
        holder.htxtSottoFamiglia.setText(itemSelezionato.getSottoFamiglia());
        holder.htxtUnitaDiMisura.setText(itemSelezionato.getUnitaDiMisura());
        int numeroDecimali = DGenListino.getNumberDecimali(BigDecimal.valueOf(itemSelezionato.getQuantita()));
        holder.hedtQuantita.setText(DGenListino.stampaNumeroLocale(context, itemSelezionato.getQuantita(), numeroDecimali));

        // Each discount gets a decimal count from its stored fraction; it falls back to 0 if the
        // call throws.
        int numberDecimalsSconto = 0;
        try {
            numberDecimalsSconto = DGenListino.getNumberDecimali(BigDecimal.valueOf(itemSelezionato.getSconto1()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Caps the count at two decimals: a result of 3 or more is printed with 2.
        if (numberDecimalsSconto > 2) numberDecimalsSconto = 2;

        int numberDecimalsSconto1 = 0;
        try {
            numberDecimalsSconto1 = DGenListino.getNumberDecimali(BigDecimal.valueOf(itemSelezionato.getSconto2()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (numberDecimalsSconto1 > 2) numberDecimalsSconto1 = 2;

        int numberDecimalsSconto2 = 0;
        try {
            numberDecimalsSconto2 = DGenListino.getNumberDecimali(BigDecimal.valueOf(itemSelezionato.getSconto3()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (numberDecimalsSconto2 > 2) numberDecimalsSconto2 = 2;

        // Discounts are stored as fractions and shown as percentages, so a stored 0.15 is printed
        // as 15.
        holder.hedtsconto1.setText(DGenListino.stampaNumeroLocale(context, (itemSelezionato.getSconto1() * 100), numberDecimalsSconto));
        holder.hedtsconto2.setText(DGenListino.stampaNumeroLocale(context, (itemSelezionato.getSconto2() * 100), numberDecimalsSconto1));
        holder.hedtsconto3.setText(DGenListino.stampaNumeroLocale(context, (itemSelezionato.getSconto3() * 100), numberDecimalsSconto2));
        // The row total is computed here from unit price, quantity and the three discounts rather
        // than read from the item, and the total with IVA is derived from it.
        float totale = DGenListino.calcolaTotale(itemSelezionato.getImportoUnitario(), itemSelezionato.getQuantita(), itemSelezionato.getSconto1(), itemSelezionato.getSconto2(), itemSelezionato.getSconto3());
        holder.hedtTotale.setText(DGenListino.stampaNumeroLocale(context, totale, DGenListino.numeroDecimali));
        holder.hedtTotaleIvato.setText(DGenListino.stampaNumeroLocale(context, DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA()), DGenListino.numeroDecimali));
        holder.htxtListino.setText(itemSelezionato.getNomeListino());

        // Both buttons pass the position of this bind; delete removes that index from
        // DGenOrdini.eleOrdini and edit writes back to it.
        holder.bttDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogConfermaCancellazione(Ordini4DettagliAdapter.this.context, position, itemSelezionato);
            }
        });
        holder.bttEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogModifica(Ordini4DettagliAdapter.this.context, position, itemSelezionato);
            }
        });
        return row;
    }

    /**
     * Opens the edit dialog for one line. Changing the quantity or a discount recomputes both
     * totals, and typing a total back-solves one discount. Nothing is written to the item until
     * OK.
     */
    private void dialogModifica(Context context, final int position, final DettagliOrdini itemSelezionato) {
        // Settaggio delle variabili di ottimizzazione delle modifiche, per evitare il loop di aggiornamento quande una variabile ne necessrariamente aggiorna altre, devo evitare che una chiamata ad altri componenti possano rientrare nel loop

        final boolean[] aggiornaTotale = {true, true}; // true aggiorna i campi, false blocca, usato per modificare i totali, false index 0 per il campo "total", false index 1 per il campo "totaleIvato"
        // Arrays are used so the anonymous watchers can change them. Each flag is a one-shot skip:
        // code sets it to false just before a programmatic setText. The watcher fired by that
        // setText finds it false, sets it back to true, and skips its own recalculation. The four
        // quantity and discount watchers all share the single aggiornaScontiQuantita slot.
        final boolean[] aggiornaScontiQuantita = {true}; // Stessa regola di aggiornaTotale = true  = aggiorna false = blocca gli aggironamneti degli altri campi

        AlertDialog.Builder dialogedit1 = new AlertDialog.Builder(context);
        // This dialog is created to reach a window and read the visible display frame. The dialog
        // actually shown comes from dialogedit1.show() at the end, which gets the resize mode there.
        AlertDialog dialog = dialogedit1.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // Ridimensiona il layout quando appare la tastiera
        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        // Fills displayRectangle with the visible part of the screen; it is used below to size the
        // dialog content.
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        dialogedit1.setTitle(context.getString(it.drd.listinogestione.R.string.inseriscivalore));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogAttivita;
        // Portrait always uses the plain dialog layout; landscape uses the landscape layout only
        // on tablets and the plain one otherwise.
        if (DGenListino.isPortrait(context)) {
            dialogAttivita = inflater.inflate(R.layout.dialog_edit_item_order, null);
        } else {
            if (DGenListino.isTablet(context)) {
                dialogAttivita = inflater.inflate(R.layout.dialog_edit_item_order_landscape, null);
            } else {
                dialogAttivita = inflater.inflate(R.layout.dialog_edit_item_order, null);
            }
        }
        // The content is at least 90% of the visible width; a frame 1080 pixels wide gives 972.
        dialogAttivita.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        dialogedit1.setView(dialogAttivita);
        // Recupero di tutti gli elementi presenti nella view
        TextView txtCodice = (TextView) dialogAttivita.findViewById(R.id.txtCodice);
        TextView txtNome = (TextView) dialogAttivita.findViewById(R.id.txtname);
        TextView txtvaluta = (TextView) dialogAttivita.findViewById(R.id.txtvaluta);
        TextView txtvalutaTotale = (TextView) dialogAttivita.findViewById(R.id.txtValutaTotale);
        TextView txtvalutaTotaleIvato = (TextView) dialogAttivita.findViewById(R.id.txtvalutaTotaleIvato);
        TextView txtImportoUNitario = (TextView) dialogAttivita.findViewById(R.id.txtvaloreUnitario);
        TextView txtIva = (TextView) dialogAttivita.findViewById(R.id.txtIva);
        TextView txtListino = (TextView) dialogAttivita.findViewById(R.id.txtlistino);
        TextView txtFamiglia = (TextView) dialogAttivita.findViewById(R.id.txtfamiglia);
        TextView txtSottoFamiglia = (TextView) dialogAttivita.findViewById(R.id.txtsottofamilia);
        TextView txtUnita = (TextView) dialogAttivita.findViewById(R.id.txtUnita);
        final EditText edtQuantita = (EditText) dialogAttivita.findViewById(R.id.edtQuantita);
        final EditText edtSconto1 = (EditText) dialogAttivita.findViewById(R.id.edtSconto1);
        final EditText edtSconto2 = (EditText) dialogAttivita.findViewById(R.id.edtsconto2);
        final EditText edtSconto3 = (EditText) dialogAttivita.findViewById(R.id.edtsconto3);
        final EditText edtTotale = (EditText) dialogAttivita.findViewById(R.id.edtTotale);
        final EditText edtTotaleIvato = (EditText) dialogAttivita.findViewById(R.id.edtTotaleIvato);
        ImageButton bttAddQuantita, bttMenoQuantita, bttAddsconto1, bttAddsconto2, bttAddsconto3, bttMenoSconto1, bttMenoSconto2, bttMenoSconto3;
        bttAddQuantita = (ImageButton) dialogAttivita.findViewById(R.id.bttAddQuantita);
        bttMenoQuantita = (ImageButton) dialogAttivita.findViewById(R.id.bttMenoQuantita);
        bttAddsconto1 = (ImageButton) dialogAttivita.findViewById(R.id.bttAdd1);
        bttAddsconto2 = (ImageButton) dialogAttivita.findViewById(R.id.bttAdd2);
        bttAddsconto3 = (ImageButton) dialogAttivita.findViewById(R.id.bttAdd3);
        bttMenoSconto1 = (ImageButton) dialogAttivita.findViewById(R.id.bttMeno1);
        bttMenoSconto2 = (ImageButton) dialogAttivita.findViewById(R.id.bttMeno2);
        bttMenoSconto3 = (ImageButton) dialogAttivita.findViewById(R.id.bttMeno3);

        // Valorizzazione iniziale di tutti i campi
        txtvaluta.setText(itemSelezionato.getValuta());
        txtvalutaTotale.setText(itemSelezionato.getValuta());
        txtvalutaTotaleIvato.setText(itemSelezionato.getValuta());
        txtCodice.setText(itemSelezionato.getCodiceItem());
        txtNome.setText(itemSelezionato.getNomeItem());
        // Dialog fields are filled with DGen.DoubleToString and parsed back with DGen's string
        // parsers, so those two must agree on the number format.
        txtImportoUNitario.setText(DGen.DoubleToString(itemSelezionato.getImportoUnitario(), DGenListino.numeroDecimali));
        txtIva.setText(DGenListino.stampaPercentuale(itemSelezionato.getIVA(), DGenListino.numeroDecimaliScontiQuantita));
        Log.i("DIALOG", "DIALOG/" + txtIva + "/" + itemSelezionato.getIVA());
        // Every field is filled before any TextWatcher is attached below, so this first fill
        // triggers no recalculation.
        edtQuantita.setText(DGen.DoubleToString(itemSelezionato.getQuantita(), DGenListino.numeroDecimali));
        // Discounts appear as percentages, so a stored 0.2 is shown as 20.
        edtSconto1.setText(DGen.DoubleToString((itemSelezionato.getSconto1() * 100), DGenListino.numeroDecimali));
        edtSconto2.setText(DGen.DoubleToString((itemSelezionato.getSconto2() * 100), DGenListino.numeroDecimali));
        edtSconto3.setText(DGen.DoubleToString((itemSelezionato.getSconto3() * 100), DGenListino.numeroDecimali));
        // The working discounts start from the item; until OK, the watchers change only these
        // copies.
        ssconto1 = itemSelezionato.getSconto1();
        ssconto2 = itemSelezionato.getSconto2();
        ssconto3 = itemSelezionato.getSconto3();
        txtUnita.setText(itemSelezionato.getUnitaDiMisura());
        // Initial totals use the item's own values, the same way the list row computes them.
        float totale = DGenListino.calcolaTotale(itemSelezionato.getImportoUnitario(), itemSelezionato.getQuantita(), itemSelezionato.getSconto1(), itemSelezionato.getSconto2(), itemSelezionato.getSconto3());
        edtTotale.setText(DGen.DoubleToString(totale, DGenListino.numeroDecimali));
        edtTotaleIvato.setText(DGen.DoubleToString(DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA()), DGenListino.numeroDecimali));
        txtListino.setText(itemSelezionato.getNomeListino());
        txtFamiglia.setText(itemSelezionato.getFamiglia());
        txtSottoFamiglia.setText(itemSelezionato.getSottoFamiglia());
        txtUnita.setText(itemSelezionato.getUnitaDiMisura());

        // settaggio dei LISTENER cioè dei click dei bottoni o dei vari eventi di modifica dei campi
        bttAddQuantita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the quantity by one. The setText fires the quantity watcher, which
                // recomputes both totals.
                float valore = (float) DGen.StringToDoubleNotTrim(edtQuantita.getText().toString());
                edtQuantita.setText(DGen.DoubleToString(valore + 1, DGenListino.numeroDecimali));
            }
        });
        bttMenoQuantita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = (float) DGen.StringToDoubleNotTrim(edtQuantita.getText().toString());
                edtQuantita.setText(DGen.DoubleToString(valore - 1, DGenListino.numeroDecimali));
            }
        });
        bttAddsconto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the percentage by one point. The setText fires the edtSconto1 watcher,
                // which stores the new text as ssconto1 (10 becomes 11, giving 0.11) and
                // recomputes the totals.
                float valore = (float) DGen.StringToDoubleNotTrim(edtSconto1.getText().toString());
                edtSconto1.setText(DGen.DoubleToString(valore + 1, DGenListino.numeroDecimali));
                ssconto1 = ssconto1 + 0;
            }
        });
        bttMenoSconto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = (float) DGen.StringToDoubleNotTrim(edtSconto1.getText().toString());
                edtSconto1.setText(DGen.DoubleToString(valore - 1, DGenListino.numeroDecimali));
                ssconto1 = ssconto1 - 0;
            }
        });
        bttAddsconto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stepping as for the first discount; the edtSconto2 watcher turns the new
                // text into ssconto2.
                float valore = (float) DGen.StringToDoubleNotTrim(edtSconto2.getText().toString());
                edtSconto2.setText(DGen.DoubleToString(valore + 1, DGenListino.numeroDecimali));
                ssconto2 = ssconto2 + 0;
            }
        });
        bttMenoSconto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = (float) DGen.StringToDoubleNotTrim(edtSconto2.getText().toString());
                edtSconto2.setText(DGen.DoubleToString(valore - 1, DGenListino.numeroDecimali));
                ssconto2 = ssconto2 - 0;
            }
        });
        bttAddsconto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stepping as for the first discount; the edtSconto3 watcher turns the new
                // text into ssconto3.
                float valore = (float) DGen.StringToDoubleNotTrim(edtSconto3.getText().toString());
                edtSconto3.setText(DGen.DoubleToString(valore + 1, DGenListino.numeroDecimali));
                ssconto3 = ssconto3 + 0;
            }
        });
        bttMenoSconto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float valore = (float) DGen.StringToDoubleNotTrim(edtSconto3.getText().toString());
                edtSconto3.setText(DGen.DoubleToString(valore - 1, DGenListino.numeroDecimali));
                ssconto3 = ssconto3 - 0;
            }
        });
        edtQuantita.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only when the edit did not come from a total watcher's back-solve. Before
                // it writes both totals, it arms both aggiornaTotale skips, so the total watchers
                // swallow these setText calls instead of back-solving discounts from them.
                if (aggiornaScontiQuantita[0]) {
                    aggiornaTotale[0] = false;
                    aggiornaTotale[1] = false;
                    float valore = itemSelezionato.getImportoUnitario();
                    float quantita = (float) DGen.StringToDouble(edtQuantita.getText().toString());
                    // The discounts come from the ssconto fields, not the text fields. They hold
                    // the latest values stored by the discount watchers or by a back-solve.
                    float totale = DGenListino.calcolaTotale(valore, quantita, ssconto1, ssconto2, ssconto3);
                    float totaleIvato = DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA());
                    edtTotale.setText(DGen.DoubleToString(totale, DGenListino.numeroDecimali));
                    edtTotaleIvato.setText(DGen.DoubleToString(totaleIvato, DGenListino.numeroDecimali));
                } else {
                    // Consumes the skip armed by a total watcher, which re-enables this watcher
                    // and the discount watchers for the next user edit.
                    aggiornaScontiQuantita[0] = true; // Non calcola i totali
                }

            }
        });
        edtSconto1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern as the quantity watcher, except it first stores the field's
                // percentage as a fraction in ssconto1; typing 15 gives 0.15.
                if (aggiornaScontiQuantita[0]) {
                    aggiornaTotale[0] = false;
                    aggiornaTotale[1] = false;
                    float valore = itemSelezionato.getImportoUnitario();
                    float quantita = (float) DGen.StringToDoubleNotTrim(edtQuantita.getText().toString());
                    ssconto1 = (float) DGen.StringToDoubleNotTrim(edtSconto1.getText().toString()) / 100;
                    float totale = DGenListino.calcolaTotale(valore, quantita, ssconto1, ssconto2, ssconto3);
                    float totaleIvato = DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA());
                    edtTotale.setText(DGen.DoubleToString(totale, DGenListino.numeroDecimali));
                    edtTotaleIvato.setText(DGen.DoubleToString(totaleIvato, DGenListino.numeroDecimali));
                } else {
                    aggiornaScontiQuantita[0] = true; // Non calcola i totali
                }
            }
        });
        edtSconto2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same as the first-discount watcher, but it updates ssconto2 from edtSconto2.
                if (aggiornaScontiQuantita[0]) {
                    aggiornaTotale[0] = false;
                    aggiornaTotale[1] = false;
                    float valore = itemSelezionato.getImportoUnitario();
                    float quantita = (float) DGen.StringToDoubleNotTrim(edtQuantita.getText().toString());
                    ssconto2 = (float) DGen.StringToDoubleNotTrim(edtSconto2.getText().toString()) / 100;
                    float totale = DGenListino.calcolaTotale(valore, quantita, ssconto1, ssconto2, ssconto3);
                    float totaleIvato = DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA());
                    edtTotale.setText(DGen.DoubleToString(totale, DGenListino.numeroDecimali));
                    edtTotaleIvato.setText(DGen.DoubleToString(totaleIvato, DGenListino.numeroDecimali));
                } else {
                    aggiornaScontiQuantita[0] = true; // Non calcola i totali
                }
            }
        });
        edtSconto3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same as the first-discount watcher, but it updates ssconto3 from edtSconto3.
                if (aggiornaScontiQuantita[0]) {
                    aggiornaTotale[0] = false;
                    aggiornaTotale[1] = false;
                    float valore = itemSelezionato.getImportoUnitario();
                    float quantita = (float) DGen.StringToDoubleNotTrim(edtQuantita.getText().toString());
                    ssconto3 = (float) DGen.StringToDoubleNotTrim(edtSconto3.getText().toString()) / 100;
                    float totale = DGenListino.calcolaTotale(valore, quantita, ssconto1, ssconto2, ssconto3);
                    float totaleIvato = DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA());
                    edtTotale.setText(DGen.DoubleToString(totale, DGenListino.numeroDecimali));
                    edtTotaleIvato.setText(DGen.DoubleToString(totaleIvato, DGenListino.numeroDecimali));
                } else {
                    aggiornaScontiQuantita[0] = true; // Non calcola i totali
                }
            }
        });
        edtTotale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Un casino!
                // Lavora secondo questa regole, prova differenti soluzioni
                // 1 Sconto3 -> 2 Sconto2 -> Sconto1
                if (aggiornaTotale[0]) {
                    // A typed total is reached by changing a single discount: the third if it is
                    // above zero, otherwise the second, otherwise the first. Any later discounts
                    // on the way are rewritten as 0, and quantity and price are left alone.
                    float valore = itemSelezionato.getImportoUnitario();
                    float quantita = (float) DGen.StringToDoubleNotTrim(edtQuantita.getText().toString());
                    // The typed total becomes valoreFin, the target. valoreIni is the total with
                    // the chosen discount and every later one removed.
                    float totale = (float) DGen.StringToDoubleNotTrim(edtTotale.getText().toString());
                    Log.i("AGGIORNTA TOTALE", "AGGIORNA TOTALE/" + totale);
                    float valoreFin = totale;
                    float valoreIni;
                    if (ssconto3 > 0) {
                        // Arms the skips for the two fields this branch is about to set: the
                        // discount field and the total-with-IVA field.
                        aggiornaScontiQuantita[0] = false;
                        aggiornaTotale[1] = false;
                        valoreIni = DGenListino.calcolaTotale(valore, quantita, ssconto1, ssconto2, 0);
                        // Solves for the discount as 1 - target/base. With a base of 200 and a
                        // typed total of 150, this gives 0.25, shown as 25. A base of 0 leaves the
                        // discount unchanged and avoids dividing by zero.
                        ssconto3 = valoreIni != 0 ? 1 - (valoreFin / valoreIni) : ssconto3;
                        edtSconto3.setText(DGen.DoubleToString(ssconto3 * 100, DGenListino.numeroDecimali));
                        // The total with IVA is derived from the typed total, not recomputed
                        // through the discounts.
                        edtTotaleIvato.setText(DGen.DoubleToString(DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA()), DGenListino.numeroDecimali));
                    } else {
                        // Here ssconto3 is zero or negative. It is reset to 0, and the skip is
                        // armed before its field is rewritten.
                        ssconto3 = 0;
                        aggiornaScontiQuantita[0] = false;
                        edtSconto3.setText(DGen.DoubleToString(ssconto3 * 100, DGenListino.numeroDecimali));
                        // Falls back to the second discount, solved against the total with only
                        // the first discount applied.
                        if (ssconto2 > 0) {
                            aggiornaScontiQuantita[0] = false;
                            aggiornaTotale[1] = false;
                            valoreIni = DGenListino.calcolaTotale(valore, quantita, ssconto1, 0, 0);
                            ssconto2 = valoreIni != 0 ? 1 - (valoreFin / valoreIni) : ssconto2;
                            edtSconto2.setText(DGen.DoubleToString(ssconto2 * 100, DGenListino.numeroDecimali));
                            edtTotaleIvato.setText(DGen.DoubleToString(DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA()), DGenListino.numeroDecimali));
                        } else {
                            ssconto2 = 0;
                            aggiornaScontiQuantita[0] = false;
                            edtSconto2.setText(DGen.DoubleToString(ssconto2 * 100, DGenListino.numeroDecimali));
                            aggiornaScontiQuantita[0] = false;
                            aggiornaTotale[1] = false;
                            // Last case: the first discount, solved against the total with no
                            // discount at all. If the typed total is 80 and the undiscounted total
                            // is 100, ssconto1 becomes 0.2.
                            valoreIni = DGenListino.calcolaTotale(valore, quantita, 0, 0, 0);
                            ssconto1 = valoreIni != 0 ? 1 - (valoreFin / valoreIni) : ssconto1;
                            edtSconto1.setText(DGen.DoubleToString(ssconto1 * 100, DGenListino.numeroDecimali));
                            edtTotaleIvato.setText(DGen.DoubleToString(DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA()), DGenListino.numeroDecimali));
                        }
                    }
                } else {
                    // Consumes the skip armed by the quantity or discount watchers before they
                    // wrote this field.
                    aggiornaTotale[0] = true; // Non calcola i totali
                }
            }
        });

        edtTotaleIvato.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Un casino!
                // Lavora secondo questa regole, prova differenti soluzioni
                // 1 Sconto3 -> 2 Sconto2 -> Sconto1
                if (aggiornaTotale[1]) {
                    float valore = itemSelezionato.getImportoUnitario();
                    float quantita = (float) DGen.StringToDoubleNotTrim(edtQuantita.getText().toString());
                    float totaleIvato = (float) DGen.StringToDoubleNotTrim(edtTotaleIvato.getText().toString());
                    // Removes IVA to get the net target: with getIVA() of 0.22, a typed 122 gives
                    // 100. The rest mirrors the total watcher, but it writes edtTotale instead of
                    // edtTotaleIvato.
                    float totale = totaleIvato / (1 + itemSelezionato.getIVA());
                    float valoreFin = totale;
                    float valoreIni;
                    if (ssconto3 > 0) {
                        aggiornaScontiQuantita[0] = false;
                        // Arms the skip for edtTotale, which this branch rewrites, together with
                        // the skip for the discount field.
                        aggiornaTotale[0] = false;
                        valoreIni = DGenListino.calcolaTotale(valore, quantita, ssconto1, ssconto2, 0);
                        ssconto3 = valoreIni != 0 ? 1 - (valoreFin / valoreIni) : ssconto3;
                        edtSconto3.setText(DGen.DoubleToString(ssconto3 * 100, DGenListino.numeroDecimali));
                        edtTotale.setText(DGen.DoubleToString(totale, DGenListino.numeroDecimali));
                    } else {
                        ssconto3 = 0;
                        aggiornaScontiQuantita[0] = false;
                        edtSconto3.setText(DGen.DoubleToString(ssconto3 * 100, DGenListino.numeroDecimali));
                        if (ssconto2 > 0) {
                            aggiornaScontiQuantita[0] = false;
                            aggiornaTotale[0] = false;
                            valoreIni = DGenListino.calcolaTotale(valore, quantita, ssconto1, 0, 0);
                            ssconto2 = valoreIni != 0 ? 1 - (valoreFin / valoreIni) : ssconto2;
                            edtSconto2.setText(DGen.DoubleToString(ssconto2 * 100, DGenListino.numeroDecimali));
                            edtTotale.setText(DGen.DoubleToString(totale, DGenListino.numeroDecimali));
                        } else {
                            ssconto2 = 0;
                            aggiornaScontiQuantita[0] = false;
                            edtSconto2.setText(DGen.DoubleToString(ssconto2 * 100, DGenListino.numeroDecimali));
                            aggiornaScontiQuantita[0] = false;
                            aggiornaTotale[0] = false;
                            valoreIni = DGenListino.calcolaTotale(valore, quantita, 0, 0, 0);
                            ssconto1 = valoreIni != 0 ? 1 - (valoreFin / valoreIni) : ssconto1;
                            edtSconto1.setText(DGen.DoubleToString(ssconto1 * 100, DGenListino.numeroDecimali));
                            edtTotale.setText(DGen.DoubleToString(totale, DGenListino.numeroDecimali));
                        }
                    }
                } else {
                    // Consumes the skip armed before a programmatic write to this field.
                    aggiornaTotale[1] = true; // Non calcola i totali
                }
            }
        });

        dialogedit1.setNegativeButton(context.getResources().getString(R.string.gcancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel leaves the item untouched. The ssconto fields keep the dialog's values
                // until the next dialog seeds them again.
                dialog.dismiss();
            }
        });

        dialogedit1.setPositiveButton(context.getResources().getString(R.string.gok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK writes the quantity from the field and the three working discounts into the
                // item. Totals are not stored, because the row recomputes them from these values.
                float quantita = (float) DGen.StringToDoubleNotTrim(edtQuantita.getText().toString());
                itemSelezionato.setQuantita(quantita);
                itemSelezionato.setSconto3(ssconto3);
                itemSelezionato.setSconto2(ssconto2);
                itemSelezionato.setSconto1(ssconto1);
                // Puts the edited item back at the row position in DGenOrdini.eleOrdini, then
                // refreshes the list, notifies the listener and marks the offer as modified.
                DGenOrdini.eleOrdini.set(position, itemSelezionato);
                notifyDataSetChanged();
                datiModificati(); // segnala che è stata fatta una modifica
                DGenOrdini.offertaModificata = true;
                dialog.dismiss();
            }
        });

        dialogedit1.show().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Copies the window's current attributes and changes only width and height to wrap content.
     * The dialog must already have a window, since getWindow() is dereferenced directly.
     */
    public static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Shows or hides the listino, family and subfamily values with their labels, and sets the
     * arrow icon: down when the value is GONE, up for any other value.
     */
    public void showDetails(ViewHolderItemOrdine holder, int visibile) {
        holder.htxtListino.setVisibility(visibile);
        holder.htxtFamiglia.setVisibility(visibile);
        holder.htxtSottoFamiglia.setVisibility(visibile);
        holder.lblFamilia.setVisibility(visibile);
        holder.lblSottFamili0.setVisibility(visibile);
        holder.lblPrice.setVisibility(visibile);
        if (visibile == View.GONE) {
            holder.bttShow.setImageResource(R.drawable.ic_keyboard_arrow_down_24dp);
        } else {
            holder.bttShow.setImageResource(R.drawable.ic_keyboard_arrow_up_24dp);
        }

    }

    /**
     * Asks before deleting. setCancelable(false) means only the two buttons close the dialog, not
     * back or a tap outside.
     */
    public void dialogConfermaCancellazione(Context context, final int position, final DettagliOrdini itemSelezionato) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.confermaCancellazioneItemListino)).setCancelable(false).setPositiveButton(context.getResources().getString(R.string.gok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // On OK, marks the offer as modified, removes the element at the captured
                        // position from DGenOrdini.eleOrdini, refreshes the list and notifies the
                        // listener.
                        DGenOrdini.offertaModificata = true;
                        DGenOrdini.eleOrdini.remove(position);
                        notifyDataSetChanged();
                        datiModificati(); // segnala che è stata fatta una modifica
                    }
                }).setNegativeButton(context.getResources().getString(R.string.gcancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Mini classe di ottimizzazione, risparmio di tempo e tè perchè lavoro veloce evitando aggiornamenti eccessivi
     */
    class ViewHolderItemOrdine {
        /**
         * Widget references are filled once per inflated row in getView and reused on every later
         * bind of that row.
         */
        public TextView htxtCodice;
        public TextView htxtNome;
        public TextView htxtValuta;
        public TextView htxtValutaTotale;
        public TextView htxtValutaTotaleIvato;
        public TextView htxtImporto;
        public TextView htxtFamiglia;
        public TextView htxtSottoFamiglia;
        public TextView htxtUnitaDiMisura;
        public TextView lblPrice;
        public TextView lblFamilia;
        public TextView lblSottFamili0;
        public TextView htxtIva;
        public ImageButton bttEdit;
        public ImageButton bttDelete;
        public ImageButton bttShow;
        public TextView htxtListino;
        public TextView hedtQuantita;
        public TextView hedtsconto1;
        public TextView hedtsconto2;
        public TextView hedtsconto3;
        public TextView hedtTotale;
        public TextView hedtTotaleIvato;
        public TextView htxtDescrizioneEstesa;
    }

    /**
     * Classe di collegamento per l'aggiornamento delle tabelle superiori
     */
    public interface AggiornaTotali {
        /**
         * Called by datiModificati after a confirmed edit or delete.
         */
        void OnDataChange();
    }
}
