/*
 * ArrayAdapter that shows ItemListino entries using a view holder cached in each row's tag. Each
 * row has delete, edit and duplicate buttons. Delete asks for confirmation, then removes the item
 * from the database and from the backing list. Edit and duplicate both start AddItemListino for
 * result 222 and differ only in the DUPLICALISTINO flag. The context must be an Activity, because
 * those buttons cast it to start the activity for a result.
 */
package it.drd.listinogestione;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<ItemListino> {
    TextView txtCodice, txtNome, txtDescrizioneEstesa, txtFamiglia, txtImporto, txtIva, txtValuta, txtSottofamiglia, txtSc1, txtSc2, txtSc3;
    ImageButton bttEdit, bttDelete;
    /**
     * The same list passed to ArrayAdapter, which keeps that reference, so removing from it
     * changes what the adapter shows once notifyDataSetChanged is called.
     */
    List<ItemListino> data = null;
    int layoutResourceId;
    Context context;

    public ItemAdapter(Context context, int layoutResourceId, List<ItemListino> data) {
        super(context, layoutResourceId, data);
        // The constructor calls data.size(), so a null list throws here.
        Log.i("ADAPTER", "ADAPTER0/" + data.size());
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolderItem holder;

        // The layout is chosen from DGenListino.portrait only when a row is inflated; a recycled
        // row keeps the layout it was created with.
        if (row == null) {

            Log.i("ADATPTER ITAME/", "ITEM ADAPTER/" + DGenListino.portrait);
            holder = new ViewHolderItem();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (DGenListino.portrait) {
                row = inflater.inflate(R.layout.item_listino_adapter_1, parent, false);
            } else {
                row = inflater.inflate(R.layout.item_listino_adapter_landscape, parent, false);
            }
            holder.htxtCodice = (TextView) row.findViewById(R.id.txtCodice);
            holder.htxtNome = (TextView) row.findViewById(R.id.txtname);
            holder.htxtDescrizioneEstesa = (TextView) row.findViewById(R.id.txtdescrptionnew);
            holder.htxtValuta = (TextView) row.findViewById(R.id.txtvaluta);
            holder.htxtSc1 = (TextView) row.findViewById(R.id.txtsc1);
            holder.htxtSc2 = (TextView) row.findViewById(R.id.txtsc2);
            holder.htxtSc3 = (TextView) row.findViewById(R.id.txtsc3);
            holder.htxtConfezione = (TextView) row.findViewById(R.id.txtConfezione);
            holder.htxtQuantita = (TextView) row.findViewById(R.id.txtQuantitaMin);
            holder.htxtUnitaDiMisura = (TextView) row.findViewById(R.id.txtUnitaDiMisura);

            holder.htxtImporto = (TextView) row.findViewById(R.id.txtvalore);
            holder.htxtFamiglia = (TextView) row.findViewById(R.id.txtfamiglia);
            holder.htxtSottoFamiglia = (TextView) row.findViewById(R.id.txtsottofamilia);
            holder.htxtIva = (TextView) row.findViewById(R.id.txtIva);
            holder.bttEdit = (ImageButton) row.findViewById(R.id.bttEdit);
            holder.bttDelete = (ImageButton) row.findViewById(R.id.bttDelete);
            holder.bttDuplica = (ImageButton) row.findViewById(R.id.bttDuplica);

            row.setTag(holder);


        } else {
            // A recycled row carries the holder stored with setTag when it was inflated.
            holder = (ViewHolderItem) convertView.getTag();


        }


        //  *******cambio il colore ad uno riga ***/
        if ((position & 1) == 0) {
            //specific row color
            row.setBackgroundResource(R.color.offertaDettaglio1);
        } else {
            row.setBackgroundResource(R.color.offertaDettaglio2);
        }

        final ItemListino itemSelezionato = getItem(position);

        holder.htxtCodice.setText(itemSelezionato.getCodiceArticolo());
        holder.htxtNome.setText(itemSelezionato.getDescrizioneCorta());
        holder.htxtDescrizioneEstesa.setText(itemSelezionato.getDescrizioneesta());
        holder.htxtImporto.setText(DGenListino.stampaNumeroLocale(context, itemSelezionato.getImportoUnitario(), DGenListino.numeroDecimali));
        holder.htxtValuta.setText(DGenListino.valuta);
        holder.htxtIva.setText(DGenListino.stampaPercentuale(itemSelezionato.getIva(), 0));
        // Discounts are multiplied by 100 for display, so a stored 0.15 shows as 15, with the
        // number of decimals taken from DGenListino.getNumberoDecimaliMax2 on the stored value.
        holder.htxtSc1.setText(DGenListino.DoubleToString(itemSelezionato.getSconto1()*100,DGenListino.getNumberoDecimaliMax2(itemSelezionato.getSconto1())));
        holder.htxtSc2.setText(DGenListino.DoubleToString(itemSelezionato.getSconto2()*100,DGenListino.getNumberoDecimaliMax2(itemSelezionato.getSconto2())));
        holder.htxtSc3.setText(DGenListino.DoubleToString(itemSelezionato.getSconto3()*100, DGenListino.getNumberoDecimaliMax2(itemSelezionato.getSconto3())));
        // Minimum quantity and pack content are shown with 0 decimals.
        holder.htxtQuantita.setText(DGenListino.DoubleToString(itemSelezionato.getQuantitaMInima(),0));
        holder.htxtConfezione.setText(DGenListino.DoubleToString(itemSelezionato.getContenutoConfezione(),0));
        holder.htxtFamiglia.setText(itemSelezionato.getFamigliaItem());
        holder.htxtSottoFamiglia.setText(itemSelezionato.getSottoFamigliaItem());
        // If reading or setting the unit of measure throws, the field is left empty.
        try {
            holder.htxtUnitaDiMisura.setText(itemSelezionato.getUnitaDiMisura());
        } catch (Exception e) {
            holder.htxtUnitaDiMisura.setText("");
        }



        // Listeners are set again on every bind so that a recycled row acts on its current
        // position and item, not the ones it showed before.
        holder.bttDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConfermaCancellazione(context, position, itemSelezionato);

            }
        });

        holder.bttEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both ids travel as strings; the result for request code 222 goes to the hosting
                // activity's onActivityResult.
                Intent intent = new Intent(context, AddItemListino.class);
                intent.putExtra(DGenListino.IDLISTINO, "" + itemSelezionato.getIdlistino());
                intent.putExtra("idItem", "" + itemSelezionato.getIdItem());
                intent.putExtra(DGenListino.DUPLICALISTINO,false);
                ((Activity) context).startActivityForResult(intent, 222);
            }
        });

        holder.bttDuplica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same extras as edit, except DUPLICALISTINO is true.
                Intent intent = new Intent(context, AddItemListino.class);
                intent.putExtra(DGenListino.IDLISTINO, "" + itemSelezionato.getIdlistino());
                intent.putExtra("idItem", "" + itemSelezionato.getIdItem());
                intent.putExtra(DGenListino.DUPLICALISTINO,true);
                ((Activity) context).startActivityForResult(intent, 222);
            }
        });

        return row;

    }

    /**
     * Builds the dialog with the adapter's own context; the contextm parameter is only passed to
     * databaseAggiornatoListino. On OK it deletes the item from the database by its id, then
     * removes the entry at the captured position from the list and refreshes the view.
     */
    public void dialogConfermaCancellazione(final Context contextm, final int position, final ItemListino itemSelezionato) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.confermaCancellazioneItemListino)).setCancelable(false).setPositiveButton(context.getResources().getString(R.string.gok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                DataSourceListino mData = new DataSourceListino(context);
                mData.open();
                mData.deleteItem(itemSelezionato.getIdItem());
                // The removal is by index, using the position captured when the row was bound.
                data.remove(position);
                notifyDataSetChanged();
                DGenListino.databaseAggiornatoListino(contextm);
                mData.close();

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
     * Holds the views looked up once per inflated row, so rebinding a recycled row needs no
     * findViewById calls.
     */
    class ViewHolderItem {
        public TextView htxtCodice, htxtValuta;
        public TextView htxtNome, htxtDescrizioneEstesa, htxtFamiglia, htxtImporto, htxtIva, htxtSottoFamiglia, htxtSc1, htxtSc2, htxtSc3, htxtConfezione, htxtQuantita, htxtUnitaDiMisura;
        public ImageButton bttEdit, bttDelete , bttDuplica;
    }


}
