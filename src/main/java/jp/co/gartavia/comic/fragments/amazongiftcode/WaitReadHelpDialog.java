/*
 * Shows a static help popup from fragment_wait_read_help_dialog, with no title bar and no
 * dismissal on outside taps. The close button runs closeClickListener, and the dialog never calls
 * dismiss() itself, so closing depends on that listener.
 */
package jp.co.gartavia.comic.fragments.amazongiftcode;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import jp.co.gartavia.comic.R;

public final class WaitReadHelpDialog extends DialogFragment {

    private View closeButton;
    public WaitReadHelpDialog() {
    }

    /**
     * Read once in onCreateView, so it must be assigned before the view is created; a later
     * assignment does not reach the button.
     */
    public View.OnClickListener closeClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.back_push_view_box);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wait_read_help_dialog, null);

        closeButton = rootView.findViewById(R.id.dialog_close);
        // A null listener leaves the button doing nothing when tapped.
        closeButton.setOnClickListener(closeClickListener);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
