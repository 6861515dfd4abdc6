package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics, which can't be had here: it hands out trackers that keep their hits. */
public class GoogleAnalytics {
    private static GoogleAnalytics mInstance;

    public static GoogleAnalytics getInstance(Context context) {
        if (mInstance == null)
            mInstance = new GoogleAnalytics();
        return mInstance;
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public void setDryRun(boolean dryRun) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
