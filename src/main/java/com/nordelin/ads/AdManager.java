/*
 * Drives one video ad through its life: load builds a request URL (first fetching an advertising
 * id if the config has none), a VastRequest calls back with the parsed ad, the best-fitting media
 * file is chosen for the screen, and, depending on the preload type, the file is cached on disk
 * before the ad is marked ready. showAd then places an AdView in a container, and that view
 * reports playback, clicks, mute and close back through the listener methods, which forward them
 * to the app's listeners, some posted through a Handler and some called directly. mIsReady,
 * mAdConfiguration and the in-flight request fields carry the shared state, and reset clears them
 * on a new ad, on close, when the view or screen goes away, and in destroy. Fullscreen and
 * interstitial play hand the configuration to FullscreenActivity and register a broadcast receiver
 * keyed by an identifier kept in shared preferences.
 */
package com.nordelin.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.ViewGroup;

import com.nordelin.ads.vast.MediaFile;
import com.nordelin.ads.vast.VastAd;
import com.nordelin.ads.vast.VastEventState;
import com.nordelin.ads.vast.VastRequest;
import com.nordelin.ads.vast.VastVideoDownloadTask;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.CacheService;
import com.nordelin.common.Log;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Views;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class AdManager implements AdViewListener, VastRequest.VastRequestListener {

    /**
     * Intent extra key under which enterFullscreen and showInterstitial pass the current
     * AdConfiguration to FullscreenActivity.
     */
    public static final String AD_CONFIGURATION_KEY = "AD_CONFIGURATION";

    /**
     * MIME types supported for the MediaFile
     */
    private static final List<String> VIDEO_MIME_TYPES = Arrays.asList(new String[]{
            "video/mp4",
            "video/3gpp",
    });

    /**
     * Weights used to rank media files by fitness.
     */
    private static final double AREA_WEIGHT = 70;
    /**
     * Both weights multiply the absolute natural log of a ratio in calculateFitness, so being off
     * by the same factor in area costs 70/30 times as much as being off in aspect ratio.
     */
    private static final double ASPECT_RATIO_WEIGHT = 30;

    /**
     * Created in init with the no-argument constructor, so it is bound to the looper of the thread
     * that constructed the AdManager, and every posted listener callback runs on that thread.
     */
    private Handler mHander;

    private AdListener mAdListener;

    private NativeAdListener mNativeAdListener;

    /**
     * Receives the start and quartile callbacks, each posted through mHander.
     */
    private AdPlayTimeListener mAdPlayTimeListener;

    private AdClickThroughListener mAdClickThroughListener;

    /**
     * Shared instance from Config.getInstance; it builds the ad request and VAST tag URLs and
     * caches the advertising id info across loads.
     */
    private Config mConfig;

    /**
     * value corresponds to {@link PreloadType}
     */
    private PreloadType mPreloadType;

    /**
     * Defaults to black with alpha 75 of 255 in init; the view reads it back through
     * getBackgroundColor.
     */
    private int mBackgroundColor;

    private boolean mIsFullScreen = false;

    private boolean mReplayButtonEnabled = true;

    private boolean mSoundButtonEnabled = true;

    private boolean mCompletionReplayButtonEnabled = false;

    private boolean mEqualizerHidden = true;

    private boolean mClickActionDisabled = false;

    private boolean mPlaybackFromBeginningOnFullscreen = false;

    private boolean mAutoPlayEnabled = true;


    /**
     * Sent with every ad request built in load.
     */
    private String mPubId;

    private Context mContext;

    /**
     * Container that showAd added the current AdView to; reset drops the reference but does not
     * remove the view.
     */
    private ViewGroup mContentView;

    private AdView mAdView;

    /**
     * Set only by ready and cleared by each reset; load, showAd, onClick and onClickThrough all
     * check it.
     */
    private boolean mIsReady;

    /**
     * Non-null while a VAST request is in flight, which makes further load calls return early;
     * cleared when either VAST callback arrives, and cancelled by reset.
     */
    private VastRequest mRequesting;
    /**
     * Non-null while the advertising id lookup runs; load returns early until its callback clears
     * it and calls load again.
     */
    private AdvertisingIdInfo mRequestingAdvertisingIdInfo;

    /**
     * Built from the VAST response and placement in vastAdDidLoaded; null before the first load
     * and after each reset, so methods that use it assume an ad has loaded.
     */
    private AdConfiguration mAdConfiguration;

    /**
     * Kept so that the advertising id callback and onAdViewVisible can repeat load with the same
     * argument.
     */
    private String mExId;

    /**
     * Size of area available to render.
     */
    private double mScreenAspectRatio;
    /**
     * Both values are in density-independent units with the longer side taken as width, so a
     * 1920x1080 screen at density 3 gives 640x360, aspect ratio about 1.778 and area 230400.
     */
    private int mScreenArea;

    /**
     * Screen State broadcast receiver.
     */
    private ScreenStateBroadcastReceiver mScreenStateBroadcastReceiver;

    /**
     * AdManager broadcast receiver
     */
    private AdManagerBroadcastReceiver mAdManagerBroadcastReceiver;
    /**
     * Null until a receiver is first registered; sent to FullscreenActivity as an extra, and
     * finishInterstitial does nothing while it is null.
     */
    private Long mAdManagerBroadcastIdentifier;


    /**
     * NONE makes an ad ready as soon as its VAST response arrives, METADATA also records a disk
     * path when the file is already cached, and ALL waits until the chosen file is in the disk
     * cache; init selects METADATA.
     */
    public static enum PreloadType {
            NONE, METADATA, ALL
    }

    /**
     * Uses the production environment; the log level is set before init so that logging during
     * setup already follows it.
     */
    public AdManager(Context context, String pubId) {
        Log.initLogLevel(Env.PRODUCTION, false);
        init(context, pubId, Env.PRODUCTION);
    }

    public AdManager(Context context, String pubId, Env env) {
        Log.initLogLevel(env, false);
        init(context, pubId, env);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }


    public void setNativeAdListener(NativeAdListener nativeAdListener) {
        mNativeAdListener = nativeAdListener;
    }

    public void setAdPlayTimeListener(AdPlayTimeListener listener) {
        mAdPlayTimeListener = listener;
    }


    public void setAdClickThroughListener(AdClickThroughListener listener) {
        mAdClickThroughListener = listener;
    }

    public void setPreloadType(PreloadType preloadType) {
        mPreloadType = preloadType;
    }


    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }


    @Override
    public boolean isReplayButtonEnabled() {
        return mReplayButtonEnabled;
    }
    public void setReplayButtonEnabled(boolean enabled) {
        mReplayButtonEnabled = enabled;
    }


    @Override
    public boolean isSoundButtonEnabled() {
        return mSoundButtonEnabled;
    }

    public void setSoundButtonEnabled(boolean enabled) {
        mSoundButtonEnabled = enabled;
    }


    @Override
    public boolean isCompletionReplayButtonEnabled() {
        return mCompletionReplayButtonEnabled;
    }

    public void setClickActionDisabled(boolean value) {
        mClickActionDisabled = value;
    }

    @Override
    public boolean isClickActionDisabled() {
        return mClickActionDisabled;
    }

    public void setEqualizerHidden(boolean value) {
        mEqualizerHidden = value;
    }

    @Override
    public boolean isEqualizerHidden() {
        return mEqualizerHidden;
    }


    public void setPlaybackFromBeginningOnFullscreen(boolean value) {
        mPlaybackFromBeginningOnFullscreen = value;
    }


    @Override
    public boolean isPlaybackFromBeginningOnFullscreen() {
        return mPlaybackFromBeginningOnFullscreen;
    }

    public void setCompletionReplayButtonEnabled(boolean enabled) {
        mCompletionReplayButtonEnabled = enabled;
    }

    @Override
    public boolean isAutoPlayEnabled() {
        return mAutoPlayEnabled;
    }

    public void setAutoPlayEnabled(boolean enabled) {
        mAutoPlayEnabled = enabled;
    }


    @Override
    public AdConfiguration getAdConfiguration() {
        return mAdConfiguration;
    }


    @Override
    public boolean isReady() {
        return mIsReady;
    }


    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    public void setIsFullScreen(boolean fullscreen) {
        mIsFullScreen = fullscreen;
    }


    @Override
    public int getBaseControlSize() {
        return 20;
    }


    @Override
    public int getBackgroundColor() {
        return mBackgroundColor;
    }


    //--------------------------------------------------------------------------------


    @Override
    public URL buildVastAdTagUrl(URL url) {
        // Delegates to the shared Config; a malformed result is logged and turned into null rather
        // than thrown to the caller.
        URL vast;
        try {
            vast = mConfig.buildVastAdTagUrl(url);
        } catch (MalformedURLException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
            vast = null;
        }
        return vast;
    }


    @Override
    public void vastAdDidLoaded(PlacementInfo placementInfo, VastAd vastAd) {
        Log.d(this.toString() + ": Ad request is running...");

        // Clears any previous ad and readiness before the new configuration is stored, so a stale
        // ad cannot be shown with the new one.
        reset();

        mRequesting = null;
        mAdConfiguration = new AdConfiguration(vastAd, placementInfo);
        // An ad without media files fails here, which also guarantees selectBestMediaFile a
        // non-empty list for its fallback.
        if (vastAd.getMediaFiles().isEmpty()) {
            onFailedToPlayAd(ErrorCode.NO_AD);
            return;
        }
        // The network URL must be chosen first, because both the disk lookup and the download key
        // on it.
        updateBestMediaFileNetworkUrl(mAdConfiguration.getVastAd());
        // With NONE and METADATA the ad becomes ready without a download. METADATA also sets a
        // disk URL, but only if the file is already cached.
        if (mPreloadType.equals(PreloadType.ALL)) {
            downloadMediaFile(mAdConfiguration.getVastAd());
        } else {
            if (mPreloadType.equals(PreloadType.METADATA)) {
                updateBestMediaFileDiskUrl(mAdConfiguration.getVastAd());
            }
            ready();
        }
    }


    @Override
    public void failedToLoadVastAd(ErrorCode errorCode) {
        mRequesting = null;
        onFailedToPlayAd(errorCode);
    }

    /**
     * Load a Vast Ad
     */
    @Override
    public void load() {
        load(null);
    }

    /**
     * Guards run in order: hardware acceleration, already ready, advertising id pending or
     * missing, VAST request pending; only when all pass is a new VastRequest started, and its
     * result arrives in vastAdDidLoaded or failedToLoadVastAd.
     */
    public void load(String exId) {
        mExId = exId;

        // The context must be an Activity here, since it is cast for the hardware acceleration
        // check.
        if (!Views.hasHardwareAcceleration((Activity) mContext)) {
            onFailedToPlayAd(ErrorCode.HARDWARE_ACCELERATION_DISABLED);
            return;
        }

        if (isReady()) {
            Log.d("ad is already loaded");
            return;
        }

        if (mRequestingAdvertisingIdInfo != null) {
            Log.d(this.toString() + ": AdvertisingIdInfo request is running...");
            return;
        }

        if (mConfig.getAdvertisingIdInfo() == null) {
            // The callback stores the id in the shared Config and calls load again with the saved
            // mExId, so the second pass skips this branch and goes on to the VAST request.
            mRequestingAdvertisingIdInfo = new AdvertisingIdInfo(mContext, new AdvertisingIdInfo.AdvertisingIdInfoListener() {
                @Override
                public void advertisingIdInfoIsReady(AdvertisingIdInfo advertisingIdInfo) {
                    mRequestingAdvertisingIdInfo = null;
                    mConfig.setAdvertisingIdInfo(advertisingIdInfo);
                    load(mExId);
                }
            });
            mRequestingAdvertisingIdInfo.request();
            return;
        }

        if (mRequesting != null) {
            Log.d(this.toString() + ": Ad request is running...");
            return;
        }

        try {
            final URL adRequestURL;
            adRequestURL = mConfig.buildAdRequestURL(mExId, mPubId);

            // The manager is the listener, so the request reports back to vastAdDidLoaded or
            // failedToLoadVastAd.
            mRequesting = new VastRequest(this);
            mRequesting.load(adRequestURL);

            Log.d(this.toString() + ": start ad requesting: " + adRequestURL.toString());
        } catch (MalformedURLException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
            onFailedToPlayAd(ErrorCode.UNSPECIFIED);
        }
    }


    /**
     * Show the Advertisement
     */
    public void showAd(final ViewGroup container) {
        final AdManager self = this;
        // Runs on mHander's thread because it creates and attaches a view; readiness is checked
        // when the runnable runs, not when showAd is called.
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    // Any earlier AdView is detached first so the container never holds two ad
                    // views from this manager.
                    if (mAdView != null) {
                        Views.removeFromParent(mAdView);
                        mAdView = null;
                    }
                    mAdView = new AdView(self, mContext);
                    mContentView = container;
                    mContentView.addView(mAdView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    onFailedToPlayAd(ErrorCode.NO_AD);
                }
            }
        });
    }

    /**
     * Destroy the ad manager, and prepare for Garbage Collection. This must be called to avoid memory
     * leaks.
     */
    public void destroy() {
        // Clears ad state and cancels a pending VAST request, then drops both broadcast receivers
        // so they no longer point at this manager.
        reset();
        unregisterScreenStateBroadcastReceiver();
        unregisterAdManagerBroadcastReceiver();
        if (mAdView != null) {
            Views.removeFromParent(mAdView);
        }
    }


    /**
     * The content of the ad has been loaded and is ready to be played to the user.
     */
    public void onReadyToPlayAd() {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    // When a native listener is set it replaces the plain ready callback: it gets
                    // a NativeAd filled with the VAST title and description, and
                    // mAdListener.onReadyToPlayAd is not called, though mAdListener must still be
                    // non-null.
                    if (mNativeAdListener != null) {
                        NativeAd nativeAd = new NativeAd();
                        nativeAd.setAdTitle(mAdConfiguration.getVastAd().getAdTitle());
                        nativeAd.setAdDescription(mAdConfiguration.getVastAd().getDescription());
                        mNativeAdListener.onReadyToPlayAdForNativeAd(nativeAd);
                    } else {
                        mAdListener.onReadyToPlayAd();
                    }
                }
            }
        });
    }

    /**
     * The ad is playing.
     */
    @Override
    public void onPlaying() {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onPlayingAd();
                }
            }
        });
    }


    /**
     * Playback started.
     */
    @Override
    public void onStart() {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mAdPlayTimeListener != null) {
                    mAdPlayTimeListener.onStart();
                }
            }
        });
    }


    /**
     * 25% complete
     */
    @Override
    public void onFirstQuartile() {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mAdPlayTimeListener != null) {
                    mAdPlayTimeListener.onFirstQuartile();
                }
            }
        });
    }

    /**
     * 50% complete
     */
    @Override
    public void onMidpoint() {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mAdPlayTimeListener != null) {
                    mAdPlayTimeListener.onMidpoint();
                }
            }
        });
    }

    /**
     * 75% complete
     */
    @Override
    public void onThirdQuartile() {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mAdPlayTimeListener != null) {
                    mAdPlayTimeListener.onThirdQuartile();
                }
            }
        });
    }

    /**
     * The ad has completed.
     */
    @Override
    public void onCompletion() {
        // Unlike the playback callbacks above, completion, click, mute, close and replay reach
        // mAdListener directly on the calling thread, without going through mHander.
        if (mAdListener != null) {
            mAdListener.onCompletionAd();
           }
    }

    /**
     * The ad has been clicked.
     */
    @Override
    public void onClick() {
        // The ad reacts only when clicks are not disabled, an ad is ready and playback has passed
        // the skip offset; then it goes fullscreen when the ad allows it and
        // compareStateNext(COMPLETE) holds, and otherwise opens the click-through.
        if (!isClickActionDisabled() &&
                isReady() &&
                mAdConfiguration.getVastAd().wasThroughSkipOffset()) {
            if (mAdConfiguration.getVastAd().isFullscreenEnabled() &&
                    mAdConfiguration.getVastAd().compareStateNext(VastEventState.COMPLETE)) {
                enterFullscreen();
            } else {
                onClickThrough();
            }
        }
        // The app listener hears of every click, including those ignored by the checks above.
        if (mAdListener != null) {
            mAdListener.onClickAd();
        }
    }


    /**
     * The clickthrough has been clicked.
     */
    @Override
    public void onClickThrough() {
        // Does nothing in fullscreen or when the ad has no click-through URL; the redirect
        // listener is told before the browser is opened, and the browser opens only while an ad is
        // ready.
        if (!isFullScreen() && mAdConfiguration.getVastAd().getClickThrough() != null) {
            if (mAdClickThroughListener != null) {
                mAdClickThroughListener.onRedirectToBrowser();
            }
            if (isReady()) {
                mAdConfiguration.getVastAd().clickThrough(mContext);
            }
        }
    }


    /**
     * Enter fullscreen
     */
    public void enterFullscreen() {
        mAdConfiguration.getVastAd().fullscreen();
        // Registers a fresh receiver first, so the identifier put into the intent below matches
        // the receiver that will get the activity's broadcasts.
        registerAdManagerBroadcastReceiver(mContext);
        // With this option the shared VastAd is rewound to time 0 and event state NONE before the
        // configuration is put into the intent, so fullscreen play starts over.
        if (mPlaybackFromBeginningOnFullscreen) {
            mAdConfiguration.getVastAd().setCurrentTime(0.0f);
            mAdConfiguration.getVastAd().setVastEventState(VastEventState.NONE);
        }

        Intent intent = new Intent(mContext, FullscreenActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(AD_CONFIGURATION_KEY, mAdConfiguration);
        intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", mAdManagerBroadcastIdentifier);
        intent.putExtra("PLAY_MORE", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mContext.startActivity(intent);
        // Set after startActivity; it makes onClickThrough ignore clicks until reset clears it.
        mIsFullScreen = true;
    }


    /**
     * The ad has changed to unmute.
     */
    @Override
    public void onUnmute() {
        if (mAdListener != null) {
            mAdListener.onUnmuteAd();
        }
    }

    /**
     * The ad has changed to mute.
     */
    @Override
    public void onMute() {
        if (mAdListener != null) {
            mAdListener.onMuteAd();
        }
    }

    /**
     * The ad has been closed.
     */
    @Override
    public void onClose() {
        if (mAdListener != null) {
            mAdListener.onCloseAd();
        }

        reset();
    }


    /**
     * The ad has been replayed
     */
    @Override
    public void onReplay() {
        if (mAdListener != null) {
            mAdListener.onReplayAd();
        }
    }

    /**
     * The ad failed to play.
     */
    @Override
    public void onFailedToPlayAd(final ErrorCode error) {
        // Logged at once on the calling thread; only the listener call is posted.
        Log.e(error);
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onFailedToPlayAd(error);
                }
            }
        });
    }


    /**
     * No-op.
     */
    @Override
    public void onThroughSkipOffset() {

    }


    @Override
    public void onAdViewVisible() {
        // Registering replaces any earlier screen receiver, so repeated visibility events leave
        // one registered.
        registerScreenStateBroadcastReceiver();

        if (isReady()) {
            if (mAdView != null) {
                mAdView.startAd();
            }
        } else {
            // retry fetching VAST response
            load(mExId);
        }
    }


    @Override
    public void onAdViewInvisible() {
        // Hiding the view throws away the loaded ad, so a later onAdViewVisible triggers a new
        // load.
        reset();
        unregisterScreenStateBroadcastReceiver();
    }

    //--------------------------------------------------------------------------------

    public void onScreenOn() {
        // Screen-on is handled like the view becoming visible again, which restarts or reloads the
        // ad.
        onAdViewVisible();
    }

    public void onScreenOff() {
        // Clears the manager's state and resets the view, but keeps the screen receiver so
        // onScreenOn can still arrive.
        reset();
        if (mAdView != null) {
            mAdView.reset();
        }
    }

    //--------------------------------------------------------------------------------

    private void init(Context context, String pubId, Env env) {
        mContext = context;
        mConfig = Config.getInstance(context, env);
        mPubId = pubId;
        mIsReady = false;
        mPreloadType = PreloadType.METADATA;
        mHander = new Handler();
        mBackgroundColor = Color.argb(75, 0, 0, 0);
        initializeScreenDimensions();

        // Sets up CacheService once per manager; the disk cache itself is initialized separately
        // when a download is needed.
        CacheService.initialize(mContext);
    }

    private void ready() {
        Log.d("Ad is ready.");

        mIsReady = true;

        // With a view already shown, playback starts at once; otherwise the app is told the ad is
        // ready and can call showAd.
        if (mAdView != null) {
            mAdView.startAd();
        } else {
            onReadyToPlayAd();
        }
    }

    /**
     * Does not clear the advertising id request, the receivers or mAdView, so destroy handles
     * those separately.
     */
    private void reset() {
        mIsReady = false;
        mIsFullScreen = false;
        mAdConfiguration = null;
        mContentView = null;
        if (mRequesting != null) {
            mRequesting.cancel();
            mRequesting = null;
        }
    }

    /**
     * Select the "best fit" MediaFile for the available display area on the device.
     * @return best fit MediaFile
     */
    private MediaFile selectBestMediaFile(List<MediaFile> mediaFiles) {
        // Starting at positive infinity lets the first valid file win; the strict comparison below
        // keeps the earlier file when two fitness values tie.
        Double candidateFitness = Double.POSITIVE_INFINITY;
        MediaFile candidateMediaFile = null;

        for (MediaFile currentMediaFile : mediaFiles) {
            // Skip if MIME type is not in the supported types.
            String mimeType = currentMediaFile.getType();
            String url = currentMediaFile.getUrl().toString();

            // The MIME check is an exact, case-sensitive match against the list.
            if (!VIDEO_MIME_TYPES.contains(mimeType)) {
                continue;
            }
            if (url == null) {
                continue;
            }

            // Skip if height or width isn't set i.e. <= 0
            int currentMediaFileHeight = currentMediaFile.getHeight();
            int currentMediaFileWidth = currentMediaFile.getWidth();
            if (currentMediaFileHeight <= 0 || currentMediaFileWidth <= 0) {
                continue;
            }

            // Evaluate current media file's quality versus the best candidate found so far.
            double currentFitness = calculateFitness(currentMediaFileWidth, currentMediaFileHeight);

            if (currentFitness < candidateFitness) {
                candidateFitness = currentFitness;
                candidateMediaFile = currentMediaFile;
            }
        }

        // Failsafe in case no suitable MediaFile is found.
        if (candidateMediaFile == null && !mAdConfiguration.getVastAd().getMediaFiles().isEmpty()) {
            candidateMediaFile = mAdConfiguration.getVastAd().getMediaFiles().get(0);
        }

        return candidateMediaFile;
    }

    /**
     * Lower values represent a better fit.
     */
    private double calculateFitness(int currentMediaFileWidth, int currentMediaFileHeight)
    {
        // Calculate the ratio of aspect ratios between the media file and the device screen.
        // 1 = perfect
        double currentMediaFileAspectRatio = (double) currentMediaFileWidth / currentMediaFileHeight;
        // A value of 1 means the same shape as the screen; on a 640x360 screen a portrait 360x640
        // file gives 0.5625 / 1.778 = 0.316, so its aspect cost is 30 * 1.151 = 34.5, and its area
        // ratio of 1 adds nothing.
        double aspectRatioDifference = currentMediaFileAspectRatio / mScreenAspectRatio;

        // Calculate the ratio in area between the media file and the device screen.
        // 1 = perfect, 0 < x <= 1 (scaled up) or 1 <= x < Inf (scaled down)
        double currentMediaFileArea = currentMediaFileWidth * currentMediaFileHeight;
        // Area term: 70 * |ln r|, where r = media area / screen area. It is 0 at r = 1 and costs
        // the same for being too large or too small by the same factor. For a 640x360 screen
        // (230400), a 1280x720 file (r = 4) and a 320x180 file (r = 0.25) both cost about 97. The
        // 480x360 file above gives r = 0.75, so its area cost is 20.14 and its total fitness is
        // about 28.77.
        double areaDifference = currentMediaFileArea / mScreenArea;

        // Combine & weight the two and return a value - lower the better.
        return ASPECT_RATIO_WEIGHT * Math.abs(Math.log(aspectRatioDifference)) +
                 AREA_WEIGHT * Math.abs(Math.log(areaDifference));
    }

    private void downloadMediaFile(final VastAd vastAd) {
        // A failed disk cache setup ends the load with CACHE_SERVICE_ERROR, and the ad is not
        // marked ready.
        if (!CacheService.initializeDiskCache(mContext)) {
            onFailedToPlayAd(ErrorCode.CACHE_SERVICE_ERROR);
        } else if (updateBestMediaFileDiskUrl(vastAd)) {
            if (mPreloadType == PreloadType.ALL) {
                ready();
            }
        } else {
            // The task is keyed by the ad's inventory id, the same key the cache lookups use.
            VastVideoDownloadTask task = new VastVideoDownloadTask(vastAd.getInvId(), new VastVideoDownloadTask.VastVideoDownloadTaskListener() {
                @Override
                public void onComplete() {
                    Log.d("Finished download: " + vastAd.getBestMediaFileNetworkUrl());
                    // After the download finishes, the cache is checked again, and the ad is
                    // marked ready only if the file can be found there.
                    if (updateBestMediaFileDiskUrl(vastAd)) {
                        if (mPreloadType == PreloadType.ALL) {
                            ready();
                        }
                    } else {
                        onFailedToPlayAd(ErrorCode.CACHE_SERVICE_ERROR);
                    }
                }

                @Override
                public void onError(ErrorCode errorCode) {
                    Log.d("Failed download: " + vastAd.getBestMediaFileNetworkUrl());
                    onFailedToPlayAd(errorCode);
                }
            });

            try {
                Log.d("Start download: " + vastAd.getBestMediaFileNetworkUrl());
                // A failure to start the task is reported as UNSPECIFIED; failures during the
                // download arrive through onError instead.
                AsyncTasks.safeExecuteOnExecutor(task, vastAd.getBestMediaFileNetworkUrl());
            } catch (Exception e) {
                Log.e(ErrorCode.UNSPECIFIED, e);
                onFailedToPlayAd(ErrorCode.UNSPECIFIED);
            }
        }
    }

    /**
     * Returns true and stores the local file path only when the chosen network URL is in the disk
     * cache under this inventory id; otherwise the ad is left unchanged.
     */
    private boolean updateBestMediaFileDiskUrl(VastAd vastAd) {
        String url = vastAd.getBestMediaFileNetworkUrl();
        if (CacheService.containsKeyDiskCache(url, vastAd.getInvId())) {
            vastAd.setBestMediaFileDiskUrl(CacheService.getFilePathDiskCache(url, vastAd.getInvId()));
            return true;
        } else {
            return false;
        }
    }

    private void updateBestMediaFileNetworkUrl(VastAd vastAd) {
        // Relies on selectBestMediaFile returning a file, which the empty check in vastAdDidLoaded
        // ensures.
        vastAd.setBestMediaFileNetworkUrl(selectBestMediaFile(vastAd.getMediaFiles()).getUrl().toString());
    }

    private void initializeScreenDimensions() {
        // Figure out sizes.
        Point screenDimensions = DeviceUtils.getDeviceDimensions(mContext);
        float screenDensity = mContext.getResources().getDisplayMetrics().density;

        // Dividing by density converts pixels to density-independent units, and rounding up keeps
        // a fractional size from reaching 0; taking max and min makes the result the same in
        // either orientation.
        int screenWidth = (int) Math.ceil(Math.max(screenDimensions.x, screenDimensions.y) / screenDensity);
        int screenHeight = (int) Math.ceil(Math.min(screenDimensions.x, screenDimensions.y) / screenDensity);

        // Calculate the aspect ratio and target area for the media file.
        mScreenAspectRatio = (double) screenWidth / screenHeight;
        mScreenArea = screenWidth * screenHeight;
    }

    private Long generateIdentifier(String identifierString) {
        // -1 marks a missing entry; the loop below only accepts values above 0, so a stored
        // identifier never equals that marker and stays the same across manager instances and
        // restarts.
        final SharedPreferences sharedPreferenceInstance = mContext.getSharedPreferences("apvSharedPreferences", Context.MODE_PRIVATE);
        Long mAdManagerBroadcastIdentifier = sharedPreferenceInstance.getLong(identifierString, -1L);

        if (mAdManagerBroadcastIdentifier == -1L) {
            Random rand = new Random();
            do {
                mAdManagerBroadcastIdentifier = rand.nextLong();
            } while (mAdManagerBroadcastIdentifier <= 0L);

            final SharedPreferences.Editor editor = sharedPreferenceInstance.edit();
            editor.putLong(identifierString, mAdManagerBroadcastIdentifier);

            // apply writes the preference asynchronously; the value is still returned now and is
            // seen by later reads in the same process.
            editor.apply();
        }
        return mAdManagerBroadcastIdentifier;
    }

    //--------------------------------------------------------------------------------

    private void registerScreenStateBroadcastReceiver() {
        // Unregistering first ensures at most one screen receiver is held by this manager.
        unregisterScreenStateBroadcastReceiver();
        mScreenStateBroadcastReceiver = new ScreenStateBroadcastReceiver(this);
        mScreenStateBroadcastReceiver.register(mContext);
    }

    private void unregisterScreenStateBroadcastReceiver() {
        if (mScreenStateBroadcastReceiver != null) {
            mScreenStateBroadcastReceiver.unregister();
        }
    }

    //--------------------------------------------------------------------------------

    public void showInterstitial(final Activity activity) {
        // Unlike enterFullscreen, no PLAY_MORE extra is sent, playback is not rewound and
        // mIsFullScreen stays unchanged; the configuration passed is null unless an ad has loaded.
        registerAdManagerBroadcastReceiver(activity);
        Intent intent = new Intent(activity, FullscreenActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(AD_CONFIGURATION_KEY, mAdConfiguration);
        intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", mAdManagerBroadcastIdentifier);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(intent);
    }


    public void finishInterstitial() {
        if (mAdManagerBroadcastIdentifier != null) {
            // The finish broadcast uses the identifier stored under the activity key in shared
            // preferences, not the receiver identifier field, which only serves as a sign that an
            // interstitial was started.
            FullscreenActivityBroadcastReceiver.broadcastAction(
                    mContext,
                    generateIdentifier(Const.ADACTIVITY_BROADCAST_IDENTIFIER_KEY),
                    "com.nordelin.action.activity.finish");
        }
    }


    private void registerAdManagerBroadcastReceiver(Context context) {
        // Each registration drops the previous receiver and builds a new one with the persisted
        // identifier, so the receiver and the intent extras always carry the same value.
        unregisterAdManagerBroadcastReceiver();
        mAdManagerBroadcastIdentifier = generateIdentifier("com.nordelin.ads.AdManagerBroadcastIdentifier");
        mAdManagerBroadcastReceiver = new AdManagerBroadcastReceiver(this, mAdManagerBroadcastIdentifier);
        mAdManagerBroadcastReceiver.register(context);
    }


    private void unregisterAdManagerBroadcastReceiver() {
        if (mAdManagerBroadcastReceiver != null) {
            mAdManagerBroadcastReceiver.unregister();
        }
    }
}
