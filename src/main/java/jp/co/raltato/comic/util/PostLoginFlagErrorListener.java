/*
 * Receives errors from the exLogin2 request that UserLoginWithReturnResponseListener starts, and
 * only logs them at debug level, without touching any stored user data.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PostLoginFlagErrorListener implements Response.ErrorListener {

    final UserLoginWithReturnResponseListener parent;

    /**
     * コンストラクタ。
     */
    PostLoginFlagErrorListener(UserLoginWithReturnResponseListener parent) {
        this.parent = parent;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger2.d("onCommand dokuha_user exLogin onErrorResponse:" + error);
    }
}
