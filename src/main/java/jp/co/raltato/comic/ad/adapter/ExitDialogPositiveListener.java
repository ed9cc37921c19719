/*
 * Handles the exit button of the dialog from AdGenerationInterstitialAdapter: it dismisses the
 * dialog and then finishes the activity given at construction.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.content.DialogInterface;

/** 終了ダイアログの「終了」ボタンがクリックされた時に行う処理 */
final class ExitDialogPositiveListener implements DialogInterface.OnClickListener {
  final AdGenerationInterstitialAdapter outer;
  final Activity activity;

  ExitDialogPositiveListener(final AdGenerationInterstitialAdapter outer, final Activity activity) {
    this.outer = outer;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Dismissing first means the dialog window is not still attached when its activity finishes.
    dialog.dismiss();

    // 起動元のアクティビティを終了させる
    activity.finish();
  }
}
