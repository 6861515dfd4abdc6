/*
 * Starts the preview, settings, browse and scan-face screens from a context that must be an
 * Activity, or the cast fails. Each method then returns whatever that activity class's getInstance
 * gives right after the launch is requested.
 */
package com.zalratra.makeuptransformation.Classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalratra.makeuptransformation.BrowseActivity;
import com.zalratra.makeuptransformation.PreviewActivity;
import com.zalratra.makeuptransformation.ScanFaceActivity;
import com.zalratra.makeuptransformation.SettingsActivity;

import java.io.File;

public class CIntents {
	
	/**
	 * Request code for the scan-face launch, under which the result returns to the calling
	 * activity.
	 */
	public static final int RESULT_SCAN_FACE 	= 200;
	
	public static PreviewActivity showGIFPreview(Context context, String filePath) {
		Intent intent = new Intent(context, PreviewActivity.class);
		intent.putExtra("filePath", CTools.toFilename(filePath));
		((Activity)context).startActivity(intent);	
		return PreviewActivity.getInstance();
	}

	public static SettingsActivity showSettingsScreen(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		((Activity)context).startActivity(intent);	
		return SettingsActivity.getInstance();
	}
	
	public static BrowseActivity showBrowseScreen(Context context) {
		Intent intent = new Intent(context, BrowseActivity.class);
		((Activity)context).startActivity(intent);	
		return BrowseActivity.getInstance();
	}
	
	public static ScanFaceActivity showScanFaceScreen(Context context, File face) {
		Intent intent = new Intent(context, ScanFaceActivity.class);
		// Only the path string travels, under the key face; a null face throws here.
		intent.putExtra("face", face.getPath());
		((Activity)context).startActivityForResult(intent, RESULT_SCAN_FACE);	
		return ScanFaceActivity.getInstance();
	}
}
