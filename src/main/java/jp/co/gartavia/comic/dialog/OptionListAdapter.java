/*
 * Supplies the option dialog's string rows. ArrayAdapter does the layout and text binding, and
 * this class changes only the text color, taken from the dialog's activity.
 */
package jp.co.gartavia.comic.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.co.gartavia.comic.R;

/**
 * Row adapter for the option list. Every row, recycled or new, is recoloured with the
 * important-text colour from the owning activity.
 */
public final class OptionListAdapter extends ArrayAdapter<String> {
	final OptionDialog optionDialog;

	public OptionListAdapter(OptionDialog optionDialog, Context context, int resource, String[] objects) {
		super(context, resource, objects);
		this.optionDialog = optionDialog;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// An ArrayAdapter built with only a layout id needs that layout's root to be a TextView,
		// which is also what makes this cast hold.
		TextView textView = (TextView) super.getView(position, convertView, parent);
		// The color is looked up on each call, so it follows the activity's current resources.
		textView.setTextColor(this.optionDialog.activity.getResources().getColor(R.color.text_important));
		return textView;
	}

}
