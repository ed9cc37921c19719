/*
 * Error values passed to AdListener.onAdError; the constants carry no data.
 */
package com.tormeren;

/** Error reported to the app. */
public enum AdErrorCode {
    NETWORK_ERROR, NO_AD, BAD_APP_ID, BAD_SLOT_ID, SUPPRESSED, CONTENT_ERROR, PLAYER_ERROR, INVALID_STATE, INTERNAL_ERROR
}
