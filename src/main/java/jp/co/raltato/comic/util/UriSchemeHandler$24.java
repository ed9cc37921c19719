package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;

import jp.co.gartavia.comic.model.ExDokuhaUser;

import jp.co.gartavia.comic.model.StoreUser;

import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class UriSchemeHandler$24 implements Response.Listener<String> {
    final UserClient val$client;
    final String val$email;
    final String val$returnUrl;
    final UriSchemeHandler this$0;

    UriSchemeHandler$24(UriSchemeHandler this$0, UserClient dokuhaUserClient, String email, String returnUrl) {
        this.this$0 = this$0;
        this.val$client = dokuhaUserClient;
        this.val$email = email;
        this.val$returnUrl = returnUrl;
    }

    @Override
    public final void onResponse(String response) {
        Logger2.i("onCommand dokuha_user login onResponse:" + response);
        try {
            JSONObject o = new JSONObject(response);
            if (!(o.get("dokuhaUser") == null || o.getString("dokuhaUser").equals("null"))) {
                Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
                JSONObject dokuhaUser = o.getJSONObject("dokuhaUser");
                ExDokuhaUser exUser = new ExDokuhaUser(this.this$0.activity);
                exUser.id = dokuhaUser.getLong("dokuha_user_id");
                exUser.email = dokuhaUser.getString("mail_address");
                exUser.exLogin = dokuhaUser.getInt("app_login_flag") == 1;
                exUser.save3();
            }
            StoreUser storeUser = StoreUser.load(this.this$0.activity);
            JSONObject jo = o.getJSONObject("storeUser");
            storeUser.loadFromJson(jo);
            storeUser.save4();
            if (!ExDokuhaUser.load(this.this$0.activity).exLogin) {
                UserClient.exLogin2(this.this$0.activity, this.val$email, new UriSchemeHandler$24$1(this), new UriSchemeHandler$24$2(this));
            }
            Preferences prefs = new Preferences(this.this$0.activity);
            if (this.val$returnUrl != null) {
                prefs.putString(R.string.pref_key_web_scheme_return_url, this.val$returnUrl);
            }
            prefs.putString(R.string.pref_key_web_scheme_reward_type, "bingo");
            this.this$0.grantReward();
        } catch (Throwable t) {
            Logger2.e("onCommand dokuha_user login onResponse failed: " + t);
        }
    }
}
