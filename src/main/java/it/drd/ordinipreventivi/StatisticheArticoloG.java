/*
 * Shows how one price-list article has been ordered by one client: a header with the article's
 * code, name, currency, unit price, VAT and unit, a list of past order lines, and averages over
 * those lines. onCreate picks a layout, reads the client, article and caller row from the intent
 * extras, loads the article and its price list, and fills the header. It then calls refreshList,
 * which loads the order lines, dates them from their offers, computes the averages and binds the
 * list through StatisticheOrdiniAdapter. Choosing a row in that list ends the activity with the
 * row's values as its result.
 */
package it.drd.ordinipreventivi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import it.drd.genclienti.DettagliOrdini;
import it.drd.genclienti.Offerta;
import it.drd.listinogestione.DGenListino;
import it.drd.listinogestione.DataSourceListino;
import it.drd.listinogestione.ItemListino;
import it.drd.listinogestione.Listino;
import it.drd.uuultimatemyplace.DAnalytics;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.DataSource;
import it.drd.uuultimatemyplace.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StatisticheArticoloG extends AppCompatActivity {

	TextView txtCode;
	TextView txtNome;
	TextView txtValuta;
	TextView txtImporto;
	TextView txtIva;
	TextView txtQuantitaMEdia;
	TextView txtSconto1Mediio;
	TextView txtSconto2Mediio;
	TextView txtSconto3Mediio;
	TextView txtTotale;
	TextView txtTotaleIVa;
	TextView txtUnitadiMisura;
	TextView txtvalutatotale;
	TextView txtvalutatotaleivato;

	ListView list;
	long idCliente;
	long idArticolo;

	int posizione;
	ItemListino itemListino;

	List<DettagliOrdini> eleOrdinatiTmp;
	List<DettagliOrdini> eleOrdinati;

	StatisticheOrdiniAdapter adapter;

	/**
	 * Rebuilds the averages and the list from the database; it writes to the TextViews and the
	 * ListView, so onCreate must have found them first.
	 */
	public void refreshList() {
		DataSourceDettaglioOrdini mOrdini;
		mOrdini = new DataSourceDettaglioOrdini(getApplicationContext());

		mOrdini.open();
		eleOrdinatiTmp = mOrdini.getAllDettagliOrdiniArticolo(idArticolo,
				idCliente);
		mOrdini.close();
		DataSource mData = new DataSource(getApplicationContext());
		mData.open();

		float quantita = 0, sconto1, sconto2, sconto3;

		quantita = sconto1 = sconto2 = sconto3 = 0;
		eleOrdinati = new ArrayList<DettagliOrdini>();
		// A line whose offer lookup throws is printed and skipped, so it is left out of both the
		// list and the averages; the divisor below is the count of lines kept, not of lines
		// loaded.
		for (int i = 0; i < eleOrdinatiTmp.size(); i++) {
			try {

				Offerta offerta = mData.getOfferta(eleOrdinatiTmp.get(i)
						.getIdOfferta());
				DettagliOrdini dett = eleOrdinatiTmp.get(i);
				// The offer's closing date goes into the line's spare long field, which the
				// adapter shows as the row date.
				dett.setLongTmp1(offerta.getpDataChiusura());
				eleOrdinati.add(dett);
				quantita += dett.getQuantita();
				sconto1 += dett.getSconto1();
				sconto2 += dett.getSconto2();
				sconto3 += dett.getSconto3();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mData.close();

		adapter = new StatisticheOrdiniAdapter(this,
				R.layout.statistiche_item, eleOrdinati);

		if (eleOrdinati.size() > 0) {

			// Mean quantity over the kept lines: quantities 2 and 3 give 5 / 2 = 2.5. A mean of
			// exactly zero forces zero decimals, whatever getNumberDecimali reports.
			int numerodecimali = DGenListino.getNumberDecimali(BigDecimal
					.valueOf(quantita / eleOrdinati.size()));
			if (quantita / eleOrdinati.size() == 0)
				numerodecimali = 0;

			txtQuantitaMEdia.setText(DGenListino.stampaNumeroLocale(
					getApplicationContext(), (quantita / eleOrdinati.size()),
					numerodecimali));
			// Discount averages are shown multiplied by 100; discounts of 0.1 and 0.2 average to
			// 0.15 and print as 15.
			txtSconto1Mediio
					.setText(DGenListino
							.stampaNumeroLocale(
									getApplicationContext(),
									(sconto1 / eleOrdinati.size() * 100),
									DGenListino.numeroDecimaliScontiQuantita));
			txtSconto2Mediio
					.setText(DGenListino
							.stampaNumeroLocale(
									getApplicationContext(),
									(sconto2 / eleOrdinati.size() * 100),
									DGenListino.numeroDecimaliScontiQuantita));
			txtSconto3Mediio
					.setText(DGenListino
							.stampaNumeroLocale(
									getApplicationContext(),
									(sconto3 / eleOrdinati.size() * 100),
									DGenListino.numeroDecimaliScontiQuantita));

			// Average line total is the total of all kept lines from DGenOrdini.calcolaTotale
			// divided by their count; the VAT total below is averaged the same way.
			txtTotale
					.setText(DGenListino.stampaNumeroLocale(
							getApplicationContext(),
							DGenOrdini.calcolaTotale(eleOrdinati)
									/ eleOrdinati.size(),
							DGenListino.numeroDecimali));

			txtTotaleIVa
					.setText(DGenListino.stampaNumeroLocale(
							getApplicationContext(),
							DGenOrdini.calcolaTotaleIvato(eleOrdinati)
									/ eleOrdinati.size(),
							DGenListino.numeroDecimali));

		} else {

			// With no kept lines every average is printed as zero, so nothing is divided by a
			// count of zero.
			txtQuantitaMEdia
					.setText(DGenListino.stampaNumeroLocale(
							getApplicationContext(), 0.0,
							DGenListino.numeroDecimaliScontiQuantita));
			txtSconto1Mediio.setText(DGenListino.stampaNumeroLocale(
					getApplicationContext(), 0.0,
					DGenListino.numeroDecimaliScontiQuantita));
			txtSconto2Mediio.setText(DGenListino.stampaNumeroLocale(
					getApplicationContext(), 0.0,
					DGenListino.numeroDecimaliScontiQuantita));
			txtSconto3Mediio.setText(DGenListino.stampaNumeroLocale(
					getApplicationContext(), 0.0,
					DGenListino.numeroDecimaliScontiQuantita));
			txtTotale.setText(DGenListino.stampaNumeroLocale(
					getApplicationContext(), 0.0, DGenListino.numeroDecimali));
			txtTotaleIVa.setText(DGenListino.stampaNumeroLocale(
					getApplicationContext(), 0.0, DGenListino.numeroDecimali));
		}

		// The adapter is set even when the list is empty, replacing any previous one.
		list.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stores orientation in a static flag that StatisticheOrdiniAdapter also reads to choose
		// row layouts, so it must be set before refreshList builds the adapter.
		DGenListino.portrait = DGen.isPortrait(getApplicationContext());
		// Portrait uses one layout; landscape uses the _landscape layout when dimensioniSchermo
		// reports more than 9 (for example 10) and the 7 layout otherwise (for example 9).
		if (DGenListino.portrait)
			setContentView(R.layout.statistiche_ordine_articolo);
		else if (DGenListino.dimensioniSchermo(getApplicationContext()) > 9)
			setContentView(R.layout.statistiche_ordine_articolo_landscape);
		else
			setContentView(R.layout.statistiche_ordine_articolo7);

		// Extras are required, since a null from getExtras() would throw on the next line; the
		// adapter later reads "posizione" back from this activity's intent when a row is chosen.
		Bundle bundle = getIntent().getExtras();
		idCliente = bundle.getLong("idCliente");
		idArticolo = bundle.getLong("idArticolo");
		posizione = bundle.getInt("posizione");

		DataSourceListino mListino;
		mListino = new DataSourceListino(getApplicationContext());
		mListino.open();
		// The article must exist: its price list id is read straight from the result to load the
		// listino that supplies the currency.
		itemListino = mListino.getItem(idArticolo);
		Listino listino = mListino.getListino(itemListino.getIdlistino());
		mListino.close();

		txtCode = (TextView) findViewById(R.id.txtcodice);
		txtNome = (TextView) findViewById(R.id.txtnome);
		txtValuta = (TextView) findViewById(R.id.txtvaluta);
		txtImporto = (TextView) findViewById(R.id.txtimporto);
		txtIva = (TextView) findViewById(R.id.txtiva);
		txtQuantitaMEdia = (TextView) findViewById(R.id.txtavequantita);
		txtSconto1Mediio = (TextView) findViewById(R.id.txtavesc1);
		txtSconto2Mediio = (TextView) findViewById(R.id.txtavesc2);
		txtSconto3Mediio = (TextView) findViewById(R.id.txtavesc3);
		txtTotale = (TextView) findViewById(R.id.txtavetot);
		txtTotaleIVa = (TextView) findViewById(R.id.txtavetotiva);
		txtvalutatotale = (TextView) findViewById(R.id.txtvalutatotale);
		txtvalutatotaleivato = (TextView) findViewById(R.id.txtvalutatotaleivato);
		txtUnitadiMisura = (TextView) findViewById(R.id.txtUnitaMisuraMedia);

		list = (ListView) findViewById(R.id.listView);

		txtCode.setText(itemListino.getCodiceArticolo());

		txtNome.setText(itemListino.getDescrizioneCorta());
		txtValuta.setText(listino.getValutaListino());
		// If either currency call throws, both total currency labels are left blank.
		try {
			txtvalutatotale.setText(listino.getValutaListino());
			txtvalutatotaleivato.setText(listino.getValutaListino());

		} catch (Exception e) {
			txtvalutatotale.setText("");
			txtvalutatotaleivato.setText("");
		}
		txtImporto
				.setText(DGenListino.stampaNumeroLocale(
						getApplicationContext(),
						itemListino.getImportoUnitario(),
						DGenListino.numeroDecimali));
		txtIva.setText(DGenListino.stampaNumeroLocale(
				getApplicationContext(), itemListino.getIva(),
				DGenListino.numeroDecimali));
		txtUnitadiMisura.setText(itemListino.getUnitaDiMisura());

		refreshList();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		DAnalytics.trackofferteClienteNewDetails(this.getApplication());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Leaves through the normal back path, so no result is set here, unlike a row pick in
			// the adapter.
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
