/*
 * Launcher base class that runs the app's startup and exit flow. It opens YELSplashScreen for
 * result, then shows an AdMob interstitial if one has loaded. It calls onAppStart either when that
 * ad closes or at once when none is ready. A back press within two seconds of the previous one
 * opens YELExitScreen, and that screen's OK result finishes this activity. The interstitial is
 * built in onCreate from resource IDs and preloaded, so it can be ready by the time the splash
 * ends.
 */
package com.zalratra.yelactivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class YELLauncherActivity extends YELActivity {

    /**
     * Request codes that tell onActivityResult which child screen returned; 763 and 764 only need
     * to differ.
     */
    static final int RESULT_SPLASHSCREEN = 763;
    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
     * the toast.
     */
    long mBackPressed;
    InterstitialAd mInterstitialAd;
    CAdmob mAdmob;
    static final int RESULT_SPONSORSCREEN = 764;
    Bundle mSavedInstanceState;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSavedInstanceState = savedInstanceState;

        mAdmob = new CAdmob(getResources().getString(R.string.testDeviceID), getResources().getString(R.string.interstitialID), getResources().getString(R.string.bannerID));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(mAdmob.interstitialID);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // The shown ad is closed, so the next one is preloaded and the app starts.
                requestNewInterstitial();
                onAppStart();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Nothing is requested again. With no ad loaded, showInterstitial starts the app
                // once the splash ends.
            }
        });

        requestNewInterstitial();


        // A recreated activity has saved state and skips the splash, so this path does not lead to
        // onAppStart.
        if (savedInstanceState == null) {

            Intent intent = new Intent(YELLauncherActivity.this, YELSplashScreen.class);
            startActivityForResult(intent, RESULT_SPLASHSCREEN);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored; both child screens set RESULT_OK before they
        // finish.
        if (resultCode == RESULT_OK) {

            if (requestCode == RESULT_SPLASHSCREEN) {
                showInterstitial();
            } else if (requestCode == RESULT_SPONSORSCREEN) {
                finish();
            }


        }
    }


    /* ExitScreen */
    public void exit() {
        final Intent intent = new Intent(YELLauncherActivity.this, YELExitScreen.class);
        startActivityForResult(intent, RESULT_SPONSORSCREEN);
    }


    /* Ask for exit */
    @Override
    public void onBackPressed() {
        // Example: presses at 10000 and 11500 ms open the exit screen, since 12000 > 11500, but a
        // press at 12500 after one at 10000 only shows the toast. Every press resets the
        // timestamp.
        if (mBackPressed + 2000 > System.currentTimeMillis()) {
            final Intent intent = new Intent(YELLauncherActivity.this, YELExitScreen.class);
            startActivityForResult(intent, RESULT_SPONSORSCREEN);

        } else {
            Toast.makeText(this, "Please press back again to exit!", Toast.LENGTH_SHORT).show();
        }

        mBackPressed = System.currentTimeMillis();
    }


    /* Called after the splash screen and interstitial; override to start the application */
    public void onAppStart() {
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(mAdmob.testDeviceID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    public void showInterstitial() {
        // When the ad is shown, onAppStart waits for onAdClosed, and a new ad is requested at once
        // for later calls.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            requestNewInterstitial();
        } else {
            onAppStart();
        }
    }


    public static class CAdmob {
        public String testDeviceID = "";
        public String interstitialID = "";
        public String bannerID = "";

        public CAdmob(String testDeviceID, String interstitialID, String bannerID) {
            this.testDeviceID = testDeviceID;
            this.interstitialID = interstitialID;
            this.bannerID = bannerID;
        }
    }
}
