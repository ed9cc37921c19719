/*
 * Receives the raw point-history response, logs it, and posts HistoryParseTask to the activity's
 * UI thread for parsing and display.
 */
package jp.co.gartavia.comic.fragments;

import com.android.volley.Response;

import jp.co.raltato.comic.util.Logger2;

final class HistoryResponseListener implements Response.Listener {
    final PointHistoryFragment fragment;

    HistoryResponseListener(PointHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onResponse(Object response) {
        // A response that is not a String would throw ClassCastException here.
        final String json = (String) response;

        Logger2.v(json);

        // When the fragment is detached, the response is dropped unparsed.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new HistoryParseTask(this, json));
        }
    }

}
