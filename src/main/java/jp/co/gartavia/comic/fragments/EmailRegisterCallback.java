/*
 * Receives the outcome of the email registration request started by SettingsFragment and moves it
 * to the UI thread. A server answer goes to EmailRegisterResultRunnable and a failure goes to
 * EmailRegisterFailureRunnable. Both are dropped when the fragment is no longer attached to an
 * activity.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;

import org.json.JSONObject;

import jp.co.gartavia.comic.model.UserAccount;

final class EmailRegisterCallback implements UserAccount.UserCallback {

    final SettingsFragment fragment;
    /**
     * Preference key of the email setting, which the runnables write back to after the request
     * ends.
     */
    final String key;

    EmailRegisterCallback(SettingsFragment param1, String param2) {
        super();
        this.fragment = param1;
        this.key = param2;
    }

    public void onResult(boolean success, JSONObject obj) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the runnable at once if already on the UI thread, and otherwise posts
        // it, so the toasts and preference edits always happen there.
        activity.runOnUiThread(new EmailRegisterResultRunnable(this, obj, success));
    }

    public void onFailure() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new EmailRegisterFailureRunnable(this));
    }

}
