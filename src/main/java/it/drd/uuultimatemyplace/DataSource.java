package it.drd.uuultimatemyplace;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import it.drd.genclienti.mydbhelper;

public class DataSource {
	private SQLiteDatabase mSQLiteDatabase;
	private mydbhelper mydb;

	public DataSource(Context context) {
		mydb = new mydbhelper(context);
	}

	public void open() throws SQLiteException {
		mSQLiteDatabase = mydb.getWritableDatabase();
	}

	public void close() {
		mydb.close();
		mSQLiteDatabase.close();
	}
}
