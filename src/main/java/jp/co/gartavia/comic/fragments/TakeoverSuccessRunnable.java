/*
 * Shows the takeover outcome on the UI thread. It shows the completed toast when success is true,
 * and otherwise the same failure message TakeoverFailureRunnable uses. Either toast is skipped if
 * the fragment's activity or its resources are gone.
 */
package jp.co.gartavia.comic.fragments;

import android.widget.Toast;

import jp.co.gartavia.comic.R;

final class TakeoverSuccessRunnable implements Runnable {

    /**
     * The flag exactly as received by TakeoverRequestCallback.onResult.
     */
    final boolean success;
    final TakeoverRequestCallback callback;

    TakeoverSuccessRunnable(TakeoverRequestCallback param1, boolean param2) {
        super();
        this.callback = param1;
        this.success = param2;
    }

    public void run() {
        if (this.success) {
            if (callback.dialogListener.listener.fragment.getActivity() != null && callback.dialogListener.listener.fragment.getActivity().getResources() != null) {

                Toast.makeText(callback.dialogListener.listener.fragment.getActivity(), R.string.takeover_completed, Toast.LENGTH_SHORT).show();
            }
        } else if (callback.dialogListener.listener.fragment.getActivity() != null && callback.dialogListener.listener.fragment.getActivity().getResources() != null) {

            Toast.makeText(callback.dialogListener.listener.fragment.getActivity(), R.string.failure_to_takeover, Toast.LENGTH_SHORT).show();
        }
    }

}
