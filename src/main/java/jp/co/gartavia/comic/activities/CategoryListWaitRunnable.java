/*
 * Waits on a worker thread for the latch that both category callbacks count down. It then posts
 * CategoryFragmentAddRunnable to the activity's uiHandler, so the fragment is added on the
 * handler's thread.
 */
package jp.co.gartavia.comic.activities;

import java.util.concurrent.CountDownLatch;

import jp.co.raltato.comic.util.Logger2;

final class CategoryListWaitRunnable implements Runnable {
    final CategoryListActivity activity;
    final CountDownLatch latch;

    CategoryListWaitRunnable(CategoryListActivity activity, CountDownLatch countDownLatch) {
        this.activity = activity;
        this.latch = countDownLatch;
    }

    @Override
    public final void run() {
        try {
            // Blocks with no timeout until both callbacks have counted down. It waits forever if
            // one never fires.
            this.latch.await();
            // Fragment work is handed back to uiHandler rather than done on this worker thread.
            this.activity.uiHandler.post(new CategoryFragmentAddRunnable(this));

        } catch (InterruptedException e) {
            // An interrupt only logs a warning, and the fragment is then never added.
            Logger2.w(e.toString());
        }
    }
}
