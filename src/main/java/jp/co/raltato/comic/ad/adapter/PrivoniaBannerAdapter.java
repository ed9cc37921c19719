/*
 * Creates a banner view from the Privonia SDK, sized by adFormat, and starts loading it as soon as
 * it is created. createView returns null when no activity is given. Otherwise it returns the new
 * BannerView and keeps it in a field so that onDestroy3 can destroy it; the other lifecycle hooks
 * do no work.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import jp.co.privonia.gnadsdk.banner.BannerSize;
import jp.co.privonia.gnadsdk.banner.BannerView;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.util.Logger2;

/** Geniee広告用のアダプタクラス */
public final class PrivoniaBannerAdapter extends SkeletalRecycledRectangleAdapter {
  private String appId = "YOUR_PRIVONIA_BANNER_APP_ID";

  private BannerView bannerView;
  private String defaultSpotId = "";
  private AdCallback adListener = null;

  @Override
  public View createView(
      Activity activity,
      String spotId,
      AdCallback callback) {
    Logger2.d(
        "AdPrivoniaAdapter#onCreateView(Activity, " + spotId + " getKind():" + adFormat + ")");

    if (activity == null) {
      return null;
    }

    final String fixSpotId = TextUtils.isEmpty(spotId) ? defaultSpotId : spotId;

    // --- 広告サイズ設定処理
    BannerSize adSize = BannerSize.W320H50;

    // BannerView takes its size in the constructor, so the size must be chosen before the view is
    // created.
    switch (adFormat) {
        case RECTANGLE:
          // サイズ 300x250
          adSize = BannerSize.W300H250;
          break;
        case MIDDLE_BANNER:
          // サイズ 320x100
          adSize = BannerSize.W320H100;
          break;
        default:
          // サイズ 320x50
          adSize = BannerSize.W320H50;
          break;
      }
      // 広告サイズ設定
      bannerView = new BannerView(activity, adSize);
      // 広告枠ID設定
      bannerView.setAppId(appId);

      // Loading starts before the view is returned or attached, so the ad request begins as soon
      // as createView is called.
      bannerView.startLoading(); // 広告取得開始

      return bannerView;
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
    // The field is null when createView never ran or got a null activity; if createView ran more
    // than once, only the latest view is destroyed.
    if (bannerView != null) {
      bannerView.destroy();
    }
  }

}
