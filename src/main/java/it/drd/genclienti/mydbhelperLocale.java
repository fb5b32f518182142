/*
 * Opens or creates ClientiLocali.db at version 1, with a single cronologia table created by
 * onCreate. onUpgrade only logs the two version numbers, so raising DATABASE_VERSION changes no
 * schema. mydbhelperLocaleEsteso uses the same file name and version but adds a column; whichever
 * helper opens the file first fixes the table, because onCreate runs only for a database that is
 * new.
 */
package it.drd.genclienti;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class mydbhelperLocale extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME    = "ClientiLocali.db";
    public static final int DATABASE_VERSION    = 1;


    public static final String TABLE_CRONOLOGIA = "cronologia";

    public static final String CRONO_ID                     = "_id";
    public static final String CRONO_IDCLIENTE              = "idCliente";

    public static final String CRONO_DATAVISUALIZZAZIONE    = "data";
    public static final String CRONO_VISUALIZZAZIONI        = "visualizzazioni";
    public static final String CRONO_TEMP1L                 = "tmp1l";
    public static final String CRONO_TEMP2L                 = "tmp2l";
    public static final String CRONO_TEMP1S                 = "tmp1s";
    public static final String CRONO_TEMP2S                 = "tmp2s";

    /**
     * idCliente, tmp1l and tmp2l are not null and have no default, so every insert must supply
     * them; _id is assigned by autoincrement.
     */
    private static final String DATABASE_CREATE =  "create table " + TABLE_CRONOLOGIA
            + " ( " + CRONO_ID + " integer primary key autoincrement, "
            + CRONO_IDCLIENTE + " integer not null,"
            + CRONO_DATAVISUALIZZAZIONE + " integer,"
            + CRONO_VISUALIZZAZIONI + " integer,"
            + CRONO_TEMP1L + " integer not null,"
            + CRONO_TEMP2L + " integer not null,"
            + CRONO_TEMP1S + " text, " + CRONO_TEMP2S + " text );";

    public mydbhelperLocale(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onOpen(SQLiteDatabase db)
    {
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Existing rows and columns are left untouched on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.i("__________UPDATE DATABACSE OLD/NEW_", oldVersion + "/" + newVersion);
    }
}
