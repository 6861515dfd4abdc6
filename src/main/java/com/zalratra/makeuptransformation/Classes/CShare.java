/*
 * Shares or saves a GIF held in a .tmp file, and shares a text link to Facebook. The Twitter,
 * generic and email paths run in a helper async task. Each copies the .tmp file to a sibling path
 * with .gif in place of .tmp, adds that copy to CTools' list of files to delete, and hands it to
 * YELShare. saveFile copies on the calling thread to a new timestamped .gif file and shows its
 * path in a dialog. The Facebook path opens the store page when the app has no launch intent, and
 * otherwise sends the text through ACTION_SEND limited to that package.
 */
package com.zalratra.makeuptransformation.Classes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zalratra.makeuptransformation.R;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELShare;

import java.io.File;
import java.io.IOException;

public class CShare {
	
    /**
     * com is the text sent as EXTRA_TEXT. context must be an Activity for the launch calls to
     * work.
     */
    public static void ShareURLToFaceBook(final Context context, String com)
    {
    	final String https = com;
    	
    	YELAsyncTasks.executeSimpleAsyncTask(context, "Checking Facebook", "Please wait...", new YELAsyncTasks.OnSimpleAysncTask() {
			public void onPreExecute() {}
			public String onDoInBackground(String... strings) {
		    	String appID = "com.facebook.katana";
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appID);
                // appID is a fixed non-empty string here, so only the launch-intent check decides
                // between the store page and the share.
                if (launchIntent == null && !appID.equals("") )
                {
                    Intent gotoMarket = new Intent(Intent.ACTION_VIEW);
                    gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    gotoMarket.setData(Uri.parse("market://details?id=" + appID));
                    ((Activity)context).startActivityForResult(gotoMarket, 0);
                }
                else
                {
                    if (appID.isEmpty())
                        appID = "others";

                    Intent share = new Intent(android.content.Intent.ACTION_SEND);

                    if (!appID.equals("others"))
                        share.setPackage(appID);

                    share.setType("text/plain");
                    share.putExtra(android.content.Intent.EXTRA_TEXT, https);
                    ((Activity)context).startActivityForResult(share, 0);
                }
		    	return "";
		    }
		    public void onPostExecute(String result) {}
		});
    }
    
	public static void shareTwitter(Context context, Uri pUri) {
		shareOthers(context, "Twitter", "com.twitter.android", pUri);
	}

    
	/**
	 * appID limits the share to that app's package, and appName appears in the progress title and
	 * nowhere else.
	 */
	public static void shareOthers(final Context context, final String appName, final String appID, Uri pUri) {
    	final Uri lUri = pUri;
    	YELAsyncTasks.executeSimpleAsyncTask(context, "Checking " + appName, "Please wait...", new YELAsyncTasks.OnSimpleAysncTask() {
    		File lFile = null;
			public void onPreExecute() {}
			public String onDoInBackground(String... strings) {
				try {
					// Every .tmp in the path is replaced, e.g. /FT/temp/a.tmp becomes
					// /FT/temp/a.gif, and the copy is written there.
					String pathName = lUri.getPath().replace(".tmp", ".gif");					
					lFile = new File(pathName);					
					CTools.copy(new File(lUri.getPath()), lFile);	        
					CTools.getInstance().mFilesToDelete.add(pathName);
					YELShare.shareImage(context, Uri.parse(pathName), context.getResources().getString(R.string.app_name), appID, false);
				} catch (IOException e) {
					// A failed copy is only logged, and onPostExecute ignores the result, so the
					// user sees no message.
					e.printStackTrace();
				}
			    return "";
		    }
		    public void onPostExecute(String result) {}
		});    	
    }
	
	
    public static void saveFile(final Context context, Uri pUri)
    {		
		File lFile;
    	try {
			// Passes no directory and the current millisecond time as the name part to
			// getNextFileName. The copy then runs on the calling thread.
			String pathName = CTools.getNextFileName(context, null, "" + System.currentTimeMillis(), ".gif").getAbsolutePath();
			lFile = new File(pathName);					
			CTools.copy(new File(pUri.getPath()), lFile);			
			YELDialogs.ShowDialog(context, "GIF saved", pathName, new YELDialogs.OnDialogResponse() {				
				public void onOK(DialogInterface dialog) {
				}
			});
		} catch (IOException e) {
			// Unlike the share paths, an IO failure here is shown to the user as a toast.
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}	    	
        
    }

    
    public static void shareEmail(final Context context, Uri pUri)
    {
    	final Uri lUri = pUri;
    	
    	YELAsyncTasks.executeSimpleAsyncTask(context, "Loading email app", "Please wait...", new YELAsyncTasks.OnSimpleAysncTask() {
    		File lFile = null;
			public void onPreExecute() {}
			public String onDoInBackground(String... strings) {
				try {
					String pathName = lUri.getPath().replace(".tmp", ".gif");
					lFile = new File(pathName);					
					CTools.copy(new File(lUri.getPath()), lFile);	        
					CTools.getInstance().mFilesToDelete.add(pathName);
				    // Passes an empty package id and "GIF Attached" as the text, where shareOthers
				    // passes the app's package and its name.
				    YELShare.shareImage(context, Uri.parse(pathName), "GIF Attached", "", true);
				} catch (IOException e) {
					e.printStackTrace();
				}
		    	return "";
		    }
		    public void onPostExecute(String result) {}
		});    	
        
    }
}
