/*
 * Drives the home screen: one vertical RecyclerView of ranking rows whose header and footer carry
 * banners, notices, comic strips, a wait-free grid, history, twelve feature slots, sort tabs and
 * ad slots. loadComicData sends up to three requests whose callbacks store results in fields and
 * count down a latch; a worker thread waits on it and switches to the data state, which reaches
 * bindComicLists through refreshSortButtons. showAd fills ad slots, retries with the remaining
 * entries on failure, and keeps banner adapters for lifecycle forwarding. Sort choices live in
 * Preferences and are read on every bind. A configuration change replaces only the outer layout.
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
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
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
import jp.co.gartavia.comic.adapter.ComicAdapterWrapper;
import jp.co.gartavia.comic.adapter.ComicListAdapter;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.factory.NoticeViews;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.UserClient;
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
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.AdAdapter2;
import jp.co.raltato.comic.util.AppInfo;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.RecyclerItemClickListener;
import jp.co.raltato.comic.util.ScreenUtil;
import jp.co.raltato.comic.util.UriSchemeHandler;

/**
 * Clicks from the menu buttons reach onClick because createContentView registers this fragment as
 * their listener with setOnClickListener(this). The notice list reports row taps to onItemClick,
 * and the swipe layout reports pulls to onRefresh.
 */
public class ComicTopFragment extends ComicBaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * UI にあるメニューボタンの ID 群。
     *
     * イベントハンドラを設定するときに使う。
     */
    private static int[] menuButtonIds = new int[] {
            R.id.btn_sort_pattern_popular,
            R.id.btn_sort_pattern_time,
            R.id.btn_sort_pattern_name,
            R.id.btn_container_login,
            R.id.btn_setting_setting,
            R.id.btn_setting_help,
            R.id.btn_setting_item_setting,
            R.id.btn_setting_about,
            R.id.more_wait_comics,
            R.id.more_new_comics,
            R.id.btn_sort_pattern_soaring,
            R.id.btn_sort_pattern_ranking,
            R.id.btn_sort_pattern_mens,
            R.id.btn_sort_pattern_ladies,
            R.id.more_ranking_comics
    };

    /** 表示がリロードを必要とするフラグ. */
    private static boolean reloadPending = false;

    /**
     * Static, so every instance shares the value set by the most recent onAttach. It is the
     * Application object cast to BillingSettings, and its isFreeReadEnabled result decides the
     * latch size, which response fields get stored and whether the original-comics section is
     * hidden.
     */
    protected static BillingSettings app;
    /**
     * The same Application object, cast to AdAdapterFactory; onAttach throws ClassCastException if
     * the application does not implement both types. showAd asks it for native adapters with
     * getNetworkSettings and for banner adapters with createAdapter.
     */
    private AdAdapterFactory adManager;

    /** 画面回転に対応するため、ユーザ操作に依存しない UI 要素群をもつコンテナ. */
    protected ViewGroup rootContainer;
    /** 画面回転に対応するため、リストヘッダ全体のコンテナ. */
    protected ViewGroup topContainer;
    /**
     * Wraps the history strip. createContentView hides it, and bindComicLists shows it once at
     * least one history entry is loaded; nothing in this class hides it again while the same
     * header is in use.
     */
    protected ViewGroup checkContainer;
    /** 画面回転に対応するため、リストフッタ全体のコンテナ. */
    protected ViewGroup footerContainer;

    /**
     * Notice list inside the header; the close button of its single row collapses it with
     * HeightAnimation.
     */
    protected AdapterView<ListAdapter> noticeList;
    /**
     * onResume assigns freshly built rows to its items field, which is the list that getCount and
     * getView read.
     */
    protected ComicTopFragment.NoticeAdapter noticeAdapter;

    /**
     * The outer list that scrolls the whole screen. Its adapter is rankingGridAdapter, which
     * places topContainer before the ranking rows and footerContainer after them.
     * onConfigurationChanged replaces this view, so the grid has no adapter until the next bind
     * creates a new wrapper.
     */
    protected RecyclerView comicGrid;
    /**
     * Created on the first bind that finds comicGrid without an adapter. Later binds only swap
     * rankingDataAdapter.items and post a notify on this wrapper.
     */
    protected ComicAdapterWrapper rankingGridAdapter;
    protected ComicAdapterWrapper.ListableItemArrayAdapter rankingDataAdapter;
    /**
     * Horizontal strip of shuffled recommendations. Its adapter and click listener are created
     * once, on the first bind after recommendComics is set.
     */
    protected RecyclerView recommendRecycler;
    protected ComicListAdapter recommendAdapter;
    /**
     * Vertical staggered grid of wait-free comics in the header. Its column count is taken from
     * ScreenUtil when the header is built.
     */
    protected RecyclerView waitFreeRecycler;
    protected ComicListAdapter waitFreeAdapter;
    protected RecyclerView newComicsRecycler;
    protected ComicListAdapter newComicsAdapter;
    /**
     * Twelve recycler, adapter and title triples for the feature slots. In bindComicLists, index i
     * of the local arrays maps to slot i+1, so index 0 is feature1 and index 11 is feature12. Each
     * adapter stays null until its slot first arrives with at least one comic.
     */
    protected RecyclerView feature1Recycler;
    protected ComicListAdapter feature1Adapter;
    protected RecyclerView feature2Recycler;
    protected ComicListAdapter feature2Adapter;
    protected RecyclerView feature3Recycler;
    protected ComicListAdapter feature3Adapter;
    protected RecyclerView feature4Recycler;
    protected ComicListAdapter feature4Adapter;
    protected RecyclerView feature5Recycler;
    protected ComicListAdapter feature5Adapter;
    protected RecyclerView feature6Recycler;
    protected ComicListAdapter feature6Adapter;
    protected RecyclerView feature7Recycler;
    protected ComicListAdapter feature7Adapter;
    protected RecyclerView feature8Recycler;
    protected ComicListAdapter feature8Adapter;
    protected RecyclerView feature9Recycler;
    protected ComicListAdapter feature9Adapter;
    protected RecyclerView feature10Recycler;
    protected ComicListAdapter feature10Adapter;
    protected RecyclerView feature11Recycler;
    protected ComicListAdapter feature11Adapter;
    protected RecyclerView feature12Recycler;
    protected ComicListAdapter feature12Adapter;

    /**
     * Title views for the twelve feature slots. A title is set only when its slot's info has
     * comics; otherwise it keeps the layout's text.
     */
    protected TextView feature1Title;
    protected TextView feature2Title;
    protected TextView feature3Title;
    protected TextView feature4Title;
    protected TextView feature5Title;
    protected TextView feature6Title;
    protected TextView feature7Title;
    protected TextView feature8Title;
    protected TextView feature9Title;
    protected TextView feature10Title;
    protected TextView feature11Title;
    protected TextView feature12Title;

    /**
     * Horizontal strip of up to ten recently opened comics, read from local history on every bind.
     */
    protected RecyclerView historyRecycler;
    protected ComicListAdapter historyAdapter;

    /**
     * Four ranking tabs in the header. bindSortButton marks the one that matches the stored
     * selection and sets the label of each.
     */
    protected Button soaringButton;
    protected Button rankingButton;
    protected Button mensButton;
    protected Button ladiesButton;

    /**
     * Pull-to-refresh wrapper of the current root layout. It is reassigned whenever the root is
     * inflated, and any view state other than progress stops its spinner.
     */
    protected SwipeRefreshLayout mSwipeRefresh;

    /**
     * Obtained in onAttach. Each click handler checks it for null before logging.
     */
    protected FirebaseAnalytics analytics;

    /**
     * Banner list from the comic-list response, sorted with Banner.sort before it is stored.
     * bindComicLists hands it to the slider on every bind, including while it is still null before
     * the first response.
     */
    public List<Banner> banners;

    /**
     * Receives the same lifecycle calls as the entries of adAdapters, after them, whenever it is
     * non-null.
     */
    protected AdAdapter mainAdAdapter;

    /**
     * Banner adapters whose views showAd added to a container. The lifecycle methods forward to
     * each one, and onDestroy clears the list after the last forward. Native adapters are never
     * added here.
     */
    private List<AdAdapter> adAdapters = new ArrayList<>();

    /**
     * Set only when the attached activity implements UriSchemeHandler.UriCommandListener; with any
     * other activity it stays null.
     */
    private UriSchemeHandler.UriCommandListener activityHost;

    /**
     * Login prompt in the footer. It is shown by default and hidden when ExDokuhaUser.isLoggedIn
     * reports a user. This is checked when the footer is built, on each bind and after returning
     * from the account screen.
     */
    protected View loginContainer;
    protected View loginButton;

    /**
     * Response fields written by the request callbacks and read by bindComicLists on the UI thread
     * after the latch releases. A null list makes the next bind leave that section as it was.
     */
    protected List<Comic> recommendComics;
    protected List<Comic> waitFreeComics;
    protected List<Comic> newComics;
    protected List<Comic> soaringComics;
    protected List<Comic> rankingComics;
    protected List<Comic> mensComics;
    protected List<Comic> ladiesComics;
    /**
     * Feature slot data from the comic-list response. A null entry, or one with an empty
     * mSpaceComics, leaves its strip untouched on bind.
     */
    protected Comics.ComicsInfo featureInfo1;
    protected Comics.ComicsInfo featureInfo2;
    protected Comics.ComicsInfo featureInfo3;
    protected Comics.ComicsInfo featureInfo4;
    protected Comics.ComicsInfo featureInfo5;
    protected Comics.ComicsInfo featureInfo6;
    protected Comics.ComicsInfo featureInfo7;
    protected Comics.ComicsInfo featureInfo8;
    protected Comics.ComicsInfo featureInfo9;
    protected Comics.ComicsInfo featureInfo10;
    protected Comics.ComicsInfo featureInfo11;
    protected Comics.ComicsInfo featureInfo12;

    /**
     * Injected by the object graph in onAttach. That must happen before onCreateView first calls
     * loadComicData.
     */
    @Inject ComicClient comicClient;
    /**
     * Link to the next page of wait-free comics. A null or empty value hides moreWaitView on bind,
     * and a tap on more_wait_comics passes the value to fetchComicsByTag.
     */
    protected String nextWaitUrl = "";
    /**
     * Found in the header by id. bindComicLists toggles its visibility from nextWaitUrl on every
     * bind.
     */
    protected View moreWaitView;

    /**
     * Reused copy of recommendComics, shuffled on each bind. The recommend click listener indexes
     * it directly, so it must hold the same order as the adapter's items.
     */
    protected final List<Comic> shuffledComics = new ArrayList<>();
    /**
     * Up to ten history entries, refilled on each bind. The history click listener indexes it with
     * the tapped position.
     */
    protected final List<Comic> historyComics = new ArrayList<>();

    /**
     * Progress view of the current root layout, reassigned whenever the root is inflated. A tap on
     * the more-wait button makes it visible.
     */
    protected View progressBar;

    /** The click listener of the current history adapter, removed when the strip is rebuilt. */
    private RecyclerItemClickListener historyClickListener;

    /**
     * Wires dependencies before any view exists. It injects comicClient, keeps the activity as a
     * URI listener when it is one, and takes the application as both billing settings and ad
     * factory. All of this must precede onCreateView, which starts loading.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ComicApplication.getObjectGraph()
                .inject(this);

        if(activity instanceof UriSchemeHandler.UriCommandListener) {
            activityHost = (UriSchemeHandler.UriCommandListener) activity;
        }

        // Static write: a later attach of another instance replaces this value for every instance.
        app = (BillingSettings) getActivity().getApplication();
        adManager = (AdAdapterFactory) getActivity().getApplication();

        this.analytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Forwards creation to mainAdAdapter only. The banner adapters in adAdapters are created later
     * by showAd, so they never receive an onCreate2 call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mainAdAdapter != null)mainAdAdapter.onCreate2();
    }

    /**
     * Forwards start to every non-null banner adapter, then to mainAdAdapter. onResume, onPause,
     * onStop and onDestroy follow the same order with their own adapter methods.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (adAdapters.size() > 0) {
            for (AdAdapter adAdapter : adAdapters) {
                if (adAdapter != null)adAdapter.onStart3();
            }
        }
        if (mainAdAdapter != null)mainAdAdapter.onStart3();
    }

    /**
     * Besides forwarding resume to the ad adapters, rebuilds the notice rows for the current
     * activity and rebinds every list from the stored fields. Returning to the screen therefore
     * shows the latest history and login state without a network call.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adAdapters.size() > 0) {
            for (AdAdapter adAdapter : adAdapters) {
                if (adAdapter != null)adAdapter.onResume4();
            }
        }
        if (mainAdAdapter != null)mainAdAdapter.onResume4();

        if (noticeAdapter != null) {
            noticeAdapter.items = createNoticeItems();
            noticeAdapter.notifyDataSetChanged();
        }

        // Returns early while the view does not exist yet, because getView() is null until
        // onCreateView has returned.
        bindComicLists();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adAdapters.size() > 0) {
            for (AdAdapter adAdapter : adAdapters) {
                if (adAdapter != null)adAdapter.onPause3();
            }
        }
        if (mainAdAdapter != null)mainAdAdapter.onPause3();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adAdapters.size() > 0) {
            for (AdAdapter adAdapter : adAdapters) {
                if (adAdapter != null)adAdapter.onStop2();
            }
        }
        if (mainAdAdapter != null)mainAdAdapter.onStop2();
    }

    /**
     * After destroy is forwarded to each banner adapter, the list is cleared. A later start or
     * resume on this instance then reaches none of them until showAd adds new ones; mainAdAdapter
     * is not cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adAdapters.size() > 0) {
            for (AdAdapter adAdapter : adAdapters) {
                if (adAdapter != null)adAdapter.onDestroy3();
            }
            adAdapters.clear();
        }
        if (mainAdAdapter != null)mainAdAdapter.onDestroy3();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Rebuilds only the outer layout. It clears rootContainer, inflates a fresh list layout with a
     * one-column grid, and reads the progress bar and swipe view again from it. topContainer and
     * footerContainer are kept, so the header and footer strips keep their adapters. The new
     * comicGrid has no adapter, so the bind after the reload builds a new wrapper around the kept
     * header and footer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger2.d("onConfigurationChanged newConfig:"+newConfig.toString());
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootContainer.removeAllViews();

        View root = inflater.inflate(R.layout.fragment_top_comic_list, null);
        comicGrid = (RecyclerView) root.findViewById(R.id.grid_comics);
        comicGrid.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        rootContainer.addView(root);
        progressBar = root.findViewById(R.id.progress_bar);
        // The listener must be set again because the previous swipe layout was discarded together
        // with the old root.
        mSwipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setOnRefreshListener(this);

        // Reloads with forced true. The result reaches the new grid through the data-state switch
        // and the bind that follows it.
        loadComicData(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootContainer の下以下は、画面回転に対応するため、layout にしない。
        rootContainer = new FrameLayout(getActivity());

        // The return value is ignored; the method fills rootContainer and the view fields as side
        // effects, so every strip exists before loading starts.
        createContentView(inflater);

        // Starts loading before the view is returned. The progress switch at the end of
        // loadComicData runs synchronously here while getView() is still null, so it changes
        // nothing. The waiter's later data switch is posted and runs only after the view is set.
        loadComicData(true);

        return rootContainer;
    }

    /**
     * Refills the seven ad slots without reading the daily-login preference that createContentView
     * checks. One header slot draws from TOP_HOME_LIST_TOP and six slots draw from
     * TOP_HOME_LIST_MIDDLE. Each slot is cleared first and set non-focusable afterwards, whether
     * or not an ad was placed.
     */
    public final void reloadAds() {
        // TOPヘッダ Rectangleエリア
        ViewGroup adContainer = (ViewGroup) topContainer.findViewById(R.id.container_ad);
        // Clearing drops the previous ad view, but its adapter stays in adAdapters.
        adContainer.removeAllViews();

        // A fresh list is fetched for each slot because showAd removes each entry it tries from
        // the list it receives.
        List<ComicAdInfo> comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_TOP);
        if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
            showAd(adContainer, comicAdInfoList, true);
        }
        adContainer.setFocusable(false);

        // TOPヘッダ Rectangleエリア
        adContainer = (ViewGroup) topContainer.findViewById(R.id.container_ad_rectangle_area);
        adContainer.removeAllViews();

        // The header middle slot and the five footer slots all draw from TOP_HOME_LIST_MIDDLE;
        // each call fetches its own list and picks from it.
        comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
        if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
            showAd(adContainer, comicAdInfoList, true);
        }
        adContainer.setFocusable(false);

        // FOOTER Rectangleエリア
        adContainer = (ViewGroup) footerContainer.findViewById(R.id.container_ad_rectangle_area);
        adContainer.removeAllViews();

        comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
        if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
            showAd(adContainer, comicAdInfoList, true);
        }
        adContainer.setFocusable(false);

        // FOOTER Rectangleエリア
        adContainer = (ViewGroup) footerContainer.findViewById(R.id.container_ad_bottom_rectangle_area);
        adContainer.removeAllViews();

        comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
        if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
            showAd(adContainer, comicAdInfoList, true);
        }
        adContainer.setFocusable(false);

        // FOOTER Rectangleエリア
        adContainer = (ViewGroup) footerContainer.findViewById(R.id.container_ad_bottom_rectangle_area_2);
        adContainer.removeAllViews();

        comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
        if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
            showAd(adContainer, comicAdInfoList, true);
        }
        adContainer.setFocusable(false);

        // FOOTER Rectangleエリア
        adContainer = (ViewGroup) footerContainer.findViewById(R.id.container_ad_bottom_rectangle_area_3);
        adContainer.removeAllViews();

        comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
        if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
            showAd(adContainer, comicAdInfoList, true);
        }
        adContainer.setFocusable(false);

        // FOOTER Rectangleエリア
        adContainer = (ViewGroup) footerContainer.findViewById(R.id.container_ad_bottom_rectangle_area_4);
        adContainer.removeAllViews();

        comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
        if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
            showAd(adContainer, comicAdInfoList, true);
        }
        adContainer.setFocusable(false);

        // Calling onResume forwards resume to every banner adapter, including the ones just added,
        // and then rebinds all lists.
        this.onResume();
    }

    /**
     * Inflates the list layout into rootContainer, then builds the header and footer once and
     * fills their ad slots. It then looks up every strip, title, button and container they hold
     * and stores each in a field. It returns rootContainer.
     */
    private View createContentView(LayoutInflater inflater) {

        // Drops any earlier layout before the new one is added.
        rootContainer.removeAllViews();

        View root = inflater.inflate(R.layout.fragment_top_comic_list, null);
        comicGrid = (RecyclerView) root.findViewById(R.id.grid_comics);

        // One span, vertical: the grid behaves as a plain vertical list that carries the header,
        // the ranking rows and the footer.
        comicGrid.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        rootContainer.addView(root);

        /* ヘッダ・フッタを inflate */
        progressBar = root.findViewById(R.id.progress_bar);

        Preferences prefs = new Preferences(getActivity());

        // inflateHeader comes from the base class; the returned group becomes topContainer below.
        final ViewGroup header = inflateHeader(inflater, R.layout.fragment_top_comic_list_header);

        prefs = new Preferences(getActivity());
        // Header ad slots are filled only when the pref_key_launch_daily_loging flag is false or
        // unset. Otherwise they stay as inflated.
        if (!prefs.getBoolean(R.string.pref_key_launch_daily_loging, false)) {
            // TOPヘッダ Rectangleエリア
            ViewGroup adContainer = (ViewGroup) header.findViewById(R.id.container_ad);
            adContainer.removeAllViews();

            List<ComicAdInfo> comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_TOP);
            if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
                showAd(adContainer, comicAdInfoList, true);
            }
            adContainer.setFocusable(false);

            // TOPヘッダ Rectangleエリア
            adContainer = (ViewGroup) header.findViewById(R.id.container_ad_rectangle_area);

            // Unlike in reloadAds, this container is not cleared first, since the header was just
            // inflated.
            comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
            if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
                showAd(adContainer, comicAdInfoList, true);
            }
            adContainer.setFocusable(false);
        }

        // From here on, header views are found through topContainer, and reloadAds and onRefresh
        // locate the header ad slots through it.
        topContainer = header;

        // Inflated without a parent; rankingGridAdapter later attaches it as the list footer.
        ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.fragment_top_comic_list_footer, null);

        prefs = new Preferences(getActivity());
        // Same daily-login check as for the header. When it is false, each of the five footer
        // slots gets an ad from TOP_HOME_LIST_MIDDLE.
        if (!prefs.getBoolean(R.string.pref_key_launch_daily_loging, false)) {
            // FOOTER Rectangleエリア
            ViewGroup adContainer = (ViewGroup) footer.findViewById(R.id.container_ad_rectangle_area);

            List<ComicAdInfo> comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
            if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
                showAd(adContainer, comicAdInfoList, true);
            }
            adContainer.setFocusable(false);

            // FOOTER Rectangleエリア
            adContainer = (ViewGroup) footer.findViewById(R.id.container_ad_bottom_rectangle_area);

            comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
            if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
                showAd(adContainer, comicAdInfoList, true);
            }
            adContainer.setFocusable(false);

            // FOOTER Rectangleエリア
            adContainer = (ViewGroup) footer.findViewById(R.id.container_ad_bottom_rectangle_area_2);

            comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
            if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
                showAd(adContainer, comicAdInfoList, true);
            }
            adContainer.setFocusable(false);

            // FOOTER Rectangleエリア
            adContainer = (ViewGroup) footer.findViewById(R.id.container_ad_bottom_rectangle_area_3);

            comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
            if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
                showAd(adContainer, comicAdInfoList, true);
            }
            adContainer.setFocusable(false);

            // FOOTER Rectangleエリア
            adContainer = (ViewGroup) footer.findViewById(R.id.container_ad_bottom_rectangle_area_4);

            comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
            if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
                showAd(adContainer, comicAdInfoList, true);
            }
            adContainer.setFocusable(false);
        }


        footerContainer = footer;
        TextView version = (TextView) footerContainer.findViewById(R.id.version_text);
        version.setText("ver." + AppInfo.getVersionName(getActivity()));

        // The notice list starts with the rows from createNoticeItems. Taps on rows go to
        // onItemClick, which only logs them.
        noticeList = (AdapterView<ListAdapter>) topContainer.findViewById(R.id.list_notice);
        // row_notice_list is passed as the ArrayAdapter resource, but getView builds each row
        // through its ViewCreator instead.
        noticeAdapter = new NoticeAdapter(getActivity(),
                R.layout.row_notice_list,
                createNoticeItems());
        noticeList.setAdapter(noticeAdapter);
        noticeList.setOnItemClickListener(this);

        checkContainer = (ViewGroup) topContainer.findViewById(R.id.container_check_comics);
        checkContainer.setFocusable(false);

        // Hidden until a bind loads at least one history entry.
        checkContainer.setVisibility(View.GONE);
        historyRecycler = (RecyclerView) topContainer.findViewById(R.id.grid_check_comics);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        historyRecycler.setFocusable(false);

        // The recommend, new-comics, history and feature strips all use horizontal
        // LinearLayoutManagers; only the wait-free grid is vertical.
        recommendRecycler = (RecyclerView) topContainer.findViewById(R.id.grid_recommend_comics);
        recommendRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recommendRecycler.setFocusable(false);

        waitFreeRecycler = (RecyclerView) topContainer.findViewById(R.id.grid_wait_free_comics);
        // The column count is fixed for this header. A configuration change keeps it, since the
        // header is not rebuilt.
        int column = ScreenUtil.columnCount(getActivity());
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(column, StaggeredGridLayoutManager.VERTICAL);
        waitFreeRecycler.setLayoutManager(layoutManager);
        // With nested scrolling off, this grid takes no part in the outer list's nested scroll and
        // moves with the header instead.
        waitFreeRecycler.setNestedScrollingEnabled(false);

        moreWaitView = topContainer.findViewById(R.id.more_wait_view);

        newComicsRecycler = (RecyclerView) topContainer.findViewById(R.id.grid_new_comics);
        newComicsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        newComicsRecycler.setFocusable(false);

        // The twelve feature slots sit in the footer; slot n uses feature_comic_title_n and
        // grid_feature_comics_n.
        feature1Title = (TextView) footerContainer.findViewById(R.id.feature_comic_title_1);
        feature1Recycler = (RecyclerView) footerContainer.findViewById(R.id.grid_feature_comics_1);
        feature1Recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        feature1Recycler.setFocusable(false);
        feature2Title = (TextView) footerContainer.findViewById(R.id.feature_comic_title_2);
        feature2Recycler = (RecyclerView) footerContainer.findViewById(R.id.grid_feature_comics_2);
        feature2Recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        feature2Recycler.setFocusable(false);
        feature3Title = (TextView) footerContainer.findViewById(R.id.feature_comic_title_3);
        feature3Recycler = (RecyclerView) footerContainer.findViewById(R.id.grid_feature_comics_3);
        feature3Recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        feature3Recycler.setFocusable(false);
        feature4Title = (TextView) footerContainer.findViewById(R.id.feature_comic_title_4);
        feature4Recycler = (RecyclerView) footerContainer.findViewById(R.id.grid_feature_comics_4);
        feature4Recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        feature4Recycler.setFocusable(false);
        feature5Title = (TextView) footerContainer.findViewById(R.id.feature_comic_title_5);
        feature5Recycler = (RecyclerView) footerContainer.findViewById(R.id.grid_feature_comics_5);
        feature5Recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        feature5Recycler.setFocusable(false);
        feature6Title = (TextView) footerContainer.findViewById(R.id.feature_comic_title_6);
        feature6Recycler = (RecyclerView) footerContainer.findViewById(R.id.grid_feature_comics_6);
        feature6Recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        feature6Recycler.setFocusable(false);
        feature7Title = (TextView) footerContainer.findViewById(R.id.feature_comic_title_7);
        feature7Recycler = (RecyclerView) footerContainer.findViewById(R.id.grid_feature_comics_7);
        feature7Recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        feature7Recycler.setFocusable(false);
        feature8Title = (TextView) footerContainer.findViewById(R.id.feature_comic_title_8);
        feature8Recycler = (RecyclerView) footerContainer.findViewById(R.id.grid_feature_comics_8);
        feature8Recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        feature8Recycler.setFocusable(false);
        feature9Title = (TextView) footerContainer.findViewById(R.id.feature_comic_title_9);
        feature9Recycler = (RecyclerView) footerContainer.findViewById(R.id.grid_feature_comics_9);
        feature9Recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        feature9Recycler.setFocusable(false);
        feature10Title = (TextView) footerContainer.findViewById(R.id.feature_comic_title_10);
        feature10Recycler = (RecyclerView) footerContainer.findViewById(R.id.grid_feature_comics_10);
        feature10Recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        feature10Recycler.setFocusable(false);
        feature11Title = (TextView) footerContainer.findViewById(R.id.feature_comic_title_11);
        feature11Recycler = (RecyclerView) footerContainer.findViewById(R.id.grid_feature_comics_11);
        feature11Recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        feature11Recycler.setFocusable(false);
        feature12Title = (TextView) footerContainer.findViewById(R.id.feature_comic_title_12);
        feature12Recycler = (RecyclerView) footerContainer.findViewById(R.id.grid_feature_comics_12);
        feature12Recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        feature12Recycler.setFocusable(false);

        loginContainer = footerContainer.findViewById(R.id.container_login);
        loginButton = footerContainer.findViewById(R.id.btn_container_login);
        loginContainer.setVisibility(View.VISIBLE);
        if (ExDokuhaUser.isLoggedIn(getContext())) {
            loginContainer.setVisibility(View.GONE);

        }

        // With free reading enabled the original-comics section is hidden, matching the callbacks,
        // which then store an empty recommendation list.
        if (app.isFreeReadEnabled() == true) {
            topContainer.findViewById(R.id.container_original_comics).setVisibility(View.GONE);
        }

        /* イベントハンドラを設定 */
        for (int id : menuButtonIds) {
            // Each id is looked up in both the header and the footer. An id absent from one of
            // them returns null and is skipped, so a button present in either one gets this
            // fragment as its listener.
            View button = topContainer.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        for (int id : menuButtonIds) {
            View button = footerContainer.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }

        // Cast to Button. bindSortButton sets selection and text on these four views, so they must
        // exist in the header.
        soaringButton = (Button) topContainer.findViewById(R.id.btn_sort_pattern_soaring);
        rankingButton = (Button) topContainer.findViewById(R.id.btn_sort_pattern_ranking);
        mensButton = (Button) topContainer.findViewById(R.id.btn_sort_pattern_mens);
        ladiesButton = (Button) topContainer.findViewById(R.id.btn_sort_pattern_ladies);

        // Runs before any data is loaded. The bind it ends with returns at once because getView()
        // is still null inside onCreateView, but the button labels and selection are set here.
        refreshSortButtons();

        logHeaderVisibility(1);
        // Read after the header and footer are built. On a configuration change,
        // onConfigurationChanged repeats this lookup for the new root.
        mSwipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setOnRefreshListener(this);

        return rootContainer;
    }

    /**
     * Places one ad from comicAdInfoList into container. GetLotteryKind picks an entry, which is
     * removed from the list; when loading fails, the shrunken list is tried again on the main
     * thread with random false. After every entry has been tried, the pick is null and the
     * container is hidden. Example: three entries that all fail give three attempts, then GONE.
     */
    protected final void showAd(final ViewGroup container, final List<ComicAdInfo> comicAdInfoList, boolean random) {
        // Returns once the fragment is detached, which also ends a retry chain posted after
        // detaching.
        if (getActivity() == null) {
            return;
        }

        ComicAdInfo info = null;
        if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
            info = AdInfoDatabase.with(getContext()).GetLotteryKind(comicAdInfoList, random);
        }

        // When no entry is picked, including for an empty or null list, the slot is hidden rather
        // than left blank.
        if (info == null) {
            container.setVisibility(View.GONE);
            return;
        } else {

            Logger2.d("+ createBanner mAdnet:"+info.mAdnet+" spotId:"+info.mSpotId+" position:"+info.mPosition+" kind:"+info.mKind);

            // Removing the picked entry is what bounds the retries; the caller's list is changed
            // in place.
            comicAdInfoList.remove(info);
        }

        // NATIVE_BANNER and NATIVE_MOVIE go through the factory's network-settings adapter; every
        // other kind gets a banner adapter from createAdapter.
        switch (info.mKind) {
            case NATIVE_BANNER:
            case NATIVE_MOVIE:
                // Before createView, the native adapter is disabled, initialised with the entry's
                // spot id and given the entry's options.
                AdAdapter2 nativeAdapter = adManager.getNetworkSettings(info.mAdnet);
                nativeAdapter.setEnabled(false);
                nativeAdapter.init(getActivity(), info.mSpotId);
                nativeAdapter.setOptions(info.mOption);
                final View createView = nativeAdapter.createView(getActivity(), info.mSpotId,
                        new AdCallback() {

                            @Override
                            public void onAdLoadResult(boolean isLoadSuccess) {
                                // A failure is handled by posting to the main looper, because the
                                // callback's thread is not fixed. The old native view is removed
                                // before the next entry is tried.
                                if (isLoadSuccess == false) {
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    Runnable myRunnable = new Runnable() {
                                        @Override
                                        public void run() {

                                            container.removeAllViews();
                                            showAd(container, comicAdInfoList, false);

                                        }
                                    };
                                    mainHandler.post(myRunnable);
                                }
                            }

                            @Override
                            public void onAdEvent() {
                            }

                            @Override
                            public void onAdOpenUrl(String s) {
                            }

                        }
                );
                // This native adapter is not added to adAdapters, so lifecycle forwarding never
                // reaches it.
                createView.setFocusable(false);
                container.addView(createView);
                break;
            default:
                // setFormat receives the entry's kind before the view is created.
                AdAdapter adapter = adManager.createAdapter(info.mAdnet);
                adapter.setFormat(info.mKind);
                final View bannerView = adapter.createView(
                        getActivity(),
                        info.mSpotId,
                        new AdCallback() {
                            @Override
                            public void onAdLoadResult(boolean isLoadSuccess) {
                                if (isLoadSuccess == false) {
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    Runnable myRunnable = new Runnable() {
                                        @Override
                                        public void run() {

                                            container.removeAllViews();
                                            showAd(container, comicAdInfoList, false);

                                        }
                                    };
                                    mainHandler.post(myRunnable);
                                }
                            }

                            @Override
                            public void onAdEvent() {
                            }

                            @Override
                            public void onAdOpenUrl(String s) {
                            }
                        }
                );
                // A null view counts as an immediate failure. The next entry is tried on the main
                // thread without touching the container, which holds nothing from this attempt.
                if (bannerView == null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {

                            showAd(container, comicAdInfoList, false);

                        }
                    };
                    mainHandler.post(myRunnable);
                } else {
                    bannerView.setFocusable(false);
                    container.addView(bannerView);
                    // Only adapters whose view was added are kept for lifecycle forwarding. One
                    // that later reports a load failure stays in the list after its view has been
                    // removed.
                    adAdapters.add(adapter);
                }
                return;
        }
    }

    /**
     * Starts the screen's loads and ties them together with a CountDownLatch. The requests are the
     * comic list, the wait-free list and, for a logged-in user, the kept comics; each callback
     * counts down once on success or failure. A single-thread executor waits on the latch and then
     * switches to the data state. forced is passed to the two comic requests.
     */
    private void loadComicData(final boolean forced) {

        // With free reading enabled, the first countDown releases the waiter, whichever request it
        // comes from; otherwise all three must report. Example: with free reading on and no user
        // logged in, the else branch below counts down before any response, so the data state is
        // posted while the requests are still running.
        int latchCount = (app.isFreeReadEnabled() == true) ? 1 : 3;
        // Each load creates its own executor, latch and waiter, so a second load while one is
        // pending does not share the first one's count.
        ExecutorService service = Executors.newSingleThreadExecutor();
        final CountDownLatch latch = new CountDownLatch(latchCount);
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The latch gives this thread a happens-before edge on every field written
                    // before a countDown, so the bind that follows reads the lists the callbacks
                    // stored.
                    latch.await();
                } catch (InterruptedException e) {
                    Logger2.e(e.toString());
                } finally {
                    // Both branches switch to the data state; the empty state is never chosen
                    // here. A non-null recommendation list also clears reloadPending. Being in
                    // finally, the switch runs even after an interrupt.
                    if (recommendComics == null) {
                        switchViews4(viewState_data);
                    } else {
                        switchViews4(viewState_data);
                        reloadPending = false;
                    }
                }
            }
        });

        // おすすめ・新着コミック
        Callback comicListCallback = new Callback() {
            @Override
            public void onSuccess(Object model) {
                // The recommendations are handed to MainActivity before the free-read check, so
                // the activity receives them in either mode.
                Comics comics = (Comics) model;
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).SetComicList(comics.recomendComics);
                }
                // In free-read mode only an empty recommendation list is stored; the banner, new,
                // ranking and feature fields keep their previous values.
                if (app.isFreeReadEnabled() == true) {
                    recommendComics = new ArrayList<Comic>();
                } else {
                    // Banners are sorted before being stored, so the slider receives them in
                    // Banner.sort order.
                    Banner.sort(comics.bannerList);
                    banners = comics.bannerList;
                    recommendComics = comics.recomendComics;
                    newComics = comics.newComics;

                    soaringComics = comics.soaringComics;
                    rankingComics = comics.rankingComics;
                    mensComics = comics.mensComics;
                    ladiesComics = comics.ladiesComics;

                    featureInfo1 = comics.featureSpaceComics_1;
                    featureInfo2 = comics.featureSpaceComics_2;
                    featureInfo3 = comics.featureSpaceComics_3;
                    featureInfo4 = comics.featureSpaceComics_4;
                    featureInfo5 = comics.featureSpaceComics_5;
                    featureInfo6 = comics.featureSpaceComics_6;
                    featureInfo7 = comics.featureSpaceComics_7;
                    featureInfo8 = comics.featureSpaceComics_8;
                    featureInfo9 = comics.featureSpaceComics_9;
                    featureInfo10 = comics.featureSpaceComics_10;
                    featureInfo11 = comics.featureSpaceComics_11;
                    featureInfo12 = comics.featureSpaceComics_12;
                }

                // Counts down only after every field is assigned, so the waiter sees the complete
                // set.
                latch.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.logException(throwable);
                // A null list makes bindComicLists skip the recommend strip, which keeps its
                // previous items, and leaves reloadPending set.
                recommendComics = null;
                latch.countDown();
                Logger2.d("+ComicTopFragment comicListCallback Error countDown:"+throwable);
            }
        };

        getString(R.string.sort_api_order_recently_day);
        comicClient.fetchFreeComics(
                getActivity(),
                comicListCallback,
                forced
        );

        // 待てば無料のコミック
        waitFreeComics = null;
        // Both are reset before the request. A failure, or a free-read response, therefore leaves
        // the wait-free grid as it was and hides the more view on the next bind.
        nextWaitUrl = "";
        Callback portalTopWait = new Callback() {
            @Override
            public void onSuccess(Object model) {
                Comics comics = (Comics) model;
                Logger2.d("+portalTopWait onComplete mWaitFreeComics");
                // Only outside free-read mode are the wait-free list and the next-page link taken
                // from the response.
                if (app.isFreeReadEnabled() == false) {
                    Logger2.d("+portalTopWait onComplete mWaitFreeComics comics.comicMasters:" + comics.comicMasters.size());
                    waitFreeComics = comics.comicMasters;

                    // mNext may be null; bindComicLists treats null like the empty string.
                    nextWaitUrl = comics.waitComicsLinks.mNext;
                    Logger2.d("+portalTopWait onComplete mNextWaitUrl:" + nextWaitUrl);
                }

                latch.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.logException(throwable);
                waitFreeComics = null;
                latch.countDown();
                Logger2.d("+ComicTopFragment comicListCallback Error countDown:"+throwable);
            }
        };

        // fetchNewComics feeds the wait-free callback, whose result fills waitFreeComics.
        comicClient.fetchNewComics(
                getActivity(),
                portalTopWait,
                forced
        );

        // Logged-in users get a third request. For logged-out users, pending downloads and the
        // comic cache are set to null and the third countDown happens at once.
        if (ExDokuhaUser.isLoggedIn(getActivity())) {
            ExDokuhaUser user = ExDokuhaUser.load(getActivity());
            UserClient userClient = new UserClient();

            // keepComic stores the kept list as the comic cache and the shelf list as results in
            // ComicContentManager; this fragment does not read either directly.
            userClient.keepComic(
                    getContext(),
                    user.id.toString(),
                    new Callback() {
                        @Override
                        public void onSuccess(Object model) {
                            Comics comics = (Comics) model;
                            Logger2.i("+keepComic comics.keepComics:" + comics.keepComics);
                            ComicContentManager.setComicCache(comics.keepComics);

                            Logger2.i("+shelfComics comics.shelfComics:" + comics.shelfComics);
                            ComicContentManager.setComicResults(comics.shelfComics);

                            latch.countDown();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Logger2.logException(throwable);
                            latch.countDown();
                            Logger2.d("+keepComic comicListCallback Error countDown:" + throwable);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            Logger2.d("keepComic volleyError:" + volleyError);
                            // Counts down before checking the activity, so the waiter is released
                            // even after the fragment has gone. The toast is shown only to a live,
                            // non-finishing activity.
                            latch.countDown();
                            final Activity activity = getActivity();
                            if(activity == null || activity.isFinishing()) {
                                Logger2.w("  activity is finished!!");
                                return ;
                            }
                            // ErrorListeners builds a toast listener with the general
                            // network-error text and is handed the same error.
                            ErrorListeners.errorListenerWithToast(activity, getString(R.string.general_network_error)).onErrorResponse(volleyError);
                        }
                    }
            );

        } else {
            ComicContentManager.setPendingDownloads(null);

            ComicContentManager.setComicCache((List<Comic>) null);
            latch.countDown();
        }

        // Runs last. Every caller in this class is on the main thread, where runOnUiThread applies
        // this switch at once. The waiter's data switch is posted from the worker and can only run
        // after this method returns, so progress never overrides data.
        switchViews4(viewState_progress);
    }

    /** View の状態が「くるくる」の状態. */
    protected final static int viewState_progress = 1;
    /** View の状態が「no data」の状態. */
    protected final static int viewState_empty = 2;
    /** View の状態が「データあり」の状態. */
    protected final static int viewState_data = 0;

    /**
     * View の状態を切り替える。
     *
     * @param viewState {@link #viewState_data}, {@link #viewState_progress}, {@link #viewState_empty} のいずれか。
     */
    private void switchViews4(final int viewState) {

        Logger2.d("+ComicTopFragment switchViews(" + viewState + ")");

        final Activity context = getActivity();

        // Skips when the fragment is detached or the activity is finishing, which covers a waiter
        // released after the user left.
        if (context == null || context.isFinishing()) {
            return;
        }

        // The worker thread calls this method too, so every view change goes through the UI
        // thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getView() is null until onCreateView returns, so a switch requested during view
                // creation does nothing.
                View root = getView();
                if (root == null) {
                    return;
                }
                // Any state other than progress ends the pull-to-refresh spinner; progress leaves
                // it as the user's gesture set it.
                if (viewState_progress != viewState) {
                    mSwipeRefresh.setRefreshing(false);
                }

                int tmp = viewState;
                // Looked up from the current view each time rather than cached, so the views of a
                // layout inflated in onConfigurationChanged are found.
                final View progressIndicator = root.findViewById(R.id.progress_bar);
                final  View dataView = root.findViewById(R.id.grid_comics);
                final View emptyView = root.findViewById(R.id.text_empty);

                Logger2.d("+ switchViews tmp:"+tmp);
                switch (viewState) {
                    case viewState_data:
                        // Entering the data state calls refreshSortButtons, which ends with
                        // bindComicLists; that is how loaded data reaches the adapters.
                        refreshSortButtons();
                        dataView.setVisibility(View.VISIBLE);
                        progressIndicator.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        break;

                    case viewState_progress:
                        dataView.setVisibility(View.GONE);
                        progressIndicator.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        break;

                    case viewState_empty:
                        dataView.setVisibility(View.GONE);
                        progressIndicator.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        break;

                    // Unknown values change no visibility, though the spinner has already been
                    // stopped above.
                    default:
                        break;
                }
            }
        });
    }

    /** 取得済みのデータを各リストに反映する。 */
    protected final void bindComicLists() {
        View root = getView();

        // Nothing is bound before the fragment has a view.
        if(root == null) {
            return;
        }

        final Activity activity = getActivity();

        // Called from the UI thread and from the state switch, so runOnUiThread runs the body at
        // once. Handlers created inside it use the UI looper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The banner slider is updated in a later message rather than inline, and reads
                // topContainer and banners when that message runs.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BannerSliderView view = (BannerSliderView)topContainer.findViewById(R.id.view_slider);
                        view.setBanners(getActivity(), banners);
                    }
                });

                // Every bind reshuffles a fresh copy, so the recommend order is shuffled again on
                // each resume, sort tap or reload.
                if (recommendComics != null) {
                    shuffledComics.clear();

                    for (Comic comic : recommendComics) {
                        shuffledComics.add(comic);
                    }

                    if (shuffledComics.size() > 0)Collections.shuffle(shuffledComics);

                    // The adapter and its touch listener are added only once. Later binds replace
                    // the items and post a notify, so a single listener stays on the strip.
                    if (recommendAdapter == null) {
                        recommendAdapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(shuffledComics), R.layout.comic_grid_item);

                        recommendRecycler.setAdapter(recommendAdapter);
                        recommendRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback()
                        {
                            @Override
                            public void onItemClick(int position) {

                                // Reads shuffledComics rather than the adapter; both hold the same
                                // order until the next bind rewrites both.
                                ListableItem item = shuffledComics.get(position);
                                // Only items whose type is 3 open a comic; other item types are
                                // ignored.
                                if (item.getType() == 3) {
                                    Comic comic = (Comic) item;
                                    // 履歴に保存
                                    if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                                        // STORE, RENTAL and STORE_BOTH comics go to the store
                                        // history and every other business model goes to the comic
                                        // history. Each click also saves to the combined history
                                        // and opens the volume list.
                                        Comic.saveHistoryStoreComicRealm(getActivity(), comic);
                                    } else {
                                        Comic.saveHistoryComicRealm(getActivity(), comic);
                                    }
                                    Comic.saveHistoryBothComicRealm(getActivity(), comic);

                                    ((MainActivity) getActivity()).CreateVolumeList(comic.mComicMasterId);

                                    Preferences prefs = new Preferences(getActivity());

                                    // The FirstImpression event is sent only when the stored flag
                                    // already reads true, and writing true afterwards leaves it
                                    // so. Each strip sends its own name value; this strip sends
                                    // original.
                                    if (prefs.getBoolean(R.string.pref_key_firebase_first_impression, false) && analytics != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("name", "original");
                                        analytics.logEvent("FirstImpression", bundle);
                                        prefs.putBoolean(R.string.pref_key_firebase_first_impression, true);
                                    }
                                }
                            }
                        }));
                    } else {
                        // Items are replaced now, and the notify runs in the next message on the
                        // UI looper.
                        recommendAdapter.items = Comic.convertToListableItems(shuffledComics);
                        handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                recommendAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }

                // A null or empty link hides the more view. The wait-free grid itself is updated
                // below, and only when its list is non-null.
                if (nextWaitUrl != null && !nextWaitUrl.isEmpty()) {
                    moreWaitView.setVisibility(View.VISIBLE);
                } else {
                    moreWaitView.setVisibility(View.GONE);
                }

                if (waitFreeComics != null) {
                    Logger2.i("+ mWaitFreeComics:" + waitFreeComics.size());

                    // The adapter is fed this copy, so later changes to waitFreeComics do not
                    // reach waitFreeList.
                    final List<Comic> waitFreeList = new ArrayList<Comic>();
                    for (Comic comic : waitFreeComics) {
                        waitFreeList.add(comic);
                    }

                    if (waitFreeAdapter == null) {
                        waitFreeAdapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(waitFreeList), R.layout.comic_grid_item);

                        waitFreeRecycler.setAdapter(waitFreeAdapter);
                        waitFreeRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback()
                        {
                            @Override
                            public void onItemClick(int position) {
                                Logger2.i("+ onItemClick(AdapterView<?>, View, "+position+")");
                                // Reads from the adapter's own items, so the tapped item comes
                                // from the list the grid was last given.
                                ListableItem item = (ListableItem) waitFreeAdapter.items.get(position);
                                if (item.getType() == 3) {
                                    Comic comic = (Comic) item;
                                    // 履歴に保存
                                    if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                                        Comic.saveHistoryStoreComicRealm(getActivity(), comic);
                                    } else {
                                        Comic.saveHistoryComicRealm(getActivity(), comic);
                                    }
                                    Comic.saveHistoryBothComicRealm(getActivity(), comic);

                                    ((MainActivity) getActivity()).CreateVolumeList(comic.mComicMasterId);

                                    Preferences prefs = new Preferences(getActivity());

                                    if (prefs.getBoolean(R.string.pref_key_firebase_first_impression, false) && analytics != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("name", "wait");
                                        analytics.logEvent("FirstImpression", bundle);
                                        prefs.putBoolean(R.string.pref_key_firebase_first_impression, true);
                                    }
                                }
                            }
                        }));
                    } else {
                        waitFreeAdapter.items = Comic.convertToListableItems(waitFreeList);
                        handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                waitFreeAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }

                // Skipped for a null or empty list, so an empty response leaves the previous
                // new-comics items on screen.
                if (newComics != null && newComics.size() > 0) {
                    if (newComicsAdapter == null) {
                        newComicsAdapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(newComics), R.layout.comic_grid_item);

                        newComicsRecycler.setAdapter(newComicsAdapter);
                        newComicsRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback()
                        {
                            @Override
                            public void onItemClick(int position) {
                                Logger2.i("+ onItemClick(AdapterView<?>, View, "+position+")");
                                // Reads newComics by position, which matches the adapter while its
                                // items were converted from the current newComics.
                                ListableItem item = newComics.get(position);
                                if (item.getType() == 3) {
                                    Comic comic = (Comic) item;
                                    // 履歴に保存
                                    if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                                        Comic.saveHistoryStoreComicRealm(getActivity(), comic);
                                    } else {
                                        Comic.saveHistoryComicRealm(getActivity(), comic);
                                    }
                                    Comic.saveHistoryBothComicRealm(getActivity(), comic);

                                    ((MainActivity) getActivity()).CreateVolumeList(comic.mComicMasterId);

                                    Preferences prefs = new Preferences(getActivity());

                                    if (prefs.getBoolean(R.string.pref_key_firebase_first_impression, false) && analytics != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("name", "new");
                                        analytics.logEvent("FirstImpression", bundle);
                                        prefs.putBoolean(R.string.pref_key_firebase_first_impression, true);
                                    }
                                }
                            }
                        }));
                    } else {
                        newComicsAdapter.items = Comic.convertToListableItems(newComics);
                        final Handler test = new Handler();
                        test.post(new Runnable() {
                            @Override
                            public void run() {
                                newComicsAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }

                List<ListableItem> listableItems = new ArrayList<>();

                // History is read from local storage on every bind; a null result skips the whole
                // history block.
                List<Comic> comics = Comic.loadHistoryComicRealmList(getActivity());

                if (comics != null) {
                    historyComics.clear();
                    int count = 0;
                    // Loads the history again for the loop and copies at most ten entries; the
                    // break fires right after the tenth add.
                    for (Comic comic : Comic.loadHistoryComicRealmList(getActivity())) {
                        historyComics.add(comic);
                        count++;
                        if (count >= 10)break;
                    }

                    if (historyComics.size() > 0) {
                        checkContainer.setFocusable(false);
                        checkContainer.setVisibility(View.VISIBLE);
                    }

                    // The existing adapter is updated in place unless it reports fewer than four
                    // items while the new history has four or more. In that case, or when no
                    // adapter exists yet, the strip is rebuilt. Example: an adapter with 3 items
                    // and 6 entries gives a rebuild; one with 5 items and 8 entries gets its items
                    // swapped.
                    if (historyAdapter != null && (historyAdapter == null || !(historyAdapter.getItemCount() < 4 && historyComics.size() >= 4))) {
                        // Only the items are swapped; the existing listener keeps reading
                        // historyComics, which was refilled above.
                        historyAdapter.items = Comic.convertToListableItems(historyComics);
                        final Handler test = new Handler();
                        test.post(new Runnable() {
                            @Override
                            public void run() {
                                historyAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {

                        RecyclerItemClickListener listener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback()
                        {
                            @Override
                            public void onItemClick(int position) {

                                // Wraps the position into the history size. Example: with 10
                                // entries, position 13 maps to entry 3.
                                ListableItem item = historyComics.get(position % historyComics.size());
                                if (item.getType() == 3) {
                                    Comic comic = (Comic) item;
                                    // 履歴に保存
                                    if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                                        Comic.saveHistoryStoreComicRealm(getActivity(), comic);
                                    } else {
                                        Comic.saveHistoryComicRealm(getActivity(), comic);
                                    }
                                    Comic.saveHistoryBothComicRealm(getActivity(), comic);

                                    ((MainActivity) getActivity()).CreateVolumeList(comic.mComicMasterId);
                                }
                            }
                        });

                        // Runs before the new listener is attached, so the strip never carries two
                        // history listeners.
                        if (historyAdapter != null) {
                            historyAdapter = null;
                            historyRecycler.removeOnItemTouchListener(historyClickListener);
                        }

                        historyAdapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(historyComics), R.layout.comic_grid_item);
                        historyRecycler.setAdapter(historyAdapter);
                        historyRecycler.addOnItemTouchListener(listener);
                        historyClickListener = listener;

                    }
                }

                // The tab stored by the sort buttons chooses the ranking rows. No stored value, or
                // one that matches none of the four labels, leaves the ranking list empty.
                Preferences prefs = new Preferences(getActivity());
                List<Comic> subComics = null;
                if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, "").equals(getString(R.string.sort_by_soaring))) {
                    subComics = soaringComics;
                } else if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, "").equals(getString(R.string.sort_by_ranking))) {
                    subComics = rankingComics;
                } else if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, "").equals(getString(R.string.sort_by_mens))) {
                    subComics = mensComics;
                } else if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, "").equals(getString(R.string.sort_by_ladies))) {
                    subComics = ladiesComics;
                }

                if (subComics != null) {
                    Logger2.i("  mSoaringComics:" + subComics.size());
                    for (Comic comic : subComics) {
                        // setViewType(9) tags each comic as a ranking row, and the grid's click
                        // handler accepts view types 3 and 9. It changes the comic objects held in
                        // the source list.
                        comic.setViewType(9);

                        listableItems.add(comic);
                    }
                }

                Logger2.i("  items:"+ listableItems.size());
                // The first bind on this grid, including the first one after a configuration
                // change, builds the wrapper and listener; later binds only swap the rows.
                if (comicGrid.getAdapter() == null) {
                    rankingDataAdapter = new ComicAdapterWrapper.ListableItemArrayAdapter(activity, listableItems);
                    rankingGridAdapter = new ComicAdapterWrapper(getContext(), rankingDataAdapter, R.layout.ranking_list_item);
                    // Header and footer are the views built in createContentView; later binds set
                    // them again.
                    rankingGridAdapter.setHeaderView(topContainer);
                    rankingGridAdapter.setFooterView(footerContainer);

                    // The listener resolves taps through rankingGridAdapter, which later binds
                    // keep, so it stays valid as the rows change.
                    comicGrid.setAdapter(rankingGridAdapter);
                    comicGrid.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.ItemClickCallback()
                    {
                        @Override
                        public void onItemClick(int position) {
                            Logger2.d("+ onItemClick(AdapterView<?>, View, "+position+")");

                            int viewType = rankingGridAdapter.getItemViewType(position);

                            // Only view types 3 and 9 open a comic; every other type is ignored.
                            // The item comes from the wrapper, not from listableItems.
                            if (viewType == 3 || viewType == 9) {
                                Comic comic = (Comic)rankingGridAdapter.getItemAt(position);
                                if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                                    Comic.saveHistoryStoreComicRealm(getActivity(), comic);
                                } else {
                                    Comic.saveHistoryComicRealm(getActivity(), comic);
                                }
                                Comic.saveHistoryBothComicRealm(getActivity(), comic);

                                ((MainActivity) getActivity()).CreateVolumeList(comic.mComicMasterId);

                                Preferences prefs = new Preferences(getActivity());

                                if (prefs.getBoolean(R.string.pref_key_firebase_first_impression, false) && analytics != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("name", "recommend");
                                    analytics.logEvent("FirstImpression", bundle);
                                    prefs.putBoolean(R.string.pref_key_firebase_first_impression, true);
                                }

                            }
                        }
                    }));
                } else {
                    Logger2.v("  mRecyclerView.getAdapter() != null");
                    // Only the data adapter's items are replaced; the notify is posted on the
                    // wrapper.
                    rankingDataAdapter.items = listableItems;

                    rankingGridAdapter.setHeaderView(topContainer);
                    rankingGridAdapter.setFooterView(footerContainer);

                    final Handler test = new Handler();
                    test.post(new Runnable() {
                        @Override
                        public void run() {
                            rankingGridAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // Snapshots of the twelve info, title, recycler and adapter fields, where index i
                // stands for slot i+1.
                Comics.ComicsInfo[] featureComicsInfo = {featureInfo1, featureInfo2, featureInfo3, featureInfo4, featureInfo5, featureInfo6
                        , featureInfo7, featureInfo8, featureInfo9, featureInfo10, featureInfo11, featureInfo12};

                TextView[] titles = {feature1Title, feature2Title, feature3Title, feature4Title, feature5Title, feature6Title
                                    , feature7Title, feature8Title, feature9Title, feature10Title, feature11Title, feature12Title};
                RecyclerView[] recyclers = {feature1Recycler, feature2Recycler, feature3Recycler, feature4Recycler, feature5Recycler, feature6Recycler
                                            , feature7Recycler, feature8Recycler, feature9Recycler, feature10Recycler, feature11Recycler, feature12Recycler};
                // The adapters are copied before the loop assigns any new one. This array is used
                // only when newFlg is false, when the copied value is the non-null adapter.
                ComicListAdapter[] comicListAdapters = {feature1Adapter, feature2Adapter, feature3Adapter, feature4Adapter, feature5Adapter
                                                        , feature6Adapter, feature7Adapter, feature8Adapter, feature9Adapter, feature10Adapter
                                                        , feature11Adapter, feature12Adapter};

                int viewCount = 12;
                for (int i = 0; i < viewCount; i++) {
                    Comics.ComicsInfo info = featureComicsInfo[i];
                    if (info != null) {
                        // Slots with null info or no comics are skipped entirely and keep their
                        // old title and items.
                        if (info.mSpaceComics.size() > 0) {
                            titles[i].setText(info.mSpaceTitle);

                            // Shuffles the response list itself, so repeated binds of the same
                            // data shuffle it again each time.
                            Collections.shuffle(info.mSpaceComics);

                            // newFlg becomes true when the slot's adapter field is still null; the
                            // switch maps index i to field feature(i+1)Adapter.
                            boolean newFlg = false;

                            switch (i) {
                                case 0:
                                    newFlg = feature1Adapter == null;
                                    break;
                                case 1:
                                    newFlg = feature2Adapter == null;
                                    break;
                                case 2:
                                    newFlg = feature3Adapter == null;
                                    break;
                                case 3:
                                    newFlg = feature4Adapter == null;
                                    break;
                                case 4:
                                    newFlg = feature5Adapter == null;
                                    break;
                                case 5:
                                    newFlg = feature6Adapter == null;
                                    break;
                                case 6:
                                    newFlg = feature7Adapter == null;
                                    break;
                                case 7:
                                    newFlg = feature8Adapter == null;
                                    break;
                                case 8:
                                    newFlg = feature9Adapter == null;
                                    break;
                                case 9:
                                    newFlg = feature10Adapter == null;
                                    break;
                                case 10:
                                    newFlg = feature11Adapter == null;
                                    break;
                                case 11:
                                    newFlg = feature12Adapter == null;
                                    break;
                            }

                            if (newFlg) {
                                // Zero-based: slot 1 logs feature0 and slot 12 logs feature11.
                                final String analytics_key = "feature"+i;
                                switch (i) {
                                    case 0:
                                        feature1Adapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(featureComicsInfo[i].mSpaceComics), R.layout.comic_grid_item);

                                        recyclers[i].setAdapter(feature1Adapter);
                                        break;
                                    case 1:
                                        feature2Adapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(featureComicsInfo[i].mSpaceComics), R.layout.comic_grid_item);

                                        recyclers[i].setAdapter(feature2Adapter);

                                        break;
                                    case 2:
                                        feature3Adapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(featureComicsInfo[i].mSpaceComics), R.layout.comic_grid_item);

                                        recyclers[i].setAdapter(feature3Adapter);

                                        break;
                                    case 3:
                                        feature4Adapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(featureComicsInfo[i].mSpaceComics), R.layout.comic_grid_item);

                                        recyclers[i].setAdapter(feature4Adapter);

                                        break;
                                    case 4:
                                        feature5Adapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(featureComicsInfo[i].mSpaceComics), R.layout.comic_grid_item);

                                        recyclers[i].setAdapter(feature5Adapter);

                                        break;
                                    case 5:
                                        feature6Adapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(featureComicsInfo[i].mSpaceComics), R.layout.comic_grid_item);

                                        recyclers[i].setAdapter(feature6Adapter);

                                        break;
                                    case 6:
                                        feature7Adapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(featureComicsInfo[i].mSpaceComics), R.layout.comic_grid_item);

                                        recyclers[i].setAdapter(feature7Adapter);

                                        break;
                                    case 7:
                                        feature8Adapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(featureComicsInfo[i].mSpaceComics), R.layout.comic_grid_item);

                                        recyclers[i].setAdapter(feature8Adapter);

                                        break;
                                    case 8:
                                        feature9Adapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(featureComicsInfo[i].mSpaceComics), R.layout.comic_grid_item);

                                        recyclers[i].setAdapter(feature9Adapter);

                                        break;
                                    case 9:
                                        feature10Adapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(featureComicsInfo[i].mSpaceComics), R.layout.comic_grid_item);

                                        recyclers[i].setAdapter(feature10Adapter);

                                        break;
                                    case 10:
                                        feature11Adapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(featureComicsInfo[i].mSpaceComics), R.layout.comic_grid_item);

                                        recyclers[i].setAdapter(feature11Adapter);

                                        break;
                                    case 11:
                                        feature12Adapter = new ComicListAdapter(getContext(), Comic.convertToListableItems(featureComicsInfo[i].mSpaceComics), R.layout.comic_grid_item);

                                        recyclers[i].setAdapter(feature12Adapter);

                                        break;
                                }
                                // The listener reads the items of the slot's current adapter by
                                // position.
                                final RecyclerView final_recycler = recyclers[i];
                                recyclers[i].addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback()
                                {
                                    @Override
                                    public void onItemClick(int position) {
                                        Logger2.i("mFeatureRecyclerView onItemClick position:"+position);
                                        ListableItem item = (ListableItem) ((ComicListAdapter) final_recycler.getAdapter()).items.get(position);
                                        if (item.getType() == 3) {
                                            Comic comic = (Comic)item;
                                            // 履歴に保存
                                            if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                                                Comic.saveHistoryStoreComicRealm(getActivity(), comic);
                                            } else {
                                                Comic.saveHistoryComicRealm(getActivity(), comic);
                                            }
                                            Comic.saveHistoryBothComicRealm(getActivity(), comic);
                                            ((MainActivity) getActivity()).CreateVolumeList(comic.mComicMasterId);

                                            Preferences prefs = new Preferences(getActivity());

                                            if (prefs.getBoolean(R.string.pref_key_firebase_first_impression, false) && analytics != null) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("name", analytics_key);
                                                analytics.logEvent("FirstImpression", bundle);
                                                prefs.putBoolean(R.string.pref_key_firebase_first_impression, true);
                                            }
                                        }
                                    }
                                }));
                            } else {

                                // Non-null here because newFlg was false. Its items are replaced
                                // with the freshly shuffled list, and a notify is posted.
                                ComicListAdapter tmpAdapter = comicListAdapters[i];
                                tmpAdapter.items = Comic.convertToListableItems(featureComicsInfo[i].mSpaceComics);
                                final Handler test = new Handler();
                                final ComicListAdapter final_adapter = tmpAdapter;
                                test.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        final_adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }
                }

                // Re-evaluated on each bind, so a login or logout elsewhere shows once the screen
                // binds again.
                loginContainer.setVisibility(View.VISIBLE);

                if (ExDokuhaUser.isLoggedIn(getContext())) {

                    loginContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Handles every button wired in createContentView, after the base class has seen the click.
     * Setting buttons open a fragment over content_main on the back stack, and sort tabs store a
     * selection and rebind. The more buttons open list screens through MainActivity or fetch the
     * next wait-free page.
     */
    @Override
    public void onClick(final View button) {
        super.onClick(button);

        Preferences prefs = new Preferences(getActivity());

        // The host must be MainActivity, since the more-new and more-ranking cases call it.
        MainActivity act = (MainActivity) getActivity();

        switch(button.getId()) {
            // The popular sort button does nothing here.
            case R.id.btn_sort_pattern_popular:

                break;
            case R.id.btn_container_login:
                Bundle args = new Bundle();
                // The account fragment is added over content_main rather than replacing it, and
                // goes on the back stack so Back removes it.
                Fragment frag = Fragment.instantiate(getActivity(), AccountActivity.AccountFragment.class.getName(), args);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                        .add(R.id.content_main, frag, null)
                        .commit();
                // Pull-to-refresh stays off while the account screen is shown. The back callback
                // turns it on again and rechecks the login prompt, so a login made there hides the
                // prompt.
                mSwipeRefresh.setEnabled(false);
                MainActivity.SetProcessBackCallBack(new MainActivity.ProcessBackCallback() {
                    @Override
                    public void onProcessBack() {
                        mSwipeRefresh.setEnabled(true);
                        loginContainer.setVisibility(View.VISIBLE);
                        if (ExDokuhaUser.isLoggedIn(getContext())) {
                            loginContainer.setVisibility(View.GONE);
                        }

                    }
                });

                MainActivity.TopPointViewVisibility(View.GONE);
                break;
            case R.id.btn_setting_setting:
                args = new Bundle();
                // The settings, help, item-setting and about screens open the same way as the
                // account screen, with the same slide animation, but leave pull-to-refresh on.
                frag = Fragment.instantiate(getActivity(), SettingsActivity.SettingsFragment.class.getName(), args);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                        .add(R.id.content_main, frag, null)
                        .commit();
                break;
            case R.id.btn_setting_help:

                args = new Bundle();
                frag = Fragment.instantiate(getActivity(), HelpActivity.HelpListFragment.class.getName(), args);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                        .add(R.id.content_main, frag, null)
                        .commit();
                break;
            case R.id.btn_setting_item_setting:

                args = new Bundle();
                frag = Fragment.instantiate(getActivity(), StoreAccountImportActivity.AccountImportFragment.class.getName(), args);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                        .add(R.id.content_main, frag, null)
                        .commit();
                break;
            case R.id.btn_setting_about:
                args = new Bundle();
                frag = Fragment.instantiate(getActivity(), AboutAppFragment.class.getName(), args);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                        .add(R.id.content_main, frag, null)
                        .commit();
                break;
            case R.id.more_wait_comics:

                // The waiter binds the lists and hides the progress bar once the next page has
                // been appended to waitFreeComics.
                ExecutorService service = Executors.newSingleThreadExecutor();
                final CountDownLatch latch = new CountDownLatch(1);
                // A single count, matching the one fetchComicsByTag request below.
                service.execute(new MoreWaitComicsRunnable(this, latch));

                Callback portalTopWait = new MoreWaitComicsCallback(this, latch);

                // Requests the page named by nextWaitUrl as stored by the last wait-free load, and
                // shows the progress bar once the request is sent.
                comicClient.fetchComicsByTag(
                        getActivity(),
                        nextWaitUrl,
                        portalTopWait
                );

                if(progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.more_new_comics:

                // Stores the recently sort for the category screen, then asks MainActivity for a
                // release-ordered list limited to AD, PART_STORE and WAIT_FREE comics.
                prefs.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_by_recently));
                List<ComicInfo.BusinessModel> businessFilters = new ArrayList<>();
                businessFilters.add(ComicInfo.BusinessModel.AD);
                businessFilters.add(ComicInfo.BusinessModel.PART_STORE);
                businessFilters.add(ComicInfo.BusinessModel.WAIT_FREE);

                act.CreateSortSearchList(getContext().getString(R.string.sort_release), businessFilters);
                break;
            case R.id.btn_sort_pattern_soaring:

                // Each tab stores its own label as the selected top ranking. refreshSortButtons
                // then marks the button and rebinds, which swaps the ranking rows.
                prefs.putString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring));

                refreshSortButtons();
                break;
            case R.id.btn_sort_pattern_ranking:

                prefs.putString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_ranking));

                refreshSortButtons();
                break;
            case R.id.btn_sort_pattern_mens:

                prefs.putString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_mens));

                refreshSortButtons();
                break;
            case R.id.btn_sort_pattern_ladies:

                prefs.putString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_ladies));

                refreshSortButtons();
                break;
            case R.id.more_ranking_comics:
                Logger2.i("+ComicTopFragment more_ranking_comics " + prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring)));

                List<ComicInfo.BusinessModel> businessModels = new ArrayList<>();
                businessModels.add(ComicInfo.BusinessModel.AD);
                businessModels.add(ComicInfo.BusinessModel.PART_STORE);
                businessModels.add(ComicInfo.BusinessModel.WAIT_FREE);

                // A missing selection defaults to soaring. Soaring and ranking open an
                // uncategorised list with id -1. Mens and ladies parse their category id from
                // string resources, and Long.parseLong throws NumberFormatException if that string
                // is not a number.
                if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring)).equals(getString(R.string.sort_by_soaring))) {
                    act.CreatRankingList(-1L, getContext().getString(R.string.sort_ranking_soaring), businessModels);
                } else if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring)).equals(getString(R.string.sort_by_ranking))) {
                    act.CreatRankingList(-1L, getContext().getString(R.string.sort_ranking_populately), businessModels);
                } else if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring)).equals(getString(R.string.sort_by_mens))) {
                    act.CreatRankingList(Long.parseLong(getContext().getString(R.string.category_seinen)), getContext().getString(R.string.sort_ranking), businessModels);
                } else if (prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring)).equals(getString(R.string.sort_by_ladies))) {
                    act.CreatRankingList(Long.parseLong(getContext().getString(R.string.category_josei)), getContext().getString(R.string.sort_ranking), businessModels);
                }
                // The same event name and name value are logged whichever of the four selections
                // ran.
                if (analytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", "seinen");
                    analytics.logEvent("DisplayedCategory", bundle);
                }
                break;
        }
    }

    /**
     * Reads the selected tab and each tab's stored label, updates the four buttons, then rebinds
     * every list. Because it ends with bindComicLists, each caller also refreshes the ranking
     * rows: the data-state switch, the sort taps and onActivityResult.
     */
    protected final void refreshSortButtons() {
        final Activity activity = getActivity();

        // Returns before touching the buttons when detached or finishing, so neither the buttons
        // nor the lists are bound then.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Preferences prefs = new Preferences(getActivity());

        // The default is the soaring label. Since bindSortButton writes a matched label back, the
        // first refresh stores soaring as the selection, and the bind that follows shows the
        // soaring rows.
        String sortTopRanking = prefs.getString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring));
        // Each tab's shown label defaults to its own sort label and is used as button text when
        // that tab is not selected.
        String sortTopRankingSoaring = prefs.getString(R.string.pref_key_sort_type_show_top_soaring, getString(R.string.sort_by_soaring));
        String sortTopRanking1 = prefs.getString(R.string.pref_key_sort_type_show_top_ranking, getString(R.string.sort_by_ranking));
        String sortTopRanking2 = prefs.getString(R.string.pref_key_sort_type_show_top_mens, getString(R.string.sort_by_mens));
        String sortTopRanking3 = prefs.getString(R.string.pref_key_sort_type_show_top_ladies, getString(R.string.sort_by_ladies));

        // Single-label arrays, one per button, matching the one pass bindSortButton makes over
        // them.
        String[] arrays1 = new String[]{getString(R.string.sort_by_soaring)};
        String[] arrays2 = new String[]{getString(R.string.sort_by_ranking)};
        String[] arrays3 = new String[]{getString(R.string.sort_by_mens)};
        String[] arrays4 = new String[]{getString(R.string.sort_by_ladies)};

        bindSortButton(soaringButton, arrays1, sortTopRanking, sortTopRankingSoaring,  R.string.pref_key_sort_type_show_top_soaring);
        bindSortButton(rankingButton, arrays2, sortTopRanking, sortTopRanking1,  R.string.pref_key_sort_type_show_top_ranking);
        bindSortButton(mensButton, arrays3, sortTopRanking, sortTopRanking2,  R.string.pref_key_sort_type_show_top_mens);
        bindSortButton(ladiesButton, arrays4, sortTopRanking, sortTopRanking3,  R.string.pref_key_sort_type_show_top_ladies);

        bindComicLists();
    }

    /**
     * Deselects the button, then compares the selected tab with the button's single label. On a
     * match it writes the label back as both the selected value and this button's shown value,
     * selects the button and uses the label as text; otherwise the text uses sortData. Example:
     * when the selection equals the mens label, only mensButton is selected.
     */
    private void bindSortButton(Button button, String[] arrays, String sortTopRanking, String sortData, int key) {
        button.setSelected(false);
        Preferences prefs = new Preferences(getActivity());

        String selected = null;

        // Runs once, for index 0, which covers the whole array each caller passes.
        for (int i = 0; i <= 0; i++) {
            String sortKey = arrays[i];
            if (sortTopRanking.equals(sortKey)) {
                // Writing back turns a defaulted selection into a stored one.
                prefs.putString(R.string.pref_key_sort_type_selected_top_ranking, sortKey);
                prefs.putString(key, sortKey);
                button.setSelected(true);
                selected = sortKey;
            }
        }
        String ranking = (selected != null) ? selected : sortData;
        // The chosen label is inserted into the sort_singular_format string resource.
        button.setText(String.format(getString(R.string.sort_singular_format), ranking));
    }

    /**
     * Request code 1 with RESULT_OK refreshes the tabs and lists. Other results for code 1 do
     * nothing, and every other code goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.d("+ComicTopFragment onActivityResult requestCode:"+requestCode);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    refreshSortButtons();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Invoked when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // A pull reloads with forced false, then asks MainActivity to reload ad data. The spinner
        // stops when the data state is switched in.
        loadComicData(false);
        ((MainActivity) getActivity()).AdReloadRequest(false, new MainActivity.AdReloadCallback() {
            // Once the activity reports ads ready, the seven slots are cleared and refilled as in
            // reloadAds, again without the daily-login check, but without the onResume call that
            // reloadAds ends with.
            @Override
            public void onAdReady() {
                // TOPヘッダ Rectangleエリア
                ViewGroup adContainer = (ViewGroup) topContainer.findViewById(R.id.container_ad);
                adContainer.removeAllViews();

                List<ComicAdInfo> comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_TOP);
                if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
                    showAd(adContainer, comicAdInfoList, true);
                }
                adContainer.setFocusable(false);

                // TOPヘッダ Rectangleエリア
                adContainer = (ViewGroup) topContainer.findViewById(R.id.container_ad_rectangle_area);
                adContainer.removeAllViews();

                comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
                if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
                    showAd(adContainer, comicAdInfoList, true);
                }
                adContainer.setFocusable(false);

                // FOOTER Rectangleエリア
                adContainer = (ViewGroup) footerContainer.findViewById(R.id.container_ad_rectangle_area);
                adContainer.removeAllViews();

                comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
                if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
                    showAd(adContainer, comicAdInfoList, true);
                }
                adContainer.setFocusable(false);

                // FOOTER Rectangleエリア
                adContainer = (ViewGroup) footerContainer.findViewById(R.id.container_ad_bottom_rectangle_area);
                adContainer.removeAllViews();

                comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
                if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
                    showAd(adContainer, comicAdInfoList, true);
                }
                adContainer.setFocusable(false);

                // FOOTER Rectangleエリア
                adContainer = (ViewGroup) footerContainer.findViewById(R.id.container_ad_bottom_rectangle_area_2);
                adContainer.removeAllViews();

                comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
                if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
                    showAd(adContainer, comicAdInfoList, true);
                }
                adContainer.setFocusable(false);

                // FOOTER Rectangleエリア
                adContainer = (ViewGroup) footerContainer.findViewById(R.id.container_ad_bottom_rectangle_area_3);
                adContainer.removeAllViews();

                comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
                if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
                    showAd(adContainer, comicAdInfoList, true);
                }
                adContainer.setFocusable(false);

                // FOOTER Rectangleエリア
                adContainer = (ViewGroup) footerContainer.findViewById(R.id.container_ad_bottom_rectangle_area_4);
                adContainer.removeAllViews();

                comicAdInfoList = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_HOME_LIST_MIDDLE);
                if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
                    showAd(adContainer, comicAdInfoList, true);
                }
                adContainer.setFocusable(false);
            }
        });
    }

    /**
     * Builds the notice rows: a single NoticeRowCreator whose close handler collapses the notice
     * list. Returns null when the activity is missing or finishing.
     */
    private List<NoticeViews.ViewCreator> createNoticeItems() {
        List<NoticeViews.ViewCreator> items;

        final Activity activity = getActivity();
        if(activity == null || activity.isFinishing()) {
            return null;
        }

        items = new ArrayList<>();
        // The close listener collapses noticeList, the field set in createContentView, not the
        // row's own view.
        items.add(new NoticeViews.NoticeRowCreator(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.i("+ ListNotice close button");
                // Animates the list's height from its current height down to zero over 200 ms.
                // Example: a 120 px list is 60 px halfway through.
                HeightAnimation heightAnimation = new HeightAnimation(noticeList, -noticeList.getHeight(), noticeList.getHeight());
                heightAnimation.setDuration(200);
                noticeList.startAnimation(heightAnimation);
            }
        }));

        return items;
    }

    /**
     * Taps on notice rows are only logged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger2.i("+ NoticeList onItemClick(AdapterView<?>, View, int, long)");
    }

    /**
     * Array adapter that keeps its own items list and turns each ViewCreator into a view. getCount
     * and getView read this field, so assigning it and notifying, as onResume does, replaces the
     * rows.
     */
    protected final class NoticeAdapter extends ArrayAdapter<NoticeViews.ViewCreator> {
        private LayoutInflater inflater;
        List<NoticeViews.ViewCreator> items;

        public NoticeAdapter(Context context, int textViewResourceId, List<NoticeViews.ViewCreator> items) {
            // The list is also passed to ArrayAdapter, but this class reads only its own field.
            super(context, textViewResourceId, items);

            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        /**
         * Every row is enabled. The get call throws for a position outside the list.
         */
        @Override
        public boolean isEnabled(int position) {
            items.get(position);

            return true;
        }

        /**
         * All rows report the same id, -1.
         */
        @Override
        public long getItemId(int position) {

            return -1;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        /**
         * Ignores convertView: each call creates a new view from the row's ViewCreator.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoticeViews.ViewCreator item = items.get(position);

            return item.createView(inflater);
        }
    }

    /**
     * Animation that sets a view's layout height on every frame instead of scaling it. Because the
     * layout params are changed directly, the height reached at the end stays; nothing in this
     * class restores it.
     */
    public final class HeightAnimation extends Animation {
        final int heightDelta; //distance to change the height
        int startHeight;
        View targetView;  //view that should have it's height animated.

        public HeightAnimation(View targetView, int heightDelta, int startHeight) {
            this.targetView = targetView;
            this.heightDelta = heightDelta;
            this.startHeight = startHeight;
        }

        /**
         * Reports that bounds change, since the view's height changes each frame.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The height is start plus delta times the interpolated time, truncated to int.
            // Example: start 120 with delta -120 gives 120, 60 and 0 at times 0, 0.5 and 1.
            int newHeight = (int) (startHeight + heightDelta * interpolatedTime);


            // Writes into the existing layout params and requests layout, so the parent measures
            // the new height on the next pass.
            targetView.getLayoutParams().height = newHeight;
            targetView.requestLayout();
        }
    }
}
