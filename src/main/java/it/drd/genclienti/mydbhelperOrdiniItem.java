/*
 * Creates and migrates Ordini.db, which holds the order line table dettaglioOrdini. A fresh
 * install gets every column from onCreate at version 4, so onUpgrade runs only for files stored at
 * an older version. onUpgrade applies cumulative steps gated on oldVersion; the later steps repeat
 * the same ALTER statements inside try blocks whose failures are only logged.
 */
package it.drd.genclienti;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class mydbhelperOrdiniItem extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME_ORDINI             = "Ordini.db";
    /**
     * Raising this number makes onUpgrade run on existing files, with their stored version as
     * oldVersion; onCreate is not run for them.
     */
    public static final int DATABASE_VERSION_ORDINI             = 4;


    public static final String TABELLA_DETTAGLI_ORDINI   = "dettaglioOrdini";

    public static final String ORD_IDDETTAGLIO        = "idDettaglio";
    public static final String ORD_IDOFFERTA          = "idOfferta";
    public static final String ORD_IDLISTINO          = "idListino";
    public static final String ORD_NOMELISTINO        = "nomeListino";
    public static final String ORD_IDITEM             = "iditem";
    public static final String ORD_CODICEITEM         = "codiceItem";
    public static final String ORD_NOMEITEM           = "nomeItem";
    public static final String ORD_DESCRIZIONEESTESA  = "descrizioneEstesa";
    public static final String ORD_VALUTA             = "valuta";
    public static final String ORD_IMPORTOUNITARIO    = "importoUnitario";
    public static final String ORD_IVA                = "iva";
    public static final String ORD_QUANTITA           = "quantita";
    public static final String ORD_SCONTO1            = "sconto1";
    public static final String ORD_SCONTO2            = "sconto2";
    public static final String ORD_SCONTO3            = "sconto3";
    public static final String ORD_DETTAGLIOVISIBILE  = "dettaglioVisibile";
    /**
     * The column is "tmpString1", so code reading units of measure must go through this constant.
     */
    public static final String ORD_UNITADIMISURA      = "tmpString1";
    public static final String ORD_FAMIGLIA           = "famiglia";
    public static final String ORD_SOTTOFAMIGLIA      = "sottoFamiglia";
    public static final String ORD_ITEMMODIFICATO     = "itemmodificato";
    public static final String ORD_IDCLIENTE          = "idCliente";
    public static final String ORD_TMP1LONG           = "tmp1long";
    public static final String ORD_TTT1LONG           = "ttt1long";
    public static final String ORD_TTT2LONG           = "ttt2long";
    public static final String ORD_TTT3LONG           = "ttt3long";
    public static final String ORD_SSS1LONG           = "sss1long";
    public static final String ORD_SSS2LONG           = "sss2long";
    public static final String ORD_SSS3LONG           = "sss3long";

    /**
     * Has the same column names an upgraded file ends up with. Upgraded files differ in that they
     * give tmp1long and the ttt columns DEFAULT -1 and leave the sss columns without a declared
     * type, which this statement does not do.
     */
    private static final String DATABASE_CREATE_ORDINI =  "create table " + TABELLA_DETTAGLI_ORDINI
            + " ( " + ORD_IDDETTAGLIO        + " integer primary key autoincrement, "
            + ORD_IDOFFERTA        + " integer, "
            + ORD_IDLISTINO        + " integer, "
            + ORD_NOMELISTINO      + " text, "
            + ORD_IDITEM           + " integer, "
            + ORD_CODICEITEM       + " text, "
            + ORD_NOMEITEM         + " text, "
            + ORD_DESCRIZIONEESTESA+ " text, "
            + ORD_VALUTA           + " text, "
            + ORD_IMPORTOUNITARIO  + " integer, "
            + ORD_IVA              + " integer, "
            + ORD_QUANTITA         + " integer, "
            + ORD_SCONTO1          + " integer, "
            + ORD_SCONTO2          + " integer, "
            + ORD_SCONTO3          + " integer, "
            + ORD_DETTAGLIOVISIBILE+ " integer, "
            + ORD_UNITADIMISURA    + " text, "
            + ORD_FAMIGLIA         + " text, "
            + ORD_SOTTOFAMIGLIA    + " text, "
            + ORD_ITEMMODIFICATO   + " text, "
            + ORD_IDCLIENTE        + " integer, "
            + ORD_TMP1LONG         + " integer, "
            + ORD_TTT1LONG         + " integer, "
            + ORD_TTT2LONG         + " integer, "
            + ORD_TTT3LONG         + " integer, "
            + ORD_SSS1LONG         + " integer, "
            + ORD_SSS2LONG         + " integer, "
            + ORD_SSS3LONG         + " integer );";

    public mydbhelperOrdiniItem(Context context)
    {
        super(context, DATABASE_NAME_ORDINI, null, DATABASE_VERSION_ORDINI);
    }

    public void onOpen(SQLiteDatabase db)
    {
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DATABASE_CREATE_ORDINI);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Not wrapped in try: an exception here propagates out of onUpgrade to the code opening
        // the database.
        if(oldVersion < 2)
        {
            db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_TMP1LONG + " INTEGER DEFAULT -1");

        }
        // Inside the try, the first failing ALTER skips the rest of the block; for example, if
        // ttt1long already exists, ttt2long through sss3long are not added here.
        if(oldVersion < 3)
        {
            try
            {
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_TTT1LONG + " INTEGER DEFAULT -1");
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_TTT2LONG + " INTEGER DEFAULT -1");
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_TTT3LONG + " INTEGER DEFAULT -1");
                // SQLite accepts ADD COLUMN without a type; the sss columns get no declared type
                // and read as null in existing rows.
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_SSS1LONG);
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_SSS2LONG);
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_SSS3LONG);
            }
            catch(Exception e)
            {
                Log.i("EXCEPTION ON CREATE", e.getMessage());
            }
        }
        // Trace from oldVersion 1: the previous block adds all six columns, so the first ALTER
        // here fails as a duplicate column, is logged, and the remaining statements are skipped.
        if(oldVersion < 4)
        {
            try
            {
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_TTT1LONG + " INTEGER DEFAULT -1");
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_TTT2LONG + " INTEGER DEFAULT -1");
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_TTT3LONG + " INTEGER DEFAULT -1");
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_SSS1LONG);
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_SSS2LONG);
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_SSS3LONG);
            }
            catch(Exception e)
            {
                Log.i("EXCEPTION ON CREATE", e.getMessage());
            }
        }
        // With DATABASE_VERSION at 4, oldVersion is below 5 whenever onUpgrade runs, so this block
        // runs on every upgrade and behaves like the one above.
        if(oldVersion < 5)
        {
            try
            {
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_TTT1LONG + " INTEGER DEFAULT -1");
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_TTT2LONG + " INTEGER DEFAULT -1");
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_TTT3LONG + " INTEGER DEFAULT -1");
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_SSS1LONG);
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_SSS2LONG);
                db.execSQL("ALTER TABLE " + TABELLA_DETTAGLI_ORDINI + " ADD COLUMN " + ORD_SSS3LONG);
            }
            catch(Exception e)
            {
                Log.i("EXCEPTION ON CREATE", e.getMessage());
            }
        }


    }
}
