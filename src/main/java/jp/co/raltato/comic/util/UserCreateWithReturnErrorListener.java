/*
 * Receives errors from the login2 request that UserCreateWithReturnListener starts, and only logs
 * them at debug level. The account ID saved before the request stays stored, and no reward is
 * granted.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class UserCreateWithReturnErrorListener implements Response.ErrorListener {

    final UserCreateWithReturnListener parent;

    /**
     * コンストラクタ。
     */
    UserCreateWithReturnErrorListener(UserCreateWithReturnListener parent) {
        this.parent = parent;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger2.d("onCommand dokuha_user login onErrorResponse:" + error);
    }
}
