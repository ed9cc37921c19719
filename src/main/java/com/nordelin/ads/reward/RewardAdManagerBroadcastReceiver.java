/*
 * Relays reward-ad lifecycle events between components of one app through the local broadcast
 * manager. The static helpers broadcastAction and broadcastFaild send an Intent tagged with a long
 * identifier. A registered receiver instance reacts only to intents whose identifier equals its
 * own, and it forwards each action to the matching method on its ad info. Failures carry a
 * RewardError as an extra. An instance sees nothing until register is called, and unregister
 * forgets the stored context, so calling it a second time does nothing.
 */
package com.nordelin.ads.reward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.Log;

/**
 * Package-private, so only code in this package can create, register or broadcast through it.
 */
class RewardAdManagerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Callback set that mirrors the broadcast actions below; resume has no callback of its own.
     */
    public interface RewardAdBroadcastListener {
        void onPlay();
        void onCompleted();
        void onClose(boolean canceled);
        void onFailed(RewardError error);
        void onClick();
        void onReplay();
        void onMute();
        void onUnmute();
    }

    /**
     * Each action must also be added in getIntentFilter, or registered receivers will never be
     * handed it.
     */
    public static final String ACTION_PLAY = "com.nordelin.action.reward.play";
    public static final String ACTION_COMPLETED = "com.nordelin.action.reward.completed";
    public static final String ACTION_CLOSE = "com.nordelin.action.reward.close";
    public static final String ACTION_CANCEL = "com.nordelin.action.reward.cancel";
    public static final String ACTION_FAILED = "com.nordelin.action.reward.failed";
    public static final String ACTION_CLICK = "com.nordelin.action.reward.click";
    public static final String ACTION_REPLAY = "com.nordelin.action.reward.replay";
    public static final String ACTION_UNMUTE = "com.nordelin.action.reward.unmute";
    public static final String ACTION_MUTE = "com.nordelin.action.reward.mute";
    public static final String ACTION_RESUME = "com.nordelin.action.reward.resume";

    /**
     * Extra key under which broadcastFaild stores the RewardError and onReceive reads it back.
     */
    public static final String REWARDERR_KEY = "com.nordelin.ads.reward.err";

    private final RewardAdInfo mAdInfo;
    /**
     * Compared with each intent's identifier extra, so several receivers registered at the same
     * time each react only to broadcasts sent for their own ad.
     */
    private final long mBroadcastIdentifier;
    private Context mContext;
    /**
     * Static, so every instance shares one filter object, and register passes this field to the
     * broadcast manager.
     */
    private static IntentFilter sIntentFilter;

    public RewardAdManagerBroadcastReceiver(RewardAdInfo adInfo, long broadcastIdentifier) {
        mAdInfo = adInfo;
        mBroadcastIdentifier = broadcastIdentifier;
        // register reads sIntentFilter directly, so it depends on this call having built the
        // filter first.
        sIntentFilter = getIntentFilter();
    }

    /**
     * Tags the action with the identifier and returns the result of
     * LocalBroadcastManager.sendBroadcast, which is false when no registered receiver matched the
     * intent.
     */
    static boolean broadcastAction(final Context context,
                                   final long identifier,
                                   final String action) {
        Intent intent = new Intent(action);
        intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", identifier);
        return LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Works like broadcastAction for ACTION_FAILED and also puts err under REWARDERR_KEY, so
     * onReceive can pass it to onFailed.
     */
    static boolean broadcastFaild(final Context context,
                                   final long identifier,
                                   final RewardError err) {
        Intent intent = new Intent(ACTION_FAILED);
        intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", identifier);
        intent.putExtra(REWARDERR_KEY, err);
        return LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Fills the shared filter with all ten actions on the first call; later calls return that same
     * object.
     */
    public static IntentFilter getIntentFilter() {
        if (sIntentFilter == null) {
            sIntentFilter = new IntentFilter();
            sIntentFilter.addAction(ACTION_PLAY);
            sIntentFilter.addAction(ACTION_COMPLETED);
            sIntentFilter.addAction(ACTION_CLOSE);
            sIntentFilter.addAction(ACTION_CANCEL);
            sIntentFilter.addAction(ACTION_FAILED);
            sIntentFilter.addAction(ACTION_CLICK);
            sIntentFilter.addAction(ACTION_REPLAY);
            sIntentFilter.addAction(ACTION_UNMUTE);
            sIntentFilter.addAction(ACTION_MUTE);
            sIntentFilter.addAction(ACTION_RESUME);
        }

        return sIntentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no ad info there is nothing to notify, so every intent is dropped.
        if (mAdInfo == null) {
            return;
        }

        // An intent without the extra reads as -1. Example: a receiver built with identifier 42
        // ignores a broadcast sent with identifier 7 and also one sent with no identifier.
        long id = intent.getLongExtra(
                "com.nordelin.ads.AdManagerBroadcastIdentifier", -1L);

        if (mBroadcastIdentifier != id) {
            return;
        }

        String intentAction = intent.getAction();

        if (ACTION_PLAY.equals(intentAction)) {
            mAdInfo.onPlay();
            return;
        }

        if (ACTION_COMPLETED.equals(intentAction)) {
            mAdInfo.onCompleted();
            return;
        }

        // Close and cancel share one callback, and the flag tells them apart: false for a normal
        // close, true for a cancel.
        if (ACTION_CLOSE.equals(intentAction)) {
            mAdInfo.onClose(false);
            return;
        }

        if (ACTION_CANCEL.equals(intentAction)) {
            mAdInfo.onClose(true);
            return;
        }

        if (ACTION_FAILED.equals(intentAction)) {
            // Cast back from the extra that broadcastFaild stored; if the extra is absent, null
            // reaches onFailed.
            RewardError error = (RewardError)intent.getSerializableExtra(REWARDERR_KEY);
            mAdInfo.onFailed(error);
            return;
        }

        if (ACTION_CLICK.equals(intentAction)) {
            mAdInfo.onClick();
            return;
        }

        if (ACTION_REPLAY.equals(intentAction)) {
            mAdInfo.onReplay();
            return;
        }

        if (ACTION_UNMUTE.equals(intentAction)) {
            mAdInfo.onUnmute();
            return;
        }

        if (ACTION_MUTE.equals(intentAction)) {
            mAdInfo.onMute();
            return;
        }

        if (ACTION_RESUME.equals(intentAction)) {
            return;
        }
    }

    /**
     * Keeps the application context for a later unregister. A registration error is logged instead
     * of thrown, so the caller carries on, but no events arrive.
     */
    public void register(Context context) {
        mContext = context.getApplicationContext();
        try {
            LocalBroadcastManager.getInstance(mContext).registerReceiver(this, sIntentFilter);
        }
        catch (Exception e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
    }

    /**
     * Does nothing unless register stored a context. Exceptions from unregistering are swallowed,
     * and clearing the field makes a repeated call a no-op.
     */
    public void unregister() {
        if (mContext != null) {
            try {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
            } catch (Exception e) {
            }
            mContext = null;
        }
    }
}
