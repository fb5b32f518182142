/*
 * Lists the recipients of a mailing list. Each row shows the recipient's mail text, the customer
 * name and, when there is one, the contact's name, plus a delete button. The customer and contact
 * names are read from the database while each row is built, using a DataSource held by the
 * adapter. Deleting asks for confirmation, then removes the item from the list. When
 * DLock.isLocked is false, it also deletes the stored row for recipients that already have an id.
 */
package it.drd.mailing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import it.drd.genclienti.DLock;
import it.drd.genclienti.MailingListData;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.util.List;

public class MailingListAdapterMailto extends BaseAdapter {
    ListView listview;
    List<MailingListData> data = null;
    int layoutResourceId;
    Context context;
    private TextView txtNome,txtCliente,txtRefernte;
    private ImageButton bttDelete,bttVisualizza;
    DataSource mData;

    public long idMailing;

    public MailingListAdapterMailto(Context context, int layoutResourceId, List<MailingListData> list) {
        super();
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        data = list;
        // One DataSource per adapter. getView opens it and closes it again around its two lookups
        // for every row drawn.
        mData=new DataSource(context);


    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // Create a View to show a View at a specified position in the List
    // Update Views in the Layout
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final MailingListData mail = (MailingListData) getItem(position);


        // Inflate a new row from the layout XML file
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every call inflates a fresh row, and the view fields keep references only to the latest
        // one.
        View row = null;row = inflater.inflate(R.layout.mailinglist_adapter_mailto, parent,
                false);
        txtNome = (TextView) row.findViewById(R.id.mailNome);

        txtNome.setText(mail.getMailTemp());
        bttDelete=(ImageButton) row.findViewById(R.id.bttdeleteMail);
        bttVisualizza=(ImageButton) row.findViewById(R.id.bttVisualizza);

        txtCliente =(TextView) row.findViewById(R.id.txtclienteadapter);
        txtRefernte =(TextView) row.findViewById(R.id.txtreferentemail);

        mData.open();
        posizioneGps cliente=mData.getCliente(mail.getIdCLinte());
        // A customer id with no match still shows a row, using a blank posizioneGps for the name.
        if (cliente==null) {
            cliente=new posizioneGps();
        }
        txtCliente.setText(cliente.getpNome());
        // Only ids above 0 are treated as a contact. The -1 used for a customer's own address
        // hides the contact line.
        if (mail.getIdReferente()>0) {
            final Referenti referenti=mData.getReferente(mail.getIdReferente());
            txtRefernte.setText(referenti.getpNomeReferente()+" "+referenti.getpCognomeReferente());
            txtRefernte.setVisibility(View.VISIBLE);
        }
        else {

            txtRefernte.setVisibility(View.GONE);
        }
        mData.close();


        // The view button is always hidden in this list.
        bttVisualizza.setVisibility(View.GONE);

        bttDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("DELETE POSIZIONE","DELETE POSIZIONE/"+position);
                verificaEliminazione(mail,position);
                // dialog.show() returns at once, so this scroll to the next row happens before the
                // user answers the confirmation. The cast assumes the parent is a ListView.
                ListView listview = (ListView) parent;
                listview.setSelectionFromTop(position+1, 0);
            }
        });

        return (row);
    }



    public void verificaEliminazione(final MailingListData mail,final int posizione) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(it.drd.listinogestione.R.string.Attenzione));
        dialog.setMessage(context.getString(R.string.eliminazioneMailingLIstToAttacchement));
        dialog.setPositiveButton(context.getResources().getString(R.string.elimina), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (DLock.isLocked==false) {

                    // Removes by index, using the position captured when the row was bound.
                    data.remove(posizione);
                    // Recipients with idMail of 0 or more have a stored row to delete. Entries
                    // with a negative id were never saved and are only dropped from the list.
                    if (mail.getIdMail()>=0) {
                        // This local DataSource hides the adapter's mData field and is used only
                        // for the deletion.
                        DataSource mData = new DataSource(context);
                        mData.open();
                        mData.deleteMailingListData(mail.getIdMail());
                        DGen.databaseAggiornato(context);
                        mData.close();
                    }

                    MailingListAdapterMailto.this.notifyDataSetChanged();
                    MailingListAdapterMailto.this.notifyDataSetInvalidated();
                    Log.i("ADAPTER ADD","DATA SIZe1/"+data.size());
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
