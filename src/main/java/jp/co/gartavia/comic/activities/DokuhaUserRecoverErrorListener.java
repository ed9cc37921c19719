/*
 * Handles the Volley error side of the DokuhaUserRecover request. A failure touches no user,
 * reward or UI state.
 */
package jp.co.gartavia.comic.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.raltato.comic.util.Logger2;

final class DokuhaUserRecoverErrorListener implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        // A failed DokuhaUserRecover request is only logged.
        Logger2.e("DokuhaUserRecover volleyError:" + volleyError);
    }
}
