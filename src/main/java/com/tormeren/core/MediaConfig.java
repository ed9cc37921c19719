/*
 * Internal error codes, each bound to the public AdErrorCode it reports as; toPublicError performs
 * that mapping.
 */
package com.tormeren.core;

import com.tormeren.AdErrorCode;

/**
 * Internal error codes.
 */
public enum MediaConfig {
    ASSERTION_ERROR(AdErrorCode.INTERNAL_ERROR),
    INVALID_STATE(AdErrorCode.INVALID_STATE),
    SUPPRESSED(AdErrorCode.SUPPRESSED),
    HTML_CONTENT_ERROR(AdErrorCode.CONTENT_ERROR),
    /**
     * The internal name and the public code differ here: callers see BAD_APP_ID.
     */
    EMPTY_MEDIA_CONFIG(AdErrorCode.BAD_APP_ID),
    BAD_SLOT_ID(AdErrorCode.BAD_SLOT_ID),
    PLAYER_ERROR(AdErrorCode.PLAYER_ERROR),
    NETWORK_ERROR(AdErrorCode.NETWORK_ERROR);

    private final AdErrorCode publicError;

    MediaConfig(AdErrorCode publicError) {
        this.publicError = publicError;
    }

    public static AdErrorCode toPublicError(MediaConfig config) {
        // A null code maps to INTERNAL_ERROR, the same public code as ASSERTION_ERROR.
        return config == null ? AdErrorCode.INTERNAL_ERROR : config.publicError;
    }
}
