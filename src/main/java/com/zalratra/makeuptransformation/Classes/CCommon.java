/*
 * Keeps one shared COptions behind a lazily created singleton. Each constructor call replaces both
 * the instance and the options with fresh defaults, and getOptions returns null until one has run.
 */
package com.zalratra.makeuptransformation.Classes;

public class CCommon {
	
	private static CCommon 		mInstance = null;
	private static COptions		mOptions = null;
	

	public static CCommon getInstance() {
		if (mInstance == null)
			mInstance = new CCommon();
		return mInstance;
	}
	
	public CCommon() {
		mInstance = this;
		mOptions = new COptions();
	}
	
	public static COptions getOptions() {
		return mOptions;
	}
	
	public static String getDirectoryName() {
		return "/FT/temp/";
	}

}
