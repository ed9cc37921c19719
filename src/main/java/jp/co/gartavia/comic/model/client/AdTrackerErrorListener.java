/*
 * Volley error listener for tracking requests that writes the failure and its message to the
 * warning log and reports nothing further to any caller.
 */
package jp.co.gartavia.comic.model.client;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.raltato.comic.util.Logger2;

public final class AdTrackerErrorListener implements Response.ErrorListener {

    final AdTracker tracker;

    public AdTrackerErrorListener(AdTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger2.w("+ onErrorResponse(VolleyError)");
        Logger2.w("  " + error.getMessage());
    } // end of onErrorResponse

}
