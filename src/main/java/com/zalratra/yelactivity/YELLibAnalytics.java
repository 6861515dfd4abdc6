package com.zalratra.yelactivity;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Wraps Google Analytics. The tracker and the instance are static, so each new wrapper replaces
 * the tracker used by all existing wrappers.
 */
public class YELLibAnalytics {

    Context mContext;
    public static Tracker mTracker;
    public static GoogleAnalytics mAnalytics;


    /**
     * Analytics constructor<br>
     * <br>
     * Usage:<br>
     * YELLibAnalytics analytics = new YELLibAnalytics(context, trackerId);<br>
     * analytics.getTracker().send(new
     * HitBuilders.ScreenViewBuilder().build());
     *
     * @param pContext             Context
     * @param pTrackerOrPropertyID Tracker or property ID
     */
    public YELLibAnalytics(Context pContext, String pTrackerOrPropertyID) {
        this.mContext = pContext;
        mAnalytics = GoogleAnalytics.getInstance(mContext);
        // 1800 seconds: queued hits are dispatched every 30 minutes.
        mAnalytics.setLocalDispatchPeriod(1800);

        // Set dispatch DryRun enable as false [default], so hits are actually sent.
        mAnalytics.setDryRun(false);
        // A new tracker on each construction. YELActivity keeps a single wrapper, so this normally
        // runs once per process.
        mTracker = mAnalytics.newTracker(pTrackerOrPropertyID); //UA-XXXX-YY
        mTracker.enableExceptionReporting(true);
        mTracker.enableAdvertisingIdCollection(true);
        // Auto activity tracking sends a screen view for each activity on its own, in addition to
        // trackScreen calls.
        mTracker.enableAutoActivityTracking(true);
    }


    /**
     * Analytics track screen report<br>
     * <br>
     *
     * @param pScreenName Application defined Screen A
     *                    <p/>
     *                    Example:
     *                    <PRE>
     *                    analytics.trackScreen("Resume Screen");
     *                    </PRE>
     */
    public void trackScreen(String pScreenName) {
        if (mTracker != null) {
            mTracker.setScreenName(pScreenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            // Cleared after the hit so the name is not attached to later hits from the shared
            // tracker.
            mTracker.setScreenName(null);
        }
    }


    /**
     * Analytics track event<br>
     * <br>
     *
     * @param pScreenName        Application defined Screen A
     * @param pCategory          Category is the main category of application
     * @param pActionDescription is the action defined on category
     *                           <p/>
     *                           Example:
     *                           <PRE>
     *                           analytics.trackEvent("Resume Screen", "Button", "ShareClicked");
     *                           </PRE>
     */
    public void trackEvent(String pScreenName, String pCategory, String pActionDescription) {
        if (mTracker != null) {
            // Unlike trackScreen, the name is not cleared here. It stays on later hits from the
            // shared tracker until another name replaces it.
            mTracker.setScreenName(pScreenName);
            mTracker.send(new HitBuilders.EventBuilder().setCategory(pCategory).setAction(pActionDescription).build());
        }
    }


    /**
     * Analytics track event with label<br>
     * <br>
     *
     * @param pScreenName
     * @param pCategory
     * @param pActionDescription
     * @param pLabelDescription
     *                           <p/>
     *                           Example:
     *                           <PRE>
     *                           analytics.trackEvent("Resume Screen", "Button", "ShareClicked", "Shared on LinkedIn");
     *                           </PRE>
     */
    public void trackEvent(String pScreenName, String pCategory, String pActionDescription, String pLabelDescription) {
        if (mTracker != null) {
            // As in the three-argument form, the screen name stays set after this hit.
            mTracker.setScreenName(pScreenName);
            mTracker.send(new HitBuilders.EventBuilder().setCategory(pCategory).setAction(pActionDescription)
                    .setLabel(
                            pLabelDescription).build());

        }
    }


    /**
     * Returns Analytics tracker
     */
    public Tracker getTracker() {
        // Static, so this returns the tracker of the most recently constructed wrapper.
        return mTracker;
    }
}
