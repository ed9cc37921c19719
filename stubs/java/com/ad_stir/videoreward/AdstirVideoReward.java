// Stand-in for the adstir SDK's reward video, outside code: no video is ever available, so load()
// reports onFailed and showRewardVideo() reports onStartFailed.
package com.ad_stir.videoreward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdstirVideoReward {
    public final String mediaId;
    public final int spotNo;
    private AdstirVideoRewardListener listener;

    public AdstirVideoReward(Activity activity, String mediaId, int spotNo) {
        this.mediaId = mediaId;
        this.spotNo = spotNo;
    }

    public void setAdstirVideoRewardListener(AdstirVideoRewardListener listener) {
        this.listener = listener;
    }

    /**
     * No video is fetched, so onLoad never comes. Here onFailed is posted for the spot where the
     * SDK would load one.
     */
    public void load() {
        post(false);
    }

    public void showRewardVideo() {
        post(true);
    }

    private void post(final boolean show) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null)
                    return;
                if (show)
                    listener.onStartFailed(spotNo);
                else
                    listener.onFailed(spotNo);
            }
        });
    }
}
