/*
 * Parses the point balances returned by the addPoint request and applies them to the locally
 * stored StoreUser. It reads eight values and computes mPendingPoints as the gain of current plus
 * purchase points over the stored total. It then saves all balances with save4, counts a daily
 * reward for the normal ad type, marks the reward complete for mRewardLoadCallBack and writes the
 * total into the static mPointNumText label. All state is reached through MainActivity statics, so
 * sCurrentActivity must be set.
 */
package jp.co.gartavia.comic.activities;

import android.widget.Toast;

import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

import org.json.JSONObject;

/**
 * Handles the addPoint response. It stores the server balances, counts the daily reward, and
 * refreshes the point label.
 */
final class RewardAddPointListener implements Response.Listener<String> {

    @Override
    public final void onResponse(String response) {
        try {
            // storeUser is read before parsing, and its totalPoint is the baseline for the
            // pending-points gain below.
            StoreUser storeUser = StoreUser.load(MainActivity.sCurrentActivity.getApplicationContext());
            JSONObject jsonObject = new JSONObject(response);
            // getDouble throws when a key is missing, so all eight keys are required. One missing
            // key skips the whole update and shows the failure toast.
            float currentPoint = (float)jsonObject.getDouble("currentPoint");
            float purchasePoint = (float)jsonObject.getDouble("purchasePoint");
            // Only current and purchase points make up this sum. The expiring and web values are
            // stored but never added.
            float point = currentPoint + purchasePoint;

            float expiringPoint = (float)jsonObject.getDouble("expiringPoint");
            float expiringPurchasePoint = (float)jsonObject.getDouble("expiringPurchasePoint");
            float webCurrentPoint = (float)jsonObject.getDouble("webCurrentPoint");
            float webPurchasePoint = (float)jsonObject.getDouble("webPurchasePoint");
            float webExpiringPoint = (float)jsonObject.getDouble("webExpiringPoint");
            float webExpiringPurchasePoint = (float)jsonObject.getDouble("webExpiringPurchasePoint");

            // With no account id the parsed values are discarded: nothing is saved, no reward is
            // counted and the label is unchanged.
            if (!storeUser.accountId.equals("")) {
                // totalPoint is read before setAllPoints runs, so this is the gain against the
                // previously stored total. For example, 120 + 30 from the server against a stored
                // 140 gives 10.
                MainActivity.mPendingPoints = point - storeUser.totalPoint;
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date date = new Date(System.currentTimeMillis());
                Logger2.d("setUserData expiringPoint:" + expiringPoint + " expiringPurchasePoint:" + expiringPurchasePoint);
                // setAllPoints is applied before save4, so the save includes the new balances. The
                // label below reads totalPoint after both calls.
                storeUser.setAllPoints(currentPoint, purchasePoint, expiringPoint, expiringPurchasePoint, webCurrentPoint, webPurchasePoint, webExpiringPoint, webExpiringPurchasePoint);
                storeUser.save4();
                // Only the "normal" reward type touches the daily counter. The day is overwritten
                // with today, and the count is only ever incremented here, for example from 2 to
                // 3.
                if(MainActivity.mRewardAdType.equals("normal")){
                    Preferences prefs = new Preferences(MainActivity.sCurrentActivity);
                    Date date2 = new Date();
                    // The day is formatted in the device's default locale and time zone, so the
                    // stored day follows the device clock.
                    String strDate = new SimpleDateFormat("yyyy-MM-dd").format(date2);
                    prefs.putString(R.string.pref_key_daily_reward_day, strDate);
                    // The count falls back to 0 when it is unset, so the first normal reward
                    // stores 1.
                    int freeCharge = prefs.getInt(R.string.pref_key_daily_reward_count, 0) + 1;
                    prefs.putInt(R.string.pref_key_daily_reward_count, freeCharge);
                }
                // The flag is set before the callback runs, so the callback already sees the
                // reward as complete.
                MainActivity.mRewardComplete = true;
                if(MainActivity.mRewardLoadCallBack != null) {
                    // The callback is invoked after save4 and before the label update.
                    MainActivity.mRewardLoadCallBack.onComplete();
                }
                if (storeUser != null) {
                    float p = storeUser.totalPoint;
                    // The cast truncates toward zero, so 12.7 gives raw 12 and a fraction of 0.7.
                    int raw = (int)p;
                    // A fraction above 0.01 is shown with one decimal and grouping, so 1234.5
                    // becomes "1,234.5". Anything smaller shows the truncated integer without
                    // grouping, so 1234.004 becomes "1234".
                    boolean isFloat = p - raw > 0.01f;
                    if (isFloat) {
                        // The %,.1f pattern rounds to one decimal and groups digits by the default
                        // locale, so 1234.56 shows as 1,234.6.
                        MainActivity.mPointNumText.setText(String.format("%,.1f", p));
                    } else {
                        // String.valueOf(raw) never adds grouping, so 12345.0 shows as 12345.
                        MainActivity.mPointNumText.setText(String.valueOf(raw));
                    }
                }
            } else {
                //ユーザーアカウントIDが未設定の場合、ポイント数の取得に失敗
                if (MainActivity.sCurrentActivity.getApplicationContext() != null && MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                    // This branch leaves mRewardComplete untouched and never calls
                    // mRewardLoadCallBack.
                    Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(),R.string.dokuha_user_not_found,
                            Toast.LENGTH_LONG).show();
                }
            }
        } catch (Throwable t) {
            // Catching Throwable also covers exceptions thrown by the callback or the label
            // update, not just parse errors.
            if (MainActivity.sCurrentActivity.getApplicationContext() != null && MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(),R.string.dokuha_user_fail_to_check_point,
                        Toast.LENGTH_LONG).show();
            }
            Logger2.e("addPoint t:" + t);
        }

    }
}
