/*
 * Handles the portal ad info fetch for MainActivity. On success it saves the infos to
 * AdInfoDatabase and defers view building to PortalAdViewsRunnable. On error it builds only the
 * footer ad view. Both paths clear mAdReloading.
 */
package jp.co.gartavia.comic.activities;

import android.os.Handler;

import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.gartavia.comic.model.dto.ComicAdInfos;
import jp.co.raltato.comic.util.Logger2;

final class PortalAdInfoCallback implements Callback {
    final MainActivity activity;

    PortalAdInfoCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the fetched ad info first, then queues follow-up work on this thread's handler so it
     * runs after this callback returns.
     */
    @Override
    public final void onSuccess(Object result) {
        ComicAdInfos info = (ComicAdInfos) result;
        Logger2.e("portalAdInfo onComplete");
        AdInfoDatabase.with(this.activity.getApplicationContext()).SetComicAdInfos(info);
        // The no-argument Handler binds to the calling thread's Looper, so this callback must run
        // on a thread that has one.
        new Handler().post(new PortalAdViewsRunnable(this));
        // mAdReloading is cleared now, before the posted runnable has built the views.
        this.activity.mAdReloading = false;
    }

    @Override
    public final void onError(Throwable error) {
        Logger2.logException(error);
        Logger2.e("+portalAdInfo onError:" + error);
        // On error no ad info is stored. createFooterAdView is the only view work, and no exit ad
        // view is created on this path.
        this.activity.createFooterAdView();
        this.activity.mAdReloading = false;
        // On error the reload callback is signalled here so anything waiting for ads is not left
        // blocked.
        if (this.activity.mAdReloadCallback != null) {
            this.activity.mAdReloadCallback.onAdReady();
        }
    }
}
