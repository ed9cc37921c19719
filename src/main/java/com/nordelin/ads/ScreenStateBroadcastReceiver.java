/*
 * Forwards screen-off and device-unlock system broadcasts to an AdManager as onScreenOff and
 * onScreenOn calls, for as long as it is registered on a context.
 */
package com.nordelin.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nordelin.common.Log;

public class ScreenStateBroadcastReceiver extends BroadcastReceiver {

    private Context mContext;
    private final AdManager mAdManager;
    /**
     * Shared by every instance and built lazily by getIntentFilter, which the constructor calls so
     * that register never passes a null filter.
     */
    private static IntentFilter sIntentFilter;

    public ScreenStateBroadcastReceiver(final AdManager adManager) {
        mAdManager = adManager;
        sIntentFilter = getIntentFilter();
    }

    public static IntentFilter getIntentFilter() {
        if (sIntentFilter == null) {
            sIntentFilter = new IntentFilter();
            sIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            sIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        }
        return sIntentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("[ScreenStateBroadcastReceiver] onReceive");
        if (mAdManager == null) {
            return;
        }
        final String action = intent.getAction();

        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            mAdManager.onScreenOff();

        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // ACTION_USER_PRESENT fires when the user unlocks the device, not when the screen
            // merely turns on, so onScreenOn waits for unlock.
            mAdManager.onScreenOn();
        }
    }

    public void register(final Context context) {
        mContext = context;

        try {
            mContext.registerReceiver(this, sIntentFilter);
        } catch (final Exception e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
    }

    public void unregister() {
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(this);
            } catch (final Exception e) {
            }
            // Clearing the context makes repeated unregister calls no-ops.
            mContext = null;
        }
    }
}
