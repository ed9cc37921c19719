/*
 * Holds the activity and an optional row-selection listener, which is null by default and is
 * checked by the click handler before each call.
 */
package jp.co.gartavia.comic.dialog;

import android.app.Activity;

public final class OptionDialog {
	public OnItemSelectListener listener = null;
	public Activity activity;

	public OptionDialog(Activity activity) {
		this.activity = activity;
	}

	public static interface Listener {
		void onOptionSelected();
	}

	/**
	 * Receives the position of the tapped row.
	 */
	public static interface OnItemSelectListener {
		void onItemSelect(int position);
	}
}
