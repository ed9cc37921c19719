/*
 * Handles the player's completion callback: under the view's lock it sets both states to completed
 * (5), captures the last frame before releasing the player, since release drops the texture view
 * the frame is read from, then reports to the tracker outside the lock.
 */
package com.tormeren;

final class CompletionListener implements VideoPlayer.PlayerCompletionListener {
    final VideoCreativeView video;

    CompletionListener(VideoCreativeView video) {
        this.video = video;
    }

    @Override
    public final void onComplete() {
        try {
            synchronized (video.lock) {
                video.playbackState = 5;
                video.targetState = 5;
                video.completed = true;
                video.showPosterFrame();
                video.releasePlayer();
            }
            video.trackResume();
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
    }
}
