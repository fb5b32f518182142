/*
 * Backs an expandable list of history entries. Each group is a Cronologia, shown through its
 * client's name, phone and fax. Its children are the Referenti stored under that same Cronologia
 * key in _listDataChild. Each phone, fax and mobile number has a call button, which opens the
 * dialer prefilled, and a share button, which goes through DGen.sendMessage. The group's go-to
 * button passes the client to vaiANotaTabs. Every element of _listDataHeader must be a key in the
 * map with a non-null list, or getChild and getChildrenCount throw.
 */
package it.drd.uuultimatemyplace;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import it.drd.genclienti.Cronologia;
import it.drd.genclienti.Referenti;

import java.util.HashMap;
import java.util.List;

public class CronologiaExpandableAdapter extends BaseExpandableListAdapter{
	private List<Cronologia> _listDataHeader;
	// contacts (children) of each history entry (group)
	private HashMap<Cronologia, List<Referenti>> _listDataChild;
	private Context _context;
	private TabFragment1crono.VaiANotaTabs vaiANotaTabs;
	
	public CronologiaExpandableAdapter(Context context, List<Cronologia> listDataHeader,
			HashMap<Cronologia, List<Referenti>> listChildData,TabFragment1crono.VaiANotaTabs vaianota) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this.vaiANotaTabs=vaianota;
	}
	
			 
@Override
public Object getChild(int groupPosition, int childPosititon) {
	// Finds the header at groupPosition and uses it as the map key, then indexes into that
	// header's contact list.
	return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
}

@Override
public long getChildId(int groupPosition, int childPosition) {
	// Positions serve as ids, matching hasStableIds returning false.
	return childPosition;
}
/**
 * Caches a child row's views: the name, a label and a text view for each of the three numbers, and
 * a call button and a share button for each.
 */
public class Holder{
	TextView htxtNome;
	TextView htxtlabtel;
	TextView htxttxttel;
	TextView htxtlabcell;
	TextView htxttxtcell;
	TextView htxtlabfax;
	TextView htxttxtfax;
	ImageButton hbttcalltel;
	ImageButton hbttcallcell;
	ImageButton hbttcallfax;
	ImageButton hbttsharetel;
	ImageButton hbttsharecell;
	ImageButton hbttsharefax;

}
@Override
public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
		ViewGroup parent) {
	Holder holder;
	final Referenti referente = (Referenti) getChild(groupPosition,childPosition);
	View row = convertView;
	// Views are looked up only when the row is first inflated; recycled rows get the holder back
	// from their tag.
	if (convertView == null) {
		LayoutInflater infalInflater = (LayoutInflater) this._context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = infalInflater.inflate(R.layout.cronologia_descrizione_referenti, null);
		holder = new Holder();
		
		holder.htxtNome = (TextView)row.findViewById(R.id.cronorefnome);
		holder.htxtlabcell = (TextView)row.findViewById(R.id.cronoreflblcel);
		 holder.htxtlabfax = (TextView)row.findViewById(R.id.cronoreflblfax);
		 holder.htxtlabtel = (TextView)row.findViewById(R.id.cronoreflbltel);
		 holder.htxttxtcell = (TextView)row.findViewById(R.id.txtrefcell);
		 holder.htxttxtfax = (TextView)row.findViewById(R.id.txtreffax);
		 holder.htxttxttel = (TextView)row.findViewById(R.id.txtreftel1);

		 holder.hbttcallcell = (ImageButton)row.findViewById(R.id.bttcallcel);
		 holder.hbttcallfax = (ImageButton)row.findViewById(R.id.bttcallfax);
		 holder.hbttcalltel = (ImageButton)row.findViewById(R.id.bttcalltel);
		 
		 holder.hbttsharecell = (ImageButton)row.findViewById(R.id.bttsharecel);
		 holder.hbttsharefax = (ImageButton)row.findViewById(R.id.bttsharefax);
		 holder.hbttsharetel = (ImageButton)row.findViewById(R.id.bttsharetel);
		 Log.i("ADAPTER","CRONO REFERENTE tag/"+holder+"/"+holder.htxttxtfax+"/"+holder.hbttcallcell);
		 row.setTag(holder);
		 
	}else{
		 holder=(Holder) row.getTag();
		 Log.i("ADAPTER","CRONO REFERENTE/"+holder);

	}
	// Each of the three number blocks below sets visibility in both branches. A recycled row may
	// have been hidden or shown for another contact. An empty number hides its label, text and
	// both buttons. The number getters must not return null, since length() is called on them.
	holder.htxtNome.setText(referente.getpNomeReferente()+" "+referente.getpCognomeReferente());
	if(referente.getpTelRefernte().length()>0){
		Log.i("ADAPTER CRONO","CRONO REFERENTE/"+referente+"/"+ holder.htxttxttel);
		holder.htxttxttel.setText(referente.getpTelRefernte());
		holder.htxttxttel.setVisibility(View.VISIBLE);
		holder.htxtlabtel.setVisibility(View.VISIBLE);
		holder.hbttcalltel.setVisibility(View.VISIBLE);
		holder.hbttsharetel.setVisibility(View.VISIBLE);
	}else{
		holder.htxttxttel.setVisibility(View.GONE);
		holder.htxtlabtel.setVisibility(View.GONE);
		holder.hbttcalltel.setVisibility(View.GONE);
		holder.hbttsharetel.setVisibility(View.GONE);
		
	}
	
	if(referente.getpFaxReferente().length()>0){
		holder.htxttxtfax.setText(referente.getpFaxReferente());
		holder.htxttxtfax.setVisibility(View.VISIBLE);
		holder.htxtlabfax.setVisibility(View.VISIBLE);
		holder.hbttcallfax.setVisibility(View.VISIBLE);
		holder.hbttsharefax.setVisibility(View.VISIBLE);
	
	}else{
		holder.htxttxtfax.setVisibility(View.GONE);
		holder.htxtlabfax.setVisibility(View.GONE);
		holder.hbttcallfax.setVisibility(View.GONE);
		holder.hbttsharefax.setVisibility(View.GONE);

	}

	if(referente.getpCelReferente().length()>0){
		holder.htxttxtcell.setText(referente.getpCelReferente());
		holder.htxttxtcell.setVisibility(View.VISIBLE);
		holder.htxtlabcell.setVisibility(View.VISIBLE);
		holder.hbttcallcell.setVisibility(View.VISIBLE);
		holder.hbttsharecell.setVisibility(View.VISIBLE);
	
	}else{
		holder.htxttxtcell.setVisibility(View.GONE);
		holder.htxtlabcell.setVisibility(View.GONE);
		holder.hbttcallcell.setVisibility(View.GONE);
		holder.hbttsharecell.setVisibility(View.GONE);

	}

	// Listeners are set again on every bind so that they capture the current referente. Otherwise
	// a recycled row would dial or share the previous contact's numbers.
	holder.hbttcalltel.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			callNumber(referente.getpTelRefernte());

		}
	});

	holder.hbttcallfax.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			callNumber(referente.getpFaxReferente());

		}
	});

	holder.hbttcallcell.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			callNumber(referente.getpCelReferente());

		}
	});

	holder.hbttsharetel.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DGen.sendMessage(_context,referente.getpTelRefernte());

		}
	});

	holder.hbttsharefax.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DGen.sendMessage(_context,referente.getpFaxReferente());

		}
	});

	holder.hbttsharecell.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DGen.sendMessage(_context,referente.getpCelReferente());

		}
	});
	return row;
}


	/**
	 * Trims the number and builds a tel: URI, for example " 0123 " becomes "tel:0123". ACTION_DIAL
	 * only opens the dialer with the number filled in; it places no call. Any exception, such as
	 * no activity handling the intent, is dropped without a message.
	 */
	public void callNumber(String number){
	String num=number.trim();
	String uri = "tel:" + num;
	Intent intent = new Intent(Intent.ACTION_DIAL);
	try {
		intent.setData(Uri.parse(uri));
		_context.startActivity(intent);
	} catch (Exception e) {
		
	}

	}
@Override
public int getChildrenCount(int groupPosition) {
	// Throws if the group's header has no list in the map.
	return this._listDataChild.get(this._listDataHeader.get(groupPosition))
			.size();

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
public boolean hasStableIds() {
	return false;
}
@Override
public View getGroupView(int groupPosition, boolean isExpanded,
		View convertView, ViewGroup parent) {
	// The group row keeps no holder, so its views are looked up on every call.
	final Cronologia headerTitle = (Cronologia) getGroup(groupPosition);
	if (convertView == null) {
		LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = infalInflater.inflate(R.layout.cronologia_descrizione_clienti, null);
	}
	final TextView txtCliente =(TextView) convertView.findViewById(R.id.cronoNomeCliente);
	txtCliente.setText(headerTitle.getpPosizioneGps().getpNome());
	final TextView txtTelefono =(TextView) convertView.findViewById(R.id.txtTelefono);
	final TextView txtfax =(TextView) convertView.findViewById(R.id.txtFax);
    final TextView lblfax =(TextView) convertView.findViewById(R.id.RHTextView03);
    final TextView lbltel =(TextView) convertView.findViewById(R.id.RHTextView02);

	ImageButton bttVaiA = (ImageButton)convertView.findViewById(R.id.cronoBttVaiA);
	// Focusable buttons inside a list row would take the clicks the row needs for expanding and
	// collapsing, so each button is made non-focusable.
	bttVaiA.setFocusable(false);
	ImageButton bttShareTelefono = (ImageButton) convertView.findViewById(R.id.cronoShareTelefono);
	bttShareTelefono.setFocusable(false);
	ImageButton bttCallTelefono = (ImageButton) convertView.findViewById(R.id.cronoCallTelefono);
	bttCallTelefono.setFocusable(false);
	ImageButton bttCallFax = (ImageButton) convertView.findViewById(R.id.cronobttfaxcall);
	bttCallFax.setFocusable(false);
	final ImageButton bttShareFax = (ImageButton) convertView.findViewById(R.id.cronobttsharefax);
	
	bttVaiA.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Passes the history entry's client position to the host, which shows that client's
			// notes tabs.
			vaiANotaTabs.visualizzaNotaTabs(headerTitle.getpPosizioneGps());
		}
	});

	bttShareFax.setFocusable(false);
	bttShareFax.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The group share and call buttons read the number from the TextView rather than from
			// the model. They act on whatever text was set during the latest bind below.
			DGen.sendMessage(_context,txtfax.getText().toString());
		}
	});

	bttShareTelefono.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DGen.sendMessage(_context,txtTelefono.getText().toString());
		}
	});

	bttCallTelefono.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String numeroTelefono = txtTelefono.getText().toString();
			numeroTelefono=numeroTelefono.trim();
			String uri = "tel:" + numeroTelefono;
			// Same dialing logic as callNumber, applied to the phone text shown in the group row.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			try {
				intent.setData(Uri.parse(uri));
				_context.startActivity(intent);
			} catch (Exception e) {
				
			}

		}
	});
	
	bttCallFax.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String numeroTelefono = txtfax.getText().toString();
			numeroTelefono=numeroTelefono.trim();
			String uri = "tel:" + numeroTelefono;
			Intent intent = new Intent(Intent.ACTION_DIAL);
			try {
				intent.setData(Uri.parse(uri));
				_context.startActivity(intent);
			} catch (Exception e) {
				
			}
			
		}
	});

	// As with the child rows, both branches set visibility because the row may be recycled. The
	// phone and fax getters must return non-null strings.
	String numtel=headerTitle.getpPosizioneGps().getpTelefono();
	if(numtel.length()>0){
		txtTelefono.setText(headerTitle.getpPosizioneGps().getpTelefono());
		// a recycled row may have these hidden
		txtTelefono.setVisibility(View.VISIBLE);
		bttShareTelefono.setVisibility(View.VISIBLE);
		bttCallTelefono.setVisibility(View.VISIBLE);
		lbltel.setVisibility(View.VISIBLE);
	}else{
		txtTelefono.setVisibility(View.GONE);
		bttShareTelefono.setVisibility(View.GONE);	
		bttCallTelefono.setVisibility(View.GONE);
		lbltel.setVisibility(View.GONE);
		
	}
	
	String numfax=headerTitle.getpPosizioneGps().getpFax();

	if(numfax.length()>0){
		// When the fax is empty, the old text is left in txtfax but the view is hidden, so its
		// share and call buttons are hidden with it.
		txtfax.setText(headerTitle.getpPosizioneGps().getpFax());
		bttShareFax.setVisibility(View.VISIBLE);
		bttCallFax.setVisibility(View.VISIBLE);
		txtfax.setVisibility(View.VISIBLE);
		lblfax.setVisibility(View.VISIBLE);
	}else{
		txtfax.setVisibility(View.GONE);
		bttShareFax.setVisibility(View.GONE);
		bttCallFax.setVisibility(View.GONE);
		lblfax.setVisibility(View.GONE);

	}

	return convertView;
}

@Override
public boolean isChildSelectable(int groupPosition, int childPosition) {
	
	// Returning true lets taps on contact rows reach the list's child-click handling.
	return true;
}

}
