/*
 * Keeps lists (table listino), their item rows (ITEMLISTINO, linked through idlistinoitem), logos
 * (LOGO) and named properties (tabellaproprieta) in one SQLite database, turning model objects
 * into ContentValues on the way in and cursor rows back into objects on the way out. The
 * constructor only builds the helper, so open() must run before any other call, because every
 * query, insert, update and delete goes through the shared mSQLiteDatabase handle. close() ends
 * that handle. Bitmaps are stored as blobs: DGenListino.getBitmapAsByteArray encodes them on
 * write, and BitmapFactory decodes them on read. The grouped item queries also drop rows whose
 * list id has no entry in DGenListino.hashListini.
 */
package it.drd.listinogestione;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DataSourceListino {


    /**
     * Sort keywords appended after a column name to build the orderBy argument, e.g. "NomeListino
     * ASC".
     */
    public static final String DECRESCENTE = "DESC";
    public static final String CRESCENTE = "ASC";
    // Fields Database
    private mydbhelperListino mydb;
    /**
     * Shared handle for every method here; it stays null until open() runs, so calling any other
     * method first throws a NullPointerException.
     */
    private SQLiteDatabase mSQLiteDatabase;



     /**
      * The helper is only constructed here; no database is opened until open().
      */
     public DataSourceListino(Context context) {
         mydb = new mydbhelperListino(context);

     }
     /**
      * Imposta l'apertura del database
      *
      * @throws SQLiteException
      */
     public void open() throws SQLiteException {
    	 // Opens the database for writing, or reuses the helper's open handle; the SQLiteException
    	 // named in the signature is what the helper raises when the database cannot be opened.
    	 mSQLiteDatabase = mydb.getWritableDatabase();
     }
     /**
      * Close the database
      */
     public void close() {
    	 // Closes the helper and then the handle itself; after this, open() must run again before
    	 // further use.
    	 mydb.close();
         mSQLiteDatabase.close();
     }

     /**
      * Inserts one list row and returns the new row id, or -1 when SQLiteDatabase.insert fails.
      */
     public long addListino(Listino listino){

    	 ContentValues nuovo = new ContentValues();
    	 nuovo.put("NomeListino", listino.getNomeListino());
         nuovo.put("DescrizioneEstesaListino", listino.getDescrizioneEstesaListino());
         nuovo.put("valutaListino", listino.getValutaListino());
         // The boolean goes in as a Boolean value, which SQLite holds as 1 or 0; cursorToListino
         // and the listinoValido = 1 filters depend on that.
         nuovo.put("listinoValido", listino.isListinoValido());
         nuovo.put("dataValiditaListino", listino.getDataValiditaListino());
         nuovo.put("tmpLong", listino.getTmpLong());
         nuovo.put("tmpString", listino.getTmpString());
         // If a discount getter throws, the discount columns set before the failure are kept and
         // the rest are left out of the insert, so they take the table's defaults.
         try {
             nuovo.put("sc1Listino", listino.getSconto1());
             nuovo.put("sc2Listino", listino.getSconto2());
             nuovo.put("sc3Listino", listino.getSconto3());
         }catch (Exception e){};

         long rowId = mSQLiteDatabase.insert("listino",null, nuovo);
         return rowId;

     }

     /**
      * Inserts a logo with its bitmap encoded as a blob and returns the new row id, or -1 on
      * failure.
      */
     public long addLogo(LogoOrdine logo){

    	 ContentValues nuovo = new ContentValues();

    	 nuovo.put("nome", logo.getNameLogo());
         // Unlike addItemListino, the conversion is not wrapped, so a failure in
         // getBitmapAsByteArray propagates to the caller.
         byte[] img = DGenListino.getBitmapAsByteArray(logo.getImgLogo());
         nuovo.put("img", img);
         nuovo.put("tmp", logo.getTmp1());

         long rowId = mSQLiteDatabase.insert("LOGO",null, nuovo);
         return rowId;

     }

     /**
      * Inserts a named property without checking for an existing row of the same name, so repeated
      * calls create duplicates; getProprietaFromName then returns only the first.
      */
     public void addProprieta(String nome,String testo,boolean bool,long num){

    	 ContentValues nuovo = new ContentValues();

    	 nuovo.put("nomepro", nome);
         nuovo.put("protext", testo);
         nuovo.put("proboo", bool);
         nuovo.put("pronum", num);

         mSQLiteDatabase.insert("tabellaproprieta",null, nuovo);

     }

     /**
      * Inserts one item row and returns its row id, or -1 on failure; the row links to its list
      * through idlistinoitem.
      */
     public long addItemListino(ItemListino item){

    	 ContentValues nuovo = new ContentValues();
         nuovo.put("idlistinoitem", item.getIdlistino());
         nuovo.put("codiceArticolo", item.getCodiceArticolo());
         nuovo.put("descrizioneCorta", item.getDescrizioneCorta());
         nuovo.put("descrizioneesta", item.getDescrizioneesta());
         nuovo.put("iva", item.getIva());
         nuovo.put("importoUnitario", item.getImportoUnitario());
         nuovo.put("famigliaItem", item.getFamigliaItem());
         nuovo.put("sottoFamigliaItem", item.getSottoFamigliaItem());
         // converti bitmap to byte array
         byte[] img=null;
            // A failing image conversion is only printed, and img stays null, so the item is still
            // inserted with a NULL itemImage.
            try {


                img = DGenListino.getBitmapAsByteArray(item.getItemImage());
            }catch (Exception e){
                e.printStackTrace();
            }
         nuovo.put("itemImage", img);
         nuovo.put("tmpLong", item.getTmpLong());
         // The unit of measure is kept in the tmpString column; cursorToItem and
         // getGroupUnitaDiMisura read it back from there.
         nuovo.put("tmpString", item.getUnitaDiMisura());
         // As with the list discounts, a throwing getter stops the remaining puts in this block,
         // and the missing columns get their defaults.
         try{
         nuovo.put("sc1Item", item.getSconto1());
         nuovo.put("sc2Item", item.getSconto2());
         nuovo.put("sc3Item", item.getSconto3());
         } catch (Exception e){};
            try {
                nuovo.put("confezione", item.getContenutoConfezione());
                nuovo.put("quantitaminima", item.getQuantitaMInima());
            }catch (Exception e){}
         Log.i("DATA INSERT ITEM","INSERT ITEM/"+nuovo);

         long rowId = mSQLiteDatabase.insert("ITEMLISTINO",null, nuovo);

         return rowId;

     }

     /**
      * Rewrites every column of the list row whose idListino equals id, and returns how many rows
      * changed (0 when no row has that id).
      */
     public long aggiornaListino(long id, Listino listino){

    	 ContentValues aggiornaDati = new ContentValues();
         // The key column is written with the same id used in the WHERE clause, so the row keeps
         // its key.
         aggiornaDati.put("idListino", id);
         aggiornaDati.put("NomeListino", listino.getNomeListino());
         aggiornaDati.put("DescrizioneEstesaListino", listino.getDescrizioneEstesaListino());
         aggiornaDati.put("valutaListino", listino.getValutaListino());
         aggiornaDati.put("listinoValido", listino.isListinoValido());
         aggiornaDati.put("dataValiditaListino", listino.getDataValiditaListino());
         aggiornaDati.put("tmpLong", listino.getTmpLong());
         aggiornaDati.put("tmpString", listino.getTmpString());
         try {
             aggiornaDati.put("sc1Listino", listino.getSconto1());
             aggiornaDati.put("sc2Listino", listino.getSconto2());
             aggiornaDati.put("sc3Listino", listino.getSconto3());
         }catch (Exception e){};

         return mSQLiteDatabase.update("listino",aggiornaDati,"idListino"+"="+id,null);

     }

     /**
      * Updates the logo row chosen by logo.getIDLogo() and returns the number of rows changed.
      */
     public long aggiornaLogo(LogoOrdine logo){

    	 ContentValues aggiornaDati = new ContentValues();
         aggiornaDati.put("nome", logo.getNameLogo());
         byte[] img = DGenListino.getBitmapAsByteArray(logo.getImgLogo());
         aggiornaDati.put("img", img);
         aggiornaDati.put("tmp", logo.getTmp1());

         return mSQLiteDatabase.update("LOGO",aggiornaDati,"idlogo"+"="+logo.getIDLogo(),null);

     }

     /**
      * Changes text, flag and number for each property row whose name matches name through LIKE;
      * nothing is inserted when no row matches.
      */
     public void aggiornaProprietaFromName(String name,String testo,boolean bool,long num){

    	 ContentValues aggiornaDati = new ContentValues();

         aggiornaDati.put("protext", testo);
         aggiornaDati.put("proboo", bool);
         aggiornaDati.put("pronum", num );

         // Doubling single quotes keeps the name inside one SQL literal, e.g. O'Neil becomes
         // 'O''Neil'. With LIKE, SQLite ignores case for ASCII letters, and any % or _ in the name
         // acts as a wildcard. String.valueOf turns a null name into the text "null".
         mSQLiteDatabase.update("tabellaproprieta",aggiornaDati,
                 "nomepro"+" LIKE '"+String.valueOf(name).replace("'","''")+"'",
                 null);

     }

    /**
     * Rewrites the item row matched by id and returns the number of rows changed; idItem is set
     * from item.getIdItem(), so when that differs from id the matched row's key changes to it.
     */
    public long aggiornaItem(long id, ItemListino item){

    	 ContentValues aggiornaDati = new ContentValues();
         aggiornaDati.put("idItem", item.getIdItem());
         aggiornaDati.put("idlistinoitem", item.getIdlistino());
         aggiornaDati.put("codiceArticolo", item.getCodiceArticolo());
         aggiornaDati.put("descrizioneCorta", item.getDescrizioneCorta());
         aggiornaDati.put("descrizioneesta", item.getDescrizioneesta());
         aggiornaDati.put("importoUnitario", item.getImportoUnitario());
         aggiornaDati.put("iva", item.getIva());
         aggiornaDati.put("famigliaItem", item.getFamigliaItem());
         aggiornaDati.put("sottoFamigliaItem", item.getSottoFamigliaItem());
         // converti bitmap to byte array
         byte[] img = DGenListino.getBitmapAsByteArray(item.getItemImage());
         aggiornaDati.put("itemImage", img);
         aggiornaDati.put("tmpLong", item.getTmpLong());
         aggiornaDati.put("tmpString", item.getUnitaDiMisura());
         try{
         aggiornaDati.put("sc1Item", item.getSconto1());
         aggiornaDati.put("sc2Item", item.getSconto2());
         aggiornaDati.put("sc3Item", item.getSconto3());
         } catch (Exception e){};
         try {
             aggiornaDati.put("confezione", item.getContenutoConfezione());
             aggiornaDati.put("quantitaminima", item.getQuantitaMInima());
         }catch (Exception e){}

         return mSQLiteDatabase.update("ITEMLISTINO",aggiornaDati,"idItem"+"="+id,null);

     }

    /**
     * Deletes every item row whose idItem is above 429 and whose idlistinoitem is 24; both bounds
     * are fixed in the query and take no arguments.
     */
    public void deleteRigheListinoSelezionateTemp(){

        mSQLiteDatabase.delete("ITEMLISTINO",
                "idItem>429 AND idlistinoitem = 24",null);
    }

    /**
     * Deletes the list row and then all its item rows. The two deletes are not in one transaction,
     * so a failure between them can leave items whose list is gone.
     */
    public void deleteListino(long id){

        mSQLiteDatabase.delete("listino",
                "idListino"
                        +" = "
                        +id,
                null);
        mSQLiteDatabase.delete("ITEMLISTINO",
                "idlistinoitem"
                        +" = "
                        +id,
                null);
     }

     /**
      * Deletes the logo with the given idlogo; an unknown id deletes nothing.
      */
     public void deleteLogo(long id){

         mSQLiteDatabase.delete("LOGO",
                 "idlogo"
                         +" = "
                         +id,
                 null);

     }

     /**
      * Deletes a single item by idItem, leaving its list row untouched.
      */
     public void deleteItem(long id){

         mSQLiteDatabase.delete("ITEMLISTINO",
                 "idItem"
                         +" = "
                         +id,
                 null);

     }

     /**
      * Returns one item per distinct sottoFamigliaItem, optionally limited to one list and to
      * families containing the famiglia text, sorted by subfamily. Because all columns are
      * selected with GROUP BY, SQLite fills the other fields from one row of each group.
      */
     public List<ItemListino> getGroupSottoFamigliaConFamiglia(long id,String famiglia){

         List<ItemListino> elencoItem = new ArrayList<ItemListino>();

         // GROUP BY SOTTO FAMIGLIA
         String groupItem = "sottoFamigliaItem";
         String ordinaItem = "sottoFamigliaItem"+" "+CRESCENTE;
         // filtro a ricerca
         String selezioneItem = null;
         String selezioneListino; String selezioneFamiglia;
         // This placeholder form is always replaced by the branches below, and the query passes no
         // selection arguments, so values are written directly into the SQL text.
         selezioneItem = "idlistinoitem" + "=?";
         String[] selezioneListinoVALORE = new String[]{
                 ""+id
         };

         // An id of -1 means no list filter. Example: id 5 and famiglia "A'B" give "idlistinoitem
         // = 5 AND famigliaItem LIKE '%A''B%'", while id -1 and "" give a null selection, which
         // means every item row.
         if(id==-1){
             selezioneListino="";

         }else{

             selezioneListino= "idlistinoitem" +" = " + id ;

         }

         // famiglia must not be null, since length() is called on it; an empty string disables the
         // family filter.
         if(famiglia.length()>0){

             selezioneFamiglia = "famigliaItem"+" LIKE '%"+famiglia.replace("'","''")+"%'";

         }else{

             selezioneFamiglia = "";

         }


         // Joins the non-empty parts with AND. When both parts are empty, the selection is null
         // rather than "", so query() adds no WHERE clause.
         if(selezioneListino.length()>0){

             if(selezioneFamiglia.length()>0){

                 selezioneItem = selezioneListino+" AND "+selezioneFamiglia;

             }else{

                 selezioneItem = selezioneListino;

             }

         }else{
             if(selezioneFamiglia.length()>0){

                 selezioneItem = selezioneFamiglia;

             }else{

                 selezioneItem = null;

             }

         }

         Log.i("DATASOURCE LISTINO","III DATA SOURCE LISTINO FAMIGLIA/"+selezioneItem+"/"+selezioneListino+"/"+selezioneFamiglia);

         Cursor cursor = mSQLiteDatabase.query("ITEMLISTINO",
                 mAllColumnsItem, selezioneItem, null, groupItem, null, ordinaItem);

         Log.i("DATASOURCE LISTINO","III DATA SOURCE LISTINO FAMIGLIA 1 /"+cursor.getCount()+"/"+famiglia);


         // moveToFirst on an empty cursor leaves isAfterLast true, so the loop runs zero times and
         // an empty list is returned.
         cursor.moveToFirst();
         while(!cursor.isAfterLast()){
             ItemListino user = cursorToItem(cursor);

             // Keeps only items whose list id maps to a non-null value in DGenListino.hashListini;
             // grouped rows from other lists are dropped even when they matched the query.
             boolean tr =DGenListino.hashListini.get(user.getIdlistino())!=null;

             if(tr){

                 elencoItem.add(user);

             }

             cursor.moveToNext();

         }
         cursor.close();
         return elencoItem;

     }

     /**
      * Looks up a property by exact name through a bound argument and returns the first matching
      * row, or null when none exists.
      */
     public ProprietaListino getProprietaFromName(String nome){


         ProprietaListino user = null;

            String selezione = "nomepro"+"=?";
            // ""+nome turns a null name into the text "null" instead of passing a null argument.
            String[] selezionevalore = new String[]{
                  ""+nome
            };

         Cursor cursor = mSQLiteDatabase.query("tabellaproprieta", mAllColumns_Proprieta, selezione, selezionevalore, null, null, null);

         if(cursor.getCount()>0){

             cursor.moveToFirst();
             user = cursorToPropieta(cursor);
         }


         cursor.close();
         return user;

     }

    /**
     * Returns one item per distinct famigliaItem, sorted by family, for one list or, when id is
     * -1, for all lists; rows whose list id has no entry in DGenListino.hashListini are dropped.
     */
    public List<ItemListino> getGroupFamigliaTuttiListini(long id){

        List<ItemListino> elencoItem = new ArrayList<ItemListino>();

        // GROUP BY FAMIGLIA
        String groupItem = "famigliaItem";
        String ordinaItem = "famigliaItem"+" "+CRESCENTE;
        // filtro a ricerca
        String selezioneItem = null;
        selezioneItem = "idlistinoitem" + "=?";
        String[] selezioneListino = new String[]{
                ""+id
        };

        // Both selection and arguments are set to null together, because a WHERE clause with a "?"
        // and no argument would fail.
        if(id==-1){
           selezioneItem = null;
            selezioneListino =null;
        }

        Cursor cursor = mSQLiteDatabase.query("ITEMLISTINO",
                mAllColumnsItem, selezioneItem, selezioneListino, groupItem, null, ordinaItem);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            ItemListino user = cursorToItem(cursor);

            boolean tr =DGenListino.hashListini.get(user.getIdlistino())!=null;

            if(tr){

                elencoItem.add(user);

            }

            cursor.moveToNext();

        }
        cursor.close();
        return elencoItem;

    }

    /**
     * Returns one item per distinct famigliaItem within the given list, sorted by family, with no
     * hashListini check; id -1 is not special here and matches no rows unless a list has that id.
     */
    public List<ItemListino> getGroupFamiglia(long id){

        List<ItemListino> elencoItem = new ArrayList<ItemListino>();

        // GROUP BY FAMIGLIA
        String groupItem = "famigliaItem";
        String ordinaItem = "famigliaItem"+" "+CRESCENTE;
        // filtro a ricerca
        String selezioneItem = null;
        selezioneItem = "idlistinoitem" + "=?";
        String[] selezioneListino = new String[]{
                ""+id
        };

        Cursor cursor = mSQLiteDatabase.query("ITEMLISTINO",
                mAllColumnsItem, selezioneItem, selezioneListino, groupItem, null, ordinaItem);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            ItemListino user = cursorToItem(cursor);
            elencoItem.add(user);
            cursor.moveToNext();

        }
        cursor.close();
        return elencoItem;

    }

     /**
      * Same as getGroupFamiglia but grouped and sorted by sottoFamigliaItem, again limited to one
      * list and without the hashListini check.
      */
     public List<ItemListino> getGroupSottoFamiglia(long id){

         List<ItemListino> elencoItem = new ArrayList<ItemListino>();
         // GROUP BY SOTTO FAMIGLIA
         String groupItem = "sottoFamigliaItem";
         String ordinaItem = "sottoFamigliaItem"+" "+CRESCENTE;
         // filtro a ricerca
         String selezioneItem = null;
         selezioneItem = "idlistinoitem" + "=?";
         String[] selezioneListino = new String[]{
                 ""+id
         };
         Cursor cursor = mSQLiteDatabase.query("ITEMLISTINO",
                 mAllColumnsItem, selezioneItem, selezioneListino, groupItem, null, ordinaItem);

         cursor.moveToFirst();
         while(!cursor.isAfterLast()){
             ItemListino user = cursorToItem(cursor);
             elencoItem.add(user);
             cursor.moveToNext();

         }
         cursor.close();
         return elencoItem;

     }

     /**
      * Returns one item per distinct unit of measure (the tmpString column) across all lists,
      * sorted by it; the other fields come from one row of each group.
      */
     public List<ItemListino> getGroupUnitaDiMisura(){
         List<ItemListino> elencoItem = new ArrayList<ItemListino>();
         // GROUP BY UNITA DI MISURA
         String groupItem = "tmpString";
         String ordinaItem = "tmpString"+" "+CRESCENTE;
         String selezioneItem = null;
         selezioneItem = null;
         Cursor cursor = mSQLiteDatabase.query("ITEMLISTINO",
                 mAllColumnsItem, selezioneItem, null, groupItem, null, ordinaItem);

         cursor.moveToFirst();
         while(!cursor.isAfterLast()){
             ItemListino user = cursorToItem(cursor);
             elencoItem.add(user);
             cursor.moveToNext();

         }
         cursor.close();
         return elencoItem;

     }

    /**
     * Returns the list with the given id. With no matching row, the cursor is empty, and reading
     * it in cursorToListino throws instead of returning the empty Listino made first.
     */
    public Listino getListino(long id){

    	 Listino user = new Listino();

    	 String selezione = "idListino"+"=?";
         String[] selezionevalore = new String[]{

                 ""+id
         };

         Cursor cursor = mSQLiteDatabase.query("listino", mAllColumnsListino, selezione, selezionevalore, null, null, null);

         cursor.moveToFirst();
         user = cursorToListino(cursor);

         cursor.close();
         return user;

     }

     /**
      * Returns the logo with the given idlogo; as in getListino, an unknown id makes the cursor
      * read throw.
      */
     public LogoOrdine getLogo(long id){

    	 LogoOrdine user = new LogoOrdine();

    	 String selezione = "idlogo"+"=?";
         String[] selezionevalore = new String[]{

                 ""+id
         };

         Cursor cursor = mSQLiteDatabase.query("LOGO", mAllColumsLogo, selezione, selezionevalore, null, null, null);

         cursor.moveToFirst();
         user = cursorToLogo(cursor);

         cursor.close();
         return user;

     }

     /**
      * Returns every logo in table order, each with its bitmap decoded, or null when the blob is
      * missing or does not decode.
      */
     public List<LogoOrdine> getAllLogo(){

    	 List<LogoOrdine> logoele = new ArrayList<LogoOrdine>();

    	 Log.i("DAta SOURCE LISTINO","LOGO/"+mSQLiteDatabase);

    	    Cursor cursor = mSQLiteDatabase.query("LOGO",
    	            mAllColumsLogo, null, null, null, null, null);

    	    cursor.moveToFirst();
    	    while(!cursor.isAfterLast()){
    	        LogoOrdine user = cursorToLogo(cursor);
    	        logoele.add(user);

    	        cursor.moveToNext();

    	    }
    	    cursor.close();
    	    return logoele;

     }

    /**
     * Lists sorted by name. val false filters only by the name text, and an empty text gives all
     * lists; val true also requires listinoValido = 1. Example: val true, valori "ab" gives
     * "listinoValido= 1 AND NomeListino LIKE '%ab%'".
     */
    public List<Listino> getAllListinoSearch(boolean val,String valori){

        List<Listino> listinoele = new ArrayList<Listino>();
        String selezione = null;

        if(val==false){
            // valori must not be null; the text goes into the SQL with single quotes doubled, so
            // LIKE still treats % and _ as wildcards.
            if(valori.length()>0){
                selezione = "NomeListino"+ " LIKE '%"+valori.replace("'","''")+"%'";
            }

        }else{

            if(valori.length()>0){
                selezione = "listinoValido"+"= 1 AND "+"NomeListino"+ " LIKE '%"+valori.replace("'","''")+"%'";
            }else{
                selezione = "listinoValido"+"= 1";
            }


        }


        String ordina = "NomeListino"+" "+CRESCENTE;


        Cursor cursor = mSQLiteDatabase.query("listino", mAllColumnsListino, selezione, null, null, null, ordina);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Listino user = cursorToListino(cursor);
            listinoele.add(user);

            cursor.moveToNext();

        }
        cursor.close();
        return listinoele;

    }

     /**
      * All lists sorted by name, or only those with listinoValido equal to 1 when val is true; the
      * value is bound as "1", which matches the 1 stored for true.
      */
     public List<Listino> getAllListino(boolean val){

    	 List<Listino> listinoele = new ArrayList<Listino>();

         String selezione = null; String[] selezionevalore=null;

         if(val==false){

         }else{
             selezione = "listinoValido"+"=?";
             selezionevalore = new String[]{

                     "1"
             };

         }


         String ordina = "NomeListino"+" "+CRESCENTE;


    	    Cursor cursor = mSQLiteDatabase.query("listino", mAllColumnsListino, selezione, selezionevalore, null, null, ordina);

    	    cursor.moveToFirst();
    	    while(!cursor.isAfterLast()){
    	        Listino user = cursorToListino(cursor);
    	        listinoele.add(user);

    	        cursor.moveToNext();

    	    }
    	    cursor.close();
    	    return listinoele;

     }

    /**
     * Every list sorted by name, with no validity filter; it gives the same result as
     * getAllListino(false).
     */
    public List<Listino> getAllListinoExport(){

        List<Listino> listinoele = new ArrayList<Listino>();

        String ordina = "NomeListino"+" "+CRESCENTE;


        Cursor cursor = mSQLiteDatabase.query("listino", mAllColumnsListino, null, null, null, null, ordina);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            Listino user = cursorToListino(cursor);
            listinoele.add(user);

            cursor.moveToNext();

        }
        cursor.close();
        return listinoele;

    }

    /**
     * Returns the idItem of an item with this exact code in the given list, or -1 when there is
     * none; when several match, the first row returned is used.
     */
    public long isCodePresente(String codice,long idlistino){

        long recorsoTr = -1;

        String selezione = "codiceArticolo"+"=? AND "+"idlistinoitem"+"=?";
        String[] selezionevalore = new String[]{
                ""+codice, ""+idlistino
        };

        Cursor cursor = mSQLiteDatabase.query("ITEMLISTINO", mAllColumnsItem, selezione, selezionevalore, null, null, null);

        cursor.moveToFirst();

        if(cursor.getCount()>0){
            cursor.moveToFirst();

            ItemListino item = cursorToItem(cursor);

            recorsoTr = item.getIdItem();

        }

        cursor.close();
        return recorsoTr;

    }

     /**
      * Returns the item with the given idItem; with no match, the empty cursor makes cursorToItem
      * throw.
      */
     public ItemListino getItem(long id){

    	 ItemListino user = new ItemListino();

    	 String selezione = "idItem"+"=?";
         String[] selezionevalore = new String[]{
                 ""+id
         };

         Cursor cursor = mSQLiteDatabase.query("ITEMLISTINO", mAllColumnsItem, selezione, selezionevalore, null, null, null);

         cursor.moveToFirst();
         user = cursorToItem(cursor);

         cursor.close();
         return user;

     }

    // con barra di ricerca per il listino
     public String ricercaFamigliaSttofamigliaRicerca(String famiglia, String sottofamiglia, String ricerca){

         String selezioneListino = "";


         if(famiglia.length()>0){
             if(sottofamiglia.length()>0){

                 selezioneListino = famiglia +" AND "+sottofamiglia;

             }else{

                 selezioneListino = famiglia;

             }

         }else{

             if(sottofamiglia.length()>0){

                 selezioneListino = sottofamiglia;

             }

         }

         if(ricerca.length()>0){
             if(selezioneListino.length()>0){

                 selezioneListino = selezioneListino +" AND "+ricerca;

             }else{

                 selezioneListino = ricerca;

             }

         }

         return selezioneListino;

     }

    /**
     * Runs a raw join of items with their list and returns the open cursor, which the caller must
     * close. Only items of lists with listinoValido 1 are kept; id > 0 limits the result to that
     * list, and anything else searches all lists. Rows are sorted by descrizioneCorta.
     */
    public Cursor getItemListinoSearchFamiglia(long id,String famiglia,String sottofamiglia,String valori){

        // Single quotes in the search text are doubled so it stays inside the quoted LIKE literals
        // below.
        String search =valori.replace("'","''");
        // filtro a ricerca

        String selezioneSearch="";
        // This value is always overwritten below before the query is built.
        String selezione = "idlistinoitem"+" LIKE "+id;

        String selezioneFamiglia="";
        String selezioneSottofamiglia="";

        //  ricerca codice, de corta, de estesa
        if(search.length()>0){
            // in parentesi: gli OR della ricerca non devono scavalcare famiglia e sottofamiglia
            selezioneSearch = "(codiceArticolo"+ " LIKE '%"+search+"%'" +
                    " OR " +
                    "descrizioneCorta"+ " LIKE '%"+search+"%'" +
                    " OR " +
                    "descrizioneesta" +" LIKE '%"+search+"%')";

        }
        //  ricerca famiglia
        if(famiglia.length()>0){
            selezioneFamiglia = "famigliaItem"+ " LIKE '%"+famiglia.replace("'","''")+"%'";

        }

        //  ricerca sottofamiglia
        if(sottofamiglia.length()>0){
            selezioneSottofamiglia = "sottoFamigliaItem"+ " LIKE '%"+sottofamiglia.replace("'","''")+"%'";

        }

        String selezionefinale="";

        // Items whose list row is missing get NULL from the left join for listinoValido, so this
        // condition drops them as well.
        if(id>0){

            selezionefinale = "idlistinoitem"
                    +" = "
                    +id+" AND listinoValido =1";

        }else{

            selezionefinale ="listinoValido" +" =1";

        }


        // Example: id 3, famiglia "x", search "ab" give " WHERE idlistinoitem = 3 AND
        // listinoValido =1 AND (famigliaItem LIKE '%x%' AND (codiceArticolo LIKE '%ab%' OR
        // descrizioneCorta LIKE '%ab%' OR descrizioneesta LIKE '%ab%')) ".
        String filtro = ricercaFamigliaSttofamigliaRicerca(selezioneFamiglia,
                selezioneSottofamiglia,
                selezioneSearch);

        // The outer parentheses keep the filter inside the AND with the list and validity
        // conditions.
        if(filtro.length()>0){
            selezione = " WHERE "+ selezionefinale +" AND ("
                    + filtro+") ";
        }else{
            selezione = " WHERE "+ selezionefinale ;
        }


        String ordina = " ORDER BY "+
                "descrizioneCorta";

        String sqlQuery = "select itemlistino.* , listino.* from itemlistino  left join " +
                " listino on   itemlistino.idlistinoitem = listino.idListino "  +
                selezione+ordina ;

        Cursor mCursor = mSQLiteDatabase.rawQuery(sqlQuery, null);


        return mCursor;

    }

     /**
      * Items of one list whose code, short description or long description contains valori, or
      * every item of the list when valori is empty; the result is in table order.
      */
     public List<ItemListino> getItemListinoSearch(long id,String valori){

         List<ItemListino> elencoItem = new ArrayList<ItemListino>();

         String search =valori.replace("'","''");
                 // filtro a ricerca
         String selezione,selezioneFinale = "";
         // id is written as a bare number after LIKE, and SQLite compares it as text with the
         // stored list id.
         selezioneFinale = "idlistinoitem"+" LIKE "+id;
         //  ricerca
         if(search.length()>0){
             selezione = "codiceArticolo"+ " LIKE '%"+search+"%'" +
                     " OR " +
                     "descrizioneCorta"+ " LIKE '%"+search+"%'" +
                     " OR " +
                     "descrizioneesta" +" LIKE '%"+search+"%'";

            // Each side gets its own parentheses so the three ORs stay under the list condition.
            // Example: id 2 and "a'b" give "( idlistinoitem LIKE 2 )  AND (codiceArticolo LIKE
            // '%a''b%' OR descrizioneCorta LIKE '%a''b%' OR descrizioneesta LIKE '%a''b%')".
            selezioneFinale = "( "+selezioneFinale+" )"+
                    "  AND ("+selezione+")";

         }

         Cursor cursor = mSQLiteDatabase.query("ITEMLISTINO", mAllColumnsItem, selezioneFinale, null, null, null, null);

    	 cursor.moveToFirst();
    	  while(!cursor.isAfterLast()){
    		  ItemListino user = cursorToItem(cursor);
    		  elencoItem.add(user);
    		  cursor.moveToNext();

    	  }
    	  cursor.close();
    	 return elencoItem;

     }

     /**
      * All items of one list, matched by a bound id, in table order; an unknown id returns an
      * empty list.
      */
     public List<ItemListino> getItemListino(long id){

    	 List<ItemListino> elencoItem = new ArrayList<ItemListino>();

    	 String selezione = "idlistinoitem"+"=?";
         String[] selezionevalore = new String[]{

                 ""+id
         };

         Cursor cursor = mSQLiteDatabase.query("ITEMLISTINO", mAllColumnsItem, selezione, selezionevalore, null, null, null);

    	  cursor.moveToFirst();
    	  while(!cursor.isAfterLast()){
    		  ItemListino user = cursorToItem(cursor);
    		  elencoItem.add(user);
    		  cursor.moveToNext();

    	  }
    	  cursor.close();
    	 return elencoItem;

     }

     /**
      * Builds a Listino from the cursor's current row; the caller must have moved the cursor onto
      * a row, and columns are found by name, so the query must include them.
      */
     public Listino cursorToListino(Cursor cursor) {
         Listino listino = new Listino();

         listino.setIdListino(cursor.getLong(cursor.getColumnIndex("idListino")));
         listino.setNomeListino(cursor.getString(cursor.getColumnIndex("NomeListino")));

         long ln = listino.getIdListino();

         ln=cursor.getLong(cursor.getColumnIndex("idListino"));

         listino.setDescrizioneEstesaListino(cursor.getString(cursor.getColumnIndex("DescrizioneEstesaListino")));
         listino.setValutaListino(cursor.getString(cursor.getColumnIndex("valutaListino")));

         // Any nonzero stored value reads as valid, and 0 reads as not valid.
         int gv = cursor.getInt(cursor.getColumnIndex("listinoValido"));
         boolean giornoV;

         if(gv==0){
             giornoV=false;
         }else{
             giornoV=true;
         }

         listino.setListinoValido(giornoV);
         listino.setDataValiditaListino(cursor.getLong(cursor.getColumnIndex("dataValiditaListino")));
         listino.setTmpLong(cursor.getLong(cursor.getColumnIndex("tmpLong")));
         listino.setTmpString(cursor.getString(cursor.getColumnIndex("tmpString")));
         // A missing discount column makes getColumnIndex return -1 and the read fail. The catch
         // keeps the discounts set so far and leaves the rest at Listino's own values.
         try {
             listino.setSconto1(cursor.getFloat(cursor.getColumnIndex("sc1Listino")));
             listino.setSconto2(cursor.getFloat(cursor.getColumnIndex("sc2Listino")));
             listino.setSconto3(cursor.getFloat(cursor.getColumnIndex("sc3Listino")));
         }catch (Exception e){
             e.getMessage();
         }

         return listino;
     }

     /**
      * Builds an ItemListino from the cursor's current row, reading columns by name, so it also
      * works on the wider rows of the join in getItemListinoSearchFamiglia.
      */
     public ItemListino cursorToItem(Cursor cursor) {

      ItemListino item = new ItemListino();

         item.setIdItem(cursor.getLong(cursor.getColumnIndex("idItem")));
         item.setIdlistino(cursor.getLong(cursor.getColumnIndex("idlistinoitem")));
         item.setCodiceArticolo(cursor.getString(cursor.getColumnIndex("codiceArticolo")));
         item.setDescrizioneCorta(cursor.getString(cursor.getColumnIndex("descrizioneCorta")));
         item.setDescrizioneesta(cursor.getString(cursor.getColumnIndex("descrizioneesta")));
         item.setImportoUnitario(cursor.getFloat(cursor.getColumnIndex("importoUnitario")));
         item.setIva(cursor.getDouble(cursor.getColumnIndex("iva")));
         item.setFamigliaItem(cursor.getString(cursor.getColumnIndex("famigliaItem")));
         item.setSottoFamigliaItem(cursor.getString(cursor.getColumnIndex("sottoFamigliaItem")));
         // converti byte array to bitmap
         Bitmap bmp = null;
         // A NULL blob gives a null array; the length access then throws inside the try, and the
         // item keeps a null image. Bytes that do not decode also give null from decodeByteArray.
         byte[] imgByte = cursor.getBlob(cursor.getColumnIndex("itemImage"));
         try{
         bmp = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
         }catch(Exception e){}
         item.setItemImage(bmp);
            item.setTmpLong(cursor.getLong(cursor.getColumnIndex("tmpLong")));
            // If the tmpString column is missing, the unit of measure falls back to "".
            try {
            item.setUnitaDiMisura(cursor.getString(cursor.getColumnIndex("tmpString")));
            }catch (Exception e){item.setUnitaDiMisura("");}
         try{

         item.setSconto1(cursor.getFloat(cursor.getColumnIndex("sc1Item")));
         item.setSconto2(cursor.getFloat(cursor.getColumnIndex("sc2Item")));
         item.setSconto3(cursor.getFloat(cursor.getColumnIndex("sc3Item")));

         }catch (Exception e){};

            // Optional columns: a failed read leaves the package size and minimum quantity unset,
            // and any discounts read so far stay.
            try {
                item.setContenutoConfezione(cursor.getFloat(cursor.getColumnIndex("confezione")));
                item.setQuantitaMInima(cursor.getFloat(cursor.getColumnIndex("quantitaminima")));
            }catch (Exception e){}

         return item;
     }

     /**
      * Builds a LogoOrdine from the current row; a missing or undecodable image blob leaves the
      * logo's bitmap null.
      */
     public LogoOrdine cursorToLogo(Cursor cursor) {

         LogoOrdine item = new LogoOrdine();

         item.setIDLogo(cursor.getLong(cursor.getColumnIndex("idlogo")));
         item.setNameLogo(cursor.getString(cursor.getColumnIndex("nome")));

         Bitmap bmp = null;
         byte[] imgByte = cursor.getBlob(cursor.getColumnIndex("img"));
         try{
             bmp = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
         }catch(Exception e){}
         item.setImgLogo(bmp);

         item.setTmp1(cursor.getString(cursor.getColumnIndex("tmp")));

         return item;
     }

     /**
      * Builds a ProprietaListino from the current row; the flag is read as an int, where any
      * nonzero value means true, matching the 1 or 0 stored for a boolean.
      */
     public ProprietaListino cursorToPropieta(Cursor cursor) {

         ProprietaListino pro = new ProprietaListino();

         pro.setPIdPropieta(cursor.getLong(cursor.getColumnIndex("idpro")));
         pro.setpNomeProprieta(cursor.getString(cursor.getColumnIndex("nomepro")));

         pro.setpTxtProprieta(cursor.getString(cursor.getColumnIndex("protext")));

         int bln = cursor.getInt(cursor.getColumnIndex("proboo"));
         if(bln==0){
             pro.setpBooProprieta(false);
         }else{
             pro.setpBooProprieta(true);
         }

         pro.setPLongProprieta(cursor.getLong(cursor.getColumnIndex("pronum")));

         return pro;
     }


     /**
      * Projection for list queries; cursorToListino looks up each of these names, so a column
      * removed here but still read there fails or falls into its catch.
      */
     private String[] mAllColumnsListino = { "idListino","NomeListino",
    		 "DescrizioneEstesaListino","valutaListino",
    		 "listinoValido","dataValiditaListino",
             "tmpLong","tmpString",
             "sc1Listino",
             "sc2Listino",
             "sc3Listino"};

    /**
     * Projection for item queries; it must include every column cursorToItem reads, including the
     * optional discount, package and minimum quantity columns.
     */
    private String[] mAllColumnsItem = { "idItem","idlistinoitem",
    		 "codiceArticolo","descrizioneCorta",
    		 "descrizioneesta","importoUnitario",
    		 "iva","famigliaItem","sottoFamigliaItem","itemImage",
             "tmpLong","tmpString",
             "sc1Item",
             "sc2Item",
             "sc3Item",
             "confezione",
             "quantitaminima"};

    /**
     * Projection for logo queries, matching the columns cursorToLogo reads.
     */
    private String[] mAllColumsLogo = { "idlogo", "nome",
    		 "img","tmp"};

    /**
     * Projection for property queries, matching the columns cursorToPropieta reads.
     */
    private  String[] mAllColumns_Proprieta = {"idpro", "nomepro",
            "protext","proboo", "pronum"};

}
