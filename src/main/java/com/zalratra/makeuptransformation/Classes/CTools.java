package com.zalratra.makeuptransformation.Classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalratra.yellibbaselibrary.YELTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class CTools {
	
	private static CTools 				mInstance = null;
	/**
	 * Paths deleted by clearTempFiles besides the temp folder's files.
	 */
	public static ArrayList<String>		mFilesToDelete = null;
	private static int					mNameCounter = 0;
	private static final String			CAPTURED_PHOTO = "CapturedPhoto";
	
	public static CTools getInstance() {
		if (mInstance == null)
			mInstance = new CTools();
		return mInstance;
	}
	
	public CTools() {
		mInstance = this;
		mFilesToDelete = new ArrayList<String>();
	}
	
	public static File getNextFileName(Context context, String directory, String name, String extension) {
		return getNextFileName(context, directory, "", name, extension);
	}
	
	/**
	 * A file in the external storage folder named by directory, or in the Pictures folder when
	 * directory is null. A null name is replaced by one that no earlier call gave.
	 */
	public static File getNextFileName(Context context, String directory, String prefix, String name, String extension) {
		File folder = directory == null
				? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				: new File(Environment.getExternalStorageDirectory(), directory);
		folder.mkdirs();
		if (name == null)
			name = System.currentTimeMillis() + "_" + (mNameCounter++);
		return new File(folder, prefix + name + extension);
	}
	
	/**
	 * The path as a file:// URI, as Universal Image Loader reads it.
	 */
	public static String toFilename(String path) {
		if (path.startsWith("file://"))
			return path;
		return "file://" + path;
	}
	
	/**
	 * Scales the bitmap to fit within width x height, keeping its aspect ratio.
	 */
	public static Bitmap smartResizeBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height))
			return bitmap;
		float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
	}
	
	public static void copy(File source, File target) throws IOException {
		FileChannel in = new FileInputStream(source).getChannel();
		FileChannel out = new FileOutputStream(target).getChannel();
		try {
			in.transferTo(0, in.size(), out);
		} finally {
			in.close();
			out.close();
		}
	}
	
	public static void pickPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 0);
	}
	
	/**
	 * The picked photo's file: a file Uri's path, or a content Uri's file through MediaStore.
	 */
	public static File getFile(Context context, Intent intent) {
		Uri uri = intent.getData();
		if ("file".equals(uri.getScheme()))
			return YELTools.UriToFile(uri);
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return new File(path);
	}
	
	/**
	 * The camera writes a new file of the folder. Its name is kept in the settings, so
	 * getCapturedPhoto finds it also after the activity was made again.
	 */
	public static void takePhoto(Activity activity, String directory) {
		File file = getNextFileName(activity, directory, null, ".jpg");
		new YELTools(activity).SetSettings(CAPTURED_PHOTO, file.getName());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, YELTools.FileToUri(file));
		activity.startActivityForResult(intent, 1);
	}
	
	public static File getCapturedPhoto(Context context, String directory, Intent intent) {
		return getNextFileName(context, directory, new YELTools(context).GetSettings(CAPTURED_PHOTO), "");
	}
	
	public static void clearTempFiles(Context context) {
		File[] files = new File(Environment.getExternalStorageDirectory(), CCommon.getDirectoryName()).listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
		for (String path : mFilesToDelete)
			new File(path).delete();
		mFilesToDelete.clear();
	}
	
	public static void watchYoutubeVideo(Context context, String videoId) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
	}
}
