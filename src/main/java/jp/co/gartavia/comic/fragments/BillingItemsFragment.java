/*
 * Shows the in-app purchase screen: a list of purchasable items, a line with the user's remaining
 * item count, and a purchase button per row. onActivityCreated binds the views, takes the
 * PurchaseManager and the TicketDao from the application, then calls refreshState(true) to fetch
 * the remaining count from the network. Premium users are first checked against the server and the
 * activity is closed if the account is invalid. onStart registers a purchase-finished listener
 * that re-queries the count, refreshes the text and reports the sale to ActivityTracker. Network
 * callbacks move back to the UI thread through runOnUiThread, and switchView2 decides whether the
 * progress bar or the dialog is shown.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.gartavia.a.a.fragment.PurchaseItemFragment;
import jp.co.gartavia.billing.inventory.SkuDetails;
import jp.co.gartavia.billing.manager.BillingFactory;
import jp.co.gartavia.billing.manager.item.BillingItem;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.billing.PurchaseManager;
import jp.co.gartavia.comic.billing.dao.BillingSender;
import jp.co.gartavia.comic.billing.dao.TicketDao;
import jp.co.gartavia.comic.model.UserAccount;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.analytics.ActivityTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides hooks declared by PurchaseItemFragment: getProductList, bindItem, filterItems and
 * setLoading; listView, progressBar, items and billingHelper come from that superclass.
 */
public final class BillingItemsFragment
		extends PurchaseItemFragment
		implements View.OnClickListener
{
	/**
	 * 閉じるボタンのIDを入れたリスト。
	 */
	public static int[] closeButtonIds = new int[]{R.id.btn_close};

	/**
	 * Makes the fade-in play once, the first time the dialog is shown with a non-empty list.
	 */
	private boolean animateOnShow = true;

	/**
	 * Set by initBilling, which getProductList also calls, so it is available even before
	 * onActivityCreated runs.
	 */
	private PurchaseManager billing;
	/**
	 * Created by showProgress when a purchase button is tapped, and cleared by
	 * dismissProgressDialog when switchView2(false) runs.
	 */
	ProgressDialog progressDialog;
	private BillingHost app;

	private TextView ownedText, descriptionText;
	private ViewGroup dialogView;
	/**
	 * Supplies the remaining count, both through the asynchronous queryRemain and through the
	 * stored getRemain value.
	 */
	TicketDao itemStore;

	/**
	 * アイテムのラベルなど、画面の情報を更新するリスナ。
	 */
	private BillingSender.Callback<Integer> updateListener =
			new BillingSender.Callback<Integer>() {
				@Override
				public void onResult(final boolean success, Integer remain)
				{
					Logger2.d("updateItemTask success:" + success);
					final FragmentActivity activity = getActivity();
					// The fragment may already be detached when the response arrives, so there is
					// nothing left to update.
					if (activity == null)
					{
						return;
					}
					//UIスレッド以外からの更新も許可する
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							if (success)
							{
								updateRemainingText();
							}
							else
							{
								// The Runnable runs later, so the activity is checked again before
								// showing the toast.
								if (getActivity() != null && getActivity().getResources() != null)
								{
									android.widget.Toast.makeText(getActivity(),
											R.string.error_connection,
											Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					});
				}

				@Override
				public void onError(VolleyError e)
				{
					Logger2.d("updateItemTask#onError");
					final FragmentActivity activity = getActivity();
					if (activity == null)
					{
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							if (getActivity() != null && getActivity().getResources() != null)
							{
								android.widget.Toast.makeText(getActivity(),
										R.string.error_connection,
										Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
				}
			};

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		View root = getView();
		ownedText = root.findViewById(R.id.text_owned);
		descriptionText = (TextView)root.findViewById(R.id.text_description);
		dialogView = root.findViewById(R.id.dialog);
		//閉じるボタンを登録
		for (int id : closeButtonIds)
		{
			View v = root.findViewById(id);
			v.setOnClickListener(this);
		}
		// Must run before refreshState, and the application must implement both BillingFactory and
		// BillingHost, or the casts throw ClassCastException.
		initBilling();
		app = (BillingHost)getActivity().getApplication();

		itemStore = app.getPurchaseManager();
		// Starts the network sync; switchView2(true) keeps only the progress bar visible while the
		// item list is still empty.
		refreshState(true);
		switchView2(true);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		billing.setOnPurchaseFinishedListener(new PurchaseManager.PurchaseListener()
		{
			@Override
			public void onPurchaseFinished(final BillingItem billingItem, final String purchaseToken)
			{
				Logger2.d("onPurchaseFinished");
				// Drops results that arrive after the view is destroyed, and results for anything
				// that is not an ItemPurchase.
				if (getView() == null)
				{
					return;
				}

				if (!(billingItem instanceof PurchaseManager.ItemPurchase))
				{
					return;
				}
				final PurchaseManager.ItemPurchase itemPurchase =
						(PurchaseManager.ItemPurchase)billingItem;

				itemStore.queryRemain(new BillingSender.Callback<Integer>() {
					@Override
					public void onResult(final boolean success, Integer remain)
					{
						final Activity activity = getActivity();
						if (activity == null || activity.isFinishing())
						{
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								Logger2.d("onPurchaseFinished#onComplete success:" + success);
								if (success)
								{
									// A false argument only redraws the text from itemStore's
									// count, without another network round trip.
									refreshState(false);
								}
								else
								{
									if (activity != null && activity.getResources() != null)
									{
										android.widget.Toast.makeText(activity,
												R.string.error_failure_to_display_purchase_result,
												Toast.LENGTH_LONG)
												.show();
									}
								}
								// Runs on both the success and failure paths, so the progress bar
								// and the purchase progress dialog are always cleared.
								switchView2(false);
							}
						});
					}

					@Override
					public void onError(VolleyError e)
					{
						final Activity activity = getActivity();
						if (activity == null || activity.isFinishing())
						{
							return;
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								Logger2.d("onPurchaseFinished#onError");
								if (activity != null && activity.getResources() != null)
								{
									android.widget.Toast.makeText(activity,
											R.string.error_failure_to_display_purchase_result,
											Toast.LENGTH_LONG)
											.show();
								}
								switchView2(false);
							}
						});
					}
				});

				final StringBuilder text =
						new StringBuilder().append(billingItem.getItemId())
						.append("(")
						.append(itemPurchase.quantity)
						.append(")");
				// Shows progress while the remaining-count query started above is still pending.
				switchView2(true);

				//アクセス解析
				double price = 0.0;
				try
				{
					for (SkuDetails item : items)
					{
						if (item.productId.equals(billingItem.getItemId()))
						{
							// Strips the yen sign and thousands separators before parsing; for
							// example "￥1,200" becomes "1200" and then 1200.0.
							price =
									Double.parseDouble(item.price.replaceAll("￥", "")
											.replaceAll(",", ""));
							break;
						}
					}
				}
				catch (Exception e)
				{
					Logger2.logError(e);
				}
				ActivityTracker.track(purchaseToken, billingItem.getItemId(), price);
			}
		});
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Logger2.d("unregisterOnPurchaseFinishedListener");
	}

	@Override
	public List<BillingItem> getProductList()
	{
		// Called here as well as in onActivityCreated, because the superclass may ask for products
		// before that lifecycle step.
		initBilling();
		List<BillingItem> list = new ArrayList<>();
		// Five fixed product ids, in this order; filterItems later reverses the matching
		// SkuDetails for display.
		list.add(billing.getItem("item1"));
		list.add(billing.getItem("item2"));
		list.add(billing.getItem("item3"));
		list.add(billing.getItem("item4"));
		list.add(billing.getItem("item5"));
		return list;
	}

	@Override
	public void bindItem(final View rowLayout, final SkuDetails item)
	{
		TextView title = (TextView)rowLayout.findViewById(R.id.text_title);
		TextView description = (TextView)rowLayout.findViewById(R.id.text_description);
		Button button = (Button)rowLayout.findViewById(R.id.btn_purchase);
		//商品名から括弧書きを取り除く
		String titleStr = item.title.replaceAll("\\(.*?\\)", "");
		title.setText(Html.fromHtml(titleStr));
		description.setText(Html.fromHtml(item.description));
		button.setText(item.price);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Starts the purchase and opens a non-cancelable dialog, which stays up until the
				// purchase-finished path calls switchView2(false).
				BillingItem billingItem = billing.getItem(item.productId);
				billingHelper.launchPurchaseFlow(getActivity(), billingItem);
				showProgress(getString(R.string.processing));
			}
		});
	}

	@Override
	public List<SkuDetails> filterItems(List<SkuDetails> items)
	{
		//逆順で表示する。
		Collections.reverse(items);
		return items;
	}

	private void initBilling()
	{
		BillingFactory factory = (BillingFactory)getActivity().getApplication();
		billing = (PurchaseManager)factory.getItemFactory();
	}

	final void refreshState(boolean sync)
	{
		// Passes the fixed value 30 as the format argument of billing_item_description.
		descriptionText.setText(getString(R.string.billing_item_description,
				30));

		// sync=true fetches the count over the network; sync=false reuses the stored count.
		if (sync)
		{
			//ユーザ情報を再取得
			if (app.isPremium())
			{
				final UserAccount user =
						new UserAccount.LocalUserStorage(getActivity()).getUser();
				user.confirmUserExists(new UserAccount.UserCallback() {
					@Override
					public void onResult(boolean success, JSONObject jsonObject)
					{
						final Activity activity = getActivity();
						if (activity == null || activity.isFinishing())
						{
							Logger2.w("activity is null");
							return;
						}
						try
						{
							// getBoolean throws JSONException when "exists" is missing or is not a
							// boolean, which leads to the catch branch that closes the activity.
							if (success && jsonObject.getBoolean("exists"))
							{
								//ユーザIDが有効だったのでアイテムをチェック
								itemStore.queryRemain(updateListener);

								return;
							}
							else
							{
								//存在しないユーザなら終了
								Logger2.d("ユーザ無効: " + user.userId);
								if (activity != null && activity.getResources() != null)
								{
									android.widget.Toast.makeText(activity,
											R.string.invalid_user,
											Toast.LENGTH_SHORT)
											.show();
								}
								activity.finish();
							}
						}
						catch (JSONException e)
						{
							Logger2.i("JSONパースエラー");
							if (activity != null && activity.getResources() != null)
							{
								android.widget.Toast.makeText(activity,
										R.string.error_connection,
										Toast.LENGTH_SHORT)
										.show();
							}
							activity.finish();
						}
					}

					@Override
					public void onFailure()
					{
						Logger2.i("ネットワークエラー");
						final FragmentActivity activity = getActivity();
						if (activity == null)
						{
							return;
						}
						if (activity != null && activity.getResources() != null)
						{
							android.widget.Toast.makeText(activity,
									R.string.error_connection,
									Toast.LENGTH_SHORT)
									.show();
						}
						activity.finish();
					}
				});
			}
			else
			{
				// Non-premium users skip the account check.
				itemStore.queryRemain(updateListener);
			}
		}
		else
		{
			updateRemainingText();
		}
	}

	@Override
	public void setLoading(boolean loading)
	{
		// The superclass's loading state maps directly onto progress visibility.
		switchView2(loading);
	}

	/**
	 * The lock covers only posting the Runnable; the view changes themselves happen later on the
	 * UI thread.
	 */
	synchronized final void switchView2(final boolean showingProgress)
	{
		Logger2.v("+ switchView(" + showingProgress + ")");
		final Activity activity = getActivity();
		if (activity == null || activity.isFinishing())
		{
			Logger2.w("activity is already finishing!!");
			return;
		}
		// 他スレッドからの呼び出しに対応
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				if (dialogView == null)
				{
					return;
				}
				//初期状態はプログレスのみ表示
				if (listView == null || listView.getAdapter() == null || listView.getAdapter().isEmpty())
				{
					progressBar.setVisibility(View.VISIBLE);
					dialogView.setVisibility(View.GONE);
					return;
				}
				dialogView.setVisibility(View.VISIBLE);
				if (showingProgress)
				{
					Logger2.v("  Progress:VISIBLE");
					progressBar.setVisibility(View.VISIBLE);
				}
				else
				{
					Logger2.v("  Progress:GONE");
					progressBar.setVisibility(View.GONE);
					dismissProgressDialog();
				}
				if (animateOnShow)
				{
					final Animation fadein =
							AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_medium);
					dialogView.setAnimation(fadein);
					animateOnShow = false;
				}
			}
		});
	}

	final void updateRemainingText()
	{
		// Called only after a successful queryRemain, either directly from updateListener or
		// through refreshState(false).
		int remainAll = itemStore.getRemain();
		String msg = getString(R.string.billing_item_remain, remainAll);
		ownedText.setText(msg);
	}

	@Override
	public void onClick(View v)
	{
		final Activity activity = getActivity();
		switch (v.getId())
		{
			// Other ids added to closeButtonIds get this listener, but no case handles them.
			case R.id.btn_close:
				activity.finish();
				break;
		}
	}

	void showProgress(final String msg)
	{
		final Activity activity = getActivity();
		if (activity == null || activity.isFinishing())
		{
			return;
		}
		// A dialog that is already showing gets its message updated instead of a second dialog
		// being opened.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.setMessage(msg);
			return;
		}
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	void dismissProgressDialog()
	{
		Logger2.d("+ dismissProgressDialog()");
		if (progressDialog != null && progressDialog.isShowing())
		{
			Logger2.d("  progress show");
			progressDialog.dismiss();
			// Cleared so the next showProgress call builds a fresh dialog.
			progressDialog = null;
		}
		else
		{
			Logger2.d("  progress dose not show");
		}
	}
}
