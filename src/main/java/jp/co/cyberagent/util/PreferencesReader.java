/*
 * Reads a preference as a boolean. When the stored value has another type, it converts a string,
 * int, long or float value instead. isBoolean reports whether getBoolean on the key succeeds.
 */
package jp.co.cyberagent.util;

/**
 * アプリケーション設定格納コンテナ
 */
public class PreferencesReader extends FloatPrefs {

	public static boolean getBoolean(String key) {
		Preferences.ensureReady();
		if(key!=null && Preferences.isInitialized()) {
			if(!Preferences.hasKey(key)) return false;
			
			try {
				// SharedPreferences throws ClassCastException when the key holds another type,
				// which falls through to the conversions below.
				return Preferences.prefs.getBoolean(key, false);
			} catch(Exception ignore) {}

			// not boolean? guess the type.
			if(Preferences.isString(key)) return Boolean.parseBoolean(Preferences.getStringValue(key));
			// A string uses Boolean.parseBoolean, so only "true" in any letter case gives true. A
			// number gives true when nonzero, e.g. 0 gives false and 3 gives true.
			if(Preferences.isInt(key)) return Preferences.getInt(key, 0) != 0;
			if(Preferences.isLong(key))return Preferences.getLong(key) != 0;
			if(Preferences.isFloat(key)) return Preferences.getFloat(key) != 0;
			// not guessable? return default false.
			return false;

		}
		LogConfig.errorClass(Preferences.class, "getBoolean", "context or key is null.");
		return false;
	}

	public static boolean isBoolean(String key) {
		Preferences.ensureReady();
		if(key!=null && Preferences.isInitialized()) {
			try {
				// SharedPreferences.getBoolean returns the default for a missing key and throws
				// only for a stored non-boolean, so a missing key counts as boolean here.
				Preferences.prefs.getBoolean(key, false);
				return true;
			} catch(Exception ignore) {}
			return false;
		}
		LogConfig.errorClass(Preferences.class, "isBoolean", "context or key is null.");
		return false;
	}

}
