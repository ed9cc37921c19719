/*
 * Adapts Compass ad events to an AdMob custom-event banner listener. Click, show and close map one
 * to one to onAdClicked, onAdOpened and onAdClosed. Any load failure becomes onAdFailedToLoad, and
 * load success is ignored.
 */
package jp.quatevan.compass.smartphone.sdk.android.AdMob;

import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import jp.quatevan.compass.smartphone.sdk.android.CompassAdListenerForwarder;
import jp.quatevan.compass.smartphone.sdk.android.CompassError;

public class CompassAdMobInLineForwarder implements CompassAdListenerForwarder {

    private CustomEventBannerListener mBannerListener;

    protected CompassAdMobInLineForwarder(CustomEventBannerListener listener) {
        mBannerListener = listener;
    }

    @Override
    public void onLoadSuccess() {
    }

    @Override
    public void onLoadFailure(CompassError.Code code,
                           Throwable throwable) {
        // Every failure is reported with error code 0, and the Compass code and throwable are
        // dropped.
        mBannerListener.onAdFailedToLoad(0);
    }

    @Override
    public void onAdClick() {
        mBannerListener.onAdClicked();
    }

    @Override
    public void onShow() {
        mBannerListener.onAdOpened();
    }

    @Override
    public void onAdClosed() {
        mBannerListener.onAdClosed();
    }
}
