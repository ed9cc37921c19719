/*
 * Public facade of one rewarded video placement. It owns a VAMPManager and receives its events as
 * VAMPManager.Listener. Static methods pass frequency cap, timeout and preference calls straight
 * to VAMPManager. Instance calls go load, then isReady, then show, and manager events become
 * VAMPListener calls for the app and per-network AdvancedListener calls. The loading flag is set
 * by load and cleared by show or a successful load; it decides whether onFailed reports a load or
 * a show failure.
 */
package jp.obnotia.vamp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import jp.obnotia.vamp.utils.ErrorDetail;

/**
 * Public entry point of one rewarded video placement.
 */
public class VAMP implements VAMPManager.Listener {
    /**
     * Read by RewardedAd.Builder to set each adapter's debugEnabled.
     */
    private static boolean testMode = false;

    private final VAMPManager manager;
    private VAMPListener listener;
    private AdvancedListener advancedListener;
    /** True from load() until the load ends, to tell load failures from show failures. */
    private boolean loading;

    private VAMP(Activity activity, String placementId) {
        // The manager calls back into this object, so listeners set later still receive its
        // events.
        manager = new VAMPManager(activity, this);
        manager.setLocation(placementId);
    }

    public static VAMP getVampInstance(Activity activity, String placementId) {
        return new VAMP(activity, placementId);
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static int SupportedOSVersion() {
        return 16;
    }

    public static String SDKVersion() {
        return "3.0.0";
    }

    public static void setFrequencyCap(String placementId, int impressions, int minutes) {
        VAMPManager.setFrequencyCap(placementId, impressions, minutes);
    }

    public static void clearFrequencyCap(Context context, String placementId) {
        VAMPManager.clearFrequencyCap(context, placementId);
    }

    public static void resetFrequencyCap(String placementId) {
        VAMPManager.resetFrequencyCap(placementId);
    }

    public static VAMPFrequencyCappedStatus getFrequencyCappedStatus(String placementId) {
        return VAMPManager.getFrequencyCappedStatus(placementId);
    }

    public static void setTimeoutSeconds(int seconds) {
        VAMPManager.setTimeoutSeconds(seconds);
    }

    public static void clearPreferences(Context context) {
        VAMPManager.clearPreferences(context);
    }

    public void setVAMPListener(VAMPListener listener) {
        this.listener = listener;
    }

    public void setAdvancedListner(AdvancedListener listener) {
        this.advancedListener = listener;
    }

    public void load() {
        // Set before manager.load, so a failure the manager reports during that call already
        // counts as a load failure.
        loading = true;
        manager.load();
    }

    public boolean isReady() {
        return manager.isReady();
    }

    public boolean show() {
        // Cleared before manager.show, so failures from here on count as show failures, even if a
        // load was still running.
        loading = false;
        return manager.show();
    }

    @Override
    public void onStartLoading(String placementId, String network) {
        if (advancedListener != null) {
            advancedListener.onLoadStart(placementId, network);
        }
    }

    @Override
    public void onLoadSuccess(String placementId, String network) {
        loading = false;
        if (advancedListener != null) {
            advancedListener.onLoadResult(placementId, true, network, "");
        }
        // the manager counts the ad as LOADED only after this call, so the app hears onReceive from
        // this thread's Looper once that is done
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceive(placementId);
                }
            }
        });
    }

    @Override
    public void onLoadFailure(String placementId, String network, VAMPError error, ErrorDetail detail) {
        if (advancedListener != null) {
            // The message joins the enum name and the detail text with a space, for example
            // NO_ADSTOCK VAST response code 204. detail must be non-null here.
            advancedListener.onLoadResult(placementId, false, network, error + " " + detail.getMessage());
        }
    }

    @Override
    public void onExpired(String placementId, String network) {
        if (advancedListener != null) {
            advancedListener.onExpired(placementId);
        }
    }

    @Override
    public void onOpened(String placementId, String network) {
    }

    @Override
    public void onCompleted(String placementId, String network) {
        if (listener != null) {
            listener.onComplete(placementId);
        }
    }

    @Override
    public void onReportImpression(String placementId, String network) {
    }

    @Override
    public void onClosed(String placementId, String network, boolean completed) {
        // completed is not passed on; the app hears completion only through onComplete.
        if (listener != null) {
            listener.onClose();
        }
    }

    /** A failure while loading is a load failure; any other is a show failure. */
    @Override
    public void onFailed(String placementId, String network, VAMPError error, ErrorDetail detail) {
        // The flag is read before it is cleared, so the branch below sees its state at failure
        // time, and any later failure defaults to a show failure.
        boolean whileLoading = loading;
        loading = false;
        if (listener == null) {
            return;
        }
        if (whileLoading) {
            listener.onFailedToLoad(error);
        } else {
            listener.onFailedToShow(error);
        }
    }

    @Override
    public void onStateChanged(VAMPManager.VAMPState oldState, VAMPManager.VAMPState newState) {
    }
}
