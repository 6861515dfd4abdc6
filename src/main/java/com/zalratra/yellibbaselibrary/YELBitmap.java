package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;

public class YELBitmap {
	/**
	 * Decodes the file sampled down by the largest power of two that keeps it at least pWidth x
	 * pHeight. Gives null when the file is no image.
	 */
	public static Bitmap getResizedBitmap(String pPath, int pWidth, int pHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;

		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= pWidth && options.outHeight / (sampleSize * 2) >= pHeight)
			sampleSize *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(pPath, options);
	}

	/**
	 * Writes the bitmap as a JPEG to the Uri's file. Write errors are only logged.
	 */
	public static void saveBitmap(Context pContext, Bitmap pBitmap, Uri pUri) {
		try {
			FileOutputStream outStream = new FileOutputStream(pUri.getPath());
			pBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
