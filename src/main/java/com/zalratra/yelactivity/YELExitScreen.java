/*
 * Exit confirmation screen that YELLauncherActivity opens for result. Yes logs an event and shows
 * a StartApp interstitial, and the screen closes only once that ad is hidden or fails to show. Not
 * now logs an event and closes at once.
 */
package com.zalratra.yelactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;

public class YELExitScreen extends YELActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yelexit_screen);

        // Set before any button is pressed, so every way out, including the back key, reports
        // RESULT_OK, and the launcher then finishes as well.
        setResult(RESULT_OK, new Intent());
        // This runs this class's own private initialize. YELActivity's private initialize is not
        // overridden and already ran inside super.onCreate.
        initialize();
    }


    private void initialize() {
        /* Hide Action Bar */
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.hide();


        Button btnYes = (Button) findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnalytics().trackEvent("Thank you", "YES", "Clicked");
                // adDisplayed and adClicked do not finish, so the screen stays under the ad until
                // one of the two closing callbacks fires.
                showInterstitial(new AdDisplayListener() {

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        getAnalytics().trackEvent("StartApp Ad", "Interstitial", "Not Displayed");
                        finish();
                    }

                    @Override
                    public void adHidden(Ad ad) {
                        finish();
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                    }

                    @Override
                    public void adClicked(Ad ad) {
                        getAnalytics().trackEvent("StartApp Ad", "Interstitial", "Clicked");
                    }
                });
            }
        });




        Button btnNotNow = (Button)findViewById(R.id.btnNotNow);
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnalytics().trackEvent("Thank you", "NO", "Clicked");
                finish();
            }
        });

    }
}
