/*
 * Reads preferences as ints, falling back to conversion from string, float or boolean when the
 * stored type is not int.
 */
package jp.co.cyberagent.util;

public class IntPrefs extends LongPrefs {

    /**
     * A key with no entry also passes, since getInt hands back the default instead of casting.
     */
    public static boolean isInt(String key) {
        Preferences.ensureReady();

        if (key == null || Preferences.isInitialized() == false) {
            LogConfig.errorClass(Preferences.class, "isInt", "context or key is null.");
            return false;
        }

        try {
            Preferences.prefs.getInt(key, 0);

        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    public static int getInt(String key, int defaultValue) {
        Preferences.ensureReady();

        if (key == null || Preferences.isInitialized() == false) {
            LogConfig.errorClass(Preferences.class, "getInt", "context or key is null.");
            return defaultValue;
        }

        int value = defaultValue;

        try {
            value = Preferences.prefs.getInt(key, defaultValue);

        } catch (Exception ex) {
            // Tried in the order string, float, boolean: "42" gives 42, "abc" gives defaultValue,
            // 3.7f gives 3, true gives 1.
            if (Preferences.isString(key)) {
                try {
                    value = Integer.valueOf(Preferences.getStringValue(key));
                } catch (NumberFormatException nfe) {
                    value = defaultValue;
                }
            } else if (Preferences.isFloat(key)) {
                // The cast truncates toward zero, so -2.9f becomes -2.
                value = (int) Preferences.getFloat(key);
            } else if (Preferences.isBoolean(key)) {
                return Preferences.getBoolean(key) ? 1 : 0;
            }
        }

        // No long branch exists here; a value matching no branch keeps defaultValue.
        return value;
    }
}
