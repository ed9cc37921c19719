/*
 * Wraps the what and extra codes from a MediaPlayer error callback as a PlaybackException with
 * PLAYER_ERROR. Both numbers stay readable in fields and in the message.
 */
package com.tormeren;

import com.tormeren.core.MediaConfig;
import com.tormeren.core.playback.PlaybackException;

/** MediaPlayer error (what, extra). */
final class ErrorResult extends PlaybackException {
    final int code;
    final int detail;

    ErrorResult(int code, int detail) {
        super(MediaConfig.PLAYER_ERROR, "what=" + code + ", extra=" + detail);
        this.code = code;
        this.detail = detail;
    }
}
