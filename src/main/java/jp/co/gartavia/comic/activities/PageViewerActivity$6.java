package jp.co.gartavia.comic.activities;

import jp.co.gartavia.comic.billing.SessionTimer;
import jp.co.gartavia.comic.fragments.amazongiftcode.TimeWastedDialogFragment;

final class PageViewerActivity$6 implements SessionTimer.TimerListener {
	final PageViewerActivity viewer;

	PageViewerActivity$6(PageViewerActivity activity) {
		viewer = activity;
	}

	@Override
	public final void onFinish() {
		// The "dialog_time_wasted" tag makes isNavigationLocked block paging while this dialog is
		// shown.
		new TimeWastedDialogFragment().show(viewer.getSupportFragmentManager(), "dialog_time_wasted");
	}

	@Override
	public final void onTick(int elapsedMinutes) {
	}
}
