/*
 * Device and argument helpers used around the ad scripts. They check whether a package is in the
 * foreground or installed, read the connected network type and test whether an activity is alive.
 * They also build the JSON argument text for ShowAdBefore. All device queries use the application
 * context held by AdEnvironment, so a spot must be registered first. isPackageActive is reached
 * through the singleton; the rest are static.
 */
package jp.co.d.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

final class AdScriptUtil {

    private static final AdScriptUtil instance = new AdScriptUtil();

    static AdScriptUtil getInstance() {
        return instance;
    }

    /**
     * True when a running process of the package is in the foreground.
     */
    boolean isPackageActive(String packageName) {
        // Before any spot is registered, getContext returns null and this line throws
        // NullPointerException.
        ActivityManager manager = (ActivityManager) AdEnvironment.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which counts as not active.
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A package matches only when a process listing it is at foreground importance;
            // background or merely visible processes do not count.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.pkgList != null && java.util.Arrays.asList(process.pkgList).contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    static boolean isPackageInstalled(String packageName) {
        try {
            // Flags 0 asks for basic package info; only its existence matters, and a missing
            // package throws NameNotFoundException.
            AdEnvironment.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Type name of the connected network, "" when offline.
     */
    static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) AdEnvironment.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No manager, no active network, or a network not yet connected all give an empty type.
        if (info == null || !info.isConnected()) return "";
        // Gives the type name of the network, such as "WIFI" or "MOBILE".
        return info.getTypeName();
    }

    static boolean isActivityAlive(Activity activity) {
        // Both checks are needed, because a finishing activity is not yet destroyed.
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Argument text of ShowAdBefore: JSON of the flags, user agent and bounds, with single
     * quotes escaped for the quoted script argument.
     */
    static String buildArgs(boolean fullscreen, String userAgent, Rect bounds, boolean move, boolean noCache) throws AdException {
        try {
            JSONObject args = new JSONObject();
            args.put("fullscreen", fullscreen);
            args.put("ua", userAgent);
            // Without bounds, the x, y, w and h keys are left out; Rect(0, 0, 640, 100) gives 0,
            // 0, 640 and 100.
            if (bounds != null) {
                args.put("x", bounds.left).put("y", bounds.top).put("w", bounds.width()).put("h", bounds.height());
            }
            args.put("move", move);
            args.put("noCache", noCache);
            // Backslashes are doubled before quotes are escaped; the other order would double the
            // backslash that was just added. A user agent of it's becomes it\'s.
            return args.toString().replace("\\", "\\\\").replace("'", "\\'");
        } catch (JSONException e) {
            throw new AdException(ErrorCode2.PARAM);
        }
    }
}
