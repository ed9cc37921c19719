// Stand-in for the AdGeneration SDK's interstitial, outside code: preload() reports
// onFailedToReceiveAd(NO_AD) and show() has nothing to show (false).
package com.socdm.d.adgeneration.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.socdm.d.adgeneration.ADGConsts;

public class ADGInterstitial {
    public String locationId;
    public int span;
    public boolean spanIsPercentage;
    public int backgroundType;
    public int closeButtonType;
    private ADGInterstitialListener listener;

    public ADGInterstitial(Context context) {
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAdListener(ADGInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Requests nothing, unlike the SDK; the NO_AD callback is posted to the main looper, so it
     * always comes after preload() returns.
     */
    public void preload() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
            }
        });
    }

    public void setSpan(int span, boolean isPercentage) {
        this.span = span;
        this.spanIsPercentage = isPercentage;
    }

    public void setBackgroundType(int type) {
        this.backgroundType = type;
    }

    public void setCloseButtonType(int type) {
        this.closeButtonType = type;
    }

    public boolean show() {
        return false;
    }
}
