/*
 * Stand-in for the StartApp ad service's SDK, which this build can't have. An ad service is not
 * rebuilt: init does nothing and no ad is ever shown.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
