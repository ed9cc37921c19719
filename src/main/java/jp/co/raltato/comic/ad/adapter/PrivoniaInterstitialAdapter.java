package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.socdm.d.adgeneration.ADG;

import jp.co.privonia.gnadsdk.mediation.a_2;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdResourceIds;
import jp.co.raltato.comic.util.Logger2;

/** Geniee広告用のアダプタクラス */
public final class PrivoniaInterstitialAdapter extends SkeletalRecycledRectangleAdapter
    implements InterstitialAdapter {

  /**
   * Null until setupInterstitial runs, and replaced by each setup. The lifecycle hooks skip it
   * while null.
   */
  private a_2 fullscreenAd;

  @Override
  public void onCreate() {
    // no operation
  }

  @Override
  public void onStart() {
    if (this.fullscreenAd != null) {
      this.fullscreenAd.d();
    }
  }

  @Override
  public void onResume() {
    if (this.fullscreenAd != null) {
      this.fullscreenAd.e();
    }
  }

  @Override
  public void onPause() {
    // no operation
  }

  @Override
  public void onStop() {
    // When ad.b is null, only the second log call runs.
    if (this.fullscreenAd != null) {
      a_2 ad = this.fullscreenAd;
      ad.c.b(3, a_2.a, "onStop()");
      if (ad.b != null) {
        ad.b.g();
        return;
      }
      ad.c.a(a_2.a, "onStop() mMediator instance does not exist.");
    }
  }

  @Override
  public void onDestroy() {
    if (this.fullscreenAd != null) {
      this.fullscreenAd.f();
    }
  }

  /**
   * Both branches build the ad with the same fixed app ID and start loading it. They differ only
   * in the load callback class attached.
   */
  @Override
  public void setupInterstitial(
      Activity activity,
      String spotId,
      boolean isExit,
      final AdCallback callback) {
    Logger2.debug("AdPrivoniaInterstitialAdapter#onSetupInterstitial");

    if (isExit) {
      Logger2.info("+ setupFinish(Activity, " + spotId + ")");

      final String fixSpotId =
          TextUtils.isEmpty(spotId)
              ? activity.getString(AdResourceIds.StringRes.ad_adgeneration_exit_interstitial_ad_id)
              : spotId;

      this.fullscreenAd = new a_2("YOUR_PRIVONIA_INTERSTITIAL_APP_ID", activity);
      this.fullscreenAd.a(new PrivoniaFullscreenLoadCallbackB(this));
      this.fullscreenAd.a();
    } else {
      Logger2.info("+ setupFinish(Activity, " + spotId + ")");

      // AdGeneration広告読み込み部分
      final ADG adg = new ADG(activity);
      final LayoutInflater inflater =
          (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final ViewGroup contentView =
          (ViewGroup) inflater.inflate(AdResourceIds.LayoutRes.ad_container, null);

      final String fixSpotId =
          TextUtils.isEmpty(spotId)
              ? activity.getString(AdResourceIds.StringRes.ad_adgeneration_exit_interstitial_ad_id)
              : spotId;

      this.fullscreenAd = new a_2("YOUR_PRIVONIA_INTERSTITIAL_APP_ID", activity);
      this.fullscreenAd.a(new PrivoniaFullscreenLoadCallbackA(this));
      this.fullscreenAd.a();
    }
  }

  /**
   * Exit and normal requests behave the same: b() runs only when c() returns true.
   * setupInterstitial must have run first, or fullscreenAd is null and this throws
   * NullPointerException.
   */
  @Override
  public void showInterstitial(Activity activity, boolean isExit) {
    Logger2.debug("AdPrivoniaInterstitialAdapter#showInterstitial");

    // 読み込み済みの広告があれば表示する
    if (isExit) {
      if (this.fullscreenAd.c()) {
        this.fullscreenAd.b();
      }
    } else {
      if (this.fullscreenAd.c()) {
        this.fullscreenAd.b();
      }
    }
  }
}
