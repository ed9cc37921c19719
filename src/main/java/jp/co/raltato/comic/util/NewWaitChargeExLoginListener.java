/*
 * Success callback for the exLogin2 request from NewWaitChargeLoginListener. It reaches the
 * activity through the outer listener's handler, loads the stored ExDokuhaUser, replaces only
 * exLogin and saves with save3. The outer listener does not wait for this reply, so grantReward
 * may already have run when the flag changes.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;

import jp.co.gartavia.comic.model.ExDokuhaUser;

import org.json.JSONObject;

/**
 * Handles the exLogin2 reply by writing app_login_flag onto the stored ExDokuhaUser. A missing
 * flag or an unparsable reply throws before anything is set.
 */
final class NewWaitChargeExLoginListener implements Response.Listener<String> {
    final NewWaitChargeLoginListener outer;

    NewWaitChargeExLoginListener(NewWaitChargeLoginListener outer) {
        this.outer = outer;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject o = new JSONObject(response);
            // Only the value 1 counts as logged in. 0 or any other number stores false.
            boolean exLoginFlag = (o.getInt("app_login_flag") == 1);
            ExDokuhaUser exDokuhaUser = ExDokuhaUser.load(outer.handler.activity);
            exDokuhaUser.exLogin = exLoginFlag;
            exDokuhaUser.save3();
        } catch (Throwable t) {
            // Failures return with no log.
            return;
        }
    }
}
