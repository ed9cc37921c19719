/*
 * Forwards AdMob interstitial events to the AdCallback held in the adapter's listener field. A
 * completed load is reported as true and a closed ad as onAdEvent, while a failed load is only
 * logged.
 */
package jp.co.raltato.comic.ad.adapter;

import com.google.android.gms.ads.AdListener;

import jp.co.raltato.comic.util.Logger2;

/**
 * AdMobインタースティシャル広告の読み込み・表示処理時のイベントを委譲するするクラス。
 */
final class AdMobInterstitialListener extends AdListener {
  final AdMobInterstitialAdapter outer;

  AdMobInterstitialListener(final AdMobInterstitialAdapter outer) {
    super();
    this.outer = outer;
  }

  @Override
  public void onAdLoaded() {
    super.onAdLoaded();
    Logger2.d("AdMobInterstitialAdapter#onAdLoaded");

    // The adapter field is read when the event fires, not when this listener is built.
    if (outer.listener != null) outer.listener.onAdLoadResult(true);
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    Logger2.d("AdMobInterstitialAdapter#onAdFailedToLoad errorCode:" + errorCode);
  }

  @Override
  public void onAdClosed() {
    Logger2.d("AdMobInterstitialAdapter#onAdClosed");

    if (outer.listener != null) outer.listener.onAdEvent();
  }
}
