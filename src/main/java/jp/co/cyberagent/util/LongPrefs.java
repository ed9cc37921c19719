/*
 * Reads and writes long preferences; getLong converts from string, float or boolean when the
 * stored value is not a long.
 */
package jp.co.cyberagent.util;

import android.content.SharedPreferences;

public class LongPrefs extends StringPrefs {

    public static long getLong(String key) {
        Preferences.ensureReady();

        if (key == null || Preferences.isInitialized() == false) {
            LogConfig.errorClass(Preferences.class, "getLong", "context or key is null.");
            return 0;
        }

        long value = 0;

        try {
            // A missing key returns 0 here without throwing; only a wrong stored type reaches the
            // catch.
            value = Preferences.prefs.getLong(key, 0);

        } catch (Exception ex) {
            // Strings go through Long.parseLong; non-numeric text yields 0. Floats are
            // truncated toward zero.
            if (Preferences.isString(key)) {
                try {
                    value = Long.parseLong(Preferences.getStringValue(key));
                } catch (NumberFormatException nfe) {
                    value = 0;
                }
            } else if (Preferences.isFloat(key)) {
                // The int cast caps the range, so a stored 5e9f becomes 2147483647 before widening
                // to long.
                value = (int) Preferences.getFloat(key);
            } else if (Preferences.isBoolean(key)) {
                return Preferences.getBoolean(key) ? 1L : 0L;
            }
        }

        return value;
    }

    /**
     * Same probe as the other is-methods: it reads with getLong and catches the type failure, so
     * an absent key also counts as long.
     */
    public static boolean isLong(String key) {
        Preferences.ensureReady();

        if (key == null || Preferences.isInitialized() == false) {
            LogConfig.errorClass(Preferences.class, "isInt", "context or key is null.");
            return false;
        }

        try {
            Preferences.prefs.getLong(key, 0);

        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    public static boolean setLong(String key, long value) {
        Preferences.ensureReady();

        if (Preferences.isInitialized() == false) {
            LogConfig.errorClass(Preferences.class, "set", "context or key is null.");
            return false;
        }

        SharedPreferences.Editor editor = Preferences.prefs.edit();
        editor.putLong(key, value);

        // commit writes synchronously and returns false when the write to storage fails.
        return editor.commit();
    }

}
