/*
 * Public entry point for one rewarded ad placement: it checks input and connectivity, then hands
 * each call to the shared RAManager. Construction trims the pubId, registers with RAManager to get
 * a broadcast id that addresses the underlying ad, and starts a preload right away. The app then
 * calls load, checks isReady and calls showReward. A broadcast id of -1 marks a failed setup, and
 * after that every operation except failure reporting does nothing. Failures found here are sent
 * to the RewardAdListener synchronously on the caller's thread.
 */
package com.nordelin.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.CacheService;
import com.nordelin.common.Log;
import com.nordelin.common.VersionCode;

public class RewardAdManager {

    public static void setDebugMode(boolean set) {
        RAManager.setDebugMode(set);
    }

    public enum PreloadType {
        NONE,
        METADATA,
        ALL
    }

    private Context mContext;

    private RAManager mRAManager;

    private String mPubId;
    private RewardAdListener mRewardAdListener;
    private RewardAdExtraListener mRewardAdExtraListener;
    private long mBroadcastId;

    public RewardAdManager(final Context context, final String pubId, final RewardAdListener listener) {
        init(context, pubId, listener, null);
    }

    public RewardAdManager(final Context context, final String pubId, final RewardAdListener listener, final String vastAdTagXmlText) {
        init(context, pubId, listener, vastAdTagXmlText);
    }

    // private method
    private void init(final Context context, final String pubId, final RewardAdListener listener, final String vastAdTagXmlText) {
        // Log levels are set before anything else so setup itself is logged at the configured
        // level.
        Log.initLogLevel(RAManager.getRamEnv(), RAManager.isDebugMode());

        mContext = context;
        // Surrounding whitespace is trimmed, so a blank pubId is rejected by isInitErr as empty.
        mPubId = pubId != null ? pubId.trim() : null;

        CacheService.initialize(mContext);
        mRAManager = RAManager.getInstance(mContext);
        mRewardAdListener = listener;

        // On invalid input no manager is registered and -1 marks the instance as unusable. The
        // preload below then does nothing, because it repeats the same check.
        if(isInitErr()) {
            mBroadcastId = -1;
        } else {
            mBroadcastId = mRAManager.requestManager(mPubId, mRewardAdListener);
        }
        preload(vastAdTagXmlText);
    }

    // public method
    public void setRewardAdExtraListener(final RewardAdExtraListener rewardAdExtraListener) {
        mRewardAdExtraListener = rewardAdExtraListener;

        // The listener is stored locally, but it only reaches RAManager when registration
        // succeeded.
        if(mBroadcastId != -1) {
            mRAManager.setRewardAdExtraListener(mBroadcastId, mRewardAdExtraListener);
        }
    }

    public boolean isReady() {
        // isInitErr reports its failure each time it is called, so polling isReady with a bad
        // pubId repeats onFailed.
        if (!isInitErr() && (mBroadcastId != -1)) {
            return mRAManager.isReady(mBroadcastId);
        } else {
            return false;
        }
    }

    private void preload(final String vastAdTagXmlText) {
        if (!isInitErr() && (mBroadcastId != -1)) {
            // Without an active connection, no request is made and code 2000 is reported.
            if (getConnectedType(mContext) != ConnectType.NONE) {
                mRAManager.preload(mBroadcastId, vastAdTagXmlText);
            } else {
                failed(new RewardError(2000, ErrorCode.NETWORK_ERROR));
            }
        }
    }

    public void load() {
        if (!isInitErr() && (mBroadcastId != -1)) {
            if (getConnectedType(mContext) != ConnectType.NONE) {
                mRAManager.load(mBroadcastId);
            } else {
                failed(new RewardError(2000, ErrorCode.NETWORK_ERROR));
            }
        }
    }

    public void showReward(final Activity activity) {
        if (!isInitErr() && (mBroadcastId != -1)) {
            if (getConnectedType(mContext) != ConnectType.NONE) {
                // Showing needs a loaded ad; otherwise it fails with 3001. Offline, showing fails
                // with 3000 instead of the 2000 used by preload and load.
                if (mRAManager.isReady(mBroadcastId)) {
                    mRAManager.showReward(mBroadcastId, activity);
                } else {
                    failed(new RewardError(3001, ErrorCode.NOT_READY_SHOW_AD));
                }
            } else {
                failed(new RewardError(3000, ErrorCode.NETWORK_ERROR));
            }
        }
    }

    public void destroy() {
        // Skips isInitErr, so destroying an unusable manager reports no error.
        if(mBroadcastId != -1) {
            mRAManager.destroy(mBroadcastId);
        }
    }

    private boolean isInitErr() {
        // Null or empty after trimming fails with 1000.
        if ((mPubId == null) || (mPubId.length() <= 0)) {
            failed(new RewardError(1000, ErrorCode.PUBID_NOT_FOUND));
            return true;
        }

        VersionCode currentApiVersion = VersionCode.currentApiLevel();
        // Devices below the Ice Cream Sandwich API level fail with 1001.
        if (currentApiVersion.isBelow(VersionCode.ICE_CREAM_SANDWICH)) {
            failed(new RewardError(1001, ErrorCode.DEVICE_NOT_SUPPORT));
            return true;
        }

        return false;
    }

    private void failed(final RewardError err) {
        if (mRewardAdListener != null) {
            mRewardAdListener.onFailed(mPubId, err);
        }
    }

    // Get NetworkInfo
    static enum ConnectType {
        MOBILE,
        WIFI,
        NONE
    }

    /**
     * Only NONE changes behavior in this class; any connected network other than Wi-Fi counts as
     * MOBILE.
     */
    private ConnectType getConnectedType(Context context) {
        ConnectivityManager r_connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = r_connectivityManager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return ConnectType.WIFI;
            } else {
                return ConnectType.MOBILE;
            }
        } else {
            return ConnectType.NONE;
        }
    }

    public static String getVersion() {
        return "4.1.0";
    }
}
