package it.drd.uuultimatemyplace;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;

import it.drd.genclienti.Attivita;
import it.drd.genclienti.AttivitaStatistiche;
import it.drd.genclienti.DatiFinanziari;
import it.drd.genclienti.FileSincronizzati;
import it.drd.genclienti.MailingList;
import it.drd.genclienti.MailingListData;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.OffertaStatistica;
import it.drd.genclienti.Proprieta;
import it.drd.genclienti.Referenti;
import it.drd.genclienti.Tipologia;
import it.drd.genclienti.TrasportoOrdine;
import it.drd.genclienti.mydbhelper;
import it.drd.genclienti.posizioneGps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Access layer for Clienti.db (tables created by mydbhelper): clients (posizionegps), secondary
 * sites, contacts, activities, types, offers and order headers, files, properties, financial data
 * and mailing lists, plus the list and statistics queries. open() must run before use; every
 * method reopens the connection if a caller closed it and calls again.
 *
 * Conventions used by the callers:
 * - an id < 0 for a client means "all clients" in the offer and activity statistics;
 * - a type id of -1 means all types, -2 the types whose "seleziona" flag is 1 (multiple choice);
 * - mesiattivita holds the months since the last done activity as a negative number (3 months
 *   ago = -3), a client with no activity holds 100; in the month filters -1 means all months and
 *   99 means "never";
 * - offer states: 0 open (0 < percentage < 100), 1 won (100), 2 lost (0), 3 all (<= 100),
 *   4 open or won (> 0);
 * - activity types (temp2): 0 other, 1 phone call, 2 visit, 3 mail; temp1 is the done flag (1).
 */
public class DataSource {

	public static final String CRESCENTE = "ASC";
	public static final String DECRESCENTE = "DESC";

	/** Filter value of the month spinners for "all months". */
	public static final long TUTTIIMESI = -1;
	/** Filter value of the month spinners for clients without any activity. */
	public static final long MESEINFINITO = 99;
	/** Type filter value for all types. */
	public static final long TUTTELETIPOLOGIE = -1;
	/** Type filter value for the types selected in tabellatipologia. */
	public static final long TIPOLOGIESELEZIONATE = -2;

	// stati delle offerte
	public static final int OFFERTAINCORSO = 0;
	public static final int OFFERTAVINTA = 1;
	public static final int OFFERTAPERSA = 2;
	public static final int OFFERTETUTTE = 3;
	public static final int OFFERTEINCORSOEVINTE = 4;

	// tipi di attivita (colonna temp2)
	public static final int ATTIVITAALTRO = 0;
	public static final int ATTIVITATELEFONATA = 1;
	public static final int ATTIVITAVISITA = 2;
	public static final int ATTIVITAMAIL = 3;

	private SQLiteDatabase mSQLiteDatabase;
	private mydbhelper mydb;

	// CAMPI TABELLA CLIENTI (posizionegps, stesse colonne in tabellaSediSecondarie1)
	private String[] mAllColumnsClienti = { mydbhelper.COLUMN_ID, mydbhelper.COLUMN_TIPOLOGIA,
			mydbhelper.COLUMN_NAME, mydbhelper.COLUMN_DATA_IN_MILLIS,
			mydbhelper.COLUMN_LATITUDINE, mydbhelper.COLUMN_LONGITUDINE, mydbhelper.COLUMN_MEMO,
			mydbhelper.COLUMN_INDIRIZZO, mydbhelper.COLUMN_CITTA,
			mydbhelper.COLUMN_DISTANZA, mydbhelper.COLUMN_PRECISIONE, mydbhelper.COLUMN_CAP,
			mydbhelper.COLUMN_PROVINCIA, mydbhelper.COLUMN_TELEFONO, mydbhelper.COLUMN_FAX,
			mydbhelper.COLUMN_SITO, mydbhelper.COLUMN_NAZIONE,
			mydbhelper.COLUMN_PROIEZIONE_LATITUDINE, mydbhelper.COLUMN_PROIEZIONE_LONGITUDINE,
			mydbhelper.COLUMN_CLIENTEVISUALIZZATO,
			mydbhelper.COLUMN_DATAATTIVITA, mydbhelper.COLUMN_GIORNIATTIVITA, mydbhelper.COLUMN_MESIATTIVITA,
			mydbhelper.COLUMN_GPSFREE1, mydbhelper.COLUMN_GPSFREE2, mydbhelper.COLUMN_GPSFREE3,
			mydbhelper.COLUMN_GPSFREE4, mydbhelper.COLUMN_TIPOATTIVITA, mydbhelper.COLUMN_SPARE1,
			mydbhelper.COLUMN_SPARE2, mydbhelper.COLUMN_SPARE3, mydbhelper.COLUMN_SPARE4,
			mydbhelper.COLUMN_GPSFREE5, mydbhelper.COLUMN_GPSFREE6, mydbhelper.COLUMN_GPSFREE7,
			mydbhelper.COLUMN_GPSFREE8 };

	/**
	 * The create statement of tabellareferenti runs "referentenote text referenteimmagine byte[]"
	 * together, so the table has no image column: it is neither read nor written here.
	 */
	private String[] mAllColumnsReferenti = { mydbhelper.COLUMN_REFERENTI_ID,
			mydbhelper.COLUMN_REFERENTI_IDCLIENTE, mydbhelper.COLUMN_REFERENTI_NOME,
			mydbhelper.COLUMN_REFERENTI_COGNOME, mydbhelper.COLUMN_REFERENTI_FUNZIONE,
			mydbhelper.COLUMN_REFERENTI_TELEFONO, mydbhelper.COLUMN_REFERENTI_FAX,
			mydbhelper.COLUMN_REFERENTI_CELLULARE, mydbhelper.COLUMN_REFERENTI_MAIL,
			mydbhelper.COLUMN_REFERENTI_NOTE };

	private String[] mAllColumnsAttivita = { mydbhelper.COLUMN_ATTIVITA_ID,
			mydbhelper.COLUMN_ATTIVITA_IDCLIENTE, mydbhelper.COLUMN_ATTIVITA_IDREFERENTE,
			mydbhelper.COLUMN_ATTIVITA_IDTIPOATTIVITA, mydbhelper.COLUMN_ATTIVITA_DATAATIVITA,
			mydbhelper.COLUMN_ATTIVITA_DATAALLARME, mydbhelper.COLUMN_ATTIVITA_DESCRIZIONEATTIVITA,
			mydbhelper.COLUMN_ATTIVITA_C1, mydbhelper.COLUMN_ATTIVITA_C2, mydbhelper.COLUMN_ATTIVITA_C3 };

	private String[] mAllColumnsTipologia = { mydbhelper.COLUMN_IDTIPOLOGIA,
			mydbhelper.COLUMN_DESCRIZIONETIPOLOGIA, mydbhelper.COLUMN_COLORETIPOLOIGA,
			mydbhelper.COLUMN_SELEZIONETIPOLOGIA };

	private String[] mAllColumnsProprieta = { mydbhelper.COLUMN_PROID, mydbhelper.COLUMN_PRONAME,
			mydbhelper.COLUMN_PROTXT, mydbhelper.COLUMN_PROBOO, mydbhelper.COLUMN_PRONUM };

	private String[] mAllColumnsOfferta = { mydbhelper.OFFERTA_ID, mydbhelper.OFFERTA_IDCLIENTE,
			mydbhelper.OFFERTA_IDTIPOLOGIA, mydbhelper.OFFERTA_DESCRIZIONE, mydbhelper.OFFERTA_IMPORTO,
			mydbhelper.OFFERTA_DATACHIUSURA, mydbhelper.OFFERTA_DATAPRESENTAZIONE,
			mydbhelper.OFFERTA_PERCENTUALECHIUSURA, mydbhelper.OFFERTA_PERSA, mydbhelper.OFFERTA_NOTA,
			mydbhelper.OFFERTA_TMP1, mydbhelper.OFFERTA_IDFILE, mydbhelper.OFFERTA_JSON };

	private String[] mAllColumnsFile = { mydbhelper.FILE_ID, mydbhelper.FILE_IDCLIENTE,
			mydbhelper.FILE_NOMEFILEORI, mydbhelper.FILE_NOMEFILEMODIFICATO,
			mydbhelper.FILE_SERVIZIODICONDIVIZIONE, mydbhelper.FILE_MD5, mydbhelper.FILE_DIMENSIONE,
			mydbhelper.FILE_DATAFILE, mydbhelper.FILE_DATAUPLOAD, mydbhelper.FILE_DESCRIZIONE,
			mydbhelper.FILE_PATHORIGINARIO, mydbhelper.FILE_TMP2STRING, mydbhelper.FILE_TMP1INT,
			mydbhelper.FILE_TMP2INT };

	// stesse colonne per tabelladatifiscali e tabellatestataordine
	private String[] mAllColumnsDatiFiscali = { mydbhelper.DATIFISC_IDFIS, mydbhelper.DATIFISC_IDCLI,
			mydbhelper.DATIFISC_CF, mydbhelper.DATIFISC_PIVA, mydbhelper.DATIFISC_BANCANOME,
			mydbhelper.DATIFISC_IBAN, mydbhelper.DATIFISC_FATTURAZIONE, mydbhelper.DATIFISC_PAGAMENTO,
			mydbhelper.DATIFISC_IDPAGAMENTO, mydbhelper.DATIFISC_INVIOMAIL, mydbhelper.DATIFISC_NOTE };

	private String[] mAllColumnsTrasporto = { mydbhelper.TRASPORTO_ID, mydbhelper.TRASPORTO_IDOFFERTA,
			mydbhelper.TRASPORTO_DATACONSEGNA, mydbhelper.TRASPORTO_PORTO, mydbhelper.TRASPORTO_LUOGO,
			mydbhelper.TRASPORTO_NOTE, mydbhelper.TRASPORTO_JSON };

	private String[] mAllColumnsMailing = { mydbhelper.MAIL_ID, mydbhelper.MAIL_NOME,
			mydbhelper.MAIL_OGGETTO, mydbhelper.MAIL_TESTO, mydbhelper.MAIL_NOTE,
			mydbhelper.MAIL_TMP1LONG, mydbhelper.MAIL_LISTAALLEGATISTRING };

	private String[] mAllColumnsMailingData = { mydbhelper.MAILDATA_ID, mydbhelper.MAILDATA_IDMAIL,
			mydbhelper.MAILDATA_IDCLIENTE, mydbhelper.MAILDATA_IDREFERENTE,
			mydbhelper.MAILDATA_TMP1LONG, mydbhelper.MAILDATA_TMP1STRING };

	// alias del nome cliente nelle query con join
	private static final String NOMECLIENTE = "nomecliente";

	public DataSource(Context context) {
		mydb = new mydbhelper(context);
	}

	public void open() throws SQLiteException {
		mSQLiteDatabase = mydb.getWritableDatabase();
	}

	/**
	 * Closing twice, or without open(), does nothing more.
	 */
	public void close() {
		mydb.close();
		if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
			mSQLiteDatabase.close();
		}
	}

	/**
	 * The open database. Several callers run a query after close() (or before open()), so the
	 * connection is reopened here when needed.
	 */
	private SQLiteDatabase db() {
		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
			mSQLiteDatabase = mydb.getWritableDatabase();
		}
		return mSQLiteDatabase;
	}

	// *************************************************
	// *                 CLIENTI
	// *************************************************

	public long addCliente(long pTipo, String pNome, long pDataInMillis, double pLatitudine,
			double pLongitudine, String pMemo, String pIndirizzo, String pCitta, float pDistanza,
			long pPrecisione, byte[] pImmagine, String pCap, String pProvincia, String pTelefono,
			String pFax, String pSito, String pNazione, long pDataAttivita, long pGiorniAttivita,
			long pMesiAttivita, String pFree1, String pFree2, String pFree3, String pFree4,
			int pTipoattivita, long pSpare1, long pSpare2, String pSpare3, String pSpare4,
			String pFree5, String pFree6, String pFree7, String pFree8) {

		posizioneGps cliente = new posizioneGps(-1L, pTipo, pNome, pDataInMillis, pLatitudine,
				pLongitudine, pMemo, pIndirizzo, pCitta, pDistanza, pPrecisione, pImmagine, pCap,
				pProvincia, pTelefono, pFax, pSito, pNazione, pDataAttivita, pGiorniAttivita,
				pMesiAttivita, pFree1, pFree2, pFree3, pFree4, pFree5, pFree6, pFree7, pFree8,
				pTipoattivita, pSpare1, pSpare2, pSpare3, pSpare4);
		return addCliente(cliente);
	}

	/**
	 * Inserts the client (its id is ignored) and returns the new _id, or -1 on failure.
	 */
	public long addCliente(posizioneGps cliente) {
		ContentValues values = valoriCliente(cliente);
		values.put(mydbhelper.COLUMN_CLIENTEVISUALIZZATO, 0);
		return db().insert(mydbhelper.TABLE_POSIZIONE_GPS, null, values);
	}

	public void aggiornaClienteDaItem(long pId, long pTipo, String pNome, long pDataInMillis,
			double pLatitudine, double pLongitudine, String pMemo, String pIndirizzo, String pCitta,
			float pDistanza, long pPrecisione, byte[] pImmagine, String pCap, String pProvincia,
			String pTelefono, String pFax, String pSito, String pNazione, long pDataAttivita,
			long pGiorniAttivita, long pMesiAttivita, String pFree1, String pFree2, String pFree3,
			String pFree4, int pTipoattivita, long pSpare1, long pSpare2, String pSpare3,
			String pSpare4, String pFree5, String pFree6, String pFree7, String pFree8) {

		posizioneGps cliente = new posizioneGps(pId, pTipo, pNome, pDataInMillis, pLatitudine,
				pLongitudine, pMemo, pIndirizzo, pCitta, pDistanza, pPrecisione, pImmagine, pCap,
				pProvincia, pTelefono, pFax, pSito, pNazione, pDataAttivita, pGiorniAttivita,
				pMesiAttivita, pFree1, pFree2, pFree3, pFree4, pFree5, pFree6, pFree7, pFree8,
				pTipoattivita, pSpare1, pSpare2, pSpare3, pSpare4);
		aggiornaClienteDaItem(cliente);
	}

	/**
	 * Rewrites every stored field of the client with this _id.
	 */
	public int aggiornaClienteDaItem(posizioneGps cliente) {
		ContentValues values = valoriCliente(cliente);
		return db().update(mydbhelper.TABLE_POSIZIONE_GPS, values, mydbhelper.COLUMN_ID + "=?",
				new String[] { String.valueOf(cliente.getpId()) });
	}

	/**
	 * Sets the last-activity fields of one client (date, day number, months, activity kind).
	 * A date older than the one already stored leaves the client unchanged, so running it once
	 * per activity keeps the latest.
	 */
	public void aggiornaClientePerUpdate(long idCliente, long dataAttivita, long giorniAttivita,
			long mesiAttivita, int tipoAttivita) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.COLUMN_DATAATTIVITA, dataAttivita);
		values.put(mydbhelper.COLUMN_GIORNIATTIVITA, giorniAttivita);
		values.put(mydbhelper.COLUMN_MESIATTIVITA, mesiAttivita);
		values.put(mydbhelper.COLUMN_TIPOATTIVITA, tipoAttivita);
		db().update(mydbhelper.TABLE_POSIZIONE_GPS, values, mydbhelper.COLUMN_ID + "=? AND ("
				+ mydbhelper.COLUMN_DATAATTIVITA + " IS NULL OR " + mydbhelper.COLUMN_DATAATTIVITA
				+ "<=?)", new String[] { String.valueOf(idCliente), String.valueOf(dataAttivita) });
	}

	/**
	 * Recomputes mesiattivita from giorniattivita for the day number giornoOggi, the same way the
	 * activity dialogs do: (giorniattivita - giornoOggi) / 30, truncated towards zero. Clients
	 * without a done activity (dataattivita 0 or null) keep their value.
	 */
	public void aggiornaMesiattivita(long giornoOggi) {
		String[] tabelle = { mydbhelper.TABLE_POSIZIONE_GPS, mydbhelper.TABELLA_SECONDARIA };
		for (String tabella : tabelle) {
			try {
				db().execSQL("UPDATE " + tabella + " SET " + mydbhelper.COLUMN_MESIATTIVITA + " = ("
						+ mydbhelper.COLUMN_GIORNIATTIVITA + " - ?) / 30 WHERE "
						+ mydbhelper.COLUMN_DATAATTIVITA + " > 0 AND "
						+ mydbhelper.COLUMN_GIORNIATTIVITA + " IS NOT NULL",
						new Object[] { giornoOggi });
			} catch (Exception e) {
				Log.i("DATASOURCE", "AGGIORNA MESI/" + tabella + "/" + e.getMessage());
			}
		}
	}

	/**
	 * Sets the customer flag (spare1: 1 customer, 0 not) of every client of one type.
	 */
	public void aggiornaClienteCheck(long idTipologia, boolean cliente) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.COLUMN_SPARE1, cliente ? 1 : 0);
		db().update(mydbhelper.TABLE_POSIZIONE_GPS, values, mydbhelper.COLUMN_TIPOLOGIA + "=?",
				new String[] { String.valueOf(idTipologia) });
	}

	/**
	 * The client with this id, or null when there is none.
	 */
	public posizioneGps getCliente(long idCliente) {
		posizioneGps cliente = null;
		Cursor cursor = db().query(mydbhelper.TABLE_POSIZIONE_GPS, mAllColumnsClienti,
				mydbhelper.COLUMN_ID + "=?", new String[] { String.valueOf(idCliente) }, null, null,
				null);
		if (cursor.moveToFirst()) {
			cliente = cursorToNota(cursor);
		}
		cursor.close();
		return cliente;
	}

	public boolean clienteEsiste(long idCliente) {
		Cursor cursor = db().query(mydbhelper.TABLE_POSIZIONE_GPS,
				new String[] { mydbhelper.COLUMN_ID }, mydbhelper.COLUMN_ID + "=?",
				new String[] { String.valueOf(idCliente) }, null, null, null);
		boolean esiste = cursor.getCount() > 0;
		cursor.close();
		return esiste;
	}

	/**
	 * Deletes the client row, its secondary sites and its financial data. Contacts, activities,
	 * files and offers have their own delete methods, which the callers run next.
	 */
	public void deleteNota(posizioneGps cliente) {
		String[] id = new String[] { String.valueOf(cliente.getpId()) };
		db().delete(mydbhelper.TABLE_POSIZIONE_GPS, mydbhelper.COLUMN_ID + "=?", id);
		db().delete(mydbhelper.TABELLA_SECONDARIA, mydbhelper.COLUMN_SPARE2 + "=?", id);
		db().delete(mydbhelper.TABELLA_DATIFISCALI, mydbhelper.DATIFISC_IDCLI + "=?", id);
	}

	/**
	 * All clients in insertion order (_id ascending), each with its distance in metres from
	 * lat/lon.
	 */
	public List<posizioneGps> getAllClienti(double latitudine, double longitudine) {
		Cursor cursor = db().query(mydbhelper.TABLE_POSIZIONE_GPS, mAllColumnsClienti, null, null,
				null, null, mydbhelper.COLUMN_ID + " " + CRESCENTE);
		List<posizioneGps> clienti = cursorToListaClienti(cursor);
		impostaDistanze(clienti, latitudine, longitudine);
		return clienti;
	}

	/**
	 * Clients still at 0,0 (never placed on the map), to be geocoded from their address.
	 */
	public List<posizioneGps> getAllClienti0coordinates() {
		Cursor cursor = db().query(mydbhelper.TABLE_POSIZIONE_GPS, mAllColumnsClienti,
				mydbhelper.COLUMN_LATITUDINE + "=? AND " + mydbhelper.COLUMN_LONGITUDINE + "=?",
				new String[] { "0", "0" }, null, null, mydbhelper.COLUMN_ID + " " + CRESCENTE);
		return cursorToListaClienti(cursor);
	}

	/**
	 * All clients, by name, for the Excel exports.
	 */
	public List<posizioneGps> getAllClientiExport() {
		Cursor cursor = db().query(mydbhelper.TABLE_POSIZIONE_GPS, mAllColumnsClienti, null, null,
				null, null, mydbhelper.COLUMN_NAME + " COLLATE NOCASE " + CRESCENTE);
		return cursorToListaClienti(cursor);
	}

	/**
	 * Every client, _id ascending. The caller closes the cursor.
	 */
	public Cursor restituisceCursorClienti() {
		return db().query(mydbhelper.TABLE_POSIZIONE_GPS, mAllColumnsClienti, null, null, null,
				null, mydbhelper.COLUMN_ID + " " + CRESCENTE);
	}

	/**
	 * Clients for the mailing-list picker: filtered by type (-1 or 0 all types) and by name, in
	 * the given order.
	 */
	public List<posizioneGps> getAllClientiMailingListData(String colonna, String ordinamento,
			String ricerca, long idTipologia) {
		StringBuilder selezione = new StringBuilder("1=1");
		List<String> argomenti = new ArrayList<String>();
		if (idTipologia > 0 || idTipologia == TIPOLOGIESELEZIONATE) {
			aggiungiFiltroTipologia(selezione, argomenti, idTipologia);
		}
		if (ricerca != null && ricerca.length() > 0) {
			selezione.append(" AND ").append(mydbhelper.COLUMN_NAME).append(" LIKE ?");
			argomenti.add("%" + ricerca + "%");
		}
		Cursor cursor = db().query(mydbhelper.TABLE_POSIZIONE_GPS, mAllColumnsClienti,
				selezione.toString(), argomenti.toArray(new String[argomenti.size()]), null, null,
				ordinamentoClienti(colonna, ordinamento));
		return cursorToListaClienti(cursor);
	}

	/**
	 * Client list of the main screen.
	 * ordinamento ASC/DESC; colonna name, datainmillis, distanza (from lat/lon) or dataattivita;
	 * ricerca (may be null) matches the name, the name or the city (ricercaEstesa), the name or
	 * the phone (ricercaTelefono), or every text field (ricercaFull); idTipo "-1" all types, "-2"
	 * the selected types, otherwise one type id; mese -1 all, 99 never, otherwise the clients
	 * whose last done activity is mese months ago.
	 */
	public List<posizioneGps> sortingModulareTipologia(String ordinamento, String colonna,
			String ricerca, String idTipo, double latitudine, double longitudine,
			boolean ricercaEstesa, boolean ricercaTelefono, long mese, boolean ricercaFull) {

		StringBuilder selezione = new StringBuilder("1=1");
		List<String> argomenti = new ArrayList<String>();

		long idTipologia = TUTTELETIPOLOGIE;
		try {
			if (idTipo != null) {
				idTipologia = Long.parseLong(idTipo.trim());
			}
		} catch (NumberFormatException e) {
			idTipologia = TUTTELETIPOLOGIE;
		}
		aggiungiFiltroTipologia(selezione, argomenti, idTipologia);
		aggiungiFiltroMese(selezione, argomenti, mese);

		if (ricerca != null && ricerca.length() > 0) {
			List<String> campi = new ArrayList<String>();
			if (ricercaFull) {
				String[] tutti = { mydbhelper.COLUMN_NAME, mydbhelper.COLUMN_MEMO,
						mydbhelper.COLUMN_INDIRIZZO, mydbhelper.COLUMN_CITTA, mydbhelper.COLUMN_CAP,
						mydbhelper.COLUMN_PROVINCIA, mydbhelper.COLUMN_TELEFONO, mydbhelper.COLUMN_FAX,
						mydbhelper.COLUMN_SITO, mydbhelper.COLUMN_NAZIONE, mydbhelper.COLUMN_GPSFREE1,
						mydbhelper.COLUMN_GPSFREE2, mydbhelper.COLUMN_GPSFREE3,
						mydbhelper.COLUMN_GPSFREE4, mydbhelper.COLUMN_GPSFREE5,
						mydbhelper.COLUMN_GPSFREE6, mydbhelper.COLUMN_GPSFREE7,
						mydbhelper.COLUMN_GPSFREE8 };
				for (String campo : tutti) {
					campi.add(campo);
				}
			} else {
				campi.add(mydbhelper.COLUMN_NAME);
				if (ricercaEstesa) {
					campi.add(mydbhelper.COLUMN_CITTA);
				}
				if (ricercaTelefono) {
					campi.add(mydbhelper.COLUMN_TELEFONO);
				}
			}
			selezione.append(" AND (");
			for (int i = 0; i < campi.size(); i++) {
				if (i > 0) {
					selezione.append(" OR ");
				}
				selezione.append(campi.get(i)).append(" LIKE ?");
				argomenti.add("%" + ricerca + "%");
			}
			selezione.append(")");
		}

		boolean perDistanza = mydbhelper.COLUMN_DISTANZA.equalsIgnoreCase(colonna);
		String orderBy = perDistanza ? null : ordinamentoClienti(colonna, ordinamento);

		Cursor cursor = db().query(mydbhelper.TABLE_POSIZIONE_GPS, mAllColumnsClienti,
				selezione.toString(), argomenti.toArray(new String[argomenti.size()]), null, null,
				orderBy);
		List<posizioneGps> clienti = cursorToListaClienti(cursor);
		impostaDistanze(clienti, latitudine, longitudine);
		if (perDistanza) {
			ordinaPerDistanza(clienti, DECRESCENTE.equalsIgnoreCase(ordinamento));
		}
		return clienti;
	}

	/**
	 * sortingModulareTipologia over all types and months, searching the name only.
	 */
	public List<posizioneGps> sortingModulare(String ordinamento, String colonna, String ricerca,
			double latitudine, double longitudine) {
		return sortingModulareTipologia(ordinamento, colonna, ricerca, "" + TUTTELETIPOLOGIE,
				latitudine, longitudine, false, false, TUTTIIMESI, false);
	}

	public List<posizioneGps> sortingByName(String idTipo, long latitudine, long longitudine) {
		return sortingModulareTipologia(CRESCENTE, mydbhelper.COLUMN_NAME, null, idTipo,
				latitudine, longitudine, false, false, TUTTIIMESI, false);
	}

	/**
	 * Newest client first.
	 */
	public List<posizioneGps> sortingByDate(String idTipo, long latitudine, long longitudine) {
		return sortingModulareTipologia(DECRESCENTE, mydbhelper.COLUMN_DATA_IN_MILLIS, null, idTipo,
				latitudine, longitudine, false, false, TUTTIIMESI, false);
	}

	public List<posizioneGps> sortingByDistance(String ordinamento, Long latitudine,
			Long longitudine) {
		return sortingModulareTipologia(ordinamento, mydbhelper.COLUMN_DISTANZA, null,
				"" + TUTTELETIPOLOGIE, latitudine, longitudine, false, false, TUTTIIMESI, false);
	}

	/**
	 * The distinct month values present among the clients with an activity in the last 98
	 * months, as stored (0, -1, -3, ...), most recent first. The spinners show them negated.
	 */
	public List<Long> getElencoMesi() {
		List<Long> elenco = new ArrayList<Long>();
		Cursor cursor = db().query(true, mydbhelper.TABLE_POSIZIONE_GPS,
				new String[] { mydbhelper.COLUMN_MESIATTIVITA },
				mydbhelper.COLUMN_MESIATTIVITA + "<=? AND " + mydbhelper.COLUMN_MESIATTIVITA + ">?",
				new String[] { "0", "" + (-MESEINFINITO) }, null, null,
				mydbhelper.COLUMN_MESIATTIVITA + " " + DECRESCENTE, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (!cursor.isNull(0)) {
				elenco.add(cursor.getLong(0));
			}
			cursor.moveToNext();
		}
		cursor.close();
		return elenco;
	}

	/**
	 * Marks which clients are already drawn on the map: null clears the mark on every client and
	 * secondary site (the map has been cleared); a bounds marks the clients inside it, so the next
	 * restituisceCursorClientiTipologiaBound leaves them out.
	 */
	public void settavisualizzati(LatLngBounds bounds) {
		ContentValues values = new ContentValues();
		if (bounds == null) {
			values.put(mydbhelper.COLUMN_CLIENTEVISUALIZZATO, 0);
			db().update(mydbhelper.TABLE_POSIZIONE_GPS, values, null, null);
			db().update(mydbhelper.TABELLA_SECONDARIA, values, null, null);
		} else {
			values.put(mydbhelper.COLUMN_CLIENTEVISUALIZZATO, 1);
			StringBuilder selezione = new StringBuilder("1=1");
			List<String> argomenti = new ArrayList<String>();
			aggiungiFiltroBounds(selezione, argomenti, bounds);
			db().update(mydbhelper.TABLE_POSIZIONE_GPS, values, selezione.toString(),
					argomenti.toArray(new String[argomenti.size()]));
		}
	}

	/**
	 * Clients inside the bounds not yet drawn (see settavisualizzati), of the given type (-1 all,
	 * -2 selected) and month filter (-1 all, 99 never). The caller closes the cursor; rows are read
	 * with cursorToNota.
	 */
	public Cursor restituisceCursorClientiTipologiaBound(long idTipologia, long mese,
			LatLngBounds bounds) {
		return cursorClientiBound(mydbhelper.TABLE_POSIZIONE_GPS, idTipologia, mese, bounds, true);
	}

	/**
	 * Secondary sites inside the bounds not yet drawn, of the given type. Sites carry no activity,
	 * so the month filter does not apply to them. settavisualizzati(bounds) does not mark them
	 * (the map calls it before this query): the sites returned here are marked as drawn here, so
	 * the next camera move does not draw them again.
	 */
	public Cursor restituisceCursorClientiTipologiaBoundSediSecondarie(long idTipologia, long mese,
			LatLngBounds bounds) {
		Cursor cursor = cursorClientiBound(mydbhelper.TABELLA_SECONDARIA, idTipologia, TUTTIIMESI,
				bounds, true);
		cursor.getCount(); // reads the rows before they are marked
		if (bounds != null) {
			ContentValues values = new ContentValues();
			values.put(mydbhelper.COLUMN_CLIENTEVISUALIZZATO, 1);
			StringBuilder selezione = new StringBuilder("1=1");
			List<String> argomenti = new ArrayList<String>();
			aggiungiFiltroBounds(selezione, argomenti, bounds);
			db().update(mydbhelper.TABELLA_SECONDARIA, values, selezione.toString(),
					argomenti.toArray(new String[argomenti.size()]));
		}
		return cursor;
	}

	private Cursor cursorClientiBound(String tabella, long idTipologia, long mese,
			LatLngBounds bounds, boolean soloNonVisualizzati) {
		StringBuilder selezione = new StringBuilder("1=1");
		List<String> argomenti = new ArrayList<String>();
		aggiungiFiltroTipologia(selezione, argomenti, idTipologia);
		aggiungiFiltroMese(selezione, argomenti, mese);
		if (bounds != null) {
			aggiungiFiltroBounds(selezione, argomenti, bounds);
		}
		if (soloNonVisualizzati) {
			selezione.append(" AND (").append(mydbhelper.COLUMN_CLIENTEVISUALIZZATO)
					.append(" IS NULL OR ").append(mydbhelper.COLUMN_CLIENTEVISUALIZZATO)
					.append("=0)");
		}
		return db().query(tabella, mAllColumnsClienti, selezione.toString(),
				argomenti.toArray(new String[argomenti.size()]), null, null, null);
	}

	// *************************************************
	// *               SEDI SECONDARIE
	// *************************************************

	/**
	 * Inserts a secondary site; spare2 holds the id of the client it belongs to.
	 */
	public long addSedeSecondaria(posizioneGps sede) {
		ContentValues values = valoriCliente(sede);
		values.put(mydbhelper.COLUMN_CLIENTEVISUALIZZATO, 0);
		return db().insert(mydbhelper.TABELLA_SECONDARIA, null, values);
	}

	public int aggiornaSedeSEcondariaDaItem(posizioneGps sede) {
		ContentValues values = valoriCliente(sede);
		return db().update(mydbhelper.TABELLA_SECONDARIA, values, mydbhelper.COLUMN_ID + "=?",
				new String[] { String.valueOf(sede.getpId()) });
	}

	/**
	 * Deletes one secondary site by its own id.
	 */
	public void deleteSediSecondarie(long idSede) {
		db().delete(mydbhelper.TABELLA_SECONDARIA, mydbhelper.COLUMN_ID + "=?",
				new String[] { String.valueOf(idSede) });
	}

	/**
	 * The secondary sites of a client (spare2 = client id), by name.
	 */
	public List<posizioneGps> getSediSecondarieCliente(long idCliente) {
		Cursor cursor = db().query(mydbhelper.TABELLA_SECONDARIA, mAllColumnsClienti,
				mydbhelper.COLUMN_SPARE2 + "=?", new String[] { String.valueOf(idCliente) }, null,
				null, mydbhelper.COLUMN_NAME + " COLLATE NOCASE " + CRESCENTE);
		return cursorToListaClienti(cursor);
	}

	// *************************************************
	// *                 REFERENTI
	// *************************************************

	public long addreferente(long idCliente, String nome, String cognome, String funzione,
			String memo, String telefono, String fax, String cellulare, String mail,
			byte[] immagine) {
		Referenti referente = new Referenti(-1L, idCliente, nome, cognome, funzione, memo, telefono,
				fax, cellulare, mail, immagine);
		return addreferente(referente);
	}

	public long addreferente(Referenti referente) {
		return db().insert(mydbhelper.TABELLA_REFERENTI, null, valoriReferente(referente));
	}

	public void aggiornaReferenteDaItem(long idReferente, long idCliente, String nome,
			String cognome, String funzione, String memo, String telefono, String fax,
			String cellulare, String mail, byte[] immagine) {
		Referenti referente = new Referenti(idReferente, idCliente, nome, cognome, funzione, memo,
				telefono, fax, cellulare, mail, immagine);
		db().update(mydbhelper.TABELLA_REFERENTI, valoriReferente(referente),
				mydbhelper.COLUMN_REFERENTI_ID + "=?", new String[] { String.valueOf(idReferente) });
	}

	public void deleteReferente(Referenti referente) {
		db().delete(mydbhelper.TABELLA_REFERENTI, mydbhelper.COLUMN_REFERENTI_ID + "=?",
				new String[] { String.valueOf(referente.getpIdReferente()) });
	}

	public void deleteReferentiCliente(posizioneGps cliente) {
		db().delete(mydbhelper.TABELLA_REFERENTI, mydbhelper.COLUMN_REFERENTI_IDCLIENTE + "=?",
				new String[] { String.valueOf(cliente.getpId()) });
	}

	/**
	 * The contact with this id, or null.
	 */
	public Referenti getReferente(long idReferente) {
		List<Referenti> lista = listaReferenti(mydbhelper.COLUMN_REFERENTI_ID + "=?",
				new String[] { String.valueOf(idReferente) }, null);
		return lista.size() > 0 ? lista.get(0) : null;
	}

	/**
	 * The contacts of a client in insertion order.
	 */
	public List<Referenti> getReferenteIdCliente(long idCliente) {
		return listaReferenti(mydbhelper.COLUMN_REFERENTI_IDCLIENTE + "=?",
				new String[] { String.valueOf(idCliente) },
				mydbhelper.COLUMN_REFERENTI_ID + " " + CRESCENTE);
	}

	/**
	 * The contacts of a client by surname, then name.
	 */
	public List<Referenti> getReferenteIdClienteOrdinatoCognome(long idCliente, String ordinamento) {
		String ord = ordineSicuro(ordinamento);
		return listaReferenti(mydbhelper.COLUMN_REFERENTI_IDCLIENTE + "=?",
				new String[] { String.valueOf(idCliente) },
				mydbhelper.COLUMN_REFERENTI_COGNOME + " COLLATE NOCASE " + ord + ", "
						+ mydbhelper.COLUMN_REFERENTI_NOME + " COLLATE NOCASE " + ord);
	}

	public List<Referenti> getAllReferenti() {
		return listaReferenti(null, null, mydbhelper.COLUMN_REFERENTI_ID + " " + CRESCENTE);
	}

	/**
	 * All contacts, grouped by client, for the Excel export.
	 */
	public List<Referenti> getAllReferentiExport() {
		return listaReferenti(null, null, mydbhelper.COLUMN_REFERENTI_IDCLIENTE + " " + CRESCENTE
				+ ", " + mydbhelper.COLUMN_REFERENTI_COGNOME + " COLLATE NOCASE " + CRESCENTE);
	}

	/**
	 * Contacts with a non-empty e-mail, by client id so that each client's contacts are adjacent.
	 */
	public List<Referenti> getAllReferentiOrdinitaiIDCrescenteMailNonvuota() {
		return listaReferenti(mydbhelper.COLUMN_REFERENTI_MAIL + " IS NOT NULL AND TRIM("
				+ mydbhelper.COLUMN_REFERENTI_MAIL + ")<>''", null,
				mydbhelper.COLUMN_REFERENTI_IDCLIENTE + " " + CRESCENTE + ", "
						+ mydbhelper.COLUMN_REFERENTI_ID + " " + CRESCENTE);
	}

	private List<Referenti> listaReferenti(String selezione, String[] argomenti, String orderBy) {
		List<Referenti> lista = new ArrayList<Referenti>();
		Cursor cursor = db().query(mydbhelper.TABELLA_REFERENTI, mAllColumnsReferenti, selezione,
				argomenti, null, null, orderBy);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			lista.add(cursorToReferente(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return lista;
	}

	// *************************************************
	// *                 ATTIVITA
	// *************************************************

	/**
	 * Arguments in the column order of tabellaattivita; fatta goes to temp1, tipo to temp2.
	 */
	public long addattivita(long idCliente, long idReferente, long idTipoAttivita,
			long dataAttivita, long dataAllarme, String descrizione, int fatta, int tipo,
			String c3) {
		Attivita attivita = new Attivita(-1L, idCliente, dataAttivita, descrizione, idReferente,
				idTipoAttivita, dataAllarme, fatta, tipo, c3);
		return addattivita(attivita);
	}

	public long addattivita(Attivita attivita) {
		return db().insert(mydbhelper.TABELLA_ATTIVITA, null, valoriAttivita(attivita));
	}

	public void aggiornaAttivitaDaItem(long idAttivita, long idCliente, long idReferente,
			long idTipoAttivita, long dataAttivita, long dataAllarme, String descrizione, int fatta,
			int tipo, String c3) {
		Attivita attivita = new Attivita(idAttivita, idCliente, dataAttivita, descrizione,
				idReferente, idTipoAttivita, dataAllarme, fatta, tipo, c3);
		db().update(mydbhelper.TABELLA_ATTIVITA, valoriAttivita(attivita),
				mydbhelper.COLUMN_ATTIVITA_ID + "=?", new String[] { String.valueOf(idAttivita) });
	}

	public void deleteAttivita(Attivita attivita) {
		db().delete(mydbhelper.TABELLA_ATTIVITA, mydbhelper.COLUMN_ATTIVITA_ID + "=?",
				new String[] { String.valueOf(attivita.getpIdAttivita()) });
	}

	public void deleteAttivitaCliente(posizioneGps cliente) {
		db().delete(mydbhelper.TABELLA_ATTIVITA, mydbhelper.COLUMN_ATTIVITA_IDCLIENTE + "=?",
				new String[] { String.valueOf(cliente.getpId()) });
	}

	/**
	 * The activity with this id, or null.
	 */
	public Attivita getAttivita(long idAttivita) {
		List<Attivita> lista = listaAttivita(mydbhelper.COLUMN_ATTIVITA_ID + "=?",
				new String[] { String.valueOf(idAttivita) }, null);
		return lista.size() > 0 ? lista.get(0) : null;
	}

	public List<Attivita> getAllAttivita() {
		return listaAttivita(null, null, mydbhelper.COLUMN_ATTIVITA_DATAATIVITA + " " + CRESCENTE);
	}

	/**
	 * All activities by client and date, for the Excel export.
	 */
	public List<Attivita> getAllAttivitaExport() {
		return listaAttivita(null, null, mydbhelper.COLUMN_ATTIVITA_IDCLIENTE + " " + CRESCENTE
				+ ", " + mydbhelper.COLUMN_ATTIVITA_DATAATIVITA + " " + CRESCENTE);
	}

	/**
	 * The activities of a client by date.
	 */
	public List<Attivita> getAttivitaIdCliente(long idCliente, String ordinamento) {
		return listaAttivita(mydbhelper.COLUMN_ATTIVITA_IDCLIENTE + "=?",
				new String[] { String.valueOf(idCliente) },
				mydbhelper.COLUMN_ATTIVITA_DATAATIVITA + " " + ordineSicuro(ordinamento));
	}

	/**
	 * Date of the client's latest done activity, 0 when it has none.
	 */
	public long getMaxdataAttivita(long idCliente) {
		long dataMax = 0;
		Cursor cursor = db().rawQuery("SELECT MAX(" + mydbhelper.COLUMN_ATTIVITA_DATAATIVITA
				+ ") FROM " + mydbhelper.TABELLA_ATTIVITA + " WHERE "
				+ mydbhelper.COLUMN_ATTIVITA_IDCLIENTE + "=? AND " + mydbhelper.COLUMN_ATTIVITA_C1
				+ "=?", new String[] { String.valueOf(idCliente), "1" });
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			dataMax = cursor.getLong(0);
		}
		cursor.close();
		return dataMax;
	}

	/**
	 * Description of the client's latest done activity, "" when it has none.
	 */
	public String getUltimaAttivitaDescrizione(long idCliente) {
		String descrizione = "";
		Cursor cursor = db().query(mydbhelper.TABELLA_ATTIVITA,
				new String[] { mydbhelper.COLUMN_ATTIVITA_DESCRIZIONEATTIVITA },
				mydbhelper.COLUMN_ATTIVITA_IDCLIENTE + "=? AND " + mydbhelper.COLUMN_ATTIVITA_C1 + "=?",
				new String[] { String.valueOf(idCliente), "1" }, null, null,
				mydbhelper.COLUMN_ATTIVITA_DATAATIVITA + " " + DECRESCENTE, "1");
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			descrizione = cursor.getString(0);
		}
		cursor.close();
		return descrizione;
	}

	/**
	 * One-time fix for activities saved without the done flag or the kind: those dated up to
	 * adesso become done, later ones to do; a missing kind becomes a visit.
	 */
	public void aggiornaAttivitaFattaVisitaNonFatta(long adesso) {
		ContentValues fatte = new ContentValues();
		fatte.put(mydbhelper.COLUMN_ATTIVITA_C1, 1);
		db().update(mydbhelper.TABELLA_ATTIVITA, fatte, mydbhelper.COLUMN_ATTIVITA_C1
				+ " IS NULL AND " + mydbhelper.COLUMN_ATTIVITA_DATAATIVITA + "<=?",
				new String[] { String.valueOf(adesso) });
		ContentValues nonFatte = new ContentValues();
		nonFatte.put(mydbhelper.COLUMN_ATTIVITA_C1, 0);
		db().update(mydbhelper.TABELLA_ATTIVITA, nonFatte, mydbhelper.COLUMN_ATTIVITA_C1
				+ " IS NULL AND " + mydbhelper.COLUMN_ATTIVITA_DATAATIVITA + ">?",
				new String[] { String.valueOf(adesso) });
		ContentValues visita = new ContentValues();
		visita.put(mydbhelper.COLUMN_ATTIVITA_C2, ATTIVITAVISITA);
		db().update(mydbhelper.TABELLA_ATTIVITA, visita, mydbhelper.COLUMN_ATTIVITA_C2 + " IS NULL",
				null);
	}

	/**
	 * To-do list: selezione 0 to do, 1 done, 2 all; ordered by colonna ("dataattività" or the
	 * client "name"); ricerca matches the description or the client name; only activities dated
	 * between dataInizio and dataFine. Each activity carries the client name (c3).
	 */
	public List<Attivita> getAttivitaSelezioneConNomeData(int selezione, String colonna,
			String ordinamento, String ricerca, long dataInizio, long dataFine) {
		StringBuilder selezioneSql = new StringBuilder();
		List<String> argomenti = new ArrayList<String>();
		selezioneSql.append("a.").append(mydbhelper.COLUMN_ATTIVITA_DATAATIVITA)
				.append(" BETWEEN ? AND ?");
		argomenti.add(String.valueOf(dataInizio));
		argomenti.add(String.valueOf(dataFine));
		switch (selezione) {
		case 0: // da fare
			aggiungiFiltroFatta(selezioneSql, false, true);
			break;
		case 1: // fatte
			aggiungiFiltroFatta(selezioneSql, true, false);
			break;
		default: // tutte
			break;
		}
		if (ricerca != null && ricerca.length() > 0) {
			selezioneSql.append(" AND (a.").append(mydbhelper.COLUMN_ATTIVITA_DESCRIZIONEATTIVITA)
					.append(" LIKE ? OR p.").append(mydbhelper.COLUMN_NAME).append(" LIKE ?)");
			argomenti.add("%" + ricerca + "%");
			argomenti.add("%" + ricerca + "%");
		}
		String orderBy;
		if (mydbhelper.COLUMN_NAME.equalsIgnoreCase(colonna)) {
			orderBy = "p." + mydbhelper.COLUMN_NAME + " COLLATE NOCASE " + ordineSicuro(ordinamento)
					+ ", a." + mydbhelper.COLUMN_ATTIVITA_DATAATIVITA + " " + CRESCENTE;
		} else {
			orderBy = "a." + colonnaSicura(colonna, mydbhelper.COLUMN_ATTIVITA_DATAATIVITA) + " "
					+ ordineSicuro(ordinamento);
		}
		return listaAttivitaConNome(selezioneSql.toString(), argomenti, orderBy);
	}

	/**
	 * Activities dated between dataInizio and dataFine, done ones if fatto, to-do ones if
	 * nonFatto, by date.
	 */
	public List<Attivita> elencoAttivitaSelezionate(long dataInizio, long dataFine, boolean fatto,
			boolean nonFatto) {
		if (!fatto && !nonFatto) {
			return new ArrayList<Attivita>();
		}
		StringBuilder selezione = new StringBuilder();
		List<String> argomenti = new ArrayList<String>();
		selezione.append("a.").append(mydbhelper.COLUMN_ATTIVITA_DATAATIVITA)
				.append(" BETWEEN ? AND ?");
		argomenti.add(String.valueOf(dataInizio));
		argomenti.add(String.valueOf(dataFine));
		aggiungiFiltroFatta(selezione, fatto, nonFatto);
		return listaAttivitaConNome(selezione.toString(), argomenti,
				"a." + mydbhelper.COLUMN_ATTIVITA_DATAATIVITA + " " + CRESCENTE);
	}

	/**
	 * Done activities of one year by date, of one client or of all (idCliente < 0).
	 */
	public List<Attivita> elencoAttivitaXMeseDettaglio(long idCliente, int anno) {
		StringBuilder selezione = new StringBuilder();
		List<String> argomenti = new ArrayList<String>();
		long[] limiti = limitiAnno(anno);
		selezione.append("a.").append(mydbhelper.COLUMN_ATTIVITA_DATAATIVITA)
				.append(" >= ? AND a.").append(mydbhelper.COLUMN_ATTIVITA_DATAATIVITA).append(" < ?");
		argomenti.add(String.valueOf(limiti[0]));
		argomenti.add(String.valueOf(limiti[1]));
		aggiungiFiltroFatta(selezione, true, false);
		if (idCliente >= 0) {
			selezione.append(" AND a.").append(mydbhelper.COLUMN_ATTIVITA_IDCLIENTE).append("=?");
			argomenti.add(String.valueOf(idCliente));
		}
		return listaAttivitaConNome(selezione.toString(), argomenti,
				"a." + mydbhelper.COLUMN_ATTIVITA_DATAATIVITA + " " + CRESCENTE);
	}

	/**
	 * Twelve rows, months 1 to 12 of the year, with the number of done activities of each kind,
	 * of one client or of all (idCliente < 0).
	 */
	public List<AttivitaStatistiche> elencoAttivitaXMese(long idCliente, int anno) {
		int[][] conteggi = new int[12][4];
		List<Attivita> attivita = elencoAttivitaXMeseDettaglio(idCliente, anno);
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < attivita.size(); i++) {
			cal.setTimeInMillis(attivita.get(i).getpDataAttivita());
			int mese = cal.get(Calendar.MONTH);
			int tipo = attivita.get(i).getpTipoAttivita();
			if (tipo < ATTIVITAALTRO || tipo > ATTIVITAMAIL) {
				tipo = ATTIVITAALTRO;
			}
			conteggi[mese][tipo]++;
		}
		List<AttivitaStatistiche> elenco = new ArrayList<AttivitaStatistiche>();
		for (int m = 0; m < 12; m++) {
			elenco.add(new AttivitaStatistiche(m + 1, conteggi[m][ATTIVITAALTRO],
					conteggi[m][ATTIVITAVISITA], conteggi[m][ATTIVITATELEFONATA],
					conteggi[m][ATTIVITAMAIL]));
		}
		return elenco;
	}

	private List<Attivita> listaAttivita(String selezione, String[] argomenti, String orderBy) {
		List<Attivita> lista = new ArrayList<Attivita>();
		Cursor cursor = db().query(mydbhelper.TABELLA_ATTIVITA, mAllColumnsAttivita, selezione,
				argomenti, null, null, orderBy);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			lista.add(cursorToAttivita(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return lista;
	}

	/**
	 * Activities (alias a) joined with their client (alias p); the client name goes to c3.
	 */
	private List<Attivita> listaAttivitaConNome(String selezione, List<String> argomenti,
			String orderBy) {
		String sql = "SELECT a.*, p." + mydbhelper.COLUMN_NAME + " AS " + NOMECLIENTE + " FROM "
				+ mydbhelper.TABELLA_ATTIVITA + " a LEFT JOIN " + mydbhelper.TABLE_POSIZIONE_GPS
				+ " p ON a." + mydbhelper.COLUMN_ATTIVITA_IDCLIENTE + " = p." + mydbhelper.COLUMN_ID
				+ " WHERE " + selezione + " ORDER BY " + orderBy;
		List<Attivita> lista = new ArrayList<Attivita>();
		Cursor cursor = db().rawQuery(sql, argomenti.toArray(new String[argomenti.size()]));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Attivita attivita = cursorToAttivita(cursor);
			attivita.setpNomeClienteAttivita(stringa(cursor, NOMECLIENTE));
			lista.add(attivita);
			cursor.moveToNext();
		}
		cursor.close();
		return lista;
	}

	private void aggiungiFiltroFatta(StringBuilder selezione, boolean fatte, boolean nonFatte) {
		if (fatte && !nonFatte) {
			selezione.append(" AND a.").append(mydbhelper.COLUMN_ATTIVITA_C1).append("=1");
		} else if (nonFatte && !fatte) {
			selezione.append(" AND (a.").append(mydbhelper.COLUMN_ATTIVITA_C1)
					.append(" IS NULL OR a.").append(mydbhelper.COLUMN_ATTIVITA_C1).append("<>1)");
		}
	}

	// *************************************************
	// *              TIPI DI ATTIVITA
	// *************************************************

	/**
	 * Renames the activity kind at position posizione (0..3) of DGen.tipoAttivita; the row is
	 * keyed by idtipointerno and created when missing.
	 */
	public void aggiornaTipoAttivita(int posizione, String nome) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.TIPOATT_IDINTERNO, String.valueOf(posizione));
		values.put(mydbhelper.TIPOATT_NOME, nome);
		int aggiornate = db().update(mydbhelper.TABELLA_TIPOATTIVITA, values,
				mydbhelper.TIPOATT_IDINTERNO + "=?", new String[] { String.valueOf(posizione) });
		if (aggiornate == 0) {
			db().insert(mydbhelper.TABELLA_TIPOATTIVITA, null, values);
		}
	}

	// *************************************************
	// *                 TIPOLOGIE
	// *************************************************

	public long addTipologia(String descrizione, int colore, int seleziona) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.COLUMN_DESCRIZIONETIPOLOGIA, descrizione);
		values.put(mydbhelper.COLUMN_COLORETIPOLOIGA, colore);
		values.put(mydbhelper.COLUMN_SELEZIONETIPOLOGIA, seleziona);
		return db().insert(mydbhelper.TABELLA_TIPOLOGIA, null, values);
	}

	public void aggiornaTipologiaDaItem(long idTipologia, String descrizione, int colore,
			int seleziona) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.COLUMN_DESCRIZIONETIPOLOGIA, descrizione);
		values.put(mydbhelper.COLUMN_COLORETIPOLOIGA, colore);
		values.put(mydbhelper.COLUMN_SELEZIONETIPOLOGIA, seleziona);
		db().update(mydbhelper.TABELLA_TIPOLOGIA, values, mydbhelper.COLUMN_IDTIPOLOGIA + "=?",
				new String[] { String.valueOf(idTipologia) });
	}

	/**
	 * Stores the multiple-choice flag of one type (1 selected).
	 */
	public void aggiornaSelezionato(long idTipologia, int seleziona) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.COLUMN_SELEZIONETIPOLOGIA, seleziona);
		db().update(mydbhelper.TABELLA_TIPOLOGIA, values, mydbhelper.COLUMN_IDTIPOLOGIA + "=?",
				new String[] { String.valueOf(idTipologia) });
	}

	public void deleteTipologia(Tipologia tipologia) {
		db().delete(mydbhelper.TABELLA_TIPOLOGIA, mydbhelper.COLUMN_IDTIPOLOGIA + "=?",
				new String[] { String.valueOf(tipologia.getpIdTipologia()) });
	}

	/**
	 * Moves every client and secondary site of type idVecchia to idNuova.
	 */
	public void cambiaTipologia(long idVecchia, long idNuova) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.COLUMN_TIPOLOGIA, idNuova);
		String[] argomenti = new String[] { String.valueOf(idVecchia) };
		db().update(mydbhelper.TABLE_POSIZIONE_GPS, values, mydbhelper.COLUMN_TIPOLOGIA + "=?",
				argomenti);
		db().update(mydbhelper.TABELLA_SECONDARIA, values, mydbhelper.COLUMN_TIPOLOGIA + "=?",
				argomenti);
	}

	public int numeroClientiperTipologia(long idTipologia) {
		Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + mydbhelper.TABLE_POSIZIONE_GPS
				+ " WHERE " + mydbhelper.COLUMN_TIPOLOGIA + "=?",
				new String[] { String.valueOf(idTipologia) });
		int numero = 0;
		if (cursor.moveToFirst()) {
			numero = cursor.getInt(0);
		}
		cursor.close();
		return numero;
	}

	/**
	 * All types by id, so the last one has the highest id.
	 */
	public List<Tipologia> getAlltipologia() {
		return listaTipologie(null, null, mydbhelper.COLUMN_IDTIPOLOGIA + " " + CRESCENTE);
	}

	/**
	 * All types by description.
	 */
	public List<Tipologia> getAlltipologiaordinata(String ordinamento) {
		return listaTipologie(null, null, mydbhelper.COLUMN_DESCRIZIONETIPOLOGIA + " COLLATE NOCASE "
				+ ordineSicuro(ordinamento));
	}

	/**
	 * The type with this id, or null.
	 */
	public Tipologia getTipologiaOrdinataFromID(long idTipologia, String ordinamento) {
		List<Tipologia> lista = listaTipologie(mydbhelper.COLUMN_IDTIPOLOGIA + "=?",
				new String[] { String.valueOf(idTipologia) }, mydbhelper.COLUMN_DESCRIZIONETIPOLOGIA
						+ " COLLATE NOCASE " + ordineSicuro(ordinamento));
		return lista.size() > 0 ? lista.get(0) : null;
	}

	private List<Tipologia> listaTipologie(String selezione, String[] argomenti, String orderBy) {
		List<Tipologia> lista = new ArrayList<Tipologia>();
		Cursor cursor = db().query(mydbhelper.TABELLA_TIPOLOGIA, mAllColumnsTipologia, selezione,
				argomenti, null, null, orderBy);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			lista.add(cursorToTipologia(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return lista;
	}

	// *************************************************
	// *                 PROPRIETA
	// *************************************************

	public long addProprieta(String nome, String testo, boolean booleano, long numero) {
		ContentValues values = valoriProprieta(nome, testo, booleano, numero);
		return db().insert(mydbhelper.TABELLA_PROPRIETA, null, values);
	}

	public void aggiornaProprieta(long idProprieta, String nome, String testo, boolean booleano,
			long numero) {
		ContentValues values = valoriProprieta(nome, testo, booleano, numero);
		db().update(mydbhelper.TABELLA_PROPRIETA, values, mydbhelper.COLUMN_PROID + "=?",
				new String[] { String.valueOf(idProprieta) });
	}

	/**
	 * Updates text, flag and number of the property with this name.
	 */
	public void aggiornaProprietaFromName(String nome, String testo, boolean booleano,
			long numero) {
		ContentValues values = valoriProprieta(nome, testo, booleano, numero);
		db().update(mydbhelper.TABELLA_PROPRIETA, values, mydbhelper.COLUMN_PRONAME + "=?",
				new String[] { nome });
	}

	/**
	 * All properties by id (1-4 free1-4, 5 locked, 6 dbVersion, 7-10 free5-8, then the named
	 * ones).
	 */
	public List<Proprieta> getAllProprieta() {
		return listaProprieta(null, null);
	}

	/**
	 * The property with this id, or null.
	 */
	public Proprieta getProprieta(long idProprieta) {
		List<Proprieta> lista = listaProprieta(mydbhelper.COLUMN_PROID + "=?",
				new String[] { String.valueOf(idProprieta) });
		return lista.size() > 0 ? lista.get(0) : null;
	}

	/**
	 * The first property with this name, or null.
	 */
	public Proprieta getProprietaFromName(String nome) {
		List<Proprieta> lista = listaProprieta(mydbhelper.COLUMN_PRONAME + "=?",
				new String[] { nome });
		return lista.size() > 0 ? lista.get(0) : null;
	}

	private List<Proprieta> listaProprieta(String selezione, String[] argomenti) {
		List<Proprieta> lista = new ArrayList<Proprieta>();
		Cursor cursor = db().query(mydbhelper.TABELLA_PROPRIETA, mAllColumnsProprieta, selezione,
				argomenti, null, null, mydbhelper.COLUMN_PROID + " " + CRESCENTE);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			lista.add(cursorToProprieta(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return lista;
	}

	private ContentValues valoriProprieta(String nome, String testo, boolean booleano, long numero) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.COLUMN_PRONAME, nome);
		values.put(mydbhelper.COLUMN_PROTXT, testo);
		values.put(mydbhelper.COLUMN_PROBOO, booleano ? 1 : 0);
		values.put(mydbhelper.COLUMN_PRONUM, numero);
		return values;
	}

	// *************************************************
	// *                 OFFERTE
	// *************************************************

	/**
	 * Arguments follow Offerta's constructor (without the id and the client name), then idFile
	 * and the JSON text.
	 */
	public long addOfferta(long idCliente, long numeroDocumento, String descrizione,
			double importo, long dataDocumento, long dataChiusura, long percentuale,
			boolean aCliente, String nota, String tmp1, long idFile, String json) {
		Offerta offerta = new Offerta(-1L, idCliente, numeroDocumento, "", descrizione, importo,
				dataDocumento, dataChiusura, percentuale, aCliente, nota, tmp1);
		offerta.setIdFile(idFile);
		offerta.setJsonVariabile(json);
		return addOfferta(offerta);
	}

	public long addOfferta(Offerta offerta) {
		return db().insert(mydbhelper.TABELLA_OFFERTA, null, valoriOfferta(offerta));
	}

	public void aggiornaOffertaDaItem(long idOfferta, long idCliente, long numeroDocumento,
			String descrizione, double importo, long dataDocumento, long dataChiusura,
			long percentuale, boolean aCliente, String nota, String tmp1, long idFile, String json) {
		Offerta offerta = new Offerta(idOfferta, idCliente, numeroDocumento, "", descrizione,
				importo, dataDocumento, dataChiusura, percentuale, aCliente, nota, tmp1);
		offerta.setIdFile(idFile);
		offerta.setJsonVariabile(json);
		aggiornaOffertaDaItem(offerta);
	}

	public int aggiornaOffertaDaItem(Offerta offerta) {
		return db().update(mydbhelper.TABELLA_OFFERTA, valoriOfferta(offerta),
				mydbhelper.OFFERTA_ID + "=?", new String[] { String.valueOf(offerta.getpIdOfferta()) });
	}

	/**
	 * Deletes the offer with its order header and transport rows (the order lines live in
	 * Ordini.db, DataSourceDettaglioOrdini).
	 */
	public void deleteOfferta(long idOfferta) {
		String[] id = new String[] { String.valueOf(idOfferta) };
		db().delete(mydbhelper.TABELLA_OFFERTA, mydbhelper.OFFERTA_ID + "=?", id);
		db().delete(mydbhelper.TABELLA_TESTATAORDINE, mydbhelper.DATIFISC_IDCLI + "=?", id);
		db().delete(mydbhelper.TABELLA_TRANSPORTO, mydbhelper.TRASPORTO_IDOFFERTA + "=?", id);
	}

	public void deleteOfferteCliente(long idCliente) {
		List<Offerta> offerte = getAllOfferteCliente(idCliente);
		for (int i = 0; i < offerte.size(); i++) {
			deleteOfferta(offerte.get(i).getpIdOfferta());
		}
	}

	/**
	 * The offer with this id (with the client name), or null.
	 */
	public Offerta getOfferta(long idOfferta) {
		List<Offerta> lista = listaOfferteConNome("o." + mydbhelper.OFFERTA_ID + "=?",
				listaDi(String.valueOf(idOfferta)), null);
		return lista.size() > 0 ? lista.get(0) : null;
	}

	public List<Offerta> getAllOfferteCliente(long idCliente) {
		return listaOfferteConNome("o." + mydbhelper.OFFERTA_IDCLIENTE + "=?",
				listaDi(String.valueOf(idCliente)), "o." + mydbhelper.OFFERTA_DATACHIUSURA + " "
						+ DECRESCENTE);
	}

	/**
	 * All offers with their client name, for the Excel export.
	 */
	public List<Offerta> getAllOfferte() {
		return listaOfferteConNome("1=1", new ArrayList<String>(), "o."
				+ mydbhelper.OFFERTA_IDCLIENTE + " " + CRESCENTE + ", o."
				+ mydbhelper.OFFERTA_DATACHIUSURA + " " + CRESCENTE);
	}

	/**
	 * The highest offer id, 0 when there is none.
	 */
	public long getMAxIDofferta() {
		long max = 0;
		Cursor cursor = db().rawQuery("SELECT MAX(" + mydbhelper.OFFERTA_ID + ") FROM "
				+ mydbhelper.TABELLA_OFFERTA, null);
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			max = cursor.getLong(0);
		}
		cursor.close();
		return max;
	}

	/**
	 * Offers of a client (idCliente < 0: all clients) in state selezione, ordered by colonna;
	 * ricerca matches the description (and, for all clients, the client name); anno and mese
	 * (1-12) filter the closing date, -1 means no filter.
	 */
	public List<Offerta> getOffertaSelezioneConNome(long idCliente, int selezione, String colonna,
			String ordinamento, String ricerca, int anno, int mese) {
		StringBuilder sel = new StringBuilder("1=1");
		List<String> argomenti = new ArrayList<String>();
		aggiungiFiltroOfferte(sel, argomenti, idCliente, selezione, ricerca);
		String dataChiusura = "o." + mydbhelper.OFFERTA_DATACHIUSURA + "/1000";
		if (anno >= 0) {
			sel.append(" AND strftime('%Y', ").append(dataChiusura)
					.append(", 'unixepoch', 'localtime') = ?");
			argomenti.add(String.valueOf(anno));
		}
		if (mese >= 1 && mese <= 12) {
			sel.append(" AND strftime('%m', ").append(dataChiusura)
					.append(", 'unixepoch', 'localtime') = ?");
			argomenti.add(String.format(java.util.Locale.US, "%02d", mese));
		}
		String orderBy = "o." + colonnaSicura(colonna, mydbhelper.OFFERTA_DATACHIUSURA) + " "
				+ ordineSicuro(ordinamento);
		return listaOfferteConNome(sel.toString(), argomenti, orderBy);
	}

	/**
	 * As getOffertaSelezioneConNome, for the offers closing from the day of dataInizio to the day
	 * of dataFine (whole days: the export dialog gives days), by closing date.
	 */
	public List<Offerta> getOffertaSelezioneConNomeperData(long idCliente, int selezione,
			String ricerca, long dataInizio, long dataFine) {
		StringBuilder sel = new StringBuilder("1=1");
		List<String> argomenti = new ArrayList<String>();
		aggiungiFiltroOfferte(sel, argomenti, idCliente, selezione, ricerca);
		sel.append(" AND o.").append(mydbhelper.OFFERTA_DATACHIUSURA).append(" BETWEEN ? AND ?");
		argomenti.add(String.valueOf(DGen.getStartOfDay(dataInizio)));
		argomenti.add(String.valueOf(DGen.getEndOfDay(dataFine)));
		return listaOfferteConNome(sel.toString(), argomenti,
				"o." + mydbhelper.OFFERTA_DATACHIUSURA + " " + CRESCENTE);
	}

	/**
	 * Number of offers of a client (idCliente < 0: all) in state stato (0 open, 1 won, 2 lost).
	 */
	public long numeroOfferte(long idCliente, int stato) {
		return (long) aggregatoOfferte("COUNT(*)", idCliente, stato);
	}

	/**
	 * Total amount of the offers of a client (idCliente < 0: all) in state stato.
	 */
	public double sommaOfferte(long idCliente, int stato) {
		return aggregatoOfferte("SUM(" + mydbhelper.OFFERTA_IMPORTO + ")", idCliente, stato);
	}

	private double aggregatoOfferte(String funzione, long idCliente, int stato) {
		StringBuilder sel = new StringBuilder("1=1");
		List<String> argomenti = new ArrayList<String>();
		aggiungiFiltroOfferte(sel, argomenti, idCliente, stato, null);
		double risultato = 0;
		Cursor cursor = db().rawQuery("SELECT " + funzione + " FROM " + mydbhelper.TABELLA_OFFERTA
				+ " o WHERE " + sel, argomenti.toArray(new String[argomenti.size()]));
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			risultato = cursor.getDouble(0);
		}
		cursor.close();
		return risultato;
	}

	/**
	 * Monthly totals (by closing date) of one year, for the offers in state stato, of one client
	 * or of all (idCliente < 0). Only months with offers are returned.
	 */
	public List<OffertaStatistica> elencoOfferteXmese(long idCliente, int anno, int stato) {
		return statisticheOfferte("SUM(" + mydbhelper.OFFERTA_IMPORTO + ")", idCliente, anno,
				stato);
	}

	/**
	 * Monthly totals of one year of the won and open offers (percentage > 0). With pesate the
	 * open ones count for importo x percentage / 100 (weighted forecast), otherwise for their full
	 * amount.
	 */
	public List<OffertaStatistica> elencoOfferteXmesePesate(long idCliente, int anno,
			boolean pesate) {
		String somma;
		if (pesate) {
			somma = "SUM(" + mydbhelper.OFFERTA_IMPORTO + " * " + mydbhelper.OFFERTA_PERCENTUALECHIUSURA
					+ " / 100.0)";
		} else {
			somma = "SUM(" + mydbhelper.OFFERTA_IMPORTO + ")";
		}
		return statisticheOfferte(somma, idCliente, anno, OFFERTEINCORSOEVINTE);
	}

	private List<OffertaStatistica> statisticheOfferte(String somma, long idCliente, int anno,
			int stato) {
		StringBuilder sel = new StringBuilder("1=1");
		List<String> argomenti = new ArrayList<String>();
		aggiungiFiltroOfferte(sel, argomenti, idCliente, stato, null);
		String dataChiusura = "o." + mydbhelper.OFFERTA_DATACHIUSURA + "/1000";
		sel.append(" AND strftime('%Y', ").append(dataChiusura)
				.append(", 'unixepoch', 'localtime') = ?");
		argomenti.add(String.valueOf(anno));
		String sql = "SELECT strftime('%m', " + dataChiusura + ", 'unixepoch', 'localtime') AS mese, "
				+ somma + " FROM " + mydbhelper.TABELLA_OFFERTA + " o WHERE " + sel
				+ " GROUP BY mese ORDER BY mese";
		List<OffertaStatistica> elenco = new ArrayList<OffertaStatistica>();
		Cursor cursor = db().rawQuery(sql, argomenti.toArray(new String[argomenti.size()]));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (!cursor.isNull(0)) {
				OffertaStatistica stat = new OffertaStatistica();
				stat.setpMese(Long.parseLong(cursor.getString(0)));
				stat.setpAnno(anno);
				stat.setpImportoOfferta(cursor.isNull(1) ? 0 : cursor.getDouble(1));
				stat.setpIdClienteOfferta(idCliente);
				elenco.add(stat);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return elenco;
	}

	/**
	 * Appends the client, state and text filters on the offer table (alias o; the text on the
	 * client name needs the join alias p, used only for all clients).
	 */
	private void aggiungiFiltroOfferte(StringBuilder sel, List<String> argomenti, long idCliente,
			int stato, String ricerca) {
		if (idCliente >= 0) {
			sel.append(" AND o.").append(mydbhelper.OFFERTA_IDCLIENTE).append("=?");
			argomenti.add(String.valueOf(idCliente));
		}
		String perc = "o." + mydbhelper.OFFERTA_PERCENTUALECHIUSURA;
		switch (stato) {
		case OFFERTAINCORSO:
			sel.append(" AND ").append(perc).append(">0 AND ").append(perc).append("<100");
			break;
		case OFFERTAVINTA:
			sel.append(" AND ").append(perc).append("=100");
			break;
		case OFFERTAPERSA:
			sel.append(" AND ").append(perc).append("=0");
			break;
		case OFFERTETUTTE:
			sel.append(" AND ").append(perc).append("<=100");
			break;
		case OFFERTEINCORSOEVINTE:
			sel.append(" AND ").append(perc).append(">0");
			break;
		default:
			break;
		}
		if (ricerca != null && ricerca.length() > 0) {
			if (idCliente < 0) {
				sel.append(" AND (o.").append(mydbhelper.OFFERTA_DESCRIZIONE).append(" LIKE ? OR p.")
						.append(mydbhelper.COLUMN_NAME).append(" LIKE ?)");
				argomenti.add("%" + ricerca + "%");
				argomenti.add("%" + ricerca + "%");
			} else {
				sel.append(" AND o.").append(mydbhelper.OFFERTA_DESCRIZIONE).append(" LIKE ?");
				argomenti.add("%" + ricerca + "%");
			}
		}
	}

	/**
	 * Offers (alias o) joined with their client (alias p), each with the client name.
	 */
	private List<Offerta> listaOfferteConNome(String selezione, List<String> argomenti,
			String orderBy) {
		String sql = "SELECT o.*, p." + mydbhelper.COLUMN_NAME + " FROM " + mydbhelper.TABELLA_OFFERTA
				+ " o LEFT JOIN " + mydbhelper.TABLE_POSIZIONE_GPS + " p ON o."
				+ mydbhelper.OFFERTA_IDCLIENTE + " = p." + mydbhelper.COLUMN_ID + " WHERE " + selezione
				+ (orderBy != null ? " ORDER BY " + orderBy : "");
		List<Offerta> lista = new ArrayList<Offerta>();
		Cursor cursor = db().rawQuery(sql, argomenti.toArray(new String[argomenti.size()]));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			lista.add(cursorToOffertaNome(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return lista;
	}

	// *************************************************
	// *        TESTATA E TRASPORTO DELL'ORDINE
	// *************************************************

	/**
	 * Header of an order: the DatiFinanziari of the offer (its idCliente holds the offer id).
	 */
	public long addTestataOrdine(DatiFinanziari testata) {
		return db().insert(mydbhelper.TABELLA_TESTATAORDINE, null, valoriDatiFiscali(testata));
	}

	/**
	 * Updates the header of the offer testata.getIdOfferta(); returns the rows updated (0 when the
	 * offer has no header yet).
	 */
	public long aggiornaTestata(DatiFinanziari testata) {
		return db().update(mydbhelper.TABELLA_TESTATAORDINE, valoriDatiFiscali(testata),
				mydbhelper.DATIFISC_IDCLI + "=?", new String[] { String.valueOf(testata.getIdOfferta()) });
	}

	public long addTrasporto(TrasportoOrdine trasporto) {
		return db().insert(mydbhelper.TABELLA_TRANSPORTO, null, valoriTrasporto(trasporto));
	}

	/**
	 * Updates the transport of the offer trasporto.getIdOfferta(); returns the rows updated.
	 */
	public long aggiornaTraSporto(TrasportoOrdine trasporto) {
		return db().update(mydbhelper.TABELLA_TRANSPORTO, valoriTrasporto(trasporto),
				mydbhelper.TRASPORTO_IDOFFERTA + "=?",
				new String[] { String.valueOf(trasporto.getIdOfferta()) });
	}

	/**
	 * The transport of an offer, or null.
	 */
	public TrasportoOrdine getTrasportoOfferta(long idOfferta) {
		TrasportoOrdine trasporto = null;
		Cursor cursor = db().query(mydbhelper.TABELLA_TRANSPORTO, mAllColumnsTrasporto,
				mydbhelper.TRASPORTO_IDOFFERTA + "=?", new String[] { String.valueOf(idOfferta) },
				null, null, mydbhelper.TRASPORTO_ID + " " + CRESCENTE);
		if (cursor.moveToFirst()) {
			trasporto = cursorToTrasporto(cursor);
		}
		cursor.close();
		return trasporto;
	}

	// *************************************************
	// *              DATI FINANZIARI
	// *************************************************

	public long addDatiFinanziori(DatiFinanziari dati) {
		return db().insert(mydbhelper.TABELLA_DATIFISCALI, null, valoriDatiFiscali(dati));
	}

	public int aggiornaDatiFinaziari(DatiFinanziari dati) {
		return db().update(mydbhelper.TABELLA_DATIFISCALI, valoriDatiFiscali(dati),
				mydbhelper.DATIFISC_IDFIS + "=?", new String[] { String.valueOf(dati.getIdDatoFiscale()) });
	}

	/**
	 * The financial data of a client, or null.
	 */
	public DatiFinanziari getDatiFInaziari(long idCliente) {
		DatiFinanziari dati = null;
		Cursor cursor = db().query(mydbhelper.TABELLA_DATIFISCALI, mAllColumnsDatiFiscali,
				mydbhelper.DATIFISC_IDCLI + "=?", new String[] { String.valueOf(idCliente) }, null,
				null, mydbhelper.DATIFISC_IDFIS + " " + CRESCENTE);
		if (cursor.moveToFirst()) {
			dati = cursorToDatiFinanziari(cursor);
		}
		cursor.close();
		return dati;
	}

	// *************************************************
	// *                   FILE
	// *************************************************
	// tmp1int (pDaUplodare): 1 to upload, 0 uploaded, -1 deleted here and to delete on Dropbox.

	public long addFileSincronizzato(long idCliente, String nomeOriginario, String nomeModificato,
			int servizio, String md5, long dimensione, long dataFile, long dataUpload,
			String descrizione, String pathOriginario, String tmp2String, int daUplodare,
			int idMailing) {
		FileSincronizzati file = new FileSincronizzati(-1L, idCliente, nomeOriginario,
				nomeModificato, servizio, md5, dimensione, dataFile, dataUpload, descrizione,
				pathOriginario, tmp2String, daUplodare, idMailing);
		return addFileSincronizzatoO(file);
	}

	public long addFileSincronizzatoO(FileSincronizzati file) {
		return db().insert(mydbhelper.TABELLA_FILE, null, valoriFile(file));
	}

	public void aggiornaFileSincronizzato(long idFile, long idCliente, String nomeOriginario,
			String nomeModificato, int servizio, String md5, long dimensione, long dataFile,
			long dataUpload, String descrizione, String pathOriginario, String tmp2String,
			int daUplodare, int idMailing) {
		FileSincronizzati file = new FileSincronizzati(idFile, idCliente, nomeOriginario,
				nomeModificato, servizio, md5, dimensione, dataFile, dataUpload, descrizione,
				pathOriginario, tmp2String, daUplodare, idMailing);
		aggiornaFileSincronizzatoO(file);
	}

	public int aggiornaFileSincronizzatoO(FileSincronizzati file) {
		return db().update(mydbhelper.TABELLA_FILE, valoriFile(file), mydbhelper.FILE_ID + "=?",
				new String[] { String.valueOf(file.getpIdFile()) });
	}

	/**
	 * Stores the name the file has in the repository ("<id>_<original name>").
	 */
	public void aggiornaFileNuovoNome(long idFile, String nomeNuovo) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.FILE_NOMEFILEMODIFICATO, nomeNuovo);
		db().update(mydbhelper.TABELLA_FILE, values, mydbhelper.FILE_ID + "=?",
				new String[] { String.valueOf(idFile) });
	}

	/**
	 * The local copy changed: stores md5, size and date, and marks the file to upload.
	 */
	public void aggiornaFileDatiFile(long idFile, String md5, long dimensione, long dataFile) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.FILE_MD5, md5);
		values.put(mydbhelper.FILE_DIMENSIONE, dimensione);
		values.put(mydbhelper.FILE_DATAFILE, dataFile);
		values.put(mydbhelper.FILE_TMP1INT, 1);
		db().update(mydbhelper.TABELLA_FILE, values, mydbhelper.FILE_ID + "=?",
				new String[] { String.valueOf(idFile) });
	}

	/**
	 * Records a Dropbox operation: stato 0 after an upload, -1 when the file is deleted here and
	 * must be deleted on Dropbox; dataOperazione goes to dataupload.
	 */
	public void operationeFileRemota(long idFile, int stato, long dataOperazione) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.FILE_TMP1INT, stato);
		values.put(mydbhelper.FILE_DATAUPLOAD, dataOperazione);
		db().update(mydbhelper.TABELLA_FILE, values, mydbhelper.FILE_ID + "=?",
				new String[] { String.valueOf(idFile) });
	}

	/**
	 * Removes the row of a file.
	 */
	public void deleteFile(long idFile) {
		db().delete(mydbhelper.TABELLA_FILE, mydbhelper.FILE_ID + "=?",
				new String[] { String.valueOf(idFile) });
	}

	/**
	 * Marks every file of a client as deleted (-1), so the Dropbox sync removes the remote copy
	 * and then the row.
	 */
	public void deleteFileCliente(long idCliente) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.FILE_TMP1INT, -1);
		values.put(mydbhelper.FILE_DATAUPLOAD, System.currentTimeMillis());
		db().update(mydbhelper.TABELLA_FILE, values, mydbhelper.FILE_IDCLIENTE + "=?",
				new String[] { String.valueOf(idCliente) });
	}

	/**
	 * The file with this id, or null.
	 */
	public FileSincronizzati getFile(long idFile) {
		List<FileSincronizzati> lista = listaFile(mydbhelper.FILE_ID + "=?",
				new String[] { String.valueOf(idFile) }, null);
		return lista.size() > 0 ? lista.get(0) : null;
	}

	/**
	 * The row of this file id if there is one (also when marked deleted), else null.
	 */
	public FileSincronizzati fileEsisteInDataBase(long idFile) {
		return getFile(idFile);
	}

	/**
	 * The files of a client not marked deleted, by file date.
	 */
	public List<FileSincronizzati> getAllFileCliente(long idCliente, String ordinamento) {
		return listaFile(mydbhelper.FILE_IDCLIENTE + "=? AND " + nonCancellato(),
				new String[] { String.valueOf(idCliente) },
				mydbhelper.FILE_DATAFILE + " " + ordineSicuro(ordinamento));
	}

	/**
	 * Every file not marked deleted, by file date.
	 */
	public List<FileSincronizzati> getAllFile(String ordinamento) {
		return listaFile(nonCancellato(), null, mydbhelper.FILE_DATAFILE + " "
				+ ordineSicuro(ordinamento));
	}

	/**
	 * Files uploaded to Dropbox after dataUltimoDownload (and not marked deleted or to upload).
	 */
	public List<FileSincronizzati> getAllFileToDownload(long dataUltimoDownload) {
		return listaFile(mydbhelper.FILE_DATAUPLOAD + ">? AND (" + mydbhelper.FILE_TMP1INT
				+ " IS NULL OR " + mydbhelper.FILE_TMP1INT + "=0)",
				new String[] { String.valueOf(dataUltimoDownload) },
				mydbhelper.FILE_DATAUPLOAD + " " + CRESCENTE);
	}

	public List<FileSincronizzati> getAllFileToUpload() {
		return listaFile(mydbhelper.FILE_TMP1INT + "=?", new String[] { "1" },
				mydbhelper.FILE_ID + " " + CRESCENTE);
	}

	public List<FileSincronizzati> getAllFileToDelete() {
		return listaFile(mydbhelper.FILE_TMP1INT + "=?", new String[] { "-1" },
				mydbhelper.FILE_ID + " " + CRESCENTE);
	}

	private String nonCancellato() {
		return "(" + mydbhelper.FILE_TMP1INT + " IS NULL OR " + mydbhelper.FILE_TMP1INT + ">=0)";
	}

	private List<FileSincronizzati> listaFile(String selezione, String[] argomenti, String orderBy) {
		List<FileSincronizzati> lista = new ArrayList<FileSincronizzati>();
		Cursor cursor = db().query(mydbhelper.TABELLA_FILE, mAllColumnsFile, selezione, argomenti,
				null, null, orderBy);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			lista.add(cursorToFile(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return lista;
	}

	// *************************************************
	// *               MAILING LIST
	// *************************************************

	public List<MailingList> getAllMailingList() {
		return listaMailing(null, null, mydbhelper.MAIL_NOME + " COLLATE NOCASE " + CRESCENTE);
	}

	/**
	 * Mailing lists whose name contains ricerca (null or "" all), ordered by colonna.
	 */
	public List<MailingList> getAllMailingListOrdinata(String ricerca, String colonna,
			String ordinamento) {
		String selezione = null;
		String[] argomenti = null;
		if (ricerca != null && ricerca.length() > 0) {
			selezione = mydbhelper.MAIL_NOME + " LIKE ?";
			argomenti = new String[] { "%" + ricerca + "%" };
		}
		return listaMailing(selezione, argomenti, colonnaSicura(colonna, mydbhelper.MAIL_NOME)
				+ " COLLATE NOCASE " + ordineSicuro(ordinamento));
	}

	/**
	 * Deletes a mailing list and its recipients.
	 */
	public void deleteMailingList(long idMailingList) {
		String[] id = new String[] { String.valueOf(idMailingList) };
		db().delete(mydbhelper.TABELLA_MAILINGLIST, mydbhelper.MAIL_ID + "=?", id);
		db().delete(mydbhelper.TABELLA_MAILINGLISTDATA, mydbhelper.MAILDATA_IDMAIL + "=?", id);
	}

	public long addMailingDataDaData(MailingListData data) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.MAILDATA_IDMAIL, data.getIdMailingList());
		values.put(mydbhelper.MAILDATA_IDCLIENTE, data.getIdCLinte());
		values.put(mydbhelper.MAILDATA_IDREFERENTE, data.getIdReferente());
		values.put(mydbhelper.MAILDATA_TMP1LONG, data.getTmpLong());
		values.put(mydbhelper.MAILDATA_TMP1STRING, data.getMailTemp());
		return db().insert(mydbhelper.TABELLA_MAILINGLISTDATA, null, values);
	}

	/**
	 * Deletes one recipient row by its own id.
	 */
	public void deleteMailingListData(long idMailData) {
		db().delete(mydbhelper.TABELLA_MAILINGLISTDATA, mydbhelper.MAILDATA_ID + "=?",
				new String[] { String.valueOf(idMailData) });
	}

	/**
	 * The recipients of a mailing list, one row per client.
	 */
	public List<MailingListData> raggruppaIDClienteMailingList(long idMailingList) {
		List<MailingListData> lista = new ArrayList<MailingListData>();
		Cursor cursor = db().query(mydbhelper.TABELLA_MAILINGLISTDATA, mAllColumnsMailingData,
				mydbhelper.MAILDATA_IDMAIL + "=?", new String[] { String.valueOf(idMailingList) },
				mydbhelper.MAILDATA_IDCLIENTE, null, mydbhelper.MAILDATA_IDCLIENTE + " " + CRESCENTE);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			lista.add(cursorToMailingListData(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return lista;
	}

	private List<MailingList> listaMailing(String selezione, String[] argomenti, String orderBy) {
		List<MailingList> lista = new ArrayList<MailingList>();
		Cursor cursor = db().query(mydbhelper.TABELLA_MAILINGLIST, mAllColumnsMailing, selezione,
				argomenti, null, null, orderBy);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			lista.add(cursorToMailingList(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return lista;
	}

	// *************************************************
	// *           FILTRI E ORDINAMENTI
	// *************************************************

	/**
	 * Type filter on the tipo column: -1 (or 0) none, -2 the types flagged as selected, otherwise
	 * that type.
	 */
	private void aggiungiFiltroTipologia(StringBuilder selezione, List<String> argomenti,
			long idTipologia) {
		if (idTipologia == TIPOLOGIESELEZIONATE) {
			selezione.append(" AND ").append(mydbhelper.COLUMN_TIPOLOGIA).append(" IN (SELECT ")
					.append(mydbhelper.COLUMN_IDTIPOLOGIA).append(" FROM ")
					.append(mydbhelper.TABELLA_TIPOLOGIA).append(" WHERE ")
					.append(mydbhelper.COLUMN_SELEZIONETIPOLOGIA).append("=?)");
			argomenti.add("1");
		} else if (idTipologia >= 0) {
			selezione.append(" AND ").append(mydbhelper.COLUMN_TIPOLOGIA).append("=?");
			argomenti.add(String.valueOf(idTipologia));
		}
	}

	/**
	 * Month filter on mesiattivita (stored negated): -1 none, 99 clients without activity (a
	 * value beyond 99 months either way), otherwise the clients at exactly that many months.
	 */
	private void aggiungiFiltroMese(StringBuilder selezione, List<String> argomenti, long mese) {
		if (mese == TUTTIIMESI || mese < 0) {
			return;
		}
		if (mese >= MESEINFINITO) {
			selezione.append(" AND (").append(mydbhelper.COLUMN_MESIATTIVITA).append(">=? OR ")
					.append(mydbhelper.COLUMN_MESIATTIVITA).append("<=? OR ")
					.append(mydbhelper.COLUMN_MESIATTIVITA).append(" IS NULL)");
			argomenti.add(String.valueOf(MESEINFINITO));
			argomenti.add(String.valueOf(-MESEINFINITO));
		} else {
			selezione.append(" AND ").append(mydbhelper.COLUMN_MESIATTIVITA).append("=?");
			argomenti.add(String.valueOf(-mese));
		}
	}

	private void aggiungiFiltroBounds(StringBuilder selezione, List<String> argomenti,
			LatLngBounds bounds) {
		selezione.append(" AND ").append(mydbhelper.COLUMN_LATITUDINE).append(" BETWEEN ? AND ?");
		argomenti.add(String.valueOf(bounds.southwest.latitude));
		argomenti.add(String.valueOf(bounds.northeast.latitude));
		if (bounds.southwest.longitude <= bounds.northeast.longitude) {
			selezione.append(" AND ").append(mydbhelper.COLUMN_LONGITUDINE).append(" BETWEEN ? AND ?");
			argomenti.add(String.valueOf(bounds.southwest.longitude));
			argomenti.add(String.valueOf(bounds.northeast.longitude));
		} else {
			// l'area attraversa il meridiano 180
			selezione.append(" AND (").append(mydbhelper.COLUMN_LONGITUDINE).append(">=? OR ")
					.append(mydbhelper.COLUMN_LONGITUDINE).append("<=?)");
			argomenti.add(String.valueOf(bounds.southwest.longitude));
			argomenti.add(String.valueOf(bounds.northeast.longitude));
		}
	}

	/**
	 * ORDER BY for the client tables; the name sorts without regard to case.
	 */
	private String ordinamentoClienti(String colonna, String ordinamento) {
		String col = colonnaSicura(colonna, mydbhelper.COLUMN_NAME);
		if (mydbhelper.COLUMN_NAME.equalsIgnoreCase(col)) {
			return col + " COLLATE NOCASE " + ordineSicuro(ordinamento);
		}
		return col + " " + ordineSicuro(ordinamento);
	}

	/**
	 * A column name from the callers, used only if it is a plain identifier.
	 */
	private static String colonnaSicura(String colonna, String predefinita) {
		if (colonna == null || colonna.length() == 0) {
			return predefinita;
		}
		for (int i = 0; i < colonna.length(); i++) {
			char c = colonna.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return predefinita;
			}
		}
		return colonna;
	}

	private static String ordineSicuro(String ordinamento) {
		return DECRESCENTE.equalsIgnoreCase(ordinamento) ? DECRESCENTE : CRESCENTE;
	}

	private static List<String> listaDi(String valore) {
		List<String> lista = new ArrayList<String>();
		lista.add(valore);
		return lista;
	}

	/**
	 * First millisecond of the year and of the next one, local time.
	 */
	private static long[] limitiAnno(int anno) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(anno, Calendar.JANUARY, 1, 0, 0, 0);
		long inizio = cal.getTimeInMillis();
		cal.set(anno + 1, Calendar.JANUARY, 1, 0, 0, 0);
		return new long[] { inizio, cal.getTimeInMillis() };
	}

	/**
	 * Distance in metres of each client from lat/lon, kept in pDistanza.
	 */
	private static void impostaDistanze(List<posizioneGps> clienti, double latitudine,
			double longitudine) {
		float[] risultato = new float[1];
		for (int i = 0; i < clienti.size(); i++) {
			posizioneGps cliente = clienti.get(i);
			Location.distanceBetween(latitudine, longitudine, cliente.getpLatitudine(),
					cliente.getpLongitudine(), risultato);
			cliente.setpDistanza(risultato[0]);
		}
	}

	private static void ordinaPerDistanza(List<posizioneGps> clienti, final boolean decrescente) {
		Collections.sort(clienti, new Comparator<posizioneGps>() {
			@Override
			public int compare(posizioneGps lhs, posizioneGps rhs) {
				int confronto = Float.compare(lhs.getpDistanza(), rhs.getpDistanza());
				return decrescente ? -confronto : confronto;
			}
		});
	}

	// *************************************************
	// *            VALORI PER INSERT/UPDATE
	// *************************************************

	/**
	 * The stored columns of a client or secondary site; the id and the map flag are not included.
	 * The tables have no image column, so pImmagine is not stored.
	 */
	private ContentValues valoriCliente(posizioneGps cliente) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.COLUMN_TIPOLOGIA, cliente.getpTipo());
		values.put(mydbhelper.COLUMN_NAME, cliente.getpNome());
		values.put(mydbhelper.COLUMN_DATA_IN_MILLIS, cliente.getpDataInMillis());
		values.put(mydbhelper.COLUMN_LATITUDINE, cliente.getpLatitudine());
		values.put(mydbhelper.COLUMN_LONGITUDINE, cliente.getpLongitudine());
		values.put(mydbhelper.COLUMN_MEMO, cliente.getpMemo());
		values.put(mydbhelper.COLUMN_INDIRIZZO, cliente.getpInidirizzo());
		values.put(mydbhelper.COLUMN_CITTA, cliente.getpCitta());
		values.put(mydbhelper.COLUMN_DISTANZA, cliente.getpDistanza());
		values.put(mydbhelper.COLUMN_PRECISIONE, cliente.getpPrecisione());
		values.put(mydbhelper.COLUMN_CAP, cliente.getpCap());
		values.put(mydbhelper.COLUMN_PROVINCIA, cliente.getpProvincia());
		values.put(mydbhelper.COLUMN_TELEFONO, cliente.getpTelefono());
		values.put(mydbhelper.COLUMN_FAX, cliente.getpFax());
		values.put(mydbhelper.COLUMN_SITO, cliente.getpSito());
		values.put(mydbhelper.COLUMN_NAZIONE, cliente.getpNazione());
		values.put(mydbhelper.COLUMN_DATAATTIVITA, cliente.getpDataAttivita());
		values.put(mydbhelper.COLUMN_GIORNIATTIVITA, cliente.getpGiorniAttivita());
		values.put(mydbhelper.COLUMN_MESIATTIVITA, cliente.getpMesiAttivita());
		values.put(mydbhelper.COLUMN_GPSFREE1, cliente.getpFree1());
		values.put(mydbhelper.COLUMN_GPSFREE2, cliente.getpFree2());
		values.put(mydbhelper.COLUMN_GPSFREE3, cliente.getpFree3());
		values.put(mydbhelper.COLUMN_GPSFREE4, cliente.getpFree4());
		values.put(mydbhelper.COLUMN_TIPOATTIVITA, cliente.getpTipoattivita());
		values.put(mydbhelper.COLUMN_SPARE1, cliente.getpSpare1());
		values.put(mydbhelper.COLUMN_SPARE2, cliente.getpSpare2());
		values.put(mydbhelper.COLUMN_SPARE3, cliente.getpSpare3());
		values.put(mydbhelper.COLUMN_SPARE4, cliente.getpSpare4());
		values.put(mydbhelper.COLUMN_GPSFREE5, cliente.getpFree5());
		values.put(mydbhelper.COLUMN_GPSFREE6, cliente.getpFree6());
		values.put(mydbhelper.COLUMN_GPSFREE7, cliente.getpFree7());
		values.put(mydbhelper.COLUMN_GPSFREE8, cliente.getpFree8());
		return values;
	}

	private ContentValues valoriReferente(Referenti referente) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.COLUMN_REFERENTI_IDCLIENTE, referente.getpIdClienteReferente());
		values.put(mydbhelper.COLUMN_REFERENTI_NOME, referente.getpNomeReferente());
		values.put(mydbhelper.COLUMN_REFERENTI_COGNOME, referente.getpCognomeReferente());
		values.put(mydbhelper.COLUMN_REFERENTI_FUNZIONE, referente.getpFunzioneReferente());
		values.put(mydbhelper.COLUMN_REFERENTI_TELEFONO, referente.getpTelRefernte());
		values.put(mydbhelper.COLUMN_REFERENTI_FAX, referente.getpFaxReferente());
		values.put(mydbhelper.COLUMN_REFERENTI_CELLULARE, referente.getpCelReferente());
		values.put(mydbhelper.COLUMN_REFERENTI_MAIL, referente.getpMaileferente());
		values.put(mydbhelper.COLUMN_REFERENTI_NOTE, referente.getpMemoReferente());
		return values;
	}

	private ContentValues valoriAttivita(Attivita attivita) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.COLUMN_ATTIVITA_IDCLIENTE, attivita.getpIdCliente());
		values.put(mydbhelper.COLUMN_ATTIVITA_IDREFERENTE, attivita.getpIdReferente());
		values.put(mydbhelper.COLUMN_ATTIVITA_IDTIPOATTIVITA, attivita.getpIdTipoattivita());
		values.put(mydbhelper.COLUMN_ATTIVITA_DATAATIVITA, attivita.getpDataAttivita());
		values.put(mydbhelper.COLUMN_ATTIVITA_DATAALLARME, attivita.getpDataAllarme());
		values.put(mydbhelper.COLUMN_ATTIVITA_DESCRIZIONEATTIVITA, attivita.getpDescrizioneAttivita());
		values.put(mydbhelper.COLUMN_ATTIVITA_C1, attivita.getC1());
		values.put(mydbhelper.COLUMN_ATTIVITA_C2, attivita.getC2());
		values.put(mydbhelper.COLUMN_ATTIVITA_C3, attivita.getC3());
		return values;
	}

	private ContentValues valoriOfferta(Offerta offerta) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.OFFERTA_IDCLIENTE, offerta.getpIdClienteOfferta());
		values.put(mydbhelper.OFFERTA_IDTIPOLOGIA, offerta.getpNumeroDocumento());
		values.put(mydbhelper.OFFERTA_DESCRIZIONE, offerta.getpDescrizioneOfferta());
		values.put(mydbhelper.OFFERTA_IMPORTO, offerta.getpImportoOfferta());
		values.put(mydbhelper.OFFERTA_DATACHIUSURA, offerta.getpDataChiusura());
		values.put(mydbhelper.OFFERTA_DATAPRESENTAZIONE, offerta.getpDataDocumento());
		values.put(mydbhelper.OFFERTA_PERCENTUALECHIUSURA, offerta.getpPercentuale());
		values.put(mydbhelper.OFFERTA_PERSA, offerta.getpACliente() ? 1 : 0);
		values.put(mydbhelper.OFFERTA_NOTA, offerta.getpNota());
		values.put(mydbhelper.OFFERTA_TMP1, offerta.getpTmp1());
		values.put(mydbhelper.OFFERTA_IDFILE, offerta.getIdFile());
		values.put(mydbhelper.OFFERTA_JSON, offerta.getJsonVariabile());
		return values;
	}

	private ContentValues valoriFile(FileSincronizzati file) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.FILE_IDCLIENTE, file.getpIdCliente());
		values.put(mydbhelper.FILE_NOMEFILEORI, file.getpNomeFileOriginario());
		values.put(mydbhelper.FILE_NOMEFILEMODIFICATO, file.getpNomeFileOModificato());
		values.put(mydbhelper.FILE_SERVIZIODICONDIVIZIONE, file.getpServizioCondivizione());
		values.put(mydbhelper.FILE_MD5, file.getpMd5());
		values.put(mydbhelper.FILE_DIMENSIONE, file.getpDimensioneFile());
		values.put(mydbhelper.FILE_DATAFILE, file.getpDataFile());
		values.put(mydbhelper.FILE_DATAUPLOAD, file.getpDataUploadFile());
		values.put(mydbhelper.FILE_DESCRIZIONE, file.getpDescrizione());
		values.put(mydbhelper.FILE_PATHORIGINARIO, file.getpPathOriginario());
		values.put(mydbhelper.FILE_TMP2STRING, file.getptmp2String());
		values.put(mydbhelper.FILE_TMP1INT, file.getpDaUplodare());
		values.put(mydbhelper.FILE_TMP2INT, file.getpIdMailing());
		return values;
	}

	private ContentValues valoriDatiFiscali(DatiFinanziari dati) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.DATIFISC_IDCLI, dati.getIdCliente());
		values.put(mydbhelper.DATIFISC_CF, dati.getCodiceFiscale());
		values.put(mydbhelper.DATIFISC_PIVA, dati.getpIVA());
		values.put(mydbhelper.DATIFISC_BANCANOME, dati.getNomeBanca());
		values.put(mydbhelper.DATIFISC_IBAN, dati.getCodiceIBAN());
		values.put(mydbhelper.DATIFISC_FATTURAZIONE, dati.getFatturaioneModalita());
		values.put(mydbhelper.DATIFISC_PAGAMENTO, dati.getPagamentoModalita());
		values.put(mydbhelper.DATIFISC_IDPAGAMENTO, dati.getIdPagamento());
		values.put(mydbhelper.DATIFISC_INVIOMAIL, dati.isInvioMail() ? "1" : "0");
		values.put(mydbhelper.DATIFISC_NOTE, dati.getNote());
		return values;
	}

	private ContentValues valoriTrasporto(TrasportoOrdine trasporto) {
		ContentValues values = new ContentValues();
		values.put(mydbhelper.TRASPORTO_IDOFFERTA, trasporto.getIdOfferta());
		values.put(mydbhelper.TRASPORTO_DATACONSEGNA, trasporto.getDataConsegna());
		values.put(mydbhelper.TRASPORTO_PORTO, trasporto.getPortoConsegna());
		values.put(mydbhelper.TRASPORTO_LUOGO, trasporto.getLuogoConsegna());
		values.put(mydbhelper.TRASPORTO_NOTE, trasporto.getNote());
		values.put(mydbhelper.TRASPORTO_JSON, trasporto.getJson());
		return values;
	}

	// *************************************************
	// *                CURSOR TO ...
	// *************************************************

	/**
	 * Reads a client or secondary-site row (by column name, so joined cursors work too). Text
	 * columns that are NULL come back as "".
	 */
	public static posizioneGps cursorToNota(Cursor cursor) {
		posizioneGps cliente = new posizioneGps();
		cliente.setpId(lungo(cursor, mydbhelper.COLUMN_ID));
		cliente.setpTipo(lungo(cursor, mydbhelper.COLUMN_TIPOLOGIA));
		cliente.setpnome(stringa(cursor, mydbhelper.COLUMN_NAME));
		cliente.setpDataInMillis(lungo(cursor, mydbhelper.COLUMN_DATA_IN_MILLIS));
		cliente.setpLatitudine(doppio(cursor, mydbhelper.COLUMN_LATITUDINE));
		cliente.setpLongitudine(doppio(cursor, mydbhelper.COLUMN_LONGITUDINE));
		cliente.setpMemo(stringa(cursor, mydbhelper.COLUMN_MEMO));
		cliente.setpInidirizzo(stringa(cursor, mydbhelper.COLUMN_INDIRIZZO));
		cliente.setpCitta(stringa(cursor, mydbhelper.COLUMN_CITTA));
		cliente.setpDistanza((float) doppio(cursor, mydbhelper.COLUMN_DISTANZA));
		cliente.setpPrecisione(lungo(cursor, mydbhelper.COLUMN_PRECISIONE));
		cliente.setpCap(stringa(cursor, mydbhelper.COLUMN_CAP));
		cliente.setpProvincia(stringa(cursor, mydbhelper.COLUMN_PROVINCIA));
		cliente.setptelefono(stringa(cursor, mydbhelper.COLUMN_TELEFONO));
		cliente.setpFax(stringa(cursor, mydbhelper.COLUMN_FAX));
		cliente.setpSito(stringa(cursor, mydbhelper.COLUMN_SITO));
		cliente.setpNazione(stringa(cursor, mydbhelper.COLUMN_NAZIONE));
		cliente.setpDataAttivita(lungo(cursor, mydbhelper.COLUMN_DATAATTIVITA));
		cliente.setpGiorniAttivita(lungo(cursor, mydbhelper.COLUMN_GIORNIATTIVITA));
		cliente.setpMesiAttivita(lungo(cursor, mydbhelper.COLUMN_MESIATTIVITA));
		cliente.setpFree1(stringa(cursor, mydbhelper.COLUMN_GPSFREE1));
		cliente.setpFree2(stringa(cursor, mydbhelper.COLUMN_GPSFREE2));
		cliente.setpFree3(stringa(cursor, mydbhelper.COLUMN_GPSFREE3));
		cliente.setpFree4(stringa(cursor, mydbhelper.COLUMN_GPSFREE4));
		cliente.setpTipoattivita((int) lungo(cursor, mydbhelper.COLUMN_TIPOATTIVITA));
		cliente.setpSpare1(lungo(cursor, mydbhelper.COLUMN_SPARE1));
		cliente.setpSpare2(lungo(cursor, mydbhelper.COLUMN_SPARE2));
		cliente.setpSpare3(stringa(cursor, mydbhelper.COLUMN_SPARE3));
		cliente.setpSpare4(stringa(cursor, mydbhelper.COLUMN_SPARE4));
		cliente.setpFree5(stringa(cursor, mydbhelper.COLUMN_GPSFREE5));
		cliente.setpFree6(stringa(cursor, mydbhelper.COLUMN_GPSFREE6));
		cliente.setpFree7(stringa(cursor, mydbhelper.COLUMN_GPSFREE7));
		cliente.setpFree8(stringa(cursor, mydbhelper.COLUMN_GPSFREE8));
		return cliente;
	}

	/**
	 * Reads an offer row; the client name comes from the "name" column of a join with
	 * posizionegps ("" when absent).
	 */
	public static Offerta cursorToOffertaNome(Cursor cursor) {
		Offerta offerta = cursorToOfferta(cursor);
		offerta.setpNomeCliente(stringa(cursor, mydbhelper.COLUMN_NAME));
		return offerta;
	}

	private static Offerta cursorToOfferta(Cursor cursor) {
		Offerta offerta = new Offerta(lungo(cursor, mydbhelper.OFFERTA_ID),
				lungo(cursor, mydbhelper.OFFERTA_IDCLIENTE),
				lungo(cursor, mydbhelper.OFFERTA_IDTIPOLOGIA), "",
				stringa(cursor, mydbhelper.OFFERTA_DESCRIZIONE),
				doppio(cursor, mydbhelper.OFFERTA_IMPORTO),
				lungo(cursor, mydbhelper.OFFERTA_DATAPRESENTAZIONE),
				lungo(cursor, mydbhelper.OFFERTA_DATACHIUSURA),
				lungo(cursor, mydbhelper.OFFERTA_PERCENTUALECHIUSURA),
				lungo(cursor, mydbhelper.OFFERTA_PERSA) == 1,
				stringa(cursor, mydbhelper.OFFERTA_NOTA),
				stringa(cursor, mydbhelper.OFFERTA_TMP1));
		offerta.setIdFile(lungo(cursor, mydbhelper.OFFERTA_IDFILE));
		offerta.setJsonVariabile(stringa(cursor, mydbhelper.OFFERTA_JSON));
		return offerta;
	}

	private static Referenti cursorToReferente(Cursor cursor) {
		return new Referenti(lungo(cursor, mydbhelper.COLUMN_REFERENTI_ID),
				lungo(cursor, mydbhelper.COLUMN_REFERENTI_IDCLIENTE),
				stringa(cursor, mydbhelper.COLUMN_REFERENTI_NOME),
				stringa(cursor, mydbhelper.COLUMN_REFERENTI_COGNOME),
				stringa(cursor, mydbhelper.COLUMN_REFERENTI_FUNZIONE),
				stringa(cursor, mydbhelper.COLUMN_REFERENTI_NOTE),
				stringa(cursor, mydbhelper.COLUMN_REFERENTI_TELEFONO),
				stringa(cursor, mydbhelper.COLUMN_REFERENTI_FAX),
				stringa(cursor, mydbhelper.COLUMN_REFERENTI_CELLULARE),
				stringa(cursor, mydbhelper.COLUMN_REFERENTI_MAIL), null);
	}

	private static Attivita cursorToAttivita(Cursor cursor) {
		return new Attivita(lungo(cursor, mydbhelper.COLUMN_ATTIVITA_ID),
				lungo(cursor, mydbhelper.COLUMN_ATTIVITA_IDCLIENTE),
				lungo(cursor, mydbhelper.COLUMN_ATTIVITA_DATAATIVITA),
				stringa(cursor, mydbhelper.COLUMN_ATTIVITA_DESCRIZIONEATTIVITA),
				lungo(cursor, mydbhelper.COLUMN_ATTIVITA_IDREFERENTE),
				lungo(cursor, mydbhelper.COLUMN_ATTIVITA_IDTIPOATTIVITA),
				lungo(cursor, mydbhelper.COLUMN_ATTIVITA_DATAALLARME),
				(int) lungo(cursor, mydbhelper.COLUMN_ATTIVITA_C1),
				(int) lungo(cursor, mydbhelper.COLUMN_ATTIVITA_C2),
				stringa(cursor, mydbhelper.COLUMN_ATTIVITA_C3));
	}

	private static Tipologia cursorToTipologia(Cursor cursor) {
		return new Tipologia(lungo(cursor, mydbhelper.COLUMN_IDTIPOLOGIA),
				stringa(cursor, mydbhelper.COLUMN_DESCRIZIONETIPOLOGIA),
				(int) lungo(cursor, mydbhelper.COLUMN_COLORETIPOLOIGA),
				(int) lungo(cursor, mydbhelper.COLUMN_SELEZIONETIPOLOGIA));
	}

	private static Proprieta cursorToProprieta(Cursor cursor) {
		return new Proprieta(lungo(cursor, mydbhelper.COLUMN_PROID),
				stringa(cursor, mydbhelper.COLUMN_PRONAME), stringa(cursor, mydbhelper.COLUMN_PROTXT),
				lungo(cursor, mydbhelper.COLUMN_PROBOO) == 1,
				(int) lungo(cursor, mydbhelper.COLUMN_PRONUM));
	}

	private static FileSincronizzati cursorToFile(Cursor cursor) {
		return new FileSincronizzati(lungo(cursor, mydbhelper.FILE_ID),
				lungo(cursor, mydbhelper.FILE_IDCLIENTE),
				stringa(cursor, mydbhelper.FILE_NOMEFILEORI),
				stringa(cursor, mydbhelper.FILE_NOMEFILEMODIFICATO),
				(int) lungo(cursor, mydbhelper.FILE_SERVIZIODICONDIVIZIONE),
				stringa(cursor, mydbhelper.FILE_MD5), lungo(cursor, mydbhelper.FILE_DIMENSIONE),
				lungo(cursor, mydbhelper.FILE_DATAFILE), lungo(cursor, mydbhelper.FILE_DATAUPLOAD),
				stringa(cursor, mydbhelper.FILE_DESCRIZIONE),
				stringa(cursor, mydbhelper.FILE_PATHORIGINARIO),
				stringa(cursor, mydbhelper.FILE_TMP2STRING),
				(int) lungo(cursor, mydbhelper.FILE_TMP1INT),
				(int) lungo(cursor, mydbhelper.FILE_TMP2INT));
	}

	private static DatiFinanziari cursorToDatiFinanziari(Cursor cursor) {
		String invio = stringa(cursor, mydbhelper.DATIFISC_INVIOMAIL);
		return new DatiFinanziari(lungo(cursor, mydbhelper.DATIFISC_IDFIS),
				lungo(cursor, mydbhelper.DATIFISC_IDCLI), stringa(cursor, mydbhelper.DATIFISC_CF),
				stringa(cursor, mydbhelper.DATIFISC_PIVA),
				stringa(cursor, mydbhelper.DATIFISC_BANCANOME),
				stringa(cursor, mydbhelper.DATIFISC_IBAN),
				stringa(cursor, mydbhelper.DATIFISC_FATTURAZIONE),
				stringa(cursor, mydbhelper.DATIFISC_PAGAMENTO),
				lungo(cursor, mydbhelper.DATIFISC_IDPAGAMENTO),
				"1".equals(invio) || "true".equalsIgnoreCase(invio),
				stringa(cursor, mydbhelper.DATIFISC_NOTE));
	}

	private static TrasportoOrdine cursorToTrasporto(Cursor cursor) {
		return new TrasportoOrdine(lungo(cursor, mydbhelper.TRASPORTO_ID),
				lungo(cursor, mydbhelper.TRASPORTO_IDOFFERTA),
				lungo(cursor, mydbhelper.TRASPORTO_DATACONSEGNA),
				stringa(cursor, mydbhelper.TRASPORTO_PORTO),
				stringa(cursor, mydbhelper.TRASPORTO_LUOGO),
				stringa(cursor, mydbhelper.TRASPORTO_NOTE),
				stringa(cursor, mydbhelper.TRASPORTO_JSON));
	}

	private static MailingList cursorToMailingList(Cursor cursor) {
		return new MailingList(lungo(cursor, mydbhelper.MAIL_ID),
				stringa(cursor, mydbhelper.MAIL_NOME), stringa(cursor, mydbhelper.MAIL_OGGETTO),
				stringa(cursor, mydbhelper.MAIL_TESTO), stringa(cursor, mydbhelper.MAIL_NOTE),
				stringa(cursor, mydbhelper.MAIL_LISTAALLEGATISTRING));
	}

	private static MailingListData cursorToMailingListData(Cursor cursor) {
		return new MailingListData(lungo(cursor, mydbhelper.MAILDATA_ID),
				lungo(cursor, mydbhelper.MAILDATA_IDMAIL),
				lungo(cursor, mydbhelper.MAILDATA_IDCLIENTE),
				lungo(cursor, mydbhelper.MAILDATA_IDREFERENTE),
				lungo(cursor, mydbhelper.MAILDATA_TMP1LONG),
				stringa(cursor, mydbhelper.MAILDATA_TMP1STRING));
	}

	private List<posizioneGps> cursorToListaClienti(Cursor cursor) {
		List<posizioneGps> clienti = new ArrayList<posizioneGps>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			clienti.add(cursorToNota(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return clienti;
	}

	// NULL o colonna assente: "" per i testi, 0 per i numeri
	private static String stringa(Cursor cursor, String colonna) {
		int indice = cursor.getColumnIndex(colonna);
		if (indice < 0 || cursor.isNull(indice)) {
			return "";
		}
		return cursor.getString(indice);
	}

	private static long lungo(Cursor cursor, String colonna) {
		int indice = cursor.getColumnIndex(colonna);
		if (indice < 0 || cursor.isNull(indice)) {
			return 0;
		}
		return cursor.getLong(indice);
	}

	private static double doppio(Cursor cursor, String colonna) {
		int indice = cursor.getColumnIndex(colonna);
		if (indice < 0 || cursor.isNull(indice)) {
			return 0;
		}
		return cursor.getDouble(indice);
	}
}
