/*
 * Logs the outcome of a full-screen ad load started by the non-exit branch of
 * PrivoniaInterstitialAdapter.setupInterstitial. Success and failure are only written to the debug
 * log, with the failure text built from the exception's network name, error code and message. No
 * AdCallback is told either way.
 */
package jp.co.raltato.comic.ad.adapter;

import jp.co.privonia.gnadsdk.common.SdkException;
import jp.co.privonia.gnadsdk.mediation.FullscreenAdListener;
import jp.co.raltato.comic.util.Logger2;

final class PrivoniaFullscreenLoadCallbackA implements FullscreenAdListener {
    final PrivoniaInterstitialAdapter outer;

    PrivoniaFullscreenLoadCallbackA(PrivoniaInterstitialAdapter outer) {
        this.outer = outer;
    }

    @Override
    public void onAdLoaded() {
        Logger2.d("GNSFullscreen 全画面インステ広告ロード成功。");
    }

    @Override
    public void onAdFailed(SdkException e) {
        String message = "GNSFullscreen 全画面インステ広告ロード失敗。"
                + "(" + e.getAdNetworkName() + " Code:" + e.getErrorCode() + " " + e.getMessage();
        Logger2.d(message);
    }
}
