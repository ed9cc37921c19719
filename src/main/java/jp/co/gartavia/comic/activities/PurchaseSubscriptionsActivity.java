/*
 * Runs a paged subscription tutorial with dot indicators, a menu list and a purchase button whose
 * state follows in-app billing. onCreate fills the pager adapter from three parallel resource
 * arrays, builds one dot per page, sizes the menu list to its rows and starts billing setup while
 * showing the loading state. When SKU details arrive, the price is saved to preferences and the
 * screen switches to standby, which shows either the priced purchase button or the purchased
 * label. Page buttons inside each fragment send their clicks back to this activity through the
 * adapter's listener. currentPage is shared by the page-change callback, the dots and the next
 * button.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.gartavia.billing.inventory.SkuDetails;
import jp.co.gartavia.billing.manager.InAppBillingManager;
import jp.co.gartavia.billing.manager.item.BillingItem;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.billing.PurchaseManager;
import jp.co.gartavia.comic.billing.support.SubscriptionChecker;
import jp.co.gartavia.comic.navigation.MenuFilter;
import jp.co.gartavia.comic.navigation.MenuNavigator;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

public class PurchaseSubscriptionsActivity extends AppCompatActivity
		implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * These IDs are wired both in the activity layout and in every tutorial page, and onClick
	 * handles both sources.
	 */
	private static final int[] buttonIds = {R.id.btn_purchase, R.id.btn_next};
	private ViewPager viewPager;
	private TutorialPagerAdapter tutorialAdapter;
	private ViewGroup pageController;
	/**
	 * Set only by onPageSelected. It is read by refreshPageIndicators and by the next-button
	 * bounds check.
	 */
	private int currentPage = 0;
	/**
	 * Built when the activity is constructed, so posted runnables run on the main thread even when
	 * billing callbacks arrive elsewhere.
	 */
	private Handler handler = new Handler();
	AdapterView<ListAdapter> settingsList;
	private MenuFilter settingsListLoader;
	MenuNavigator settingsController;
	private InAppBillingManager billingHelper;
	private PurchaseManager billing;

	public PurchaseSubscriptionsActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_purchase_subscription);

		getSupportActionBar().hide();

		tutorialAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
		Resources resources = getResources();
		TypedArray imageIds = getResources().obtainTypedArray(
				R.array.tutorial_subscription_images);
		int[] images = new int[imageIds.length()];
		for (int i = 0; i < images.length; i++) {
			// Entries that are not resources fall back to 0.
			images[i] = imageIds.getResourceId(i, 0);
		}
		imageIds.recycle();
		// The arrays are indexed by page position. messages drives the page count, so titles and
		// images must be at least as long, or getItem goes out of bounds.
		tutorialAdapter.setContents(
				resources.getStringArray(R.array.tutorial_subscription_titles),
				resources.getStringArray(R.array.tutorial_subscription_messages),
				images);
		// Set before setAdapter, so every fragment created by getItem already carries this
		// listener.
		tutorialAdapter.setOnClickListner(this);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(tutorialAdapter);
		viewPager.setOffscreenPageLimit(1); // 各ページ, 両隣 1つの計3つのインスタンスを維持

		settingsList = (AdapterView) findViewById(R.id.list_settings);
		settingsList.requestFocus();
		settingsController = new MenuNavigator(this);
		settingsListLoader = new MenuFilter(this);

		String[] sections = getResources()
				.getStringArray(R.array.purchase_subscription_fragment);
		ArrayList<String> list = new ArrayList<>(Arrays.asList(sections));
		settingsListLoader.removeUnavailableItems(list); // 未対応機能を除去
		ArrayAdapter adapter = new ArrayAdapter<>(this,
				R.layout.item_management_list_row, list);
		settingsList.setAdapter(adapter);
		// 未対応項目の除去を終えてから, 一覧のコンテナ高を変更
		int height = adapter.getCount();
		// Row pitch is item height plus divider, and the list gets a fixed height of rows times
		// pitch. For example, 3 rows of 48 px with a 1 px divider give 147 px.
		int childHeight =
				getResources().getDimensionPixelSize(R.dimen.item_management_list_height)
						+ getResources().getDimensionPixelOffset(R.dimen.item_management_list_divider_height);
		settingsList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				height * childHeight));
		settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Logger2.d("+ onItemClick(AdapterView<?>, View, int, long)");
				// The adapter holds the section strings themselves, so the clicked row's text is
				// the action passed on.
				String action = (String) settingsList.getItemAtPosition(position);
				settingsController.handleMenuItem(action);
			}
		});

		pageController = (ViewGroup) findViewById(R.id.page_controller);
		// Must run after setContents, because the dot count comes from tutorialAdapter.messages.
		buildPageIndicators();

		// タップ監視他のイベントバインディング
		for (int id : buttonIds) {
			View button = findViewById(id);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}

		// The application must implement BillingHost and return a PurchaseManager, or this cast
		// throws.
		billing = (PurchaseManager) ((BillingHost) getApplication()).getItemFactory();

		final List<BillingItem> skuIds = new ArrayList<>();
		// Only this one item has its details queried.
		skuIds.add(billing.getItem("subsctiption1"));
		billingHelper = new InAppBillingManager(this, new InAppBillingManager.SetupListener() {
			@Override
			public void onSetupSuccess() {
				Logger2.i("+ onReady()");
				billingHelper.queryDetailsAsync(new InAppBillingManager.SkuDetailsListener() {
					@Override
					public void onSkuDetailsReceived(List<SkuDetails> skuDetails) {
						Logger2.i("+ onLoadFinished()");
						Logger2.i(skuDetails.toString());
						// Only the first detail is used. Micros become whole units by integer
						// division, so 360000000 gives 360 and any fraction is dropped. An empty
						// result keeps the previously stored price.
						if (!skuDetails.isEmpty()) {
							new Preferences(PurchaseSubscriptionsActivity.this)
                                    .putLong(R.string.pref_subscription1_price, skuDetails
                                            .get(0).priceAmountMicros / 1000000L);
						}
						// Standby follows the details callback whether or not any details came
						// back.
						updateViewState(VIEW_STANDBY);
					}
				}, skuIds);
			}

			@Override
			public void onWaitingChanged(boolean loading) {
			}
		});
		billingHelper.startSetup(true);

		updateViewState(VIEW_LOADING);
	}

	@Override
	public void onStart() {
		super.onStart();

		// リスナ登録
		billing.setOnPurchaseFinishedListener(new PurchaseManager.PurchaseListener() {
			@Override
			public void onPurchaseFinished(BillingItem itemInfo, String extraData) {
				Logger2.i("+ onPurchaseFinished");
				// Skips the view update while the activity is closing.
				if (isFinishing()) return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateViewState(VIEW_STANDBY);
					}
				});
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();

		Logger2.i("unregisterOnPurchaseFinishedListener");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		billingHelper.dispose();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the helper can finish the purchase flow launched from onClick.
		billingHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Selects only the dot whose index equals currentPage and clears every other dot.
	 */
	private void refreshPageIndicators() {
		for (int i = 0; i < pageController.getChildCount(); i++) {
			View child = pageController.getChildAt(i);
			if (currentPage == i) {
				child.setSelected(true);
			} else {
				child.setSelected(false);
			}
		}
	}

	/**
	 * Clears old dots first, then adds one ImageView per message with horizontal margins only, so
	 * repeated calls do not stack dots.
	 */
	private void buildPageIndicators() {
		pageController.removeAllViews();

		int margin = getResources()
				.getDimensionPixelOffset(R.dimen.big_banner_progress_margin);

		for (int i = 0; i < tutorialAdapter.messages.length; i++) {
			Drawable selector = getResources().getDrawable(R.drawable.big_banner_progress);
			ImageView page = new ImageView(getApplicationContext());
			page.setImageDrawable(selector);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			page.setLayoutParams(params);
			pageController.addView(page);
		}

		refreshPageIndicators();
	}

	/**
	 * Starts the screen with no extras; all content comes from resources.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, PurchaseSubscriptionsActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * One tutorial page, built only from the arguments that getItem sets.
	 */
	public static final class SubscriptionTutorialFragment extends Fragment {
		/**
		 * Assigned directly by the adapter, not through arguments.
		 */
		View.OnClickListener clickListener;

		@Override
		public final void onAttach(Activity activity) {
			super.onAttach(activity);
		}

		@Override
		public final void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Logger2.d("+ onCreate(Bundle)");
		}

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container,
									   Bundle savedInstanceState) {
			Logger2.d("+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
			// Inflated without a parent, so the root view's layout params from XML are not
			// applied.
			View view = inflater.inflate(R.layout.fragment_subscription_tutorial_page, null);
			Bundle args = getArguments();

			// コンテンツ文言設定
			((TextView) view.findViewById(R.id.txt_title))
					.setText(args.getString("extra_title"));
			((TextView) view.findViewById(R.id.txt_tutorial))
					.setText(args.getString("extra_message"));

			// イメージ設定
			((ImageView) view.findViewById(R.id.image_tutorial))
					.setImageDrawable(getResources().getDrawable(args.getInt("extra_image")));

			// 購入, 次へボタン操作
			if (clickListener != null) {
				for (int id : buttonIds) {
					View button = view.findViewById(id);
					if (button != null) {
						button.setOnClickListener(clickListener);
					}
				}
			}

			// 最後なら「次へ」消す
			boolean isLast = args.getBoolean("extra_is_last", false);
			// Used without a null check, so the page layout must contain btn_next.
			View nextBtn = view.findViewById(R.id.btn_next);
			if (isLast) {
				nextBtn.setVisibility(View.GONE);
			} else {
				nextBtn.setVisibility(View.VISIBLE);
			}
			return view;
		}

		@Override
		public final void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			Logger2.d("+ onCreateView(View, Bundle)");
		}

		@Override
		public final void onStart() {
			super.onStart();
			Logger2.d("+ onStart()");
		}

		@Override
		public final void onResume() {
			super.onResume();
			Logger2.d("+ onResume()");
		}

		@Override
		public final void onPause() {
			super.onPause();
			Logger2.d("+ onPause()");
		}

		@Override
		public final void onStop() {
			super.onStop();
			Logger2.d("+ onStop()");
		}

		@Override
		public final void onDestroy() {
			super.onDestroy();
			Logger2.d("+ onDestroy()");
		}

		@Override
		public final void onActivityResult(int requestCode, int resultCode, Intent data) {
			Logger2.d("+ onActivityResult(int, int, Intent)");

			super.onActivityResult(requestCode, resultCode, data);
		}

		public SubscriptionTutorialFragment() {
			super();
		}
	}

	/**
	 * Creates a fresh page fragment for each position from the arrays given to setContents,
	 * handing each one the shared click listener.
	 */
	public final class TutorialPagerAdapter extends FragmentStatePagerAdapter {
		String[] titles;
		String[] messages;
		int[] imageIds;
		View.OnClickListener clickListener;
		private androidx.fragment.app.FragmentManager fragmentManager;

		public final void setOnClickListner(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
		}

		public final void setContents(String[] titles, String[] messages, int[] imageIds) {
			this.titles = titles;
			this.messages = messages;
			this.imageIds = imageIds;
		}

		@Override
		public final Fragment getItem(int position) {
			Fragment fragment = new SubscriptionTutorialFragment();
			Bundle args = new Bundle(3);
			args.putString("extra_title", titles[position]);
			args.putString("extra_message", messages[position]);
			args.putInt("extra_image", imageIds[position]);
			// Only the final position hides its next button. With 4 messages, that is position 3.
			args.putBoolean("extra_is_last", (position == messages.length - 1));
			fragment.setArguments(args);
			((SubscriptionTutorialFragment) fragment).clickListener = clickListener;
			return fragment;
		}

		@Override
		public final int getCount() {
			// The page count comes from messages alone; titles and imageIds are not checked.
			return messages.length;
		}

		@Override
		public final int getItemPosition(Object object) {
			return -2; // POSITION_NONE: mDataSetChanged時の再使用可能インスタンスの廃棄をする
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			// destroy時に Fragmentを破棄
			Logger2.d("+ destroyItem(ViewGroup, int, Object)");
			if (object instanceof Fragment) {
				((Fragment) object).onDetach();
				System.gc();
			}
		}

		public TutorialPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager) {
			super(fragmentManager);
			this.fragmentManager = fragmentManager;
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public final void onPageSelected(int position) {
		Logger2.d("+ onPageSelected(" + position + ")");
		// Stores the page before the dots are refreshed, so refreshPageIndicators reads the new
		// index.
		currentPage = position;
		refreshPageIndicators();
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_purchase: {
				Logger2.d("定期購入ボタンクリック");
				// Uses the same item key queried in onCreate. The result returns through
				// onActivityResult and then the purchase listener.
				billingHelper.launchPurchaseFlow(this, billing.getItem("subsctiption1"));
				return;
			}
			case R.id.btn_next: {
				// Advances only while a later page exists. With 4 pages on page 3, 4 < 4 is false,
				// so nothing happens.
				if ((currentPage + 1) < tutorialAdapter.messages.length) {
					viewPager.setCurrentItem(currentPage + 1, true);
				}
				return;
			}
		}
	}

	/**
	 * View states passed to updateViewState. Any other value falls to default and changes nothing.
	 */
	private static final int VIEW_STANDBY = 0;
	private static final int VIEW_LOADING = 1;
	/**
	 * Posts to the handler so views change on the main thread. Views are looked up on each call.
	 */
	private void updateViewState(final int viewState) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				View content = findViewById(R.id.content);
				Button btn = (Button) findViewById(R.id.btn_purchase);
				View txt = findViewById(R.id.txt_purchased);
				View loading = findViewById(R.id.progress_bar);
				switch (viewState) {
					case VIEW_STANDBY : {
						content.setVisibility(View.VISIBLE);
						// Subscribed users see the purchased label; otherwise the purchase button
						// is shown with the price.
						if (!SubscriptionChecker.isSubscribed(PurchaseSubscriptionsActivity.this)) {
							Preferences prefs = new Preferences(PurchaseSubscriptionsActivity.this);
							// Formats the stored price into the label, using 360 when no price has
							// been saved yet.
							btn.setText(getString(R.string.label_purchase_subscription, prefs
									.getLong(R.string.pref_subscription1_price, 360L)));
							btn.setVisibility(View.VISIBLE);
							txt.setVisibility(View.GONE);
						} else {
							txt.setVisibility(View.VISIBLE);
							btn.setVisibility(View.GONE);
						}
						loading.setVisibility(View.GONE);
						break;
					}
					case VIEW_LOADING : {
						// Hides the content and shows only the progress bar until standby is
						// posted.
						content.setVisibility(View.GONE);
						loading.setVisibility(View.VISIBLE);
						break;
					}
					default :
						break;
				}
			}
		});
	}
}
