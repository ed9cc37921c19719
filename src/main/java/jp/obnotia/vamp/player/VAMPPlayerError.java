/*
 * Error codes the player reports: AdPlayer passes one to PlayerCallback.onFail and records it in a
 * VAMPPlayerReport.
 */
package jp.obnotia.vamp.player;

/**
 * Errors of the VAST player; travels as a Serializable intent extra.
 */
public enum VAMPPlayerError {
    /**
     * AdPlayer.onFail uses this code when a failure broadcast arrives with a null error.
     */
    UNKNOWN,
    SETTING_ERROR,
    NEED_CONNECTION,
    UNSPECIFIED,
    CACHE_SERVICE_ERROR,
    VAST_PARSE_ERROR,
    MEDIA_DOWNLOAD_ERROR,
    PLAYBACK_ERROR
}
