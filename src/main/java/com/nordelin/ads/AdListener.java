/*
 * Playback callbacks for an ad's life cycle; only the failure callback carries data, an ErrorCode.
 */
package com.nordelin.ads;

public interface AdListener {
    void onReadyToPlayAd();
    void onPlayingAd();
    void onCompletionAd();
    void onClickAd();
    void onUnmuteAd();
    void onMuteAd();
    void onCloseAd();
    void onReplayAd();
    void onFailedToPlayAd(ErrorCode errorCode);
}
