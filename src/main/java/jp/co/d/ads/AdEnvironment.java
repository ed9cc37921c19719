/*
 * Static entry point that keeps a registry of spots by id and one shared instance, which owns the
 * refresh timer and the connectivity receiver. Callers register a spot, which sets up the instance
 * and application context on first use. They then start it to fetch its environment and show it; a
 * show before the spot is ready is queued in AdBase. Once any spot starts, a timer refreshes every
 * spot each minute on the main looper. destroy hides and forgets all spots, stops the timer and
 * unregisters the receiver.
 */
package jp.co.d.ads;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SDK manager and public entry: register spots, start them, show them, tear down.
 */
public final class AdEnvironment {

    /**
     * The first refresh comes 60 seconds after the timer starts, then one every 60 seconds.
     */
    private static final long REFRESH_MS = 60000L;

    static AdEnvironment instance;
    /**
     * Holds the application context, not the activity, so the static field does not keep an
     * activity alive.
     */
    private static Context context;
    private static String userAgent;
    private static boolean testMode;
    /**
     * Insertion-ordered, so refresh and destroy visit spots in the order they were registered.
     */
    static final Map<String, AdBase> spots = new LinkedHashMap<>();

    Timer refreshTimer;
    private ConnectivityReceiver receiver;

    static Context getContext() {
        return context;
    }

    static String getUserAgent() {
        // Cached after the first lookup. If WebView cannot supply a user agent, the http.agent
        // system property is used, or an empty string when that property is unset.
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (RuntimeException e) {
                userAgent = System.getProperty("http.agent", "");
            }
        }
        return userAgent;
    }

    static boolean isTestMode() {
        return testMode;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    private static void init(Activity activity) {
        // Only the first call sets the context and receiver; later calls, even from other
        // activities, change nothing.
        if (instance != null) return;
        context = activity.getApplicationContext();
        instance = new AdEnvironment();
        instance.receiver = new ConnectivityReceiver(instance);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The overload that takes RECEIVER_NOT_EXPORTED exists from API 33; earlier versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(instance.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(instance.receiver, filter);
        }
    }

    private static void register(Activity activity, String publisherId, String mediaId, String spotId, AdDisplayType type) {
        init(activity);
        // A repeated spot id keeps the first registration, including its display type.
        if (spots.containsKey(spotId)) return;
        AdBase base;
        // The mapped value 1 builds a DialogAdView; every other value builds an InlineAdView.
        switch (AdStateSwitchMaps.DISPLAY_TYPE_CASES[type.ordinal()]) {
            case 1:
                base = new DialogAdView();
                break;
            default:
                base = new InlineAdView();
                break;
        }
        base.publisherId = publisherId;
        base.mediaId = mediaId;
        base.spotId = spotId;
        base.displayType = type;
        spots.put(spotId, base);
    }

    public static void registerFullscreenSpot(Activity activity, String publisherId, String mediaId, String spotId) {
        register(activity, publisherId, mediaId, spotId, AdDisplayType.DIALOG);
    }

    public static void registerInlineSpot(Activity activity, String publisherId, String mediaId, String spotId) {
        register(activity, publisherId, mediaId, spotId, AdDisplayType.INLINE);
    }

    /**
     * Loads the spot's environment and preloads its ads.
     */
    public static void start(String spotId) {
        AdBase base = spots.get(spotId);
        if (base == null) return;
        base.start();
        // Starts the shared timer once; later starts of other spots find it already running.
        startRefresh();
    }

    public static void showAd(Activity activity, String spotId) {
        show(activity, spotId, null, null);
    }

    public static void showAd(Activity activity, String spotId, AdListener2 listener) {
        show(activity, spotId, null, listener);
    }

    public static void showAd(Activity activity, String spotId, ViewGroup container) {
        show(activity, spotId, container, null);
    }

    /**
     * Shows once the spot is ready; a stopped or failed spot reports AD_NOT_READY.
     */
    private static void show(Activity activity, String spotId, ViewGroup container, AdListener2 listener) {
        final AdBase base = spots.get(spotId);
        if (base == null) return;
        // A null listener keeps the one stored by an earlier call.
        if (listener != null) base.listener = listener;
        final AdDisplayTask task = new AdDisplayTask(instance, base, activity, null, new Point(0, 0), false,
                container, base.listener, null, Boolean.FALSE);
        // Mapped values 2 and 4 report AD_NOT_READY at once. Any other state goes through display,
        // which shows now or queues the task.
        switch (AdStateSwitchMaps.SPOT_STATE_CASES[base.state.ordinal()]) {
            case 2:
            case 4:
                base.forwarder.onError(ErrorCode2.AD_NOT_READY);
                break;
            default:
                base.display(task);
                break;
        }
    }

    /**
     * Hides every ad, stops refreshing and forgets all spots.
     */
    public static void destroy() {
        if (instance == null) return;
        // Each spot is hidden and set to STOP. After the map is cleared, spot ids must be
        // registered again before use.
        for (AdBase base : spots.values()) {
            base.hideAd();
            base.setState(AdState.STOP);
        }
        spots.clear();
        // TRUE also unregisters the receiver and clears instance, so the next register call runs
        // init again.
        instance.stopRefresh(Boolean.TRUE);
    }

    static void startRefresh() {
        // Does nothing before init or while a timer exists, so there is never more than one timer.
        if (instance == null || instance.refreshTimer != null) return;
        final Handler handler = new Handler(Looper.getMainLooper());
        // A daemon timer thread does not keep the JVM from exiting.
        instance.refreshTimer = new Timer(true);
        instance.refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread; posting to the main looper keeps
                // slot and WebView work on the UI thread.
                handler.post(() -> {
                    for (AdBase base : spots.values()) base.refresh();
                });
            }
        }, REFRESH_MS, REFRESH_MS);
    }

    /**
     * Cancels the refresh timer; with release true also unregisters the connectivity receiver.
     */
    void stopRefresh(Boolean release) {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // With FALSE only the timer stops and instance stays, so startRefresh can create a new
        // timer later.
        if (release.booleanValue()) {
            context.unregisterReceiver(receiver);
            instance = null;
        }
    }
}
