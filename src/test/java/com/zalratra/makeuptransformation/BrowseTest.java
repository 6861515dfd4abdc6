/*
 * Drives the route that fills frame four from the web. The main screen's dialog opens the browse
 * activity, and the test sets a WebView hit result and runs its long press. It then checks that an
 * image hit saves a picture into frame four, while a link hit leaves the screen open.
 * browseAndLongPress holds the shared steps, and each test calls start() first so that main exists
 * before a frame is tapped.
 */
package com.zalratra.makeuptransformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalratra.makeuptransformation.Classes.CFrames;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

public class BrowseTest extends AppTest {

    /** Frame 4, "Pick photo from web": the browse screen, with a long press on the given hit. */
    private Activity browseAndLongPress(int type, String address) {
        // Frames are indexed from zero, so index 3 is the fourth frame that the doc comment names.
        tapFrame(3);
        choose("Pick photo from web");
        // The intent that main started is handed to Robolectric, so the browse activity runs with
        // the extras main gave it.
        Activity browser = Robolectric.buildActivity(BrowseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView web = (WebView) browser.findViewById(R.id.wvBrowser);
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(type, address));
        // Robolectric's WebView has no engine that hands a long press on to the listener.
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        return browser;
    }

    @Test
    public void longPressedImageFillsFrameFour() throws Exception {
        start();
        File image = photo(300, 200, false);
        // A kept GIF is set first so the last check can show that filling a frame drops it.
        MainActivity.mGifFilename = image;
        Activity browser = browseAndLongPress(WebView.HitTestResult.IMAGE_TYPE, Uri.fromFile(image).toString());
        // Waiting for the browse screen to finish puts the frame checks after the save has run.
        until(browser::isFinishing);
        CFrames.CFrame frame = MainActivity.mFrames.getFrame(3);
        assertTrue(frame.filename.exists() && frame.tempFilename.exists());
        // The frame keeps a separate working copy beside its source file.
        assertNotEquals(frame.filename, frame.tempFilename);
        assertNull(MainActivity.mGifFilename);
    }

    @Test
    public void addressOpensAndOnlyImagesAreSaved() {
        start();
        Activity browser = browseAndLongPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://www.example.com/next");
        ((EditText) browser.findViewById(R.id.etAddress)).setText("http://www.example.com/");
        // A link hit does not close the screen, and Go loads the typed address as it stands.
        browser.findViewById(R.id.btnGo).performClick();
        assertEquals("http://www.example.com/", shadowOf((WebView) browser.findViewById(R.id.wvBrowser)).getLastLoadedUrl());
        idle();
        assertFalse(browser.isFinishing());

        // A file Uri that points at nothing makes the save fail: the screen still closes, with a
        // toast, and frame four stays empty.
        browser = browseAndLongPress(WebView.HitTestResult.IMAGE_TYPE, "file:///missing/image.jpg");
        until(browser::isFinishing);
        assertEquals("Unable to save image. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(MainActivity.mFrames.getFrame(3).filename);
    }
}
