/*
 * Given a MoreWaitComicsRunnable parent, reaches its fragment and sets the progress bar to GONE,
 * which also frees the bar's layout space.
 */
package jp.co.gartavia.comic.fragments;

import android.view.View;

/**
 * Hides the top fragment's progress bar. Null-checked because the view may not be built yet.
 */
final class HideProgressBarRunnable implements Runnable {
    final MoreWaitComicsRunnable parent;

    HideProgressBarRunnable(MoreWaitComicsRunnable parent) {
        this.parent = parent;
    }

    public final void run() {
        if (parent.fragment.progressBar != null) {
            parent.fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
