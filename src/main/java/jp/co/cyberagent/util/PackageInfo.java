/*
 * Returns the app's package name through the held context, or logs an error and returns null when
 * no context exists.
 */
package jp.co.cyberagent.util;

public class PackageInfo {

	public static String getPackageName2() {
		if(!AppContextHolder.hasContext()) {
			LogConfig.errorClass(PackageInfo.class, "getPackageName", "failed to get context.");
			return null;
		}
		return AppContextHolder.getContext().getPackageName();
	}
}
