/*
 * Presents a full-screen login reward popup on a transparent window, with a view button that hands
 * off to a caller-supplied listener and a close button. The LoginBonusManager singleton is fetched
 * in onCreate, so it is ready when onCreateView wires the buttons and, if isGrantedToday reports
 * true, calls recordGrant.
 */
package jp.co.gartavia.comic.fragments.amazongiftcode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.billing.dao.LoginBonusManager;

public final class LoginRewardDialogFragment extends DialogFragment {

    /**
     * Set by the caller before the view button can be tapped; it is invoked after the dialog is
     * dismissed and is not null-checked.
     */
    public View.OnClickListener confirmListener;
    private LoginBonusManager billingManager;
    private Activity activity = null;
    private View viewButton;
    private View closeButton;

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Writes a fixed key/value pair into the saved state before the superclass adds its own
        // entries, so the bundle always holds at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingManager = LoginBonusManager.getInstance(getActivity());
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_login_reward);
        // The transparent background plus MATCH_PARENT layout lets the content draw edge to edge
        // without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // This inflated view, not the content set in onCreateDialog, is what DialogFragment places
        // in the dialog, which is why the buttons are looked up and wired here.
        View layout = inflater.inflate(R.layout.fragment_login_reward, null);
        viewButton = layout.findViewById(R.id.btn_view);
        closeButton = layout.findViewById(R.id.btn_close);

        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
                confirmListener.onClick(v);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        // Runs each time the view is created, including when the fragment is recreated, so the
        // grant check is repeated on every recreation.
        if (billingManager.isGrantedToday()) {
            billingManager.recordGrant();
        }

        return layout;
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
