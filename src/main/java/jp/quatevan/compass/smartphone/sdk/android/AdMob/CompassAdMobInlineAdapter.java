/*
 * AdMob custom-event banner that renders a Compass ad into a new WebView and hands that view to
 * AdMob. requestBannerAd creates the forwarder and the WebView, has CompassAdMobWebViewCreator
 * load the spot named by serverParameter, and then reports the view as loaded. Pause, resume and
 * destroy are passed on to the WebView once it exists.
 */
package jp.quatevan.compass.smartphone.sdk.android.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class CompassAdMobInlineAdapter implements CustomEventBanner {
    private CustomEventBannerListener bannerListener;
    private CompassAdMobInLineForwarder compassAdMobInLineForwarder;
    private WebView webView;

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter,
                                AdSize adSize, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {

        bannerListener = listener;

        compassAdMobInLineForwarder = new CompassAdMobInLineForwarder(bannerListener);

        webView = new WebView(context);

        CompassAdMobWebViewCreator creator = new CompassAdMobWebViewCreator();
        // Display type 0 and a null location are passed here. The forwarder relays later clicks,
        // opens, closes and failures to AdMob.
        creator.displayAds(webView, 0, context, serverParameter, compassAdMobInLineForwarder, null);

        // onAdLoaded is sent as soon as displayAds returns, without waiting for onLoadSuccess.
        bannerListener.onAdLoaded(webView);
    }

    @Override
    public void onDestroy() {
        // Lifecycle calls made before requestBannerAd find webView null and do nothing.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }
}
