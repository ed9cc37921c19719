/*
 * Keeps one process-wide registry of reward ad entries, keyed by each entry's broadcast
 * identifier. requestManager finds or creates the entry for a publisher id and returns that
 * identifier. The other instance methods look the entry up by identifier and delegate to it.
 * Static fields hold the environment and debug flag used to configure logging.
 */
package com.nordelin.ads.reward;

import android.app.Activity;
import android.content.Context;

import androidx.collection.LongSparseArray;

import com.nordelin.ads.Env;
import com.nordelin.common.Log;

class RAManager {
    private static final Env RAM_ENV = Env.PRODUCTION;

    private static RAManager sRAManager = null;
    private static Env sEnv = null;
    private static boolean sDebugMode = false;

    public static Env getRamEnv() {
        if (sEnv == null) {
            // Lazily falls back to the fixed production constant; nothing here assigns sEnv any
            // other value.
            sEnv = RAM_ENV;
        }
        return sEnv;
    }

    public static void setDebugMode(final boolean enabled) {
        sDebugMode = enabled;
        // Logging is re-initialized on every call with the current environment and flag.
        Log.initLogLevel(getRamEnv(), sDebugMode);
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static RAManager getInstance(Context context) {
        if (sRAManager == null) {
            // Created on the first call; later calls return the same instance and ignore their
            // context argument.
            sRAManager = new RAManager(context);
        }
        return sRAManager;
    }

    private Context mContext = null;
    private LongSparseArray<RewardAdInfo> mManagerArray = null;

    private RAManager(Context context) {
        // Keeps the application context, so the singleton does not hold whichever context was
        // passed first.
        mContext = context.getApplicationContext();
        mManagerArray = new LongSparseArray<>();
    }

    public long requestManager(final String pubId,
                               final RewardAdListener rewardAdListener) {
        // Linear scan by publisher id: a match gets the new listener, replacing the old one, and
        // returns its existing id. A null pubId never matches, so each such call creates a new
        // entry.
        for (int i = 0; i < mManagerArray.size(); i++) {
            final RewardAdInfo managerInfo = mManagerArray.valueAt(i);
            if (pubId != null && pubId.equals(managerInfo.getPubId())) {
                managerInfo.setRewardAdListener(rewardAdListener);
                return managerInfo.getBroadcastId();
            }
        }

        final RewardAdInfo reward = new RewardAdInfo(mContext, pubId);
        reward.setRewardAdListener(rewardAdListener);
        final long result = reward.getBroadcastId();
        mManagerArray.put(result, reward);
        return result;
    }

    public void setRewardAdExtraListener(final long broadcastId,
                                         final RewardAdExtraListener rewardAdExtraListener) {
        // Here and in the methods below, an unknown id is a no-op, and isReady returns false for
        // it.
        final RewardAdInfo adInfo = mManagerArray.get(broadcastId, null);
        if (adInfo != null) {
            adInfo.setRewardAdExtraListener(rewardAdExtraListener);
        }
    }

    public boolean isReady(long broadcastId) {
        final RewardAdInfo adInfo = mManagerArray.get(broadcastId, null);
        if (adInfo != null) {
            return adInfo.isReady();
        }
        return false;
    }

    public void preload(final long broadcastId,
                        final String callTag) {
        final RewardAdInfo adInfo = mManagerArray.get(broadcastId, null);
        if (adInfo != null) {
            adInfo.preload(callTag);
        }
    }

    public void load(long broadcastId) {
        final RewardAdInfo adInfo = mManagerArray.get(broadcastId, null);
        if (adInfo != null) {
            adInfo.load();
        }
    }

    public void showReward(long broadcastId, Activity activity) {
        final RewardAdInfo adInfo = mManagerArray.get(broadcastId, null);
        if (adInfo != null) {
            adInfo.showReward(activity);
        }
    }

    public void destroy(long broadcastId) {
        final RewardAdInfo adInfo = mManagerArray.get(broadcastId, null);
        if (adInfo != null) {
            adInfo.destroy();
        }
    }
}
