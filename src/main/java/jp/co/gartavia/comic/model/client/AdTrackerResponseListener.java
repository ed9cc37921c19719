/*
 * Volley success listener for tracking requests that logs the raw response body at verbose level
 * and does not parse it.
 */
package jp.co.gartavia.comic.model.client;

import com.android.volley.Response;

import jp.co.raltato.comic.util.Logger2;

public final class AdTrackerResponseListener implements Response.Listener<String> {

    final AdTracker tracker;

    public AdTrackerResponseListener(AdTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onResponse(String response) {
        Logger2.v("+ onResponse(" + response + ")");
    }

}
