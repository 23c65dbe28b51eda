/*
 * A TabLayout with no behaviour of its own; its single two-argument constructor is the one that
 * layout inflation calls.
 */
package com.lanvadex.internetRadio.general;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The category tabs of layout main (tab_layout).
 */
public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
