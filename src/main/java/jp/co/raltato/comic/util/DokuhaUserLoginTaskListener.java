/*
 * Handles the Volley response to a request that looks up a store account. It reads account_id from
 * the JSON reply. An empty ID shows a "not found" toast and stops. Otherwise it saves the ID into
 * a new StoreUser and then starts UserClient.login2 with the stored email and password. The login
 * result goes to DokuhaUserLoginResponseListener, and request errors go to
 * UserCreateErrorListener. Both receive this instance, so they can read its handler and
 * credentials.
 */
package jp.co.raltato.comic.util;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

/**
 * Instances live only as long as one request chain. Each one keeps the handler and credentials so
 * that the follow-up login can reuse them.
 */
final class DokuhaUserLoginTaskListener implements Response.Listener<String> {

    final UriSchemeHandler handler;
    final String email;
    final String password;

    /**
     * コンストラクタ。
     */
    DokuhaUserLoginTaskListener(UriSchemeHandler handler, String email, String password) {
        this.handler = handler;
        this.email = email;
        this.password = password;
    }

    @Override
    public void onResponse(String response) {
        try {
            // The StoreUser is created before the response is parsed. Its accountId is assigned
            // only once the reply contains a non-empty ID.
            StoreUser storeUser = StoreUser.create(handler.activity);
            JSONObject o = new JSONObject(response);
            // getString throws when account_id is absent. That exception lands in the catch block
            // below and shows the failure toast.
            String storeUserId = o.getString("account_id");
            // An empty ID means no matching account. The method shows a toast, when the activity
            // and its resources are available, and returns without saving or logging in.
            if (storeUserId.equals("")) {
                if (handler.activity != null
                        && handler.activity.getResources() != null) {
                    Toast.makeText(handler.activity, R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                }
                Logger2.i("createUser storeUserId.equals(StoreUser.NO_USER_ID)");
                return;
            }

            Logger2.d("onCommand store_user create storeUserId:" + storeUserId);
            storeUser.accountId = storeUserId;
            // The account ID is persisted before login2 starts, so it stays stored even if the
            // login request later fails.
            storeUser.save4();

            UserClient dokuhaUserClient = new UserClient();
            // login2 is called statically. The new UserClient instance is created only to be
            // handed to the response listener.
            UserClient.login2(handler.activity, email, "", password, false,
                    storeUser.accountId, new DokuhaUserLoginResponseListener(this, dokuhaUserClient),
                    new UserCreateErrorListener(this));
        } catch (Throwable t) {
            // Any Throwable from parsing, saving or starting the request ends here. The user sees
            // a failure toast, and the error is logged at info level.
            if (handler.activity != null
                    && handler.activity.getResources() != null) {
                Toast.makeText(handler.activity, R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
            }
            Logger2.i("createUser t:" + t);
        }
    }
}
