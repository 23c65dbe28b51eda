/*
 * Robolectric tests of the launcher screen's three outcomes: online with a station list, online
 * with an answer that has no stations, and offline. Each test seeds or inspects the same RadioBDD
 * store that the app uses. Each reads the intent that Splash fires for Main instead of starting
 * Main. The online cases need the station server, whose static fields radiosReply and insertPosts
 * let a test change the station answer and count the posts the app sends.
 */
package com.lanvadex.internetRadio.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.allstarradio.R;
import com.lanvadex.internetRadio.AppRun;
import com.lanvadex.internetRadio.entity.Categorie;
import com.lanvadex.internetRadio.entity.Radio;
import com.lanvadex.internetRadio.general.Main;
import com.lanvadex.internetRadio.sqllite.RadioBDD;
import com.lanvadex.internetRadio.utils.SmoothProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stations.StationServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** A station left by an earlier start, that a new list replaces. */
    private static RadioBDD storeStation99() {
        // Opens and closes its own connection, so the app later finds this station already stored.
        // The caller reopens the returned object to read what the app left behind.
        RadioBDD bdd = new RadioBDD(RuntimeEnvironment.getApplication());
        bdd.open();
        Radio old = new Radio();
        // Id 99 with category Gone is not in the server's list, so whether it survives shows
        // whether the app cleared the table.
        old.setId_radio(99);
        old.setCategorie("Gone");
        bdd.insertRadio(old);
        bdd.close();
        return bdd;
    }

    @Test
    public void onlineStartReplacesTheStationsAndOpensMainWithTheCategories() throws Exception {
        AppRun.startServer();
        RadioBDD bdd = storeStation99();
        // The post count is read before the launch because the counter lives on across tests;
        // exactly one more post is expected.
        int inserts = StationServer.insertPosts.get();

        Splash splash = (Splash) AppRun.launch().get();
        // The bar is already indeterminate when setup() returns, so Splash starts it during its
        // own start-up.
        assertTrue(((SmoothProgressBar) splash.findViewById(R.id.google_now)).isIndeterminate());
        // Splash must fire the intent for Main by itself within waitFor's 15 s; the test never
        // starts Main.
        Intent next = AppRun.next(splash);

        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        List<String> names = new ArrayList<>();
        // The categories come as a serializable list stored under liste_categories inside a Bundle
        // extra of the same name; the cast is unchecked.
        for (Categorie c : (List<Categorie>) next.getBundleExtra("liste_categories").getSerializable("liste_categories")) {
            names.add(c.getNom());
        }
        assertEquals(List.of("Pop", "Rock", "Jazz", "News", "Favorite"), names);
        bdd.open();
        List<Integer> ids = new ArrayList<>();
        for (Radio r : bdd.getListeRadios()) {
            ids.add(r.getId_radio());
        }
        // Station 99 is gone and ids 1 to 6 are listed in order, so the downloaded list replaced
        // the table.
        assertEquals(List.of(1, 2, 3, 4, 5, 6), ids);
        assertEquals("http://stations.example/stream/3", bdd.getRadioById(3).getStream_url());
        bdd.close();
        assertEquals(inserts + 1, StationServer.insertPosts.get());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anAnswerWithoutStationsKeepsTheStoredOnesAndStillOpensMain() throws Exception {
        AppRun.startServer();
        RadioBDD bdd = storeStation99();

        // This answer carries only an error and no stations. The finally block restores null so
        // that later tests get the normal list.
        StationServer.radiosReply = "{\"error\":\"busy\"}";
        try {
            Splash splash = (Splash) AppRun.launch().get();
            assertEquals(Main.class.getName(), AppRun.next(splash).getComponent().getClassName());
        } finally {
            StationServer.radiosReply = null;
        }
        bdd.open();
        List<Radio> kept = bdd.getListeRadios();
        // Only station 99 is left, so the store was not cleared for an answer without stations.
        assertEquals(1, kept.size());
        assertEquals(99, kept.get(0).getId_radio());
        bdd.close();
    }

    @Test
    public void offlineStartShowsTheMessageAndClosesAfterThreeSeconds() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the device report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        Splash splash = (Splash) AppRun.launch().get();

        assertEquals(View.GONE, splash.findViewById(R.id.imageView).getVisibility());
        assertEquals("Please check your internet connection",
                ((TextView) splash.findViewById(R.id.textView11)).getText().toString());
        // These steps advance looper time only. Splash is still open at 2.9 s and has finished at
        // 3.1 s, so it closes after about 3 s without starting any activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
