/*
 * Loads and shows AdMob interstitial ads. setupInterstitial stores the AdCallback in listener,
 * creates an InterstitialAd and requests it through loadAd. showInterstitial displays the ad only
 * once it has loaded, with the same check in both modes. Only the exit branch attaches
 * AdMobInterstitialListener, which reads listener to report load and close events, so callbacks
 * fire only after an exit-mode setup.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.util.Logger2;

/** AdMobインタースティシャル広告用のアダプタクラス */
public final class AdMobInterstitialAdapter extends SkeletalAdAdapter implements InterstitialAdapter {

  InterstitialAd interstitialAd;
  /**
   * Read by AdMobInterstitialListener when events fire; it is overwritten on every
   * setupInterstitial call and may be null.
   */
  AdCallback listener = null;

  @Override
  public void onCreate2() {
    // no operation
  }

  @Override
  public void onStart3() {
    // no operation
  }



  @Override
  public void onResume4() {
    // no operation
  }

  @Override
  public void onPause3() {
    // no operation
  }

  @Override
  public void onStop2() {
    // no operation
  }

  @Override
  public void onDestroy3() {
    // no operation
  }

  @Override
  public void setupInterstitial(Activity activity, String spotId, boolean isExit, AdCallback callback) {
    Logger2.d("AdMobInterstitialAdapter#onSetupInterstitial");

    this.listener = callback;

    if (isExit) {
      // 終了時のインタースティシャル広告は固定の広告ユニットIDを使う
      final String fixExitSpotId = TextUtils.isEmpty(spotId) ? "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID" : spotId;

      interstitialAd = new InterstitialAd(activity);
      interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
      interstitialAd.setAdListener(new AdMobInterstitialListener(this));

      loadAd();
    } else {
      final String fixSpotId = TextUtils.isEmpty(spotId) ? "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID" : spotId;

      Logger2.d("AdMobInterstitialAdapter#setupNormal fixSpotId:" + fixSpotId);

      interstitialAd = new InterstitialAd(activity);
      interstitialAd.setAdUnitId(fixSpotId);

      loadAd();
    }
  }

  @Override
  public void showInterstitial(final Activity activity, boolean isExit) {
    Logger2.d("AdMobInterstitialAdapter#showInterstitial");

    if (isExit) {
      // isLoaded stops a show before the request completes; an ad that has not loaded is skipped
      // silently, with no retry.
      if (interstitialAd != null && interstitialAd.isLoaded()) {
        interstitialAd.show();
      }
    } else {
      if (interstitialAd != null && interstitialAd.isLoaded()) {
        interstitialAd.show();
      }
    }
  }

  /**
   * Requires interstitialAd to be set; both setup branches assign it just before calling this.
   */
  private void loadAd() {
    AdRequest request = new AdRequest.Builder().build();
    interstitialAd.loadAd(request);
  }
}
