/*
 * Wraps one Context. It fetches the default preferences again on each call and turns file Uris
 * into Files and back.
 */
package com.zalratra.yellibbaselibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Settings in the app's default SharedPreferences, the network state and Uri/File conversions.
 */
public class YELTools {
	/**
	 * Preferences and the connectivity service both come from this context, which is kept for the
	 * object's lifetime.
	 */
	private Context mContext;

	public YELTools(Context pContext) {
		this.mContext = pContext;
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public boolean GetBoolean(String pKey, boolean pDefault) {
		return getPreferences().getBoolean(pKey, pDefault);
	}

	/**
	 * An unset key gives the empty string.
	 */
	public String GetSettings(String pKey) {
		return getPreferences().getString(pKey, "");
	}

	public void SetSettings(String pKey, boolean pValue) {
		// apply updates memory at once and writes to disk later, so a read straight after sees the
		// new value.
		getPreferences().edit().putBoolean(pKey, pValue).apply();
	}

	public void SetSettings(String pKey, String pValue) {
		getPreferences().edit().putString(pKey, pValue).apply();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null, and the result is false.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static File UriToFile(Uri pUri) {
		// Only the Uri's path is used; the scheme and the authority are dropped.
		return new File(pUri.getPath());
	}

	public static Uri FileToUri(File pFile) {
		return Uri.fromFile(pFile);
	}
}
