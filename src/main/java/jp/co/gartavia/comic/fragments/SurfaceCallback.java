/*
 * Records the TV ad surface's lifecycle in PageRectangleFragment's package-private fields:
 * creation stores the holder and sets surfaceReady, and destruction releases any MediaPlayer.
 */
package jp.co.gartavia.comic.fragments;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {
    final PageRectangleFragment fragment;

    SurfaceCallback(PageRectangleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder holder) {
        this.fragment.surfaceHolder = holder;
        this.fragment.surfaceReady = true;
    }

    @Override
    // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is released and nulled so it is not used or released again once its surface
        // is gone.
        if (this.fragment.mediaPlayer != null) {
            this.fragment.mediaPlayer.release();
            this.fragment.mediaPlayer = null;
        }
    }
}
