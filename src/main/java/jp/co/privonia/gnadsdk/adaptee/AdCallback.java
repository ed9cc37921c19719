/*
 * Base mediator for one ad zone. load() fetches the zone on a background thread, then onZone runs
 * on the UI thread. There it checks the response, the network list, the view limit and the show
 * rate before handing the zone to a worker. The worker shares readyAds and waitingAds by reference
 * and reports back through onLoadResult. show() takes the first ready adaptee, counts the start in
 * shared preferences, and plays it through reset(). background is read by the worker to tell
 * whether the app is paused.
 */
package jp.co.privonia.gnadsdk.adaptee;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.privonia.gnadsdk.common.LocationTracker;
import jp.co.privonia.gnadsdk.common.SdkException;
import jp.co.privonia.gnadsdk.common.SdkLogger;

/**
 * Mediator base: fetches the zone, checks its limits and lets a worker load its networks.
 * An adaptee's reset() plays its ad.
 */
public abstract class AdCallback {

	public enum LoadResult {
		SUCCESS,
		FAIL
	}

	protected Activity activity;
	protected SdkLogger logger = SdkLogger.getInstance();
	protected BaseAdaptee.AdListener2 adapteeListener;
	protected BaseAdaptee.AdListener2 errorListener;
	/**
	 * Set true by load(). It is cleared by a FAIL result or by destroy(), and a SUCCESS result
	 * leaves it true.
	 */
	public volatile boolean loadRequested;
	public boolean showing;
	/**
	 * Package-private so StandbyAdWorkerBase.isInBackground can read it; onResume and pause set
	 * it.
	 */
	boolean background;
	private final String zoneId;
	private final String userAgent;
	private String baseUrl;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * This list and waitingAds below are passed to the worker in setup, so the worker's changes
	 * show up in getAdapters and show.
	 */
	private final ArrayList<BaseAdaptee> readyAds = new ArrayList<BaseAdaptee>();
	private final LinkedList<BaseAdaptee> waitingAds = new LinkedList<BaseAdaptee>();
	private AdManager2 worker;
	private ZoneInfo zone;

	public AdCallback(Activity activity, String zoneId, String userAgent) {
		this.activity = activity;
		this.zoneId = zoneId;
		this.userAgent = userAgent;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * Only FAIL changes state here; SUCCESS is just logged. Subclasses that override should call
	 * through to keep loadRequested correct.
	 */
	public void onLoadResult(LoadResult result, SdkException error) {
		logger.logAtDebug(3, "Mediator", "load result " + result);
		if (result == LoadResult.FAIL) {
			loadRequested = false;
		}
	}

	/**
	 * True when a network connection is up.
	 */
	public boolean isReady() {
		// Only connectivity is checked here, not whether any ad is ready. A missing service or a
		// missing active network returns false.
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void load() {
		loadRequested = true;
		// Runs on every load, before onZone reads PlaybackLimit.getRandomValue for the show-rate
		// check.
		PlaybackLimit.randomize();
		// Created on the calling thread before the background thread starts.
		final LocationTracker tracker = new LocationTracker(activity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The zone request runs off the main thread, and its result is posted back so
				// onZone and all worker calls stay on the UI thread.
				final ApiRequest.ApiResponse response = ApiRequest.fetchZone(activity, baseUrl, zoneId, logger, userAgent, tracker);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onZone(response);
					}
				});
			}
		}).start();
	}

	/**
	 * No response 1001, other status 1011, no zone 1101, no network 1201, view limit 10531,
	 * outside the show rate 10541; else the worker loads the zone's networks.
	 */
	private void onZone(ApiRequest.ApiResponse response) {
		if (response.statusCode != 200) {
			// A negative status means no response and gives 1001; any other non-200 status, such
			// as 500, gives 1011.
			onLoadResult(LoadResult.FAIL, new SdkException("Privonia", response.statusCode < 0 ? 1001 : 1011));
			return;
		}
		ZoneInfo info = ZoneInfo.fromJson(activity, response.body);
		SdkException error = null;
		if (info == null) {
			error = new SdkException("Privonia", 1101);
		} else if (info.adNetworks.isEmpty()) {
			error = new SdkException("Privonia", 1201);
		} else if (PlaybackLimit.isLimitReached(activity, info)) {
			error = new SdkException("Privonia", 10531);
		} else if (PlaybackLimit.getRandomValue() >= showRate(info)) {
			error = new SdkException("Privonia", 10541);
		}
		if (error != null) {
			onLoadResult(LoadResult.FAIL, error);
			return;
		}
		// Stored only after every check passes, so show() uses the last accepted zone.
		zone = info;
		if (worker == null) {
			// The worker is created once, so the connection type seen at the first accepted zone
			// decides its kind for every later load.
			worker = isWifi() ? new WifiStandbyAdWorker() : new ImtStandbyAdWorker();
			final AdManager2 target = worker;
			// Forwards adaptee load errors to the worker captured at creation.
			errorListener = new BaseAdaptee.AdListener2() {
				@Override
				public void onLoadError(SdkException e) {
					target.notifyError(e);
				}
			};
			// zoneId is passed twice, and this mediator is passed in so the worker can call
			// onLoadResult and read background.
			worker.setup(activity, zoneId, zoneId, handler, readyAds, waitingAds, adapteeListener, this);
		}
		// Each accepted zone resets the worker before its settings are applied, including the
		// first.
		worker.reset();
		worker.applySettings(info);
	}

	private int showRate(ZoneInfo info) {
		SharedPreferences prefs = activity.getSharedPreferences("privonia_pref.dat", Context.MODE_PRIVATE);
		// A value stored for the zone type wins, then the generic show_rate, then 100. With only
		// show_rate set to 40, every zone type uses 40.
		return prefs.getInt("show_rate_" + info.zoneType, prefs.getInt("show_rate", 100));
	}

	private boolean isWifi() {
		// A connection type recorded in Environment2 takes precedence and is compared without
		// regard to case. The system network is checked only when none is recorded.
		if (Environment2.getInstance().connectionType != null) {
			return "wifi".equalsIgnoreCase(Environment2.getInstance().connectionType);
		}
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Plays the first ready ad and counts the start for the view limit.
	 */
	public void show() {
		List<BaseAdaptee> ads = getAdapters();
		// With nothing ready, the counts and the showing flag stay unchanged.
		if (ads.isEmpty()) return;
		BaseAdaptee ad = ads.get(0);
		// Removed from the shared list, so the worker no longer sees it as ready.
		readyAds.remove(ad);
		showing = true;
		// Reward video starts are counted under "video"; other types use the zone type's toString.
		String adType = zone.zoneType != ZoneInfo.ZoneType.RewardVideo ? zone.zoneType.toString() : "video";
		// The window is converted from minutes to milliseconds: 30 minutes gives 1,800,000 ms.
		int count = ViewCount.getStartCount(activity, adType, zone.resetMinutes * 60000L);
		SharedPreferences.Editor editor = activity.getSharedPreferences("privonia_pref.dat", Context.MODE_PRIVATE).edit();
		if (count == 0) {
			// The first start of a window records its time, presumably so ViewCount can tell when
			// the window ends.
			editor.putLong(adType + "_start_cnt_first_unixtime", System.currentTimeMillis());
		}
		// commit writes synchronously, so the new count is stored before the ad plays.
		editor.putInt(adType + "_start_cnt", count + 1).commit();
		worker.show();
		// reset() on the adaptee is what plays the ad.
		ad.reset();
	}

	public List<BaseAdaptee> getAdapters() {
		// A copy, so callers can iterate while the worker changes the real list.
		return new ArrayList<BaseAdaptee>(readyAds);
	}

	public void onStart() {
		logger.logAtDebug(3, "Mediator", "onStart");
	}

	public void onResume() {
		background = false;
		// The worker exists only after the first accepted zone, so the lifecycle calls check for
		// null.
		if (worker != null) worker.resume();
	}

	public void pause() {
		background = true;
		if (worker != null) worker.pause();
	}

	public void destroy() {
		if (worker != null) worker.destroy();
		// Clearing the shared lists also empties the worker's view of them.
		readyAds.clear();
		waitingAds.clear();
		loadRequested = false;
	}
}
