/*
 * Holds one static preference-change listener, null until assigned, shared by its subclasses.
 */
package jp.co.cyberagent.util;

import android.content.SharedPreferences;

public class PrefsBase extends PrefsInitializer {
    protected static SharedPreferences.OnSharedPreferenceChangeListener listener = null;

    public PrefsBase() {
    }
}
