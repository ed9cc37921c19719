/*
 * Runs one rewarded video ad placement through request, media selection, caching and display, and
 * reports each outcome to the app's listeners. preload first gets an advertising ID if the shared
 * Config has none. It then issues a RewardVastRequest, whose callbacks pick the media file that
 * best fits the screen and report ad stock. load makes sure that file is in the disk cache,
 * downloading it if needed, and then reports readiness. showReward starts RewardAdActivity, whose
 * playback events come back through a broadcast receiver keyed by a per-pubId identifier. The
 * flags mIsLoading, mIsAdStockOk and mIsReady decide which steps may run, and every listener
 * callback is posted to the Handler created at construction.
 */
package com.nordelin.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;

import com.nordelin.ads.AdvertisingIdInfo;
import com.nordelin.ads.Config;
import com.nordelin.ads.ErrorCode;
import com.nordelin.ads.PlacementInfo;
import com.nordelin.ads.vast.MediaFile;
import com.nordelin.ads.vast.VastVideoDownloadTask;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.CacheService;
import com.nordelin.common.Log;
import com.nordelin.common.util.DeviceUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

class RewardAdInfo implements RewardAdManagerBroadcastReceiver.RewardAdBroadcastListener, RewardVastRequest.RewardVastRequestListener {

    /**
     * Weights used by calculateFitness: a size mismatch counts 70/30, about 2.3 times as much as
     * an aspect mismatch of the same log magnitude.
     */
    private static final double ASPECT_RATIO_WEIGHT = 30d;
    private static final double AREA_WEIGHT = 70d;
    /**
     * Only media files with exactly one of these MIME types are scored by selectBestMediaFile.
     */
    private static final List<String> VIDEO_MIME_TYPES = Arrays.asList("video/mp4", "video/3gpp");

    private Context mContext;
    private String mPubId;
    private Long mBroadcastId;
    private Config mConfig;
    /**
     * Set by ready() once the chosen media file is on disk, and cleared by reset().
     */
    private boolean mIsReady;
    /**
     * Set by adStockOK() once a VAST ad with a usable media file has arrived; load() refuses to
     * run until then.
     */
    private boolean mIsAdStockOk;
    /**
     * Blocks re-entrant preload calls; the success paths and the posted failure callback clear it.
     */
    private boolean mIsLoading;
    private RewardAdConfiguration mAdConfiguration;
    private RewardAdManager.PreloadType mPreloadType;
    /**
     * A Handler made with the no-argument constructor is bound to the Looper of the constructing
     * thread, so every listener callback runs on that thread.
     */
    private Handler mHander;

    /**
     * Screen size in dp, normalized to landscape (width >= height) by initializeScreenDimensions.
     */
    private double mScreenAspectRatio;
    private int mScreenArea;

    private RewardAdListener mRewardAdListener;
    private RewardAdExtraListener mRewardAdExtraListener;

    /**
     * Non-null while a VAST request is in flight; preload_sub will not start a second one.
     */
    private RewardVastRequest mRequesting;
    private RewardAdManagerBroadcastReceiver mAdManagerBroadcastReceiver;

    /**
     * Non-null while the advertising ID lookup is pending; further preloads wait for it.
     */
    private AdvertisingIdInfo mRequestingAdvertisingIdInfo;

    /**
     * Kept so the advertising ID callback can resume preload_sub with the same exId.
     */
    private String mExId;

    public RewardAdInfo(Context context, String pubId) {
        init(context, pubId);
    }

    public void setRewardAdListener(RewardAdListener rewardAdListener) {
        mRewardAdListener = rewardAdListener;
    }

    public String getPubId() {
        return mPubId;
    }

    /**
     * Unboxes mBroadcastId, which generateIdentifier always sets during construction.
     */
    public long getBroadcastId() {
        return mBroadcastId;
    }

    public void setRewardAdExtraListener(RewardAdExtraListener rewardAdExtraListener) {
        mRewardAdExtraListener = rewardAdExtraListener;
    }

    public boolean isReady() {
        return mIsReady;
    }

    /**
     * Returns null when Config cannot build a valid URL; the error is only logged.
     */
    @Override
    public URL buildVastAdTagUrl(URL vastAdTagUrl) {
        URL url = null;
        try {
            url = mConfig.buildVastAdTagUrl(vastAdTagUrl);
        } catch (MalformedURLException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
        return url;
    }

    @Override
    public void vastAdDidLoaded(final PlacementInfo placementInfo, final RewardVastAd vastAd) {
        Log.d(this.toString() + ": Ad request is running...");

        // Clears any earlier configuration and ready flag, and cancels a pending request, before
        // the new ad is stored.
        reset();

        mRequesting = null;
        vastAd.setInvId(mPubId);
        // Stored before selection because the fallback in selectBestMediaFile reads the media list
        // from mAdConfiguration.
        mAdConfiguration = new RewardAdConfiguration(vastAd, placementInfo);
        // Because of that fallback, the result is null only when the ad has no media files at all.
        if (selectBestMediaFile(mAdConfiguration.getVastAd().getMediaFiles()) == null) {
            mAdConfiguration = null;
            failedToLoadVastAd(ErrorCode.NO_AD);
            return;
        }
        // The network URL must be set first, because the disk cache lookup that follows is keyed
        // by it.
        updateBestMediaFileNetworkUrl(mAdConfiguration.getVastAd());
        updateBestMediaFileDiskUrl(mAdConfiguration.getVastAd());
        // Only ad stock is confirmed here; the media file may still be uncached, so mIsReady stays
        // false until load() completes.
        adStockOK();
        mIsLoading = false;
    }

    @Override
    public void failedToLoadVastAd(ErrorCode errorCode) {
        mRequesting = null;

        // Translate some default error codes.
        if (errorCode == ErrorCode.NO_AD) {
            errorCode = ErrorCode.NO_ADSTOCK;
        } else if (errorCode == ErrorCode.NETWORK_ERROR) {
            errorCode = ErrorCode.SERVER_ERROR;
        }

        // Map to client error codes
        int clientErrorCode = 9999;
        if (errorCode == ErrorCode.HTTP_REQUEST_TIMEOUT) {
            clientErrorCode = 2001;
        } else if (errorCode == ErrorCode.PUBID_NOT_FOUND) {
            clientErrorCode = 2002;
        } else if (errorCode == ErrorCode.NOT_REWARD_TYPE) {
            clientErrorCode = 2003;
        } else if (errorCode == ErrorCode.NO_ADSTOCK) {
            clientErrorCode = 2004;
        } else if (errorCode == ErrorCode.SERVER_ERROR) {
            clientErrorCode = 2005;
        }

        // A load failure is not followed by onClose, because nothing was shown.
        failed(new RewardError(clientErrorCode, errorCode), false);
    }

    @Override
    public void onPlay() {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mRewardAdListener != null) {
                    mRewardAdListener.onPlay(mPubId);
                }
            }
        });
    }

    @Override
    public void onCompleted() {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mRewardAdListener != null) {
                    mRewardAdListener.onCompleted(mPubId);
                }
            }
        });
    }

    @Override
    public void onClose(final boolean userCancel) {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mRewardAdListener != null) {
                    mRewardAdListener.onClose(mPubId, userCancel);
                }
            }
        });

        unregisterAdManagerBroadcastReceiver();
        reset();
    }

    @Override
    public void onFailed(RewardError e) {
        failed(e, true);
    }

    @Override
    public void onClick() {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mRewardAdExtraListener != null) {
                    mRewardAdExtraListener.onClick(mPubId);
                }
            }
        });
    }

    @Override
    public void onReplay() {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mRewardAdExtraListener != null) {
                    mRewardAdExtraListener.onReplay(mPubId);
                }
            }
        });
    }

    @Override
    public void onUnmute() {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mRewardAdExtraListener != null) {
                    mRewardAdExtraListener.onUnmute(mPubId);
                }
            }
        });
    }

    @Override
    public void onMute() {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mRewardAdExtraListener != null) {
                    mRewardAdExtraListener.onMute(mPubId);
                }
            }
        });
    }

    public void preload(final String vastAdTagXmlText) {
        preload(null, vastAdTagXmlText);
    }
    /**
     * Ignored while a load is in progress; otherwise it marks loading and continues in
     * preload_sub, which may also be re-entered from the advertising ID callback.
     */
    public void preload(final String exId, final String vastAdTagXmlText) {
        if(mIsLoading) {
            Log.d("ad is loading...");
            return;
        }
        mIsLoading = true;
        preload_sub(exId, vastAdTagXmlText);
    }

    private void preload_sub(final String exId, final String vastAdTagXmlText) {
        mExId = exId;

        // An already prepared ad is kept; mIsLoading is cleared so later preloads are not blocked.
        if (isReady()) {
            Log.d("ad is already loaded");
            mIsLoading = false;
            return;
        }

        if (mRequestingAdvertisingIdInfo != null) {
            Log.d(this.toString() + ": AdvertisingIdInfo request is running...");
            return;
        }
        // The advertising ID is fetched once into the shared Config; the callback clears the
        // pending marker and re-enters this method, so the later checks run with the ID present.
        if (mConfig.getAdvertisingIdInfo() == null) {
            mRequestingAdvertisingIdInfo = new AdvertisingIdInfo(mContext, new AdvertisingIdInfo.AdvertisingIdInfoListener() {
                @Override
                public void advertisingIdInfoIsReady(AdvertisingIdInfo advertisingIdInfo) {
                    mRequestingAdvertisingIdInfo = null;
                    mConfig.setAdvertisingIdInfo(advertisingIdInfo);
                    preload_sub(mExId, vastAdTagXmlText);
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
            mRequesting = new RewardVastRequest(this);

            URL url = null;

            // Non-empty XML text is parsed directly; null or empty text means the ad is requested
            // from the server with exId and pubId.
            if (vastAdTagXmlText != null && vastAdTagXmlText.length() > 0) {
                mRequesting.load(vastAdTagXmlText);
            } else {
                url = mConfig.buildAdRequestURL(mExId, mPubId);
                mRequesting.load(url);
                Log.d(this.toString() + ": start ad requesting: " + url.toString());
            }
        } catch (MalformedURLException e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
            failed(new RewardError(9999, ErrorCode.UNSPECIFIED), false);
        }
    }

    /**
     * Needs a stocked ad from an earlier preload; otherwise it fails with 2013 and nothing is
     * downloaded.
     */
    public void load() {
        if (!mIsAdStockOk  || mAdConfiguration == null) {
            failed(new RewardError(2013, ErrorCode.NOT_READY_LOAD_AD), false);
            return;
        }

        downloadMediaFile(mAdConfiguration.getVastAd());
    }

    /**
     * Stops broadcasts and clears the loaded ad; the instance can still preload again afterwards.
     */
    public void destroy() {
        unregisterAdManagerBroadcastReceiver();
        reset();
    }

    /**
     * Listener calls and the mIsLoading reset run later on the handler thread, so a preload made
     * before the post runs is still rejected. The receiver is dropped right away, and the close
     * flag adds an onClose for playback failures.
     */
    private void failed(final RewardError err, final boolean close) {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if (mRewardAdListener != null) {
                    mRewardAdListener.onFailed(mPubId, err);
                    if (close) mRewardAdListener.onClose(mPubId, false);
                }
                mIsLoading = false;
            }
        });

        unregisterAdManagerBroadcastReceiver();
    }

    /**
     * Registers the broadcast receiver with the application-provided context at construction;
     * showReward later replaces it with one bound to the showing activity.
     */
    private void init(Context context, String pubId) {
        mContext = context;
        mConfig = Config.getInstance(mContext, RAManager.getRamEnv());
        mPubId = pubId;
        mIsReady = false;
        mIsAdStockOk = false;
        mIsLoading = false;
        // Nothing in this class changes this value, so downloadMediaFile always reports readiness.
        mPreloadType = RewardAdManager.PreloadType.ALL;

        mHander = new Handler();
        // The same pubId always maps to the same stored identifier, across instances and restarts.
        mBroadcastId = generateIdentifier(mPubId);

        initializeScreenDimensions();

        CacheService.initialize(mContext);
        registerAdManagerBroadcastReceiver(mContext);
    }

    private void adStockOK() {
        Log.d("Ad stock ok.");
        mIsAdStockOk = true;
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if(mRewardAdListener != null) {
                    mRewardAdListener.onAdStockOK(mPubId);
                }
            }
        });
    }

    private void ready() {
        Log.d("Ad is ready.");
        mIsReady = true;
        mHander.post(new Runnable() {
            @Override
            public void run() {
                if(mRewardAdListener != null) {
                    mRewardAdListener.onReady(mPubId);
                }
            }
        });
    }

    /**
     * mIsAdStockOk is left set, but load() also requires mAdConfiguration, so load fails after a
     * reset until a new ad arrives.
     */
    private void reset() {
        mIsReady = false;
        mAdConfiguration = null;
        if (mRequesting != null) {
            mRequesting.cancel();
            mRequesting = null;
        }
    }

    /**
     * Returns the playable video whose size best matches the screen (lowest fitness). If none
     * qualifies, it falls back to the first media file of the current configuration.
     */
    private MediaFile selectBestMediaFile(final List<MediaFile> mediaFiles) {
        MediaFile bestMediaFile = null;
        double minFitness = Double.POSITIVE_INFINITY;

        for (MediaFile mediaFile : mediaFiles) {
            String type = mediaFile.getType();
            String url = mediaFile.getUrl().toString();

            // Files of other types, such as non-video assets, are skipped.
            if (!VIDEO_MIME_TYPES.contains(type) || url == null) {
                continue;
            }

            int videoWidth = mediaFile.getWidth();
            int videoHeight = mediaFile.getHeight();
            // Files without positive dimensions are skipped, because calculateFitness would divide
            // by zero or take the log of zero.
            if (videoWidth <= 0 || videoHeight <= 0) {
                continue;
            }

            double fitness = calculateFitness(videoWidth, videoHeight);
            if (fitness < minFitness) {
                minFitness = fitness;
                bestMediaFile = mediaFile;
            }
        }

        // The fallback ignores type and size, so a file that failed the checks above can still be
        // chosen.
        if (bestMediaFile == null
                && mAdConfiguration != null
                && mAdConfiguration.getVastAd() != null
                && mAdConfiguration.getVastAd().getMediaFiles() != null
                && !mAdConfiguration.getVastAd().getMediaFiles().isEmpty()) {
            bestMediaFile = mAdConfiguration.getVastAd().getMediaFiles().get(0);
        }

        return bestMediaFile;
    }

    // Lower values mean a closer match to the screen.
    private double calculateFitness(final int videoWidth, final int videoHeight) {
        double videoAspectRatio = (double) videoWidth / videoHeight;
        double aspectRatioPercentOff = videoAspectRatio / mScreenAspectRatio;
        double aspectRatioFitness = ASPECT_RATIO_WEIGHT * Math.abs(Math.log(aspectRatioPercentOff));

        double videoArea = videoWidth * videoHeight;
        double videoAreaPercent = videoArea / mScreenArea;
        double videoSizeFitness = Math.abs(Math.log(videoAreaPercent)) * AREA_WEIGHT;

        double fitness = aspectRatioFitness + videoSizeFitness;

        return fitness;
    }

    /**
     * Fails with 2012 if the disk cache is unavailable. If the file is already cached, it reports
     * ready without downloading. Otherwise it starts an asynchronous download whose callbacks
     * finish the load.
     */
    private void downloadMediaFile(final RewardVastAd vastAd) {
        if (!CacheService.initializeDiskCache(mContext)) {
            failed(new RewardError(2012, ErrorCode.CACHE_SERVICE_ERROR), false);
            return;
        }

        if (updateBestMediaFileDiskUrl(vastAd)) {
            if (mPreloadType == RewardAdManager.PreloadType.ALL) {
                ready();
                mIsLoading = false;
            }
            return;
        }

        // The cache entry is keyed by network URL plus invId, which vastAdDidLoaded set to the
        // pubId.
        VastVideoDownloadTask vastVideoDownloadTask = new VastVideoDownloadTask(vastAd.getInvId(), new VastVideoDownloadTask.VastVideoDownloadTaskListener() {
            @Override
            public void onComplete() {
                Log.d("Finished download: " + vastAd.getBestMediaFileNetworkUrl());

                // Update BestMediaFileDiskUrl now that the download is complete.
                if (updateBestMediaFileDiskUrl(vastAd)) {
                    if (mPreloadType == RewardAdManager.PreloadType.ALL) {
                        ready();
                    }
                } else {
                    failed(new RewardError(2012, ErrorCode.CACHE_SERVICE_ERROR), false);
                }
                mIsLoading = false;
            }

            @Override
            public void onError(ErrorCode errorCode) {
                Log.d("Failed download: " + vastAd.getBestMediaFileNetworkUrl());

                // Example: FILE_NOT_FOUND is reported as 2007, and any unlisted code as 9999.
                int rewardErrorCode = 9999;
                if (errorCode == ErrorCode.HTTP_REQUEST_TIMEOUT) {
                    rewardErrorCode = 2006;
                } else if (errorCode == ErrorCode.FILE_NOT_FOUND) {
                    rewardErrorCode = 2007;
                } else if (errorCode == ErrorCode.EXCEED_FILE_SIZE) {
                    rewardErrorCode = 2008;
                } else if (errorCode == ErrorCode.CACHE_SERVICE_ERROR) {
                    rewardErrorCode = 2009;
                } else if (errorCode == ErrorCode.SERVER_ERROR) {
                    rewardErrorCode = 2010;
                } else if (errorCode == ErrorCode.NETWORK_ERROR) {
                    rewardErrorCode = 2011;
                }

                failed(new RewardError(rewardErrorCode, errorCode), false);
                mIsLoading = false;
            }
        });

        try {
            Log.d("Start download: " + vastAd.getBestMediaFileNetworkUrl());
            AsyncTasks.safeExecuteOnExecutor(vastVideoDownloadTask, new String[]{vastAd.getBestMediaFileNetworkUrl()});
        } catch (Exception e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
            failed(new RewardError(9999, ErrorCode.UNSPECIFIED), false);
        }
    }

    /**
     * Returns true and records the local path only when the file for the best network URL is
     * already cached for this invId.
     */
    private boolean updateBestMediaFileDiskUrl(final RewardVastAd vastAd) {
        String bestMediaFileNetworkUrl = vastAd.getBestMediaFileNetworkUrl();

        if (CacheService.containsKeyDiskCache(bestMediaFileNetworkUrl, vastAd.getInvId())) {
            vastAd.setBestMediaFileDiskUrl(CacheService.getFilePathDiskCache(bestMediaFileNetworkUrl, vastAd.getInvId()));
            return true;
        }
        return false;
    }

    private void updateBestMediaFileNetworkUrl(final RewardVastAd vastAd) {
        // Relies on selectBestMediaFile being non-null, which vastAdDidLoaded checks before
        // calling this.
        vastAd.setBestMediaFileNetworkUrl(selectBestMediaFile(vastAd.getMediaFiles()).getUrl().toString());
    }

    /**
     * Example: a 1080x1920 px device at density 3 becomes 1920x1080 px, then 640x360 dp, giving a
     * ratio of about 1.78 and an area of 230400.
     */
    private void initializeScreenDimensions() {
        Point deviceDimensions = DeviceUtils.getDeviceDimensions(mContext);
        int deviceWidth = deviceDimensions.x;
        int deviceHeight = deviceDimensions.y;

        // Taking max and min makes the result independent of the current orientation.
        int screenWidth = Math.max(deviceWidth, deviceHeight);
        int screenHeight = Math.min(deviceWidth, deviceHeight);

        float density = mContext.getResources().getDisplayMetrics().density;
        // Rounding up keeps each dimension at least 1 dp.
        int screenWidthDp = (int) Math.ceil(screenWidth / density);
        int screenHeightDp = (int) Math.ceil(screenHeight / density);

        mScreenAspectRatio = (double) screenWidthDp / screenHeightDp;
        mScreenArea = screenWidthDp * screenHeightDp;
    }

    /**
     * Does not check readiness itself; RewardAdManager.showReward checks isReady before calling.
     * The receiver is re-registered on the activity so playback events reach this instance.
     */
    public void showReward(final Activity activity) {
        registerAdManagerBroadcastReceiver(activity);

        Intent intent = new Intent(activity, RewardAdActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("AD_CONFIGURATION", mAdConfiguration);
        intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", mBroadcastId);
        // FLAG_ACTIVITY_NO_USER_ACTION stops the launching activity from getting onUserLeaveHint
        // for this transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        activity.startActivity(intent);
    }

    private void registerAdManagerBroadcastReceiver(final Context context) {
        // Unregistering first keeps at most one live receiver per instance.
        unregisterAdManagerBroadcastReceiver();

        mAdManagerBroadcastReceiver = new RewardAdManagerBroadcastReceiver(this, mBroadcastId);
        mAdManagerBroadcastReceiver.register(context);
    }

    private void unregisterAdManagerBroadcastReceiver() {
        if (mAdManagerBroadcastReceiver != null) {
            mAdManagerBroadcastReceiver.unregister();
            mAdManagerBroadcastReceiver = null;
        }
    }

    /**
     * Reads or creates a positive random identifier stored in private SharedPreferences under a
     * pubId-specific key; -1 means none is stored yet.
     */
    private Long generateIdentifier(String pubId) {
        SharedPreferences preferences = mContext.getSharedPreferences("apvSharedPreferences", Context.MODE_PRIVATE);
        final String key = "com.nordelin.ads.AdManagerBroadcastIdentifier_" + pubId;
        Long identifier = preferences.getLong(key, -1);
        if (identifier == -1) {
            Random random = new Random();
            // nextLong may return zero or a negative value; looping until it is positive keeps the
            // -1 sentinel and other non-positive values out of storage.
            do {
                identifier = random.nextLong();
            } while (identifier <= 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, identifier);
            editor.apply();
        }
        return identifier;
    }

    public static String getVersion() {
        return "4.1.0";
    }


}
