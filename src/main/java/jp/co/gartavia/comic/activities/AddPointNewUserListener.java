/*
 * Handles the point-balance reply that follows account creation: it reloads the stored user,
 * parses eight point fields, saves them and shows any gain. The stored user must already carry the
 * account id, which AddPointCreateUserListener saves before sending the request. The gain toast
 * uses MainActivity.sCurrentActivity and the label is the static MainActivity.mPointNumText, so an
 * activity must be current when the reply arrives.
 */
package jp.co.gartavia.comic.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONObject;

final class AddPointNewUserListener implements Response.Listener {
    final AddPointCreateUserListener parent;

    AddPointNewUserListener(AddPointCreateUserListener parent) {
        this.parent = parent;
    }

    /**
     * Handles the point-balance reply for a stored account by saving all eight point values,
     * toasting any gain and refreshing the point label.
     */
    @Override
    public final void onResponse(Object obj) {
        // The cast sits outside the try, so a non-String response throws out of onResponse without
        // the check-failed toast.
        String response = (String) obj;
        try {
            int i;
            String format2;
            // Loaded before parsing, so user.totalPoint still holds the total from the previous
            // save when the gain is computed.
            StoreUser user = StoreUser.load(MainActivity.sCurrentActivity.getApplicationContext());
            JSONObject responces = new JSONObject(response);
            // Every key is read with getDouble, so a missing or non-numeric field throws into the
            // catch and shows the check-failed toast before anything is saved.
            float currentPoint = (float) responces.getDouble("currentPoint");
            float purchasePoint = (float) responces.getDouble("purchasePoint");
            // Example: currentPoint 30 and purchasePoint 120 give 150, the value compared with the
            // saved total to find the gain.
            float totalPoint = purchasePoint + currentPoint;
            float expiringPoint = (float) responces.getDouble("expiringPoint");
            float expiringPurchasePoint = (float) responces.getDouble("expiringPurchasePoint");
            float webCurrentPoint = (float) responces.getDouble("webCurrentPoint");
            float webPurchasePoint = (float) responces.getDouble("webPurchasePoint");
            float webExpiringPoint = (float) responces.getDouble("webExpiringPoint");
            float webExpiringPurchasePoint = (float) responces.getDouble("webExpiringPurchasePoint");
            // An empty accountId means no stored account; only a toast is shown and the point
            // label keeps its old value.
            if (user.accountId.equals("") && MainActivity.sCurrentActivity.getApplicationContext() != null) {
                // Reached only with a non-null context; an empty id with a null context falls into
                // the empty branch below and returns without any message.
                if (MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                    Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                }
            } else if (user.accountId.equals("")) {
            } else {
                // The gain is taken against the previously saved total, so it must stay above
                // setAllPoints. Example: saved 100 and new 150 give a gain of 50.
                float point = totalPoint - user.totalPoint;
                SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date calendar = new Date(System.currentTimeMillis());
                Logger2.v("setUserData expiringPoint:" + expiringPoint + " expiringPurchasePoint:" + expiringPurchasePoint);
                user.setAllPoints(currentPoint, purchasePoint, expiringPoint, expiringPurchasePoint, webCurrentPoint, webPurchasePoint, webExpiringPoint, webExpiringPurchasePoint);
                // Saved before any toast, so a failure while inflating the toast view still leaves
                // the new points stored.
                user.save4();
                String message = null;
                // Only a positive gain produces a toast; zero or a drop just refreshes the label.
                if (point > 0.0f) {
                    i = (int) point;
                    // A fractional part above 0.01 keeps one decimal, so 12.5 shows "12.5".
                    // Otherwise only the integer part is shown, so 12.004 shows "12".
                    if (point - ((float) i) > 0.01f) {
                        // %,.1f follows the default locale, so the grouping and decimal marks
                        // depend on the device settings.
                        format2 = String.format("%,.1f", new Object[]{Float.valueOf(point)});
                        message = format2 + "ポイントが付与されました";
                    } else {
                        message = String.valueOf(i) + "ポイントが付与されました";
                    }
                    if (MainActivity.sCurrentActivity.getApplicationContext() != null && MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                        // Inflating through the activity rather than the application context gives
                        // the custom layout the activity's theme.
                        View view = LayoutInflater.from(MainActivity.sCurrentActivity).inflate(R.layout.custom_toast, null);
                        ((TextView) view.findViewById(R.id.message)).setText(message);
                        Toast toast = new Toast(MainActivity.sCurrentActivity.getApplicationContext());
                        toast.setView(view);
                        toast.setDuration(1);
                        // Gravity 81 is BOTTOM (80) combined with CENTER_HORIZONTAL (1), lifted
                        // 120 px from the bottom. Duration 1 is LENGTH_LONG.
                        toast.setGravity(81, 0, 120);
                        toast.show();
                    }
                }
                if (user != null) {
                    // Replaces the parsed sum with the total that setAllPoints stored, so the
                    // label reflects the saved user.
                    totalPoint = user.totalPoint;
                    i = (int) totalPoint;
                    // Same rounding rule as the toast. For example, 1234.5 shows "1,234.5", while
                    // 1234.0 shows "1234" because the integer branch adds no grouping.
                    if (totalPoint - ((float) i) > 0.01f) {
                        MainActivity.mPointNumText.setText(String.format("%,.1f", new Object[]{Float.valueOf(totalPoint)}));
                        return;
                    } else {
                        MainActivity.mPointNumText.setText(String.valueOf(i));
                        return;
                    }
                }
                return;
            }
        } catch (Throwable t) {
            // Also catches failures from setAllPoints, save4 and the toast, so the check-failed
            // toast can appear after the points were already saved.
            Logger2.e("addPoint t:" + t);
            if (MainActivity.sCurrentActivity.getApplicationContext() != null && MainActivity.sCurrentActivity.getApplicationContext().getResources() != null) {
                Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
            }
        }
    }
}
