/*
 * Callbacks that a creative view makes as playback moves on. Each position argument is a player
 * position that SlotController passes on to beacons, trackers and the progress bar.
 */
package com.tormeren;

import com.tormeren.core.playback.PlaybackException;

/** Playback events of a creative. */
interface EventTracker {
    void onVideoStart2();
    void onPause2(int position);
    void onResume2(int position);
    void onViewThrough2(int position);
    void onStalled(int position);
    void onRecovered(int position);
    void onMovieTimeUpdate2(int position);
    void onUpdate2();
    void onVolumeChanged(long time, double visibleFraction);
    void onAdError(int position, PlaybackException e);
}
