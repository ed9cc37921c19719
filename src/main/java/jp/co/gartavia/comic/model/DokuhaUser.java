/*
 * Persists one account, with its id, email, password and point balance, in the default
 * SharedPreferences under DokuhaUser_key_ keys. load rebuilds an instance only when id, email and
 * password are all stored, and returns null otherwise. getUserId, getPoint and isLoggedIn each
 * call load, so every call rereads preferences. create builds an instance in memory, save2 writes
 * it with commit, and clear2 removes the keys.
 */
package jp.co.gartavia.comic.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import jp.co.raltato.comic.util.Logger2;

public final class DokuhaUser {

    private Context context;

    public Long id;
    private String email;
    public String password;
    /**
     * Stored as a float, so save2 narrows it and load widens it back: 0.1 returns as
     * 0.10000000149011612.
     */
    public double point;

    private DokuhaUser(Context context) {
        this.context = context;
    }

    public static DokuhaUser load(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Long id = preferences.getLong("DokuhaUser_key_id", -1);
        String email = preferences.getString("DokuhaUser_key_email", "");
        String pass = preferences.getString("DokuhaUser_key_password", "");
        float point = preferences.getFloat("DokuhaUser_key_point", 0.0f);
        // -1 for the id and empty strings for email and password are the defaults of missing keys,
        // so any missing one yields null; a stored point of 0 still loads.
        if (id != -1 && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(pass)) {
            DokuhaUser user = new DokuhaUser(context);
            user.id = id;
            user.email = email;
            user.password = pass;
            user.point = point;
            return user;
        } else {
            return null;
        }
    }

    /**
     * Builds the user of a successful login; save2() stores it.
     */
    public static DokuhaUser create(Context context, long id, String email, String password) {
        // point starts at 0; set it before save2 or 0 is stored.
        DokuhaUser user = new DokuhaUser(context);
        user.id = id;
        user.email = email;
        user.password = password;
        return user;
    }

    /**
     * Returns the user ID if available, otherwise -1.
     */
    public static long getUserId(Context context) {
        DokuhaUser user = load(context);
        return (user != null) ? user.id : -1;
    }

    public static double getPoint(Context context) {
        DokuhaUser user = load(context);
        // Returns 0 both when no user is stored and when the balance is zero.
        return (user != null) ? user.point : 0;
    }

    public static boolean isLoggedIn(Context context) {
        return load(context) != null;
    }

    public synchronized void save2() {
        Logger2.v("+ save()");
        final SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putLong("DokuhaUser_key_id", id)
                        .putString("DokuhaUser_key_email", email)
                        .putString("DokuhaUser_key_password", password)
                        .putFloat("DokuhaUser_key_point", (float) point);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    /**
     * Removes the four saved keys and also DokuhaUser_account_id, which nothing in this class
     * writes.
     */
    public synchronized void clear2() {
        Logger2.v("+ clear()");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("DokuhaUser_key_id")
                .remove("DokuhaUser_key_email")
                .remove("DokuhaUser_key_password")
                .remove("DokuhaUser_key_point")

                .remove("DokuhaUser_account_id")
                .commit();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DokuhaUser_key_id=").append(id).append(", ");
        sb.append("DokuhaUser_key_email=").append(email).append(", ");
        sb.append("DokuhaUser_key_password=").append(password).append(", ");
        sb.append("DokuhaUser_key_point=").append(point);
        return super.toString();
    }

}
