/*
 * Runs the app's main screen: a tab pager with header and footer ads, the launch login-bonus and
 * interstitial flow, rewarded videos and their server-side crediting, and sub-screens (volume
 * list, category, ranking and search lists) stacked over the pager. onCreate builds the ads and
 * tabs and handles the starting URI. onResume runs the startup bonus checks, then
 * showLaunchPointDialog, the resume-last-comic prompt and any pending web-link reward. The reward
 * code is static and shares sCurrentActivity, mRewardType, mRewardLoadCallBack and the two reward
 * adapters, so SetRewardLoadCallBack must set the type before any video is loaded or shown. Each
 * sub-screen runs its server requests while a background thread waits on a CountDownLatch, then
 * posts the fragment work to mMainHandler.
 */
package jp.co.gartavia.comic.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.ad_stir.videoreward.AdstirVideoRewardListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Named;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.adapter.ComicAdapterWrapper;
import jp.co.gartavia.comic.adapter.TabPagerAdapter;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.billing.dao.DaoUtil;
import jp.co.gartavia.comic.billing.dao.LoginBonusManager;
import jp.co.gartavia.comic.ad.AdInfoUpdateService;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ComicInfoUpdateService;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.content.SiteUrlBuilder;
import jp.co.gartavia.comic.dialog.ReviewDialog;
import jp.co.gartavia.comic.factory.SlideMenuFactory;
import jp.co.gartavia.comic.factory.TabViewBuilder;
import jp.co.gartavia.comic.fragments.AnticipateListFragment;
import jp.co.gartavia.comic.fragments.CategoryListFragment;
import jp.co.gartavia.comic.fragments.ComicTopFragment;
import jp.co.gartavia.comic.fragments.SearchListFragment;
import jp.co.gartavia.comic.fragments.SimpleBrowserFragment;
import jp.co.gartavia.comic.fragments.VolumeListFragment;
import jp.co.gartavia.comic.fragments.amazongiftcode.GoBrowserDialogFragment;
import jp.co.gartavia.comic.fragments.amazongiftcode.LoginBonusDialogFragment;
import jp.co.gartavia.comic.fragments.amazongiftcode.LoginRewardDialogFragment;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.cache.SearchCache;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.client.ApiComicClient;
import jp.co.gartavia.comic.model.client.UserClient;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicAdInfo;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.Comics;
import jp.co.gartavia.comic.model.dto.ListableItem;
import jp.co.gartavia.view.CustumViewPager;
import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.AdPlacement;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.AdstirRewardAdapter;
import jp.co.raltato.comic.ad.adapter.InterstitialAdapter;
import jp.co.raltato.comic.ad.adapter.VampRewardAdapter;
import jp.co.raltato.comic.util.HashUtil;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.NoticeManager;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.RecyclerItemClickListener;
import jp.co.raltato.comic.util.UriSchemeHandler;
import jp.co.raltato.comic.util.analytics.ActivityTracker;
import jp.obnotia.vamp.AdvancedListener;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPListener;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements UriSchemeHandler.UriCommandListener {

    /**
     * Holds the Application cast to AdAdapterFactory; onCreate assigns it, so the application
     * class must implement that type or the cast throws. It builds the adapter for a given
     * network, kind or format whenever a banner, exit ad or interstitial is made.
     */
    AdAdapterFactory mAdApplication;

    /** 広告アダプタ(バナー) */
    AdAdapter mBannerAdapter;

    /** 広告アダプタ(終了ボタン)*/
    AdAdapter mExitAdAdapter;

    /**
     * Gets the same start, resume, pause, stop and destroy forwarding as the other adapters
     * whenever it is non-null.
     */
    private AdAdapter mOptionalAdAdapter;
    /** インタースティシャル広告アダプタ */
    private InterstitialAdapter mInterstitialAdapter;

    private boolean mFirstLaunchDone = false;

    /**
     * Set by onConfigurationChanged; onCreate runs the review prompt and the launch counter only
     * while it is false.
     */
    private boolean mConfigChanged = false;

    /**
     * Network of the launch interstitial that createInterstitial picked last;
     * showLaunchInterstitial switches on it to decide how to show the ad. NONE makes that switch
     * show nothing.
     */
    private AdTypes.AdNetwork mLauncherAdNetwork = AdTypes.AdNetwork.NONE;

    /**
     * Launch interstitial candidates read from AdInfoDatabase. createInterstitial removes each
     * candidate it draws, so every retry after a failure draws from the ones left, and the chain
     * stops once the list is empty.
     */
    private List<ComicAdInfo> mInterstitialAds = null;

    /**
     * Becomes true once the launch ad is ready to show. Together with mLoginBonusPending it makes
     * whichever comes second, the ad load or the user's tap on the login bonus dialog, call
     * showLaunchInterstitial.
     */
    private boolean mLoginBonusLoaded = false;

    /**
     * Becomes true when the user taps the login bonus before the launch ad has loaded; the load
     * callbacks then show the ad themselves instead of waiting for another tap.
     */
    private boolean mLoginBonusPending = false;

    private boolean mLaunchAdFlag = false;

    private boolean mResumeFlag = false;

    /**
     * Set by AdReloadRequest while a portal ad-info request is running; further requests return at
     * once while it is true.
     */
    boolean mAdReloading = false;

    /**
     * Callback of the portal ad-info request now running; requests made while it is running do not
     * replace it.
     */
    AdReloadCallback mAdReloadCallback = null;

    /**
     * Built on the first back press that reaches the exit prompt and shown again on later presses,
     * so the exit ad view is attached to one dialog only.
     */
    private AlertDialog mExitDialog = null;

    private LoginBonusManager mBillingManager;

    private DialogFragment mDailyLoginFragment;
    private DialogFragment mRewardDialogFragment;

    /**
     * Latest MainActivity passed through onCreate. The static reward, scheme and sub-view methods
     * use it as their Context and Activity, so they need onCreate to have run first.
     */
    public static Activity sCurrentActivity;
    private DaoUtil mBillingHelper;

    /**
     * Filled from the local store by showVolumeListFragment only while it is null; once set, later
     * calls use it as it stands.
     */
    ComicInfo mComicInfo = null;

    private long mVolumeComicId;
    /**
     * Chosen by CreateVolumeList; the comic-info receiver calls getComicInfoByVolume when it is
     * true and getComicInfo when it is false.
     */
    private boolean mExComicFlag = false;

    /**
     * Built during field initialisation on the thread creating the activity; background threads
     * waiting on latches post their UI work through it.
     */
    Handler mMainHandler = new Handler();

    /**
     * Category and genre filters for the list screens, where -1 means no filter; ChangeCategory
     * picks its fetch call by which of the two is -1.
     */
    private long mCategoryId = -1;
    private long mGenreId = -1;
    private String mSortType = "";
    /**
     * Business-model filter stored by CreateSortSearchList and CreatRankingList; RankingChangeSort
     * and CategoryChangeSort reuse it for later sorts.
     */
    private List<ComicInfo.BusinessModel> mBusinessModels;

    private long mPendingComicId = -1;
    private Bitmap mCachedBitmap = null;

    private ComicInfo mSharedComic = null;
    private FirebaseAnalytics mAnalytics;
    FirebaseAnalytics mSearchAnalytics;

    /**
     * Values of mRewardAdType, passed on as the add-point type; the login reward dialog plays its
     * video as special, every other path uses normal.
     */
    public static final String REWARD_AD_TYPE_NORMAL = "normal";
    public static final String REWARD_AD_TYPE_SPECIAL = "special";

    @Inject
    public SlideMenuFactory mSlideMenuFactory;

    @Inject
    @Named("VolumeListFragment")
    Class mVolumeListClass;

    /**
     * Kind of reward a rewarded video grants. onRewardComplete picks the server call that credits
     * it, onRewardClose picks what happens on close, and setVampRewardCallback picks the ad
     * placement.
     */
    public enum RewardType {
        REWARD_TYPE_POINT_ADD,
        REWARD_TYPE_CHARGE_STORE,
        REWARD_TYPE_CHARGE_DOKUHA,
        REWARD_TYPE_BINGO_DOKUHA,
        REWARD_TYPE_CREATOR_SUPPORT
    }

    /**
     * Rebuilt by every setAdstirRewardCallback call; its preloadDisabled flag marks a loaded
     * video.
     */
    public static AdstirRewardAdapter mAdstirRewardAdapter;
    /**
     * Rebuilt by every setVampRewardCallback call; RewardIsLoad and showRewardMovie dereference it
     * when the reward network is VAMP.
     */
    public static VampRewardAdapter mVampRewardAdapter;
    /**
     * Reward placement info, read once from TOP_STORE_REWARD by setRewardCallback and kept once
     * found. Its network decides which adapter the load, readiness and show methods use, even when
     * the video itself loads from the wait-reward placement.
     */
    public static ComicAdInfo mRewardComicAdInfo;
    static boolean sLaunchAdShown;

    /**
     * Read at the time each reward event arrives, so a caller must set it before the video
     * finishes or the wrong crediting path runs.
     */
    private static RewardType mRewardType = RewardType.REWARD_TYPE_POINT_ADD;
    /**
     * The one listener that every reward adapter event goes to. Whatever callback is stored when
     * an event arrives receives it, so installing a new callback replaces the old one for loads
     * already in progress.
     */
    static RewardLoadCallback mRewardLoadCallBack = null;
    public static String mRewardAdType = "";
    /**
     * Set to true when a bingo or creator-support reward completes; the scheme flows set it to
     * false before playing a video.
     */
    public static boolean mRewardComplete;
    /**
     * Points shown in a toast by onRewardClose's default branch when above zero; 2.5 reads "2.5"
     * and 3.0 reads "3".
     */
    static float mPendingPoints = 0;

    private static View mPointContainer;
    static TextView mPointNumText;

    /**
     * Footer ad container; static so CloseSubView can show it again when the sub-screen closes.
     */
    static ViewGroup mAdContainer;
    private static CustumViewPager mMainPager;
    @Inject
    ComicClient mComicClient;

    public interface RewardLoadCallback {
        void onLoaded();
        void onFailedToLoad();
        void onComplete();
        void onClose2();
    }

    /**
     * Installs the callback for a point-add reward.
     */
    public static void SetRewardLoadCallBack(RewardLoadCallback rewardLoadCallBack) {
        SetRewardLoadCallBack(rewardLoadCallBack, RewardType.REWARD_TYPE_POINT_ADD);
    }

    /**
     * Stores the callback and the type before calling setRewardCallback, because
     * setVampRewardCallback reads mRewardType to pick its placement. Each call rebuilds the reward
     * adapter and starts a new load, so it also resets any readiness from earlier loads.
     */
    public static void SetRewardLoadCallBack(RewardLoadCallback rewardLoadCallBack, RewardType rewardType) {
        Logger2.d(" SetRewardLoadCallBack");
        mRewardLoadCallBack = rewardLoadCallBack;
        mRewardType = rewardType;
        setRewardCallback();
    }

    /**
     * One-shot hook for the next back press; onKeyDown and processBackCall clear it after calling
     * it.
     */
    public interface ProcessBackCallback {
        void onProcessBack();
    }

    private static ProcessBackCallback mProcessBackCallBack = null;

    public static void SetProcessBackCallBack(ProcessBackCallback processBackCallback) {
        mProcessBackCallBack = processBackCallback;
    }

    /**
     * Overlay that holds sub-screens such as the volume and category lists over the pager;
     * switchViews and the reward flows toggle it, its fragment container and its spinner.
     */
    private static View mSubViewContainer = null;
    private static View mSubContainer = null;
    private static View mSubProgressBar = null;
    /**
     * Back-stack entries left after the last back press; CloseSubView does nothing while it is
     * above zero.
     */
    static int mBackStackCount = 0;

    /**
     * Lets BillingManager add its entries to the bundle before the framework saves the activity
     * and fragment state.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        BillingManager.addBugWorkaround(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Order matters: injection fills mComicClient and mSlideMenuFactory, and sCurrentActivity is
     * set before any static helper or Preferences-based code runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ComicApplication.getObjectGraph().inject(this);

        sCurrentActivity = this;
        mBillingHelper = new DaoUtil(sCurrentActivity);
        Preferences pp = new Preferences(this);
        getIntent();

        ActivityTracker.track();

        mAnalytics = FirebaseAnalytics.getInstance(this);

        // 課金管理クラス
        mBillingManager = LoginBonusManager.getInstance(sCurrentActivity);

        // URIs that onCommand's matcher does not know go to this handler; request code 1 sets
        // apart its activity results.
        mUriHandler = new UriSchemeHandler(this);
        mUriHandler.requestCode = 1;

        // Both fields hold the same Application object, seen through two interfaces: billing and
        // mode flags here, ad creation in mAdApplication.
        mComicApp = (BillingSettings) getApplication();
        mAdApplication = (AdAdapterFactory) getApplication();

        // Also read in free-read mode: the portal ad callback (PortalAdViewsRunnable) fills it.
        mAdContainer = (ViewGroup) findViewById(R.id.container_ad);
        if (mComicApp.isFreeReadEnabled()) {
            mBannerAdapter = mAdApplication.createAdapter(AdKind.BANNER, 9);
            AdKind.addAd(getApplicationContext(), AdKind.RECTANGLE, 9, null, AdPlacement.INITIAL);
        } else {
            // Non-free mode fills the footer from the TOP_FOOTER_BANNER candidates but hides the
            // container right away; createFooterAdView makes it visible once the launch dialog
            // flow has run.
            List<ComicAdInfo> comicAdInfoList = AdInfoDatabase.with(getApplicationContext()).GetComicAdInfoList(AdTypes.AdPosition.TOP_FOOTER_BANNER);
            if ((comicAdInfoList != null) && (comicAdInfoList.size() > 0)) {
                createBanner(mAdContainer, comicAdInfoList, true);
            }
            mAdContainer.setVisibility(View.GONE);

            // GetComicAdInfos returning true means ad settings are already stored; the exit ad is
            // built only then, and AdReloadRequest uses the same check to skip a reload.
            if (AdInfoDatabase.with(this).GetComicAdInfos()) {
                // 終了ボタン広告生成・設定
                mExitAdAdapter = mAdApplication.createAdapter(AdTypes.AdNetwork.ADGENERATION);
                mExitAdAdapter.setFormat(AdTypes.AdFormat.RECTANGLE);
                mExitAdView = mExitAdAdapter.createView(this, getString(R.string.ad_adgeneration_exit_interstitial_ad_id), null);
            }
        }

        mInterstitialAds = AdInfoDatabase.with(getApplicationContext()).GetComicAdInfoList(AdTypes.AdPosition.LAUNCER_INTERSTITIAL);

        // インタースティシャル広告を生成
        mLoginBonusLoaded = false;
        mLoginBonusPending = false;
        createInterstitial(mInterstitialAds, true);

        //ポインタ表示エリア
        mPointContainer = findViewById(R.id.container_point);
        // Tapping the point counter moves the pager to the page whose title is "point", or to page
        // 0 if none matches.
        mPointContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainPager.setCurrentItem(getPagerNum("point"));
            }
        });

        mPointNumText = ((TextView) findViewById(R.id.container_point_num));

        // Shows one decimal only when the fraction exceeds 0.01: 12.5 reads "12.5", 1234.56 reads
        // "1,234.6", and 12.005 reads "12".
        StoreUser user = StoreUser.load(sCurrentActivity.getApplicationContext());
        if (user != null) {
            float p = user.totalPoint;
            int i = (int) p;
            if (p - i > 0.01F) {
                mPointNumText.setText(String.format("%,.1f", p));
            } else {
                mPointNumText.setText(String.valueOf(i));
            }
        }

        mScroller = new Scroller(getApplicationContext());

        // onResume uses this helper for the startup bonus checks, so it must be set here before
        // the first resume.
        mStartupHelper = BillingManager.getInstance(this);

        // Matches the app's own authority: "anticipate" gives code 1 and "move_tab/<id>" gives
        // code 2; onCommand switches on these codes.
        String authority = getString(R.string.dokuha_authority);
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(authority, "anticipate", 1);
        mUriMatcher.addURI(authority, "move_tab/*", 2);

        mPreferences = new Preferences(this);

        // タブ
        PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
        tabStrip.setTabIndicatorColorResource(R.color.theme_color);

        // The billing layout uses footer tabs, so the action bar is hidden.
        if (mComicApp.isBillingEnabled2()) {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        findViewById(R.id.btn_menu_open).setVisibility(View.GONE);

        // Free-read mode keeps the header icons for My List and the web browser; other modes hide
        // all three icons.
        if (mComicApp.isFreeReadEnabled()) {
            findViewById(R.id.icon_home_open).setVisibility(View.GONE);

            findViewById(R.id.icon_mybox_open).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logger2.i(" icon_mybox_open onClick");
                    Intent intent = new Intent(sCurrentActivity, MyListActivity.class);
                    sCurrentActivity.startActivity(intent);
                }
            });

            // Opens a browser dialog with a category URL for the current tab, or a general URL on
            // the top tab. For example, a current tab keyed "shojo" gives path
            // comicweb/category/shojo with utm_term=shojo and utm_content=header. If no tab key
            // matches, "mens" is used.
            findViewById(R.id.icon_web_open).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logger2.i(" icon_web_open onClick");

                    DialogFragment goBrowserDialogReview = new GoBrowserDialogFragment();

                    Bundle args = new Bundle(3);
                    args.putLong("extra_comic_id", -1);
                    args.putString("comic_url", "");
                    if (mCurrentTabView != mTabViews.get(getString(R.string.tab_id_top))) {
                        String tab = "";
                        for (Map.Entry<String, View> entry : mTabViews.entrySet()) {
                            if (entry.getValue() == mCurrentTabView) {
                                Logger2.d("  mViewCurrentTab entry.getKey()" + entry.getKey());
                                args.putString("tab_string_id", entry.getKey());
                                tab = entry.getKey();
                            }
                        }
                        if (tab.equals("")) {
                            tab = "mens";
                        }
                        SiteUrlBuilder builder = new SiteUrlBuilder();
                        builder.appendPath("comicweb/category");
                        builder.appendPath(tab);

                        args.putString("browser_url",
                                builder
                                        .appendSourceParams()
                                        .appendParam("utm_term", tab)
                                        .appendParam("utm_content", "header")
                                        .appendCampaignParam()
                                        .builder.toString());
                    } else {
                        args.putString("browser_url", new SiteUrlBuilder()
                                .appendSourceParams()
                                .appendParam("utm_term", "general")
                                .appendParam("utm_content", "header")
                                .appendCampaignParam()
                                .builder.toString());
                    }

                    goBrowserDialogReview.setArguments(args);

                    FragmentTransaction ft = MainActivity.this.getSupportFragmentManager().beginTransaction();
                    ft.add(goBrowserDialogReview, "browser");
                    // Commits even after the state is saved, so a tap arriving late cannot throw
                    // IllegalStateException; the dialog may be lost if the activity is recreated.
                    ft.commitAllowingStateLoss();
                }
            });
        } else {
            findViewById(R.id.icon_home_open).setVisibility(View.GONE);
            findViewById(R.id.icon_mybox_open).setVisibility(View.GONE);
            findViewById(R.id.icon_web_open).setVisibility(View.GONE);
        }

        // Review prompt: shown once the review count reaches 10, when the state is 0, or when the
        // state is 1 or 2 and the stored next-view time has passed. For example, count 12, state 1
        // and a stored time before now gives compareTo ≥ 0, so it is shown. An empty or unparsable
        // stored time throws ParseException, so it is skipped.
        if (!mComicApp.isFreeReadEnabled() && !mConfigChanged) {
            // ↓レビュー
            Logger2.i("+ MainActivity onCreate pref_key_review_count:" +
                    pp.getInt(R.string.pref_key_review_count, 0));

            if (pp.getInt(R.string.pref_key_review_count, 0) >= 10) {
                boolean showDialog = false;
                if (pp.getInt(R.string.pref_key_review_state, 0) == 0) {
                    showDialog = true;
                } else if (pp.getInt(R.string.pref_key_review_state, 0) <= 2) {
                    String dateStr = pp.getString(R.string.pref_key_review_next_view, "");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date date = new Date();
                    Date now = new Date();
                    try {
                        date = sdf.parse(dateStr);
                        // Formatting now and parsing it back drops the milliseconds, so both sides
                        // compare at whole-second precision.
                        now = sdf.parse(sdf.format(now));
                        Logger2.d("ReviewDialogBuilder date:" + date + " now:" + now + " compareTo:" + now.compareTo(date));
                        if (now.compareTo(date) >= 0) {
                            showDialog = true;
                        }
                    } catch (ParseException e) {
                    }
                }
                if (showDialog) {
                    ReviewDialog reviewDialog = ReviewDialog.create(sCurrentActivity);
                    Dialog da = reviewDialog.createDialog();
                    da.show();
                }
            }

            // Counts launches that pass through this block only, so recreations after a
            // configuration change are not counted.
            int count = mPreferences.getInt(R.string.pref_key_launch_count, 0);
            count++;
            mPreferences.putInt(R.string.pref_key_launch_count, count);
            mConfigChanged = false;
        }

        Logger2.i("+ setupDesign()");

        mTabArea = (LinearLayout) findViewById(R.id.tab_area);
        mExTabArea = (HorizontalScrollView) findViewById(R.id.ex_tab_area);

        // Three layouts: free-read mode uses the scrolling header tabs in container_ex_tab, the
        // billing layout uses footer tabs in container_tab, and the rest has no tabs and uses
        // pager_main instead.
        if (mComicApp.isFreeReadEnabled()) {
            Logger2.i("  isDokuhaExEnabled");

            mTabArea.setVisibility(View.GONE);
            mTabContainer = (ViewGroup) findViewById(R.id.container_ex_tab);
            mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
            mMainPager = (CustumViewPager) findViewById(R.id.container_main);
            mMainPager.setAdapter(mPagerAdapter);
            // Keeps mTabFragment on the adapter's current fragment, so the back key can drive that
            // page's WebView after a swipe.
            mMainPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    mTabFragment = mPagerAdapter.currentFragment;
                }
            });
            // a swipe moves the tab highlight too
            mMainPager.addOnPageChangeListener(new ExTabPageChangeListener(this));
            // setupTabs must run after the container and the pager adapter are set: each tab adds
            // itself to mTabContainer, and its click handler asks the adapter for a page index.
            setupTabs();
            mTabFragment = mPagerAdapter.currentFragment;
        } else {
            if (mComicApp.isBillingEnabled2()) {
                Logger2.i("  use tab");
                mExTabArea.setVisibility(View.GONE);
                findViewById(R.id.container_part_ex_tab_area).setVisibility(View.GONE);

                mTabContainer = (ViewGroup) findViewById(R.id.container_tab);
                mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
                mMainPager = (CustumViewPager) findViewById(R.id.container_main);
                mMainPager.setAdapter(mPagerAdapter);
                mMainPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        mTabFragment = mPagerAdapter.currentFragment;
                    }
                });
                // Registered next to the listener that setOnPageChangeListener set, so both run on
                // every page change.
                mMainPager.addOnPageChangeListener(new TabPageChangeListener(this));
                setupTabs();

                mTabFragment = mPagerAdapter.currentFragment;
            } else {
                Logger2.i("  not use tab");

                mTabArea.setVisibility(View.GONE);
                mExTabArea.setVisibility(View.GONE);
                findViewById(R.id.container_part_ex_tab_area).setVisibility(View.GONE);

                mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
                mMainPager = (CustumViewPager) findViewById(R.id.pager_main);
                mMainPager.setAdapter(mPagerAdapter);

                mTabFragment = mPagerAdapter.currentFragment;
            }
        }

        // リセット
        mPreferences.putBoolean(R.string.pref_key_reading_status, false);
        // Static sub-view handles shared with the static reward and scheme methods, which show the
        // loading overlay while a video loads.
        mSubViewContainer = findViewById(R.id.container_sub_view);
        mSubContainer = findViewById(R.id.container_sub);
        mSubProgressBar = findViewById(R.id.sub_progress_bar);

        mSearchAnalytics = FirebaseAnalytics.getInstance(this);

        // Runs last, so a "move_tab" or "anticipate" URI from the launching intent finds the tabs
        // and pager ready.
        handleIntent(getIntent());
    }

    /**
     * Called from the login bonus dialog handlers and from every showLaunchPointDialog path, so it
     * runs on each resume. Outside free-read mode it reveals the banner container filled in
     * onCreate and builds a new exit-ad adapter and view each time.
     */
    void createFooterAdView() {
        Logger2.i("+ createFooterAdView ");

        if (mComicApp.isFreeReadEnabled()) {
            mBannerAdapter = mAdApplication.createAdapter(AdKind.BANNER, 9);
            AdKind.addAd(getApplicationContext(), AdKind.RECTANGLE, 9, null, AdPlacement.INITIAL);
        } else {
            mAdContainer.setVisibility(View.VISIBLE);

            if (AdInfoDatabase.with(this).GetComicAdInfos()) {
                mExitAdAdapter = mAdApplication.createAdapter(AdTypes.AdNetwork.ADGENERATION);
                mExitAdAdapter.setFormat(AdTypes.AdFormat.RECTANGLE);
                mExitAdView = mExitAdAdapter.createView(this, getString(R.string.ad_adgeneration_exit_interstitial_ad_id), null);
            }
        }
    }

    /**
     * Draws one banner candidate with GetLotteryKind and removes it from the list. When the ad
     * fails, by a false load result or a null view, it retries with the candidates left. For
     * example, with [A, B]: A fails, B is drawn; B fails, the list is empty, so comicAdInfo stays
     * null and the container is hidden.
     */
    private void createBanner(final ViewGroup container, final List<ComicAdInfo> comicAdInfoList, boolean isFirst) {

        ComicAdInfo comicAdInfo = null;
        if ((comicAdInfoList != null) && (comicAdInfoList.size() > 0)) {
            comicAdInfo = AdInfoDatabase.with(getApplicationContext()).GetLotteryKind(comicAdInfoList, isFirst);
        }
        Logger2.i("+ createBanner comicAdInfo:" + comicAdInfo);

        if (comicAdInfo == null) {
            container.setVisibility(View.GONE);
            return;
        }

        comicAdInfoList.remove(comicAdInfo);

        Logger2.i("+ createBanner mAdnet:" + comicAdInfo.mAdnet + " spotId:" + comicAdInfo.mSpotId + " position:" + comicAdInfo.mPosition + " kind:" + comicAdInfo.mKind + " comicAdInfoList:" + comicAdInfoList.size());

        // Only the reference is dropped; the old adapter gets no lifecycle call here.
        if (mBannerAdapter != null) {
            mBannerAdapter = null;
        }

        mBannerAdapter = mAdApplication.createAdapter(comicAdInfo.mAdnet);

        if (AdInfoDatabase.with(this).GetComicAdInfos()) {
            final View view = mBannerAdapter.createView(this, comicAdInfo.mSpotId, new AdCallback() {
                @Override
                public void onAdEvent() {
                }

                @Override
                public void onAdLoadResult(boolean result) {
                    if (!result) {
                        // The retry is posted to the main looper, so it runs on the UI thread and
                        // not inside the ad SDK's own callback.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                createBanner(container, comicAdInfoList, false);
                            }
                        });
                    }
                }

                @Override
                public void onAdOpenUrl(String url) {

                }
            });
            if (view == null) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        createBanner(container, comicAdInfoList, false);
                    }
                });
            } else {
                container.setVisibility(View.VISIBLE);
                // Adds the new view to the container without removing earlier children, so each
                // call adds one more view.
                container.addView(view);
            }
        }
    }

    /**
     * Same draw-and-remove chain as createBanner, but for the launch interstitial. It removes the
     * drawn candidate from mInterstitialAds, the list every caller here passes in, and a failed
     * load recurses with isFirst false. It returns without effect when the activity reference is
     * null or no candidate is left.
     */
    private void createInterstitial(final List<ComicAdInfo> comicAdInfoList, boolean isFirst) {

        if (sCurrentActivity == null) {
            return;
        }

        ComicAdInfo comicAdInfo = null;
        if (comicAdInfoList != null && (comicAdInfoList.size() > 0)) {
            comicAdInfo = AdInfoDatabase.with(sCurrentActivity).GetLotteryKind(comicAdInfoList, isFirst);
        }

        if (comicAdInfo == null) {
            return;
        }

        Logger2.i("+ createInterstitial mAdnet:" + comicAdInfo.mAdnet + " spotId:" + comicAdInfo.mSpotId + " position:" + comicAdInfo.mPosition + " kind:" + comicAdInfo.mKind);

        mInterstitialAds.remove(comicAdInfo);

        new Preferences(sCurrentActivity);
        // admobは起動時インタースティシャルに使わず次の候補へ
        if (comicAdInfo.mAdnet == AdTypes.AdNetwork.ADMOB) {
            createInterstitial(mInterstitialAds, false);
            return;
        }

        // onAdEvent credits interstitial points (detail 4) and reloads the top tab's ads when that
        // tab is current. onAdLoadResult marks the ad ready, or moves on to the next candidate.
        AdCallback adCallbackEx = new AdCallback() {
            @Override
            public void onAdEvent() {
                // インタースティシャル報酬
                addPoint1(4, REWARD_AD_TYPE_NORMAL);

                if (mCurrentTabView == mTabViews.get(getString(R.string.tab_id_top))) {
                    // instantiateItem returns the fragment already attached to the current page,
                    // so the cast assumes the top tab's page is a ComicTopFragment.
                    ComicTopFragment tabFragment = (ComicTopFragment) mMainPager.getAdapter().instantiateItem(mMainPager, mMainPager.getCurrentItem());
                    tabFragment.reloadAds();
                }
            }

            @Override
            public void onAdLoadResult(boolean result) {
                if (result) {
                    mLoginBonusLoaded = true;
                    if (mLoginBonusPending) {
                        showLaunchInterstitial();
                    }
                } else {
                    createInterstitial(mInterstitialAds, false);
                }
            }

            @Override
            public void onAdOpenUrl(String url) {

            }
        };

        // Stored before branching, so showLaunchInterstitial knows which display path belongs to
        // this candidate.
        mLauncherAdNetwork = comicAdInfo.mAdnet;

        switch (comicAdInfo.mKind) {
            case INTERSTISIAL:
            case RECTANGLE_TOP:
            case RECTANGLE_FOOT:
                // These two networks show through LastPageAdOverlayActivity, which reads the ad
                // info and callback from its static fields. No load step exists here, so the ad
                // counts as ready at once.
                if (comicAdInfo.mAdnet == AdTypes.AdNetwork.AMOAD ||
                        comicAdInfo.mAdnet == AdTypes.AdNetwork.ADGENERATION) {
                    LastPageAdOverlayActivity.adInfo = comicAdInfo;
                    LastPageAdOverlayActivity.adCallbackEx = adCallbackEx;
                    mLoginBonusLoaded = true;
                    if (mLoginBonusPending) {
                        showLaunchInterstitial();
                    }
                } else {
                    // Other networks load through their interstitial adapter; readiness arrives
                    // later in adCallbackEx.onAdLoadResult.
                    mInterstitialAdapter = mAdApplication.getKindConfig(comicAdInfo.mAdnet);
                    mInterstitialAdapter.setupInterstitial(sCurrentActivity, comicAdInfo.mSpotId, true, adCallbackEx);
                }
                break;
            // A reward candidate loads through the shared reward adapter. onLoaded acts as load
            // success and onFailedToLoad moves on to the next candidate, because
            // SetRewardLoadCallBack routes adapter events to this callback.
            case REWARD:
                // リワード広告
                mRewardLoadCallBack = new RewardLoadCallback() {
                    @Override
                    public void onLoaded() {
                        Logger2.d(" createInterstitial mRewardLoadCallBack onLoaded");
                        mLoginBonusLoaded = true;
                        if (mLoginBonusPending) {
                            showLaunchInterstitial();
                        }
                    }

                    @Override
                    public void onFailedToLoad() {
                        Logger2.d(" createInterstitial mRewardLoadCallBack onFailedToLoad");
                        createInterstitial(mInterstitialAds, false);
                    }

                    @Override
                    public void onComplete() {
                        Logger2.d(" createInterstitial mRewardLoadCallBack onComplete");
                    }

                    @Override
                    public void onClose2() {
                        Logger2.d(" createInterstitial mRewardLoadCallBack onClose");
                    }
                };

                Logger2.d(" createInterstitial SetRewardLoadCallBack");
                mRewardType = RewardType.REWARD_TYPE_POINT_ADD;
                SetRewardLoadCallBack(mRewardLoadCallBack);
                break;

            default:
                break;
        }
    }

    /**
     * Hides the loading overlay shown while the tap was pending, records that the launch
     * interstitial ran, and schedules the bonus-movie dialog. With an interval of 30 minutes and a
     * time of 10:00:00 it stores 10:30:00 on the same day, in "yyyy-MM-dd HH:mm:ss" format.
     * showLaunchPointDialog compares later resumes against that stored time.
     */
    private void showLaunchInterstitial() {
        if (mSubViewContainer != null) {
            mSubViewContainer.setVisibility(View.GONE);
        }
        if (mSubContainer != null) {
            mSubContainer.setVisibility(View.GONE);
        }
        if (mSubProgressBar != null) {
            mSubProgressBar.setVisibility(View.GONE);
        }

        Preferences pp = new Preferences(sCurrentActivity);
        pp.putBoolean(R.string.pref_key_first_launch_interstitial, true);

        Logger2.i(" mLoginBonusFragment GetBonusMovieInterval:" + AdInfoDatabase.with(sCurrentActivity).GetBonusMovieInterval());
        if (AdInfoDatabase.with(sCurrentActivity).GetBonusMovieInterval() > 0) {
            pp.putBoolean(R.string.pref_key_launch_bonus_dialog, true);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            Date now = new Date();
            calendar.setTime(now);
            calendar.add(Calendar.MINUTE, AdInfoDatabase.with(sCurrentActivity).GetBonusMovieInterval());
            String nowstr = sdf.format(calendar.getTime());
            Logger2.d(" pref_key_launch_bonus_dialog now:" + sdf.format(now) + " time:" + nowstr);

            pp.putString(R.string.pref_key_launch_bonus_interval, nowstr);
        }

        Logger2.d(" mLoginBonusFragment mLauncherAdKind:" + mLauncherAdNetwork);

        // Launch points (detail 1) are credited only for the ADMOB adapter and the overlay
        // networks. The VAMP path plays a point-add video instead, which onRewardComplete credits
        // on completion.
        boolean shown = false;
        switch (mLauncherAdNetwork) {
            case ADMOB:
                if (mInterstitialAdapter != null) {
                    mInterstitialAdapter.showInterstitial(sCurrentActivity, true);
                    shown = true;
                }
                break;
            case AMOAD:
            case ADGENERATION:
                startActivityForResult(new Intent(sCurrentActivity, LastPageAdOverlayActivity.class), 0);
                sCurrentActivity.overridePendingTransition(0, 0);
                shown = true;
                break;
            case VAMP:
                mRewardType = RewardType.REWARD_TYPE_POINT_ADD;
                mRewardAdType = REWARD_AD_TYPE_NORMAL;
                showRewardMovie(mRewardLoadCallBack);
                break;
            default:
                break;
        }

        if (shown) {
            addPoint1(1, REWARD_AD_TYPE_NORMAL);
        }
    }

    /**
     * Picks one launch dialog per call. It shows the daily login bonus while its flag is true
     * (default true), or the bonus-movie dialog once its scheduled time is reached. It returns
     * true whenever the bonus-movie flag is set with a stored time, even before that time.
     * Otherwise it shows the footer ad and returns false, which lets CloseSubView go on to the
     * review prompt.
     */
    private boolean showLaunchPointDialog() {

        final Preferences pp = new Preferences(this);
        if (pp.getBoolean(R.string.pref_key_launch_daily_loging, true)) {
            mDailyLoginFragment = new LoginBonusDialogFragment();
            ((LoginBonusDialogFragment) mDailyLoginFragment).viewClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logger2.i(" mLoginBonusFragment onClick mLoginBonusLoaded:" + mLoginBonusLoaded);
                    pp.putBoolean(R.string.pref_key_launch_daily_loging, false);

                    createFooterAdView();

                    if (!mLoginBonusLoaded) {
                        mLoginBonusPending = true;
                        if (mSubViewContainer != null) {
                            mSubViewContainer.setVisibility(View.VISIBLE);
                        }
                        if (mSubContainer != null) {
                            mSubContainer.setVisibility(View.GONE);
                        }
                        if (mSubProgressBar != null) {
                            mSubProgressBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showLaunchInterstitial();
                    }
                }
            };

            ((LoginBonusDialogFragment) mDailyLoginFragment).closeClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    createFooterAdView();
                    pp.putBoolean(R.string.pref_key_launch_daily_loging, false);
                }
            };
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The dialog is added under the tag "stamp"; its close button clears the daily flag as
            // well but shows no launch ad.
            ft.add(mDailyLoginFragment, "stamp");
            ft.commitAllowingStateLoss();
            return true;
        } else {
            // Bonus-movie branch, scheduled by showLaunchInterstitial or by a failed load below;
            // the footer ad is shown before the due-time check.
            if (pp.getBoolean(R.string.pref_key_launch_bonus_dialog, false)) {

                createFooterAdView();

                String dateStr = pp.getString(R.string.pref_key_launch_bonus_interval, "");
                Logger2.d(" LaunchPointDialog interval:" + dateStr);

                if (dateStr != "") {

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date date = new Date();
                    Date now = new Date();
                    try {
                        date = sdf.parse(dateStr);
                        now = sdf.parse(sdf.format(now));
                        Logger2.d("LaunchPointDialog date:" + date + " now:" + now + " compareTo:" + now.compareTo(date));
                        if (now.compareTo(date) >= 0) {
                            Logger2.d(" LaunchPointDialog interval show");

                            // The flag is cleared before the dialog appears, so one schedule gives
                            // one dialog; a failed video load below sets a new schedule.
                            pp.putBoolean(R.string.pref_key_launch_bonus_dialog, false);

                            // A logging-only callback installed through SetRewardLoadCallBack, so
                            // a point-add video starts loading while the dialog is open.
                            mRewardLoadCallBack = new RewardLoadCallback() {
                                @Override
                                public void onLoaded() {
                                    Logger2.d(" LaunchPointDialog mRewardLoadCallBack onLoaded");
                                }

                                @Override
                                public void onFailedToLoad() {
                                    Logger2.d(" LaunchPointDialog mRewardLoadCallBack onFailedToLoad");
                                }

                                @Override
                                public void onComplete() {
                                    Logger2.d(" LaunchPointDialog mRewardLoadCallBack onComplete");
                                }

                                @Override
                                public void onClose2() {
                                    Logger2.d(" LaunchPointDialog mRewardLoadCallBack onClose");
                                }

                            };

                            mRewardType = RewardType.REWARD_TYPE_POINT_ADD;
                            SetRewardLoadCallBack(mRewardLoadCallBack);

                            mRewardDialogFragment = new LoginRewardDialogFragment();

                            ((LoginRewardDialogFragment) mRewardDialogFragment).confirmListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // If the video is already loaded, confirming plays it as a
                                    // special point-add reward. Otherwise it installs a callback
                                    // that plays the video on load, or on failure shows the no-ad
                                    // message and schedules the dialog again after the same
                                    // interval.
                                    Logger2.d(" LaunchPointDialog onClick RewardIsLoad():" + RewardIsLoad());
                                    if (!RewardIsLoad()) {
                                        SetRewardLoadCallBack(new RewardLoadCallback() {
                                            @Override
                                            public void onLoaded() {
                                                Logger2.d(" LaunchPointDialog SetRewardLoadCallBack onLoaded");

                                                // ここで動画再生
                                                mRewardType = RewardType.REWARD_TYPE_POINT_ADD;
                                                mRewardAdType = REWARD_AD_TYPE_SPECIAL;
                                                // Passes the callback stored at that moment, which
                                                // is this waiting callback, so later close and
                                                // complete events go to it.
                                                showRewardMovie(mRewardLoadCallBack);
                                            }

                                            @Override
                                            public void onFailedToLoad() {
                                                Logger2.d(" LaunchPointDialog SetRewardLoadCallBack onFailedToLoad");

                                                AlertDialog.Builder builder = new AlertDialog.Builder(sCurrentActivity);
                                                builder.setMessage(R.string.reward_wait_no_ad_text);
                                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.show();
                                                if (AdInfoDatabase.with(sCurrentActivity).GetBonusMovieInterval() > 0) {

                                                    Preferences pp = new Preferences(sCurrentActivity);
                                                    pp.putBoolean(R.string.pref_key_launch_bonus_dialog, true);

                                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    Calendar calendar = Calendar.getInstance();
                                                    Date now = new Date();
                                                    calendar.setTime(now);
                                                    calendar.add(Calendar.MINUTE, AdInfoDatabase.with(sCurrentActivity).GetBonusMovieInterval());
                                                    String nowstr = sdf.format(calendar.getTime());
                                                    Logger2.d(" pref_key_launch_bonus_dialog now:" + sdf.format(now) + " time:" + nowstr);

                                                    pp.putString(R.string.pref_key_launch_bonus_interval, nowstr);
                                                }
                                            }

                                            @Override
                                            public void onComplete() {
                                                Logger2.d(" LaunchPointDialog SetRewardLoadCallBack onComplete");
                                            }

                                            @Override
                                            public void onClose2() {
                                                Logger2.d(" LaunchPointDialog SetRewardLoadCallBack onClose");
                                            }
                                        });
                                    } else {
                                        // ここで動画再生
                                        mRewardType = RewardType.REWARD_TYPE_POINT_ADD;
                                        mRewardAdType = REWARD_AD_TYPE_SPECIAL;
                                        showRewardMovie(mRewardLoadCallBack);
                                    }
                                }
                            };

                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.add(mRewardDialogFragment, "reward");
                            ft.commitAllowingStateLoss();
                        }
                    } catch (ParseException e) {
                    }
                    return true;
                }
            }
        }

        createFooterAdView();

        return false;
    }

    /**
     * Called once the portal ad-info request has finished.
     */
    public interface AdReloadCallback {
        void onAdReady();
    }

    /**
     * Returns without calling the callback when ad settings are already stored or when a request
     * is already running. Callers therefore check GetComicAdInfos first and release their own
     * latch in that case. The isAdReloaded argument is not read.
     */
    public void AdReloadRequest(boolean isAdReloaded, final AdReloadCallback callback) {

        if (AdInfoDatabase.with(sCurrentActivity).GetComicAdInfos()) {
            return;
        }

        if (mAdReloading) {
            return;
        }

        mAdReloadCallback = callback;
        mAdReloading = true;

        // Stores the infos, builds the footer banner and exit ad, then signals the callback.
        new ApiComicClient().getPortalAdInfos(sCurrentActivity, new PortalAdInfoCallback(this));
    }

    /**
     * Looks up the reward placement on first use and prepares the adapter for its network. If no
     * reward placement is configured, nothing is set up: RewardIsLoad then returns false and
     * showRewardMovie does nothing.
     */
    public static void setRewardCallback() {
        if (mRewardComicAdInfo == null) { //再生するものをチェックする
            mRewardComicAdInfo = AdInfoDatabase.with(sCurrentActivity).GetComicAdInfo(AdTypes.AdPosition.TOP_STORE_REWARD);
        }
        if (mRewardComicAdInfo == null) { //未設定の場合は飛ばされる
            return;
        }
        switch (mRewardComicAdInfo.mAdnet) {
            case VAMP:
                setVampRewardCallback();
                return;

            case ADSTIR:
                setAdstirRewardCallback();
                break;

            default:
                break;
        }
    }

    /**
     * Builds a new VAMP adapter whose listener forwards loads and load failures to
     * mRewardLoadCallBack, completion to onRewardComplete and close to onRewardClose. The
     * placement depends on mRewardType: point-add and bingo use TOP_STORE_REWARD, the two charge
     * types use WAIT_REWARD, and creator support falls to the default TOP_STORE_REWARD. A
     * placement that is missing loads with an empty spot id.
     */
    public static void setVampRewardCallback() {
        if (mVampRewardAdapter != null) {
            Logger2.d("mVampRewardAdapter = null");

            mVampRewardAdapter = null;
        }

        mVampRewardAdapter = new VampRewardAdapter();

        VAMPListener vampCallback = new VAMPListener() {
            @Override
            public void onReceive(String s) {
                Logger2.d("mVampRewardAdapter onReceive placementId:" + s);

                // onload
                if (mRewardLoadCallBack != null) {
                    mRewardLoadCallBack.onLoaded();
                }
            }

            @Override
            public void onFailedToLoad(VAMPError vampError) {
                Logger2.d("mVampRewardAdapter onFailedToLoad error:" + vampError.toString());

                if (mRewardLoadCallBack != null) {
                    mRewardLoadCallBack.onFailedToLoad();
                }
            }

            @Override
            public void onFailedToShow(VAMPError vampError) {
                Logger2.d("mVampRewardAdapter onFailedToShow error:" + vampError.toString());
            }

            @Override
            public void onComplete(String s) {
                Logger2.d("mVampRewardAdapter onComplete placementId:" + s);

                // Credits the reward on completion; the close that follows runs the type's close
                // handling in onRewardClose.
                onRewardComplete();
            }

            @Override
            public void onClose() {
                // 広告が閉じられた時の処理
                onRewardClose();
            }

        };

        // Empty listener, kept on the adapter so RewardReloadNewInterstitial can attach it again
        // before a reload.
        AdvancedListener vampAdvancedListener = new AdvancedListener() {
        };

        mVampRewardAdapter.vampListener = vampCallback;
        mVampRewardAdapter.advancedListener = vampAdvancedListener;

        AdTypes.AdPosition position = AdTypes.AdPosition.TOP_STORE_REWARD;

        switch (mRewardType) {
            case REWARD_TYPE_POINT_ADD:
                position = AdTypes.AdPosition.TOP_STORE_REWARD;
                break;
            case REWARD_TYPE_CHARGE_STORE:
                position = AdTypes.AdPosition.WAIT_REWARD;
                break;
            case REWARD_TYPE_CHARGE_DOKUHA:
                position = AdTypes.AdPosition.WAIT_REWARD;
                break;
            case REWARD_TYPE_BINGO_DOKUHA:
                position = AdTypes.AdPosition.TOP_STORE_REWARD;
                break;
            default:
                position = AdTypes.AdPosition.TOP_STORE_REWARD;
                break;
        }

        ComicAdInfo comicAdInfo = AdInfoDatabase.with(sCurrentActivity).GetComicAdInfo(position);
        String spotId = "";

        if ((comicAdInfo != null)) {
            spotId = comicAdInfo.mSpotId;
        }

        Logger2.d("setVampRewardCallback mRewardType:" + mRewardType + " spotId:" + spotId);

        mVampRewardAdapter.setupInterstitial(sCurrentActivity, spotId, false, null);
    }

    /**
     * Builds a new Adstir adapter. onLoad sets preloadDisabled, which RewardIsLoad and
     * showRewardMovie read as "ready". onReward credits the reward and onClose runs the close
     * handling. Load and start failures are only logged, so nothing reaches mRewardLoadCallBack
     * for them. It always loads from the TOP_STORE_REWARD spot, whatever mRewardType is.
     */
    public static void setAdstirRewardCallback() {
        if (mAdstirRewardAdapter != null) {
            mAdstirRewardAdapter = null;
        }

        mAdstirRewardAdapter = new AdstirRewardAdapter();

        AdstirVideoRewardListener listener = new AdstirVideoRewardListener() {

            @Override
            public void onLoad(int spot_no) {
                Logger2.d("AdstirRewardAdapter onLoad spot_no:" + spot_no);

                mAdstirRewardAdapter.preloadDisabled = true;
                // onload
                if (mRewardLoadCallBack != null) {
                    mRewardLoadCallBack.onLoaded();
                }
            }

            @Override
            public void onFailed(int spot_no) {
                Logger2.d("AdstirRewardAdapter onFailed spot_no:" + spot_no);
            }

            @Override
            public void onStart(int spot_no) {
                Logger2.d("AdstirRewardAdapter onStart spot_no:" + spot_no);
            }

            @Override
            public void onStartFailed(int spot_no) {
                Logger2.d("AdstirRewardAdapter onStartFailed spot_no:" + spot_no);
            }

            @Override
            public void onFinished(int spot_no) {
                Logger2.d("AdstirRewardAdapter onFinished spot_no:" + spot_no);
            }

            @Override
            public void onReward(int spot_no) {
                Logger2.d("AdstirRewardAdapter onReward spot_no:" + spot_no);

                // ポイントを加算
                onRewardComplete();
            }

            @Override
            public void onRewardCanceled(int spot_no) {
                Logger2.d("AdstirRewardAdapter onRewardCanceled spot_no:" + spot_no);
            }

            @Override
            public void onClose(int spot_no) {
                Logger2.d("AdstirRewardAdapter onClose spot_no:" + spot_no);
                onRewardClose();
            }
        };

        mAdstirRewardAdapter.rewardListener = listener;

        ComicAdInfo comicAdInfo = AdInfoDatabase.with(sCurrentActivity).GetComicAdInfo(AdTypes.AdPosition.TOP_STORE_REWARD);
        String spotId = "";

        if ((comicAdInfo != null)) {
            spotId = comicAdInfo.mSpotId;
        }

        mAdstirRewardAdapter.setupInterstitial(MainActivity.sCurrentActivity, spotId, false, null);
    }

    /**
     * Credits a finished video according to mRewardType. The two charge types send a recover
     * request for the comic id stored under pref_key_wait_reward_comic_master_id (-1 when unset).
     * Bingo and creator support only complete locally. The default point-add type calls the
     * web-link point API while the web movie flag is set, and otherwise the store add-point API.
     */
    private static void onRewardComplete() {
        Logger2.d("onRewardComplete mRewardType:" + mRewardType);

        switch (mRewardType) {
            case REWARD_TYPE_CHARGE_STORE: {
                // With no stored store user, an account is created first, and
                // ChargeStoreCreateUserListener continues from there.
                StoreUser user2 = StoreUser.load(MainActivity.sCurrentActivity.getApplicationContext());

                new StoreUserClient();
                if (user2 != null) {
                    long id = new Preferences(sCurrentActivity).getLong(R.string.pref_key_wait_reward_comic_master_id, -1L);

                    Context context = sCurrentActivity.getApplicationContext();
                    // Saves the balances, shows the toast and completes the reward.
                    Response.Listener<String> listener = new StoreUserRecoverListener();
                    Response.ErrorListener errorListener = new StoreUserRecoverErrorListener();
                    Logger2.w("+ storeUserRecover(Context)");
                    ApiRequest request =
                            new ApiRequest(context, com.android.volley.Request.Method.POST,
                                    "https://api.comic-app.example/store-user/recover-read-comic",
                                    listener, errorListener);

                    // Milliseconds since the epoch, sent both in the hash input and as a
                    // parameter. For comic id 42 and time T the hashed text is "42.T." followed by
                    // the key, and the result goes out as a hex string.
                    long time = new Date().getTime();
                    String key = "HASH_KEY_PLACEHOLDER";
                    String src = String.valueOf(id) + "." + time + "." + key;
                    String hash = HashUtil.sha256Hex(src);

                    Logger2.v("+ storeUserRecover src:" + id + "." + time);
                    Logger2.v("+ storeUserRecover hash:" + hash);

                    request.addParams(ApiUrlBuilder.getAppInfoParams(context));
                    request.addParam("account_id", user2.accountId);
                    request.addParam("comic_master_id", String.valueOf(id));
                    request.addParam("time", String.valueOf(time));
                    request.addParam("hash", hash);
                    ComicApplication.getRequestQueue().add(request);
                } else {
                    StoreUserClient.createUser2(sCurrentActivity.getApplicationContext(), new ChargeStoreCreateUserListener(),
                            ErrorListeners.errorListenerWithToast(sCurrentActivity.getApplicationContext(), ""));
                }
                break;
            }

            // Same signed recover request as the store case, but for the member user, and it sends
            // no account id. The hash covers only the comic id and the time.
            case REWARD_TYPE_CHARGE_DOKUHA: {
                ExDokuhaUser dokuhaUser = ExDokuhaUser.load(sCurrentActivity);

                new UserClient();
                long comicMasterId = new Preferences(sCurrentActivity).getLong(R.string.pref_key_wait_reward_comic_master_id, -1L);
                Logger2.i("onRewardCompleteChargeDokuha comicMasterId:" + comicMasterId);

                Context context = sCurrentActivity.getApplicationContext();
                String dokuhaUserId = String.valueOf(dokuhaUser.id);
                // Saves the member user, shows the toast and completes the reward.
                Response.Listener<String> listener = new DokuhaUserRecoverListener();
                Response.ErrorListener errorListener = new DokuhaUserRecoverErrorListener();
                Logger2.w("+ DokuhaUserRecover(Context)");
                ApiRequest request =
                        new ApiRequest(context, com.android.volley.Request.Method.POST,
                                "https://api.comic-app.example/member-user/recover-read-comic",
                                listener, errorListener);

                long time = new Date().getTime();
                String key = "HASH_KEY_PLACEHOLDER";
                String hash = HashUtil.sha256Hex(String.valueOf(comicMasterId) + "." + time + "." + key);

                request.addParams(ApiUrlBuilder.getAppInfoParams(context));
                request.addParam("dokuha_user_id", dokuhaUserId);
                request.addParam("comic_master_id", String.valueOf(comicMasterId));
                request.addParam("time", String.valueOf(time));
                request.addParam("hash", hash);
                ComicApplication.getRequestQueue().add(request);
                break;
            }

            // Bingo gets no server call here: it shows the mission-clear toast, marks the reward
            // complete and notifies the current callback.
            case REWARD_TYPE_BINGO_DOKUHA:
                ExDokuhaUser.load(MainActivity.sCurrentActivity);

                new UserClient();

                if (MainActivity.sCurrentActivity != null && MainActivity.sCurrentActivity.getResources() != null) {
                    Toast.makeText(MainActivity.sCurrentActivity.getApplicationContext(), "ミッションクリアしました。", Toast.LENGTH_LONG).show();
                }

                mRewardComplete = true;

                if (mRewardLoadCallBack != null) {
                    mRewardLoadCallBack.onComplete();
                }
                break;

            case REWARD_TYPE_CREATOR_SUPPORT:
                mRewardComplete = true;
                if (mRewardLoadCallBack != null) {
                    mRewardLoadCallBack.onComplete();
                }
                break;

            // Point-add crediting. In web-link mode, the member point-add endpoint is posted with
            // operation detail 1. Otherwise the store user gets detail 1 with mRewardAdType
            // (normal or special), and a user is created first if none is stored.
            default: {
                Preferences preferences = new Preferences(MainActivity.sCurrentActivity);
                if (preferences.getBoolean(R.string.pref_key_web_scheme_reward_movie, false)) {
                    // WEB連携専用
                    ExDokuhaUser user = ExDokuhaUser.load(MainActivity.sCurrentActivity);

                    new UserClient();

                    Activity activity = MainActivity.sCurrentActivity;
                    String dokuhaUserId = user.id.toString();
                    // Counts the reward of the day (pref_key_daily_reward_day / _count).
                    Response.Listener<String> listener = new WebRewardPointAddListener();
                    Response.ErrorListener errorListener = new WebRewardPointAddErrorListener();
                    Logger2.w("+ pointAdd(Context, DokuhaUser, Listener, ErrorListener)");
                    ApiRequest request =
                            new ApiRequest(activity, com.android.volley.Request.Method.POST,
                                    "https://api.comic-app.example/member-users/point-add",
                                    listener, errorListener);
                    request.addParams(ApiUrlBuilder.getAppInfoParams(activity));
                    request.addParam("dokuha_user_id", dokuhaUserId);
                    request.addParam("operation_detail_id", "1");
                    ComicApplication.getRequestQueue().add(request);
                } else {
                    StoreUser user = StoreUser.load(MainActivity.sCurrentActivity.getApplicationContext());

                    new StoreUserClient();

                    if (user != null) {
                        StoreUserClient.addPoint2(sCurrentActivity.getApplicationContext(),
                                user, 1, mRewardAdType, new RewardAddPointListener(), new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Logger2.i("addPoint volleyError:" + error);
                                        if (sCurrentActivity.getApplicationContext() != null) {
                                            if (sCurrentActivity.getApplicationContext().getResources() != null) {
                                                Toast.makeText(sCurrentActivity.getApplicationContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                });
                    } else {
                        StoreUserClient.createUser2(sCurrentActivity.getApplicationContext(), new RewardCreateUserListener(),
                                ErrorListeners.errorListenerWithToast(sCurrentActivity.getApplicationContext(), ""));
                    }
                }
                break;
            }
        }
    }

    /**
     * Handles the close that follows a video. Web-link charge and bingo rewards clear the movie
     * flag and show their own completion dialog instead of notifying the callback. A web-link
     * point-add reward opens the stored return URL, or finishes the activity when none is stored,
     * and drops the callback. Any other close notifies the callback, and the point-add path then
     * toasts mPendingPoints.
     */
    private static void onRewardClose() {
        Logger2.d("onRewardClose mRewardType:" + mRewardType);
        switch (mRewardType) {
            case REWARD_TYPE_CHARGE_STORE:
                if (mRewardLoadCallBack != null) {
                    mRewardLoadCallBack.onClose2();
                }
                break;

            case REWARD_TYPE_CHARGE_DOKUHA: {
                Preferences preferences = new Preferences(sCurrentActivity);
                if (preferences.getBoolean(R.string.pref_key_web_scheme_reward_movie, false)) {
                    // WEB連携専用
                    preferences.putBoolean(R.string.pref_key_web_scheme_reward_movie, false);

                    AlertDialog.Builder builder = new AlertDialog.Builder(sCurrentActivity);
                    builder.setMessage(sCurrentActivity.getString(R.string.ex_reward_wait_charge_complete));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
                    TextView message = ((TextView) (builder.show().findViewById(android.R.id.message)));
                    message.setGravity(Gravity.CENTER);
                } else {
                    if (mRewardLoadCallBack != null) {
                        mRewardLoadCallBack.onClose2();
                    }
                }
                break;
            }

            case REWARD_TYPE_BINGO_DOKUHA: {
                Preferences preferences = new Preferences(sCurrentActivity);
                if (preferences.getBoolean(R.string.pref_key_web_scheme_reward_movie, false)) {
                    // WEB連携専用
                    preferences.putBoolean(R.string.pref_key_web_scheme_reward_movie, false);

                    AlertDialog.Builder builder = new AlertDialog.Builder(sCurrentActivity);
                    builder.setMessage(sCurrentActivity.getString(R.string.ex_reward_bingo_complete));
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
                    TextView message = ((TextView) (builder.show().findViewById(android.R.id.message)));
                    message.setGravity(Gravity.CENTER);
                } else {
                    if (mRewardLoadCallBack != null) {
                        mRewardLoadCallBack.onClose2();
                    }
                }
                break;
            }

            case REWARD_TYPE_CREATOR_SUPPORT:
                if (mRewardLoadCallBack != null) {
                    mRewardLoadCallBack.onClose2();
                }
                break;

            default: {
                Preferences pp = new Preferences(sCurrentActivity);
                if (pp.getBoolean(R.string.pref_key_web_scheme_reward_movie, false)) {
                    pp.putBoolean(R.string.pref_key_web_scheme_reward_movie, false);

                    String returnUrl = pp.getString(R.string.pref_key_web_scheme_return_url, "");
                    if (!returnUrl.equals("")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(returnUrl));
                        sCurrentActivity.startActivity(intent);
                    } else {
                        sCurrentActivity.finish();
                    }
                    // Dropping the callback ends this web-link session, so later adapter events
                    // reach no listener until one is installed again.
                    mRewardLoadCallBack = null;
                } else {
                    if (mRewardLoadCallBack != null) {
                        mRewardLoadCallBack.onClose2();
                    }

                    if (mPendingPoints > 0) {
                        String ponitsText;

                        // Shows one decimal when the fraction exceeds 0.01: 2.5 gives
                        // "2.5ポイントが付与されました", 3.0 gives "3ポイントが付与されました".
                        if (mPendingPoints - (int) mPendingPoints > 0.01F) {
                            ponitsText = String.format("%,.1f", mPendingPoints) + "ポイントが付与されました";
                        } else {
                            ponitsText = (int) mPendingPoints + "ポイントが付与されました";
                        }

                        if (sCurrentActivity.getApplicationContext() != null) {
                            if (sCurrentActivity.getApplicationContext().getResources() != null) {
                                View toastView = LayoutInflater.from(sCurrentActivity).inflate(R.layout.custom_toast, null);

                                ((TextView) toastView.findViewById(R.id.message)).setText(ponitsText);
                                Toast toast = new Toast(sCurrentActivity.getApplicationContext());
                                toast.setView(toastView);
                                toast.setDuration(Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Asks the adapter for the placement's network: VAMP checks isVampReady, Adstir reads the flag
     * its onLoad sets. The adapter for that network must already exist, so setRewardCallback has
     * to have run once.
     */
    public static boolean RewardIsLoad() {
        if (mRewardComicAdInfo == null) {
            return false;
        }
        switch (mRewardComicAdInfo.mAdnet) {
            case VAMP:
                return mVampRewardAdapter.isVampReady();
            case ADSTIR:
                return mAdstirRewardAdapter.preloadDisabled;
            default:
                return false;
        }
    }

    /**
     * Starts a new load after a video is used. VAMP loads again only when not ready, attaching the
     * stored listeners first. Adstir always reloads and clears its ready flag until onLoad fires
     * again.
     */
    public static void RewardReloadNewInterstitial() {
        if (mRewardComicAdInfo == null) {
            return;
        }
        switch (mRewardComicAdInfo.mAdnet) {
            case VAMP:
                if (mVampRewardAdapter != null) {
                    VampRewardAdapter adapter = mVampRewardAdapter;
                    if (!adapter.vampInstance.isReady()) {
                        adapter.vampInstance.setVAMPListener(adapter.vampListener);
                        adapter.vampInstance.setAdvancedListner(adapter.advancedListener);
                        adapter.vampInstance.load();
                    }
                }
                break;
            case ADSTIR:
                if (mAdstirRewardAdapter != null) {
                    AdstirRewardAdapter adapter = mAdstirRewardAdapter;
                    adapter.rewardVideo.setAdstirVideoRewardListener(adapter.rewardListener);
                    adapter.preloadDisabled = false;
                    adapter.rewardVideo.load();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays the loaded video, or does nothing when it is not loaded. For VAMP the given callback
     * replaces the shared one just before playing, so it gets the complete and close events.
     * Adstir plays with whatever callback is already installed.
     */
    public static void showRewardMovie(RewardLoadCallback rewardLoadCallBack) {
        if (mRewardComicAdInfo == null) {
            return;
        }
        switch (mRewardComicAdInfo.mAdnet) {
            case VAMP:
                if (mVampRewardAdapter.isVampReady()) {
                    mRewardLoadCallBack = rewardLoadCallBack;
                    mVampRewardAdapter.showInterstitial(sCurrentActivity, false);
                }
                break;
            case ADSTIR:
                if (mAdstirRewardAdapter.preloadDisabled) {
                    mAdstirRewardAdapter.showInterstitial(sCurrentActivity, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false when today's reward count has reached the configured maximum and the stored
     * day is today or later, or is empty. For example, with maximum 5 and count 5: a stored day
     * equal to today gives false, an earlier day gives true. Both dates are day-only "yyyy-MM-dd"
     * values.
     */
    public static boolean IsCanRewardShow() {
        Preferences pp = new Preferences(sCurrentActivity);
        String dayStr = pp.getString(R.string.pref_key_daily_reward_day, "");
        int count = pp.getInt(R.string.pref_key_daily_reward_count, 0);
        if (count >= AdInfoDatabase.with(sCurrentActivity).GetRewardMaxNum()) {
            if (dayStr.equals("")) {
                return false;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            Date now = new Date();
            try {
                date = sdf.parse(dayStr);
                now = sdf.parse(sdf.format(now));
            } catch (ParseException e) {
            }
            if (now.compareTo(date) <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A new intent on this running activity goes through the same URI handling as the launching
     * intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            this.onCommand(data);
        }
    }

    private BillingManager mStartupHelper;

    /**
     * Lifecycle forwarding: each existing ad adapter gets the matching call, in the same order as
     * in the other lifecycle methods.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (mBannerAdapter != null) {
            mBannerAdapter.onStart3();
        }

        if (mExitAdAdapter != null) {
            mExitAdAdapter.onStart3();
        }

        if (mOptionalAdAdapter != null) {
            mOptionalAdAdapter.onStart3();
        }

        if (mInterstitialAdapter != null) {
            mInterstitialAdapter.onStart3();
        }
    }

    /**
     * Startup checks run before the dialogs below, because the test-mode branch can reset the
     * daily login flag that showLaunchPointDialog reads on the same resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        mStartupHelper.restore();

        BillingManager startupHelper = mStartupHelper;
        // Test mode only. If the helper reports no first boot yet, it resets the billing client,
        // settings and store, then records the first boot both in preferences and in a ".kfb" file
        // under the cache directory. Later boots record a grant instead.
        if (startupHelper.host.isTestMode()) {
            startupHelper.checker.isFirstBooted();
            if (!startupHelper.checker.isFirstBooted()) {
                startupHelper.billingClient.reset();
                startupHelper.settings.checkReset();
                startupHelper.store.reset();
                startupHelper.checker.preferences.edit()
                        .putString("daoutilkey_first_booted", DaoUtil.encrypt("true")).commit();

                // 初回起動済みの印をファイルにも残す
                DaoUtil daoUtil = startupHelper.checker;
                String value = DaoUtil.encrypt("true");
                FileOutputStream stream = null;
                try {
                    // The parent directory is created when missing; a write failure is logged and
                    // the stream is still closed in finally.
                    File file = new File(daoUtil.cacheDir, ".kfb");
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    stream = new FileOutputStream(file);
                    stream.write(value.getBytes());
                } catch (IOException e) {
                    Log.d("DaoUtil", "ファイル書き込み失敗", e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else {
                startupHelper.store.recordGrant();
            }

            // When a grant is due, the daily login dialog is armed and the bonus-movie and
            // expiring-point flags are cleared, so showLaunchPointDialog below shows the daily
            // dialog.
            if (startupHelper.settings.canGrant()) {
                try {
                    Preferences preferences = new Preferences(startupHelper.activity);
                    Logger2.d("pp.writeBoolean(R.string.pref_key_launch_daily_loging, true)");
                    preferences.putBoolean(R.string.pref_key_launch_daily_loging, true);
                    preferences.putBoolean(R.string.pref_key_launch_bonus_dialog, false);
                    preferences.putBoolean(R.string.pref_key_check_point_expiring, false);
                } catch (IllegalStateException e) {
                    Logger2.i(e.toString());
                    Logger2.i("resetCyclicStamp e:" + e.toString());
                }
            }
            new BillingManager.BootTask(startupHelper);
        }

        Logger2.d("+ MainActivity onResume");

        if (mBannerAdapter != null) {
            mBannerAdapter.onResume4();
        }

        if (mExitAdAdapter != null) {
            mExitAdAdapter.onResume4();
        }

        if (mOptionalAdAdapter != null) {
            mOptionalAdAdapter.onResume4();
        }

        if (mInterstitialAdapter != null) {
            mInterstitialAdapter.onResume4();
        }

        if (!mComicApp.isFreeReadEnabled()) {
            NoticeManager.getInstance();
            NoticeManager.update();
        }

        Logger2.d("onResume LaunchPointDialog");

        // Runs on every resume and always shows the footer ad through createFooterAdView; its
        // return value is not needed here.
        showLaunchPointDialog();

        final Preferences pp = new Preferences(sCurrentActivity);
        // A comic id left by the web view is opened once, then cleared. Otherwise, if the
        // last-viewed flag and comic are stored, a prompt that cannot be cancelled asks whether to
        // reopen that comic. Declining clears the flag, the comic and the volume.
        if (pp.getInt(R.string.pref_key_web_view_open_volume, 0) != 0) {
            CreateVolumeList(pp.getInt(R.string.pref_key_web_view_open_volume, 0), true);
            pp.putInt(R.string.pref_key_web_view_open_volume, 0);
        } else if (pp.getBoolean(R.string.pref_key_application_last_view, false) &&
                pp.getLong(R.string.pref_key_application_last_comic, (long) -1) != (long) -1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(sCurrentActivity);
            builder.setCancelable(false);
            builder.setMessage(sCurrentActivity.getString(R.string.application_last_view));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CreateVolumeList(pp.getLong(R.string.pref_key_application_last_comic, (long) -1), true);
                }

            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pp.putBoolean(R.string.pref_key_application_last_view, false);
                    pp.putLong(R.string.pref_key_application_last_comic, (long) -1);
                    pp.putLong(R.string.pref_key_application_last_volume, (long) -1);
                    dialog.dismiss();
                }
            });
            TextView message = ((TextView) (builder.show().findViewById(android.R.id.message)));
            message.setGravity(Gravity.CENTER);
        }

        Logger2.i("+ scheme pref_key_web_scheme_reward:" + pp.getBoolean(R.string.pref_key_web_scheme_reward, false));

        // WEB連携専用
        if (pp.getBoolean(R.string.pref_key_web_scheme_reward, false)) {
            // The web-link reward runs only once ad settings are stored, because SetSchemeReward
            // needs the reward placement; otherwise the settings are loaded first.
            if (!AdInfoDatabase.with(sCurrentActivity).GetComicAdInfos()) {
                AdReloadRequest(false,
                        new AdReloadCallback() {
                            @Override
                            public void onAdReady() {
                                MainActivity.SetSchemeReward();
                            }
                        });
            } else {
                MainActivity.SetSchemeReward();
            }
        }
        // WEB連携専用
        if (pp.getBoolean(R.string.pref_key_web_scheme_onetime_error, false)) {
            // The flag is cleared before the dialog appears, so the error shows only once; OK
            // finishes the activity and Cancel only dismisses.
            pp.putBoolean(R.string.pref_key_web_scheme_onetime_error, false);

            AlertDialog.Builder builder = new AlertDialog.Builder(sCurrentActivity);
            builder.setMessage(sCurrentActivity.getString(R.string.ex_onetime_error));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sCurrentActivity.finish();
                }

            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            TextView message = ((TextView) (builder.show().findViewById(android.R.id.message)));
            message.setGravity(Gravity.CENTER);
        }
    }

    // WEB連携専用スキーム

    public static void SetSchemeReward() {
        Preferences pp = new Preferences(sCurrentActivity);
        String schemeRewardType = pp.getString(R.string.pref_key_web_scheme_reward_type, "pointAdd");
        switch (schemeRewardType) {
            case "pointAdd":
                SetSchemeRewardPointAdd();
                break;

            case "waitCharge":
                SetSchemeRewardWaitCharge();
                break;

            case "bingo":
                SetSchemeRewardBingo();
                break;

            default:
                break;
        }
    }

    /**
     * Shows the daily-limit dialog when IsCanRewardShow refuses. Otherwise it shows the
     * explanation dialog, whose OK plays the video now or as soon as it loads. Both branches clear
     * pref_key_web_scheme_reward, so one web request gives one dialog.
     */
    public static void SetSchemeRewardPointAdd() {
        boolean flag = IsCanRewardShow();

        if (flag == false) {

            TextView tvTitle = new TextView(sCurrentActivity);
            tvTitle.setText(R.string.point_daily_max_title);
            tvTitle.setPadding(10, 10, 10, 0);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setTextSize(20);
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            AlertDialog.Builder builder = new AlertDialog.Builder(sCurrentActivity);
            builder.setCustomTitle(tvTitle);
            builder.setMessage(R.string.point_daily_max_mes);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });

            TextView message = ((TextView) (builder.show().findViewById(android.R.id.message)));
            message.setGravity(Gravity.CENTER);
            new Preferences(sCurrentActivity).putBoolean(R.string.pref_key_web_scheme_reward, false);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(sCurrentActivity);
            builder.setMessage(sCurrentActivity.getString(R.string.ex_reward_dic));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mSubViewContainer != null) {
                        mSubViewContainer.setVisibility(View.VISIBLE);
                    }
                    if (mSubContainer != null) {
                        mSubContainer.setVisibility(View.GONE);
                    }
                    if (mSubProgressBar != null) {
                        mSubProgressBar.setVisibility(View.VISIBLE);
                    }

                    if (MainActivity.RewardIsLoad()) {
                        Logger2.d("+ scheme MainActivity.RewardIsLoad");
                        mRewardComplete = false;
                        mRewardAdType = REWARD_AD_TYPE_NORMAL;
                        // The movie flag makes onRewardComplete use the web point-add request and
                        // onRewardClose open the return URL.
                        new Preferences(sCurrentActivity).putBoolean(R.string.pref_key_web_scheme_reward_movie, true);
                        Logger2.d("+ scheme MainActivity.showRewardMovie");

                        if (mSubViewContainer != null) {
                            mSubViewContainer.setVisibility(View.GONE);
                        }
                        if (mSubContainer != null) {
                            mSubContainer.setVisibility(View.GONE);
                        }
                        if (mSubProgressBar != null) {
                            mSubProgressBar.setVisibility(View.GONE);
                        }

                        MainActivity.showRewardMovie(mRewardLoadCallBack);
                    } else {
                        Logger2.d("+ scheme not MainActivity.RewardIsLoad");
                        // Not loaded yet: a callback that plays the video on load replaces the
                        // shared one. Load failures and closes reach this callback and do nothing.
                        MainActivity.SetRewardLoadCallBack(
                                new RewardLoadCallback() {
                                    @Override
                                    public void onLoaded() {
                                        Logger2.i("+ scheme onLoaded");
                                        new Preferences(sCurrentActivity).putBoolean(R.string.pref_key_web_scheme_reward_movie, true);
                                        Logger2.d("+ scheme MainActivity.showRewardMovie");
                                        if (mSubViewContainer != null) {
                                            mSubViewContainer.setVisibility(View.GONE);
                                        }
                                        if (mSubContainer != null) {
                                            mSubContainer.setVisibility(View.GONE);
                                        }
                                        if (mSubProgressBar != null) {
                                            mSubProgressBar.setVisibility(View.GONE);
                                        }
                                        MainActivity.showRewardMovie(mRewardLoadCallBack);
                                    }

                                    @Override
                                    public void onFailedToLoad() {
                                    }

                                    @Override
                                    public void onComplete() {
                                    }

                                    @Override
                                    public void onClose2() {
                                    }
                                });
                    }
                }

            });

            TextView message = ((TextView) (builder.show().findViewById(android.R.id.message)));
            message.setGravity(Gravity.LEFT);
            message.setLineSpacing(10, 1);
            new Preferences(sCurrentActivity).putBoolean(R.string.pref_key_web_scheme_reward, false);
        }
    }

    /**
     * Wait-charge flow. The reward type is set to CHARGE_DOKUHA, so completion sends the member
     * recover request and close shows the charge-complete dialog. Either the loaded video plays,
     * or a callback plays it once the reload finishes.
     */
    public static void SetSchemeRewardWaitCharge() {
        AlertDialog.Builder builder = new AlertDialog.Builder(sCurrentActivity);
        builder.setMessage(sCurrentActivity.getString(R.string.ex_reward_wait_charge_dic));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mSubViewContainer != null) {
                    mSubViewContainer.setVisibility(View.VISIBLE);
                }
                if (mSubContainer != null) {
                    mSubContainer.setVisibility(View.GONE);
                }
                if (mSubProgressBar != null) {
                    mSubProgressBar.setVisibility(View.VISIBLE);
                }

                if (MainActivity.RewardIsLoad()) {
                    // A null callback means no caller listener receives this video's events;
                    // onRewardClose's web-link branch shows the dialog itself.
                    MainActivity.SetRewardLoadCallBack(null, RewardType.REWARD_TYPE_CHARGE_DOKUHA);
                    mRewardComplete = false;
                    mRewardAdType = REWARD_AD_TYPE_NORMAL;
                    new Preferences(sCurrentActivity).putBoolean(R.string.pref_key_web_scheme_reward_movie, true);

                    if (mSubViewContainer != null) {
                        mSubViewContainer.setVisibility(View.GONE);
                    }
                    if (mSubContainer != null) {
                        mSubContainer.setVisibility(View.GONE);
                    }
                    if (mSubProgressBar != null) {
                        mSubProgressBar.setVisibility(View.GONE);
                    }

                    MainActivity.showRewardMovie(mRewardLoadCallBack);
                } else {
                    MainActivity.SetRewardLoadCallBack(
                            new RewardLoadCallback() {
                                @Override
                                public void onLoaded() {
                                    Logger2.i("+ scheme onLoaded");
                                    new Preferences(sCurrentActivity).putBoolean(R.string.pref_key_web_scheme_reward_movie, true);
                                    if (mSubViewContainer != null) {
                                        mSubViewContainer.setVisibility(View.GONE);
                                    }
                                    if (mSubContainer != null) {
                                        mSubContainer.setVisibility(View.GONE);
                                    }
                                    if (mSubProgressBar != null) {
                                        mSubProgressBar.setVisibility(View.GONE);
                                    }

                                    MainActivity.showRewardMovie(mRewardLoadCallBack);
                                }

                                @Override
                                public void onFailedToLoad() {
                                }

                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onClose2() {
                                }
                            }, RewardType.REWARD_TYPE_CHARGE_DOKUHA);
                }
            }

        });

        TextView message = ((TextView) (builder.show().findViewById(android.R.id.message)));
        message.setGravity(Gravity.LEFT);
        message.setLineSpacing(10, 1);
        new Preferences(sCurrentActivity).putBoolean(R.string.pref_key_web_scheme_reward, false);
    }

    /**
     * Bingo flow, the same steps as the wait-charge flow with type BINGO_DOKUHA, so completion
     * shows the mission-clear toast and close shows the bingo dialog.
     */
    public static void SetSchemeRewardBingo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(sCurrentActivity);
        builder.setMessage(sCurrentActivity.getString(R.string.ex_reward_bingo_dic));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mSubViewContainer != null) {
                    mSubViewContainer.setVisibility(View.VISIBLE);
                }
                if (mSubContainer != null) {
                    mSubContainer.setVisibility(View.GONE);
                }
                if (mSubProgressBar != null) {
                    mSubProgressBar.setVisibility(View.VISIBLE);
                }

                if (MainActivity.RewardIsLoad()) {
                    MainActivity.SetRewardLoadCallBack(null, RewardType.REWARD_TYPE_BINGO_DOKUHA);
                    mRewardComplete = false;
                    mRewardAdType = REWARD_AD_TYPE_NORMAL;
                    new Preferences(sCurrentActivity).putBoolean(R.string.pref_key_web_scheme_reward_movie, true);

                    if (mSubViewContainer != null) {
                        mSubViewContainer.setVisibility(View.GONE);
                    }
                    if (mSubContainer != null) {
                        mSubContainer.setVisibility(View.GONE);
                    }
                    if (mSubProgressBar != null) {
                        mSubProgressBar.setVisibility(View.GONE);
                    }

                    MainActivity.showRewardMovie(mRewardLoadCallBack);
                } else {
                    MainActivity.SetRewardLoadCallBack(
                            new RewardLoadCallback() {
                                @Override
                                public void onLoaded() {
                                    Logger2.i("+ scheme onLoaded");
                                    new Preferences(sCurrentActivity).putBoolean(R.string.pref_key_web_scheme_reward_movie, true);
                                    if (mSubViewContainer != null) {
                                        mSubViewContainer.setVisibility(View.GONE);
                                    }
                                    if (mSubContainer != null) {
                                        mSubContainer.setVisibility(View.GONE);
                                    }
                                    if (mSubProgressBar != null) {
                                        mSubProgressBar.setVisibility(View.GONE);
                                    }

                                    MainActivity.showRewardMovie(mRewardLoadCallBack);
                                }

                                @Override
                                public void onFailedToLoad() {
                                }

                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onClose2() {
                                }
                            }, RewardType.REWARD_TYPE_BINGO_DOKUHA);
                }
            }

        });

        TextView message = ((TextView) (builder.show().findViewById(android.R.id.message)));
        message.setTextSize(14);
        message.setGravity(Gravity.LEFT);
        message.setLineSpacing(10, 1);
        new Preferences(sCurrentActivity).putBoolean(R.string.pref_key_web_scheme_reward, false);
    }

    /**
     * Pauses every existing ad adapter; the log call is the only other step.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBannerAdapter != null) {
            mBannerAdapter.onPause3();
        }

        if (mExitAdAdapter != null) {
            mExitAdAdapter.onPause3();
        }

        if (mOptionalAdAdapter != null) {
            mOptionalAdAdapter.onPause3();
        }

        if (mInterstitialAdapter != null) {
            mInterstitialAdapter.onPause3();
        }

        Logger2.i("+ AirTrack.stop(getApplicationContext());");
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mBannerAdapter != null) {
            mBannerAdapter.onStop2();
        }

        if (mExitAdAdapter != null) {
            mExitAdAdapter.onStop2();
        }

        if (mOptionalAdAdapter != null) {
            mOptionalAdAdapter.onStop2();
        }

        if (mInterstitialAdapter != null) {
            mInterstitialAdapter.onStop2();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBannerAdapter != null) {
            mBannerAdapter.onDestroy3();
        }

        if (mExitAdAdapter != null) {
            mExitAdAdapter.onDestroy3();
        }

        if (mOptionalAdAdapter != null) {
            mOptionalAdAdapter.onDestroy3();
        }

        if (mInterstitialAdapter != null) {
            mInterstitialAdapter.onDestroy3();
        }
    }

    /**
     * Forwards every result to the fragment of the current pager page, the one instantiateItem
     * returns for that index. Results of the overlay ad (request 0) and of UriSchemeHandler
     * (request 1) arrive here too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.d(" onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);

        super.onActivityResult(requestCode, resultCode, data);

        PagerAdapter adapter = mMainPager.getAdapter();
        Fragment fragment = (Fragment) adapter.instantiateItem(mMainPager, mMainPager.getCurrentItem());
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The flag stays set on this instance; only onCreate's review block reads it.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        Logger2.i("+ onConfigrationChanged(Configration)");
        mConfigChanged = true;
    }

    /**
     * Exit-ad view built in onCreate or createFooterAdView; the exit dialog keeps the view it was
     * built with.
     */
    View mExitAdView;

    /**
     * Back key order: run the one-shot hook, pop a sub-screen, go back in the current page's
     * WebView, switch to the top tab, then show the exit prompt. Each step that acts consumes the
     * key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager manager = getSupportFragmentManager();

            if (mProcessBackCallBack != null) {
                mProcessBackCallBack.onProcessBack();
                mProcessBackCallBack = null;
            }

            Logger2.d("processBack manager.getBackStackEntryCount():" + manager.getBackStackEntryCount());
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
                // popBackStack is asynchronous, so the count still includes the entry being
                // popped; with 2 entries this stores 1.
                mBackStackCount = manager.getBackStackEntryCount() - 1;
                return true;
            }

            mBackStackCount = 0;

            // WebViewの戻るボタン処理
            WebView webview;
            if (mTabFragment != null && (webview = mTabFragment.webView) != null && webview.canGoBack()) {
                webview.goBack();
                return true;
            }

            // From any tab other than top, back returns to top first and only a later press
            // reaches the exit prompt.
            if (mTabViews != null && mCurrentTabView != mTabViews.get(getString(R.string.tab_id_top))) {
                onRequestTab(getString(R.string.tab_id_top));
                return true;
            }

            if (isFinishing()) {
                return true;
            }

            // 終了確認ダイアログ
            if (!isFinishing()) {
                Logger2.i("+ mExitAdAdapter != null");

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.ad_container, null);

                // A view can have only one parent, so the dialog holding the exit ad view is built
                // once and reused.
                if (mExitDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle(R.string.exit_title);

                    if (mExitAdView != null) {
                        Logger2.i("+ mExitAdView != null");
                        builder.setView(mExitAdView);
                    }
                    builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    mExitDialog = builder.create();
                    mExitDialog.setOwnerActivity(sCurrentActivity);
                }
                mExitDialog.show();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs and clears the one-shot back hook for callers that handle back themselves.
     */
    public static void processBackCall() {
        if (mProcessBackCallBack != null) {
            mProcessBackCallBack.onProcessBack();
            mProcessBackCallBack = null;
        }
    }

    BillingSettings mComicApp;

    private UriSchemeHandler mUriHandler;

    private Preferences mPreferences;

    /**
     * Code 1 adds the anticipate list over the pager on the back stack. Code 2 takes the second
     * path segment as a tab id: "move_tab/mybox" gives segments [move_tab, mybox] and selects
     * "mybox". It still returns true when the segment is missing. Other URIs go to
     * UriSchemeHandler.
     */
    @Override
    public boolean onCommand(Uri uri) {
        Logger2.d("onCommand:" + uri);
        switch (mUriMatcher.match(uri)) {
            case 1:
                Fragment fragment =
                        Fragment.instantiate(this, AnticipateListFragment.class.getName(), null);
                FragmentTransaction ft =
                        getSupportFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                ft.add(R.id.container_main, fragment, null);
                ft.commit();
                return true;
            case 2:
                List<String> segments = uri.getPathSegments();
                if (segments.size() >= 2) {
                    this.onRequestTab(segments.get(1));
                }
                return true;
            default:
                return mUriHandler.handleUri(uri);
        }
    }

    /**
     * Works only in the billing layout. It clicks the tab's view, so the usual click path runs:
     * the current tab is updated, the tabs are redrawn and the pager moves.
     */
    public void onRequestTab(String str) {
        if (mComicApp.isBillingEnabled2()) {
            View localView = mTabViews.get(str);
            if (localView != null) {
                localView.performClick();
            }
        }
    }

    /**
     * Reverse lookup of the current tab view; returns null when no tab view matches.
     */
    public String getCurrentTabId() {
        for (Map.Entry<String, View> entry : mTabViews.entrySet()) {
            if (entry.getValue() == mCurrentTabView) {
                return entry.getKey();
            }
        }
        return null;
    }

    private UriMatcher mUriMatcher;

    private List<Comic> mComicList;

    public void SetComicList(List<Comic> list) {
        mComicList = list;
    }

    public List<Comic> GetComicList() {
        return mComicList;
    }

    /**
     * Builds the tab views through TabViewBuilder and picks the starting tab: top when online,
     * mybox when offline or with no network. The latch expects five bound tabs. Only after all
     * five are bound does the background thread post a mybox click when offline, which moves the
     * pager to that page.
     */
    private void setupTabs() {
        ExecutorService background = Executors.newSingleThreadExecutor();
        final CountDownLatch latch = new CountDownLatch(5);
        final NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).
                getActiveNetworkInfo();

        background.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            latch.await();
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if ((activeNetwork == null || !activeNetwork.isConnected()) &&
                                            mCurrentTabView == mTabViews.get(getString(R.string.tab_id_mybox))) {
                                        onRequestTab(getString(R.string.tab_id_mybox));
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            Logger2.e(e.toString());
                        }
                    }
                });
        // タブcell設定
        mTabViews = new TabViewBuilder(this).buildTabViews(mComicApp.isFreeReadEnabled(), new TabViewBuilder.TabBinder() {
            @Override
            public void bind(View view, final String tabId) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTabFragment = null;
                        mCurrentTabView = v;
                        updateTabs();
                        mMainPager.setCurrentItem(getPagerNum(tabId));
                    }

                });
                // Each tab has a base width of 300 pixels and weight 1, so the tabs share the rest
                // of the row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                mTabContainer.addView(view, params);

                if (activeNetwork != null) {
                    if (getString(R.string.tab_id_top).equals(tabId) && activeNetwork.isConnected()) {
                        mCurrentTabView = view;
                    } else if (getString(R.string.tab_id_mybox).equals(tabId) && !activeNetwork.isConnected()) {
                        mCurrentTabView = view;
                    }
                } else if (getString(R.string.tab_id_mybox).equals(tabId)) {
                    mCurrentTabView = view;
                }
                latch.countDown();
            }
        });
        // Marks the starting tab once all tab views exist.
        updateTabs();
    }

    /**
     * Tab id to tab view, filled by setupTabs; onRequestTab, getCurrentTabId and the back key look
     * tabs up in it.
     */
    Map<String, View> mTabViews;

    private LinearLayout mTabArea;
    private HorizontalScrollView mExTabArea;
    private ViewGroup mTabContainer;
    /**
     * Selected tab view. In the footer layout its Integer tag (0–4) indexes the icon arrays, and
     * tag 0 alone shows the point counter.
     */
    View mCurrentTabView;
    TabPagerAdapter mPagerAdapter;
    /**
     * Fragment of the current page, kept so the back key can step back in its WebView; a tab click
     * clears it.
     */
    SimpleBrowserFragment mTabFragment;
    Fragment mCurrentFragment;
    private Scroller mScroller;

    /**
     * Clears the underline of the current tab before another tab becomes current; updateTabs()
     * then marks the new one.
     */
    final void resetPrevTabView() {
        // Only the free-read header tabs have the underline view.
        if (mComicApp.isFreeReadEnabled() && mCurrentTabView != null) {
            mCurrentTabView.findViewById(R.id.ex_tab_line).setBackgroundColor(
                    getResources().getColor(R.color.bg_primary));
        }
    }

    static void markLaunchAdShown() {
        sLaunchAdShown = true;
    }

    /**
     * Ends a web-link reward after its completion dialog, as onRewardClose does.
     */
    static void onWebSchemeDialogClosed() {
        new Preferences(sCurrentActivity).putBoolean(R.string.pref_key_web_scheme_reward_movie, false);
        mRewardLoadCallBack = null;
    }

    /**
     * Redraws every tab for the current selection. Header tabs get a reset underline, with the
     * current one marked. Footer tabs get normal icons, the expiring-point badge on tab 3, and the
     * on-icon on the current tab. Then it shows the point counter only for tab 0. Last, it pops
     * every sub-screen and closes the overlay. mCurrentTabView must be non-null here whenever the
     * point container exists.
     */
    final void updateTabs() {
        int activeColor = getResources().getColor(R.color.bg_tab_color_default);
        int normalTextColor = getResources().getColor(R.color.text_tab_color_default);
        getResources().getColor(R.color.text_tab_color_selected);
        if (mComicApp.isFreeReadEnabled()) {
            int cnt = mTabContainer.getChildCount();
            if (mCurrentTabView != null) {

                for (int i = 0; i < cnt; i++) {
                    ViewGroup vg = (ViewGroup) mTabContainer.getChildAt(i);
                    View line = vg.findViewById(R.id.ex_tab_line);
                    line.setBackgroundColor(getResources().getColor(R.color.bg_primary));
                }

                if (mCurrentTabView != null) {
                    mCurrentTabView.findViewById(R.id.ex_tab_line).setBackgroundColor(
                            getResources().getColor(R.color.bg_ex_basic));
                }
            }

        } else {

            // Icons are chosen by child position, so the footer is expected to hold exactly these
            // five tabs in this order.
            int[] iconIds = {
                    R.drawable.footer_ico_home,
                    R.drawable.footer_ico_store,
                    R.drawable.footer_ico_search,
                    R.drawable.footer_ico_point,
                    R.drawable.footer_ico_mybox
            };

            int[] onIconIds = {
                    R.drawable.footer_ico_home_on,
                    R.drawable.footer_ico_store_on,
                    R.drawable.footer_ico_search_on,
                    R.drawable.footer_ico_point_on,
                    R.drawable.footer_ico_mybox_on
            };

            Logger2.d("  mViewTabContainer.getChildCount():" + mTabContainer.getChildCount());

            StoreUser user = StoreUser.load(sCurrentActivity.getApplicationContext());
            Preferences pp = new Preferences(sCurrentActivity);
            for (int i = 0; i < mTabContainer.getChildCount(); i++) {
                ViewGroup vg = (ViewGroup) mTabContainer.getChildAt(i);
                vg.setBackgroundColor(activeColor);

                ImageView image = (ImageView) vg.findViewById(R.id.label_image);
                image.setImageResource(iconIds[i]);
                TextView label = (TextView) vg.findViewById(R.id.label_name);
                label.setTextColor(normalTextColor);

                switch (i) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        TextView expiring_textview = (TextView) vg.findViewById(R.id.point_expiring);
                        // The badge appears when the user has any expiring free or purchased
                        // points and has not yet opened the point tab since they were flagged.
                        if (user != null && user.expiringPoint + user.expiringPurchasePoint > 0
                                && !pp.getBoolean(R.string.pref_key_check_point_expiring, false)) {
                            expiring_textview.setVisibility(View.VISIBLE);
                        } else {
                            expiring_textview.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        break;
                }
            }
            if (mCurrentTabView != null) {
                ImageView image = (ImageView) mCurrentTabView.findViewById(R.id.label_image);
                image.setImageResource(onIconIds[(Integer) mCurrentTabView.getTag()]);
                TextView label = (TextView) mCurrentTabView.findViewById(R.id.label_name);
                label.setTextColor(getResources().getColor(R.color.text_top_footer));

                switch ((Integer) mCurrentTabView.getTag()) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        // Opening the point tab hides the badge, shows the expiring-points notice
                        // once, and records it as seen, so later visits and redraws show neither.
                        mCurrentTabView.findViewById(R.id.point_expiring).setVisibility(View.GONE);
                        if (user != null && user.expiringPoint + user.expiringPurchasePoint > 0
                                && !pp.getBoolean(R.string.pref_key_check_point_expiring, false)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(sCurrentActivity);
                            builder.setMessage(R.string.check_point_expiring);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                        pp.putBoolean(R.string.pref_key_check_point_expiring, true);
                        break;
                    case 4:
                        break;
                }
            }
        }

        if (mPointContainer != null) {
            // Only the tab tagged 0 shows the point counter, and it reloads the stored total using
            // the same one-decimal rule as onCreate.
            if ((Integer) mCurrentTabView.getTag() == 0) {
                mPointContainer.setVisibility(View.VISIBLE);
                StoreUser user = StoreUser.load(sCurrentActivity.getApplicationContext());
                if (user != null) {
                    float p = user.totalPoint;
                    int i = (int) p;
                    if (p - i > 0.01F) {
                        mPointNumText.setText(String.format("%,.1f", p));
                    } else {
                        mPointNumText.setText(String.valueOf(i));
                    }
                }
            } else {
                mPointContainer.setVisibility(View.GONE);
            }
        }

        FragmentManager manager = getSupportFragmentManager();
        // Pops once per entry and then zeroes mBackStackCount, so CloseSubView is not stopped
        // early by the count left from an earlier back press.
        if (manager.getBackStackEntryCount() > 0) {
            int count = manager.getBackStackEntryCount();
            for (int i = 0; i < count; i++) {
                manager.popBackStack();
            }
            mBackStackCount = 0;
            CloseSubView();
        }
    }

    /**
     * Reloads every page of the pager adapter; the tab id is not used.
     */
    public void TabComicReload(String tabId) {
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Closes the sub-screen overlay once no back-stack entries remain. It shows the footer ad and
     * point counter again, calls onResume on the current page fragment directly, then tries the
     * launch dialogs. The review prompt runs only when showLaunchPointDialog returns false.
     */
    public static void CloseSubView() {

        if (mBackStackCount > 0) {
            return;
        }

        if (mAdContainer != null) {
            mAdContainer.setVisibility(View.VISIBLE);
        }
        if (mPointContainer != null) {
            mPointContainer.setVisibility(View.VISIBLE);
        }
        if (mSubViewContainer != null) {
            mSubViewContainer.setVisibility(View.GONE);
        }

        if (mMainPager != null) {
            PagerAdapter adapter = mMainPager.getAdapter();
            Fragment fragment = (Fragment) adapter.instantiateItem(mMainPager, mMainPager.getCurrentItem());
            fragment.onResume();
        }

        Logger2.d("CloseSubView LaunchPointDialog");

        // The cast expects sCurrentActivity to be a MainActivity.
        if (((MainActivity) sCurrentActivity).showLaunchPointDialog()) {
            return;
        }

        Preferences pp = new Preferences(sCurrentActivity);
        // ↓レビュー
        if (pp.getInt(R.string.pref_key_review_count, 0) >= 10) {
            boolean showDialog = false;
            if (pp.getInt(R.string.pref_key_review_state, 0) == 0) {
                showDialog = true;
            } else if (pp.getInt(R.string.pref_key_review_state, 0) <= 2) {
                String dateStr = pp.getString(R.string.pref_key_review_next_view, "");

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date date = new Date();
                Date now = new Date();
                try {
                    date = sdf.parse(dateStr);
                    now = sdf.parse(sdf.format(now));
                    Logger2.d("ReviewDialogBuilder date:" + date + " now:" + now + " compareTo:" + now.compareTo(date));
                    if (now.compareTo(date) >= 0) {
                        showDialog = true;
                    }
                } catch (ParseException e) {
                }
            }
            if (showDialog) {
                ReviewDialog reviewDialog = ReviewDialog.create(sCurrentActivity);
                Dialog da = reviewDialog.createDialog();
                da.show();
            }
        }
    }

    /**
     * Credits points for an ad event: detail 1 for a shown launch interstitial, detail 4 for an
     * interstitial ad event. With no stored user, an account is created first, and the listener
     * adds the points afterwards.
     */
    private void addPoint1(final int detail_id, final String addPointType) {
        Logger2.i("AddPoint detail_id:" + detail_id + " addType:" + addPointType);

        final StoreUser user = StoreUser.load(sCurrentActivity.getApplicationContext());

        new StoreUserClient();

        if (user != null) {

            StoreUserClient.addPoint2(sCurrentActivity.getApplicationContext(), user, detail_id, addPointType, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger2.i("AddPoint user != null onResponse");

                    try {
                        StoreUser user = StoreUser.load(sCurrentActivity.getApplicationContext());
                        JSONObject pointAccess = new JSONObject(response);

                        // All eight point fields must be present; a missing key throws, and the
                        // catch shows the point-check failure toast.
                        float currentPointNew = (float) pointAccess.getDouble("currentPoint");
                        float purchasePointNew = (float) pointAccess.getDouble("purchasePoint");
                        float totalPointNew = currentPointNew + purchasePointNew;
                        float expiringPoint = (float) pointAccess.getDouble("expiringPoint");
                        float expiringPurchasePoint = (float) pointAccess.getDouble("expiringPurchasePoint");
                        //WEB連携時
                        float webCurrentPointNew = (float) pointAccess.getDouble("webCurrentPoint");
                        float webPurchasePointNew = (float) pointAccess.getDouble("webPurchasePoint");
                        float webExpiringPoint = (float) pointAccess.getDouble("webExpiringPoint");
                        float webExpiringPurchasePoint = (float) pointAccess.getDouble("webExpiringPurchasePoint");

                        // An empty account id means the server did not know the user: a toast is
                        // shown and nothing is saved.
                        if (user.accountId.equals("")) {
                            if (sCurrentActivity.getApplicationContext() != null) {
                                if (sCurrentActivity.getApplicationContext().getResources() != null) {
                                    Toast.makeText(sCurrentActivity.getApplicationContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                                }
                            }
                            return;
                        }

                        // Gain is the new total minus the stored total. For example, stored 10 and
                        // response current 10.5 plus purchase 2 gives 12.5, a gain of 2.5, and the
                        // toast "2.5ポイントが付与されました". A gain of zero or less shows no toast.
                        float challengePoint = totalPointNew - user.totalPoint;

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date now = new Date(System.currentTimeMillis());

                        if (challengePoint > 0) {
                            int challengeInt = (int) challengePoint;
                            String ponitsText;
                            if (challengePoint - challengeInt > 0.01F) {
                                ponitsText = String.format("%,.1f", challengePoint) + "ポイントが付与されました";
                            } else {
                                ponitsText = challengeInt + "ポイントが付与されました";
                            }

                            if (sCurrentActivity.getApplicationContext() != null) {
                                if (sCurrentActivity.getApplicationContext().getResources() != null) {

                                    View toastView = LayoutInflater.from(sCurrentActivity).inflate(R.layout.custom_toast, null);

                                    ((TextView) toastView.findViewById(R.id.message)).setText(ponitsText);
                                    Toast toast = new Toast(sCurrentActivity.getApplicationContext());
                                    toast.setView(toastView);
                                    toast.setDuration(Toast.LENGTH_LONG);
                                    // Shown near the bottom, 120 pixels up, while the reward-close
                                    // toast uses the centre.
                                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 120);
                                    toast.show();
                                }
                            }
                        }

                        Logger2.d("setUserData expiringPoint:" + expiringPoint + " expiringPurchasePoint:" + expiringPurchasePoint);
                        user.setAllPoints(currentPointNew, purchasePointNew,
                                expiringPoint, expiringPurchasePoint,
                                webCurrentPointNew, webPurchasePointNew,
                                webExpiringPoint, webExpiringPurchasePoint);
                        // All eight values are saved before the header is updated, so the counter
                        // shows the stored total.
                        user.save4();

                        if (user != null) {
                            float p = user.totalPoint;
                            int i = (int) p;
                            if (p - i > 0.01F) {
                                mPointNumText.setText(String.format("%,.1f", p));
                                return;
                            }
                            mPointNumText.setText(String.valueOf(i));
                        }
                    } catch (Throwable t) {
                        if (sCurrentActivity.getApplicationContext() != null) {
                            if (sCurrentActivity.getApplicationContext().getResources() != null) {
                                Toast.makeText(sCurrentActivity.getApplicationContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
                            }
                        }
                        Logger2.i("addPoint t:" + t);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors are only logged; no toast is shown for this request.
                    Logger2.i("addPoint volleyError:" + error);
                }
            });
            return;
        }

        // Saves the new account, then adds the points (detail 4) to it.
        StoreUserClient.createUser2(sCurrentActivity.getApplicationContext(), new AddPointCreateUserListener(this, addPointType),
                ErrorListeners.errorListenerWithToast(sCurrentActivity.getApplicationContext(), ""));
    }

    /**
     * Lets fragments show or hide the header point counter.
     */
    public static void TopPointViewVisibility(int visibility) {
        if (mPointContainer != null) {
            mPointContainer.setVisibility(visibility);
        }
    }

    public void CreateVolumeList(long comicId) {
        CreateVolumeList(comicId, false);
    }

    /**
     * Opens a comic's volume list. Negative ids are ignored. Offline, the comic opens only if it
     * is stored and was last accessed less than one day ago: a last access at 10:00:00 allows
     * opening until 09:59:59 the next day, and from 10:00:00 the expired dialog appears.
     */
    public void CreateVolumeList(long comicId, boolean exComicFlg) {

        Logger2.i("+ CreateVolumeList exComicFlg:" + exComicFlg);

        if (comicId < 0) {
            return;
        }

        mExComicFlag = exComicFlg;

        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            // オフライン時は最終アクセスから1日以内のみ表示する
            ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(sCurrentActivity, comicId);
            if (comicInfo == null) {
                showOfflineExpiredDialog();
                return;
            }
            if (comicInfo.mLastAccessData == null) {
                showOfflineExpiredDialog();
                return;
            }
            Logger2.i("+ comicInfo.mLastAccessData:" + comicInfo.mLastAccessData);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(comicInfo.mLastAccessData);
            calendar.add(Calendar.DATE, 1);
            Date date = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date now = new Date();
            try {
                now = sdf.parse(sdf.format(now));
                Logger2.d("comicInfo date:" + date + " now:" + now + " compareTo:" + now.compareTo(date));
                if (now.compareTo(date) >= 0) {
                    showOfflineExpiredDialog();
                    return;
                }
            } catch (ParseException e) {
                showOfflineExpiredDialog();
                return;
            }
        }

        if (mAdContainer != null) {
            mAdContainer.setVisibility(View.GONE);
        }

        if (mPointContainer != null) {
            mPointContainer.setVisibility(View.GONE);
        }

        mVolumeComicId = comicId;

        try {
            final long comicId2 = mVolumeComicId;

            ExecutorService background = Executors.newSingleThreadExecutor();
            // Two events release the list: the comic info has been stored, and the ad settings are
            // ready. Only then is the user prepared and the fragment shown.
            final CountDownLatch latch2 = new CountDownLatch(2);
            background.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                latch2.await();
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        prepareUserAndShowVolumeList(comicId2);
                                    }
                                });

                            } catch (InterruptedException e) {
                                Logger2.w(e.toString());
                            }
                        }
                    });

            // Static flags are reset before the info callback fills them again for this comic.
            VolumeListFragment.isStoreComic = false;
            VolumeListFragment.isPartStoreComic = false;
            VolumeListFragment.useAlternateInfo = false;
            VolumeListFragment.isChargeComic = false;

            // Stores the comic and its volumes, fills VolumeListFragment's lists and flags, then
            // releases the latch.
            final Callback<ComicInfo> comicInfoCallback = new VolumeListComicInfoCallback(this, latch2);

            // ComicInfoUpdateService deletes the stored ComicInfo row, so the page's own request (which
            // stores it again) waits for its result and, after a success, for the comic's ad refresh.
            ResultReceiver refreshed = new ResultReceiver(mMainHandler) {
                boolean adsStarted;

                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Result code 1 from the info refresh starts the comic's ad refresh once, with
                    // this same receiver. The next result, or any result other than 1, triggers
                    // the comic-info request. A failed refresh therefore fetches the info at once.
                    if (resultCode == 1 && !adsStarted) {
                        adsStarted = true;
                        startService(new Intent(MainActivity.this, AdInfoUpdateService.class)
                                .putExtra("comic_master", comicId2).putExtra("receiver", this));
                        return;
                    }
                    if (mExComicFlag) {
                        Logger2.i("infoEx");
                        mComicClient.getComicInfoByVolume(MainActivity.this, comicId2, comicInfoCallback);
                    } else {
                        Logger2.i("info");
                        mComicClient.getComicInfo(MainActivity.this, comicId2, comicInfoCallback);
                    }
                }
            };
            startService(new Intent(this, ComicInfoUpdateService.class)
                    .putExtra("comic_master", comicId2).putExtra("receiver", refreshed));
            Preferences pp = new Preferences(this);
            // Counts every volume-list request in preferences.
            pp.putInt("service_count_check", pp.getInt("service_count_check", 0) + 1);

            // If settings are stored, the ad slot of the latch is released at once; otherwise it
            // is released when the reload reports ready.
            if (!AdInfoDatabase.with(sCurrentActivity).GetComicAdInfos()) {
                AdReloadRequest(false,
                        new AdReloadCallback() {
                            @Override
                            public void onAdReady() {
                                latch2.countDown();
                            }
                        });
            } else {
                latch2.countDown();
            }

            // Shows the overlay and spinner while the requests run; prepareUserAndShowVolumeList
            // hides the spinner.
            this.switchViews(1);
        } catch (NullPointerException e) {
            Logger2.logException(e);
            if (this.getResources() != null) {
                Toast.makeText(this, R.string.unexpected_error_has_occurred, Toast.LENGTH_LONG)
                        .show();
            }
            this.finish();
        }
    }

    /**
     * Makes sure a store user exists before the list opens. The latch is released at once when a
     * user is stored; otherwise it is released by account creation, through its success listener
     * or its error listener, which both receive the latch.
     */
    void prepareUserAndShowVolumeList(final long comicId) {
        ExecutorService background = Executors.newSingleThreadExecutor();
        final CountDownLatch latch = new CountDownLatch(1);
        background.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // switchViews(0) only hides the spinner; on refusal
                            // showVolumeListFragment has already closed the overlay with mode 2.
                            if (showVolumeListFragment(comicId)) {
                                switchViews(0);
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    Logger2.w(e.toString());
                }
            }
        });
        if (StoreUser.load(getApplicationContext()) != null) {
            latch.countDown();
            return;
        }
        new StoreUserClient();
        // Saves the new account, then releases the latch.
        StoreUserClient.createUser2(getApplicationContext(), new CreateUserLatchListener(this, latch),
                ErrorListeners.errorListenerWithToast(getApplicationContext(), "", latch));
    }

    /**
     * Centered title and message, so the user knows an offline comic's access window has passed.
     */
    private void showOfflineExpiredDialog() {
        TextView tvTitle = new TextView(this);
        tvTitle.setText(R.string.offline_expired_title);
        tvTitle.setPadding(10, 10, 10, 0);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(20);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        AlertDialog.Builder offlineExpiredDialogBuilder = new AlertDialog.Builder(this);
        offlineExpiredDialogBuilder.setCustomTitle(tvTitle);
        offlineExpiredDialogBuilder.setMessage(R.string.offline_expired_mes);
        offlineExpiredDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        TextView message = ((TextView) (offlineExpiredDialogBuilder.show().findViewById(android.R.id.message)));
        message.setGravity(Gravity.CENTER);
    }

    /**
     * Refuses comics whose business model is not one of the six listed: it shows an error, closes
     * the overlay and returns false. With no stored info it still opens the list, with a null
     * author.
     */
    protected final boolean showVolumeListFragment(long comicId) {
        Logger2.i("+ showVolumeListFragment(" + comicId + ")");
        if (mComicInfo == null) {
            mComicInfo = ComicInfo.loadComicRealmByComicMasterId(sCurrentActivity, comicId);
        }
        if (mComicInfo != null) {
            Logger2.i("+ showVolumeListFragment mBusinessModel:" + mComicInfo.mBusinessModel);
            if (mComicInfo.mBusinessModel != ComicInfo.BusinessModel.AD
                    && mComicInfo.mBusinessModel != ComicInfo.BusinessModel.STORE
                    && mComicInfo.mBusinessModel != ComicInfo.BusinessModel.RENTAL
                    && mComicInfo.mBusinessModel != ComicInfo.BusinessModel.STORE_BOTH
                    && mComicInfo.mBusinessModel != ComicInfo.BusinessModel.PART_STORE
                    && mComicInfo.mBusinessModel != ComicInfo.BusinessModel.WAIT_FREE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error_get_data);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                switchViews(2);
                return false;
            }
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putLong("comic_id", comicId);
        bundle.putString("comic_author", mComicInfo != null ? mComicInfo.mAuthors : null);
        mCurrentFragment = Fragment.instantiate(this, VolumeListFragment.class.getName(), bundle);
        ft.addToBackStack(null);
        ft.add(R.id.container_sub, mCurrentFragment, null);
        ft.commit();
        return true;
    }

    /**
     * Mode 0 hides only the spinner once content is ready. Mode 1 opens the overlay and its
     * container with the spinner. Mode 2 closes the overlay and shows the footer ad again. Any
     * other value does nothing.
     */
    final void switchViews(int mode) {
        Logger2.d("# switchViews mode:" + mode);
        findViewById(R.id.container_sub);
        switch (mode) {
            case 0:
                if (mSubProgressBar != null) {
                    mSubProgressBar.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (mSubViewContainer != null) {
                    mSubViewContainer.setVisibility(View.VISIBLE);
                }
                if (mSubContainer != null) {
                    mSubContainer.setVisibility(View.VISIBLE);
                }
                if (mSubProgressBar != null) {
                    mSubProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (mSubViewContainer != null) {
                    mSubViewContainer.setVisibility(View.GONE);
                }
                if (mSubProgressBar != null) {
                    mSubProgressBar.setVisibility(View.GONE);
                }
                if (mAdContainer != null) {
                    mAdContainer.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the permission is granted or when the platform is API 23 or later.
     * Otherwise it asks for the permission with request code 0, but only when no rationale is due,
     * and returns false.
     */
    public boolean checkStoragePermission(Activity activity) {
        final int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= 23) {
            return true;
        }

        Logger2.d("+ checkStoragePermission shouldShowRequestPermissionRationale:" + ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE));

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 0);
        }
        return false;
    }

    /**
     * Permission results for request code 0 are visited, but no case acts on them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int grantResults[]) {
        Logger2.d("+ onRequestPermissionsResult requestCode:" + requestCode);

        if (requestCode == 0) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];

                switch (permission) {
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public void CreateSortSearchList(String sort) {
        CreateSortSearchList(sort, null);
    }

    /**
     * Lists comics by sort and business model alone: both ids are -1, and the filter is kept for
     * later sorts.
     */
    public void CreateSortSearchList(String sort, List<ComicInfo.BusinessModel> businessModels) {
        if (mAdContainer != null) {
            mAdContainer.setVisibility(View.GONE);
        }

        if (mPointContainer != null) {
            mPointContainer.setVisibility(View.GONE);
        }

        mCategoryId = -1;
        mGenreId = -1;

        mSortType = sort;
        mBusinessModels = businessModels;

        ChangeCategory(mCategoryId, mGenreId, mBusinessModels,
                new OnReadyCallback() {
                    @Override
                    public void onReady() {
                        showCategoryListFragment();

                        switchViews(0);
                    }
                });

        switchViews(1);
    }

    /**
     * Category list; unlike the sort and ranking lists, the business-model filter is passed on but
     * not kept in mBusinessModels.
     */
    public void CreateCategoryList(long categoryId, String sort, List<ComicInfo.BusinessModel> businessModels) {
        Logger2.i("+ CreateCategoryList categoryId:" + categoryId + " sortType:" + sort);

        if (mAdContainer != null) {
            mAdContainer.setVisibility(View.GONE);
        }

        if (mPointContainer != null) {
            mPointContainer.setVisibility(View.GONE);
        }

        mCategoryId = categoryId;
        mGenreId = -1;

        mSortType = sort;

        ChangeCategory(mCategoryId, mGenreId, businessModels,
                new OnReadyCallback() {
                    @Override
                    public void onReady() {
                        showCategoryListFragment();

                        switchViews(0);
                    }
                });

        switchViews(1);
    }

    /**
     * Genre list; the category is cleared, so ChangeCategory takes the genre branch with no
     * banners.
     */
    public void CreateGeeneList(long genreId, String sort, List<ComicInfo.BusinessModel> businessModels) {
        Logger2.i("+ CreateGeeneList genreId:" + genreId + " sortType:" + sort);

        if (mAdContainer != null) {
            mAdContainer.setVisibility(View.GONE);
        }

        if (mPointContainer != null) {
            mPointContainer.setVisibility(View.GONE);
        }

        mCategoryId = -1;
        mGenreId = genreId;

        mSortType = sort;

        ChangeCategory(mCategoryId, mGenreId, businessModels,
                new OnReadyCallback() {
                    @Override
                    public void onReady() {
                        showCategoryListFragment();

                        switchViews(0);
                    }
                });

        switchViews(1);
    }

    /**
     * Ranking list: ranking mode skips the category banner request, so only the list request
     * releases the latch.
     */
    public void CreatRankingList(long categoryId, String sort, List<ComicInfo.BusinessModel> businessModels) {
        Logger2.i("+ CreatRankingList categoryId:" + categoryId + " sortType:" + sort);

        if (mAdContainer != null) {
            mAdContainer.setVisibility(View.GONE);
        }

        if (mPointContainer != null) {
            mPointContainer.setVisibility(View.GONE);
        }

        mCategoryId = categoryId;
        mGenreId = -1;

        mSortType = sort;

        mBusinessModels = businessModels;

        ChangeCategory(mCategoryId, mGenreId, true, mBusinessModels,
                new OnReadyCallback() {
                    @Override
                    public void onReady() {
                        showCategoryListFragment();

                        switchViews(0);
                    }
                });

        switchViews(1);
    }

    /**
     * Builds the list fragment from the fields that ChangeCategory updated last, so its arguments
     * match the latest request.
     */
    protected final void showCategoryListFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        final Bundle bundle = new Bundle();
        bundle.putLong("category_id", mCategoryId);
        bundle.putLong("genre_id", mGenreId);
        bundle.putString("sort", mSortType);

        mCurrentFragment = Fragment.instantiate(this, CategoryListFragment.class.getName(), bundle);

        ft.addToBackStack(null);
        ft.add(R.id.container_sub, mCurrentFragment, null);
        ft.commit();
    }

    public interface OnReadyCallback {
        void onReady();
    }

    /**
     * Only the sort and the two ids are passed on; ranking mode is off and no business-model
     * filter is used.
     */
    public void ChangeCategory(String sort, long category_id, long genre_id,
                               boolean isRanking,
                               List<ComicInfo.BusinessModel> businessModels,
                               OnReadyCallback onReadyCallback
    ) {
        mSortType = sort;

        ChangeCategory(category_id, genre_id, false, null, onReadyCallback);
    }

    public void ChangeCategory(long category_id, long genre_id,
                               OnReadyCallback onReadyCallback
    ) {
        ChangeCategory(category_id, genre_id, false, null, onReadyCallback);
    }

    public void ChangeCategory(long category_id, long genre_id,
                               List<ComicInfo.BusinessModel> businessModels,
                               OnReadyCallback onReadyCallback
    ) {
        ChangeCategory(category_id, genre_id, false, businessModels, onReadyCallback);
    }

    // 取得完了後の画面生成のためにコールバック作成
    public void ChangeCategory(long category_id, long genre_id,
                               boolean isRanking,
                               List<ComicInfo.BusinessModel> businessModels,
                               final OnReadyCallback onReadyCallback
    ) {
        ExecutorService background = Executors.newSingleThreadExecutor();
        final CountDownLatch latch = new CountDownLatch(2);
        background.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            latch.await();
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A commit after the state has been saved throws
                                        // IllegalStateException; it is logged, so the background
                                        // thread does not crash the app.
                                        onReadyCallback.onReady();
                                    } catch (IllegalStateException e) {
                                        Logger2.logException(e);
                                    }
                                }
                            });

                        } catch (InterruptedException e) {
                            Logger2.w(e.toString());
                        }
                    }
                });
        final Callback<Comics> callback = new Callback<Comics>() {
            @Override
            public void onSuccess(Comics response) {
                Logger2.d("#MainActivity onComplete comics:" + response + " " + response.comicMasters.size());

                CategoryListFragment.comics = response.comicMasters;
                CategoryListFragment.comicsLinks = response.comicsLinks;

                latch.countDown();
            }

            @Override
            public void onError(Throwable error) {
                Logger2.d("#MainActivity search onError:" + error);
                latch.countDown();
            }
        };

        CategoryListFragment.rankingMode = isRanking;

        if (category_id != -1) {
            mComicClient.fetchComicsByFilter(this, category_id, genre_id, mSortType, businessModels, callback);
            if (!isRanking) {
                mComicClient.fetchComicsByAuthor(this, category_id, new Callback<Comics>() {
                    @Override
                    public void onSuccess(Comics comics) {
                        Logger2.d("#categoryBanner onComplete comics:" + comics);
                        CategoryListFragment.banners = comics.bannerList;
                        latch.countDown();
                    }

                    @Override
                    public void onError(Throwable error) {
                        Logger2.d("#MainActivity categoryBanner onError:" + error);
                        latch.countDown();
                    }
                });
            } else {
                latch.countDown();
            }
        } else if (genre_id != -1) {
            mComicClient.fetchComicsByFilter(this, category_id, genre_id, mSortType, businessModels, callback);
            CategoryListFragment.banners = null;
            latch.countDown();
        } else if (category_id == -1 && genre_id == -1) {
            mComicClient.fetchComicsByBusinessModel(this, mSortType, businessModels, callback);
            CategoryListFragment.banners = null;
            latch.countDown();
        }

        // Stored last, so showCategoryListFragment and later sorts use the ids of this request.
        mCategoryId = category_id;
        mGenreId = genre_id;
    }

    /**
     * Ranking sort; reuses the business-model filter kept by an earlier list request.
     */
    public void RankingChangeSort(String sort, long category_id, long genre_id,
                                  boolean isRanking,
                                  OnReadyCallback onReadyCallback) {

        mSortType = sort;
        ChangeCategory(category_id, genre_id, isRanking, mBusinessModels, onReadyCallback);
    }

    public void RankingChangeSort(long category_id, long genre_id,
                                  boolean isRanking,
                                  OnReadyCallback onReadyCallback) {
        ChangeCategory(category_id, genre_id, isRanking, mBusinessModels, onReadyCallback);
    }

    /**
     * Sorting an open category list again reuses its stored category, genre and business-model
     * filter.
     */
    public void CategoryChangeSort(String sort, Callback<Comics> callback) {
        CategoryChangeSort(sort, mBusinessModels, callback);
    }

    public void CategoryChangeSort(String sort, List<ComicInfo.BusinessModel> businessModels, Callback<Comics> callback) {
        mComicClient.fetchComicsByFilter(this, mCategoryId, mGenreId, sort, businessModels, callback);
    }

    /**
     * Passes a next-page URL; the caller's callback receives the comics.
     */
    public void CategoryMoreLoad(String url, Callback<Comics> callback) {
        mComicClient.fetchComicsByKeyword(this, url, callback);
    }

    /**
     * Fetches the comics tied to this store user through the injected client.
     */
    public void getPurchasedComic(StoreUser user, Callback<Comics> callback) {
        mComicClient.fetchComicsByFilterParams(this, user, callback);
    }

    /**
     * Logs a search event, clears the search cache and starts the request. Once the single latch
     * is released by success or error, it adds a new search fragment on the back stack. On error
     * the fragment keeps its default results.
     */
    public void CreateSearchList(String query) {
        Logger2.i("+ CreateSearchList search:" + query);

        if (mSearchAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("search_term", query);
            mSearchAnalytics.logEvent("search", bundle);
        }

        if (mAdContainer != null) {
            mAdContainer.setVisibility(View.GONE);
        }

        if (mPointContainer != null) {
            mPointContainer.setVisibility(View.GONE);
        }

        ExecutorService background =
                Executors.newSingleThreadExecutor();
        final CountDownLatch latch =
                new CountDownLatch(1);
        final SearchListFragment fragment =
                new SearchListFragment();
        fragment.query = query;
        background.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            latch.await();
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    switchViews(0);

                                    try {
                                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                        ft.addToBackStack(null);
                                        ft.add(R.id.container_sub, fragment, null);
                                        ft.commit();
                                    } catch (IllegalStateException e) {
                                        Logger2.logException(e);
                                        // If the transaction cannot be committed, the error is
                                        // logged and the activity closes.
                                        finish();
                                    }
                                }
                            });

                        } catch (InterruptedException e) {
                            Logger2.w(e.toString());
                        }
                    }
                });

        final Callback<Comics> callback = new Callback<Comics>() {
            @Override
            public void onSuccess(Comics response) {
                Logger2.d("#SearchComicData search onComplete comics:" + response + " " + response.comicMasters.size());

                fragment.searchResults = response.comicMasters;
                fragment.showNotFound = response.notFound;

                Logger2.d("#SearchComicData search onComplete fragment.mSearchComics:" + fragment.searchResults.size());

                latch.countDown();
            }

            @Override
            public void onError(Throwable error) {
                Logger2.d("#SearchComicData search onError:" + error);
                latch.countDown();
            }
        };

        ComicClient comicClient = mComicClient;
        new SearchCache(this).clear();
        comicClient.fetchComicsByCategory(this, query,
                callback);

        switchViews(1);
    }

    /**
     * Searches again inside an open search fragment. On success it fills the fragment's results
     * and not-found flag, and after the latch rebinds its grids on the main thread instead of
     * adding a new fragment.
     */
    public void SearchUpdate(SearchListFragment fragment, String query) {
        Logger2.i("+ CreateSearchList search:" + query);

        if (mSearchAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("search_term", query);
            mSearchAnalytics.logEvent("search", bundle);
        }

        if (mAdContainer != null) {
            mAdContainer.setVisibility(View.GONE);
        }

        if (mPointContainer != null) {
            mPointContainer.setVisibility(View.GONE);
        }

        final SearchListFragment finalFragment = fragment;
        finalFragment.query = query;

        ExecutorService background =
                Executors.newSingleThreadExecutor();
        final CountDownLatch latch =
                new CountDownLatch(1);

        background.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            latch.await();
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    switchViews(0);

                                    try {
                                        final SearchListFragment showFragment = finalFragment;

                                        // An empty result list gets one null entry before binding.
                                        if (showFragment.searchResults.isEmpty()) {
                                            showFragment.searchResults.add(null);
                                        }

                                        if (!showFragment.showNotFound) {
                                            showFragment.resultGrid.setVisibility(View.VISIBLE);
                                            showFragment.notFoundView.setVisibility(View.GONE);

                                            final List<ListableItem> searchItems =
                                                    new ArrayList<ListableItem>();
                                            for (Comic comic : showFragment.searchResults) {
                                                searchItems.add(comic);
                                            }

                                            // The first search creates the adapter and its click
                                            // listener. Later searches swap the items and post a
                                            // notify, so only one click listener is ever attached.
                                            if (showFragment.resultGrid.getAdapter() == null) {
                                                Logger2.d("mListView.getAdapter() == null");

                                                showFragment.adapterData = new ComicAdapterWrapper.ListableItemArrayAdapter(showFragment.getActivity(), searchItems);
                                                showFragment.adapter = new ComicAdapterWrapper(showFragment.getContext(), showFragment.adapterData);

                                                if (showFragment.resultGrid != null) {
                                                    Logger2.d("# SearchListFragment onCreateView mAdapter:" + showFragment.adapter);

                                                    showFragment.resultGrid.setAdapter(showFragment.adapter);

                                                    showFragment.resultGrid.addOnItemTouchListener(new RecyclerItemClickListener(showFragment.getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                                                        @Override
                                                        public void onItemClick(int position) {
                                                            ListableItem item = showFragment.adapterData.items.get(position);
                                                            if (item instanceof Comic) {
                                                                CreateVolumeList(((Comic) item).mComicMasterId);
                                                            }
                                                        }
                                                    }));

                                                    showFragment.adapter.notifyDataSetChanged();
                                                }
                                            } else {
                                                Logger2.d("mListView.getAdapter() != null");
                                                showFragment.adapterData.items = searchItems;
                                                new Handler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showFragment.adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        } else {

                                            showFragment.resultGrid.setVisibility(View.GONE);
                                            showFragment.notFoundView.setVisibility(View.VISIBLE);

                                            // Builds the not-found line with the query in bold
                                            // inside 「」. For example, query "abc" gives 「abc」
                                            // followed by the not-found text. An empty query gives
                                            // 「」 with no span.
                                            SpannableStringBuilder builder = new SpannableStringBuilder();
                                            builder.append("「");
                                            if (!showFragment.query.equals("")) {
                                                int start = builder.length();
                                                builder.append(showFragment.query);
                                                builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                            builder.append("」" + showFragment.getString(R.string.search_not_found));

                                            ((TextView) showFragment.notFoundView.findViewById(R.id.search_not_found_text)).setText(builder);

                                            final List<ListableItem> notFoundSearchResults =
                                                    new ArrayList<ListableItem>();

                                            int count = 0;
                                            for (Comic comic : showFragment.searchResults) {
                                                // 件数制限
                                                if (count >= 9) {
                                                    // At most nine suggestions appear under the
                                                    // not-found message.
                                                    break;
                                                }
                                                notFoundSearchResults.add(comic);
                                                count++;
                                            }

                                            if (showFragment.notFoundGrid.getAdapter() == null) {
                                                showFragment.notFoundAdapterData = new ComicAdapterWrapper.ListableItemArrayAdapter(showFragment.getActivity(), notFoundSearchResults);
                                                showFragment.notFoundAdapter = new ComicAdapterWrapper(showFragment.getContext(), showFragment.notFoundAdapterData);

                                                showFragment.notFoundGrid.setAdapter(showFragment.notFoundAdapter);

                                                showFragment.notFoundGrid.addOnItemTouchListener(new RecyclerItemClickListener(showFragment.getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                                                    @Override
                                                    public void onItemClick(int position) {
                                                        ListableItem item = showFragment.notFoundAdapterData.items.get(position);
                                                        if (item instanceof Comic) {
                                                            CreateVolumeList(((Comic) item).mComicMasterId);
                                                        }
                                                    }
                                                }));
                                            } else {
                                                showFragment.notFoundAdapterData.items = notFoundSearchResults;
                                                new Handler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showFragment.notFoundAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        }
                                    } catch (IllegalStateException e) {
                                        Logger2.logException(e);
                                        finish();
                                    }
                                }
                            });

                        } catch (InterruptedException e) {
                            Logger2.w(e.toString());
                        }
                    }
                });

        final Callback<Comics> callback = new Callback<Comics>() {
            @Override
            public void onSuccess(Comics response) {
                Logger2.d("#SearchComicData search onComplete comics:" + response + " " + response.comicMasters.size());

                finalFragment.searchResults = response.comicMasters;
                finalFragment.showNotFound = response.notFound;

                latch.countDown();
            }

            @Override
            public void onError(Throwable error) {
                Logger2.d("#SearchComicData search onError:" + error);
                latch.countDown();
            }
        };

        ComicClient comicClient = mComicClient;
        new SearchCache(this).clear();
        comicClient.fetchComicsByCategory(this, query,
                callback);

        switchViews(1);
    }

    /**
     * Shares via ACTION_SEND. The text is the comic name, the tweet message, the tag, and then the
     * special tweet link if one is set, or else the share base URL joined with the comic's mName.
     * The subject is the comic name.
     */
    public void ShareApps(ComicInfo comicInfo) {
        mSharedComic = null;
        String text = "";
        String title = comicInfo.mComicName;
        if (AdInfoDatabase.with(this).GetTweetSpecialLink() != null && !AdInfoDatabase.with(this).GetTweetSpecialLink().equals("")) {
            text = comicInfo.mComicName + AdInfoDatabase.with(this).GetTweetMessage() + " " + AdInfoDatabase.with(this).GetTweetTag() + " " + AdInfoDatabase.with(this).GetTweetSpecialLink();
        } else {
            String shareUrl = this.getString(R.string.share_link_url) + comicInfo.mName;
            text = comicInfo.mComicName + AdInfoDatabase.with(this).GetTweetMessage() + " " + AdInfoDatabase.with(this).GetTweetTag() + " " + shareUrl;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        Logger2.d(" shareApps title:" + title + " text:" + text);
        startActivity(intent);
    }

    /**
     * Starts MainActivity from another activity with a plain intent.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Finds the first page whose title equals the id and returns its index, or 0 when no adapter
     * or title matches. For example, if page 3 is titled "point", "point" gives 3.
     */
    private int getPagerNum(String id) {

        Logger2.i("+ getPagerNum(" + id + ")");
        if (mPagerAdapter == null) {
            return 0;
        }

        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            if (id.equals(mPagerAdapter.getPageTitle(i).toString())) {
                return i;
            }
        }
        return 0;
    }

}
