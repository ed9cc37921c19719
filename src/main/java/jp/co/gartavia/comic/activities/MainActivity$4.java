package jp.co.gartavia.comic.activities;

import android.os.Handler;

import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.gartavia.comic.model.dto.ComicAdInfos;
import jp.co.raltato.comic.util.Logger2;

final class MainActivity$4 implements Callback {
    final MainActivity this$0;

    MainActivity$4(MainActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * Stores the fetched ad info first, then queues follow-up work on this thread's handler so it
     * runs after this callback returns.
     */
    @Override
    public final void onSuccess(Object result) {
        ComicAdInfos info = (ComicAdInfos) result;
        Logger2.e("portalAdInfo onComplete");
        AdInfoDatabase.with(this.this$0.getApplicationContext()).SetComicAdInfos(info);
        // The no-argument Handler binds to the calling thread's Looper, so this callback must run
        // on a thread that has one.
        new Handler().post(new MainActivity$4$1(this));
        this.this$0.mAdReloading = false;
    }

    @Override
    public final void onError(Throwable error) {
        Logger2.logException(error);
        Logger2.e("+portalAdInfo onError:" + error);
        this.this$0.createFooterAdView();
        this.this$0.mAdReloading = false;
        // On error the reload callback is signalled here so anything waiting for ads is not left
        // blocked.
        if (this.this$0.mAdReloadCallback != null) {
            this.this$0.mAdReloadCallback.onAdReady();
        }
    }
}
