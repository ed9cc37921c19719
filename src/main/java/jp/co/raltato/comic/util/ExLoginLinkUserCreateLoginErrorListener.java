/*
 * Error callback for the login2 request that ExLoginLinkUserCreateListener sends after saving the
 * account id. Ignoring the error means the user sees neither the success dialog nor a toast.
 */
package jp.co.raltato.comic.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Login errors end here with no message, no log and no stored change.
 */
final class ExLoginLinkUserCreateLoginErrorListener implements Response.ErrorListener {
    final ExLoginLinkUserCreateListener outer;

    ExLoginLinkUserCreateLoginErrorListener(ExLoginLinkUserCreateListener outer) {
        this.outer = outer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
