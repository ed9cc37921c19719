/*
 * Receives Volley errors from the point request that AddPointCreateUserListener sends after saving
 * a new account id, and writes each one to the error log.
 */
package jp.co.gartavia.comic.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.raltato.comic.util.Logger2;

final class AddPointNewUserErrorListener implements Response.ErrorListener {
    final AddPointCreateUserListener parent;

    AddPointNewUserErrorListener(AddPointCreateUserListener parent) {
        this.parent = parent;
    }

    /**
     * A failed balance request is only logged; the user sees no toast and the label keeps its old
     * value.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger2.e("addPoint volleyError:" + error);
    }
}
