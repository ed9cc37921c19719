/*
 * Failure kinds passed to VAMPListener and, by name inside the message text, to AdvancedListener.
 */
package jp.obnotia.vamp;

/**
 * Errors reported to {@link VAMPListener}.
 */
public enum VAMPError {
    UNKNOWN,
    NOT_SUPPORTED_OS_VERSION,
    SERVER_ERROR,
    NO_ADNETWORK,
    NEED_CONNECTION,
    MEDIATION_TIMEOUT,
    USER_CANCEL,
    NO_ADSTOCK,
    ADNETWORK_ERROR,
    SETTING_ERROR,
    INVALID_PARAMETER,
    NOT_LOADED_AD,
    FREQUENCY_CAPPED
}
