/*
 * Reads and writes string preferences; getStringValue turns a value of another stored type into
 * text, and isString probes whether a key reads as a string.
 */
package jp.co.cyberagent.util;

import android.content.SharedPreferences;

public class StringPrefs extends PrefsBase {

    /**
     * Plain alias routed through Preferences.getStringValue.
     */
    public static String getString(String key) {
        return Preferences.getStringValue(key);
    }

    public static String getStringValue(String key) {
        String value = null;

        Preferences.ensureReady();

        if (key == null || Preferences.isInitialized() == false) {
            LogConfig.errorClass(Preferences.class, "getString", "context or key is null.");
            return null;
        }

        try {
            // A missing key yields null, the default passed here.
            value = Preferences.prefs.getString(key, null);

        } catch (Exception ex) {
            // Checked in the order int, long, float, string, boolean, so a stored 3.5f reads as
            // "3.5" and true as "true".
            if (Preferences.isInt(key)) {
                value = String.valueOf(Preferences.getInt(key, 0));
            } else if (Preferences.isLong(key)) {
                value = String.valueOf(Preferences.getLong(key));
            } else if (Preferences.isFloat(key)) {
                value = String.valueOf(Preferences.getFloat(key));
            } else if (Preferences.isString(key)) {
                value = String.valueOf(Preferences.getStringValue(key));
            } else if (Preferences.isBoolean(key)) {
                value = String.valueOf(Preferences.getBoolean(key));
            }
        }

        return value;
    }

    public static boolean setString(String key, String value) {
        Preferences.ensureReady();

        // A null value is refused rather than stored, returning false after logging.
        if (key == null || value == null || Preferences.isInitialized() == false) {
            LogConfig.errorClass(Preferences.class, "set", "context or key is null.");
            return false;
        }

        SharedPreferences.Editor editor = Preferences.prefs.edit();
        editor.putString(key, value);

        // commit writes synchronously, and its boolean tells whether storage succeeded.
        return editor.commit();
    }

    public static boolean isString(String key) {
        Preferences.ensureReady();

        if (key == null || Preferences.isInitialized() == false) {
            LogConfig.errorClass(Preferences.class, "isString", "context or key is null.");
            return false;
        }

        // An absent key returns the null default without a cast, so it counts as a string too.
        try {
            Preferences.prefs.getString(key, null);

        } catch (Exception ex) {
            return false;
        }

        return true;
    }
}
