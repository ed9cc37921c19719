/*
 * Bridges playback events to an AdManager over the app's local broadcast bus. Senders call
 * broadcastAction with an action and a numeric identifier. A receiver built with the same
 * identifier and registered through register gets the intent in onReceive, ignores it if the
 * identifier differs, and otherwise calls the matching AdManager callback. The action filter is
 * one lazily built static object shared by all instances, and registration relies on the
 * constructor having filled it. A close action both notifies the manager and unregisters the
 * receiver; unregister forgets the stored context, so calling it again does nothing.
 */
package com.nordelin.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nordelin.common.Log;

/**
 * Receives local player broadcasts and forwards them to the AdManager.
 */
public class AdManagerBroadcastReceiver extends BroadcastReceiver {
	// only broadcasts carrying this identifier are handled
	private final long mBroadcastIdentifier;
	
	private final AdManager mAdManager;
	/**
	 * Set by register and cleared by unregister; null means the receiver is not registered, which
	 * turns unregister into a no-op.
	 */
	private Context mContext;

	/**
	 * These strings serve both as intent actions in broadcastAction and as filter entries; a new
	 * action must be added to getIntentFilter and handled in onReceive before it reaches the
	 * manager.
	 */
	public static final String ACTION_READY_TO_PLAY = "com.nordelin.action.readytoplay";
	public static final String ACTION_PLAYING = "com.nordelin.action.playing";	
	public static final String ACTION_START = "com.nordelin.action.start";
	public static final String ACTION_FIRST_QUARTILE = "com.nordelin.action.firstquartile";
	public static final String ACTION_MIDPOINT = "com.nordelin.action.midpoint";
	public static final String ACTION_THIRD_QUARTILE = "com.nordelin.action.thirdquartile";
	public static final String ACTION_COMPLETION = "com.nordelin.action.completion";
	public static final String ACTION_CLICK = "com.nordelin.action.click";
	public static final String ACTION_CLICK_THROUGH = "com.nordelin.action.clickthrough";
	public static final String ACTION_UNMUTE = "com.nordelin.action.unmute";
	public static final String ACTION_MUTE = "com.nordelin.action.mute";
	public static final String ACTION_CLOSE = "com.nordelin.action.close";
	public static final String ACTION_REPLAY = "com.nordelin.action.replay";
	public static final String ACTION_FAILED_TO_PLAY = "com.nordelin.action.failedtoplay";
	public static final String ACTION_FINISH = "com.nordelin.action.finish";
	/**
	 * Built once and shared by every receiver; register passes it directly, so it must be non-null
	 * before any registration.
	 */
	private static IntentFilter sIntentFilter;
	
	public AdManagerBroadcastReceiver(final AdManager adManager, final long broadcastIdentifier) {
		mAdManager = adManager;
		mBroadcastIdentifier = broadcastIdentifier;
		// Filling the static filter here gives register a non-null filter even if nothing else has
		// called getIntentFilter.
		sIntentFilter = getIntentFilter();
	}
	
	static void broadcastAction(final Context context, final long broadcastIdentifier, final String action)	{
		final Intent intent = new Intent(action);
		// This extra key must match the one read in onReceive, otherwise receivers read the
		// default -1 and drop the intent.
		intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", broadcastIdentifier);
		// The application context is used so the call does not depend on which context the caller
		// passes.
		LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
	}
	
	public static IntentFilter getIntentFilter() {
		// The filter is created lazily without synchronization, and every call after the first
		// returns the same object.
		if (sIntentFilter == null) {
			sIntentFilter = new IntentFilter();
			sIntentFilter.addAction(ACTION_READY_TO_PLAY);
			sIntentFilter.addAction(ACTION_PLAYING);
			sIntentFilter.addAction(ACTION_START);
			sIntentFilter.addAction(ACTION_FIRST_QUARTILE);
			sIntentFilter.addAction(ACTION_MIDPOINT);
			sIntentFilter.addAction(ACTION_THIRD_QUARTILE);
			sIntentFilter.addAction(ACTION_COMPLETION);
			sIntentFilter.addAction(ACTION_CLICK);
			sIntentFilter.addAction(ACTION_CLICK_THROUGH);
			sIntentFilter.addAction(ACTION_UNMUTE);
			sIntentFilter.addAction(ACTION_MUTE);
			sIntentFilter.addAction(ACTION_CLOSE);
			sIntentFilter.addAction(ACTION_REPLAY);
			sIntentFilter.addAction(ACTION_FAILED_TO_PLAY);
			sIntentFilter.addAction(ACTION_FINISH);
		}
		return sIntentFilter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("[AdManagerBroadcastReceiver] onReceive");
		if (mAdManager == null) {
			return;
		}
		// A missing extra yields -1, so a receiver built with identifier -1 would also accept
		// untagged intents carrying these actions.
		final long broadcastIdentifier = intent.getLongExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", -1);
		if (mBroadcastIdentifier != broadcastIdentifier) {
			return;
		}

		final String action = intent.getAction();
		if (AdManagerBroadcastReceiver.ACTION_READY_TO_PLAY.equals(action)) {
			mAdManager.onReadyToPlayAd();
		} else if (AdManagerBroadcastReceiver.ACTION_PLAYING.equals(action)) {
			// Each progress action, from playing through completion, marks the ad as full screen
			// before notifying, while click, mute and similar actions leave that flag untouched.
			mAdManager.setIsFullScreen(true);
			mAdManager.onPlaying();
		} else if (AdManagerBroadcastReceiver.ACTION_START.equals(action)) {
			mAdManager.setIsFullScreen(true);
			mAdManager.onStart();
		} else if (AdManagerBroadcastReceiver.ACTION_FIRST_QUARTILE.equals(action)) {
			mAdManager.setIsFullScreen(true);
			mAdManager.onFirstQuartile();
		} else if (AdManagerBroadcastReceiver.ACTION_MIDPOINT.equals(action)) {
			mAdManager.setIsFullScreen(true);
			mAdManager.onMidpoint();
		} else if (AdManagerBroadcastReceiver.ACTION_THIRD_QUARTILE.equals(action)) {
			mAdManager.setIsFullScreen(true);
			mAdManager.onThirdQuartile();
		} else if (AdManagerBroadcastReceiver.ACTION_COMPLETION.equals(action)) {
			mAdManager.setIsFullScreen(true);
			mAdManager.onCompletion();
		} else if (AdManagerBroadcastReceiver.ACTION_CLICK.equals(action)) {
			mAdManager.onClick();
		} else if (AdManagerBroadcastReceiver.ACTION_CLICK_THROUGH.equals(action)) {
			mAdManager.onClickThrough();
		} else if (AdManagerBroadcastReceiver.ACTION_MUTE.equals(action)) {
			mAdManager.onMute();
		} else if (AdManagerBroadcastReceiver.ACTION_UNMUTE.equals(action)) {
			mAdManager.onUnmute();
		} else if (AdManagerBroadcastReceiver.ACTION_CLOSE.equals(action)) {
			mAdManager.onClose();
			// Unregistering after onClose keeps later broadcasts for this identifier from reaching
			// the manager; because unregister also clears mContext, a later explicit unregister
			// does nothing.
			unregister();
		} else if (AdManagerBroadcastReceiver.ACTION_REPLAY.equals(action)) {
			mAdManager.onReplay();
		} else if (AdManagerBroadcastReceiver.ACTION_FAILED_TO_PLAY.equals(action)) {
			// The broadcast carries no cause, so the failure is reported with the generic code.
			mAdManager.onFailedToPlayAd(ErrorCode.UNSPECIFIED);
		}
	}

	public void register(Context context) {
        // Kept so unregister can reach the same LocalBroadcastManager instance.
        mContext = context;
        
		try {
			LocalBroadcastManager.getInstance(mContext.getApplicationContext())
					.registerReceiver(this, sIntentFilter);
		} catch (Exception ex) {
			// A registration failure is only logged; mContext stays set, so unregister will still
			// attempt removal.
			Log.e(ErrorCode.UNSPECIFIED, ex);
		}
	}
	
	public void unregister() {
	    // Skips the removal when the receiver was never registered or has already been
	    // unregistered.
	    if(mContext != null)
	    {
	    	try {
	    		LocalBroadcastManager.getInstance(mContext.getApplicationContext())
					.unregisterReceiver(this);
	    	} catch (Exception ex) {
	    		 // nop
	    	}
			
			mContext = null;
	    }
	}

}
