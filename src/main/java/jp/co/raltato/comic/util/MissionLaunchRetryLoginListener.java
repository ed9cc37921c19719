/*
 * Success callback for the mission launch retry login. It merges dokuhaUser into the stored
 * ExDokuhaUser and fills and saves the stored StoreUser from storeUser. It then starts exLogin2
 * with the parent's email if the saved exLogin flag is false. Unlike the reward listeners, it
 * writes no preferences and grants nothing.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;

import jp.co.gartavia.comic.model.StoreUser;

import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class MissionLaunchRetryLoginListener implements Response.Listener<String> {
    final UserClient client;
    final MissionLaunchRetryLoginClickListener parent;

    MissionLaunchRetryLoginListener(MissionLaunchRetryLoginClickListener parent, UserClient dokuhaUserClient) {
        this.parent = parent;
        this.client = dokuhaUserClient;
    }

    @Override
    public final void onResponse(String response) {
        Logger2.i("onCommand dokuha_user login onResponse:" + response);
        try {
            JSONObject o = new JSONObject(response);
            // A JSON null comes back from getString as "null" and skips the block. A missing
            // dokuhaUser key throws.
            if (!(o.get("dokuhaUser") == null || o.getString("dokuhaUser").equals("null"))) {
                Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
                JSONObject dokuhaUser = o.getJSONObject("dokuhaUser");
                ExDokuhaUser exUser = ExDokuhaUser.load(this.parent.handler.activity);
                exUser.id = dokuhaUser.getLong("dokuha_user_id");
                exUser.email = dokuhaUser.getString("mail_address");
                exUser.exLogin = dokuhaUser.getInt("app_login_flag") == 1;
                exUser.save3();
            }
            StoreUser storeUser = StoreUser.load(this.parent.handler.activity);
            JSONObject jo = o.getJSONObject("storeUser");
            storeUser.loadFromJson(jo);
            storeUser.save4();
            // Loads again after save3, so the check sees the flag just written, or the older one
            // when dokuhaUser was null.
            if (!ExDokuhaUser.load(this.parent.handler.activity).exLogin) {
                UserClient.exLogin2(this.parent.handler.activity, this.parent.email, new MissionLaunchRetryExLoginListener(this), new MissionLaunchRetryExLoginErrorListener(this));
            }
        } catch (Throwable t) {
            // Logs the failure, and saves made before it are kept.
            Logger2.e("onCommand dokuha_user login onResponse failed: " + t);
        }
    }
}
