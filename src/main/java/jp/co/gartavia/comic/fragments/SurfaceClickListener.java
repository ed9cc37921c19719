/*
 * Click listener that PageRectangleFragment sets on its TV ad SurfaceView, holding a reference
 * back to that fragment.
 */
package jp.co.gartavia.comic.fragments;

import android.view.View;

final class SurfaceClickListener implements View.OnClickListener {
    final PageRectangleFragment fragment;

    SurfaceClickListener(PageRectangleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    // android.view.View.OnClickListener
    public void onClick(View v) {
    }
}
