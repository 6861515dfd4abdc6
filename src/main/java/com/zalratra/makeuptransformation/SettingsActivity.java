/*
 * Edits five integer options held in CCommon's shared options object: width, height, delay, repeat
 * and quality. initialize copies the current values into text fields, and save checks all five
 * before writing any back. A successful save also clears MainActivity's stored GIF filename and
 * URL, then closes the screen. The home button behaves like back and closes without saving.
 */
package com.zalratra.makeuptransformation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.zalratra.makeuptransformation.Classes.CCommon;
import com.zalratra.yelactivity.YELActivity;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELTools;

public class SettingsActivity extends YELActivity {
    YELTools mTools;
    /**
     * Optional minus sign followed by one to nine digits. For example, "-12" passes, while "1.5",
     * empty text and text with spaces fail.
     */
    private static final String INTEGER = "-?\\d{1,9}";

    public static SettingsActivity mInstance;

    /**
     * Returns the last registered instance, and creates one only when none has been registered.
     */
    public static SettingsActivity getInstance(){
        if(mInstance == null)
        {
            mInstance = new SettingsActivity();
        }
        return mInstance;
    }

    public SettingsActivity(){
        mInstance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mInstance = this;
        initToolbar();
        initialize();
    }

    private void initToolbar(){
        // Relies on the activity having a support action bar.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Settings");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id)
        {
            // Home closes through onBackPressed without saving.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                save();
                break;
        }

        // Superclass handling still runs after either action.
        return super.onOptionsItemSelected(item);
    }

    private void save()
    {
        EditText etWidth = (EditText)findViewById(R.id.etWidth);
        EditText etHeight = (EditText)findViewById(R.id.etHeight);
        EditText etDelay = (EditText)findViewById(R.id.etDelay);
        EditText etRepeat = (EditText)findViewById(R.id.etRepeat);
        EditText etQuality = (EditText)findViewById(R.id.etQuality);

        // Each field must hold a whole number of at most nine digits, which always fits in an
        // int, so parseInt below can't throw.
        if(!etWidth.getText().toString().matches(INTEGER) ||
           !etHeight.getText().toString().matches(INTEGER) ||
           !etDelay.getText().toString().matches(INTEGER) ||
           !etRepeat.getText().toString().matches(INTEGER) ||
           !etQuality.getText().toString().matches(INTEGER)){
            // If any field fails the pattern, nothing is written and the screen stays open. OK
            // only dismisses the dialog.
            YELDialogs.ShowDialog(this, "Invalid Entry", "Please check settings for invalid entry.", new YELDialogs.OnDialogResponse() {
                @Override
                public void onOK(DialogInterface dialog) {

                }
            });
        }
        else
        {
            // Fields are written one by one into the shared options object.
            CCommon.getInstance().getOptions().width = Integer.parseInt(etWidth.getText().toString());
            CCommon.getInstance().getOptions().height = Integer.parseInt(etHeight.getText().toString());
            CCommon.getInstance().getOptions().delay = Integer.parseInt(etDelay.getText().toString());
            CCommon.getInstance().getOptions().repeat = Integer.parseInt(etRepeat.getText().toString());
            CCommon.getInstance().getOptions().quality = Integer.parseInt(etQuality.getText().toString());

            Toast.makeText(this, "Settings have been saved.", Toast.LENGTH_LONG).show();

            // Stored GIF filename and URL are set to null once new options are stored.
            MainActivity.getInstance().mGifFilename = null;
            MainActivity.getInstance().mGIFUrl =null;

            finish();
        }
    }

    private void initialize()
    {
        mTools = new YELTools(this);
        EditText etWidth = (EditText)findViewById(R.id.etWidth);
        EditText etHeight = (EditText)findViewById(R.id.etHeight);
        EditText etDelay = (EditText)findViewById(R.id.etDelay);
        EditText etRepeat = (EditText)findViewById(R.id.etRepeat);
        EditText etQuality = (EditText)findViewById(R.id.etQuality);


        // Values are shown as decimal text. A value with more than nine digits, such as
        // 1000000000, is displayed but fails the pattern on save.
        etWidth.setText("" + CCommon.getInstance().getOptions().width);
        etHeight.setText("" + CCommon.getInstance().getOptions().height);
        etDelay.setText("" + CCommon.getInstance().getOptions().delay);
        etRepeat.setText("" + CCommon.getInstance().getOptions().repeat);
        etQuality.setText("" + CCommon.getInstance().getOptions().quality);
    }
}
