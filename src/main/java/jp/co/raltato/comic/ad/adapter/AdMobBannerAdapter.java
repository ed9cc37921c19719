/*
 * Builds an AdMob banner view for an activity, sized by the adapter's adKind, and reports load
 * success or failure to an AdCallback. createView inflates a frame layout, adds a new AdView that
 * starts loading at once, and returns the frame. The AdView is kept in a field so that onResume4
 * and onPause3 can resume and pause it; the other lifecycle hooks do no work.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

/** AdMob広告用のアダプタクラス */
public final class AdMobBannerAdapter extends SkeletalAdAdapter {

  // - メンバ変数

  private AdView adView;

  @Override
  public View createView(
      final Activity activity,
      String spotId,
      final AdCallback callback) {
    Logger2.d(
        "AdMobAdapter#onCreateView spotId:" + spotId + " getKind():" + adKind);

    // A null or empty spotId falls back to a fixed ad unit id.
    final String fixSpotId = TextUtils.isEmpty(spotId)
        ? "YOUR_ADMOB_BANNER_AD_UNIT_ID"
        : spotId;

    final ViewGroup frameLayout = (ViewGroup) LayoutInflater.from(activity)
        .inflate(R.layout.ad_admob, null);

    adView = new AdView(activity);
    adView.setAdUnitId(fixSpotId);
    // AdMob needs the unit id and size set before loadAd, so both are chosen before the request
    // below.
    switch (adKind) {
      case MIDDLE_BANNER:
        adView.setAdSize(AdSize.LARGE_BANNER);
        break;
      case RECTANGLE:
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        break;
      default:
        adView.setAdSize(AdSize.BANNER);
        break;
    }

    // 広告イベントのリスナ
    final String adUnitId = fixSpotId;
    adView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
        Logger2.d("AdMobAdapter#onAdLoaded spotId:" + adUnitId);
        if (callback != null) callback.onAdLoadResult(true);
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        Logger2.d("AdMobAdapter#onAdFailedToLoad errorCode:" + errorCode);
        if (callback != null) callback.onAdLoadResult(false);
      }

    });

    AdRequest adRequest = new AdRequest.Builder().build();

    // Each createView call replaces the adView field, so only the most recently created view is
    // paused and resumed by the lifecycle hooks.
    adView.loadAd(adRequest);
    frameLayout.addView(adView);

    return frameLayout;
  }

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
    if (adView != null) {
      Logger2.d("AdMobAdapter onResume");
      adView.resume();
    }
  }

  @Override
  public void onPause3() {
    if (adView != null) {
      Logger2.d("AdMobAdapter onPause");
      adView.pause();
    }
  }

  @Override
  public void onStop2() {
    // no operation
  }

  @Override
  public void onDestroy3() {
    // no operation
  }

}
