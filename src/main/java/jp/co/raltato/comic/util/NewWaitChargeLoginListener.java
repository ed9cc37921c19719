/*
 * Success callback for login2 on the wait-charge reward path, with the handler, mail address,
 * return URL and reward id fixed at construction. It replaces the ExDokuhaUser with a new one
 * built from dokuhaUser and merges storeUser into the stored StoreUser. It may start exLogin2,
 * whose listeners reach the activity through this object. The preference writes follow in a fixed
 * order and grantReward comes last, so every value is stored before the grant.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

/**
 * Login reply for the reward flow. It stores user data, calls exLogin2 if needed, records the
 * return URL and reward id, then grants the reward.
 */
final class NewWaitChargeLoginListener implements Response.Listener<String> {
    final UriSchemeHandler handler;
    final UserClient client;
    final String mailAddress;
    final String returnUrl;
    /**
     * Kept as text and parsed as a long only when the preferences are written.
     */
    final String rewardMasterId;

    NewWaitChargeLoginListener(UriSchemeHandler handler, UserClient client, String mailAddress, String returnUrl, String rewardMasterId) {
        this.handler = handler;
        this.client = client;
        this.mailAddress = mailAddress;
        this.returnUrl = returnUrl;
        this.rewardMasterId = rewardMasterId;
    }

    @Override
    public void onResponse(String response) {
        // Logs the full raw reply at info level before parsing.
        Logger2.i("onCommand dokuha_user login onResponse:" + response);
        try {
            JSONObject o = new JSONObject(response);
            // A JSON null value reads back as the string "null" through getString, so this check
            // skips the block. A missing key throws and ends the handler.
            if(o.get("dokuhaUser") != null && !o.getString("dokuhaUser").equals("null")) {
                Logger2.e("dataImport o.get(dokuhaUser) != null " + o.getString("dokuhaUser"));
                JSONObject oj = o.getJSONObject("dokuhaUser");
                // Created instead of loaded, so its fields start from the constructor and not from
                // the saved record.
                ExDokuhaUser exDokuhaUser = new ExDokuhaUser(handler.activity);
                exDokuhaUser.id = oj.getLong("dokuha_user_id");
                exDokuhaUser.email = oj.getString("mail_address");
                exDokuhaUser.exLogin = (oj.getInt("app_login_flag") == 1);
                exDokuhaUser.save3();
            }

            StoreUser storeUser = StoreUser.load(handler.activity);
            // Throws when storeUser is missing or not an object. That skips exLogin2, the
            // preferences and the grant.
            storeUser.loadFromJson(o.getJSONObject("storeUser"));
            storeUser.save4();

            // Reads the stored state, so a dokuhaUser that arrived with app_login_flag 1 skips
            // exLogin2.
            if(!ExDokuhaUser.load(handler.activity).exLogin) {
                // Sent with the constructor's mailAddress. This method does not wait for the reply
                // before moving on to the preferences.
                UserClient.exLogin2(handler.activity, mailAddress, new NewWaitChargeExLoginListener(this), new NewWaitChargeExLoginErrorListener(this));
            }

            Preferences pref = new Preferences(handler.activity);

            // 戻るURLをセット
            if (returnUrl != null) {
                pref.putString(R.string.pref_key_web_scheme_return_url, returnUrl);
            }
            // A null id leaves any earlier stored id untouched, while the reward type below is
            // still overwritten.
            if (rewardMasterId != null) {
                // rewardMasterId must parse as a decimal long, e.g. "42" stores 42L. A non-numeric
                // value throws, so neither the reward type nor grantReward happens.
                pref.putLong(R.string.pref_key_wait_reward_comic_master_id, Long.valueOf(rewardMasterId).longValue());
            }
            // Written on every successful pass, even without a return URL or reward id.
            pref.putString(R.string.pref_key_web_scheme_reward_type, "waitCharge");

            // Runs only after the preferences above are written. Any earlier throw skips it.
            handler.grantReward();
        }catch(Throwable t){
            // Exits silently with no log or toast, and saves and preference writes already made
            // remain.
            return;
        }
    }
}
