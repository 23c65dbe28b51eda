/*
 * Wraps the helper's database with queries for stations and favourites. Callers create an
 * instance, call open before any other method and close when done; every method works on the
 * SQLiteDatabase that open stored. Station rows are written by column name but read back by column
 * index, so the reads depend on the column order in the table definition. Favourites store only a
 * station id_radio, which grid matches against station rows.
 */
package com.lanvadex.internetRadio.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvadex.internetRadio.entity.Radio;

import java.util.ArrayList;
import java.util.List;

public class RadioBDD {

    private static final int VERSION_BDD = 1;
    private static final String NOM_BDD = "BD1.db";
    private static final String TABLE_RADIO = "table_radio";
    private static final String COL_ID = "ID";
    /**
     * Null until open is called.
     */
    private SQLiteDatabase bdd;
    private MaBaseSQLite maBaseSQLite;

    /**
     * Builds a new helper each time; the database file is only created or opened in open.
     */
    public RadioBDD(Context context) {
        maBaseSQLite = new MaBaseSQLite(context, NOM_BDD, null, VERSION_BDD);
    }

    public void open() {
        bdd = maBaseSQLite.getWritableDatabase();
    }

    public void close() {
        bdd.close();
    }

    public SQLiteDatabase getBDD() {
        return bdd;
    }

    /**
     * Reads every matching row and returns the last one, or null when none match or on error; two
     * rows with id_radio 7 return the second. The quoted number still matches the INTEGER column
     * because SQLite applies the column's numeric affinity to the text before comparing.
     */
    public Radio getRadioById(int id_radio) {
        Radio radio = null;
        try {
            Cursor c = bdd.rawQuery("SELECT * FROM " + TABLE_RADIO + " where id_radio=  '" + id_radio + "'", null);
            if (c.moveToFirst()) {
                for (int i = 0; i < (c.getCount()); i++) {
                    radio = new Radio();
                    // Index 0 is the auto-increment ID and is skipped; WEB is 5 and PAYS 6,
                    // following the table's column order, not the order insertRadio puts them in.
                    radio.setId_radio(c.getInt(1));
                    radio.setNom(c.getString(2));
                    radio.setCategorie(c.getString(3));
                    radio.setGenre(c.getString(4));
                    radio.setWeb(c.getString(5));
                    radio.setPays(c.getString(6));
                    radio.setImage(c.getString(7));
                    radio.setStream_url(c.getString(8));
                    c.moveToNext();

                }

            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return radio;

    }

    /**
     * A null where clause deletes every row; favourites are left as they are.
     */
    public void removeDbRadio() {
        bdd.delete(TABLE_RADIO, null, null);
    }

    /**
     * Lower-case keys still reach the upper-case columns because SQLite column names are
     * case-insensitive. Returns the new row id, or -1 when the insert fails.
     */
    public long insertRadio(Radio radio) {
        ContentValues values = new ContentValues();
        values.put("id_radio", radio.getId_radio());
        values.put("nom", radio.getNom());
        values.put("categorie", radio.getCategorie());
        values.put("genre", radio.getGenre());
        values.put("pays", radio.getPays());
        values.put("web", radio.getWeb());
        values.put("image", radio.getImage());
        values.put("stream_url", radio.getStream_url());

        return bdd.insert(TABLE_RADIO, null, values);

    }

    public List<Radio> getListeRadios() {
        ArrayList<Radio> tab = new ArrayList<>();
        try {
            // No ORDER BY, so rows come in whatever order SQLite returns; an error is printed and
            // the rows gathered so far are returned.
            Cursor c = bdd.rawQuery("SELECT * FROM " + TABLE_RADIO, null);
            if (c.moveToFirst()) {
                for (int i = 0; i < (c.getCount()); i++) {
                    Radio radio = new Radio();
                    radio.setId_radio(c.getInt(1));
                    radio.setNom(c.getString(2));
                    radio.setCategorie(c.getString(3));
                    radio.setGenre(c.getString(4));
                    radio.setWeb(c.getString(5));
                    radio.setPays(c.getString(6));
                    radio.setImage(c.getString(7));
                    radio.setStream_url(c.getString(8));
                    tab.add(i, radio);

                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tab;

    }

    public List<Radio> getListeRadiosByCategorie(String categorie) {
        ArrayList<Radio> tab = new ArrayList<>();
        try {
            // The category is bound as a parameter and must match exactly, including case.
            Cursor c = bdd.rawQuery("SELECT * FROM " + TABLE_RADIO + " where categorie=  ?", new String[]{categorie});
            if (c.moveToFirst()) {
                for (int i = 0; i < (c.getCount()); i++) {
                    Radio radio = new Radio();
                    radio.setId_radio(c.getInt(1));
                    radio.setNom(c.getString(2));
                    radio.setCategorie(c.getString(3));
                    radio.setGenre(c.getString(4));
                    radio.setWeb(c.getString(5));
                    radio.setPays(c.getString(6));
                    radio.setImage(c.getString(7));
                    radio.setStream_url(c.getString(8));
                    tab.add(i, radio);

                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tab;

    }

    /**
     * No uniqueness check: adding id 4 twice stores two rows, and removeFavorisById(4) then
     * deletes both.
     */
    public long insertFavoris(int id_radio) {
        ContentValues values = new ContentValues();
        values.put("id_radio", id_radio);
        return bdd.insert("table_favoris", null, values);

    }

    /**
     * Returns how many rows were deleted, 0 when the station was not a favourite.
     */
    public int removeFavorisById(int id_radio) {

        return bdd.delete("table_favoris", "id_radio = " + id_radio, null);
    }

    /**
     * True when at least one favourite row has that id_radio.
     */
    public Boolean favorisExist(int id_radio) {
        Cursor c = bdd.rawQuery("SELECT * FROM table_favoris WHERE id_radio =  '" + id_radio + "'", null);
        if (c.getCount() == 0) {
            c.close();
            return false;
        } else {
            c.close();
            return true;
        }

    }

    public ArrayList<Favoris> getListFavoris() {
        ArrayList<Favoris> tab = new ArrayList<>();
        try {
            Cursor c = bdd.rawQuery("SELECT * FROM table_favoris", null);
            if (c.moveToFirst()) {
                for (int i = 0; i < (c.getCount()); i++) {
                    Favoris f = new Favoris();
                    // Column 0 is the favourite row ID and column 1 the station id_radio.
                    f.setId(c.getInt(0));
                    f.setId_radio(c.getInt(1));
                    tab.add(i, f);

                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tab;
    }
}
