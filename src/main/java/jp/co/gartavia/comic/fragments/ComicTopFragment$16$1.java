package jp.co.gartavia.comic.fragments;

import android.view.View;

/**
 * Hides the top fragment's progress bar. Null-checked because the view may not be built yet.
 */
final class ComicTopFragment$16$1 implements Runnable {
    final ComicTopFragment$16 parent;

    ComicTopFragment$16$1(ComicTopFragment$16 parent) {
        this.parent = parent;
    }

    public final void run() {
        if (parent.fragment.progressBar != null) {
            parent.fragment.progressBar.setVisibility(View.GONE);
        }
    }
}
