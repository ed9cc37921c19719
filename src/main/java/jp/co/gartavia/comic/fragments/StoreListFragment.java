/*
 * Shows the store's top screen: a pull-to-refresh ranking list whose header and footer hold a
 * banner slider, pick-up, new, updated and recently viewed carousels, sort buttons, ad slots and
 * login and settings entries. requestComics fetches the lists through the injected ComicClient
 * into shared fields. switchViews toggles the progress and content states on the UI thread, and
 * refreshLists copies the fields into adapters that are built once and later updated in place. The
 * selected ranking tab lives in Preferences, which is how onClick, refreshSortButtons and
 * refreshLists agree on what to show.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.AccountActivity;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.activities.HelpActivity;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.PurchaseStoreItemActivity;
import jp.co.gartavia.comic.activities.SettingsActivity;
import jp.co.gartavia.comic.activities.StoreAccountImportActivity;
import jp.co.gartavia.comic.adapter.ComicAdapterWrapper;
import jp.co.gartavia.comic.adapter.ComicListAdapter;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.billing.dao.LoginBonusManager;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.UserAccount;
import jp.co.gartavia.comic.model.client.BannerClient;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.client.StorePurchaseClient;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.gartavia.comic.model.dto.Banner;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicAdInfo;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.Comics;
import jp.co.gartavia.comic.model.dto.ListableItem;
import jp.co.gartavia.view.BannerSliderView;
import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.AdAdapter2;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.AppInfo;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.RecyclerItemClickListener;
import jp.co.raltato.comic.util.ScreenUtil;
import jp.co.raltato.comic.util.UriSchemeHandler;

public class StoreListFragment extends ComicBaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	@Inject
	ComicClient comicClient;
	@Inject
	BannerClient bannerClient;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * Recomputed from ScreenUtil on view creation and on configuration changes.
	 */
	private int columnCount;
	/**
	 * Created in onAttach and then driven through every later lifecycle callback; middleBannerAd
	 * also builds the three bannerViews.
	 */
	private AdAdapter topBannerAd;
	private AdAdapter middleBannerAd;
	/**
	 * The four ranking sources, overwritten together by the fetch callback; refreshLists picks one
	 * of them by the stored top-ranking sort string.
	 */
	protected List<Comic> soaringComics;
	protected List<Comic> rankingComics;

	protected List<Comic> mensComics;

	protected List<Comic> ladiesComics;

	/**
	 * リスト
	 */
	private RecyclerView comicsGrid;
	/**
	 * Sorted by Banner.sort before being stored, then handed to the header's slider in
	 * refreshLists; it stays null until the first successful fetch.
	 */
	public List<Banner> banners;
	private ViewGroup headerView;
	private ViewGroup footerView;
	private ViewGroup rootLayout;
	private TextView originalTitle;

	/**
	 * logined point text
	 */
	private TextView pointText;
	private RecyclerView originalComicsGrid;
	private RecyclerView newComicsGrid;
	private RecyclerView serializingComicsGrid;
	private RecyclerView checkComicsGrid;
	/**
	 * Each id is looked up in both the header and the footer. Ids missing from a layout are
	 * skipped, and every match is routed to onClick.
	 */
	public static int[] buttonIds = {R.id.btn_point_buy, R.id.btn_point_get,
			R.id.more_new_comics, R.id.btn_sort_pattern_soaring,
			R.id.btn_sort_pattern_ranking, R.id.btn_sort_pattern_mens,
			R.id.btn_sort_pattern_ladies, R.id.more_ranking_comics,
			R.id.btn_container_login, R.id.btn_setting_setting,
			R.id.btn_setting_help, R.id.btn_setting_item_setting,
			R.id.btn_setting_about };
	protected Button soaringButton;
	protected Button rankingButton;
	protected Button mensButton;
	protected Button ladiesButton;
	private ComicListAdapter pickUpAdapter;
	private ComicListAdapter newComicsAdapter;
	private ComicListAdapter updateComicsAdapter;
	private ComicListAdapter checkComicsAdapter;
	/**
	 * Read from the fragment arguments in onAttach, defaulting to -1 and false when a key is
	 * absent.
	 */
	private long categoryId;
	private boolean isIndies;
	private boolean isPremium;
	private ViewGroup checkComicsContainer;
	private View pointGetButton;
	/**
	 * When it holds items, switchViews shows the content instead of the progress bar; the fetch
	 * error path resets it to null.
	 */
	private List<Comic> cachedComics;
	protected View loginContainer;
	private List<Comic> pickUpComics;
	private List<Comic> newComics;
	private List<Comic> updateComics;
	private FirebaseAnalytics analytics;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Set only when the hosting activity implements the listener; otherwise it stays null.
	 */
	private UriSchemeHandler.UriCommandListener activityCallback;
	private LoginBonusManager billingManager;
	private View[] bannerViews;
	private BillingSettings comicStrategy;
	/**
	 * Mirrors setUserVisibleHint; the reward callback's onLoaded ignores loads while the fragment
	 * is not shown.
	 */
	private boolean visibleToUser = false;
	private final String dateFormat;
	/**
	 * Built in createView and registered with MainActivity. It is also passed to showRewardMovie
	 * when the point-get button is tapped.
	 */
	private MainActivity.RewardLoadCallback rewardCallback;
	private float ratio;

	/**
	 * Recomputed in createView as 14 / columnCount + 1. For example, 3 columns give 4 + 1 = 5, and
	 * 2 columns give 7 + 1 = 8.
	 */
	private int itemLimit = 5;
	/**
	 * Cleared and refilled in place by refreshLists, so the history carousel's click listener,
	 * which reads this list by position, sees the latest entries.
	 */
	final List<Comic> historyComics = new ArrayList<Comic>();
	/**
	 * rankingListData holds the ranking rows, and rankingAdapter wraps it together with headerView
	 * and footerView, so adapter positions are offset by the header.
	 */
	protected ComicAdapterWrapper rankingAdapter;
	protected ComicAdapterWrapper.ListableItemArrayAdapter rankingListData;
	private String pickUpTitle = "";
	private AdAdapterFactory adApplication;
	private RecyclerView campaignComicsGrid;
	/**
	 * Adapters for the non-native ad slots, added by attachAds. Every lifecycle method forwards to
	 * them, and onDestroy and the ad reload in onRefresh destroy them and clear the list.
	 */
	private List<AdAdapter> adAdapters = new ArrayList<AdAdapter>();

	public StoreListFragment() {
		dateFormat = "yyyy/MM/dd HH:mm:ss";
		rewardCallback = null;
		ratio = 0.0f;
	}

	/**
	 * Runs before onCreate, so injection and both banner adapters are ready by the time onCreate
	 * calls onCreate2. The fragment must be created with an arguments bundle, since getArguments()
	 * is dereferenced without a check. The application must implement AdAdapterFactory.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fills comicClient and bannerClient through StoreListFragment$$InjectAdapter; both are
		// null before this call.
		ComicApplication.getObjectGraph().inject(this);
		if (activity instanceof UriSchemeHandler.UriCommandListener) {
			this.activityCallback = (UriSchemeHandler.UriCommandListener) activity;
		}
		adApplication = (AdAdapterFactory) this.getActivity().getApplication();

		topBannerAd = ((AdAdapterFactory) this.getActivity().getApplication())
				.createAdapter(AdKind.BANNER);
		middleBannerAd = ((AdAdapterFactory) this.getActivity()
				.getApplication()).createAdapter(AdKind.BANNER);
		Bundle bundle = getArguments();
		categoryId = bundle.getLong("category_id", -1);
		isIndies = bundle.getBoolean("is_indies", false);
		isPremium = bundle.getBoolean("is_premium", false);
		analytics = FirebaseAnalytics.getInstance(activity);
	}

	/**
	 * Does nothing more while hidden. When shown, it reveals the point-get button once a reward ad
	 * is loaded and otherwise asks MainActivity to load one. pointGetButton is null until
	 * createView has run, hence its null check.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
		Logger2.v("+ setUserVisibleHint isVisibleToUser:" + isVisibleToUser);
		this.visibleToUser = isVisibleToUser;
		if (!this.visibleToUser)
			return;
		// Lazily created here as well, in case the hint arrives before onCreate has set it.
		if (billingManager == null)
			billingManager = LoginBonusManager.getInstance(this.getActivity());
		if (pointGetButton != null) {
			if (MainActivity.RewardIsLoad()) {
				pointGetButton.setVisibility(View.VISIBLE);
			}
		}
		if (!MainActivity.RewardIsLoad())
			MainActivity.RewardReloadNewInterstitial();

	}

	/**
	 * The application must also implement BillingSettings. comicStrategy decides in requestComics
	 * whether a fetch happens at all.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (topBannerAd != null)
			topBannerAd.onCreate2();
		if (middleBannerAd != null)
			middleBannerAd.onCreate2();
		comicStrategy = ((BillingSettings) getActivity().getApplication());
		Logger2.v("  mComicStrategy:" + comicStrategy);
		billingManager = LoginBonusManager.getInstance(this.getActivity());
	}

	/**
	 * onStart, onResume, onPause, onStop and onDestroy all forward the same step to each tracked
	 * ad adapter first, then to both banner adapters, skipping null entries.
	 */
	@Override
	public void onStart() {
		Logger2.v("  onStart");
		super.onStart();
		if (adAdapters.size() > 0) {
			for (AdAdapter adAdapter : adAdapters) {
				if (adAdapter != null)
					adAdapter.onStart3();
			}
		}
		if (topBannerAd != null)
			topBannerAd.onStart3();
		if (middleBannerAd != null)
			middleBannerAd.onStart3();
	}

	@Override
	public void onResume() {
		Logger2.v("  onResume");
		super.onResume();
		if (adAdapters.size() > 0) {
			for (AdAdapter adAdapter : adAdapters) {
				if (adAdapter != null)
					adAdapter.onResume4();
			}
		}
		if (topBannerAd != null)
			topBannerAd.onResume4();
		if (middleBannerAd != null)
			middleBannerAd.onResume4();

		// Rebinds the lists on every resume, so history saved while another screen was open is
		// reloaded from storage and shown.
		refreshLists();
	}

	@Override
	public void onPause() {
		Logger2.v("  onPause");
		super.onPause();
		if (adAdapters.size() > 0) {
			for (AdAdapter adAdapter : adAdapters) {
				if (adAdapter != null)
					adAdapter.onPause3();
			}
		}
		if (topBannerAd != null)
			topBannerAd.onPause3();
		if (middleBannerAd != null)
			middleBannerAd.onPause3();
	}

	@Override
	public void onStop() {
		Logger2.v("  onStop");
		super.onStop();
		if (adAdapters.size() > 0) {
			for (AdAdapter adAdapter : adAdapters) {
				if (adAdapter != null)
					adAdapter.onStop2();
			}
		}
		if (topBannerAd != null)
			topBannerAd.onStop2();
		if (middleBannerAd != null)
			middleBannerAd.onStop2();
	}

	@Override
	public void onDestroy() {
		Logger2.v("  onDestroy");
		super.onDestroy();
		if (adAdapters.size() > 0) {
			for (AdAdapter adAdapter : adAdapters) {
				if (adAdapter != null)
					adAdapter.onDestroy3();
			}
			// Emptying the list after destroying its adapters keeps later lifecycle calls from
			// reaching destroyed adapters.
			adAdapters.clear();
		}
		if (topBannerAd != null)
			topBannerAd.onDestroy3();
		if (middleBannerAd != null)
			middleBannerAd.onDestroy3();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Rebuilds only the inner list layout; the header and footer are not re-inflated. The new grid
	 * has no adapter, so the next refreshLists builds a fresh ranking wrapper around the existing
	 * headerView and footerView. The fetch is then rerun with the local cache allowed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger2.v("  onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		LayoutInflater inflater = (LayoutInflater) this.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		columnCount = ScreenUtil.columnCount(this.getActivity());
		rootLayout.removeAllViews();
		View v = inflater.inflate(R.layout.fragment_store_list, null);
		comicsGrid = (RecyclerView) v.findViewById(R.id.grid_comics);
		layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		comicsGrid.setLayoutManager(layoutManager);
		rootLayout.addView(v);
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
		refreshLayout.setOnRefreshListener(this);
		// The first child's top is 0 or more only when the list is at its start. For example,
		// after scrolling 40 px it is -40, pull-to-refresh is disabled, and a downward swipe
		// scrolls the list instead of triggering onRefresh.
		comicsGrid.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				final int top = ((view == null || view.getChildCount() == 0) ? 0 : view
						.getChildAt(0).getTop());
				refreshLayout.setEnabled(top >= 0);
			}
		});
		requestComics(true);
	}

	/**
	 * Wraps everything in a FrameLayout so onConfigurationChanged can swap the inner layout.
	 * createView must run before requestComics, because the fetch path writes pointText and
	 * switchViews uses refreshLayout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger2.v("  onCreateView");
		rootLayout = new FrameLayout(getActivity());
		createView(inflater);
		requestComics(true);
		return rootLayout;
	}

	/**
	 * Sets up every view reference the other methods rely on: the ranking grid, the header and
	 * footer with their carousels, the reward callback, the ad slots, the button listeners and the
	 * sort buttons. It is called while onCreateView is still running, so getView() returns null
	 * throughout.
	 */
	private View createView(LayoutInflater inflater) {
		columnCount = ScreenUtil.columnCount(this.getActivity());
		// Uses the integer division traced at the itemLimit field; a columnCount of 0 would throw
		// here.
		itemLimit = (14 / columnCount) + 1;
		rootLayout.removeAllViews();
		View v = inflater.inflate(R.layout.fragment_store_list, null);
		comicsGrid = (RecyclerView) v.findViewById(R.id.grid_comics);
		layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		comicsGrid.setLayoutManager(layoutManager);
		rootLayout.addView(v);
		headerView = inflateHeader(inflater,
				R.layout.fragment_store_list_header);
		campaignComicsGrid = (RecyclerView) headerView
				.findViewById(R.id.grid_campaign_comics);
		campaignComicsGrid.setLayoutManager(new LinearLayoutManager(
				this.getActivity(), LinearLayoutManager.HORIZONTAL, false));
		pointText = (TextView) headerView.findViewById(R.id.container_point_box);
		// Connects reward-ad events from MainActivity to this screen's point button and point
		// total.
		rewardCallback = new MainActivity.RewardLoadCallback() {
			@Override
			public void onLoaded() {
				if (!visibleToUser)
					return;
				if (pointGetButton != null) {
					if (MainActivity.RewardIsLoad()) {
						pointGetButton.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailedToLoad() {
			}

			@Override
			public void onComplete() {
				// new Handler() binds to the thread that calls onComplete, so that thread must
				// have a Looper. The runnable re-posts itself every 100 ms until MainActivity
				// reports the reward complete, then reloads the user's points.
				final Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!MainActivity.mRewardComplete
								|| StoreListFragment.this.getActivity().getApplicationContext() == null) {
							handler.postDelayed(this, 100);
						} else {
							StoreUser user = StoreUser.load(StoreListFragment.this.getActivity()
									.getApplicationContext());
							if (user != null) {
								// Whole values print without decimals, and a fractional part above
								// 0.01 prints one decimal with locale grouping. For example,
								// 1234.56 becomes "1,234.6", while 12.005 truncates to "12".
								final float c = user.totalPoint;
								int d = (int) c;
								if ((c - d) > 0.01f)
									pointText.setText(String.format("%,.1f", c));
								else
									pointText.setText(String.valueOf(d));
							}
						}
					}
				});
			}

			// Resets the completion flag so the next onComplete waits again, hides the button
			// until another ad loads, and re-registers this callback for that load.
			@Override
			public void onClose2() {
				MainActivity.mRewardComplete = false;
				pointGetButton.setVisibility(View.INVISIBLE);
				MainActivity.SetRewardLoadCallBack(rewardCallback);
			}
		};
		Preferences prefs = new Preferences(getActivity());
		// The callback is registered here only when the daily-login launch preference is false.
		if (!prefs.getBoolean(R.string.pref_key_launch_daily_loging, false))
			MainActivity.SetRewardLoadCallBack(rewardCallback);
		pointGetButton = headerView.findViewById(R.id.btn_point_get);
		// Stays hidden until a reward ad reports loaded, either at the end of this method, in
		// setUserVisibleHint or in onLoaded.
		pointGetButton.setVisibility(View.INVISIBLE);
		footerView = inflateHeader(inflater, R.layout.fragment_store_list_footer);
		((TextView) footerView.findViewById(R.id.version_text)).setText("ver."
				+ AppInfo.getVersionName(getActivity()));
		ViewGroup rectangleAdArea = (ViewGroup) footerView
				.findViewById(R.id.container_ad_rectangle_area);
		{ // Advertisement AdRectangle
			// A fresh list is fetched for each slot, because attachAds removes entries from the
			// list it is given.
			List<ComicAdInfo> adInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(
					AdTypes.AdPosition.TOP_STORE_LIST_MIDDLE);
			if (adInfos != null && adInfos.size() > 0)
				attachAds(rectangleAdArea, adInfos, true);
		}
		rectangleAdArea.setFocusable(false);
		originalComicsGrid = (RecyclerView) headerView
				.findViewById(R.id.grid_original_comics);
		originalComicsGrid.setLayoutManager(new LinearLayoutManager(
				this.getActivity(), LinearLayoutManager.HORIZONTAL, false));
		originalComicsGrid.setFocusable(false);
		originalTitle = (TextView) headerView.findViewById(R.id.original_comic_title);
		ViewGroup originalNativeArea = (ViewGroup) headerView
				.findViewById(R.id.original_native_area);
		{ // Advertisement AdSection
			List<ComicAdInfo> adInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(
					AdTypes.AdPosition.TOP_STORE_SECTION);
			if (adInfos != null && adInfos.size() > 0)
				attachAds(originalNativeArea, adInfos, true);
		}
		originalNativeArea.setFocusable(false);
		// check book
		checkComicsContainer = (ViewGroup) footerView
				.findViewById(R.id.container_check_comics);
		checkComicsContainer.setFocusable(false);
		// Hidden until refreshLists finds stored history.
		checkComicsContainer.setVisibility(View.GONE);
		checkComicsGrid = (RecyclerView) footerView.findViewById(R.id.grid_check_comics);
		checkComicsGrid.setLayoutManager(new LinearLayoutManager(this
				.getActivity(), LinearLayoutManager.HORIZONTAL, false));
		checkComicsGrid.setFocusable(false);
		newComicsGrid = (RecyclerView) headerView.findViewById(R.id.grid_new_comics);
		newComicsGrid.setLayoutManager(new LinearLayoutManager(this
				.getActivity(), LinearLayoutManager.HORIZONTAL, false));
		newComicsGrid.setFocusable(false);
		serializingComicsGrid = (RecyclerView) headerView
				.findViewById(R.id.grid_serializing_comics);
		serializingComicsGrid.setLayoutManager(new LinearLayoutManager(
				this.getActivity(), LinearLayoutManager.HORIZONTAL, false));
		serializingComicsGrid.setFocusable(false);
		ViewGroup serializingNativeArea = (ViewGroup) headerView
				.findViewById(R.id.serializing_native_area);
		{ // Advertisement AdSection
			List<ComicAdInfo> adInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(
					AdTypes.AdPosition.TOP_STORE_SECTION);
			if (adInfos != null && adInfos.size() > 0)
				attachAds(serializingNativeArea, adInfos, true);
		}
		serializingNativeArea.setFocusable(false);
		// Buttons are wired by id in the header and again in the footer; onClick tells them apart
		// by view id only.
		for (int buttonId : buttonIds) {
			View button = headerView.findViewById(buttonId);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
		for (int buttonId : buttonIds) {
			View button = footerView.findViewById(buttonId);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
		logHeaderVisibility(1);
		if (!isPremium) {
			Logger2.v("  ALL_320x50_TOP:"
					+ AdRepository.getInstance(this.getActivity()).getSpotId(
							AdKind.BANNER));
		}
		// Builds three views from middleBannerAd with the same spot id.
		bannerViews = new View[3];
		String ALL_BANNER_320x100_SPOTID = AdRepository.getInstance(this
				.getActivity()).getSpotId(AdKind.BANNER);
		Logger2.v("  ALL_320x100_MIDDLE:" + ALL_BANNER_320x100_SPOTID);
		for (int i = 0; i < bannerViews.length; i++) {
			bannerViews[i] = middleBannerAd.createView(this.getActivity(), ALL_BANNER_320x100_SPOTID, null);
		}

		loginContainer = footerView.findViewById(R.id.container_login);
		// Shown by default and hidden once the user is logged in; refreshLists and the login back
		// callback repeat this rule.
		loginContainer.setVisibility(View.VISIBLE);
		if (ExDokuhaUser.isLoggedIn(getContext()))
			loginContainer.setVisibility(View.GONE);
		soaringButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_soaring);
		rankingButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_ranking);
		mensButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_mens);
		ladiesButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_ladies);
		// refreshLists returns early here because getView() is still null, so this call only sets
		// the button states and stores the selected tab. The data is bound later through
		// switchViews or onResume.
		refreshSortButtons();
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
		refreshLayout.setOnRefreshListener(this);
		// リストスクロール時の画面引っ張りによる画面更新イベントを制御するよう設定
		comicsGrid.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				final int top = ((view == null || view.getChildCount() == 0) ? 0 : view
						.getChildAt(0).getTop());
				refreshLayout.setEnabled(top >= 0);
			}
		});
		// Shows the point-get button if a reward ad is already loaded; otherwise it requests one,
		// and onLoaded reveals the button later.
		if (MainActivity.RewardIsLoad()) {
			if (pointGetButton != null) {
				pointGetButton.setVisibility(View.VISIBLE);
			}
		} else {
			MainActivity.RewardReloadNewInterstitial();
		}
		return rootLayout;
	}

	/**
	 * Fills one ad container by lottery with fallback. GetLotteryKind picks an entry, with the
	 * random flag set only on the first call, and that entry is removed from infos. If its view is
	 * null or its load fails, the method re-posts itself with what remains. For example, with
	 * entries A, B and C, if A fails the next attempt chooses from B and C; when all have failed,
	 * no entry is picked and the container is hidden.
	 */
	private void attachAds(final ViewGroup container, final List<ComicAdInfo> infos,
			boolean RandomSelected) {
		// Also ends a pending retry chain once the fragment has left its activity.
		if (this.getActivity() == null)
			return;
		ComicAdInfo AdInfo = null;
		if (infos != null && infos.size() > 0)
			AdInfo = AdInfoDatabase.with(getContext()).GetLotteryKind(infos, RandomSelected);
		if (AdInfo == null) {
			container.setVisibility(View.GONE);
			return;
		}
		Logger2.v("+ createBanner mAdnet:" + AdInfo.mAdnet + " spotId:" + AdInfo.mSpotId
				+ " position:" + AdInfo.mPosition + " kind:" + AdInfo.mKind);
		// Removing the picked entry is what makes the chain of retries finite.
		infos.remove(AdInfo);
		View v;
		// The native cases are matched by their labels even though default is written first; only
		// other kinds take the default branch.
		switch (AdInfo.mKind) {
			default:
				AdAdapter adapter = adApplication.createAdapter(AdInfo.mAdnet);
				adapter.setFormat(AdInfo.mKind);
				v = adapter.createView(this.getActivity(), AdInfo.mSpotId,
						new AdCallback() {
							@Override
							public void onAdLoadResult(boolean succeeded) {
								if (!succeeded) {
									// Posting to the main looper keeps the view changes and the
									// retry on the UI thread, whichever thread reports the result.
									new Handler(Looper.getMainLooper())
											.post(new Runnable() {
												@Override
												public void run() {
													container.removeAllViews();
													attachAds(container, infos, false);
												}
											});
								}
							}

							@Override
							public void onAdOpenUrl(String url) {
							}

							@Override
							public void onAdEvent() {
							}
						});
				// A null view is treated as an immediate failure and retried the same way, without
				// clearing the container.
				if (v == null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							attachAds(container, infos, false);
						}
					});
				} else {
					v.setFocusable(false);
					container.addView(v);
					// Only these adapters receive lifecycle calls and destruction; AdAdapter2
					// instances from the native branch are not added.
					adAdapters.add(adapter);
				}
				break;
			case NATIVE_BANNER:
			case NATIVE_MOVIE:
				AdAdapter2 adapter2 = adApplication.getNetworkSettings(AdInfo.mAdnet);
				adapter2.setEnabled(false);
				adapter2.init(this.getActivity(), AdInfo.mSpotId);
				adapter2.setOptions(AdInfo.mOption);
				v = adapter2.createView(this.getActivity(), AdInfo.mSpotId,
						new AdCallback() {
							@Override
							public void onAdLoadResult(boolean succeeded) {
								Logger2.v("createBanner onLoadFinish success:"
										+ succeeded);
								if (!succeeded) {
									new Handler(Looper.getMainLooper())
											.post(new Runnable() {
												@Override
												public void run() {
													container.removeAllViews();
													attachAds(container, infos, false);
												}
											});
								}
							}

							@Override
							public void onAdOpenUrl(String url) {
							}

							@Override
							public void onAdEvent() {
							}
						});
				if (v == null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							attachAds(container, infos, false);
						}
					});
				} else {
					v.setFocusable(false);
					container.addView(v);
				}
				break;
		}
	}

	/**
	 * When selectedOption is one of options, marks the button selected and stores the choice under
	 * both the shared top-ranking key and the button's own key. Otherwise the button is deselected
	 * and labelled with defaultOption. For example, if selectedOption is the men's sort string,
	 * only mensButton matches and is selected, and the other three show their stored labels.
	 */
	private void setupSortButton(Button button, String[] options,
			String selectedOption, String defaultOption, int preferenceKey) {
		button.setSelected(false);
		String foundOption = null;
		Preferences prefs = new Preferences(getActivity());
		for (int i = 0, len = options.length - 1; i <= len; i++) {
			String option = options[i];
			if (selectedOption.equals(option)) {
				prefs.putString(R.string.pref_key_sort_type_selected_top_ranking, option);
				prefs.putString(preferenceKey, option);
				button.setSelected(true);
				foundOption = option;
				break;
			}
		}
		// No match leaves the stored label for this button; its preference key is not rewritten in
		// that case.
		if (foundOption == null)
			foundOption = defaultOption;
		button.setText(String.format(getString(R.string.sort_singular_format), foundOption));
	}

	/**
	 * コミック一覧を取得して表示を切り替える
	 */
	private void requestComics(final boolean showFromLocalCache) {
		// In free-read mode the latch starts at 0, so the worker passes await at once and
		// switchViews(0) runs both from the worker and from the direct call. Otherwise the latch
		// starts at 1: switchViews(1) shows progress while the worker blocks until the fetch
		// callback counts down on success or error, and then the worker shows the content state.
		int latchCount = (comicStrategy.isFreeReadEnabled() ? 0 : 1);
		Logger2.d("+ synchronizedRequest()");
		// A new single-thread executor is created on each call, and its one task is the
		// wait-then-show runnable.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		final CountDownLatch latch = new CountDownLatch(latchCount);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					latch.await();
					Logger2.d("+ done!!!");
				} catch (InterruptedException e) {
					Logger2.logException(e);
				} finally {
					// Placed in finally so the content state is shown even if the wait is
					// interrupted.
					switchViews(0);
				}
			}
		});
		if (comicStrategy.isFreeReadEnabled()) {
			switchViews(0);
		} else {
			Callback<Comics> callback = new Callback<Comics>() {
				@Override
				public void onSuccess(Comics comics) {
					Banner.sort(comics.bannerList);
					banners = comics.bannerList;
					pickUpTitle = comics.pickUpComicsInfo.mPickUpComicsTitle;
					pickUpComics = comics.pickUpComicsInfo.mPickUpComics;
					newComics = comics.newComics;
					updateComics = comics.updateComics;
					soaringComics = comics.soaringComics;
					rankingComics = comics.storeComics;
					mensComics = comics.mensComics;
					ladiesComics = comics.ladiesComics;
					// Counting down only after every assignment lets the released worker, and
					// through switchViews the UI thread, see the complete set of new lists;
					// countDown and await order these writes before the reads.
					latch.countDown();
				}

				@Override
				public void onError(Throwable ex) {
					Logger2.logError(ex);
					// On error the previous lists are kept, so the content state still shows the
					// last data.
					cachedComics = null;
					latch.countDown();
				}
			};
			// The flag is true from view creation and configuration changes and false from
			// onRefresh.
			comicClient.fetchFinishedComics(this.getActivity(), callback, showFromLocalCache);
			StoreUser user = StoreUser.load(this.getActivity()
					.getApplicationContext());
			if (user != null) {
				Logger2.d("+ user:" + user.accountId);
				final float c = user.totalPoint;
				int d = (int) c;
				if ((c - d) > 0.01f)
					pointText.setText(String.format("%,.1f", c));
				else
					pointText.setText(String.valueOf(d));
			}
			// Runs after the fetch has been started; if the callback fires first, the queued
			// progress state can briefly follow the content state.
			switchViews(1);
		}
	}

	/**
	 * Maps 0 to content, 1 to progress and 2 to the empty text. A request for 1 is shown as 0 when
	 * cachedComics holds items. The work runs on the UI thread and is skipped once the activity is
	 * finishing or the view is gone.
	 */
	private void switchViews(final int state) {
		Logger2.v("+ switchViews(" + state + ")");
		final Activity activity = this.getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final View v = getView();
				if (v == null)
					return;
				// Every state except progress ends the pull-to-refresh spinner.
				if (state != 1) {
					refreshLayout.setRefreshing(false);
				}
				int mode = state;
				if (state == 1 && cachedComics != null
						&& !cachedComics.isEmpty()) {
					Logger2.w("  view mode is normal");
					mode = 0;
				}
				View progress_bar = v.findViewById(R.id.progress_bar);
				View grid_comics = v.findViewById(R.id.grid_comics);
				View text_empty = v.findViewById(R.id.text_empty);
				switch (mode) {
				case 0:
					refreshLists();
					grid_comics.setVisibility(View.VISIBLE);
					progress_bar.setVisibility(View.GONE);
					text_empty.setVisibility(View.GONE);
					break;
				case 1:
					grid_comics.setVisibility(View.GONE);
					progress_bar.setVisibility(View.VISIBLE);
					text_empty.setVisibility(View.GONE);
					break;
				case 2:
					grid_comics.setVisibility(View.GONE);
					progress_bar.setVisibility(View.GONE);
					text_empty.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}

	/**
	 * LIST データセット
	 */

	private void refreshLists() {
		// Copies the fetched fields into the header carousels, the history row and the ranking
		// list. Each adapter is built once with its click listener; later calls swap its items and
		// post notifyDataSetChanged. A null list keeps the previous contents, and so does an empty
		// list of new or updated comics.
		if (this.getView() == null)
			return;
		// Activity活性化チェック
		final Activity activity = this.getActivity();
		if (activity == null || activity.isFinishing()) {
			Logger2.w("  activity is already finishing!!");
			return;
		}
		// バナーリスト
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This Handler belongs to the UI thread, so the slider is updated after the
				// current UI pass rather than inside it.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						((BannerSliderView)headerView.findViewById(R.id.view_slider)).setBanners(StoreListFragment.this.getActivity(), banners);
					}
				});
				originalTitle.setText(pickUpTitle);
				if (pickUpComics != null) {
					// The adapter is filled from this copy; the click listener reads the current
					// pickUpComics.
					final List<Comic> comics = new ArrayList<Comic>();
					for (Comic comic : pickUpComics) {
						comics.add(comic);
					}
					// The first bind creates the adapter and attaches its click listener, so later
					// calls must not add a second listener.
					if (pickUpAdapter == null) {
						pickUpAdapter = new ComicListAdapter(getContext(),
								Comic.convertToListableItems(comics), R.layout.comic_grid_item);
						originalComicsGrid.setAdapter(pickUpAdapter);
						originalComicsGrid.addOnItemTouchListener(new RecyclerItemClickListener(
								StoreListFragment.this.getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
									@Override
									public void onItemClick(int position) {
										// Only items whose getType() is 3 respond. Store, rental
										// and store-both models are saved to the store history and
										// all others to the regular history. Every opened comic is
										// also saved to the combined history before MainActivity
										// opens its volume list.
										Logger2.d("+ onItemClick(AdapterView<?>, View, "
												+ position + ")");
										ListableItem item = pickUpComics.get(position);
										if (item.getType() == 3) {
											Comic comic = (Comic) item;
											if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE
													.getId()
													|| comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL
															.getId()
													|| comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH
															.getId()) {
												Comic.saveHistoryStoreComicRealm(
														StoreListFragment.this.getActivity(),
														comic);
											} else {
												Comic.saveHistoryComicRealm(StoreListFragment.this.getActivity(),
														comic);
											}
											Comic.saveHistoryBothComicRealm(StoreListFragment.this.getActivity(),
													comic);
											((MainActivity) StoreListFragment.this.getActivity()).CreateVolumeList(comic.mComicMasterId);
										}
									}
								}));
					} else {
						pickUpAdapter.items = Comic.convertToListableItems(comics);
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								pickUpAdapter.notifyDataSetChanged();
							}
						});
					}
				}
				if (newComics != null && newComics.size() > 0) {
					if (newComicsAdapter == null) {
						newComicsAdapter = new ComicListAdapter(getContext(),
								Comic.convertToListableItems(newComics), R.layout.comic_grid_item);
						newComicsGrid.setAdapter(newComicsAdapter);
						newComicsGrid.addOnItemTouchListener(new RecyclerItemClickListener(
								StoreListFragment.this.getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
									@Override
									public void onItemClick(int position) {
										Logger2.d("+ onItemClick(AdapterView<?>, View, "
												+ position + ")");
										// Same handling as the pick-up carousel, indexing into
										// newComics.
										ListableItem item = newComics.get(position);
										if (item.getType() == 3) {
											Comic comic = (Comic) item;
											if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE
													.getId()
													|| comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL
															.getId()
													|| comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH
															.getId()) {
												Comic.saveHistoryStoreComicRealm(StoreListFragment.this.getActivity(),
														comic);
											} else {
												Comic.saveHistoryComicRealm(StoreListFragment.this.getActivity(),
														comic);
											}
											Comic.saveHistoryBothComicRealm(
													StoreListFragment.this.getActivity(), comic);
											((MainActivity) StoreListFragment.this
													.getActivity())
													.CreateVolumeList(comic.mComicMasterId);
										}
									}
								}));
					} else {
						newComicsAdapter.items = Comic.convertToListableItems(newComics);
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								newComicsAdapter.notifyDataSetChanged();
							}
						});
					}
				}
				if (updateComics != null && updateComics.size() > 0) {
					if (updateComicsAdapter == null) {
						updateComicsAdapter = new ComicListAdapter(getContext(),
								Comic.convertToListableItems(updateComics),
								R.layout.comic_grid_item);
						serializingComicsGrid.setAdapter(updateComicsAdapter);
						serializingComicsGrid.addOnItemTouchListener(new RecyclerItemClickListener(
								StoreListFragment.this.getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
									@Override
									public void onItemClick(int position) {
										Logger2.d("+ onItemClick(AdapterView<?>, View, "
												+ position + ")");
										// Same handling as the pick-up carousel, indexing into
										// updateComics.
										ListableItem item = updateComics.get(position);
										if (item.getType() == 3) {
											Comic comic = (Comic) item;
											if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE
													.getId()
													|| comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL
															.getId()
													|| comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH
															.getId()) {
												Comic.saveHistoryStoreComicRealm(StoreListFragment.this.getActivity(),
														comic);
											} else {
												Comic.saveHistoryComicRealm(StoreListFragment.this.getActivity(),
														comic);
											}
											Comic.saveHistoryBothComicRealm(
													StoreListFragment.this.getActivity(), comic);
											((MainActivity) StoreListFragment.this
													.getActivity())
													.CreateVolumeList(comic.mComicMasterId);
										}
									}
								}));
					} else {
						updateComicsAdapter.items = Comic
								.convertToListableItems(updateComics);
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								updateComicsAdapter.notifyDataSetChanged();
							}
						});
					}
				}
				// The history is loaded once for this check and again for the copy; a null result
				// leaves historyComics and its adapter as they were.
				if (Comic.loadHistoryStoreComicRealmList(StoreListFragment.this.getActivity()) != null) {
					historyComics.clear();
					for (Comic comic : Comic.loadHistoryStoreComicRealmList(StoreListFragment.this
							.getActivity()))
						historyComics.add(comic);
					// Only ever switches the container on; it starts hidden from createView.
					if (historyComics.size() > 0) {
						checkComicsContainer.setFocusable(false);
						checkComicsContainer.setVisibility(View.VISIBLE);
					}
					if (checkComicsAdapter == null) {
						checkComicsAdapter = new ComicListAdapter(getContext(),
								Comic.convertToListableItems(historyComics),
								R.layout.comic_grid_item);
						checkComicsGrid.setAdapter(checkComicsAdapter);
						checkComicsGrid.addOnItemTouchListener(new RecyclerItemClickListener(
								StoreListFragment.this.getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
									@Override
									public void onItemClick(int position) {
										Logger2.d("+ onItemClick(AdapterView<?>, View, "
												+ position + ")");
										ListableItem item = historyComics.get(position);
										if (item.getType() == 3) {
											Comic comic = (Comic) item;
											if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE
													.getId()
													|| comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL
															.getId()
													|| comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH
															.getId()) {
												Comic.saveHistoryStoreComicRealm(StoreListFragment.this.getActivity(),
														comic);
											} else {
												Comic.saveHistoryComicRealm(StoreListFragment.this.getActivity(),
														comic);
											}
											Comic.saveHistoryBothComicRealm(
													StoreListFragment.this.getActivity(), comic);
											((MainActivity) StoreListFragment.this
													.getActivity())
													.CreateVolumeList(comic.mComicMasterId);
										}
									}
								}));
					} else {
						checkComicsAdapter.items = Comic
								.convertToListableItems(historyComics);
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								checkComicsAdapter.notifyDataSetChanged();
							}
						});
					}
				}
				Preferences prefs = new Preferences(
						StoreListFragment.this.getActivity());
				prefs.getString(
						R.string.pref_key_sort_type_selected_store,
						StoreListFragment.this
								.getString(R.string.sort_by_weekly_popular));
				final List<ListableItem> rankingItems = new ArrayList<ListableItem>();
				List<Comic> comicList = null;
				// Compares the stored top-ranking string with each sort label; no match leaves
				// comicList null and the ranking empty. On a fresh install, refreshSortButtons has
				// already stored the soaring label through setupSortButton, so soaringComics is
				// shown.
				if (prefs
						.getString(R.string.pref_key_sort_type_selected_top_ranking,
								"")
						.equals(StoreListFragment.this.getString(R.string.sort_by_soaring)))
					comicList = soaringComics;
				else if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, "")
						.equals(StoreListFragment.this.getString(R.string.sort_by_ranking)))
					comicList = rankingComics;
				else if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, "")
						.equals(StoreListFragment.this.getString(R.string.sort_by_mens)))
					comicList = mensComics;
				else if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, "")
						.equals(StoreListFragment.this.getString(R.string.sort_by_ladies)))
					comicList = ladiesComics;
				// setViewType(9) changes the shared Comic objects themselves, which is how the
				// wrapper reports these rows as type 9 to the click listener.
				if (comicList != null) {
					for (Comic comic : comicList) {
						comic.setViewType(9);
						rankingItems.add(comic);
					}
				}
				// The first bind, and the first one after onConfigurationChanged swaps in a new
				// grid, builds the wrapper and attaches the listener.
				if (comicsGrid.getAdapter() == null) {
					rankingListData = new ComicAdapterWrapper.ListableItemArrayAdapter(StoreListFragment.this.getContext(),
							rankingItems);
					rankingAdapter = new ComicAdapterWrapper(
							StoreListFragment.this.getContext(), rankingListData,
							R.layout.ranking_list_item);
					rankingAdapter.setHeaderView(headerView);
					rankingAdapter.setFooterView(footerView);
					comicsGrid.setAdapter(rankingAdapter);
					comicsGrid.addOnItemTouchListener(new RecyclerItemClickListener(
							StoreListFragment.this.getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
								@Override
								public void onItemClick(int position) {
									// Positions include the header, so the item is taken from the
									// wrapper rather than from rankingItems. The ranking wrapper reports every
									// comic row as type 9.
									if (rankingAdapter.getItemViewType(position) == 9) {
										Comic comic = (Comic) rankingAdapter.getItemAt(position);
										if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE
												.getId()
												|| comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL
														.getId()
												|| comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH
														.getId()) {
											Comic.saveHistoryStoreComicRealm(StoreListFragment.this.getActivity(),
													comic);
										} else {
											Comic.saveHistoryComicRealm(StoreListFragment.this.getActivity(),
													comic);
										}
										Comic.saveHistoryBothComicRealm(StoreListFragment.this.getActivity(),
												comic);
										((MainActivity) StoreListFragment.this.getActivity())
												.CreateVolumeList(comic.mComicMasterId);
									}
								}
							}));
				} else {
					// Reuses the existing wrapper, replacing only the row list and refreshing the
					// header and footer references.
					rankingListData.items = rankingItems;
					rankingAdapter.setHeaderView(headerView);
					rankingAdapter.setFooterView(footerView);
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							rankingAdapter.notifyDataSetChanged();
						}
					});
				}
				// Repeats the login visibility rule so a login completed elsewhere hides the entry
				// on the next refresh.
				loginContainer.setVisibility(View.VISIBLE);
				if (ExDokuhaUser.isLoggedIn(StoreListFragment.this.getContext())) {
					loginContainer.setVisibility(View.GONE);
				}
			}
		});
		// runOnUiThread runs the block at once when called on the UI thread and queues it
		// otherwise. The point total below is always set on the calling thread.
		StoreUser user = StoreUser.load(this.getActivity().getApplicationContext());
		if (user != null) {
			final float c = user.totalPoint;
			int d = (int) c;
			if ((c - d) > 0.01f)
				pointText.setText(String.format("%,.1f", c));
			else
				pointText.setText(String.valueOf(d));
		}
	}
	/**
	 * Handles each id in buttonIds, from either the header or the footer, after the parent's
	 * handling; the activity must be a MainActivity. The sort ids only store the choice and
	 * refresh, and the navigation entries add a fragment over content_store without a back-stack
	 * entry.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Preferences prefs = new Preferences(this.getActivity());
		final MainActivity activity = (MainActivity) this.getActivity();
		switch (v.getId()) {
			case R.id.btn_point_buy :
				new StorePurchaseClient();
				PurchaseStoreItemActivity.launch(this.getActivity());
				if (analytics != null) {
					Bundle bundle = new Bundle();
					bundle.putString("name", "store");
					analytics.logEvent("DisplayedPointList", bundle);
				}
				return;
			case R.id.btn_point_get :
				// When the daily reward limit is reached, a dialog with a bold centered title
				// explains it and nothing else happens.
				if (!MainActivity.IsCanRewardShow()) {
					TextView title = new TextView(activity);
					title.setText(R.string.point_daily_max_title);
					title.setPadding(10, 10, 10, 0);
					title.setGravity(Gravity.CENTER);
					title.setTextSize(20f);
					title.setTypeface(Typeface.DEFAULT_BOLD);
					AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
					builder.setCustomTitle(title);
					builder.setMessage(R.string.point_daily_max_mes);
					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					// The message view exists only after show(), so its gravity is set afterwards.
					AlertDialog alert = builder.show();
					TextView msg = (TextView) alert.findViewById(android.R.id.message);
					msg.setGravity(Gravity.CENTER);
					return;
				}
				// If no reward ad is loaded yet, the tap does nothing.
				if (MainActivity.RewardIsLoad()) {
					MainActivity.mRewardComplete = false;
					MainActivity.mRewardAdType = "normal";
					MainActivity.showRewardMovie(rewardCallback);
				}
				return;
			case R.id.more_new_comics :
				// Opens the release-order search limited to the store, rental and store-both
				// models, after storing the recently sort choice.
				prefs.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_by_recently));
				List<ComicInfo.BusinessModel> models = new ArrayList<ComicInfo.BusinessModel>();
				models.add(ComicInfo.BusinessModel.STORE);
				models.add(ComicInfo.BusinessModel.RENTAL);
				models.add(ComicInfo.BusinessModel.STORE_BOTH);
				activity.CreateSortSearchList(getContext().getString(R.string.sort_release), models);
				return;
			case R.id.btn_sort_pattern_soaring :
				prefs.putString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring));
				refreshSortButtons();
				return;
			case R.id.btn_sort_pattern_ranking :
				prefs.putString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_ranking));
				refreshSortButtons();
				return;
			case R.id.btn_sort_pattern_mens :
				prefs.putString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_mens));
				refreshSortButtons();
				return;
			case R.id.btn_sort_pattern_ladies :
				prefs.putString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_ladies));
				refreshSortButtons();
				return;
			case R.id.more_ranking_comics :
				models = new ArrayList<ComicInfo.BusinessModel>();
				models.add(ComicInfo.BusinessModel.STORE);
				models.add(ComicInfo.BusinessModel.RENTAL);
				models.add(ComicInfo.BusinessModel.STORE_BOTH);
				// The default is soaring, so with nothing stored the soaring ranking opens. The
				// men's and ladies' choices pass a category id parsed from a string resource,
				// which must hold a number for Long.parseLong.
				if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring)).equals(getString(R.string.sort_by_soaring))) {
					activity.CreatRankingList(-1, getContext().getString(R.string.sort_ranking_soaring), models);
				} else if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring)).equals(getString(R.string.sort_by_ranking)))
					activity.CreatRankingList(-1, getContext().getString(R.string.sort_ranking_populately), models);
				else if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring)).equals(getString(R.string.sort_by_mens)))
					activity.CreatRankingList(
							Long.parseLong(getContext().getString(R.string.category_seinen)),
							getContext().getString(R.string.sort_ranking), models);
				else if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring)).equals(getString(R.string.sort_by_ladies)))
					activity.CreatRankingList(
							Long.parseLong(getContext().getString(R.string.category_josei)),
							getContext().getString(R.string.sort_ranking), models);
				if (analytics != null) {
					Bundle bundle = new Bundle();
					bundle.putString("name", "seinen");
					analytics.logEvent("DisplayedCategory", bundle);
				}
				return;
			case R.id.btn_container_login :
				Bundle arguments = new Bundle();
				Fragment f = Fragment.instantiate(this.getActivity(), AccountActivity.AccountFragment.class.getName(), arguments);
				this.getActivity()
						.getSupportFragmentManager()
						.beginTransaction()
						.disallowAddToBackStack()
						.setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
						.add(R.id.content_store, f, null)
						.commit();
				// Pull-to-refresh stays off while the account fragment covers the list; the back
				// callback turns it on again and re-checks the login state.
				refreshLayout.setEnabled(false);
				MainActivity.SetProcessBackCallBack(new MainActivity.ProcessBackCallback() {
					@Override
					public void onProcessBack() {
						refreshLayout.setEnabled(true);
						loginContainer.setVisibility(View.VISIBLE);
						if (ExDokuhaUser.isLoggedIn(StoreListFragment.this.getContext())) {
							loginContainer.setVisibility(View.GONE);
						}
					}
				});
				return;
			case R.id.btn_setting_setting :
				arguments = new Bundle();
				f = Fragment.instantiate(this.getActivity(), SettingsActivity.SettingsFragment.class.getName(), arguments);
				this.getActivity().getSupportFragmentManager().beginTransaction().disallowAddToBackStack().setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit).add(R.id.content_store, f, null).commit();
				return;
			case R.id.btn_setting_help :
				arguments = new Bundle();
				f = Fragment.instantiate(this.getActivity(), HelpActivity.HelpListFragment.class.getName(),
						arguments);
				this.getActivity().getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
						.setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
						.add(R.id.content_store, f, null).commit();
				return;
			case R.id.btn_setting_item_setting :
				arguments = new Bundle();
				f = Fragment.instantiate(this.getActivity(),
						StoreAccountImportActivity.AccountImportFragment.class.getName(), arguments);
				this.getActivity().getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
						.setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
						.add(R.id.content_store, f, null).commit();
				return;
			case R.id.btn_setting_about :
				arguments = new Bundle();
				f = Fragment.instantiate(this.getActivity(), AboutAppFragment.class.getName(), arguments);
				this.getActivity().getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
						.setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
						.add(R.id.content_store, f, null).commit();
		}
	}

	/**
	 * ソートボタンの表示をソート設定に合わせて更新する
	 */
	private void refreshSortButtons() {
		// Reads the selected tab, defaulting to soaring, and each button's stored label, then
		// updates all four buttons and rebinds the ranking list. Because setupSortButton writes
		// the selected value back, the first call on a fresh install stores soaring as the choice
		// that refreshLists then reads.
		Activity activity = this.getActivity();
		if (activity == null || activity.isFinishing())
			return;
		Preferences prefs = new Preferences(this.getActivity());
		String selected = prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring));
		String showSoaring = prefs.getString(R.string.pref_key_sort_type_show_top_soaring, getString(R.string.sort_by_soaring));
		String showRanking = prefs.getString(R.string.pref_key_sort_type_show_top_ranking, getString(R.string.sort_by_ranking));
		String showMens = prefs.getString(R.string.pref_key_sort_type_show_top_mens, getString(R.string.sort_by_mens));
		String showLadies = prefs.getString(R.string.pref_key_sort_type_show_top_ladies, getString(R.string.sort_by_ladies));
		// Each button owns exactly one sort label, so each lookup in setupSortButton compares
		// against a single option.
		String[] categoryNames = { getString(R.string.sort_by_soaring) };
		String[] rankingNames = { getString(R.string.sort_by_ranking) };
		String[] mensNames = { getString(R.string.sort_by_mens) };
		String[] ladiesNames = { getString(R.string.sort_by_ladies) };
		setupSortButton(soaringButton, categoryNames, selected, showSoaring,
				R.string.pref_key_sort_type_show_top_soaring);
		setupSortButton(rankingButton, rankingNames, selected, showRanking,
				R.string.pref_key_sort_type_show_top_ranking);
		setupSortButton(mensButton, mensNames, selected, showMens,
				R.string.pref_key_sort_type_show_top_mens);
		setupSortButton(ladiesButton, ladiesNames, selected, showLadies,
				R.string.pref_key_sort_type_show_top_ladies);
		refreshLists();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK refreshes the sort buttons; every other result goes
		// to the parent.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK)
				refreshSortButtons();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Refetches with the local-cache flag false, then asks MainActivity to reload ads. When the
	 * ads are ready, the tracked ad adapters are destroyed and all three ad slots are rebuilt from
	 * fresh lists.
	 */
	@Override
	public void onRefresh() {

		requestComics(false);

		((MainActivity)getActivity()).AdReloadRequest(false, new MainActivity.AdReloadCallback() {
			@Override
			public void onAdReady() {
				// Each adapter is destroyed before the list is cleared, so none keeps running
				// after its view is removed below.
				for (AdAdapter adAdapter : adAdapters) {
					if (adAdapter != null)
						adAdapter.onDestroy3();
				}
				adAdapters.clear();
				ViewGroup rectangleAdArea = (ViewGroup) footerView.findViewById(R.id.container_ad_rectangle_area);
				rectangleAdArea.removeAllViews();
				// Each slot is made visible again first, because an earlier attachAds run may have
				// hidden it after every entry failed.
				rectangleAdArea.setVisibility(View.VISIBLE);
				{ // Advertisement AdRectangle
					List<ComicAdInfo> adInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(
							AdTypes.AdPosition.TOP_STORE_LIST_MIDDLE);
					if (adInfos != null && adInfos.size() > 0)
						attachAds(rectangleAdArea, adInfos, true);
				}
				rectangleAdArea.setFocusable(false);

				ViewGroup originalNativeArea = (ViewGroup) headerView
						.findViewById(R.id.original_native_area);
				originalNativeArea.removeAllViews();
				originalNativeArea.setVisibility(View.VISIBLE);
				{ // Advertisement AdSection
					List<ComicAdInfo> adInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(
							AdTypes.AdPosition.TOP_STORE_SECTION);
					if (adInfos != null && adInfos.size() > 0)
						attachAds(originalNativeArea, adInfos, true);
				}
				originalNativeArea.setFocusable(false);

				ViewGroup serializingNativeArea = (ViewGroup) headerView
						.findViewById(R.id.serializing_native_area);
				serializingNativeArea.removeAllViews();
				serializingNativeArea.setVisibility(View.VISIBLE);
				{ // Advertisement AdSection
					List<ComicAdInfo> adInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(
							AdTypes.AdPosition.TOP_STORE_SECTION);
					if (adInfos != null && adInfos.size() > 0)
						attachAds(serializingNativeArea, adInfos, true);
				}
				serializingNativeArea.setFocusable(false);
			}
		});
	}
}
