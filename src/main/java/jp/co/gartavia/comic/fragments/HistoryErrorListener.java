/*
 * Receives a failed point-history request and hands the error display to HistoryErrorTask on the
 * UI thread.
 */
package jp.co.gartavia.comic.fragments;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class HistoryErrorListener implements Response.ErrorListener {
    final PointHistoryFragment fragment;

    HistoryErrorListener(PointHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onErrorResponse(VolleyError error) {
        // A fragment with no activity is detached, so the error is dropped without any display.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new HistoryErrorTask(this));
        }
    }

}
