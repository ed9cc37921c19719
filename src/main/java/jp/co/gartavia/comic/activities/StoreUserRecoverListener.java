/*
 * Parses a point summary of eight numeric fields and stores them on the saved StoreUser. When an
 * account id exists, it also marks the reward finished through MainActivity's static
 * mRewardComplete flag and mRewardLoadCallBack. Success, a missing account and a failure each end
 * with their own toast, all drawn through the static sCurrentActivity.
 */
package jp.co.gartavia.comic.activities;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONObject;

/**
 * Handles the point fetch after a reward. Unlike RewardAddPointListener, it computes no pending points,
 * counts no daily reward and leaves the point label untouched.
 */
final class StoreUserRecoverListener implements Response.Listener<String> {

    @Override
    public final void onResponse(String response) {
        try {
            // The user is loaded with the activity itself as context, not the application context.
            StoreUser storeUser = StoreUser.load(MainActivity.sCurrentActivity);
            JSONObject jsonObject = new JSONObject(response);
            // Each value is read as a double and narrowed to float, so 1234.5 is kept exactly but
            // digits beyond about seven significant places are lost.
            float currentPoint = (float)jsonObject.getDouble("currentPoint");
            float purchasePoint = (float)jsonObject.getDouble("purchasePoint");

            float expiringPoint = (float)jsonObject.getDouble("expiringPoint");
            float expiringPurchasePoint = (float)jsonObject.getDouble("expiringPurchasePoint");
            float webCurrentPoint = (float)jsonObject.getDouble("webCurrentPoint");
            float webPurchasePoint = (float)jsonObject.getDouble("webPurchasePoint");
            float webExpiringPoint = (float)jsonObject.getDouble("webExpiringPoint");
            float webExpiringPurchasePoint = (float)jsonObject.getDouble("webExpiringPurchasePoint");

            // Only the two main values are logged here. The expiring ones are logged inside the
            // account branch.
            Logger2.d("point:" + currentPoint + " pPoint:" + purchasePoint);
            // With no account id, nothing is stored, the not-found toast is shown and the method
            // returns without completing the reward.
            if (!storeUser.accountId.equals("")) {
                Logger2.d("setUserData expiringPoint:" + expiringPoint + " expiringPurchasePoint:" + expiringPurchasePoint);
                // All eight values are written together, and save4 runs only after every key has
                // parsed.
                storeUser.setAllPoints(currentPoint, purchasePoint, expiringPoint, expiringPurchasePoint, webCurrentPoint, webPurchasePoint, webExpiringPoint, webExpiringPurchasePoint);
                storeUser.save4();
                if (MainActivity.sCurrentActivity != null && MainActivity.sCurrentActivity.getResources() != null) {
                    Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(),"無料チャージしました。", Toast.LENGTH_LONG).show();
                }
                // mRewardComplete and the callback follow the success toast. They happen only on
                // this branch.
                MainActivity.mRewardComplete = true;
                // The callback is optional. It runs only when one is registered, and by then
                // mRewardComplete is already true, so the callback sees the finished state.
                if(MainActivity.mRewardLoadCallBack != null) {
                    MainActivity.mRewardLoadCallBack.onComplete();
                }
            } else {
                // This toast uses the activity itself as context, while the other toasts use the
                // application context.
                if (MainActivity.sCurrentActivity != null && MainActivity.sCurrentActivity.getResources() != null) {
                    Toast.makeText(MainActivity.sCurrentActivity,R.string.dokuha_user_not_found,
                            Toast.LENGTH_LONG).show();
                }
                Logger2.e("getPoint storeUserId.equals(StoreUser.NO_USER_ID)");
                return;
            }


        } catch (Throwable t) {
            // A missing key, a failing load or a failing save4 all end here with the
            // fail_to_check_point toast, and mRewardComplete keeps its previous value.
            if (MainActivity.sCurrentActivity.getApplicationContext() != null && MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(),R.string.dokuha_user_fail_to_check_point,
                        Toast.LENGTH_LONG).show();
            }
            Logger2.e("addPoint t:" + t);
        }

    }
}
