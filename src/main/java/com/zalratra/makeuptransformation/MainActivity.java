/*
 * Runs a screen with four image frames, each filled from the gallery, the camera, a web browse
 * screen or a face-scan screen, and combines them into an animated GIF preview. A frame click
 * stores its index in mFrameNo; showMenu starts the chosen source; then onActivityResult or a
 * callback saves a resized working copy, records host and working files in the shared CFrames and
 * refreshes that frame. Any frame change or change of preview type clears mGifFilename and
 * mGIFUrl, so the next preview re-encodes instead of reusing a stale GIF. The look-alike path
 * first finds a photo with exactly one face, then asks for country, gender and skin color before
 * opening the scan screen.
 */
package com.zalratra.makeuptransformation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalratra.makeuptransformation.Classes.CAdobe;
import com.zalratra.makeuptransformation.Classes.CCommon;
import com.zalratra.makeuptransformation.Classes.CEncoder;
import com.zalratra.makeuptransformation.Classes.CFaceDetection;
import com.zalratra.makeuptransformation.Classes.CFrames;
import com.zalratra.makeuptransformation.Classes.CIntents;
import com.zalratra.makeuptransformation.Classes.CItem;
import com.zalratra.makeuptransformation.Classes.CTools;
import com.zalratra.yelactivity.YELLauncherActivity;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELBitmap;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELMenu;
import com.zalratra.yellibbaselibrary.YELTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class MainActivity extends YELLauncherActivity
{
	/**
	 * Cleared together with mGifFilename whenever the frames or the chosen preview type change.
	 */
	public static String mGIFUrl = null;
	/**
	 * Holds the last encoded GIF; null means the next animated preview must encode again,
	 * otherwise the file is shown directly.
	 */
	public static File mGifFilename = null;
	/**
	 * Kept so onAppStart can tell a fresh launch (null) from a recreated screen.
	 */
	public static Bundle mSavedInstanceState;
	/**
	 * Index 0 to 3 of the frame being edited; set by the frame clicks in initialize and read later
	 * by result handlers and callbacks, so it must not change between starting a source and
	 * receiving its result.
	 */
	int mFrameNo;
	/**
	 * Static and shared, but rebuilt by initialize on every onCreate, so it refers to the views of
	 * the latest instance.
	 */
	static CFrames mFrames;
	/**
	 * Index of the last chosen preview menu entry; starts at 0, which is the first entry.
	 */
	public int mPreviewSelected;
	/**
	 * Replaced by detectFaces, then filled in step by step by the country, gender and skin color
	 * dialogs.
	 */
	public CFaceDetection.CPerson mPerson;
	
	public static MainActivity mInstance;
	/**
	 * Returns whatever instance was stored last; both the constructor and onCreate assign
	 * mInstance.
	 */
	public static MainActivity getInstance()
	{
		if(mInstance==null)
			mInstance = new MainActivity();
		return mInstance;
	}
	public MainActivity()
	{
		mInstance = this;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mSavedInstanceState = savedInstanceState;
		mInstance = this;
		initialize();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		switch (id) 
		{
		case R.id.action_preview:
			// Preview needs at least one frame with an image; otherwise only a toast is shown.
			if(mFrames.hasImage())
			{
				showPreviewSelection();
			}
			else
				Toast.makeText(this,"There are no photos selected.",Toast.LENGTH_LONG).show();
			break;
		case R.id.action_more_apps:
			showMyApps();
			break;
		case android.R.id.home:
			exit();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
	    super.onActivityResult(requestCode, resultCode, intent);
	    // Only successful results are handled; a cancelled pick or capture leaves every frame as
	    // it was.
	    if (resultCode == Activity.RESULT_OK)
	    	if(requestCode==0)
		    {
	    		// Get selected photo file
	    		File srcFile = CTools.getFile(this, intent);
	    		// A fresh .tmp name in the working directory becomes this frame's working copy, so
	    		// the source photo itself is never modified.
	    		File tempFileName = CTools.getNextFileName(this, CCommon.getDirectoryName(), null, ".tmp");
	    		try
				{
					// Resize image so we can save space
					Bitmap bitmap = YELBitmap.getResizedBitmap(srcFile.getAbsolutePath(), CCommon.getOptions().width, CCommon.getOptions().height);
					// getResizedBitmap loads a downscaled copy and smartResizeBitmap then fits it
					// to the configured width and height.
					bitmap = CTools.smartResizeBitmap(bitmap, CCommon.getOptions().width, CCommon.getOptions().height);
					
					// Save to working dir
					YELBitmap.saveBitmap(this, bitmap, YELTools.FileToUri(tempFileName));
					// Recycling frees the pixel memory once the copy is on disk.
					if(!bitmap.isRecycled())
						bitmap.recycle();

					// Save to view
					mFrames.setFilename(mFrameNo, srcFile); // Host
					mFrames.setTempFilename(mFrameNo, tempFileName);
					mFrames.updateImage(mFrameNo);
					
					// Change aspect ratio to frame zero
					if(mFrameNo==0)
					{
						// Only the stock 640/480 sizes are swapped; for example, options 640x480
						// and a portrait photo of 480x640 become 480x640, while a custom 800x600
						// is left untouched.
						if((CCommon.getOptions().width==640 || CCommon.getOptions().width==480) && (CCommon.getOptions().height==640 || CCommon.getOptions().height==480))
						{
							if(bitmap.getWidth()>bitmap.getHeight())
							{
								CCommon.getOptions().width = 640;
								CCommon.getOptions().height = 480; 
							}
							else
							{
								CCommon.getOptions().width = 480;
								CCommon.getOptions().height = 640; 
							}
						}
					}
					
					// Reset
					mGifFilename = null;
					mGIFUrl = null;
				} 
				catch (Exception e)
				{
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
		    }
		    else if (requestCode==1)
		    {
		    	// Get captured photo file
		    	File srcFile = CTools.getCapturedPhoto(this, CCommon.getDirectoryName(), intent);
		    	// The capture may end without a written file; then no frame is touched and the
		    	// user gets a toast.
		    	if(srcFile.exists())
		    	{
					File tempFileName = CTools.getNextFileName(this, CCommon.getDirectoryName(), null, ".tmp");
					try
					{
						// Resize image so we can save space
						Bitmap bitmap = YELBitmap.getResizedBitmap(srcFile.getAbsolutePath(), CCommon.getOptions().width, CCommon.getOptions().height);
						bitmap = CTools.smartResizeBitmap(bitmap, CCommon.getOptions().width, CCommon.getOptions().height);
						
						// Save to working dir
						YELBitmap.saveBitmap(this, bitmap, YELTools.FileToUri(tempFileName));
						if(!bitmap.isRecycled())
							bitmap.recycle();
						
						// Unlike a gallery pick, a camera photo never changes the output
						// orientation, even for frame 0.
						mFrames.setFilename(mFrameNo, srcFile); // Host
						mFrames.setTempFilename(mFrameNo, tempFileName);
						mFrames.updateImage(mFrameNo);
						
						// Reset
						mGifFilename = null;
						mGIFUrl = null;
					} 
					catch (Exception e)
					{
						Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
					}
		    	}
		    	else
		    		Toast.makeText(this,"Unable to save photo on device.",Toast.LENGTH_LONG).show();
		    }
		    else if(requestCode==CAdobe.RESULT_EDITOR)
		    {
		    	// The editor was given the frame's working file as both input and output, so only
		    	// a refresh is needed.
		    	mFrames.updateImage(mFrameNo);
		    	
		    	// Reset
				mGifFilename = null;
		    	mGIFUrl = null;
			}
		    else if(requestCode==CIntents.RESULT_SCAN_FACE)
		    {
		    	ImageLoader mImageLoader = ImageLoader.getInstance();
				// The image loader is set up with the default configuration each time a scan
				// result arrives.
				mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
				// The scan screen returns the image location in the "URL" extra.
				String imgPath = intent.getStringExtra("URL");
				// RGB_565 stores two bytes per pixel instead of four, halving memory; EXIF
				// orientation is applied and the image is scaled exactly.
				DisplayImageOptions option = new DisplayImageOptions.Builder()
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.cacheInMemory(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.build();
				// Loading is asynchronous; only completion is overridden, so a failed load leaves
				// the frame unchanged.
				mImageLoader.loadImage(imgPath,option, new SimpleImageLoadingListener() 
				{
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) 
					{
						bitmap = CTools.smartResizeBitmap(bitmap, CCommon.getOptions().width, CCommon.getOptions().height);
						
						File mImgFile = CTools.getNextFileName(MainActivity.this, CCommon.getDirectoryName(), null, ".tmp");
						// The same bitmap is saved twice: one file serves as the frame's host file
						// and the other as the working copy the editor may change.
						File tempFileName = CTools.getNextFileName(MainActivity.this, CCommon.getDirectoryName(), null, ".tmp");
				
						// Save to working dir
						YELBitmap.saveBitmap(MainActivity.this, bitmap, YELTools.FileToUri(mImgFile));
						YELBitmap.saveBitmap(MainActivity.this, bitmap, YELTools.FileToUri(tempFileName));
						
						// Save to view
						mFrames.setFilename(mFrameNo, mImgFile); // Host file
						mFrames.setTempFilename(mFrameNo, tempFileName);
						mFrames.updateImage(mFrameNo);
						
						// Reset
						mGifFilename = null;
						mGIFUrl = null;
					}
				});
		    }
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes all four frames after returning from other screens such as the editor; skipped
		// when no frames exist.
		if(mFrames!=null)
		{
			mFrames.updateImage(0);
			mFrames.updateImage(1);
			mFrames.updateImage(2);
			mFrames.updateImage(3);
		}
		// Settings may have been changed on the settings screen, so the summary is rebuilt on
		// every resume.
		updateSettingsDisplay();
	}
	private void showPreviewSelection()
	{
		// The labels double as identifiers: onClick dispatches by comparing them, so a label and
		// its comparison must stay identical.
		final ArrayList<String> menu = new ArrayList<String>();
		menu.add("Preview Animated Classic (New)");
		
		Spannable wordtoSpan = new SpannableString("Preview Animated Fullscreen (NEW)");        
		wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 18, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Concatenating with an empty string stores the span's plain text, which is what onClick
		// compares against.
		menu.add(""+wordtoSpan);
		
		menu.add("Preview Classic");
		
		YELMenu.showSelection(this,"Select Action", menu, new YELMenu.OnShowSelection()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Both animated modes store their result in mGifFilename, so picking a different
				// entry drops the cached GIF.
				if(mPreviewSelected!=which)
				{
					// Reset
					mGifFilename = null;
			    	mGIFUrl = null;
					mPreviewSelected = which;
				}
				
				if(menu.get(which).equals("Preview Animated Fullscreen (NEW)"))
				{
					previewGIF();
				}
				else if(menu.get(which).equals("Preview Classic"))
				{
					// Classic preview is one still screenshot of the frame container.
					File mImageFile = takeScreenShot();
					CIntents.showGIFPreview(MainActivity.this, CTools.toFilename(mImageFile.getAbsolutePath()));
				}
				else if(menu.get(which).equals("Preview Animated Classic (New)"))
				{
					createAnimatedClassic();
				}
			}
		});
	}
	private void previewGIF()
	{
		// Reuses the GIF from an earlier preview until a frame or the preview type changes.
		if(mGifFilename==null)
		{
			CEncoder encoder = new CEncoder(new CEncoder.OnEncodeGIFResponse()
			{
				@Override
				public void OnSuccess(File filename) 
				{
					mGifFilename = filename;
					mGIFUrl = null;
					CIntents.showGIFPreview(MainActivity.this, CTools.toFilename(mGifFilename.getAbsolutePath()));
				}
				@Override
				public void OnFailed(String error)
				{
					Toast.makeText(MainActivity.this, error,Toast.LENGTH_LONG).show();
				}
			});
			
			// Frames go to the encoder in order 1 to 4, each as its host file paired with its
			// working file.
			ArrayList<CItem> data = new ArrayList<CItem>();
			data.add(new CItem(mFrames.getFrame1().filename,mFrames.getFrame1().tempFilename));
			data.add(new CItem(mFrames.getFrame2().filename,mFrames.getFrame2().tempFilename));
			data.add(new CItem(mFrames.getFrame3().filename,mFrames.getFrame3().tempFilename));
			data.add(new CItem(mFrames.getFrame4().filename,mFrames.getFrame4().tempFilename));
			encoder.encodeGIF(this,data);
		}
		else
		{
			CIntents.showGIFPreview(this, CTools.toFilename(mGifFilename.getAbsolutePath()));
		}
	}
	private void showMenu()
	{
		final ArrayList<String> menu = new ArrayList<String>();
		// Editor is offered only when the frame already has a host file.
		if(mFrames.getFrame(mFrameNo).filename!=null)
		{
			menu.add("Editor");
		}
		if(mFrameNo==3) // Only show for the last frame
		{
			menu.add("Search for Look-aLike");
		}
		
		// Menu for Selected and Camera Photo
		menu.add("Pick photo");
		menu.add("Camera");
		
		if(mFrameNo==3) // Only show for the last frame
			menu.add("Pick photo from web");
		
		YELMenu.showSelection(this,"Select Action", menu, new YELMenu.OnShowSelection()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				if(menu.get(which).equals("Editor")) // Show editor
				{
					// Passing the same URI as source and output makes the editor overwrite the
					// working copy in place.
					CAdobe.updateImage(MainActivity.this,
							mFrames.getUriTempFilename(mFrameNo),
							mFrames.getUriTempFilename(mFrameNo),
							null);
				}
				else if(menu.get(which).equals("Pick photo")) // Pick a photo menu
				{
					CTools.pickPhoto(MainActivity.this);
				}
				else if(menu.get(which).equals("Camera")) // Take a photo menu
				{
					CTools.takePhoto(MainActivity.this, CCommon.getDirectoryName());
				}
				else if(menu.get(which).equals("Pick photo from web")) // Browse menu
				{
					// The browse screen returns its activity so a save listener can be attached to
					// it.
					BrowseActivity browser = CIntents.showBrowseScreen(MainActivity.this);
					browser.setOnBrowseResponse(new BrowseActivity.OnBrowseResponse() 
					{
						@Override
						public void onSaved(File filename) 
						{
							// Copy the saved photo to a working file
							File tempFileName = CTools.getNextFileName(MainActivity.this, CCommon.getDirectoryName(), null, ".tmp");
							try 
							{
								if(filename.exists())
								{
									// The downloaded file stays the host file and a copy becomes
									// the working file, matching the other sources.
									CTools.copy(filename, tempFileName);
									// Save to view
									mFrames.setFilename(mFrameNo, filename); // Host file
									mFrames.setTempFilename(mFrameNo, tempFileName);
									mFrames.updateImage(mFrameNo);
									
									// Reset
									mGifFilename = null;
									mGIFUrl = null;
								}
								else
									Toast.makeText(MainActivity.this,"Unable to save image. Please try again.",Toast.LENGTH_SHORT).show();
							} 
							catch (IOException e) 
							{
								Toast.makeText(MainActivity.this, e.getMessage(),Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				
				// A separate check from the chain above, but it still matches only its own label.
				if(menu.get(which).equals("Search for Look-aLike"))
				{
					// Face detection
					detectFaces();
				}
			}
		});
	}
	private void showSelectCountry(final File file)
	{
		Locale locale[] = Locale.getAvailableLocales();
		final ArrayList<String> countries = new ArrayList<String>();
		for (Locale loc : locale)
		{
			String country = loc.getDisplayCountry();
			// Blank names are skipped and each display name is kept once, since many locales share
			// one country.
			if (country.length() > 0 && !countries.contains(country)) 
			{
				if(countries.indexOf(country)<=0)
				{
					countries.add(country);
				}
			}
		}
		// Case-insensitive order keeps names such as "åland" style lowercase starts next to their
		// uppercase neighbours.
		Collections.sort(countries,String.CASE_INSENSITIVE_ORDER);
		// Get Locale country name
		String currentCountry = MainActivity.this.getResources().getConfiguration().locale.getDisplayCountry();
		// Preselects the device locale's country; indexOf gives -1 if that name is not in the
		// list.
		int defaultCountry = countries.indexOf(currentCountry);

		YELMenu.showPopupRadioButtons(MainActivity.this, "Select your country", countries, defaultCountry, new YELMenu.OnShowPopupRadioSelection()
		{
			@Override
			public boolean onSelectionClick(DialogInterface dialog,int which)
			{
				return false;
			}
			@Override
			public boolean onOKClicked(DialogInterface dialog, int which) 
			{
				mPerson.country = countries.get(which);
				// Age range is reset to 0 on every look-alike run.
				mPerson.ageRange = 0;
				showSelectGender(file);
				return false;
			}
			@Override
			public boolean onCancelClicked(DialogInterface dialog) 
			{
				return false;
			}
		});
	}
	private void showSelectGender(final File file)
	{
		final ArrayList<String> gender = new ArrayList<String>();
		gender.add("Female");
		gender.add("Male");
		gender.add("Lesbian");
		gender.add("Gay");
		YELMenu.showPopupRadioButtons(MainActivity.this, "Select Gender", gender, 0, new YELMenu.OnShowPopupRadioSelection()
		{
			@Override
			public boolean onSelectionClick(DialogInterface dialog,int which)
			{
				return false;
			}
			@Override
			public boolean onOKClicked(DialogInterface dialog, int which) 
			{
				// Gender is stored as its list index: 0 Female, 1 Male, 2 Lesbian, 3 Gay.
				mPerson.gender = which;
				showSelectSkinColor(file);
				return false;
			}
			@Override
			public boolean onCancelClicked(DialogInterface dialog) 
			{
				return false;
			}
		});
	}
	private void showSelectSkinColor(final File file)
	{
		final ArrayList<String> skin = new ArrayList<String>();
		skin.add("Caucasian");
		skin.add("African");
		skin.add("Asian");
		YELMenu.showPopupRadioButtons(MainActivity.this, "Select Skin Color", skin, 0, new YELMenu.OnShowPopupRadioSelection()
		{
			@Override
			public boolean onSelectionClick(DialogInterface dialog, int which)
			{
				return false;
			}
			@Override
			public boolean onOKClicked(DialogInterface dialog, int which) 
			{
				// Skin color is stored as its list index 0 to 2; choosing African (1) replaces the
				// chosen country with "United States".
				mPerson.color = which;
				if(which==1)
					mPerson.country = "United States";
				
				// Opens the scan screen on the photo detectFaces picked; its result comes back as
				// RESULT_SCAN_FACE.
				CIntents.showScanFaceScreen(MainActivity.this,file);
				return false;
			}
			@Override
			public boolean onCancelClicked(DialogInterface dialog) 
			{
				return false;
			}
		});
	}
	private void detectFaces()
	{
		YELAsyncTasks.executeSimpleAsyncTask(this,"Face detection","Face detection in progress...",new YELAsyncTasks.OnSimpleAysncTask()
		{
			// Ends up as the last frame checked; on success it is the frame with exactly one face.
			File file = null;
			@Override
			public void onPreExecute()
			{
				// Starts from a fresh person so values from an earlier run cannot leak into this
				// one.
				mPerson = new CFaceDetection.CPerson();
			}
			@Override
			public String onDoInBackground(String... values)
			{
				String result = null;
				// Check if there are images
				if(mFrames.getFrame1().tempFilename!=null)
				{
					if(mFrames.getFrame1().tempFilename.exists())
					{
						file = mFrames.getFrame1().tempFilename;
						Bitmap tbmp = YELBitmap.getResizedBitmap(file.getAbsolutePath(), CCommon.getOptions().width, CCommon.getOptions().height);
						mPerson = CFaceDetection.detectFaces(MainActivity.this, tbmp);
						if(!tbmp.isRecycled())
							tbmp.recycle();
						if(mPerson.faces==1) return result;
					}
				}
				if(mFrames.getFrame2().tempFilename!=null)
				{
					if(mFrames.getFrame2().tempFilename.exists())
					{
						file = mFrames.getFrame2().tempFilename;
						Bitmap tbmp = YELBitmap.getResizedBitmap(file.getAbsolutePath(), CCommon.getOptions().width, CCommon.getOptions().height);
						mPerson = CFaceDetection.detectFaces(MainActivity.this, tbmp);
						if(!tbmp.isRecycled())
							tbmp.recycle();
						if(mPerson.faces==1) return result;
					}
				}
				if(mFrames.getFrame3().tempFilename!=null)
				{
					if(mFrames.getFrame3().tempFilename.exists())
					{
						file = mFrames.getFrame3().tempFilename;
						Bitmap tbmp = YELBitmap.getResizedBitmap(file.getAbsolutePath(), CCommon.getOptions().width, CCommon.getOptions().height);
						mPerson = CFaceDetection.detectFaces(MainActivity.this, tbmp);
						if(!tbmp.isRecycled())
							tbmp.recycle();
						if(mPerson.faces==1) return result;
					}
				}
				// Returned when no checked frame has exactly one face, including when none has an
				// image.
				return "failed";
			}
			@Override
			public void onPostExecute(String result)
			{
				// A null result means a single face was found.
				if(result!=null)
				{
					YELDialogs.ShowDialog(MainActivity.this, "Face detection error", "Please check photo before you perform Look-alike.", new YELDialogs.OnDialogResponse() 
					{
						@Override
						public void onOK(DialogInterface dialog) 
						{
						}
					});
				}
				else
				{
					showSelectCountry(file);
				}
			}
		});
	}
	private void updateSettingsDisplay() 
	{
		// Set the text
		TextView tvWidth = (TextView) findViewById(R.id.tvWidth);
		TextView tvHeight = (TextView) findViewById(R.id.tvHeight);
		TextView tvDelay = (TextView) findViewById(R.id.tvDelay);
		TextView tvLoop = (TextView) findViewById(R.id.tvLoop);
		TextView tvQuality = (TextView) findViewById(R.id.tvQuality);

		tvWidth.setText("Max Width: " + CCommon.getInstance().getOptions().width + "px");
		tvHeight.setText("Max Height: " + CCommon.getInstance().getOptions().height + "px");
		tvDelay.setText("Delay: " + CCommon.getInstance().getOptions().delay + " ms");
		// A repeat count of 0 is shown as looping forever.
		if (CCommon.getInstance().getOptions().repeat == 0) 
		{
			tvLoop.setText("Repeat: Forever");
		} 
		else 
		{
			tvLoop.setText("Repeat: " + CCommon.getInstance().getOptions().repeat);
		}
		// A quality of 0 is shown as the encoder default.
		if (CCommon.getInstance().getOptions().quality == 0) 
		{
			tvQuality.setText("Quality: Default");
		} 
		else 
		{
			tvQuality.setText("Quality: " + CCommon.getInstance().getOptions().quality);
		}
		
		// Click for settings
		LinearLayout llSettingsDisplay  = (LinearLayout) findViewById(R.id.llSettingsDisplay);
		// Reassigned on every resume, replacing the earlier listener.
		llSettingsDisplay.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Show settings
				CIntents.showSettingsScreen(v.getContext());
			}
		});
	}
	private void initialize()
	{
		CTools.getInstance();
		// Sets up the shared helpers before temporary files are cleared and frames are built.
		CCommon.getInstance();
		// Clear temporary files
		CTools.clearTempFiles(this);
		
		// The home button is handled as exit in onOptionsItemSelected.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		RelativeLayout rlFrame1 = (RelativeLayout) findViewById(R.id.rlFrame1);
		rlFrame1.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The frame index must be stored before showMenu, because the chosen source
				// reports back through mFrameNo.
				mFrameNo = 0;
				showMenu();
			}
		});
		RelativeLayout rlFrame2 = (RelativeLayout) findViewById(R.id.rlFrame2);
		rlFrame2.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mFrameNo = 1;
				showMenu();
			}
		});
		RelativeLayout rlFrame3 = (RelativeLayout) findViewById(R.id.rlFrame3);
		rlFrame3.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mFrameNo = 2;
				showMenu();
			}
		});
		RelativeLayout rlFrame4 = (RelativeLayout) findViewById(R.id.rlFrame4);
		rlFrame4.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mFrameNo = 3;
				showMenu();
			}
		});
		
	  	ImageView ivFrame1 = (ImageView)findViewById(R.id.ivFrame1);
	  	ImageView ivFrame2 = (ImageView)findViewById(R.id.ivFrame2);
	  	ImageView ivFrame3 = (ImageView)findViewById(R.id.ivFrame3);
	  	ImageView ivFrame4 = (ImageView)findViewById(R.id.ivFrame4);
	  	
	  	// The order of add fixes the mapping: ivFrame1 to ivFrame4 become frames 0 to 3, each
	  	// starting with no host or working file.
	  	mFrames = new CFrames(this);
	  	mFrames.add(ivFrame1, null, null);
	  	mFrames.add(ivFrame2, null, null);
	  	mFrames.add(ivFrame3, null, null);
	  	mFrames.add(ivFrame4, null, null);
	}
	@Override
	public void onAppStart() 
	{
		YELTools tools = new YELTools(this);
		// The tutorial prompt appears only on a fresh launch, not when the screen is recreated
		// from saved state.
		if(mSavedInstanceState==null)
		{
			// Check for Tutorial flag
			boolean show = tools.GetBoolean("Tutorial", true);
			if(show)
			{
		    	// Show tutorial
				YELDialogs.showCustomDialog(this,
						"Tutorial",
						getResources().getString(R.string.app_name)+" tutorial is available on Youtube. Watch video on how to use this app.",
						"Not now",
						"Watch Video",
						"No need",
						new YELDialogs.OnCustomDialogResponse()
				{
					@Override
					public void onButton1(DialogInterface dialog, int which)
					{
						// Dismissing leaves the flag set, so the prompt appears again on the next
						// launch.
						dialog.dismiss();
					}
					@Override
					public void onButton2(DialogInterface dialog, int which)
					{
						// Clears the flag before opening the tutorial video, so the prompt is not
						// shown again.
						tools.SetSettings("Tutorial", false);
						CTools.watchYoutubeVideo(MainActivity.this, "teV7J5SXRBA");
					}
					@Override
					public void onButton3(DialogInterface dialog,int which)
					{
						// "No need" only clears the flag.
						tools.SetSettings("Tutorial", false);
					}
				});
			}
		}
	}
	/**
	 * Takes screenshots of the container while the frames are hidden and then
	 * shown one by one, and encodes the screenshots as an animated GIF.
	 */
	private void createAnimatedClassic()
	{
		YELAsyncTasks.executeSimpleAsyncTask(this, "Generating Animation", "Please wait, this will take a few minutes depending on the size of your image.", new YELAsyncTasks.OnSimpleAysncTask()
		{
			File file1;
			File file2;
			File file3;
			File file4;
			File file5;
			ImageView ivFrame1;
			ImageView ivFrame2;
			ImageView ivFrame3;
			ImageView ivFrame4;
			@Override
			public void onPreExecute()
			{
				// The views are looked up in onPreExecute; the background step changes them only
				// through runOnUiThread.
				ivFrame1 = (ImageView) findViewById(R.id.ivFrame1);
				ivFrame2 = (ImageView) findViewById(R.id.ivFrame2);
				ivFrame3 = (ImageView) findViewById(R.id.ivFrame3);
				ivFrame4 = (ImageView) findViewById(R.id.ivFrame4);
			}
			// Visibility may only change on the UI thread, so show and hide post their work there
			// from the background step.
			private void show(final ImageView iv)
			{
				MainActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						iv.setVisibility(View.VISIBLE);
					}
				});
			}
			private void hide()
			{
				MainActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						ivFrame1.setVisibility(View.GONE);
						ivFrame2.setVisibility(View.GONE);
						ivFrame3.setVisibility(View.GONE);
						ivFrame4.setVisibility(View.GONE);
					}
				});
			}
			@Override
			public String onDoInBackground(String... values) 
			{
				try
				{
					// Take image
					file1 = takeScreenShot();
					hide();
					// The 100 ms pause gives the UI thread time to apply the posted visibility
					// change before the next capture.
					Thread.sleep(100);
					file2 = takeScreenShot();
						
					// Take image no.1
					show(ivFrame1);
					Thread.sleep(100);
					file3 = takeScreenShot();
					
					// Take image no.2
					show(ivFrame2);
					Thread.sleep(100);
					file4 = takeScreenShot();
					
					// Take image no.3
					show(ivFrame3);
					Thread.sleep(100);
					file5 = takeScreenShot();
					
				} 
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// Always null, so onPostExecute does not check the result.
				return null;
			}
			@Override
			public void onPostExecute(String result)
			{
				// Restores all four frames that the captures hid.
				ivFrame1.setVisibility(View.VISIBLE);
				ivFrame2.setVisibility(View.VISIBLE);
				ivFrame3.setVisibility(View.VISIBLE);
				ivFrame4.setVisibility(View.VISIBLE);
				
				// A cached GIF from an earlier run is shown instead of encoding again.
				if(mGifFilename==null)
				{
					CEncoder encoder = new CEncoder(new CEncoder.OnEncodeGIFResponse()
					{
						@Override
						public void OnSuccess(File filename)
						{
							mGifFilename = filename;
							mGIFUrl = null;
							CIntents.showGIFPreview(MainActivity.this, CTools.toFilename(mGifFilename.getAbsolutePath()));
						}
						@Override
						public void OnFailed(String error)
						{
							Toast.makeText(MainActivity.this, error,Toast.LENGTH_LONG).show();
						}
					});
					
					ArrayList<CItem> data = new ArrayList<CItem>();
					// Each screenshot is passed as both host and working file, giving the encoder
					// five frames in capture order.
					data.add(new CItem(file1,file1));
					data.add(new CItem(file2,file2));
					data.add(new CItem(file3,file3));
					data.add(new CItem(file4,file4));
					data.add(new CItem(file5,file5));
					encoder.encodeGIF(MainActivity.this,data);
				}
				else
				{
					CIntents.showGIFPreview(MainActivity.this, CTools.toFilename(mGifFilename.getAbsolutePath()));
				}
			}
		});
	}
	private File takeScreenShot() 
	{
		// Screenshots get a "CL" name part and a .tmp ending in the working directory.
		File imagePath = CTools.getNextFileName(this, CCommon.getDirectoryName(), "CL", null, ".tmp");
		try 
		{
			View v = this.findViewById(R.id.llContainer);
			v.setDrawingCacheEnabled(true);
			// The drawing cache is built as a bitmap of the whole container with its current frame
			// visibility.
			v.buildDrawingCache(true);

			FileOutputStream fos = new FileOutputStream(imagePath);
			Bitmap b = v.getDrawingCache(true);
			// JPEG at quality 100 keeps detail in each capture.
			b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			// Turning the cache off frees it, so the next capture rebuilds it from the current
			// view state.
			v.setDrawingCacheEnabled(false);

		} 
		// Captures run on the animation task's background thread, so the toast is posted to the
		// UI thread.
		catch (final FileNotFoundException e)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		} 
		catch (final IOException e) 
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
		// The path is returned whether or not writing succeeded.
		return imagePath;
	}
}
