/*
 * Defines the SQLite schema of the clients database and keeps it current through Android's
 * SQLiteOpenHelper life cycle. Table and column names are public string constants shared with the
 * rest of the program, and private CREATE TABLE strings are built from them. On a new file the
 * framework calls onCreate, which runs every CREATE statement. On a file stored at a lower version
 * it calls onUpgrade, which runs, oldest first, each block whose threshold is above the stored
 * version. Many blocks swallow or log failures, so a table or column that is already present does
 * not stop the rest of the upgrade.
 */
package it.drd.genclienti;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Keeps no state of its own beyond what SQLiteOpenHelper holds. Callers reach the database through
 * the inherited getWritableDatabase or getReadableDatabase, and the first such call on a file
 * stored at a different version triggers onCreate, onUpgrade or onDowngrade.
 */
public class mydbhelper extends  SQLiteOpenHelper{

	
	/**
	 * Declared integer not null in both posizionegps and the secondary-sites table, so every
	 * insert into either table must supply it.
	 */
	public static final String COLUMN_TIPOLOGIA = "tipo";
	/**
	 * Primary key of posizionegps and of the secondary-sites table. Android's CursorAdapter needs
	 * a column named exactly _id, which this name provides. Other tables use their own key names,
	 * so cursors over them need an alias to _id before they can feed such an adapter.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";// rappresenta il nome del cliente
	public static final String COLUMN_MEMO = "memo";// rappresenta note
	public static final String COLUMN_INDIRIZZO = "indirizzo";
	public static final String COLUMN_CITTA = "citta";
	public static final String COLUMN_CAP = "cap";
	public static final String COLUMN_PROVINCIA = "provincia";
	public static final String COLUMN_TELEFONO = "telefono";
	public static final String COLUMN_FAX = "fax";
	public static final String COLUMN_SITO = "www";
	public static final String COLUMN_NAZIONE = "nazione";
	/**
	 * Declared integer not null. Together with tipo, latitudine and longitudine, it is one of the
	 * only columns of posizionegps besides _id that an insert must supply.
	 */
	public static final String COLUMN_DATA_IN_MILLIS  = "datainmillis";
	/**
	 * Stored with integer affinity and not null. SQLite keeps 45.5 as a real because it has no
	 * lossless integer form, while 45.0 is stored as the integer 45.
	 */
	public static final String COLUMN_LATITUDINE      = "latitudine";
	public static final String COLUMN_LONGITUDINE    = "longitudine";
	public static final String COLUMN_DISTANZA    = "distanza";
	public static final String COLUMN_PRECISIONE    = "precisione";
	public static final String COLUMN_IMAGE    = "image";
	
	/**
	 * The upgrade block for versions below 12 adds the three scheduling columns here to
	 * posizionegps with DEFAULT 0. onCreate declares them with no default, so on a new file an
	 * omitted value is stored as null.
	 */
	public static final String COLUMN_GIORNIATTIVITA    = "giorniattivita";
	public static final String COLUMN_DATAATTIVITA    = "dataattivita";
	public static final String COLUMN_MESIATTIVITA    = "mesiattivita";
	public static final String COLUMN_TIPOATTIVITA    = "tipoattivita";
	public static final String COLUMN_IDTIPOLOGIA    = "idtipologia";
	public static final String COLUMN_SELEZIONETIPOLOGIA    = "seleziona";
	public static final String COLUMN_COLORETIPOLOIGA    = "colore";
	public static final String COLUMN_DESCRIZIONETIPOLOGIA    = "descrizionetipologia";

	public static final String COLUMN_IMMAGINE    = "Immagine";
	public static final String COLUMN_IDNOTA    = "idNota";
	
	/**
	 * No upgrade block adds these three columns. They come only from the CREATE statements for
	 * posizionegps and the secondary-sites table.
	 */
	public static final String COLUMN_PROIEZIONE_LATITUDINE      = "proiezionelatitudine";
	public static final String COLUMN_PROIEZIONE_LONGITUDINE    = "proiezionelongitudine";
	public static final String COLUMN_CLIENTEVISUALIZZATO    = "clientevisualizzato";
	
	/**
	 * The block for versions below 14 adds free1 to free4 to posizionegps, and the block for
	 * versions below 23 adds free5 to free8. Each is added with DEFAULT ''. The secondary-sites
	 * table gets free5 to free8 through the blocks for 24 and 28.
	 */
	public static final String COLUMN_GPSFREE1      = "free1";
	public static final String COLUMN_GPSFREE2      = "free2";
	public static final String COLUMN_GPSFREE3      = "free3";
	public static final String COLUMN_GPSFREE4      = "free4";
	public static final String COLUMN_GPSFREE5      = "free5";
	public static final String COLUMN_GPSFREE6      = "free6";
	public static final String COLUMN_GPSFREE7      = "free7";
	public static final String COLUMN_GPSFREE8      = "free8";

	/**
	 * The version-18 upgrade fills spare1 and spare2 with -1 in existing rows, and spare3 and
	 * spare4 with ''.
	 */
	public static final String COLUMN_SPARE1      = "spare1";
	public static final String COLUMN_SPARE2      = "spare2";
	public static final String COLUMN_SPARE3      = "spare3";
	public static final String COLUMN_SPARE4      = "spare4";

	/**
	 * Columns of tabellareferenti. Each contact row points at its client through
	 * idreferentecliente, which is declared integer not null and has no foreign-key clause.
	 */
	public static final String COLUMN_REFERENTI_COGNOME    = "referentencognome";
	public static final String COLUMN_REFERENTI_NOME    = "referentennome";
	public static final String COLUMN_REFERENTI_IDCLIENTE    = "idreferentecliente";
	public static final String COLUMN_REFERENTI_FUNZIONE    = "referentenfunzione";
	public static final String COLUMN_REFERENTI_TELEFONO    = "referententelefono";
	public static final String COLUMN_REFERENTI_FAX    = "referentenfax";
	public static final String COLUMN_REFERENTI_CELLULARE    = "referentencellulare";
	public static final String COLUMN_REFERENTI_MAIL    = "referentemail";
	public static final String COLUMN_REFERENTI_NOTE    = "referentenote";
	public static final String COLUMN_REFERENTI_IMMAGINE    = "referenteimmagine";
	/**
	 * Holds the same string as COLUMN_ATTIVITA_IDREFERENTE. A join between tabellareferenti and
	 * tabellaattivita must therefore qualify idreferente with the table name.
	 */
	public static final String COLUMN_REFERENTI_ID = "idreferente";

	/**
	 * Columns of tabellaproprieta. Each row has an autoincrement key, two text columns and two
	 * integer columns.
	 */
	public static final String COLUMN_PROID = "idpro";
	public static final String COLUMN_PRONAME    = "nomepro";
	public static final String COLUMN_PROTXT    = "protext";
	public static final String COLUMN_PROBOO     = "proboo";
	public static final String COLUMN_PRONUM     = "pronum";

	/**
	 * Physical table names used by every CREATE, ALTER and DROP statement below. Changing a value
	 * here renames nothing in an existing file, so code would then address a table that is not
	 * there.
	 */
	public static final String TABLE_IMMAGINE = "tabellaimmagine";
	public static final String TABLE_POSIZIONE_GPS = "posizionegps";
	public static final String TABELLA_REFERENTI= "tabellareferenti";
	public static final String TABELLA_PROPRIETA= "tabellaproprieta";
	public static final String TABELLA_TIPOLOGIA= "tabellatipologia";
	public static final String TABELLA_ATTIVITA= "tabellaattivita";
	public static final String TABELLA_OFFERTA= "tabellaofferta";
	public static final String TABELLA_FILE= "tabellaFILE";
	public static final String TABELLA_BUDGET= "tabellabudget";
	public static final String TABELLA_PREFERITI= "tabellaPreferiti";
	public static final String TABELLA_MAILINGLIST= "tabellaMailingList";
	public static final String TABELLA_MAILINGLISTDATA= "tabellaMailingListDATA";
	public static final String TABELLA_DATIFISCALI= "tabelladatifiscali";
	public static final String TABELLA_TESTATAORDINE= "tabellatestataordine";
	public static final String TABELLA_TRANSPORTO= "tabellatrasporto";
	
	// vecchia tabella delle sedi secondarie, eliminata nell'aggiornamento
	public static final String TABELLA_SECONDARIA_OLD= "tabellaSediSecondarie";
	/**
	 * The block for versions below 22 creates this table and then drops the table named by
	 * TABELLA_SECONDARIA_OLD.
	 */
	public static final String TABELLA_SECONDARIA= "tabellaSediSecondarie1";

	public static final String TABELLA_TIPOATTIVITA= "tabellatipoattivita";
	
	/**
	 * Key of tabellaimmagine. Each image row also carries idNota, which is integer not null.
	 */
	public static final String COLUMN_IDIMMAGINE    = "idImmagine";
	
	//colonne tabella tabellaattivita
	public static final String COLUMN_ATTIVITA_ID    = "idattività";
	/**
	 * The offer, favourites and fiscal-data tables all spell this column idcliente, so a where
	 * clause written for one matches the others. tabellaFILE spells it idCliente, which SQLite
	 * also matches because column names are case-insensitive.
	 */
	public static final String COLUMN_ATTIVITA_IDCLIENTE    = "idcliente";
	public static final String COLUMN_ATTIVITA_DESCRIZIONEATTIVITA    = "descrizioneattivita";
	public static final String COLUMN_ATTIVITA_IDREFERENTE    = "idreferente";
	public static final String COLUMN_ATTIVITA_DATAALLARME    = "dataallarme";
	/**
	 * This name and idattività contain a non-ASCII letter, so SQL built from these constants must
	 * keep the exact UTF-8 spelling. The posizionegps column dataattivita, without the accent, is
	 * a different column.
	 */
	public static final String COLUMN_ATTIVITA_DATAATIVITA    = "dataattività";
	public static final String COLUMN_ATTIVITA_IDTIPOATTIVITA    = "idtipoattività";
	public static final String COLUMN_ATTIVITA_C1    = "temp1";
	public static final String COLUMN_ATTIVITA_C2    = "temp2";
	public static final String COLUMN_ATTIVITA_C3    = "temp3";

	//colonne tabella budget
	public static final String BUD_ID    = "idbudget";
	/**
	 * Budget rows require anno, while mese is optional. The four amount columns have real
	 * affinity, so 12.50 is stored as a floating value.
	 */
	public static final String BUD_ANNO    = "anno";
	public static final String BUD_MESE    = "mese";
	public static final String BUD_IMP1    = "importo1";
	public static final String BUD_IMP2    = "importo2";
	public static final String BUD_IMP3    = "importo3";
	public static final String BUD_IMP4    = "importo4";
	public static final String BUD_NOTA1    = "nota";


	//colonne tabella offerte
	public static final String OFFERTA_ID    = "idofferta";
	/**
	 * Columns of tabellaofferta. importoofferta is real, while the two dates, the percentage and
	 * the lost flag are integers.
	 */
	public static final String OFFERTA_DESCRIZIONE    = "descrizioneofferta";
	public static final String OFFERTA_NOTA    = "notaofferta";
	public static final String OFFERTA_IDCLIENTE    = "idcliente";
	public static final String OFFERTA_IDTIPOLOGIA    = "idtipologia";
	public static final String OFFERTA_IMPORTO    = "importoofferta";
	public static final String OFFERTA_PERSA    = "offertapersa";
	public static final String OFFERTA_DATACHIUSURA    = "datachiusura";
	public static final String OFFERTA_DATAPRESENTAZIONE    = "datapresentazione";
	public static final String OFFERTA_PERCENTUALECHIUSURA    = "percentualechiusura";
	public static final String OFFERTA_TMP1    = "varia1";
	/**
	 * DATABASE_CREATE_OFFERTA declares this column text, but the block for versions below 27 adds
	 * it as INTEGER DEFAULT 0. Its affinity in a given file depends on which path built the table.
	 */
	public static final String OFFERTA_IDFILE    = "idFile";
	/**
	 * tabellatrasporto also has a column named json, through TRASPORTO_JSON.
	 */
	public static final String OFFERTA_JSON    = "json";
	
	
	//colonne tabella file
	public static final String FILE_DATAFILE    = "datafile";
	/**
	 * Columns of tabellaFILE. Only idCliente is declared not null.
	 */
	public static final String FILE_DATAUPLOAD    = "dataupload";
	public static final String FILE_ID    = "idfile";
	public static final String FILE_IDCLIENTE    = "idCliente";
	public static final String FILE_TMP1INT    = "tmp1int";
	public static final String FILE_TMP2INT    = "tmp2int";
	public static final String FILE_NOMEFILEMODIFICATO    = "nomefilemodificato";
	public static final String FILE_NOMEFILEORI    = "nomefileoriginario";
	/**
	 * The constant name and the stored column name differ here: FILE_PATHORIGINARIO reads and
	 * writes the column tmp1string.
	 */
	public static final String FILE_PATHORIGINARIO    = "tmp1string";
	public static final String FILE_TMP2STRING    = "tmp2string";
	public static final String FILE_SERVIZIODICONDIVIZIONE    = "Servizio";
	public static final String FILE_MD5    = "md5";
	public static final String FILE_DIMENSIONE    = "dimensione";
	public static final String FILE_DESCRIZIONE    = "descrizione";
	
	/**
	 * Columns of tabellaPreferiti. idcliente and temp1L are both integer not null, so an insert
	 * must supply both.
	 */
	public static final String PREF_ID    = "idpreferiti";
	public static final String PREF_IDCLIENTE    = "idcliente";
	public static final String PREF_TEMP1L    = "temp1L";
	public static final String PREF_TEMP2L    = "temp2L";
	public static final String PREF_TEMP3L    = "temp3L";
	public static final String PREF_TEMP1S    = "temp1s";
	public static final String PREF_TEMP2S    = "temp2s";
	
	//mailing:
	public static final String MAIL_ID    = "idmailing";
	/**
	 * Columns of tabellaMailingList. MAIL_LISTAALLEGATISTRING maps to the column tmp2Mailing, a
	 * text column.
	 */
	public static final String MAIL_NOME    = "nomeMailing";
	public static final String MAIL_OGGETTO    = "oggettoMailing";
	public static final String MAIL_TESTO    = "testoMailing";
	public static final String MAIL_NOTE    = "noteMailing";
	public static final String MAIL_TMP1LONG    = "tmp1Mailing";
	public static final String MAIL_LISTAALLEGATISTRING    = "tmp2Mailing";
	
	//mailingDATA:
	public static final String MAILDATA_ID    = "idmailData";
	/**
	 * Each row of tabellaMailingListDATA holds a mailing id, a client id and a referente id as
	 * plain integers. No uniqueness constraint covers them, so the same triple can be stored
	 * twice.
	 */
	public static final String MAILDATA_IDMAIL    = "idmailData_mail";
	public static final String MAILDATA_IDCLIENTE    = "idmailData_cliente";
	public static final String MAILDATA_IDREFERENTE    = "idmailData_referente";
	public static final String MAILDATA_TMP1LONG    = "idmailData_tmp1long";
	public static final String MAILDATA_TMP1STRING    = "idmailData_tmp2String";
	
	//dati fiscali:
	public static final String DATIFISC_IDFIS    = "iddatifiscali";
	/**
	 * Shared by tabelladatifiscali and tabellatestataordine, whose CREATE statements list these
	 * same columns in the same order.
	 */
	public static final String DATIFISC_IDCLI    = "idcliente";
	public static final String DATIFISC_CF    = "cf";
	public static final String DATIFISC_PIVA    = "piva";
	public static final String DATIFISC_BANCANOME    = "bancanome";
	public static final String DATIFISC_FATTURAZIONE    = "fatturazione";
	public static final String DATIFISC_INVIOMAIL    = "inviomail";
	public static final String DATIFISC_NOTE    = "note";
	public static final String DATIFISC_IDPAGAMENTO    = "idpagamento";
	public static final String DATIFISC_PAGAMENTO    = "pagamento";
	public static final String DATIFISC_IBAN    = "bancaIBAN";
	
	//trasporto:
	public static final String TRASPORTO_ID    = "idTrasporto";
	/**
	 * Columns of tabellatrasporto. idOfferta links a transport row to an offer by value only, with
	 * no foreign-key clause.
	 */
	public static final String TRASPORTO_IDOFFERTA    = "idOfferta";
	public static final String TRASPORTO_DATACONSEGNA    = "DataConsegna";
	public static final String TRASPORTO_PORTO    = "portoConsegna";
	public static final String TRASPORTO_LUOGO    = "luogoconsegna";
	public static final String TRASPORTO_NOTE    = "noteconsegna";
	public static final String TRASPORTO_JSON    = "json";
	
	
	//tipo attivita:
	public static final String TIPOATT_ID    = "idtipo";
	/**
	 * idtipointerno is declared text, so a number inserted there is stored in its text form; for
	 * example, 5 becomes '5'.
	 */
	public static final String TIPOATT_IDINTERNO    = "idtipointerno";
	public static final String TIPOATT_NOME    = "Nome";

	// create table mailing list
	private static final String DATABASE_CREATE_MAILINGTLIST = "create table " + TABELLA_MAILINGLIST + " ( "+
			MAIL_ID + " integer primary key autoincrement, "+
			MAIL_NOME + " text, "+
			MAIL_OGGETTO + " text, "+
			MAIL_TESTO + " text, "+
			MAIL_NOTE + " text,"+
			MAIL_TMP1LONG + " integer,"+
			MAIL_LISTAALLEGATISTRING + " text );" ;	
	
	/**
	 * The key and the three link columns are integers. The last two columns are free slots, one
	 * integer and one text.
	 */
	private static final String DATABASE_CREATE_MAILINGTLISTDATA= "create table " + TABELLA_MAILINGLISTDATA + " ( "+
			MAILDATA_ID + " integer primary key autoincrement, "+
			MAILDATA_IDMAIL + " integer, "+
			MAILDATA_IDCLIENTE + " integer, "+
			MAILDATA_IDREFERENTE + " integer, "+
			MAILDATA_TMP1LONG+" integer,"+
			MAILDATA_TMP1STRING + " text );" ;
	
	
	/**
	 * File name used by the one-argument constructor. The framework resolves it inside the app's
	 * databases directory.
	 */
	public static final String DATABASE_NAME = "Clienti.db";
	/**
	 * Neither constructor uses this name directly. A caller can pass it, or any path, to the
	 * two-argument constructor, and that file then gets the same tables and versioning.
	 */
	public static final String DATABASE_NAME_LISTINI = "Listini.db";
	
	// Variable to hold the database version
	public static final int DATABASE_VERSION = 29;
	
	// Constructor
	
	public mydbhelper(Context context, String databasepath) {
		// The framework compares the version passed here, 29, with the number stored in the file.
		// A lower stored value triggers onUpgrade and a higher one triggers onDowngrade. Raising
		// the version needs a matching if(oldversion < N) block in onUpgrade and the same change
		// in the CREATE strings, so that new and upgraded files match. The null factory gives
		// default cursors.
		super(context, databasepath, null, DATABASE_VERSION);
	}
	/**
	 * Opens Clienti.db with the same version and callbacks as the path constructor.
	 */
	public mydbhelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * The framework calls onOpen on every open, after any create or upgrade step. The body is
	 * empty, so connections get no extra setup; for example, SQLite's foreign-key enforcement
	 * stays off by default.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {

	}

	
	// create table posizionegps (clienti)
	private static final String DATABASE_CREATE = "create table " + TABLE_POSIZIONE_GPS + " ( " +
			COLUMN_ID + " integer primary key autoincrement, "+
			mydbhelper.COLUMN_TIPOLOGIA + " integer not null,"+
			COLUMN_NAME + " text,"+
			mydbhelper.COLUMN_DATA_IN_MILLIS + " integer not null,"+
			mydbhelper.COLUMN_LATITUDINE + " integer not null,"+
			mydbhelper.COLUMN_LONGITUDINE + " integer not null,"+	
			mydbhelper.COLUMN_MEMO + " text, "+
			COLUMN_INDIRIZZO + " text,"+
			mydbhelper.COLUMN_CITTA + " text,"+
			mydbhelper.COLUMN_DISTANZA + " integer, "+
			mydbhelper.COLUMN_PRECISIONE + " integer ,"+//precisione gps
			COLUMN_CAP + " text,"+
			mydbhelper.COLUMN_PROVINCIA + " text,"+
			mydbhelper.COLUMN_TELEFONO + " text,"+
			mydbhelper.COLUMN_FAX + " text,"+
			mydbhelper.COLUMN_SITO + " text,"+
			mydbhelper.COLUMN_NAZIONE + " text, "+
			mydbhelper.COLUMN_PROIEZIONE_LATITUDINE + " integer, "+
			mydbhelper.COLUMN_PROIEZIONE_LONGITUDINE + " integer, "+
			mydbhelper.COLUMN_CLIENTEVISUALIZZATO + " integer, "+
			mydbhelper.COLUMN_DATAATTIVITA + " integer, "+
			mydbhelper.COLUMN_GIORNIATTIVITA + " integer, "+
			mydbhelper.COLUMN_MESIATTIVITA + " integer, "+
			mydbhelper.COLUMN_GPSFREE1 + " text, "+
			mydbhelper.COLUMN_GPSFREE2 + " text, "+
			mydbhelper.COLUMN_GPSFREE3 + " text, "+
			mydbhelper.COLUMN_GPSFREE4 + " text,"+
			mydbhelper.COLUMN_TIPOATTIVITA + " integer, "+
			mydbhelper.COLUMN_SPARE1 + " integer, "+
			mydbhelper.COLUMN_SPARE2 + " integer, "+
			mydbhelper.COLUMN_SPARE3 + " text, "+
			mydbhelper.COLUMN_SPARE4 + " text, "+
			mydbhelper.COLUMN_GPSFREE5 + " text, "+
			mydbhelper.COLUMN_GPSFREE6 + " text, "+
			mydbhelper.COLUMN_GPSFREE7 + " text, "+
			mydbhelper.COLUMN_GPSFREE8 + " text"+
					" );";
	/**
	 * None of these CREATE strings uses IF NOT EXISTS. Running one against a file where the table
	 * already exists throws, which is why several upgrade blocks wrap them in try.
	 */
	private static final String DATABASE_CREATE_FILETABELLA = "create table " + TABELLA_FILE + " ( "+
			FILE_ID + " integer primary key autoincrement, "+
			FILE_IDCLIENTE + " integer not null, "+
			FILE_NOMEFILEORI + " text, "+ 
			FILE_NOMEFILEMODIFICATO + " text, "+
			FILE_SERVIZIODICONDIVIZIONE + " integer,"+
			FILE_MD5 + " text, "+
			FILE_DIMENSIONE + " integer, "+
			FILE_DATAFILE+ " integer, "+
			FILE_DATAUPLOAD+ " integer, "+
			FILE_DESCRIZIONE+ " text, "+
			FILE_PATHORIGINARIO+ " text, "+
			FILE_TMP2STRING + " text, "+
			FILE_TMP1INT + " integer, "+
			FILE_TMP2INT+ " integer );" ;		
	
	private static final String DATABASE_CREATE_PREFERITI = "create table " + TABELLA_PREFERITI + " ( "+
			PREF_ID + " integer primary key autoincrement, "+
			PREF_IDCLIENTE + " integer not null, "+
			PREF_TEMP1L + " integer not null, "+
			PREF_TEMP2L + " integer, "+
			PREF_TEMP3L+ " integer,"+
			PREF_TEMP1S+ " text, "+
			PREF_TEMP2S+ " text );" ;	
	
	private static final String DATABASE_CREATE_BUDGET = "create table " + TABELLA_BUDGET + " ( "+
			BUD_ID + " integer primary key autoincrement, "+
			BUD_ANNO + " integer not null, "+
			mydbhelper.BUD_MESE + " integer, "+
			mydbhelper.BUD_IMP1 + " real, "+
			mydbhelper.BUD_IMP2+ " real,"+
			BUD_IMP3+ " real, "+
			BUD_IMP4+ " real, "+
			BUD_NOTA1+ " text );" ;	
		
	// create table proprieta
	private static final String DATABASE_CREATE_PROPRIETA = "create table " + TABELLA_PROPRIETA + " ( " +
			mydbhelper.COLUMN_PROID + " integer primary key autoincrement, "+
			mydbhelper.COLUMN_PRONAME + " text,"+
			mydbhelper.COLUMN_PROTXT + " text,"+
			mydbhelper.COLUMN_PROBOO + " integer,"+
			mydbhelper.COLUMN_PRONUM + " integer );" ; 
			
	// create table referenti
			private static final String DATABASE_CREATE_REFERENTE = "create table " + TABELLA_REFERENTI + " ( "+
					mydbhelper.COLUMN_REFERENTI_ID + " integer primary key autoincrement, "+
					mydbhelper.COLUMN_REFERENTI_IDCLIENTE + " integer not null,"+
					mydbhelper.COLUMN_REFERENTI_NOME + " text,"+
					mydbhelper.COLUMN_REFERENTI_COGNOME + " text,"+
					mydbhelper.COLUMN_REFERENTI_FUNZIONE + " text,"+
					mydbhelper.COLUMN_REFERENTI_TELEFONO + " text,"+
					mydbhelper.COLUMN_REFERENTI_FAX + " text,"+
					mydbhelper.COLUMN_REFERENTI_CELLULARE + " text,"+
					mydbhelper.COLUMN_REFERENTI_MAIL + " text,"+
					mydbhelper.COLUMN_REFERENTI_NOTE + " text "+
					mydbhelper.COLUMN_REFERENTI_IMMAGINE + " byte[] );" ; 
		
	// create table tipologia
	private static final String DATABASE_CREATE_TIPOLOGIA = "create table " + TABELLA_TIPOLOGIA + " ( "+
			mydbhelper.COLUMN_IDTIPOLOGIA + " integer primary key autoincrement, "+
					mydbhelper.COLUMN_DESCRIZIONETIPOLOGIA + " text, "+
			mydbhelper.COLUMN_COLORETIPOLOIGA + " integer, "+
					mydbhelper.COLUMN_SELEZIONETIPOLOGIA + " integer );" ; 
	
	// create table immagini
	private static final String DATABASE_CREATE_IMMGAGINE = "create table " + TABLE_IMMAGINE + " ( "+
			mydbhelper.COLUMN_IDIMMAGINE + " integer primary key autoincrement, "+
			mydbhelper.COLUMN_IDNOTA + " integer not null,"+
			mydbhelper.COLUMN_IMMAGINE+" byte[] );" ; 	
	
	// create table attivita
	private static final String DATABASE_CREATE_ATTIVITA = "create table " + TABELLA_ATTIVITA + " ( "+
			mydbhelper.COLUMN_ATTIVITA_ID + " integer primary key autoincrement, "+
			mydbhelper.COLUMN_ATTIVITA_IDCLIENTE + " integer not null, "+
			mydbhelper.COLUMN_ATTIVITA_IDREFERENTE + " integer, "+
			mydbhelper.COLUMN_ATTIVITA_IDTIPOATTIVITA + " integer, "+
			mydbhelper.COLUMN_ATTIVITA_DATAATIVITA + " integer not null,"+
			mydbhelper.COLUMN_ATTIVITA_DATAALLARME + " integer, "+
			mydbhelper.COLUMN_ATTIVITA_DESCRIZIONEATTIVITA + " text, "+
			mydbhelper.COLUMN_ATTIVITA_C1 + " integer,"+
			mydbhelper.COLUMN_ATTIVITA_C2 + " integer,"+
			mydbhelper.COLUMN_ATTIVITA_C3 + " text );" ; 
	// create table offerta
	private static final String DATABASE_CREATE_OFFERTA = "create table " + TABELLA_OFFERTA + " ( "+
			OFFERTA_ID + " integer primary key autoincrement, "+
			OFFERTA_IDCLIENTE + " integer not null, "+
			OFFERTA_IDTIPOLOGIA + " integer, "+
			OFFERTA_DESCRIZIONE + " text, "+
			OFFERTA_IMPORTO + " real,"+
			OFFERTA_DATACHIUSURA + " integer, "+
			OFFERTA_DATAPRESENTAZIONE + " integer, "+
			OFFERTA_PERCENTUALECHIUSURA + " integer, "+
			OFFERTA_PERSA + " integer, "+
			OFFERTA_NOTA + " text, "+
			OFFERTA_TMP1 + " text,"+
			OFFERTA_IDFILE+ " text,"+
			OFFERTA_JSON+ " text );";
	
	/**
	 * Builds tabellatestataordine with exactly the column list of tabelladatifiscali, including
	 * the key iddatifiscali, so code can read either table with the DATIFISC_ constants.
	 */
	private static final String DATABASE_CREATE_TABELLA_TESTATAORDINE = "create table " + TABELLA_TESTATAORDINE + " ( "+
			DATIFISC_IDFIS + " integer primary key autoincrement, "+
			DATIFISC_IDCLI + " integer, "+
			DATIFISC_CF + " text, "+
			DATIFISC_PIVA + " text, "+
			DATIFISC_BANCANOME + " text,"+
			DATIFISC_IBAN + " text,"+
			DATIFISC_FATTURAZIONE + " text,"+
			DATIFISC_PAGAMENTO + " text,"+
			DATIFISC_IDPAGAMENTO + " integer,"+
			DATIFISC_INVIOMAIL + " text,"+
			DATIFISC_NOTE + " text );";			
	
	/**
	 * Run by onCreate and, for files below version 21, by the upgrade block for 21.
	 */
	private static final String DATABASE_CREATE_TABELLA_DATIFISCALI= "create table " + TABELLA_DATIFISCALI + " ( "+
			DATIFISC_IDFIS + " integer primary key autoincrement, "+
			DATIFISC_IDCLI + " integer, "+
			DATIFISC_CF + " text, "+
			DATIFISC_PIVA + " text, "+
			DATIFISC_BANCANOME + " text,"+
			DATIFISC_IBAN + " text,"+
			DATIFISC_FATTURAZIONE + " text,"+
			DATIFISC_PAGAMENTO + " text,"+
			DATIFISC_IDPAGAMENTO + " integer,"+
			DATIFISC_INVIOMAIL + " text,"+
			DATIFISC_NOTE + " text );";
	
	
	/**
	 * The block for versions below 27 runs this after the testataordine CREATE, inside the same
	 * try. If that first CREATE throws, this table is not created there.
	 */
	private static final String DATABASE_CREATE_TABELLA_TRASPORTOORDINE= "create table " + TABELLA_TRANSPORTO + " ( "+
			TRASPORTO_ID + " integer primary key autoincrement, "+
			TRASPORTO_IDOFFERTA + " integer, "+
			TRASPORTO_DATACONSEGNA + " integer, "+
			TRASPORTO_PORTO + " text, "+
			TRASPORTO_LUOGO + " text,"+
			TRASPORTO_NOTE + " text,"+
			TRASPORTO_JSON + " text );";
	
	// create table tipo attivita
	private static final String DATABASE_CREATE_TABELLA_TIPOATTIVITA = "create table " + TABELLA_TIPOATTIVITA + " ( "+
			mydbhelper.TIPOATT_ID + " integer primary key autoincrement, "+
			mydbhelper.TIPOATT_IDINTERNO + " text, "+
			mydbhelper.TIPOATT_NOME + " text );" ;		
	
	
	// create table sedi secondarie
	private static final String DATABASE_CREATE_TABELLA_SEDISECONDARIE = "create table " + TABELLA_SECONDARIA + " ( "+
			mydbhelper.COLUMN_ID + " integer primary key autoincrement, "+
			mydbhelper.COLUMN_TIPOLOGIA + " integer not null,"+
			COLUMN_NAME + " text,"+
			mydbhelper.COLUMN_DATA_IN_MILLIS + " integer not null,"+
			mydbhelper.COLUMN_LATITUDINE + " integer not null,"+
			mydbhelper.COLUMN_LONGITUDINE + " integer not null,"+	
			mydbhelper.COLUMN_MEMO + " text, "+
			COLUMN_INDIRIZZO + " text,"+
			mydbhelper.COLUMN_CITTA + " text,"+
			mydbhelper.COLUMN_DISTANZA + " integer, "+
			mydbhelper.COLUMN_PRECISIONE + " integer ," + //precisione gps
			COLUMN_CAP + " text,"+
			mydbhelper.COLUMN_PROVINCIA + " text,"+
			mydbhelper.COLUMN_TELEFONO + " text,"+
			mydbhelper.COLUMN_FAX + " text,"+
			mydbhelper.COLUMN_SITO + " text,"+
			mydbhelper.COLUMN_NAZIONE + " text, "+
			mydbhelper.COLUMN_PROIEZIONE_LATITUDINE + " integer, "+
			mydbhelper.COLUMN_PROIEZIONE_LONGITUDINE + " integer, "+
			mydbhelper.COLUMN_CLIENTEVISUALIZZATO + " integer, "+
			mydbhelper.COLUMN_DATAATTIVITA + " integer, "+
			mydbhelper.COLUMN_GIORNIATTIVITA + " integer, "+
			mydbhelper.COLUMN_MESIATTIVITA + " integer, "+
			mydbhelper.COLUMN_GPSFREE1 + " text, "+
			mydbhelper.COLUMN_GPSFREE2 + " text, "+
			mydbhelper.COLUMN_GPSFREE3 + " text, "+
			mydbhelper.COLUMN_GPSFREE4 + " text,"+
			mydbhelper.COLUMN_TIPOATTIVITA + " integer, "+
			mydbhelper.COLUMN_SPARE1 + " integer, "+
			mydbhelper.COLUMN_SPARE2 + " integer, "+
			mydbhelper.COLUMN_SPARE3 + " text, "+
			mydbhelper.COLUMN_SPARE4 + " text"+
					" , "+
					"text, "+
			mydbhelper.COLUMN_GPSFREE5 + " text, "+
			mydbhelper.COLUMN_GPSFREE6 + " text, "+
			mydbhelper.COLUMN_GPSFREE7 + " text, "+
			mydbhelper.COLUMN_GPSFREE8 + " text"+
					" );";
	

	/**
	 * The framework runs this inside a transaction for a new file and writes the version only
	 * after it returns. An exception from any statement rolls back every table created so far. All
	 * columns that upgrades add are already in these statements, so onUpgrade never runs for a new
	 * file.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {// when DB was first created
		// Statements run in the listed order. No table has a foreign-key clause, so no statement
		// depends on another.
		database.execSQL(DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE_TIPOLOGIA);
		database.execSQL(DATABASE_CREATE_IMMGAGINE);
		database.execSQL(DATABASE_CREATE_REFERENTE);
		database.execSQL(DATABASE_CREATE_ATTIVITA);
		database.execSQL(DATABASE_CREATE_PROPRIETA);
		database.execSQL(DATABASE_CREATE_OFFERTA);
		database.execSQL(DATABASE_CREATE_FILETABELLA);
		database.execSQL(DATABASE_CREATE_BUDGET);
		database.execSQL(DATABASE_CREATE_PREFERITI);
		database.execSQL(DATABASE_CREATE_MAILINGTLIST);
		database.execSQL(DATABASE_CREATE_MAILINGTLISTDATA);
		database.execSQL(DATABASE_CREATE_TABELLA_DATIFISCALI);
		// Only the newer secondary-sites table is created. The name in TABELLA_SECONDARIA_OLD
		// never appears in a new file.
		database.execSQL(DATABASE_CREATE_TABELLA_SEDISECONDARIE);
		database.execSQL(DATABASE_CREATE_TABELLA_TESTATAORDINE);
		database.execSQL(DATABASE_CREATE_TABELLA_TRASPORTOORDINE);
		database.execSQL(DATABASE_CREATE_TABELLA_TIPOATTIVITA);
	}

	/**
	 * Replaces the framework default, which throws on a downgrade, with a log line. A file stored
	 * at a higher version therefore opens with its schema unchanged, and the helper then records
	 * version 29.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldNumber, int newNumber) {
		
		Log.i("Method", "onDowngrade called_________");
	  
	}
	
	
	/**
	 * The blocks are independent ifs, not else-ifs, so every block whose threshold is above the
	 * stored version runs, lowest threshold first. For example, a file at version 20 runs the
	 * blocks for 21, 22, 23, 24, 27, 28 and 29, while one at 26 runs only 27, 28 and 29. The whole
	 * call runs in one framework transaction. An exception that escapes rolls everything back and
	 * leaves the stored version unchanged, so the same upgrade is tried again on the next open.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldversion,int newversion) {
		
		Log.i("UPDATE DATABACSE OLD/NEW_",oldversion +"/"+newversion);
		if(oldversion < 7){
			// Not wrapped in try. If tabellaattivita already exists, the exception escapes and the
			// whole upgrade is rolled back.
			database.execSQL(DATABASE_CREATE_ATTIVITA);
		}
		
		if(oldversion < 12){
			// These ALTERs are unguarded. Existing rows get 0 in the new columns, while a table
			// built by onCreate has no default and stores null when a value is omitted.
			database.execSQL("ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_DATAATTIVITA+" INTEGER DEFAULT 0");
			database.execSQL("ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_GIORNIATTIVITA+" INTEGER DEFAULT 0");
			database.execSQL("ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_MESIATTIVITA+" INTEGER DEFAULT 0");
			// These two statements target tabellatipologia, not posizionegps.
			database.execSQL("ALTER TABLE "+mydbhelper.TABELLA_TIPOLOGIA	+" ADD COLUMN "+mydbhelper.COLUMN_COLORETIPOLOIGA+" INTEGER DEFAULT 0");
			database.execSQL("ALTER TABLE "+mydbhelper.TABELLA_TIPOLOGIA	+" ADD COLUMN "+mydbhelper.COLUMN_SELEZIONETIPOLOGIA+" INTEGER DEFAULT 0");
			
		}
		
		if(oldversion < 14){
			
			
			// Existing rows get '' in free1 to free4, while onCreate declares these columns with
			// no default.
			String upgradeQuery = "ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE1+" text DEFAULT '';";
			String upgradeQuery1 = "ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE2+" text DEFAULT '';";
			String upgradeQuery2 = "ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE3+" text DEFAULT '';";
			String upgradeQuery3 = "ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE4+" text DEFAULT '';";
			
			// One try covers all four ALTERs. If free1 already exists, the other three are skipped
			// even when they are missing.
			try{
			database.execSQL (upgradeQuery);
			database.execSQL (upgradeQuery1);
			database.execSQL (upgradeQuery2);
			database.execSQL (upgradeQuery3);
			}catch (Exception e) {
				// le colonne possono esistere gia'
			}
			
			
			// This try is separate from the ALTERs above, so a column error there does not block
			// these tables. The offer table built here already has idFile and json, so on such
			// files the first ALTER in the version-27 block throws.
			try{
			database.execSQL(DATABASE_CREATE_PROPRIETA);
			database.execSQL(DATABASE_CREATE_OFFERTA);
			database.execSQL(DATABASE_CREATE_FILETABELLA);
			}catch (Exception e) {
				// le tabelle possono esistere gia'
			}
		}if(oldversion < 18){
			// In existing rows, tipoattivita defaults to 0, spare1 and spare2 to -1, and spare3
			// and spare4 to ''. These five ALTERs are not guarded, so a column that already exists
			// rolls back the whole upgrade.
			String upgradeQuery = "ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_TIPOATTIVITA+" integer DEFAULT 0;";
			String upgradeQuery1 = "ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_SPARE1+" integer DEFAULT -1;";
			String upgradeQuery2 = "ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_SPARE2+" integer DEFAULT -1;";
			String upgradeQuery3 = "ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_SPARE3+" text DEFAULT '';";
			String upgradeQuery4 = "ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_SPARE4+" text DEFAULT '';";
			database.execSQL (upgradeQuery);
			database.execSQL (upgradeQuery1);
			database.execSQL (upgradeQuery2);
			database.execSQL (upgradeQuery3);
			database.execSQL (upgradeQuery4);
			
			
		}
		
		if(oldversion < 19){
	
			// Unguarded creates. If the budget or preferiti table already exists, the exception
			// escapes onUpgrade.
			database.execSQL(DATABASE_CREATE_BUDGET);
			database.execSQL(DATABASE_CREATE_PREFERITI);
			
			
		}
		
		// DATABASE_CREATE_MAILINGTLISTDATA is created by onCreate and by the block for 29.
		if(oldversion < 20){
			// Guarded, so an existing mailing table is accepted without any log entry.
			try {
				database.execSQL(DATABASE_CREATE_MAILINGTLIST);
			
			} catch (Exception e) {
				// la tabella puo' esistere gia'
			}
			
		}
		// Guarded in the same way, so an existing fiscal-data table is passed over silently.
		if(oldversion < 21){
			try {
				database.execSQL(DATABASE_CREATE_TABELLA_DATIFISCALI);
			
			} catch (Exception e) {
				// la tabella puo' esistere gia'
			}
	
			
		}
		
		if(oldversion < 22){
			try {
				// If this create throws, the DROP below is skipped too, and the catch only prints
				// the stack trace. This CREATE already includes free5 to free8, so on files
				// upgraded here the ALTERs in the blocks for 24 and 28 fail on their first
				// statement and are caught.
				database.execSQL(DATABASE_CREATE_TABELLA_SEDISECONDARIE);
				// Drops the old secondary-sites table without first copying its rows into the new
				// one.
				database.execSQL("DROP TABLE IF EXISTS " + mydbhelper.TABELLA_SECONDARIA_OLD);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		
		}
		if(oldversion < 23){
			
			
			// Adds free5 to free8 to posizionegps. Files upgraded through the version-14 block
			// lack them, while onCreate already includes them.
			String upgradeQueryfree5 = "ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE5+" text DEFAULT '';";
			String upgradeQueryfree6 = "ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE6+" text DEFAULT '';";
			String upgradeQueryfree7 = "ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE7+" text DEFAULT '';";
			String upgradeQueryfree8 = "ALTER TABLE "+mydbhelper.TABLE_POSIZIONE_GPS	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE8+" text DEFAULT '';";
			
			
			
			try{
			database.execSQL (upgradeQueryfree5);
			database.execSQL (upgradeQueryfree6);
			database.execSQL (upgradeQueryfree7);
			database.execSQL (upgradeQueryfree8);
			}catch (Exception e) {
				// le colonne possono esistere gia'
			}
	
			
		}
		
		
		
		if(oldversion < 24){

			
			// Adds the same four columns to the secondary-sites table in one try, so the first
			// column that already exists stops the rest.
			String upgradeQueryfree5 = "ALTER TABLE "+mydbhelper.TABELLA_SECONDARIA	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE5+" text DEFAULT '';";
			String upgradeQueryfree6 = "ALTER TABLE "+mydbhelper.TABELLA_SECONDARIA	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE6+" text DEFAULT '';";
			String upgradeQueryfree7 = "ALTER TABLE "+mydbhelper.TABELLA_SECONDARIA	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE7+" text DEFAULT '';";
			String upgradeQueryfree8 = "ALTER TABLE "+mydbhelper.TABELLA_SECONDARIA	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE8+" text DEFAULT '';";
			try{
			database.execSQL (upgradeQueryfree5);
			database.execSQL (upgradeQueryfree6);
			database.execSQL (upgradeQueryfree7);
			database.execSQL (upgradeQueryfree8);
			}catch (Exception e) {
				// le colonne possono esistere gia'
			}

		
		}
		
		
		if(oldversion < 27){
			// Logged every time this block runs, before any of its statements.
			Log.i("MYDBHELPER","AGGIORNA ERRORE/"+oldversion +"/"+newversion);
			

			// Existing offers get 0 in idFile and '' in json.
			String upgradeofferta = "ALTER TABLE "+mydbhelper.TABELLA_OFFERTA	+" ADD COLUMN "+mydbhelper.OFFERTA_IDFILE+" INTEGER DEFAULT 0";
			String upgradeofferta1 = "ALTER TABLE "+mydbhelper.TABELLA_OFFERTA	+" ADD COLUMN "+mydbhelper.OFFERTA_JSON+" text DEFAULT '';";
			
			// If the first ALTER fails, for example because the column exists, the second is
			// skipped too. The two create statements run in their own try.
			try{
			database.execSQL(upgradeofferta);
			database.execSQL(upgradeofferta1);
			}catch (Exception e) {
				Log.i("MYDBHELPER","AGGIORNA ERRORE/"+e.getMessage());
			}
			// testataordine and trasporto share one try, so if testataordine already exists, this
			// block does not create trasporto.
			try{
			database.execSQL(DATABASE_CREATE_TABELLA_TESTATAORDINE);
			database.execSQL(DATABASE_CREATE_TABELLA_TRASPORTOORDINE);
			}catch (Exception e) {
				Log.i("MYDBHELPER","AGGIORNA ERRORE/"+e.getMessage());		
			}
			
			
		}
		
		// Repeats the four secondary-sites ALTERs of the version-24 block. For a file at version
		// 23 both blocks run, so free5 already exists here; the first statement throws, the error
		// is logged and the other three are skipped.
		if(oldversion < 28){
			String upgradeQueryfree5 = "ALTER TABLE "+mydbhelper.TABELLA_SECONDARIA	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE5+" text DEFAULT '';";
			String upgradeQueryfree6 = "ALTER TABLE "+mydbhelper.TABELLA_SECONDARIA	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE6+" text DEFAULT '';";
			String upgradeQueryfree7 = "ALTER TABLE "+mydbhelper.TABELLA_SECONDARIA	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE7+" text DEFAULT '';";
			String upgradeQueryfree8 = "ALTER TABLE "+mydbhelper.TABELLA_SECONDARIA	+" ADD COLUMN "+mydbhelper.COLUMN_GPSFREE8+" text DEFAULT '';";
			try{
			database.execSQL (upgradeQueryfree5);
			database.execSQL (upgradeQueryfree6);
			database.execSQL (upgradeQueryfree7);
			database.execSQL (upgradeQueryfree8);
			}catch (Exception e) {
				Log.i("MYDBHELPER","AGGIORNA ERRORE/"+e.getMessage());		
			}
			
			
		}
		
	// Each CREATE has its own try, so an existing mailing-data table does not stop the
	// activity-type table from being created. This is the last block; a version 30 would need its
	// own if after it.
	if(oldversion < 29){
		// On files created by onCreate at this version this cannot fail, because onUpgrade is not
		// called for them; on older files the catch covers a table that is already present.
		try{
			database.execSQL(DATABASE_CREATE_MAILINGTLISTDATA);
		}catch (Exception e) {
			Log.i("MYDBHELPER","AGGIORNA ERRORE/"+e.getMessage());
		}
		// Separate from the try above, so a failure there still lets tabellatipoattivita be
		// created.
		try{
			database.execSQL(DATABASE_CREATE_TABELLA_TIPOATTIVITA);
		}catch (Exception e) {
			Log.i("MYDBHELPER","AGGIORNA ERRORE/"+e.getMessage());		
		}
		
		
	}
	
	}

}
