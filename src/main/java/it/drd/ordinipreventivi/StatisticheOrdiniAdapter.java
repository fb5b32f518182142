/*
 * Binds order lines to rows of the article history list. Each row shows the currency, a date taken
 * from the line's spare long field, the unit, the quantity, the three discounts times 100, the
 * line total and the total with VAT. Rows are recycled through a view holder kept in the row's
 * tag. The add button on a row sends that line's quantity and discounts back to whoever started
 * the hosting activity and closes it, and an optional AggiornaTotali listener is reached through
 * datiModificati.
 */
package it.drd.ordinipreventivi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import it.drd.genclienti.DettagliOrdini;
import it.drd.listinogestione.DGenListino;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.R;

import java.math.BigDecimal;
import java.util.List;

public class StatisticheOrdiniAdapter extends ArrayAdapter<DettagliOrdini> {
	Context context;
	int layoutResourceId;
	List<DettagliOrdini> data = null;

	/**
	 * Optional callback for total changes; datiModificati calls it only when one has been set.
	 */
	AggiornaTotali aggiornaTotali;

	public interface AggiornaTotali {
		public void OnDataChange();

	}

	/**
	 * data must be non-null, since its size is logged before anything else is done with it.
	 */
	public StatisticheOrdiniAdapter(Context context, int layoutResourceId,
			List<DettagliOrdini> data) {
		super(context, layoutResourceId, data);

		Log.i("ADAPTER", "ADAPTER0/" + data.size());

		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	public void setOnDataChangeListener(AggiornaTotali onDataChangeListener) {

		aggiornaTotali = onDataChangeListener;
	}

	private void datiModificati() {
		if (aggiornaTotali != null)
			aggiornaTotali.OnDataChange();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolderItemOrdine holder = null;

		// Item shown in this row.
		final DettagliOrdini itemSelezionato = getItem(position);

		if (row == null) {

			holder = new ViewHolderItemOrdine();

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Layout follows DGenListino.portrait, set by the hosting activity, and the same
			// screen-size test the activity uses: above 9 gets the landscape row, otherwise the 7
			// row.
			if (DGenListino.portrait)
				row = inflater.inflate(R.layout.statistiche_item, parent, false);
			else {
				if (DGenListino.dimensioniSchermo(context) > 9)

					row = inflater.inflate(R.layout.statistiche_item_landscape,
							parent, false);
				else
					row = inflater.inflate(R.layout.statistiche_item7, parent, false);

			}

			holder.htxtValutaTotale = (TextView) row
					.findViewById(R.id.txtValutaTotale);
			holder.htxtValutaTotaleIvato = (TextView) row
					.findViewById(R.id.txtvalutaTotaleIvato);
			holder.htxtUnitadiMisura = (TextView) row.findViewById(R.id.txtUM);
			holder.htxtData = (TextView) row.findViewById(R.id.txtDate);

			// The click listener below is made once per inflated row and survives recycling, so it
			// reads the position from the button's tag instead of capturing it.
			holder.bttAdd = (ImageButton) row.findViewById(R.id.bttAdd);
			// returns the selected row's values to the calling activity
			holder.bttAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Requires context to be an Activity, since the casts below throw otherwise.
					// "posizione" is the caller's row this history was opened for.
					int pos = (Integer) v.getTag();
					DettagliOrdini item = getItem(pos);
					Intent intent = new Intent();
					// If the starting intent has no "posizione", the clicked row's index is sent
					// in its place; a click on row 3 would then send 3.
					intent.putExtra("posizione", ((Activity) context).getIntent().getIntExtra("posizione", pos));
					intent.putExtra("quantita", item.getQuantita());
					intent.putExtra("sconto1", item.getSconto1());
					intent.putExtra("sconto2", item.getSconto2());
					intent.putExtra("sconto3", item.getSconto3());

					((Activity) context)
							.setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();
				}
			});

			holder.hedtQuantita = (TextView) row.findViewById(R.id.edtQuantita);
			holder.hedtsconto1 = (TextView) row.findViewById(R.id.edtSconto1);
			holder.hedtsconto2 = (TextView) row.findViewById(R.id.edtsconto2);
			holder.hedtsconto3 = (TextView) row.findViewById(R.id.edtsconto3);
			holder.hedtTotale = (TextView) row.findViewById(R.id.edtTotale);
			holder.hedtTotaleIvato = (TextView) row
					.findViewById(R.id.edtTotaleIvato);

			row.setTag(holder);
		} else {
			holder = (ViewHolderItemOrdine) convertView.getTag();
		}
		// Re-tagged on every bind so a recycled row's button points at the line it now shows.
		holder.bttAdd.setTag(position);
		holder.htxtValutaTotale.setText(itemSelezionato.getValuta());

		holder.htxtValutaTotaleIvato.setText(itemSelezionato.getValuta());

		holder.htxtData.setText(DGen.restituisciData(context,
				itemSelezionato.getLongTmp1(), false));

		holder.htxtUnitadiMisura.setText(itemSelezionato.getUnitaDiMisura());

		// A quantity of 0 forces zero decimals; any other quantity uses the count
		// getNumberDecimali derives from its BigDecimal value.
		int numerodecimali = DGenListino.getNumberDecimali(BigDecimal
				.valueOf(itemSelezionato.getQuantita()));

		if (itemSelezionato.getQuantita() == 0)
			numerodecimali = 0;

		holder.hedtQuantita.setText(DGenListino.stampaNumeroLocale(context,
				itemSelezionato.getQuantita(), numerodecimali));

		holder.hedtsconto1
				.setText(DGenListino
						.stampaNumeroLocale(
								context,
								(itemSelezionato.getSconto1() * 100),
								DGenListino.numeroDecimaliScontiQuantita));
		holder.hedtsconto2
				.setText(DGenListino
						.stampaNumeroLocale(
								context,
								(itemSelezionato.getSconto2() * 100),
								DGenListino.numeroDecimaliScontiQuantita));
		holder.hedtsconto3
				.setText(DGenListino
						.stampaNumeroLocale(
								context,
								(itemSelezionato.getSconto3() * 100),
								DGenListino.numeroDecimaliScontiQuantita));

		// Line total from unit price, quantity and the three discounts; the VAT total is derived
		// from this same figure, so the two columns agree.
		float totale = DGenListino.calcolaTotale(
				itemSelezionato.getImportoUnitario(),
				itemSelezionato.getQuantita(), itemSelezionato.getSconto1(),
				itemSelezionato.getSconto2(), itemSelezionato.getSconto3());

		holder.hedtTotale.setText(DGenListino.stampaNumeroLocale(context,
				totale, DGenListino.numeroDecimali));
		holder.hedtTotaleIvato.setText(DGenListino.stampaNumeroLocale(context,
				DGenListino.calcolaTotaleIva(totale, itemSelezionato.getIVA()),
				DGenListino.numeroDecimali));

		// alternate row background colors
		if ((position & 1) == 0)
			row.setBackgroundResource(R.color.offertaDettaglio1);
		else
			row.setBackgroundResource(R.color.offertaDettaglio2);

		return row;

	}

	/**
	 * Views found once when the row is inflated and reused for every later bind of that row.
	 */
	class ViewHolderItemOrdine {

		public TextView htxtValutaTotale;
		public TextView htxtValutaTotaleIvato;
		public TextView htxtUnitadiMisura;
		public TextView htxtData;
		public TextView hedtQuantita;
		public TextView hedtsconto1;
		public TextView hedtsconto2;
		public TextView hedtsconto3;

		public TextView hedtTotale;
		public TextView hedtTotaleIvato;

		public ImageButton bttAdd;

	}

}
