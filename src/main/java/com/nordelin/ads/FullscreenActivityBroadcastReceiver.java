/*
 * Lets other code close one particular fullscreen ad through in-process local broadcasts.
 * broadcastAction sends an action tagged with an identifier. Each registered receiver acts only on
 * broadcasts whose identifier matches the one it was built with, and for ACTION_FINISH it calls
 * FullscreenManager.finish. All receivers share one static IntentFilter. register must run before
 * unregister, and both go through the application context's LocalBroadcastManager so they reach
 * the same instance.
 */
package com.nordelin.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FullscreenActivityBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_FINISH = "com.nordelin.action.activity.finish";

    /**
     * Shared by every instance and built once by getHtmlInterstitialIntentFilter. The constructor
     * makes sure it exists before register passes it on.
     */
    private static IntentFilter sIntentFilter;
    private final FullscreenManager mAdManager;
    private final long mBroadcastIdentifier;
    private Context mContext;

    public FullscreenActivityBroadcastReceiver(FullscreenManager fullscreenManager, long broadcastIdentifier) {
        mAdManager = fullscreenManager;
        mBroadcastIdentifier = broadcastIdentifier;
        sIntentFilter = FullscreenActivityBroadcastReceiver.getHtmlInterstitialIntentFilter();
    }

    static void broadcastAction(Context context,
                                        long broadcastIdentifier,
                                        String action) {
        Intent intent = new Intent(action);
        intent.putExtra(Const.ADACTIVITY_BROADCAST_IDENTIFIER_KEY, broadcastIdentifier);
        // Goes through LocalBroadcastManager, so only receivers registered in this process get the
        // broadcast.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static IntentFilter getHtmlInterstitialIntentFilter() {
        if (sIntentFilter == null) {
            sIntentFilter = new IntentFilter();
            sIntentFilter.addAction(ACTION_FINISH);
        }
        return sIntentFilter;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (mAdManager == null) {
            return;
        }
        long intentIdentifier =
                intent.getLongExtra(Const.ADACTIVITY_BROADCAST_IDENTIFIER_KEY, -1);
        // A receiver built with -1 also accepts broadcasts that lack the identifier extra, since
        // both sides then hold -1.
        if (mBroadcastIdentifier != intentIdentifier) { // -1 = default value
            return;
        }
        final String action = intent.getAction();
        if (ACTION_FINISH.equals(action)) {
            mAdManager.finish();
        }
    }

    public void register(Context context) {
        mContext = context;
        // The context is kept so that unregister can later reach the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(this, FullscreenActivityBroadcastReceiver.sIntentFilter);
    }

    public void unregister() {
        // This guard makes unregister do nothing if register was never called or unregister has
        // already run, because mContext is cleared after unregistering.
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(this);
            mContext = null;
        }
    }
}
