/*
 * Click listener that PageRectangleFragment sets on its TV-path ad movie image button, holding a
 * reference back to that fragment.
 */
package jp.co.gartavia.comic.fragments;

import android.view.View;

final class AdMovieClickListener implements View.OnClickListener {
    final PageRectangleFragment fragment;

    AdMovieClickListener(PageRectangleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    // android.view.View.OnClickListener
    public void onClick(View v) {
    }
}
