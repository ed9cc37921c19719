/*
 * Receives errors from the login2 request that DokuhaUserLoginTaskListener starts, and only logs
 * them at debug level. The account ID saved before the request therefore stays stored.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class UserCreateErrorListener implements Response.ErrorListener {

    final DokuhaUserLoginTaskListener parent;

    /**
     * コンストラクタ。
     */
    UserCreateErrorListener(DokuhaUserLoginTaskListener parent) {
        this.parent = parent;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger2.d("onCommand dokuha_user login onErrorResponse:" + error);
    }
}
