/*
 * Handles the cancel button of the exit dialog from AdGenerationInterstitialAdapter by dismissing
 * the dialog and leaving the activity running.
 */
package jp.co.raltato.comic.ad.adapter;

import android.content.DialogInterface;

/** 終了ダイアログの「キャンセル」ボタンがクリックされた時に行う処理 */
final class ExitDialogNegativeListener implements DialogInterface.OnClickListener {
  final AdGenerationInterstitialAdapter outer;

  ExitDialogNegativeListener(final AdGenerationInterstitialAdapter outer) {
    this.outer = outer;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
