/*
 * Error callback for the exLogin2 request started by MissionVideoLoginListener. It logs the Volley
 * error at info level and leaves the stored flag unchanged.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class MissionVideoExLoginErrorListener implements Response.ErrorListener {
    final MissionVideoLoginListener parent;

    MissionVideoExLoginErrorListener(MissionVideoLoginListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger2.i("onCommand dokuha_user exLogin onErrorResponse:" + error);
    }
}
