/*
 * Stores JsonValue objects as their JSON text under a string preference and parses that text back
 * on read.
 */
package jp.co.cyberagent.util;

public class JsonPrefs extends PreferencesReader {

    public static boolean setJson(String key, JsonValue value) {
        // A null value is saved as an empty JsonValue rather than refused.
        if (value == null) {
            value = new JsonValue();
        }

        return Preferences.setString(key, value.toJson().toString());
    }

    public static JsonValue getJson(String key) {
        String value = Preferences.getStringValue(key);

        if (StringUtils.isEmpty(value)) {
            return null;
        }

        return new JsonValue(value);
    }
}
