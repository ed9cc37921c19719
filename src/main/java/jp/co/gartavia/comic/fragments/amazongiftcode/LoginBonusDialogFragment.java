/*
 * Shows a full-screen login-bonus dialog with a transparent background and tries to grant the
 * bonus once the activity exists. StampDao decides through canGrant whether a grant is due; a
 * denied grant shows a time-check error toast. The view and close buttons first dismiss the
 * dialog, then pass the click to listeners the caller supplies.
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
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.billing.dao.StampDao;

public final class LoginBonusDialogFragment extends DialogFragment{
	/**
	 * Must be set by the caller before the user can tap the view button, because the click handler
	 * calls it with no null check.
	 */
	public View.OnClickListener viewClickListener;
	/**
	 * Must likewise be set before the close button is tapped.
	 */
	public View.OnClickListener closeClickListener;

	private View viewButton;
	private View closeButton;
	private StampDao loginBonusManager;
	private Activity hostActivity = null;
	private final String dateFormat = "yyyy/MM/dd HH:mm:ss";


	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(
				"WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE"
				);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity is available here because onAttach always runs before onCreate.
		this.loginBonusManager = StampDao.getInstance(getActivity());
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.hostActivity = activity;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Full-window, transparent background and closable by touching outside; the buttons come
		// from onCreateView.
		Dialog dialog = new Dialog(getActivity());
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_login_bonus);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.setCanceledOnTouchOutside(true);
	    return dialog;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_login_bonus, null);

		this.viewButton = view.findViewById(R.id.btn_view);
		this.closeButton = view.findViewById(R.id.btn_close);

		this.viewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog dismisses before the caller's listener runs, so that listener can
				// open other UI without this dialog on top.
				dismiss();
				viewClickListener.onClick(v);
			}
		});

		this.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				closeClickListener.onClick(v);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A grant starts only when StampDao reports that one is due; otherwise opening the dialog
		// changes nothing.
		if (this.loginBonusManager.canGrant()) {

			this.loginBonusManager.grant(new StampDao.GrantListener() {

				@Override
				public void onGranted() {
					// The grant result may arrive after the fragment is detached or its view is
					// gone; these checks stop here in that case.
					if (getActivity() == null) {
						return;
					}
					final View view = getView();
					if (view == null) {
						return;
					}
				}

				@Override
				public void onDenied() {
					// When the view is gone, the refusal toast is not shown.
					final View view = getView();
					if (view == null) {
						return;
					}
					if (getActivity() != null && getActivity().getResources() != null) {
						Toast.makeText(getActivity(), R.string.billing_error_checktime, Toast.LENGTH_LONG).show();
					}
				}
			});
		}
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
