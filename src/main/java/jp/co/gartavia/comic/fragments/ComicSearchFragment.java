/*
 * Builds the search screen: a search bar, sort, category, genre and settings buttons, a horizontal
 * history list and a lottery-picked ad, all inside a footer view that the results grid shows
 * through its adapter. onAttach injects dependencies and makes two banner adapters; onCreateView
 * creates a fixed FrameLayout root that createView and loadContent fill, and they fill it again
 * after a configuration change. switchViews3 runs on the UI thread to refill the history list and
 * attach the results adapter. The start, resume, pause, stop and destroy calls reach every kept ad
 * adapter, and taps are routed to MainActivity or to fragments added over the screen.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import jp.co.gartavia.comic.activities.SettingsActivity;
import jp.co.gartavia.comic.activities.StoreAccountImportActivity;
import jp.co.gartavia.comic.adapter.ComicListAdapter;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.fragments.amazongiftcode.SortTypeDialog;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.client.BannerClient;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicAdInfo;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.ListableItem;
import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.AdAdapter2;
import jp.co.raltato.comic.util.AppInfo;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.RecyclerItemClickListener;
import jp.co.raltato.comic.util.ScreenUtil;
import jp.co.raltato.comic.util.UriSchemeHandler;

/** Fragment for find comics by a query. */
public class ComicSearchFragment extends ComicBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The footer's clickable views. createView gives each one found in the footer this fragment as
     * click listener and skips ids missing from the layout. onClick has a case for every id listed
     * here.
     */
    public static int[] buttonIds = {
            R.id.btn_search_image, R.id.btn_sort_pattern_popular, R.id.btn_sort_pattern_name,
            R.id.btn_sort_pattern_time, R.id.btn_rental_ranking, R.id.btn_rental_new, R.id.btn_ranking,
            R.id.btn_new, R.id.btn_category_youth, R.id.btn_category_boy, R.id.btn_category_lady,
            R.id.btn_category_girl, R.id.btn_category_bl, R.id.btn_category_tl, R.id.btn_genre_movie,
            R.id.btn_genre_fantasy, R.id.btn_genre_love, R.id.btn_genre_suspense, R.id.btn_genre_original,
            R.id.btn_genre_gourmet, R.id.btn_container_login, R.id.btn_setting_setting,
            R.id.btn_setting_help, R.id.btn_setting_item_setting, R.id.btn_setting_about};

    /**
     * Set by the object graph in onAttach through ComicSearchFragment$$InjectAdapter, before
     * onCreate runs.
     */
    @Inject
    ComicClient comicClient;
    @Inject
    BannerClient bannerClient;

    /**
     * Visible only while the user is not logged in. createView, switchViews3 and the back callback
     * from the account screen each recheck ExDokuhaUser.isLoggedIn to refresh it.
     */
    protected View loginContainer;

    private SearchView searchView;
    /**
     * Mirrors the search bar text through onQueryTextChange so the search button can submit it.
     * Because it starts empty, that button does nothing until text is typed.
     */
    private String query = "";
    /**
     * Default before createView first runs; createView recomputes it from the column count.
     */
    private int pageSize = 5;

    /**
     * Created once in onCreateView and returned to the framework. createView empties and refills
     * it, so a configuration change can rebuild the content without replacing the fragment's view.
     */
    private ViewGroup rootLayout;

    /**
     * Taken from ScreenUtil.columnCount on each createView; it sets the staggered grid's span
     * count and pageSize.
     */
    private int columnCount;

    /**
     * The application object cast to BillingSettings in onCreate. loadContent reads
     * isFreeReadEnabled from it, which works because onCreateView runs after onCreate.
     */
    private BillingSettings strategy;

    /**
     * The application object cast to AdAdapterFactory in onAttach. createBanner asks it for an
     * adapter matching each ad's network.
     */
    private AdAdapterFactory adApplication;
    private RecyclerView.LayoutManager layoutManager;
    /** 検索結果をリスト表示するグリッドビュー. */
    RecyclerView comicsGrid;
    /**
     * Created the first time switchViews3 finds the results grid without an adapter. It carries
     * footerView, which holds the whole search UI.
     */
    ComicListAdapter comicsAdapter;
    /**
     * Returned by inflateHeader in createView and passed to the results adapter as its footer.
     * Every button, the history list and the ad area are looked up inside it.
     */
    ViewGroup footerView;
    /** 履歴漫画表示エリア. */
    View checkContainer = null;
    /** 履歴漫画をリスト表示するグリッドビュー. */
    RecyclerView checkComicsGrid;
    /**
     * switchViews3 either creates this adapter, adding the tap listener once per grid, or swaps
     * its items when it already exists.
     */
    ComicListAdapter checkComicsAdapter;

    /**
     * Set in onAttach only when the host activity implements UriCommandListener; otherwise it
     * stays null.
     */
    private UriSchemeHandler.UriCommandListener activityCallback;

    /**
     * Two banner adapters made in onAttach. Each lifecycle override forwards its call to them when
     * they are non-null.
     */
    private AdAdapter headerAd;
    private AdAdapter footerAd;

    private FirebaseAnalytics analytics;
    /**
     * Backing list for the history grid. The history tap handler reads
     * historyComics.get(position), so its order must match the adapter's items, which switchViews3
     * converts from this same list.
     */
    final List<Comic> historyComics = new ArrayList<>();

    /**
     * Ad adapters from createBanner whose createView returned a view. The start, resume, pause,
     * stop and destroy overrides forward to each one, and onDestroy empties the list afterwards.
     */
    private List<AdAdapter> adViews = new ArrayList<>();

    /**
     * Runs before onCreate, so injection and both banner adapters are ready for the rest of the
     * lifecycle. The application must implement AdAdapterFactory or the casts below throw
     * ClassCastException.
     */
    @Override
    public void onAttach(final Activity activity) {
        Logger2.d(" ComicSearchFragment onAttach");
        super.onAttach(activity);
        // Fills comicClient and bannerClient through the object graph; this must happen before any
        // use of those fields.
        ComicApplication.getObjectGraph().inject(this);
        if (activity instanceof UriSchemeHandler.UriCommandListener) {
            activityCallback = (UriSchemeHandler.UriCommandListener) activity;
        }

        adApplication = ((AdAdapterFactory) getActivity().getApplication());

        headerAd = ((AdAdapterFactory) getActivity().getApplication()).createAdapter(AdKind.BANNER);
        footerAd = ((AdAdapterFactory) getActivity().getApplication()).createAdapter(AdKind.BANNER);

        // FirebaseAnalyticsのインスタンスを取得する
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Lets both banner adapters do their creation step and stores the application as
     * BillingSettings for loadContent. headerAd and footerAd already exist because onAttach
     * precedes this call.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        Logger2.d(" ComicSearchFragment onCreate");
        super.onCreate(savedInstanceState);

        if(headerAd != null) {
            headerAd.onCreate2();
        }
        if(footerAd != null) {
            footerAd.onCreate2();
        }

        strategy = (BillingSettings) getActivity().getApplication();
        Logger2.d("  mComicStrategy:" + strategy);

    }

    @Override
    public void onStart() {
        Logger2.d(" ComicSearchFragment onStart");
        super.onStart();
        // Forwards the start call to every listed ad adapter and then to the two banners, skipping
        // null entries. onResume, onPause, onStop and onDestroy repeat this pattern with their own
        // calls.
        if(adViews.size() > 0) {
            for (AdAdapter adView : adViews) {
                if (adView != null) {
                    adView.onStart3();
                }
            }
        }
        if(headerAd != null) {
            headerAd.onStart3();
        }
        if(footerAd != null) {
            footerAd.onStart3();
        }
    }

    @Override
    public void onResume() {
        Logger2.d(" ComicSearchFragment onResume");
        super.onResume();
        // Drops focus from the search bar when the screen returns. searchView is null only before
        // the first createView.
        if (searchView != null) {
            searchView.clearFocus();
        }
        if(adViews.size() > 0) {
            for (AdAdapter adView : adViews) {
                if (adView != null) {
                    adView.onResume4();
                }
            }
        }
        if(headerAd != null) {
            headerAd.onResume4();
        }
        if(footerAd != null) {
            footerAd.onResume4();
        }
    }

    @Override
    public void onPause() {
        Logger2.d(" ComicSearchFragment onPause");
        super.onPause();
        if(adViews.size() > 0) {
            for (AdAdapter adView : adViews) {
                if (adView != null) {
                    adView.onPause3();
                }
            }
        }
        if(headerAd != null) {
            headerAd.onPause3();
        }
        if(footerAd != null) {
            footerAd.onPause3();
        }
    }

    @Override
    public void onStop() {
        Logger2.d(" ComicSearchFragment onStop");
        super.onStop();
        if(adViews.size() > 0) {
            for (AdAdapter adView : adViews) {
                if (adView != null) {
                    adView.onStop2();
                }
            }
        }
        if(headerAd != null) {
            headerAd.onStop2();
        }
        if(footerAd != null) {
            footerAd.onStop2();
        }
    }

    @Override
    public void onDestroy() {
        Logger2.d(" ComicSearchFragment onDestroy");
        super.onDestroy();
        if(adViews.size() > 0) {
            for (AdAdapter adView : adViews) {
                if (adView != null) {
                    adView.onDestroy3();
                }
            }
            // The list is emptied after each adapter's destroy step, so no later call reaches a
            // destroyed adapter.
            adViews.clear();
        }
        if(headerAd != null) {
            headerAd.onDestroy3();
        }
        if(footerAd != null) {
            footerAd.onDestroy3();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebuilds the screen inside the same rootLayout, for example after rotation when
     * ScreenUtil.columnCount may change. The new grids start without adapters, so switchViews3
     * creates fresh ones.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger2.d("  onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        String service = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(service);
        createView(inflater);
        loadContent();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.d("  onCreateView");
        // A plain FrameLayout lets createView swap its single child. createView must run before
        // loadContent, because switchViews3 reads the grids and footer it sets up.
        rootLayout = new FrameLayout(getActivity());
        createView(inflater);
        loadContent();
        return rootLayout;
    }


    /**
     * Inflates the search layout into rootLayout and sets up the results grid and the footer with
     * version text, history grid, ad area, search bar and buttons. It then refreshes the login
     * container. It returns rootLayout, which its callers here do not use.
     */
    private View createView(LayoutInflater inflater) {
        Logger2.i("SearchView recreateView");
        columnCount = ScreenUtil.columnCount(getActivity());
        // Integer division: 14 / 1 + 1 = 15 with one column, 14 / 2 + 1 = 8 with two, and 14 / 3 +
        // 1 = 5 with three.
        pageSize = 14 / columnCount + 1;
        // Clears the previous content on a rebuild so old and new layouts never stack inside the
        // FrameLayout.
        rootLayout.removeAllViews();
        View view = inflater.inflate(R.layout.fragment_comic_search, null);
        comicsGrid = (RecyclerView) view.findViewById(R.id.grid_comics);
        // A vertical staggered grid with one span per column reported by ScreenUtil.
        layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        comicsGrid.setLayoutManager(layoutManager);
        rootLayout.addView(view);

        // Everything looked up below lives in this footer view, not in the inflated page.
        // switchViews3 later hands it to the results adapter with setFooterView.
        footerView = inflateHeader(inflater, R.layout.fragment_comic_search_footer);

        TextView versionText = (TextView) footerView.findViewById(R.id.version_text);
        versionText.setText(AppInfo.getVersionName(getActivity()));

        checkContainer = footerView.findViewById(R.id.container_check_comics);

        checkComicsGrid = (RecyclerView) footerView.findViewById(R.id.grid_check_comics);
        // A new grid gets its own adapter and tap listener on the next load.
        checkComicsAdapter = null;
        checkComicsGrid.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Keeps the history grid from taking focus; the ad area and each ad view get the same
        // setting.
        checkComicsGrid.setFocusable(false);

        ViewGroup listAdBannerArea = (ViewGroup) footerView.findViewById(R.id.check_native_area);
        // Ad candidates for the search section. With a null or empty list no banner is requested
        // and the area keeps its inflated visibility; a non-empty list starts createBanner with
        // lottery selection.
        List<ComicAdInfo> adInfos = AdInfoDatabase.with(getContext()).
                GetComicAdInfoList(AdTypes.AdPosition.TOP_SEARCH_SECTION);
        if(adInfos != null && adInfos.size() > 0) {
            createBanner(listAdBannerArea, adInfos, true);
        }
        listAdBannerArea.setFocusable(false);

        // Tapping the footer outside its controls hides the soft keyboard, using the results
        // grid's window token, and moves focus to the grid, away from the search bar.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(comicsGrid.getWindowToken(), InputMethodManager
                        .HIDE_NOT_ALWAYS);
                comicsGrid.requestFocus();
            }
        });

        searchView = (SearchView) footerView.findViewById(R.id.search_bar);
        searchView.clearFocus();
        // Keeps the search bar expanded as an always-open text field instead of a collapsible
        // icon.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        // The magnifier icon is shrunk to zero maximum width and its drawable is removed, so the
        // field shows no leading icon.
        ImageView imageView = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxWidth(0);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setImageDrawable(null);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Logger2.i("SearchView onQueryTextSubmit");
                ComicSearchFragment.this.query = query;
                ComicContentManager.setShareText(query);

                searchView.clearFocus();
                ((MainActivity)getActivity()).CreateSearchList(query);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Logger2.i("SearchView onQueryTextChange newText:" + newText);
                ComicSearchFragment.this.query = newText;
                return false;
            }
        });

        searchView.clearFocus();

        // findViewById returns null for ids absent from this layout, and those entries are
        // skipped.
        for (int buttonId : buttonIds) {
            View button = footerView.findViewById(buttonId);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }

        comicsGrid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {

                // Guards against an empty grid, where getChildAt(0) would return null.
                if(view == null || view.getChildCount() == 0)
                    return;

                view.getChildAt(0).getTop();
            }
        });

        // Shown by default and hidden once ExDokuhaUser.isLoggedIn reports a logged-in user.
        loginContainer = footerView.findViewById(R.id.container_login);
        loginContainer.setVisibility(View.VISIBLE);
        if (ExDokuhaUser.isLoggedIn(getContext())) {
            loginContainer.setVisibility(View.GONE);
        }
        // On the first build, which runs inside onCreateView, getView() is still null.
        // switchViews3 therefore stops early, and the work is left to the call that loadContent
        // schedules.
        switchViews3();
        return rootLayout;
    }

    /**
     * Schedules switchViews3 on a single-thread executor behind a CountDownLatch whose count
     * depends on free reading. With free reading the count is 0: the worker passes await at once
     * and switchViews3 is also called directly. Otherwise the count is 1, and countDown below
     * releases the worker, giving one call.
     */
    private void loadContent() {

        // 0 when free reading is enabled and 1 otherwise; the branch at the end of the method
        // makes the latch open in both cases.
        final int count = strategy.isFreeReadEnabled() ? 0 : 1;

        Logger2.i("+ synchronizedRequest()");
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        final CountDownLatch latch = new CountDownLatch(count);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // await blocks the worker thread, not the UI thread, until the count reaches
                    // zero.
                    latch.await();
                    Logger2.i("+ done!!!");
                } catch (InterruptedException e) {
                    Logger2.logException(e);
                } finally {
                    // The finally block makes the refresh run even when await is interrupted.
                    switchViews3();
                }
            }
        });

        // The latch already started at zero here, so this call runs switchViews3 directly. Called
        // from onCreateView, it ends early because getView() is still null, and the worker's
        // posted call does the work.
        if(strategy.isFreeReadEnabled()) {
            switchViews3();
        } else {
            // Drops the count from 1 to 0 and releases the worker.
            latch.countDown();
        }

    }

    /**
     * Switches to the loaded state on the UI thread and refreshes the history and result lists.
     * State 0: loaded, 1: loading, 2: error.
     */
    private void switchViews3() {
        Logger2.d("+ switchViews(0)");
        final Activity activity = getActivity();
        // state is final and 0, so the switch below runs its first case on every call.
        final int state = 0;
        // With a missing or finishing activity nothing can be drawn, so only a log line is
        // written.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getView() is null until onCreateView has returned. A call made from inside
                    // onCreateView runs synchronously through runOnUiThread and stops here.
                    View parent = getView();
                    if (parent == null) {
                        Logger2.d("+ switchViews parent");
                        return;
                    }

                    // Looked up from the fragment's current view on each pass, so after a rebuild
                    // these are the new layout's views.
                    View progressBarView = parent.findViewById(R.id.progress_bar);

                    View gridView = parent.findViewById(R.id.grid_comics);
                    View errorMessageView = parent.findViewById(R.id.text_empty);

                    switch (state) {
                        case 0:
                            if(getView() == null)
                                return;

                            final Activity activity = getActivity();

                            if (activity != null && !activity.isFinishing()) {
                                // This code already runs on the UI thread, so this inner
                                // runOnUiThread executes immediately and the adapters are set
                                // before the visibility changes below.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                         Logger2.i("  createAdapter");

                                        // History is shown only when the stored combined history
                                        // is non-null and non-empty; otherwise the whole history
                                        // area is hidden.
                                        if(Comic.loadHistoryBothComicRealmList(getActivity()) != null && Comic.loadHistoryBothComicRealmList(getActivity()).size() > 0) {
                                            // Clearing first makes repeated refreshes replace the
                                            // history instead of appending to it.
                                            historyComics.clear();
                                            for (Comic comic : Comic.loadHistoryBothComicRealmList(getActivity())) {

                                                historyComics.add(comic);
                                            }

                                            // Made visible and unfocusable whenever at least one
                                            // history comic was copied.
                                            if (historyComics.size() > 0) {
                                                checkContainer.setFocusable(false);
                                                checkContainer.setVisibility(View.VISIBLE);
                                            }
                                            // The first refresh after a new grid creates the
                                            // adapter and adds the tap listener. Later refreshes
                                            // only swap items, so the listener is added once per
                                            // grid.
                                            if (checkComicsAdapter == null) {
                                                checkComicsAdapter = new ComicListAdapter(getContext(),
                                                        Comic.convertToListableItems(historyComics), R.layout.comic_grid_item);
                                                checkComicsGrid.setAdapter(checkComicsAdapter);
                                                checkComicsGrid.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                                                    @Override
                                                    public void onItemClick(int position) {
                                                        Logger2.i("+ onItemClick(AdapterView<?>, View, " + position
                                                                + ")");
                                                        // position indexes historyComics, the list the
                                                        // adapter items were converted from. Only items
                                                        // whose type is 3 are handled, and they are cast to
                                                        // Comic.
                                                        ListableItem item = historyComics.get(position);
                                                        if (item.getType() == 3) {
                                                            Comic comic = (Comic) item;
                                                            // Comics of the store, rental or store-both models
                                                            // go to the store history and all others to the
                                                            // regular history. Every tapped comic is also saved
                                                            // to the combined history before MainActivity opens
                                                            // its volume list by master id.
                                                            if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId()
                                                                    || comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId()
                                                                    || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                                                                Comic.saveHistoryStoreComicRealm(getActivity(), comic);
                                                            } else {
                                                                Comic.saveHistoryComicRealm(getActivity(), comic);
                                                            }
                                                            Comic.saveHistoryBothComicRealm(getActivity(), comic);
                                                            ((MainActivity) getActivity())
                                                                    .CreateVolumeList(comic.mComicMasterId);
                                                        }
                                                    }
                                                }));
                                            } else {
                                                // Items are replaced with a fresh conversion, and
                                                // the change is announced through a Handler bound to
                                                // the current UI thread's looper.
                                                checkComicsAdapter.items = Comic.convertToListableItems(historyComics);
                                                // ビューを更新する
                                                Handler handler = new Handler();
                                                handler.post(new Runnable() {
                                                    public void run() {
                                                        checkComicsAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        } else {
                                            checkContainer.setVisibility(View.GONE);
                                        }

                                        // The results adapter gets this new empty list in both
                                        // branches, together with footerView through
                                        // setFooterView.
                                        final List<ListableItem> comics = new ArrayList<>();
                                        // A grid without an adapter, which is the case for the
                                        // first refresh after createView, gets a new adapter and a
                                        // tap listener. Otherwise the existing adapter's items are
                                        // reset and notified.
                                        if (comicsGrid.getAdapter() == null) {
                                            comicsAdapter = new ComicListAdapter(getContext(), comics);
                                            Logger2.i("  createAdapter setFooterView(mFooterView)");
                                            comicsAdapter.setFooterView(footerView);
                                            comicsGrid.setAdapter(comicsAdapter);

                                            comicsGrid.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                                                    new RecyclerItemClickListener.ItemClickCallback() {
                                                        @Override
                                                        public void onItemClick(int position) {
                                                            Logger2.i("+ onItemClick(AdapterView<?>, View, " + position
                                                                    + ")");
                                                            // Only view type 3 items are cast to Comic. The tap
                                                            // records the comic in the store or regular history
                                                            // and in the combined history, without opening
                                                            // another screen.
                                                            if (comicsAdapter.getItemViewType(position) == 3) {
                                                                Comic comic = (Comic) comicsAdapter.getItemAt(position);
                                                                if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId()
                                                                        || comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId()
                                                                        || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                                                                    Comic.saveHistoryStoreComicRealm(getActivity(), comic);
                                                                } else {
                                                                    Comic.saveHistoryComicRealm(getActivity(), comic);
                                                                }
                                                                Comic.saveHistoryBothComicRealm(getActivity(), comic);
                                                            }
                                                        }
                                                    }));
                                        } else {
                                            comicsAdapter.items = comics;
                                            Logger2.i("  createAdapter setFooterView(mFooterView)");
                                            comicsAdapter.setFooterView(footerView);
                                            comicsAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                Logger2.e("  activity is already finishing!!");
                            }

                            // These run after the adapter work above, because the inner
                            // runOnUiThread completed synchronously. The grid is shown and the
                            // progress and empty-text views are hidden.
                            gridView.setVisibility(View.VISIBLE);
                            progressBarView.setVisibility(View.GONE);
                            errorMessageView.setVisibility(View.GONE);
                            break;
                        case 1:
                            gridView.setVisibility(View.GONE);

                            progressBarView.setVisibility(View.VISIBLE);
                            errorMessageView.setVisibility(View.GONE);
                            break;
                        case 2:
                            gridView.setVisibility(View.GONE);
                            progressBarView.setVisibility(View.GONE);
                            errorMessageView.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }

                    // Login container visibility is refreshed on every pass that gets past the
                    // null-view check.
                    loginContainer.setVisibility(View.VISIBLE);
                    if (ExDokuhaUser.isLoggedIn(getContext())) {
                        loginContainer.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            Logger2.d("+ switchViews a");
        }
    }

    /**
     * Fills listAdBannerArea with one ad picked by GetLotteryKind and removes that candidate from
     * adInfos. Each retry after a failed load or a missing view tries what remains, without
     * lottery. For example, with candidates A and B, A is picked and removed; if A fails, the
     * retry picks from [B]; if B fails too, the next call finds an empty list and hides the area.
     */
    private void createBanner(ViewGroup listAdBannerArea, List<ComicAdInfo> adInfos, boolean isLottery) {
        // Retries are posted to the main looper and may arrive after the fragment has detached;
        // with no activity, nothing is built.
        if(getActivity() == null) {
            return;
        }

        ComicAdInfo adInfo = null;
        if (adInfos != null && adInfos.size() > 0) {
            adInfo = AdInfoDatabase.with(getContext()).GetLotteryKind(adInfos, isLottery);
        }
        if (adInfo == null) {
            listAdBannerArea.setVisibility(View.GONE);
            return;
        }
        Logger2.d("+ createBanner mAdnet:" + adInfo.mAdnet +
                " spotId:" + adInfo.mSpotId + " position:" + adInfo.mPosition + " kind:" + adInfo.mKind);
        // Mutates the caller's list. The retries below share this same list, which is what shrinks
        // the candidate set.
        adInfos.remove(adInfo);
        switch (adInfo.mKind) {
            // Native kinds use the network's AdAdapter2, which is disabled, initialised with the
            // spot id and given the ad's options before its view is built. These adapters are not
            // added to adViews, so they receive no lifecycle forwarding.
            case NATIVE_BANNER:
            case NATIVE_MOVIE: {
                AdAdapter2 adapter2 = adApplication.getNetworkSettings(adInfo.mAdnet);
                adapter2.setEnabled(false);
                adapter2.init(getActivity(), adInfo.mSpotId);
                adapter2.setOptions(adInfo.mOption);
                View view = adapter2.createView(getActivity(), adInfo.mSpotId, new AdCallback() {

                    @Override
                    public void onAdLoadResult(boolean isSuccess) {
                        Logger2.d("createBanner onLoadFinish success:" + isSuccess);
                        if(!isSuccess) {
                            // A failed load posts to the main looper, clears the area and moves on
                            // to the next candidate.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    listAdBannerArea.removeAllViews();
                                    createBanner(listAdBannerArea, adInfos, false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdEvent() {

                    }

                    @Override
                    public void onAdOpenUrl(String url) {

                    }

                });
                view.setFocusable(false);
                listAdBannerArea.addView(view);
            }
            break;
            default:
            {
                // Other kinds use a network adapter from createAdapter, given its format through
                // setFormat. It joins adViews only when it returned a view.
                AdAdapter adapter = adApplication.createAdapter(adInfo.mAdnet);
                adapter.setFormat(adInfo.mKind);
                View view = adapter.createView(getActivity(), adInfo.mSpotId, new AdCallback() {

                    @Override
                    public void onAdLoadResult(boolean isSuccess) {
                        Logger2.d("createBanner onLoadFinish success:" + isSuccess);
                        if(!isSuccess) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    listAdBannerArea.removeAllViews();
                                    createBanner(listAdBannerArea, adInfos, false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdEvent() {

                    }

                    @Override
                    public void onAdOpenUrl(String url) {

                    }

                });
                // A null view means this candidate produced nothing. The next candidate is tried
                // on a later main-looper pass, and this adapter is neither added to the area nor
                // kept in adViews.
                if(view != null) {
                    view.setFocusable(false);
                    listAdBannerArea.addView(view);
                    adViews.add(adapter);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            createBanner(listAdBannerArea, adInfos, false);
                        }
                    });
                }
            }
        }
    }


    /**
     * Runs the base click handling, clears the search bar's focus 300 ms later, then dispatches on
     * the view id. The host must be a MainActivity for the cast below to succeed.
     */
    @Override
    public void onClick(final View view) {
        super.onClick(view);
        Logger2.i("  ComicSearchFragment onClick");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.clearFocus();
            }
        }, 300);

        Preferences pref = new Preferences(getActivity());
        MainActivity activity = (MainActivity) getActivity();

        switch (view.getId()) {
            case R.id.btn_search_image:
                // Submits only a non-empty query, with the same share-text and MainActivity steps
                // as a keyboard submit.
                if (!query.equals("")) {
                    ComicContentManager.setShareText(query);
                    activity.CreateSearchList(query);
                }
                break;

            // Opens SortTypeDialog with this fragment as target and request code 1, passing the
            // preference key to save into, the option array and an empty title. An
            // IllegalStateException from building or committing the transaction is logged instead
            // of propagating.
            case R.id.btn_sort_pattern_popular:
                try {
                    DialogFragment dialog = new SortTypeDialog();
                    dialog.setTargetFragment(this, 1);
                    Bundle bundle = new Bundle(3);
                    bundle.putInt("extra_save_pref_id", R.string.pref_key_sort_type_selected_store);
                    bundle.putInt("extra_list_res_id", R.array.sort_pattern_popular);
                    bundle.putString("extra_dialog_title", "");
                    dialog.setArguments(bundle);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.add(dialog, "choose_sort_type");
                    transaction.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    Logger2.e(e.toString());
                }
                break;
            // Name and time sorts skip the dialog and write the store sort preference directly.
            case R.id.btn_sort_pattern_name:
                pref.putString(R.string.pref_key_sort_type_selected_store, getString(R.string.sort_by_title));
                break;
            case R.id.btn_sort_pattern_time:
                pref.putString(R.string.pref_key_sort_type_selected_store, getString(R.string.sort_by_recently));
                break;

            // Rental ranking and rental new list the store, rental and store-both models. Each
            // logs a DisplayedMainSort event when analytics is available.
            case R.id.btn_rental_ranking:
                Logger2.i("+ onClick id == R.id.btn_rental_ranking");
                List<ComicInfo.BusinessModel> rankingModels = new ArrayList<>();
                rankingModels.add(ComicInfo.BusinessModel.STORE);
                rankingModels.add(ComicInfo.BusinessModel.RENTAL);
                rankingModels.add(ComicInfo.BusinessModel.STORE_BOTH);
                activity.CreateSortSearchList(getContext().getString(R.string.sort_ranking_daily), rankingModels);

                if(analytics != null) {
                    Bundle params = new Bundle();
                    params.putString("name", "popularity");
                    analytics.logEvent("DisplayedMainSort", params);
                }
                break;
            case R.id.btn_rental_new:
                Logger2.i("+ onClick id == R.id.btn_rental_new");
                List<ComicInfo.BusinessModel> newRentalModels = new ArrayList<>();
                newRentalModels.add(ComicInfo.BusinessModel.STORE);
                newRentalModels.add(ComicInfo.BusinessModel.RENTAL);
                newRentalModels.add(ComicInfo.BusinessModel.STORE_BOTH);
                activity.CreateSortSearchList(getContext().getString(R.string.sort_release), newRentalModels);

                if(analytics != null) {
                    Bundle params = new Bundle();
                    params.putString("name", "neworder");
                    analytics.logEvent("DisplayedMainSort", params);
                }
                break;
            // Same sort keys as the rental buttons, but with the AD and PART_STORE models.
            case R.id.btn_ranking:
                Logger2.i("+ onClick id == R.id.btn_ranking");
                List<ComicInfo.BusinessModel> rankingListModels = new ArrayList<>();
                rankingListModels.add(ComicInfo.BusinessModel.AD);
                rankingListModels.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateSortSearchList(getContext().getString(R.string.sort_ranking_daily), rankingListModels);

                if(analytics != null) {
                    Bundle params = new Bundle();
                    params.putString("name", "popularity");
                    analytics.logEvent("DisplayedMainSort", params);
                }
                break;
            case R.id.btn_new:
                Logger2.i("+ onClick id == R.id.btn_new");
                List<ComicInfo.BusinessModel> newlyModels = new ArrayList<>();
                newlyModels.add(ComicInfo.BusinessModel.AD);
                newlyModels.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateSortSearchList(getContext().getString(R.string.sort_release), newlyModels);

                if(analytics != null) {
                    Bundle params = new Bundle();
                    params.putString("name", "neworder");
                    analytics.logEvent("DisplayedMainSort", params);
                }
                break;
            // Each category button sets the category sort preference to the free-ranking value,
            // then opens the category list with the AD and PART_STORE models. The category id
            // comes from a string resource through Long.parseLong, which throws
            // NumberFormatException if the text is not a decimal number.
            case R.id.btn_category_youth:
                Logger2.i("+ onClick id == R.id.btn_category_youth");
                pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
                List<ComicInfo.BusinessModel> youthModels = new ArrayList<>();
                youthModels.add(ComicInfo.BusinessModel.AD);
                youthModels.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateCategoryList(Long.parseLong(getContext().getString(R.string.category_seinen)), getContext().getString(R.string.sort_ranking),
                        youthModels);

                if(analytics != null) {
                    Bundle params = new Bundle();
                    params.putString("name", "seinen");
                    analytics.logEvent("DisplayedCategory", params);
                }
                break;
            case R.id.btn_category_boy:
                Logger2.i("+ onClick id == R.id.btn_category_boy");
                pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
                List<ComicInfo.BusinessModel> boyModels = new ArrayList<>();
                boyModels.add(ComicInfo.BusinessModel.AD);
                boyModels.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateCategoryList(Long.parseLong(getContext().getString(R.string.category_shonen)), getContext().getString(R.string.sort_ranking),
                        boyModels);

                if(analytics != null) {
                    Bundle params = new Bundle();
                    params.putString("name", "shonen");
                    analytics.logEvent("DisplayedCategory", params);
                }
                break;
            case R.id.btn_category_lady:
                Logger2.i("+ onClick id == R.id.btn_category_lady");
                pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
                List<ComicInfo.BusinessModel> ladyModels = new ArrayList<>();
                ladyModels.add(ComicInfo.BusinessModel.AD);
                ladyModels.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateCategoryList(Long.parseLong(getContext().getString(R.string.category_josei)), getContext().getString(R.string.sort_ranking),
                        ladyModels);

                if(analytics != null) {
                    Bundle params = new Bundle();
                    params.putString("name", "josei");
                    analytics.logEvent("DisplayedCategory", params);
                }
                break;
            case R.id.btn_category_girl:
                Logger2.i("+ onClick id == R.id.btn_category_girl");
                pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
                List<ComicInfo.BusinessModel> girlModels = new ArrayList<>();
                girlModels.add(ComicInfo.BusinessModel.AD);
                girlModels.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateCategoryList(Long.parseLong(getContext().getString(R.string.category_shojo)), getContext().getString(R.string.sort_ranking),
                        girlModels);

                if(analytics != null) {
                    Bundle params = new Bundle();
                    params.putString("name", "shojo");
                    analytics.logEvent("DisplayedCategory", params);
                }
                break;
            case R.id.btn_category_bl:
                Logger2.i("+ onClick id == R.id.btn_category_bl");
                pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
                List<ComicInfo.BusinessModel> blModels = new ArrayList<>();
                blModels.add(ComicInfo.BusinessModel.AD);
                blModels.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateCategoryList(Long.parseLong(getContext().getString(R.string.category_boyslove)),
                        getContext().getString(R.string.sort_ranking), blModels);

                // The BL and TL buttons log DisplayedCategory with an empty name.
                if(analytics != null) {
                    Bundle params = new Bundle();
                    params.putString("name", "");
                    analytics.logEvent("DisplayedCategory", params);
                }
                break;
            case R.id.btn_category_tl:
                Logger2.i("+ onClick id == R.id.btn_category_tl");
                pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
                List<ComicInfo.BusinessModel> tlModels = new ArrayList<>();
                tlModels.add(ComicInfo.BusinessModel.AD);
                tlModels.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateCategoryList(Long.parseLong(getContext().getString(R.string.category_teenslove)),
                        getContext().getString(R.string.sort_ranking), tlModels);

                if(analytics != null) {
                    Bundle params = new Bundle();
                    params.putString("name", "");
                    analytics.logEvent("DisplayedCategory", params);
                }
                break;
            // Genre buttons follow the category buttons, but they call CreateGeeneList and log no
            // analytics event.
            case R.id.btn_genre_movie:
                Logger2.i("+ onClick id == R.id.btn_genre_movie");
                pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
                List<ComicInfo.BusinessModel> movieModels = new ArrayList<>();
                movieModels.add(ComicInfo.BusinessModel.AD);
                movieModels.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateGeeneList(Long.parseLong(getContext().getString(R.string.genre_film_adaptation)), getContext().getString(R.string.sort_ranking),
                        movieModels);
                break;
            case R.id.btn_genre_fantasy:
                Logger2.i("+ onClick id == R.id.btn_genre_fantasy");
                pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
                List<ComicInfo.BusinessModel> fantasyModels = new ArrayList<>();
                fantasyModels.add(ComicInfo.BusinessModel.AD);
                fantasyModels.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateGeeneList(Long.parseLong(getContext().getString(R.string.genre_fantasy)), getContext().getString(R.string.sort_ranking),
                        fantasyModels);
                break;
            case R.id.btn_genre_love:
                Logger2.i("+ onClick id == R.id.btn_genre_love");
                pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
                List<ComicInfo.BusinessModel> loveModels = new ArrayList<>();
                loveModels.add(ComicInfo.BusinessModel.AD);
                loveModels.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateGeeneList(Long.parseLong(getContext().getString(R.string.genre_love)), getContext().getString(R.string.sort_ranking),
                        loveModels);
                break;
            case R.id.btn_genre_suspense:
                Logger2.i("+ onClick id == R.id.btn_genre_suspense");
                pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
                List<ComicInfo.BusinessModel> suspenseModels = new ArrayList<>();
                suspenseModels.add(ComicInfo.BusinessModel.AD);
                suspenseModels.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateGeeneList(Long.parseLong(getContext().getString(R.string.genre_suspense)), getContext().getString(R.string.sort_ranking),
                        suspenseModels);
                break;

            case R.id.btn_genre_original:
                Logger2.i("+ onClick id == R.id.btn_genre_original");
                pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
                List<ComicInfo.BusinessModel> originalModels = new ArrayList<>();
                originalModels.add(ComicInfo.BusinessModel.AD);
                originalModels.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateGeeneList(Long.parseLong(getContext().getString(R.string.genre_dokuha_original)), getContext().getString(R.string.sort_ranking),
                        originalModels);
                break;

            case R.id.btn_genre_gourmet:
                Logger2.i("+ onClick id == R.id.btn_genre_gourmet");
                pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
                List<ComicInfo.BusinessModel> gourmetModels = new ArrayList<>();
                gourmetModels.add(ComicInfo.BusinessModel.AD);
                gourmetModels.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateGeeneList(Long.parseLong(getContext().getString(R.string.genre_cooking)), getContext().getString(R.string.sort_ranking),
                        gourmetModels);
                break;

            // Adds the account fragment over R.id.content_search on the back stack. It then
            // registers a back callback with MainActivity that rechecks login, so the container
            // matches the login state when the user comes back.
            case R.id.btn_container_login: {
                Bundle args = new Bundle();
                Fragment fragment = Fragment.instantiate(getActivity(), AccountActivity.AccountFragment.class.getName(), args);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                        .add(R.id.content_search, fragment, null).commit();
                MainActivity.SetProcessBackCallBack(new MainActivity.ProcessBackCallback() {
                    @Override
                    public void onProcessBack() {
                        Logger2.d("+ComicTopFragment onBack");
                        loginContainer.setVisibility(View.VISIBLE);
                        if (ExDokuhaUser.isLoggedIn(getContext())) {
                            loginContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }
            break;
            // Settings, help, item setting and about follow the account pattern: a new fragment is
            // added over content_search with a back stack entry and bottom slide animations, but
            // with no back callback.
            case R.id.btn_setting_setting: {
                Bundle args = new Bundle();
                Fragment fragment = Fragment.instantiate(getActivity(), SettingsActivity.SettingsFragment.class.getName(), args);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                        .add(R.id.content_search, fragment, null).commit();
            }
            break;
            case R.id.btn_setting_help: {
                Bundle args = new Bundle();
                Fragment fragment = Fragment.instantiate(getActivity(), HelpActivity.HelpListFragment.class.getName(), args);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                        .add(R.id.content_search, fragment, null).commit();
            }
            break;
            case R.id.btn_setting_item_setting: {
                Bundle args = new Bundle();
                Fragment fragment = Fragment.instantiate(getActivity(), StoreAccountImportActivity.AccountImportFragment.class.getName(), args);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                        .add(R.id.content_search, fragment, null).commit();
            }
            break;
            case R.id.btn_setting_about: {
                Bundle args = new Bundle();
                Fragment fragment = Fragment.instantiate(getActivity(), AboutAppFragment.class.getName(), args);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                        .add(R.id.content_search, fragment, null).commit();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Request code 1 is the one given to SortTypeDialog in onClick; its result is consumed here
     * without further action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                break;

            default:
                // 上記以外の場合、親クラスの処理を呼び出す
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Required by AdapterView.OnItemClickListener and only logs; the grids' taps go through the
     * RecyclerItemClickListener callbacks in switchViews3.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger2.i("+ NoticeList onItemClick(AdapterView<?>, View, int, long)");
    }

}
