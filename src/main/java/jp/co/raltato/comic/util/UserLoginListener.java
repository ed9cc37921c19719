/*
 * Handles a login2 JSON reply. It optionally saves a dokuhaUser record, then updates and saves the
 * StoreUser from the required storeUser object. If the stored ExDokuhaUser is not yet logged in,
 * it fires an exLogin2 request whose reply updates that flag later. It then commits the return URL
 * and the reward type "pointAdd" to preferences and calls handler.grantReward. Any exception stops
 * the remaining steps and is only logged, but saves completed before it stay in place.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class UserLoginListener implements Response.Listener<String> {

    final UriSchemeHandler handler;
    final UserClient client;
    final String email;
    final String returnUrl;

    /**
     * コンストラクタ。
     */
    UserLoginListener(UriSchemeHandler handler, UserClient client, String email, String returnUrl) {
        this.handler = handler;
        this.client = client;
        this.email = email;
        this.returnUrl = returnUrl;
    }

    @Override
    public void onResponse(String response) {
        Logger2.d("onCommand dokuha_user login onResponse:" + response);
        try {
            JSONObject o = new JSONObject(response);
            // JSONObject.get throws when the key is absent, so a reply without dokuhaUser skips
            // everything down to the catch. A JSON null is held as JSONObject.NULL, whose string
            // form "null" is what the second check filters out.
            if (o.get("dokuhaUser") != null
                    && !o.getString("dokuhaUser").equals("null")) {
                Logger2.i("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
                JSONObject dokuhaUser = o.getJSONObject("dokuhaUser");
                // A new ExDokuhaUser is built from the reply rather than loaded, so only id, email
                // and exLogin come from the server before save3.
                ExDokuhaUser exDokuhaUser = new ExDokuhaUser(this.handler.activity);
                exDokuhaUser.id = dokuhaUser.getLong("dokuha_user_id");
                exDokuhaUser.email = dokuhaUser.getString("mail_address");
                // Only the value 1 counts as logged in.
                exDokuhaUser.exLogin = (dokuhaUser.getInt("app_login_flag") == 1);
                exDokuhaUser.save3();
            }
            StoreUser storeUser = StoreUser.load(this.handler.activity);
            // storeUser is required. getJSONObject throws when it is missing or not an object, and
            // in that case neither the preferences nor the reward are written.
            storeUser.loadFromJson(o.getJSONObject("storeUser"));
            storeUser.save4();

            // The user is reloaded after the optional save above, so a flag the server has just
            // set to 1 skips the exLogin2 request.
            if (!ExDokuhaUser.load(this.handler.activity).exLogin) {
                // exLogin2 runs asynchronously, so grantReward below runs before
                // LoginFlagResponseListener can update the flag.
                UserClient.exLogin2(
                        this.handler.activity,
                        this.email,
                        new LoginFlagResponseListener(this),
                        new LoginFlagErrorListener(this));
            }

            final Preferences pref = new Preferences(this.handler.activity);
            // With a null returnUrl, any previously stored return URL is kept rather than cleared.
            if (this.returnUrl != null) {
                pref.putString(R.string.pref_key_web_scheme_return_url, this.returnUrl);
            }
            pref.putString(R.string.pref_key_web_scheme_reward_type, "pointAdd");
            // Both preference writes are committed synchronously before this call, so code reading
            // them during grantReward sees the new values.
            this.handler.grantReward();
        } catch (Throwable t) {
            Logger2.e("onCommand dokuha_user login onResponse failed: " + t);
        }
    }
}
