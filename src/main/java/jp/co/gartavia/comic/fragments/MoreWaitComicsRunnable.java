/*
 * Waits on the latch that the load callbacks count down, then binds the fragment's lists and hides
 * the progress bar on the UI thread. Because await blocks the calling thread until the count
 * reaches zero, running this on the UI thread would freeze it.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;

import java.util.concurrent.CountDownLatch;

import jp.co.raltato.comic.util.Logger2;

final class MoreWaitComicsRunnable implements Runnable {
    final ComicTopFragment fragment;
    final CountDownLatch latch;

    MoreWaitComicsRunnable(ComicTopFragment fragment, CountDownLatch latch) {
        this.fragment = fragment;
        this.latch = latch;
    }

    /**
     * Waits for every load callback. The finally binds the lists even when interrupted.
     */
    public final void run() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Logger2.v(e.toString());
        } finally {
            fragment.bindComicLists();
            Activity activity = fragment.getActivity();
            // The progress bar is hidden only while the activity is alive.
            if ((activity != null) && (!activity.isFinishing())) {
                activity.runOnUiThread(new HideProgressBarRunnable(this));
            }
        }
    }
}
