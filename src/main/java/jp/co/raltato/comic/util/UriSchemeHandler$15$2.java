package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Login errors from the dialog retry are only logged. Nothing is stored and no reward is granted.
 */
final class UriSchemeHandler$15$2 implements Response.ErrorListener {
    final UriSchemeHandler$15 outer;

    UriSchemeHandler$15$2(UriSchemeHandler$15 outer) {
        this.outer = outer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger2.i("onCommand dokuha_user login onErrorResponse:" + error);
    }
}
