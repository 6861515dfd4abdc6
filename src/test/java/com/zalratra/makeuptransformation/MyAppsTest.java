/*
 * Tests the YELLibMyApps features that main exposes: the More Apps menu item and the rate-us
 * reminder. The reminder counts its calls through showRateUsReminder and shows its dialog on the
 * fifth. The listener records each answer in answers, and setDontShowRateUs and
 * resetRateUsLaunchCount reset the reminder's state between rounds.
 */
package com.zalratra.makeuptransformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalratra.yellibmyapps.YELLibMyApps;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MyAppsTest extends AppTest {
    /**
     * Holds the listener's answers in the order they were given, for the check at the end of the
     * reminder test.
     */
    private final List<String> answers = new ArrayList<>();
    private final YELLibMyApps.OnRateUsReminderResponse listener = new YELLibMyApps.OnRateUsReminderResponse() {
        public void onRateNow() { answers.add("rate now"); }
        public void onLater() { answers.add("later"); }
        public void onNever() { answers.add("never"); }
    };

    @Test
    public void moreAppsOpensThePublishersAppsInTheStore() {
        start();
        shadowOf(main).clickMenuItem(R.id.action_more_apps);
        assertEquals("market://search?q=pub:Publisher", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Launches until the reminder asks: it must ask on the fifth, not before. */
    private AlertDialog remindUntilAsked() {
        AlertDialog before = dialog();
        // Four calls (launches 1 to 4) must leave the latest dialog unchanged, which shows that no
        // reminder was shown.
        for (int launch = 1; launch < 5; launch++) {
            main.showRateUsReminder("Makeup Transformation", "com.example.app", listener);
            assertSame(before, dialog());
        }
        main.showRateUsReminder("Makeup Transformation", "com.example.app", listener);
        // The fifth call shows a new dialog.
        assertNotSame(before, dialog());
        assertEquals("Makeup Transformation", shadowOf(dialog()).getTitle());
        return dialog();
    }

    private void assertNoReminderFor(int launches) {
        AlertDialog before = dialog();
        for (int launch = 0; launch < launches; launch++)
            main.showRateUsReminder("Makeup Transformation", "com.example.app", listener);
        assertSame(before, dialog());
    }

    @Test
    public void rateUsReminderAsksAtTheLaunchCountUntilTurnedOff() {
        start();
        remindUntilAsked();
        // Later (neutral) restarts the count, since the next round again needs four silent calls
        // before asking.
        press(DialogInterface.BUTTON_NEUTRAL);
        remindUntilAsked();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.app", shadowOf(main).getNextStartedActivity().getDataString());
        // After Rate now opens the store page, no number of further launches brings the reminder
        // back.
        assertNoReminderFor(10);

        main.setDontShowRateUs(false);
        // Both calls are needed before the reminder asks again after an answer that turned it off.
        main.resetRateUsLaunchCount();
        remindUntilAsked();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNoReminderFor(10);
        assertEquals(List.of("later", "rate now", "never"), answers);

        // One counted launch, then the reminder turned off, keeps later launches silent.
        main.setDontShowRateUs(false);
        main.showRateUsReminder("Makeup Transformation", "com.example.app", listener);
        main.setDontShowRateUs(true);
        assertNoReminderFor(10);
    }

    @Test
    public void showRateUsAsksAtOnceAndRateNowOpensTheStorePage() {
        start();
        // showRateUs shows its dialog on the first call, with no launch count.
        main.showRateUs("com.example.app", "Please rate us");
        assertEquals("Please rate us", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.app", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
