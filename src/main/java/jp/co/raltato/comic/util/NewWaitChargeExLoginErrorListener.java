/*
 * Error callback for the exLogin2 request that NewWaitChargeLoginListener starts on the
 * wait-charge reward path. It logs at info level and grants or changes nothing.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error path of exLogin2. It only logs, so the stored exLogin flag keeps its previous value.
 */
final class NewWaitChargeExLoginErrorListener implements Response.ErrorListener {
    final NewWaitChargeLoginListener outer;

    NewWaitChargeExLoginErrorListener(NewWaitChargeLoginListener outer) {
        this.outer = outer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger2.i("onCommand dokuha_user exLogin onErrorResponse:" + error);
    }
}
