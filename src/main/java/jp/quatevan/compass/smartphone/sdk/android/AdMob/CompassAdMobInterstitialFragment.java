/*
 * Lets the AdMob adapter attach its forwarder before it shows a Compass interstitial.
 */
package jp.quatevan.compass.smartphone.sdk.android.AdMob;

import android.app.Activity;
import android.location.Location;

import jp.quatevan.compass.smartphone.sdk.android.CompassAdListenerForwarder;
import jp.quatevan.compass.smartphone.sdk.android.CompassInterstitialFragment;

public final class CompassAdMobInterstitialFragment extends CompassInterstitialFragment {

    protected static CompassInterstitialFragment showAd(Activity parentActivity,
                                                        CompassAdListenerForwarder forwarder,
                                                        Location... locations) {
        // The forwarder is set through an inherited static setter first. The showAd call that
        // follows is the base class overload, which takes no forwarder.
        setCompassAdListenerForwarder(forwarder);
        return showAd(parentActivity, locations);
    }
}
