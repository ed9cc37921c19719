/*
 * Reads stored preferences as floats, converting from other stored types when the float read fails
 * on the stored type.
 */
package jp.co.cyberagent.util;

public class FloatPrefs extends IntPrefs {

    /**
     * Probes by reading with getFloat and catching the type failure; an absent key returns the
     * default without a cast, so it also counts as float.
     */
    public static boolean isFloat(String key) {
        Preferences.ensureReady();

        if (key == null || Preferences.isInitialized() == false) {
            LogConfig.errorClass(Preferences.class, "isFloat", "context or key is null.");
            return false;
        }

        try {
            Preferences.prefs.getFloat(key, 0);

        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    public static float getFloat(String key) {
        Preferences.ensureReady();

        if (key == null || Preferences.isInitialized() == false) {
            LogConfig.errorClass(Preferences.class, "getFloat", "context or key is null.");
            return 0;
        }

        // Absent keys return 0 before any read, so the conversion branches below only see keys
        // that exist.
        if (Preferences.hasKey(key) == false) {
            return 0;
        }

        float value = 0;

        try {
            value = Preferences.prefs.getFloat(key, 0);

        } catch (Exception ex) {
            // The stored type is not float. Strings are parsed; non-numeric text yields 0.
            // Booleans map to 1 or 0.
            if (Preferences.isString(key)) {
                try {
                    value = Float.parseFloat(Preferences.getStringValue(key));
                } catch (NumberFormatException nfe) {
                    value = 0;
                }
            } else if (Preferences.isInt(key)) {
                // Ints and longs widen to float; a long of 16777217 comes back as 16777216.0
                // because float keeps only 24 bits of mantissa.
                value = Preferences.getInt(key, 0);
            } else if (Preferences.isLong(key)) {
                value = Preferences.getLong(key);
            } else if (Preferences.isBoolean(key)) {
                return Preferences.getBoolean(key) ? 1 : 0;
            }
        }

        // A stored type that matches none of the branches leaves value at 0.
        return value;
    }
}
