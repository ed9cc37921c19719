/*
 * Receives the outcome of the takeover check and moves it to the UI thread. A server answer,
 * successful or not, goes to TakeoverSuccessRunnable with its flag, and onFailure goes to
 * TakeoverFailureRunnable. The result JSON is not used. Both paths are dropped when the fragment
 * has no activity.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;

import org.json.JSONObject;

import jp.co.gartavia.comic.model.UserAccount;

final class TakeoverRequestCallback implements UserAccount.UserCallback {

    final TakeoverDialogClickListener dialogListener;

    TakeoverRequestCallback(TakeoverDialogClickListener param1) {
        super();
        this.dialogListener = param1;
    }

    @Override
    public void onResult(boolean success, JSONObject result) {
        Activity activity = dialogListener.listener.fragment.getActivity();
        if (activity != null) {
            // Only the success flag is forwarded; the JSON result is discarded here.
            activity.runOnUiThread(new TakeoverSuccessRunnable(this, success));
        }
    }

    @Override
    public void onFailure() {
        Activity activity = dialogListener.listener.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new TakeoverFailureRunnable(this));
        }
    }

}
