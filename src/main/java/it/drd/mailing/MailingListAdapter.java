/*
 * Lists saved mailing lists, one row each with a name, a description and a delete button. Tapping
 * the name or the description opens MailingList_add with the list's id. Deleting asks for
 * confirmation first. When DLock.isLocked is false, it removes the database row, calls
 * DGen.databaseAggiornato and drops the item from the in-memory list. Otherwise it shows the lock
 * dialog.
 */
package it.drd.mailing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import it.drd.genclienti.DLock;
import it.drd.genclienti.MailingList;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.util.List;

public class MailingListAdapter extends BaseAdapter {

    List<MailingList> data = null;
    int layoutResourceId;
    Context context;
    private TextView txtNome, txtDescrizione;
    private ImageButton bttDelete;
    /**
     * Overwritten on every getView, so it holds the position of whichever row was bound last, not
     * the row the user touched.
     */
    public int posizione;


    public long idMailing;

    public MailingListAdapter(Context context, int layoutResourceId, List<MailingList> list) {
        super();
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        data = list;
    }

    public void LoadPreferences(int position) {
        PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they shift after a deletion.
        return position;
    }

    // Create a View to show a View at a specified position in the List
    // Update Views in the Layout
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MailingList mail = (MailingList) getItem(position);
        posizione = position;



        // Inflate a new row from the layout XML file
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a new row is inflated on every call. The txtNome,
        // txtDescrizione and bttDelete fields therefore point only at the most recently built row.
        View row = null;row = inflater.inflate(R.layout.mailinglist_adapter_main, parent,
                false);
        txtNome = (TextView) row.findViewById(R.id.mailNome);
        txtDescrizione = (TextView) row.findViewById(R.id.mailDescrizione);
        bttDelete=(ImageButton) row.findViewById(R.id.bttdeleteMail);
        // The listener keeps this row's item and its index at bind time. Deleting calls
        // notifyDataSetChanged, so the remaining rows are rebound with new indices.
        bttDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                verificaEliminazione(mail.getIdMailingLIst(),position);
            }
        });




        txtNome.setText(mail.getNomeMailinfList());


        txtDescrizione.setText(mail.getNoteMaligList());
        // The description and the name both open the same detail screen.
        txtDescrizione.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lanciaDettaglioMAilingLIst(mail.getIdMailingLIst());
            }
        });
        txtNome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lanciaDettaglioMAilingLIst(mail.getIdMailingLIst());
            }
        });


        return (row);
    }

    /**
     * Passes the mailing-list id under the "idmail" key, which the MailingList_add screen reads to
     * load that list.
     */
    public void lanciaDettaglioMAilingLIst(long id) {
        final Intent intent = new Intent(context, MailingList_add.class);

        Bundle bundle = new Bundle();

        bundle.putLong("idmail", id);


        // Attacchiamo il Budle da inviare alla nuova Activity
        intent.putExtras(bundle);

        // Lanciamo la nuova Activity
        context.startActivity(intent);

    }

    /**
     * Runs the actual deletion only from the dialog's positive button. Annulla just dismisses the
     * dialog.
     */
    public void verificaEliminazione(final long idMailing,final int  posi) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(it.drd.listinogestione.R.string.Attenzione));
        dialog.setMessage(context.getString(R.string.eliminazioneMailingLIst));
        dialog.setPositiveButton(context.getResources().getString(R.string.elimina), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Nothing changes while DLock.isLocked is true. The user sees DLock.dialogLocked
                // instead.
                if (DLock.isLocked==false) {
                    DataSource mData = new DataSource(context);
                    mData.open();
                    mData.deleteMailingList(idMailing);
                    DGen.databaseAggiornato(context);
                    // List.remove(int) removes by index. posi is the position captured when the
                    // row was bound.
                    data.remove(posi);
                    MailingListAdapter.this.notifyDataSetChanged();
                    // Invalidating after the change notice makes the list drop its current views
                    // and rebuild from the updated data.
                    MailingListAdapter.this.notifyDataSetInvalidated();
                    mData.close();
                } else {
                    DLock.dialogLocked(context);

                }
                dialog.dismiss();

            }
        });

        dialog.setNegativeButton(context.getResources().getString(R.string.Annulla), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


            }
        });
        dialog.show();

    }



}
