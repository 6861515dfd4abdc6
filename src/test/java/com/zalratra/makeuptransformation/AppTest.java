/*
 * Base for UI tests of the app. Before each test it clears static state the app keeps across
 * activities; after each one it shuts down the image loader and resets Robolectric's AsyncTask
 * state. start launches through StartApp.launch. The helpers tap frames, pick list items, press
 * dialog buttons and answer start requests, and each one runs the main looper afterwards so posted
 * work finishes. until mixes looper time with real sleeps because image work runs on real
 * background threads.
 */
package com.zalratra.makeuptransformation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalratra.makeuptransformation.Classes.CCommon;
import com.zalratra.yelactivity.YELActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as StartApp does and plays a user's part on its screens. Native graphics, since
 * the GIFs are made of scaled bitmaps' pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * ARGB colours for the drawn face and the background of the test photos.
     */
    static final int SKIN = 0xFFE0AC90, BACKGROUND = 0xFF3050A0;
    /**
     * FRAMES and IMAGES are indexed in parallel, so frame i's image view is IMAGES[i], for i from
     * 0 to 3.
     */
    static final int[] FRAMES = {R.id.rlFrame1, R.id.rlFrame2, R.id.rlFrame3, R.id.rlFrame4};
    static final int[] IMAGES = {R.id.ivFrame1, R.id.ivFrame2, R.id.ivFrame3, R.id.ivFrame4};
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void resetProcessState() {
        // The app's statics outlive a test, as they outlive an activity.
        new CCommon();
        // Clears the static GIF name so a test doesn't see a GIF left by the previous test.
        MainActivity.mGifFilename = null;
        ReflectionHelpers.setStaticField(YELActivity.class, "mMyApps", null);
    }

    @After
    public void releaseLoaders() {
        // Universal Image Loader ignores a second init on an instance that is already set up, so
        // it is destroyed here to let the next test's init take effect.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        // Resets Robolectric's paused AsyncTask state between tests.
        ShadowPausedAsyncTask.reset();
    }

    void start() {
        controller = StartApp.launch();
        main = controller.get();
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // A 30-second deadline; once it passes, the assertion fails and reports the latest toast
        // text.
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), System.nanoTime() < end);
            // Advances the looper clock by 10 ms and runs any tasks that fall due; the sleep below
            // gives real background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the item with this text in the latest dialog's list. */
    static void choose(String item) {
        // Items are matched by toString and the first match is tapped; an AssertionError is thrown
        // if none matches.
        ListAdapter adapter = dialog().getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(item)) {
                shadowOf(dialog()).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /**
     * button is a DialogInterface constant such as BUTTON_POSITIVE.
     */
    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    void tapFrame(int frame) {
        main.findViewById(FRAMES[frame]).performClick();
        idle();
    }

    /**
     * Takes the next recorded start-for-result request, so each call returns a different one.
     */
    static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** A JPEG of width x height; with a face, one skin-tone ellipse in its middle. */
    static File photo(int width, int height, boolean face) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                // The ellipse is centred, with horizontal semi-axis width/4 and vertical semi-axis
                // height/3. For a 200 x 300 photo the centre is (100, 150) and the semi-axes are
                // 50 and 100; pixel (140, 150) gives dx = 0.8 and dy = 0, and 0.64 ≤ 1, so it is
                // skin.
                double dx = (x - width / 2.0) / (width / 4.0), dy = (y - height / 2.0) / (height / 3.0);
                bitmap.setPixel(x, y, face && dx * dx + dy * dy <= 1 ? SKIN : BACKGROUND);
            }
        // A uniquely named file in the app's cache directory.
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Tap a frame, "Pick photo", and the gallery hands back the photo. */
    void pickPhoto(int frame, File photo) {
        tapFrame(frame);
        choose("Pick photo");
        ShadowActivity.IntentForResult request = nextForResult(main);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Clears the recorded requests so a later nextForResult sees only requests made after this
        // pick.
        shadowOf(main).clearNextStartedActivities();
        idle();
    }
}
