/*
 * Applies the point balances from the addPoint2 reply that follows account creation to the stored
 * StoreUser. It parses eight balances and records the gain of current plus purchase points over
 * the stored total in mPendingPoints. It then saves everything with save4, counts a normal daily
 * reward in preferences, flags the reward complete for mRewardLoadCallBack and refreshes
 * mPointNumText. State is shared through MainActivity statics, so sCurrentActivity must be set
 * when the reply arrives.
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
 * Handles the addPoint2 response sent right after RewardCreateUserListener saves a newly created account.
 * It applies the same balance, daily-count and label rules as RewardAddPointListener.
 */
final class RewardCreateUserAddPointListener implements Response.Listener<String> {
    /**
     * The parent is only held; onResponse reads nothing from it.
     */
    final RewardCreateUserListener parent;

    RewardCreateUserAddPointListener(RewardCreateUserListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onResponse(String response) {
        try {
            // The stored user supplies the accountId check and the totalPoint baseline, and both
            // are read before the reply's values are applied.
            StoreUser storeUser = StoreUser.load(MainActivity.sCurrentActivity.getApplicationContext());
            JSONObject jsonObject = new JSONObject(response);
            // Every key read with getDouble is required. A missing key jumps to the failure toast
            // and nothing is stored.
            float currentPoint = (float)jsonObject.getDouble("currentPoint");
            float purchasePoint = (float)jsonObject.getDouble("purchasePoint");
            // Only current and purchase points form the sum. The six expiring and web values are
            // passed to setAllPoints unchanged.
            float point = currentPoint + purchasePoint;

            float expiringPoint = (float)jsonObject.getDouble("expiringPoint");
            float expiringPurchasePoint = (float)jsonObject.getDouble("expiringPurchasePoint");
            float webCurrentPoint = (float)jsonObject.getDouble("webCurrentPoint");
            float webPurchasePoint = (float)jsonObject.getDouble("webPurchasePoint");
            float webExpiringPoint = (float)jsonObject.getDouble("webExpiringPoint");
            float webExpiringPurchasePoint = (float)jsonObject.getDouble("webExpiringPurchasePoint");

            // An account saved with no id takes the else branch, where the parsed balances are
            // dropped without saving.
            if (!storeUser.accountId.equals("")) {
                // This uses the total stored before setAllPoints. For example, a server sum of 50
                // against a stored 0 gives 50.
                MainActivity.mPendingPoints = point - storeUser.totalPoint;
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date date = new Date(System.currentTimeMillis());
                Logger2.d("setUserData expiringPoint:" + expiringPoint + " expiringPurchasePoint:" + expiringPurchasePoint);
                // Balances are set before save4, so the stored copy holds the reply's values. The
                // label below reads totalPoint after both calls.
                storeUser.setAllPoints(currentPoint, purchasePoint, expiringPoint, expiringPurchasePoint, webCurrentPoint, webPurchasePoint, webExpiringPoint, webExpiringPurchasePoint);
                storeUser.save4();
                // Only the "normal" reward type records today's date and increments the stored
                // daily count by one.
                if(MainActivity.mRewardAdType.equals("normal")){
                    Preferences prefs = new Preferences(MainActivity.sCurrentActivity);
                    Date date2 = new Date();
                    // The date uses the device's default time zone, so the stored day follows the
                    // local clock.
                    String strDate = new SimpleDateFormat("yyyy-MM-dd").format(date2);
                    prefs.putString(R.string.pref_key_daily_reward_day, strDate);
                    // An unset count reads as 0, so the first normal reward stores 1 and the next
                    // stores 2.
                    int freeCharge = prefs.getInt(R.string.pref_key_daily_reward_count, 0) + 1;
                    prefs.putInt(R.string.pref_key_daily_reward_count, freeCharge);
                }
                // The flag is set before the callback is invoked.
                MainActivity.mRewardComplete = true;
                if(MainActivity.mRewardLoadCallBack != null) {
                    // The callback runs before the label is updated.
                    MainActivity.mRewardLoadCallBack.onComplete();
                }
                if (storeUser != null) {
                    float p = storeUser.totalPoint;
                    // Casting truncates toward zero, so 7.6 gives raw 7 and a fraction of 0.6,
                    // which takes the decimal branch.
                    int raw = (int)p;
                    // One decimal with grouping is used only when the fraction exceeds 0.01. For
                    // example, 2.5 shows "2.5" and 2.0 shows "2".
                    boolean isFloat = p - raw > 0.01f;
                    if (isFloat) {
                        // With one decimal and grouping, 1234.56 shows as 1,234.6 in a locale that
                        // uses those separators.
                        MainActivity.mPointNumText.setText(String.format("%,.1f", p));
                    } else {
                        // valueOf never groups, so 1500.0 shows as 1500 rather than 1,500.
                        MainActivity.mPointNumText.setText(String.valueOf(raw));
                    }
                }
            } else {
                //ユーザーアカウントIDが未設定の場合、ポイント数の取得に失敗
                if (MainActivity.sCurrentActivity.getApplicationContext() != null && MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                    // This path leaves mRewardComplete and the callback untouched.
                    Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(),R.string.dokuha_user_not_found,
                            Toast.LENGTH_LONG).show();
                }
            }
        } catch (Throwable t) {
            // Unlike RewardAddPointListener, a failure here shows a toast but is not logged.
            if (MainActivity.sCurrentActivity.getApplicationContext() != null && MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(),R.string.dokuha_user_fail_to_check_point,
                        Toast.LENGTH_LONG).show();
            }
        }

    }
}
