/*
 * Robolectric tests of the station browser and player screen. Each test starts from the launcher
 * and follows Splash into Main against the local station server, so the expected names (Pop, Rock,
 * Jazz, News, Favorite and their stations) come from that server's data. The tests read Main
 * through its static views and fields and through the default preferences. They drive Main with
 * clicks, pager moves, a drag in Settings and direct listener calls. Waits on the stream or on
 * images use AppRun.waitFor, while settle() only advances looper time.
 */
package com.lanvadex.internetRadio.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvadex.allstarradio.R;
import com.lanvadex.internetRadio.AppRun;
import com.lanvadex.internetRadio.entity.Radio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Main and Settings, reached as the app reaches them: from the launcher through Splash. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * These are the drawable ids that btn_play shows. resId compares against them to tell whether
     * Main considers the stream playing.
     */
    private static final int PLAY = R.mipmap.uamp_ic_play_arrow_white_48dp;
    private static final int PAUSE = R.mipmap.uamp_ic_pause_white_48dp;

    /**
     * controller holds the Main that follow built, so leave() and the Settings tests can drive its
     * lifecycle. recreate swaps its activity, which is why a test reassigns main afterwards.
     */
    private ActivityController<? extends Activity> controller;
    private Main main;
    /**
     * Both are taken from the application, so they are the same preferences that the app writes
     * filter_categories and current to, and the same notification manager it posts through.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    private void start() throws Exception {
        AppRun.startServer();
        // launch starts Splash, and follow waits up to 15 s for the intent Splash fires. Main
        // therefore receives exactly the Bundle of categories that Splash built.
        controller = AppRun.follow(AppRun.launch().get());
        main = (Main) controller.get();
    }

    @After
    public void leave() {
        // Skips tests where start() failed, and tests that already destroyed Main themselves.
        if (main != null && !main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private static void settle() {
        // Only looper time moves here (100 ms, no real wait), so it suits UI steps but not network
        // or player threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> tabs() {
        List<String> names = new ArrayList<>();
        // tabLayout is a static field of Main, so this reads the titles in display order without
        // going through an instance.
        for (int i = 0; i < Main.tabLayout.getTabCount(); i++) {
            names.add(Main.tabLayout.getTabAt(i).getText().toString());
        }
        return names;
    }

    private static List<String> names(List<Radio> radios) {
        List<String> names = new ArrayList<>();
        for (Radio r : radios) {
            names.add(r.getNom());
        }
        return names;
    }

    private static int resId(ImageView view) {
        // The shadow records the resource id a drawable was inflated from. A drawable made any
        // other way, such as a downloaded bitmap, gives no id that matches a resource.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** True once Picasso has put a downloaded image in the view. */
    private static boolean loaded(View view) {
        // Picasso wraps a loaded bitmap in PicassoDrawable, while placeholder and error images are
        // set as plain resources, so the class tells a finished download apart. The class is
        // compared by its simple name because it is not public.
        return ((ImageView) view).getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** The pager's page at position, once shown. */
    private grid show(int position) {
        // After the pager moves and the looper settles, the page fragment exists. It is found by
        // its categorie against the name at that position in liste_categories, so the lookup
        // follows any reordering.
        main.viewPager.setCurrentItem(position);
        settle();
        String categorie = Main.liste_categories.get(position).getNom();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof grid && ((grid) f).categorie.equals(categorie)) {
                return (grid) f;
            }
        }
        // Fails when the pager has not built that page within the 100 ms settle.
        throw new AssertionError("no page " + categorie);
    }

    private void tap(int position, String nom) {
        grid page = show(position);
        // The station's index in listeChaine is used as its child index in the grid. A name that
        // is not on the page gives -1, getChildAt returns null and the click throws.
        int i = names(page.listeChaine).indexOf(nom);
        ((GridView) page.getView()).getChildAt(i).performClick();
    }

    private static void waitForPause() {
        // The pause icon on btn_play marks a started stream. The stream opens on the player's own
        // thread, so this needs waitFor's real time, not settle().
        AppRun.waitFor("the stream to start", () -> resId(Main.btn_play) == PAUSE);
    }

    private static MotionEvent touch(int action, View at) {
        // The event sits at x 10 and 5 px below the given row's top, or at y 0 of the receiving
        // view when at is null. For example, with 100 px rows, row 2 gives y 205.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, at == null ? 0 : at.getTop() + 5, 0);
    }

    @Test
    public void browseShowsATabAndAStationGridPerCategoryInStep() throws Exception {
        start();
        // With no filter_categories saved, the tabs follow the list that Splash passed, with
        // Favorite last.
        assertEquals(List.of("Pop", "Rock", "Jazz", "News", "Favorite"), tabs());

        // Selecting a tab moves the pager, and moving the pager selects the tab; both directions
        // are checked.
        Main.tabLayout.getTabAt(3).select();
        settle();
        assertEquals(3, main.viewPager.getCurrentItem());
        main.viewPager.setCurrentItem(1);
        settle();
        assertEquals(1, Main.tabLayout.getSelectedTabPosition());

        grid jazz = show(2);
        assertEquals(List.of("Jazz One", "Jazz Two"), names(jazz.listeChaine));
        GridView cells = (GridView) jazz.getView();
        // The first cell must finish a download. The second must end on the error image, following
        // the server's data for those two stations.
        AppRun.waitFor("Jazz One's image", () -> loaded(cells.getChildAt(0)));
        assertEquals(R.mipmap.error, resId((ImageView) cells.getChildAt(1)));
    }

    @Test
    public void tappingAStationPlaysItAndPostsTheNotification() throws Exception {
        start();
        tap(0, "Pop One");

        // A tap vibrates for 50 ms and fills both titles at once, before the stream starts.
        // txt_playing stays empty until metadata arrives.
        assertEquals(50, shadowOf(main.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals("Pop One", Main.txt_title_bar.getText().toString());
        assertEquals("Pop One", Main.txtTitre.getText().toString());
        assertEquals("", Main.txt_playing.getText().toString());
        // fav1 is the heart of a station that is not a favourite; fav2 appears once the station is
        // added.
        assertEquals(R.mipmap.fav1_00000, resId(Main.img_add_fav));
        waitForPause();
        assertTrue(Main.mRadioManager.isPlaying());
        AppRun.waitFor("the station's image", () -> loaded(Main.img_radio));

        // The notification is read only after both the stream start and the station image. The
        // player posts none of its own, so id 0 is Main's.
        Notification n = shadowOf(notifications).getNotification(0);
        // Applying the RemoteViews inflates the notification's layout into real views, so its text
        // can be read.
        View content = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("Now playing...Pop One", ((TextView) content.findViewById(R.id.txt_playing)).getText().toString());
        Intent back = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP with SINGLE_TOP brings back the running Main on a tap instead of stacking a
        // new one. The mask ignores any other flags on the intent.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, back.getFlags() & flags);
    }

    @Test
    public void everyFifthStationChangeShowsAnAd() throws Exception {
        start();
        // compteur is static and survives between taps, so it is zeroed first. The loop alternates
        // between two stations so that every tap changes the station. For example, taps 1 to 4
        // expect 0 StartAppAd log entries and tap 5 expects 1.
        Main.compteur = 0;
        for (int i = 1; i <= 5; i++) {
            tap(0, i % 2 == 1 ? "Pop One" : "Pop Two");
            assertEquals(i == 5 ? 1 : 0, ShadowLog.getLogsForTag("StartAppAd").size());
        }
    }

    @Test
    public void aRecreatedMainIsTheOnlyOneThatHearsThePlayer() throws Exception {
        start();
        // recreate destroys the first Main and builds a new one. If the old Main stayed registered
        // with the app-wide RadioManager, the PLAYING line would be logged twice instead of once.
        controller.recreate();
        main = (Main) controller.get();
        tap(0, "Pop One");
        waitForPause();
        // The extra settle runs any callbacks posted to the main thread before the log entries are
        // counted.
        settle();
        assertEquals(1, ShadowLog.getLogsForTag("RADIO STATE : PLAYING.").size());
    }

    @Test
    public void unreachableStreamLeavesThePlayIcon() throws Exception {
        start();
        tap(3, "News One");
        // News One's stream cannot be reached. A real second gives the player thread time to fail
        // before the test checks that nothing plays.
        long until = System.currentTimeMillis() + 1000;
        AppRun.waitFor("a second", () -> System.currentTimeMillis() > until);
        assertFalse(Main.mRadioManager.isPlaying());
        assertEquals(PLAY, resId(Main.btn_play));
        // A stream that never started leaves no notification.
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void playButtonStopsAndRestartsTheStation() throws Exception {
        start();
        tap(0, "Pop One");
        waitForPause();

        // The first click stops at once, so it is checked without waiting. The second click
        // restarts the station and must wait for the stream thread.
        Main.btn_play.performClick();
        assertFalse(Main.mRadioManager.isPlaying());
        assertEquals(PLAY, resId(Main.btn_play));

        Main.btn_play.performClick();
        waitForPause();
        assertTrue(Main.mRadioManager.isPlaying());
    }

    @Test
    public void nowPlayingShowsTheStreamTitleButNoWebAddress() throws Exception {
        start();
        tap(1, "Rock One");
        // Rock One's stream metadata carries the title Rock Song A, which Main shows.
        AppRun.waitFor("the stream's title", () -> Main.txt_playing.getText().toString().equals("Rock Song A"));

        // The listener is called directly. A StreamTitle that is a web address, and a key other
        // than StreamTitle, must both leave the shown title as it was.
        main.onMetaDataReceived("StreamTitle", "www.rockone.example");
        main.onMetaDataReceived("StreamUrl", "Other");
        assertEquals("Rock Song A", Main.txt_playing.getText().toString());
    }

    @Test
    public void heartAddsAndRemovesTheStationFromTheFavoritePage() throws Exception {
        start();
        tap(0, "Pop Two");
        // Adding a favourite swaps the heart to fav2 at once.
        Main.img_add_fav.performClick();
        assertEquals(R.mipmap.fav2_00000, resId(Main.img_add_fav));
        tap(2, "Jazz One");
        assertEquals(R.mipmap.fav1_00000, resId(Main.img_add_fav));
        Main.img_add_fav.performClick();
        // Page 4 is Favorite and lists favourites in the order they were added.
        assertEquals(List.of("Pop Two", "Jazz One"), names(show(4).listeChaine));

        // The heart toggles: clicking again removes the current station, Jazz One, and the page is
        // rebuilt without it. Pop Two stays a favourite and shows fav2 when tapped again.
        Main.img_add_fav.performClick();
        assertEquals(R.mipmap.fav1_00000, resId(Main.img_add_fav));
        assertEquals(List.of("Pop Two"), names(show(4).listeChaine));
        tap(0, "Pop Two");
        assertEquals(R.mipmap.fav2_00000, resId(Main.img_add_fav));
    }

    @Test
    public void settingsDragAndApplyReorderMainsTabs() throws Exception {
        start();
        main.findViewById(R.id.ic_menu).performClick();
        // The Settings intent is taken by hand so that Main can be paused and stopped first, as
        // when Settings covers it. The later restart and resume then run through Main's resume
        // path.
        Intent intent = AppRun.next(main);
        controller.pause().stop();
        Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
        settle();
        ListView list = settings.findViewById(R.id.listview);
        // There is one row per tab, numbered from 1, so row 4 is labelled 5, and its title takes
        // entry 4 of tab_colors.
        assertEquals(5, list.getChildCount());
        View last = list.getChildAt(4);
        assertEquals("5", ((TextView) last.findViewById(R.id.index)).getText().toString());
        assertEquals("Favorite", ((TextView) last.findViewById(R.id.title)).getText().toString());
        assertEquals(settings.getResources().getIntArray(R.array.tab_colors)[4],
                ((ColorDrawable) last.findViewById(R.id.title).getBackground()).getColor());

        // The drag starts with a DOWN on row 0's num handle, followed by MOVE and UP on the list
        // at row 2's height. Pop moves from position 0 to 2, and Rock and Jazz shift up.
        list.getChildAt(0).findViewById(R.id.num).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, null));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, list.getChildAt(2)));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, list.getChildAt(2)));
        List<String> order = List.of("Rock", "Jazz", "Pop", "News", "Favorite");
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < order.size(); i++) {
            assertEquals(order.get(i), rows.getItem(i));
        }

        // Apply saves the order as a JSON array under filter_categories and finishes Settings.
        // Main's tabs already show the new order before Main resumes.
        settings.findViewById(R.id.apply).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("[\"Rock\",\"Jazz\",\"Pop\",\"News\",\"Favorite\"]", prefs.getString("filter_categories", null));
        assertEquals(order, tabs());
        // Main was on Pop, at position 0. After resume the pager sits at 2, which is where Pop now
        // is.
        controller.restart().resume();
        settle();
        assertEquals(2, main.viewPager.getCurrentItem());
    }

    @Test
    public void settingsBackLeavesTheOrderUnsaved() throws Exception {
        start();
        main.findViewById(R.id.ic_menu).performClick();
        // Here Main is not paused, and the drag ends without an UP.
        Settings settings = Robolectric.buildActivity(Settings.class, AppRun.next(main)).setup().get();
        settle();
        ListView list = settings.findViewById(R.id.listview);
        list.getChildAt(0).findViewById(R.id.num).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, null));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, list.getChildAt(2)));

        // Back finishes Settings without writing filter_categories, so the tabs keep their first
        // order.
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
        assertNull(prefs.getString("filter_categories", null));
        assertEquals(List.of("Pop", "Rock", "Jazz", "News", "Favorite"), tabs());
    }

    @Test
    public void resumeAppliesTheSavedOrderAndReopensTheSavedTab() throws Exception {
        // This is a partial order. Jazz and Pop lead, and the categories not named keep their
        // first order after them, giving Jazz, Pop, Rock, News, Favorite. current 1 then selects
        // the second tab, now Pop. commit writes both values before start.
        prefs.edit().putString("filter_categories", "[\"Jazz\",\"Pop\"]").putInt("current", 1).commit();
        start();
        assertEquals(List.of("Jazz", "Pop", "Rock", "News", "Favorite"), tabs());
        assertEquals(1, main.viewPager.getCurrentItem());
        assertEquals(1, Main.tabLayout.getSelectedTabPosition());
        // Position 1 shows Pop's stations, so the pages move with their tabs.
        assertEquals(List.of("Pop One", "Pop Two"), names(show(1).listeChaine));
    }

    @Test
    public void backStopsTheStreamRemovesTheNotificationAndCloses() throws Exception {
        start();
        tap(0, "Pop One");
        waitForPause();
        AppRun.waitFor("the station's image", () -> loaded(Main.img_radio));
        assertNotNull(shadowOf(notifications).getNotification(0));

        // Back stops the stream, removes notification 0 and finishes Main. current is read after
        // destroy and must then be -1.
        main.onBackPressed();
        assertFalse(Main.mRadioManager.isPlaying());
        assertNull(shadowOf(notifications).getNotification(0));
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(-1, prefs.getInt("current", 0));
    }
}
