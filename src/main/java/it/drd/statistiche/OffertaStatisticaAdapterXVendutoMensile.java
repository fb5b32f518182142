/*
 * Adapts a list of month numbers into rows, each showing the month and three amounts. Every amount
 * is read from one of DGrafico's three static month maps, and a month missing from a map shows 0.
 * Rows are recycled through a tag-stored holder, so each view is looked up only once per inflated
 * row.
 */
package it.drd.statistiche;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.OffertaStatistica;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.R;

import java.util.List;

public class OffertaStatisticaAdapterXVendutoMensile extends ArrayAdapter<Integer> {
	int layoutResourceId;
	Context context;
	/**
	 * These are overwritten on every getView call, so they hold the amounts of the row bound most
	 * recently.
	 */
	public double imp0, imp1, imp2;

	List<Integer> list;
	List<Attivita> data = null;
	long datainmillisdialog;

	// -----------------------------------------------------------
	// -----------------------Costruttori-------------------------
	// -----------------------------------------------------------

	public OffertaStatisticaAdapterXVendutoMensile(Context context, int layoutResourceId, List<Integer> listMesi) {
		super(context, layoutResourceId, listMesi);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		list = listMesi;

	}

	public void LoadPreferences(int position) {
		PreferenceManager
				.getDefaultSharedPreferences(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		LoadPreferences(position);
		ViewHolderStats holder = null;

		// A row is inflated only when no recycled view is passed in. Otherwise its holder is read
		// back from the tag set here.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.custum_row_view_offerta_statistica_xagente, parent,
					false);

			holder = new ViewHolderStats();
			holder.hmonth = (TextView) row.findViewById(R.id.txtadapter_offstat_agentelabel);
			// The holder indices run opposite to the view ids: htxt2 goes in the ..2013 view,
			// htxt1 in ..2014 and htxt0 in ..2015, so map 0 fills the ..2015 view.
			holder.htxt2 = (TextView) row.findViewById(R.id.txtadapter_offstat_2013);
			holder.htxt1 = (TextView) row.findViewById(R.id.txtadapter_offstat_2014);
			holder.htxt0 = (TextView) row.findViewById(R.id.txtadapter_offstat_2015);

			row.setTag(holder);
		} else {
			holder = (ViewHolderStats) row.getTag();
		}

		holder.hmonth.setText(list.get(position).toString());

		// The boxed Integer month is the key, which matches the Integer keys of the month maps.
		OffertaStatistica offTmp0 =  DGrafico.HashStatsMese0.get(list.get(position));
		if (offTmp0 ==null)
			imp0 =0;
		else
			imp0=offTmp0.getpImportoOfferta();
		// Amounts are formatted with zero decimals by DGen.stampaNumeroLocale.
		holder.htxt0.setText(DGen.stampaNumeroLocale(context, imp0, 0));

		OffertaStatistica offTmp1 =  DGrafico.HashStatsMese1.get(list.get(position));
		if (offTmp1 ==null)
			imp1=0;
		else
			imp1=offTmp1.getpImportoOfferta();
		holder.htxt1.setText(DGen.stampaNumeroLocale(context, imp1, 0));

		OffertaStatistica offTmp2 =  DGrafico.HashStatsMese2.get(list.get(position));
		if (offTmp2 ==null)
			imp2=0;
		else
			imp2=offTmp2.getpImportoOfferta();
		holder.htxt2.setText(DGen.stampaNumeroLocale(context, imp2, 0));

		return row;
	}

	/**
	 * Holds the four text views of one row so that recycled rows skip findViewById.
	 */
	public class ViewHolderStats {
		TextView htxt0;
		TextView htxt1;
		TextView htxt2;
		TextView hmonth;
	}

}
