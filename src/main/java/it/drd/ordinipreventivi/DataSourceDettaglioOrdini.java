/*
 * Stores and reads order detail lines in the SQLite table dettaglioOrdini through a
 * helper-provided database, mapping each row to and from a DettagliOrdini object. A caller builds
 * the object, calls open(), then uses the insert, update, delete or query methods, and finishes
 * with close(). Every method after the constructor works on the database handle that open() sets.
 * The two total methods let SQLite sum the discounted amounts for one offer.
 * cursorToDettagliListinoOrdine builds a new, unsaved line from a row read from a price-list
 * query, and addItemOrdine can then insert it.
 */
package it.drd.ordinipreventivi;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import it.drd.genclienti.DettagliOrdini;
import it.drd.genclienti.mydbhelperOrdiniItem;
import it.drd.uuultimatemyplace.DGen;

import java.util.ArrayList;
import java.util.List;

public class DataSourceDettaglioOrdini {
    /**
     * Sort keywords for an ORDER BY clause. getAllDettagliOrdiniArticolo takes its ordering from
     * DGen.crescente instead.
     */
    public static final String CRESCENTE = "ASC";
    public static final String DECRESCENTE = "DESC";

    /**
     * Helper created in the constructor; it supplies the writable database in open() and is closed
     * in close().
     */
    private mydbhelperOrdiniItem mydb;
    /**
     * Stays null until open() runs, so any query, insert, update or delete called before open()
     * fails.
     */
    private SQLiteDatabase mSQLiteDatabase;

    /**
     * Projection passed to the four queries that return whole rows; cursorToDettagliOrdine looks
     * up each column by name, so a column it reads must be listed here.
     */
    private String[] mAllColumnsListino = {
            "idDettaglio",
            "idOfferta",
            "iditem",
            "idListino",
            "nomeListino",
            "codiceItem",
            "nomeItem",
            "descrizioneEstesa",
            "valuta",
            "importoUnitario",
            "iva",
            "quantita",
            "sconto1",
            "sconto2",
            "iva",
            "sconto3",
            "dettaglioVisibile",
            "tmpString1",
            "famiglia",
            "sottoFamiglia",
            "itemmodificato",
            "idCliente",
            "tmp1long",

            "ttt1long",
            "ttt2long",
            "ttt3long",
            "sss1long",
            "sss2long",
            "sss3long",

    };


    /**
     * Only builds the helper; no database is opened until open() is called.
     */
    public DataSourceDettaglioOrdini(Context context) {
        mydb = new mydbhelperOrdiniItem(context);
    }

    /**
     * Gets the writable database that every later call uses; it can throw SQLiteException when the
     * database cannot be opened.
     */
    public void open() throws SQLiteException {
        mSQLiteDatabase = mydb.getWritableDatabase();
    }

    /**
     * Closes both the helper and the handle; open() must be called again before further use.
     */
    public void close() {
        mydb.close();
        mSQLiteDatabase.close();

    }

    /**
     * Copies every field except idDettaglio into the row, so the table decides the new row's key.
     * SQLiteDatabase.insert returns that new row ID, or -1 if the insert fails.
     */
    public long addItemOrdine(DettagliOrdini dett) {


        ContentValues values = new ContentValues();
        values.put("idOfferta", dett.getIdOfferta());
        values.put("idListino", dett.getIdListino());
        values.put("nomeListino", dett.getNomeListino());
        values.put("iditem", dett.getIdItem());
        values.put("codiceItem", dett.getCodiceItem());
        values.put("nomeItem", dett.getNomeItem());
        values.put("descrizioneEstesa", dett.getDescrizioneEstesa());
        values.put("valuta", dett.getValuta());
        values.put("importoUnitario", dett.getImportoUnitario());
        values.put("iva", dett.getIVA());
        values.put("quantita", dett.getQuantita());
        values.put("sconto1", dett.getSconto1());
        values.put("sconto2", dett.getSconto2());
        values.put("sconto3", dett.getSconto3());
        values.put("dettaglioVisibile", dett.getDettaglioVisibile());
        values.put("tmpString1", dett.getUnitaDiMisura());
        values.put("famiglia", dett.getFamiglia());
        values.put("sottoFamiglia", dett.getSottoFamiglia());
        values.put("itemmodificato", dett.getItemModificato());
        values.put("idCliente", dett.getIdCliente());
        values.put("tmp1long", dett.getLongTmp1());

        // The ttt columns hold longs and the sss columns hold whatever the getters return;
        // cursorToDettagliOrdine reads the sss ones back as strings.
        values.put("ttt1long", dett.getTtt1());
        values.put("ttt2long", dett.getTtt2());
        values.put("ttt3long", dett.getTtt3());
        values.put("sss1long", dett.getSss1());
        values.put("sss2long", dett.getSss2());
        values.put("sss3long", dett.getSss3());


        return mSQLiteDatabase.insert("dettaglioOrdini", null, values);

    }

    /**
     * Writes all fields, including idDettaglio, to the row whose idDettaglio matches the object.
     * It returns the count of changed rows, which is 0 when no row has that id.
     */
    public long aggiornaItemOrdine(DettagliOrdini dett) {

        ContentValues values = new ContentValues();
        values.put("idDettaglio", dett.getIdDettaglio());
        values.put("idOfferta", dett.getIdOfferta());
        values.put("idListino", dett.getIdListino());
        values.put("nomeListino", dett.getNomeListino());
        values.put("iditem", dett.getIdItem());
        values.put("codiceItem", dett.getCodiceItem());
        values.put("nomeItem", dett.getNomeItem());
        values.put("descrizioneEstesa", dett.getDescrizioneEstesa());
        values.put("valuta", dett.getValuta());
        values.put("importoUnitario", dett.getImportoUnitario());
        values.put("iva", dett.getIVA());
        values.put("quantita", dett.getQuantita());
        values.put("sconto1", dett.getSconto1());
        values.put("sconto2", dett.getSconto2());
        values.put("sconto3", dett.getSconto3());
        values.put("dettaglioVisibile", dett.getDettaglioVisibile());
        values.put("tmpString1", dett.getUnitaDiMisura());
        values.put("famiglia", dett.getFamiglia());
        values.put("sottoFamiglia", dett.getSottoFamiglia());
        values.put("itemmodificato", dett.getItemModificato());
        values.put("idCliente", dett.getIdCliente());
        values.put("tmp1long", dett.getLongTmp1());

        values.put("ttt1long", dett.getTtt1());
        values.put("ttt2long", dett.getTtt2());
        values.put("ttt3long", dett.getTtt3());
        values.put("sss1long", dett.getSss1());
        values.put("sss2long", dett.getSss2());
        values.put("sss3long", dett.getSss3());


        // updating row
        return mSQLiteDatabase.update("dettaglioOrdini", values,
                "idDettaglio" + "=" + dett.getIdDettaglio(), null);

    }

    /**
     * Removes a single line by its key.
     */
    public void deleteItemOrdine(long idDettaglio) {


        mSQLiteDatabase.delete("dettaglioOrdini", "idDettaglio" + " = " + idDettaglio, null);
    }

    /**
     * Removes every line of one offer, e.g. idOfferta 7 deletes all rows with idOfferta = 7.
     */
    public void deleteOrdine(long idOfferta) {


        mSQLiteDatabase.delete("dettaglioOrdini", "idOfferta" + " = " + idOfferta, null);
    }

    /**
     * Removes every line that belongs to one client, across all of that client's offers.
     */
    public void deleteOrdineCliente(long idCliente) {


        mSQLiteDatabase.delete("dettaglioOrdini", "idCliente" + " = " + idCliente, null);
    }


    /**
     * Looks up one line by its key and returns null when no row matches, so callers must check for
     * null.
     */
    public DettagliOrdini getDettaglioORdine(long IdDettaglioORdine) {
        DettagliOrdini dett = new DettagliOrdini();

        List<DettagliOrdini> dettagliOrdiness = new ArrayList<>();

        String selezione = "idDettaglio" + "=?";
        String[] valoreselezione = {"" + IdDettaglioORdine};


        Cursor cursor = mSQLiteDatabase.query("dettaglioOrdini", mAllColumnsListino,
                selezione, valoreselezione,

                null, null, null);


        // Only the first matching row is converted.
        if (cursor.moveToFirst()) {
            dett = cursorToDettagliOrdine(cursor);
        } else {
            dett = null;
        }
        cursor.close();
        return dett;
    }

    /**
     * Returns every stored line in the table's natural order.
     */
    public List<DettagliOrdini> getAllDettagliOrdinia() {
        List<DettagliOrdini> dettagliOrdineCosiddesi = new ArrayList<>();

        Cursor cursor = mSQLiteDatabase.query("dettaglioOrdini", mAllColumnsListino, null, null, null, null, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DettagliOrdini dett = cursorToDettagliOrdine(cursor);
            dettagliOrdineCosiddesi.add(dett);

            cursor.moveToNext();
        }
        cursor.close();
        return dettagliOrdineCosiddesi;
    }

    /**
     * Lines for one article, sorted by idDettaglio using the direction in DGen.crescente.
     */
    public List<DettagliOrdini> getAllDettagliOrdiniArticolo(long idArticolo, long idCliente) {
        List<DettagliOrdini> dettagliOrdineCosiddesto = new ArrayList<>();

        // The article must match exactly, but the client test is ">=", so passing idCliente 0
        // matches that article's lines for every client id of 0 or more.
        String selezione = "iditem" + "=? AND " + "idCliente" + ">=?";
        String[] valoreselezione = {"" + idArticolo, "" + idCliente};
        String ordinamento = "idDettaglio" + " " + DGen.crescente;

        Cursor cursor = mSQLiteDatabase.query("dettaglioOrdini", mAllColumnsListino,
                selezione, valoreselezione,

                null, null, ordinamento);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DettagliOrdini dett = cursorToDettagliOrdine(cursor);
            dettagliOrdineCosiddesto.add(dett);

            cursor.moveToNext();
        }
        cursor.close();
        return dettagliOrdineCosiddesto;
    }

    /**
     * All lines of one offer in unspecified order, because no ORDER BY clause is given.
     */
    public List<DettagliOrdini> getAllDettagliOrdiniOfferta(long idOFferta) {
        List<DettagliOrdini> dettagliOrdineCosiddesti = new ArrayList<>();

        String selezione = "idOfferta" + "=?";
        String[] valoreselezione = {"" + idOFferta};

        Cursor cursor = mSQLiteDatabase.query("dettaglioOrdini", mAllColumnsListino,
                selezione, valoreselezione,

                null, null, null);


        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DettagliOrdini dett = cursorToDettagliOrdine(cursor);
            dettagliOrdineCosiddesti.add(dett);

            cursor.moveToNext();
        }
        cursor.close();
        return dettagliOrdineCosiddesti;
    }

    /**
     * SQLite sums importoUnitario × quantita × (1 − sconto1) × (1 − sconto2) × (1 − sconto3) over
     * the offer's lines, so discounts are fractions. For example, 10 × 3 × 0.9 × 1 × 0.5 = 13.5
     * for discounts 0.1, 0 and 0.5.
     */
    @SuppressLint("Recycle")
    public float calcolaTotale(long idOfferta) {
        String sqlSomma = "((" + "importoUnitario" + " * " + "quantita" + ")* ( 1 - " + "sconto1" + " )* ( 1 - " + "sconto2" + ")* ( 1 - " + "sconto3" + "))";
        String sql = "select sum " + sqlSomma + " from " + "dettaglioOrdini" + " WHERE " + "idOfferta" + " = " + idOfferta;
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);

        // An aggregate query always yields one row, so moveToFirst succeeds even when the offer
        // has no lines.
        cursor.moveToFirst();

        // With no matching lines SUM is NULL, and getFloat then yields 0.
        float totale = cursor.getFloat(0);
        cursor.close();
        return totale;
    }

    @SuppressLint("Recycle")
    public float calcolaTotaleIvato(long idOfferta) {
        String sqlSomma = "((" + "importoUnitario" + " * " + "quantita"
                + ")* ( 1 - " + "sconto1" + " )* ( 1 - " + "sconto2" + ")* ( 1 - " +
                "sconto3" + ")* ( 1 + " + "iva" + "))";


        String sql = "select sum " + sqlSomma + " from " + "dettaglioOrdini" + " WHERE " + "idOfferta" + " = " + idOfferta;
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);

        cursor.moveToFirst();

        float totale = cursor.getFloat(0);
        cursor.close();
        return totale;
    }


    /**
     * Builds a DettagliOrdini from the cursor's current row by column name, without moving the
     * cursor; the caller positions it and closes it.
     */
    public DettagliOrdini cursorToDettagliOrdine(Cursor cursor) {
        DettagliOrdini dett = new DettagliOrdini();
        dett.setIdDettaglio(cursor.getLong(cursor.getColumnIndex("idDettaglio")));
        dett.setIdOfferta(cursor.getLong(cursor.getColumnIndex("idOfferta")));
        dett.setIdListino(cursor.getLong(cursor.getColumnIndex("idListino")));
        dett.setNomeListino(cursor.getString(cursor.getColumnIndex("nomeListino")));
        dett.setIdItem(cursor.getLong(cursor.getColumnIndex("iditem")));
        dett.setCodiceItem(cursor.getString(cursor.getColumnIndex("codiceItem")));
        dett.setNomeItem(cursor.getString(cursor.getColumnIndex("nomeItem")));
        dett.setDescrizioneEstesa(cursor.getString(cursor.getColumnIndex("descrizioneEstesa")));
        dett.setValuta(cursor.getString(cursor.getColumnIndex("valuta")));
        dett.setImportoUnitario(cursor.getFloat(cursor.getColumnIndex("importoUnitario")));
        dett.setIVA(cursor.getFloat(cursor.getColumnIndex("iva")));
        dett.setQuantita(cursor.getFloat(cursor.getColumnIndex("quantita")));
        dett.setSconto1(cursor.getFloat(cursor.getColumnIndex("sconto1")));
        dett.setSconto2(cursor.getFloat(cursor.getColumnIndex("sconto2")));
        dett.setSconto3(cursor.getFloat(cursor.getColumnIndex("sconto3")));
        dett.setDettaglioVisibile(cursor.getLong(cursor.getColumnIndex("dettaglioVisibile")));
        dett.setUnitaDiMisura(cursor.getString(cursor.getColumnIndex("tmpString1")));
        dett.setFamiglia(cursor.getString(cursor.getColumnIndex("famiglia")));
        dett.setSottoFamiglia(cursor.getString(cursor.getColumnIndex("sottoFamiglia")));
        dett.setItemModificato(cursor.getLong(cursor.getColumnIndex("itemmodificato")));
        dett.setIdCliente(cursor.getLong(cursor.getColumnIndex("idCliente")));
        dett.setLongTmp1(cursor.getLong(cursor.getColumnIndex("tmp1long")));

        // If reading any of the last six columns throws, the message is logged and the fields not
        // yet set keep the object's defaults, so the row still converts.
        try {
            dett.setTtt1(cursor.getLong(cursor.getColumnIndex("ttt1long")));
            dett.setTtt2(cursor.getLong(cursor.getColumnIndex("ttt2long")));
            dett.setTtt3(cursor.getLong(cursor.getColumnIndex("ttt3long")));

            dett.setSss1(cursor.getString(cursor.getColumnIndex("sss1long")));
            dett.setSss2(cursor.getString(cursor.getColumnIndex("sss2long")));
            dett.setSss3(cursor.getString(cursor.getColumnIndex("sss3long")));
        } catch (Exception e) {
            Log.i("ERRORE", e.getLocalizedMessage());
        }
        return dett;
    }

    // costruisco un Dettaglio ordini dal cursore ricevuto dalla query di selezione degli items del listino.
    public DettagliOrdini cursorToDettagliListinoOrdine(Cursor c, long idOfferta, long idCLiente) {

        // The result is not stored; idDettaglio is set to -1 here, which addItemOrdine does not
        // write, so inserting the object creates a fresh row.
        DettagliOrdini dettagliOrdine = new DettagliOrdini();


        dettagliOrdine.setIdDettaglio(-1);
        dettagliOrdine.setIdOfferta(idOfferta);
        dettagliOrdine.setIdListino(c.getLong(c.getColumnIndex("idlistinoitem")));
        dettagliOrdine.setNomeListino(c.getString(c.getColumnIndex("NomeListino")));
        dettagliOrdine.setIdItem(c.getLong(c.getColumnIndex("idItem")));
        dettagliOrdine.setCodiceItem(c.getString(c.getColumnIndex("codiceArticolo")));
        dettagliOrdine.setNomeItem(c.getString(c.getColumnIndex("descrizioneCorta")));
        dettagliOrdine.setDescrizioneEstesa(c.getString(c.getColumnIndex("descrizioneesta")));
        dettagliOrdine.setValuta(c.getString(c.getColumnIndex("valutaListino")));
        dettagliOrdine.setImportoUnitario(c.getFloat(c.getColumnIndex("importoUnitario")));
        dettagliOrdine.setIVA(c.getFloat(c.getColumnIndex("iva")));
        // A new line starts with quantity 0, so it adds nothing to calcolaTotale until a quantity
        // is set.
        dettagliOrdine.setQuantita(0F);

        float sc1Listino = c.getFloat(c.getColumnIndex("sc1Listino"));
        float sc2Listino = c.getFloat(c.getColumnIndex("sc2Listino"));
        float sc3Listino = c.getFloat(c.getColumnIndex("sc3Listino"));


        float sc1Item = c.getFloat(c.getColumnIndex("sc1Item"));
        float sc2Item = c.getFloat(c.getColumnIndex("sc2Item"));
        float sc3Item = c.getFloat(c.getColumnIndex("sc3Item"));


        // The item's own discounts win whenever their sum is above 0; otherwise all three come
        // from the price list. For example, item discounts 0, 0.05 and 0 are used as they are,
        // while 0, 0 and 0 fall back to the list's discounts.
        if((sc1Item + sc2Item + sc3Item) > 0) {
            dettagliOrdine.setSconto1(sc1Item);
            dettagliOrdine.setSconto2(sc2Item);
            dettagliOrdine.setSconto3(sc3Item);

        }else {

            dettagliOrdine.setSconto1(sc1Listino);
            dettagliOrdine.setSconto2(sc2Listino);
            dettagliOrdine.setSconto3(sc3Listino);
        }

        // New lines start with dettaglioVisibile 0 and itemmodificato 0.
        dettagliOrdine.setDettaglioVisibile(0);



        int coloUnitaMisura = c.getColumnIndex("tmpString");
        // The unit of measure is read from column position 11 of the source cursor, so it depends
        // on the column order of the query that produced c.
        String um = c.getString(11);

            dettagliOrdine.setUnitaDiMisura(um);



        dettagliOrdine.setFamiglia(c.getString(c.getColumnIndex("famigliaItem")));
        dettagliOrdine.setSottoFamiglia(c.getString(c.getColumnIndex("sottoFamigliaItem")));
        dettagliOrdine.setItemModificato(0);
        dettagliOrdine.setIdCliente(idCLiente);
        // tmp1long starts at -1 on new lines, and idCliente comes from the caller rather than from
        // the cursor.
        dettagliOrdine.setLongTmp1(-1);


        c.getColumnIndex("confezione");
        // Confezione and quantitaminima come from the price-list row but are not among the values
        // addItemOrdine stores, so they exist only on this in-memory object.
        dettagliOrdine.setConfezione(c.getFloat(c.getColumnIndex("confezione")));
        dettagliOrdine.setQuantitaminima(c.getFloat(c.getColumnIndex("quantitaminima")));

        return dettagliOrdine;
    }


}
