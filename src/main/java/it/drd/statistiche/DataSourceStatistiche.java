/*
 * Reads offer data for statistics by building SQL text and running it on a connection kept in a
 * static field. open must run before any query and close after. getOfferteSelezionateAnno joins
 * offers to client positions and filters them by client, closing percentage, search text and
 * closing year, then turns each row into an Offerta. getOffertaConDettaglio attaches the orders
 * database file and runs a join against its detail table.
 */
package it.drd.statistiche;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import it.drd.genclienti.DettagliOrdini;
import it.drd.genclienti.Offerta;
import it.drd.genclienti.mydbhelper;
import it.drd.ordinipreventivi.DataSourceDettaglioOrdini;
import it.drd.uuultimatemyplace.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataSourceStatistiche {
	/**
	 * Static, so opening any instance replaces the connection that every instance and the static
	 * method use.
	 */
	public static SQLiteDatabase mSQLiteDatabase;
	private mydbhelper mydb;

	public DataSourceStatistiche(Context context) {

		mydb = new mydbhelper(context);
	}

	public void open() throws SQLiteException {

		mSQLiteDatabase = mydb.getWritableDatabase();
	}

	public void close() {
		// The helper is closed before the database handle it returned.
		mydb.close();
		mSQLiteDatabase.close();

	}

	/**
	 * A negative anno skips the year filter, and a negative idCliente covers all clients.
	 * selezione picks the percentage filter: 0 means strictly between 0 and 100, 1 means exactly
	 * 100, 2 means exactly 0, 3 means at most 100, and 4 means above 0.
	 */
	public List<Offerta> getOfferteSelezionateAnno(int  anno,long idCliente, String ricerca, int selezione) {
		String SqlWhere = " WHERE ";
		String SqlOrder = "";
		String SqlSelezionetabelle = "SELECT * FROM tabellaofferta"
				+ " LEFT JOIN posizionegps ON "
				+ "tabellaofferta.idcliente = "
				+ "posizionegps._id";

		String SqlWhereRicerca = "";
		if (idCliente >= 0) {
			SqlWhere += "idcliente = " + idCliente + " AND ";
		}
		int vintaPersa = 100;
		String parametroDiRicerca;

		// raddoppia gli apici per non spezzare la stringa SQL
		String ricercaSql = ricerca.replace("'", "''");

		if (idCliente < 0)
			parametroDiRicerca = " LIKE '%" + ricercaSql + "%' ";
		else
            parametroDiRicerca =  " LIKE '%" + ricercaSql + "%' ";


		switch (selezione) {
		case 0:
			vintaPersa = 100;
			break;
		case 2:// PERSE
			vintaPersa = 0;
			break;
		default:
			vintaPersa = 100;
			break;
		}

		if (ricerca.length() > 0) {
			// For all clients, the text is matched against both the offer description and the
			// joined client name. For one client, only the description is searched.
			if (idCliente < 0)
				SqlWhereRicerca = "("
						+ "tabellaofferta.descrizioneofferta"
						+ parametroDiRicerca
						+ " OR "
						+ "posizionegps.name" + parametroDiRicerca + " )";
			else
				SqlWhereRicerca = "descrizioneofferta" + parametroDiRicerca;
		}
		switch (selezione) {
		case 0:
			SqlWhere += "percentualechiusura <100 AND "
					+ "percentualechiusura>0 ";
			break;
		case 1:
			SqlWhere += "percentualechiusura = " + vintaPersa
					+ "";
			break;
		case 2:
			SqlWhere += "percentualechiusura = " + vintaPersa
					+ "";

			break;
		case 3:
			SqlWhere += "percentualechiusura <=" + vintaPersa
					+ "";

			break;
		case 4:
			SqlWhere += "percentualechiusura >0";
			break;
		default:
			break;
		}
		if (ricerca.length() > 0) {
			if (selezione == 3) {
				SqlWhere += " AND " + SqlWhereRicerca;
			} else {
				SqlWhere += " AND " + SqlWhereRicerca;
			}
		} else // non e' stato digitato nulla
		{
			// With no search text, selezione 3 for one client replaces the whole clause, so only
			// the client filter remains. For example, client 7 gives " WHERE idcliente = 7".
			if (selezione == 3 && idCliente >= 0) {
				SqlWhere = " WHERE idcliente = " + idCliente;
			}
		}
		String andInserimento = " WHERE ";
		// SqlWhere always starts with " WHERE ", so its length is above zero and the year
		// condition is joined with " AND ".
		if (SqlWhere.length() > 0)	andInserimento=" AND ";
		
		
	     
		if(anno>=0)
		{		
			SqlWhere += andInserimento + 
					" strftime('%Y',datachiusura /1000, 'unixepoch' ) = '" +  anno +"'";
		}
		
		String sql = SqlSelezionetabelle + SqlWhere  + SqlOrder;

		Cursor cursor = mSQLiteDatabase.rawQuery(sql,null);
		List<Offerta> listaOfferta = new ArrayList<Offerta>();
		Offerta off;

		// Each row goes through DataSource.cursorToOffertaNome, in order. A query with no rows
		// returns an empty list.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			off = DataSource.cursorToOffertaNome(cursor);
			listaOfferta.add(off);
			cursor.moveToNext();
		}
		cursor.close();
		return listaOfferta;
	}

	public static List<DettagliOrdini> getOffertaConDettaglio(Context mContext) {

		List<DettagliOrdini> dettagOrdinilista = null;
		
		final String DATABASE_TABLE_DETTAGLIORDINI = "dettaglioOrdini";
		final String DATABASE_TABLE_RIFERIMENTODB = "dbOrdini";
		final String DATABASE_TABLEOFFERTA  = "tabellaofferta";
		
		// The join reaches the detail table through the dbOrdini alias, so it only works once the
		// ATTACH below has succeeded on the shared connection.
		String sqlTotale = "SELECT * FROM "
				+ DATABASE_TABLEOFFERTA
				+ " LEFT JOIN " + DATABASE_TABLE_RIFERIMENTODB + "."
				+ DATABASE_TABLE_DETTAGLIORDINI + " ON " + "tabellaofferta"
				+ "." + "idofferta"  + " = "
				+ DATABASE_TABLE_RIFERIMENTODB + "."
				+ DATABASE_TABLE_DETTAGLIORDINI + "."
				+ "idOfferta" + 
				
				" WHERE " + "tabellaofferta"
				+ "." + "idofferta" + " = " + 181;
		try {
		

			File fdaElaborare = mContext.getDatabasePath("Ordini"+ ".db");
			fdaElaborare.getAbsolutePath();
			
			String inFileName = mContext.getDatabasePath("Ordini"+ ".db")
					.toString();
			
			// The orders file is attached to the static connection under the alias dbOrdini. This
			// needs open to have run first.
			mSQLiteDatabase.execSQL("ATTACH '" + inFileName
					+ "' AS  " + DATABASE_TABLE_RIFERIMENTODB);
			
			Cursor cursInversioneDb = mSQLiteDatabase.rawQuery(sqlTotale,null);
			// The nested finally blocks close the order data source and the cursor even when
			// reading fails. The outer catch then logs the exception message.
			try {
			DataSourceDettaglioOrdini mData = new DataSourceDettaglioOrdini(mContext); 
			mData.open();
			try {
			List<DettagliOrdini>listaOrdini = mData.getAllDettagliOrdinia();	
			
			listaOrdini.size();
			cursInversioneDb.getCount();
			
			Log.i("EXE", "--");
			} finally {
				mData.close();
			}
			} finally {
				cursInversioneDb.close();
			}
			
		} catch (Exception e) {
			Log.i("ERROE", e.getMessage());
		}

		return dettagOrdinilista;
	}
	
}
