package com.zalratra.yellibbaselibrary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.CountDownLatch;

/**
 * Static helpers that run an OnSimpleAysncTask on an AsyncTask, optionally with a progress dialog.
 * As with any AsyncTask, they must be called on the UI thread.
 */
public class YELAsyncTasks {
	/**
	 * Executes a SimpleAsyncTask, showing a progress dialog with the given
	 * title and message while it runs.
	 * 
	 * @param pContext
	 * @param pTitle
	 * @param pMessage
	 * @param pOnSimpleAysncTask
	 */
	public static void executeSimpleAsyncTask(Context pContext,String pTitle, String pMessage, OnSimpleAysncTask pOnSimpleAysncTask) {
		SimpleAsyncTask pSimpleAsyncTask = new SimpleAsyncTask(pContext,pTitle,pMessage,pOnSimpleAysncTask);
		pSimpleAsyncTask.execute();
	}



	/**
	 * Executes a SimpleAsyncTask; the progress dialog is shown only if
	 * pShowProgressBar is set.
	 * 
	 * @param pContext
	 * @param pTitle
	 * @param pMessage
	 * @param pShowProgressBar
	 * @param pOnSimpleAysncTask
	 */
	public static void executeSimpleAsyncTask(Context pContext,String pTitle, String pMessage,boolean pShowProgressBar,final OnSimpleAysncTask pOnSimpleAysncTask) {
		SimpleAsyncTask pSimpleAsyncTask = new SimpleAsyncTask(pContext,pTitle,pMessage,pShowProgressBar,pOnSimpleAysncTask);
		pSimpleAsyncTask.execute();
	}




	/**
	 * Executes a SimpleAsyncTask; if pRunOnUIThread is set, onDoInBackground
	 * is posted to the UI thread of the given Activity.
	 * 
	 * @param pContext must be an Activity when pRunOnUIThread is set
	 * @param pTitle
	 * @param pMessage
	 * @param pRunOnUIThread
	 * @param pShowProgressBar
	 * @param pOnSimpleAysncTask
	 */
	public static void executeSimpleAsyncTask(Context pContext,String pTitle, String pMessage,boolean pRunOnUIThread,boolean pShowProgressBar,final OnSimpleAysncTask pOnSimpleAysncTask) {
		SimpleAsyncTask pSimpleAsyncTask = new SimpleAsyncTask(pContext,pTitle,pMessage,pRunOnUIThread,pShowProgressBar,pOnSimpleAysncTask);
		pSimpleAsyncTask.execute();
	}





	/**
	 * Each instance runs once. The four-argument constructor shows the dialog and runs the work
	 * off the UI thread.
	 */
	private static class SimpleAsyncTask extends AsyncTask<String, Void, String> {
		private Context mContext;
		String mTitle;
		String mMessage;
		ProgressDialog progressDialog;
		OnSimpleAysncTask mOnSimpleAysncTask;
		boolean mShowProgressBar;
		boolean mRunOnUIThread;
		String mValue;

		public SimpleAsyncTask(Context pContext,String pTitle,String pMessage,boolean pRunOnUIThread,boolean pShowProgressBar,final OnSimpleAysncTask pOnSimpleAysncTask) {		
			this.mContext =  pContext;
			this.mTitle = pTitle;
			this.mMessage = pMessage;
			this.mOnSimpleAysncTask = pOnSimpleAysncTask;
			this.mShowProgressBar = pShowProgressBar;
			this.mRunOnUIThread = pRunOnUIThread;
		}


		public SimpleAsyncTask(Context pContext,String pTitle,String pMessage,boolean pShowProgressBar,final OnSimpleAysncTask pOnSimpleAysncTask) {		
			this.mContext =  pContext;
			this.mTitle = pTitle;
			this.mMessage = pMessage;
			this.mOnSimpleAysncTask = pOnSimpleAysncTask;
			this.mShowProgressBar = pShowProgressBar;
			this.mRunOnUIThread = false;
		}


		public SimpleAsyncTask(Context pContext,String pTitle,String pMessage,final OnSimpleAysncTask pOnSimpleAysncTask) {		
			this.mContext =  pContext;
			this.mTitle = pTitle;
			this.mMessage = pMessage;
			this.mOnSimpleAysncTask = pOnSimpleAysncTask;
			this.mShowProgressBar = true;
			this.mRunOnUIThread = false;
		}




		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mShowProgressBar) {
				// show() already displays the dialog. mContext must be able to host a dialog, such
				// as an Activity.
				progressDialog = ProgressDialog.show(mContext,mTitle,mMessage);	
				progressDialog.show();
			}
			// The callback's onPreExecute runs on the UI thread, after the dialog is up.
			mOnSimpleAysncTask.onPreExecute();
		}


		@Override
		protected String doInBackground(String... params) {
			// The result is the empty string unless the callback assigns one.
			mValue = "";
			if(mRunOnUIThread) {
				Activity mActivity = (Activity)mContext;
				// The Thread serves only as a Runnable: its run() executes on the UI thread and no
				// new thread starts. doInBackground waits for it, so the value returned below is
				// the work's.
				final CountDownLatch done = new CountDownLatch(1);
				mActivity.runOnUiThread(new Thread(new Runnable() {
					@Override
					public void run() {
						mValue = mOnSimpleAysncTask.onDoInBackground();
						done.countDown();
					}
				}));
				try {
					done.await();
				} catch (InterruptedException e) {
				}
			}
			else {
				// Called with no arguments. Nothing passed to execute is forwarded.
				mValue = mOnSimpleAysncTask.onDoInBackground();
			}
			return mValue;
		}


		@Override
		protected void onPostExecute(String pResult) {
			// The callback runs before the dialog is dismissed, so the dialog stays up during
			// onPostExecute.
			mOnSimpleAysncTask.onPostExecute(pResult);
			if(mShowProgressBar)
				progressDialog.dismiss();
		}

	}





	/**
	 * onPreExecute and onPostExecute run on the UI thread. onDoInBackground runs on a worker
	 * thread unless run-on-UI-thread was requested.
	 */
	public interface OnSimpleAysncTask {
		public void onPreExecute();
		public void onPostExecute(String result);
		public String onDoInBackground(String... params);
	}
}
