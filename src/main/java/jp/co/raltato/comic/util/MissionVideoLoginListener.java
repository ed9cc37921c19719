/*
 * Success callback for login on the mission video path. It gets the handler, email and return URL
 * directly, not through a dialog listener. It writes a new ExDokuhaUser from dokuhaUser and fills
 * and saves the stored StoreUser. It then starts exLogin2 when the saved flag is false, stores the
 * return URL and the reward type "bingo", and calls grantReward. A throw at any step skips the
 * rest, including the grant.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;

import jp.co.gartavia.comic.model.ExDokuhaUser;

import jp.co.gartavia.comic.model.StoreUser;

import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class MissionVideoLoginListener implements Response.Listener<String> {
    final UserClient client;
    final String email;
    final String returnUrl;
    final UriSchemeHandler handler;

    MissionVideoLoginListener(UriSchemeHandler handler, UserClient dokuhaUserClient, String email, String returnUrl) {
        this.handler = handler;
        this.client = dokuhaUserClient;
        this.email = email;
        this.returnUrl = returnUrl;
    }

    @Override
    public final void onResponse(String response) {
        Logger2.i("onCommand dokuha_user login onResponse:" + response);
        try {
            JSONObject o = new JSONObject(response);
            // A JSON null reads back as "null" and skips the block. A missing key throws.
            if (!(o.get("dokuhaUser") == null || o.getString("dokuhaUser").equals("null"))) {
                Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
                JSONObject dokuhaUser = o.getJSONObject("dokuhaUser");
                // Created instead of loaded, so its fields start from the constructor and not from
                // the saved record.
                ExDokuhaUser exUser = new ExDokuhaUser(this.handler.activity);
                exUser.id = dokuhaUser.getLong("dokuha_user_id");
                exUser.email = dokuhaUser.getString("mail_address");
                exUser.exLogin = dokuhaUser.getInt("app_login_flag") == 1;
                exUser.save3();
            }
            StoreUser storeUser = StoreUser.load(this.handler.activity);
            JSONObject jo = o.getJSONObject("storeUser");
            storeUser.loadFromJson(jo);
            storeUser.save4();
            // Reloads after save3 so the check sees what was just stored.
            if (!ExDokuhaUser.load(this.handler.activity).exLogin) {
                UserClient.exLogin2(this.handler.activity, this.email, new MissionVideoExLoginListener(this), new MissionVideoExLoginErrorListener(this));
            }
            Preferences prefs = new Preferences(this.handler.activity);
            // A null URL keeps whatever value was stored before.
            if (this.returnUrl != null) {
                prefs.putString(R.string.pref_key_web_scheme_return_url, this.returnUrl);
            }
            prefs.putString(R.string.pref_key_web_scheme_reward_type, "bingo");
            // Runs after both preferences are written and does not wait for the exLogin2 reply.
            this.handler.grantReward();
        } catch (Throwable t) {
            // Earlier saves are kept when a later step fails.
            Logger2.e("onCommand dokuha_user login onResponse failed: " + t);
        }
    }
}
