/*
 * Bridges a fullscreen ad view to the rest of the SDK: the view calls these listener methods, and
 * most of them forward a named action to the ad manager's receiver, addressed by the identifier
 * passed in. Construction stores the activity and configuration, then registers a second receiver
 * that is handed this manager and a persisted random identifier. Closing or a playback failure
 * finishes the activity. destroy leaves fullscreen on the VAST ad and unregisters that receiver,
 * so it belongs at the end of the activity's life.
 */
package com.nordelin.ads;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AndroidRuntimeException;

import com.nordelin.common.Log;

import java.util.Random;

public class FullscreenManager implements AdViewListener {
    private FullscreenActivity mActivity;
    private boolean mIsInterstitial;
    private AdConfiguration mAdConfiguration;
    private FullscreenActivityBroadcastReceiver mFullscreenActivityBroadcastReceiver;
    /**
     * Addresses outgoing broadcasts to the ad manager and is supplied by the caller, unlike
     * mAdActivityBroadcastIdentifier, which is read from or created in shared preferences.
     */
    private long mAdManagerBroadcastIdentifier;
    private long mAdActivityBroadcastIdentifier;

    @Override
    public void load() {
        // Calling load always throws an unchecked exception; the manager is built already holding
        // its configuration, and isReady reports true unconditionally.
        throw new AndroidRuntimeException("this method is deprecated.");
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isAutoPlayEnabled() {
        return true;
    }

    @Override
    public boolean isEqualizerHidden() {
        return false;
    }

    @Override
    public boolean isSoundButtonEnabled() {
        return true;
    }

    @Override
    public boolean isPlaybackFromBeginningOnFullscreen() {
        return false;
    }

    @Override
    public boolean isCompletionReplayButtonEnabled() {
        return false;
    }

    @Override
    public boolean isReplayButtonEnabled() {
        return true;
    }

    @Override
    public boolean isClickActionDisabled() {
        return false;
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onThroughSkipOffset() {
    }

    @Override
    public int getBaseControlSize() {
        return 30;
    }

    @Override
    public int getBackgroundColor() {
        // Black with alpha 75 of 255, about 29 percent opaque, so the content behind the controls
        // stays visible.
        return Color.argb(75,0,0,0);
    }

    public FullscreenManager(final FullscreenActivity activity,
                             final AdConfiguration adConfiguration,
                             final long adManagerBroadcastIdentifier,
                             final boolean isInterstitial) {
        this.mActivity = activity;
        this.mAdConfiguration = adConfiguration;
        this.mAdManagerBroadcastIdentifier = adManagerBroadcastIdentifier;
        this.mIsInterstitial = isInterstitial;
        // Must run last, because registration reads shared preferences through mActivity and
        // registers on it; before the assignments above it would dereference a null activity.
        registerBroadcastReceiver();
    }

    @Override
    public void onPlaying() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity,
                mAdManagerBroadcastIdentifier,
                "com.nordelin.action.playing");
    }

    @Override
    public void onStart() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity,
                mAdManagerBroadcastIdentifier,
                "com.nordelin.action.start");
    }

    @Override
    public void onFirstQuartile() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity,
                mAdManagerBroadcastIdentifier,
                "com.nordelin.action.firstquartile");
    }

    @Override
    public void onMidpoint() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity,
                mAdManagerBroadcastIdentifier,
                "com.nordelin.action.midpoint");
    }

    @Override
    public void onThirdQuartile() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity,
                mAdManagerBroadcastIdentifier,
                "com.nordelin.action.thirdquartile");
    }

    @Override
    public void onCompletion() {
        // Auto-redirect on completion applies only to non-interstitial ads, and the click-through
        // happens before the completion action is broadcast.
        if (!mIsInterstitial && mAdConfiguration.getVastAd().isAutoRedirectEnabled()) {
            mAdConfiguration.getVastAd().clickThrough(mActivity);
        }
        AdManagerBroadcastReceiver.broadcastAction(mActivity,
                mAdManagerBroadcastIdentifier,
                "com.nordelin.action.completion");
    }

    @Override
    public void onClickThrough() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity,
                mAdManagerBroadcastIdentifier,
                "com.nordelin.action.clickthrough");
        // The click action is broadcast before the redirect, so it has already gone out even if
        // clickThrough throws.
        mAdConfiguration.getVastAd().clickThrough(mActivity);
    }

    @Override
    public void onUnmute() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity,
                mAdManagerBroadcastIdentifier,
                "com.nordelin.action.unmute");
    }

    @Override
    public void onMute() {
        Log.d(this.toString() + ": onMute");
        AdManagerBroadcastReceiver.broadcastAction(mActivity,
                mAdManagerBroadcastIdentifier,
                "com.nordelin.action.mute");
    }

    @Override
    public void onClose() {
        Log.d(this.toString() + ": onClose");
        // Unlike onCompletion, closing redirects interstitial ads too when auto-redirect is on; no
        // action is broadcast here, since the close action comes only from onAdViewInvisible.
        if (mAdConfiguration.getVastAd().isAutoRedirectEnabled()) {
            mAdConfiguration.getVastAd().clickThrough(mActivity);
        }
        finish();
    }

    @Override
    public void onReplay() {
        Log.d(this.toString() + ": onReplay");
        AdManagerBroadcastReceiver.broadcastAction(mActivity,
                mAdManagerBroadcastIdentifier,
                "com.nordelin.action.replay");
    }

    @Override
    public void onFailedToPlayAd(final ErrorCode errorCode) {
        Log.d(this.toString() + ": onFailedToPlayAd");
        AdManagerBroadcastReceiver.broadcastAction(mActivity,
                mAdManagerBroadcastIdentifier,
                "com.nordelin.action.failedtoplay");
        // After the failure is reported, the activity is finished, ending the fullscreen session.
        finish();
    }

    @Override
    public void onAdViewVisible() {
        Log.d(this.toString() + ": onAdViewVisible");
    }

    @Override
    public void onAdViewInvisible() {
        Log.d(this.toString() + ": onAdViewInvisible");
        AdManagerBroadcastReceiver.broadcastAction(mActivity,
                mAdManagerBroadcastIdentifier,
                "com.nordelin.action.close");
    }

    public void finish() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public void destroy() {
        // Exits fullscreen on the VAST ad before unregistering, which requires mAdConfiguration to
        // be non-null.
        mAdConfiguration.getVastAd().exitFullscreen();
        unregisterBroadcastReceiver();
    }

    // Returns the positive random id stored under the key, creating and persisting it on first use.
    private Long generateIdentifier(final String keyName) {
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("apvSharedPreferences", 0);
        // -1 marks a missing entry; stored values are always positive, so it cannot collide with a
        // real identifier.
        Long result = sharedPreferences.getLong(keyName, -1L);

        if (result == -1l) {
            Random generator = new Random();
            // Draws until nextLong yields a value above zero, discarding zero and negatives (about
            // half of all draws); for example, a draw of -42 is simply retried.
            while(true) {
                result = generator.nextLong();
                if (result > 0) {
                    break;
                }
            }

            SharedPreferences.Editor editor;
            editor = sharedPreferences.edit();
            editor.putLong(keyName, result);
            // apply writes asynchronously while the value is returned at once; later calls with
            // the same key read it back, so every manager in the app shares one activity
            // identifier.
            editor.apply();
        }

        return result;
    }


    @Override
    public AdConfiguration getAdConfiguration() {
        return mAdConfiguration;
    }

    private void registerBroadcastReceiver() {
        mAdActivityBroadcastIdentifier = generateIdentifier("com.nordelin.ads.AdActivityBroadcastIdentifier");
        // The receiver gets this manager and the identifier and stays registered on mActivity
        // until unregisterBroadcastReceiver runs.
        mFullscreenActivityBroadcastReceiver = new FullscreenActivityBroadcastReceiver(this, mAdActivityBroadcastIdentifier);
        mFullscreenActivityBroadcastReceiver.register(mActivity);
    }

    private void unregisterBroadcastReceiver() {
        if (mFullscreenActivityBroadcastReceiver != null) {
            mFullscreenActivityBroadcastReceiver.unregister();
        }
    }
}
