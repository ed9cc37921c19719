/*
 * Volley error handler for the StoreUserRecover request. It leaves mRewardComplete and the reward
 * callback untouched.
 */
package jp.co.gartavia.comic.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.raltato.comic.util.Logger2;

/**
 * A failed StoreUserRecover request is only logged. No toast is shown.
 */
final class StoreUserRecoverErrorListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Logger2.e("StoreUserRecover volleyError:" + volleyError);
    }
}
