/*
 * Loads and shows full-screen ads from the Privonia mediation SDK for both exit and non-exit use.
 * setupInterstitial replaces the fullscreenAd field with a new FullscreenAd, attaches a logging
 * listener and starts the load. The exit branch uses PrivoniaFullscreenLoadCallbackB, and the
 * other branch uses A. showInterstitial shows the ad only when one is available. The lifecycle
 * hooks forward start, resume, stop and destroy to the current ad, so they act only after setup
 * has run.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.socdm.d.adgeneration.ADG;

import jp.co.privonia.gnadsdk.mediation.FullscreenAd;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

/** Geniee広告用のアダプタクラス */
public final class PrivoniaInterstitialAdapter extends SkeletalRecycledRectangleAdapter
    implements InterstitialAdapter {

  /**
   * Null until setupInterstitial runs, and showInterstitial needs it set.
   */
  private FullscreenAd fullscreenAd;

  @Override
  public void onCreate2() {
    // no operation
  }

  @Override
  public void onStart3() {
    if (this.fullscreenAd != null) {
      this.fullscreenAd.onStart();
    }
  }

  @Override
  public void onResume4() {
    if (this.fullscreenAd != null) {
      this.fullscreenAd.onResume();
    }
  }

  @Override
  public void onPause3() {
    // no operation
  }

  @Override
  public void onStop2() {
    // When ad.mediator is null, only the second log call runs.
    if (this.fullscreenAd != null) {
      FullscreenAd ad = this.fullscreenAd;
      ad.logger.logAtDebug(3, FullscreenAd.TAG, "onStop()");
      if (ad.mediator != null) {
        // Stop only pauses the mediator; tearing the ad down is left to onDestroy3.
        ad.mediator.pause();
        return;
      }
      ad.logger.logError(FullscreenAd.TAG, "onStop() mMediator instance does not exist.");
    }
  }

  @Override
  public void onDestroy3() {
    if (this.fullscreenAd != null) {
      this.fullscreenAd.onDestroy();
    }
  }

  @Override
  public void setupInterstitial(
      Activity activity,
      String spotId,
      boolean isExit,
      final AdCallback callback) {
    Logger2.d("AdPrivoniaInterstitialAdapter#onSetupInterstitial");

    if (isExit) {
      Logger2.i("+ setupFinish(Activity, " + spotId + ")");

      final String fixSpotId =
          TextUtils.isEmpty(spotId)
              ? activity.getString(R.string.ad_adgeneration_exit_interstitial_ad_id)
              : spotId;

      // The ad loads at setup time so that showInterstitial can display it later without waiting
      // for a request.
      this.fullscreenAd = new FullscreenAd("YOUR_PRIVONIA_INTERSTITIAL_APP_ID", activity);
      this.fullscreenAd.setListener(new PrivoniaFullscreenLoadCallbackB(this));
      this.fullscreenAd.loadAd();
    } else {
      Logger2.i("+ setupFinish(Activity, " + spotId + ")");

      // AdGeneration広告読み込み部分
      final ADG adg = new ADG(activity);
      final LayoutInflater inflater =
          (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final ViewGroup contentView =
          (ViewGroup) inflater.inflate(R.layout.ad_container, null);

      final String fixSpotId =
          TextUtils.isEmpty(spotId)
              ? activity.getString(R.string.ad_adgeneration_exit_interstitial_ad_id)
              : spotId;

      this.fullscreenAd = new FullscreenAd("YOUR_PRIVONIA_INTERSTITIAL_APP_ID", activity);
      this.fullscreenAd.setListener(new PrivoniaFullscreenLoadCallbackA(this));
      this.fullscreenAd.loadAd();
    }
  }

  @Override
  public void showInterstitial(Activity activity, boolean isExit) {
    Logger2.d("AdPrivoniaInterstitialAdapter#showInterstitial");

    // 読み込み済みの広告があれば表示する
    if (isExit) {
      // hasAvailableAd keeps showAd from running before a load finishes; if no ad is ready, the
      // call does nothing and nothing retries.
      if (this.fullscreenAd.hasAvailableAd()) {
        this.fullscreenAd.showAd();
      }
    } else {
      if (this.fullscreenAd.hasAvailableAd()) {
        this.fullscreenAd.showAd();
      }
    }
  }
}
