/*
 * Keeps a process-wide copy of the Google Play services advertising ID and its limit-ad-tracking
 * flag in static fields. initialize either marks the helper ready at once, when the library,
 * platform level or Play services are missing, or starts a worker thread that fetches the ID and
 * marks it ready afterwards. waitUntilReady lets callers proceed once that is done or a short wait
 * has passed. loadAdvertisingId is a separate fetch that hands its result to a listener on the
 * main thread.
 */
package jp.obnotia.vamp.player.internal;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.EventListener;

public final class AdIdHelper {
    public static interface FinishListener extends EventListener {
        void finishProcess();
    }

    public static interface Listener extends EventListener {
        void onLoaded(AdvertisingIdClient.Info info);
    }

    /**
     * Created in the static block with no Looper, so it is bound to the thread that first loads
     * this class; waitUntilReady runs its polling and sleeps on that thread.
     */
    private static Handler handler;
    /**
     * Starts as an empty string, with limitAdTracking starting as true, so readers get those
     * values until a fetch succeeds.
     */
    private static String adId;
    /**
     * Set once the lookup has ended, whether or not an ID was obtained; written from the worker
     * thread and read by waitUntilReady and isInitialized.
     */
    private static boolean initialized;
    private static boolean limitAdTracking;

    public static void initialize(final Context context) {

        // Each early return marks the helper initialized with the defaults, so waiting callers
        // continue at once without an ID.
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException classnotfoundexception) {
            initialized = true;
            return;
        }

        if (Build.VERSION.SDK_INT < 11) {
            initialized = true;
            return;
        }

        int playServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        if (playServicesAvailable != ConnectionResult.SUCCESS) {
            initialized = true;
            return;
        }

        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // An empty ID leaves the previous value in place, but the tracking flag is
                    // still taken from the result.
                    if (advertisingIdInfo.getId().length() > 0) {
                        AdIdHelper.adId = advertisingIdInfo.getId();
                    }
                    AdIdHelper.limitAdTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
                } catch (NoClassDefFoundError e) {
                    AdIdHelper.logError(e);
                } catch (IOException e) {
                    AdIdHelper.logError(e);
                } catch (GooglePlayServicesRepairableException e) {
                    AdIdHelper.logError(e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    AdIdHelper.logError(e);
                } catch (SecurityException e) {
                    AdIdHelper.logError(e);
                } catch (NullPointerException e) {
                    AdIdHelper.logError(e);
                } finally {
                    // The flag is set for every outcome, including throwables not caught above, so
                    // a failed lookup still counts as finished.
                    AdIdHelper.initialized = true;
                }
            }
        }).start();
    }

    public static void logError(Throwable e) {
        Log.d("AdIDUtils", Log.getStackTraceString(e));
    }

    public static void waitUntilReady(final FinishListener listener) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                // Polls up to ten times with 10 ms sleeps, about 100 ms at most: sum goes from 0
                // to 9 across the sleeps, and the check at 10 breaks out. The listener is called
                // whether or not the lookup finished, so the ID may still be empty.
                int sum = 0;
                do {
                    try {
                        if (!(sum++ < 10 && !AdIdHelper.initialized)) {
                            break;
                        }

                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException interruptedexception) {
                            // An interrupt ends the wait early, and finishProcess still runs
                            // below.
                            AdIdHelper.logError(interruptedexception);
                            break;
                        }

                    } catch (Throwable e) {
                        // Any other throwable calls finishProcess before it is rethrown.
                        listener.finishProcess();
                        throw e;
                    }
                } while (true);
                listener.finishProcess();
            }
        });
    }

    /**
     * True when the Play services advertising-ID library is present in the app.
     */
    public static boolean isGooglePlayServicesAvailable() {
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Looks the ID up on a worker thread and hands the result (null when unavailable) to the
     * listener on the main thread.
     */
    public static void loadAdvertisingId(final Context context, final Listener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Unlike initialize, this catches every throwable, maps a null ID to an empty
                // string and leaves the initialized flag alone.
                AdvertisingIdClient.Info info = null;
                try {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    AdIdHelper.adId = info.getId() != null ? info.getId() : "";
                    AdIdHelper.limitAdTracking = info.isLimitAdTrackingEnabled();
                } catch (Throwable e) {
                    AdIdHelper.logError(e);
                }
                final AdvertisingIdClient.Info result = info;
                // The listener is invoked on the main looper after the static fields have been
                // updated.
                main.post(new Runnable() {
                    @Override
                    public final void run() {
                        listener.onLoaded(result);
                    }
                });
            }
        }).start();
    }

    public static boolean isInitialized() {
        return AdIdHelper.initialized;
    }

    public static String getAdId() {
        return AdIdHelper.adId;
    }

    public static boolean isLimitAdTracking() {
        return AdIdHelper.limitAdTracking;
    }

    static {
        adId = "";
        limitAdTracking = true;
        handler = new Handler();
    }
}
