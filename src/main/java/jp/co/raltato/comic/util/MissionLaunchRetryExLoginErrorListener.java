/*
 * Error callback for the exLogin2 request started by MissionLaunchRetryLoginListener. It logs the
 * Volley error at info level and changes no stored state.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class MissionLaunchRetryExLoginErrorListener implements Response.ErrorListener {
    final MissionLaunchRetryLoginListener parent;

    MissionLaunchRetryExLoginErrorListener(MissionLaunchRetryLoginListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger2.i("onCommand dokuha_user exLogin onErrorResponse:" + error);
    }
}
