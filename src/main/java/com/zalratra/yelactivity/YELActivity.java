/*
 * Base activity that subclasses extend to get ads, analytics and rate-us helpers. The StartApp ad,
 * the analytics wrapper and the YELLibMyApps helper sit in static fields, so the first activity
 * that needs each one creates it and every later YELActivity reuses it. onCreate initializes the
 * StartApp SDK once. onResume and onPause forward lifecycle events to the shared ad, and onResume
 * also loads a banner into any view with id adView.
 */
package com.zalratra.yelactivity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.zalratra.yellibmyapps.YELLibMyApps;

public class YELActivity extends ActionBarActivity {

    /**
     * Created by the first activity that runs initialize and kept for the rest of the process;
     * while it is null, the SDK counts as not yet initialized.
     */
    private static StartAppAd mStartAppAd;
    private static YELLibAnalytics mAnalytics;
    private static YELLibMyApps mMyApps;
    private AdView mAdView;
    static AdRequest mAdRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }


    @Override
    public void onResume() {
        super.onResume();

        mStartAppAd.onResume();


        // Layouts without an adView get null here and skip the banner. The one static request is
        // built on the first resume that finds a banner and is reused after that.
        mAdView = (AdView) findViewById(R.id.adView);
        if (mAdView != null) {
            if (mAdRequest == null)
                mAdRequest = new AdRequest.Builder().build();
            mAdView.loadAd(mAdRequest);
        }


    }


    @Override
    public void onPause() {
        super.onPause();
        mStartAppAd.onPause();
    }


    private void initialize() {
        if (mStartAppAd == null) {
            mStartAppAd = new StartAppAd(this);
            StartAppSDK.init(this, getResources().getString(R.string.startAppId), showAdsOnResume);

        }
    }


    /**
     * Read only when the SDK is first initialized, so changing it afterwards has no effect.
     */
    public boolean showAdsOnResume = false;


    public void showInterstitial(AdDisplayListener adDisplayListener) {
        // Loading right after showing prepares the next interstitial for the following call.
        mStartAppAd.showAd(adDisplayListener);
        mStartAppAd.loadAd();
    }


    /* Return an instance of YELLibAnalytics */
    public YELLibAnalytics getAnalytics() {
        if (mAnalytics == null)
            mAnalytics = new YELLibAnalytics(this, getResources().getString(R.string.analyticsID));
        return mAnalytics;
    }


    /* Return an instance of YELLibMyApps */
    private YELLibMyApps getMyApps() {
        if (mMyApps == null)
            mMyApps = new YELLibMyApps(this);
        return mMyApps;
    }


    public void showMyApps() {
        getMyApps().showMyApps();
    }


    /* Reset Rate Us LaunchCount */
    public void resetRateUsLaunchCount() {
        getMyApps().resetRateUsLaunchCount();
    }


    /* Donot show RateUs again */
    public void setDontShowRateUs(boolean value) {
        getMyApps().setDontShowRateUs(value);
    }


    /* Open Rate Us Immediately */
    public void showRateUs(String pPackageName, String pAlerText) {
        getMyApps().showRateUs(pPackageName, pAlerText);
    }


    /*
     * When launching application, this will check for launch count, so that
	 * it can be ask for rateus after certain launches
	 */
    public void showRateUsReminder(final String AppName, final String AppPackage, YELLibMyApps.OnRateUsReminderResponse listener) {
        getMyApps().showRateUsReminder(AppName, AppPackage, listener);
    }
}
