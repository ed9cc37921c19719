/*
 * Two static helpers for Android: one reads a user-agent string and falls back when the WebView
 * call throws, and one converts a pixel count to density-independent units.
 */
package jp.co.privonia.gnadsdk.common;

import android.content.Context;
import android.webkit.WebSettings;

public final class AdUtils {

    /**
     * The WebView user agent; the system http.agent when no WebView is available.
     */
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return System.getProperty("http.agent");
        }
    }

    public static int pxToDp(int px, Context context) {
        // Divides by the display density and rounds to the nearest int, e.g. 300 px at density 2.0
        // gives 150, and 100 px at density 1.5 gives 67.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
