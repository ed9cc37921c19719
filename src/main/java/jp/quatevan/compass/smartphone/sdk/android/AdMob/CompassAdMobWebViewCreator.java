/*
 * Extends CompassWebViewCreator with a displayAds overload that also takes a forwarder. It stores
 * the forwarder, then calls the inherited five-argument displayAds with the other arguments
 * unchanged.
 */
package jp.quatevan.compass.smartphone.sdk.android.AdMob;

import android.content.Context;
import android.location.Location;
import android.webkit.WebView;

import jp.quatevan.compass.smartphone.sdk.android.CompassAdListenerForwarder;
import jp.quatevan.compass.smartphone.sdk.android.CompassWebViewCreator;

public class CompassAdMobWebViewCreator extends CompassWebViewCreator {

    protected void displayAds(
            WebView webView,
            int displayType,
            Context context,
            String spotId,
            CompassAdListenerForwarder forwarder,
            Location location) {
        setForwarder(forwarder);
        displayAds(webView, displayType, context, spotId, location);
    }
}
