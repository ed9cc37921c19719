/*
 * Checks whether a key exists in the app's shared preferences, preparing the preferences first.
 */
package jp.co.cyberagent.util;

import java.util.Map;

/**
 * アプリケーション設定格納コンテナ
 */
public class Preferences extends JsonPrefs {
	
	public static boolean hasKey(String key) {
		ensureReady();
		// A null key or unready preferences log an error and return false, as does a null map from
		// getAll.
		if(key != null && isInitialized()) {
			Map<String, ?> allKeys = prefs.getAll();
			if(allKeys == null) {
				LogConfig.errorClass(Preferences.class, "has", "fetch all preference keys failed.");
				return false;
			}
			return allKeys.containsKey(key);
		}
		LogConfig.errorClass(Preferences.class, "has", "context or key is null.");
		return false;
	}
	
}
