/*
 * Tests the app's start and exit: the splash timer, the main screen's settings summary and
 * tutorial dialog, the exit screen reached from Home or a double back press, and the analytics
 * hits these send. Each test calls start() to launch main, and calling it again relaunches, so the
 * tests can see whether the tutorial is asked again. exitThrough clears the recorded tracker hits
 * before the exit button is pressed, so hasEvent sees only hits from that click onward.
 */
package com.zalratra.makeuptransformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.zalratra.yelactivity.YELExitScreen;
import com.zalratra.yelactivity.YELLibAnalytics;
import com.zalratra.yelactivity.YELSplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class StartExitTest extends AppTest {

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void splashShowsNameAndVersionForFiveSeconds() {
        Activity splash = Robolectric.buildActivity(YELSplashScreen.class).setup().get();
        assertEquals("Makeup Transformation", text(splash, R.id.tvAppName));
        assertEquals("Ver 1.0", text(splash, R.id.tvVersion));
        // After 4900 ms the splash is still open; 100 ms more reaches the 5000 ms at which it
        // finishes with RESULT_OK.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }

    @Test
    public void startShowsFramesSummaryAndTutorial() {
        start();
        for (int id : FRAMES)
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        assertEquals("Max Width: 640px", text(main, R.id.tvWidth));
        assertEquals("Max Height: 480px", text(main, R.id.tvHeight));
        assertEquals("Delay: 1000 ms", text(main, R.id.tvDelay));
        assertEquals("Repeat: Forever", text(main, R.id.tvLoop));
        // A fresh start shows the default settings, with a loop of 0 shown as "Forever".
        assertEquals("Quality: 50", text(main, R.id.tvQuality));
        AlertDialog tutorial = dialog();
        assertTrue(tutorial.isShowing());
        assertEquals("Not now", tutorial.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Not now: asked again on the next start.
        press(DialogInterface.BUTTON_POSITIVE);
        start();
        AlertDialog again = dialog();
        // A new, showing dialog proves the tutorial was asked again.
        assertTrue(again != tutorial && again.isShowing());

        // Watch Video opens the video and asks no more.
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.youtube.com/watch?v=teV7J5SXRBA", video.getDataString());
        start();
        // The latest dialog is still the old one, so this start showed no tutorial.
        assertSame(again, dialog());
    }

    @Test
    public void noNeedAsksNoMore() {
        start();
        AlertDialog tutorial = dialog();
        press(DialogInterface.BUTTON_NEGATIVE);
        start();
        assertSame(tutorial, dialog());
    }

    /** The exit screen that the main screen asked for, closed through the button. */
    private void exitThrough(int button) {
        ShadowActivity.IntentForResult request = nextForResult(main);
        assertEquals(YELExitScreen.class.getName(), request.intent.getComponent().getClassName());
        Activity exit = Robolectric.buildActivity(YELExitScreen.class, request.intent).setup().get();
        // Hits from opening the exit screen are dropped, so the checks below see only the click
        // and what follows.
        tracker().hits.clear();
        exit.findViewById(button).performClick();
        assertTrue(exit.isFinishing());
        // Handing the exit screen's result back is what makes main finish.
        shadowOf(main).receiveResult(request.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        assertTrue(main.isFinishing());
    }

    private Tracker tracker() {
        return main.getAnalytics().getTracker();
    }

    private static boolean hasEvent(List<Map<String, String>> hits, String screen, String category, String action) {
        // A hit matches only if it is an event whose screen, category and action are all equal to
        // those given.
        for (Map<String, String> hit : hits)
            if ("event".equals(hit.get("type")) && screen.equals(hit.get("screen")) && category.equals(hit.get("category")) && action.equals(hit.get("action")))
                return true;
        return false;
    }

    @Test
    public void homeOpensExitScreenAndYesClosesAppWithEvents() {
        start();
        shadowOf(main).clickMenuItem(android.R.id.home);
        exitThrough(R.id.btnYes);
        assertTrue(hasEvent(tracker().hits, "Thank you", "YES", "Clicked"));
        // The Yes path also records that the interstitial was not displayed.
        assertTrue(hasEvent(tracker().hits, "StartApp Ad", "Interstitial", "Not Displayed"));
    }

    @Test
    public void backTwiceWithinTwoSecondsOpensExitScreenAndNotNowClosesApp() {
        start();
        main.onBackPressed();
        assertEquals("Please press back again to exit!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // 2.5 s pass before the next press.
        ReflectionHelpers.setField(main, "mBackPressed", System.currentTimeMillis() - 2500);
        main.onBackPressed();
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        exitThrough(R.id.btnNotNow);
        assertTrue(hasEvent(tracker().hits, "Thank you", "NO", "Clicked"));
        // Not now records no interstitial event.
        assertFalse(hasEvent(tracker().hits, "StartApp Ad", "Interstitial", "Not Displayed"));
    }

    @Test
    public void trackScreenSendsScreenViewUnderItsName() {
        start();
        YELLibAnalytics analytics = main.getAnalytics();
        tracker().hits.clear();
        analytics.trackScreen("Resume Screen");
        // The newest hit is the last one in the list.
        Map<String, String> hit = tracker().hits.get(tracker().hits.size() - 1);
        assertEquals("screenview", hit.get("type"));
        assertEquals("Resume Screen", hit.get("screen"));
        analytics.trackEvent("Share", "Button", "Clicked", "Shared on LinkedIn");
        hit = tracker().hits.get(tracker().hits.size() - 1);
        assertEquals("Shared on LinkedIn", hit.get("label"));
        // trackEvent's first argument is recorded as the hit's screen.
        assertEquals("Share", hit.get("screen"));
    }
}
