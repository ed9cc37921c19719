/*
 * Error callback for the retry login2 sent by MissionLaunchRetryLoginClickListener. It logs the
 * Volley error, so nothing is stored and no exLogin2 follows.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class MissionLaunchRetryLoginErrorListener implements Response.ErrorListener {
    final MissionLaunchRetryLoginClickListener parent;

    MissionLaunchRetryLoginErrorListener(MissionLaunchRetryLoginClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger2.i("onCommand dokuha_user login onErrorResponse:" + error);
    }
}
