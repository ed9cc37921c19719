/*
 * Reacts to a SessionTimer finishing by showing BillingNoMovementDialogFragment over
 * PageViewerActivity. Minute ticks are ignored.
 */
package jp.co.gartavia.comic.activities;

import jp.co.gartavia.comic.billing.SessionTimer;
import jp.co.gartavia.comic.fragments.amazongiftcode.BillingNoMovementDialogFragment;

final class NoMovementTimerListener implements SessionTimer.TimerListener {
	final PageViewerActivity viewer;

	NoMovementTimerListener(PageViewerActivity activity) {
		viewer = activity;
	}

	@Override
	public final void onFinish() {
		// Skipped while the viewer is finishing. Otherwise the "dialog_no_movement" tag locks
		// navigation.
		if (viewer != null && !viewer.isFinishing()) {
			// show uses a normal commit, which throws IllegalStateException if the viewer has
			// already saved its state.
			new BillingNoMovementDialogFragment().show(viewer.getSupportFragmentManager(), "dialog_no_movement");
		}
	}

	@Override
	public final void onTick(int elapsedMinutes) {
	}
}
