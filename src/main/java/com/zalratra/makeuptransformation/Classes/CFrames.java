/*
 * Keeps an ordered list of frames, each pairing an ImageView with a source file and a temp file,
 * and shows the temp file in the view through the shared image loader. Frames are addressed by
 * their position in insertion order, so FRAME1 to FRAME4 only work after that many calls to add,
 * and any other index makes the list throw. File fields can be set from a File or a Uri. hasImage
 * reports whether the source file of any frame exists on disk.
 */
package com.zalratra.makeuptransformation.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalratra.yellibbaselibrary.YELTools;

import java.io.File;
import java.util.ArrayList;

public class CFrames {
	
    public class CFrame {
    	public ImageView imageView;
    	public File filename;
    	public File tempFilename;
    	public CFrame (ImageView pImageView, File pFilename, File pTempFilename) {
    		imageView = pImageView;
    		filename = pFilename;
    		tempFilename = pTempFilename;
    	}
    }
    
    ImageLoader				mImageLoader = ImageLoader.getInstance();
    ArrayList<CFrame>		mFrames;
    public static final int FRAME1 = 0;
    public static final int FRAME2 = 1;
    public static final int FRAME3 = 2;
    public static final int FRAME4 = 3;
	
	public CFrames(Context context) {
		// Initialises the shared loader, which must happen before updateImage or resetImage can
		// display anything.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(context));        
		mFrames = new ArrayList<CFrame>();
	}
	
	public void add(ImageView imageView, File filename, File tempFilename) {
		mFrames.add(new CFrame(imageView, filename, tempFilename));
	}
	
    public CFrame getFrame(int FrameNo) {
    	return mFrames.get(FrameNo); 
    }
	
    public CFrame getFrame1() {
    	return getFrame(FRAME1); 
    }

    public CFrame getFrame2() {
    	return getFrame(FRAME2); 
    }

    public CFrame getFrame3() {
    	return getFrame(FRAME3); 
    }

    public CFrame getFrame4() {
    	return getFrame(FRAME4); 
    }
    
    public void setFilename(int FrameNo, File pFilename) {
    	getFrame(FrameNo).filename = pFilename;
    }
    
    /**
     * Assigns the filename exactly as setFilename(int, File) does.
     */
    public void setFilenameRaw(int FrameNo, File pFilename) {
    	getFrame(FrameNo).filename = pFilename;
    }
    
    public void setTempFilename(int FrameNo, File pTempFilename) {
    	getFrame(FrameNo).tempFilename = pTempFilename;
    }
    
    /**
     * The Uri is turned into a File by YELTools.UriToFile before it is stored.
     */
    public void setFilename(int FrameNo, Uri pFilename) {
    	getFrame(FrameNo).filename = YELTools.UriToFile(pFilename);
    }
    
    public void setTempFilename(int FrameNo, Uri pTempFilename) {
    	getFrame(FrameNo).tempFilename = YELTools.UriToFile(pTempFilename);
    }
    
    /**
     * Builds the Uri from the plain path, so it has no scheme; a null filename throws here.
     */
    public Uri getUriFilename(int FrameNo) {
    	return Uri.parse(getFrame(FrameNo).filename.getPath());    	    
    }
    
    public Uri getUriTempFilename(int FrameNo) {
    	return Uri.parse(getFrame(FrameNo).tempFilename.getPath());    	    
    }
    
    /**
     * Uses the loader's default display options, unlike resetImage, and does nothing when no temp
     * file is set.
     */
    public void updateImage(int FrameNo) {
    	if (getFrame(FrameNo).tempFilename != null)
    		mImageLoader.displayImage(CTools.toFilename(getFrame(FrameNo).tempFilename.getAbsolutePath()), getFrame(FrameNo).imageView);
    }

    /**
     * Runs only when a source file and a temp file are set. The image shown is loaded from
     * tempFilename with EXIF orientation and exact scaling.
     */
    public void resetImage(int FrameNo) {    	
    	if (getFrame(FrameNo).filename != null && getFrame(FrameNo).tempFilename != null) {
    		DisplayImageOptions lOptions = new DisplayImageOptions.Builder()
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY) 								
				.build();
    		mImageLoader.displayImage(CTools.toFilename(getFrame(FrameNo).tempFilename.getAbsolutePath()), getFrame(FrameNo).imageView, lOptions);
    	}
    }
    
    /**
     * Returns true as soon as one frame's source file exists; an empty list gives false.
     */
    public boolean hasImage() {
    	for (int index = 0; index < mFrames.size(); index++)
    		if (getFrame(index).filename != null && getFrame(index).filename.exists())
    			return true;
    	return false;
    }

}
