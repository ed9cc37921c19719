/*
 * Chooses what a SimplePlayer loads. A valid cached file comes first, then the media source's
 * network URL. Only as a last resort does it use the source the caller passed, after reporting
 * PLAYER_ERROR through the events.
 */
package com.tormeren;

import android.view.Surface;

import com.tormeren.core.MediaConfig;
import com.tormeren.core.VideoSource;
import com.tormeren.core.playback.PlaybackException;

/**
 * Plays the cached part of a video when it is there, else streams it from the media source.
 */
final class CachingPlayer extends SimplePlayer {
    private final VideoSource cachedSource;
    private final MediaSource mediaSource;
    private final PlayerEvents events;

    CachingPlayer(VideoSource cachedSource, MediaSource mediaSource, PlayerEvents events) {
        this.cachedSource = cachedSource;
        this.mediaSource = mediaSource;
        this.events = events;
    }

    @Override
    void load(VideoSource source, Surface surface) throws PlaybackException {
        if (cachedSource != null && cachedSource.isValid()) {
            super.load(cachedSource, surface);
        } else if (mediaSource != null && mediaSource.url != null) {
            super.load(new VideoSource(mediaSource.url), surface);
        } else {
            // The error is reported, but loading still goes on with the caller's source.
            events.attachPlayer(MediaConfig.PLAYER_ERROR);
            super.load(source, surface);
        }
    }
}
