/*
 * Runs the real launch path under Robolectric. It resolves the launcher intent, builds
 * MainActivity, catches the splash activity that it starts for a result and builds that as its own
 * activity. It then advances the main looper so the splash finishes and passes the splash's result
 * back to MainActivity. run uses this, renders the window's decor view into a PNG and walks the
 * view tree to print visible text. AppTest reuses launch, and the recorded start requests are
 * cleared so tests see only the ones they cause.
 */
package com.zalratra.makeuptransformation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratra.makeuptransformation.stubs.LookalikeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric, its host here, as Android would: the manifest's launcher
 * activity, whose splash runs out, then the main screen. Run through the README's start command:
 * it saves a picture of the screen as target/screen.png and prints the texts shown, the
 * dialog's too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Launches the manifest's launcher activity and lets its splash screen run out. */
    public static ActivityController<MainActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager builds the same MAIN/LAUNCHER intent a home screen would send.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup moves the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Activity launcher = controller.get();
        // Robolectric records the start request instead of running it, so the splash has to be
        // built by hand from that intent.
        ShadowActivity.IntentForResult splashRequest = shadowOf(launcher).getNextStartedActivityForResult();
        Activity splash = Robolectric.buildActivity(com.zalratra.yelactivity.YELSplashScreen.class, splashRequest.intent).setup().get();
        // Five seconds of main-looper time pass, so the splash's timed work runs and sets its
        // result.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Passes the splash's result code and intent to MainActivity as its onActivityResult.
        shadowOf(launcher).receiveResult(splashRequest.intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        // Runs whatever MainActivity posted while handling the result.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier start requests so later lookups find only new ones.
        shadowOf(launcher).clearNextStartedActivities();
        return controller;
    }

    @Test
    public void run() throws Exception {
        // Started before the app launches and stopped once the texts are printed.
        LookalikeServer server = new LookalikeServer().point();
        Activity activity = launch().get();
        View screen = activity.getWindow().getDecorView();
        // The bitmap is the size of the decor view; with native graphics, draw writes real pixels
        // into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + ", saved as target/screen.png:");
        printTexts(screen);
        // Only the latest dialog is checked, and it is printed only while it is still showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            printTexts(dialog.getWindow().getDecorView());
        server.stop();
    }

    private static void printTexts(View view) {
        // Buttons are TextViews, so their labels are printed too; hidden and empty views are
        // skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
