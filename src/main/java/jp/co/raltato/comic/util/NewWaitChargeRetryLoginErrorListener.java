/*
 * Error callback for the dialog-retry login2; it only logs, so no user data is stored, no
 * preferences are written and no reward is granted.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class NewWaitChargeRetryLoginErrorListener implements Response.ErrorListener {
    final NewWaitChargeRetryLoginClickListener parent;

    NewWaitChargeRetryLoginErrorListener(NewWaitChargeRetryLoginClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger2.i("onCommand dokuha_user login onErrorResponse:" + error);
    }
}
