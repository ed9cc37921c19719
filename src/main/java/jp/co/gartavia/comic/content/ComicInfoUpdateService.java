/*
 * Refreshes the network info for one comic. onStartCommand requires a non-negative comic_master
 * id, asks ComicClient for the info and parks a single-thread executor task on a one-count latch.
 * onSuccess deletes the stored record for that id and counts the latch down, so the waiting task
 * calls finishService with RESULT_OK; it then resets ad repository and preference state. onError,
 * or a throw in onSuccess before the countdown, calls shutdownNow, which interrupts the waiting
 * task so it finishes with RESULT_NG.
 */
package jp.co.gartavia.comic.content;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.android.volley.VolleyError;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.activities.MaintenanceActivity;
import jp.co.gartavia.comic.ad.AdIdsFactory;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

/**
 * 漫画の随時更新を行うサービス。
 */
public class ComicInfoUpdateService extends Service {
	private ResultReceiver receiver;
	private BillingSettings comicApp;
	private long comicMasterId;
    @Inject ComicClient comicClient;
    @Inject AdIdsFactory adIdsFactory;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger2.d("+ onStartCommand(Intent, " + flags +", " + startId +")");
		// Injection happens on every start command before the intent is checked, so the injected
		// fields are set even when the start is rejected.
		ComicApplication.getObjectGraph().inject(this);
		comicApp = (BillingSettings) getApplication();
		if (intent == null) {
			return START_STICKY_COMPATIBILITY;
		}
		Bundle extras = intent.getExtras();
		if (extras == null) {
			Logger2.e("  extras is null error");
			finishService(RESULT_NG);
			return START_STICKY_COMPATIBILITY;
		}
		// -1 marks a missing id; any negative value is rejected below and the service stops with
		// RESULT_NG.
		comicMasterId = -1;
		if (extras.containsKey("comic_master")) {
			comicMasterId = extras.getLong("comic_master", -1);
		}
		if (comicMasterId < 0) {
			Logger2.e("  comic master id is null error");
			finishService(RESULT_NG);
			return START_STICKY_COMPATIBILITY;
		} else {
			Logger2.d("  comic master id : " + comicMasterId);
		}
		if (extras.containsKey("receiver")) {
			receiver = extras.getParcelable("receiver");
		}
		final long masterId = comicMasterId;
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		// One count: the waiting task goes on only after onSuccess releases it, or leaves through
		// interruption.
		final CountDownLatch latch = new CountDownLatch(1);
		// 漫画ネットワーク情報取得
		comicClient.getComicInfo(this, masterId, new Callback<ComicInfo>() {
			@Override public void onSuccess(ComicInfo info) {
                Logger2.d("onComplete:" +  info);
                AdKind.clearComicAds(ComicInfoUpdateService.this);
                try {
                    Logger2.v(info.toString());
                    // 古いデータを削除
                    ComicInfo comicInfo = ComicInfo.findByComicMasterId(info.mComicMasterId);
                    if (comicInfo != null) {
                        // 既存のデータを削除
                        comicInfo.delete();
                    }
                    // Released after the old record is deleted but before the ad state reset, so
                    // finishService may run on the executor thread while the rest of this block
                    // still executes.
                    latch.countDown();
                    AdRepository.getInstance(ComicInfoUpdateService.this).loading = false;
                    AdRepository.getInstance(ComicInfoUpdateService.this).lastState = 0;
                    AdRepository.getInstance(ComicInfoUpdateService.this).retryCount = 0;
                    final Preferences preferences = new Preferences(getApplicationContext());
                    preferences.putInt(R.string.pref_movie_ad_rate, 0);
                    if (AdKind.isComicEmpty(ComicInfoUpdateService.this)) {
                        adIdsFactory.initAdIds(ComicInfoUpdateService.this);
                    }
                } catch (Throwable et) {
                    Logger2.logException(et);
                    // Interrupts the waiting task if the latch was not yet released, ending the
                    // service with RESULT_NG.
                    executor.shutdownNow();
                }
			}

            @Override public void onError(Throwable et) {
				Logger2.d("onError:" +  et);
				try {
                    if (et instanceof VolleyError) {
                        VolleyError e = (VolleyError) et;
                        // Status 499 is handled as maintenance: the response body, decoded as
                        // UTF-8, is passed to MaintenanceActivity. A missing networkResponse
                        // throws here and is only logged.
                        if (e.networkResponse.statusCode == 499) {
                            String s = new String(e.networkResponse.data, "utf-8");
                            MaintenanceActivity.start(ComicInfoUpdateService.this, s);
                        }
                    }
				} catch (Exception e) {
					Logger2.logException(e);
				} finally {
					// In finally, so the waiting task is interrupted on any error and the service
					// ends with RESULT_NG.
					executor.shutdownNow();
				}
			}
		});
		executor.execute(new Runnable() {
			@Override public void run() {
				try {
					latch.await();
					finishService(RESULT_OK);
				} catch (InterruptedException e) {
					Logger2.w(e.toString());
                   finishService(RESULT_NG);
				}
			}
		});
		return super.onStartCommand(intent, flags, startId);
	}

    private static final int RESULT_OK = 1;
    private static final int RESULT_NG = 0;
    private static final String PREF_KEY_SERVICE_CHECK = "service_count_check";
	
	/**
	 * Sends the result code with an empty bundle, so a receiver can only tell success (1) from
	 * failure (0).
	 */
	final void finishService(int result) {
		Logger2.v("+ stopService(" + result + ")");
		if (receiver != null) {
			Bundle bundle = new Bundle();
			receiver.send(result, bundle);
		}
		stopSelf();
		Preferences preferences = new Preferences(getApplicationContext());
		int count = preferences.getInt(PREF_KEY_SERVICE_CHECK, 0);
		preferences.putInt(PREF_KEY_SERVICE_CHECK, count - 1);
		Logger2.d("service_count_check:" + preferences.getInt(PREF_KEY_SERVICE_CHECK,0));
	}

}
