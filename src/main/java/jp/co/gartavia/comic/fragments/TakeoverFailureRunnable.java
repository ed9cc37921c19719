/*
 * Runs on the UI thread when the takeover request ends in onFailure, and shows the failure toast
 * if the fragment still has an activity with resources.
 */
package jp.co.gartavia.comic.fragments;

import android.widget.Toast;

import jp.co.gartavia.comic.R;

final class TakeoverFailureRunnable implements Runnable {

    final TakeoverRequestCallback callback;

    TakeoverFailureRunnable(TakeoverRequestCallback param1) {
        super();
        this.callback = param1;
    }

    public void run() {
        // The activity is reached through callback, then dialog listener, then click listener,
        // then fragment.
        if (this.callback.dialogListener.listener.fragment.getActivity() != null && this.callback.dialogListener.listener.fragment.getActivity().getResources() != null) {

            Toast.makeText(this.callback.dialogListener.listener.fragment.getActivity(), R.string.failure_to_takeover, Toast.LENGTH_SHORT).show();
        }
    }

}
