// Stand-in for the adstir SDK's native ad loader, outside code: a request always ends in onFailed().
package com.ad_stir.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdstirNativeAd {
    public final String mediaId;
    public final int spotNo;
    private String sponsoredText;
    private AdstirNativeAdListener listener;

    public AdstirNativeAd(Activity activity, String mediaId, int spotNo) {
        this.mediaId = mediaId;
        this.spotNo = spotNo;
    }

    public void setSponsoredText(String text) {
        this.sponsoredText = text;
    }

    public void setListener(AdstirNativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * No request is made. The listener always gets onFailed on the main thread, never onReceive
     * with an ad as from the adstir SDK.
     */
    public void getAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onFailed();
            }
        });
    }
}
