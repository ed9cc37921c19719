/*
 * Keeps one random UUID in default SharedPreferences, creating it on first call and returning the
 * saved value afterwards.
 */
package jp.co.raltato.comic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * 端末ごとの UUID (初回に生成して保存する)
 */
public final class UuidUtil {

    private static final String KEY = "uuid";

    private UuidUtil() {
    }

    /**
     * synchronized so concurrent first calls cannot each store a different id.
     */
    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = prefs.getString(KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, uuid).apply();
        }
        return uuid;
    }
}
