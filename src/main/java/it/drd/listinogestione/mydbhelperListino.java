/*
 * Builds the four tables of Listini.db in onCreate, and exposes every table and column name as a
 * public constant so that queries can use the same strings. Each table has an autoincrement
 * integer key. A price list's key is repeated in each of its item rows without any foreign-key
 * constraint, so the schema itself does not cascade deletions. Because the version stays at 1 and
 * onUpgrade is empty, a change to these create statements reaches only databases created afresh.
 */
package it.drd.listinogestione;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema owner for the price-list database Listini.db: price lists, their items, the order logos
 * and a property table. DataSourceListino uses the same names as string literals, so a value
 * changed here must be changed there too. The columns of ITEMLISTINO must stay in this order:
 * the order code reads the unit of measure (tmpString) by position 11 of "itemlistino.*".
 */
public class mydbhelperListino extends SQLiteOpenHelper {

	/**
	 * File name given to SQLiteOpenHelper, which keeps the database under this name in the app's
	 * private database folder.
	 */
	public static final String DATABASE_NAME_LISTINI = "Listini.db";
	/**
	 * SQLiteOpenHelper calls onUpgrade only when this number is higher than the version stored in
	 * an existing file.
	 */
	public static final int DATABASE_VERSION_LISTINI = 1;

	// tabelle
	public static final String TABELLA_LISTINO = "listino";
	public static final String TABELLA_ITEMLISTINO = "ITEMLISTINO";
	public static final String TABELLA_LOGO = "LOGO";
	public static final String TABELLA_PROPRIETA = "tabellaproprieta";

	// colonne listino
	public static final String LISTINO_ID = "idListino";
	public static final String LISTINO_NOME = "NomeListino";
	public static final String LISTINO_DESCRIZIONE = "DescrizioneEstesaListino";
	public static final String LISTINO_VALUTA = "valutaListino";
	public static final String LISTINO_VALIDO = "listinoValido";
	public static final String LISTINO_DATAVALIDITA = "dataValiditaListino";
	/**
	 * The listino and ITEMLISTINO tables both have columns named tmpLong and tmpString, so a query
	 * joining them must qualify these names with the table.
	 */
	public static final String LISTINO_TMPLONG = "tmpLong";
	public static final String LISTINO_TMPSTRING = "tmpString";
	public static final String LISTINO_SC1 = "sc1Listino";
	public static final String LISTINO_SC2 = "sc2Listino";
	public static final String LISTINO_SC3 = "sc3Listino";

	// colonne item
	public static final String ITEM_ID = "idItem";
	/**
	 * Holds the idListino of the owning list. It is declared as plain integer, with no foreign key
	 * and no index.
	 */
	public static final String ITEM_IDLISTINO = "idlistinoitem";
	public static final String ITEM_CODICE = "codiceArticolo";
	public static final String ITEM_DESCRIZIONECORTA = "descrizioneCorta";
	public static final String ITEM_DESCRIZIONEESTESA = "descrizioneesta";
	public static final String ITEM_IMPORTOUNITARIO = "importoUnitario";
	public static final String ITEM_IVA = "iva";
	public static final String ITEM_FAMIGLIA = "famigliaItem";
	public static final String ITEM_SOTTOFAMIGLIA = "sottoFamigliaItem";
	public static final String ITEM_IMMAGINE = "itemImage";
	public static final String ITEM_TMPLONG = "tmpLong";
	// unita' di misura
	public static final String ITEM_TMPSTRING = "tmpString";
	public static final String ITEM_SC1 = "sc1Item";
	public static final String ITEM_SC2 = "sc2Item";
	public static final String ITEM_SC3 = "sc3Item";
	public static final String ITEM_CONFEZIONE = "confezione";
	public static final String ITEM_QUANTITAMINIMA = "quantitaminima";

	// colonne logo
	public static final String LOGO_ID = "idlogo";
	public static final String LOGO_NOME = "nome";
	public static final String LOGO_IMG = "img";
	public static final String LOGO_TMP = "tmp";

	// colonne proprieta
	public static final String PRO_ID = "idpro";
	public static final String PRO_NOME = "nomepro";
	public static final String PRO_TXT = "protext";
	public static final String PRO_BOO = "proboo";
	public static final String PRO_NUM = "pronum";

	/**
	 * The column order in each create statement fixes the positions returned by a select *. A new
	 * column therefore has to go at the end to keep existing positions valid.
	 */
	private static final String DATABASE_CREATE_LISTINO = "create table " + TABELLA_LISTINO + " ( " +
			LISTINO_ID + " integer primary key autoincrement, " +
			LISTINO_NOME + " text, " +
			LISTINO_DESCRIZIONE + " text, " +
			LISTINO_VALUTA + " text, " +
			LISTINO_VALIDO + " integer, " +
			LISTINO_DATAVALIDITA + " integer, " +
			LISTINO_TMPLONG + " integer, " +
			LISTINO_TMPSTRING + " text, " +
			LISTINO_SC1 + " real, " +
			LISTINO_SC2 + " real, " +
			LISTINO_SC3 + " real );";

	/**
	 * These are seventeen columns, in the same order as the seventeen arguments of the ItemListino
	 * constructor.
	 */
	private static final String DATABASE_CREATE_ITEMLISTINO = "create table " + TABELLA_ITEMLISTINO + " ( " +
			ITEM_ID + " integer primary key autoincrement, " +
			ITEM_IDLISTINO + " integer, " +
			ITEM_CODICE + " text, " +
			ITEM_DESCRIZIONECORTA + " text, " +
			ITEM_DESCRIZIONEESTESA + " text, " +
			ITEM_IMPORTOUNITARIO + " real, " +
			ITEM_IVA + " real, " +
			ITEM_FAMIGLIA + " text, " +
			ITEM_SOTTOFAMIGLIA + " text, " +
			ITEM_IMMAGINE + " blob, " +
			ITEM_TMPLONG + " integer, " +
			ITEM_TMPSTRING + " text, " +
			ITEM_SC1 + " real, " +
			ITEM_SC2 + " real, " +
			ITEM_SC3 + " real, " +
			ITEM_CONFEZIONE + " real, " +
			ITEM_QUANTITAMINIMA + " real );";

	private static final String DATABASE_CREATE_LOGO = "create table " + TABELLA_LOGO + " ( " +
			LOGO_ID + " integer primary key autoincrement, " +
			LOGO_NOME + " text, " +
			LOGO_IMG + " blob, " +
			LOGO_TMP + " text );";

	/**
	 * nomepro carries no unique constraint, so nothing in the schema prevents two rows with the
	 * same property name.
	 */
	private static final String DATABASE_CREATE_PROPRIETA = "create table " + TABELLA_PROPRIETA + " ( " +
			PRO_ID + " integer primary key autoincrement, " +
			PRO_NOME + " text, " +
			PRO_TXT + " text, " +
			PRO_BOO + " integer, " +
			PRO_NUM + " integer );";

	public mydbhelperListino(Context context) {
		super(context, DATABASE_NAME_LISTINI, null, DATABASE_VERSION_LISTINI);
	}

	/**
	 * Runs only when Listini.db does not exist yet. SQLiteOpenHelper runs it inside a transaction,
	 * so a failing statement leaves no half-built schema.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_LISTINO);
		database.execSQL(DATABASE_CREATE_ITEMLISTINO);
		database.execSQL(DATABASE_CREATE_LOGO);
		database.execSQL(DATABASE_CREATE_PROPRIETA);
	}

	/**
	 * Only version 1 exists: nothing to upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldversion, int newversion) {
	}
}
