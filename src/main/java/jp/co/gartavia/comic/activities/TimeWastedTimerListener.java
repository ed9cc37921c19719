/*
 * Session timer listener for PageViewerActivity that ignores per-minute ticks and shows a
 * TimeWastedDialogFragment on the viewer's fragment manager when the timer finishes.
 */
package jp.co.gartavia.comic.activities;

import jp.co.gartavia.comic.billing.SessionTimer;
import jp.co.gartavia.comic.fragments.amazongiftcode.TimeWastedDialogFragment;

final class TimeWastedTimerListener implements SessionTimer.TimerListener {
	final PageViewerActivity viewer;

	TimeWastedTimerListener(PageViewerActivity activity) {
		viewer = activity;
	}

	@Override
	public final void onFinish() {
		// The "dialog_time_wasted" tag makes isNavigationLocked block paging while this dialog is
		// shown.
		new TimeWastedDialogFragment().show(viewer.getSupportFragmentManager(), "dialog_time_wasted");
	}

	/**
	 * Ticks carry the elapsed minutes, but nothing is done with them.
	 */
	@Override
	public final void onTick(int elapsedMinutes) {
	}
}
