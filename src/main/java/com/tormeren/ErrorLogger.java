/*
 * Central sink for caught errors: it writes them at warning level under a fixed tag and never
 * rethrows.
 */
package com.tormeren;

import android.util.Log;

/** Swallows and logs an error. */
final class ErrorLogger {
    private static final String TAG = "tormeren";

    private ErrorLogger() {
    }

    static void log(Throwable t) {
        Log.w(TAG, t);
    }
}
