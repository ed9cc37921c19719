/*
 * Blocks swipes on PageViewerActivity's pager while the viewer reports navigation as locked.
 * Otherwise it passes touches through unchanged.
 */
package jp.co.gartavia.comic.activities;

import android.view.MotionEvent;
import android.view.View;

final class HorizontalPagerTouchListener implements View.OnTouchListener {
	final PageViewerActivity viewer;

	HorizontalPagerTouchListener(PageViewerActivity activity) {
		viewer = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch, so the pager cannot scroll while navigation is
		// locked.
		if (viewer.isNavigationLocked()) {
			return true;
		}
		return false;
	}
}
