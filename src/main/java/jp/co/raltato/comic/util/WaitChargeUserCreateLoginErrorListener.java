/*
 * Error half of the login request made after account creation. The failure is only written to the
 * info log, so no preference changes and grantReward is never reached on this path.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Login errors after account creation are only logged. Nothing is stored and no reward is granted.
 */
final class WaitChargeUserCreateLoginErrorListener implements Response.ErrorListener {
    final WaitChargeUserCreateListener outer;

    WaitChargeUserCreateLoginErrorListener(WaitChargeUserCreateListener outer) {
        this.outer = outer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger2.i("onCommand dokuha_user login onErrorResponse:" + error);
    }
}
