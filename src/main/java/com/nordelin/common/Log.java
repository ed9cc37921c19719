/*
 * Wraps android.util.Log under one fixed tag. Each message is filtered by both the platform's
 * isLoggable check for that tag and a static level chosen by initLogLevel. The level starts as
 * SILENT, so nothing is logged until initLogLevel raises it. Suppressed calls return -1; other
 * calls return the platform call's result.
 */
package com.nordelin.common;

import com.nordelin.ads.Env;
import com.nordelin.ads.ErrorCode;

public class Log {
	private static final String	LOGTAG	= "NordeLin";
	private static Level		sLevel	= Level.SILENT;

	public enum Level {
		/**
		 * The order matters: a message is logged when sLevel is at or after the message's own
		 * level in this declaration order, so DEBUG enables everything and SILENT enables nothing.
		 */
		SILENT, ERROR, WARNING, DEBUG,
	}

	/*
	 * initLogLevel
	 * 
	 * set log level based on environment
	 */
	public static void initLogLevel(Env env, boolean forceLog) {
		// forceLog overrides env, which may then be null; otherwise env must be non-null because
		// equals is called on it.
		if (forceLog) {
			setLevel(Level.DEBUG);
			return;
		}
		if (env.equals(Env.DEVELOPMENT)) {
			setLevel(Level.DEBUG);
			return;
		} else if (env.equals(Env.TEST)) {
			setLevel(Level.WARNING);
			return;
		} else {
			setLevel(Level.SILENT);
		}
	}

	/*
	 * setLevel
	 * 
	 * control how much should go into the logs: silent prints nothing,
	 * error prints any error, warning adds warnings, debug adds debug output
	 */
	private static void setLevel(Level level) {
		sLevel = level;
	}

	/*
	 * debug
	 */
	public static int d(String msg) {
		return d(msg, null);
	}

	/*
	 * debug
	 */
	public static int d(String msg, Throwable e) {
		// Both checks must pass: the system property for the tag and the static level set by
		// initLogLevel.
		if (android.util.Log.isLoggable(LOGTAG, android.util.Log.DEBUG) && sLevel.compareTo(Level.DEBUG) >= 0) {
			return android.util.Log.d(LOGTAG, msg, e);
		} else {
			return -1;
		}
	}

	/*
	 * warning
	 */
	public static int w(String msg) {
		return w(msg, null);
	}

	/*
	 * warning
	 */
	public static int w(String msg, Throwable e) {
		if (android.util.Log.isLoggable(LOGTAG, android.util.Log.WARN) && sLevel.compareTo(Level.WARNING) >= 0) {
			return android.util.Log.w(LOGTAG, msg, e);
		} else {
			return -1;
		}
	}

	/*
	 * error
	 */
	public static int e(String msg) {
		if (android.util.Log.isLoggable(LOGTAG, android.util.Log.ERROR) && sLevel.compareTo(Level.ERROR) >= 0) {
			return android.util.Log.e(LOGTAG, msg);
		} else {
			return -1;
		}
	}

	public static int e(ErrorCode code) {
		return e(code, null);
	}

	public static int e(ErrorCode code, Throwable e) {
		if (android.util.Log.isLoggable(LOGTAG, android.util.Log.ERROR) && sLevel.compareTo(Level.ERROR) >= 0) {
			if (e == null) {
				return android.util.Log.e(LOGTAG, code.toString());	
			} else {
				// With a throwable, its localized message and stack trace are logged, and the code
				// itself is not.
				return android.util.Log.e(LOGTAG, e.getLocalizedMessage(), e);
			}
		} else {
			return -1;
		}
	}
}
