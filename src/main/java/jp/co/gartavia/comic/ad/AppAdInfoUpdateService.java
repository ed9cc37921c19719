/*
 * Background service that refreshes app-wide ad spots, which are not tied to any comic. On each
 * start it injects its dependencies and, if native or app ad storage is empty, asks the factory to
 * reset ids before it looks at the intent. It then requests the app ad list. On success it clears
 * stored native and initial ads and saves each result's spot id through the kind config chosen by
 * kind and network; in every case the optional ResultReceiver gets 1 or 0 and the service stops.
 */
package jp.co.gartavia.comic.ad;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.List;

import javax.inject.Inject;

import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.model.client.AdClient;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.raltato.comic.ad.AdInfo;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.util.Logger2;

public class AppAdInfoUpdateService extends Service {
    private ResultReceiver resultReceiver;

    @Inject
    AdClient adClient;
    @Inject
    AdIdsFactory adIdsFactory;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    Logger2.d("+ onStartCommand(Intent, " + flags + ", " + startId + ")");

        ComicApplication.getObjectGraph().inject(this);
        // どこかのサイズのIDが空ならリセットする
        if (AdKind.isNativeEmpty(this) || AdKind.isAppEmpty(this)) {
            Logger2.v("+ initAdId(Context)");
            // The reset runs even when the intent is null or carries no extras.
            adIdsFactory.resetAdIds();
        }
        if (intent == null) {
            // A null intent returns without calling stopSelf or notifying any receiver.
            return 0;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            Logger2.e("  extras is null error");
            finish(0);
            return 0;
        }

        if (extras.containsKey("receiver")) {
            // The receiver is optional; without it finish only stops the service.
            resultReceiver = extras.getParcelable("receiver");
        }
        adClient.getAppAds(this, new Callback<List<AdInfo>>() {
            @Override
            public void onSuccess(List<AdInfo> results) {
                // 保存済みの広告IDを消してから取得結果を保存する
                AdKind.clearNativeAds(AppAdInfoUpdateService.this);
                // Storage is cleared only on success, so a failed request leaves previously saved
                // ids in place.
                AdKind.clearInitialAds(AppAdInfoUpdateService.this);
                for (AdInfo adInfo : results) {
                    Logger2.v("kind:" + adInfo.kind
                            + ", spotId:" + adInfo.spotId
                            + ", adnetType:" + adInfo.adnetType);
                    ((ComicApplication) getApplication()).getKindConfig(adInfo.kind, adInfo.adnetType).saveSpotId(
                            AppAdInfoUpdateService.this,
                            adInfo.kind.code,
                            adInfo.adnetType, adInfo.spotId);
                }

                finish(1);
            }

            @Override
            public void onError(Throwable e) {
                // Failure reports 0 and leaves stored ad ids unchanged.
                finish(0);
            }

        });


        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends the result code to the receiver, if one was supplied, and then stops the service.
     */
    final void finish(final int resultCode) {
        if (resultReceiver != null) {
            resultReceiver.send(resultCode, null);
        }
        stopSelf();
    }
}
