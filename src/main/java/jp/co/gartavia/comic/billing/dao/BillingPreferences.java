/*
 * Wraps the app's default SharedPreferences in one lazily created shared instance. It reads and
 * writes a promoted count (default 0) and a comic-viewer-running flag, and loads one preference
 * key name from string resources when it is built.
 */
package jp.co.gartavia.comic.billing.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.co.gartavia.comic.R;

public final class BillingPreferences {

    private static BillingPreferences instance;

    /**
     * Keeps only the application context, so the shared instance never holds on to the Activity or
     * Service that first asked for it.
     */
    public static synchronized BillingPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new BillingPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public final SharedPreferences preferences;

    private BillingPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        resetNotifyDisabledKey = context.getString(R.string.pref_key_reset_notify_disabled);
    }

    public final int getPromotedCount() {
        return preferences.getInt("alarmdaokey_promoted_count", 0);
    }

    public final void setPromotedCount(int count) {
        // commit writes synchronously, so the caller blocks until the value is stored.
        preferences.edit().putInt("alarmdaokey_promoted_count", count).commit();
    }

    public final String resetNotifyDisabledKey;

    public final void setComicViewerRunning(boolean beenRunning) {
        preferences.edit().putBoolean("alarmdaokey_comic_viewer_running", beenRunning).commit();
    }
}
