/*
 * Blocks the calling thread until the latch reaches zero, then posts MainActivity$44$1 through
 * mMainHandler so the volume-list step runs on that handler's thread.
 */
package jp.co.gartavia.comic.activities;

import java.util.concurrent.CountDownLatch;

import jp.co.raltato.comic.util.Logger2;

final class MainActivity$44 implements Runnable {
    final MainActivity this$0;
    final long id;
    final CountDownLatch latch;

    MainActivity$44(MainActivity this$0, CountDownLatch countDownLatch, long j) {
        this.this$0 = this$0;
        this.latch = countDownLatch;
        this.id = j;
    }

    @Override
    public final void run() {
        try {
            this.latch.await();
            this.this$0.mMainHandler.post(new MainActivity$44$1(this));
        } catch (InterruptedException e) {
            Logger2.i(e.toString());
        }
    }
}
