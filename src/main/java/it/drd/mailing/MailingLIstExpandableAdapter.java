/*
 * Shows customers as groups and each customer's contacts (referenti) as children, with a checkbox
 * on every row that adds or removes a mailing-list recipient. Groups come from the header list,
 * and each group's children come from the map under that header object. Every checkbox reads and
 * writes the shared DGenMail.hashMailSelezionate map, keyed by a (customer id, contact id) pair,
 * and uses -1 as the contact id for the customer's own address. Unticking an entry that already
 * has a stored id (idMail >= 0) also copies it into DGenMail.hashMailSelezionateDaCancellare, so
 * whoever saves the list can tell new picks from rows to delete.
 */
package it.drd.mailing;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import it.drd.genclienti.MailingListData;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.R;
import it.drd.uuultimatemyplace.TabFragment1crono;

import java.util.HashMap;
import java.util.List;

public class MailingLIstExpandableAdapter extends BaseExpandableListAdapter {
    
    private TabFragment1crono.VaiANotaTabs vaiANotaTabs;


    private Context _context;

    private List<posizioneGps> _listDataHeader; // header items (customers)
    // child data: for each header, its list of referenti
    private HashMap<posizioneGps, List<Referenti>> _listDataChild;

    /**
     * Keeps the caller's list and map references as given, so changes the caller makes to them
     * appear after the next notifyDataSetChanged.
     */
    public MailingLIstExpandableAdapter(Context context, List<posizioneGps> listDataHeader,
                                        HashMap<posizioneGps, List<Referenti>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild=listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Two-step lookup: the header at groupPosition is the key into the child map. Headers with
        // no map entry report 0 children in getChildrenCount, so the list never asks for their
        // children.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list cannot match rows
        // across data changes by id.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View row = convertView;
        Holder holder = null;
        final Referenti referente=(Referenti) getChild(groupPosition, childPosition);
        // Inflates and caches views only for a fresh row. A recycled row reuses its Holder, so
        // every per-contact value below must be set again on each call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.mailinglist_addmail_descrizione_referenti, null);
            holder = new Holder();
            holder.htxtNome = (TextView) row.findViewById(R.id.mailrefnome);
            holder.htxtlabmail = (TextView) row.findViewById(R.id.mailreflbltel);
            holder.hchkOK = (CheckBox) row.findViewById(R.id.chkmailref);
            holder.htxttxtmail = (TextView) row.findViewById(R.id.txtrefmail);
            row.setTag(holder);
        }
        else {
            holder = (Holder) row.getTag();
        }




        // A contact with an empty mail string keeps a visible checkbox that cannot be ticked.
        if (referente.getpMaileferente().length() == 0) {
            holder.hchkOK.setEnabled(false);
        }

        else {
            holder.hchkOK.setEnabled(true);
            // Looks up the framework checkbox drawable by name in the "android" package.
            // getIdentifier returns 0 when no resource has that name.
            final int id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
            holder.hchkOK.setButtonDrawable(id);
        }
        holder.htxtNome.setText(referente.getpNomeReferente()+" "+referente.getpCognomeReferente());
        holder.htxttxtmail.setText(referente.getpMaileferente());
        // The click listener below closes over this final copy, since holder itself is reassigned
        // earlier in the method.
        final Holder holder1=holder;
        holder.hchkOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (holder1.hchkOK.isChecked()) {
                    // Builds the same key shape the group rows use. android.util.Pair compares
                    // both members with equals, so a new Pair finds an existing entry.
                    final Pair<Long, Long> pa = new Pair<Long, Long>(referente.getpIdClienteReferente(), referente.getpIdReferente());
                    Log.i("CHECK","CHECK/"+referente.getpIdClienteReferente()+"/"+referente.getpIdReferente());

                    // A newly ticked contact gets idMail -1, which marks it as not yet stored.
                    // Putting it again simply replaces the earlier entry.
                    final MailingListData mail = new MailingListData(-1, DGenMail.idMailingList,referente.getpIdClienteReferente(),referente.getpIdReferente());
                    DGenMail.hashMailSelezionate.put(pa, mail);
                } else {
                    final Pair<Long, Long> pa = new Pair<Long, Long>(referente.getpIdClienteReferente(), referente.getpIdReferente());
                    final MailingListData mail=DGenMail.hashMailSelezionate.get(pa);
                    if (mail!=null) {
                        // Only stored rows (idMail >= 0) go to the delete map. A pick added and
                        // removed in the same session just disappears.
                        if (mail.getIdMail() >= 0) {
                            DGenMail.hashMailSelezionateDaCancellare.put(pa, mail);
                        }
                    }

                    DGenMail.hashMailSelezionate.remove(pa);
                }

            }
        });
        // Sets the tick from the shared map after the listener is attached. setChecked does not
        // fire an OnClickListener, so redrawing a row never changes the map.
        final MailingListData mail=DGenMail.hashMailSelezionate.get(new Pair<Long, Long>(referente.getpIdClienteReferente(),referente.getpIdReferente()));
        if (mail !=null)
            holder.hchkOK.setChecked(true);
        else
            holder.hchkOK.setChecked(false);
        return row;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Log.i("ADAPTER ERROR","ERROE TEMPO/"+this._listDataHeader.get(groupPosition).getpNome()+"/"+groupPosition+"/"+String.valueOf(this._listDataChild.get(this._listDataHeader.get(groupPosition))));

        // Returns 0 when the header has no entry in the child map, instead of failing on a null
        // list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)) == null ? 0 : this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final posizioneGps headerTitle=(posizioneGps) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.mailinglist_add_descrizione_clienti, null);
        }

        TextView txtCliente=(TextView) convertView.findViewById(R.id.mailNomeCliente);
        txtCliente.setText(headerTitle.getpNome());
        TextView txtmail=(TextView) convertView.findViewById(R.id.txtmail);
        // The mail text field shows the header's getpCap value, and the empty check below uses
        // that same value.
        txtmail.setText(headerTitle.getpCap());
        TextView txtlblmail=(TextView) convertView.findViewById(R.id.RHTextView02);
        CheckBox chkmailcliente=(CheckBox) convertView.findViewById(R.id.chkMailCLiente);
        // A focusable checkbox inside a group row would take touch focus from the row, so it is
        // made non-focusable.
        chkmailcliente.setFocusable(false);
        // (customer id, -1) is the key for the customer's own address, kept apart from the contact
        // keys, which carry a real contact id.
        MailingListData mail=DGenMail.hashMailSelezionate.get(new Pair<Long, Long>(headerTitle.getpId(),-1l));
        if (mail!=null)
            chkmailcliente.setChecked(true);
        else
            chkmailcliente.setChecked(false);
        // With no address, the checkbox, its label and the mail text are all hidden (GONE), so the
        // row shows only the customer name.
        if (headerTitle.getpCap().length() == 0) {
            chkmailcliente.setEnabled(false);
            chkmailcliente.setVisibility(View.GONE);
            txtlblmail.setVisibility(View.GONE);
            txtmail.setVisibility(View.GONE);
        }

        else {
            chkmailcliente.setEnabled(true);
            chkmailcliente.setVisibility(View.VISIBLE);
            txtlblmail.setVisibility(View.VISIBLE);
            txtmail.setVisibility(View.VISIBLE);
            final int id= Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
            chkmailcliente.setButtonDrawable(id);
        }

        chkmailcliente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox chk = (CheckBox) v;
                // The view is cast to CheckBox and read directly, because by the time onClick runs
                // the click has already toggled the checked state.
                if (chk.isChecked()) {

                    final Pair<Long, Long> pa = new Pair<Long, Long>(headerTitle.getpId(), -1l);
                    Log.i("CHECK","CHECK GROUP/"+headerTitle.getpId()+"/-1");
                    final MailingListData mail = new MailingListData(-1, DGenMail.idMailingList,headerTitle.getpId(),-1);
                    DGenMail.hashMailSelezionate.put(pa, mail);
                } else {
                    final Pair<Long, Long> pa = new Pair<Long, Long>(headerTitle.getpId(), -1l);
                    final MailingListData mail=DGenMail.hashMailSelezionate.get(pa);
                    if (mail !=null) {
                        if (mail.getIdMail() >= 0) {
                            DGenMail.hashMailSelezionateDaCancellare.put(pa, mail);
                        }
                    }
                    DGenMail.hashMailSelezionate.remove(pa);
                }

            }
        });

        // The cast assumes this adapter is only ever attached to an ExpandableListView.
        final ExpandableListView mExpandableListView = (ExpandableListView)parent;
        // Expands the group every time its row is drawn, so groups stay open and a collapse is
        // undone on the next redraw.
        mExpandableListView.expandGroup(groupPosition);


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class HolderCustomer {
        CheckBox hchkOK;
        TextView htxtNome;
        TextView htxtlabmail;
        TextView htxttxtmail;
    }

    /**
     * Caches a child row's views in the row tag so recycled rows skip the findViewById lookups.
     */
    public class Holder {
        CheckBox hchkOK;
        TextView htxtNome;
        TextView htxtlabmail;
        TextView htxttxtmail;
    }
}
