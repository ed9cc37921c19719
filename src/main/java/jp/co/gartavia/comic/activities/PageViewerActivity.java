/*
 * Shows one comic volume as a swipeable pager and keeps a SeekBar, a page-number label and the
 * saved reading position in step with the selected page. The stored page direction picks a
 * horizontal or vertical pager, and a ComicPagerAdapter is filled with page ids from the database
 * plus ad and PR entries. onCreate reads the volume id from the Intent, decides which banner and
 * interstitial adapters to create and builds the views in initViews. It then calls loadPageList,
 * which may wait on a background thread for the PR list before populatePagerAdapter and
 * restorePagerPosition run on the main thread. Directions 1 and 3 are treated as reversed, so
 * wherever the seek bar or label is touched an index is mirrored as pageCount - index - 1. When
 * billing is enabled and the volume is purchased, a SessionTimer and pager touch listeners are
 * installed, and the dialog callbacks restart the session or close the viewer.
 */
package jp.co.gartavia.comic.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ad_stir.user_event.AdstirUserEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.ad.AdGenerationInterstitialAdapter;
import jp.co.gartavia.comic.ad.AdManager2;
import jp.co.gartavia.comic.adapter.ComicPagerAdapter;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.billing.SessionTimer;
import jp.co.gartavia.comic.billing.support.SubscriptionChecker;
import jp.co.gartavia.comic.billing.support.NextVolumeHelper;
import jp.co.gartavia.comic.billing.dao.BillingPreferences;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.content.ComicDatabase;
import jp.co.gartavia.comic.fragments.PageViewerFragment;
import jp.co.gartavia.comic.fragments.amazongiftcode.BillingNoMovementDialogFragment;
import jp.co.gartavia.comic.fragments.amazongiftcode.TimeWastedDialogFragment;
import jp.co.gartavia.comic.model.Page;
import jp.co.gartavia.comic.model.client.AdTracker;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.client.ComicClient;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicAdInfo;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.ComicPageList;
import jp.co.gartavia.comic.model.dto.PrInfo;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.gartavia.view.CountDownView;
import jp.co.gartavia.view.HackyVerticalViewPager;
import jp.co.gartavia.view.HackyViewPager;
import jp.co.gartavia.view.ReversableSeekBar;
import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.InterstitialAdapter;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.ad.AdTypes.AdNetwork;
import jp.co.raltato.comic.ad.AdTypes.AdPosition;
import jp.co.raltato.comic.util.DepthPageTransformer;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.SlidePageTransformer;

/**
 * Activity which displays a page viewer.
 */
public class PageViewerActivity extends AppCompatActivity implements
		ViewPager.OnPageChangeListener,
		View.OnClickListener,
		SeekBar.OnSeekBarChangeListener,
		BillingNoMovementDialogFragment.NoMovementListener,
	    TimeWastedDialogFragment.TimeWastedListener,
		PageViewerFragment.PageLoadListener,
		uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener {
	/**
	 * Filled by the injection adapter when onCreate injects through the object graph, which
	 * happens before loadPageList first uses it.
	 */
	@Inject
	ComicClient comicClient;

	/**
	 * Created on the main thread with the activity. It posts the page-list setup back from the
	 * waiting executor and schedules hideControlsRunnable.
	 */
	private Handler handler = new Handler();
	/**
	 * Read from R.string.page_format in onCreate; updatePageIndicator formats it with a one-based
	 * page number and pageCount.
	 */
	private String pageFormat;
	private CountDownView countDownView;
	/**
	 * showControls moves 0 to 1 and shows the direction hint, and hideControls moves 1 to 2. The
	 * hint therefore appears only on the first reveal, until a direction switch in onClick resets
	 * the state to 0.
	 */
	private int pageDirectionState = 0; // 0:初期 1:表示 2:消去済

	private View pageDirectionView;
	private TextView pageDirectionText;
	private ImageView pageDirectionImage;
	private TextView changePageDirectionText;
	private ImageView changePageDirectionImage;
	/**
	 * Parsed from preferences. 0 and 1 use horizontalPager and 2 and 3 use verticalPager; 1 and 3
	 * are reversed, so "next" lowers the pager index.
	 */
	private int pageDirection;

	private ComicPagerAdapter pageAdapter;
	private ReversableSeekBar pageSeekBar;

	/** Current page index on viewer (zero based). */
	private int currentPage;

	/** 実際のページ数+広告数 */
	private int pageCount;

	private TextView seekThumbnailText;
	private View footerContainer;

	/** Set while the page is being changed from the SeekBar. */
	private boolean isSeekBarChanging;
	/**
	 * At most one of the two pagers is non-null at a time, because initViews and the direction
	 * switch in onClick pick one from pageDirection. The navigation methods null-check both.
	 */
	private HackyViewPager horizontalPager;
	private HackyVerticalViewPager verticalPager;

	/**
	 * All three fields hold the same Application object, cast in onCreate to different interfaces.
	 */
	private BillingSettings comicApplication;
	private AdAdapterFactory adApplication;
	private BillingHost billingApplication;

	// Comic/Volume info
	private long volumeId;
	private long comicMasterId;
	private VolumeInfo volumeInfo;
	/**
	 * Optional page list from the Intent. When present, populatePagerAdapter passes it to the
	 * adapter after the database page ids.
	 */
	private ComicPageList comicPageList = null;
	/**
	 * True for the STORE, RENTAL and STORE_BOTH business models. It forces hideAds, hides the ad
	 * background and skips the default banner.
	 */
	private boolean isStoreComic = false;

	// Ads
	private AdAdapter bannerAd;
	/**
	 * Null only for a store comic when neither free read nor the unpaid ad-none check applies, so
	 * every lifecycle method null-checks it.
	 */
	private InterstitialAdapter interstitialAd;
	
	private View reloadView;
	private Activity activity;
	private int pageChangeCount;

	/** <keycode, command> */
	private SparseArray<String> keyActions;
	private static int[] clickableViewIds = {
		R.id.btn_to_left,
		R.id.btn_to_right,
		R.id.image_copyright,
		R.id.change_page_direction,
	};

	private ActionBar actionBar;
	/**
	 * Forced true for store comics and recomputed in onResume. It drives setAdBackgroundHidden,
	 * and in onCreate it raises adPerPage to 10000.
	 */
	private boolean hideAds;
	private boolean isStreaming;

	private BillingManager viewerTracker;
	private BillingPreferences billingSession;

	/**
	 * Created in onCreate only when billing is enabled and the volume is purchased. onPause,
	 * onPageSelected and handleKeyAction repeat that check before using it.
	 */
	private SessionTimer countDownController;

	/**
	 * Null until the PR request succeeds and still null after an error; in both cases it is passed
	 * to the adapter as prPages.
	 */
	private List<PrInfo> prInfos;
	/**
	 * Posted with a 2500 ms delay when the controls appear. It is removed on menu or seek-bar
	 * interaction, so the controls stay visible while in use.
	 */
	private Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			hideControls(getSupportActionBar());
		}
	};

	private boolean isInForeground;

	private Bitmap pendingBitmap = null;
	private ComicInfo pendingShareInfo = null;

	////////////////////////////////////////////////////////////////////////////////
	// Lifecycle

	@Override
	public void onSaveInstanceState(Bundle outState) {
		BillingManager.addBugWorkaround(outState);

		// onCreate passes this index to ComicContentManager.setPagerPosition before loadPageList
		// runs.
		outState.putInt("page_number", currentPage);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger2.e("# onCreate(Bundle)");
		super.onCreate(savedInstanceState);
		
		// Injection has to come before loadPageList, which calls comicClient.
		ComicApplication.getObjectGraph().inject(this);
		
		// Window features must be requested before setContentView. The overlay feature lets the
		// action bar sit over the pager.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// Nothing in this class sets any other result.
		setResult(Activity.RESULT_CANCELED);
		
		activity = this;

		if (!ComicApplication.debugEnabled) {
			// FLAG_SECURE blocks screenshots of the pages unless debug mode is on.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		setContentView(R.layout.page_view_pager);

		volumeId = getIntent().getLongExtra("volume_id", 0);

		Logger2.d("  EXTRA_VOLUME_ID:" + volumeId);
		// An absent volume_id extra reads as 0, and then the activity finishes at once and skips
		// the rest of setup.
		if (volumeId == 0) {
			finish();
			return;
		}

		// Defaults to streaming when the extra is absent. The value picks the download state
		// written when the end of the volume is reached.
		isStreaming = getIntent().getBooleanExtra("streaming", true);
		comicPageList = getIntent().getParcelableExtra("comic_list");
		if (comicPageList == null) {
			Logger2.d("  mPageList null !!!!!");
		}
		else {
			Logger2.d("  mPageList:" + comicPageList.mPageNum + " " + comicPageList.mComicPageList.size());
			for (int i = 0; i < comicPageList.mComicPageList.size(); i++) {
			}
		}

		// The volume record supplies the comic master id used for every later comic lookup.
		volumeInfo = VolumeInfo.loadVolumeRealmByComicId(activity, volumeId);
		comicMasterId = volumeInfo.mComicMasterId;
		pageFormat = getString(R.string.page_format);
		
		ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(activity, comicMasterId);
		if (comicInfo.mBusinessModel == ComicInfo.BusinessModel.STORE
				|| comicInfo.mBusinessModel == ComicInfo.BusinessModel.RENTAL
				|| comicInfo.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH) {
			isStoreComic = true;
		}

		if (isStoreComic) {
			((ViewGroup) findViewById(R.id.container_ad_background)).setVisibility(View.GONE);
		}
		
		comicApplication = (BillingSettings) getApplication();
		adApplication = (AdAdapterFactory) getApplication();
		billingApplication = (BillingHost) getApplication();
		// Free read creates the banner with the extra argument 9 and may enable the AdRepository.
		// Otherwise non-store comics get the default banner and store comics get none.
		if (comicApplication.isFreeReadEnabled()) {

			if (ComicDatabase.isBusinessModelType(ComicInfo.findByComicMasterId(comicMasterId).mCategoryMasterId)) {
				AdRepository.getInstance(this).enabled = true;
			}

			bannerAd = adApplication.createAdapter(AdKind.BANNER, 9);
		}
		else if (!isStoreComic) {
			bannerAd = adApplication.createAdapter(AdKind.BANNER);
		}

		hideAds = AdManager2.isVolumeAdNoneBilling(this, volumeId);

		// Store comics override the billing check, so ads stay hidden for them.
		if (isStoreComic) {
			hideAds = true;
		}
		// Free read or unpaid ad-none billing wraps a created adapter in
		// AdGenerationInterstitialAdapter. Otherwise a non-store comic uses that wrapper only when
		// the repository's interstitial network type is 12, and the application's default config
		// in other cases.
		if (AdManager2.isAdNoneBillingUnpaid(this, volumeId) || comicApplication.isFreeReadEnabled()) {
			interstitialAd = new AdGenerationInterstitialAdapter();
			AdAdapter adapter;
			if (comicApplication.isFreeReadEnabled()) {
				if (ComicDatabase.isBusinessModelType(ComicInfo.findByComicMasterId(comicMasterId).mCategoryMasterId)) {
					AdRepository.getInstance(this).enabled = true;
				}
				adapter = adApplication.createAdapter(AdKind.INTERSTITIAL, 9);
			}
			else {
				adapter = adApplication.createAdapter(AdKind.INTERSTITIAL);
			}
			((AdGenerationInterstitialAdapter) interstitialAd).setAdAdapter(adapter);
		}
		else {
			if (!isStoreComic) {
				if (AdRepository.getInstance(this).getAdnetType(AdKind.INTERSTITIAL) == 12) {
					interstitialAd = new AdGenerationInterstitialAdapter();
					AdAdapter adapter = adApplication.createAdapter(AdKind.INTERSTITIAL);
					((AdGenerationInterstitialAdapter) interstitialAd).setAdAdapter(adapter);
				}
				else {
					interstitialAd = adApplication.getDefaultConfig();
				}
			}
		}

		Preferences settings = new Preferences(this);

		// Configuration of the Key-Action.
		keyActions = new SparseArray<String>();
		// Maps volume keys, the camera key and the two edge-button view ids to the commands
		// "next", "back" or "none" that handleKeyAction reads. Key codes and view ids share this
		// one map. By default volume up, camera and the left edge go forward, and volume down and
		// the right edge go back.
		keyActions.put(KeyEvent.KEYCODE_VOLUME_UP, settings.getString(R.string.pref_key_vol_up_key, "next"));
		keyActions.put(KeyEvent.KEYCODE_VOLUME_DOWN, settings.getString(R.string.pref_key_vol_down_key, "back"));

		keyActions.put(KeyEvent.KEYCODE_CAMERA, settings.getString(R.string.pref_key_shutter_key, "next"));
		keyActions.put(R.id.btn_to_left, settings.getString(R.string.pref_key_left_edge, "next"));
		keyActions.put(R.id.btn_to_right, settings.getString(R.string.pref_key_right_edge, "back"));

		String direction = settings.getString(R.string.pref_key_page_direction, "1");
		try {
			// A non-numeric stored value falls back to 1, the same as the default.
			pageDirection = Integer.parseInt(direction);
		} catch (NumberFormatException e) {
			pageDirection = 1;
		}

		try {
			int orientation = Integer.parseInt(settings.getString(
					R.string.pref_key_screen_orientation,
					"2"));
			Logger2.d("  orientation:" + orientation);
			// An orientation value of 2 leaves the current orientation alone. Any other number
			// goes straight to setRequestedOrientation, and a non-numeric string is only logged.
			if (2 != orientation) {
				setRequestedOrientation(orientation);
			}
		} catch (NumberFormatException e) {
			Logger2.logError(e);
		}

		// Must follow the pageDirection parse, since the pager is chosen from it. It must also
		// precede the billing block, which needs countDownView and the pagers.
		initViews();

		// ActionBar
		actionBar = getSupportActionBar();
		// Controls start hidden, and a tap on a page calls showControls.
		actionBar.hide();

		int state = ComicContentManager.getVolumeState(this, volumeId);
		// Sets bit 0x100 in the stored volume state each time the viewer opens and keeps the other
		// bits.
		state |= 0x100;
		ComicContentManager.setVolumeState(this, volumeId, state);

		Preferences preferences = new Preferences(this);
		// The tutorial shows only once, because the flag is cleared right after it is launched.
		if (preferences.getBoolean(R.string.pref_key_viewer_totorial, true)) {
			showTutorial();
			preferences.putBoolean(R.string.pref_key_viewer_totorial, false);
		}

		// Auto-Countdown Billing
		billingSession = BillingPreferences.getInstance(this);
		viewerTracker = BillingManager.getInstance(this);
		Logger2.d("+ setupBilling()");

		if (billingApplication.isBillingEnabled() && billingApplication.hasVolumePurchased(comicMasterId)) {
			// Billing Countdown Timer
			countDownController = new SessionTimer(this);

			countDownView.setVisibility(View.VISIBLE);
			countDownController.finishListener = new TimeWastedTimerListener(this);
			countDownController.noMovementListener = new NoMovementTimerListener(this);
			countDownView.setCountDownTimer(countDownController);

			// Block paging while navigation is locked
			if (horizontalPager != null) {
				horizontalPager.setOnTouchListener(new HorizontalPagerTouchListener(this));
			}
			if (verticalPager != null) {
				verticalPager.setOnTouchListener(new VerticalPagerTouchListener(this));
			}
		}

		// adPerPage is the stored ad interval plus one; a purchased volume with billing enabled
		// gets 0. Hidden ads or a store comic then set it to 10000. Example: an interval of 5
		// gives 6, but a store comic ends at 10000 even when purchased, because those checks run
		// last.
		adPerPage = AdInfoDatabase.with(this).GetAdPageInterval() + 1;
		if (billingApplication.isBillingEnabled() && billingApplication.hasVolumePurchased(comicMasterId)) {
			adPerPage = 0;
		}

		if (hideAds) {
			adPerPage = 10000;
		}

		if (comicInfo.isStore()) {
			adPerPage = 10000;
		}

		Logger2.e("+ mAdPerPage:" + adPerPage);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("page_number")) {
				// The saved index is written back before loadPageList reads the stored position.
				ComicContentManager.setPagerPosition(this, volumeId, savedInstanceState.getInt("page_number"));
			}
		}

		if (savedInstanceState == null) {
			int orientation = getResources().getConfiguration().orientation;
		}

		// Page Load
		loadPageList();

		AdManager2.initAdMob(this);
		AdManager2.initMaio(this);

		//mangaLink
		if (AdInfoDatabase.with(getApplicationContext()).GetIsMangaLinkEnable()) {
			// Sends a START_READING event with the local time, title and category through the
			// AdStir user-event builder.
			Logger2.d("  MangaLink START_READING" + " ComicName:" + comicInfo.mComicName + " Category:" + comicInfo.mComicCategory);
			SimpleDateFormat d = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			new AdstirUserEvent.Builder().setParameter("time", d.format(new Date()))
					.setTitle(comicInfo.mComicName)
					.setCategory(comicInfo.mComicCategory)
					.build("START_READING");
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// 広告のライフサイクルAPIをコール
		if (bannerAd != null) {
			bannerAd.onStart3();
		}
		if (interstitialAd != null) {
			interstitialAd.onStart3();
		}

		isInForeground = true;
		// Marks the viewer as running in the billing preferences; onStop clears the mark.
		billingSession.setComicViewerRunning(true);

		// Auto download of the next volume is attempted only for a non-store comic, a subscribed
		// user and a streaming preference that is off.
		if (!ComicInfo.loadComicRealmByComicMasterId(activity, comicMasterId).isStore()) {
			// 次巻の自動ダウンロードをトライ
			long id = volumeId;
			Logger2.e(" startAutoDownloadWithCheck :" + id);
			if (SubscriptionChecker.isSubscribed(this)) {
				Preferences preferences = new Preferences(this);

				if (!preferences.getBoolean(R.string.pref_key_streaming, true)) {
					Logger2.e(" startAutoDownloadWithCheck check pref_key_auto_download_next_volume:" + preferences.getBoolean(R.string.pref_key_auto_download_next_volume, false));
					try {
						// 初回はダウンロードするか確認する
						if (preferences.getBoolean("pref_key_is_first_check", true)) {
							Preferences prefs2 = new Preferences(this);
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
							alertDialogBuilder.setTitle(R.string.dialog_title_only_subscription_plan);
							alertDialogBuilder.setMessage(R.string.dialog_message_confirm_download_next_volume);
							alertDialogBuilder.setPositiveButton(R.string.dialog_btn_yes, new NextVolumeHelper.EnableAutoDownloadClickListener(prefs2, this, id));
							alertDialogBuilder.setNegativeButton(R.string.dialog_btn_no, new NextVolumeHelper.DisableAutoDownloadClickListener(prefs2));
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.setOwnerActivity(this);
							alertDialog.show();
						}
						if (preferences.getBoolean(R.string.pref_key_auto_download_next_volume, false)) {
							NextVolumeHelper.downloadNextVolume(this, id);
						}
					} finally {
						preferences.putBoolean("pref_key_is_first_check", false);
					}
				}
			}
		}

		Preferences preferences = new Preferences(activity);
		// Remembered as the last opened comic and volume; onPageSelected sets both to -1 when the
		// end of the volume is reached.
		preferences.putLong(R.string.pref_key_application_last_comic, comicMasterId);
		preferences.putLong(R.string.pref_key_application_last_volume, volumeId);
	}

	private void loadPageList() {
		// If the PR list was already fetched, for example before a direction switch, or free read
		// is on, the pages are built at once without a request.
		if (prInfos != null) {
			Logger2.d("+ setPageList()");
			setPageList2();
			setNormalState();
			return;
		}

		if (comicApplication.isFreeReadEnabled()) {
			Logger2.d("+ setPageList()");
			setPageList2();
			setNormalState();
			return;
		}

		// PR情報の取得完了を待ってからPageListを設定、表示を行う
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		final CountDownLatch latch = new CountDownLatch(1);

		executorService.execute(new Runnable() {
			@Override
			public void run() {

				try {
					latch.await();
				} catch (InterruptedException e) {
					Logger2.w(e.toString());
				} finally {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Logger2.d("+ setPageList()");
							setPageList2();
							setNormalState();
						}
					});
				}
			}
		});

		Callback completion = new Callback() {
			@Override
			public void onSuccess(Object result) {
				List<PrInfo> prInfoList = (List<PrInfo>) result;
				Logger2.e("+ onComplete()");
				Logger2.d(prInfoList.toString());
				// The list is stored before the count-down, so the posted setPageList2 sees it.
				prInfos = prInfoList;
				latch.countDown();
			}

			@Override
			public void onError(Throwable error) {
				// An error still releases the latch, so the pages load without PR entries.
				latch.countDown();
			}
		};
		comicClient.getPrInfoList(this, comicMasterId, completion);

		// Hides the pager while the request is pending; setNormalState shows it again once the
		// pages are set.
		setLoadingState();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onResume() {
		super.onResume();
		Logger2.d("# onResume()");
		viewerTracker.restore();

		Preferences preferences = new Preferences(this);

		if (actionBar != null) {
			hideControls(actionBar);
		}

		// Set volume
		preferences.putLong(R.string.pref_key_reading_volume_id, volumeId);

		// Picks the status-bar mode by API level: STATUS_BAR_HIDDEN for 11 to 13 and
		// SYSTEM_UI_FLAG_LOW_PROFILE from 14 up.
		int sdk = Build.VERSION.SDK_INT;
		View decor = getWindow().getDecorView();
		if (11 <= sdk && sdk < 14) {
			decor.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
		} else if (14 <= sdk) {
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}

		if (11 <= Build.VERSION.SDK_INT) {
			// "2" selects the depth transformer and "1" the slide transformer. Any other value,
			// including the default "0", leaves the pager's current transformer in place.
			String transitionMode = preferences.getString(R.string.pref_key_page_transformer, "0");
			if (transitionMode.equals("2")) {
				if (horizontalPager != null)
					horizontalPager.setPageTransformer(true, new DepthPageTransformer());
				if (verticalPager != null)
					verticalPager.setPageTransformer(true, new DepthPageTransformer());
			} else if (transitionMode.equals("1")) {
				if (horizontalPager != null)
					horizontalPager.setPageTransformer(true, new SlidePageTransformer());
				if (verticalPager != null)
					verticalPager.setPageTransformer(true, new SlidePageTransformer());
			}
		}

		// 広告のライフサイクルAPIをコール
		if (bannerAd != null) {
			bannerAd.onResume4();
		}
		if (interstitialAd != null) {
			interstitialAd.onResume4();
		}

		// Re-evaluated on each resume, so a change in the ad-none billing state reaches the ad
		// background without recreating the activity.
		hideAds = AdManager2.isVolumeAdNoneBilling(this, volumeId);
		ComicInfo.loadComicRealmByComicMasterId(activity, comicMasterId);
		if (isStoreComic) {
			hideAds = true;
		}
		setAdBackgroundHidden(hideAds);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger2.d("# onPause()");
		// Saves the current page on every pause. The countdown is stopped under the same condition
		// that created it.
		ComicContentManager.setPagerPosition(this, volumeId, currentPage);

		if (bannerAd != null) {
			bannerAd.onPause3();
		}
		if (interstitialAd != null) {
			interstitialAd.onPause3();
		}
		if (billingApplication.isBillingEnabled() && billingApplication.hasVolumePurchased(comicMasterId)) {
			countDownController.stop();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (bannerAd != null) {
			bannerAd.onStop2();
		}
		if (interstitialAd != null) {
			interstitialAd.onStop2();
		}

		isInForeground = false;
		billingSession.setComicViewerRunning(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (bannerAd != null) {
			bannerAd.onDestroy3();
		}
		if (interstitialAd != null) {
			interstitialAd.onDestroy3();
		}
	}

	// MainMenu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.page_viewer, menu);

		// The purchase item shows only when billing is enabled and the volume is purchased.
		if (!billingApplication.isBillingEnabled() || !billingApplication.hasVolumePurchased(comicMasterId)) {
			menu.findItem(R.id.menu_purchase_item).setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Cancels the auto-hide so the controls stay up while a menu item is handled.
		handler.removeCallbacks(hideControlsRunnable);

		int id = item.getItemId();
		if (id == R.id.menu_settings) {
			Intent intent = new Intent(getApplicationContext(), AppSettingsActivity.class);
			startActivity(intent);
		} else if (id == R.id.menu_help) {
			showTutorial();
		} else if (id == R.id.menu_reload) {
			// Reload only re-notifies the shared adapter; both branches call the same pageAdapter.
			if (horizontalPager != null)
				pageAdapter.notifyDataSetChanged();
			if (verticalPager != null)
				pageAdapter.notifyDataSetChanged();
		} else if (id == R.id.menu_purchase_item) {
			Intent intent = new Intent(this, billingApplication.getActivityClass());
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	////////////////////////////////////////////////////////////////////////////////
	// Key Event

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		int action = keyEvent.getAction();
		int keyCode = keyEvent.getKeyCode();
		String keyAction = keyActions.get(keyCode);
		// Volume and camera keys are consumed on both down and up, so the system does not act on
		// them; the mapped command runs once, on key up. All other keys go through the default
		// dispatch.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_CAMERA:
				switch (action) {
					case KeyEvent.ACTION_DOWN:
						break;
					case KeyEvent.ACTION_UP:
						handleKeyAction(keyAction);
						break;
					default:
						break;
				}
				return true;
			default:
				return super.dispatchKeyEvent(keyEvent);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Only user drags move currentPage, and reversed directions mirror the progress.
			// Example: pageCount 20 and progress 0 give currentPage 19. The pager itself moves
			// only in onStopTrackingTouch.
			if (pageDirection == 1 || pageDirection == 3) {
				currentPage = pageCount - progress - 1;
			}
			else {
				currentPage = progress;
			}

			updatePageIndicator();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(hideControlsRunnable);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Logger2.d("+ onStopTrackingTouch(SeekBar)");
		// Tells onPageSelected that this change came from the seek bar, so it skips resetting the
		// progress and hiding the controls.
		isSeekBarChanging = true;

		if (horizontalPager != null) {
			horizontalPager.setCurrentItem(currentPage, true);
		}
		if (verticalPager != null) {
			verticalPager.setCurrentItem(currentPage, true);
		}

		handler.removeCallbacks(hideControlsRunnable);
		// Re-arms the 2500 ms auto-hide once the drag ends.
		handler.postDelayed(hideControlsRunnable, 2500);

		updateEdgeButtons(currentPage);
	}

	/**
	 * Used until onCreate computes the value from the ad interval.
	 */
	private int adPerPage = 10000;

	@Override
	public void onPageSelected(int position) {
		Logger2.d("+ onPageSelected(int) position:" + position);

		// Every page change resets the billing no-movement timer, with a flag that depends on
		// isNavigationLocked.
		if (billingApplication.isBillingEnabled() && billingApplication.hasVolumePurchased(comicMasterId)) {
			if (isNavigationLocked()) {
				countDownController.resetNoMovementTimer(false);
			}
			else {
				countDownController.resetNoMovementTimer(true);
			}
		}
		currentPage = position;
		updatePageIndicator();

		pageChangeCount++;

		// Save page index.
		ComicContentManager.setPagerPosition(this, volumeId, currentPage);
		
		Preferences preferences = new Preferences(activity);
		preferences.putLong(R.string.pref_key_application_last_comic, comicMasterId);
		preferences.putLong(R.string.pref_key_application_last_volume, volumeId);

		// 末尾に達したなら巻を完読とする
		if (pageDirection == 1 && position == 0
				|| pageDirection == 3 && position == 0
				|| pageDirection == 2 && position == pageCount-1
				|| pageDirection == 0 && position == pageCount-1) {

			// The end is index 0 for the reversed directions 1 and 3, and pageCount - 1 for 0 and
			// 2. Example: with 20 pages in direction 1, selecting index 0 counts as the end.
			int volumeState = ComicContentManager.getVolumeState(this, volumeId);
			// Bit 0x200 makes the state, read-comic and download updates happen only the first time
			// the end is reached.
			if ((volumeState & 0x200) == 0) {
				ComicContentManager.setVolumeState(this, volumeId, volumeState | 0x200);

				VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(activity, volumeId);
				// Reloads the volume and saves a Comic record converted from its ComicInfo.
				Comic.saveComicRealm(activity, Comic.ConvertFromComicInfo(ComicInfo.loadComicRealmByComicMasterId(activity, volumeInfo.mComicMasterId)));

				if (isStreaming) {
					ComicContentManager.setDownloadState(this, volumeId, 32);
				} else {
					ComicContentManager.setDownloadState(this, volumeId, 4);
				}
			}

			// Cleared on every visit to the end, not only the first, so a finished volume is not
			// remembered as the last one read.
			preferences.putLong(R.string.pref_key_application_last_comic, -1);
			preferences.putLong(R.string.pref_key_application_last_volume, -1);
			
			
			// 完読イベントの通知(MangaLink)
			if (AdInfoDatabase.with(getApplicationContext()).GetIsMangaLinkEnable()) {
				ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(activity, comicMasterId);
				Logger2.d("  MangaLink FINISH_READING" + " ComicName:" + comicInfo.mComicName + " Category:" + comicInfo.mComicCategory);
				SimpleDateFormat d = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

				new AdstirUserEvent.Builder().setParameter("time", d.format(new Date()))
						.setTitle(comicInfo.mComicName)
						.setCategory(comicInfo.mComicCategory)
						.build("FINISH_READING");
			}
		}

		// When you select a page from the SeekBar, leave as it is.
		if (isSeekBarChanging) {
			Logger2.d("  change from seekbar");
			isSeekBarChanging = false;
			return;
		}

		if (actionBar != null && actionBar.isShowing()) {
			hideControls(actionBar);
		}

		// Sync SeekBar and current index.
		if (pageDirection == 1 || pageDirection == 3) {
			// Mirrored for the reversed directions: with 20 pages, index 5 gives progress 14.
			pageSeekBar.setProgress(pageCount - currentPage - 1);
		}
		else {
			pageSeekBar.setProgress(currentPage);
		}

		long pageId = pageAdapter.pageIds.size() > position ? pageAdapter.pageIds.get(position) : 0;

		updateEdgeButtons(position);
	}

	/**
	 * Locked while any billing dialog is showing or the countdown is inactive. Callers check
	 * billing first, because countDownController exists only in that case.
	 */
	final boolean isNavigationLocked() {
		return hasBlockingDialog() || !countDownController.active;
	}

	private void updateEdgeButtons(int position) {
		// Both edge buttons hide on the adapter's last position and show again on every other
		// position.
		if (pageAdapter.isLastPosition(position)) {
			findViewById(R.id.btn_to_left).setVisibility(View.GONE);
			findViewById(R.id.btn_to_right).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.btn_to_left).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_to_right).setVisibility(View.VISIBLE);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// View.OnClickListener

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_to_left:
			case R.id.btn_to_right:
				handleKeyAction(keyActions.get(view.getId()));
				break;
			// The switch toggles only between 1 and 2. With a stored 0 or 3, preferences and
			// pageDirection stay as they were, but the pagers are still rebuilt.
			case R.id.change_page_direction:
				Logger2.d("+ onClick change_page_direction");
				Preferences preferences = new Preferences(this);
				String value = preferences.getString(R.string.pref_key_page_direction, "1");
				if(Integer.parseInt(value) == 1) {
					preferences.putString(R.string.pref_key_page_direction, "2");
					pageDirection = 2;
					// Resetting to 0 lets the direction hint show again on the next showControls.
					pageDirectionState = 0;

					pageDirectionView.setVisibility(View.GONE);
					pageDirectionText.setText(R.string.direction_slide_vertical);
					pageDirectionImage.setImageResource(R.drawable.img_switch_tate);
					changePageDirectionText.setText(R.string.direction_change_horizontal);
					changePageDirectionImage.setImageResource(R.drawable.img_switch_yoko);
				}
				else if(Integer.parseInt(value) == 2) {
					preferences.putString(R.string.pref_key_page_direction, "1");
					pageDirection = 1;
					pageDirectionState = 0;

					pageDirectionView.setVisibility(View.GONE);
					pageDirectionText.setText(R.string.direction_slide_horizontal);
					pageDirectionImage.setImageResource(R.drawable.img_switch_yoko);
					changePageDirectionText.setText(R.string.direction_change_vertical);
					changePageDirectionImage.setImageResource(R.drawable.img_switch_tate);
				}

				// Both pagers are hidden and dropped, and a fresh adapter is created so the new
				// pager starts empty. loadPageList then refills it and restores the position.
				if (horizontalPager != null){
					horizontalPager.setVisibility(View.GONE);
					horizontalPager = null;
				}
				if (verticalPager != null){
					verticalPager.setVisibility(View.GONE);
					verticalPager = null;
				}
				if (pageAdapter != null){
					pageAdapter = null;
				}

				pageAdapter = new ComicPagerAdapter(getSupportFragmentManager());
				pageAdapter.pageListener = this;

				if (pageDirection == 1 || pageDirection == 0) {
					horizontalPager = (HackyViewPager) findViewById(R.id.view_pager);
					horizontalPager.setVisibility(View.VISIBLE);
					horizontalPager.setAdapter(pageAdapter);
					horizontalPager.setOnPageChangeListener(this);
					horizontalPager.setOffscreenPageLimit(1);
				}
				if (pageDirection == 2 || pageDirection == 3) {
					verticalPager = (HackyVerticalViewPager) findViewById(R.id.vertical_view_pager);
					verticalPager.setVisibility(View.VISIBLE);
					verticalPager.setAdapter(pageAdapter);
					verticalPager.setOnPageChangeListener(this);
					verticalPager.setOffscreenPageLimit(1);
				}

				loadPageList();
				break;
		}
	}

	private void showTutorial() {
		Intent intent = new Intent(getApplicationContext(), TutorialOverlayActivity.class);
		startActivity(intent);
	}

	@Override
	public final void onPageLoaded(boolean isAdPage) {
		Logger2.d("+ onPageLoaded(" + isAdPage + ")");
		if (isFinishing()) {
			return;
		}
	}

	@Override
	public final void onViewTap(View view, float x, float y) {
		// A tap on a page toggles the controls.
		showControls();
	}

	public final void showControls() {
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}

		// Acts as a toggle: depending on actionBar.isShowing(), it either hides the controls or shows them
		// and schedules hiding after 2500 ms.
		if (actionBar.isShowing()) {
			hideControls(actionBar);
		} else if (!actionBar.isShowing()) {
			actionBar.show();
			Logger2.d("mPageDirectionView.setVisibility(View.VISIBLE)");
			if (pageDirectionState == 0) {
				pageDirectionState = 1;
				pageDirectionView.setVisibility(View.VISIBLE);
			}
			footerContainer.setVisibility(View.VISIBLE);
			footerContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_enter));
			seekThumbnailText.setVisibility(View.VISIBLE);
			seekThumbnailText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_medium));
			// Auto-hide follows after 2500 ms unless an interaction removes the callback first.
			handler.postDelayed(hideControlsRunnable, 2500);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// CountDown

	@Override
	public final void onItemConfirmed() {
		// Confirming an item redraws the countdown and restarts the session timer. onConfirm only
		// restarts it, and onCancel closes the viewer.
		countDownView.refresh();
		countDownController.start();
	}

	@Override
	public final void onConfirm() {
		countDownController.start();
	}

	@Override
	public final void onCancel() {
		finish();
	}


	////////////////////////////////////////////////////////////////////////////////
	// Key Event Handler

	private boolean handleKeyAction(String action) {
		// ビリング有効時に必要 コミック購入済みかつカウントダウンが開始していない場合ViewPagerを動かせないようにしたい
		if (billingApplication.isBillingEnabled() && billingApplication.hasVolumePurchased(comicMasterId)) {
			// Locked navigation swallows the command and returns false, the same result as an
			// unknown command or "none".
			if (isNavigationLocked()) {
				return false;
			}
		}
		// Null when a key or button has no entry in keyActions.
		if (action == null) {
			return false;
		}

		if (action.equals("none")) {
			// Ignore.
			return false;
		} else if (action.equals("next")) {
			goToNextPage();
			return true;
		} else if (action.equals("back")) {
			goToPreviousPage();
			return true;
		}
		return false;
	}

	/**
	 * Navigates to the next page.
	 */
	private void goToNextPage() {
		Logger2.v("- toNextPage()");
		if (horizontalPager == null && verticalPager == null) {
			return;
		}

		// Reads the index from whichever pager exists; when both are null the method has already
		// returned.
		int current = 0;
		if(horizontalPager != null) {
			current = horizontalPager.getCurrentItem();
		}
		if(verticalPager != null) {
			current = verticalPager.getCurrentItem();
		}

		int next;
		// Reversed directions step toward index 0 and stop there. The others step up, bounded by
		// pageCount through Math.min.
		if (pageDirection == 1 || pageDirection == 3) {
			next = Math.max(current - 1, 0);
		}
		else {
			next = Math.min(current + 1, pageCount);
		}

		// HorizontalとVerticalで切り替え
		if(horizontalPager != null) {
			horizontalPager.setCurrentItem(next, true);
		}
		if(verticalPager != null) {
			verticalPager.setCurrentItem(next, true);
		}
	}

	/**
	 * Navigates to the previous page.
	 */
	private void goToPreviousPage() {
		Logger2.v("- toBackPage()");
		if(horizontalPager == null && verticalPager == null) {
			return;
		}

		int current = 0;
		if(horizontalPager != null) {
			current = horizontalPager.getCurrentItem();
		}
		if(verticalPager != null) {
			current = verticalPager.getCurrentItem();
		}

		int next;
		// Mirror of goToNextPage: reversed directions step up, bounded by pageCount, and the
		// others step down, stopping at 0.
		if (pageDirection == 1 || pageDirection == 3) {
			next = Math.min(current + 1, pageCount);
		}
		else {
			next = Math.max(current - 1, 0);
		}
		// HorizontalとVerticalで切り替え
		if(horizontalPager != null) {
			horizontalPager.setCurrentItem(next, true);
		}
		if(verticalPager != null) {
			verticalPager.setCurrentItem(next, true);
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// Pager Position

	/**
	 * Creates the image pager + control header & footer.
	 */
	private void initViews() {
		pageAdapter = new ComicPagerAdapter(getSupportFragmentManager());
		// The adapter reports page loads back through onPageLoaded.
		pageAdapter.pageListener = this;

		pageDirectionState = 0;

		pageDirectionView = findViewById(R.id.page_direction_view);
		pageDirectionText = (TextView) findViewById(R.id.page_direction_text);
		pageDirectionImage = (ImageView) findViewById(R.id.page_direction_image);
		changePageDirectionText = (TextView) findViewById(R.id.change_page_direction_text);
		changePageDirectionImage = (ImageView) findViewById(R.id.change_page_direction_image);

		// The direction picks the pager and the hint's text and icons. A value outside 0 to 3
		// leaves both pagers null.
		if (pageDirection == 1 || pageDirection == 0) {
			horizontalPager = (HackyViewPager) findViewById(R.id.view_pager);
			horizontalPager.setVisibility(View.VISIBLE);
			horizontalPager.setAdapter(pageAdapter);
			horizontalPager.setOnPageChangeListener(this);
			// The offscreen limit starts at 1; restorePagerPosition raises it to 3 once the pages
			// are set.
			horizontalPager.setOffscreenPageLimit(1);
			pageDirectionText.setText(R.string.direction_slide_horizontal);
			pageDirectionImage.setImageResource(R.drawable.img_switch_yoko);
			changePageDirectionText.setText(R.string.direction_change_vertical);
			changePageDirectionImage.setImageResource(R.drawable.img_switch_tate);
		}
		if (pageDirection == 2 || pageDirection == 3) {
			verticalPager = (HackyVerticalViewPager) findViewById(R.id.vertical_view_pager);
			verticalPager.setVisibility(View.VISIBLE);
			verticalPager.setAdapter(pageAdapter);
			verticalPager.setOnPageChangeListener(this);
			verticalPager.setOffscreenPageLimit(1);
			pageDirectionText.setText(R.string.direction_slide_vertical);
			pageDirectionImage.setImageResource(R.drawable.img_switch_tate);
			changePageDirectionText.setText(R.string.direction_change_horizontal);
			changePageDirectionImage.setImageResource(R.drawable.img_switch_yoko);
		}

		pageSeekBar = (ReversableSeekBar) findViewById(R.id.seekbar_page);
		pageSeekBar.setOnSeekBarChangeListener(this);

		seekThumbnailText = (TextView) findViewById(R.id.text_seek_thumbnail);
		footerContainer = findViewById(R.id.container_footer);

		reloadView = findViewById(R.id.reload_page);

		ViewGroup adBackground = (ViewGroup) findViewById(R.id.container_ad_background);
		ViewGroup container = (ViewGroup) findViewById(R.id.container_ad);
		ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(activity, comicMasterId);
		// The footer banner shows only when a banner adapter exists, the comic is not a store
		// comic and ads are not hidden.
		if (bannerAd != null && (!comicInfo.isStore()) && !hideAds) {
			adBackground.setVisibility(View.VISIBLE);
			container.setVisibility(View.VISIBLE);
			List<ComicAdInfo> comicAdInfoList = AdInfoDatabase.with(getApplicationContext()).GetComicAdInfoList(AdPosition.READER_FOOTER);
			ComicAdInfo comicAdInfo;
			if (comicAdInfoList != null && comicAdInfoList.size() > 0) {
				// Draws one entry and removes it from the list, so the second draw in the ADMOB
				// branch works on the remaining entries. An empty or null list means no banner
				// view is added.
				comicAdInfo = AdInfoDatabase.with(getApplicationContext()).GetLotteryKind(comicAdInfoList, true);
				comicAdInfoList.remove(comicAdInfo);
			} else {
				comicAdInfo = null;
			}
			if (comicAdInfo != null) {
				String spotId = comicAdInfo.mSpotId;
				Preferences preferences = new Preferences(this);
				Logger2.d("+ pref_key_family_safe_check:" + preferences.getBoolean(R.string.pref_key_family_safe_check, false));
				// The banner is chosen in one of three ways. A non-empty
				// pref_key_ganma_reader_footer value becomes the spot id and forces an
				// AdGeneration adapter. If the family-safe check is off and the drawn entry is
				// ADMOB, a second entry is drawn and its network and spot id are used when one
				// exists. Otherwise the drawn entry's network is used.
				if (!preferences.getString(R.string.pref_key_ganma_reader_footer, "").equals("")) { // GANMA
					spotId = preferences.getString(R.string.pref_key_ganma_reader_footer, "");
					bannerAd = adApplication.createAdapter(AdNetwork.ADGENERATION);
					Logger2.d("+ GANMA spotId:" + spotId);
				} else if (!preferences.getBoolean(R.string.pref_key_family_safe_check, false) && comicAdInfo.mAdnet == AdNetwork.ADMOB) {
					comicAdInfo = AdInfoDatabase.with(getApplicationContext()).GetLotteryKind(comicAdInfoList, false);
					if (comicAdInfo != null) {
						Logger2.d("+ comicAdInfo mAdnet:" + comicAdInfo.mAdnet + " mSpotId:" + comicAdInfo.mSpotId);
						spotId = comicAdInfo.mSpotId;
						bannerAd = adApplication.createAdapter(comicAdInfo.mAdnet);
					}
				} else {
					bannerAd = adApplication.createAdapter(comicAdInfo.mAdnet);
				}
				// bannerAd is the adapter chosen above, or the one from onCreate when the ADMOB
				// redraw finds nothing. Only URL opens are tracked, and they are sent with the
				// volume id.
				container.addView(bannerAd.createView(this, spotId, new AdCallback() {
					@Override
					public void onAdLoadResult(boolean isSuccess) {
					}

					@Override
					public void onAdEvent() {
					}

					@Override
					public void onAdOpenUrl(String url) {
						AdTracker adTracker = new AdTracker();
						adTracker.trackAdTapped(PageViewerActivity.this, comicMasterId, volumeId, url);
					}
				}));
			}
		} else {
			adBackground.setVisibility(View.GONE);
		}

		// The interstitial is set up only when AdKind.needsLoad accepts the repository's spot id.
		// Its tap tracking sends the volume number from the volume record, not the volume id.
		String spotId = AdRepository.getInstance(this).getSpotId(AdKind.INTERSTITIAL);
		if (AdKind.needsLoad(this, spotId)) {
			if (interstitialAd != null) {
				interstitialAd.setupInterstitial(this, spotId, false, new AdCallback() {
					@Override
					public void onAdLoadResult(boolean isSuccess) {
					}

					@Override
					public void onAdEvent() {
					}

					@Override
					public void onAdOpenUrl(String url) {
						AdTracker adTracker = new AdTracker();
						VolumeInfo volume = VolumeInfo.loadVolumeRealmByComicId(activity, volumeId);
						adTracker.trackAdTapped(PageViewerActivity.this, comicMasterId, (long) volume.mVolume, url);
					}
				});
			}
		}

		// Decides the ad background for the initial layout; onResume applies it again.
		setAdBackgroundHidden(hideAds);

		countDownView = (CountDownView) findViewById(R.id.count_down);

		// Every id in clickableViewIds must exist in the layout, because the findViewById result
		// is used without a null check.
		for (int id : clickableViewIds) {
			View view = findViewById(id);
			view.setOnClickListener(this);
		}
	}

	/**
	 * Retrieves the list of page IDs in the current volume.
	 *
	 * @return List of Page ids.
	 */
	private List<Long> buildPageList() {
		List<Long> pageIds = new ArrayList<Long>();
		
		// Load a page from the DB
		Logger2.d("+ createPageList mVolumeId:" + volumeId);
		// Ids follow the order Page.fetchPages returns for the volume; a volume with no pages
		// yields an empty list.
		for (Page page : Page.fetchPages(this, volumeId)) {
			pageIds.add(page.pageId);
		}
		Logger2.d("+ createPageList" + " list:" + pageIds.size());
		return pageIds;
	}

	/**
	 * Sets all pages on the pager adapter, and restores the current position.
	 */
	private void setPageList2() {
		populatePagerAdapter();
		restorePagerPosition();
	}

	/**
	 * Sets the current pages into the pager adapter.
	 */
	private void populatePagerAdapter() {
		List<Long> pageIds = buildPageList();
		// Clears earlier pages, so calling this again does not append a second copy.
		if (pageAdapter.computeCount() != 0) {
			pageAdapter.clearPages();
		}

		Logger2.d("+ mPagerAdapter mVolumeId:" + volumeId);
		pageAdapter.volumeId = volumeId;

		if (pageDirection == 1 || pageDirection == 3) {
			// The seek bar runs reversed for directions 1 and 3, so its progress matches the
			// mirrored index.
			pageSeekBar.setDirection(1);
		} else {
			pageSeekBar.setDirection(0);
		}

		ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(activity, comicMasterId);
		// coverUrl stays empty unless the expression status is non-zero and its image string is
		// non-empty.
		pageAdapter.coverUrl = "";
		if (comicInfo.mExpressionStatus != 0 && !comicInfo.mExpressionStatusImg.equals("")) {
			pageAdapter.coverUrl = comicInfo.mExpressionStatusImg;
		}
		pageAdapter.prPages = prInfos;

		// Database ids go in first, then the Intent's page list, both with the same adPerPage.
		pageAdapter.appendPages(pageIds, adPerPage);

		Logger2.d("+ mPagerAdapter pages size:" + pageIds.size());
		if (comicPageList != null) {
			pageAdapter.setPageList(comicPageList, adPerPage);
			Logger2.d("+ mPagerAdapter.setPageList:" + comicPageList.mPageNum);
		}
		else {
			Logger2.d("+ mPagerAdapter mPageList == null");
		}

		pageAdapter.notifyDataSetChanged();
		pageAdapter.readingDirection = pageDirection;

		pageCount = pageAdapter.computeCount();
		// The seek bar spans 0 to pageCount - 1, so 24 entries give a maximum of 23.
		pageSeekBar.setMax(pageCount - 1);
	}

	/**
	 * Determine whether to open the last page or the first page, based on DB info.
	 */
	private void restorePagerPosition() {
		VolumeInfo volumeInfo = VolumeInfo.loadVolumeRealmByComicId(activity, volumeId);
		// Starts from the position last stored for this volume.
		int position = (int)volumeInfo.mLastPagePosition;
		Logger2.d("adjustPagerPosition" + " mPagerLogger.d(\"adjustPagerPosition position:\" + position);Size:" + pageCount);
		Logger2.d("mLastPagePosition:" + position);
				
		// Use the current direction when the stored one is not valid.
		if (volumeInfo.mPageDirection != 1
				&& volumeInfo.mPageDirection != 0
				&& volumeInfo.mPageDirection != 2
				&& volumeInfo.mPageDirection != 3) {
			volumeInfo.mPageDirection = pageDirection;
		}

		// Start from the beginning if the last viewed page is the last page or a PR page.
		if ((pageAdapter.isLastPosition(position) || pageAdapter.isPrPosition(position))
				&& volumeInfo.mPageDirection == pageDirection) {
			Logger2.d("mPagerAdapter.isLastPage(position):" + pageAdapter.isLastPosition(position));
			Logger2.d("mPagerAdapter.isPrPage(position):" + pageAdapter.isPrPosition(position));

			// Applies only when the stored direction equals the current one. The -1 then falls
			// into the first-page branch below.
			ComicContentManager.setPagerPosition(this, volumeId, -1);
			volumeInfo.mLastPagePosition = -1;
		}

		position = (int)volumeInfo.mLastPagePosition;

		// A position from 0 to pageCount inclusive is kept. Anything else, including -1, opens the
		// first page: index pageCount for reversed directions and 0 otherwise, with progress 0.
		if (0 <= position && pageCount >= position) {
			currentPage = position;
			if (pageDirection == 1 || pageDirection == 3) {
				pageSeekBar.setProgress(pageCount - position - 1);
			}
			else {
		pageSeekBar.setProgress(position);
			}
		} else {
			// Set first page.
			if (pageDirection == 1 || pageDirection == 3) {
				currentPage = pageCount;
			}
			else {
				currentPage = 0;
			}
			pageSeekBar.setProgress(0);
		}

		Logger2.d("mPageDirection:" + pageDirection + " volumeInfo.mPageDirection:" + volumeInfo.mPageDirection + " mPagerPosition:" + currentPage);
		if(horizontalPager != null) {
			horizontalPager.setOffscreenPageLimit(3);
			// When the stored direction is reversed and the current one is not, or the other way
			// round, the index is mirrored. Example: stored direction 0, current direction 1, 20
			// pages and index 3 open the pager at 16.
			if ((pageDirection == 1 || pageDirection == 3)
					&& (volumeInfo.mPageDirection == 0 || volumeInfo.mPageDirection == 2)) {
				horizontalPager.setCurrentItem(pageCount - currentPage - 1, false);
			}
			else {
				horizontalPager.setCurrentItem(currentPage, false);
			}
		}
		if(verticalPager != null) {
			verticalPager.setOffscreenPageLimit(3);
			// Same mirroring for the vertical pager. Because this pager exists only for directions
			// 2 and 3, it applies when the current direction is 2 and the stored one is 1 or 3.
			if ((pageDirection == 0 || pageDirection == 2)
					&& (volumeInfo.mPageDirection == 1 || volumeInfo.mPageDirection == 3)) {
			verticalPager.setCurrentItem(pageCount - currentPage - 1, false);
			}
			else {
				verticalPager.setCurrentItem(currentPage, false);
			}
		}

		// Store current page direction.
		ComicContentManager.setVolumePageDirection(this, volumeId, pageDirection);
	}

	////////////////////////////////////////////////////////////////////////////////
	// Utils

	private void hideControls(ActionBar actionBar) {

		// Depending on actionBar.isShowing(), either nothing changes or the controls are hidden.
		if (!actionBar.isShowing()) {
			return;
		}

		// アクションバーを非表示に
		actionBar.hide();

		Logger2.d("mPageDirectionView.setVisibility(View.GONE)");
		if (pageDirectionState == 1) {
			pageDirectionState = 2;
		}
		pageDirectionView.setVisibility(View.GONE);
		footerContainer.setVisibility(View.GONE);
		footerContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_exit));

		seekThumbnailText.setVisibility(View.GONE);
	}
	
	/**
	 * Updates the text of the page indicator.
	 */
	private void updatePageIndicator() {
		// Shows a one-based page number. Reversed directions count from the high end, so with 20
		// pages index 19 shows as 1 and index 0 as 20.
		if (pageDirection == 1 || pageDirection == 3) {
			seekThumbnailText.setText(String.format(pageFormat, pageCount - currentPage, pageCount));
		} else {
			seekThumbnailText.setText(String.format(pageFormat, currentPage + 1, pageCount));
		}
	}

	/**
	 * Checks if a blocking dialog is displayed (billing).
	 */
	private boolean hasBlockingDialog() {
		Fragment fragmentCountdownStart = getSupportFragmentManager().findFragmentByTag("dialog_countdown_start");
		Fragment fragmentNoMovement = getSupportFragmentManager().findFragmentByTag("dialog_no_movement");
		Fragment fragmentTimeWasted = getSupportFragmentManager().findFragmentByTag("dialog_time_wasted");
		// Any one of the three billing dialog tags being present counts as blocking.
		return fragmentCountdownStart != null || fragmentNoMovement != null || fragmentTimeWasted != null;
	}



	private void setLoadingState() {
		// runOnUiThread runs the block at once on the main thread, where loadPageList calls it,
		// and posts it from any other thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the view with id view_pager is toggled here, looked up by id rather than
				// through horizontalPager.
				View pager = findViewById(R.id.view_pager);
				Logger2.e("  requesting");

				pager.setVisibility(View.INVISIBLE);
			}
		});
	}
	private void setNormalState() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View pager = findViewById(R.id.view_pager);
				Logger2.e("  normal");
				pager.setVisibility(View.VISIBLE);
				reloadView.setVisibility(View.GONE);
			}
		});
	}

	private void setAdBackgroundHidden(boolean hidden) {
		ViewGroup ad_background = (ViewGroup) findViewById(R.id.container_ad_background);
		if (hidden) {
			ad_background.setVisibility(View.GONE);
		} else {
			ad_background.setVisibility(View.VISIBLE);
		}
	}

	public final void shareComic(ComicInfo comicInfo) {
		pendingShareInfo = null;

		String subject = comicInfo.mComicName;
		String url;
		// The share text is the comic name, tweet message, tweet tag and a link. The link is the
		// configured special link when it is non-empty, otherwise share_link_url followed by
		// comicInfo.mName.
		if (AdInfoDatabase.with(this).GetTweetSpecialLink() != null && !AdInfoDatabase.with(this).GetTweetSpecialLink().equals("")) {
			url = AdInfoDatabase.with(this).GetTweetSpecialLink();
			
			url = comicInfo.mComicName
					+ AdInfoDatabase.with(this).GetTweetMessage() + " "
					+ AdInfoDatabase.with(this).GetTweetTag() + " " + url;
		}
		else {
			url = getString(R.string.share_link_url) + comicInfo.mName;
			
			url = comicInfo.mComicName
					+ AdInfoDatabase.with(this).GetTweetMessage() + " "
					+ AdInfoDatabase.with(this).GetTweetTag() + " " + url;
		}

		// Sent as a plain-text ACTION_SEND intent with the comic name as the subject.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, url);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		Logger2.d(" shareApps" + " title:" + subject + " text:" + url);
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Only request code 0 is handled. A granted WRITE_EXTERNAL_STORAGE retries the share
			// with pendingShareInfo, and other permissions are ignored.
			case 0: {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int grantResult = grantResults[i];

					switch (permission) {
						case Manifest.permission.WRITE_EXTERNAL_STORAGE:
							if (grantResult == PackageManager.PERMISSION_GRANTED) {
								shareComic(pendingShareInfo);
							}
							break;
					}
				}
				return;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
}
