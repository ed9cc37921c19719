package jp.co.gartavia.comic.fragments.amazongiftcode;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.raltato.comic.util.Logger2;

public final class ComicDescriptionDialog extends DialogFragment {
  
  ///////////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////////
  public ComicInfo comicInfo;
  /** 
   * Dialog
   */
  private Dialog dialog;
  
  private TextView titleLabel;
  private TextView catchcopyLabel;
  private TextView descriptionLabel;
  private ImageView closeButton;
  
  @Override
  public void onStart() {
      // Window settings are applied after super.onStart on each start, using the dialog stored in
      // onCreateDialog, which always runs first.
      super.onStart();

      // ウィンドウフラグの設定
      dialog.getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN, 
          WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
      // 画面外タッチでダイアログを閉じないようにする
      dialog.setCanceledOnTouchOutside(false);
      // ダイアログのサイズ
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // 背景透過
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The no-title feature is requested here, before the dialog gets its content view.
      Dialog dialog = super.onCreateDialog(savedInstanceState);
      // ダイアログ
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Kept for onStart, which needs the same Dialog instance to adjust its window.
      this.dialog = dialog;
      return dialog;        
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
      // Re-created by the system (rotation, restore) through the empty constructor, the caller's
      // comicInfo is gone, so the dialog closes.
      if (comicInfo == null) {
          dismissAllowingStateLoss();
          return null;
      }

      View view = inflater.inflate(R.layout.fragment_comic_description_dialog, null);
    // ID取得
    titleLabel = (TextView)view.findViewById(R.id.title_label);
    catchcopyLabel = (TextView)view.findViewById(R.id.catchcopy_label);
    descriptionLabel = (TextView)view.findViewById(R.id.description_label);
    closeButton = (ImageView)view.findViewById(R.id.btn_close);
    
    
    
    Logger2.d(" setUpInfo mComicMasterId" + comicInfo.mComicMasterId 
    		+ " mComicName:" + comicInfo.mComicName
    		+ " mDescription:" + comicInfo.mDescription);
    
    titleLabel.setText(comicInfo.mComicName);
    
    // The catch-copy label shows the comic's mCopyright field.
    catchcopyLabel.setText(comicInfo.mCopyright);
    
    descriptionLabel.setText(comicInfo.mDescription);
    
    // 閉じるイベント
    closeButton.setOnClickListener(new ComicDescriptionCloseListener(this));
    return view;
  }
}
