/*
 * Stand-in for the StartApp ad service's interstitial ad, which this build can't have. An ad
 * service is not rebuilt: it shows no ad, and only logs each showAd call under the tag
 * "StartAppAd".
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public void showAd() {
        Log.i("StartAppAd", "showAd: no ad (stand-in)");
    }

    /**
     * Does nothing here, whereas the StartApp SDK's loadAd fetches an ad.
     */
    public void loadAd() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onBackPressed() {
    }
}
