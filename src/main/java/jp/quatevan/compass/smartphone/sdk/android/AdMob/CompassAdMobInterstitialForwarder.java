/*
 * Relays Compass interstitial events to an AdMob custom-event listener. A click becomes
 * onAdClicked followed by onAdLeftApplication, show becomes onAdOpened and close becomes
 * onAdClosed. A load failure becomes onAdFailedToLoad with code 0, and load success is ignored.
 */
package jp.quatevan.compass.smartphone.sdk.android.AdMob;

import com.google.android.gms.ads.mediation.customevent.CustomEventListener;

import jp.quatevan.compass.smartphone.sdk.android.CompassAdListenerForwarder;
import jp.quatevan.compass.smartphone.sdk.android.CompassError;

public class CompassAdMobInterstitialForwarder implements CompassAdListenerForwarder {

    private CustomEventListener customEventListener;

    protected CompassAdMobInterstitialForwarder(CustomEventListener listener) {
        customEventListener = listener;
    }

    @Override
    public void onAdClick() {
        customEventListener.onAdClicked();
        // Each click is also reported as leaving the app, right after the click itself.
        customEventListener.onAdLeftApplication();
    }

    @Override
    public void onAdClosed() {
        customEventListener.onAdClosed();
    }

    @Override
    public void onShow() {
        customEventListener.onAdOpened();
    }

    @Override
    public void onLoadFailure(CompassError.Code errorCode, Throwable throwable) {
        customEventListener.onAdFailedToLoad(0);
    }

    @Override
    public void onLoadSuccess() {

    }
}
