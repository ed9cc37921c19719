/*
 * Wraps the app's default SharedPreferences, fetched once in the constructor and exposed through
 * the public field.
 */
package jp.co.gartavia.comic.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppPreferences {

    public SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

}
