/*
 * Forwards a failed point-history request for PointHistoryFragment2 to HistoryErrorRunnable on the
 * UI thread. The VolleyError itself is not passed on, so the runnable sees only that an error
 * happened.
 */
package jp.co.gartavia.comic.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error callback for the direct history request. It moves to the UI thread only while the fragment
 * still has an activity; otherwise the error is dropped.
 */
final class StoreHistoryErrorListener implements Response.ErrorListener {

    final PointHistoryFragment2 fragment;

    StoreHistoryErrorListener(PointHistoryFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onErrorResponse(final VolleyError volleyError) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new HistoryErrorRunnable(this));
        }
    }
}
