/*
 * Stores the history of connected printers in a SQLite database with one Devices table holding id,
 * name, address and connect time. A single helper is shared through getInstance, and callers open
 * and close databases from it. onCreate builds the table, and onUpgrade adds the time column to
 * older tables that lack it.
 */
package com.talnora.ralririo_bluetooth_printer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "printer.db";
    /**
     * SQLiteOpenHelper calls onUpgrade only when the stored version is lower than this value.
     */
    public static int DATABASE_VERSION = 1;


    public static final String TABLE_NAME = "Devices";

    public static final String PRINTER_ID = "id";
    public static final String PRINTER_NAME = "name";
    public static final String PRINTER_ADDRESS = "address";
    /**
     * The createtime column holds milliseconds from getContentValues, refreshed on each connect,
     * and the history is ordered by it.
     */
    public static final String CONNECT_TIME = "createtime";
    /**
     * IF NOT EXISTS lets this statement run against a database that already has the table.
     */
    private String sql_create_table = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + PRINTER_ID + " integer primary key autoincrement," + PRINTER_NAME + " varchar(60)," + PRINTER_ADDRESS + " varchar(60)," + CONNECT_TIME + " TimeStamp NOT NULL)";

    private static MySQLiteOpenHelper helper;

    /**
     * The first call's context builds the helper, and later calls return that same helper whatever
     * context they pass.
     */
    public static MySQLiteOpenHelper getInstance(Context context) {
        if (helper == null) {
            helper = new MySQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        return helper;
    }

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(sql_create_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                // A version-1 table made by onCreate already has createtime; an older one lacks it,
                // and its rows get 0. SQLite adds a NOT NULL column only with a default.
                Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME + " LIMIT 0", null);
                // LIMIT 0 reads the column names without fetching any rows.
                boolean hasTime = cursor.getColumnIndex(CONNECT_TIME) >= 0;
                cursor.close();
                if (!hasTime) {
                    sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CONNECT_TIME + " TimeStamp NOT NULL DEFAULT 0");
                }
        }
    }
}
