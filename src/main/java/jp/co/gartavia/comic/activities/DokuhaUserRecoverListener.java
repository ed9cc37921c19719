/*
 * Parses the DokuhaUserRecover reply into an ExDokuhaUser bound to MainActivity.sCurrentActivity,
 * copying its id, mail address and login flag before save3 persists it. On success it sets the
 * static MainActivity.mRewardComplete and calls mRewardLoadCallBack, so waiting reward code learns
 * that the reward is complete. Any thrown error shows the failure toast and logs.
 */
package jp.co.gartavia.comic.activities;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONObject;

/**
 * Restores the user from the response, then marks the reward as complete.
 */
final class DokuhaUserRecoverListener implements Response.Listener<String> {
    @Override
    public final void onResponse(String response) {
        Logger2.d("onRewardCompleteChargeDokuha response:" + response);
        try {
            JSONObject jsonResponse = new JSONObject(response);
            ExDokuhaUser user = new ExDokuhaUser(MainActivity.sCurrentActivity);
            // getLong, getString and getInt throw on a missing key. In that case save3 is skipped
            // and the failure toast is shown.
            user.id = jsonResponse.getLong("dokuhaUserId");
            user.email = jsonResponse.getString("mailAddress");
            // Only the value 1 counts as logged in. Any other number gives false.
            user.exLogin = (jsonResponse.getInt("appLoginFlag") == 1);
            // The user is saved before the success toast and before the completion callback.
            user.save3();
            if (MainActivity.sCurrentActivity != null && MainActivity.sCurrentActivity.getResources() != null) {
                Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(),"無料チャージしました。", Toast.LENGTH_LONG).show();
            }
            // The flag is set before the callback, so the callback already sees the reward as
            // complete. With a null callback, only the flag is set.
            MainActivity.mRewardComplete = true;
            if(MainActivity.mRewardLoadCallBack != null) {
                MainActivity.mRewardLoadCallBack.onComplete();
            }
        } catch (Throwable t) {
            // Throwable is caught, so an exception from the callback after save3 also lands here.
            // The failure toast then shows even though the user was saved.
            if (MainActivity.sCurrentActivity.getApplicationContext() != null && MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(),R.string.dokuha_user_fail_to_check_point,
                        Toast.LENGTH_LONG).show();
            }
            Logger2.e("DokuhaUserRecover t:" + t);
        }
    }
}
