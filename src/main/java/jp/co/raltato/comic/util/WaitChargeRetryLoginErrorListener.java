/*
 * Paired with WaitChargeRetryLoginListener in the login2 call made by
 * WaitChargeRetryLoginClickListener, which it holds as outer; the error itself goes only to the
 * info log.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Login errors from the dialog retry are only logged. Nothing is stored and no reward is granted.
 */
final class WaitChargeRetryLoginErrorListener implements Response.ErrorListener {
    final WaitChargeRetryLoginClickListener outer;

    WaitChargeRetryLoginErrorListener(WaitChargeRetryLoginClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger2.i("onCommand dokuha_user login onErrorResponse:" + error);
    }
}
