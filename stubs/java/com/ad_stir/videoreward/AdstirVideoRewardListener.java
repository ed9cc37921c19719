// Stand-in for the adstir SDK's reward video listener, outside code.
package com.ad_stir.videoreward;

public interface AdstirVideoRewardListener {
    void onLoad(int spotNo);

    void onFailed(int spotNo);

    void onStart(int spotNo);

    void onStartFailed(int spotNo);

    void onFinished(int spotNo);

    void onReward(int spotNo);

    void onRewardCanceled(int spotNo);

    void onClose(int spotNo);
}
