/*
 * Receives the exLogin2 reply that UserLoginListener requests and stores its app_login_flag on the
 * saved ExDokuhaUser. It reaches the activity through the parent's handler.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;

import org.json.JSONObject;

final class LoginFlagResponseListener implements Response.Listener<String> {

    final UserLoginListener parent;

    /**
     * コンストラクタ。
     */
    LoginFlagResponseListener(UserLoginListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResponse(String response) {
        try {
            final JSONObject o = new JSONObject(response);
            // Only the value 1 counts as logged in, and any other integer stores false. A missing
            // or non-numeric field throws, and the empty catch leaves the stored flag unchanged.
            final boolean loginFlag = (o.getInt("app_login_flag") == 1);
            final ExDokuhaUser exDokuhaUser = ExDokuhaUser.load(this.parent.handler.activity);
            exDokuhaUser.exLogin = loginFlag;
            // The user is loaded fresh here rather than reusing the parent's object, so this write
            // applies only the flag on top of whatever was last saved.
            exDokuhaUser.save3();
        } catch (Throwable t) {
        }
    }
}
