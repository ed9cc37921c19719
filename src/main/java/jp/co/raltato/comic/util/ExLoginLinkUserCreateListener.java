/*
 * Success callback for the account request on the ex-login link path. It holds the handler and the
 * mail address, password and message captured when the request was made. It saves the returned
 * account_id onto a StoreUser and then sends login2 with that id. The login listener it passes
 * finishes the flow and shows successMessage. Toasts report the two failure outcomes. Any
 * account_id other than an empty one goes on to login.
 */
package jp.co.raltato.comic.util;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.UserClient;

import org.json.JSONObject;

/**
 * Handles the account-creation reply. It saves the returned account id, then logs in with it, and
 * the login reply goes to ExLoginLinkUserCreateLoginListener.
 */
final class ExLoginLinkUserCreateListener implements Response.Listener<String> {
    final UriSchemeHandler handler;
    final String mailAddress;
    /**
     * Passed unchanged to login2.
     */
    final String password;
    /**
     * Shown by ExLoginLinkUserCreateLoginListener once the login reply is handled.
     */
    final String successMessage;

    ExLoginLinkUserCreateListener(UriSchemeHandler handler, String mailAddress, String password, String successMessage) {
        this.handler = handler;
        this.mailAddress = mailAddress;
        this.password = password;
        this.successMessage = successMessage;
    }

    @Override
    public void onResponse(String response) {
        try {
            // Built by create instead of loaded, so save4 below writes this instance with
            // accountId taken from the reply.
            StoreUser storeUser = StoreUser.create(handler.activity);

            JSONObject o = new JSONObject(response);
            String storeUserId = o.getString("account_id");
            // An empty account_id means no user was found. The handler shows a toast and stops
            // before login2, and accountId is neither set nor saved.
            if (storeUserId.equals("")) {
                // The toast is skipped when the activity is null or has no resources.
                if (handler.activity != null && handler.activity.getResources() != null) {
                    Toast.makeText(handler.activity, R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                }
                return;

            }
            storeUser.accountId = storeUserId;
            storeUser.save4();

            new UserClient();
            // Sends an empty third argument and false as the fifth, along with the account id just
            // saved. Both listeners keep this object so they can reach the handler, the mail
            // address and the success message.
            UserClient.login2(handler.activity, mailAddress, "", password, false, storeUser.accountId,
                    new ExLoginLinkUserCreateLoginListener(this), new ExLoginLinkUserCreateLoginErrorListener(this));
        }catch(Throwable t){
            // Any throw above lands here, including a missing account_id or an unparsable reply,
            // and shows the failure toast instead.
            if (handler.activity != null && handler.activity.getResources() != null) {
                Toast.makeText(handler.activity, R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
            }
        }
    }
}
