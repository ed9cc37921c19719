/*
 * Handles player errors for a VideoCreativeView. An ErrorResult with code -38 and detail 0 is
 * treated as recoverable: the failed player is released and, up to three times, a fresh player
 * with a new set of listeners is built and loaded on the existing surface, mirroring the setup in
 * the view's surface callback. Every other error, and that error once the retries are spent, sets
 * both states to the error code -1 and is forwarded to the view's onError for tracking. The method
 * returns true in every case.
 */
package com.tormeren;

import android.os.Build;

import com.tormeren.core.model.PlayerMode;
import com.tormeren.core.playback.PlaybackException;

final class ErrorListener implements VideoPlayer.PlayerErrorListener {
    final VideoCreativeView video;

    ErrorListener(VideoCreativeView video) {
        this.video = video;
    }

    @Override
    public final boolean onError(VideoPlayer videoPlayer, PlaybackException e) {
        try {
            String tag = VideoCreativeView.TAG2;
            boolean reportable = true;
            if (e instanceof ErrorResult) {
                if (((ErrorResult) e).code == -38 && ((ErrorResult) e).detail == 0) {
                    videoPlayer.release();
                    // createSurface resets errorRetries to 0, so the three attempts count from the
                    // last surface setup.
                    if (video.errorRetries < 3) {
                        video.errorRetries++;
                        // Without a surface nothing is reloaded, yet the error is still not
                        // reported and the state is left unchanged.
                        if (video.surface != null) {
                            ReadyListener readyListener = new ReadyListener(video, null);
                            ErrorListener errorListener = new ErrorListener(video);
                            CompletionListener completionListener = new CompletionListener(video);
                            PlaybackListener playbackListener = new PlaybackListener(video);
                            StateListener stateListener = new StateListener(video);
                            synchronized (video.lock) {
                                try {
                                    // The caching player requires API 16 or higher and a creative
                                    // set to partial caching; otherwise the plain player is used.
                                    video.player = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && video.creative.ad.playerMode == PlayerMode.PARTIAL_CACHE_PLAYER
                                            ? new CachingPlayer(video.creative.ad.cachedSource, video.mediaSource, video.eventListener) : new SimplePlayer();
                                    video.applyMuted();
                                    video.player.setReadyListener(readyListener);
                                    video.player.setCompletionListener(completionListener);
                                    video.player.setProgressListener(playbackListener);
                                    video.player.setErrorListener(errorListener);
                                    video.player.setStateListener(stateListener);
                                    video.player.load(video.videoSource, video.surface);
                                    // Loading state until the new ReadyListener moves it to
                                    // prepared.
                                    video.playbackState = 1;
                                } catch (PlaybackException ex) {
                                    // A load failure during a retry ends in the error state
                                    // without going through onError.
                                    video.playbackState = -1;
                                    video.targetState = -1;
                                } catch (IllegalArgumentException ex) {
                                    video.playbackState = -1;
                                    video.targetState = -1;
                                }
                            }
                        }
                        reportable = false;
                    }
                }
            }
            if (reportable) {
                synchronized (video.lock) {
                    video.playbackState = -1;
                    video.targetState = -1;
                }
                video.onError(e);
            }
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
        return true;
    }
}
