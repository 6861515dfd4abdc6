package com.startapp.android.publish;

import android.content.Context;

/** Stand-in for the StartApp interstitial: no ad is ever shown, and showAd says so. */
public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public boolean showAd(AdDisplayListener listener) {
        listener.adNotDisplayed(new Ad());
        return false;
    }

    public void loadAd() {
    }
}
