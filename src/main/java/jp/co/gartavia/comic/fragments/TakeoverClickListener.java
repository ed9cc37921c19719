/*
 * Opens the account takeover dialog when its preference is tapped. The dialog uses a custom layout
 * with user id, password and email fields, plus OK and Cancel buttons. After show(), the OK
 * button's click handler is replaced with TakeoverDialogClickListener. That listener gets the
 * three fields and the dialog, so it can check the input and dismiss the dialog only once all
 * fields are filled.
 */
package jp.co.gartavia.comic.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

final class TakeoverClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    TakeoverClickListener(SettingsFragment param1) {
        super();
        this.fragment = param1;
    }

    @Override
    @SuppressLint("InflateParams")
    public boolean onPreferenceClick(Preference pref) {
        Logger2.v("+ onPreferenceClick(Preference)");

        final LayoutInflater inflater = LayoutInflater.from(this.fragment.getActivity());
        View view = inflater.inflate(R.layout.dialog_user_swap, null);

        final TextView userIdView = (TextView) view.findViewById(R.id.text_user_id);
        final TextView passwordView = (TextView) view.findViewById(R.id.text_user_password);
        final TextView emailView = (TextView) view.findViewById(R.id.text_user_email);

        // Null listeners let Cancel dismiss the dialog normally. OK is overridden below.
        final AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity())
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        dialog.setOwnerActivity(fragment.getActivity());
        dialog.show();

        // getButton returns a button only after show() has built the dialog's views, hence this
        // order. A listener set directly on the button also stops OK from dismissing the dialog on
        // its own.
        Button button =
                dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        button.setOnClickListener(new TakeoverDialogClickListener(this, userIdView, passwordView, emailView, dialog));

        // Returning true marks the click as consumed.
        return true;
    }

}
