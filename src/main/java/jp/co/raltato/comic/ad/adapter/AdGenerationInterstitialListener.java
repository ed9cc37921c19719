/*
 * Receives AdGeneration interstitial events for AdGenerationInterstitialAdapter. Load, failure and
 * close events are only logged. A click that opens a URL is passed on to the AdCallback, together
 * with the spot id fixed at setup.
 */
package jp.co.raltato.comic.ad.adapter;

import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.util.Logger2;

/**
 * AdGeneration広告（インタースティシャル広告）の読み込み・表示処理時のイベントを委譲するするクラス。
 */
final class AdGenerationInterstitialListener extends ADGInterstitialListener {
  final AdGenerationInterstitialAdapter outer;
  final AdCallback callback;
  final String spotId;

  AdGenerationInterstitialListener(
      final AdGenerationInterstitialAdapter outer,
      final AdCallback callback,
      final String spotId) {
    super();
    this.outer = outer;
    this.callback = callback;
    this.spotId = spotId;
  }

  @Override
  public void onReceiveAd() {
    Logger2.d("+ onReceiveAd()");
  }

  @Override
  public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
    Logger2.d("+ onFailedToReceiveAd()");
  }

  @Override
  public void onCloseInterstitial() {
    Logger2.d("+ onCloseInterstitial()");
  }

  @Override
  public void onOpenUrl() {
    super.onOpenUrl();

    // The callback may be null, and in that case the click is only logged.
    Logger2.i("AdGenerationInterstitialAdapter was clicked");
    if (callback != null) {
      callback.onAdOpenUrl(spotId);
    }
  }
}
