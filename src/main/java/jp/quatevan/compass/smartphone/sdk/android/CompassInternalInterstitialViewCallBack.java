/*
 * Joins the internal callback and the public interstitial dismiss callback for interstitial views.
 */
package jp.quatevan.compass.smartphone.sdk.android;

public interface CompassInternalInterstitialViewCallBack extends CompassInternalCallback, CompassInterstitialViewCallback {

}
