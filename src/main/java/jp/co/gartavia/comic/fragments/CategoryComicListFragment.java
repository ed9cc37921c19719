/*
 * Shows one category's comics in a staggered grid, with a header of sort buttons and a footer that
 * holds ads, and hides the header's top banner for premium users. onCreateView builds a
 * FrameLayout shell that rebuildView refills whenever the layout must change. loadComics copies
 * the host MainActivity's comic list on a worker thread, and switchViews then picks the list,
 * loading or empty view on the UI thread. The list is filled by ComicListRunnable, which mixes in
 * ads. A sort change goes through updateScreen and ScreenUpdateRunnable, which fill the list with
 * comics only. Both runnables share the fragment's package-visible fields.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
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
import jp.co.gartavia.comic.activities.HouseAdActivity;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.adapter.ComicListAdapter;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.content.SiteUrlBuilder;
import jp.co.gartavia.comic.fragments.amazongiftcode.GoBrowserDialogFragment;
import jp.co.gartavia.comic.fragments.amazongiftcode.SortTypeDialog;
import jp.co.gartavia.comic.model.client.BannerClient;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.ScreenUtil;
import jp.co.raltato.comic.util.UriSchemeHandler;

@SuppressWarnings("deprecation")
public class CategoryComicListFragment extends ComicBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * rebuildView looks up each of these ids in both the header and the footer, and sets this
     * fragment as the click listener on every view it finds. onClick branches on the same ids.
     */
    public static int[] sortButtonIds = {R.id.btn_sort_pattern_popular, R.id.btn_sort_pattern_time, R.id.btn_sort_pattern_name, R.id.img_corporate};

    @Inject ComicClient comicClient;
    @Inject BannerClient bannerClient;

    /**
     * A copy of the activity's list, written by the loadComics worker thread and read on the UI
     * thread. It stays null until the first non-empty load, and it keeps its last contents when a
     * later load finds the activity's list null or empty.
     */
    List<Comic> comics;

    private ViewGroup containerView;
    ViewGroup headerView;
    ViewGroup footerView;
    RecyclerView comicRecyclerView;
    int spanCount;
    ComicListAdapter comicAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private AdAdapter footerBannerAd;
    private AdAdapter topBannerAd;
    private AdAdapter middleBannerAd;
    /**
     * Three middle banner views, created again on each rebuild. ComicListRunnable hands them out
     * in rotation by index modulo 3.
     */
    View[] middleAdViews;
    private TextView batchNewCountText;
    private BillingSettings app;
    private MainActivity mainActivity;

    private boolean isPremium;
    private boolean isIndies;

    /**
     * Rows of comics between middle ads. rebuildView recomputes it from the column count, so this
     * starting value only holds before the first rebuild.
     */
    int adInterval = 5;
    private long categoryId;

    /**
     * Set only when the host activity implements the listener. A tapped comic's volume URI is sent
     * here.
     */
    UriSchemeHandler.UriCommandListener commandListener;
    private SwipeRefreshLayout refreshLayout;
    private Button popularSortButton;
    private Button timeSortButton;
    private Button nameSortButton;

    /**
     * Runs before onCreate, so the ad adapters and the category flags exist by the time the
     * lifecycle forwarding and rebuildView need them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ComicApplication.getObjectGraph().inject(this);

        if (activity instanceof UriSchemeHandler.UriCommandListener) {
            commandListener = (UriSchemeHandler.UriCommandListener) activity;
        }

        app = (BillingSettings) getActivity().getApplication();
        // In free-read mode the top and middle banners are created with the extra argument 9;
        // otherwise they are created without it.
        if (app.isFreeReadEnabled()) {
            topBannerAd = ((AdAdapterFactory) getActivity().getApplication()).createAdapter(AdKind.BANNER, 9);
            middleBannerAd = ((AdAdapterFactory) getActivity().getApplication()).createAdapter(AdKind.BANNER, 9);
        } else {
            topBannerAd = ((AdAdapterFactory) getActivity().getApplication()).createAdapter(AdKind.BANNER);
            middleBannerAd = ((AdAdapterFactory) getActivity().getApplication()).createAdapter(AdKind.BANNER);
        }
        // The footer always uses a rectangle ad, whatever the free-read mode.
        footerBannerAd = ((AdAdapterFactory) getActivity().getApplication()).createAdapter(AdKind.RECTANGLE, 9);

        // The fragment must be created with an arguments bundle, since the getters below are
        // called on it directly. categoryId falls back to -1 when the key is absent.
        final Bundle arguments = getArguments();
        categoryId = arguments.getLong("category_id", -1);
        isIndies = arguments.getBoolean("is_indies", false);
        isPremium = arguments.getBoolean("is_premium", false);

        // The cast requires the host to be a MainActivity; loadComics reads the comic list from
        // it.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These forward the fragment lifecycle to the top and middle banner adapters. The null
        // checks mirror those in each later callback.
        if (topBannerAd != null) {
            topBannerAd.onCreate2();
        }
        if (middleBannerAd != null) {
            middleBannerAd.onCreate2();
        }

        Logger2.v("  mCategoryId:" + categoryId);
    }

    @Override
    public void onStart() {
        Logger2.v("  onStart mCategoryId:" + categoryId);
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
        Logger2.v("  onResume mCategoryId:" + categoryId);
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
        Logger2.v("  onPause mCategoryId:" + categoryId);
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
        Logger2.v("  onStop mCategoryId:" + categoryId);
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
        Logger2.v("  onDestroy mCategoryId:" + categoryId);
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
    public void onConfigurationChanged(Configuration newConfig) {
        Logger2.v("  onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // A configuration change can alter the column count, so the whole view is rebuilt and the
        // list reloaded into the new RecyclerView.
        rebuildView((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        loadComics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.v("  onCreateView");

        // A plain FrameLayout is returned as the fragment's root so that rebuildView can swap its
        // single child without replacing the root.
        containerView = new FrameLayout(getActivity());

        rebuildView(inflater);
        loadComics();

        return containerView;
    }

    private View rebuildView(LayoutInflater inflater) {
        Logger2.v("  recreateView");

        // Both values depend on the current screen. For 2 columns, adInterval = 14 / 2 + 1 = 8;
        // for 3 columns it is 14 / 3 + 1 = 5. So a middle ad follows roughly 14 to 16 comics
        // either way.
        spanCount = ScreenUtil.columnCount(getActivity());
        adInterval = 14 / spanCount + 1;

        // Clearing first keeps exactly one inflated layout inside the container after each
        // rebuild.
        containerView.removeAllViews();
        View view = inflater.inflate(R.layout.fragment_category_comic_list, null);

        comicRecyclerView = (RecyclerView) view.findViewById(R.id.grid_comics);
        // Each rebuild creates a new RecyclerView with no adapter, so the next list runnable makes
        // a fresh ComicListAdapter instead of reusing the old one.
        layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        comicRecyclerView.setLayoutManager(layoutManager);

        containerView.addView(view);

        // A new header and footer are inflated on each rebuild, and the runnables attach them to
        // the adapter.
        headerView = inflateHeader(inflater, R.layout.fragment_category_comic_list_header);
        {
            footerView = createFooterView(inflater);
        }
        for (int sortButtonId : sortButtonIds) {
            View button = headerView.findViewById(sortButtonId);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        for (int sortButtonId : sortButtonIds) {
            View button = footerView.findViewById(sortButtonId);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }

        if (isPremium) {
            logHeaderVisibility(2);
        } else {
            logHeaderVisibility(3);
        }

        // The top banner only goes into the header for non-premium users. The middle ad views
        // below are built either way, and the runnables decide whether to use them.
        if (shouldShowAds()) {
            String spotId = AdRepository.getInstance(getActivity()).getSpotId(AdKind.BANNER);
            Logger2.v("  ALL_320x50_TOP:" + spotId);
            ((ViewGroup) headerView.findViewById(R.id.container_ad)).addView(topBannerAd.createView(getActivity(), spotId, null));
        }
        middleAdViews = new View[3];
        {
            String spotId = AdRepository.getInstance(getActivity()).getSpotId(AdKind.BANNER);
            Logger2.v("  ALL_320x100_MIDDLE:" + spotId);
            for (int i = 0; i < 3; i++) {
                middleAdViews[i] = middleBannerAd.createView(getActivity(), spotId, null);
            }
        }

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);

        comicRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView view, int dx, int dy) {
                // The top of the first child is negative once the list has scrolled down.
                // Pull-to-refresh is therefore enabled only at the very top. An empty list counts
                // as top 0.
                int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        popularSortButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_popular);
        timeSortButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_time);
        nameSortButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_name);

        batchNewCountText = (TextView) headerView.findViewById(R.id.batch_new_count);

        // Runs before loadComics has filled comics on a first start. It then only labels the sort
        // buttons and returns before posting a list update.
        updateScreen();

        return containerView;
    }

    private ViewGroup createFooterView(LayoutInflater inflater) {
        ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.fragment_top_comic_list_footer, null);

        // The footer's ad container is cleared before the rectangle ad is added with an empty spot
        // id, so it holds only that one ad view.
        ViewGroup adContainer = (ViewGroup) footer.findViewById(R.id.container_ad);
        adContainer.removeAllViews();
        adContainer.addView(footerBannerAd.createView(getActivity(), "", null));

        return footer;
    }

    /**
     * Each call starts a new single-thread executor whose task copies the activity's list and then
     * asks for view mode 0.
     */
    private void loadComics() {
        Logger2.d("+ synchronizedRequest()");
        ExecutorService service = Executors.newSingleThreadExecutor();
        // The count is zero, so await returns at once; the task goes straight to copying the list.
        CountDownLatch latch = new CountDownLatch(0);
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                    Logger2.d("+ done!!!");
                } catch (InterruptedException e) {
                    Logger2.logException(e);
                } finally {
                    Logger2.d("+ mCategoryId:" + categoryId);
                    {
                        // The list is copied only when the activity has a non-empty list.
                        // Otherwise comics keeps its previous value, and switchViews(0) shows the
                        // empty view if that value is null or empty too.
                        if (null != mainActivity.GetComicList() && !mainActivity.GetComicList().isEmpty()) {
                            final List<Comic> masters = mainActivity.GetComicList();
                            comics = new ArrayList<>();
                            for (Comic comic : masters) {
                                comics.add(comic);
                            }
                        }
                    }
                    // Sits in finally, so the view leaves the loading state even if the wait is
                    // interrupted.
                    switchViews(0);
                }
            }
        });
        // Called on the UI thread here, so runOnUiThread runs mode 1 at once. The worker's mode 0
        // is queued behind it, so the loading view comes first and the list after.
        switchViews(1);
    }

    // cond: 0 = 一覧表示, 1 = ロード中, 2 = 空のview
    private void switchViews(final int cond) {
        // Returns without touching the UI if the activity is gone or finishing, or if the fragment
        // has no view yet.
        Logger2.v("+ switchViews(" + cond + ")");
        final Activity a = getActivity();
        if (a == null || a.isFinishing()) {
            Logger2.v("+ a == null || a.isFinishing()");
            return;
        }

        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View parent = getView();
                if (parent == null) {
                    Logger2.v("+ parent == null");
                    return;
                }

                // Any mode other than loading ends the swipe-refresh spinner started by onRefresh.
                if (cond != 1) {
                    refreshLayout.setRefreshing(false);
                }

                int tmp = cond;
                {
                    if (cond == 0 && (comics == null || comics.isEmpty())) {
                        // データが空の場合は空のviewを表示する
                        tmp = 2;
                        Logger2.w("  data is empty...");
                    }

                    if (cond == 1 && (comics != null && !comics.isEmpty())) {
                        // 既にデータが存在している場合には「ロード中」のviewを表示しない
                        tmp = 0;
                        Logger2.w("  view mode is normal");
                    }
                }

                View progressBar = parent.findViewById(R.id.progress_bar);
                View pagerView = parent.findViewById(R.id.grid_comics);
                View emptyView = parent.findViewById(R.id.text_empty);

                Logger2.v("+ switchViews tmp:" + tmp);

                // Example: on a reload with 20 comics already cached, mode 1 becomes 0, so the
                // list stays visible instead of flashing the progress bar.
                switch (tmp) {
                    case 0:
                        showComicList();
                        pagerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        break;
                    case 1:
                        pagerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        break;
                    case 2:
                        pagerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        break;
                }

            }
        });
    }

    /**
     * Premium is the only condition; free-read mode does not affect it.
     */
    final boolean shouldShowAds() {
        return !isPremium;
    }

    /**
     * super.onClick runs first for every click; this method then handles only the header and
     * footer ids.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();
        Logger2.d("+ onClick id:" + id);
        // Opens the sort dialog with request code 1. The dialog gets the preference key to save
        // into, the list of popular sort patterns and a title. onActivityResult refreshes the
        // screen when it returns RESULT_OK.
        if (id == R.id.btn_sort_pattern_popular) {
            try {
                DialogFragment fragment = new SortTypeDialog();
                fragment.setTargetFragment(this, 1);
                Bundle args = new Bundle(3);
                args.putInt("extra_save_pref_id", R.string.pref_key_sort_type_selected_top);
                args.putInt("extra_list_res_id", R.array.sort_pattern_popular);
                args.putString("extra_dialog_title", "人気順選択");
                fragment.setArguments(args);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.add(fragment, "choose_sort_type");
                // Allowing state loss lets the dialog open even after the state is saved; any
                // IllegalStateException is only logged.
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger2.w(e.toString());
            }

        } else if (id == R.id.btn_sort_pattern_name) {
            // The name and time buttons store a fixed sort value in the selected-sort preference.
            // updateScreen then moves the selection highlight to the matching button.
            Preferences pref = new Preferences(getActivity());
            pref.putString(R.string.pref_key_sort_type_selected_top, getString(R.string.sort_by_title));
            updateScreen();

        } else if (id == R.id.btn_sort_pattern_time) {
            Preferences pref = new Preferences(getActivity());
            pref.putString(R.string.pref_key_sort_type_selected_top, getString(R.string.sort_by_recently));
            updateScreen();

        } else if (id == R.id.img_corporate) {
            // In free-read mode a browser dialog opens with a site URL that carries source, term,
            // content and campaign parameters. Otherwise HouseAdActivity opens the company link.
            if (app.isFreeReadEnabled()) {
                GoBrowserDialogFragment dialog = new GoBrowserDialogFragment();
                Bundle args = new Bundle(3);
                String url = "";
                args.putLong("extra_comic_id", -1L);
                args.putString("comic_url", url);
                final String s_url = new SiteUrlBuilder().appendSourceParams()
                                                           .appendParam("utm_term", "general")
                                                           .appendParam("utm_content", "footer")
                                                           .appendCampaignParam()
                                                           .builder
                        .toString();
                args.putString("browser_url", s_url);
                dialog.setArguments(args);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.add(dialog, "browser");
                ft.commitAllowingStateLoss();

            } else {
                Intent i = new Intent(getActivity(), HouseAdActivity.class);
                i.putExtra(HouseAdActivity.EXTRA_URL, getString(R.string.link_company_url));
                startActivity(i);
            }

        }
    }

    /**
     * Reads the current sort, relabels and reselects the three sort buttons, and then, when a view
     * and comics exist, posts a comics-only list rebuild.
     */
    private void updateScreen() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final Preferences pref = new Preferences(getActivity());
        String initSort = getString(R.string.sort_by_weekly_popular);

        // The selected sort defaults to weekly popular. Each button also has its own remembered
        // label, used when the current sort is not one of its patterns.
        final String currentSort = pref.getString(R.string.pref_key_sort_type_selected_top, initSort);
        final String popularSortString = pref.getString(R.string.pref_key_sort_type_show_top_popular, initSort);
        final String timeSortString = pref.getString(R.string.pref_key_sort_type_show_top_time, getString(R.string.sort_by_recently));
        final String nameSortString = pref.getString(R.string.pref_key_sort_type_show_top_name, getString(R.string.sort_by_title));
        final String[] popularPatterns = getResources().getStringArray(R.array.sort_pattern_popular);
        final String[] timePatterns = getResources().getStringArray(R.array.sort_pattern_time);
        final String[] namePatterns = getResources().getStringArray(R.array.sort_pattern_name);
        // updateSortButton writes to preferences as it runs, so a button that matches the current
        // sort also stores that sort as its remembered label.
        updateSortButton(popularSortButton, popularPatterns, currentSort, popularSortString, R.string.pref_key_sort_type_show_top_popular);
        updateSortButton(timeSortButton, timePatterns, currentSort, timeSortString, R.string.pref_key_sort_type_show_top_time);
        updateSortButton(nameSortButton, namePatterns, currentSort, nameSortString, R.string.pref_key_sort_type_show_top_name);

        if (comics != null) {
            for (Comic comic : comics) {
            }
            // The new-count badge is hidden whenever a comic list is present.
            batchNewCountText.setVisibility(View.GONE);
        }

        Logger2.v("+ createScreen()");
        if (getView() == null) {
            return;
        }

        if (comics == null || comics.isEmpty()) {
            Logger2.w("  data is empty...");
            return;
        }

        // Runs on the UI thread here, so this executes at once and replaces the adapter's items
        // with comics only, without ad entries.
        activity.runOnUiThread(new ScreenUpdateRunnable(this, activity));

    }

    /**
     * Selects the button and returns its matching pattern when currentSort appears in arrays. The
     * match is also saved as both the selected sort and this button's remembered label.
     */
    private void updateSortButton(Button button, String[] arrays, String currentSort, String sortString, int prefKeyId) {
        button.setSelected(false);
        String innerString = null;
        Preferences pref = new Preferences(getActivity());
        for (String pattern : arrays) {
            if (currentSort.equals(pattern)) {
                pref.putString(R.string.pref_key_sort_type_selected_top, pattern);
                pref.putString(prefKeyId, pattern);

                button.setSelected(true);
                innerString = pattern;
            }
        }

        // A button with more than one pattern uses the multiple format; a button with a single
        // pattern uses the singular one.
        int resId = arrays.length > 1 ? R.string.sort_multiple_format : R.string.sort_singular_format;
        // Example: if currentSort matches a time pattern, the time button shows that pattern,
        // while the popular and name buttons show their stored labels.
        sortString = (innerString != null) ? innerString : sortString;
        button.setText(String.format(getString(resId), sortString));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Request code 1 comes only from the sort dialog opened in onClick. Other codes go
                // to the superclass.
                if (resultCode == Activity.RESULT_OK) {
                    updateScreen();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Reloads the list; switchViews stops the spinner once mode 0 arrives.
     */
    @Override
    public final void onRefresh() {
        loadComics();
    }

    /**
     * Reached from switchViews mode 0 on the UI thread. The guards repeat the empty-data and
     * finishing checks, so the runnable always sees a non-empty list.
     */
    private void showComicList() {
        if (getView() == null) {
            return;
        }

        if (comics == null || comics.isEmpty()) {
            Logger2.w("  data is empty...");
            return;
        }

        final Activity a = getActivity();
        if (a == null || a.isFinishing()) {
            Logger2.w("  activity is already finishing!!");
            return;
        }

        // Already on the UI thread here, so ComicListRunnable runs immediately rather than being
        // queued.
        a.runOnUiThread(new ComicListRunnable(this));
    }
}
