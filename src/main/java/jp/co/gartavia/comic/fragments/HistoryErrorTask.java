/*
 * Runs on the UI thread after a history request fails. It shows a connection-error toast and
 * switches PointHistoryFragment to its empty state.
 */
package jp.co.gartavia.comic.fragments;

import android.widget.Toast;

import jp.co.gartavia.comic.R;

final class HistoryErrorTask implements Runnable {
    final HistoryErrorListener listener;

    HistoryErrorTask(HistoryErrorListener listener) {
        this.listener = listener;
    }

    @Override public void run() {
        if (listener.fragment.getActivity() != null && listener.fragment.getActivity().getResources() != null) {
            Toast.makeText(listener.fragment.getActivity(), R.string.error_connection, Toast.LENGTH_SHORT).show();
        }

        // State 2 hides the list and the progress bar and shows the empty view.
        listener.fragment.showState(2);
    }
}
