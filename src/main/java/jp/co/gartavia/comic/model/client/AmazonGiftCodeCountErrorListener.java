/*
 * Passes a Volley failure unchanged to the ResultCallback2's onError, so the caller gets the
 * VolleyError itself, with any network response it carries; nothing is logged here.
 */
package jp.co.gartavia.comic.model.client;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class AmazonGiftCodeCountErrorListener implements Response.ErrorListener {

    final AmazonGiftCodeCallbacks owner;

    final AmazonGiftCodeCallbacks.ResultCallback2 callback;

    public AmazonGiftCodeCountErrorListener(AmazonGiftCodeCallbacks owner, AmazonGiftCodeCallbacks.ResultCallback2 callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError(error);
    }
}
