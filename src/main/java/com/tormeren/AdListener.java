/*
 * App-side callbacks for load result, playback, pause, stalls, redirects and close; only onAdError
 * carries a value.
 */
package com.tormeren;

/** App-facing ad callbacks. */
public interface AdListener {
    void onAdLoaded();
    void onAdError(AdErrorCode error);
    void onRedirected();
    void onAdClosed();
    void onVideoStarted();
    void onPaused();
    void onResumed();
    void onVideoCompleted();
    void onReplay();
    void onStalled();
    void onRecovered();
    void onImpression();
}
