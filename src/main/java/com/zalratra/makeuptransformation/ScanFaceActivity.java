/*
 * Shows the user's picture with a scan bar sweeping over it while random candidate faces are
 * fetched from a server, scored against the user's face, and the best one is returned to the
 * caller. initialize starts one CDownloader and one CDisplayFace on the thread pool. When
 * CDisplayFace succeeds it starts CScanning, which moves the bar down and up until the static
 * mUntilPictureIsLoaded flag is set. Each download's success callback scores the candidate, stores
 * it in mPersons and starts the next download. The chain stops after six candidates or on a failed
 * download, and the best candidate's URL is set as the activity result.
 */
package com.zalratra.makeuptransformation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zalratra.makeuptransformation.Classes.CFaceDetection;
import com.zalratra.yelactivity.YELActivity;
import com.zalratra.yellibbaselibrary.YELBitmap;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELTools;

import java.util.ArrayList;
import java.util.Random;

public class ScanFaceActivity extends YELActivity {
    /**
     * Static flag read by the scan loop and written by the download callbacks. initialize sets it
     * to false, and it turns true once a result is picked or a download fails.
     */
    public static Boolean mUntilPictureIsLoaded;

    private static Random mRandom = new Random();
    String mFace;
    ImageLoader mImageLoader;

    /**
     * Scored candidates gathered across chained downloads. Their count decides when the search
     * stops, and the entry with the highest score is returned.
     */
    private ArrayList<CFaceDetection.CPerson> mPersons;


    public static ScanFaceActivity mInstance;

    /**
     * Returns whatever instance the constructor or onCreate registered last, and creates one only
     * when none has been registered.
     */
    public static ScanFaceActivity getInstance(){
        if(mInstance == null)
        {
            mInstance = new ScanFaceActivity();
        }
        return mInstance;
    }

    public ScanFaceActivity(){
        mInstance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_face);
        // Registers this object as the shared instance after creation.
        mInstance = this;
        initialize();
    }

    /**
     * Pins the requested orientation to the current one so the scan animation isn't restarted by a
     * rotation. Orientations other than portrait or landscape leave it untouched. The context must
     * be an Activity, or the cast throws.
     */
    public static void lockScreenRotation(Context context)
    {
        // Stop the screen orientation changing during an event
        switch (context.getResources().getConfiguration().orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

        }
    }

    /**
     * Hands orientation back to the system after the scan.
     */
    public static void unlockScreenRotation(Context context)
    {
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Animates llScanner over ivImage. The background thread only sleeps and publishes offsets,
     * and the UI thread moves the bar for each one.
     */
    private class CScanning extends AsyncTask<String, String, String>
    {
        ImageView ivImage;
        LinearLayout llScanner;
        RelativeLayout rlContainer;
        int Height;

        Context context;

        public CScanning(Context context)
        {
            this.context = context;
            // Views are looked up in the constructor, so the task must be created after
            // setContentView has run.
            ivImage = (ImageView)findViewById(R.id.ivImage);
            llScanner = (LinearLayout)findViewById(R.id.llScanner);
            rlContainer = (RelativeLayout)findViewById(R.id.rlContainer);

        }

        @Override
        protected void onPreExecute()
        {
            ScanFaceActivity.lockScreenRotation(context);
            // Height is read on the UI thread when the task starts and bounds both sweeps. With a
            // height of 0, the down sweep publishes only 0 and the up sweep nothing.
            Height = ivImage.getHeight();
        }

        @Override
        protected String doInBackground(String... message) {
            String errorMsg = null;

            int repetition = 0;
            // While the flag is false, short-circuiting skips repetition++, so the count only
            // starts once the flag is true. After that the current pass finishes, then 0<2 and 1<2
            // allow two more full passes, and 2<2 ends the loop.
            until:
            while(!mUntilPictureIsLoaded || repetition++ < 2)
            {
                // Down sweep from 0 to Height inclusive, one step every 5 ms. For example, a
                // height of 400 takes about 2 s per direction.
                for(int i = 0; i <= Height; ++i)
                {
                    publishProgress("" + i);
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        errorMsg = e.getMessage();
                        // An interruption leaves both loops through the label and returns its
                        // message.
                        break until;
                    }
                }

                // Up sweep from Height down to 2. The next down sweep starts again at 0.
                for(int i = Height; i > 1; --i)
                {
                    publishProgress("" + i);
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        errorMsg = e.getMessage();
                        break until;
                    }
                }
            }
            return errorMsg;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            // Offset parsed back from the progress string.
            int pos = Integer.parseInt(progress[0]);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)llScanner.getLayoutParams();
            params.width = ivImage.getWidth();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Top margin is the image's top plus the offset, so the bar tracks ivImage inside the
            // container. Its width is matched to the image on every update.
            params.setMargins(0, ivImage.getTop() + pos, 0, 0);
            llScanner.setLayoutParams(params);
            llScanner.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String pResult) {
            // Orientation is released once the loop ends, with or without an interruption message.
            ScanFaceActivity.unlockScreenRotation(context);
        }
    }

    /**
     * Loads the picture at mFace off the UI thread and passes a mutable RGB_565 copy to the
     * callback.
     */
    private class CDisplayFace extends AsyncTask<String, String, String>
    {
        Context context;
        Bitmap bitmap;
        Bitmap mutableBitmap;
        TextView tvMessage;
        OnDisplay onDisplay;
        public CDisplayFace(Context context, OnDisplay onDisplay)
        {
            this.context = context;
            this.onDisplay = onDisplay;
        }

        @Override
        protected void onPreExecute()
        {
            tvMessage = (TextView) findViewById(R.id.tvMessage);
            tvMessage.setText("Analyzing picture...");

            LinearLayout llMultipleFace = (LinearLayout) findViewById(R.id.llMultipleFace);
            llMultipleFace.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... message) {
            // Picture is resized by YELBitmap with the values 640 and 480 before copying.
            bitmap = YELBitmap.getResizedBitmap(mFace, 640, 480);
            Bitmap bmp = Bitmap.createBitmap(bitmap);
            // copy with true yields a mutable bitmap in RGB_565, which the success callback
            // receives.
            mutableBitmap = bmp.copy(Bitmap.Config.RGB_565, true);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
        }

        @Override
        protected void onPostExecute(String pResult) {
            LinearLayout llMultipleFace = (LinearLayout) findViewById(R.id.llMultipleFace);
            llMultipleFace.setVisibility(View.GONE);

            // A null result means success. Any string is passed on as the failure message.
            if(pResult == null)
            onDisplay.OnSuccess(mutableBitmap);
            else
            onDisplay.OnFailed(pResult);
        }
    }

    /**
     * Fetches one random candidate face for the user's profile, runs face detection on it, and
     * reports either the person or an error text.
     */
    private class CDownloader extends AsyncTask<String, String, String>
    {
        Context context;
        Bitmap bitmap = null;
        CFaceDetection.CPerson person;

        int ageRange;
        String country;
        int gender;
        int color;
        OnDownload onDownload;

        public CDownloader(Context context, int ageRange, String country, int gender, int color, OnDownload onDownload)
        {
            this.context = context;
            this.ageRange = ageRange;
            this.country = country;
            this.gender = gender;
            this.color = color;
            this.onDownload = onDownload;

        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... message) {
            String errorMsg = null;

            int nFaceIndex = 0;
            // Profile values are read from MainActivity's person when the task runs.
            String country = MainActivity.getInstance().mPerson.country;
            // Face index is 0–29 for the United States and 0–19 for every other country, chosen
            // before the country is mapped below.
            if(country.equals("United States"))
            {
                nFaceIndex = mRandom.nextInt(30);
            }
            else
            {
                nFaceIndex = mRandom.nextInt(20);
            }

            ImageSize targetSize = new ImageSize(200, 200);

            int gender = MainActivity.getInstance().mPerson.gender;

            // Gender 2 maps to 1 and 3 maps to 0. Other values pass through unchanged.
            if (gender == 2)
                gender = 1;
            else if (gender == 3)
                gender = 0;

            // Any country outside these eight uses the folder "All".
            if(!country.equals("United States") &&
               !country.equals("Australia") &&
               !country.equals("Canada") &&
               !country.equals("India") &&
               !country.equals("Indonesia") &&
               !country.equals("Philippines") &&
               !country.equals("Thailand") &&
               !country.equals("United Kingdom"))
            {
                country = "All";
            }

            int color = MainActivity.getInstance().mPerson.color;

            // Color is kept only for the United States and is 0 elsewhere.
            if(!country.equals("United States"))
            {
                color = 0;
            }
            // Path is country/color/gender/faceN.png. For example, Canada with gender 2 gives
            // Canada/0/1/faceN.png, with N from 0 to 19.
            String URL = "http://www.lookalike-server.example/lookalike/public/" + country + "/"
                    + color + "/" + gender + "/face" + nFaceIndex + ".png";
            try {
                // Synchronous load to a 200×200 target, which blocks this background thread until
                // it returns.
                bitmap = mImageLoader.loadImageSync(URL, targetSize);
                // Memory and disc caches are emptied after every load, so no image stays cached
                // between downloads.
                mImageLoader.clearMemoryCache();
                mImageLoader.getDiscCache().clear();
                mImageLoader.clearDiscCache();


                // No bitmap becomes an error message, which routes to OnFailed.
                if (bitmap == null)
                {
                    errorMsg = "No photo found that matches you!";
                }
                else
                {
                    // The URL stored on the person is what is later returned as the result. A null
                    // person makes the next line throw, and the catch turns that into an error.
                    person = CFaceDetection.detectFaces(context, bitmap);
                    person.URL = URL;
                }

            }
            catch(Exception e)
            {
                // toString is never null, so an exception without a message still fails.
                errorMsg = e.toString();
            }
            return errorMsg;
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
        }

        @Override
        protected void onPostExecute(String pResult) {
            // A null result means success.
            if(pResult == null)
                onDownload.OnSuccess(person);
            else
                onDownload.OnFailed(pResult);
        }
    }

    /**
     * Starts a single download. Its success callback calls this method again until the sixth
     * candidate is stored.
     */
    private void runDownloader()
    {

        CDownloader downloader = new CDownloader(this,
                MainActivity.getInstance().mPerson.ageRange,
                MainActivity.getInstance().mPerson.country,
                MainActivity.getInstance().mPerson.gender,
                MainActivity.getInstance().mPerson.color,
                new OnDownload() {
                    @Override
                    public void OnSuccess(CFaceDetection.CPerson person) {
                        // When the person or its bitmap is null, nothing else happens: no score is
                        // stored and no further download starts.
                        if (person != null && person.bitmap != null) {
                            final ImageView ivFaces = (ImageView) findViewById(R.id.ivFaces);
                            ivFaces.setImageBitmap(person.bitmap);
                            ivFaces.setVisibility(View.VISIBLE);

                            TextView tvPercentage = (TextView) findViewById(R.id.tvPercentage);
                            tvPercentage.setTextColor(Color.WHITE);
                            // Score is the eye-distance ratio as a percent, recomputed the other
                            // way round when it exceeds 100. With fractional distances, candidate
                            // 40 and user 50 give 80%, while candidate 60 and user 50 give 120%,
                            // which becomes about 83%.
                            int percent = Math.round((person.eyeDistance / MainActivity.getInstance().mPerson.eyeDistance) * 100);
                            if (percent > 100) {
                                percent = Math.round((MainActivity.getInstance().mPerson.eyeDistance / person.eyeDistance) * 100);
                            }
                            tvPercentage.setText(percent + "%");

                            person.score = percent;
                            // Score is kept on the person so the final choice can compare entries.
                            mPersons.add(person);
                            try {
                                // Waits 100 ms before deciding whether to continue.
                                Thread.sleep(100);
                                // The sixth stored person ends the search. Setting the flag lets
                                // the scan finish its last two passes.
                                if(mPersons.size() > 5){
                                    mUntilPictureIsLoaded = true;

                                    CFaceDetection.CPerson maxPerson = null;
                                    // At i = 0 the first element seeds the maximum, and later
                                    // entries replace it only with a strictly higher score, so a
                                    // tie keeps the earlier one.
                                    for (int i = 0; i < mPersons.size(); ++i) {
                                        if (maxPerson == null)
                                            maxPerson = mPersons.get(0);
                                        else
                                        {
                                            if (mPersons.get(i).score > maxPerson.score)
                                            {
                                                maxPerson = mPersons.get(i);
                                            }
                                        }
                                    }
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("URL", maxPerson.URL);
                                    // Best candidate's URL goes back under the key "URL" with
                                    // RESULT_OK before the screen closes.
                                    setResult(RESULT_OK,returnIntent);
                                    finish();
                                }
                                else
                                    runDownloader();

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void OnFailed(String errorMsg) {
                        // When persons were already collected, no dialog is shown and the best of
                        // them is returned.
                        mUntilPictureIsLoaded = true;
                        // With nothing collected, a dialog is shown and OK closes the screen
                        // without setting a result.
                        if(mPersons.size() == 0) {
                            YELDialogs.ShowDialog(ScanFaceActivity.this, "Oops!", "There seems to be a problem reading pictures from server. Please try again or email us at support@lookalike-app.example", new YELDialogs.OnDialogResponse() {
                                @Override
                                public void onOK(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        }
                        else
                        {
                            // Same strict highest-score choice as the success path.
                            CFaceDetection.CPerson maxPerson = mPersons.get(0);
                            for (CFaceDetection.CPerson collected : mPersons)
                                if (collected.score > maxPerson.score)
                                    maxPerson = collected;
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("URL", maxPerson.URL);
                            setResult(RESULT_OK,returnIntent);
                            finish();
                        }
                    }
                });
        // Runs on the thread pool so it works alongside CDisplayFace and CScanning instead of
        // waiting behind them.
        downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initialize()
    {
        // The flag is static, so each creation resets it before any task reads it.
        mUntilPictureIsLoaded = false;
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(ImageLoaderConfiguration.createDefault(this));

        mPersons = new ArrayList<>();

        Bundle extras = getIntent().getExtras();
        // Starting intent must carry extras, and the "face" string is the picture path
        // CDisplayFace loads.
        mFace = extras.getString("face");

        final ImageView ivImage = (ImageView)findViewById(R.id.ivImage);
        final LinearLayout llScanner = (LinearLayout)findViewById(R.id.llScanner);
        final LinearLayout llFacesFound = (LinearLayout)findViewById(R.id.llFacesFound);
        final ImageView ivFaces = (ImageView)findViewById(R.id.ivFaces);
        TextView tvMessage = (TextView)findViewById(R.id.tvMessage);

        // Scan bar, candidate image and found banner stay hidden until the tasks show them.
        llScanner.setVisibility(View.GONE);
        ivFaces.setVisibility(View.GONE);
        llFacesFound.setVisibility(View.GONE);

        final Button btnChangePicture = (Button)findViewById(R.id.btnChangePicture);
        btnChangePicture.setVisibility(View.GONE);

        YELTools tools = new YELTools(ScanFaceActivity.this);
        // Without a network, only a dialog is shown and OK closes the screen. No task starts.
        if(!tools.isNetworkAvailable())
        {
            YELDialogs.ShowDialog(this, "Oops!", "This app requires an internet connection.", new YELDialogs.OnDialogResponse() {
                @Override
                public void onOK(DialogInterface dialog) {
                    finish();
                }
            });
        }
        else {
            LinearLayout llMultipleFace = (LinearLayout) findViewById(R.id.llMultipleFace);
            // With more than one detected face, the profile bitmap and the change-picture button
            // are shown, and no download or scan starts.
            if (MainActivity.getInstance().mPerson.faces > 1) {
                tvMessage.setText("Multiple faces detected.");
                llMultipleFace.setVisibility(View.VISIBLE);

                ivImage.setImageBitmap(MainActivity.getInstance().mPerson.bitmap);
                btnChangePicture.setVisibility(View.VISIBLE);
            } else {
                // Single face: the first download and the picture load start together.
                llMultipleFace.setVisibility(View.VISIBLE);
                runDownloader();

                CDisplayFace displayFace = new CDisplayFace(this, new OnDisplay() {
                    @Override
                    public void OnSuccess(Bitmap bitmap) {
                        // A null bitmap leaves the screen as is, and no scan starts.
                        if(bitmap != null)
                        {
                            ivImage.setImageBitmap(bitmap);
                            llFacesFound.setVisibility(View.VISIBLE);
                            // Handler is created on the main thread, so the scan task starts from
                            // a later main-thread message 10 ms after the image is set.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CScanning scanning = new CScanning(ScanFaceActivity.this);
                                    scanning.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }, 10);
                        }
                    }

                    @Override
                    public void OnFailed(String msg) {
                        YELDialogs.ShowDialog(ScanFaceActivity.this, "Oops!", "There seems to be a problem after analyzing your picture. Please try again.", new YELDialogs.OnDialogResponse() {
                            @Override
                            public void onOK(DialogInterface dialog) {
                                finish();
                            }
                        });
                    }
                });
                displayFace.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // Button closes the screen without setting a result.
            btnChangePicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }

    @Override
    public void onBackPressed()
    {
        // Back closes the screen without setting a result.
        finish();
    }

    /**
     * Callback for CDisplayFace, which receives the mutable copy of the picture or an error text.
     */
    public interface OnDisplay {
        void OnSuccess(Bitmap bitmap);
        void OnFailed(String msg);
    }

    /**
     * Callback for CDownloader, which receives the detected person with its URL or an error text.
     */
    public interface OnDownload {
        void OnSuccess(CFaceDetection.CPerson person);
        void OnFailed(String msg);
    }
}
