/*
 * Handles OK in the takeover dialog. When user id, password and email are all non-empty, it reads
 * the local account and starts a user existence check. The check gets a TakeoverListener carrying
 * the entered values and a TakeoverRequestCallback for the answer. The dialog closes at once
 * without waiting. If any field is empty, a warning toast appears and the dialog stays open.
 */
package jp.co.gartavia.comic.fragments;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.TakeoverListener;
import jp.co.gartavia.comic.model.UserAccount;

final class TakeoverDialogClickListener implements View.OnClickListener {

    final TextView userIdView;
    final TextView passwordView;
    final TextView emailView;
    final AlertDialog dialog;
    /**
     * The fragment is reached through listener.fragment, and the callback and runnables follow
     * this same chain to the activity.
     */
    final TakeoverClickListener listener;

    TakeoverDialogClickListener(TakeoverClickListener param1, TextView param2, TextView param3, TextView param4, AlertDialog param5) {
        super();
        this.listener = param1;
        this.userIdView = param2;
        this.passwordView = param3;
        this.emailView = param4;
        this.dialog = param5;
    }

    public void onClick(View view) {
        // All three fields must be non-empty. For example, id "abc", an empty password and email
        // "x" fails and only shows the warning.
        if (!TextUtils.isEmpty(this.userIdView.getText()) && !TextUtils.isEmpty(this.passwordView.getText()) && !TextUtils.isEmpty(this.emailView.getText())) {
            final UserAccount.LocalUserStorage userStorage = new UserAccount.LocalUserStorage(listener.fragment.getActivity());
            final UserAccount user = userStorage.getUser();
            String userId = this.userIdView.getText().toString();
            String password = this.passwordView.getText().toString();
            String emial = this.emailView.getText().toString();

            final TakeoverRequestCallback callback = new TakeoverRequestCallback(this);
            final TakeoverListener listener = new TakeoverListener(user, callback, userId, password, emial);
            // Asynchronous; the outcome arrives later through TakeoverRequestCallback.
            user.confirmUserExists(listener);

            dialog.dismiss();
        } else if (listener.fragment.getActivity() != null && listener.fragment.getActivity().getResources() != null) {

            Toast.makeText(listener.fragment.getActivity(), R.string.warn_input_info, Toast.LENGTH_SHORT).show();
        }
    }

}
