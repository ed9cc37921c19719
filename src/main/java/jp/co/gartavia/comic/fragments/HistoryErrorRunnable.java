/*
 * Runs on the UI thread when a history request started directly by the fragment fails, showing a
 * connection-error toast if an activity with resources exists and then switching to the
 * empty-message state.
 */
package jp.co.gartavia.comic.fragments;

import android.widget.Toast;

import jp.co.gartavia.comic.R;

final class HistoryErrorRunnable implements Runnable {

    final StoreHistoryErrorListener listener;

    HistoryErrorRunnable(StoreHistoryErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener.fragment.getActivity() != null && listener.fragment.getActivity().getResources() != null) {
            Toast.makeText(listener.fragment.getActivity(), R.string.error_connection, Toast.LENGTH_SHORT).show();
        }
        listener.fragment.setViewState(2);
    }
}
