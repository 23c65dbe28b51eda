/*
 * A plain holder for one category's name. Its only state is nom, which is read and written through
 * the getter and setter, with no checks.
 */
package com.lanvadex.internetRadio.entity;

import java.io.Serializable;

/**
 * A station category. Serializable because the category list travels in a Bundle from Splash to
 * Main and from Main to Settings.
 */
public class Categorie implements Serializable {

    private String nom;

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }
}
