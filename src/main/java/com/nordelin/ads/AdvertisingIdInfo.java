/*
 * Reads the advertising id and the limit-ad-tracking flag on a new background thread and stores
 * them in fields. It then posts to the main looper, so the listener is called on the main thread
 * with this object. Callers should read the getters only after that callback; on a first request
 * that failed they return the empty string and false.
 */
package com.nordelin.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nordelin.common.Log;

/**
 * Fetches the advertising id off the main thread and reports back on it.
 */
public class AdvertisingIdInfo {
    public interface AdvertisingIdInfoListener {
        void advertisingIdInfoIsReady(AdvertisingIdInfo advertisingIdInfo);
    }

    private final Context mContext;
    private final AdvertisingIdInfoListener mListener;
    private String mAdvertisingId = "";
    private boolean mLAT = false;

    public AdvertisingIdInfo(Context context, AdvertisingIdInfoListener listener) {
        // Keeps only the application context, so the worker thread never holds on to an Activity
        // passed in.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public void request() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking Play services lookup, hence the worker thread; a null id is stored
                    // as the empty string.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    mAdvertisingId = info.getId() == null ? "" : info.getId();
                    mLAT = info.isLimitAdTrackingEnabled();
                } catch (Exception e) {
                    // Any failure leaves the previous values in place; the listener below is still
                    // notified.
                    Log.d("AdvertisingIdInfo: not available: " + e);
                }
                // Posting to the main-looper handler delivers the result on the main thread
                // whether or not the lookup succeeded.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) mListener.advertisingIdInfoIsReady(AdvertisingIdInfo.this);
                    }
                });
            }
        }).start();
    }

    public String getAdvertisingId() { return mAdvertisingId; }

    public boolean isLAT() { return mLAT; }
}
