package com.zalratra.makeuptransformation.Classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalratra.yellibbaselibrary.YELTools;

/**
 * The Adobe image editor can't be had, so the device's image editor edits the photo instead.
 */
public class CAdobe {
	
	public static final int RESULT_EDITOR = 7220;
	
	/**
	 * Opens the editor on input, to write output, for result RESULT_EDITOR.
	 */
	public static void updateImage(Activity activity, Uri input, Uri output, Bundle extras) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setDataAndType(YELTools.FileToUri(YELTools.UriToFile(input)), "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, YELTools.FileToUri(YELTools.UriToFile(output)));
		if (extras != null)
			intent.putExtras(extras);
		activity.startActivityForResult(intent, RESULT_EDITOR);
	}
}
