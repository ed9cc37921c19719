/*
 * Writes SDK log lines under one fixed tag at the level that matches each method. verbose and
 * trace log no message of their own; they log the name of the method that called them, found
 * through a stack trace.
 */
package jp.obnotia.vamp.utils;

import android.util.Log;

/**
 * SDK log output under the tag "VAMP".
 */
public class Logger2 {
    private static final String TAG = "VAMP";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    /** Logs the calling method's name at verbose level. */
    public static void verbose() {
        Log.v(TAG, caller());
    }

    /** Logs the calling method's name at debug level. */
    public static void trace() {
        Log.d(TAG, caller());
    }

    /**
     * stack[0] is this method, stack[1] is verbose or trace, and stack[2] is their caller, logged
     * as "Class#method". When the stack is shorter than three frames, the last frame is used
     * instead.
     */
    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StackTraceElement e = stack.length > 2 ? stack[2] : stack[stack.length - 1];
        return e.getClassName() + "#" + e.getMethodName();
    }
}
