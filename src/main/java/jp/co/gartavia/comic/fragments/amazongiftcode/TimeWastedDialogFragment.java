/*
 * Asks the user to spend a held item once the viewing time has run out, showing how many remain
 * and leaving the screen if they decline. The TicketDao comes from the application's BillingHost
 * in onCreate; onCreateDialog and every onResume request the remaining count through itemCallback.
 * The OK button either calls consume with callback or, when isAvailable is false, opens the host's
 * activity class. A successful consume dismisses the dialog and tells the host through
 * TimeWastedListener, while Cancel, back, or a failed count lookup finish the activity.
 */
package jp.co.gartavia.comic.fragments.amazongiftcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.VolleyError;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.billing.dao.BillingSender;
import jp.co.gartavia.comic.billing.dao.TicketDao;
import jp.co.raltato.comic.util.Logger2;

/**
 * 表示時間経過の確認ダイアログ
 */
public final class TimeWastedDialogFragment extends DialogFragment {

    /**
     * Null when the host activity does not implement TimeWastedListener, so it is checked before
     * use.
     */
    TimeWastedListener listener;
    View confirmButton;
    private View dialogView;
    private BillingHost app;
    private TicketDao billingManager;
    /**
     * onResult writes the count into text_remain whether or not succeeded is true; onError shows a
     * toast and finishes the whole activity, so the screen closes when the count cannot be
     * checked.
     */
    private BillingSender.Callback<Integer> itemCallback = new BillingSender.Callback<Integer>() {
        @Override
        public void onResult(boolean succeeded, Integer count) {
            final Activity activity = getActivity();
            // A null activity means the fragment is no longer attached, so the view is left alone.
            if (activity != null) {
                TextView textRemain = (TextView) dialogView.findViewById(R.id.text_remain);
                String text = activity.getString(R.string.billing_item_remain, count);
                textRemain.setText(text);
            }
        }

        @Override
        public void onError(final VolleyError error) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (activity != null && activity.getResources() != null) {
                Toast.makeText(activity, R.string.billing_fail_to_check_item, Toast.LENGTH_LONG)
                        .show();
            }
            activity.finish();
        }
    };

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TimeWastedListener) {
            this.listener = (TimeWastedListener) activity;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the application object to be a BillingHost; otherwise this cast throws.
        this.app = (BillingHost) getActivity().getApplication();
        this.billingManager = this.app.getPurchaseManager();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_time_wasted, null);
        // dialogView must exist before checkItem, since itemCallback writes into it when the count
        // arrives.
        checkItem();

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.billing_timewasted_dialog_title)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        getActivity().finish();
                    }
                })
                .create();
        // show is called here because AlertDialog creates its buttons only once shown; getButton
        // would return null before it.
        dialog.show();
        confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (billingManager.isAvailable()) {
                    // Disabling the button blocks a second consume while one is in flight; both
                    // branches of callback turn it back on.
                    confirmButton.setClickable(false);
                    billingManager.consume(callback);
                } else {
                    if (getActivity() != null && getActivity().getResources() != null) {
                        Toast.makeText(getActivity(),
                                getString(R.string.billing_timewasted_dialog_noitem),
                                Toast.LENGTH_SHORT).show();
                    }
                    Intent intent = new Intent(getActivity(), app.getActivityClass());
                    getActivity().startActivity(intent);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialog,
                                 final int keyCode, final KeyEvent event) {
                switch (keyCode) {
                    // Every back key event, down or up, finishes the activity.
                    case KeyEvent.KEYCODE_BACK:
                        getActivity().finish();
                        return true;
                    default:
                        return false;
                }
            }
        });

        return dialog;
    }

    /**
     * Each branch moves to the UI thread before touching the button, and a null activity at either
     * point drops the result.
     */
    private BillingSender.Callback<Integer> callback = new BillingSender.Callback<Integer>() {
        @Override
        public void onResult(final boolean succeeded, final Integer count) {
            Logger2.d("TimeWastedDialogFragment#onComplete(" + succeeded + ", " + count + ")");
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    confirmButton.setClickable(true);
                    // The dialog is dismissed before the listener is told, so the host sees the
                    // item confirmed with the dialog already gone.
                    if (succeeded) {
                        dismiss();
                        if (listener != null) {
                            listener.onItemConfirmed();
                        }
                    } else {
                        if (getActivity() == null || getActivity().getResources() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), R.string.error_connection,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onError(final VolleyError error) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    confirmButton.setClickable(true);
                    if (getActivity() == null || getActivity().getResources() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), R.string.error_connection, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    };

    /**
     * 所持アイテム確認
     */
    private void checkItem() {
        this.billingManager.reportRemain(itemCallback);
    }

    @Override
    public void onResume() {
        Logger2.d("TimeWastedDialogFragment#onResume");
        super.onResume();
        // Refreshes the remaining count each time the fragment resumes, in addition to the request
        // made while building the dialog.
        checkItem();
    }

    public interface TimeWastedListener {
        /**
         * 表示可能アイテム確認後
         */
        void onItemConfirmed();
    }
}
