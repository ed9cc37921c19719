/*
 * Shows a fixed confirm-or-cancel alert and reports the user's choice to the host activity through
 * NoMovementListener, which the host must implement because onAttach casts to it. The OK button
 * maps to onConfirm, while Cancel and the back key both map to onCancel, and touches outside the
 * dialog are ignored.
 */
package jp.co.gartavia.comic.fragments.amazongiftcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import jp.co.gartavia.comic.R;

public final class BillingNoMovementDialogFragment extends DialogFragment {

    private NoMovementListener listener;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement NoMovementListener, so
        // once attached the listener is set for every button and key handler below.
        listener = (NoMovementListener) activity;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.billing_nomovement_dialog_title)
                .setMessage(R.string.billing_nomovement_dialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        listener.onCancel();
                    }
                })
                .create();

        // Outside touches do nothing, so the only ways out are the two buttons and the back key,
        // each of which reports to the listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog,
                                 final int keyCode, final KeyEvent event) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Back is consumed on both key-down and key-up, but onCancel fires only on
                        // key-up, giving one call per press.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            listener.onCancel();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        return dialog;
    }

    public interface NoMovementListener {

        void onConfirm();

        void onCancel();
    }
}
