/*
 * Logs the events raised by the rectangle ADG view that AdGenerationInterstitialAdapter places in
 * its exit dialog: ad received, ad failed and URL opened. It keeps the adapter and spot id passed
 * at construction.
 */
package jp.co.raltato.comic.ad.adapter;

import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.util.Logger2;

final class AdGenerationListener extends ADGListener {
    final AdGenerationInterstitialAdapter outer;
    final AdCallback callback;
    final String spotId;

    AdGenerationListener(final AdGenerationInterstitialAdapter outer, final String spotId) {
        this.outer = outer;
        this.callback = null;
        this.spotId = spotId;
    }

    @Override
    public void onReceiveAd() {
        Logger2.d("AdGenerationAdapter onReceiveAd");
    }

    @Override
    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
        Logger2.d("AdGenerationAdapter onFailedToReceiveAd");
    }

    @Override
    public void onOpenUrl() {
        // The base listener handles the click first, and only then does this class log it.
        super.onOpenUrl();

        Logger2.i("AdGenerationAdapter was clicked");
        if (callback != null) {
            callback.onAdOpenUrl(spotId);
        }
    }
}
