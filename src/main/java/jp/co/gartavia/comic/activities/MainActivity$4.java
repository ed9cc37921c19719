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
    public final void onComplete(Object result) {
        ComicAdInfos info = (ComicAdInfos) result;
        Logger2.e("portalAdInfo onComplete");
        AdInfoDatabase.with(this.this$0.getApplicationContext()).SetComicAdInfos(info);
        // The no-argument Handler binds to the calling thread's Looper, so this callback must run
        // on a thread that has one.
        new Handler().post(new MainActivity$4$1(this));
        MainActivity.access$6500(this.this$0);
    }

    @Override
    public final void onError(Throwable error) {
        Logger2.printStackTrace(error);
        Logger2.e("+portalAdInfo onError:" + error);
        MainActivity.access$6200(this.this$0);
        MainActivity.access$6500(this.this$0);
        // On error the reload callback is signalled here so anything waiting for ads is not left
        // blocked.
        if (this.this$0.mAdReloadCallback != null) {
            this.this$0.mAdReloadCallback.onAdReady();
        }
    }
}
