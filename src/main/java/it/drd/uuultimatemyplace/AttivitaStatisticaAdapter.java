/*
 * Fills a list with one row per AttivitaStatistiche entry: its month number and four counts
 * (other, phone calls, visits, mails), each formatted by DGen.stampaNumeroLocale. It uses the
 * ViewHolder pattern. A new row is inflated only when no recycled view is given, and its TextViews
 * are cached in the view's tag.
 */
package it.drd.uuultimatemyplace;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.AttivitaStatistiche;

import java.util.List;

public class AttivitaStatisticaAdapter extends ArrayAdapter<AttivitaStatistiche> {
	List<Attivita> data = null;
	List<AttivitaStatistiche> list;
	Context context;
	int layoutResourceId;
	long datainmillisdialog;
	public double impVis;
	public double impTel;
	public double impMail;
	public double impAltro;

	/**
	 * The same list is passed to ArrayAdapter and kept in list, so getView reads the items the
	 * adapter counts. Position p in getView is index p of that list.
	 */
	public AttivitaStatisticaAdapter(Context context, int layoutResourceId,List<AttivitaStatistiche> eleatt ) {
		super(context, layoutResourceId, eleatt);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.list=eleatt;
	}
	public void LoadPreferences(int position)
	{
		PreferenceManager.getDefaultSharedPreferences(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolderStats holder = null;
		LoadPreferences(position);
		// A null convertView means there is no row to reuse. The layout is inflated with
		// attachToRoot false because the list view attaches the row itself.
		if(row == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.custum_row_view_attivita_statistica, parent, false);
			holder = new ViewHolderStats();
			holder.hmonth = (TextView)row.findViewById(R.id.txtadapter_attstat_monthlabel);
			holder.htxta= (TextView)row.findViewById(R.id.txtadapter_attstat_altro);
			holder.htxtt= (TextView)row.findViewById(R.id.txtadapter_attstat_telefonata);
			holder.htxtv= (TextView)row.findViewById(R.id.txtadapter_attstat_visita);
			holder.htxtm= (TextView)row.findViewById(R.id.txtadapter_attstat_mail);
 			row.setTag(holder);
		}
		else
		{
			Log.i("ATTIVITA STATISTICHE ADA","ATT STATS row null11/"+list.get(position).getpMeseStatistico()+"/"+position);
			// The holder was stored as the tag when this row was first inflated, so no
			// findViewById lookup is repeated.
			holder = (ViewHolderStats)row.getTag();
		}
		
		// All five fields are rewritten on every call, so a recycled row never keeps another
		// position's numbers.
		holder.hmonth.setText(DGen.stampaNumeroLocale(context,list.get(position).getpMeseStatistico(),0));
		holder.htxta.setText(DGen.stampaNumeroLocale(context,list.get(position).getpnumeroAltro(),0));
		holder.htxtt.setText(DGen.stampaNumeroLocale(context,list.get(position).getpnumeroTelefonate(),0));
		holder.htxtv.setText(DGen.stampaNumeroLocale(context,list.get(position).getpnumeroVisite(),0));
		holder.htxtm.setText(DGen.stampaNumeroLocale(context,list.get(position).getpnumeroMail(),0));

		return row;

	}

	/**
	 * Caches the five TextViews of one row. It lives in the row's tag for as long as that row is
	 * reused.
	 */
	public class ViewHolderStats
	{
		TextView hmonth;
		TextView htxta;
		TextView htxtt;
		TextView htxtv;
		TextView htxtm;
	}

}
