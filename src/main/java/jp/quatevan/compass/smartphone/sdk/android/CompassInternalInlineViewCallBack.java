/*
 * Joins the public inline callback and the internal callback into one type for inline views.
 */
package jp.quatevan.compass.smartphone.sdk.android;

public interface CompassInternalInlineViewCallBack extends CompassInlineViewCallback, CompassInternalCallback {
}
