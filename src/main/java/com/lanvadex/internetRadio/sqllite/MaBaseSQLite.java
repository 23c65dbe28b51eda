/*
 * Creates the app's SQLite schema: a radio table refilled from the server and a favourites table
 * of station ids. SQLiteOpenHelper calls onCreate only when the database file does not exist yet,
 * so both tables are made together on first open.
 */
package com.lanvadex.internetRadio.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MaBaseSQLite extends SQLiteOpenHelper {

    private static final String TABLE_RADIO = "table_radio";
    private static final String COL_ID = "ID";
    private static final String COL_NOM = "NOM";
    private static final String COL_CATEGORIE = "CATEGORIE";
    private static final String COL_GENRE = "GENRE";
    private static final String COL_WEB = "WEB";
    private static final String COL_PAYS = "PAYS";
    private static final String COL_IMAGE = "IMAGE";
    private static final String COL_STREAM_URL = "STREAM_URL";
    private static final String COL_ID_RADIO = "ID_RADIO";

    /**
     * Column order matters: RadioBDD reads rows by index, 1 for ID_RADIO through 8 for STREAM_URL,
     * with 0 the auto-increment ID.
     */
    private static final String CREATE_BDD = "CREATE TABLE " + TABLE_RADIO + " ("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_ID_RADIO + " INTEGER, " + COL_NOM + " TEXT, " + COL_CATEGORIE + " TEXT, "
            + COL_GENRE + " TEXT, " + COL_WEB + " TEXT, " + COL_PAYS + " TEXT, " + COL_IMAGE + " TEXT, " + COL_STREAM_URL + " TEXT "
            + ");";

    /**
     * Favourites keep only the station id_radio, not a row reference, so they survive the radio
     * table being emptied and refilled.
     */
    private static final String CREATE_BDD_FAVORIS = "CREATE TABLE IF NOT EXISTS table_favoris ("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "id_radio INTEGER" + ");";
    private Context context;

    public MaBaseSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public void onCreate(SQLiteDatabase db) {
        Log.e("Création", " nouvelle BD");
        db.execSQL(CREATE_BDD);
        db.execSQL(CREATE_BDD_FAVORIS);
    }

    /**
     * With no statements here, a higher version number leaves existing tables and rows unchanged.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
