/*
 * Runs the screen shown after a volume's last page. It fills the view with next-volume controls,
 * two recommendation lists, sharing controls, a tweet box and ad slots, and sends the next button
 * through download, wait-read, purchase, rental and anticipate flows. onAttach resolves the volume
 * and comic from the arguments and prepares the rectangle banner. onCreateView builds the layout,
 * the ad waterfalls and the reward callback, and refreshes the static purchase lists.
 * onViewCreated fills the recommendation lists. setUserVisibleHint does the per-visit work:
 * overlay or interstitial ad, the one-time tracker event and the reading preferences. Each
 * lifecycle callback from onStart to onDestroy forwards to the ad adapters it holds.
 */
package jp.co.gartavia.comic.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.activities.LastPageAdOverlayActivity;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.PageViewerActivity;
import jp.co.gartavia.comic.activities.PurchaseStoreItemActivity;
import jp.co.gartavia.comic.activities.VolumeDownloadOverlayActivity;
import jp.co.gartavia.comic.activities.VolumeListActivity;
import jp.co.gartavia.comic.ad.AdManager2;
import jp.co.gartavia.comic.adapter.ComicListAdapter;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.content.SiteUrlBuilder;
import jp.co.gartavia.comic.fragments.amazongiftcode.AnticipateDialog;
import jp.co.gartavia.comic.fragments.amazongiftcode.GoBrowserDialogFragment;
import jp.co.gartavia.comic.fragments.amazongiftcode.StorePurchaseDialogFragment;
import jp.co.gartavia.comic.fragments.amazongiftcode.WaitReadDialog;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.UserAccount;
import jp.co.gartavia.comic.model.client.AdTracker;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.client.CampaignClient;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.client.ApiComicClient;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicAdInfo;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.Comics;
import jp.co.gartavia.comic.model.dto.ListableItem;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.gartavia.comic.model.dto.WaitComic;

import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.AdAdapter2;
import jp.co.raltato.comic.ad.adapter.InterstitialAdapter;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.AppInfo;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.RecyclerItemClickListener;
import jp.co.raltato.comic.util.ScreenUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  最終ページ
 */
public class LastPageFragment extends Fragment
        implements View.OnClickListener, RecyclerItemClickListener.ItemClickCallback {

    /**
     * Views that get this fragment as their click listener. onCreateView skips any id the inflated
     * layout lacks, and onClick dispatches on these same ids.
     */
    public static int[] clickableIds = new int[] {
            R.id.main_layout,
            R.id.btn_list,
            R.id.btn_next,
            R.id.btn_top,
            R.id.btn_sns_twitter,
            R.id.btn_sns_facebook,
            R.id.btn_sns_line,
            R.id.btn_sns_basic,
            R.id.btn_browser
    };

    /**
     * Static, so it spans every instance. Only the first visible last page sends the
     * AdTracker.lastPage event, until resetLastPageLog sets the flag back to true.
     */
    private static boolean firstLastPageLog = true;
    private static boolean sessionFlag = false;
    /**
     * Public static purchase lists, refreshed at the end of each onCreateView from
     * ComicContentManager. The next-button handler scans them for an entry whose comic_id equals
     * the next volume's mComicId. Because they are static, the values from the most recently
     * created view win for all instances.
     */
    public static JSONArray storePurchasedList = null;
    public static JSONArray rentalPurchasedList = null;
    public static JSONArray partPurchasedList = null;
    /**
     * Wait-read state read by the WAIT_FREE branch of onClick. onCreateView loads it from
     * ComicContentManager, and the server callbacks replace it; those callbacks also copy it to
     * VolumeListFragment.waitComic.
     */
    public static WaitComic waitComic = null;
    public static boolean rewardPending = false;

    /** 画面初期化済みフラグ */
    private boolean screenInitialized;

    /** 一緒に読もうコミックリスト */
    private List<ListableItem> comicList;

    /** GridViewのアダプタ */
    private RecyclerView.Adapter gridAdapter;

    /** グリッド用レイアウトマネージャ */
    private RecyclerView.LayoutManager staggeredLayoutManager;

    /** RecyclerView */
    private RecyclerView recyclerView;
    /**
     * Horizontal lists that createScreen2 fills from VolumeListFragment's static similarComics and
     * newComics.
     */
    private RecyclerView togetherComicsView;
    private RecyclerView newComicsView;

    /** 表列数 */
    private int columnCount;

    /** メイン画面全体を覆うレイアウト */
    private View mainLayout = null;

    private boolean pendingFlag = false;

    /**
     * Kept as a field because onClose2 re-registers this same object with MainActivity, and the
     * wait-read dialog's reward listener passes it to showRewardMovie.
     */
    private MainActivity.RewardLoadCallback rewardCallback = null;

    /** 作品ID */
    long comicId;

    /** 巻ID */
    private long volumeId;

    /** 次巻ID */
    private long nextVolumeId;

    /** 次巻 */
    private VolumeInfo nextVolume;

    /** 次作品 */
    private ComicInfo nextComic;

    /** 作品名 */
    private String comicName = "";

    /** 巻名 */
    private String volumeName = "";

    /** 巻説明文 */
    private String volumeDescription = "";

    /** コピーライト */
    private String copyright = "";

    private ImageView rewardButton;

    /** 現在開いている作品 */
    private ComicInfo currentComic;

    /** 現在開いている巻 */
    private VolumeInfo currentVolume;

    /** 広告プロバイダ */
    private AdAdapterFactory adProvider;
    /**
     * Set only for interstitial entries whose network is not AdTypes.AdNetwork.AMOAD.
     * setUserVisibleHint shows it when no overlay ad is pending.
     */
    private InterstitialAdapter interstitialAd;

    /** 広告アダプタ */
    private AdAdapter2 rectangleBanner;
    private AdAdapter nativeAd;
    /**
     * Adapters created in createBanner's default branch. Each lifecycle callback forwards to every
     * entry, and onDestroy clears the list after destroying them.
     */
    private List<AdAdapter> nativeAdList = new ArrayList<AdAdapter>();
    private String spotIdCache = null;

    /** ツイート本文入力欄 */
    private EditText tweetTextBox = null;

    /**
     * Set by LastPageFragment$$InjectAdapter when onAttach calls inject on the application's
     * object graph.
     */
    @Inject
    ComicClient comicClient;

    @Inject
    CampaignClient campaignClient;

    /** アプリケーション設定 */
    private BillingSettings comicApplication;

    /** 広告除外 */
    private boolean adFree = false;

    /**
     * Passed to the Facebook share call and given every result in onActivityResult, so share
     * results reach the SDK.
     */
    private CallbackManager callbackManager;
    /**
     * Held as fields so the dialogs' own button listeners and request callbacks can dismiss them.
     */
    private DialogFragment storePurchaseDialog;
    private DialogFragment waitReadDialog;

    /**
     * Set in onAttach(Context). showPointShortageDialog checks it for null before logging.
     */
    FirebaseAnalytics analytics;

    /**
     * 最終ページ表示ログの送信フラグを初期化します。
     */
    public static void resetLastPageLog() {
        // Re-arms the one-time last-page event and clears sessionFlag along with it.
        firstLastPageLog = true;
        sessionFlag = false;
    }

    /**
     * onAttach(Context)
     *
     * @param context context
     */
    @Override
    public void onAttach(Context context) {
        // In AndroidX, super.onAttach(Context) calls the onAttach(Activity) overload below when
        // the host is an activity. So injection, argument loading and banner setup all finish
        // before analytics is assigned here.
        super.onAttach(context);
        analytics = FirebaseAnalytics.getInstance(getActivity());
    }

    /**
     * このフラグメントが開始されたときにコールされます。
     *
     * @param activity 呼び出し元アクティビティ
     */
    @Override
    public void onAttach(Activity activity) {
        Logger2.v("+ onAttach(Activity)");
        super.onAttach(activity);

        // Must come first: the generated adapter sets comicClient and campaignClient, which
        // onCreateView uses later.
        ComicApplication.getObjectGraph().inject(this);
        // The Application object is cast to both BillingSettings and AdAdapterFactory, so the
        // application class must implement both or a ClassCastException follows. comicApplication
        // must be set before loadArguments, which reads isFreeReadEnabled.
        comicApplication = (BillingSettings) activity.getApplication();
        adProvider = (AdAdapterFactory) activity.getApplication();

        callbackManager = CallbackManager.Factory.create();

        // 巻ID
        loadArguments();

        // 広告除外設定
        adFree = AdManager2.isVolumeAdNoneBilling(activity, volumeId);

        // 広告
        String nativeSpotId = AdRepository.getInstance(activity).getSpotId(AdKind.RECTANGLE);
        Logger2.i("  nativeSpotId:" + nativeSpotId);

        // Free-read builds ask for the rectangle config through the overload that takes the extra
        // argument 9; other builds use the single-argument overload.
        if (comicApplication.isFreeReadEnabled()) {
            rectangleBanner = adProvider.getKindConfig(AdKind.RECTANGLE, 9);
        } else {
            rectangleBanner = adProvider.getKindConfig(AdKind.RECTANGLE);
        }

        // The banner is disabled before init runs with the spot id. onCreate and the later
        // lifecycle callbacks forward to this same object.
        rectangleBanner.setEnabled(false);

        new UserAccount.LocalUserStorage(activity).getUser();

        rectangleBanner.init(activity, nativeSpotId);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.v("+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
        // Inflated with a null parent, so the root's XML layout parameters are not applied; the
        // InflateParams lint warning is suppressed for that reason.
        View view = inflater.inflate(R.layout.fragment_last_page, null);
        // mainLayout takes focus when the background is tapped in onClick.
        mainLayout = view.findViewById(R.id.main_layout);

        TextView versionText = (TextView) view.findViewById(R.id.version_text);
        versionText.setText("ver." + AppInfo.getVersionName(getActivity()));

        // カラム数
        columnCount = ScreenUtil.columnCount(getActivity());
        Logger2.v("  mColumnNum" + columnCount);
        // Reset before the createBanner calls below. Any of them sets it again when its chosen
        // entry is a rectangle top or foot kind, or an interstitial on the AMOAD network;
        // setUserVisibleHint reads it.
        overlayAdPending = false;

        // 最終ページ表示時の広告
        ViewGroup overlayAdContainer = (ViewGroup) view;
        // Each ad position gets its list from AdInfoDatabase. createBanner removes each entry it
        // tries, so the list must be mutable and the waterfall uses it up.
        List<ComicAdInfo> tempAdList1 = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.LAST_PAGE_RESUME);
        if (tempAdList1 != null && tempAdList1.size() > 0) {
            createBanner(overlayAdContainer, tempAdList1, true);
        }

        // togetherComicRecyclerView:一緒に読もう
        togetherComicsView = (RecyclerView) view.findViewById(R.id.grid_together_comics);
        // Both recommendation lists scroll horizontally and are made non-focusable, so the lists
        // themselves do not take focus.
        togetherComicsView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        togetherComicsView.setFocusable(false);

        // newComicRecylerView:新作と人気作品
        newComicsView = (RecyclerView) view.findViewById(R.id.grid_new_comics);
        newComicsView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        newComicsView.setFocusable(false);

        Logger2.v("  mRecyclerView" + recyclerView);

        // Staggered Grid Layout Manager
        staggeredLayoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);

        // The together section and the new-comics section each fetch the LAST_PAGE_SECTION list
        // separately, and each runs its own waterfall on the list it gets.
        List<ComicAdInfo> tempAdList3 = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.LAST_PAGE_SECTION);
        if (tempAdList3 != null && tempAdList3.size() > 0) {
            ViewGroup nativeAreaOne = (ViewGroup) view.findViewById(R.id.together_native_area);
            createBanner(nativeAreaOne, tempAdList3, true);
        }

        List<ComicAdInfo> tempAdList4 = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.LAST_PAGE_SECTION);
        if (tempAdList4 != null && tempAdList4.size() > 0) {
            ViewGroup nativeAreaTwo = (ViewGroup) view.findViewById(R.id.new_native_area);
            createBanner(nativeAreaTwo, tempAdList4, true);
        }

        // nativeスポット
        String nativeSpot = AdRepository.getInstance(getActivity()).getSpotId(AdKind.RECTANGLE);
        if (TextUtils.isEmpty(nativeSpot)) {
            nativeSpot = AdRepository.getInstance(getActivity()).getSpotId(AdKind.RECTANGLE);
        }
        Logger2.v("  last page spotId:" + nativeSpot);
        // バナー広告
        if (AdKind.needsLoad(getActivity(), nativeSpot)) {
            // Only reached when AdKind.needsLoad accepts the spot id. Ad-free volumes hide the
            // whole ad container; other volumes fill container_ad from the LAST_PAGE_BUTTON list,
            // if the layout has that view.
            ViewGroup adContainer = (ViewGroup) view.findViewById(R.id.container_ad_container);
            ViewGroup nativePage = (ViewGroup) view.findViewById(R.id.container_ad);
            if (adFree) {
                adContainer.setVisibility(View.GONE);
            } else if (nativePage!= null) {
                List<ComicAdInfo> tempAdList2 = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.LAST_PAGE_BUTTON);

                if (tempAdList2 != null && tempAdList2.size() > 0) {
                    createBanner(nativePage, tempAdList2, true);
                }
            }
        }

        // 巻ID
        loadArguments();

        // Loaded again here, after loadArguments has refreshed volumeId. The volume record must
        // exist, because its mComicMasterId is read at once to load currentComic.
        currentVolume = VolumeInfo.loadVolumeRealmByComicId(getActivity(), volumeId);
        Logger2.i("  mCurrentVolume mVolumeId:" + volumeId);
        Logger2.i("  mCurrentVolume mCurrentVolume:" + currentVolume);
        Logger2.i("  mCurrentVolume mComicMasterId:" + currentVolume.mComicMasterId);
        currentComic = ComicInfo.loadComicRealmByComicMasterId(getActivity(), currentVolume.mComicMasterId);

        // ボタンの動作
        for (int i : clickableIds) {
            View v = view.findViewById(i);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }

        // 次巻ID
        nextVolumeId = ComicContentManager.getNextVolumeId(getActivity(), volumeId);
        // initNextVolumeButton2 treats a nextVolumeId of -1 as no next volume and relabels the
        // button to go back to the top.
        initNextVolumeButton2(view);

        // 動画リワード広告設定
        if (view != null) {
            // The reward button is found by its view tag rather than by id. Ad-free volumes hide
            // it.
            rewardButton = (ImageView) view.findViewWithTag("reward");
            if (rewardButton != null) {
                // リワードボタン押下時処理
                if (adFree) {
                    rewardButton.setVisibility(View.GONE);
                } else {
                    rewardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getActivity() == null) {
                                return;
                            }
                        }
                    });
                }
            }
        }

        // 一緒に読もうの初期化
        if (screenInitialized) {
            // A recreated view of the same fragment instance comes here, because screenInitialized
            // lives on the fragment rather than the view. The list is shown again only if
            // comicList is set.
            if (comicList != null) {
                switchViews5(view, 0);
            }
        } else {
            // First creation: mode 2 is applied first. Under free read, the fetch then picks mode
            // 0 on success or 2 on error; switchViews5 only acts on mode 0.
            screenInitialized = true;
            switchViews5(view, 2);

            FragmentActivity activity = getActivity();
            // The fetch only starts while the activity exists and is not finishing.
            if (activity != null && !activity.isFinishing()) {
                // comicId was set by loadArguments. A missing comic, or a comic with a null
                // category, skips the fetch entirely.
                ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(getActivity(), comicId);
                if (comicInfo != null) {
                    if (comicInfo.mCategoryMasterId == null) {
                        Logger2.e("  comicCategoryMasterId is null");
                    } else {
                        // Without free read no fetch is made, and only modes 2 and 1 are applied.
                        if (comicApplication.isFreeReadEnabled()) {
                            comicClient.fetchFreeComics(getActivity(), new Callback<Comics>() {
                                @Override
                                public void onSuccess(Comics data) {
                                    Logger2.v("  comics:" + data);
                                    // The fetched data is only logged. Mode 0 shows the together
                                    // container and rebuilds the lists from VolumeListFragment's
                                    // static lists through createScreen2.
                                    switchViews5(view, 0);
                                }

                                @Override
                                public void onError(Throwable t) {
                                    Logger2.logException(t);
                                    switchViews5(view, 2);
                                }
                            }, true);
                        } else {
                            switchViews5(view, 2);
                        }
                        // Called straight after fetchFreeComics returns, whichever mode the
                        // callback later picks.
                        switchViews5(view, 1);
                    }
                }
            }
        }

        String nativeSpotId3 = AdRepository.getInstance(getActivity()).getSpotId(AdKind.RECTANGLE);
        Logger2.i("  nativeSpotId:" + nativeSpotId3);

        // タイトル
        TextView txtTitle = (TextView) view.findViewById(R.id.text_title);
        txtTitle.setText(comicName);

        TextView txtDesc = (TextView) view.findViewById(R.id.text_dec);
        txtDesc.setText(copyright);

        // tweetタイトル
        TextView txtTweetTitle = (TextView) view.findViewById(R.id.tweet_title);
        // A null or empty tweet title keeps whatever text the layout defines.
        if (AdInfoDatabase.with(getContext()).GetTweetTitle() != null && !AdInfoDatabase.with(getContext()).GetTweetTitle().equals("")) {
            txtTweetTitle.setText(AdInfoDatabase.with(getContext()).GetTweetTitle());
        }

        // tweetバナー
        ImageView tweetImage = (ImageView) view.findViewById(R.id.tweet_image);
        if (AdInfoDatabase.with(getContext()).GetTweetBannerUrl() != null && !AdInfoDatabase.with(getContext()).GetTweetBannerUrl().equals("")) {
            // Picasso loads the banner image asynchronously and shows the fixed placeholder both
            // while loading and on failure.
            Picasso.with(getContext())
                    .load(AdInfoDatabase.with(getContext()).GetTweetBannerUrl())
                    .placeholder(R.drawable.thumb_null_320x150)
                    .error(R.drawable.thumb_null_320x150)
                    .into(tweetImage, null);
            tweetImage.setVisibility(View.VISIBLE);
        } else {
            tweetImage.setVisibility(View.GONE);
        }

        // ツイート本文（特別リンクがあれば付加）
        tweetTextBox = (EditText) view.findViewById(R.id.text_box);
        if (AdInfoDatabase.with(getContext()).GetTweetSpecialLink() != null && !AdInfoDatabase.with(getContext()).GetTweetSpecialLink().equals("")) {
            // The tweet text is comicName, the message, a space and the tag, plus a space and the
            // link when a special link is set. With name A, message B, tag C and link D it reads
            // "AB C D"; without the link it reads "AB C".
            tweetTextBox.setText(comicName + AdInfoDatabase.with(getContext()).GetTweetMessage() + " " + AdInfoDatabase.with(getContext()).GetTweetTag() + " " + AdInfoDatabase.with(getContext()).GetTweetSpecialLink());
        } else {
            tweetTextBox.setText(comicName + AdInfoDatabase.with(getContext()).GetTweetMessage() + " " + AdInfoDatabase.with(getContext()).GetTweetTag());
        }

        // Wait-free comics register a reward callback here. setUserVisibleHint builds and
        // registers an identical one each time the page becomes visible, overwriting this field.
        if (currentComic.mBusinessModel.getId() == ComicInfo.BusinessModel.WAIT_FREE.getId()) {
            // リワード通知リスナーを登録
            rewardCallback = new MainActivity.RewardLoadCallback() {
                @Override
                public void onLoaded() {

                }
                @Override
                public void onFailedToLoad() {

                }
                @Override
                public void onComplete() {
                }

                @Override
                public void onClose2() {
                    // When the reward ad closes, the completion flag is cleared and this callback
                    // is registered again before the wait state is refreshed.
                    MainActivity.mRewardComplete = false;

                    MainActivity.SetRewardLoadCallBack(rewardCallback, MainActivity.RewardType.REWARD_TYPE_CHARGE_STORE);

                    StoreUser storeUser = StoreUser.load(getActivity().getApplicationContext());

                    // With no stored store user there is nothing to query, so the wait state is
                    // dropped.
                    if (storeUser != null) {
                        ApiComicClient apiComicClient = new ApiComicClient();

                        Callback<WaitComic> waitComicCallback = new Callback<WaitComic>() {
                            @Override
                            public void onSuccess(WaitComic data) {
                                try {
                                    if (data != null) {
                                        Logger2.i("infoWait waitComic waitComicList:" + data.waitComicList.size());
                                    } else {
                                        Logger2.i("infoWait waitComic NULL");
                                    }
                                    // The assignment follows the log line inside the try, so an
                                    // exception there leaves waitComic unchanged. setPendingComic
                                    // runs after the try in either case.
                                    waitComic = data;
                                    VolumeListFragment.waitComic = data;

                                } catch (Throwable t) {
                                    Logger2.logException(t);
                                }

                                ComicContentManager.setPendingComic(waitComic);
                            }

                            @Override
                            public void onError(Throwable t) {
                                Logger2.v("infoWait onError:" + t);
                                waitComic = null;
                            }
                        };
                        // Queries the wait state for the current comicId. The result replaces the
                        // state that the next-volume flow reads.
                        apiComicClient.getWaitComicInfo(getActivity(), comicId, storeUser, waitComicCallback);
                    } else {
                        waitComic = null;
                    }
                }
            };
            // Registered under REWARD_TYPE_CHARGE_STORE, the same type onClose2 uses when it
            // re-registers.
            MainActivity.SetRewardLoadCallBack(rewardCallback, MainActivity.RewardType.REWARD_TYPE_CHARGE_STORE);
        }

        // Refreshed on every view creation. The WAIT_FREE and STORE branches of onClick read these
        // static copies and do not query again.
        storePurchasedList = ComicContentManager.getRecentVolumes();
        rentalPurchasedList = ComicContentManager.getDownloadedVolumes();
        partPurchasedList = ComicContentManager.getUnreadPages();
        // The content manager's pending comic overwrites whatever a server callback stored last.
        waitComic = ComicContentManager.getPendingComic();

        if (waitComic != null) {
            Logger2.i("infoWait waitComic waitComicList:" + waitComic.waitComicList.size());
        }

        return view;
    }

    /**
     * onViewCreated(View, Bundle)
     *
     * @param view view
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger2.d("+ onViewCreated(View, Bundle)");

        // Called here as well because getView() returns null while onCreateView is still running,
        // so a createScreen2 call made from inside onCreateView returns early.
        createScreen2();
    }

    private boolean userVisible = false;

    /**
     * Fills the two horizontal recommendation lists from VolumeListFragment's static similarComics
     * and newComics, each only when it is non-null. A tap on a comic records history, saves the
     * comic's id in preferences and closes the activity. Returns early while the fragment has no
     * view.
     */
    private void createScreen2() {
        Logger2.d("+ createScreen()");

        if (getView() == null) {
            Logger2.d("+ createScreen() getView() == null");
            return;
        }

        // getActivity() is used without a null check, so callers must invoke this while the
        // fragment is attached. runOnUiThread runs the work immediately when already on the UI
        // thread and posts it otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger2.d("+ createScreen() run");

                ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(getActivity(), comicId);
                Logger2.d("+ createScreen() mComicId:" + comicId  + " comicInfo:" + comicInfo);

                // Without VolumeListFragment's static list, this section gets no adapter and no
                // touch listener.
                if (VolumeListFragment.similarComics != null) {
                    Logger2.d("+ createScreen() VolumeListFragment.mSimilarComics != null size:" + VolumeListFragment.similarComics.size());
                    // Copying into a local list fixes the elements that the click handler indexes,
                    // even if the static list changes later.
                    final List<Comic> simricoList = new ArrayList<Comic>();
                    for (Comic value : VolumeListFragment.similarComics) {
                        simricoList.add(value);
                    }

                    // 一緒に読もう
                    ComicListAdapter comicListAdapter3 = new ComicListAdapter(getContext(), Comic.convertToListableItems(simricoList), R.layout.comic_grid_item);
                    togetherComicsView.setAdapter(comicListAdapter3);
                    togetherComicsView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                        @Override
                        public void onItemClick(final int position) {
                            Logger2.i("+ onItemClick(AdapterView<?>, View, " + position + ")");
                            // 履歴に追加
                            ListableItem item = (ListableItem) simricoList.get(position);

                            // Only items of type 3 are treated as Comic; taps on other types are
                            // ignored. Store, rental and store-both comics go to store history,
                            // others to comic history, and every one also goes to the combined
                            // history.
                            if (item.getType() == 3) {
                                Comic comic = (Comic) item;
                                // 判定
                                if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId() ||
                                        comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId() ||
                                        comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                                    // ストア履歴へ保存
                                    Comic.saveHistoryStoreComicRealm(getActivity(), comic);
                                } else {
                                    // コミック履歴へ保存
                                    Comic.saveHistoryComicRealm(getActivity(), comic);
                                }
                                // 全体の履歴へ保存
                                Comic.saveHistoryBothComicRealm(getActivity(), comic);

                                Preferences pref = new Preferences(getActivity());
                                // Saves the tapped comic's master id under
                                // pref_key_last_page_other before the activity finishes.
                                pref.putLong(R.string.pref_key_last_page_other, comic.mComicMasterId);

                                getActivity().finish();
                            }
                        }
                    }));
                }

                if (VolumeListFragment.newComics != null) {
                    Logger2.d("+ createScreen() VolumeListFragment.mNewComics != null size:" + VolumeListFragment.newComics.size());
                    final List<Comic> newRicoList = new ArrayList<Comic>();
                    for (Comic value : VolumeListFragment.newComics) {
                        newRicoList.add(value);
                    }
                    // Same flow as the together list: a tapped comic is saved to history, recorded
                    // in pref_key_last_page_other, and then the activity finishes.
                    ComicListAdapter comicListAdapter2 = new ComicListAdapter(getContext(), Comic.convertToListableItems(newRicoList), R.layout.comic_grid_item);
                    newComicsView.setAdapter(comicListAdapter2);
                    newComicsView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                        @Override
                        public void onItemClick(final int position) {
                            Logger2.i("+ onItemClick(AdapterView<?>, View, " + position + ")");

                            // 履歴に追加
                            ListableItem item = (ListableItem) newRicoList.get(position);

                            if (item.getType() == 3) {
                                Comic comic = (Comic) item;
                                // 判定
                                if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId() ||
                                        comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId() ||
                                        comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                                    // ストア履歴へ保存
                                    Comic.saveHistoryStoreComicRealm(getActivity(), comic);
                                } else {
                                    // コミック履歴へ保存
                                    Comic.saveHistoryComicRealm(getActivity(), comic);
                                }
                                // 全体の履歴へ保存
                                Comic.saveHistoryBothComicRealm(getActivity(), comic);

                                Preferences pref = new Preferences(getActivity());
                                pref.putLong(R.string.pref_key_last_page_other, comic.mComicMasterId);
                                getActivity().finish();
                            }
                        }
                    }));
                }
            }
        });
    }

    /** オーバーレイ広告の表示待ち **/
    private boolean overlayAdPending = false;

    /**
     * Runs a waterfall for one ad slot. GetLotteryKind picks an entry from adInfoList, by lottery
     * on the first call and with lottery false on retries. The entry is removed from the list, and
     * its kind decides how it is shown. Native and default kinds add a view to nativeArea and, if
     * loading fails, post a retry with the shorter list. When the list is empty or no entry is
     * returned, the area is hidden. For example, with entries A, B and C, if B is picked and
     * fails, the retry chooses from A and C; once the list is empty, the slot becomes GONE.
     */
    private void createBanner(final ViewGroup nativeArea, final List<ComicAdInfo> adInfoList, boolean lottery) {
        // A detached fragment does nothing here; this also ends a posted retry that runs after the
        // fragment has left its activity.
        if (getActivity() == null) {
            return;
        }

        ComicAdInfo tempInfo = null;

        if (adInfoList != null && adInfoList.size() > 0) {
            tempInfo = AdInfoDatabase.with(getContext()).GetLotteryKind(adInfoList, lottery);
        }

        if (tempInfo == null) {
            nativeArea.setVisibility(View.GONE);
            return;
        }

        Logger2.d("+ createBanner mAdnet:" + tempInfo.mAdnet + " spotId:" + tempInfo.mSpotId + " position:" + tempInfo.mPosition + " kind:" + tempInfo.mKind);

        // The chosen entry is removed from the caller's list just below. That removal bounds the
        // retry recursion: each failure shrinks the list by one until no entry comes back.
        final ComicAdInfo adInfo = tempInfo;

        // 重複しないように削除
        adInfoList.remove(tempInfo);

        switch (adInfo.mKind) {
            case NATIVE_BANNER:
            case NATIVE_MOVIE: {
                // Native kinds use the network's AdAdapter2 config, which is disabled before init.
                // The entry's options are applied before the view is created.
                AdAdapter2 nativeAd = adProvider.getNetworkSettings(adInfo.mAdnet);
                nativeAd.setEnabled(false);
                nativeAd.init(getActivity(), adInfo.mSpotId);
                nativeAd.setOptions(adInfo.mOption);
                View nativeAdView = nativeAd.createView(getActivity(), adInfo.mSpotId, new AdCallback() {
                    @Override
                    public void onAdLoadResult(boolean success) {
                        Logger2.d("createBanner onLoadFinish success:" + success);

                        // ロードに失敗したとき、次の広告のロードに進む
                        if (!success) {
                            // UI スレッドで実行
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The retry runs on the main looper, whichever thread reported
                                    // the failure. The failed view is cleared first, so only the
                                    // next attempt occupies the area.
                                    nativeArea.removeAllViews();
                                    createBanner(nativeArea, adInfoList, false);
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

                // Made non-focusable before it is added, like the recommendation lists.
                nativeAdView.setFocusable(false);
                nativeArea.addView(nativeAdView);
                break;
            }
            case RECTANGLE_TOP:
            case RECTANGLE_FOOT: {
                // Rectangle top and foot entries add no view here. They are handed to
                // LastPageAdOverlayActivity through its static fields and appear when
                // setUserVisibleHint starts that activity.
                overlayAdPending = true;

                LastPageAdOverlayActivity.adInfo = adInfo;
                // adCallback is set to null, so the overlay activity receives no callback object
                // from this fragment.
                LastPageAdOverlayActivity.adCallback = null;

                break;
            }
            case INTERSTISIAL: {
                // amoadだけラストページオーバーレイ広告として出す
                if (adInfo.mAdnet == AdTypes.AdNetwork.AMOAD) {
                    overlayAdPending = true;

                    LastPageAdOverlayActivity.adInfo = adInfo;
                    LastPageAdOverlayActivity.adCallback = null;
                    // This break leaves the switch, so the interstitial setup below is skipped for
                    // that network.
                    break;
                }

                interstitialAd = adProvider.getKindConfig(adInfo.mAdnet);
                interstitialAd.setupInterstitial(getActivity(), adInfo.mSpotId, true, null);
                break;
            }
            default: {
                // Any other kind gets a new adapter formatted for that kind. It is added to
                // nativeAdList only when a view was created, so lifecycle forwarding reaches only
                // adapters that are on screen.
                final AdAdapter nativeAd = adProvider.createAdapter(adInfo.mAdnet);
                nativeAd.setFormat(adInfo.mKind);
                View nativeAdView = nativeAd.createView(getActivity(), adInfo.mSpotId, new AdCallback() {
                    @Override
                    public void onAdLoadResult(boolean success) {
                        Logger2.d("createBanner onLoadFinish success:" + success);

                        // ロードに失敗したとき、次の広告のロードに進む
                        if (!success) {
                            // UI スレッドで実行
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    nativeArea.removeAllViews();
                                    createBanner(nativeArea, adInfoList, false);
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

                // ビューが作れなかったときは次の広告のロードに進む
                if (nativeAdView == null) {
                    // UI スレッドで実行
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            createBanner(nativeArea, adInfoList, false);
                        }
                    });
                    // Returns before addView and before nativeAdList.add, because there is no view
                    // to add. The posted retry tries the next entry without clearing the area.
                    return;
                }

                nativeAdView.setFocusable(false);
                nativeArea.addView(nativeAdView);

                nativeAdList.add(nativeAd);
                break;
            }
        }
    }

    /**
     * Sets up the next-volume button and the message box on the UI thread from comicId, volumeId
     * and nextVolumeId. With no next volume (-1), the button reads return-to-top and the box says
     * the comic is still posting or thanks the reader. An unreleased next volume also reads
     * return-to-top and shows its release date. Otherwise the button keeps the next-volume label.
     * When comicId or volumeId is -1, the box stays hidden and the button keeps its layout state.
     */
    private void initNextVolumeButton2(final View rootView) {
        Logger2.d("+ initNextVolumeButton(View)");

        if (rootView == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View container = rootView.findViewById(R.id.text_container);
                TextView text = (TextView) rootView.findViewById(R.id.text_container_mes);

                // Hidden first, so only the branches below that set a message make it visible
                // again. onActivityResult runs this method again after the anticipate dialog.
                container.setVisibility(View.GONE);

                View btnList = rootView.findViewById(R.id.btn_list);
                Button btnNext = (Button) rootView.findViewById(R.id.btn_next);

                Logger2.d("+ mComicId:" + comicId + " mVolumeId:" + volumeId +  " mNextVolumeId:" + nextVolumeId);

                if (comicId != -1 && volumeId != -1) {
                    if (nextVolumeId == -1) {
                        // This label matches onClick, which sends any click to MainActivity when
                        // nextVolumeId is -1.
                        btnNext.setText(getString(R.string.return_top));
                        container.setVisibility(View.VISIBLE);

                        // The message depends on mIsPosting: comics still posting show next_wait,
                        // finished ones show thanks_for_reading. A missing comic leaves the text
                        // unchanged.
                        ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(getActivity(), comicId);
                        if (comicInfo != null) {
                            // 連載中
                            if (comicInfo.mIsPosting) {
                                text.setText(R.string.next_wait);
                            } else {
                            text.setText(R.string.thanks_for_reading);
                            }
                        }
                        // Returns before any next volume is loaded, since there is none to load.
                        return;
                    }

                    nextVolume = VolumeInfo.loadVolumeRealmByComicId(getActivity(), nextVolumeId);
                    // The next volume record must exist. Its master id loads nextComic, whose name
                    // the purchase success toasts show.
                    nextComic = ComicInfo.loadComicRealmByComicMasterId(getActivity(), nextVolume.mComicMasterId);

                    btnNext.setVisibility(View.VISIBLE);

                    // Queried here only to choose the label. onClick queries the status again when
                    // the button is clicked.
                    VolumeInfo.ReleaseStatus status = nextVolume.getReleaseStatus(getActivity());
                    Logger2.d("+ initNextVolumeButton　status:" + status);

                    // Compound drawables and padding are cleared, and gravity is centred, so the
                    // text sits centred in the button.
                    btnNext.setCompoundDrawables(null, null, null, null);
                    btnNext.setGravity(Gravity.CENTER);

                    String resText = getString(R.string.next_volume);

                    // Only NOT_RELEASE changes the label; every other status keeps next_volume.
                    // The release date uses a fixed Japanese year-month-day pattern with the
                    // device's default locale and time zone.
                    if (status == VolumeInfo.ReleaseStatus.NOT_RELEASE) {
                        resText = getString(R.string.return_top);
                        container.setVisibility(View.VISIBLE);
                        // 次巻公開日
                        text.setText(getContext().getString(R.string.next_release_date,
                                new SimpleDateFormat("yyyy年 MM月 dd日").format(nextVolume.mReleaseDate)));
                    }

                    btnNext.setText(resText);
                    btnNext.setPadding(0, 0, 0, 0);
                }
            }
        });
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // 巻ID
            volumeId = args.getLong("volume_id", -1);

            // 作品ID
            comicId = VolumeInfo.loadVolumeRealmByComicId(getActivity(), volumeId).mComicMasterId;
            // comicId comes from the volume record, not from the arguments, so the volume must
            // exist before the comic can be found.
            ComicInfo comic = ComicInfo.loadComicRealmByComicMasterId(getActivity(), comicId);
            // 作品名
            comicName = comic.mComicName;

            // 巻名
            VolumeInfo volume = VolumeInfo.loadVolumeRealmByComicId(getActivity(), volumeId);
            Logger2.d(" mComicId:" + comicId + " mVolumeId:" + volumeId + " " + comic.mVolumeInfos.size());
            volumeName = volume.mVolumeName;

            // 巻説明文
            volumeDescription = volume.mVolumeDescription;

            // コピーライト
            copyright = comic.mCopyright;

            // Under free read the name comes from comic.mName instead of mComicName. The title,
            // the tweet text and the browser URL all use this value.
            if (comicApplication.isFreeReadEnabled()) {
                comicName = comic.mName;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In the fragment lifecycle onAttach runs before onCreate, so the banner built there
        // receives this call.
        if (rectangleBanner != null) {
            rectangleBanner.onCreate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each lifecycle callback from onStart to onDestroy forwards to the held ads in the same
        // order: the single native adapter, the list, the interstitial, then the rectangle banner.
        if (nativeAd != null) {
            nativeAd.onStart3();
        }

        if (nativeAdList.size() > 0) {
            for(AdAdapter ad : nativeAdList) {
                if (ad != null) {
                    ad.onStart3();
                }
            }
        }

        if (interstitialAd != null) {
            interstitialAd.onStart3();
        }

        if (rectangleBanner != null) {
            rectangleBanner.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (nativeAd != null) {
            nativeAd.onResume4();
        }

        if (nativeAdList.size() > 0) {
            for (AdAdapter ad : nativeAdList) {
                if (ad != null) {
                    ad.onResume4();
                }
            }
        }

        if (interstitialAd != null) {
            interstitialAd.onResume4();
        }

        if (rectangleBanner != null) {
            rectangleBanner.onResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Recorded before the early returns, so the field tracks every hint; onPause also clears
        // it.
        userVisible = isVisibleToUser;

        // This hint can arrive while the fragment is not attached. In that case nothing else runs.
        if (getActivity() == null) {
            return;
        }

        if (!isVisibleToUser) {
            return;
        }

        // An overlay ad takes precedence. When createBanner chose an overlay entry,
        // LastPageAdOverlayActivity starts and no interstitial is shown on this visit. The request
        // code 0 is not handled in onActivityResult's own cases.
        if (overlayAdPending) {
            Intent intent = new Intent(getActivity(), LastPageAdOverlayActivity.class);
            startActivityForResult(intent, 0);
            // overridePendingTransition(0, 0) removes the open animation, so the overlay appears
            // over the page at once.
            getActivity().overridePendingTransition(0, 0);
        } else {
            // Only set when createBanner prepared an interstitial for an entry not on the AMOAD
            // network.
            if (interstitialAd != null) {
                interstitialAd.showInterstitial(getActivity(), true);
            }
        }

        // Reads currentComic, which onCreateView loads, so this part depends on the view having
        // been created first.
        if (currentComic.mBusinessModel.getId() == ComicInfo.BusinessModel.WAIT_FREE.getId()) {
            // リワード通知リスナーを登録
            rewardCallback = new MainActivity.RewardLoadCallback() {
                @Override
                public void onLoaded() {

                }
                @Override
                public void onFailedToLoad() {

                }
                @Override
                public void onComplete() {
                }

                @Override
                public void onClose2() {
                    // Same behaviour as the callback built in onCreateView: clear the completion
                    // flag, register again, then refresh the wait state for comicId.
                    MainActivity.mRewardComplete = false;

                    MainActivity.SetRewardLoadCallBack(rewardCallback, MainActivity.RewardType.REWARD_TYPE_CHARGE_STORE);

                    StoreUser storeUser = StoreUser.load(getActivity().getApplicationContext());

                    if (storeUser != null) {
                        ApiComicClient apiComicClient = new ApiComicClient();

                        Callback<WaitComic> waitComicCallback = new Callback<WaitComic>() {
                            @Override
                            public void onSuccess(WaitComic data) {
                                try {
                                    if (data != null) {
                                        Logger2.i("infoWait waitComic waitComicList:" + data.waitComicList.size());
                                    } else {
                                        Logger2.i("infoWait waitComic NULL");
                                    }
                                    waitComic = data;
                                    VolumeListFragment.waitComic = data;

                                } catch (Throwable t) {
                                    Logger2.logException(t);
                                }

                                ComicContentManager.setPendingComic(waitComic);
                            }

                            @Override
                            public void onError(Throwable t) {
                                Logger2.v("infoWait onError:" + t);
                                waitComic = null;
                            }
                        };
                        apiComicClient.getWaitComicInfo(getActivity(), comicId, storeUser, waitComicCallback);
                    } else {
                        waitComic = null;
                    }
                }
            };
            MainActivity.SetRewardLoadCallBack(rewardCallback, MainActivity.RewardType.REWARD_TYPE_CHARGE_STORE);
        }


        final Activity activity = getActivity();

        // Only the first visible last page since resetLastPageLog sends the tracker event, passing
        // comicId and the current volume's mVolume as a long.
        if (firstLastPageLog) {
            firstLastPageLog = false;
            new AdTracker().lastPage(activity, comicId, (long) VolumeInfo.loadVolumeRealmByComicId(getActivity(), volumeId).mVolume);
        }

        Preferences pref = new Preferences(activity);
        // Marks reading as no longer in progress each time the page becomes visible.
        pref.putBoolean(R.string.pref_key_reading_status, false);
        Logger2.d(" LastPageFragment pref_key_reading_status false");
        Logger2.d("LastPageFragment setUserVisibleHint pref_key_reading_end_check:" + pref.getBoolean(R.string.pref_key_reading_end_check, true));
        // pref_key_reading_end_check defaults to true. The first visit that finds it set clears it
        // and adds one to the review count, for example from 2 to 3. Later visits skip the
        // increment while the flag stays false.
        if (pref.getBoolean(R.string.pref_key_reading_end_check, true)) {
            // 最後まで読んだ
            pref.putBoolean(R.string.pref_key_reading_end_check, false);
            int reviewCount = pref.getInt(R.string.pref_key_review_count, 0) + 1;
            pref.putInt(R.string.pref_key_review_count, reviewCount);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (nativeAd != null) {
            nativeAd.onPause3();
        }

        if (nativeAdList.size() > 0) {
            for (AdAdapter ad : nativeAdList) {
                if (ad != null) {
                    ad.onPause3();
                }
            }
        }

        if (interstitialAd != null) {
            interstitialAd.onPause3();
        }

        // Cleared here as well as by a false visible hint.
        userVisible = false;

        if (rectangleBanner != null) {
            rectangleBanner.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (nativeAd != null) {
            nativeAd.onStop2();
        }

        if (nativeAdList.size() > 0) {
            for (AdAdapter ad : nativeAdList) {
                if (ad != null) {
                    ad.onStop2();
                }
            }
        }

        if (interstitialAd != null) {
            interstitialAd.onStop2();
        }

        if (rectangleBanner != null) {
            rectangleBanner.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (nativeAd != null) {
            nativeAd.onDestroy3();
        }

        if (nativeAdList.size() > 0) {
            for (AdAdapter ad : nativeAdList) {
                if (ad != null) {
                    ad.onDestroy3();
                }
            }

            // Cleared after every adapter is destroyed, so no destroyed adapter stays in the list.
            nativeAdList.clear();
        }

        if (interstitialAd != null) {
            interstitialAd.onDestroy3();
        }

        if (rectangleBanner != null) {
            rectangleBanner.onDestroy();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; the fields are rebuilt from the arguments in onAttach and
        // onCreateView.
        super.onSaveInstanceState(outState);
    }

    /**
     * ボタン押下時処理です.
     *
     * @param view {@link android.view.View}
     */
    @Override
    public void onClick(View view) {
        Logger2.v("  onClick ");
        // Dispatches on the ids in clickableIds. List closes the activity; top opens MainActivity
        // in a cleared task; the share buttons pass comicId to ComicContentManager or the host
        // activity; browser opens a choice dialog; the background hides the keyboard. The next
        // button runs the volume flows below.
        int id = view.getId();
        Activity activity = getActivity();

        if (id == R.id.btn_list) {
            Logger2.v("  click go list button");
            getActivity().finish();

        } else if (id == R.id.btn_next) {
            Logger2.v("  click next volume button");

            // 有効な作品IDかつ巻IDかつ次巻IDの際
            if (comicId != -1 && volumeId != -1 && nextVolumeId != -1) {
                // The next volume, its comic and its release status are reloaded on each click.
                // The status picks the flow: direct download, wait-read dialog, return to top,
                // purchase dialog or anticipate dialog.
                nextVolume = VolumeInfo.loadVolumeRealmByComicId(getActivity(), nextVolumeId);
                nextComic = ComicInfo.loadComicRealmByComicMasterId(getActivity(), nextVolume.mComicMasterId);
                VolumeInfo.ReleaseStatus status = nextVolume.getReleaseStatus(getActivity());

                switch (status) {
                    // ETCETRA and DOWNLOAD_ENABLE both start the download of nextVolumeId
                    // directly.
                    case ETCETRA:
                        startVolumeDownload(activity);
                        break;
                    case DOWNLOAD_ENABLE:
                        startVolumeDownload(activity);
                        break;
                    case WAIT_FREE: {
                        // Final so the dialog listeners can pass it to showPointShortageDialog.
                        final ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(getActivity(), nextVolume.mComicMasterId);

                        // A null or empty wait list skips this check and goes on to the purchase
                        // checks.
                        if (waitComic != null && waitComic.waitComicList.size() > 0) {
                            boolean listFlag = false;
                            for (int i = 0; i < waitComic.waitComicList.size(); i++) {
                                if (waitComic.waitComicList.get(i).mComicId == nextVolume.mComicId) {
                                    Logger2.i("+ clickVolumeDownload mWaitComic.waitComicList.get(i).mComicId == volumeInfo.mComicId:" + nextVolume.mComicId);
                                    listFlag = true;
                                    break;
                                }
                            }

                            // 待ち読みリストにある巻は何もしない
                            if (listFlag) {
                                // This break leaves the switch, not just the if, so the click does
                                // nothing when the next volume's mComicId is already in the wait
                                // list.
                                break;
                            }
                        }

                        // Checks run in this order. A store purchase of the next volume starts the
                        // download. A rental inside the time window does the same. Anything else
                        // falls through to the wait-read dialog, including a JSON error, which the
                        // outer catch swallows.
                        try {
                            // A store purchase matches on comic_id equal to the next volume's
                            // mComicId.
                            if (storePurchasedList != null) {
                                boolean purchased = false;
                                for (int i = 0; i < storePurchasedList.length(); i++) {
                                    JSONObject tempObj = storePurchasedList.getJSONObject(i);

                                    if (tempObj.getLong("comic_id") == nextVolume.mComicId) {
                                        purchased = true;
                                        break;
                                    }
                                }

                                if (purchased) {
                                    startVolumeDownload(getActivity());
                                    return;
                                }
                            }

                            if (rentalPurchasedList != null) {
                                boolean purchased = false;
                                JSONObject volumeObj = null;
                                for (int i = 0; i < rentalPurchasedList.length(); i++) {
                                    JSONObject tempObj = rentalPurchasedList.getJSONObject(i);

                                    if (tempObj.getLong("comic_id") == nextVolume.mComicId) {
                                        volumeObj = tempObj;
                                        purchased = true;
                                        break;
                                    }
                                }
                                if (purchased) {
                                    // create_date_text is parsed as GMT and 48 hours are added.
                                    // The result is then formatted and parsed again with fmt,
                                    // which uses the device's default time zone, so the instant
                                    // shifts by the local offset. diffHours counts whole hours
                                    // from that point to now, truncated toward zero. With a zero
                                    // local offset, a rental made 60 hours ago gives 12 and starts
                                    // the download; one made 100 hours ago gives 52 and falls
                                    // through.
                                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    final TimeZone utc = TimeZone.getTimeZone("GMT");
                                    outputFormat.setTimeZone(utc);
                                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                    Date date = new Date();
                                    try {
                                        // create_date_text must match yyyy-MM-dd HH:mm:ss. A parse
                                        // error is swallowed and the flow continues to the dialog.
                                        date = outputFormat.parse(volumeObj.getString("create_date_text"));

                                        // 48時間を加算するため、カレンダークラスを使う
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTime(date);
                                        cal.add(Calendar.HOUR, 48);
                                        Date scheduleDate = fmt.parse(fmt.format(cal.getTime()));
                                        Logger2.d(" check:" + scheduleDate.toString());

                                        Date today = new Date(System.currentTimeMillis());
                                        long diff = today.getTime() - scheduleDate.getTime();
                                        long diffHours = diff / (60 * 60 * 1000);
                                        Logger2.d(" dayDiff:" + diffHours);

                                        if (diffHours < 48) {
                                            startVolumeDownload(getActivity());
                                            return;
                                        }

                                    } catch (ParseException e) {

                                    } catch (Throwable t) {
                                        Logger2.d("mStorePurchasedList t:" + t);
                                    }
                                }
                            }
                        } catch (Throwable t) {

                        }

                        // The wait-read dialog receives the wait state, the next volume's mComicId
                        // and four listeners. In order, they request a server read day, show a
                        // reward video, buy with points, and rent with points.
                        waitReadDialog = new WaitReadDialog();
                        ((WaitReadDialog) waitReadDialog).waitComic = waitComic;
                        ((WaitReadDialog) waitReadDialog).volumeId = nextVolume.mComicId;
                        ((WaitReadDialog) waitReadDialog).setOnClickListeners(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StoreUser storeUser = StoreUser.load(getActivity());
                                        VolumeInfo nextVolumes = nextVolume;
                                        // 待ち読みを更新
                                        currentVolume = nextVolume;

                                        // On success the dialog closes, the new wait state is
                                        // stored here and in VolumeListFragment, and the download
                                        // starts; setPendingComic runs after the try even if one
                                        // of those steps throws. On error the dialog only closes
                                        // and the wait state is cleared.
                                        Callback<WaitComic> waitCallback = new Callback<WaitComic>() {
                                            @Override
                                            public void onSuccess(WaitComic data) {
                                                try {
                                                    if (data != null) {
                                                        Logger2.i("storeUserReadDay waitComic waitComicList:" + data.waitComicList.size());
                                                    } else {
                                                        Logger2.i("storeUserReadDay waitComic NULL");
                                                    }

                                                    waitReadDialog.dismiss();
                                                    waitComic = data;
                                                    VolumeListFragment.waitComic = data;
                                                    startVolumeDownload(getActivity());

                                                } catch (Throwable t) {
                                                    Logger2.logException(t);
                                                }

                                                ComicContentManager.setPendingComic(waitComic);
                                            }

                                            @Override
                                            public void onError(Throwable t) {
                                                Logger2.v("infoWait onError:" + t);
                                                waitReadDialog.dismiss();
                                                waitComic = null;
                                            }
                                        };
                                        StoreUserClient storeUserClient = new StoreUserClient();
                                        // Sends getReadDay for the next volume's master id and
                                        // mComicId; waitCallback handles the answer.
                                        storeUserClient.getReadDay(getContext(), storeUser, nextVolume.mComicMasterId, nextVolume.mComicId, waitCallback);
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StoreUser storeUser = StoreUser.load(getActivity());
                                        VolumeInfo nextVolumes = nextVolume;
                                        currentVolume = nextVolume;

                                        // The video plays only when MainActivity reports a loaded
                                        // reward; the ad type is set to "normal", and
                                        // rewardCallback gets the close event. Otherwise an alert
                                        // says no ad is available.
                                        rewardPending = false;
                                        if (MainActivity.RewardIsLoad()) {
                                            MainActivity.mRewardComplete = false;
                                            MainActivity.mRewardAdType = "normal";
                                            MainActivity.showRewardMovie(rewardCallback);
                                        } else {
                                            // 広告が未ロードの場合は広告がありませんと表示する
                                            AlertDialog.Builder errorDialog = new AlertDialog.Builder(getActivity());
                                            errorDialog.setMessage(R.string.reward_wait_no_ad_text);
                                            errorDialog.setPositiveButton(android.R.string.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                            dialog.dismiss();

                                                        }
                                                    });
                                            errorDialog.show();
                                        }
                                        // The wait-read dialog closes in both cases, after the
                                        // video or the alert has been started.
                                        waitReadDialog.dismiss();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StoreUser storeUser = StoreUser.load(getActivity());
                                        int localComicId = (int) nextVolume.mComicId;
                                        currentVolume = nextVolume;

                                        // Closed before the price is checked, so the shortage
                                        // dialog, the request or the download follows with no
                                        // dialog left open.
                                        waitReadDialog.dismiss();

                                        // Price rule: the campaign price mPoint replaces
                                        // mOriginPoint only when the store campaign flag is set
                                        // and mPoint is not negative. With origin 300 and mPoint
                                        // 150, the price is 150 during a campaign and 300
                                        // otherwise; an mPoint of -1 leaves 300.
                                        double currentComicPoint = nextVolume.mOriginPoint;
                                        if (nextVolume.mPoint >= 0 && nextVolume.mIsStoreCampaign) {
                                            currentComicPoint = nextVolume.mPoint;
                                        }

                                        // A price above the user's total points shows the shortage
                                        // dialog. A positive price buys through buyComic2. A zero
                                        // price starts the download without any request.
                                        if (currentComicPoint > storeUser.totalPoint) {
                                            showPointShortageDialog(comicInfo);
                                        } else if (currentComicPoint > 0) {
                                            StoreUserClient storeUserClient = new StoreUserClient();
                                            // buyComic2 sends success to pointListener, which
                                            // saves the points and starts the download, and
                                            // failure to errorListener.
                                            storeUserClient.buyComic2(getContext(), storeUser, localComicId, pointListener, errorListener);

                                        } else if (currentComicPoint == 0) {
                                            startVolumeDownload(getActivity());
                                        }
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StoreUser storeUser = StoreUser.load(getActivity());
                                        int localComicId = (int) nextVolume.mComicId;
                                        currentVolume = nextVolume;

                                        waitReadDialog.dismiss();

                                        // Rental uses the same rule with mOriginRentalPoint,
                                        // mRentalPoint and the rental campaign flag;
                                        // rentalListener handles success.
                                        double currentComicRentalPoint = nextVolume.mOriginRentalPoint;
                                        if (nextVolume.mRentalPoint >= 0 && nextVolume.mIsRentalCampaign) {
                                            currentComicRentalPoint = nextVolume.mRentalPoint;
                                        }

                                        if (currentComicRentalPoint > storeUser.totalPoint) {
                                            showPointShortageDialog(comicInfo);
                                        } else if (currentComicRentalPoint > 0) {
                                            StoreUserClient storeUserClient = new StoreUserClient();
                                            storeUserClient.rentalComic2(getContext(), storeUser, localComicId, rentalListener, errorListener);
                                        } else if (currentComicRentalPoint == 0) {
                                            startVolumeDownload(getActivity());
                                        }
                                    }
                                });

                        waitReadDialog.show(getActivity().getSupportFragmentManager(), "wait_read");
                        break;
                    }
                    case NOT_RELEASE: {
                        // An unreleased next volume closes this screen and opens MainActivity with
                        // CLEAR_TOP and CLEAR_TASK, matching the return-to-top label that
                        // initNextVolumeButton2 sets.
                        getActivity().finish();
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        break;
                    }
                    case STORE:
                        try {
                            // Each business model first looks for an existing purchase or a zero
                            // price and, if one applies, starts the download directly. The
                            // purchase dialog appears only when none applies, or when a check
                            // throws; the inner catch logs that case.
                            final ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(getActivity(), nextVolume.mComicMasterId);
                            try {
                                Logger2.i("+ onItemClick comic.mBusinessModel:" + comicInfo.mBusinessModel);

                                // Part-store comics check partPurchasedList first, then whether
                                // the store price is zero.
                                if (comicInfo.mBusinessModel == ComicInfo.BusinessModel.PART_STORE) {
                                    if (partPurchasedList != null) {
                                        boolean purchased = false;
                                        for (int i = 0; i < partPurchasedList.length(); i++) {
                                            JSONObject tempObj = partPurchasedList.getJSONObject(i);

                                            if (tempObj.getLong("comic_id") == nextVolume.mComicId) {
                                                purchased = true;
                                                break;
                                            }
                                        }
                                        if (purchased) {
                                            startVolumeDownload(getActivity());
                                            return;
                                        }
                                    }

                                    // A zero price, after the campaign rule, downloads at once. A
                                    // positive price falls through to the purchase dialog.
                                    double currentComicPoint = nextVolume.mOriginPoint;
                                    if (nextVolume.mPoint >= 0 && nextVolume.mIsStoreCampaign) {
                                        currentComicPoint = nextVolume.mPoint;
                                    }

                                    if (currentComicPoint == 0) {
                                        startVolumeDownload(getActivity());
                                        return;
                                    }

                                } else if (comicInfo.mBusinessModel == ComicInfo.BusinessModel.STORE) {
                                    if (storePurchasedList != null) {
                                        boolean purchased = false;
                                        for (int i = 0; i < storePurchasedList.length(); i++) {
                                            JSONObject tempObj = storePurchasedList.getJSONObject(i);

                                            if (tempObj.getLong("comic_id") == nextVolume.mComicId) {
                                                purchased = true;
                                                break;
                                            }
                                        }
                                        if (purchased) {
                                            startVolumeDownload(getActivity());
                                            return;
                                        }
                                    }
                                    double currentComicPoint = nextVolume.mOriginPoint;
                                    if (nextVolume.mPoint >= 0 && nextVolume.mIsStoreCampaign) {
                                        currentComicPoint = nextVolume.mPoint;
                                    }

                                    if (currentComicPoint == 0) {
                                        startVolumeDownload(getActivity());
                                        return;
                                    }

                                } else if (comicInfo.mBusinessModel == ComicInfo.BusinessModel.RENTAL) {
                                    // A rental counts as owned only inside the time window
                                    // computed below. An expired rental falls through to the
                                    // rental price check.
                                    if (rentalPurchasedList != null) {
                                        boolean purchased = false;
                                        JSONObject volumeObj = null;
                                        for (int i = 0; i < rentalPurchasedList.length(); i++) {
                                            JSONObject tempObj = rentalPurchasedList.getJSONObject(i);

                                            if (tempObj.getLong("comic_id") == nextVolume.mComicId) {
                                                volumeObj = tempObj;
                                                purchased = true;
                                                break;
                                            }
                                        }
                                        if (purchased) {
                                            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            final TimeZone utc = TimeZone.getTimeZone("GMT");
                                            outputFormat.setTimeZone(utc);
                                            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                            Date date = new Date();
                                            try {
                                                date = outputFormat.parse(volumeObj.getString("create_date_text"));

                                                // 48時間を加算するため、カレンダークラスを使う
                                                Calendar cal = Calendar.getInstance();
                                                cal.setTime(date);
                                                cal.add(Calendar.HOUR, 48);
                                                Date scheduleDate = fmt.parse(fmt.format(cal.getTime()));
                                                Logger2.d(" check:" + scheduleDate.toString());

                                                Date today = new Date(System.currentTimeMillis());
                                                long diff = today.getTime() - scheduleDate.getTime();
                                                long diffHours = diff / (60 * 60 * 1000);
                                                Logger2.d(" dayDiff:" + diffHours);

                                                if (diffHours < 48) {
                                                    startVolumeDownload(getActivity());
                                                    return;
                                                }

                                            } catch (ParseException e) {

                                            } catch (Throwable t) {
                                                Logger2.d("mStorePurchasedList t:" + t);
                                            }
                                        }
                                    }
                                    double currentComicRentalPoint = nextVolume.mOriginRentalPoint;
                                    if (nextVolume.mRentalPoint >= 0 && nextVolume.mIsRentalCampaign) {
                                        currentComicRentalPoint = nextVolume.mRentalPoint;
                                    }

                                    if (currentComicRentalPoint == 0) {
                                        startVolumeDownload(getActivity());
                                        return;
                                    }
                                } else {
                                    // その他
                                    boolean purchased = false;
                                    // Other models check a store purchase, then a rental, then a
                                    // zero store price, then a zero rental price.
                                    if (storePurchasedList != null) {
                                        for (int i = 0; i < storePurchasedList.length(); i++) {
                                            JSONObject tempObj = storePurchasedList.getJSONObject(i);

                                            if (tempObj.getLong("comic_id") == nextVolume.mComicId) {
                                                purchased = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (purchased) {
                                        startVolumeDownload(getActivity());
                                        return;
                                    }

                                    if (rentalPurchasedList != null) {
                                        purchased = false;
                                        JSONObject volumeObj = null;
                                        for (int i = 0; i < rentalPurchasedList.length(); i++) {
                                            JSONObject tempObj = rentalPurchasedList.getJSONObject(i);

                                            if (tempObj.getLong("comic_id") == nextVolume.mComicId) {
                                                volumeObj = tempObj;
                                                purchased = true;
                                                break;
                                            }
                                        }
                                        // Unlike the RENTAL branch, any rental match ends the
                                        // click here. The download starts only inside the window;
                                        // outside it, or on a parse or other error, nothing more
                                        // happens.
                                        if (purchased) {
                                            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            final TimeZone utc = TimeZone.getTimeZone("GMT");
                                            outputFormat.setTimeZone(utc);
                                            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                            Date date = new Date();
                                            try {
                                                date = outputFormat.parse(volumeObj.getString("create_date_text"));

                                                // 48時間を加算するため、カレンダークラスを使う
                                                Calendar cal = Calendar.getInstance();
                                                cal.setTime(date);
                                                cal.add(Calendar.HOUR, 48);
                                                Date scheduleDate = fmt.parse(fmt.format(cal.getTime()));
                                                Logger2.d(" check:" + scheduleDate.toString());

                                                Date today = new Date(System.currentTimeMillis());
                                                long diff = today.getTime() - scheduleDate.getTime();
                                                long diffHours = diff / (60 * 60 * 1000);
                                                Logger2.d(" dayDiff:" + diffHours);

                                                if (diffHours < 48) {
                                                    startVolumeDownload(getActivity());
                                                }
                                                return;

                                            } catch (ParseException e) {
                                                return;
                                            } catch (Throwable t) {
                                                Logger2.d("mStorePurchasedList t:" + t);
                                                return;
                                            }
                                        }
                                    }

                                    // それぞれ、より有効な値を取得して判定
                                    double currentComicPoint = nextVolume.mOriginPoint;
                                    if (nextVolume.mPoint >= 0 && nextVolume.mIsStoreCampaign) {
                                        currentComicPoint = nextVolume.mPoint;
                                    }

                                    // A zero store price is tried before the rental price, so
                                    // either one being zero starts the download.
                                    if (currentComicPoint == 0) {
                                        startVolumeDownload(getActivity());
                                        return;
                                    }

                                    double currentComicRentalPoint = nextVolume.mOriginRentalPoint;
                                    if (nextVolume.mRentalPoint >= 0 && nextVolume.mIsRentalCampaign) {
                                        currentComicRentalPoint = nextVolume.mRentalPoint;
                                    }

                                    if (currentComicRentalPoint == 0) {
                                        startVolumeDownload(getActivity());
                                        return;
                                    }
                                }
                            } catch (Throwable t) {
                                // Any throw in the checks above is logged, and the purchase dialog
                                // is still shown.
                                Logger2.d("getPoint t:" + t);
                            }
                            // The store purchase dialog receives the next volume's mComicId and
                            // three listeners: buy, rent and buy part. Each applies the campaign
                            // price rule and the same choice between shortage dialog, request and
                            // free download.
                            storePurchaseDialog = new StorePurchaseDialogFragment();
                            ((StorePurchaseDialogFragment) storePurchaseDialog).volumeId = nextVolume.mComicId;

                            ((StorePurchaseDialogFragment) storePurchaseDialog).setClickListeners(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Logger2.i("+ StorePurchaseDialog OnClickBuy");
                                    StoreUser storeUser = StoreUser.load(getActivity());
                                    int localComicId;

                                    localComicId = (int) nextVolume.mComicId;

                                    storePurchaseDialog.dismiss();

                                    double currentComicPoint = nextVolume.mOriginPoint;
                                    if (nextVolume.mPoint >= 0 && nextVolume.mIsStoreCampaign) {
                                        currentComicPoint = nextVolume.mPoint;
                                    }

                                    if (currentComicPoint > storeUser.totalPoint) {
                                        showPointShortageDialog(comicInfo);
                                    } else if (currentComicPoint > 0) {
                                        StoreUserClient storeUserClient = new StoreUserClient();
                                        storeUserClient.buyComic2(getContext(), storeUser, localComicId, pointListener, errorListener);

                                    } else if (currentComicPoint == 0) {
                                        startVolumeDownload(getActivity());
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Logger2.i("+ StorePurchaseDialog OnClickRental");
                                    StoreUser storeUser = StoreUser.load(getActivity());
                                    int localComicId;
                                    localComicId = (int) nextVolume.mComicId;

                                    storePurchaseDialog.dismiss();

                                    double currentComicRentalPoint = nextVolume.mOriginRentalPoint;
                                    if (nextVolume.mRentalPoint >= 0 && nextVolume.mIsRentalCampaign) {
                                        currentComicRentalPoint = nextVolume.mRentalPoint;
                                    }

                                    if (currentComicRentalPoint > storeUser.totalPoint) {
                                        showPointShortageDialog(comicInfo);
                                    } else if (currentComicRentalPoint > 0) {
                                        StoreUserClient storeUserClient = new StoreUserClient();
                                        storeUserClient.rentalComic2(getContext(), storeUser, localComicId, rentalListener, errorListener);
                                    } else if (currentComicRentalPoint == 0) {
                                        startVolumeDownload(getActivity());
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Logger2.i("+ StorePurchaseDialog OnClickPart");
                                    StoreUser storeUser = StoreUser.load(getActivity());
                                    int localComicId;
                                    localComicId = (int) nextVolume.mComicId;
                                    // Of this dialog's three listeners, only this part-purchase
                                    // one points currentVolume at the next volume.
                                    currentVolume = nextVolume;

                                    storePurchaseDialog.dismiss();

                                    double currentComicPoint = nextVolume.mOriginPoint;
                                    if (nextVolume.mPoint >= 0 && nextVolume.mIsStoreCampaign) {
                                        currentComicPoint = nextVolume.mPoint;
                                    }

                                    if (currentComicPoint > storeUser.totalPoint) {
                                        showPointShortageDialog(comicInfo);
                                    } else if (currentComicPoint > 0) {
                                        StoreUserClient storeUserClient = new StoreUserClient();
                                        // Uses buyPartComic but shares pointListener with the full
                                        // purchase, so success is handled the same way.
                                        storeUserClient.buyPartComic(getContext(), storeUser, localComicId, pointListener, errorListener);
                                    } else if (currentComicPoint == 0) {
                                        startVolumeDownload(getActivity());
                                    }
                                }
                            });

                            Logger2.i("+ StorePurchaseDialog show");
                            // An IllegalStateException, which DialogFragment.show can throw once
                            // the activity has saved its state, is caught below and only logged.
                            storePurchaseDialog.show(getActivity().getSupportFragmentManager(), "store_purchase");

                        } catch (IllegalStateException e) {
                            Logger2.w(e.toString());
                        }
                        break;
                    case ANTICIPATE:
                        try {
                            // The anticipate dialog gets the next volume's mComicId under
                            // extra_volume_id, and this fragment as its target with
                            // REQUEST_ANTICIPATE, so its result arrives in onActivityResult.
                            DialogFragment anticipateDialog = new AnticipateDialog();
                            Bundle anticipateArgs = new Bundle();
                            anticipateArgs.putLong("extra_volume_id", nextVolume.mComicId);
                            anticipateDialog.setArguments(anticipateArgs);

                            anticipateDialog.setTargetFragment(this, REQUEST_ANTICIPATE);
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.add(anticipateDialog, "anticipate");
                            transaction.commit();
                        } catch (IllegalStateException e) {
                            Logger2.w(e.toString());
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Reached when comicId, volumeId or nextVolumeId is -1. It closes this screen and
                // opens MainActivity in a cleared task.
                getActivity().finish();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

        } else if (id == R.id.btn_sns_basic) {
            // The host activity must be a PageViewerActivity, or this cast throws.
            ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(getActivity(), comicId);
            ((PageViewerActivity) getActivity()).shareComic(comicInfo);

        } else if (id == R.id.btn_top) {
            // トップページ
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else if (id == R.id.btn_sns_twitter) {
            // twitterをシェア
            ComicContentManager.shareToTwitter(activity, comicId);

        } else if (id == R.id.btn_sns_facebook) {
            // FBをシェア
            ComicContentManager.shareToFacebook(activity, comicId, callbackManager);

        } else if (id == R.id.btn_sns_line) {
            // ラインをシェア
            ComicContentManager.shareToLine(activity, comicId);

        } else if (id == R.id.btn_browser) {
            // ブラウザから読む
            if (!comicApplication.isFreeReadEnabled()) {
                // The browser button does nothing unless free read is enabled.
                return;
            }

            Logger2.v("  click go browser");

            // ブラウザ選択ダイアログ
            GoBrowserDialogFragment goBrowserDialogFragment = new GoBrowserDialogFragment();

            // Sized for three entries: the comic id, a comic URL with utm_term set to the comic
            // name, and a general URL with utm_term general. Both URLs are tagged read-finish and
            // carry SiteUrlBuilder's source and campaign parameters.
            Bundle args = new Bundle(3);
            args.putLong("extra_comic_id", comicId); // 読んでいる作品:作品ID
            args.putString("comic_url",
                    new SiteUrlBuilder().appendComicPath(comicName)
                            .appendSourceParams()
                            .appendParam("utm_term", comicName)
                            .appendParam("utm_content", "read-finish")
                            .appendCampaignParam()
                            .builder.toString());
            args.putString("browser_url",
                    new SiteUrlBuilder().appendSourceParams()
                            .appendParam("utm_term", "general")
                            .appendParam("utm_content", "read-finish")
                            .appendCampaignParam()
                            .builder.toString());
            goBrowserDialogFragment.setArguments(args);

            // ダイアログ表示
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(goBrowserDialogFragment, "browser");
            transaction.commit();
        } else if (id == R.id.main_layout) {
            Logger2.v("  click main_layout");
            // キーボード非表示とフォーカス外し
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Hides the soft keyboard and moves focus to the main layout, so tapping outside the
            // tweet box ends editing.
            inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            mainLayout.requestFocus();
        }
    }

    /**
     * Clears pref_key_reading_volume_id, then starts VolumeDownloadOverlayActivity for
     * nextVolumeId with REQUEST_VOLUME and no transition animation. It uses getActivity() for the
     * transition, so the fragment must still be attached.
     */
    private void startVolumeDownload(Activity activity) {
        Preferences pref = new Preferences(activity);
        pref.remove(R.string.pref_key_reading_volume_id);

        Intent intent = new Intent(activity, VolumeDownloadOverlayActivity.class);
        intent.putExtra("volume_id", nextVolumeId);
        startActivityForResult(intent, REQUEST_VOLUME);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Request codes checked in onActivityResult. The overlay ad started from setUserVisibleHint
     * uses 0, which falls to the default branch.
     */
    private final static int REQUEST_VOLUME = 2;
    private final static int REQUEST_ANTICIPATE = 3;
    /**
     * onActivityResult(int, int, Intent)
     *
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.v("+ onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
        // A successful download closes the hosting activity. An accepted anticipate dialog starts
        // the download, and in either case the next button is redrawn from the current getView().
        switch (requestCode) {
            case REQUEST_VOLUME:
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().finish();
                }
                break;
            case REQUEST_ANTICIPATE:
                if (resultCode == Activity.RESULT_OK) {
                    Logger2.v("REQUEST_ANTICIPATE & RESULT_OK");

                    // ダウンロード開始
                    startVolumeDownload(getActivity());
                }
                initNextVolumeButton2(getView());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

        // Every result is also passed to the Facebook callback manager after the switch, whatever
        // the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the UI thread and acts only on mode 0. It builds gridAdapter from comicList, shows
     * container_together_comics and rebuilds the lists through createScreen2. Modes 1 and 2, used
     * by onCreateView, change nothing here. A null root, or a missing or finishing activity,
     * returns at once.
     */
    final void switchViews5(final View rootView, final int mode) {
        Logger2.v("# switchViews(" + mode + ")");

        if (rootView == null) {
            return;
        }

        final Activity activity = getActivity();

        if (activity == null || activity.isFinishing()) {
            Logger2.d("+ lastPageFragment switchViews a == null || a.isFinishing()");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View containerTogetherComics = rootView.findViewById(R.id.container_together_comics);

                // 0 のときだけ一緒に読もうリストを表示する
                if (mode == 0) {
                    // The activity is checked again inside the runnable, since it may have started
                    // finishing after the work was posted.
                    if (activity != null && !activity.isFinishing()) {
                        gridAdapter = new ComicListAdapter(getContext(), comicList);
                    }
                    containerTogetherComics.setVisibility(View.VISIBLE);

                    createScreen2();
                }
            }
        });
    }

    /**
     * Handles a successful purchase. It parses eight point values from the JSON response; if the
     * stored user has an account id, it saves them, shows a toast with the purchased comic's name
     * and starts the download. An empty account id shows the user-not-found toast and stops. Bad
     * JSON, a missing key or any other throw shows the point-check failure toast.
     */
    private Response.Listener pointListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Logger2.d("getPoint onResponse(" + response + ")");
            try {
                StoreUser storeUserId = StoreUser.load(getContext());
                JSONObject jsonPoint = new JSONObject(response);
                // getDouble throws on a missing key, which the catch turns into the failure toast.
                // Each value is narrowed to float.
                float point = (float) jsonPoint.getDouble("currentPoint");
                float pPoint = (float) jsonPoint.getDouble("purchasePoint");
                float expiringPoint = (float) jsonPoint.getDouble("expiringPoint");
                float expiringPurchasePoint = (float) jsonPoint.getDouble("expiringPurchasePoint");

                float webPoint = (float) jsonPoint.getDouble("webCurrentPoint");
                float webPPoint = (float) jsonPoint.getDouble("webPurchasePoint");
                float webExpiringPoint = (float) jsonPoint.getDouble("webExpiringPoint");
                float webExpiringPurchasePoint = (float) jsonPoint.getDouble("webExpiringPurchasePoint");

                Logger2.i("point:" + point + " pPoint:" + pPoint);

                // Checked only after parsing, so a malformed response reports the point-check
                // failure rather than user-not-found.
                if (storeUserId.accountId.equals("")) {
                    if (getContext() != null && getContext().getResources() != null) {
                        Toast.makeText(getContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                    }
                    Logger2.d("getPoint storeUserId.equals(StoreUser.NO_USER_ID)");
                    return;
                }

                // 端末情報
                Logger2.i("setUserData expiringPoint:" + expiringPoint + " expiringPurchasePoint:" + expiringPurchasePoint);

                // The local user record takes all eight values and is persisted with save4 before
                // the toast and the download.
                storeUserId.setAllPoints(point, pPoint, expiringPoint, expiringPurchasePoint, webPoint, webPPoint, webExpiringPoint, webExpiringPurchasePoint);

                // ログイン情報保存
                storeUserId.save4();

                if (getContext() != null && getContext().getResources() != null) {
                    // nextComic comes from initNextVolumeButton2 or from the latest next-button
                    // click.
                    Toast.makeText(getContext(), nextComic.mComicName + "を購入しました。", Toast.LENGTH_LONG).show();
                }

                startVolumeDownload(getActivity());

            } catch (Throwable t) {
                if (getContext() != null && getContext().getResources() != null) {
                    Toast.makeText(getContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
                }
                Logger2.d("getPoint t:" + t);

            }
        }
    };

    /**
     * Same handling as pointListener, for a rental response. After the download starts, it also
     * records the rental on currentVolume through VolumeInfo.rentalUpdateVolumeRealm.
     */
    private Response.Listener rentalListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Logger2.d("rentalComic onResponse(" + response + ")");
            try {
                StoreUser storeUserId = StoreUser.load(getContext());
                JSONObject jsonPoint = new JSONObject(response);
                float point = (float) jsonPoint.getDouble("currentPoint");
                float pPoint = (float) jsonPoint.getDouble("purchasePoint");
                float expiringPoint = (float) jsonPoint.getDouble("expiringPoint");
                float expiringPurchasePoint = (float) jsonPoint.getDouble("expiringPurchasePoint");

                float webPoint = (float) jsonPoint.getDouble("webCurrentPoint");
                float webPPoint = (float) jsonPoint.getDouble("webPurchasePoint");
                float webExpiringPoint = (float) jsonPoint.getDouble("webExpiringPoint");
                float webExpiringPurchasePoint = (float) jsonPoint.getDouble("webExpiringPurchasePoint");

                Logger2.i("point:" + point + " pPoint:" + pPoint);

                if (storeUserId.accountId.equals("")) {
                    if (getContext() != null && getContext().getResources() != null) {
                        Toast.makeText(getContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                    }
                    return;
                }

                // 端末情報
                Logger2.i("setUserData expiringPoint:" + expiringPoint + " expiringPurchasePoint:" + expiringPurchasePoint);

                storeUserId.setAllPoints(point, pPoint, expiringPoint, expiringPurchasePoint, webPoint, webPPoint, webExpiringPoint, webExpiringPurchasePoint);

                // ログイン情報保存
                storeUserId.save4();

                if (getContext() != null && getContext().getResources() != null) {
                    Toast.makeText(getContext(), nextComic.mComicName + "を購入しました。", Toast.LENGTH_LONG).show();
                }
                startVolumeDownload(getActivity());
                VolumeInfo.rentalUpdateVolumeRealm(getActivity(), currentVolume);

            } catch (Throwable t) {
                if (getContext() != null && getContext().getResources() != null) {
                    Toast.makeText(getContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
                }
                Logger2.d("getPoint t:" + t);

            }
        }
    };


    /**
     * Network failures from buy and rent requests show a generic error toast through
     * ErrorListeners, unless the activity is gone or finishing.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(final VolleyError error) {
            Activity activity = getActivity();

            if (activity != null && !activity.isFinishing()) {
                // errorListenerWithToast builds a listener with the general network error text,
                // and that listener handles this error at once.
                ErrorListeners.errorListenerWithToast(activity, getString(R.string.general_network_error)).onErrorResponse(error);
            } else {
                Logger2.e("  activity is finished!!");
            }
        }
    };

    @Override
    public final void onItemClick(int position) {
        // Implements RecyclerItemClickListener.ItemClickCallback for comicList: opens the volume
        // list for the tapped comic's master id, unless the activity is missing or finishing.
        Logger2.i("  onItemClick(View, " + position + ")");

        // The item is cast to Comic, so comicList must hold a Comic at the tapped position.
        Comic comic = (Comic) comicList.get(position);

        if (comic != null) {
            final Activity activity = getActivity();

            if (activity == null || activity.isFinishing()) {
                return;
            }

            VolumeListActivity.start(getActivity(), comic.mComicMasterId);
        }
    }

    /**
     * ポイント不足時に購入画面への遷移を確認するダイアログを表示します。
     *
     * @param comicInfo 対象作品
     */
    private void showPointShortageDialog(ComicInfo comicInfo) {
        // Shown when a price exceeds the user's points. Yes opens the point store and, if
        // analytics was set, logs DisplayedPointList with name comic_list and the current comicId.
        // No just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(comicInfo.mComicName)
                .setMessage("ポイントが足りません。\n購入しますか？")
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PurchaseStoreItemActivity.launch(getActivity());
                        if (analytics != null) {
                            Bundle shopBundle = new Bundle();
                            shopBundle.putString("name", "comic_list");
                            shopBundle.putString("comic_id", String.valueOf(comicId));
                            analytics.logEvent("DisplayedPointList", shopBundle);
                        }
                    }
                })
                .setNegativeButton("いいえ", null)
                .show();
    }
}
