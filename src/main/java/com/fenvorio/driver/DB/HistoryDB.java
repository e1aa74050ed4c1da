/*
 * Manages the local SQLite database "HistoryDB", which holds two order tables, through static
 * state shared by all instances. The constructor stores the context and creates the
 * SQLiteOpenHelper once; open() uses that helper, so a HistoryDB must be constructed before the
 * first open(). open() puts a writable database into the public static db field, and close()
 * closes it through the helper. The schema is built on first open, and any version change drops
 * and recreates both tables, so all stored rows are lost.
 */
package com.fenvorio.driver.DB;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HistoryDB {
    public static final String TABLE_HISTORY = "history_table";
    public static final String TABLE_FUTURE = "future_table";
    /**
     * Usable only between open() and close(); close() does not reset this field.
     */
    public static SQLiteDatabase db;
    private static DatabaseHelper DBHelper;
    private static Context context;
    private static final String TAG = "HistoryDB";
    /**
     * Refers to the most recently constructed instance.
     */
    static HistoryDB _this;

    /**
     * The quoted place names are read as column names, since SQLite takes a single-quoted string
     * as an identifier where a column name is expected. Coordinates here are integers and must not
     * be null, while future_table stores them as doubles.
     */
    private final static String HISTORY_TABLE_SQL = "create table history_table (id integer primary key,"
            + "driver_id integer,"
            + "'from_place' text,'to_place' text,ordertime text,sname text,fname text,cphone text,canceled integer not null,from_x integer not null,from_y integer not null,to_x integer not null,to_y integer not null"
            + ");";

    private final static String FUTURE_TABLE_SQL = "create table future_table (id integer primary key,"
            + "driver_id integer,"
            + "'from_place' text,'to_place' text,from_x double not null,from_y double not null,to_x double not null,to_y double not null,"
            + "is_preorder integer," +
            "ordertime long," +
            "cost double," +
            "order_state integer," +
            "arr_time integer," +
            "client_id integer," +
            "fname text,sname text,phone text,cash_type integer," +
            "distance text," +
            "flight_number text,flight_type text,cartype text,pass text,baby_seats text,luggage text,comments text);";

    private static final String DATABASE_NAME = "HistoryDB";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops both tables.
     */
    private static final int DATABASE_VERSION = 1;

    public HistoryDB(Context ctx) {
        _this = this;
        context = ctx;
        // The helper is created only once, so later instances update the static context but keep
        // the first helper.
        if (DBHelper == null)
            DBHelper = new DatabaseHelper(context);
    }

    public static void open() throws SQLException {
        if (DBHelper == null)
            DBHelper = new DatabaseHelper(context);
        // getWritableDatabase creates the file and calls onCreate on first use, and throws if the
        // database cannot be opened.
        db = DBHelper.getWritableDatabase();
    }

    public static void close() {
        if (DBHelper != null)
            DBHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(HISTORY_TABLE_SQL);
            db.execSQL(FUTURE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS history_table;");
            db.execSQL("DROP TABLE IF EXISTS future_table;");
            // Recreates both tables empty after they are dropped.
            onCreate(db);
        }
    }
}
