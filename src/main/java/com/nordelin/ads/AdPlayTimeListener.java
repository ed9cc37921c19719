/*
 * Four no-argument callbacks, one per playback milestone from start to the third quartile.
 */
package com.nordelin.ads;

public interface AdPlayTimeListener {
    void onStart();
    void onFirstQuartile();
    void onMidpoint();
    void onThirdQuartile();
}
