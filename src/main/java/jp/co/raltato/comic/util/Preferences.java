/*
 * Wraps one SharedPreferences store so that callers can read and write values by String key or by
 * string-resource ID. Each int overload turns the ID into its resource text with context.getString
 * and then calls the String overload. Every put and remove opens a new editor and commits at once,
 * so each call is its own synchronous write. The only public constructor passes "", so instances
 * always use the app's default preferences.
 */
package jp.co.raltato.comic.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

/**
 * アプリケーション共通のPreferenceを1箇所にまとめたもの
 */
public final class Preferences {

    /**
     * Used only to resolve resource IDs into key strings. It is also needed in the constructor
     * when the store is a named file.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * Used only as the label printed by toString. It stays "default" unless a non-empty name is
     * given.
     */
    private String name = "default";

    private Preferences(Context context, String name) {
        // Callers must pass a non-null context. With null, the constructor returns early and
        // leaves both context and prefs unset.
        if (context == null) return;

        this.context = context;

        if ("".equals(name)) {
            // デフォルトのPreference
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            this.name = name;
            // Mode 0 is Context.MODE_PRIVATE, which keeps the named file private to the app.
            prefs = this.context.getSharedPreferences(name, 0);
        }
    }

    /**
     * デフォルトのプリファレンスを取得する。
     *
     * @param context コンテキスト
     */
    public Preferences(Context context) {
        // The empty string selects the default preferences branch in the private constructor.
        this(context, "");
    }

    public final boolean getBoolean(int resId, boolean defValue) {
        // The key is the text of the string resource, not the number. Two resource IDs with the
        // same text therefore share one stored value.
        return getBoolean(context.getString(resId), defValue);
    }

    public final boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public final void putBoolean(int resId, boolean value) {
        putBoolean(context.getString(resId), value);
    }

    public final void putBoolean(String key, boolean value) {
        // commit writes synchronously and returns whether the write succeeded, and that result is
        // discarded. Consecutive puts make separate writes rather than one batch.
        prefs.edit().putBoolean(key, value).commit();
    }

    public final int getInt(int resId, int defValue) {
        return getInt(context.getString(resId), defValue);
    }

    public final int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public final void putInt(int resId, int value) {
        putInt(context.getString(resId), value);
    }

    public final void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public final long getLong(int resId, long defValue) {
        return getLong(context.getString(resId), defValue);
    }

    public final long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public final void putLong(int resId, long value) {
        putLong(context.getString(resId), value);
    }

    public final void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public final String getString(int resId, String defValue) {
        return getString(context.getString(resId), defValue);
    }

    public final String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public final void putString(int resId, String value) {
        putString(context.getString(resId), value);
    }

    public final void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /**
     * Only this resource-ID form is public. The String form below is private.
     */
    public final void remove(int resId) {
        remove(context.getString(resId));

    }

    private void remove(String key) {
        // Returns early when the key is absent, so that no empty write happens.
        if (!prefs.contains(key)) return;
        prefs.edit().remove(key).commit();
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();

        // Dumps every stored entry. Each entry is preceded by the store name on its own line. For
        // example, the key "a" holding 1 produces "default", a line break, "[a] : 1", and a line
        // break. Keys appear in the order the returned map iterates them, with no sorting.
        final Map<String, ?> map = prefs.getAll();
        final Set<String> set = map.keySet();
        final String NL = System.getProperty("line.separator"); // new line
        for (String key : set) {
            sb.append(this.name);
            sb.append(NL);
            sb.append("[").append(key).append("] : ");
            sb.append(map.get(key).toString());
            sb.append(NL);
        }

        return sb.toString();
    }
}
