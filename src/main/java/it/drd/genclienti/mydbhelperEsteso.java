/*
 * Creates the local SQLite schema through Android's SQLiteOpenHelper: twelve tables for located
 * places with address fields, client types, images, contact persons, activities, properties,
 * offers, files, agents, tax and bank data, activity types and a second location table. Each
 * CREATE statement is a static string built from the public name constants, which other code can
 * also use in queries and ContentValues. The constructor takes the file name, so one schema serves
 * any database file; SQLiteOpenHelper calls onCreate once for a new file and onUpgrade when the
 * stored version is below DATABASE_VERSION. Most tables pair an autoincrement local key with
 * separate agent and record id columns.
 */
package it.drd.genclienti;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class mydbhelperEsteso extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper by the constructor; opening a file whose stored version is lower
	 * triggers onUpgrade, and opening one with a higher version reaches the default onDowngrade,
	 * which throws.
	 */
	public static final int DATABASE_VERSION = 18;	
   

/**
 * File names a caller can pass as databasefile; the helper itself only uses the name it is given
 * and never opens either of these directly.
 */
public static final String DATABASE_NAME = "ClientiAreaManager.db";
public static final String DATABASE_NAME_TMP = "ClientiAreaManagertmp.db";

	/**
	 * Kept as a String, the type SQLiteDatabase.query accepts for its limit argument; nothing in
	 * this class reads it.
	 */
	public static final String LIMITE_OTTIMIZZAZIONE = "500";


	// Table name
	public static final String TABLE_POSIZIONE_GPS = "posizionegps";
	/**
	 * Several constants share the literal idagente: this one, COLUMN_IDAGENTE_TIPOLOGIA,
	 * AGENTE_ID, COLUMN_ATTIVITA_IDAGENTE, OFFERTA_IDAGENTE and DATIFISC_IDAGENTE, so a query
	 * joining any two of these tables has to qualify the column with its table name or SQLite
	 * reports it as ambiguous.
	 */
	public static final String COLUMN_IDAGENTE = "idagente";
	/**
	 * Despite its name, _id is not the primary key of posizionegps or tabellaSediSecondarie1; it
	 * is a plain not-null integer stored next to the autoincrement _idclienteAreaManager key.
	 */
	public static final String COLUMN_ID = "_id";
	/**
	 * Rowid alias for both location tables; with AUTOINCREMENT each new key exceeds every key ever
	 * issued, tracked in sqlite_sequence, so a deleted row's key is not handed out again.
	 */
	public static final String COLUMN_IDCLIENTEAREAMANAGER = "_idclienteAreaManager";
	public static final String TABELLA_TIPOLOGIA = "tabellatipologia";
	public static final String COLUMN_IDTIPOLOGIAAREAMANAGER_TIPOLOGIA = "_idtipologiaAreaManager";
	public static final String COLUMN_IDTIPOLOGIA = "idtipologia";
	public static final String COLUMN_IDAGENTE_TIPOLOGIA = "idagente";
	public static final String COLUMN_DESCRIZIONETIPOLOGIA = "descrizionetipologia";
	/**
	 * Integer column paired with the pColoreTipologia int of TipologiaEstesa.
	 */
	public static final String COLUMN_COLORETIPOLOIGA = "colore";

	public static final String TABELLA_AGENTE = "tabellaAGENTE";
	public static final String AGENTE_ID = "idagente";
	public static final String AGENTE_CODE = "codiceagente";
	public static final String AGENTE_NOME = "nomeagente";
	public static final String AGENTE_AREA = "areaagente";
	public static final String AGENTE_MACROAREA = "macroareaagente";
	public static final String AGENTE_LINK = "linkagente";
	public static final String AGENTE_MAIL = "mailagente";
	public static final String AGENTE_SELEZIONATO = "selezionato";
	public static final String AGENTE_LINKORDINI = "linkordini";
	public static final String AGENTE_LINKLISTINI = "linklistini";
	public static final String AGENTE_NOTE = "noteagente";
	public static final String AGENTE_TMPLONG1 = "tmplong1";
	public static final String AGENTE_TMPSTRING1 = "tmpstring1";




	/**
	 * Key of tabellatipoattivita; TIPOATT_IDINTERNO beside it is declared text, so values stored
	 * there compare as text, where for example 10 sorts before 9.
	 */
	public static final String TIPOATT_ID = "idtipo";
	public static final String TIPOATT_IDINTERNO = "idtipointerno";
	public static final String TIPOATT_NOME = "Nome";



	
	public static final String COLUMN_NAME = "name";
	/**
	 * Declared integer not null in both location tables with no default, so an insert that omits
	 * it fails with a constraint error.
	 */
	public static final String COLUMN_DATA_IN_MILLIS = "datainmillis";
	/**
	 * Latitude and longitude are both required integers, so a location row cannot be inserted
	 * without the pair.
	 */
	public static final String COLUMN_LATITUDINE = "latitudine";
	public static final String COLUMN_LONGITUDINE = "longitudine";

	public static final String COLUMN_PROIEZIONE_LATITUDINE = "proiezionelatitudine";
	public static final String COLUMN_PROIEZIONE_LONGITUDINE = "proiezionelongitudine";
	public static final String COLUMN_CLIENTEVISUALIZZATO = "clientevisualizzato";
	public static final String COLUMN_DISTANZA = "distanza";
	public static final String COLUMN_PRECISIONE = "precisione";

	public static final String COLUMN_MEMO = "memo";
	public static final String COLUMN_INDIRIZZO = "indirizzo";
	public static final String COLUMN_CITTA = "citta";
	public static final String COLUMN_CAP = "cap";
	public static final String COLUMN_PROVINCIA = "provincia";
	public static final String COLUMN_TELEFONO = "telefono";
	public static final String COLUMN_FAX = "fax";
	public static final String COLUMN_SITO = "www";
	public static final String COLUMN_NAZIONE = "nazione";
	
	
	public static final String COLUMN_IMAGE = "image";
	/**
	 * Required integer on both location tables, unlike most descriptive columns there, which
	 * accept null.
	 */
	public static final String COLUMN_TIPOLOGIA = "tipo";
	public static final String COLUMN_SELEZIONETIPOLOGIA = "seleziona";

	public static final String COLUMN_DATAATTIVITA = "dataattivita";
	public static final String COLUMN_GIORNIATTIVITA = "giorniattivita";
	public static final String COLUMN_MESIATTIVITA = "mesiattivita";
	public static final String COLUMN_TIPOATTIVITA = "tipoattivita";
	
	/**
	 * Generic slots in both location tables: free1 to free8 are text, while spare1 and spare2 are
	 * integer and spare3 and spare4 text.
	 */
	public static final String COLUMN_GPSFREE1 = "free1";
	public static final String COLUMN_GPSFREE2 = "free2";
	public static final String COLUMN_GPSFREE3 = "free3";
	public static final String COLUMN_GPSFREE4 = "free4";
	public static final String COLUMN_GPSFREE5 = "free5";
	public static final String COLUMN_GPSFREE6 = "free6";
	public static final String COLUMN_GPSFREE7 = "free7";
	public static final String COLUMN_GPSFREE8 = "free8";

	
	public static final String COLUMN_SPARE1 = "spare1";
	public static final String COLUMN_SPARE2 = "spare2";

	public static final String COLUMN_SPARE3 = "spare3";
	public static final String COLUMN_SPARE4 = "spare4";








	/**
	 * Builds posizionegps; the column order here sets each column's position in SELECT * results,
	 * with free5 to free8 placed last after spare1 to spare4 rather than next to free4.
	 */
	private static final String DATABASE_CREATE = "create table " + TABLE_POSIZIONE_GPS + " ( "
            + COLUMN_IDCLIENTEAREAMANAGER + " integer primary key autoincrement, "
            + COLUMN_IDAGENTE + " integer not null,"
            + COLUMN_ID + " integer not null,"
            + COLUMN_TIPOLOGIA + " integer not null,"
            + COLUMN_NAME + " text,"
            + COLUMN_DATA_IN_MILLIS + " integer not null,"
            + COLUMN_LATITUDINE + " integer not null,"
            + COLUMN_LONGITUDINE + " integer not null,"
            + COLUMN_MEMO + " text, "
            + COLUMN_INDIRIZZO + " text,"
            + COLUMN_CITTA + " text,"
            + COLUMN_DISTANZA + " integer, "
            + COLUMN_PRECISIONE + " integer ,"
            + COLUMN_CAP + " text,"
            + COLUMN_PROVINCIA + " text,"
            + COLUMN_TELEFONO + " text,"
            + COLUMN_FAX + " text,"
            + COLUMN_SITO + " text,"
            + COLUMN_NAZIONE + " text, "
            + COLUMN_PROIEZIONE_LATITUDINE + " integer, "
			+ COLUMN_PROIEZIONE_LONGITUDINE + " integer, "
			+ COLUMN_CLIENTEVISUALIZZATO + " integer, "
			+ COLUMN_DATAATTIVITA + " integer, "
			+ COLUMN_GIORNIATTIVITA + " integer, "
			+ COLUMN_MESIATTIVITA + " integer, "
			+ COLUMN_GPSFREE1 + " text, "
			+ COLUMN_GPSFREE2 + " text, "
			+ COLUMN_GPSFREE3 + " text, "
			+ COLUMN_GPSFREE4 + " text,"
			+ COLUMN_TIPOATTIVITA + " integer, "
			+ COLUMN_SPARE1 + " integer, "
			+ COLUMN_SPARE2 + " integer, "
			+ COLUMN_SPARE3 + " text, "
			+ COLUMN_SPARE4 + " text ,"
			+ COLUMN_GPSFREE5 + " text, "
			+ COLUMN_GPSFREE6 + " text, "
			+ COLUMN_GPSFREE7 + " text, "
			+ COLUMN_GPSFREE8 + " text "
			

            + ");";

	/**
	 * The six columns match the six values of TipologiaEstesa's full constructor; no unique
	 * constraint covers idagente with idtipologia, so the same pair may be stored twice under
	 * different keys.
	 */
	private static final String DATABASE_CREATE_TIPOLOGIA = "create table " + TABELLA_TIPOLOGIA + " ( "
			+ COLUMN_IDTIPOLOGIAAREAMANAGER_TIPOLOGIA + " integer primary key autoincrement, "
			+ COLUMN_IDAGENTE_TIPOLOGIA + " integer not null,"
			+ COLUMN_IDTIPOLOGIA + " integer not null,"
			+ COLUMN_DESCRIZIONETIPOLOGIA + " text, "
			+ COLUMN_COLORETIPOLOIGA + " integer, "
			+ COLUMN_SELEZIONETIPOLOGIA + " integer "
			+ ");";

	public static final String TABLE_IMMAGINE = "tabellaimmagine";
	public static final String COLUMN_IDNOTA = "idNota";
	public static final String COLUMN_IDIMMAGINE = "idImmagine";
	public static final String COLUMN_IMMAGINE = "Immagine";
	
	/**
	 * Each image row points to a note through idNota, which is required but not declared as a
	 * foreign key, so SQLite does not check that the note exists.
	 */
	private static final String DATABASE_CREATE_IMMGAGINE = "create table " + TABLE_IMMAGINE + " ( "
			+ COLUMN_IDIMMAGINE + " integer primary key autoincrement, "
			+ COLUMN_IDNOTA + " integer not null,"
			+ COLUMN_IMMAGINE + " byte[] "
			+ ");";

	public static final String TABELLA_REFERENTI= "tabellareferenti";
	public static final String COLUMN_REFERENTI_ID = "idreferente";
	public static final String COLUMN_REFERENTI_IDAGENTE = "idreferenteagente";
	public static final String COLUMN_REFERENTI_IDAREAMANAGER = "idreferenteareamanager";
	public static final String COLUMN_REFERENTI_IDCLIENTE = "idreferentecliente";
	public static final String COLUMN_REFERENTI_IMMAGINE = "referenteimmagine";

	public static final String COLUMN_REFERENTI_NOME = "referentennome";
	public static final String COLUMN_REFERENTI_COGNOME = "referentencognome";
	public static final String COLUMN_REFERENTI_FUNZIONE = "referentenfunzione";
	public static final String COLUMN_REFERENTI_TELEFONO = "referententelefono";
	public static final String COLUMN_REFERENTI_FAX = "referentenfax";
	public static final String COLUMN_REFERENTI_CELLULARE = "referentencellulare";
	public static final String COLUMN_REFERENTI_MAIL = "referentemail";
	public static final String COLUMN_REFERENTI_NOTE = "referentenote";






	/**
	 * Here idreferenteareamanager is the autoincrement key, while idreferenteagente and
	 * idreferente are nullable integers and only idreferentecliente is required.
	 */
	private static final String DATABASE_CREATE_REFERENTE = "create table " + TABELLA_REFERENTI + " ( "
			+ COLUMN_REFERENTI_IDAREAMANAGER + " integer primary key autoincrement, "
			+ COLUMN_REFERENTI_IDAGENTE + " integer, "
			+ COLUMN_REFERENTI_ID + " integer, "
			+ COLUMN_REFERENTI_IDCLIENTE + " integer not null,"
			+ COLUMN_REFERENTI_NOME + " text,"
			+ COLUMN_REFERENTI_COGNOME + " text,"
			+ COLUMN_REFERENTI_FUNZIONE + " text,"
			+ COLUMN_REFERENTI_TELEFONO + " text,"
			+ COLUMN_REFERENTI_FAX + " text,"
			+ COLUMN_REFERENTI_CELLULARE + " text,"
			+ COLUMN_REFERENTI_MAIL + " text,"
			+ COLUMN_REFERENTI_NOTE + " text "
			+ COLUMN_REFERENTI_IMMAGINE + " byte[] "
			+ ");";



	public static final String TABELLA_ATTIVITA = "tabellaattivita";

	public static final String COLUMN_ATTIVITA_IDAGENTE = "idagente";
	public static final String COLUMN_ATTIVITA_ID = "idattivita";
	public static final String COLUMN_ATTIVITA_IDCLIENTE = "idcliente";
	/**
	 * Holds the same literal as COLUMN_REFERENTI_ID, idreferente, while the referenti table keys
	 * its own rows by idreferenteareamanager.
	 */
	public static final String COLUMN_ATTIVITA_IDREFERENTE = "idreferente";
	public static final String COLUMN_ATTIVITA_IDTIPOATTIVITA = "idtipoattivita";
	public static final String COLUMN_ATTIVITA_IDATTIVITAAREAMANAGER = "_idattivitaAreaManager";

	/**
	 * Same literal as COLUMN_DATAATTIVITA, so the activity date has one column name in
	 * tabellaattivita and in both location tables.
	 */
	public static final String COLUMN_ATTIVITA_DATAATIVITA = "dataattivita";
	public static final String COLUMN_ATTIVITA_DATAALLARME = "dataallarme";
	public static final String COLUMN_ATTIVITA_DESCRIZIONEATTIVITA = "descrizioneattivita";

	public static final String COLUMN_ATTIVITA_C1 = "temp1";
	public static final String COLUMN_ATTIVITA_C2 = "temp2";
	public static final String COLUMN_ATTIVITA_C3 = "temp3";

	/**
	 * Required columns are the agent, the activity id, the client id and the activity date;
	 * referent, activity type, alarm date, description and the temp columns may be null.
	 */
	private static final String DATABASE_CREATE_ATTIVITA = "create table " + TABELLA_ATTIVITA + " ( "
			+ COLUMN_ATTIVITA_IDATTIVITAAREAMANAGER + " integer primary key autoincrement, "
			+ COLUMN_ATTIVITA_IDAGENTE + " integer not null,"
			+ COLUMN_ATTIVITA_ID + " integer not null, "
			+ COLUMN_ATTIVITA_IDCLIENTE + " integer not null, "
			+ COLUMN_ATTIVITA_IDREFERENTE + " integer, "
			+ COLUMN_ATTIVITA_IDTIPOATTIVITA + " integer, "
			+ COLUMN_ATTIVITA_DATAATIVITA + " integer not null,"
			+ COLUMN_ATTIVITA_DATAALLARME + " integer,"
			+ COLUMN_ATTIVITA_DESCRIZIONEATTIVITA + " text, "
			+ COLUMN_ATTIVITA_C1 + " integer,"
			+ COLUMN_ATTIVITA_C2 + " integer,"
			+ COLUMN_ATTIVITA_C3 + " text "
			
			+ ");";
	
	public static final String TABELLA_PROPRIETA = "tabellaproprieta";
	public static final String COLUMN_PROIDAREAMANAGER = "idproAreaManager";
	public	static final String COLUMN_PROAGENTE = "idproAgente";
	public	static final String COLUMN_PROID = "idpro";
	public	static final String COLUMN_PRONAME = "nomepro";
	public	static final String COLUMN_PROTXT = "protext";
	public	static final String COLUMN_PROBOO = "proboo";
	public	static final String COLUMN_PRONUM = "pronum";
	
	
	/**
	 * Apart from the autoincrement key no column is required, so a row may carry a name with any
	 * one of protext, proboo or pronum and leave the others null.
	 */
	private static final String DATABASE_CREATE_PROPRIETA = "create table " + TABELLA_PROPRIETA + " ( "
			+ COLUMN_PROIDAREAMANAGER + " integer primary key autoincrement, "
			+ COLUMN_PROAGENTE + " integer , "
			+ COLUMN_PROID + " integer , "
			+ COLUMN_PRONAME + " text,"
			+ COLUMN_PROTXT + " text,"
			+ COLUMN_PROBOO + " integer,"
			+ COLUMN_PRONUM + " integer "
			
			+ ");";

	public static final String TABELLA_OFFERTA = "tabellaofferta";
	public static final String OFFERTA_ID = "idofferta";
	public static final String OFFERTA_IDOFFERTAAREAMANAGER = "_idoffertaAreaManager";
	public static final String OFFERTA_IDAGENTE = "idagente";
	public static final String OFFERTA_IDCLIENTE = "idcliente";
	/**
	 * Same literal as COLUMN_IDTIPOLOGIA in tabellatipologia.
	 */
	public static final String OFFERTA_IDTIPOLOGIA = "idtipologia";
	public static final String OFFERTA_DESCRIZIONE = "descrizioneofferta";
	/**
	 * Declared real, the only column declared that way anywhere in the schema.
	 */
	public static final String OFFERTA_IMPORTO = "importoofferta";
	public static final String OFFERTA_DATACHIUSURA = "datachiusura";
	public static final String OFFERTA_DATAPRESENTAZIONE = "datapresentazione";
	public static final String OFFERTA_PERCENTUALECHIUSURA= "percentualechiusura";
	public static final String OFFERTA_PERSA = "offertapersa";
	public static final String OFFERTA_NOTA = "notaofferta";
	public static final String OFFERTA_TMP1 = "varia1";
	/**
	 * Declared text in the offer table, while FILE_ID in tabellaFILE is an integer key.
	 */
	public static final String OFFERTA_IDFILE = "idFile";
	public static final String OFFERTA_JSON = "json";
	
	/**
	 * Required columns are the agent, the offer id and the client id; type, description, amount,
	 * dates, percentage, note and json may all be null.
	 */
	private static final String DATABASE_CREATE_OFFERTA = "create table " + TABELLA_OFFERTA + " ( "
			+ OFFERTA_IDOFFERTAAREAMANAGER + " integer primary key autoincrement, "
			+ OFFERTA_IDAGENTE + " integer not null, "
			+ OFFERTA_ID + " integer not null, "
			+ OFFERTA_IDCLIENTE + " integer not null, "
			+ OFFERTA_IDTIPOLOGIA + " integer, "
			+ OFFERTA_DESCRIZIONE + " text, "
			+ OFFERTA_IMPORTO + " real,"
			+ OFFERTA_DATACHIUSURA + " integer, "
			+ OFFERTA_DATAPRESENTAZIONE + " integer, "
			+ OFFERTA_PERCENTUALECHIUSURA + " integer, "
			+ OFFERTA_PERSA + " integer, "
			+ OFFERTA_NOTA + " text, "
			+ OFFERTA_TMP1 + " text, "
			+ OFFERTA_IDFILE + " text,"
			+ OFFERTA_JSON+ " text "
			
			
			+ ");";

	public static final String TABELLA_FILE = "tabellaFILE";
	
	public static final String FILE_ID = "idfile";	
	/**
	 * idCliente differs from idcliente only in case; SQLite matches column names without regard to
	 * case, so both spellings address the same column name.
	 */
	public static final String FILE_IDCLIENTE = "idCliente";
	public static final String FILE_NOMEFILEORI = "nomefileoriginario";
	public static final String FILE_NOMEFILEMODIFICATO = "nomefilemodificato";
	public static final String FILE_SERVIZIODICONDIVIZIONE = "Servizio";
	public static final String FILE_MD5 = "md5";
	public static final String FILE_DIMENSIONE = "dimensione";
	public static final String FILE_DATAFILE = "datafile";
	public static final String FILE_DATAUPLOAD = "dataupload";
	public static final String FILE_DESCRIZIONE = "descrizione";
	public static final String FILE_TMP1STRING = "tmp1string";
	public static final String FILE_TMP2STRING = "tmp2string";
	public static final String FILE_TMP1INT = "tmp1int";
	public static final String FILE_TMP2INT = "tmp2int";
	
	/**
	 * Unlike most tables, the file's own id idfile is the autoincrement key, and no agent column
	 * is stored.
	 */
	private static final String DATABASE_CREATE_FILETABELLA = "create table " + TABELLA_FILE + " ( "
			+ FILE_ID + " integer primary key autoincrement, "
			+ FILE_IDCLIENTE + " integer not null, "
			+ FILE_NOMEFILEORI + " text, "
			+ FILE_NOMEFILEMODIFICATO + " text, "
			+ FILE_SERVIZIODICONDIVIZIONE + " integer,"
			+ FILE_MD5 + " text, "
			+ FILE_DIMENSIONE + " integer, "
			+ FILE_DATAFILE + " integer, "
			+ FILE_DATAUPLOAD + " integer, "
			+ FILE_DESCRIZIONE + " text, "
			+ FILE_TMP1STRING + " text, "
			+ FILE_TMP2STRING + " text, "
			+ FILE_TMP1INT + " integer, "
			+ FILE_TMP2INT + " integer "
				
			+ ");";

	/**
	 * Here idagente is the autoincrement key, whereas every other table with an idagente column
	 * stores it as an ordinary integer.
	 */
	private static final String DATABASE_CREATE_AGENTE = "create table " + TABELLA_AGENTE + " ( "
			+ AGENTE_ID + " integer primary key autoincrement, "
			+ AGENTE_CODE + " text, "
			+ AGENTE_NOME + " text, "
			+ AGENTE_AREA + " text, "
			+ AGENTE_MACROAREA + " text, "
			+ AGENTE_MAIL + " text, "
			+ AGENTE_LINK + " text,"
			+ AGENTE_LINKORDINI + " text,"
			+ AGENTE_LINKLISTINI + " text,"
			+ AGENTE_NOTE + " text ,"
			+ AGENTE_SELEZIONATO + " integer ,"
			+ AGENTE_TMPLONG1 + " integer ,"
			+ AGENTE_TMPSTRING1 + " text "
			+ ");";
	


	public static final String TABELLA_DATIFISCALI= "tabelladatifiscali";
	public static final String DATIFISC_IDFIS= "iddatifiscali";
	public static final String DATIFISC_IDAGENTE = "idagente";
	/**
	 * The constant for this table's key holds the literal idofferta, so the tax data key column
	 * carries the same name that tabellaofferta uses for its offer id.
	 */
	public static final String DATIFISC_IDARAEAMANAGER = "idofferta";
	public static final String DATIFISC_IDCLI= "idcliente";
	public static final String DATIFISC_CF = "cf";
	public static final String DATIFISC_PIVA= "piva";
	public static final String DATIFISC_BANCANOME= "bancanome";
	public static final String DATIFISC_IBAN= "bancaIBAN";
	public static final String DATIFISC_FATTURAZIONE= "fatturazione";
	public static final String DATIFISC_PAGAMENTO= "pagamento";
	public static final String DATIFISC_IDPAGAMENTO= "idpagamento";
	public static final String DATIFISC_INVIOMAIL= "inviomail";
	public static final String DATIFISC_NOTE= "note";


	/**
	 * Keyed by the idofferta column; iddatifiscali, idagente and idcliente are plain nullable
	 * integers, and idpagamento is the only other integer.
	 */
	private static final String DATABASE_CREATE_TABELLA_DATIFISCALI = "create table " + TABELLA_DATIFISCALI + " ( "
			+ DATIFISC_IDARAEAMANAGER + " integer primary key autoincrement, "
			+ DATIFISC_IDAGENTE + " integer, "
			+ DATIFISC_IDFIS + " integer, "
			+ DATIFISC_IDCLI + " integer, "
			+ DATIFISC_CF + " text, "
			+ DATIFISC_PIVA + " text, "
			+ DATIFISC_BANCANOME + " text,"
			+ DATIFISC_IBAN + " text,"
			+ DATIFISC_FATTURAZIONE + " text,"
			+ DATIFISC_PAGAMENTO + " text,"
			+ DATIFISC_IDPAGAMENTO + " integer,"
			+ DATIFISC_INVIOMAIL + " text,"
			+ DATIFISC_NOTE + " text "
			+ ");";

	/**
	 * Holds activity type names, keyed by the idtipo column named by TIPOATT_ID.
	 */
	public static final String TABELLA_TIPOATTIVITA= "tabellatipoattivita";

	private static final String DATABASE_CREATE_TABELLA_TIPOATTIVITA = "create table " + TABELLA_TIPOATTIVITA + " ( "
			+ TIPOATT_ID + " integer primary key autoincrement, "
			+ TIPOATT_IDINTERNO + " text, "
			+ TIPOATT_NOME + " text "

			+ ");";


	/**
	 * Two names for the secondary-site table; onCreate creates only the one in TABELLA_SECONDARIA.
	 */
	public static final String TABELLA_SECONDARIA_OLD = "tabellaSediSecondarie";
	public static final String TABELLA_SECONDARIA = "tabellaSediSecondarie1";

	/**
	 * Repeats the column list of DATABASE_CREATE word for word under another table name, so the
	 * same column constants and row layout fit both tables; a column added to one string has to be
	 * added to the other by hand to keep them equal.
	 */
	private static final String DATABASE_CREATE_TABELLA_SEDISECONDARIE = "create table " + TABELLA_SECONDARIA + " ( "
			+ COLUMN_IDCLIENTEAREAMANAGER + " integer primary key autoincrement, "
			+ COLUMN_IDAGENTE + " integer not null,"
			+ COLUMN_ID + " integer not null,"
			+ COLUMN_TIPOLOGIA + " integer not null,"
			+ COLUMN_NAME + " text,"
			+ COLUMN_DATA_IN_MILLIS + " integer not null,"
			+ COLUMN_LATITUDINE + " integer not null,"
			+ COLUMN_LONGITUDINE + " integer not null,"
			+ COLUMN_MEMO + " text, "
			+ COLUMN_INDIRIZZO + " text,"
			+ COLUMN_CITTA + " text,"
			+ COLUMN_DISTANZA + " integer, "
			+ COLUMN_PRECISIONE + " integer ,"
			+ COLUMN_CAP + " text,"
			+ COLUMN_PROVINCIA + " text,"
			+ COLUMN_TELEFONO + " text,"
			+ COLUMN_FAX + " text,"
			+ COLUMN_SITO + " text,"
			+ COLUMN_NAZIONE + " text, "
			+ COLUMN_PROIEZIONE_LATITUDINE + " integer, "
			+ COLUMN_PROIEZIONE_LONGITUDINE + " integer, "
			+ COLUMN_CLIENTEVISUALIZZATO + " integer, "
			+ COLUMN_DATAATTIVITA + " integer, "
			+ COLUMN_GIORNIATTIVITA + " integer, "
			+ COLUMN_MESIATTIVITA + " integer, "
			+ COLUMN_GPSFREE1 + " text, "
			+ COLUMN_GPSFREE2 + " text, "
			+ COLUMN_GPSFREE3 + " text, "
			+ COLUMN_GPSFREE4 + " text,"
			+ COLUMN_TIPOATTIVITA + " integer, "
			+ COLUMN_SPARE1 + " integer, "
			+ COLUMN_SPARE2 + " integer, "
			+ COLUMN_SPARE3 + " text, "
			+ COLUMN_SPARE4 + " text ,"
			+ COLUMN_GPSFREE5 + " text, "
			+ COLUMN_GPSFREE6 + " text, "
			+ COLUMN_GPSFREE7 + " text, "
			+ COLUMN_GPSFREE8 + " text "


			+ ");";




	/**
	 * databasefile goes straight to SQLiteOpenHelper as the file name, with a null factory for the
	 * default cursor type; the file is neither opened nor created until getReadableDatabase or
	 * getWritableDatabase is first called.
	 */
	public mydbhelperEsteso(Context context,String databasefile) {

		super(context,databasefile, null, DATABASE_VERSION);

	}

	/**
	 * SQLiteOpenHelper stores newVersion as the file's version once this returns, so tables
	 * created under an older version keep their columns as they were and onCreate does not run
	 * again for that file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// schema upgrades are not migrated, only logged
		Log.i("UPDATE DATABACSE OLD/NEW_",oldVersion+"/"+newVersion);



	}

	/**
	 * Runs after every open, following onCreate or onUpgrade when those apply; nothing is done
	 * here, so connection settings such as foreign key enforcement stay at SQLite's defaults.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {

	}

	/**
	 * Runs only when the file has no schema yet (version 0), inside a transaction that
	 * SQLiteOpenHelper opens, so if one execSQL throws, every table created before it is rolled
	 * back and the version stays unset; the next open runs all twelve statements again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// No statement references another table, so the order of these twelve calls does not
		// matter to SQLite.
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE_TIPOLOGIA);
		db.execSQL(DATABASE_CREATE_IMMGAGINE);
		db.execSQL(DATABASE_CREATE_REFERENTE);
		db.execSQL(DATABASE_CREATE_ATTIVITA);
		db.execSQL(DATABASE_CREATE_PROPRIETA);
		db.execSQL(DATABASE_CREATE_OFFERTA);
		db.execSQL(DATABASE_CREATE_FILETABELLA);
		db.execSQL(DATABASE_CREATE_AGENTE);
		db.execSQL(DATABASE_CREATE_TABELLA_DATIFISCALI);
		db.execSQL(DATABASE_CREATE_TABELLA_SEDISECONDARIE);
		db.execSQL(DATABASE_CREATE_TABELLA_TIPOATTIVITA);

	}


}
