/*
 * Handles the successful login reply that follows account creation. The reply is parsed as one
 * JSON object. An optional dokuhaUser part becomes a saved ExDokuhaUser, and the required
 * storeUser part is loaded into the stored StoreUser. It may then start exLogin2, write the return
 * URL, reward id and reward type to Preferences, and finally call grantReward on the outer
 * handler. Any failure at any step ends the handler silently, so the later steps, grantReward
 * included, do not run.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

/**
 * Login reply after account creation. It stores user data, calls exLogin2 if needed, saves the
 * return URL and reward id, then grants the reward.
 */
final class WaitChargeUserCreateLoginListener implements Response.Listener<String> {
    /**
     * Gives access to handler, mailAddress, returnUrl and rewardMasterId of the creation step that
     * made this listener.
     */
    final WaitChargeUserCreateListener outer;
    final UserClient client;

    WaitChargeUserCreateLoginListener(WaitChargeUserCreateListener outer, UserClient client) {
        this.outer = outer;
        this.client = client;
    }

    @Override
    public void onResponse(String response) {
        Logger2.i("onCommand dokuha_user login onResponse:" + response);
        try {
            JSONObject o = new JSONObject(response);
            // A JSON null value reads back as the string "null" through getString, so this check
            // skips the block. A missing key throws and ends the handler.
            if(o.get("dokuhaUser") != null && !o.getString("dokuhaUser").equals("null")) {
                Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
                JSONObject oj = o.getJSONObject("dokuhaUser");
                ExDokuhaUser exDokuhaUser = new ExDokuhaUser(outer.handler.activity);
                exDokuhaUser.id = oj.getLong("dokuha_user_id");
                exDokuhaUser.email = oj.getString("mail_address");
                // Only the value 1 counts as logged in; 0 or any other number stores false.
                exDokuhaUser.exLogin = (oj.getInt("app_login_flag") == 1);
                exDokuhaUser.save3();
            }

            StoreUser storeUser = StoreUser.load(outer.handler.activity);
            // storeUser is required: a missing key throws here, after any dokuhaUser has already
            // been saved.
            storeUser.loadFromJson(o.getJSONObject("storeUser"));
            storeUser.save4();

            // Reads the stored state, so a dokuhaUser that arrived with app_login_flag 1 skips
            // exLogin2.
            if(!ExDokuhaUser.load(outer.handler.activity).exLogin) {
                // Both listeners get this object so they can reach outer's state. grantReward
                // below is called from this method right after this call returns, not from those
                // listeners.
                UserClient.exLogin2(outer.handler.activity, outer.mailAddress, new WaitChargeUserCreateExLoginListener(this), new WaitChargeUserCreateExLoginErrorListener(this));
            }

            Preferences pref = new Preferences(outer.handler.activity);
            // 戻るURLをセット
            if (outer.returnUrl != null) {
                pref.putString(R.string.pref_key_web_scheme_return_url, outer.returnUrl);
            }
            if (outer.rewardMasterId != null) {
                // rewardMasterId must parse as a decimal long, e.g. "42" stores 42L. A non-numeric
                // value throws, and grantReward is skipped.
                pref.putLong(R.string.pref_key_wait_reward_comic_master_id, Long.valueOf(outer.rewardMasterId).longValue());
            }
            // Written on every successful pass, even without a return URL or reward id.
            pref.putString(R.string.pref_key_web_scheme_reward_type, "waitCharge");

            // Runs only after the preferences above are written.
            outer.handler.grantReward();
        }catch(Throwable t){
            // Throwable is caught, so even errors thrown by the save or preference calls end here
            // without a log entry.
            return;
        }
    }
}
