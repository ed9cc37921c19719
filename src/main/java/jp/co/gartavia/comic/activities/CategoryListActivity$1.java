package jp.co.gartavia.comic.activities;

import java.util.concurrent.CountDownLatch;

import jp.co.raltato.comic.util.Logger2;

final class CategoryListActivity$1 implements Runnable {
    final CategoryListActivity activity;
    final CountDownLatch val$latch;

    CategoryListActivity$1(CategoryListActivity this$0, CountDownLatch countDownLatch) {
        this.activity = this$0;
        this.val$latch = countDownLatch;
    }

    @Override
    public final void run() {
        try {
            // Blocks with no timeout until both callbacks have counted down. It waits forever if
            // one never fires.
            this.val$latch.await();
            // Fragment work is handed back to uiHandler rather than done on this worker thread.
            this.activity.uiHandler.post(new CategoryListActivity$1$1(this));

        } catch (InterruptedException e) {
            Logger2.w(e.toString());
        }
    }
}
