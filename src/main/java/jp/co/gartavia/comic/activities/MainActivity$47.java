/*
 * Ad reload callback that counts the shared latch down once when an ad is ready, releasing any
 * thread blocked in await on it.
 */
package jp.co.gartavia.comic.activities;

import java.util.concurrent.CountDownLatch;

final class MainActivity$47 implements MainActivity.AdReloadCallback {
    final CountDownLatch latch;
    final MainActivity this$0;

    MainActivity$47(MainActivity this$0, CountDownLatch countDownLatch) {
        this.this$0 = this$0;
        this.latch = countDownLatch;
    }

    @Override
    public final void onAdReady() {
        this.latch.countDown();
    }
}
