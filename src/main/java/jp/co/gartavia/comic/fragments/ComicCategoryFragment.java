/*
 * Shows a comic category as a staggered grid whose header holds a banner slider and, unless the
 * tab is premium, an ad; more ads are placed between rows. The arguments read in onAttach choose
 * which comic list and which banners are fetched. onCreateView and configuration changes rebuild
 * the views and call loadComicsAndBanners, and pull-to-refresh calls it with isCache false. The
 * fetch callbacks count down a latch that a waiter thread awaits before switching to the normal
 * state; switchViews2 and initDataView then build the list on the UI thread from the shared comics
 * field. Both ad adapters receive the lifecycle calls from onCreate to onDestroy when they exist.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.adapter.ComicListAdapter;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.model.client.BannerClient;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.dto.Banner;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ListableItem;
import jp.co.gartavia.comic.model.dto.ListableView;
import jp.co.gartavia.view.BannerSliderView;
import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.RecyclerItemClickListener;
import jp.co.raltato.comic.util.ScreenUtil;
import jp.co.raltato.comic.util.UriSchemeHandler;

public class ComicCategoryFragment extends ComicBaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Set when onAttach injects this fragment, and used to fetch the ranking or recommended comic
	 * list.
	 */
	@Inject
	ComicClient comicClient;

	@Inject
	BannerClient bannerClient;
	
	/**
	 * Null when the host activity does not implement the listener. Comic taps are sent through it
	 * as volume command URIs.
	 */
	UriSchemeHandler.UriCommandListener commandListener;

	RecyclerView comicList;
	int columnCount;
	ComicListAdapter comicAdapter;
	private RecyclerView.LayoutManager layoutManager;

	private BillingSettings comicApplication;

	/**
	 * Read from the category_id argument, and -1 when it is absent. Only the plain-category banner
	 * request uses it.
	 */
	private long categoryId;
	private boolean isPremium;
	private boolean isIndies;

	private ViewGroup rootView;
	/**
	 * Three middle ad views built on each setupViews call and reused in turn: ad slot n gets view
	 * n % 3.
	 */
	View[] middleBanners;
	private SwipeRefreshLayout swipeRefresh;
	private AdAdapter topBannerAd;

	private AdAdapter middleBannerAd;
	ViewGroup headerView;
	/**
	 * Comic rows between middle ads. setupViews replaces this 5 before any list is built.
	 */
	int adInterval = 5;

	/**
	 * Written by the fetch callbacks and read on the UI thread. It is null before the first load
	 * and after a failed comic fetch, and a plain category tab leaves it untouched.
	 */
	List<Comic> comics;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Must run before onCreateView, because loadComicsAndBanners uses comicClient and
		// bannerClient.
		ComicApplication.getObjectGraph().inject(this);

		if (activity instanceof UriSchemeHandler.UriCommandListener) {
			commandListener = (UriSchemeHandler.UriCommandListener) activity;
		}

		// 広告アダプター初期化
		topBannerAd = ((AdAdapterFactory)getActivity().getApplication()).createAdapter(AdKind.BANNER);
		// The header ad and the middle ads each have their own adapter, and either one may be
		// null.
		middleBannerAd = ((AdAdapterFactory)getActivity().getApplication()).createAdapter(AdKind.BANNER);

		categoryId = getArguments().getLong(
				"category_id", -1L);
		isIndies = getArguments().getBoolean(
				"is_indies", false);
		isPremium = getArguments().getBoolean(
				"is_premium", false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (topBannerAd != null) {
			topBannerAd.onCreate2();
		}
		if (middleBannerAd != null) {
			middleBannerAd.onCreate2();
		}
		
		// Must be set before onCreateView, because loadComicsAndBanners reads isFreeReadEnabled
		// from it.
		comicApplication = (BillingSettings)getActivity().getApplication();		
		Logger2.d("  mComicStrategy:" + comicApplication);

	}

	@Override
	public void onStart() {
		super.onStart();

		if (topBannerAd != null) {
			topBannerAd.onStart3();
		}
		if (middleBannerAd != null) {
			middleBannerAd.onStart3();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (topBannerAd != null) {
			topBannerAd.onResume4();
		}
		if (middleBannerAd != null) {
			middleBannerAd.onResume4();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (topBannerAd != null) {
			topBannerAd.onPause3();
		}
		if (middleBannerAd != null) {
			middleBannerAd.onPause3();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (topBannerAd != null) {
			topBannerAd.onStop2();
		}
		if (middleBannerAd != null) {
			middleBannerAd.onStop2();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (topBannerAd != null) {
			topBannerAd.onDestroy3();
		}
		if (middleBannerAd != null) {
			middleBannerAd.onDestroy3();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		Logger2.d("  onConfigurationChanged");
		
		super.onConfigurationChanged(newConfig);
		// Rebuilds the whole layout for the new configuration, which recomputes the column count
		// and ad spacing, then reloads with cache allowed.
		setupViews((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		
		loadComicsAndBanners(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger2.d("  onCreateView");
	
		// A bare FrameLayout is returned so that setupViews can replace its child on every
		// rebuild.
		rootView = new FrameLayout(getActivity());
		setupViews(inflater);
		loadComicsAndBanners(true);

		return rootView;
	}

	private View setupViews(final LayoutInflater inflater) {
		columnCount = ScreenUtil.columnCount(getActivity());
		// Uses integer division: 2 columns give 14 / 2 + 1 = 8 rows and 3 columns give 5.
		// columnCount must be nonzero.
		adInterval = 14 / columnCount + 1;

		// Clears the previous content so that a rebuild does not stack one layout on another.
		rootView.removeAllViews();
		
		View contentView = inflater.inflate(R.layout.fragment_category_comic_list, null);

		comicList = (RecyclerView)contentView.findViewById(R.id.grid_comics);
		layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
		comicList.setLayoutManager(layoutManager);
		rootView.addView(contentView);

		headerView = inflateHeader(inflater,R.layout.fragment_category_comic_list_header);

		if (isPremium) {
			logHeaderVisibility(2);
		} else {
			logHeaderVisibility(3);
		}

		// The header ad goes into the header's container_ad, and only for non-premium tabs.
		if (shouldShowAds() && topBannerAd != null) {
			String spotId = AdRepository.getInstance(getActivity()).getSpotId(
					AdKind.BANNER);
			Logger2.d("  ALL_320x50_TOP:" + String.valueOf(spotId));
			ViewGroup container = (ViewGroup) headerView.findViewById(R.id.container_ad);
			container.addView(topBannerAd.createView(getActivity(), spotId, null));
		}

		middleBanners = new View[3];
		String spotId = AdRepository.getInstance(getActivity()).getSpotId(AdKind.BANNER);
		Logger2.d("  ALL_320x100_MIDDLE:" + String.valueOf(spotId));
		
		// Stops at once when middleBannerAd is null and leaves the slots null; initDataView reads
		// them only when the adapter exists.
		for (int i = 0; i < 3 && middleBannerAd != null; i++) {
			middleBanners[i] = middleBannerAd.createView(getActivity(), spotId, null);
		}
		swipeRefresh = (SwipeRefreshLayout) contentView
				.findViewById(R.id.swipe_refresh);
		swipeRefresh.setOnRefreshListener(this);

		// Enables pull-to-refresh only while the first child's top is at or below the list top, so
		// a downward drag in mid-list scrolls instead. An empty list counts as being at the top.
		comicList.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public final void onScrolled(RecyclerView absListView, int i, int i2) {
				int topRowVerticalPosition = (absListView == null || absListView
						.getChildCount() == 0) ? 0 : absListView.getChildAt(0)
						.getTop();
				swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
			}
		});
		
		return rootView;
	}

	private void loadComicsAndBanners(final boolean isCache) {
		// The latch needs two countdowns, one from the comic side and one from the banner
		// callback. In free-read mode nothing is requested, and a count of 0 lets the waiter pass
		// at once.
		int threadCount = comicApplication.isFreeReadEnabled()?0:2;
		Logger2.i("+ synchronizedRequest()");
		final ExecutorService exec = Executors.newSingleThreadExecutor(); 
		//スレッド全部終わるまで待つ
		final CountDownLatch latch = new CountDownLatch(threadCount);  
		// The waiter blocks on its own thread rather than the caller's. Its finally block switches
		// to NORMAL even if the wait is interrupted.
		exec.execute(new Runnable() {  
			public void run() {  
				try {  
					latch.await();  
					Logger2.i("+ done!!!");
				} catch (InterruptedException e) {  
					Logger2.logException(e);
				} finally{  
					switchViews2(NORMAL);
				}  
			}  
		});
			
		// Free-read mode shows the normal state at once, and that becomes EMPTY unless comics
		// already holds data.
		if (comicApplication.isFreeReadEnabled()) {
			switchViews2(NORMAL);
			return;
		} else {
			Callback<List<Comic>> comicListCallback = new Callback<List<Comic>>() {

				@Override
				public void onSuccess(List<Comic> result) {
					// Sorting before the list is published means initDataView lays it out newest
					// first.
					Comic.sortByReleaseDateDesc(result);
					comics = result;
					latch.countDown();
				}
				@Override
				public void onError(Throwable e) {
					Logger2.logError(e);
					// Clearing comics makes the coming NORMAL switch show the empty text.
					comics = null;
					latch.countDown();
				}
			};

			// Indies tabs get the ranking list and premium tabs the recommended list. A plain
			// category requests no comics and counts down at once, so comics keeps whatever it
			// held before.
			if (isIndies) {
				comicClient.fetchRankingComics(getActivity(), comicListCallback, isCache);
			} else if (isPremium) {
				comicClient.fetchRecommendedComics(getActivity(), comicListCallback, isCache);
			} else {
				// No comic list is requested for a plain category tab.
				latch.countDown();
			}

			Callback<List<Banner>> bannerCallback = new Callback<List<Banner>>() {
				@Override
				public void onSuccess(List<Banner> result) {
					Activity activity = getActivity();
					if (activity == null || activity.isFinishing()) {
						return;
					}
					Banner.sort(result);

					// The slider is in the header built by setupViews, so the banners reach the
					// list through that header.
					BannerSliderView sliderView = (BannerSliderView) headerView
							.findViewById(R.id.view_slider);
					sliderView.setBanners(getActivity(), result);
					latch.countDown();
				}
				@Override
				public void onError(Throwable e) {
					Logger2.logError(e);
					latch.countDown();
				}
			};

			// The banner source follows the same indies, premium, plain order as the comic
			// request, and only the plain branch passes categoryId.
			if (isIndies) {
				bannerClient.getIndieBanners(getActivity(), bannerCallback, isCache);
			} else if (isPremium) {
				bannerClient.getPremiumBanners(getActivity(), bannerCallback, isCache);
			} else {
				bannerClient.getBannersByTab(getActivity(), categoryId, bannerCallback, isCache);
			}
		}
		// This runs after the requests start. If comics is already filled, switchViews2 shows
		// NORMAL instead, so a late LOADING does not hide loaded data.
		switchViews2(LOADING);
	}

	private static final int LOADING = 1;
	private static final int NORMAL = 0;
	private static final int EMPTY = 2;

	private void switchViews2(final int viewStatus) {
		Logger2.d("+ switchViews(" + viewStatus + ")");

		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// View changes run on the UI thread because the waiter thread also calls this method.
		activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final View view = getView();
						if (view == null) {
							return;
						}
						// The refresh spinner is stopped for every state except LOADING.
						if (viewStatus != LOADING) {
							swipeRefresh.setRefreshing(false);
						}

						// NORMAL with no data is shown as EMPTY, and LOADING with data is shown as
						// NORMAL.
						int displayStatus = viewStatus;
						if (viewStatus == NORMAL
								&& (comics == null || comics.isEmpty())) {
							Logger2.w("  data is empty...");
							displayStatus = EMPTY;
						}
						if (viewStatus == LOADING && comics != null
								&& !comics.isEmpty()) {
							Logger2.w("  view mode is normal");
							displayStatus = NORMAL;
						}

						View progressBar = view.findViewById(R.id.progress_bar);
						View comicList = view.findViewById(R.id.grid_comics);
						View emptyText = view.findViewById(R.id.text_empty);

						switch (displayStatus) {
						case NORMAL:
							initDataView();
							comicList.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
							emptyText.setVisibility(View.GONE);
							break;

						case LOADING:
							comicList.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							emptyText.setVisibility(View.GONE);
							break;

						case EMPTY:
							comicList.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
							emptyText.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}
				});
	}

	private void initDataView() {
		if (getView() == null) {
			return;
		}
		
		if (comics == null || comics.isEmpty()) {
			Logger2.w("  data is empty...");
			return;
		}
		
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			Logger2.w("  activity is already finishing!!");
			return;
		}
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Puts a middle ad after every adInterval * columnCount comics and one more after
				// the last comic. With 2 columns the gap is 8 * 2 = 16, so 20 comics give ad 0
				// before comic 17 and ad 1 after comic 20, for 22 items in all.
				final List<ListableItem> data = new ArrayList<ListableItem>();
				int centerAdCount = 0;
				int comicCount = 0;
				for (Comic comic : comics) {
					if (shouldShowAds() && middleBannerAd != null) {
						if (comicCount >= adInterval * columnCount) {
							data.add(new ListableView(middleBanners[centerAdCount % 3]));
							centerAdCount++;
							comicCount = 0;
						}

					}
					data.add(comic);
					comicCount++;
				}

				if (shouldShowAds() && middleBannerAd != null) {
					data.add(new ListableView(middleBanners[centerAdCount % 3]));
				}

				// A RecyclerView newly inflated by setupViews has no adapter, so after a rebuild a
				// fresh adapter and click listener are attached. Otherwise the existing adapter is
				// refilled in place.
				if (comicList.getAdapter() == null) {
					comicAdapter = new ComicListAdapter(getContext(), data);
					comicAdapter.setHeaderView(headerView);
					comicList.setAdapter(comicAdapter);
					comicList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
						@Override
						public void onItemClick(int position) {
							Logger2.i("+ onItemClick(AdapterView<?>, View, "
									+ position + ")");

							// 3: comic item view type
							if (comicAdapter.getItemViewType(position) == 3) {
								// Only comic rows (view type 3) open anything; header and ad rows
								// are ignored. The comic's master id becomes a volume command URI
								// that is passed to the activity.
								Comic item = (Comic) comicAdapter.getItemAt(position);

								commandListener.onCommand(Uri.parse(ComicContentManager.getVolumeCommandUri(getActivity(), item.mComicMasterId)));
							}
						}
					}));
				} else {
					comicAdapter.items = data;
					comicAdapter.setHeaderView(headerView);
					comicAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Both the header ad and the middle ads appear only on non-premium tabs.
	 */
	final boolean shouldShowAds() {
		return !isPremium;
	}

	@Override
	public final void onRefresh() {
		// Passes false as isCache, while view creation and configuration changes pass true.
		loadComicsAndBanners(false);
	}
}
