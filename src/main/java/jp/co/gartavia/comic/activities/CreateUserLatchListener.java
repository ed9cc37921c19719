/*
 * Handles the reply to an account-creation request while another thread waits on a shared
 * CountDownLatch. It stores the returned account_id in StoreUser. It counts the latch down once
 * whether the id is empty, parsing fails or the id is saved.
 */
package jp.co.gartavia.comic.activities;

import android.widget.Toast;

import com.android.volley.Response;

import java.util.concurrent.CountDownLatch;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;

import org.json.JSONObject;

/**
 * Saves the account_id from the creation reply, then releases the latch.
 */
final class CreateUserLatchListener implements Response.Listener {
    final CountDownLatch latch;
    final MainActivity activity;

    CreateUserLatchListener(MainActivity activity, CountDownLatch countDownLatch) {
        this.activity = activity;
        this.latch = countDownLatch;
    }

    @Override
    public final void onResponse(Object obj) {
        // The listener is raw, so the reply arrives as an Object and is cast. A reply that is not
        // a String throws ClassCastException before the try, and the latch is not counted down on
        // that path.
        String response = (String) obj;
        try {
            StoreUser user = StoreUser.create(this.activity.getApplicationContext());
            String accountId = new JSONObject(response).getString("account_id");
            // Returning here skips the countDown below, so the latch is released before returning;
            // the saved-id path and the catch path reach the countDown below.
            if (accountId.equals("")) {
                if (this.activity.getApplicationContext() != null && this.activity.getApplicationContext().getResources() != null) {
                    Toast.makeText(this.activity.getApplicationContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                }
                this.latch.countDown();
                return;
            }
            user.accountId = accountId;
            user.save4();
        } catch (Throwable t) {
            // Unlike the empty-id case, a failure here falls through to the count-down after the
            // catch.
            if (this.activity.getApplicationContext() != null && this.activity.getApplicationContext().getResources() != null) {
                Toast.makeText(this.activity.getApplicationContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
            }
        }
        this.latch.countDown();
    }
}
