/*
 * Waits until the latch is counted down, then posts ShowVolumeListRunnable to mMainHandler. That
 * runnable shows the volume list fragment for id and switches to view 0. Unlike MainActivity$44,
 * it does not check the store-comic flags first.
 */
package jp.co.gartavia.comic.activities;

import java.util.concurrent.CountDownLatch;

import jp.co.raltato.comic.util.Logger2;

final class MainActivity$48 implements Runnable {
    final MainActivity activity;
    final long id;
    final CountDownLatch latch;

    /**
     * Keeps the enclosing task so it can read activity and id when the handler runs it.
     */
    class ShowVolumeListRunnable implements Runnable {
        final MainActivity$48 task;

        ShowVolumeListRunnable(MainActivity$48 task) {
            this.task = task;
        }

        @Override
        public final void run() {
            try {
                this.task.activity.showVolumeListFragment(this.task.id);
                this.task.activity.switchViews(0);
            } catch (IllegalStateException e) {
                // An IllegalStateException is logged and finishes the activity.
                Logger2.logException(e);
                this.task.activity.finish();
            }
        }
    }

    MainActivity$48(MainActivity activity, CountDownLatch countDownLatch, long j) {
        this.activity = activity;
        this.latch = countDownLatch;
        this.id = j;
    }

    @Override
    public final void run() {
        try {
            this.latch.await();
            this.activity.mMainHandler.post(new ShowVolumeListRunnable(this));
        } catch (InterruptedException e) {
            Logger2.i(e.toString());
        }
    }
}
