/*
 * Test-side helpers that move through the app by its own navigation. startServer serves the
 * station files. launch resolves the launcher intent to a class and builds that activity. follow
 * and next poll an activity's shadow for the intent it fired, and follow then starts that intent.
 * Every wait goes through waitFor, which advances the main looper in 20 ms steps and checks a
 * condition between steps, so that downloads and player threads get real time to finish.
 */
package com.lanvadex.internetRadio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stations.StationServer;

/**
 * The host's part, shared by the start and the tests: brings up the station server stand-in,
 * starts the launcher activity, and follows the activities that the app itself starts.
 */
public class AppRun {

    public static void startServer() throws IOException {
        // Both the port and the folder are fixed. The folder path is relative, so it resolves
        // against the working directory, and runs must start where stubs/ lies.
        StationServer.start(80, new File("stubs/server/stations"));
    }

    /** Runs the main looper, its clock following the real one, until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The 15000 ms deadline is wall-clock time, not looper time, because what the tests wait
        // on (downloads, stream threads) runs on real threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling 20 ms of looper time first runs every posted message and delayed task that is
            // now due, so a condition set by a handler can already hold on the first pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that becomes true in
            // the last round still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The 20 ms of real sleep keeps looper time roughly in step with the wall clock: a
                // 2000 ms wait takes about 100 rounds and advances the looper about 2 s.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The manifest's MAIN/LAUNCHER activity, started as the launcher starts it. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager gives the manifest's MAIN/LAUNCHER entry. Without one the intent is
        // null and start fails on getComponent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** Waits until the activity starts another one, then starts that one. */
    public static ActivityController<? extends Activity> follow(Activity from) throws ClassNotFoundException {
        return start(next(from));
    }

    /** The intent of the next activity that this one starts, once it starts one. */
    public static Intent next(Activity from) {
        // The one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so each started intent is handed
        // out once, and polling stops at the first non-null one.
        waitFor(from.getClass().getSimpleName() + " to start an activity",
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so the intent must be explicit; an implicit
        // intent has no component and fails here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already resumed and laid out.
        return Robolectric.buildActivity(type, intent).setup();
    }
}
