/*
 * Shows one file by putting its path into the src of an HTML img tag inside a WebView, and hands
 * the same path to CShare from the menu. The path is read once in onCreate and is then used by
 * every menu action.
 */
package com.zalratra.makeuptransformation;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.zalratra.makeuptransformation.Classes.CShare;
import com.zalratra.yelactivity.YELActivity;

/**
 * Shows the file of the "filePath" extra (a file:// URI) fitted to the screen's width; the WebView
 * plays a GIF's animation. Its menu saves or shares that file.
 */
public class PreviewActivity extends YELActivity {
    /**
     * Taken from the "filePath" extra in onCreate; it is null when the extra is absent.
     */
    String mFilePath;

    public static PreviewActivity mInstance;

    /**
     * Returns the last instance, or builds one that hasn't run onCreate.
     */
    public static PreviewActivity getInstance(){
        if(mInstance == null)
        {
            mInstance = new PreviewActivity();
        }
        return mInstance;
    }

    public PreviewActivity(){
        mInstance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        mInstance = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Preview");

        mFilePath = getIntent().getStringExtra("filePath");
        WebView wvPreview = (WebView) findViewById(R.id.wvPreview);
        wvPreview.loadDataWithBaseURL("file:///",
                "<html><body style=\"margin:0\"><img src=\"" + mFilePath + "\" width=\"100%\"/></body></html>",
                "text/html", "utf-8", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The path is parsed before the switch, so it is parsed for every item, including home.
        Uri uri = Uri.parse(mFilePath);
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                CShare.saveFile(this, uri);
                break;
            case R.id.action_email:
                CShare.shareEmail(this, uri);
                break;
            case R.id.action_twitter:
                CShare.shareTwitter(this, uri);
                break;
            case R.id.action_facebook:
                // Facebook gets the raw path string, while every other target gets the parsed Uri.
                CShare.ShareURLToFaceBook(this, mFilePath);
                break;
            case R.id.action_others:
                CShare.shareOthers(this, "Others", "", uri);
                break;
        }
        // The superclass still gets every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }
}
