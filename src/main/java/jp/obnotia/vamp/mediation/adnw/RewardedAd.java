/*
 * Base of the per-network rewarded video adapters. Builder resolves a subclass by reflection from
 * a DebugLog entry, checks it and configures it; the caller then uses load, isReady, show and
 * finally destroy. Subclasses report events by posting AdResult values. postResult hands each one
 * to deliver on the main thread, which updates the loaded and showing flags and turns the code
 * into a Listener call. A load timeout posts LOAD_FAILED unless a LOADED or LOAD_FAILED delivery
 * removes it first.
 */
package jp.obnotia.vamp.mediation.adnw;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import jp.obnotia.vamp.AdResult;
import jp.obnotia.vamp.DebugLog;
import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.utils.ErrorDetail;
import jp.obnotia.vamp.utils.Logger2;

/**
 * Base of the ad network adapters. Subclasses are named {@code <network>Mediation} in this
 * package and implement the hooks; VAMPManager uses the public calls.
 */
public abstract class RewardedAd {
    public interface Listener {
        void onClose(String network, boolean adViewed);

        void onComplete(String network);

        void onFail(String network, VAMPError error, ErrorDetail detail);

        void onImpression(String network);

        void onLoadFailure(String network, VAMPError error, ErrorDetail detail);

        void onLoadSuccess(String network);

        void onShowStart(String network);
    }

    public static class BuildException extends Exception {
        BuildException(String message) {
            super(message);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final DebugLog entry;
        private Listener listener;
        private long timeout;

        public Builder(Activity activity, DebugLog entry) {
            this.activity = activity;
            this.entry = entry;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public RewardedAd build() throws BuildException {
            // The class name is this package plus the network name plus Mediation, so a network of
            // VAMP loads VAMPMediation. The name must match exactly, case included.
            String className = RewardedAd.class.getPackage().getName() + "." + entry.getNetwork() + "Mediation";
            RewardedAd ad;
            try {
                // newInstance needs a public no-argument constructor. Any failure, a missing class
                // or a LinkageError included, becomes a BuildException.
                ad = (RewardedAd) Class.forName(className).newInstance();
            } catch (Exception | LinkageError e) {
                throw new BuildException("No adapter for " + entry.getNetwork() + ": " + e);
            }
            if (!ad.isSdkAvailable()) {
                throw new BuildException(ad.getAdNetworkName() + " SDK is not available.");
            }
            if (!ad.isSupportedOsVersion()) {
                throw new BuildException(ad.getAdNetworkName() + " does not support this OS version.");
            }
            // Fields are assigned only after both checks pass, and configure runs last, so it can
            // use activity and debugEnabled.
            ad.activity = activity;
            ad.debugEnabled = VAMP.isTestMode();
            ad.listener = listener;
            ad.timeout = timeout;
            ad.configure(entry.getUnitId(), entry.getParams());
            return ad;
        }
    }

    protected Activity activity;
    protected boolean debugEnabled;
    protected boolean initialVideoStart;
    protected boolean initialVideoComplete;

    private Listener listener;
    private long timeout;
    private boolean loaded;
    private boolean showing;
    private boolean videoCompleted;
    /**
     * Bound to the main Looper, so deliver and the timeout run on the main thread whatever thread
     * posts a result.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * If it fires, the listener gets LOAD_FAILED with MEDIATION_TIMEOUT; a LOADED the adapter
     * posts afterwards is still delivered.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            postResult(new AdResult(AdResult.LOAD_FAILED, getAdNetworkName(), VAMPError.MEDIATION_TIMEOUT));
        }
    };

    abstract void configure(String unitId, JSONObject params);

    abstract boolean isSdkAvailable();

    abstract boolean isSupportedOsVersion();

    abstract boolean loadAd() throws Exception;

    abstract boolean isAdReady() throws Exception;

    abstract void showAd() throws Exception;

    abstract void clear();

    public abstract String getAdNetworkName();

    public abstract String getAdNetworkVersion();

    /** Starts loading; the outcome arrives through the listener (or a timeout). */
    public boolean load() {
        // loaded is reset and any pending timeout is removed before a new one is scheduled, so
        // repeated loads keep a single timer.
        loaded = false;
        handler.removeCallbacks(timeoutTask);
        // A timeout of 0, the default when setTimeout is never called, disables the timer. The
        // value is in milliseconds, as postDelayed expects.
        if (timeout > 0) {
            handler.postDelayed(timeoutTask, timeout);
        }
        try {
            // The return value only says whether loading started; the outcome comes later through
            // deliver.
            return loadAd();
        } catch (Exception e) {
            reportError("load", VAMPError.ADNETWORK_ERROR, "", String.valueOf(e));
            // The exception is logged and also posted as LOAD_FAILED, which removes the timer when
            // delivered.
            postResult(new AdResult(AdResult.LOAD_FAILED, getAdNetworkName(), VAMPError.ADNETWORK_ERROR,
                    new ErrorDetail().setMessage(String.valueOf(e))));
            return false;
        }
    }

    public boolean isReady() {
        try {
            return isAdReady();
        } catch (Exception e) {
            reportError("isReady", VAMPError.ADNETWORK_ERROR, "", String.valueOf(e));
            return false;
        }
    }

    /**
     * True between a LOADED delivery and the next load or CLOSED delivery.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity) {
        this.activity = activity;
        // Both flags are raised on every show for subclasses to read; this class never clears
        // them.
        initialVideoStart = true;
        initialVideoComplete = true;
        videoCompleted = false;
        showing = true;
        try {
            showAd();
        } catch (Exception e) {
            reportError("show", VAMPError.ADNETWORK_ERROR, "", String.valueOf(e));
            postResult(new AdResult(AdResult.SHOW_FAILED, getAdNetworkName(), VAMPError.ADNETWORK_ERROR));
        }
    }

    public void destroy() {
        // The listener is dropped after clear, so results still queued on the handler reach no
        // listener.
        handler.removeCallbacks(timeoutTask);
        clear();
        listener = null;
    }

    protected boolean isShowing() {
        return showing;
    }

    protected void onVideoStarted() {
        videoCompleted = false;
    }

    protected void onVideoCompleted() {
        videoCompleted = true;
    }

    protected String formatLog(String message, Object[] args) {
        // For example, network VAMP and message clicked. with no args give [VAMP] clicked.
        return "[" + getAdNetworkName() + "] " + message + (args != null ? " " + Arrays.toString(args) : "");
    }

    protected Object createProxy(Class<?> type, InvocationHandler handler) {
        // Creates an object implementing type whose calls all go to handler, defined in that
        // type's class loader.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    protected void reportError(String method, VAMPError error, String code, String message) {
        Logger2.error(formatLog(method + " " + error + " code:" + code + " " + message, null));
    }

    /** Delivers an adapter event to the listener on the main thread. */
    protected void postResult(final AdResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(result);
            }
        });
    }

    private void deliver(AdResult result) {
        String network = result.getNetwork();
        switch (result.getCode()) {
            case AdResult.LOADED:
                handler.removeCallbacks(timeoutTask);
                loaded = true;
                if (listener != null) listener.onLoadSuccess(network);
                break;
            case AdResult.LOAD_FAILED:
                handler.removeCallbacks(timeoutTask);
                if (listener != null) listener.onLoadFailure(network, result.getError(), result.getDetail());
                break;
            case AdResult.VIDEO_START:
                if (listener != null) {
                    listener.onShowStart(network);
                    // A video start counts as both the show start and the impression.
                    listener.onImpression(network);
                }
                break;
            case AdResult.COMPLETE:
                if (listener != null) listener.onComplete(network);
                break;
            case AdResult.CLOSED:
                showing = false;
                // Closing ends the ad: it is no longer loaded, and adViewed tells whether
                // onVideoCompleted ran since the last start.
                loaded = false;
                if (listener != null) listener.onClose(network, videoCompleted);
                break;
            case AdResult.SHOW_FAILED:
                showing = false;
                if (listener != null) listener.onFail(network, result.getError(), result.getDetail());
                break;
            case AdResult.CLICK:
                // Clicks are only logged; codes not listed here are ignored.
                Logger2.debug(formatLog("clicked.", null));
                break;
        }
    }
}
