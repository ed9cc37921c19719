/*
 * Handles the login2 reply for the return-URL path and reads the email, return URL and handler
 * through its UserCreateWithReturnListener parent. It optionally saves a dokuhaUser record, then
 * updates and saves the StoreUser from the required storeUser object. If the stored user is not
 * yet flagged as logged in, it requests exLogin2, whose reply goes to
 * PostLoginFlagResponseListener. Finally it commits the return URL and the reward type "pointAdd"
 * and calls grantReward. An exception at any step is logged and skips the later steps, but earlier
 * saves stay.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class UserLoginWithReturnResponseListener implements Response.Listener<String> {

    final UserCreateWithReturnListener parent;

    /**
     * Kept so that the client created by the parent can be reached alongside this listener.
     */
    final UserClient client;

    /**
     * コンストラクタ。
     */
    UserLoginWithReturnResponseListener(UserCreateWithReturnListener parent, UserClient client) {
        this.parent = parent;
        this.client = client;
    }

    @Override
    public void onResponse(String response) {
        Logger2.d("onCommand dokuha_user login onResponse:" + response);
        try {
            JSONObject o = new JSONObject(response);
            // A reply with no dokuhaUser key makes get throw, which skips straight to the catch. A
            // JSON null value turns into the string "null", which the second check excludes.
            if (o.get("dokuhaUser") != null
                    && !o.getString("dokuhaUser").equals("null")) {
                Logger2.i("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
                JSONObject dokuhaUser = o.getJSONObject("dokuhaUser");
                ExDokuhaUser exDokuhaUser = new ExDokuhaUser(this.parent.handler.activity);
                exDokuhaUser.id = dokuhaUser.getLong("dokuha_user_id");
                exDokuhaUser.email = dokuhaUser.getString("mail_address");
                // Any value other than 1 is saved as not logged in, and that triggers the exLogin2
                // request below.
                exDokuhaUser.exLogin = (dokuhaUser.getInt("app_login_flag") == 1);
                exDokuhaUser.save3();
            }
            StoreUser storeUser = StoreUser.load(this.parent.handler.activity);
            // A missing or non-object storeUser throws here, and then no reward is granted.
            storeUser.loadFromJson(o.getJSONObject("storeUser"));
            storeUser.save4();

            // The user is reloaded after the optional save, so the decision uses the flag just
            // written from this reply when one was present.
            if (!ExDokuhaUser.load(this.parent.handler.activity).exLogin) {
                UserClient.exLogin2(
                        this.parent.handler.activity,
                        this.parent.email,
                        new PostLoginFlagResponseListener(this),
                        new PostLoginFlagErrorListener(this));
            }

            final Preferences pref = new Preferences(this.parent.handler.activity);
            // A null return URL leaves the earlier stored value untouched.
            if (this.parent.returnUrl != null) {
                pref.putString(R.string.pref_key_web_scheme_return_url, this.parent.returnUrl);
            }
            pref.putString(R.string.pref_key_web_scheme_reward_type, "pointAdd");
            // Runs without waiting for the exLogin2 reply, because that request completes
            // asynchronously.
            this.parent.handler.grantReward();
        } catch (Throwable t) {
            Logger2.e("onCommand dokuha_user login onResponse failed: " + t);
        }
    }
}
