/*
 * Wraps android.util.Log behind one switch and sends a copy of the WithAnalytics, logError and
 * logException messages to CrashReporter. The switch controls only Logcat output; CrashReporter
 * receives the message whatever its value. Null or empty messages are dropped by every method that
 * takes a String. Every tag comes from callerTag, which reads the file name and line number of
 * whoever called the public method.
 */
package jp.co.raltato.comic.util;

import android.util.Log;

public final class Logger2 {

    /**
     * Starts false, so by default nothing goes to Logcat. Because it is a public static field, any
     * code can switch Logcat output on or off for the whole process.
     */
    public static boolean enabled = false;

    private Logger2() {
    }

    /**
     * 主に開発向けのログ出力用。
     *
     * @param msg            msg 出力するメッセージ。
     */
    public static void v(String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }

        if (enabled) {
            Log.v(callerTag(), msg);
        }
    }

    /**
     * 主に開発向けのログ出力用。Analytics にも出力する。
     *
     * @param msg            msg 出力するメッセージ。
     */
    public static void vWithAnalytics(String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }

        if (enabled) {
            Log.v(callerTag(), msg);
        }

        // This line runs even when enabled is false, so CrashReporter receives verbose messages
        // that Logcat never shows.
        CrashReporter.verbose(msg, callerTag());
    }

    /**
     * デバッグ時に使用。
     *
     * @param msg            msg 出力するメッセージ。
     */
    public static void d(String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }

        if (enabled) {
            Log.d(callerTag(), msg);
        }
    }

    /**
     * デバッグ時に使用。Analyticsにも入る。
     *
     * @param msg            msg 出力するメッセージ。
     */
    public static void dWithAnalytics(String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }

        if (enabled) {
            Log.d(callerTag(), msg);
        }

        CrashReporter.debug(msg, callerTag());
    }

    public static void i(String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }

        if (enabled) {
            Log.i(callerTag(), msg);
        }
    }

    /**
     * 通常のログ出力用。Analytics にも情報出力する。
     *
     * @param msg            msg 出力するメッセージ。
     */
    public static void iWithAnalytics(String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }

        if (enabled) {
            Log.i(callerTag(), msg);
        }

        CrashReporter.info(msg, callerTag());
    }

    public static void w(String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }

        if (enabled) {
            Log.w(callerTag(), msg);
        }
    }

    /**
     * 一般的な警告ログの出力を行う。Analytics にも出力する。
     *
     * @param msg            msg 出力するメッセージ。
     */
    public static void wWithAnalytics(String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }

        if (enabled) {
            Log.w(callerTag(), msg);
        }

        CrashReporter.warn(msg, callerTag());
    }

    public static final void e(String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }

        if (enabled) {
            Log.e(callerTag(), msg);
        }
    }

    /**
     * エラー出力する。Analytics にも出力する。
     *
     * @param msg            msg 出力するメッセージ。
     */
    public static void eWithAnalytics(String msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }

        if (enabled) {
            Log.e(callerTag(), msg);
        }

        CrashReporter.error(msg, callerTag());
    }

    /**
     * 例外のログを出力する。Analytics にも出力する。
     *
     * @param t Throwable オブジェクト
     */
    public static void logError(Throwable t) {
        // A Throwable whose message is null or empty is skipped for Logcat but still goes to
        // CrashReporter below.
        if (enabled) {
            String msg = t.getMessage();
            if (msg != null && !msg.isEmpty()) {
                Log.e(callerTag(), t.getMessage());
            }
        }

        CrashReporter.logError(t, callerTag());
    }

    public static void logException(Throwable t) {
        if (enabled) {
            // The stack trace is printed only while enabled is true. Both CrashReporter calls
            // below always run.
            t.printStackTrace();
        }

        CrashReporter.logError(t, callerTag());

        CrashReporter.logException(t);
    }

    /**
     * 呼び出し元のファイル名と行数からタグを作る。
     */
    private static String callerTag() {
        // Index 0 of the stack is callerTag, index 1 is the Logger2 method, and index 2 is that
        // method's caller. callerTag must therefore be called directly from a public logging
        // method: an extra helper in between would tag the wrong frame.
        StackTraceElement elem = new Throwable().getStackTrace()[2];
        return String.format("%1$-30s:%2$6d", elem.getFileName(), elem.getLineNumber());
    }
}
