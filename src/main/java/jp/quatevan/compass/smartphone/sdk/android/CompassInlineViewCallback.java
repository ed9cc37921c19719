package jp.quatevan.compass.smartphone.sdk.android;

/**
 * インライン広告コールバックインターフェース
 */
public interface CompassInlineViewCallback extends CompassCallback {
}
