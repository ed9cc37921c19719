/*
 * Background service that refreshes the per-comic ad spots for one comic master id passed in the
 * start intent. On each start it injects its client and factory and checks the extras. It then
 * sends two independent requests: the ad list, whose results replace the stored comic ads through
 * adapters chosen by ad kind and network, and the movie ad rate, which is saved to preferences.
 * Only the ad list request reports a result, through the optional ResultReceiver as 1 for success
 * and 0 for failure, and stops the service.
 */
package jp.co.gartavia.comic.ad;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.List;

import javax.inject.Inject;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.model.client.AdClient;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.raltato.comic.ad.AdInfo;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

public class AdInfoUpdateService extends Service {
    private ResultReceiver resultReceiver;
    /**
     * -1 marks a missing id, and any negative value is rejected. The field outlives a single
     * start, so a later intent without the key reuses the previous id.
     */
    long comicMasterId = -1;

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

        // Runs on every start, before adClient or adIdsFactory is used.
        ComicApplication.getObjectGraph().inject(this);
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

        if (extras.containsKey("comic_master")) {
            // A key that holds no long value falls back to -1 and is rejected below.
            comicMasterId = extras.getLong("comic_master", -1);
        }

        if (comicMasterId < 0) {
            Logger2.e("  comic master id is null error");
            finish(0);
            return 0;
        }

        Logger2.d("  comic master id : " + comicMasterId);

        if (extras.containsKey("receiver")) {
            // The receiver is optional; without it finish only stops the service.
            resultReceiver = extras.getParcelable("receiver");
        }

        adClient.getAdList(this, comicMasterId, new Callback<List<AdInfo>>() {
            @Override
            public void onSuccess(List<AdInfo> results) {
                // Stored comic ads are cleared first, so kinds missing from the new list do not
                // keep old spot ids. An empty list leaves storage empty until the default check
                // below.
                AdKind.clearComicAds(AdInfoUpdateService.this);
                for (AdInfo adInfo : results) {
                    Logger2.v("comicId:" + comicMasterId
                            + ", kind:" + adInfo.kind
                            + ", spotId:" + adInfo.spotId
                            + ", adnetType:" + adInfo.adnetType);
                    ((ComicApplication) getApplication()).createAdapter(adInfo.kind, adInfo.adnetType).load(
                        AdInfoUpdateService.this, adInfo.kind.code, adInfo.adnetType, adInfo.spotId);
                }
                // そもそも広告が存在しない場合はデフォルトのIDを保存する
                if (AdKind.isComicEmpty(AdInfoUpdateService.this)) {
                    // After either success or failure, an empty store is filled with default ids,
                    // so comic ad spots are never left blank.
                    adIdsFactory.initAdIds(AdInfoUpdateService.this);
                }
                finish(1);
            }

            @Override
            public void onError(Throwable e) {
                // Failure also clears stored ads, so defaults replace the previous ids rather than
                // keeping them.
                AdKind.clearComicAds(AdInfoUpdateService.this);
                // そもそも広告が存在しない場合はデフォルトのIDを保存する
                if (AdKind.isComicEmpty(AdInfoUpdateService.this)) {
                    adIdsFactory.initAdIds(AdInfoUpdateService.this);
                }
                finish(0);
            }
        });

        // Runs alongside the ad list request and has no effect on finish. A failure is ignored, so
        // the saved rate keeps its previous value.
        adClient.getMovieAdRate(this, comicMasterId, new Callback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                Preferences pref = new Preferences(getApplicationContext());
                // The Integer is unboxed here, so a null result would throw.
                pref.putInt(R.string.pref_movie_ad_rate, result);
            }

            @Override
            public void onError(Throwable e) {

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
