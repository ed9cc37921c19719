/*
 * Runs on the UI thread after that follow-up history request fails, showing a connection-error
 * toast when the fragment's activity and resources exist and then leaving the progress state.
 */
package jp.co.gartavia.comic.fragments;

import android.widget.Toast;

import jp.co.gartavia.comic.R;

final class CreateUserErrorRunnable implements Runnable {

    final CreateUserErrorListener listener;

    CreateUserErrorRunnable(CreateUserErrorListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        PointHistoryFragment2 fragment = listener.createUserListener.fragment;
        if (fragment.getActivity() != null && fragment.getActivity().getResources() != null) {
            Toast.makeText(fragment.getActivity(), R.string.error_connection, Toast.LENGTH_SHORT).show();
        }
        // Runs whether or not the toast was shown, so the empty-message state (2) replaces the
        // spinner in both cases.
        fragment.setViewState(2);
    }
}
