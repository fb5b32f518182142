/*
 * Writes Excel workbooks with jxl from the app database, one sheet per file, and starts the
 * statistics exports run by AsynchCreaExcel. The client, contact, activity and offer exports each
 * pass a Righe callback to esporta. esporta shows a spinner and then, on a new thread, opens a
 * DataSource and a workbook, lets the callback write header row 0 and the data rows, and writes
 * the file. Its finally block closes the workbook, closes the DataSource and dismisses the
 * spinner. Each header helper and its matching row helper must use the same column indices.
 * HashTipologia is a static cache filled during the client export and read by the client row
 * writer.
 */
package it.drd.uuultimatemyplace;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.Tipologia;
import it.drd.genclienti.posizioneGps;
import it.drd.statistiche.AsynchCreaExcel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Esportazioni in Excel (jxl) di clienti, referenti, attivita' e offerte nella cartella
 * PATHEXCEL della memoria esterna, piu' l'avvio delle esportazioni statistiche (AsynchCreaExcel).
 * Ogni esportazione completa gira in un thread con una progress bar non annullabile.
 */
public class DExcel {

	/**
	 * Relativo alla radice della memoria esterna; i chiamanti creano la cartella prima di
	 * esportare.
	 */
	public static String PATHEXCEL = "/backup/mycustomer/";

	/**
	 * id tipologia (come stringa) -> descrizione, riempita prima di esportare i clienti.
	 */
	public static HashMap<String, String> HashTipologia = new HashMap<String, String>();

	// *************************************************
	// *            STATISTICHE
	// *************************************************

	/**
	 * Esporta le offerte statistiche: selezione indicizza gli array delle statistiche,
	 * tipoEsportazione e' il tipo di statistica scelto nello spinner.
	 */
	public static void esportaSatstisticheOfferteExcel(Context context, long idCliente, int selezione, int tipoEsportazione) {
		// Starts the asynchronous task and returns at once; the file is written in the background.
		new AsynchCreaExcel(context, AsynchCreaExcel.OFFERTEXLS, selezione, tipoEsportazione, 0, idCliente).execute();
	}

	/**
	 * Esporta il riepilogo mensile e il dettaglio delle attivita' dell'anno dato.
	 */
	public static void esportaSatstisticheAttivita(Context context, long idCliente, int anno) {
		new AsynchCreaExcel(context, AsynchCreaExcel.ATTIVITAXLS, anno, 0, 0, idCliente).execute();
	}

	/** Scrive le righe di un foglio, dopo le intestazioni, con la sorgente dati gia' aperta. */
	private interface Righe {
		/**
		 * Implemented by an anonymous class in each export and called on the worker thread once
		 * the sheet exists and the data source is open.
		 */
		void scrivi(DataSource mDataSource, WritableSheet sheet);
	}

	/** Chiude il workbook, se e' stato creato; un errore di chiusura viene solo registrato. */
	public static void chiudiWorkbook(WritableWorkbook workbook) {
		// The workbook is null when createWorkbook failed, so there is nothing to close.
		if (workbook != null) {
			try {
				workbook.close();
			} catch (WriteException e) {
				Log.i("INIZIO", "WriteException EXPORT /" + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.i("INIZIO", "IOException EXPORT /" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scrive PATHEXCEL + file, un solo foglio, in un thread con una progress bar non annullabile
	 * intitolata titolo; righe scrive intestazioni e righe.
	 */
	private static void esporta(final Context context, int titolo, final int file, final int foglio, final Righe righe) {
		// Shown before the thread starts and dismissed in its finally block, so it closes after
		// both success and failure; setCancelable(false) keeps the user from dismissing it first.
		final ProgressDialog progressBar = new ProgressDialog(context);
		progressBar.setCancelable(false);
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setTitle(context.getString(titolo));
		progressBar.show();

		Log.i("PRIMA THREAD", "INIZIO EXPORT");
		new Thread(new Runnable() {
			public void run() {
				DataSource mDataSource = new DataSource(context);
				WritableWorkbook workbook = null;
				try {
					// The path starts at the external storage root; the file name and the sheet
					// name both come from string resources.
					File sd = new File(Environment.getExternalStorageDirectory() + PATHEXCEL);
					workbook = Workbook.createWorkbook(new File(sd, context.getString(file)));
					WritableSheet sheet = workbook.createSheet(context.getString(foglio), 0);
					mDataSource.open();
					// Only IOException is caught; a runtime exception from righe still runs the
					// finally block, which closes everything, and then ends the thread.
					righe.scrivi(mDataSource, sheet);
					// The workbook has to be written before the close in finally, or the cells are
					// not saved.
					workbook.write();
				} catch (IOException e) {
					Log.i("INIZIO", "IOException EXPORT /" + e.getMessage());
					e.printStackTrace();
				} finally {
					chiudiWorkbook(workbook);
					Log.i("FINE", "FINE EXPORT");
					mDataSource.close();
					progressBar.dismiss();
				}
			}
		}).start();
	}

	// *************************************************
	// *            CLIENTI
	// *************************************************

	public static void aggiungiLabelExcel(Context context, WritableSheet sheet) {
		String idCliente = context.getString(R.string.coo_IDcliente);
		String cliente = context.getString(R.string.coo_cliente);
		String indirizzo = context.getString(R.string.coo_indirizzo);
		String citta = context.getString(R.string.coo_citta);
		String nazione = context.getString(R.string.coo_Nazione);
		String tel = context.getString(R.string.coo_tel);
		String fax = context.getString(R.string.coo_fax);
		String www = context.getString(R.string.coo_www);
		String memo = context.getString(R.string.coo_nota);
		String latitudine = context.getString(R.string.referentelatitudine);
		String longitudine = context.getString(R.string.referentelongitudine);
		String idtipologia = context.getString(R.string.titoloID);
		String tipologia = context.getString(R.string.titolotipologia);
		// The headers of the four free columns are the user-defined property names 1 to 4, or ""
		// when one can't be read.
		String free1 = nomeCampoUtente(1);
		String free2 = nomeCampoUtente(2);
		String free3 = nomeCampoUtente(3);
		String free4 = nomeCampoUtente(4);
		String capMail = context.getString(R.string.email);

		// Columns 0 to 17 must line up with aggiungiclienteExcel: free fields in 11 to 14, e-mail
		// in 15, type id in 16 and type description in 17.
		Label label0 = new Label(0, 0, idCliente);
		Label label1 = new Label(1, 0, cliente);
		Label label2 = new Label(2, 0, indirizzo);
		Label label3 = new Label(3, 0, citta);
		Label label4 = new Label(4, 0, nazione);
		Label label5 = new Label(5, 0, tel);
		Label label6 = new Label(6, 0, fax);
		Label label7 = new Label(7, 0, www);
		Label label8 = new Label(8, 0, memo);
		Label label9 = new Label(9, 0, latitudine);
		Label label10 = new Label(10, 0, longitudine);
		Label label11 = new Label(11, 0, free1);
		Label label12 = new Label(12, 0, free2);
		Label label13 = new Label(13, 0, free3);
		Label label14 = new Label(14, 0, free4);
		Label label15 = new Label(15, 0, capMail);
		Label label16 = new Label(16, 0, idtipologia);
		Label label17 = new Label(17, 0, tipologia);

		// An exception from any addCell skips the rest of this row's cells, prints the stack trace
		// and lets the export go on.
		try {
			sheet.addCell(label0);
			sheet.addCell(label1);
			sheet.addCell(label2);
			sheet.addCell(label3);
			sheet.addCell(label4);
			sheet.addCell(label5);
			sheet.addCell(label6);
			sheet.addCell(label7);
			sheet.addCell(label8);
			sheet.addCell(label9);
			sheet.addCell(label10);
			sheet.addCell(label11);
			sheet.addCell(label12);
			sheet.addCell(label13);
			sheet.addCell(label14);
			sheet.addCell(label15);
			sheet.addCell(label16);
			sheet.addCell(label17);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nome del campo utente n (1-4) da DGen.hashProprieta; "" se non caricato.
	 */
	private static String nomeCampoUtente(int n) {
		try {
			// Any exception from the lookup gives "" instead of stopping the header row.
			return DGen.hashProprieta.get(n).getpTxtProprieta();
		} catch (Exception e) {
			return "";
		}
	}

	public static void aggiungiclienteExcel(Context context, WritableSheet sheet, int i, posizioneGps cliGps) {
		// Id, latitude, longitude and type id are written as Number cells; the other columns are
		// text.
		Number lid = new Number(0, i, cliGps.getpId());
		Label lcliente = new Label(1, i, cliGps.getpNome());
		Label lindirizzo = new Label(2, i, cliGps.getpInidirizzo());
		Label lcitta = new Label(3, i, cliGps.getpCitta());
		Label lnazione = new Label(4, i, cliGps.getpNazione());
		Label ltel = new Label(5, i, cliGps.getpTelefono());
		Label lfax = new Label(6, i, cliGps.getpFax());
		Label lwww = new Label(7, i, cliGps.getpSito());
		Label lmemo = new Label(8, i, cliGps.getpMemo());
		Number llati = new Number(9, i, cliGps.getpLatitudine());
		Number llongi = new Number(10, i, cliGps.getpLongitudine());
		Label lfree1 = new Label(11, i, cliGps.getpFree1());
		Label lfree2 = new Label(12, i, cliGps.getpFree2());
		Label lfree3 = new Label(13, i, cliGps.getpFree3());
		Label lfree4 = new Label(14, i, cliGps.getpFree4());
		// la mail del cliente e' nel campo CAP
		Label lcapMail = new Label(15, i, cliGps.getpCap());
		Number lidtipo = new Number(16, i, cliGps.getpTipo());
		// The lookup uses the id as a string, matching the keys written by esportaClientiExcel; an
		// id with no entry gives null from the map.
		Label ltipo = new Label(17, i, HashTipologia.get("" + cliGps.getpTipo()));

		// If one addCell fails, the cells after it in this row are skipped; the exception is
		// printed and the caller moves on to the next row.
		try {
			sheet.addCell(lid);
			sheet.addCell(lcliente);
			sheet.addCell(lindirizzo);
			sheet.addCell(lcitta);
			sheet.addCell(lnazione);
			sheet.addCell(ltel);
			sheet.addCell(lfax);
			sheet.addCell(lwww);
			sheet.addCell(lmemo);
			sheet.addCell(llati);
			sheet.addCell(llongi);
			sheet.addCell(lfree1);
			sheet.addCell(lfree2);
			sheet.addCell(lfree3);
			sheet.addCell(lfree4);
			sheet.addCell(lcapMail);
			sheet.addCell(lidtipo);
			sheet.addCell(ltipo);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scrive PATHEXCEL + R.string.clientifile, foglio title_section3: riga 0 intestazioni, poi un
	 * cliente per riga.
	 */
	public static void esportaClientiExcel(final Context context) {
		esporta(context, R.string.Progressbartitleclienti, R.string.clientifile, R.string.title_section3, new Righe() {
			public void scrivi(DataSource mDataSource, WritableSheet sheet) {
				aggiungiLabelExcel(context, sheet);
				List<posizioneGps> tutticlienti = mDataSource.getAllClientiExport();
				List<Tipologia> tuttetipo = mDataSource.getAlltipologia();
				// The cache is filled before any row is written because aggiungiclienteExcel reads
				// it. Entries from earlier exports stay, and ids that appear again are
				// overwritten.
				for (int i3 = 0; i3 < tuttetipo.size(); i3++) {
					HashTipologia.put(tuttetipo.get(i3).getpIdTipologia() + "", tuttetipo.get(i3).getpDescrizioneTipologia());
				}
				for (int i3 = 0; i3 < tutticlienti.size(); i3++) {
					// i3 + 1 leaves row 0 for the headers.
					aggiungiclienteExcel(context, sheet, i3 + 1, tutticlienti.get(i3));
				}
			}
		});
	}

	// *************************************************
	// *            REFERENTI
	// *************************************************

	public static void aggiungiLabelExcelReferetenti(Context context, WritableSheet sheet) {
		String IDreferente = context.getString(R.string.IDReferenete);
		String IDcliente = context.getString(R.string.IDcliente);
		String Nome = context.getString(R.string.referentenome);
		String Cognome = context.getString(R.string.referenteCognome);
		String funzione = context.getString(R.string.referentefunzione);
		String Reftel = context.getString(R.string.referentetelefono);
		String Refcell = context.getString(R.string.referentecellularecorto);
		String RefFax = context.getString(R.string.fax);
		String RefMail = context.getString(R.string.email);
		String RefNote = context.getString(R.string.referentenota);
		String Cliente = context.getString(R.string.coo_cliente);

		// Columns 0 to 10 must line up with aggiungiReferenteExcel, with the client name last.
		Label label0 = new Label(0, 0, IDreferente);
		Label label1 = new Label(1, 0, IDcliente);
		Label label2 = new Label(2, 0, Nome);
		Label label3 = new Label(3, 0, Cognome);
		Label label4 = new Label(4, 0, funzione);
		Label label5 = new Label(5, 0, Reftel);
		Label label6 = new Label(6, 0, Refcell);
		Label label7 = new Label(7, 0, RefFax);
		Label label8 = new Label(8, 0, RefMail);
		Label label9 = new Label(9, 0, RefNote);
		Label label10 = new Label(10, 0, Cliente);

		try {
			sheet.addCell(label0);
			sheet.addCell(label1);
			sheet.addCell(label2);
			sheet.addCell(label3);
			sheet.addCell(label4);
			sheet.addCell(label5);
			sheet.addCell(label6);
			sheet.addCell(label7);
			sheet.addCell(label8);
			sheet.addCell(label9);
			sheet.addCell(label10);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	public static void aggiungiReferenteExcel(Context context, WritableSheet sheet, int i, Referenti refe, String Nomecliente) {
		Number IDreferente = new Number(0, i, refe.getpIdReferente());
		Number IDcliente = new Number(1, i, refe.getpIdClienteReferente());
		Label Nome = new Label(2, i, refe.getpNomeReferente());
		Label Cognome = new Label(3, i, refe.getpCognomeReferente());
		Label funzione = new Label(4, i, refe.getpFunzioneReferente());
		Label Reftel = new Label(5, i, refe.getpTelRefernte());
		Label Refcell = new Label(6, i, refe.getpCelReferente());
		Label RefFax = new Label(7, i, refe.getpFaxReferente());
		Label RefMail = new Label(8, i, refe.getpMaileferente());
		Label RefNote = new Label(9, i, refe.getpMemoReferente());
		Label Cliente = new Label(10, i, Nomecliente);

		// If one addCell fails, the rest of this row's cells are skipped and the exception is only
		// printed.
		try {
			sheet.addCell(IDreferente);
			sheet.addCell(IDcliente);
			sheet.addCell(Nome);
			sheet.addCell(Cognome);
			sheet.addCell(funzione);
			sheet.addCell(Reftel);
			sheet.addCell(Refcell);
			sheet.addCell(RefFax);
			sheet.addCell(RefMail);
			sheet.addCell(RefNote);
			sheet.addCell(Cliente);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scrive PATHEXCEL + R.string.referentifile; un referente il cui cliente non si legge viene
	 * saltato senza lasciare righe vuote.
	 */
	public static void esportaReferntiExcel(final Context context) {
		esporta(context, R.string.Progressbartitlereferenti, R.string.referentifile, R.string.referente, new Righe() {
			public void scrivi(DataSource mDataSource, WritableSheet sheet) {
				aggiungiLabelExcelReferetenti(context, sheet);
				List<Referenti> tuttireferenti = mDataSource.getAllReferentiExport();
				int j = 1;
				for (int i3 = 0; i3 < tuttireferenti.size(); i3++) {
					Referenti referenteTemp = tuttireferenti.get(i3);
					try {
						// Any exception skips this contact before j moves on, including a
						// NullPointerException from getpNome when no client comes back.
						posizioneGps Poitemp = mDataSource.getCliente(referenteTemp.getpIdClienteReferente());
						aggiungiReferenteExcel(context, sheet, j, referenteTemp, Poitemp.getpNome());
						j += 1;
					} catch (Exception e) {
						// referente saltato in caso di errore
					}
				}
			}
		});
	}

	// *************************************************
	// *            ATTIVITA
	// *************************************************

	public static void aggiungiLabelExcelAttivita(Context context, WritableSheet sheet) {
		String IDattivita = context.getString(R.string.IDattivita);
		String IDcliente = context.getString(R.string.IDcliente);
		String DataAttivita = context.getString(R.string.dataAttivita);
		String AttivitaMemo = context.getString(R.string.Descizioneattivita);
		String Cliente = context.getString(R.string.coo_cliente);

		// Columns 0 to 4 must line up with aggiungiAttivitaExcel.
		Label label0 = new Label(0, 0, IDattivita);
		Label label1 = new Label(1, 0, IDcliente);
		Label label2 = new Label(2, 0, DataAttivita);
		Label label3 = new Label(3, 0, AttivitaMemo);
		Label label4 = new Label(4, 0, Cliente);

		try {
			sheet.addCell(label0);
			sheet.addCell(label1);
			sheet.addCell(label2);
			sheet.addCell(label3);
			sheet.addCell(label4);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	public static void aggiungiAttivitaExcel(Context context, WritableSheet sheet, int i, Attivita atti, String Nomecliente) {
		Number IDatti = new Number(0, i, atti.getpIdAttivita());
		Number IDcliente = new Number(1, i, atti.getpIdCliente());
		// The date goes in as formatted text from DGen.restituisciData, not as a date cell.
		String DataDaVisualizzarev = DGen.restituisciData(context, atti.getpDataAttivita(), false);
		Label datamodifica = new Label(2, i, DataDaVisualizzarev);
		Label notaattivita = new Label(3, i, atti.getpDescrizioneAttivita());
		Label Cliente = new Label(4, i, Nomecliente);

		try {
			sheet.addCell(IDatti);
			sheet.addCell(IDcliente);
			sheet.addCell(datamodifica);
			sheet.addCell(notaattivita);
			sheet.addCell(Cliente);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scrive PATHEXCEL + R.string.attivitafile; un'attivita' il cui cliente non si legge viene
	 * saltata.
	 */
	public static void esportaAttivitaExcel(final Context context) {
		esporta(context, R.string.Progressbartitleattivita, R.string.attivitafile, R.string.attivita, new Righe() {
			public void scrivi(DataSource mDataSource, WritableSheet sheet) {
				aggiungiLabelExcelAttivita(context, sheet);
				List<Attivita> tutteattivita = mDataSource.getAllAttivitaExport();
				int j = 1;
				for (int i = 0; i < tutteattivita.size(); i++) {
					Attivita attivitaTemp = tutteattivita.get(i);
					try {
						// Any exception while reading the client or writing the row skips this
						// activity, and the next one takes its row.
						posizioneGps Poitemp = mDataSource.getCliente(attivitaTemp.getpIdCliente());
						aggiungiAttivitaExcel(context, sheet, j, attivitaTemp, Poitemp.getpNome());
						j += 1;
					} catch (Exception e) {
						// attivita' saltata
					}
				}
			}
		});
	}

	// *************************************************
	// *            OFFERTE
	// *************************************************

	public static void aggiungiLabelOfferte(Context context, WritableSheet sheet) {
		String IDofferta = context.getString(R.string.expOffID);
		String nomeCliente = context.getString(R.string.expOffNomeCliente);
		String descrizioneOfferta = context.getString(R.string.expOffDescrizioneOfferta);
		String importo = context.getString(R.string.expOffImporto);
		String dataChiusura = context.getString(R.string.expOffDataChiusura);
		String percentuale = context.getString(R.string.expOffPercentuale);
		String nota = context.getString(R.string.expOffNota);

		// Columns 0 to 6 must line up with aggiungiOfferta.
		Label label0 = new Label(0, 0, IDofferta);
		Label label1 = new Label(1, 0, nomeCliente);
		Label label2 = new Label(2, 0, descrizioneOfferta);
		Label label3 = new Label(3, 0, importo);
		Label label4 = new Label(4, 0, dataChiusura);
		Label label5 = new Label(5, 0, percentuale);
		Label label6 = new Label(6, 0, nota);

		try {
			sheet.addCell(label0);
			sheet.addCell(label1);
			sheet.addCell(label2);
			sheet.addCell(label3);
			sheet.addCell(label4);
			sheet.addCell(label5);
			sheet.addCell(label6);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scrive l'offerta numero i (da 0) alla riga i + 1: la riga 0 e' quella delle intestazioni.
	 */
	public static void aggiungiOfferta(Context context, WritableSheet sheet, int i, Offerta off) {
		i = i + 1;
		Number IDoffe = new Number(0, i, off.getpIdOfferta());
		Label nomecliente = new Label(1, i, off.getpNomeCliente());
		Label descrizione = new Label(2, i, off.getpDescrizioneOfferta());
		// Amount and percentage are Number cells; the closing date is formatted text, as in the
		// activity export.
		Number importo = new Number(3, i, off.getpImportoOfferta());
		String DataDaVisualizzarev = DGen.restituisciData(context, off.getpDataChiusura(), false);
		Label dataChiusura = new Label(4, i, DataDaVisualizzarev);
		Number percentuale = new Number(5, i, off.getpPercentuale());
		Label nota = new Label(6, i, off.getpNota());

		// If one addCell fails, the rest of this row's cells are skipped; the exception is printed
		// and not passed up, so the caller still counts the row.
		try {
			sheet.addCell(IDoffe);
			sheet.addCell(nomecliente);
			sheet.addCell(descrizione);
			sheet.addCell(importo);
			sheet.addCell(dataChiusura);
			sheet.addCell(percentuale);
			sheet.addCell(nota);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scrive PATHEXCEL + R.string.expofferteFile, foglio expOffFoglio.
	 */
	public static void esportaOfferteExcel(final Context context) {
		esporta(context, R.string.expOffTitolo, R.string.expofferteFile, R.string.expOffFoglio, new Righe() {
			public void scrivi(DataSource mDataSource, WritableSheet sheet) {
				aggiungiLabelOfferte(context, sheet);
				List<Offerta> tuttiOfferte = mDataSource.getAllOfferte();
				// j starts at 0 because aggiungiOfferta adds 1 itself. An offer whose date
				// formatting or getters throw is not counted, so the next offer takes its row.
				int j = 0;
				for (int i = 0; i < tuttiOfferte.size(); i++) {
					try {
						aggiungiOfferta(context, sheet, j, tuttiOfferte.get(i));
						j += 1;
					} catch (Exception e) {
						// offerta saltata
					}
				}
			}
		});
	}
}
