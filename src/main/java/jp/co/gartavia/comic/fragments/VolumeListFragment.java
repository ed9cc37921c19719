/*
 * Shows one comic's volume screen: a header with title, cover, blurred backdrop and point or
 * wait-free status, a paged list of volume rows plus recommended comics, and a footer with page
 * buttons, related lists, settings links and ad slots. On view creation, loadVolumeData fires the
 * comic-info, owned-list and wait-state requests; a CountDownLatch holds a background waiter,
 * which switches to VIEW_CONTENT once each request has counted down. A tap on a volume goes
 * through onVolumeClick. It checks overdue state, permission, network and the release model
 * against the static owned-list arrays and wait state, then either opens
 * VolumeDownloadOverlayActivity through startVolumeDownload or shows a purchase, rental or wait
 * dialog. Many results sit in public static fields, so each load overwrites what any earlier
 * instance left there. Ad adapters are driven by the fragment's own start, resume, pause, stop and
 * destroy methods.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.HelpActivity;
import jp.co.gartavia.comic.activities.HouseAdActivity;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.MaintenanceActivity;
import jp.co.gartavia.comic.activities.MyListActivity;
import jp.co.gartavia.comic.activities.PurchaseStoreItemActivity;
import jp.co.gartavia.comic.activities.SettingsActivity;
import jp.co.gartavia.comic.activities.StoreAccountImportActivity;
import jp.co.gartavia.comic.activities.VolumeDownloadOverlayActivity;
import jp.co.gartavia.comic.ad.AdManager2;
import jp.co.gartavia.comic.adapter.VolumePageListAdapter;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.billing.SessionTimer;
import jp.co.gartavia.comic.billing.dao.LoginBonusManager;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.content.ComicDatabase;
import jp.co.gartavia.comic.content.SiteUrlBuilder;
import jp.co.gartavia.comic.dialog.OptionDialog;
import jp.co.gartavia.comic.dialog.OptionListAdapter;
import jp.co.gartavia.comic.factory.RowFactory;
import jp.co.gartavia.comic.fragments.amazongiftcode.ComicDescriptionDialog;
import jp.co.gartavia.comic.fragments.amazongiftcode.GoBrowserDialogFragment;
import jp.co.gartavia.comic.fragments.amazongiftcode.StorePurchaseDialogFragment;
import jp.co.gartavia.comic.fragments.amazongiftcode.WaitReadDialog;
import jp.co.gartavia.comic.fragments.amazongiftcode.WaitReadHelpDialog;
import jp.co.gartavia.comic.model.AppPreferences;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.client.ApiComicClient;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicAdInfo;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.DokuhaUserReview;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.gartavia.comic.model.dto.WaitComic;
import jp.co.gartavia.view.CountDownView;
import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.AdAdapter2;
import jp.co.raltato.comic.ad.adapter.AdMobInterstitialAdapter;
import jp.co.raltato.comic.ad.adapter.InterstitialAdapter;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.AppInfo;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both list interfaces are implemented here, but only onItemClick does work; the
 * View.OnClickListener method has an empty body and every button gets its own anonymous listener
 * instead.
 */
public class VolumeListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    @Inject
    ComicClient comicClient;

    public static int[] viewIds = {
            R.id.comic_description,
            R.id.btn_point_buy,
            R.id.btn_read_first};

    /**
     * Argument key read in onCreate; when it is absent, onCreate returns at once and comicId stays
     * 0.
     */
    private static final String EXTRA_COMIC_ID = "comic_id";
    /**
     * Extra name under which startVolumeDownload hands the volume id to
     * VolumeDownloadOverlayActivity.
     */
    private static final String PARAM_VOLUME_ID = "volume_id";

    /**
     * Wait-free state of the current comic for this user, shared by all instances. loadVolumeData
     * sets it to null before each fetch, so null means not fetched yet or the fetch failed;
     * onVolumeClick then declines wait-free volumes.
     */
    public static WaitComic waitComic;
    /**
     * Modes for switchViews: content shows only the list, loading shows only the spinner, error
     * hides both, and progress shows both together.
     */
    private static final int VIEW_CONTENT = 0;
    private static final int VIEW_LOADING = 1;
    private static final int VIEW_ERROR = 2;
    private static final int VIEW_PROGRESS = 3;

    /**
     * Volumes of comicId as last loaded by refreshScreen; switchViews walks it to reopen the
     * last-read volume, and buildListItems checks it to choose between volume rows and the
     * announcement row.
     */
    List<VolumeInfo> volumeInfos;

    /**
     * Time of the last accepted tap in milliseconds; being static, the 1500 ms window in
     * isClickAllowed spans every instance of the fragment.
     */
    private static long sLastClickTime = 0L;
    VolumeAdapter adapter;
    ProgressDialog progressDialog;
    protected long comicId;
    /**
     * Volume the next action applies to. The context menu, the purchase and wait dialogs and the
     * streaming-delete path set it; deleteRunnable and the purchase reply listeners read it, so it
     * must be set before either of them runs.
     */
    VolumeInfo selectedVolume;
    private ComicInfo comicInfo;

    VolumePageListAdapter pageListAdapter;

    protected String comicAuthor;
    private boolean adFree;

    /**
     * hasHeaderAd is true while the ad container sits in the list as an extra header; onItemClick
     * and onCreateContextMenu then subtract one more from the tapped position.
     */
    private static boolean hasHeaderAd = false;
    private static boolean hideHeaderAd = false;
    private static boolean headerAdEnabled = false;

    /**
     * Owned items per sale type, as JSON arrays whose entries carry comic_id; rental entries also
     * carry create_date_text. They stay null until a purchased-list reply arrives, after which
     * onVolumeClick treats a matching comic_id as owned.
     */
    public static JSONArray storePurchased = null;
    public static JSONArray rentalPurchased = null;
    public static JSONArray partPurchased = null;

    /**
     * Filled from the comic-info reply, with recommendedComics read by buildListItems. Each reply
     * clears and refills these lists rather than replacing them, so the list objects themselves
     * stay the same.
     */
    public static List<Comic> recommendedComics = new ArrayList<>();
    public static List<Comic> similarComics = new ArrayList<>();
    public static List<Comic> newComics = new ArrayList<>();
    public static List<DokuhaUserReview> dokuhaReviews = new ArrayList<>();

    /**
     * Sale-model flags for the shown comic. The comic-info reply only ever raises isStoreComic and
     * isPartStoreComic; together with isChargeComic they choose the header box in bindComicInfo
     * and decide whether balances and owned lists are fetched.
     */
    public static boolean isStoreComic = false;
    public static boolean isPartStoreComic = false;
    public static boolean useAlternateInfo = false;
    public static boolean isChargeComic = false;
    /**
     * rewardGranted records that the reward video started from the wait dialog reached onComplete;
     * that video's close callback opens the volume only when it is true.
     */
    public static boolean rewardGranted = false;

    public static boolean rewardWatched = false;

    private CountDownView countDownView;
    private View purchaseButton;
    private View countDownContainer;
    private ProgressBar progressBar;

    private TextView titleText;
    private TextView expiringText;

    /**
     * Dialogs are kept as fields so that their button listeners, and the reply callbacks built
     * inside them, can dismiss them later.
     */
    private DialogFragment storePurchaseDialog;
    private DialogFragment waitReadHelpDialog;
    private DialogFragment waitReadDialog;

    BillingHost chargeChecker;

    View rootView = null;
    View headerView = null;
    View footerView = null;

    RecyclerView pageButtonList;
    RecyclerView reviewList;
    RecyclerView togetherComicList;
    RecyclerView newComicList;
    RecyclerView checkComicList;
    ViewGroup pageButtonContainer;
    ViewGroup checkComicsContainer;

    TextView pointText;
    private View pointGetButton;
    private ImageView chargeIcon;
    private TextView chargeText;
    View chargeMovieButton;
    private AdapterView<ListAdapter> listView;

    private LoginBonusManager billingClient;
    private final String dateFormat = "yyyy/MM/dd HH:mm:ss";
    private FirebaseAnalytics analytics;
    private AppPreferences comicStore;

    private InterstitialAdapter adLoader;
    /**
     * Kind of reward MainActivity should load: point top-up by default, switched to charge-store
     * in onCreateView when isChargeComic is set.
     */
    private MainActivity.RewardType rewardType = MainActivity.RewardType.REWARD_TYPE_POINT_ADD;
    /**
     * Single reward callback registered with MainActivity; the header buttons pass it directly,
     * and the wait dialog wraps it so points still update.
     */
    private MainActivity.RewardLoadCallback rewardCallback = null;
    private float pointValue = 0.0F;
    private AdAdapter headerBanner;
    private AdAdapter bannerAd;
    private AdAdapter rectangleAd;
    private AdAdapter footerAd;
    private AdAdapter2 nativeAd;
    private AdAdapterFactory adManager;
    private boolean pendingRefresh = false;
    /**
     * Zero-based page of five volumes shown by buildListItems; onCreate resets it to the first
     * page.
     */
    int currentPage = 0;
    private ViewGroup headerAdContainer;
    /**
     * Banner adapters that loadAd placed into a container. Each lifecycle method forwards to every
     * entry, and onDestroy clears the list afterwards; native adapters are never added here.
     */
    private List<AdAdapter> activeAdapters = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        // Creates the preference store, the interstitial adapter and the analytics handle on
        // attach, so they exist before onCreate and onCreateView use them.
        super.onAttach(activity);
        comicStore = new AppPreferences(activity);
        adLoader = new AdMobInterstitialAdapter();
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger2.d("+ onCreate(" + savedInstanceState + ")");

        // Without the comic id argument, the method returns before any ad or billing object is
        // created.
        Bundle args = getArguments();
        if (args == null || !args.containsKey(EXTRA_COMIC_ID)) {
            Logger2.i("  param is empty");
            return;
        }
        comicId = args.getLong(EXTRA_COMIC_ID);
        comicAuthor = args.getString("comic_author");
        // adFree is computed again in onStart and onResume, so a change made while the screen was
        // away is picked up on return.
        adFree = AdManager2.isComicAdNoneBilling(getActivity(), comicId);
        // The application object is cast to three interfaces. It must implement AdAdapterFactory,
        // BillingHost and BillingSettings, or these casts throw ClassCastException.
        adManager = (AdAdapterFactory) getActivity().getApplication();
        chargeChecker = (BillingHost) getActivity().getApplication();
        // In free-read mode the banner adapter is created with the extra argument 9, otherwise
        // from the kind alone; the rectangle adapter below follows the same split.
        if (((BillingSettings) getActivity().getApplication()).isFreeReadEnabled()) {
            ComicInfo info = ComicInfo.findByComicMasterId(comicId);
            Logger2.i("mComicId:" + comicId + " ComicInfo:" + info.mCategoryMasterId);
            bannerAd = adManager.createAdapter(AdKind.BANNER, 9);
        } else {
            bannerAd = adManager.createAdapter(AdKind.BANNER);
        }
        if (nativeAd != null) {
            nativeAd.onCreate();
        }
        if (((BillingSettings) getActivity().getApplication()).isFreeReadEnabled()) {
            // For comics whose category counts as a business-model type, the shared ad repository
            // is switched on before the adapter is made.
            if (ComicDatabase.isBusinessModelType(ComicInfo.findByComicMasterId(comicId).mCategoryMasterId)) {
                AdRepository.getInstance(getActivity()).enabled = true;
            }
            rectangleAd = adManager.createAdapter(AdKind.BANNER, 9);
        } else {
            rectangleAd = adManager.createAdapter(AdKind.BANNER);
        }

        // Every later lifecycle method calls rectangleAd without a null check, so it is created
        // and initialised here whenever setup gets this far.
        rectangleAd.onCreate2();
        AdInfoDatabase.with(getContext()).GetComicAdInfo(AdTypes.AdPosition.VOLUME_HEADER_MOVIE);
        billingClient = LoginBonusManager.getInstance(getActivity());
        // Clears the launch guard used by startVolumeDownload and returns to the first page of
        // volumes.
        isNavigating = false;
        currentPage = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.v("+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
        // Inflated without a parent; the root is also kept in rootView, so reloadAds can reach the
        // bottom ad container later.
        View rootView = inflater.inflate(R.layout.fragment_volume_list, null);
        this.rootView = rootView;

        listView = rootView.findViewById(R.id.list_volume);
        // Long presses on list rows go to onCreateContextMenu, which offers deletion for volume
        // rows only.
        registerForContextMenu(listView);

        progressBar = rootView.findViewById(R.id.progress_bar);

        countDownContainer = rootView.findViewById(R.id.vg_count_down);
        countDownView = rootView.findViewById(R.id.count_down);
        purchaseButton = rootView.findViewById(R.id.btn_purchase);
        Context context = getActivity();
        Preferences prefs = new Preferences(context);
        // On every view creation the preference holding the wait-reward comic id is reset to -1.
        // It is set to this comic only for charge comics, together with the charge-store reward
        // type.
        rewardType = MainActivity.RewardType.REWARD_TYPE_POINT_ADD;
        prefs.putLong(R.string.pref_key_wait_reward_comic_master_id, -1L);
        if (isChargeComic) {
            rewardType = MainActivity.RewardType.REWARD_TYPE_CHARGE_STORE;
            prefs.putLong(R.string.pref_key_wait_reward_comic_master_id, comicId);
        }
        Logger2.d(" mRewardType:" + rewardType);
        // Recomputed on each view creation, so the position offset always matches the headers
        // actually added below.
        hasHeaderAd = false;

        if (!AdManager2.isComicAdNoneBilling(getActivity(), comicId)) {
            String bannerId = AdRepository.getInstance(getActivity()).getSpotId(AdKind.BANNER);
            // A header ad row is added only when ads are not bought off for this comic, a banner
            // spot id exists, and the static flags allow it.
            if (!TextUtils.isEmpty(bannerId) && !hideHeaderAd && headerAdEnabled) {
                Logger2.i("AdFive addHeaderView");
                ((ListView) listView).addHeaderView(headerAdContainer);
                hasHeaderAd = true;
            }
        }

        // Share hands whatever comicInfo is currently bound to MainActivity.
        Button shareButton = rootView.findViewById(R.id.part_share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.d(" shareButton onClick");
                ((MainActivity) getActivity()).ShareApps(comicInfo);
            }
        });

        // Information header with the point box, the two reward buttons, wait-free help and charge
        // status; it is added to the list as a non-selectable header further down.
        headerView = inflater.inflate(R.layout.fragment_volume_list_part_container_information, null);

        pointText = headerView.findViewById(R.id.container_point_box);

        // Reward-video callback. onLoaded reveals the matching reward button. onComplete waits for
        // MainActivity to flag the reward and then refreshes the balance. onClose2 hides the
        // buttons, registers for the next video and, for charge comics, fetches the wait state
        // again.
        rewardCallback = new MainActivity.RewardLoadCallback() {
            @Override
            public void onLoaded() {
                // Store and part-store comics get the point button; charge comics get the charge
                // button, but only while the wait state allows a charge reward.
                if (isStoreComic || isPartStoreComic) {
                    if (pointGetButton != null) {
                        pointGetButton.setVisibility(View.VISIBLE);
                    }
                }
                if (isChargeComic) {
                    if (waitComic != null && waitComic.isCanShowChargeReward() && chargeMovieButton != null) {
                        chargeMovieButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailedToLoad() {

            }

            @Override
            public void onComplete() {
                // Handler() binds to the looper of the thread that calls onComplete, so that
                // thread must have a looper.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    public void run() {
                        // Polls every 100 ms until MainActivity sets mRewardComplete; there is no
                        // limit, and polling stops only when the flag turns true.
                        if (MainActivity.mRewardComplete && getActivity().getApplicationContext() != null) {
                            StoreUser storeUser = StoreUser.load(getActivity().getApplicationContext());
                            if (storeUser != null) {
                                int potal;
                                float point = storeUser.totalPoint;
                                potal = (int) point;
                                // A decimal is shown only when the fraction exceeds 0.01: 12.5
                                // shows 12.5, 1234.56 shows 1,234.6, and 7.005 shows 7 because
                                // 0.005 is below the threshold.
                                if (((point - potal) > 0.01F)) {
                                    pointText.setText(String.format("%,.1f", point));
                                } else {
                                    pointText.setText(String.valueOf(potal));
                                }
                            }
                            // Clearing the flag at once keeps a later poll from handling the same
                            // reward twice.
                            MainActivity.mRewardComplete = false;

                            if (isStoreComic || isPartStoreComic) {
                                pointGetButton.setVisibility(View.INVISIBLE);
                            }
                            if (isChargeComic) {
                                chargeMovieButton.setVisibility(View.INVISIBLE);
                            }
                            getActivity();
                            // Registering again lets MainActivity prepare the next video for the
                            // same reward type.
                            MainActivity.SetRewardLoadCallBack(rewardCallback, rewardType);
                        } else {
                            handler.postDelayed(this, 100);
                        }
                    }
                });
            }

            @Override
            public void onClose2() {
                // Closing a video resets the flag and hides both reward buttons whatever the sale
                // type, then registers again so a new video is prepared.
                MainActivity.mRewardComplete = false;

                pointGetButton.setVisibility(View.INVISIBLE);
                chargeMovieButton.setVisibility(View.INVISIBLE);

                getActivity();
                MainActivity.SetRewardLoadCallBack(rewardCallback, rewardType);
                // After a video closes, charge comics fetch the wait state again; with no stored
                // user the shared state is cleared instead.
                if (isChargeComic) {
                    StoreUser user = StoreUser.load(getActivity().getApplicationContext());
                    if (user != null) {
                        ApiComicClient dcc = new ApiComicClient();
                        Callback cb = new Callback() {
                            @Override
                            public void onSuccess(Object waitComic) {
                                WaitComic wcInfo = (WaitComic) waitComic;

                                try {
                                    if (wcInfo != null) {
                                        Logger2.d("infoWait waitComic waitComicList:" + wcInfo.waitComicList.size());
                                    } else {
                                        Logger2.d("infoWait waitComic NULL");
                                    }
                                    VolumeListFragment.waitComic = wcInfo;
                                } catch (Throwable t) {
                                    Logger2.logException(t);
                                }

                                // Runs after the try block, so the content manager receives
                                // whatever waitComic now holds, including null.
                                ComicContentManager.setPendingComic(VolumeListFragment.waitComic);
                            }

                            @Override
                            public void onError(Throwable tr) {
                                Logger2.v("infoWait onError:" + tr);
                                VolumeListFragment.waitComic = null;
                            }
                        };
                        dcc.getWaitComicInfo(getActivity(), comicId, user, cb);
                    } else {
                        VolumeListFragment.waitComic = null;
                    }
                }
            }

        };

        // Registered before the reward buttons are looked up further down; onLoaded null-checks
        // both buttons for a call that arrives in between.
        getActivity();
        MainActivity.SetRewardLoadCallBack(rewardCallback, rewardType);

        // Opens the point store and logs a DisplayedPointList analytics event tagged with this
        // comic id.
        headerView.findViewById(R.id.btn_point_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.i(" VolumeListFragment btn_point_buy onClick");
                PurchaseStoreItemActivity.launch(getActivity());
                if (analytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", "comic_list");
                    bundle.putString("comic_id", String.valueOf(comicId));
                    analytics.logEvent("DisplayedPointList", bundle);
                }

            }
        });

        pointGetButton = headerView.findViewById(R.id.btn_point_get);
        pointGetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.i(" VolumeListFragment btn_point_get onClick");
                MainActivity activity = (MainActivity) getActivity();
                // When the daily reward cap is reached, a centred notice replaces the video.
                // Otherwise a video plays only if one is already loaded, and the tap does nothing
                // if not.
                if (!MainActivity.IsCanRewardShow()) {
                    TextView title = new TextView(activity);
                    title.setText(R.string.point_daily_max_title);
                    title.setPadding(10, 10, 10, 0);
                    title.setGravity(Gravity.CENTER);
                    title.setTextSize(20);
                    title.setTypeface(Typeface.DEFAULT_BOLD);

                    AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                    dlg.setCustomTitle(title);  //タイトル
                    dlg.setMessage(R.string.point_daily_max_mes);
                    dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = dlg.show();

                    // The message view is looked up only after show, since that is when the
                    // dialog's content views exist.
                    TextView mes = alertDialog.findViewById(android.R.id.message);
                    mes.setGravity(Gravity.CENTER);
                    return;
                }
                if (MainActivity.RewardIsLoad()) {
                    MainActivity.mRewardComplete = false;
                    MainActivity.mRewardAdType = "normal";
                    MainActivity.showRewardMovie(rewardCallback);
                }
            }
        });

        // Stays hidden until the reward callback reports a loaded video.
        pointGetButton.setVisibility(View.INVISIBLE);

        headerView.findViewById(R.id.btn_wait_free_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new help dialog is created on each tap; its close button dismisses the
                // instance held in the field.
                waitReadHelpDialog = new WaitReadHelpDialog();
                ((WaitReadHelpDialog) waitReadHelpDialog).closeClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        waitReadHelpDialog.dismiss();
                    }
                };

                waitReadHelpDialog.show(getActivity().getSupportFragmentManager(), "wait_read_help");

            }
        });

        chargeIcon = headerView.findViewById(R.id.charge_icon);
        chargeText = headerView.findViewById(R.id.charge_text);

        // Unlike the point button, there is no daily-cap check here; a loaded video plays directly
        // with the shared callback.
        chargeMovieButton = headerView.findViewById(R.id.btn_charge_movie);
        chargeMovieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.i(" VolumeListFragment btn_charge_movie onClick");
                getActivity();
                if (MainActivity.RewardIsLoad()) {
                    MainActivity.mRewardComplete = false;
                    MainActivity.mRewardAdType = "normal";
                    MainActivity.showRewardMovie(rewardCallback);
                }
            }
        });

        // Stays hidden until onLoaded or the wait-state reply finds a charge reward available.
        chargeMovieButton.setVisibility(View.INVISIBLE);

        // The top ad slot is filled before the header is attached. The header then goes in as a
        // non-selectable row placed before the volume rows.
        ViewGroup headerAd = headerView.findViewById(R.id.container_ad_top_area);
        List<ComicAdInfo> headerAdInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.VOLUME_LIST_TOP);
        if (headerAdInfos != null && headerAdInfos.size() > 0) {
            loadAd(headerAd, headerAdInfos, true);
        }
        ((ListView) listView).addHeaderView(headerView, null, false);
        // Footer with version text, page buttons, review and comic lists, settings buttons and ad
        // slots; like the header, it is added as non-selectable.
        footerView = inflater.inflate(R.layout.fragment_volume_list_footer, null);
        ((ListView) listView).addFooterView(footerView, null, false);

        TextView versioninfo = footerView.findViewById(R.id.version_text);
        versioninfo.setText("ver." + AppInfo.getVersionName(getActivity()));

        pageButtonContainer = footerView.findViewById(R.id.container_page_button);
        pageButtonList = footerView.findViewById(R.id.grid_page_button);
        // Each footer list gets its own layout manager and is made non-focusable, leaving focus
        // with the outer ListView.
        pageButtonList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        pageButtonList.setFocusable(false);

        reviewList = footerView.findViewById(R.id.review_list);
        reviewList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        reviewList.setFocusable(false);

        togetherComicList = footerView.findViewById(R.id.grid_together_comics);
        togetherComicList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        togetherComicList.setFocusable(false);

        newComicList = footerView.findViewById(R.id.grid_new_comics);
        newComicList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        newComicList.setFocusable(false);

        checkComicsContainer = footerView.findViewById(R.id.container_check_comics);
        checkComicList = footerView.findViewById(R.id.grid_check_comics);
        checkComicList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        checkComicList.setFocusable(false);
        // Each footer slot fetches its own list, because loadAd removes every entry it tries from
        // the list it is handed.
        ViewGroup footerAd = footerView.findViewById(R.id.ad_native_area);
        ViewGroup rectangleAdMiddle = footerView.findViewById(R.id.container_ad_rectangle_area);
        ViewGroup rectangleAdEnd = footerView.findViewById(R.id.container_ad_rectangle_area2);

        List<ComicAdInfo> footerAdInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.VOLUME_SECTION);
        if (footerAdInfos != null && footerAdInfos.size() > 0) {
            loadAd(footerAd, footerAdInfos, true);
        }
        List<ComicAdInfo> rectangleAdMiddleInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.VOLUME_SECTION);
        if (rectangleAdMiddleInfos != null && rectangleAdMiddleInfos.size() > 0) {
            loadAd(rectangleAdMiddle, rectangleAdMiddleInfos, true);
        }
        List<ComicAdInfo> rectangleAdEndInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.VOLUME_SECTION);
        if (rectangleAdEndInfos != null && rectangleAdEndInfos.size() > 0) {
            loadAd(rectangleAdEnd, rectangleAdEndInfos, true);
        }
        footerView.findViewById(R.id.btn_setting_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.d("  btn_setting_setting onClick");
                Bundle bundle = new Bundle();
                // Settings, help, account import and about are all added over R.id.content_list
                // with the same slide animation; Back closes them.
                Fragment instantiate = Fragment.instantiate(getActivity(), SettingsActivity.SettingsFragment.class.getName(), bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                        .add(R.id.content_list, instantiate, null)
                        .commit();
            }
        });
        footerView.findViewById(R.id.btn_setting_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.d("  btn_setting_help onClick");
                Bundle bundle = new Bundle();
                Fragment instantiate = Fragment.instantiate(getActivity(), HelpActivity.HelpListFragment.class.getName(), bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                        .add(R.id.content_list, instantiate, null)
                        .commit();
            }
        });
        footerView.findViewById(R.id.btn_setting_item_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.d("  btn_setting_item_setting onClick");
                Bundle bundle = new Bundle();
                Fragment instantiate = Fragment.instantiate(getActivity(), StoreAccountImportActivity.AccountImportFragment.class.getName(), bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                        .add(R.id.content_list, instantiate, null)
                        .commit();
            }
        });
        footerView.findViewById(R.id.btn_setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.d("  btn_setting_about onClick");
                Bundle bundle = new Bundle();
                Fragment instantiate = Fragment.instantiate(getActivity(), AboutAppFragment.class.getName(), bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .setCustomAnimations(R.anim.slide_bottom_enter, R.anim.slide_bottom_exit)
                        .add(R.id.content_list, instantiate, null)
                        .commit();
            }
        });

        titleText = rootView.findViewById(R.id.text_title);
        expiringText = rootView.findViewById(R.id.announce_is_expiring);
        // The expiry notice starts hidden; bindComicInfo fills in its text when the comic has an
        // expiry date.
        expiringText.setVisibility(View.GONE);
        View H_Title_part = rootView.findViewById(R.id.announce_is_hideable_ad);
        // The removable-ad notice is shown only when AdManager2 says ads should be shown for this
        // comic.
        H_Title_part.setVisibility(AdManager2.shouldShowComicAd(getActivity(), comicId) ? View.VISIBLE : View.GONE);
        Logger2.i(" mComicId:" + comicId + " isShowAnnounceByComicMasterId:" + AdManager2.shouldShowComicAd(getActivity(), comicId));

        // The top tab bar appears only in free-read mode, with home, web and my-list shortcuts and
        // the menu button hidden.
        if (((BillingSettings) getActivity().getApplication()).isFreeReadEnabled()) {
            View top_tab = rootView.findViewById(R.id.container_part_tab_area);
            top_tab.setVisibility(View.VISIBLE);
            top_tab.findViewById(R.id.btn_menu_open).setVisibility(View.GONE);
            top_tab.findViewById(R.id.icon_home_open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger2.i(" VolumeListFragment icon_home_open onClick");
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // Restarts MainActivity with the clear-top and clear-task flags set.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
            top_tab.findViewById(R.id.icon_web_open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger2.i(" VolumeListFragment icon_web_open onClick");
                    // Both links share the source, campaign and header-content parameters.
                    // comic_url adds the comic path and uses the comic name as the term;
                    // browser_url uses general. comicInfo must already be bound, since its name is
                    // read here.
                    DialogFragment dialog = new GoBrowserDialogFragment();
                    Bundle args = new Bundle(3);
                    args.putLong("extra_comic_id", comicId);
                    args.putString("comic_url", new SiteUrlBuilder()
                            .appendComicPath(comicInfo.mName)
                            .appendSourceParams()
                            .appendParam("utm_term", comicInfo.mName)
                            .appendParam("utm_content", "header")
                            .appendCampaignParam()
                            .builder.toString());
                    args.putString("browser_url", new SiteUrlBuilder()
                            .appendSourceParams()
                            .appendParam("utm_term", "general")
                            .appendParam("utm_content", "header")
                            .appendCampaignParam()
                            .builder.toString());
                    dialog.setArguments(args);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(dialog, "browser");
                    // Allowing state loss lets the dialog be added even after the activity has
                    // saved its state.
                    transaction.commitAllowingStateLoss();
                }
            });
            top_tab.findViewById(R.id.icon_mybox_open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger2.i(" icon_mybox_open onClick");
                    Intent intent = new Intent(getActivity(), MyListActivity.class);
                    startActivity(intent);
                }
            });
        }

        // ad
        ViewGroup ad = rootView.findViewById(R.id.container_ad);
        // The bottom container shows a VOLUME_FOOTER ad; onResume hides it again while ads are
        // bought off.
        List<ComicAdInfo> adInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.VOLUME_FOOTER);
        if (adInfos != null && adInfos.size() > 0) {
            loadAd(ad, adInfos, true);
        }
        return rootView;
    }


    /**
     * Fills one ad slot. GetLotteryKind picks an entry (randomly when isRandom), the entry is
     * removed, and its view is created. If loading fails or no view comes back, the slot is
     * cleared and the method runs again on the rest with isRandom false. Example: with entries A,
     * B and C, B is drawn and fails, the retry draws from A and C, and once all have failed the
     * empty list hides the slot.
     */
    final void loadAd(final ViewGroup container, final List<ComicAdInfo> adInfos, boolean isRandom) {
        ComicAdInfo randomAdinfo = null;
        if (adInfos != null && adInfos.size() > 0) {
            randomAdinfo = AdInfoDatabase.with(getContext()).GetLotteryKind(adInfos, isRandom);
        }
        // Reached with an empty list after every entry has failed, which ends the retry chain.
        if (randomAdinfo == null) {
            container.setVisibility(View.GONE);
            return;
        }
        // Removing the drawn entry from the caller's list means each entry is tried at most once,
        // so the retries always end.
        adInfos.remove(randomAdinfo);
        switch (randomAdinfo.mKind) {
            case NATIVE_BANNER:
            case NATIVE_MOVIE:
                // Native formats use the network's AdAdapter2 from getNetworkSettings; it is not
                // tracked in activeAdapters, so it receives no lifecycle calls from this fragment.
                AdAdapter2 nativeAdapter = adManager.getNetworkSettings(randomAdinfo.mAdnet);
                nativeAdapter.setEnabled(false);
                nativeAdapter.init(getActivity(), randomAdinfo.mSpotId);
                nativeAdapter.setOptions(randomAdinfo.mOption);
                final View adImageViewNative = nativeAdapter.createView(getActivity(), randomAdinfo.mSpotId, new AdCallback() {
                    @Override
                    public void onAdLoadResult(boolean isLoad) {
                        if (!isLoad) {
                            // The retry is posted to the main looper, so clearing the views and
                            // creating the next ad happen on the UI thread whatever thread reports
                            // the result.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    container.removeAllViews();
                                    loadAd(container, adInfos, false);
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
                adImageViewNative.setFocusable(false);
                container.addView(adImageViewNative);
                break;
            default:
                // Other formats use a fresh banner adapter for the entry's network, set to the
                // entry's format before its view is made.
                AdAdapter adapter = adManager.createAdapter(randomAdinfo.mAdnet);
                adapter.setFormat(randomAdinfo.mKind);
                View adImageView = adapter.createView(getActivity(), randomAdinfo.mSpotId, new AdCallback() {
                    @Override
                    public void onAdLoadResult(boolean isLoad) {
                        Logger2.i("createBanner onLoadFinish success:" + isLoad);
                        if (!isLoad) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    container.removeAllViews();
                                    loadAd(container, adInfos, false);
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
                // A null view gets the same retry as a failed load; nothing is added or tracked.
                if (adImageView == null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            container.removeAllViews();
                            loadAd(container, adInfos, false);
                        }
                    });
                    return;
                }
                // Made non-focusable like the footer lists; the adapter is tracked only once its
                // view is in place.
                adImageView.setFocusable(false);
                container.addView(adImageView);
                activeAdapters.add(adapter);
                break;
        }
    }

    /**
     * Set by startVolumeDownload and cleared in onCreate, onStart and onResume, so any further
     * open request before the overlay returns is ignored.
     */
    private boolean isNavigating = false;

    /**
     * Loads everything the list needs and shows it once all requests have finished. The latch
     * starts at 1 for the owned-list step, plus 1 when comicInfoFlag asks for fresh comic info and
     * 1 for charge comics. A single-thread executor waits on it and then switches to content.
     * Example: fresh info for a charge comic gives a count of 3, and content appears after the
     * info, owned-list and wait-state steps have each counted down.
     */
    private void loadVolumeData(final boolean comicInfoFlag) {
        final ExecutorService exec = Executors.newSingleThreadExecutor();

        int countDownLatch = 1;

        if (comicInfoFlag) {
            countDownLatch++;
        }

        if (isChargeComic) {
            countDownLatch++;
        }

        final CountDownLatch latch = new CountDownLatch(countDownLatch);
        // The waiter runs off the UI thread, and switchViews posts back to it. Content is shown in
        // finally, so an interrupt also ends the wait.
        exec.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Logger2.i(e.toString());
                } finally {
                    switchViews(VIEW_CONTENT);
                }
            }
        });


        if (comicInfoFlag) {

            ApiComicClient dcc = new ApiComicClient();

            Callback cb;
            cb = new Callback() {
                // Every path through this reply counts down in finally, so a malformed reply still
                // lets the screen appear.
                @Override
                public void onSuccess(Object o) {

                    final ComicInfo ci = (ComicInfo) o;

                    try {
                        Logger2.v(ci.toString());
                        Preferences prefs = new Preferences(getActivity());
                        // Reader ad spots are cleared first, then taken from entries whose media
                        // id is 2. READER_INSERT and READER_FOOTER each keep the spot id of the
                        // last matching entry.
                        prefs.putBoolean(R.string.pref_key_family_safe_check, ci.mIsFamilySafe);
                        prefs.putString(R.string.pref_key_ganma_reader_footer, "");
                        prefs.putString(R.string.pref_key_ganma_reader_insert, "");
                        if (ci.mComicAdInfoList != null && ci.mComicAdInfoList.size() > 0) {
                            for (int j = 0; j < ci.mComicAdInfoList.size(); j++) {
                                if ((ci.mComicAdInfoList.get(j).mServiceMediaID == 2)) {
                                    if (ci.mComicAdInfoList.get(j).mPosition == AdTypes.AdPosition.READER_INSERT) {
                                        prefs.putString(R.string.pref_key_ganma_reader_insert, ci.mComicAdInfoList.get(j).mSpotId);
                                    } else if (ci.mComicAdInfoList.get(j).mPosition == AdTypes.AdPosition.READER_FOOTER) {
                                        prefs.putString(R.string.pref_key_ganma_reader_footer, ci.mComicAdInfoList.get(j).mSpotId);
                                    }
                                }
                            }
                        }
                        // The reply is stored in the field and in the local database before the
                        // static lists are refilled; bindComicInfo later reloads it from the
                        // database.
                        comicInfo = ci;
                        ComicInfo.saveComicRealm(getActivity(), ci);
                        similarComics.clear();
                        for (int j = 0; j < ci.mSimilarComics.size(); j++) {
                            similarComics.add(ci.mSimilarComics.get(j));
                        }
                        newComics.clear();
                        for (int j = 0; j < ci.mNewComics.size(); j++) {
                            newComics.add(ci.mNewComics.get(j));
                        }
                        // These flags are only raised here, never lowered.
                        if (ci.mIsStore) {
                            isStoreComic = true;
                        }
                        if (ci != null) {
                            if (ci.mBusinessModel == ComicInfo.BusinessModel.PART_STORE) {
                                isPartStoreComic = true;
                            }
                        }
                        dokuhaReviews.clear();
                        for (int j = 0; j < ci.mDokuhaUserReview.size(); j++) {
                            dokuhaReviews.add(ci.mDokuhaUserReview.get(j));
                        }
                        // Volumes are saved under the comic's master id, which is where
                        // refreshScreen and buildListItems read them from.
                        VolumeInfo.saveVolumeRealm(getActivity(), ci.mComicMasterId, ci.mVolumeInfos);
                    } catch (Throwable e) {
                        Logger2.logException(e);
                    } finally {

                        latch.countDown();
                    }
                }

                @Override
                public void onError(Throwable tr) {
                    try {
                        if (tr instanceof VolleyError) {
                            VolleyError error = (VolleyError) tr;
                            // Status 499 is handled as maintenance: the response body is passed as
                            // JSON to MaintenanceActivity.
                            if (error.networkResponse.statusCode == 499) {
                                String json = new String(error.networkResponse.data, "utf-8");
                                MaintenanceActivity.start(getActivity(), json);
                            }
                        }
                    } catch (Exception e) {
                        Logger2.logException(e);
                    } finally {
                        latch.countDown();
                    }
                }
            };

            // useAlternateInfo switches to the by-volume endpoint; both endpoints report to the
            // same callback.
            if (useAlternateInfo) {
                dcc.getComicInfoByVolume(getActivity(), comicId, cb);
            } else {
                dcc.getComicInfo(getActivity(), comicId, cb);
            }


        }

        //ポイント取得
        waitComic = null;

        // waitComic was just reset, so no stale wait state is used meanwhile. The sale flags are
        // read now, before the comic-info reply above can change them, so they reflect what
        // earlier loads set. Comics of none of these types count down at once.
        if (isStoreComic || isPartStoreComic || isChargeComic) {
            StoreUser user = StoreUser.load(getActivity().getApplicationContext());
            if (user != null) {
                int potal;
                // The balance is shown right away from the stored user, with the same one-decimal
                // rule as the reward handler.
                float point = user.totalPoint;
                potal = (int) point;
                if (((point - potal) > 0.01F)) {
                    pointText.setText(String.format("%,.1f", point));
                } else {
                    pointText.setText(String.valueOf(potal));
                }

                StoreUserClient suc = new StoreUserClient();
                // The reply holds store, rental and part arrays, plus storeEx, rentalEx and
                // partEx, which are appended to the first three. getJSONArray throws when a key is
                // missing, so such a reply ends in the catch with a toast, and any arrays assigned
                // before the failure stay in place.
                suc.getPurchasedComic2(
                        getContext(),
                        user,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                try {
                                    StoreUser.load(getContext());
                                    JSONObject obj = new JSONObject(result);
                                    storePurchased = obj.getJSONArray("store");
                                    rentalPurchased = obj.getJSONArray("rental");
                                    partPurchased = obj.getJSONArray("part");
                                    if (obj.getJSONArray("storeEx") != null) {
                                        JSONArray StoreEx = obj.getJSONArray("storeEx");
                                        for (int i = 0; i < StoreEx.length(); i++) {
                                            storePurchased.put(StoreEx.get(i));
                                        }
                                    }
                                    if (obj.getJSONArray("rentalEx") != null) {
                                        JSONArray PartEx = obj.getJSONArray("rentalEx");
                                        for (int i = 0; i < PartEx.length(); i++) {
                                            rentalPurchased.put(PartEx.get(i));
                                        }
                                    }
                                    if (obj.getJSONArray("partEx") != null) {
                                        JSONArray PartEx = obj.getJSONArray("partEx");
                                        for (int i = 0; i < PartEx.length(); i++) {
                                            partPurchased.put(PartEx.get(i));
                                        }
                                    }
                                    // The merged arrays are also handed to the content manager.
                                    ComicContentManager.setRecentVolumes(storePurchased);
                                    ComicContentManager.setDownloadedVolumes(rentalPurchased);
                                    ComicContentManager.setUnreadPages(partPurchased);
                                } catch (Throwable t) {
                                    if (getContext() != null) {
                                        if (getContext().getResources() != null) {
                                            Toast.makeText(getContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    Logger2.i("getPoint t:" + t);
                                }
                                // Counted down after the try, so parse failures still release the
                                // waiter.
                                latch.countDown();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Logger2.i("getPurchasedComic volleyError:" + volleyError);
                                Activity activity = getActivity();
                                // The error path shows a network toast and counts down, but only
                                // while the activity is alive and not finishing.
                                if (activity != null && !activity.isFinishing()) {
                                    ErrorListeners.errorListenerWithToast(activity, getString(R.string.general_network_error))
                                            .onErrorResponse(volleyError);
                                    latch.countDown();
                                } else {
                                    Logger2.w("  activity is finished!!");
                                }
                            }
                        }
                );
            } else {
                latch.countDown();
            }
        } else {
            latch.countDown();
        }

        if (isChargeComic) {
            // Charge comics also need the wait state; its share of the latch is released on reply
            // or error.
            StoreUser user = StoreUser.load(getActivity().getApplicationContext());
            if (user != null) {
                ApiComicClient dcc = new ApiComicClient();
                Callback cb = new Callback() {
                    @Override
                    public void onSuccess(Object o) {
                        WaitComic wp = (WaitComic) o;
                        try {
                            waitComic = wp;
                            // Released before the button update; the catch counts down again if a
                            // later step throws.
                            latch.countDown();
                            if (MainActivity.RewardIsLoad()) {
                                if (waitComic != null) {
                                    // The charge-video button appears only when a video is loaded
                                    // and the wait state allows a charge reward.
                                    if (waitComic.isCanShowChargeReward() && chargeMovieButton != null) {
                                        chargeMovieButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            ComicContentManager.setPendingComic(waitComic);
                        } catch (Throwable t) {
                            Logger2.logException(t);
                            latch.countDown();
                        }
                    }

                    @Override
                    public void onError(Throwable tr) {
                        waitComic = null;
                        latch.countDown();
                    }
                };

                dcc.getWaitComicInfo(getActivity(), comicId, user, cb);
            } else {
                StoreUserClient suc = new StoreUserClient();
                // The new account id is saved and the wait info requested for it.
                suc.createUser2(
                        getActivity(),
                        new WaitComicCreateUserListener(this, latch),
                        ErrorListeners.errorListenerWithToast(getActivity(), "")
                );
                // The latch counts down without waiting for the new user to be created. The
                // listener counts down once more when the wait info arrives.
                latch.countDown();

            }
        }

        // Runs last on the calling UI thread, so the spinner shows now; the waiter's content
        // switch, posted from its own thread, queues behind it.
        switchViews(VIEW_LOADING);


    }

    /**
     * Starts each ad adapter, then refreshes adFree and clears the launch guard.
     */
    @Override
    public void onStart() {
        super.onStart();

        Logger2.i(" VolumeListFragment onStart");
        if (headerBanner != null) {
            headerBanner.onStart3();
        }
        if (bannerAd != null) {
            bannerAd.onStart3();
        }

        if (footerAd != null) {
            footerAd.onStart3();
        }

        if (nativeAd != null) {
            nativeAd.onStart();
        }
        rectangleAd.onStart3();
        if (activeAdapters.size() > 0) {
            for (AdAdapter af : activeAdapters) {
                if (af != null) {
                    af.onStart3();
                }
            }
        }

        adFree = AdManager2.isComicAdNoneBilling(getActivity(), comicId);
        isNavigating = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.i(" VolumeListFragment onResume");

        // Registered here and removed in onPause, so unzip broadcasts are only handled while
        // resumed.
        // From API 33 the app's own (not exported) broadcast must be named as such.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(unzipReceiver, new IntentFilter("jp.co.hpsys.comicviewer.action.UNZIP_STATE"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(unzipReceiver, new IntentFilter("jp.co.hpsys.comicviewer.action.UNZIP_STATE"));
        }
        // Resumes every ad adapter in the same order as onStart.
        if (headerBanner != null) {
            headerBanner.onResume4();
        }
        if (bannerAd != null) {
            bannerAd.onResume4();
        }
        if (footerAd != null) {
            footerAd.onResume4();
        }

        if (nativeAd != null) {
            nativeAd.onResume();
        }
        rectangleAd.onResume4();
        if (activeAdapters.size() > 0) {
            for (AdAdapter af : activeAdapters) {
                if (af != null) {
                    af.onResume4();
                }
            }
        }
        isNavigating = false;
        Preferences prefs = new Preferences(getActivity());
        // When the reading-status preference is set and free-read mode is on, a house-ad screen
        // opens with this comic and the rectangle kind. The finally clears the flag even if
        // starting that screen throws, so it fires at most once per setting.
        try {
            if (prefs.getBoolean(R.string.pref_key_reading_status, false)) {
                if (((BillingSettings) getActivity().getApplication()).isFreeReadEnabled()) {
                    Intent intent = new Intent(getActivity(), HouseAdActivity.class);
                    intent.putExtra(HouseAdActivity.EXTRA_COMIC_ID, comicId);
                    intent.putExtra(HouseAdActivity.EXTRA_KIND_ID, AdKind.RECTANGLE.code);
                    intent.putExtra(HouseAdActivity.EXTRA_URL, "");
                    startActivity(intent);
                }
            }
        } finally {
            prefs.putBoolean(R.string.pref_key_reading_status, false);
        }
        // A pending request to show another comic replaces this list through MainActivity and
        // skips the rest of resume.
        if (prefs.getLong(R.string.pref_key_last_page_other, -1L) != -1L) {
            long oldId = prefs.getLong(R.string.pref_key_last_page_other, -1L);
            prefs.putLong(R.string.pref_key_last_page_other, -1L);
            ((MainActivity) getActivity()).CreateVolumeList(oldId);
            return;
        }

        // After a point read, the volume's data is deleted unless isBitOn reports the checked flag
        // in its download state; the preference is reset either way.
        if (prefs.getLong(R.string.pref_key_streaming_delete_volume, -1L) != -1L) {
            //ポイントで読むのが終わったらコミックデータ消去
            long deleteVolumeId = prefs.getLong(R.string.pref_key_streaming_delete_volume, -1L);
            VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(getActivity(), deleteVolumeId);
            if (!VolumeInfo.isBitOn(4,
                    ComicContentManager.getDownloadState(getActivity(), deleteVolumeId))) {
                if (volumeInfo != null) {
                    selectedVolume = volumeInfo;
                    // Deletion runs on its own thread with selectedVolume set just before, and
                    // ends by refreshing the screen through onDeleteDone.
                    new Thread(deleteRunnable).start();
                }
            }
            prefs.putLong(R.string.pref_key_streaming_delete_volume, -1L);
        }

        // A flag left behind by a failed unpack shows a one-time error dialog; the flag is cleared
        // before the dialog appears.
        if (prefs.getBoolean(R.string.pref_key_unpack_error_dialog, false)) {
            prefs.putBoolean(R.string.pref_key_unpack_error_dialog, false);
            AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
            dlg.setMessage(getActivity().getString(R.string.unpack_error_message));
            dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dlg.show();
        }


        // The bottom ad container follows the current ad-free state.
        adFree = AdManager2.isComicAdNoneBilling(getActivity(), comicId);
        boolean adFreeNow = adFree;

        View view = getView();
        if (view != null) {

            ViewGroup adContainer = view.findViewById(R.id.container_ad);
            if (adFreeNow) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }
            // Rebinds the header and rebuilds the rows, so returning from reading or a purchase
            // shows the current state.
            bindComicInfo();
        }
        // The adapter's row list is replaced directly, and the list is told to redraw.
        if (adapter != null) {
            adapter.items = buildListItems();
            adapter.notifyDataSetChanged();
        }

        if (countDownView != null) {
            countDownView.refresh();
        }
        updatePointLabel();
    }

    /**
     * Pauses ad adapters in the same order as onResume, after dropping the unzip receiver.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger2.i(" VolumeListFragment onPause");

        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(unzipReceiver);
        // The countdown is refreshed on pause only when the count-down feature is on and a volume
        // of this comic has been bought.
        if (chargeChecker.isCountDownEnabled() && chargeChecker.hasVolumePurchased(comicId) && countDownView != null) {
            countDownView.refresh();
        }
        if (headerBanner != null) {
            headerBanner.onPause3();
        }
        if (bannerAd != null) {
            bannerAd.onPause3();
        }

        if (footerAd != null) {
            footerAd.onPause3();
        }

        if (nativeAd != null) {
            nativeAd.onPause();
        }
        rectangleAd.onPause3();
        if (activeAdapters.size() > 0) {
            for (AdAdapter af : activeAdapters) {
                if (af != null) {
                    af.onPause3();
                }
            }
        }
    }

    /**
     * Stops each ad adapter in the same order as onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger2.i(" VolumeListFragment onStop");
        if (headerBanner != null) {
            headerBanner.onStop2();
        }
        if (bannerAd != null) {
            bannerAd.onStop2();
        }

        if (footerAd != null) {
            footerAd.onStop2();
        }

        if (nativeAd != null) {
            nativeAd.onStop();
        }
        rectangleAd.onStop2();
        if (activeAdapters.size() > 0) {
            for (AdAdapter af : activeAdapters) {
                if (af != null) {
                    af.onStop2();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.i(" VolumeListFragment onDestroy");
        if (headerBanner != null) {
            headerBanner.onDestroy3();
        }
        if (bannerAd != null) {
            bannerAd.onDestroy3();
        }

        if (footerAd != null) {
            footerAd.onDestroy3();
        }

        if (nativeAd != null) {
            nativeAd.onDestroy();
        }
        // All adapters are destroyed, then the tracked list is cleared so none is reused.
        rectangleAd.onDestroy3();


        if (activeAdapters.size() > 0) {
            for (AdAdapter af : activeAdapters) {
                if (af != null) {
                    af.onDestroy3();
                }
            }
            activeAdapters.clear();
        }
        // Tells MainActivity to close its sub view as this list goes away.
        MainActivity.CloseSubView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.i("+ onViewCreated(View, Bundle)");
        // Loads using the comic info already stored; only the owned lists and, for charge comics,
        // the wait state are fetched.
        loadVolumeData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger2.d("+ onItemClick(AdapterView<?>, View, position:" + position + ", long)");

        // Taps within 1500 ms of the last accepted one are dropped.
        if (!isClickAllowed()) {
            Logger2.w("  double click!!");
            return;
        }

        // List positions include header rows. The position is lowered by one outside landscape,
        // and by one more when the header ad row is present. Example: in portrait with a header
        // ad, tapped position 3 becomes 1, the adapter's second row.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            position--;
        }
        if (hasHeaderAd) {
            position--;
        }


        Logger2.d("+ onItemClick position:" + position + " mAdapter.getCount:" + adapter.getCount());

        RowFactory.ListRow item = adapter.getEntry(position);
        // A recommended comic opens that comic's list through MainActivity, and a volume row goes
        // to onVolumeClick; other rows, such as the headline, do nothing.
        if (item instanceof RowFactory.ComicImageRow) {
            Comic comic = ((RowFactory.ComicImageRow) item).comic;
            ((MainActivity) getActivity()).CreateVolumeList(comic.mComicMasterId);
        } else if (item instanceof RowFactory.VolumeRow) {
            onVolumeClick(((RowFactory.VolumeRow) item).volumeInfo);
        }
    }

    /**
     * Decides what a tap on a volume does. Checks run in order: overdue state, storage permission,
     * network for store comics, then the release status. Owned or free volumes open through
     * startVolumeDownload; otherwise a wait, purchase or rental dialog appears, and its buttons
     * spend points or play a video before opening.
     */
    private void onVolumeClick(final VolumeInfo volumeInfo) {
        int downloadState = ComicContentManager.getVolumeState(getActivity(), volumeInfo.mComicId);
        // Bit 0x1000 of the volume state marks it overdue. For example, state 0x1003 masks to
        // 0x1000, so only a toast is shown.
        if ((downloadState & 0x1000) == 0x1000) {
            if (getActivity() != null) {
                if (getActivity().getResources() != null) {
                    Toast.makeText(getActivity(), R.string.warn_contents_of_overdue, Toast.LENGTH_SHORT).show();
                }
            }
            return;
        }

        // Without storage permission the tap ends here.
        boolean storageAccessCheck = ((MainActivity) getActivity()).checkStoragePermission(getActivity());
        Logger2.d("+ clickVolumeDownload checkStoragePermission:" + storageAccessCheck);
        if (!storageAccessCheck) {
            return;
        }

        String screen_id = "ca-app-pub-0000000000000000/0000000000";
        // The interstitial adapter is set up on every volume tap, before any branch is taken.
        adLoader.setupInterstitial(getActivity(), screen_id, false, null);

        boolean purchased = false;

        // Loaded from the local database by master id. This local shadows the field and is the one
        // the dialog listeners capture.
        final ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(getActivity(), volumeInfo.mComicMasterId);

        // Store comics need a connection; when offline, a centred notice is shown and the tap
        // stops.
        if (comicInfo.isStore()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                TextView title = new TextView(getActivity());
                title.setText(R.string.offline_store_error_title);
                title.setPadding(10, 10, 10, 0);
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);
                title.setTypeface(Typeface.DEFAULT_BOLD);

                AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                dlg.setCustomTitle(title);  //タイトル
                dlg.setMessage(R.string.offline_store_error_mes);
                dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alertDialog = dlg.show();

                TextView mes = alertDialog.findViewById(android.R.id.message);
                mes.setGravity(Gravity.CENTER);
                return;
            }
        }
        Logger2.d("+ clickVolumeDownload volumeInfo.getReleaseStatus(getActivity()):" + volumeInfo.getReleaseStatus(getActivity()));
        // Unreleased and reserved volumes do nothing, and WAIT_FREE and STORE have their own
        // logic; any other status opens the volume directly after the switch.
        switch (volumeInfo.getReleaseStatus(getActivity())) {
            case NOT_RELEASE://未発売の場合
                return;
            case ANTICIPATE://予約モードの場合
                return;
            case WAIT_FREE://ウェイト無料読みの場合
                try {

                    // A volume already bought outright opens at once.
                    if (storePurchased != null) {
                        for (int i = 0; i < storePurchased.length(); i++) {
                            final JSONObject o = storePurchased.getJSONObject(i);
                            if (o.getLong("comic_id") == volumeInfo.mComicId) {
                                purchased = true;
                                break;
                            }
                        }
                        if (purchased) {
                            //購入済みの場合はそのまま通す
                            startVolumeDownload(volumeInfo.mComicId);
                            return;
                        }
                    }

                    // A rented volume opens while it is within the rental window; the loop leaves
                    // o at the matching entry.
                    if (rentalPurchased != null) {
                        Logger2.d("+ mRentalPurchasedList != null length:" + rentalPurchased.length());
                        JSONObject o = null;
                        for (int i = 0; i < rentalPurchased.length(); i++) {
                            o = rentalPurchased.getJSONObject(i);
                            Logger2.d("+ onItemClick o.getLong(comic_id):" + o.getLong("comic_id") + " item.mComicId:" + volumeInfo.mComicId);
                            if (o.getLong("comic_id") == volumeInfo.mComicId) {
                                purchased = true;
                                break;
                            }
                        }
                        if (purchased) {
                            //購入後48時間以内
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Purchase times are read as GMT. The default-zone format-and-parse
                            // round trip below only drops the milliseconds.
                            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                            SimpleDateFormat check_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date end = new Date();
                            try {
                                Date date = dateFormat.parse(o.getString("create_date_text"));
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(date);
                                cal.add(Calendar.HOUR, 48);
                                Date check = check_dateFormat.parse(check_dateFormat.format(cal.getTime()));
                                Logger2.i(" check:" + check.toString());
                                end = new Date(System.currentTimeMillis());
                                // dayDiff is the whole number of hours from purchase plus 48 hours
                                // up to now, and the volume opens while it is below 48. Example:
                                // bought 25 hours ago gives -23 and opens; bought 90 hours ago
                                // gives 42 and opens; bought 100 hours ago gives 52 and falls
                                // through.
                                long dayDiff = (end.getTime() - check.getTime()) / (1000 * 60 * 60);
                                Logger2.i(" dayDiff:" + dayDiff);
                                if (dayDiff < 48) {
                                    startVolumeDownload(volumeInfo.mComicId);
                                    return;
                                }
                            } catch (ParseException pe) {
                                // unparsable purchase date: treated as not rented
                            } catch (Throwable t) {
                                Logger2.i("mStorePurchasedList t:" + t);
                            }
                        }
                    }
                } catch (Throwable t) {
                    Logger2.i("getPoint t:" + t);
                }
                // purchased is reused for the wait list: a volume already unlocked there breaks
                // out of the switch and opens.
                purchased = false;
                if (waitComic != null) {
                    if (waitComic.waitComicList.size() > 0) {
                        for (int i = 0; i < waitComic.waitComicList.size(); i++) {
                            if (waitComic.waitComicList.get(i).mComicId == volumeInfo.mComicId) {
                                Logger2.d("+ clickVolumeDownload mWaitComic.waitComicList.get(i).mComicId == volumeInfo.mComicId:" + volumeInfo.mComicId);
                                purchased = true;
                                break;
                            }
                        }
                    }
                    if (purchased) {
                        //購入済みの場合はそのまま通す
                        break;
                    }
                }
                // Without the wait info there is nothing to offer yet: the wait dialog needs it too.
                if (waitComic == null) {
                    return;
                }
                // When waitComic reports isWaitCharged, the read-day request runs directly and its
                // reply opens the volume, with no dialog.
                if (waitComic.isWaitCharged()) { //完全無料読み中
                    StoreUser user = StoreUser.load(getActivity());
                    selectedVolume = volumeInfo;

                    Callback cb = new Callback() {
                        @Override
                        public void onSuccess(Object o) {
                            final WaitComic wp = (WaitComic) o;
                            try {
                                if (waitReadDialog != null) {
                                    waitReadDialog.dismiss();
                                }
                                waitComic = wp;
                                startVolumeDownload(volumeInfo.mComicId);
                            } catch (Throwable t) {
                                Logger2.logException(t);
                            }
                            ComicContentManager.setPendingComic(waitComic);
                        }

                        @Override
                        public void onError(Throwable tr) {
                            Logger2.v("infoWait onError:" + tr);
                            if (waitReadDialog != null) {
                                waitReadDialog.dismiss();
                            }
                            waitComic = null;
                        }
                    };

                    StoreUserClient suc = new StoreUserClient();
                    suc.getReadDay(getContext(), user, volumeInfo.mComicMasterId, volumeInfo.mComicId, cb);
                    break;
                }

                // Otherwise a wait dialog offers four actions: read by waiting, watch a video, buy
                // or rent. Each one sets selectedVolume and dismisses the dialog.
                waitReadDialog = new WaitReadDialog();
                ((WaitReadDialog) waitReadDialog).waitComic = waitComic;
                ((WaitReadDialog) waitReadDialog).volumeId = volumeInfo.mComicId;
                ((WaitReadDialog) waitReadDialog).setOnClickListeners(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Read by waiting: on success the read-day reply replaces the wait
                                // state and opens the volume; on error the state is cleared.
                                StoreUser user = StoreUser.load(getActivity());
                                selectedVolume = volumeInfo;

                                Callback cb = new Callback() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        final WaitComic wp = (WaitComic) o;
                                        try {
                                            waitReadDialog.dismiss();
                                            waitComic = wp;
                                            startVolumeDownload(volumeInfo.mComicId);
                                        } catch (Throwable t) {
                                            Logger2.logException(t);
                                        }
                                        ComicContentManager.setPendingComic(waitComic);
                                    }

                                    @Override
                                    public void onError(Throwable tr) {
                                        Logger2.v("infoWait onError:" + tr);
                                        waitReadDialog.dismiss();
                                        waitComic = null;
                                    }
                                };

                                StoreUserClient suc = new StoreUserClient();
                                suc.getReadDay(getContext(), user, volumeInfo.mComicMasterId, volumeInfo.mComicId, cb);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Read by video: the shared reward callback still runs so points
                                // update, and the volume opens on close only if the video reached
                                // onComplete. With no video loaded, a notice is shown instead.
                                StoreUser.load(getActivity());
                                selectedVolume = volumeInfo;

                                rewardGranted = false;
                                if (MainActivity.RewardIsLoad()) {
                                    MainActivity.mRewardComplete = false;
                                    MainActivity.mRewardAdType = "normal";
                                    MainActivity.showRewardMovie(new MainActivity.RewardLoadCallback() {
                                        @Override
                                        public void onLoaded() {
                                            if (rewardCallback != null) {
                                                rewardCallback.onLoaded();
                                            }
                                        }

                                        @Override
                                        public void onFailedToLoad() {
                                            if (rewardCallback != null) {
                                                rewardCallback.onFailedToLoad();
                                            }
                                        }

                                        @Override
                                        public void onComplete() {
                                            if (rewardCallback != null) {
                                                rewardCallback.onComplete();
                                            }
                                            rewardGranted = true;
                                        }

                                        @Override
                                        public void onClose2() {
                                            if (rewardCallback != null) {
                                                rewardCallback.onClose2();
                                            }
                                            if (rewardGranted) {
                                                startVolumeDownload(volumeInfo.mComicId);
                                            }
                                        }
                                    });
                                } else {
                                    AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                                    dlg.setMessage(R.string.reward_wait_no_ad_text);
                                    dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dlg.show();
                                }
                                // The wait dialog is dismissed right after starting the video or
                                // showing the notice.
                                waitReadDialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StoreUser user = StoreUser.load(getActivity());
                                // The volume id is narrowed to int for the purchase API; this
                                // local shadows the fragment's comicId.
                                int comicId = (int) volumeInfo.mComicId;
                                selectedVolume = volumeInfo;
                                waitReadDialog.dismiss();
                                // The price is the origin price, unless a campaign is on and the
                                // campaign price is not negative. Example: origin 300 with
                                // campaign price 100 and the flag set gives 100. A balance of 80
                                // shows the shortage dialog, 150 sends buyComic2, and a price of 0
                                // opens at once. A negative price matches none of the three
                                // checks.
                                double costPoint = volumeInfo.mOriginPoint;
                                if (volumeInfo.mPoint >= 0 && volumeInfo.mIsStoreCampaign) {
                                    costPoint = volumeInfo.mPoint;
                                }
                                if (costPoint > user.totalPoint) {
                                    showPointShortageDialog(comicInfo);
                                    return;
                                }
                                if (costPoint > 0) {
                                    StoreUserClient suc = new StoreUserClient();
                                    suc.buyComic2(getContext(), user, comicId, purchaseListener, errorListener);
                                    return;
                                }
                                if (costPoint == 0) {
                                    startVolumeDownload(volumeInfo.mComicId);
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StoreUser user = StoreUser.load(getActivity());
                                int comicId = (int) volumeInfo.mComicId;
                                selectedVolume = volumeInfo;
                                waitReadDialog.dismiss();
                                // Renting uses the rental prices the same way, and its reply goes
                                // to rentalPurchaseListener.
                                double costPoint = volumeInfo.mOriginRentalPoint;
                                if (volumeInfo.mRentalPoint >= 0 && volumeInfo.mIsRentalCampaign) {
                                    costPoint = volumeInfo.mRentalPoint;
                                }
                                if (costPoint > user.totalPoint) {
                                    showPointShortageDialog(comicInfo);
                                    return;
                                }
                                if (costPoint > 0) {
                                    StoreUserClient suc = new StoreUserClient();
                                    suc.rentalComic2(getContext(), user, comicId, rentalPurchaseListener, errorListener);
                                    return;
                                }
                                if (costPoint == 0) {
                                    startVolumeDownload(volumeInfo.mComicId);
                                }
                            }
                        }
                );
                // The dialog is shown and the tap ends; from here only its buttons can open the
                // volume.
                waitReadDialog.show(getActivity().getSupportFragmentManager(), "wait_read");
                return;
            case STORE:
                try {
                    try {
                        boolean exist = false;
                        // Store-model volumes first check ownership in the list for the comic's
                        // business model, then open if free; anything still unowned falls through
                        // to the purchase dialog below.
                        if (comicInfo.mBusinessModel == ComicInfo.BusinessModel.PART_STORE) {
                            if (partPurchased != null) {
                                for (int i = 0; i < partPurchased.length(); i++) {
                                    final JSONObject o = partPurchased.getJSONObject(i);
                                    Logger2.d("+ onItemClick o.getLong(comic_id):" + o.getLong("comic_id") + " item.mComicId:" + volumeInfo.mComicId);
                                    if (o.getLong("comic_id") == volumeInfo.mComicId) {
                                        purchased = true;
                                        break;
                                    }
                                }
                                if (purchased) {
                                    //購入済みの場合はそのまま通す
                                    startVolumeDownload(volumeInfo.mComicId);
                                    return;
                                }
                            }

                            // A volume whose effective price is 0 opens without buying.
                            double costPoint = volumeInfo.mOriginPoint;
                            if (volumeInfo.mPoint >= 0 && volumeInfo.mIsStoreCampaign) {
                                costPoint = volumeInfo.mPoint;
                            }

                            if (costPoint == 0) {
                                startVolumeDownload(volumeInfo.mComicId);
                                return;
                            }
                        } else if (comicInfo.mBusinessModel == ComicInfo.BusinessModel.STORE) {
                            if (storePurchased != null) {
                                for (int i = 0; i < storePurchased.length(); i++) {
                                    final JSONObject o = storePurchased.getJSONObject(i);
                                    Logger2.d("+ onItemClick o.getLong(comic_id):" + o.getLong("comic_id") + " item.mComicId:" + volumeInfo.mComicId);
                                    if (o.getLong("comic_id") == volumeInfo.mComicId) {
                                        purchased = true;
                                        break;
                                    }
                                }
                                if (purchased) {
                                    //購入済みの場合はそのまま通す
                                    startVolumeDownload(volumeInfo.mComicId);
                                    return;
                                }
                            }

                            double costPoint = volumeInfo.mOriginPoint;
                            if (volumeInfo.mPoint >= 0 && volumeInfo.mIsStoreCampaign) {
                                costPoint = volumeInfo.mPoint;
                            }
                            if (costPoint == 0) {
                                startVolumeDownload(volumeInfo.mComicId);
                                return;
                            }
                        } else if (comicInfo.mBusinessModel == ComicInfo.BusinessModel.RENTAL) {
                            // Rental comics check the rental window as in the wait case, then the
                            // rental price.
                            if (rentalPurchased != null) {
                                exist = false;
                                JSONObject o = null;
                                for (int i = 0; i < rentalPurchased.length(); i++) {
                                    o = rentalPurchased.getJSONObject(i);
                                    Logger2.d("+ onItemClick o.getLong(comic_id):" + o.getLong("comic_id") + " item.mComicId:" + volumeInfo.mComicId);
                                    if (o.getLong("comic_id") == volumeInfo.mComicId) {
                                        purchased = true;
                                        break;
                                    }
                                }
                                if (purchased) {
                                    //購入後48時間以内
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    SimpleDateFormat check_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date end = new Date();
                                    try {

                                        Date date = dateFormat.parse(o.getString("create_date_text"));
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTime(date);
                                        cal.add(Calendar.HOUR, 48);
                                        Date check = check_dateFormat.parse(check_dateFormat.format(cal.getTime()));
                                        Logger2.i(" check:" + check.toString());
                                        end = new Date(System.currentTimeMillis());
                                        long dayDiff = (end.getTime() - check.getTime()) / (1000 * 60 * 60);
                                        Logger2.i(" dayDiff:" + dayDiff);
                                        if (dayDiff < 48) {
                                            startVolumeDownload(volumeInfo.mComicId);
                                            return;
                                        }
                                    } catch (ParseException pe) {
                                        // unparsable purchase date: treated as not rented
                                    } catch (Throwable t) {
                                        Logger2.i("mStorePurchasedList t:" + t);
                                    }
                                }
                            }

                            double costPoint = volumeInfo.mOriginRentalPoint;
                            if (volumeInfo.mRentalPoint >= 0 && volumeInfo.mIsRentalCampaign) {
                                costPoint = volumeInfo.mRentalPoint;
                            }
                            if (costPoint == 0) {
                                startVolumeDownload(volumeInfo.mComicId);
                                return;
                            }
                        } else {
                            // Other models accept an outright purchase or an active rental, then
                            // open if either the store price or the rental price is 0.
                            if (storePurchased != null) {
                                for (int i = 0; i < storePurchased.length(); i++) {
                                    final JSONObject o = storePurchased.getJSONObject(i);
                                    if (o.getLong("comic_id") == volumeInfo.mComicId) {
                                        purchased = true;
                                        break;
                                    }
                                }
                            }
                            if (purchased) {
                                //購入済みの場合はそのまま通す
                                startVolumeDownload(volumeInfo.mComicId);
                                return;
                            }

                            if (rentalPurchased != null) {
                                Logger2.d("+ mRentalPurchasedList != null length:" + rentalPurchased.length());
                                exist = false;
                                JSONObject o = null;
                                for (int i = 0; i < rentalPurchased.length(); i++) {
                                    o = rentalPurchased.getJSONObject(i);
                                    Logger2.d("+ onItemClick o.getLong(comic_id):" + o.getLong("comic_id") + " item.mComicId:" + volumeInfo.mComicId);
                                    if (o.getLong("comic_id") == volumeInfo.mComicId) {
                                        exist = true;
                                        break;
                                    }
                                }
                                if (exist) {
                                    //購入後48時間以内
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    SimpleDateFormat check_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date end = new Date();
                                    try {
                                        Date date = dateFormat.parse(o.getString("create_date_text"));
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTime(date);
                                        cal.add(Calendar.HOUR, 48);
                                        Date check = check_dateFormat.parse(check_dateFormat.format(cal.getTime()));
                                        Logger2.i(" check:" + check.toString());
                                        end = new Date(System.currentTimeMillis());
                                        long dayDiff = (end.getTime() - check.getTime()) / (1000 * 60 * 60);
                                        Logger2.i(" dayDiff:" + dayDiff);
                                        if (dayDiff < 48) {
                                            startVolumeDownload(volumeInfo.mComicId);
                                            return;
                                        }
                                    } catch (ParseException pe) {
                                        // unparsable purchase date: treated as not rented
                                    } catch (Throwable t) {
                                        Logger2.i("mStorePurchasedList t:" + t);
                                    }
                                }
                            }

                            double costPoint = volumeInfo.mOriginPoint;
                            if (volumeInfo.mPoint >= 0 && volumeInfo.mIsStoreCampaign) {
                                costPoint = volumeInfo.mPoint;
                            }
                            if (costPoint == 0) {
                                startVolumeDownload(volumeInfo.mComicId);
                                return;
                            }

                            costPoint = volumeInfo.mOriginRentalPoint;
                            if (volumeInfo.mRentalPoint >= 0 && volumeInfo.mIsRentalCampaign) {
                                costPoint = volumeInfo.mRentalPoint;
                            }
                            if (costPoint == 0) {
                                startVolumeDownload(volumeInfo.mComicId);
                                return;
                            }
                        }
                    } catch (Throwable t) {
                        // Any failure while checking ownership is logged, and the purchase dialog
                        // is offered anyway.
                        Logger2.i("getPoint t:" + t);
                    }

                    // Three buttons, for buy, rent and part purchase; each is priced and checked
                    // against the balance like the wait dialog's.
                    storePurchaseDialog = new StorePurchaseDialogFragment();
                    ((StorePurchaseDialogFragment) storePurchaseDialog).volumeId = volumeInfo.mComicId;
                    ((StorePurchaseDialogFragment) storePurchaseDialog).setClickListeners(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StoreUser user = StoreUser.load(getActivity());
                                    int comicId = (int) volumeInfo.mComicId;
                                    selectedVolume = volumeInfo;

                                    storePurchaseDialog.dismiss();
                                    double costPoint = volumeInfo.mOriginPoint;
                                    if (volumeInfo.mPoint >= 0 && volumeInfo.mIsStoreCampaign) {
                                        costPoint = volumeInfo.mPoint;
                                    }
                                    if (costPoint > user.totalPoint) {
                                        showPointShortageDialog(comicInfo);
                                        return;
                                    }
                                    if (costPoint > 0) {
                                        StoreUserClient suc = new StoreUserClient();
                                        suc.buyComic2(getContext(), user, comicId, purchaseListener, errorListener);
                                        return;
                                    }
                                    if (costPoint == 0) {
                                        startVolumeDownload(volumeInfo.mComicId);
                                    }
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StoreUser user = StoreUser.load(getActivity());
                                    int comicId = (int) volumeInfo.mComicId;
                                    selectedVolume = volumeInfo;

                                    storePurchaseDialog.dismiss();
                                    double costPoint = volumeInfo.mOriginRentalPoint;
                                    if (volumeInfo.mRentalPoint >= 0 && volumeInfo.mIsRentalCampaign) {
                                        costPoint = volumeInfo.mRentalPoint;
                                    }
                                    if (costPoint > user.totalPoint) {
                                        showPointShortageDialog(comicInfo);
                                        return;
                                    }
                                    if (costPoint > 0) {
                                        StoreUserClient suc = new StoreUserClient();
                                        suc.rentalComic2(getContext(), user, comicId, rentalPurchaseListener, errorListener);
                                        return;
                                    }
                                    if (costPoint == 0) {
                                        startVolumeDownload(volumeInfo.mComicId);
                                    }
                                }
                            },
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // A part purchase is priced with the store prices and bought
                                    // through buyPartComic; the reply goes to the same
                                    // purchaseListener as a normal buy.
                                    Logger2.d("+ StorePurchaseDialog OnClickPart");
                                    StoreUser user = StoreUser.load(getActivity());
                                    int comicId = (int) volumeInfo.mComicId;

                                    selectedVolume = volumeInfo;

                                    storePurchaseDialog.dismiss();

                                    double costPoint = volumeInfo.mOriginPoint;
                                    if (volumeInfo.mPoint >= 0 && volumeInfo.mIsStoreCampaign) {
                                        costPoint = volumeInfo.mPoint;
                                    }

                                    if (costPoint > user.totalPoint) {
                                        showPointShortageDialog(comicInfo);
                                        return;
                                    }
                                    if (costPoint > 0) {
                                        StoreUserClient suc = new StoreUserClient();
                                        suc.buyPartComic(getContext(), user, comicId, purchaseListener, errorListener);
                                        return;
                                    }
                                    if (costPoint == 0) {
                                        startVolumeDownload(volumeInfo.mComicId);
                                    }
                                }
                            }
                    );
                    storePurchaseDialog.show(getActivity().getSupportFragmentManager(), "store_purchase");
                    return;
                } catch (IllegalStateException e) {
                    Logger2.e(e.toString());
                    return;
                }
            default:
                break;
        }
        // Reached from the default status and from the wait-free breaks for volumes already
        // unlocked.
        startVolumeDownload(volumeInfo.mComicId);
    }


    /**
     * Static and synchronized, so one clock is shared by all instances and threads. Example: after
     * a tap accepted at 10,000 ms, a tap at 11,200 ms comes 1,200 ms later and is rejected without
     * moving the mark; a tap at 11,600 ms is accepted and becomes the new mark.
     */
    private static synchronized boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - sLastClickTime < 1500L) {
            return false;
        }
        sLastClickTime = currentTime;
        return true;
    }

    /**
     * Opens the overlay that downloads and shows a volume, once per visit: isNavigating blocks
     * further calls until onStart or onResume clears it.
     */
    void startVolumeDownload(long volumeId) {
        new Preferences(getActivity());
        if (isNavigating) {
            return;
        }
        isNavigating = true;
        Intent intent = new Intent(getActivity(), VolumeDownloadOverlayActivity.class);
        intent.putExtra(PARAM_VOLUME_ID, volumeId);
        startActivityForResult(intent, 0);
        // Zero animations make the overlay appear with no transition.
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Uses the same position correction as onItemClick; the menu opens only for volume rows,
        // and that volume is recorded in selectedVolume.
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = adapterInfo.position;
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            position--;
        }
        if (hasHeaderAd) {
            position--;
        }
        RowFactory.ListRow item = adapter.getEntry(position);

        if (item instanceof RowFactory.VolumeRow) {
            selectedVolume = ((RowFactory.VolumeRow) item).volumeInfo;

            MenuInflater menuInflater = getActivity().getMenuInflater();
            menuInflater.inflate(R.menu.fragment_volume_list_context, menu);

            menu.setHeaderTitle(selectedVolume.mVolumeName);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Every item is reported as handled, even when no volume is selected.
        if (selectedVolume == null) {
            return true;
        }

        if (itemId == R.id.menu_delete) {
            Logger2.d("  deleteVolume");
            AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
            dlg.setTitle(R.string.delete_volume_title);
            dlg.setMessage(selectedVolume.mVolumeName + getString(R.string.warn_delete_volume));
            dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming shows an indeterminate progress dialog and deletes on a separate
                    // thread; onDeleteDone dismisses the dialog and refreshes.
                    if (getActivity() == null) {
                        return;
                    }
                    dialog.dismiss();
                    progressDialog = ProgressDialog.show(getActivity(), null, null, true);
                    new Thread(deleteRunnable).start();
                }
            });
            dlg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling clears the selection.
                    selectedVolume = null;
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = dlg.show();

            TextView mes = alertDialog.findViewById(android.R.id.message);
            mes.setGravity(Gravity.CENTER);
        }

        return true;
    }

    /**
     * Fills the header from the locally stored comic: the sale-type box, the title, the
     * description and read buttons, the expiry text, the cover, the blurred backdrop and the
     * charge status. Returns early without a view or stored comic, and stops after the expiry text
     * when there is no thumbnail URL.
     */
    void bindComicInfo() {
        final View view = getView();
        if (view == null) {
            return;
        }

        comicInfo = ComicInfo.loadComicRealmByComicMasterId(getActivity(), comicId);


        if (comicInfo == null) {
            return;
        }

        // updateInfo refreshes the stored comic with the activity context before its fields are
        // read.
        comicInfo.updateInfo(getActivity());

        View G_store_point = view.findViewById(R.id.container_store_point);//コミック用ヘッダー
        View textComicFree = view.findViewById(R.id.text_comic_free);
        View G_wait_free = view.findViewById(R.id.container_wait_free);
        // Free comics show the free label, charge comics the wait-free box, and store or
        // part-store comics the point box. In the other cases the free label is made INVISIBLE
        // rather than GONE, so it keeps its space.
        if (!isStoreComic && !isPartStoreComic) {//無期限＆無料
            if (!isChargeComic) {
                G_store_point.setVisibility(View.GONE);
                textComicFree.setVisibility(View.VISIBLE);
                G_wait_free.setVisibility(View.GONE);
            } else {//充電もの
                G_store_point.setVisibility(View.GONE);
                textComicFree.setVisibility(View.INVISIBLE);
                G_wait_free.setVisibility(View.VISIBLE);
            }
        } else {// 買いきりタイプの購入したポイント
            G_store_point.setVisibility(View.VISIBLE);
            textComicFree.setVisibility(View.INVISIBLE);
            G_wait_free.setVisibility(View.GONE);
        }

        // タイトル
        String comicName = comicInfo.mComicName;

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar();

        titleText.setVisibility(View.VISIBLE);
        titleText.setText(comicName);

        view.findViewById(R.id.comic_description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComicDescriptionDialog dialog = new ComicDescriptionDialog();
                dialog.comicInfo = comicInfo;
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(dialog, "comic_description");
                fragmentTransaction.commitAllowingStateLoss();
            }
        });

        Button readButton = view.findViewById(R.id.btn_read_first);
        // mNextReadVolume is an index into the stored volume list; 0 labels the button read first,
        // anything else read next.
        if (comicInfo.mNextReadVolume == 0) {
            readButton.setText(R.string.volume_read_first);
        } else {
            readButton.setText(R.string.volume_read_next);
        }
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<VolumeInfo> volumeInfos = VolumeInfo.loadVolumeRealmList(getActivity(), comicId);

                if (volumeInfos.size() > 0) {
                    // An index past the end does nothing. Example: with three volumes, index 3
                    // returns, while index 2 opens the third volume through the same checks as a
                    // tap.
                    if (volumeInfos.size() <= comicInfo.mNextReadVolume) {
                        return;
                    }
                    VolumeInfo volume = volumeInfos.get(comicInfo.mNextReadVolume);
                    onVolumeClick(volume);

                }
            }
        });

        if (comicInfo.mExpireDate != null) {
            // The resource string for the expiry text doubles as the SimpleDateFormat pattern.
            SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.announce_is_expiring));
            expiringText.setText(formatter.format(comicInfo.mExpireDate));
        }

        String imageUrl = comicInfo.mThumbnailUrl;
        if (imageUrl == null || imageUrl.length() == 0) {
            return;
        }

        TextView comicAuthorView = view.findViewById(R.id.text_copyright);
        comicAuthorView.setText(comicAuthor);

        ImageView coverImageView = view.findViewById(R.id.image_cover);
        // Both images load the same URL with the same placeholder and error image. The backdrop
        // adds BlurTransform, whose key keeps its cached result apart from the plain cover.
        Picasso.with(getActivity())
                .load(imageUrl)
                .placeholder(R.drawable.thumb_null)
                .error(R.drawable.thumb_null)
                .into(coverImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });

        ImageView backImageView = view.findViewById(R.id.image_back);
        Picasso.with(getActivity())
                .load(imageUrl)
                .transform(new BlurTransform(getContext()))
                .placeholder(R.drawable.thumb_null)
                .error(R.drawable.thumb_null)
                .into(backImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });

        if (isChargeComic) {//充電物
            if (waitComic != null) {
                // While charging, the remaining seconds are split into hours and minutes. Example:
                // 9000 seconds gives 2 hours and (9000 mod 3600) / 60 = 30 minutes.
                if (!waitComic.isWaitCharged()) {//充電中
                    long remainSecond = waitComic.getChargeRemainingTime();
                    long rHour = remainSecond / (60 * 60);
                    long rMin = (remainSecond % (60 * 60)) / 60;

                    chargeIcon.setImageResource(R.drawable.img_comicday_on);
                    chargeText.setText("あと" + String.valueOf(rHour) + "時間" + String.valueOf(rMin) + "分で回復");
                    chargeText.setTextColor(getResources().getColor(R.color.text_volume_description));
                }
            }
        }
    }


    /**
     * Listens for unzip-state broadcasts while the fragment is resumed, and refreshes the screen
     * only when the state differs from the last one received. cacheState starts at -1 for each
     * receiver. Example: states 1, 1, 2 refresh on the first and the third.
     */
    private BroadcastReceiver unzipReceiver = new BroadcastReceiver() {
        private int cacheState = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extra = intent.getExtras();

            if (action.equals("jp.co.hpsys.comicviewer.action.UNZIP_STATE")) {
                int state = extra.getInt("state");

                if (state != cacheState) {
                    refreshScreen();
                }

                this.cacheState = state;
            }
        }
    };

    /**
     * Rebuilds the list: reloads volumes, rebinds the header, creates a new adapter, wires the
     * countdown for eligible comics, and warns when the content is overdue. Returns early when the
     * activity is gone or the view does not exist.
     */
    final void refreshScreen() {
        final FragmentActivity activity = getActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }

        View root = getView();
        if (root == null) {
            return;
        }
        volumeInfos = VolumeInfo.loadVolumeRealmList(getActivity(), comicId);
        bindComicInfo();

        adapter = new VolumeAdapter(activity, R.layout.row_volume_list, buildListItems());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        //無料タイプ
        if (!comicInfo.mIsStore && !comicInfo.mIsStore && chargeChecker.isCountDownEnabled()
                && chargeChecker.hasVolumePurchased(comicId) && getActivity() != null) {
            // Only non-store comics with the count-down feature on and a recorded purchase of this
            // comic get a session timer and the purchase button listener.
            SessionTimer sessionTimer = new SessionTimer(getActivity());
            countDownView.setCountDownTimer(sessionTimer);

            purchaseButton.setOnClickListener(new CountDownPurchaseClickListener(this));
        }

        // Announcement-only comics have no volumes to check.
        if (ComicInfo.isAnnouncement(volumeInfos)) {
            return;
        }
        // 期限切れでなければ、全巻が期限切れの時だけダイアログを出す
        if (!comicInfo.isExpired()) {
            // ANDing all states keeps bit 4096 only if every volume has it. Example: 0x1001 and
            // 0x1002 AND to 0x1000, so all are overdue, while 0x1001 and 0x0002 give 0 and no
            // dialog. An empty or missing list counts as overdue.
            boolean allOverdue;
            if (volumeInfos != null && !volumeInfos.isEmpty()) {
                int state = volumeInfos.get(0).mState;
                for (VolumeInfo volumeInfo : volumeInfos) {
                    state &= volumeInfo.mState;
                }
                allOverdue = VolumeInfo.isBitOn(4096, state);
            } else {
                allOverdue = true;
            }
            if (!allOverdue) {
                return;
            }
        }

        // An expired comic, or one whose volumes are all overdue, gets a non-cancelable dialog;
        // its OK runs the content cleanup on a new thread.
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setTitle(R.string.overdue);
        dlg.setMessage(R.string.warn_contents_of_overdue);
        dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ComicContentManager.cleanUp(activity);
                    }
                }).start();

            }
        });
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * Picasso transformation for the header backdrop: it tints the cover by its top-left pixel and
     * then blurs it with radius 10.
     */
    public final class BlurTransform implements Transformation {

        private Context context;
        private float radius;

        public BlurTransform(Context context) {
            this.context = context;
            radius = 10;
        }

        @Override
        public Bitmap transform(Bitmap source) {

            int mainColor = Color.argb(255, 0, 0, 0);

            // Picasso expects the input to be recycled when a different bitmap is returned; a
            // mutable ARGB_8888 copy is made first so it can be drawn on.
            Bitmap blurredBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
            source.recycle();

            Canvas canvas = new Canvas(blurredBitmap);

            int pixel = blurredBitmap.getPixel(0, 0);

            // Each colour channel is multiplied by the matching channel of the top-left pixel
            // divided by 255, and nothing is added; a white top-left pixel, for example, leaves
            // the image unchanged.
            LightingColorFilter lightingColorFilter = new LightingColorFilter(pixel, mainColor);

            Paint paint = new Paint();
            paint.setColorFilter(lightingColorFilter);

            // Draws the copy onto itself through the filter, tinting it in place.
            canvas.drawBitmap(blurredBitmap, 0, 0, paint);

            Bitmap bitmap = Bitmap.createBitmap(blurredBitmap.getWidth(), blurredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // The blur writes into a fresh bitmap of the same size. Once the result has been
            // copied out, the RenderScript context is destroyed and the intermediate copy is
            // recycled.
            RenderScript rs = RenderScript.create(context);

            // Create an Intrinsic Blur Script using the Renderscript
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            Allocation allIn = Allocation.createFromBitmap(rs, blurredBitmap);
            Allocation allOut = Allocation.createFromBitmap(rs, bitmap);

            // Perform the Renderscript
            blurScript.setInput(allIn);
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
            blurScript.setRadius(this.radius);
            blurScript.forEach(allOut);

            // Copy the final bitmap created by the out Allocation to the outBitmap
            allOut.copyTo(bitmap);

            rs.destroy();
            blurredBitmap.recycle();

            return bitmap;
        }

        @Override
        public String key() {
            // Cache key for Picasso; with radius 10 it reads blur(10.0).
            return "blur(" + String.valueOf(radius) + ")";
        }
    }

    /**
     * Builds the rows: five volume rows of the current page, or a single announcement row,
     * followed by a headline and one row per recommended comic. Returns null when the activity is
     * gone.
     */
    final List<RowFactory.ListRow> buildListItems() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // 中身を設定
        List<RowFactory.ListRow> items = new ArrayList<RowFactory.ListRow>();
        // The announcement check uses the field loaded by refreshScreen, while the rows come from
        // a fresh load.
        if (!ComicInfo.isAnnouncement(volumeInfos)) {
            List<VolumeInfo> volumeInfos = VolumeInfo.loadVolumeRealmList(getActivity(), comicId);
            // Page p covers indexes 5p to 5p+4, clipped to the list size. Example: with 12
            // volumes, page 2 gives indexes 10 and 11.
            for (int j = currentPage * 5; j < (currentPage * 5) + 5 && j < volumeInfos.size(); j++) {
                items.add(new RowFactory.VolumeRow(activity, comicInfo, volumeInfos.get(j)));
            }
        } else {
            items.add(new RowFactory.AnnounceRow(activity, comicInfo));
        }
        if (recommendedComics != null && !recommendedComics.isEmpty()) {
            items.add(new RowFactory.HeadlineRow());
            for (Comic comic : recommendedComics) {
                items.add(new RowFactory.ComicImageRow(activity, comic));
            }
        }
        return items;
    }

    /**
     * Refreshes the balance text from the stored user, for store comics only, with the same
     * one-decimal rule as elsewhere.
     */
    public final void updatePointLabel() {

        if (isStoreComic) {
            StoreUser user = StoreUser.load(getActivity().getApplicationContext());
            if (user != null) {
                int potal;
                float point = user.totalPoint;
                potal = (int) point;
                if (((point - potal) > 0.01F)) {
                    pointText.setText(String.format("%,.1f", point));
                } else {
                    pointText.setText(String.valueOf(potal));
                }
            }
        }
    }

    /**
     * Only request code 1 is handled. A successful result with a non-negative result_volume_id
     * opens that volume, and the screen is refreshed whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                long volumeId = data.getLongExtra("result_volume_id", -1L);
                if (volumeId >= 0L) {
                    startVolumeDownload(volumeId);
                }
            }
            refreshScreen();
        }
    }

    /**
     * Applies a view mode on the UI thread. It is skipped when the activity is finishing, or, once
     * on the UI thread, when the view is gone.
     */
    private void switchViews(final int mode) {
        Logger2.d(" VolumeListFragment switchViews");
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                switch (mode) {
                    case VIEW_CONTENT: {
                        // Content mode rebuilds the list and footer, runs the offline check, and
                        // reopens the last-read volume when that preference is set. The three
                        // last-view preferences are cleared after the first match, so this happens
                        // only once.
                        refreshScreen();
                        // Fills the page selector and the footer lists.
                        new VolumeFooterListsRunnable(VolumeListFragment.this).run();
                        createScreen();
                        Preferences prefs = new Preferences(getActivity());
                        // 前回読んでいた巻があれば自動で開く
                        if (prefs.getBoolean(R.string.pref_key_application_last_view, false)
                                && prefs.getLong(R.string.pref_key_application_last_volume, -1L) != -1L) {
                            for (VolumeInfo volumeInfo : volumeInfos) {
                                if (prefs.getLong(R.string.pref_key_application_last_volume, -1L) == volumeInfo.mComicId) {
                                    onVolumeClick(volumeInfo);
                                    prefs.putBoolean(R.string.pref_key_application_last_view, false);
                                    prefs.putLong(R.string.pref_key_application_last_comic, -1L);
                                    prefs.putLong(R.string.pref_key_application_last_volume, -1L);
                                    break;
                                }
                            }
                        }
                        listView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    }
                    case VIEW_LOADING:
                        listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case VIEW_ERROR:
                        listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    case VIEW_PROGRESS:
                        listView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Offers to buy points when the price exceeds the balance; yes goes to
     * PointShortageBuyClickListener, and no just closes.
     */
    private void showPointShortageDialog(ComicInfo info) {
        new AlertDialog.Builder(getActivity())
                .setTitle(info.mComicName)
                .setMessage("ポイントが足りません。\n購入しますか？")
                // the point store opens with the items /store-purchase offers
                .setPositiveButton("はい", new PointShortageBuyClickListener(this))
                .setNegativeButton("いいえ", null)
                .show();
    }

    /**
     * Fills the header, native, both rectangle and bottom slots again. Unlike onCreateView, the
     * native area draws from VOLUME_LIST_BOTTOM here.
     */
    void reloadAds() {
        ViewGroup headerAd = headerView.findViewById(R.id.container_ad_top_area);
        List<ComicAdInfo> headerAdInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.VOLUME_LIST_TOP);
        if (headerAdInfos != null && headerAdInfos.size() > 0) {
            loadAd(headerAd, headerAdInfos, true);
        }
        ViewGroup nativeArea = footerView.findViewById(R.id.ad_native_area);
        List<ComicAdInfo> nativeAdInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.VOLUME_LIST_BOTTOM);
        if (nativeAdInfos != null && nativeAdInfos.size() > 0) {
            loadAd(nativeArea, nativeAdInfos, true);
        }
        ViewGroup rectangleAdMiddle = footerView.findViewById(R.id.container_ad_rectangle_area);
        List<ComicAdInfo> rectangleAdMiddleInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.VOLUME_SECTION);
        if (rectangleAdMiddleInfos != null && rectangleAdMiddleInfos.size() > 0) {
            loadAd(rectangleAdMiddle, rectangleAdMiddleInfos, true);
        }
        ViewGroup rectangleAdEnd = footerView.findViewById(R.id.container_ad_rectangle_area2);
        List<ComicAdInfo> rectangleAdEndInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.VOLUME_SECTION);
        if (rectangleAdEndInfos != null && rectangleAdEndInfos.size() > 0) {
            loadAd(rectangleAdEnd, rectangleAdEndInfos, true);
        }
        ViewGroup ad = rootView.findViewById(R.id.container_ad);
        List<ComicAdInfo> adInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.VOLUME_FOOTER);
        if (adInfos != null && adInfos.size() > 0) {
            loadAd(ad, adInfos, true);
        }
    }

    /**
     * Fetches the owned lists again into purchasedListener. No latch is involved, so the screen
     * does not switch views when they arrive.
     */
    void refreshPurchasedComics() {
        StoreUser user = StoreUser.load(getActivity().getApplicationContext());
        if (user != null) {
            StoreUserClient suc = new StoreUserClient();
            suc.getPurchasedComic2(getContext(), user, purchasedListener, errorListener);
        }
    }

    /**
     * Updates the balance on the UI thread. When offline, it offers a dialog to reload or carry
     * on; reload fetches everything again, fresh comic info included.
     */
    private void createScreen() {
        Logger2.i("+ createScreen()");
        if (getView() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePointLabel();
            }
        });
        NetworkInfo networkInfo = ((ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            FragmentActivity activity = getActivity();
            final OptionDialog optionDialog = new OptionDialog(activity);
            optionDialog.listener = new OptionDialog.OnItemSelectListener() {
                @Override
                public void onItemSelect(int position) {
                    // 0: reload
                    if (position == 0) {
                        loadVolumeData(true);
                        // The ad slots and owned lists follow once the ad infos are back.
                        new OfflineReloadOptionListener(VolumeListFragment.this).onOptionSelected();
                    }
                }
            };
            // The dialog is built from a custom layout: a centred bold title, a centred message,
            // and a list with the reload and do-nothing options.
            ViewGroup layout = (ViewGroup) optionDialog.activity.getLayoutInflater().inflate(R.layout.dialog_view_message_with_list, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(optionDialog.activity);
            builder.setView(layout);
            TextView titleView = layout.findViewById(R.id.txt_title);
            titleView.setText(R.string.offline_check_dialog_title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(20);
            titleView.setTextColor(Color.BLACK);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            TextView messageView = layout.findViewById(R.id.txt_message);
            messageView.setText(R.string.offline_check_dialog_mes);
            messageView.setGravity(Gravity.CENTER);
            messageView.setTextSize(14);
            messageView.setTextColor(Color.BLACK);
            ListView optionList = layout.findViewById(android.R.id.list);
            String[] options = {optionDialog.activity.getString(R.string.offline_check_dialog_reload),
                    optionDialog.activity.getString(R.string.offline_check_dialog_non)};
            optionList.setAdapter(new OptionListAdapter(optionDialog, optionDialog.activity, R.layout.row_text_center, options));
            final AlertDialog dialog = builder.create();
            dialog.setOwnerActivity(optionDialog.activity);
            dialog.show();
            // Any option dismisses the dialog and passes its index to the listener, which acts
            // only on index 0.
            optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    if (optionDialog.listener != null) {
                        optionDialog.listener.onItemSelect(position);
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Adapter over the built rows; each row creates its own view and decides whether it can be
     * tapped.
     */
    final class VolumeAdapter extends ArrayAdapter {

        private LayoutInflater inflater;
        /**
         * Replaced directly by onResume. The ArrayAdapter's own list is set only by the
         * constructor, so counts and entries always come from this field.
         */
        List<RowFactory.ListRow> items;

        @Override
        public Object getItem(final int position) {
            return getEntry(position);
        }

        public VolumeAdapter(Context context, int textViewResourceId, List<RowFactory.ListRow> objects) {
            super(context, textViewResourceId, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = objects;
        }

        @Override
        public boolean isEnabled(int position) {
            RowFactory.ListRow item = items.get(position);
            return item.isSelectable();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public RowFactory.ListRow getEntry(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so -1 is returned for each.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is created on every call; convertView is not reused.
            return items.get(position).createView(inflater);
        }
    }

    /**
     * Deletes the pages and then the volume record of selectedVolume on whatever thread runs it. A
     * failure posts an error dialog, and onDeleteDone is posted in either case.
     */
    Runnable deleteRunnable = new Runnable() {
        public void run() {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            try {
                long volumeId = selectedVolume.mComicId;
                ComicContentManager.deletePagesByVolumeId2(activity, volumeId);
                ComicContentManager.deleteVolumeByVolumeId2(activity, volumeId);

            } catch (Exception e) {
                Logger2.logException(e);
                handler.post(new Runnable() {
                    public void run() {
                        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                        dlg.setMessage(R.string.error_cannot_delete_comic);
                        dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dlg.show();
                    }
                });
            }

            handler.post(onDeleteDone);
        }
    };

    /**
     * Created when the fragment is constructed and bound to that thread's looper; deleteRunnable
     * only reads it when run, after all field initialisers have finished.
     */
    private Handler handler = new Handler();

    /**
     * Closes the delete progress dialog if it is showing, then rebuilds the list.
     */
    private Runnable onDeleteDone = new Runnable() {
        public void run() {
            if (getActivity() != null && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            refreshScreen();
        }
    };

    // The buy reply carries the new balances: they are saved and shown, then the volume opens
    // (selectedVolume must still hold it) and the owned lists are fetched again.
    private Response.Listener purchaseListener = new PurchaseResponseListener(this);

    // Same for a rental, which also marks the stored volume as rented.
    private Response.Listener rentalPurchaseListener = new RentalPurchaseResponseListener(this);

    /**
     * Owned-list reply for refreshPurchasedComics: the same merge as in loadVolumeData, with a
     * toast on any parse failure and no latch to release.
     */
    Response.Listener purchasedListener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            String result = (String) response;
            try {
                StoreUser.load(getContext());
                JSONObject obj = new JSONObject(result);
                storePurchased = obj.getJSONArray("store");
                rentalPurchased = obj.getJSONArray("rental");
                partPurchased = obj.getJSONArray("part");
                if (obj.getJSONArray("storeEx") != null) {
                    JSONArray storeEx = obj.getJSONArray("storeEx");
                    for (int i = 0; i < storeEx.length(); i++) {
                        storePurchased.put(storeEx.get(i));
                    }
                }
                if (obj.getJSONArray("rentalEx") != null) {
                    JSONArray rentalEx = obj.getJSONArray("rentalEx");
                    for (int i = 0; i < rentalEx.length(); i++) {
                        rentalPurchased.put(rentalEx.get(i));
                    }
                }
                if (obj.getJSONArray("partEx") != null) {
                    JSONArray partEx = obj.getJSONArray("partEx");
                    for (int i = 0; i < partEx.length(); i++) {
                        partPurchased.put(partEx.get(i));
                    }
                }
                ComicContentManager.setRecentVolumes(storePurchased);
                ComicContentManager.setDownloadedVolumes(rentalPurchased);
                ComicContentManager.setUnreadPages(partPurchased);
            } catch (Throwable t) {
                if (getContext() != null && getContext().getResources() != null) {
                    Toast.makeText(getContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Shared error handler for the buy, rental and owned-list requests: it shows a network toast
     * while the activity is alive.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                ErrorListeners.errorListenerWithToast(activity, getString(R.string.general_network_error))
                        .onErrorResponse(volleyError);
            }
        }
    };
}
