/*
 * Mirrors end-card events onto the view: showing flags the card under the lock, reports the player
 * position to the tracker and reveals the overlay; hiding clears the flag, sets resumePending so
 * the next start calls trackClose, and hides the overlay.
 */
package com.tormeren;

import android.view.View;

final class StateListener implements VideoPlayer.PlayerStateListener {
    final VideoCreativeView video;

    StateListener(VideoCreativeView views) {
        this.video = views;
    }

    @Override
    public final void onEndCardShown(VideoPlayer videoPlayer) {
        synchronized (video.lock) {
            video.endCardShown = true;
        }
        video.tracker.onStalled(videoPlayer.getPosition());
        video.endCard.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onEndCardHidden() {
        synchronized (video.lock) {
            video.endCardShown = false;
            video.resumePending = true;
        }
        video.endCard.setVisibility(View.GONE);
    }
}
