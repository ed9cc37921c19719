// Stand-in for the maio SDK's failure reasons, outside code.
package jp.maio.sdk.android;

public enum FailNotificationReason {
    UNKNOWN,
    NETWORK,
    NETWORK_NOT_READY,
    RESPONSE,
    AD_STOCK_OUT,
    VIDEO
}
