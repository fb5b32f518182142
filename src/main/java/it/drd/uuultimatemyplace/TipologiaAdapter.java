/*
 * Binds each Tipologia row of a settings list: a checkbox mirroring DGen.HashTipologiaSlected, the
 * description, a colour button and, in one mode, a client count. Recycled rows keep their child
 * views in a ViewHolderTipo stored as the row tag, so each bind reattaches listeners to reused
 * views. The tipologiaMaschera value set at construction picks count mode (0) or selection mode
 * (any other value). Colour changes go both to the database through DataSource and to the item in
 * the backing list, so later binds read the new colour without a reload.
 */
package it.drd.uuultimatemyplace;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import it.drd.genclienti.DLock;
import it.drd.genclienti.Tipologia;

import java.util.HashMap;
import java.util.List;

class TipologiaAdapter extends ArrayAdapter<Tipologia> {
    private final Context context;
    int layoutResourceId;
    /**
     * 0 hides the checkbox and shows the per-type client count; any other value hides the count
     * and its label. It is fixed for the adapter, so a recycled row never needs its visibility
     * restored.
     */
    int tipologiaMaschera;
    int numero;

    public HashMap<String, String> HashTipologiaListtoID = new HashMap<String, String>();
    public HashMap<String, String> HashTipologiaIDtoList = new HashMap<String, String>();

    public String crescente = "ASC";
    public String coloNome = "name";
    /**
     * Same list handed to ArrayAdapter, so getItem(position) returns these objects and colour
     * changes made here show on the next bind.
     */
    List<Tipologia> elencoTipologia = null;

    public TipologiaAdapter(Context context, int layoutResourceId, List<Tipologia> elencoAgenti, int tipologiaMaschera) {
        super(context, layoutResourceId, elencoAgenti);
        this.context = context;
        this.elencoTipologia = elencoAgenti;
        this.tipologiaMaschera = tipologiaMaschera;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        // A new row is inflated and its children cached in a holder kept as the tag; a recycled
        // row takes its holder back and skips the findViewById calls.
        ViewHolderTipo tipo = null;
        if (rowView == null) { // recycling della griglia
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.fragment999_list_view_custom_tipologia_setting, parent, false);
            //inizializzazione elemnti grafici amauto
            tipo = new ViewHolderTipo();
            tipo.chktipo = (CheckBox) rowView.findViewById(R.id.chkselezionatipologia);
            tipo.htxttipo = (TextView) rowView.findViewById(R.id.txttipologia_setting);
            tipo.bttcolor = (Button) rowView.findViewById(R.id.bttcolor);
            tipo.htxtNumero = (TextView) rowView.findViewById(R.id.txttipologianumeroclienti);
            tipo.hlblnum = (TextView) rowView.findViewById(R.id.lblNumCli);

            rowView.setTag(tipo); // qui si imposta l'holder allo rowview per conservare gli elementi creati
        } else { // riutilizzo del rowView
            tipo = (ViewHolderTipo) rowView.getTag();
        }

        // viene settato a true i check delle tipoogie che l'agente gestisce
        boolean selected = false;
        // Selection is looked up by the type id boxed as Long, and 1 means checked. An id with no
        // entry throws on unboxing; the catch leaves the box unchecked and logs the id.
        try {
            if (DGen.HashTipologiaSlected.get(new Long(getItem(position).getpIdTipologia())) == 1) {
                selected = true;
            }
        } catch (Exception e) {
            Log.i("ERRORE TIPOADAPTER", getItem(position).getpIdTipologia() + "");
        }

        // il listener della riga riciclata punta ancora alla vecchia posizione
        tipo.chktipo.setOnCheckedChangeListener(null);
        // Done with the listener detached, so restoring the state does not write into the map.
        tipo.chktipo.setChecked(selected);

        tipo.htxttipo.setText(getItem(position).getpDescrizioneTipologia());
        if (tipologiaMaschera == 0) {
            tipo.chktipo.setVisibility(View.GONE);
            // Count mode opens a DataSource on every bind, queries this type's client number and
            // closes it, so scrolling costs one query per shown row.
            DataSource mData = new DataSource(context);
            mData.open();
            int numero = mData.numeroClientiperTipologia(getItem(position).getpIdTipologia());
            tipo.htxtNumero.setText(" " + numero);
            Log.i("ADPTER TIPOLOGIA NUMERO CLIENTI", numero + "/" + getItem(position).getpIdTipologia());
            mData.close();
        } else {
            tipo.htxtNumero.setVisibility(View.GONE);
            tipo.hlblnum.setVisibility(View.GONE);

        }

        // The new listener captures this bind's position and stores 1 for checked or 0 for
        // unchecked under the item's id.
        tipo.chktipo.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int chk = 0;
                        if (isChecked)
                            chk = 1;

                        DGen.HashTipologiaSlected.put(getItem(position).getpIdTipologia(), chk);
                        Log.i("ADAPTER ONCHECK", getItem(position).getpDescrizioneTipologia() + "/" + chk);

                    }
                }
        );

        //gestione bottone colore
        if (getItem(position).getpColoreTipologia() == 0) {
            // A stored colour of 0 counts as unset: the button gets this default and, unless
            // DLock.isLocked, it is saved to the database and the list item so later binds take
            // the else branch. While locked only DLock.dialogLocked is called and the item keeps
            // 0, so this branch and the lock dialog come back on every bind of the row.
            int id = 0xFF8A8AE6;
            tipo.bttcolor.setBackgroundColor(id);

            if (!DLock.isLocked) {
                DataSource mdataSource = new DataSource(context);
                mdataSource.open();
                mdataSource.aggiornaTipologiaDaItem(getItem(position).getpIdTipologia(), getItem(position).getpDescrizioneTipologia(), id, getItem(position).getpSelezionaTipologia());
                elencoTipologia.get(position).setpColoreTipologia(id);
                mdataSource.close();
            } else DLock.dialogLocked(context);
        } else tipo.bttcolor.setBackgroundColor(getItem(position).getpColoreTipologia());
        Log.i("_ADATPER TIPOLOGIA COLOR", getItem(position).getpColoreTipologia() + "");
        final ViewHolderTipo tipo2 = tipo;
        ColorDrawable viewColor = (ColorDrawable) tipo2.bttcolor.getBackground();
        int id = viewColor.getColor();
        tipo2.bttcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorDrawable viewColor = (ColorDrawable) tipo2.bttcolor.getBackground();
                int colorBackground = getItem(position).getpColoreTipologia();
                ColorPickerDialog d = new ColorPickerDialog(context,
                        new ColorPickerDialog.OnColorChangedListener() {
                            public void colorChanged(int color) {
                                // Same lock rule: when unlocked the colour goes to the button, the
                                // database row (description and selection flag written back as
                                // they are) and the list item, then DGen.databaseAggiornato is
                                // called; when locked only DLock.dialogLocked is called.
                                if (!DLock.isLocked) {
                                    tipo2.bttcolor.setBackgroundColor(color);
                                    DataSource mdataSource = new DataSource(context);
                                    mdataSource.open();
                                    mdataSource.aggiornaTipologiaDaItem(getItem(position).getpIdTipologia(), getItem(position).getpDescrizioneTipologia(), color, getItem(position).getpSelezionaTipologia());
                                    elencoTipologia.get(position).setpColoreTipologia(color);
                                    DGen.databaseAggiornato(context);
                                    mdataSource.close();
                                } else DLock.dialogLocked(context);
                            }
                        }, colorBackground);
                d.show();

            }
        });

        return rowView;
    }
}
