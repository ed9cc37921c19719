/*
 * Success callback for that exLogin2 request. It takes app_login_flag, which is true only for 1,
 * and loads the stored ExDokuhaUser through parent.parent.handler's activity. It sets exLogin and
 * saves with save3, and swallows any failure without a log.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;

import org.json.JSONObject;

final class MissionLaunchRetryExLoginListener implements Response.Listener<String> {
    final MissionLaunchRetryLoginListener parent;

    MissionLaunchRetryExLoginListener(MissionLaunchRetryLoginListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onResponse(String response) {
        try {
            boolean exLogin = new JSONObject(response).getInt("app_login_flag") == 1;
            ExDokuhaUser exUser = ExDokuhaUser.load(this.parent.parent.handler.activity);
            exUser.exLogin = exLogin;
            exUser.save3();
        } catch (Throwable t) {
        }
    }
}
