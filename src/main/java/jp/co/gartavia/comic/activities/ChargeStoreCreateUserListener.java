/*
 * Parses a Volley reply to an account-creation request, takes the account_id string and saves it
 * into the StoreUser for the current activity's context. Every step reads
 * MainActivity.sCurrentActivity, so that static must be set when the reply arrives. An empty id or
 * any thrown error only shows a toast and logs, and nothing is retried.
 */
package jp.co.gartavia.comic.activities;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONObject;

/**
 * Handles account creation without granting points. It only stores the new account id.
 */
final class ChargeStoreCreateUserListener implements Response.Listener<String> {

    @Override
    public final void onResponse(String response) {
        try {
            StoreUser storeUser = StoreUser.create(MainActivity.sCurrentActivity.getApplicationContext());
            JSONObject jsonObject = new JSONObject(response);
            String storeUserId = jsonObject.getString("account_id");
            // An empty id returns early, so an account without an id is never saved.
            if (storeUserId.equals("")) {
                // The context and its resources are checked before the toast is made. If either is
                // null the toast is skipped, but the log and the return still happen.
                if (MainActivity.sCurrentActivity.getApplicationContext() != null && MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                    Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(),R.string.dokuha_user_not_found,
                            Toast.LENGTH_LONG).show();
                }
                Logger2.e("createUser storeUserId.equals(StoreUser.NO_USER_ID)");
                return;
            }

            // If getString throws on a missing account_id, execution never reaches this point and
            // the failure toast is shown instead.
            storeUser.accountId = storeUserId;
            storeUser.save4();
        } catch (Throwable t) {
            if (MainActivity.sCurrentActivity.getApplicationContext() != null && MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(),R.string.dokuha_user_fail_to_check_point,
                        Toast.LENGTH_LONG).show();
            }
            // Throwable is caught, so even an error thrown from save4 ends here with the failure
            // toast.
            Logger2.e("createUser t:" + t);
        }

    }
}
