/*
 * Two list dialogs built on AlertDialog.Builder: a plain list whose tap selects an item and closes
 * the dialog, and a radio list confirmed with OK. Each copies the item list to a String array and
 * passes every tap to a callback.
 */
package com.zalratra.yellibbaselibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class YELMenu {
	/**
	 * Lists the items; a tap calls onClick with the item's index and closes the list.
	 */
	public static void showSelection(Context pContext, String pTitle, ArrayList<String> pItems, final OnShowSelection pOnShowSelection) {
		new AlertDialog.Builder(pContext)
				.setTitle(pTitle)
				.setItems(pItems.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pOnShowSelection.onClick(dialog, which);
					}
				})
				.show();
	}

	/**
	 * A single-choice list with OK and Cancel. OK hands on the index of the item checked, and both
	 * buttons close the list.
	 */
	public static void showPopupRadioButtons(Context pContext, String pTitle, ArrayList<String> pItems, int pChecked, final OnShowPopupRadioSelection pOnShowPopupRadioSelection) {
		new AlertDialog.Builder(pContext)
				.setTitle(pTitle)
				.setSingleChoiceItems(pItems.toArray(new String[0]), pChecked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pOnShowPopupRadioSelection.onSelectionClick(dialog, which);
					}
				})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The which passed here is BUTTON_POSITIVE, so the index is read from the
						// list's checked position instead; it is ListView.INVALID_POSITION (-1)
						// when nothing is checked.
						pOnShowPopupRadioSelection.onOKClicked(dialog, ((AlertDialog) dialog).getListView().getCheckedItemPosition());
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pOnShowPopupRadioSelection.onCancelClicked(dialog);
					}
				})
				.show();
	}

	public interface OnShowSelection {
		public void onClick(DialogInterface dialog, int which);
	}

	/**
	 * The wrappers above ignore the boolean results.
	 */
	public interface OnShowPopupRadioSelection {
		public boolean onSelectionClick(DialogInterface dialog, int which);
		public boolean onOKClicked(DialogInterface dialog, int which);
		public boolean onCancelClicked(DialogInterface dialog);
	}
}
