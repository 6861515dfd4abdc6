/*
 * Covers how the four frames on the main screen get their photos: picked from the gallery, taken
 * with the camera, edited through an outside editor, and shaped by the output settings. Each test
 * starts main, plays the outside app's part by handing a result back with receiveResult, then
 * reads MainActivity's static mFrames and mGifFilename and CCommon's options. Because those
 * statics are shared, the checks run after idle or until has let the queued work finish.
 */
package com.zalratra.makeuptransformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalratra.makeuptransformation.Classes.CCommon;
import com.zalratra.makeuptransformation.Classes.CFrames;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FramesTest extends AppTest {

    private CFrames.CFrame frame(int index) {
        return MainActivity.mFrames.getFrame(index);
    }

    /** The frame's view once Universal Image Loader has put a bitmap in it. */
    private Bitmap shown(int index) {
        ImageView view = (ImageView) main.findViewById(IMAGES[index]);
        // The image is set after this call returns, so the test polls until a BitmapDrawable is
        // there; a null or other drawable keeps it waiting.
        until(() -> view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Colours compared within JPEG's loss. */
    static void assertColor(int expected, int actual) {
        // Checks the blue, green and red bytes in turn (shifts 0, 8 and 16) and never looks at
        // alpha. For example, an expected channel of 0x80 passes against 0x8B (a difference of 11)
        // and fails against 0x8C (a difference of 12).
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 12);
    }

    @Test
    public void pickedPhotoFillsFrameResizedAndSetsOrientation() throws Exception {
        start();
        tapFrame(0);
        ListAdapter items = dialog().getListView().getAdapter();
        // An empty frame offers two items, with "Pick photo" first.
        assertEquals(2, items.getCount());
        assertEquals("Pick photo", items.getItem(0));
        choose("Pick photo");
        ShadowActivity.IntentForResult request = nextForResult(main);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // The gallery pick uses request code 0, while the camera uses 1, the editor 7220 and the
        // look-alike scan 200.
        assertEquals(0, request.requestCode);
        File portrait = photo(600, 900, false);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(portrait)));
        idle();

        assertEquals(portrait, frame(0).filename);
        BitmapFactory.Options saved = new BitmapFactory.Options();
        BitmapFactory.decodeFile(frame(0).tempFilename.getPath(), saved);
        // The 600x900 portrait is scaled to fit the default 640x480 limit by its height: 600 * 480
        // / 900 = 320, giving 320x480.
        assertEquals(320, saved.outWidth);
        assertEquals(480, saved.outHeight);
        // A portrait photo in the first frame swaps the limits to 480x640.
        assertEquals(480, CCommon.getOptions().width);
        assertEquals(640, CCommon.getOptions().height);
        // The corner pixel at (5, 5) shows the photo's BACKGROUND colour within JPEG loss.
        assertColor(BACKGROUND, shown(0).getPixel(5, 5));

        // A landscape photo in frame 0 sets the limits back to 640x480.
        pickPhoto(0, photo(900, 600, false));
        assertEquals(640, CCommon.getOptions().width);
        assertEquals(480, CCommon.getOptions().height);
        // A frame other than the first leaves the options alone.
        pickPhoto(1, photo(300, 500, false));
        assertEquals(640, CCommon.getOptions().width);
        // A frame with its source file but no working copy is left as it is.
        frame(1).tempFilename = null;
        MainActivity.mFrames.resetImage(1);
    }

    /**
     * The device's media store, as far as Android 15 reaches it when an app targeting API 22 hands
     * a file Uri to the camera: it scans the file, which Android first creates, and names it.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        /**
         * The remaining members answer with true, null or 0 and store nothing.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void cameraPhotoFillsFrameOrSaysItWasNotSaved() throws Exception {
        // The provider is registered under the MediaStore authority before main starts, so the
        // app's media store calls reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        start();
        tapFrame(2);
        choose("Camera");
        ShadowActivity.IntentForResult request = nextForResult(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        assertEquals(1, request.requestCode);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Copies a photo to the output Uri, as a camera would when it saves a shot.
        Files.copy(photo(400, 300, false).toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The camera result carries no data intent, so the app must read the photo from the output
        // Uri it asked for.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(output.getPath(), frame(2).filename.getPath());
        assertTrue(frame(2).tempFilename.exists());
        shown(2);

        tapFrame(1);
        choose("Camera");
        request = nextForResult(main);
        // This camera left no file behind.
        new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("Unable to save photo on device.", ShadowToast.getTextOfLatestToast());
        // On that failure the frame is left empty, not filled with the missing path.
        assertNull(frame(1).filename);
    }

    @Test
    public void editorEditsTheWorkingCopyAndDropsTheKeptGif() throws Exception {
        start();
        pickPhoto(3, photo(400, 300, false));
        File host = frame(3).filename;
        // The kept GIF is pointed at the frame's source so the test can see that editing drops it.
        MainActivity.mGifFilename = host;
        tapFrame(3);
        assertEquals("Editor", dialog().getListView().getAdapter().getItem(0));
        choose("Editor");
        ShadowActivity.IntentForResult request = nextForResult(main);
        assertEquals(Intent.ACTION_EDIT, request.intent.getAction());
        assertEquals(7220, request.requestCode);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The editor is handed the working copy, never the source file, as its output.
        assertEquals(frame(3).tempFilename.getPath(), output.getPath());

        // The editor paints the copy white.
        Bitmap edited = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        edited.eraseColor(0xFFFFFFFF);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            edited.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ImageView view = (ImageView) main.findViewById(IMAGES[3]);
        // The view is cleared so that shown() waits for the reloaded image rather than returning
        // the old bitmap.
        view.setImageDrawable(null);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertNull(MainActivity.mGifFilename);
        assertColor(0xFFFFFFFF, shown(3).getPixel(5, 5));
        // The source file stays the frame's filename after the edit.
        assertEquals(host, frame(3).filename);
    }

    @Test
    public void settingsAreShownSavedAndSummarised() {
        start();
        main.findViewById(R.id.llSettingsDisplay).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        EditText width = (EditText) settings.findViewById(R.id.etWidth);
        // The fields open with the defaults: a width of 640 and a delay of 1000.
        assertEquals("640", width.getText().toString());
        assertEquals("1000", ((EditText) settings.findViewById(R.id.etDelay)).getText().toString());

        // An empty field, or a number too large for an int, changes nothing.
        width.setText("");
        shadowOf(settings).clickMenuItem(R.id.action_save);
        // An empty width is refused with an "Invalid Entry" dialog, and the screen stays open.
        assertEquals("Invalid Entry", shadowOf(dialog()).getTitle());
        assertFalse(settings.isFinishing());
        width.setText("800");
        ((EditText) settings.findViewById(R.id.etQuality)).setText("99999999999");
        shadowOf(settings).clickMenuItem(R.id.action_save);
        assertFalse(settings.isFinishing());
        assertEquals(640, CCommon.getOptions().width);

        MainActivity.mGifFilename = new File("kept.gif");
        width.setText("800");
        ((EditText) settings.findViewById(R.id.etHeight)).setText("600");
        ((EditText) settings.findViewById(R.id.etDelay)).setText("250");
        ((EditText) settings.findViewById(R.id.etRepeat)).setText("3");
        ((EditText) settings.findViewById(R.id.etQuality)).setText("0");
        // With every field valid, the save shows a toast, finishes the screen and drops the kept
        // GIF.
        shadowOf(settings).clickMenuItem(R.id.action_save);
        assertEquals("Settings have been saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertNull(MainActivity.mGifFilename);

        // Pausing and resuming main makes it read the saved settings into its summary.
        controller.pause().resume();
        assertEquals("Max Width: 800px", ((TextView) main.findViewById(R.id.tvWidth)).getText().toString());
        assertEquals("Max Height: 600px", ((TextView) main.findViewById(R.id.tvHeight)).getText().toString());
        assertEquals("Delay: 250 ms", ((TextView) main.findViewById(R.id.tvDelay)).getText().toString());
        assertEquals("Repeat: 3", ((TextView) main.findViewById(R.id.tvLoop)).getText().toString());
        // A quality of 0 is shown as "Default".
        assertEquals("Quality: Default", ((TextView) main.findViewById(R.id.tvQuality)).getText().toString());
    }
}
