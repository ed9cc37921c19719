/*
 * Error callback for the login2 made after account creation; it only logs, so the new account id
 * stays saved but no reward is granted.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class NewWaitChargeUserCreateLoginErrorListener implements Response.ErrorListener {
    final NewWaitChargeUserCreateListener parent;

    NewWaitChargeUserCreateLoginErrorListener(NewWaitChargeUserCreateListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger2.i("onCommand dokuha_user login onErrorResponse:" + error);
    }
}
