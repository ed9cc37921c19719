package jp.co.raltato.comic.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

/**
 * Crash reporter using Crashlytics.
 */
public final class CrashReporter {

	/** Report log enabled */
	public static boolean enabled = false;

	/**
	 * Initialize Crashlytics.
	 * 
	 * @param context
	 *            the context
	 * @param uid
	 *            the user id
	 */
	public static void initCrashReporting(final Context context, final String uid) {
		// Throwable is caught so that a failing crash-reporting setup only logs and never stops
		// the caller.
		try {
			// enabled defaults to false, so this method and every logging method here do nothing
			// until it is set.
			if (enabled) {
				Fabric.with(context, new Crashlytics());
				Crashlytics.setString("LANGUAGE", Locale.getDefault().getLanguage());
				Crashlytics.setString("COUNTRY", Locale.getDefault().getCountry());
				// With a null uid the crash reports carry no user identifier.
				if (uid != null) {
					Crashlytics.setUserIdentifier(uid);
				}
			}
		} catch (Throwable e) {
			Logger2.logError(e);
		}
	}

	/**
	 * verbose.
	 * 
	 * @param message
	 *            the message
	 * @param tag
	 *            the tag
	 */
	public static void verbose(final String message, final String tag) {
		if (enabled) {
			writeLog("V", tag, message);
		}
	}

	/**
	 * debug.
	 * 
	 * @param message
	 *            the message
	 * @param tag
	 *            the tag
	 */
	public static void debug(final String message, final String tag) {
		if (enabled) {
			writeLog("D", tag, message);
		}
	}

	/**
	 * info.
	 * 
	 * @param message
	 *            the message
	 * @param tag
	 *            the tag
	 */
	public static void info(final String message, final String tag) {
		if (enabled) {
			writeLog("I", tag, message);
		}
	}

	/**
	 * warn.
	 * 
	 * @param message
	 *            the message
	 * @param tag
	 *            the tag
	 */
	public static void warn(final String message, final String tag) {
		if (enabled) {
			writeLog("W", tag, message);
		}
	}

	/**
	 * error.
	 * 
	 * @param message
	 *            the message
	 * @param tag
	 *            the tag
	 */
	public static void error(final String message, final String tag) {
		if (enabled) {
			writeLog("E", tag, message);
		}
	}

	/**
	 * エラーログを送信
	 * 
	 * @param th
	 *            例外
	 * @param tag
	 *            タグ
	 */
	public static void logError(final Throwable th, final String tag) {
		if (enabled) {
			writeLog("E", tag, th.getMessage());
		}
	}

	/**
	 * 例外を送信
	 * 
	 * @param th
	 *            例外
	 */
	public static void logException(final Throwable th) {
		if (enabled) {
			// Sends the whole throwable, unlike logError, which keeps only its message.
			Crashlytics.logException(th);
		}
	}

	/**
	 * ログに書き込み
	 * 
	 * @param level
	 *            ログレベル
	 * @param tag
	 *            タグ
	 * @param msg
	 *            メッセージ
	 */
	private static void writeLog(final String level, final String tag, final String msg) {
		// No separator is placed between tag and message. For example, level "W", tag "Net" and
		// msg "timeout" give "W/Nettimeout".
		Crashlytics.log(level + "/" + tag + msg);
	}
}
