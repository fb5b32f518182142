/*
 * Builds rows for a type selection shown in a dialog: each call inflates a fresh row, ticks the
 * checkbox from DGen.HashTipologiaSlected and writes toggles back into that map. The client count
 * and its label are always hidden, and the colour button is only painted with the stored colour,
 * with no click handling.
 */
package it.drd.uuultimatemyplace;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import it.drd.genclienti.Tipologia;

import java.util.HashMap;
import java.util.List;

class TipologiaAdapterDialog extends ArrayAdapter<Tipologia> {
    private final Context context;
    int layoutResourceId;
    int tipologiaMaschera;
    int numero;

    /**
     * Hold the views of the most recently built row only; each getView overwrites them, and the
     * listener relies on the captured position instead.
     */
    CheckBox chktipo;
    Button bttcolor;
    TextView txttipo;
    TextView htxtNumero;
    TextView hlblnum;
    View rowView;

    public HashMap<String, String> HashTipologiaListtoID = new HashMap<String, String>();
    public HashMap<String, String> HashTipologiaIDtoList = new HashMap<String, String>();

    public String crescente = "ASC";
    public String coloNome = "name";
    List<Tipologia> elencoTipologia = null;

    public TipologiaAdapterDialog(Context context, int layoutResourceId, List<Tipologia> elencoAgenti) {
        super(context, layoutResourceId, elencoAgenti);
        this.context = context;
        this.elencoTipologia = elencoAgenti;
        this.tipologiaMaschera = tipologiaMaschera;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every row gets a new view whose checkbox carries no
        // earlier listener.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.fragment999_list_view_custom_tipologia_setting, parent, false);
        //inizializzazione elemnti grafici amauto

        new ViewHolderTipo();
        chktipo = (CheckBox) rowView.findViewById(R.id.chkselezionatipologia);
        txttipo = (TextView) rowView.findViewById(R.id.txttipologia_setting);
        bttcolor = (Button) rowView.findViewById(R.id.bttcolor);
        htxtNumero = (TextView) rowView.findViewById(R.id.txttipologianumeroclienti);
        hlblnum = (TextView) rowView.findViewById(R.id.lblNumCli);

        boolean selected = false;
        Tipologia dato = getItem(position);
        DGen.HashTipologiaSlected.size();
        // Expects every listed type id to have an entry, keyed as Long; 1 ticks the box.
        if (DGen.HashTipologiaSlected.get(new Long(dato.getpIdTipologia())) == 1) {
            selected = true;
        }


        // Set before the listener is attached, so showing the stored state does not write back
        // into the map.
        chktipo.setChecked(selected);

        txttipo.setText(getItem(position).getpDescrizioneTipologia());
        htxtNumero.setVisibility(View.GONE);
        hlblnum.setVisibility(View.GONE);

        chktipo.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Ticking stores 1 and unticking 0 under this row's type id, in the same
                        // map TipologiaAdapter reads.
                        int chk = 0;
                        if (isChecked)
                            chk = 1;

                        DGen.HashTipologiaSlected.put(getItem(position).getpIdTipologia(), chk);


                    }
                }
        );

        //gestione bottone colore
        bttcolor.setBackgroundColor(getItem(position).getpColoreTipologia());
        ColorDrawable viewColor = (ColorDrawable) bttcolor.getBackground();

        return rowView;
    }
}
