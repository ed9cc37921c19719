/*
 * Error categories carried by AdException; JSON parse failures in ConditionGroup and
 * NativeAdParams use RESPONSE.
 */
package jp.co.d.ads;

public enum ErrorCode2 {
    PARAM,
    AUTHORITY,
    RESPONSE,
    NETWORK_NOT_READY,
    NETWORK,
    UNKNOWN,
    AD_NOT_READY,
    NOT_DELIVERY_AD,
    SHOW_TIMEOUT,
    PERMISSION,
}
