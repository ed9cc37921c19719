/*
 * Holds the shared preferences file, opened in private mode from a context and kept in a static
 * field afterwards. initialize returns true at once when the file is already open, and returns
 * false with a logged error when given a null context.
 */
package jp.co.cyberagent.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsInitializer {
	
	private static final String DEFAULT_CONFIG_NAME = "airtrack";
	
	/**
	 * Null until initialize succeeds with a context; isInitialized tests exactly this.
	 */
	protected static SharedPreferences prefs = null;

	public static boolean ensureReady() {
		return Preferences.initialize(AppContextHolder.getContext());
	}
	
	public static boolean initialize(Context context) {
		if(isInitialized()) return true;
		if(context != null) {
			prefs = context.getSharedPreferences(DEFAULT_CONFIG_NAME, Context.MODE_PRIVATE);
			return true;
		}
		LogConfig.errorClass(PrefsInitializer.class, "initialize", "context is null.");
		return false;
	}
	
	public static boolean isInitialized() {
		return prefs != null;
	}
}
