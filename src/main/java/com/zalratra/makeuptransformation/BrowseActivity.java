/*
 * A one-screen browser: the Go button loads the typed address into the WebView, and a long press
 * on an image passes its URL to saveImage. saveImage downloads the image with Universal Image
 * Loader in a background task, writes it into a fresh temp file, then hands that file to the
 * listener kept in the static field and closes the screen. ImageLoader is set up in onCreate, so
 * onCreate must run before any save. setOnBrowseResponse has to be called before a save finishes,
 * because onPostExecute calls the listener with no null check.
 */
package com.zalratra.makeuptransformation;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalratra.makeuptransformation.Classes.CCommon;
import com.zalratra.makeuptransformation.Classes.CTools;
import com.zalratra.yelactivity.YELActivity;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELBitmap;
import com.zalratra.yellibbaselibrary.YELTools;

import java.io.File;

/**
 * A small browser. A long press on an image saves it into a new temp file, hands that file to the
 * OnBrowseResponse and closes the screen.
 */
public class BrowseActivity extends YELActivity {
    /**
     * Static, because getInstance may hand back another object than the one Android creates.
     */
    private static OnBrowseResponse mOnBrowseResponse;

    /**
     * Holds the last instance made by the constructor, by onCreate or by getInstance.
     */
    public static BrowseActivity mInstance;

    /**
     * Returns the last instance, or builds one with the plain constructor if there is none; an
     * object built here has not run onCreate, so it has no views.
     */
    public static BrowseActivity getInstance(){
        if(mInstance == null)
        {
            mInstance = new BrowseActivity();
        }
        return mInstance;
    }

    public BrowseActivity(){
        mInstance = this;
    }

    /**
     * The field is static, so every instance shares one listener and a later call replaces an
     * earlier one.
     */
    public void setOnBrowseResponse(OnBrowseResponse pOnBrowseResponse) {
        mOnBrowseResponse = pOnBrowseResponse;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);
        mInstance = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Browse");
        // The default configuration must be set before loadImageSync in saveImage can run.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        final EditText etAddress = (EditText) findViewById(R.id.etAddress);
        final WebView wvBrowser = (WebView) findViewById(R.id.wvBrowser);
        // With a plain WebViewClient set, links open inside this WebView and are not handed to
        // another app.
        wvBrowser.setWebViewClient(new WebViewClient());
        Button btnGo = (Button) findViewById(R.id.btnGo);
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is loaded exactly as typed; no scheme is added.
                wvBrowser.loadUrl(etAddress.getText().toString());
            }
        });
        wvBrowser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = wvBrowser.getHitTestResult();
                // Only an image, or an image inside a link, is handled; returning false leaves the
                // long press to the default handling.
                if (result.getType() != WebView.HitTestResult.IMAGE_TYPE && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
                    return false;
                saveImage(result.getExtra());
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The up arrow in the action bar acts like the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the image off the UI thread. A file is written only when the image loads, and
     * onSaved gets the file either way.
     */
    private void saveImage(final String pUrl) {
        // The name is made from the current time and a counter, with ".tmp" added, in the folder
        // that CTools.clearTempFiles empties.
        final File file = CTools.getNextFileName(this, CCommon.getDirectoryName(), null, ".tmp");
        YELAsyncTasks.executeSimpleAsyncTask(this, "Saving image", "Please wait...", new YELAsyncTasks.OnSimpleAysncTask() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public String onDoInBackground(String... params) {
                // This call blocks, which is why it runs in the background; it gives null when the
                // image can't be loaded, and then no file is written.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(pUrl);
                if (bitmap != null)
                    YELBitmap.saveBitmap(BrowseActivity.this, bitmap, YELTools.FileToUri(file));
                // onPostExecute ignores this result.
                return "";
            }

            @Override
            public void onPostExecute(String result) {
                // This runs on the UI thread once the background work ends; if the bitmap was
                // null, the file passed on may not exist.
                mOnBrowseResponse.onSaved(file);
                finish();
            }
        });
    }

    public interface OnBrowseResponse {
        void onSaved(File filename);
    }
}
