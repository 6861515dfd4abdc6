/*
 * Splash screen that YELLauncherActivity opens for result. It shows the app name and version and
 * holds the current orientation. After a five-second countdown it returns RESULT_OK and closes,
 * which the launcher takes as the cue to show its interstitial.
 */
package com.zalratra.yelactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.TextView;

public class YELSplashScreen extends Activity {

    CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yelsplash_screen);
        initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed before the countdown ends keeps no timer running.
        mCountDownTimer.cancel();
    }


    /**
     * Locks screen rotation to the current orientation
     */
    private void lockScreenRotation(Context context) {
        // Stop screen rotation
        switch (context.getResources().getConfiguration().orientation) {
            // Portrait and landscape are pinned to the matching fixed orientation; undefined or
            // any other value leaves the request unchanged.
            case Configuration.ORIENTATION_PORTRAIT:
                ((Activity) context).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ((Activity) context).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_UNDEFINED:
        }
    }


    /**
     * Unlocks screen rotation
     */
    private void unlockScreenRotation(Context context) {
        ((Activity) context).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }


    private void initialize() {
        // Locked first, before the timer starts, so the screen keeps its orientation for the whole
        // countdown.
        lockScreenRotation(this);

        TextView tvAppName = (TextView) findViewById(R.id.tvAppName);
        tvAppName.setText(getResources().getString(R.string.app_name));


        /* Show the version name */
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        /* Get application version information */
        PackageInfo pInfo = null;
        try {
            // Flags 0 asks only for basic package data, which is enough for versionName.
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        tvVersion.setText("Ver " + pInfo.versionName);


        /* CountDonwTimer */
        mCountDownTimer = new CountDownTimer(5000, 1000) {

            // The timer runs 5000 ms with 1000 ms ticks. The ticks do nothing; only onFinish acts.
            @Override
            public void onTick(long millisUntilFinished) {
            }


            @Override
            public void onFinish() {
                // RESULT_OK with the splash request code makes the launcher call showInterstitial.
                setResult(RESULT_OK, new Intent());
                finish();
                // Resetting to unspecified lets the system choose the orientation again.
                unlockScreenRotation(YELSplashScreen.this);
            }

        }.start();
    }
}
