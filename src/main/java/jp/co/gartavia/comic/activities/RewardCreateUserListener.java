/*
 * Handles the reply to an account creation request by reading its account_id, storing it on a new
 * StoreUser and then sending a point request. Both listeners of that request receive this
 * instance. Every context it touches comes from the static MainActivity.sCurrentActivity, which
 * must already be set when the reply arrives.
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
 * Creates a store account, then grants a point to it through addPoint2.
 */
final class RewardCreateUserListener implements Response.Listener<String> {

    @Override
    public final void onResponse(String response) {
        try {
            StoreUser storeUser = StoreUser.create(MainActivity.sCurrentActivity.getApplicationContext());
            // A body that is not valid JSON throws here and ends in the catch's
            // fail_to_check_point toast, not the not-found toast.
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when account_id is absent, which leads to the failure toast.
            String storeUserId = jsonObject.getString("account_id");
            // An empty id stops here before anything is saved, so no addPoint2 request is sent.
            if (storeUserId.equals("")) {
                // The toast needs a context and its resources, but the log line and the early
                // return run either way.
                if (MainActivity.sCurrentActivity.getApplicationContext() != null && MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                    Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(),R.string.dokuha_user_not_found,
                            Toast.LENGTH_LONG).show();
                }
                Logger2.e("createUser storeUserId.equals(StoreUser.NO_USER_ID)");
                return;
            }

            // The id is set and saved before addPoint2 receives this storeUser.
            storeUser.accountId = storeUserId;
            storeUser.save4();
            StoreUserClient storeUserClient = new StoreUserClient();
            // The amount passed is 1, and the reward type comes from the shared mRewardAdType.
            storeUserClient.addPoint2(MainActivity.sCurrentActivity.getApplicationContext(), storeUser, 1, MainActivity.mRewardAdType, new RewardCreateUserAddPointListener(this), new RewardCreateUserAddPointErrorListener(this));
        } catch (Throwable t) {
            // Catching Throwable sends any failure here, from create, parsing, save4 or building
            // the point request. The failure is logged and the not-found toast is not used.
            if (MainActivity.sCurrentActivity.getApplicationContext() != null && MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(),R.string.dokuha_user_fail_to_check_point,
                        Toast.LENGTH_LONG).show();
            }
            Logger2.e("createUser t:" + t);
        }

    }
}
