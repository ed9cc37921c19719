/*
 * Receives errors from the exLogin2 request that UserLoginListener starts, and only logs them at
 * debug level, so the stored login flag keeps its previous value.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class LoginFlagErrorListener implements Response.ErrorListener {

    final UserLoginListener parent;

    /**
     * コンストラクタ。
     */
    LoginFlagErrorListener(UserLoginListener parent) {
        this.parent = parent;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger2.d("onCommand dokuha_user exLogin onErrorResponse:" + error);
    }
}
