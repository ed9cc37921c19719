package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Login errors end here with no message, no log and no stored change.
 */
final class UriSchemeHandler$11$2 implements Response.ErrorListener {
    final UriSchemeHandler$11 outer;

    UriSchemeHandler$11$2(UriSchemeHandler$11 outer) {
        this.outer = outer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
