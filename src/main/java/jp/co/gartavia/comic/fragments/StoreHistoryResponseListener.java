/*
 * Receives the point-history body for PointHistoryFragment2, logs it in full, and passes it
 * together with this listener to HistoryParseRunnable on the UI thread.
 */
package jp.co.gartavia.comic.fragments;

import com.android.volley.Response;

import jp.co.raltato.comic.util.Logger2;

/**
 * Success callback for the history request. Parsing and the list update are handed to the UI
 * thread, and skipped when the fragment is detached.
 */
final class StoreHistoryResponseListener implements Response.Listener<String> {

    final PointHistoryFragment2 fragment;

    StoreHistoryResponseListener(PointHistoryFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(final String body) {
        Logger2.d(body);
        if (fragment.getActivity() != null) {
            // The body is passed on as received; parsing happens only inside the runnable.
            fragment.getActivity().runOnUiThread(new HistoryParseRunnable(this, body));
        }
    }
}
