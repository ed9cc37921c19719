/*
 * Click listener that PageRectangleFragment sets on its native ad button on the TV ad path,
 * holding a reference back to that fragment.
 */
package jp.co.gartavia.comic.fragments;

import android.view.View;

final class NativeAdClickListener implements View.OnClickListener {
    final PageRectangleFragment fragment;

    NativeAdClickListener(PageRectangleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    // android.view.View.OnClickListener
    public void onClick(View v) {
    }
}
