/*
 * Runs as the Volley success callback of an account-creation request and chains into a point
 * request. It reads account_id from the JSON reply and stores it in a freshly created StoreUser.
 * It then calls StoreUserClient.addPoint2 with success and error callbacks that keep this listener
 * as parent. Any exception inside the try ends in a check-failed toast and a log line.
 */
package jp.co.gartavia.comic.activities;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONObject;

/**
 * Handles the account-creation reply: saves the returned account_id, then requests a point add
 * with the literal 4 and value.
 */
final class AddPointCreateUserListener implements Response.Listener {
    final MainActivity activity;
    /**
     * Passed to addPoint2 unchanged, right after the literal 4.
     */
    final String value;

    AddPointCreateUserListener(MainActivity activity, String str) {
        this.activity = activity;
        this.value = str;
    }

    @Override
    public final void onResponse(Object obj) {
        // The cast sits outside the try, so a non-String response throws out of onResponse instead
        // of showing the failure toast.
        String response = (String) obj;
        Logger2.e("AddPoint user == null onResponse");
        try {
            // The new StoreUser is created before parsing; an empty account_id or a parse error
            // saves nothing and sends no point request.
            StoreUser user = StoreUser.create(MainActivity.sCurrentActivity.getApplicationContext());
            String accountId = new JSONObject(response).getString("account_id");
            if (accountId.equals("")) {
                // Both the application context and its resources are checked first; if either is
                // null, the empty id is dropped with no message.
                if (MainActivity.sCurrentActivity.getApplicationContext() != null && MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                    Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                }
                return;
            }
            user.accountId = accountId;
            // The id is saved before addPoint2 because the balance handler reloads the stored user
            // and needs a non-empty accountId.
            user.save4();
            // This instance is discarded; addPoint2 is called statically.
            new StoreUserClient();
            // Both callbacks receive this listener, so the success and error handlers of the point
            // request are tied to this account-creation reply.
            StoreUserClient.addPoint2(MainActivity.sCurrentActivity.getApplicationContext(), user, 4, this.value, new AddPointNewUserListener(this), new AddPointNewUserErrorListener(this));
        } catch (Throwable t) {
            if (MainActivity.sCurrentActivity.getApplicationContext() != null && MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
            }
            Logger2.e("createUser t:" + t);
        }
    }
}
