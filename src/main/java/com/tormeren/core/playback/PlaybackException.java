/*
 * Checked exception carrying a MediaConfig code, which MediaConfig.toPublicError converts to the
 * public AdErrorCode.
 */
package com.tormeren.core.playback;

import com.tormeren.core.MediaConfig;

/** Playback failure with its error code. */
public class PlaybackException extends Exception {
    public final MediaConfig errorCode;

    public PlaybackException(MediaConfig errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
