/*
 * First step of the account-creation path: this reply gives the account id, and login2 then runs
 * with it and hands its reply to WaitChargeUserCreateLoginListener.
 * WaitChargeUserCreateExLoginListener reaches this object's handler through outer.outer.
 */
package jp.co.raltato.comic.util;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

/**
 * Handles the account-creation reply in the reward flow. It saves the account id, then logs in,
 * and passes returnUrl and rewardMasterId on to WaitChargeUserCreateLoginListener.
 */
final class WaitChargeUserCreateListener implements Response.Listener<String> {
    /**
     * handler.activity is the Context for create, the toasts and login2.
     */
    final UriSchemeHandler handler;
    final String mailAddress;
    final String password;
    final String returnUrl;
    final String rewardMasterId;

    WaitChargeUserCreateListener(UriSchemeHandler handler, String mailAddress, String password, String returnUrl, String rewardMasterId) {
        this.handler = handler;
        this.mailAddress = mailAddress;
        this.password = password;
        this.returnUrl = returnUrl;
        this.rewardMasterId = rewardMasterId;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Created before the reply is parsed; on an empty id or a throw it is never saved.
            StoreUser storeUser = StoreUser.create(handler.activity);

            JSONObject o = new JSONObject(response);
            // getString also turns a numeric account_id into text, so 123 becomes "123".
            String storeUserId = o.getString("account_id");
            // An empty account_id means no user was found. The handler shows a toast, logs, and
            // stops before login2, with accountId unset.
            if (storeUserId.equals("")) {
                // The toast is skipped when the activity is null or has no resources.
                if (handler.activity != null && handler.activity.getResources() != null) {
                    Toast.makeText(handler.activity, R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                }
                Logger2.e("createUser storeUserId.equals(StoreUser.NO_USER_ID)");
                return;

            }
            Logger2.i("onCommand store_user create storeUserId:" + storeUserId);
            storeUser.accountId = storeUserId;
            // Saved before login2, so the account id persists even if the login later fails.
            storeUser.save4();

            // A new UserClient goes to the login listener while login2 is called statically.
            UserClient client = new UserClient();
            // Logs in with the account id assigned just above.
            UserClient.login2(handler.activity, mailAddress, "", password, false, storeUser.accountId,
                    new WaitChargeUserCreateLoginListener(this, client), new WaitChargeUserCreateLoginErrorListener(this));
        }catch(Throwable t){
            // Any throw above lands here, including a missing account_id, and shows the failure
            // toast.
            if (handler.activity != null && handler.activity.getResources() != null) {
                Toast.makeText(handler.activity, R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
            }
            // The throw is logged after the toast; nothing is retried.
            Logger2.e("createUser t:" + t);
        }
    }
}
