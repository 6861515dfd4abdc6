/*
 * Thin wrappers around AlertDialog.Builder that build a dialog, show it at once and pass each
 * button tap to a callback interface. There is a one-button form and a three-button form.
 * AlertDialog closes the dialog after a button's callback returns, so the callbacks don't need to
 * dismiss it.
 */
package com.zalratra.yellibbaselibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class YELDialogs {
	/**
	 * Shows a message with an OK button.
	 */
	public static void ShowDialog(Context pContext, String pTitle, String pMessage, final OnDialogResponse pOnDialogResponse) {
		// No cancel listener is set, so closing the dialog with back calls nothing.
		new AlertDialog.Builder(pContext)
				.setTitle(pTitle)
				.setMessage(pMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is called without a null check, so a listener is required.
						pOnDialogResponse.onOK(dialog);
					}
				})
				.show();
	}

	/**
	 * Shows a message with three buttons: pButton1 is the positive button, pButton2 the neutral
	 * one and pButton3 the negative one.
	 */
	public static void showCustomDialog(Context pContext, String pTitle, String pMessage, String pButton1, String pButton2, String pButton3, final OnCustomDialogResponse pOnCustomDialogResponse) {
		new AlertDialog.Builder(pContext)
				.setTitle(pTitle)
				.setMessage(pMessage)
				.setPositiveButton(pButton1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For button1, which is DialogInterface.BUTTON_POSITIVE (-1); for button2
						// it is BUTTON_NEUTRAL (-3) and for button3 BUTTON_NEGATIVE (-2).
						pOnCustomDialogResponse.onButton1(dialog, which);
					}
				})
				.setNeutralButton(pButton2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pOnCustomDialogResponse.onButton2(dialog, which);
					}
				})
				.setNegativeButton(pButton3, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pOnCustomDialogResponse.onButton3(dialog, which);
					}
				})
				.show();
	}

	public interface OnDialogResponse {
		public void onOK(DialogInterface dialog);
	}

	public interface OnCustomDialogResponse {
		public void onButton1(DialogInterface dialog, int which);
		public void onButton2(DialogInterface dialog, int which);
		public void onButton3(DialogInterface dialog, int which);
	}
}
