/*
 * Holds static state shared across the app for the order or offer being edited: the offer, its
 * financial and transport data, the customer, logo, signature and order lines. It records in the
 * default SharedPreferences when the local order-details database last changed and whether it did.
 * It gates orders behind a row-count limit and shows two modal dialogs. It also computes order
 * totals from unit price, quantity, three cascaded discounts and VAT. Every field is public
 * static, so any caller can read or replace it at any time.
 */
package it.drd.ordinipreventivi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import it.drd.genclienti.DatiFinanziari;
import it.drd.genclienti.DettagliOrdini;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.TrasportoOrdine;
import it.drd.genclienti.posizioneGps;
import it.drd.uuultimatemyplace.DGen;
import it.drd.uuultimatemyplace.InAppActivity;
import it.drd.uuultimatemyplace.R;

import java.util.List;

public class DGenOrdini {
	public static Offerta offertaOrdine;// offerta corrente
	public static DatiFinanziari datiFinaziariOrdine;// dati finanziari dell'ordine
	public static TrasportoOrdine trasportoOrdine;// trasporto dell'ordine
	public static posizioneGps clienteOrdine;// cliente dell'ordine

	public static Bitmap logo;// logo azienda
	public static Bitmap firma;// firma digitale
	public static String nomeFirma;// nome responsabile in stampa
	public static int mSpinnerCount = 0;// contatore spinner
	public static List<DettagliOrdini> eleOrdini;// lista di eleofferta

	public static long idOfferta;// id del database locale offerte
	public static long progressivoOfferta;// numero univoco dell'offerta
	/**
	 * While true, isOrdinisbloccati returns true at once without opening the database. When false,
	 * the answer depends on numeroOrdiniBlocco.
	 */
	public static boolean ordinisbloccati = true;// indica se gli ordini sono
													// sbloccati
	public static int numeroOrdiniBlocco = 330;// numero di righe ordine
												// oltre il quale serve lo
												// sblocco

	public static boolean VISUAZLIZZAORDININUOVI = true;// visualizza tutti gli
														// ordini nella tabella
														// principale

	public static String IDOFFERTA = "id";// id documento
	public static String IDCLIENTE = "idcliente";// indirizzo selezionato
	public static String PROGRESSIVOOFFERTA = "progOfferta";
	public static String CONDIZIONIGENERALI = "condizioniGenerali";
	public static String CONDIZIONITRAPORTO = "condizionitrasporto";

	public static int STATISTICHEITEM = 30;// numero elementi statistici
	public static boolean offertaModificata = false;// indica che l'offerta e'
													// stata modificata
													// rispetto
													// all'originale
	public static String condizioniGenerali = "";;
	public static String condizionitrasporto = "";;
	/**
	 * Euro sign, written as a Unicode escape.
	 */
	public static String valuta = "\u20ac";

	public static boolean memorizzaFile = true;// memorizza i file in
												// automatico

	public static void databaseDettaglioOrdiniAggiornato(Context context) {
		// Stamps the current time and raises the modified flag. dataOrdiniAggiornato and
		// isordiniAggiornato read these same two keys, so the key strings must stay identical in
		// all four methods.
		DGen.SavePreferencesLong(context, "dateDBLocaleOrdini",
				System.currentTimeMillis());
		DGen.SavePreferencesBoolean(context, "DBmodificatoOrdini", true);
		Log.i("DGENORDINI  DATABASE AGGIORNATO", "WRITE AGGIORNATo");
	}

	public static void databaseDettaglioOrdiniAggiornatoData(Context context,
			long data) {
		// Same as the method above, but the caller supplies the stored timestamp instead of the
		// current time.
		DGen.SavePreferencesLong(context, "dateDBLocaleOrdini", data);
		DGen.SavePreferencesBoolean(context, "DBmodificatoOrdini", true);
		Log.i("DGENORDINI  DATABASE AGGIORNATO", "WRITE AGGIORNATo");
	}

	public static long dataOrdiniAggiornato(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns 0 when no change has ever been recorded.
		return sharedPreferences.getLong("dateDBLocaleOrdini", 0);
	}

	public static boolean isordiniAggiornato(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Stays false until one of the two writer methods above has run.
		return sharedPreferences.getBoolean("DBmodificatoOrdini", false);
	}

	public static boolean isOrdinisbloccati(Context context) {
		// Remains false only when the flag is off and the row count has reached the limit.
		boolean sbloccato = false;
		if (ordinisbloccati)
			return true;
		else {
			// sbloccato finche' le righe ordine restano sotto il limite
			DataSourceDettaglioOrdini mData = new DataSourceDettaglioOrdini(context);
			mData.open();
			// Loads every order-detail row only to count them, and closes the source again before
			// returning. With the limit of 330, 329 rows gives true and 330 gives false.
			if (mData.getAllDettagliOrdinia().size() < DGenOrdini.numeroOrdiniBlocco)
				sbloccato = true;
			mData.close();
		}
		return sbloccato;
	}

	/**
	 * The dialog cannot be dismissed by cancelling. The positive button opens InAppActivity, and
	 * the negative button only closes the dialog.
	 */
	public static void dialogSbloccaOrdini(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(
				context.getResources().getString(R.string.limiteOrdini))
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.attivaOrdini),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent i = new Intent(context, InAppActivity.class);
								context.startActivity(i);
							}
						})
				.setNegativeButton(context.getResources().getString(R.string.annulla),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Shows the given text under a warning title, with a single button that just closes the
	 * dialog.
	 */
	public static void dialogMessaggioInformartivo(Context context,
			String messaggio) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(messaggio)
				.setCancelable(false)
				.setTitle(context.getString(R.string.attenzione))
				.setNegativeButton(
						context.getResources().getString(R.string.annulla),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Each line is unit price × quantity × (1−sconto1) × (1−sconto2) × (1−sconto3), with discounts
	 * as fractions. For example, 10 × 2 = 20, then sconto1 0.1 gives 18, sconto2 0.5 gives 9, and
	 * sconto3 0 leaves 9. An empty list returns 0.
	 */
	public static float calcolaTotale(List<DettagliOrdini> eleOrdini) {
		float totale = 0;
		for(int i=0;i<eleOrdini.size();i++){
			float totaleRiga=(((eleOrdini.get(i).getImportoUnitario()*eleOrdini.get(i).getQuantita())*(1-eleOrdini.get(i).getSconto1()))*(1-eleOrdini.get(i).getSconto2()))*(1-eleOrdini.get(i).getSconto3());
			totale+=totaleRiga;

		}
		return totale;
	}
	/**
	 * Applies the same formula as calcolaTotale to a single row. The result equals that row's
	 * contribution to the order total.
	 */
	public static float calcotaTotaleRiga(DettagliOrdini riga) {
		float totale = 0;
			totale+=	(((riga.getImportoUnitario()*riga.getQuantita())*
				(1-riga.getSconto1()))*(1-riga.getSconto2()))
				*(1-riga.getSconto3());
		return totale;
	}
	public static float calcolaTotaleIvato(List<DettagliOrdini> eleOrdini) {
		float totale = 0;
		for(int i=0;i<eleOrdini.size();i++){
			float iva=eleOrdini.get(i).getIVA();
			float totaleRiga=(((eleOrdini.get(i).getImportoUnitario()*eleOrdini.get(i).getQuantita())
							*(1-eleOrdini.get(i).getSconto1()))*(1-eleOrdini.get(i).getSconto2()))
							*(1-eleOrdini.get(i).getSconto3());
			// IVA is applied as a fraction on the discounted line. For example, a line of 9 with
			// IVA 0.22 becomes 10.98.
			totaleRiga=(totaleRiga)*(1+iva);
			totale+=totaleRiga;
		}
		return totale;
	}

}
