/*
 * Keeps a local SQLite table of cronologia rows, each tied to a client id, on a writable database
 * that open() must fetch before any other call and close() releases. Reads turn each row into a
 * Cronologia through cursorToCronologia, which looks the client up in a separate DataSource and
 * yields null when it is missing, so listings drop those rows. getCronologiaDaData adds a date
 * filter, a case-insensitive sort by client name and an optional name search. It can also count
 * posizionegps rows, attach the Clienti.db file to this connection and map an aggregate cursor row
 * to OffertaStatistica.
 */
package it.drd.uuultimatemyplace;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import it.drd.genclienti.Cronologia;
import it.drd.genclienti.OffertaStatistica;
import it.drd.genclienti.mydbhelperLocale;
import it.drd.genclienti.posizioneGps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataSourceLocale
{

    // DATABASE
    private SQLiteDatabase mSQLiteDatabase;
    /**
     * Only the helper creates the database; open() takes the writable handle from it and close()
     * shuts both.
     */
    private mydbhelperLocale mydb;
    // CAMPI TABELLA CRONO
    private String[] mAllColumnsCronologia = { CRONO_ID,CRONO_IDCLIENTE,CRONO_DATAVISUALIZZAZIONE
                                                ,CRONO_VISUALIZZAZIONI,CRONO_TEMP1L,CRONO_TEMP2L
                                                ,CRONO_TEMP1S,CRONO_TEMP2S};
    /**
     * Projection for the posizionegps table, read only by numeroPoi.
     */
    private String[] mAllColumns = { "_id", "tipo",
            "name", "datainmillis",
            "latitudine", "longitudine", "memo"
            ,"indirizzo", "citta"
            , "distanza", "precisione", "cap",
            "provincia", "telefono", "fax",
            "www", "nazione", "proiezionelatitudine",
            "proiezionelongitudine", "clientevisualizzato",
            "dataattivita", "giorniattivita", "mesiattivita",
            "free1", "free2", "free3",
            "free4", "tipoattivita", "spare1",
            "spare2", "spare3", "spare4"};

    /**
     * SQL ordering keywords for ORDER BY clauses.
     */
    public static final String CRESCENTE="ASC";
    public static final String DECRESCENTE="DESC";


    // COSTANTI PER CRONOLOGIA
    public static final String TABLE_CRONOLOGIA = "cronologia";
    public static final String CRONO_ID="_id";
    public static final String CRONO_IDCLIENTE="idCliente";
    public static final String CRONO_DATAVISUALIZZAZIONE="data";
    public static final String CRONO_VISUALIZZAZIONI="visualizzazioni";
    public static final String CRONO_TEMP1L="tmp1l";
    public static final String CRONO_TEMP2L="tmp2l";
    public static final String CRONO_TEMP1S="tmp1s";
    public static final String CRONO_TEMP2S="tmp2s";




    /**
     * The constructor does not open the database; mSQLiteDatabase stays null until open().
     */
    public DataSourceLocale(Context context)
    {
        mydb = new mydbhelperLocale(context);
    }

    /**
     * getWritableDatabase may create or upgrade the schema and throws SQLiteException if it cannot
     * be opened.
     */
    public void open() throws SQLiteException
    {
        mSQLiteDatabase = mydb.getWritableDatabase();
    }

    public void close() { mydb.close(); mSQLiteDatabase.close();}

    /**
     * The row id returned by insert is not passed back, so callers cannot learn the new CRONO_ID
     * from here.
     */
    public void addCronologia(long pIdCliente, long pDataVisualizzazione, long pVisualizzazioni, long pTmp1l, long pTmp2l, String pTmp1s, String pTemp2s)
    {

        ContentValues values = new ContentValues();
        values.put(CRONO_IDCLIENTE,pIdCliente);
        values.put(CRONO_DATAVISUALIZZAZIONE,pDataVisualizzazione);
        values.put(CRONO_VISUALIZZAZIONI,pVisualizzazioni);
        values.put(CRONO_TEMP1L, pTmp1l);
        values.put(CRONO_TEMP2L, pTmp2l);
        values.put(CRONO_TEMP1S, pTmp1s);
        values.put(CRONO_TEMP2S, pTemp2s);

        mSQLiteDatabase.insert(TABLE_CRONOLOGIA, null, values);
    }


    /**
     * Matches on client id, not row id: every row for that client gets the same values, and if
     * none exists nothing is inserted.
     */
    public void aggiornaCronologia(long pIdCliente,long pDataVisualizzazione,long pVisualizzazioni,long pTm1l,long pTmp2l,
                                   String ptmp1S, String ptmp2s)
    {
        ContentValues values = new ContentValues();
        values.put(CRONO_DATAVISUALIZZAZIONE,pDataVisualizzazione);
        values.put(CRONO_VISUALIZZAZIONI,pVisualizzazioni);
        values.put(CRONO_TEMP1L,pTm1l);
        values.put(CRONO_TEMP2L, pTmp2l);
        values.put(CRONO_TEMP1S, ptmp1S);
        values.put(CRONO_TEMP2S, ptmp2s);


        mSQLiteDatabase.update(TABLE_CRONOLOGIA, values, CRONO_IDCLIENTE + "=" + pIdCliente, null);

    }


    /**
     * Deletes at most the single row with this CRONO_ID.
     */
    public void deleteCronologia(long idCrono) {

        mSQLiteDatabase.delete(TABLE_CRONOLOGIA, CRONO_ID  + " = " + idCrono, null);

    }


    /**
     * Removes every row for the client, whatever its CRONO_ID.
     */
    public void deleteCronologiaIdCliente(long idCliente) {

        mSQLiteDatabase.delete(TABLE_CRONOLOGIA, CRONO_IDCLIENTE  + " = " + idCliente, null);

    }




    /**
     * Returns the first matching row, or null when there is none or when its client can no longer
     * be found.
     */
    public Cronologia verificaPresenza(Context ctx,long idcliente)
    {
        Cronologia crono = null;

        Cursor cursor = mSQLiteDatabase.query(TABLE_CRONOLOGIA,mAllColumnsCronologia,  CRONO_IDCLIENTE
                + "=?", new String[]{String.valueOf(idcliente)}, null, null, null);
        // Positions the cursor on the first row so cursorToCronologia can read it; getCount then
        // decides whether any row exists.
        cursor.moveToFirst();
        if (cursor.getCount() > 0)
        {
            crono = cursorToCronologia(ctx,cursor);
        }
        cursor.close();

        return crono;

    }

    /**
     * Keeps rows whose date is at least data. ricerca1 must be non-null because its length is
     * read.
     */
    public List<Cronologia> getCronologiaDaData(final Context ctx,long data, final String ricerca1 )
    {

        List<Cronologia> users = new ArrayList<Cronologia>();
        String selezione;
        String[] valoreselezione;


      selezione = CRONO_DATAVISUALIZZAZIONE + ">=?";
      valoreselezione = new String[]{String.valueOf(data)};


      Cursor cursor = mSQLiteDatabase.query(TABLE_CRONOLOGIA,  mAllColumnsCronologia ,selezione , valoreselezione, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Cronologia user = cursorToCronologia(ctx,cursor);
            // Rows whose client lookup failed come back null and are skipped here.
            if (user != null && user.getpIdCliente()>=0) {
                users.add(user);
            }
            cursor.moveToNext();
        }
        // Assicurarsi di chiudere il cursore
        cursor.close();

        // The sort needs every kept row's client to have a non-null name, since
        // compareToIgnoreCase is called on it.
        Collections.sort(users, new Comparator<Cronologia>() {
            @Override
            public int compare(Cronologia lhs, Cronologia rhs) {
                return lhs.getpPosizioneGps().getpNome().compareToIgnoreCase(rhs.getpPosizioneGps().getpNome());
            }
        });

        // RICERCA TESTUALE SUL NOME CLIENTE
        List<Cronologia> usersResult = new ArrayList<Cronologia>();


        // Substring match ignoring case: a ricerca1 of "ros" keeps a client named "Rossi". An
        // empty search returns the sorted list itself.
        if (ricerca1.length()>0) {
            for (int k = 0; k < users.size(); k++)
            {
                if (users.get(k).getpPosizioneGps().getpNome().toLowerCase().contains(ricerca1.toLowerCase()))
                {
                    usersResult.add(users.get(k));
                }
            }
        } else usersResult = users;




        return usersResult;

    }



    public List<Cronologia> getAllCronologia(Context ctx)
    {
        List<Cronologia> users = new ArrayList<Cronologia>();


        Cursor cursor = mSQLiteDatabase.query(TABLE_CRONOLOGIA,  mAllColumnsCronologia , null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Cronologia user = cursorToCronologia(ctx,cursor);
            if (user != null && user.getpIdCliente()>=0){
                users.add(user);
            }
            cursor.moveToNext();
        }
        // Assicurarsi di chiudere il cursore
        cursor.close();
        return users;

    }


    /**
     * Counts by loading the full projection of every row and reading getCount, then logs the
     * number.
     */
    public int numeroPoi()
    {
        Cursor cursor = mSQLiteDatabase.query("posizionegps", mAllColumns, null, null, null, null, null);


        cursor.moveToFirst();
        int numero = cursor.getCount();
        cursor.close();
        Log.i("DATA SOURCE LOCALE","ATTACH/" + numero);
        return numero;
    }


    /**
     * The path comes from the app's database directory and is bound as a parameter. Afterwards
     * that file's tables can be named with the dib prefix in SQL on this connection.
     */
    public void attachDatabase(Context ctx) {


        String alertPath = ctx.getDatabasePath("Clienti.db").getPath();

        mSQLiteDatabase.execSQL("attach database ? as dib", new String[] { alertPath } );
    }


    /**
     * Expects column 0 as the amount, column 1 as text whose last two characters are the month and
     * column 2 as the year. For example, text ending in "07" gives month 7. Text shorter than two
     * characters or with a non-digit there throws.
     */
    public OffertaStatistica cursorToOffstaticaSomma(Cursor cursor)
    {
        OffertaStatistica offstat = new OffertaStatistica();

        String data=cursor.getString(1);
        offstat.setpMese(Long.parseLong(data.substring(data.length() - 2)));
        offstat.setpImportoOfferta(cursor.getLong(0));
        offstat.setpNota(data);
        offstat.setpAnno(cursor.getLong(2));
        offstat.setpMese(Long.parseLong(data.substring(data.length() - 2)));


        return offstat;
    }

    /**
     * The cursor must sit on a row that has all cronologia columns. Each call opens and closes its
     * own DataSource, so a list of n rows performs n separate client lookups.
     */
    public Cronologia cursorToCronologia(Context ctx, Cursor cursor)
    {
        Cronologia crono = new Cronologia();

        // CERCO L'INFORMAZIONE COMPLETA SU QUEL CLIENTE
        long idCliente =  cursor.getLong(cursor.getColumnIndex(CRONO_IDCLIENTE));
        posizioneGps cli = new posizioneGps();
        DataSource mdata = new DataSource(ctx);
        mdata.open();
        cli = mdata.getCliente(idCliente);
        mdata.close();

        // When the client is missing the whole result is null, so no half-filled Cronologia
        // reaches callers.
        if (cli != null) {
            crono.setpPosizioneGps(cli);

            crono.setpIdCrono(cursor.getLong(cursor.getColumnIndex(CRONO_ID)));
            crono.setpIdCliente(cursor.getLong(cursor.getColumnIndex(CRONO_IDCLIENTE)));
            crono.setpDataVisualizzaione(cursor.getLong(cursor.getColumnIndex(CRONO_DATAVISUALIZZAZIONE)));
            crono.setvisualizzazione(cursor.getInt(cursor.getColumnIndex(CRONO_VISUALIZZAZIONI)));
            crono.setptmp1l(cursor.getLong(cursor.getColumnIndex(CRONO_TEMP1L)));
            crono.setptmp2l(cursor.getLong(cursor.getColumnIndex(CRONO_TEMP2L)));
            crono.setptmp1S(cursor.getString(cursor.getColumnIndex(CRONO_TEMP1S)));
            crono.setptmp2S(cursor.getString(cursor.getColumnIndex(CRONO_TEMP2S)));
        } else crono=null;


        return crono;
    }




}
