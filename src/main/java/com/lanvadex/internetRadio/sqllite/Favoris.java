/*
 * Holds one favourites row: its own primary key and the id_radio of the station marked as
 * favourite.
 */
package com.lanvadex.internetRadio.sqllite;

public class Favoris {

    private int id;
    private int id_radio;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_radio() {
        return id_radio;
    }

    public void setId_radio(int id_radio) {
        this.id_radio = id_radio;
    }
}
