/*
 * Tests the look-alike search on frame four against a LookalikeServer that the test starts before
 * each test and stops after it. searchLookalike opens the search from the frame dialog.
 * chooseAndScan answers the country, gender and skin colour dialogs in that order and returns the
 * scan request. The tests then run ScanFaceActivity on that request and pass its result back to
 * main. Failure cases cover a photo the search rejects, a server lost during a scan or before one,
 * and no network.
 */
package com.zalratra.makeuptransformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.zalratra.makeuptransformation.Classes.CFrames;
import com.zalratra.makeuptransformation.stubs.LookalikeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class LookalikeTest extends AppTest {
    private LookalikeServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server; stopServer ends it after the test whether the test passed
        // or failed.
        server = new LookalikeServer().point();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static boolean titled(String title) {
        // A dialog matches only while it is showing, so a dismissed dialog with the same title is
        // not taken for the next one.
        return dialog() != null && dialog().isShowing() && title.equals(shadowOf(dialog()).getTitle().toString());
    }

    private void searchLookalike() {
        tapFrame(3);
        choose("Search for Look-aLike");
    }

    /** Country (the device's), gender and skin colour chosen: the scan screen asked for. */
    private ShadowActivity.IntentForResult chooseAndScan() {
        // The country dialog comes after work that ends later, so the test polls for it; each of
        // the next two follows at once when the positive button is pressed.
        until(() -> titled("Select your country"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(titled("Select Gender"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(titled("Select Skin Color"));
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult request = nextForResult(main);
        assertEquals(200, request.requestCode);
        return request;
    }

    @Test
    public void bestLookalikeFillsFrameFour() throws Exception {
        start();
        // A photo made with true is the kind the search accepts; the second test shows that a
        // false one ends in "Face detection error".
        pickPhoto(0, photo(400, 300, true));
        searchLookalike();
        ShadowActivity.IntentForResult request = chooseAndScan();
        Activity scan = Robolectric.buildActivity(ScanFaceActivity.class, request.intent).setup().get();
        until(scan::isFinishing);
        // The scan shows its best match as a whole percentage, such as "87%".
        assertTrue(((TextView) scan.findViewById(R.id.tvPercentage)).getText().toString().matches("\\d+%"));
        String url = shadowOf(scan).getResultIntent().getStringExtra("URL");
        // The country from the first dialog, the device's United States here, appears in the image
        // path.
        assertTrue(url, url.matches("http://www\\.lookalike-server\\.example/lookalike/public/United States/0/0/face\\d+\\.png"));

        MainActivity.mGifFilename = new File("kept.gif");
        // A kept GIF is set before the result comes back, to check that filling the frame drops
        // it.
        shadowOf(main).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        CFrames.CFrame frame = MainActivity.mFrames.getFrame(3);
        // The image arrives after the result is handled, so the test polls until a non-empty
        // working copy exists.
        until(() -> frame.tempFilename != null && frame.tempFilename.length() > 0);
        assertNull(MainActivity.mGifFilename);
    }

    @Test
    public void searchFailsWithoutFaceServerOrNetwork() throws Exception {
        start();
        pickPhoto(1, photo(400, 300, false));
        searchLookalike();
        until(() -> titled("Face detection error"));
        // A failed face check stops the search before the scan screen is asked for.
        assertNull(nextForResult(main));

        pickPhoto(2, photo(300, 400, true));
        searchLookalike();
        ShadowActivity.IntentForResult request = chooseAndScan();
        // A server lost after some faces came returns the best of them.
        Activity partial = Robolectric.buildActivity(ScanFaceActivity.class, request.intent).setup().get();
        TextView percentage = (TextView) partial.findViewById(R.id.tvPercentage);
        // The first percentage shows that some faces were compared before the server is stopped.
        until(() -> percentage.getText().length() > 0);
        server.stop();
        until(partial::isFinishing);
        // With the server gone, the scan still finishes and returns the best image URL it had
        // found.
        assertTrue(shadowOf(partial).getResultIntent().getStringExtra("URL").endsWith(".png"));
        // A new scan begun with the server already stopped ends in the "Oops!" dialog.
        Activity scan = Robolectric.buildActivity(ScanFaceActivity.class, request.intent).setup().get();
        until(() -> titled("Oops!"));
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("problem reading pictures from server"));

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the scan screen asks for a connection, and its positive button
        // closes the screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ScanFaceActivity.class, request.intent).setup();
        assertEquals("This app requires an internet connection.", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ScanFaceActivity.getInstance().isFinishing());
    }
}
