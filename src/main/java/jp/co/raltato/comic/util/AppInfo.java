/*
 * Reads the app's own version code and name from the package manager. Both getters share one
 * lookup, which logs a failed lookup and returns null, so the getters fall back to 0 or an empty
 * string.
 */
package jp.co.raltato.comic.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * アプリのバージョン情報
 */
public final class AppInfo {

    private AppInfo() {
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for no extra package data, since only the version fields are read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logError(e);
            return null;
        }
    }
}
