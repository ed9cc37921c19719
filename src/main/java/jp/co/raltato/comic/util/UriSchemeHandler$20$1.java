package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;

import jp.co.gartavia.comic.model.ExDokuhaUser;

import jp.co.gartavia.comic.model.StoreUser;

import jp.co.gartavia.comic.model.client.DokuhaUserClient;

import org.json.JSONObject;

final class UriSchemeHandler$20$1 implements Response.Listener<String> {
    final DokuhaUserClient val$client;
    final UriSchemeHandler$20 this$1;

    UriSchemeHandler$20$1(UriSchemeHandler$20 this$1, DokuhaUserClient dokuhaUserClient) {
        this.this$1 = this$1;
        this.val$client = dokuhaUserClient;
    }

    @Override
    public final void onResponse(String response) {
        Logger2.info("onCommand dokuha_user login onResponse:" + response);
        try {
            JSONObject o = new JSONObject(response);
            if (!(o.get("dokuhaUser") == null || o.getString("dokuhaUser").equals("null"))) {
                Logger2.error("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
                JSONObject dokuhaUser = o.getJSONObject("dokuhaUser");
                ExDokuhaUser exUser = ExDokuhaUser.load(this.this$1.this$0.activity);
                exUser.id = dokuhaUser.getLong("dokuha_user_id");
                exUser.email = dokuhaUser.getString("mail_address");
                exUser.exLogin = dokuhaUser.getInt("app_login_flag") == 1;
                exUser.save();
            }
            StoreUser storeUser = StoreUser.load(this.this$1.this$0.activity);
            JSONObject jo = o.getJSONObject("storeUser");
            storeUser.loadFromJson(jo);
            storeUser.save();
            if (!ExDokuhaUser.load(this.this$1.this$0.activity).exLogin) {
                DokuhaUserClient.exLogin(this.this$1.this$0.activity, this.this$1.val$email, new UriSchemeHandler$20$1$1(this), new UriSchemeHandler$20$1$2(this));
            }
            Preferences prefs = new Preferences(this.this$1.this$0.activity);
            if (this.this$1.val$returnUrl != null) {
                prefs.put(R.string.pref_key_web_scheme_return_url, this.this$1.val$returnUrl);
            }
            if (this.this$1.val$comicMasterId != null) {
                prefs.put(R.string.pref_key_wait_reward_comic_master_id, Long.valueOf(this.this$1.val$comicMasterId).longValue());
            }
            prefs.put(R.string.pref_key_web_scheme_reward_type, "waitCharge");
            this.this$1.this$0.grantReward();
        } catch (Throwable t) {
        }
    }
}
