/*
 * Persists a second account record, with id, email, point balance and an exLogin flag, in the
 * default SharedPreferences under ExDokuhaUser_key_ keys, apart from DokuhaUser's keys. load
 * returns null unless id and email are stored; save3 writes all four values with commit.
 */
package jp.co.gartavia.comic.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import jp.co.raltato.comic.util.Logger2;

public final class ExDokuhaUser {

    private Context context;

    public Long id;
    public String email;
    /**
     * Stored as a float like DokuhaUser.point, so 0.1 reads back as 0.10000000149011612.
     */
    public double point;
    public boolean exLogin;

    public ExDokuhaUser(Context context) {
        this.context = context;
    }

    public static ExDokuhaUser load(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing keys give -1 and an empty email, both of which make load return null.
        Long id = preferences.getLong("ExDokuhaUser_key_id", -1);
        String email = preferences.getString("ExDokuhaUser_key_email", "");
        float point = preferences.getFloat("ExDokuhaUser_key_point", 0.0f);
        boolean exLogin = preferences.getBoolean("ExDokuhaUser_key_ex_login", false);
        // No password is required and exLogin does not affect the result; a stored false still
        // loads.
        if (id != -1 && !TextUtils.isEmpty(email)) {
            ExDokuhaUser user = new ExDokuhaUser(context);
            user.id = id;
            user.email = email;
            user.point = point;
            user.exLogin = exLogin;
            return user;
        } else {
            return null;
        }
    }

    public static boolean isLoggedIn(Context context) {
        return load(context) != null;
    }

    public synchronized void save3() {
        Logger2.v("+ save()");
        final SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putLong("ExDokuhaUser_key_id", id)
                        .putString("ExDokuhaUser_key_email", email)
                        .putFloat("ExDokuhaUser_key_point", (float) point)
                        .putBoolean("ExDokuhaUser_key_ex_login", exLogin);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ExDokuhaUser_key_id=").append(id).append(", ");
        sb.append("ExDokuhaUser_key_email=").append(email).append(", ");
        sb.append("ExDokuhaUser_key_point=").append(point).append(", ");
        sb.append("ExDokuhaUser_key_ex_login=").append(exLogin);
        return super.toString();
    }

}
