/*
 * Encodes a list of frame images into an animated GIF on a background task and reports the result
 * through a callback. encodeGIF rejects an empty list at once; otherwise it starts CEncodeGIF,
 * which shows a cancellable progress dialog. The task loads each frame's temp file through the
 * image loader, fits it to the shared COptions size and feeds it to the encoder with the options'
 * delay, quality and repeat. The whole GIF is built in memory and then written to a new .tmp file.
 * A null task result means success, and any text is passed to OnFailed.
 */
package com.zalratra.makeuptransformation.Classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalratra.makeuptransformation.ScanFaceActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CEncoder {
	
    public interface OnEncodeGIFResponse
    {
        public abstract void OnSuccess(File filename);
        public abstract void OnFailed(String ErrorMessage);
    }
    
	private OnEncodeGIFResponse		mOnEncodeGIFResponse;	
    
    /**
     * Decodes the file synchronously as RGB_565, applying EXIF rotation and exact scaling, and
     * caches it in memory.
     */
    private static Bitmap getBitmap(Context context, ImageLoader mImageLoader, String filename) {
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
        											.considerExifParams(true)
        											.bitmapConfig(Bitmap.Config.RGB_565)
        											.cacheInMemory(true)
    												.imageScaleType(ImageScaleType.EXACTLY) 								
    												.build();    	    	
    	return mImageLoader.loadImageSync(filename, options);
    }

    public CEncoder(OnEncodeGIFResponse pOnEncodeGIFResponse) {
    	mOnEncodeGIFResponse = pOnEncodeGIFResponse;
	}

    /**
     * An empty list fails at once without starting a task. With a null callback, both success and
     * failure go unreported.
     */
    public void encodeGIF(Context context, ArrayList<CItem> data) {
    	if (data.isEmpty()) {
    		if (mOnEncodeGIFResponse != null)
    			mOnEncodeGIFResponse.OnFailed("There are no frames found.");
    	} else {
    		CEncodeGIF encodeGIF = new CEncodeGIF(context, data);
    		encodeGIF.execute();
    	}
    }
    
    private class CEncodeGIF extends AsyncTask<String, String, String> {
    	
    	Context context;
    	ArrayList<CItem> data;
    	/**
    	 * The Cancel button clears this on the UI thread. The loop checks it once per frame, so
    	 * cancelling only takes effect between frames and ends in OnFailed with the cancel text.
    	 */
    	boolean running = true;
    	ProgressDialog progressDialog;
    	File filename;
    	ImageLoader mImageLoader;
    	
    	public CEncodeGIF(Context pContext, ArrayList<CItem> pData) {
    		context = pContext;
    		data = pData;
    		// Initialises the shared image loader with a default configuration each time a task is
    		// built, before getBitmap uses it.
    		mImageLoader = ImageLoader.getInstance();
    		mImageLoader.init(ImageLoaderConfiguration.createDefault(context));       
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		ScanFaceActivity.lockScreenRotation(context);
    		// The output path is chosen before any work is done, so onPostExecute can hand it to
    		// OnSuccess.
    		filename = CTools.getNextFileName(context, CCommon.getDirectoryName(), null, ".tmp");
    		progressDialog = new ProgressDialog(context);
    		progressDialog.setTitle("Encoding GIF");
    		progressDialog.setMessage("Please wait, this might take a while depending on the size of your GIF.");
    		progressDialog.setCancelable(false);
    		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int which) {
    				publishProgress("Cancelling...");
    				running = false;
    			}
    		});
    		progressDialog.show();
    	}
    		
    	@Override
    	protected String doInBackground(String... message) {
    		byte[] 		buffer = null;
    		int			counter = 0;
    		
    		try {

    			// Encode GIF
	    		ByteArrayOutputStream 	bos = new ByteArrayOutputStream();
	    		AnimatedGifEncoder 		encoder = new AnimatedGifEncoder();
	    		// A quality of 0 leaves the encoder's own default in place; the default options
	    		// use 50.
	    		encoder.setDelay(CCommon.getOptions().delay);	    	
	    		if (CCommon.getOptions().quality != 0)
	    			encoder.setQuality(CCommon.getOptions().quality);
	    		encoder.setRepeat(CCommon.getOptions().repeat);
	    		encoder.start(bos);
	    		
	    		// The progress total counts only temp files that exist, while the loop below
	    		// encodes every frame whose temp file is non-null.
	    		int ctr = 0;
	    		for (int index = 0; index < data.size(); index++)
	    			if (data.get(index).tempFilename != null && data.get(index).tempFilename.exists())
	    				ctr++;
	    		
	    		for (int index = 0; index < data.size(); index++) {
	    			if (!running)
	    				return "GIF encoding cancelled.";
	    			if (data.get(index).tempFilename != null) {
	    				counter++;
	    				publishProgress("Encoding frame " + counter + " of " + ctr);
	    				Bitmap bitmap = getBitmap(context, mImageLoader, CTools.toFilename(data.get(index).tempFilename.getAbsolutePath()));
	    				// Each frame is fitted to the configured width and height, 640 by 480 by
	    				// default, before it is added.
	    				bitmap = CTools.smartResizeBitmap(bitmap, CCommon.getOptions().width, CCommon.getOptions().height);
	    				encoder.addFrame(bitmap);
	    				// The frame is recycled right after it is added, so only one decoded frame
	    				// is held at a time.
	    				if (bitmap != null && !bitmap.isRecycled())
	    					bitmap.recycle();
	    			}
	    		}
	    		// finish completes the GIF; only after this does bos hold the full bytes that are
	    		// written out below.
	    		encoder.finish();
	    		buffer = bos.toByteArray();
	    	} catch (Exception e) {
	    		// The exception message becomes the failure text passed to OnFailed, or its name
	    		// when it has none, since a null result means success.
	    		return e.getMessage() != null ? e.getMessage() : e.toString();
	    	}    	    	
    		
    		publishProgress("Compressing file..");
    		
    		try {    		
	    		// The buffer is written in one call, and the finally block closes the stream even
	    		// when the write throws.
	    		FileOutputStream outStream = new FileOutputStream(filename);
	    		try {
	    			outStream.write(buffer);
	    		} finally {
	    			outStream.close();
	    		}
	    		
    		} catch (Exception e) {
    			return e.getMessage() != null ? e.getMessage() : e.toString();
    		}
    		
    		// Null tells onPostExecute to report success with filename.
    		return null;
    	}
    	
    	@Override
    	protected void onProgressUpdate(String... progress) {
    		if (progressDialog != null)
    			progressDialog.setMessage(progress[0]);
    	}
    	
    	@Override
    	protected void onPostExecute(String pResult) {
    		// Runs on the UI thread for every outcome, including cancel and errors: rotation is
    		// restored and the dialog is closed before the callback runs.
    		ScanFaceActivity.unlockScreenRotation(context);
    		if (progressDialog != null)
    			progressDialog.dismiss();
    		if (mOnEncodeGIFResponse == null)
    			return;
    		if (pResult == null)
    			mOnEncodeGIFResponse.OnSuccess(filename);
    		else
    			mOnEncodeGIFResponse.OnFailed(pResult);    		
    	}
    }
}
