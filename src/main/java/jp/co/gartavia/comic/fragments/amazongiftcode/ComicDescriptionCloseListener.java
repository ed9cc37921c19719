/*
 * A click listener that dismisses the ComicDescriptionDialog it was built with; that dialog
 * attaches it to its close button in onCreateView.
 */
package jp.co.gartavia.comic.fragments.amazongiftcode;

import android.view.View;

final class ComicDescriptionCloseListener implements View.OnClickListener {

	final ComicDescriptionDialog comicDescriptionDialog;

	ComicDescriptionCloseListener(ComicDescriptionDialog comicDescriptionDialog) {
		this.comicDescriptionDialog = comicDescriptionDialog;
	}

	@Override
	public void onClick(View v) {
		comicDescriptionDialog.dismiss();
	}

}
