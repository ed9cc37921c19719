/*
 * Handles the account-creation reply in the wait-charge reward flow. It reads account_id, saves it
 * on a new StoreUser, then logs in with it and hands the reply to
 * NewWaitChargeUserCreateLoginListener, which later reads email, returnUrl and comicMasterId from
 * this object. An empty id or any failure ends with a toast and a log line.
 */
package jp.co.raltato.comic.util;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;

import jp.co.gartavia.comic.model.StoreUser;

import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

final class NewWaitChargeUserCreateListener implements Response.Listener<String> {
    final String comicMasterId;
    final String email;
    final String password;
    final String returnUrl;
    final UriSchemeHandler handler;

    NewWaitChargeUserCreateListener(UriSchemeHandler handler, String email, String password, String returnUrl, String comicMasterId) {
        this.handler = handler;
        this.email = email;
        this.password = password;
        this.returnUrl = returnUrl;
        this.comicMasterId = comicMasterId;
    }

    @Override
    public final void onResponse(String response) {
        try {
            StoreUser storeUser = StoreUser.create(this.handler.activity);
            String storeUserId = new JSONObject(response).getString("account_id");
            // An empty account_id means no user; a toast is shown and the handler returns before
            // save4 and login2.
            if (storeUserId.equals("")) {
                // The toast is skipped when the activity is null or has no resources.
                if (!(this.handler.activity == null || this.handler.activity.getResources() == null)) {
                    Toast.makeText(this.handler.activity, R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                }
                Logger2.e("createUser storeUserId.equals(StoreUser.NO_USER_ID)");
                return;
            }
            Logger2.i("onCommand store_user create storeUserId:" + storeUserId);
            storeUser.accountId = storeUserId;
            storeUser.save4();
            UserClient client = new UserClient();
            UserClient.login2(this.handler.activity, this.email, "", this.password, false, storeUser.accountId, new NewWaitChargeUserCreateLoginListener(this, client), new NewWaitChargeUserCreateLoginErrorListener(this));
        } catch (Throwable t) {
            // Any throw above, such as a missing account_id or bad JSON, shows the failure toast
            // instead.
            if (!(this.handler.activity == null || this.handler.activity.getResources() == null)) {
                Toast.makeText(this.handler.activity, R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
            }
            Logger2.e("createUser t:" + t);
        }
    }
}
