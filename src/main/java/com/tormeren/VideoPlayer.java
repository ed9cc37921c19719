/*
 * Base class for the creative's video player. Subclasses implement loading a VideoSource onto a
 * Surface, play, pause, seek, mute, position and duration queries, and release; this class only
 * stores the listeners they notify. Each kind of listener has a single slot, so a later setter
 * call replaces the earlier listener and passing null clears it. Load failures surface as a
 * checked PlaybackException.
 */
package com.tormeren;

import android.view.Surface;

import com.tormeren.core.VideoSource;
import com.tormeren.core.playback.PlaybackException;

/** Player contract of the video creative. */
abstract class VideoPlayer {
    interface PlayerCompletionListener {
        void onComplete();
    }

    interface PlayerErrorListener {
        boolean onError(VideoPlayer player, PlaybackException e);
    }

    /** Marker for progress observers; progress is polled through getPosition(). */
    interface PlayerProgressListener {
    }

    interface PlayerReadyListener {
        void onReady(VideoPlayer player);
    }

    interface PlayerStateListener {
        void onEndCardShown(VideoPlayer player);
        void onEndCardHidden();
    }

    /**
     * These are package-private so subclasses read them directly when firing, and each stays null
     * until its setter is called.
     */
    PlayerReadyListener readyListener;
    PlayerCompletionListener completionListener;
    PlayerProgressListener progressListener;
    PlayerErrorListener errorListener;
    PlayerStateListener stateListener;

    final void setReadyListener(PlayerReadyListener l) { readyListener = l; }
    final void setCompletionListener(PlayerCompletionListener l) { completionListener = l; }
    final void setProgressListener(PlayerProgressListener l) { progressListener = l; }
    final void setErrorListener(PlayerErrorListener l) { errorListener = l; }
    final void setStateListener(PlayerStateListener l) { stateListener = l; }

    abstract void load(VideoSource source, Surface surface) throws PlaybackException;
    abstract boolean isReady();
    abstract void play();
    abstract void pause();
    abstract int getPosition();
    abstract int getDuration();
    abstract void seek(int position, Runnable onDone);
    abstract void setMuted(boolean muted);
    abstract void release();
}
