/*
 * Writes SDK messages to logcat under one fixed tag, at info, debug and error levels.
 */
package jp.co.d.ads;

import android.util.Log;

final class AdLog {

    private static final String TAG = "AdVendor";

    static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    static void error(String message, String method) {
        // Prefixes the method name: error("status 404", "fetch") logs "[fetch] status 404".
        Log.e(TAG, "[" + method + "] " + message);
    }
}
