/*
 * Click handler for an OptionDialog list: it dismisses the dialog on any tap and forwards only
 * position 0 to the dialog's listener, skipping the call when no listener is set.
 */
package jp.co.gartavia.comic.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

public final class OptionDialog$2 implements AdapterView.OnItemClickListener {
	final OptionDialog optionDialog;
	final AlertDialog dialog;

	public OptionDialog$2(OptionDialog optionDialog, AlertDialog dialog) {
		this.optionDialog = optionDialog;
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.dialog.dismiss();
		switch (position) {
			case 0:
				if (this.optionDialog.listener != null)
				this.optionDialog.listener.onItemSelect(0);
				break;
		}
	}
}
