// Stand-in for the maio SDK's entry point, outside code: init() reports onInitialized, no zone is ever
// showable (canShow false) and show() reports onFailed with AD_STOCK_OUT.
package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MaioAds {
    public static boolean testMode;
    public static String mediaId;
    private static MaioAdsListenerInterface listener;

    public static void setAdTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void init(Activity activity, String mediaId, final MaioAdsListenerInterface listener) {
        MaioAds.mediaId = mediaId;
        MaioAds.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onInitialized();
            }
        });
    }

    /**
     * Fixed false in this stub; the maio SDK returns true once the zone has an ad ready to show.
     */
    public static boolean canShow(String zoneId) {
        return false;
    }

    public static void show(final String zoneId) {
        final MaioAdsListenerInterface l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null)
                    l.onFailed(FailNotificationReason.AD_STOCK_OUT, zoneId);
            }
        });
    }
}
