/*
 * Robolectric tests of RadioBDD's station and favourite tables. Every test opens the store before
 * it runs and closes it afterwards. One test covers stations: insert, list in insertion order,
 * filter by category, find by id and clear. The other covers favourites, which are kept by station
 * id alone.
 */
package com.lanvadex.internetRadio.sqllite;

import static org.junit.Assert.*;

import com.lanvadex.internetRadio.entity.Radio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioBDDTest {

    private RadioBDD bdd;

    @Before
    public void open() {
        bdd = new RadioBDD(RuntimeEnvironment.getApplication());
        bdd.open();
    }

    @After
    public void close() {
        bdd.close();
    }

    /**
     * Every text field carries the id as a suffix, so a read-back shows which row and which column
     * came back.
     */
    private static Radio radio(int id, String categorie) {
        Radio r = new Radio();
        r.setId_radio(id);
        r.setNom("nom" + id);
        r.setCategorie(categorie);
        r.setGenre("genre" + id);
        r.setImage("image" + id);
        r.setPays("pays" + id);
        r.setWeb("web" + id);
        r.setStream_url("stream" + id);
        return r;
    }

    private static List<Integer> ids(List<Radio> radios) {
        List<Integer> ids = new ArrayList<>();
        for (Radio r : radios) {
            ids.add(r.getId_radio());
        }
        return ids;
    }

    @Test
    public void radiosAreInsertedListedFoundAndRemoved() {
        bdd.insertRadio(radio(1, "Pop"));
        bdd.insertRadio(radio(2, "Rock"));
        bdd.insertRadio(radio(3, "Pop"));

        assertEquals(List.of(1, 2, 3), ids(bdd.getListeRadios()));
        assertEquals(List.of(1, 3), ids(bdd.getListeRadiosByCategorie("Pop")));
        Radio r = bdd.getRadioById(2);
        assertEquals(List.of("nom2", "Rock", "genre2", "image2", "pays2", "web2", "stream2"),
                List.of(r.getNom(), r.getCategorie(), r.getGenre(), r.getImage(), r.getPays(), r.getWeb(), r.getStream_url()));
        // An id that was never inserted gives null.
        assertNull(bdd.getRadioById(9));

        bdd.insertFavoris(2);
        // removeDbRadio empties the station list only. Favourite 2 survives even though its
        // station is gone.
        bdd.removeDbRadio();
        assertTrue(bdd.getListeRadios().isEmpty());
        assertTrue(bdd.favorisExist(2));
    }

    @Test
    public void favouritesAreInsertedCheckedRemovedAndListedInTheOrderAdded() {
        bdd.insertFavoris(3);
        bdd.insertFavoris(1);

        assertTrue(bdd.favorisExist(3));
        assertFalse(bdd.favorisExist(2));
        List<Integer> ids = new ArrayList<>();
        for (Favoris f : bdd.getListFavoris()) {
            ids.add(f.getId_radio());
        }
        // Favourites come back in the order they were added, 3 before 1, not sorted by id.
        assertEquals(List.of(3, 1), ids);

        // It returns 1 when it removes the one favourite with that id.
        assertEquals(1, bdd.removeFavorisById(3));
        assertFalse(bdd.favorisExist(3));
        assertEquals(1, bdd.getListFavoris().size());
    }
}
