/*
 * A plain data holder for one station, with eight fields and a getter and setter for each. No
 * setter checks its value, so any text field stays null, and id_radio stays 0, until it is set.
 * RadioBDDTest fills every field and reads each one back from the store. SplashTest reads id_radio
 * and stream_url after the app's download has replaced the stored list.
 */
package com.lanvadex.internetRadio.entity;

import java.io.Serializable;

/**
 * One station, as the server sends it and as table_radio stores it.
 */
public class Radio implements Serializable {

    /**
     * id_radio is the key by which the store finds a station (getRadioById), and favourites are
     * recorded by this number alone (insertFavoris takes an int).
     */
    private int id_radio;
    private String nom;
    /**
     * categorie is plain text that getListeRadiosByCategorie matches against, so stations are
     * grouped by their category's name.
     */
    private String categorie;
    private String genre;
    private String image;
    private String pays;
    private String web;
    private String stream_url;

    public int getId_radio() {
        return id_radio;
    }

    public void setId_radio(int id_radio) {
        this.id_radio = id_radio;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getCategorie() {
        return categorie;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPays() {
        return pays;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getStream_url() {
        return stream_url;
    }

    public void setStream_url(String stream_url) {
        this.stream_url = stream_url;
    }
}
