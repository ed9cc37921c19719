/*
 * Runs once the player has loaded: it stores the media duration, then lets the view apply any
 * pending seek through resumeThen before setting both states to prepared (2), notifying the
 * creative callbacks and running the optional completion passed to prepare.
 */
package com.tormeren;

final class ReadyListener implements VideoPlayer.PlayerReadyListener {
    final VideoCreativeView video;
    final Runnable runnable;

    ReadyListener(VideoCreativeView video, Runnable runnable) {
        this.video = video;
        this.runnable = runnable;
    }

    @Override
    public final void onReady(VideoPlayer videoPlayer) {
        try {
            video.duration = videoPlayer.getDuration();
            video.resumeThen(new Runnable() {
                @Override
                public void run() {
                    video.playbackState = 2;
                    video.targetState = 2;
                    video.listener.onReady(video);
                    if (runnable != null) runnable.run();
                }
            });
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
    }
}
