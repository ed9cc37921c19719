/*
 * Two-way contract between an ad view and its owner. The boolean and int getters and
 * getAdConfiguration give the view its settings, and load() and isReady() drive loading. Every
 * playback, quartile, sound, close, replay and visibility event comes back as a no-argument
 * callback; only the failure callback carries a value, the ErrorCode.
 */
package com.nordelin.ads;

/**
 * Owner of an AdView: configuration queries and playback callbacks.
 */
public interface AdViewListener {
    void load();
    boolean isReady();
    boolean isAutoPlayEnabled();
    boolean isEqualizerHidden();
    boolean isSoundButtonEnabled();
    boolean isPlaybackFromBeginningOnFullscreen();
    boolean isCompletionReplayButtonEnabled();
    boolean isReplayButtonEnabled();
    boolean isClickActionDisabled();
    int getBaseControlSize();
    int getBackgroundColor();
    AdConfiguration getAdConfiguration();
    void onClick();
    void onThroughSkipOffset();
    void onPlaying();
    void onStart();
    void onFirstQuartile();
    void onMidpoint();
    void onThirdQuartile();
    void onCompletion();
    void onClickThrough();
    void onUnmute();
    void onMute();
    void onClose();
    void onReplay();
    void onFailedToPlayAd(ErrorCode errorCode);
    void onAdViewVisible();
    void onAdViewInvisible();
}
