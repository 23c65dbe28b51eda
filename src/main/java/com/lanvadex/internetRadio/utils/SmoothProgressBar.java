/*
 * A ProgressBar whose only addition, progressiveStart, switches it to indeterminate mode;
 * SplashTest checks that flag to tell that Splash started it.
 */
package com.lanvadex.internetRadio.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The splash screen's progress bar: it stands still until progressiveStart() sets it running.
 */
public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void progressiveStart() {
        setIndeterminate(true);
    }
}
