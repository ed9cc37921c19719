/*
 * Wraps android MediaPlayer behind the VideoPlayer contract. load builds a new MediaPlayer, wires
 * the prepared, completion and error callbacks to the listeners held by VideoPlayer, and prepares
 * asynchronously. Until onPrepared sets ready, play is dropped and position and duration read 0.
 * The mute choice is kept in a field and pushed to the player whenever one exists. release drops
 * the player and clears ready, and load must then run again.
 */
package com.tormeren;

import android.media.MediaPlayer;
import android.view.Surface;

import com.tormeren.core.MediaConfig;
import com.tormeren.core.VideoSource;
import com.tormeren.core.playback.PlaybackException;

import java.io.IOException;

/** MediaPlayer-backed player. */
class SimplePlayer extends VideoPlayer {
    private MediaPlayer mediaPlayer;
    private boolean ready;
    private boolean muted;

    SimplePlayer() {
    }

    @Override
    void load(VideoSource source, Surface surface) throws PlaybackException {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(surface);
        // Applied before the data source is set, so a muted slot starts silent.
        applyMuted();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // ready gates the other calls, because MediaPlayer rejects start and position
                // queries before preparation.
                ready = true;
                if (readyListener != null) readyListener.onReady(SimplePlayer.this);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) completionListener.onComplete();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false lets MediaPlayer go on to call the completion listener, which is
                // what happens when no handler claims the error.
                return errorListener != null && errorListener.onError(SimplePlayer.this, new ErrorResult(what, extra));
            }
        });
        try {
            mediaPlayer.setDataSource(source.path);
            // prepareAsync returns at once; onPrepared fires later.
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Any setup failure, such as a missing file, becomes a PLAYER_ERROR PlaybackException
            // that carries the original exception's text.
            throw new PlaybackException(MediaConfig.PLAYER_ERROR, String.valueOf(e));
        }
    }

    /** The creative view asks this whether the video is running (it starts, pauses and polls by it). */
    @Override
    boolean isReady() {
        return ready && mediaPlayer.isPlaying();
    }

    @Override
    void play() {
        // Before preparation a play request is dropped, not remembered.
        if (ready) mediaPlayer.start();
    }

    @Override
    void pause() {
        if (ready && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    @Override
    int getPosition() {
        return ready ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    int getDuration() {
        return ready ? mediaPlayer.getDuration() : 0;
    }

    @Override
    void seek(int position, final Runnable onDone) {
        if (!ready) {
            // A seek before preparation completes at once, so a caller waiting on onDone is not
            // left waiting.
            if (onDone != null) onDone.run();
            return;
        }
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // The listener removes itself, so a later seek with a different callback does not
                // also run this one.
                mp.setOnSeekCompleteListener(null);
                if (onDone != null) onDone.run();
            }
        });
        mediaPlayer.seekTo(position);
    }

    @Override
    void setMuted(boolean muted) {
        this.muted = muted;
        applyMuted();
    }

    private void applyMuted() {
        if (mediaPlayer != null) {
            // Both channels go to either 0 or full volume; there is no level in between.
            float v = muted ? 0f : 1f;
            mediaPlayer.setVolume(v, v);
        }
    }

    @Override
    void release() {
        // Cleared first, so calls made during release see the player as not ready.
        ready = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
