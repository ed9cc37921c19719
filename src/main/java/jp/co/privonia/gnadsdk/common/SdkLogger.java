/*
 * A process-wide logger that writes to android.util.Log under the fixed tag "GNAdSDK" and prefixes
 * each message with "[tag] ". The single instance from getInstance holds a minimum level, ERROR by
 * default, which loadLogLevel can replace with a value from the manifest meta-data. log prints
 * when the message's level reaches that minimum. logAtDebug, and the methods built on it, print at
 * any level, but only while the minimum is DEBUG or lower.
 */
package jp.co.privonia.gnadsdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Loggerクラス Logを出力します。
 */
public final class SdkLogger {
    // ログのタグ
    private final String defaultTag = "";

    // シングルトン（singleton）パターン
    protected static SdkLogger instance = null;


    // ログレベルの基準
    public int logLevel = Log.ERROR;

    /**
     * インスタンスの取得
     *
     * @return インスタンス
     */
    public synchronized static SdkLogger getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new SdkLogger();
        }

        return instance;
    }

    protected SdkLogger() {
    }

    /**
     * AndroidManifestからログレベル取得
     */
    public final void loadLogLevel(Context context) {

        // A null context leaves the current level unchanged.
        if (context == null) {
            return;
        }

        PackageManager packageManager;
        try {
            packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    packageManager.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);

            if(applicationInfo.metaData != null){
                // The value is compared in uppercase, so "debug" works; an unrecognised value such
                // as "TRACE" leaves the level unchanged.
                if(applicationInfo.metaData.get("jp.co.privonia.gnadsdk.common.gnadlogger.priority") != null){
                    String logLevel = (String)applicationInfo.metaData.getString("jp.co.privonia.gnadsdk.common.gnadlogger.priority")
                            .toUpperCase();

                    if(logLevel.equals("VERBOSE")){
                        this.logLevel = Log.VERBOSE;
                    } else if(logLevel.equals("DEBUG")) {
                        this.logLevel = Log.DEBUG;
                    } else if(logLevel.equals("INFO")) {
                        this.logLevel = Log.INFO;
                    } else if(logLevel.equals("WARN")) {
                        this.logLevel = Log.WARN;
                    } else if(logLevel.equals("ERROR")) {
                        this.logLevel = Log.ERROR;
                    } else if(logLevel.equals("NONE")) {
                        // Integer.MAX_VALUE is above every Log priority, so neither log nor
                        // logAtDebug prints anything after this.
                        this.logLevel = Integer.MAX_VALUE;
                    }

                    // This confirmation prints only if the new level is DEBUG or lower.
                    logAtDebug(Log.DEBUG, "GNAdSDK", "jp.co.privonia.gnadsdk.common.gnadlogger.priority=" + this.logLevel);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 例外 Throwableのメッセージとスタックをログに出力します。
     *
     * @param msg メッセージ
     * @param tr Throwable例外
     */
    public final int logThrowable(String msg, Throwable tr) {
        // The stack trace is appended right after msg with no separator, and the result is logged
        // at WARN.
        return log(Log.WARN, defaultTag, msg + Log.getStackTraceString(tr));
    }

    /**
     * エラーログ
     *
     * @param tag Logタグ
     * @param msg メッセージ
     */
    public final int logError(String tag, String msg) {
        return log(Log.ERROR, tag, msg);
    }

    /**
     * デバッグ状態でのエラーログ
     *
     * @param tag Logタグ
     * @param msg メッセージ
     */
    public final int logDebugError(String tag, String msg) {
        return logAtDebug(Log.ERROR, tag, msg);
    }

    /**
     * エラーログ
     *
     * @param tag Logタグ
     * @param e Exception
     */
    public final int logException(String tag, Exception e) {
        // Only the exception's message is logged, and only while the level is DEBUG or lower.
        return logAtDebug(Log.ERROR, tag, e.getMessage());
    }


    /**
     * ログの出力
     *
     * @param tag Logタグ
     * @param msg メッセージ
     *
     */
    public final int log(int level, String tag, String msg) {

        // Example: with the default ERROR (6), an INFO (4) or WARN (5) call returns -1 without
        // printing, while an ERROR call returns the byte count from println.
        if(level >= logLevel) {
            return android.util.Log.println(level, "GNAdSDK", "[" + tag + "] " + msg);
        }
        return -1;
    }

    /**
     * デバッグ状態でのログの出力
     *
     * @param tag Logタグ
     * @param msg メッセージ
     * @return ログメッセージを正常にログバッファへ保存した場合0以上
     */
    public final int logAtDebug(int level, String tag, String msg) {
        int num = -1;

        // The gate ignores the level argument: with INFO set, logDebugError prints nothing even
        // though ERROR is above INFO.
        if (Log.DEBUG >= logLevel) {
            num = android.util.Log.println(level, "GNAdSDK", "[" + tag + "] " + msg);
        }

        return num;
    }


}
