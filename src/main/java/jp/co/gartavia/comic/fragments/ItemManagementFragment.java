/*
 * Shows the user's point balance, soon-expiring points and held item count, plus a filtered menu
 * list and four action buttons. onCreate seeds the point from the stored user and marks the other
 * two values unknown (-1). Each onResume starts two UserClient requests and a billing remain
 * query. Each reply writes one field and calls updateUi, which posts a redraw to the UI thread, so
 * replies may arrive in any order. The exchange dialog is opened with request code 2, and
 * onActivityResult uses its reply to overwrite the point and item count.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.PurchaseItemActivity;
import jp.co.gartavia.comic.activities.RewardWallActivity;
import jp.co.gartavia.comic.activities.UsePointActivity;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.billing.dao.BillingSender;
import jp.co.gartavia.comic.billing.dao.TicketDao;
import jp.co.gartavia.comic.fragments.amazongiftcode.ExchangeItemDialogFragment;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.client.UserClient;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.navigation.MenuFilter;
import jp.co.gartavia.comic.navigation.MenuNavigator;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.NumberFormatter;

import org.json.JSONObject;

public final class ItemManagementFragment
		 extends Fragment
		 implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * onCreateView registers this fragment as the click listener of every id here, so each id
	 * added needs a matching case in onClick or its clicks do nothing.
	 */
	public static int[] buttonIds = new int[] {
			R.id.btn_save_point,
			R.id.btn_use_point,
			R.id.btn_purchase,
			R.id.btn_exchange_point,
	};

	private MenuFilter itemNameLoader;
	private MenuNavigator itemAdapter;

	private AdapterView<ListAdapter> listView;

	private TextView pointText;
	private TextView expiringPointText;
	private TextView itemText;

	private TicketDao billingClient;
	
	/**
	 * The three display values are shared by all callbacks; -1 in expiringPoint or itemCount means
	 * not yet known, and updateUi shows the "none" strings for any negative value.
	 */
	private double point;
	private double expiringPoint;
	private int itemCount;
	
	/**
	 * Handles the current-point reply: an id of -1 shows a not-found toast and leaves everything
	 * unchanged; otherwise the point is stored in the fragment and in the saved user before
	 * redrawing. Any parse or load failure lands in the catch and shows the check-failed toast.
	 */
	private Response.Listener pointListener = new Response.Listener<String>() {
		
		@Override
		public void onResponse(final String response) {
			Logger2.d("onResponse(" + response + ")");
			final Activity activity = getActivity();
			if (null == activity || activity.isFinishing()) {
				Logger2.w("  activity is finished!!");
				return;
			}

			DokuhaUser user = null;
			try {
				user = DokuhaUser.load(activity);
				final JSONObject jsonObject = new JSONObject(response);
				
				final long id = jsonObject.getLong("dokuha_user_id");
				if (id == -1) {
					if (activity != null && activity.getResources() != null) {
						Toast.makeText(activity,
								R.string.dokuha_user_not_found,
								Toast.LENGTH_LONG)
								.show();
					}
					return;
				}
				
				point = (float) jsonObject.getDouble("point");
				user.point = point;
				user.save2();
				updateUi();
			} catch (Throwable e) {
				if (activity != null && activity.getResources() != null) {
					Toast.makeText(activity,
							R.string.dokuha_user_fail_to_check_point,
							Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	/**
	 * Handles the expiring-point reply; getLong drops any fractional part, and every failure is
	 * swallowed, so expiringPoint stays -1 and the UI keeps showing "none".
	 */
	private Response.Listener expiringPointListener = new Response.Listener<String>() {
		
		@Override
		public void onResponse(final String response) {
			Logger2.d("onResponse(" + response + ")");
			final Activity activity = getActivity();
			if (null == activity || activity.isFinishing()) {
				Logger2.w("  activity is finished!!");
				return;
			}

			try {
				final JSONObject jsonObject = new JSONObject(response);
				
				final long id = jsonObject.getLong("dokuha_user_id");
				if (id == -1) {
					if (activity != null && activity.getResources() != null) {
						Toast.makeText(activity,
								R.string.dokuha_user_not_found,
								Toast.LENGTH_LONG)
								.show();
					}
					return;
				}
				
				expiringPoint = jsonObject.getLong("point");
				updateUi();
			} catch (final Throwable ignored) {
			}
		}
	};
	
	/**
	 * Shared by both UserClient requests, so either failure shows the same point-check toast.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(final VolleyError error) {
			final Activity activity = getActivity();
			if (null == activity || activity.isFinishing()) {
				Logger2.w("  activity is finished!!");
				return;
			}

			ErrorListeners.errorListenerWithToast(
					activity,
					getString(R.string.dokuha_user_fail_to_check_point))
					.onErrorResponse(error);
		}
	};

	/**
	 * The remain count replaces itemCount whatever the status flag says; errors only raise a toast
	 * and keep the previous count.
	 */
	private BillingSender.Callback<Integer> billingCallback =
			new BillingSender.Callback<Integer>() {
				@Override
				public void onResult(final boolean status, final Integer param) {
					ItemManagementFragment.this.itemCount = param;
					updateUi();
				}

				@Override
				public void onError(final VolleyError error) {
					final Activity activity = getActivity();
					if (null == activity || activity.isFinishing()) {
						Logger2.w("  activity is finished!!");
						return;
					}
					if (activity != null &&
							activity.getResources() != null) {
						Toast.makeText(activity,
								R.string.billing_fail_to_check_item,
								Toast.LENGTH_LONG)
								.show();
					}
				}
			};
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}
			
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logger2.d("+ onCreate(Bundle savedInstanceState)");
		
		// With no stored user the host activity is finished and billingClient is never set, so no
		// request is made for a missing user.
		final DokuhaUser user = DokuhaUser.load(getActivity());
		if (user == null) {
			if (getActivity() != null &&
					getActivity().getResources() != null) {
				Toast.makeText(getActivity(), "ログインが必要です。",
						Toast.LENGTH_LONG).show();
			}
			getActivity().finish();
			return;
		}
		
		final BillingHost billingHost =
				(BillingHost) getActivity().getApplication();
		billingClient = billingHost.getPurchaseManager();
		
		// Shows the cached point at once; expiring points and items stay unknown until their
		// replies arrive.
		point = user.point;
		expiringPoint = -1;
		itemCount = -1;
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
		Logger2.i("+ onResume()");
		
		// All three requests run again on every resume, so the values refresh whenever the screen
		// returns, for example after RewardWallActivity or PurchaseItemActivity.
		final DokuhaUser user = DokuhaUser.load(getActivity());
		
		UserClient helper = new UserClient();
		helper.currentPoint(
				getActivity(), user, pointListener, errorListener);

		helper = new UserClient();
		helper.expiringPoint(
				getActivity(), user, expiringPointListener, errorListener);

		billingClient.reportRemain(billingCallback);
		
		// Resets to the cached point so the first redraw shows something; pointListener later
		// overwrites it with the server value.
		point = user.point;
		
		updateUi();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		Logger2.v("+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
		
        final View rootView = inflater.inflate(
        		R.layout.fragment_item_management,
        		null);

		listView = (AdapterView<ListAdapter>)rootView.findViewById(R.id.list_settings);
		// Menu taps are forwarded to MenuNavigator with request code 1 and this fragment as its
		// host; after a logout the list is rebuilt so MenuFilter can drop items.
		itemAdapter = new MenuNavigator((AppCompatActivity) getActivity());
		itemAdapter.requestCode = 1;
		itemAdapter.fragment = this;
		itemAdapter.logoutListener = new MenuNavigator.LogoutListener() {
			
			@Override
			public void onLogout() {
				loadItemList();
			}
		};

		itemNameLoader = new MenuFilter(getActivity());

		for (int id : buttonIds) {
			rootView.findViewById(id).setOnClickListener(this);
		}

		pointText = (TextView)rootView.findViewById(R.id.text_point);
		expiringPointText = (TextView)rootView.findViewById(R.id.text_expriring_point);
		itemText = (TextView)rootView.findViewById(R.id.text_item);

		// The three TextViews must be assigned before this call, because the posted redraw writes
		// to them.
		updateUi();

        return rootView;
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Logger2.d("+ onViewCreated(View, Bundle)");

		loadItemList();
	}

	/**
	 * Builds the menu from a string array and removes entries MenuFilter rejects. It then fixes
	 * the list height to rows times (row height plus divider), so every row is laid out: for
	 * example, 3 rows of 48px with a 1px divider give 147px.
	 */
	private void loadItemList() {
		final String[] itemNames = getResources()
				.getStringArray(R.array.item_management_fragment);
		ArrayList<String> itemNameList =
				new ArrayList<String>(Arrays.asList(itemNames));
		itemNameLoader.removeUnavailableItems(itemNameList);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(),
				R.layout.item_management_list_row,
				itemNameList);
		
		listView.setAdapter(adapter);
		
		final int count = adapter.getCount();
		final int singleItemHeight =
				getResources().getDimensionPixelSize(R.dimen.item_management_list_height) +
				getResources().getDimensionPixelOffset(R.dimen.item_management_list_divider_height);

		listView.setLayoutParams(
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, count*singleItemHeight));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, final long id) {
		Logger2.d("+ onItemClick(AdapterView<?>, View, int, long)");

		// The displayed string itself is what MenuNavigator dispatches on, so array text and
		// handler must match.
		final String itemName = (String) listView.getItemAtPosition(position);
		itemAdapter.handleMenuItem(itemName);
	}

	@Override
	public void onClick(View v) {
		final Activity activity = getActivity();
		
		switch(v.getId()){
		case R.id.btn_save_point:
			activity.startActivity(new Intent(activity, RewardWallActivity.class));
			break;
		case R.id.btn_purchase:
			activity.startActivity(new Intent(activity, PurchaseItemActivity.class));
			break;
		case R.id.btn_exchange_point:
			try {
				final ExchangeItemDialogFragment exchangeDialog = new ExchangeItemDialogFragment();
				// Request code 2 is what onActivityResult checks to accept the dialog's point and
				// item values.
				exchangeDialog.setTargetFragment(this, 2);
				final FragmentTransaction trans =
						getActivity().getSupportFragmentManager()
						.beginTransaction();
				trans.add(exchangeDialog, "exchangeItem");
				trans.commit();
			} catch (final IllegalStateException e) {
				Logger2.d(e.toString());
			}
			break;
		case R.id.btn_use_point:
			UsePointActivity.start(activity);
			break;
		}
		
	}

	/**
	 * Returns early when the activity is gone; otherwise posts to the UI thread so callers on any
	 * thread can use it. The fields are read when the runnable runs, so the latest values win.
	 */
	private void updateUi() {
		Logger2.i("+ updateUi()");
		Logger2.i("  point:" + point);
		Logger2.i("  expiring point:" + expiringPoint);
		Logger2.i("  item:" + itemCount);

		final Activity activity = this.getActivity();
		if (null == activity
				|| activity.isFinishing()) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				pointText.setText(NumberFormatter.format(point));
				if (expiringPoint >= 0) {
					expiringPointText.setText(
							NumberFormatter.format(expiringPoint));
				} else {
					expiringPointText.setText(R.string.point_none);
				}
				if (itemCount >= 0) {
					itemText.setText(String.valueOf(itemCount));
				} else {
					itemText.setText(R.string.item_none);
				}
			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger2.d(
				"+ onActivityResult(" + requestCode + ", " + resultCode + ", Intent)");

		// Missing extras default to 0, so the item count then shows "0" rather than the "none"
		// text.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			this.point = data.getDoubleExtra("point", 0);
			this.itemCount = data.getIntExtra("item_num", 0);
			
			updateUi();
		}
	}
}
