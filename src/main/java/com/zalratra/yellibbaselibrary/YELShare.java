package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class YELShare {
	/**
	 * Sends the image with the text as subject and text: as an e-mail attachment when pEmail is
	 * set, to the app pAppID when one is named, else through a chooser. A named app that is not
	 * installed gets its store page opened instead. Safe to call from a background thread.
	 */
	public static void shareImage(Context pContext, Uri pImage, String pText, String pAppID, boolean pEmail) {
		Intent intent;
		if (!TextUtils.isEmpty(pAppID) && pContext.getPackageManager().getLaunchIntentForPackage(pAppID) == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pAppID));
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType(pEmail ? "message/rfc822" : "image/gif");
			intent.putExtra(Intent.EXTRA_SUBJECT, pText);
			intent.putExtra(Intent.EXTRA_TEXT, pText);
			// Other apps read the image through a file Uri, whatever form the caller gave.
			intent.putExtra(Intent.EXTRA_STREAM, YELTools.FileToUri(YELTools.UriToFile(pImage)));
			if (!TextUtils.isEmpty(pAppID))
				intent.setPackage(pAppID);
			else if (!pEmail)
				intent = Intent.createChooser(intent, pText);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pContext.startActivity(intent);
	}
}
