/*
 * Logs the failure of the Volley request tagged addPoint, with no retry and nothing shown to the
 * user.
 */
package jp.co.gartavia.comic.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.raltato.comic.util.Logger2;

final class MainActivity$11 implements Response.ErrorListener {
    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        Logger2.e("addPoint volleyError:" + volleyError);
    }
}
