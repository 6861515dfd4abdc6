/*
 * Opens the publisher's store pages and runs a rate-us reminder on top of YELTools settings. The
 * launch count is kept as a string and the don't-show flag as a boolean. showRateUsReminder is
 * meant to be called once per launch. "Rate now" and "Never" both set the flag, which stops the
 * reminder, while "Later" leaves the count at zero, so it asks again RATE_US_LAUNCHES launches
 * later.
 */
package com.zalratra.yellibmyapps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELTools;

/**
 * The publisher's other apps in the store, and the rate-us dialog with its launch-count reminder.
 * Its settings are kept through YELTools.
 */
public class YELLibMyApps {

    /**
     * The reminder asks on this launch count.
     */
    public static final int RATE_US_LAUNCHES = 5;
    /**
     * The count is stored as a string, which is why resetRateUsLaunchCount writes "0" and the
     * reminder parses it.
     */
    private static final String LAUNCH_COUNT = "RateUsLaunchCount";
    private static final String DONT_SHOW = "DontShowRateUs";

    private Context mContext;
    private YELTools mTools;

    public YELLibMyApps(Context pContext) {
        mContext = pContext;
        mTools = new YELTools(pContext);
    }

    public void showMyApps() {
        // The publisher's name comes from a string resource and goes into a store search.
        openStore("market://search?q=pub:" + mContext.getResources().getString(R.string.publisher));
    }

    public void resetRateUsLaunchCount() {
        mTools.SetSettings(LAUNCH_COUNT, "0");
    }

    public void setDontShowRateUs(boolean value) {
        mTools.SetSettings(DONT_SHOW, value);
    }

    /**
     * Shows the dialog straight away, without checking the flag or changing the count, and with no
     * listener.
     */
    public void showRateUs(String pPackageName, String pAlertText) {
        showRateUsDialog("Rate us", pPackageName, pAlertText, null);
    }

    /**
     * Counts this launch. At RATE_US_LAUNCHES, unless rate-us was turned off, it asks and starts
     * the count again.
     */
    public void showRateUsReminder(String AppName, String AppPackage, OnRateUsReminderResponse listener) {
        String count = mTools.GetSettings(LAUNCH_COUNT);
        // An unset key reads as "", which counts as 0. For example, stored "4" gives 5, which
        // reaches the limit, so the dialog shows and "0" is stored; stored "2" simply stores "3".
        int launches = (count.isEmpty() ? 0 : Integer.parseInt(count)) + 1;
        // Once the flag is set, the count keeps rising past the limit and is still saved each
        // launch.
        if (launches >= RATE_US_LAUNCHES && !mTools.GetBoolean(DONT_SHOW, false)) {
            launches = 0;
            showRateUsDialog(AppName, AppPackage, "If you enjoy using " + AppName + ", please take a moment to rate it.", listener);
        }
        // The count is saved right after the dialog is shown, before the user picks any button.
        mTools.SetSettings(LAUNCH_COUNT, String.valueOf(launches));
    }

    /**
     * "Rate now" is the positive button, "Later" the neutral one and "Never" the negative one.
     */
    private void showRateUsDialog(String pTitle, final String pPackageName, String pAlertText, final OnRateUsReminderResponse listener) {
        YELDialogs.showCustomDialog(mContext, pTitle, pAlertText, "Rate now", "Later", "Never", new YELDialogs.OnCustomDialogResponse() {
            @Override
            public void onButton1(DialogInterface dialog, int which) {
                // Setting the flag before opening the store means a rating is never asked for
                // again.
                setDontShowRateUs(true);
                openStore("market://details?id=" + pPackageName);
                if (listener != null)
                    listener.onRateNow();
            }

            @Override
            public void onButton2(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.onLater();
            }

            @Override
            public void onButton3(DialogInterface dialog, int which) {
                setDontShowRateUs(true);
                if (listener != null)
                    listener.onNever();
            }
        });
    }

    private void openStore(String pUri) {
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pUri)));
    }

    public interface OnRateUsReminderResponse {
        void onRateNow();
        void onLater();
        void onNever();
    }
}
