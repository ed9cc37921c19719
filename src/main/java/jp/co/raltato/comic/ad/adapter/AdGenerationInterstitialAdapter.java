/*
 * Sets up and shows AdGeneration interstitial ads for an activity in one of two modes, chosen by
 * the isExit flag. In exit mode, setupInterstitial puts a rectangle ADG view inside an inflated
 * container and wraps it in an AlertDialog. ExitDialogPositiveListener and
 * ExitDialogNegativeListener handle that dialog's buttons. In normal mode, setupInterstitial
 * creates and preloads an ADGInterstitial. The dialog or interstitial is kept in a field, so
 * setupInterstitial must run before showInterstitial with the same isExit value, or showing does
 * nothing; the lifecycle hooks do no work.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

/** AdGeneration広告用のアダプタクラス */
public final class AdGenerationInterstitialAdapter extends SkeletalRecycledRectangleAdapter
    implements InterstitialAdapter {

  /**
   * Interstitial created by the non-exit branch of setupInterstitial; it stays null until that
   * branch runs, and while it is null a non-exit show does nothing.
   */
  private ADGInterstitial mInterstitial;
  /**
   * Exit dialog built by the exit branch of setupInterstitial; each exit-mode setup call replaces
   * it with a new dialog.
   */
  private Dialog mExitDialog;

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
  public void setupInterstitial(
      Activity activity,
      String spotId,
      boolean isExit,
      final AdCallback callback) {
    Logger2.d("AdGenerationInterstitialAdapter#onSetupInterstitial");

    if (isExit) {
      // 終了ダイアログ表示
      Logger2.i("+ setupFinish(Activity, " + spotId + ")");

      // AdGeneration広告読み込み部分
      final ADG adg = new ADG(activity);
      final LayoutInflater inflater =
          (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final ViewGroup contentView =
          (ViewGroup) inflater.inflate(R.layout.ad_container, null);

      // A null or empty spotId falls back to the exit ad id string resource, since
      // TextUtils.isEmpty treats both cases the same.
      final String fixSpotId =
          TextUtils.isEmpty(spotId)
              ? activity.getString(R.string.ad_adgeneration_exit_interstitial_ad_id)
              : spotId;
      adg.setLocationId(fixSpotId);
      adg.setAdFrameSize(ADG.AdFrameSize.RECT);
      final ViewGroup adContainer =
          (ViewGroup) contentView.findViewById(R.id.container_ad);
      // The ADG view goes inside the inflated container, and that container becomes the dialog
      // body below, so the ad appears within the exit dialog.
      adContainer.addView(adg);

      final Activity fixActivity = activity;
      final AlertDialog.Builder dialog = new AlertDialog.Builder(fixActivity);

      dialog.setTitle(R.string.exit).setView(contentView);
      dialog.setPositiveButton(
          R.string.exit,
          new ExitDialogPositiveListener(this, fixActivity));
      dialog.setNegativeButton(
          R.string.cancel,
          new ExitDialogNegativeListener(this));
      mExitDialog = dialog.create();
      mExitDialog.setOwnerActivity(fixActivity);

      // 広告イベント受信時の処理をセットアップする
      adg.setAdListener(new AdGenerationListener(this, fixSpotId));
      // Loading starts here, at setup time, so the ad can already be filled in by the time the
      // dialog is shown.
      adg.start();
    } else {
      final ADGInterstitial interstitial = new ADGInterstitial(activity);
      this.mInterstitial = interstitial;

      final String fixSpotId =
          TextUtils.isEmpty(spotId)
              ? activity.getString(R.string.ad_adgeneration_default_interstitial_ad_id)
              : spotId;
      interstitial.setLocationId(fixSpotId);

      interstitial.setAdListener(new AdGenerationInterstitialListener(this, callback, fixSpotId));
      // The ad is requested during setup; showInterstitial only displays what this load produced
      // and never requests an ad itself.
      interstitial.preload();
      interstitial.setSpan(100, true);
      interstitial.setBackgroundType(101);
      interstitial.setCloseButtonType(101);
    }
  }

  @Override
  public void showInterstitial(Activity activity, boolean isExit) {
    Logger2.d("AdGenerationInterstitialAdapter#showInterstitial");

    // Calling show only when the dialog is not already visible means repeated exit requests leave
    // a single visible dialog.
    if (isExit) {
      if (this.mExitDialog != null) {
        if (!this.mExitDialog.isShowing()) {
          this.mExitDialog.show();
        }
      }
    } else {
      if (this.mInterstitial != null) {
        // The boolean from show is only logged; no AdCallback is told whether display worked.
        if (this.mInterstitial.show()) {
          Logger2.d("+ AdgInterstitial#show() is succcess!!");
        } else {
          Logger2.w("+ AdgInterstitial#show() is failed!!");
        }
      }
    }
  }
}
