// Stand-in for the Crashlytics crash reporting kit, outside code: keys, user id and the last log
// lines are kept in memory and written to logcat; nothing is sent.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static final Map<String, String> keys = new HashMap<>();
    private static final int MAX_LOG_LINES = 100;
    public static final List<String> logLines = new ArrayList<>();
    public static String userIdentifier;

    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    /**
     * Unlike the Crashlytics kit, whose one-argument log() writes only to the crash log and not to
     * logcat, this also writes to logcat.
     */
    public static void log(String msg) {
        if (logLines.size() == MAX_LOG_LINES)
            logLines.remove(0);
        logLines.add(msg);
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }
}
