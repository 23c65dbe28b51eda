/*
 * Drives the app end to end with the same AppRun calls the tests use. Each activity is rendered
 * into a bitmap with native graphics on a 360x640 dp xhdpi screen and written out as a PNG. The
 * loop stops at the first activity whose simple name is Main.
 */
package com.lanvadex.internetRadio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start on this machine, not a test: brings up the station server stand-in, starts the
 * launcher activity under Robolectric and follows the activities that the app starts until Main
 * shows, leaving a PNG of each screen in target/screens. Run:
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void run() throws Exception {
        AppRun.startServer();
        Activity activity = AppRun.launch().get();
        picture(activity);
        // If the app never reaches an activity named Main, follow fails after waitFor's 15 s
        // instead of looping forever.
        while (!activity.getClass().getSimpleName().equals("Main")) {
            activity = AppRun.follow(activity).get();
            // Two seconds of settling let image downloads and layout finish before the picture is
            // taken. The deadline is real time because waitFor idles the looper alongside it.
            long shown = System.currentTimeMillis() + 2000;
            AppRun.waitFor("the screen to settle", () -> System.currentTimeMillis() > shown);
            picture(activity);
        }
    }

    private static void picture(Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view's laid-out size sets the bitmap size, so the activity must already be
        // drawn; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // mkdirs creates target/screens on first use. Files are named after the activity, so a
        // later run overwrites them.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
