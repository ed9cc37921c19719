/*
 * Volley error handler for the web reward point call. It records the failure at verbose log level
 * only.
 */
package jp.co.gartavia.comic.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.raltato.comic.util.Logger2;

final class WebRewardPointAddErrorListener implements Response.ErrorListener {
    /**
     * Holds no state, so one instance can serve any number of requests.
     */
    WebRewardPointAddErrorListener() {
    }

    /**
     * A failed reward call is only logged, so neither the reward day nor the count changes.
     */
    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Logger2.v("pointAdd dokuha_user onErrorResponse:" + volleyError);
    }
}
