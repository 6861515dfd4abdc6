/*
 * Tests the preview menu. Each mode encodes the filled frames into a file and opens
 * PreviewActivity with that file's Uri in the filePath extra, and PreviewActivity shows, saves and
 * shares the file. gif() reads a produced GIF by its block structure, so the tests can check the
 * image count, delay, loop count, size and transparency without a decoder. started polls for the
 * next activity start because encoding finishes after the menu click has returned.
 */
package com.zalratra.makeuptransformation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class PreviewTest extends AppTest {

    static Intent started(Activity activity) {
        // A one-element array lets the lambda store the intent it found.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity consumes each intent it returns, so the poll keeps the first
        // non-null one.
        until(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Menu Preview, then the mode: the intent that opens the preview screen. */
    private Intent preview(String mode) {
        shadowOf(main).clickMenuItem(R.id.action_preview);
        choose(mode);
        Intent intent = started(main);
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private File previewFile(String mode) {
        // filePath holds a Uri string, and its path names the file.
        return new File(Uri.parse(preview(mode).getStringExtra("filePath")).getPath());
    }

    /**
     * A GIF's image count, first delay in ms, loop count, width, height and how many images have a
     * transparent colour, read block by block.
     */
    static int[] gif(File file) throws Exception {
        byte[] b = Files.readAllBytes(file.toPath());
        // Only the GIF89a header is accepted.
        assertEquals("GIF89a", new String(b, 0, 6));
        // Parsing starts at byte 13, past the 6-byte header and the 7-byte logical screen
        // descriptor.
        int images = 0, delay = -1, loop = -1, transparent = 0, p = 13;
        // Bit 0x80 of the packed byte marks a global colour table of 3 << (n + 1) bytes; for
        // example, n = 7 gives 768 bytes.
        if ((b[10] & 0x80) != 0)
            p += 3 << ((b[10] & 7) + 1);
        // Byte 0x3B is the trailer that ends the stream.
        while (b[p] != 0x3B) {
            // Byte 0x21 starts an extension, whose label is at p + 1.
            if (b[p] == 0x21) {
                if ((b[p + 1] & 0xFF) == 0xF9 && delay < 0)
                    delay = ((b[p + 4] & 0xFF) | (b[p + 5] & 0xFF) << 8) * 10;
                // Bit 0 of the graphic control packed byte is the transparent colour flag.
                if ((b[p + 1] & 0xFF) == 0xF9 && (b[p + 3] & 1) != 0)
                    transparent++;
                // The NETSCAPE2.0 application extension holds the loop count, little-endian, where
                // 0 means forever.
                if ((b[p + 1] & 0xFF) == 0xFF && new String(b, p + 3, 11).equals("NETSCAPE2.0"))
                    loop = (b[p + 16] & 0xFF) | (b[p + 17] & 0xFF) << 8;
                // This skips the introducer and the label; the loop below then skips the
                // extension's data sub-blocks.
                p += 2;
            } else {
                // Any other block is read as an image descriptor: 10 bytes, then an optional local
                // colour table, then the byte holding the LZW minimum code size.
                images++;
                int flags = b[p + 9];
                p += 10 + ((flags & 0x80) != 0 ? 3 << ((flags & 7) + 1) : 0) + 1;
            }
            // Data sub-blocks each start with a length byte, until a zero-length terminator, which
            // the next line skips.
            while (b[p] != 0)
                p += (b[p] & 0xFF) + 1;
            p++;
        }
        // The width is at bytes 6 and 7 and the height at bytes 8 and 9, both little-endian.
        return new int[] {images, delay, loop, (b[6] & 0xFF) | (b[7] & 0xFF) << 8, (b[8] & 0xFF) | (b[9] & 0xFF) << 8, transparent};
    }

    @Test
    public void fullscreenPreviewEncodesThePhotosAndKeepsTheGif() throws Exception {
        start();
        shadowOf(main).clickMenuItem(R.id.action_preview);
        // With every frame empty, the preview stops at a toast.
        assertEquals("There are no photos selected.", ShadowToast.getTextOfLatestToast());

        pickPhoto(0, photo(800, 600, false));
        pickPhoto(2, photo(300, 400, false));
        File gif = previewFile("Preview Animated Fullscreen (NEW)");
        int[] encoded = gif(gif);
        // Two images, a 1000 ms delay and a loop count of 0 match the default settings.
        assertArrayEquals(new int[] {2, 1000, 0}, Arrays.copyOf(encoded, 3));
        assertTrue(encoded[3] <= 640 && encoded[4] <= 480);
        assertEquals(0, encoded[5]);
        // Asking again with nothing changed returns the same file, since the kept GIF is reused.
        assertEquals(gif, previewFile("Preview Animated Fullscreen (NEW)"));

        // Another preview mode drops the kept GIF, and so does a frame's change.
        previewFile("Preview Classic");
        File again = previewFile("Preview Animated Fullscreen (NEW)");
        assertNotEquals(gif, again);
        pickPhoto(1, photo(200, 100, false));
        File third = previewFile("Preview Animated Fullscreen (NEW)");
        assertNotEquals(again, third);
        assertEquals(3, gif(third)[0]);
    }

    @Test
    public void animatedClassicPreviewMakesFiveScreenshotsIntoAGif() throws Exception {
        start();
        for (int frame = 0; frame < 4; frame++) {
            pickPhoto(frame, photo(400, 300, false));
            ImageView image = (ImageView) main.findViewById(IMAGES[frame]);
            // Each frame's image has to be set before the screenshots are taken.
            until(() -> image.getDrawable() != null);
        }
        File gif = previewFile("Preview Animated Classic (New)");
        // Five screenshots become five GIF images.
        assertEquals(5, gif(gif)[0]);
        for (int id : IMAGES)
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());

        // The screenshots, oldest first, show the frames all, none, 1, 1-2 and 1-3.
        File[] shots = gif.getParentFile().listFiles((folder, name) -> name.startsWith("CL"));
        Arrays.sort(shots);
        // shown[shot] counts the frames visible in that shot: all four in the first, then 0, 1, 2
        // and 3.
        int[] shown = {4, 0, 1, 2, 3};
        for (int shot = 0; shot < 5; shot++) {
            Bitmap bitmap = BitmapFactory.decodeFile(shots[shot].getPath());
            for (int frame = 0; frame < 4; frame++) {
                View view = main.findViewById(FRAMES[frame]);
                // The frame's centre is measured in the screenshot, adding the parent's top
                // because the view's own top is relative to that parent.
                int pixel = bitmap.getPixel(view.getLeft() + view.getWidth() / 2, ((View) view.getParent()).getTop() + view.getTop() + view.getHeight() / 2);
                // A frame counts as shown where the pixel's blue exceeds its red by more than 64.
                assertEquals("shot " + shot + ", frame " + frame, frame < shown[shot], (pixel & 0xFF) > (pixel >> 16 & 0xFF) + 64);
            }
        }

        // A screenshot that can't be written is told in a toast.
        File folder = gif.getParentFile();
        // The folder is swapped for a plain file of the same name, so writing a screenshot into it
        // fails.
        assertTrue(folder.renameTo(new File(folder + "_")) && folder.createNewFile());
        shadowOf(main).clickMenuItem(R.id.action_preview);
        choose("Preview Animated Classic (New)");
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Not a directory"));
    }

    @Test
    public void previewScreenShowsTheGifAndSavesAndSharesIt() throws Exception {
        start();
        pickPhoto(0, photo(400, 300, false));
        File jpeg = previewFile("Preview Classic");
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        // The classic preview writes a JPEG, which starts with the bytes FF D8.
        assertTrue((bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8);

        Intent intent = preview("Preview Animated Fullscreen (NEW)");
        String filePath = intent.getStringExtra("filePath");
        Activity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        WebView webView = (WebView) preview.findViewById(R.id.wvPreview);
        // The WebView's HTML loads the GIF straight from filePath.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("src=\"" + filePath + "\""));

        shadowOf(preview).clickMenuItem(R.id.action_save);
        assertEquals("GIF saved", shadowOf(dialog()).getTitle());
        File saved = new File(shadowOf(dialog()).getMessage().toString());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".gif"));
        // The GIF is saved to the public Pictures folder, byte for byte the same as the preview
        // file.
        assertArrayEquals(Files.readAllBytes(new File(Uri.parse(filePath).getPath()).toPath()), Files.readAllBytes(saved.toPath()));

        shadowOf(preview).clickMenuItem(R.id.action_email);
        Intent email = started(preview);
        assertEquals("message/rfc822", email.getType());
        Uri attached = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(attached.getPath().endsWith(".gif") && new File(attached.getPath()).exists());

        shadowOf(preview).clickMenuItem(R.id.action_twitter);
        // A sharing app that is not installed sends the user to its store page instead.
        assertEquals("market://details?id=com.twitter.android", started(preview).getDataString());
        shadowOf(preview).clickMenuItem(R.id.action_facebook);
        assertEquals("market://details?id=com.facebook.katana", started(preview).getDataString());

        install("com.twitter.android");
        install("com.facebook.katana");
        shadowOf(preview).clickMenuItem(R.id.action_twitter);
        Intent twitter = started(preview);
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        assertEquals("com.twitter.android", twitter.getPackage());
        shadowOf(preview).clickMenuItem(R.id.action_facebook);
        Intent facebook = started(preview);
        assertEquals("com.facebook.katana", facebook.getPackage());
        // Facebook is handed the file path as text.
        assertEquals(filePath, facebook.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(preview).clickMenuItem(R.id.action_others);
        assertEquals(Intent.ACTION_CHOOSER, started(preview).getAction());
    }

    private void install(String packageName) {
        ShadowPackageManager packageManager = shadowOf(main.getPackageManager());
        // Registering an activity with a MAIN/LAUNCHER filter makes the package appear installed
        // to the app's checks.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }
}
