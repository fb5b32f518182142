/*
 * Shows one row per integer in the list given to the constructor, each row with three amounts. For
 * every row, getView looks up that integer as the key in the static maps DGen.HashStats0,
 * HashStats1 and HashStats2. It prints each entry's offer amount locale-formatted with no
 * decimals, and 0 where a map has no entry.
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
import it.drd.genclienti.OffertaStatistica;

import java.util.List;

public class OffertaStatisticaAdapter extends ArrayAdapter<Integer> {
	Context context;
	List<Attivita> data = null;
	int layoutResourceId;
	long datainmillisdialog;
	/**
	 * Overwritten on every getView call, so after drawing they hold the amounts of the row
	 * rendered last, not totals.
	 */
	public double imp0;
	public double imp1;
	public double imp2;

	List<Integer> list;

	public OffertaStatisticaAdapter(Context context, int layoutResourceId,
			List<Integer> mese) {
		super(context, layoutResourceId, mese);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.list = mese;
	}

	public void LoadPreferences(int position) {
		PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolderStats holder = null;

		LoadPreferences(position);

		// Widgets are looked up once per new row view and kept in its tag. htxt0, htxt1 and htxt2
		// go to the columns whose ids end in 2015, 2014 and 2013.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(
					R.layout.custum_row_view_offerta_statistica, parent, false);

			holder = new ViewHolderStats();
			holder.hmonth = (TextView) row
					.findViewById(R.id.txtadapter_offstat_monthlabel);
			holder.htxt2 = (TextView) row
					.findViewById(R.id.txtadapter_offstat_2013);
			holder.htxt1 = (TextView) row
					.findViewById(R.id.txtadapter_offstat_2014);
			holder.htxt0 = (TextView) row
					.findViewById(R.id.txtadapter_offstat_2015);

			row.setTag(holder);
		} else {
			holder = (ViewHolderStats) row.getTag();
		}

		holder.hmonth.setText(list.get(position).toString());

		// A key missing from the map yields null, which prints as 0 instead of failing.
		OffertaStatistica off0 = DGen.HashStats0.get((list.get(position)));
		if (off0 == null) {
			imp0 = 0.0;
			Log.i("OFFERTA STATISTICA", "OFF STATS then/" + position + "/"
					+ imp0);
		} else {
			imp0 = off0.getpImportoOfferta();
			Log.i("OFFERTA STATISTICA", "OFF STATS else /" + position + "/"
					+ imp0);
		}
		holder.htxt0.setText(DGen.stampaNumeroLocale(context, imp0, 0));

		OffertaStatistica off1 = DGen.HashStats1.get(list.get(position));
		if (off1 == null)
			imp1 = 0.0;
		else
			imp1 = off1.getpImportoOfferta();
		holder.htxt1.setText(DGen.stampaNumeroLocale(context, imp1, 0));

		OffertaStatistica off2 = DGen.HashStats2.get(list.get(position));
		if (off2 == null)
			imp2 = 0.0;
		else
			imp2 = off2.getpImportoOfferta();
		holder.htxt2.setText(DGen.stampaNumeroLocale(context, imp2, 0));

		return row;
	}

	public class ViewHolderStats {
		TextView hmonth;
		TextView htxt0;
		TextView htxt1;
		TextView htxt2;
	}
}
