/*
 * Reads the running app's version code and version name from the package manager, using the
 * context held by AppContextHolder. Both methods log an error and return a fallback when no
 * context is held.
 */
package jp.co.cyberagent.util;

import android.content.pm.PackageManager;

public class AppInfo extends PackageInfo {

	public static int getVersionCode() {
		if(!AppContextHolder.hasContext()) {
			LogConfig.errorClass(AppInfo.class, "getVersionCode", "failed to get context.");
			return 0;
		}
		
		// Stays -1 if the package lookup throws, so callers get 0 when there is no context and -1
		// when the lookup fails.
		int version = -1;
		try {
			android.content.pm.PackageInfo packageInfo = AppContextHolder.getContext().getPackageManager().getPackageInfo(AppContextHolder.getContext().getPackageName(), PackageManager.GET_ACTIVITIES);
			version = packageInfo.versionCode;
		} catch(Exception ignore) { }
		return version;
	}

	public static String getVersionName() {
		if(!AppContextHolder.hasContext()) {
			LogConfig.errorClass(AppInfo.class, "getVersionName", "failed to get context.");
			return null;
		}
		
		try {
			android.content.pm.PackageInfo packageInfo = AppContextHolder.getContext().getPackageManager().getPackageInfo(AppContextHolder.getContext().getPackageName(), PackageManager.GET_ACTIVITIES);
			return packageInfo.versionName;
		} catch(Exception ignore) { }
		// Reached only when the lookup throws; a missing context also gives null, so null alone
		// can't tell the two cases apart.
		return null;
	}
}
