/*
 * A BaseDialog that lists the strings of an array resource. The array's resource ID, the dialog
 * title and a preference-key resource ID all come from the fragment arguments. Tapping a row saves
 * that row's text under the preference key, notifies the target fragment with RESULT_OK and an
 * empty intent, and then closes the dialog.
 */
package jp.co.gartavia.comic.fragments.amazongiftcode;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

/**
 * ソート順を選択するダイアログです。
 * 
 *
 */
public final class SortTypeDialog extends BaseDialog
    implements AdapterView.OnItemClickListener {
  
  ///////////////////////////////////////////////////////////////////////////
  // Constants
  ///////////////////////////////////////////////////////////////////////////

  private static final String EXTRA_LIST_RES_ID = "extra_list_res_id";

  /**
   * Argument key for the title text returned by getTitle.
   */
  private static final String EXTRA_DIALOG_TITLE = "extra_dialog_title";

  /**
   * Argument key for the resource ID that Preferences uses as the storage key.
   */
  private static final String EXTRA_SAVE_PREF_ID = "extra_save_pref_id";

  ///////////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////////

  /** ListView */
  ListView listView;

  /** Adapter */
  ArrayAdapter<String> adapter;

  
  @Override
  final View createContentView(LayoutInflater inflater) {
    
    // レイアウト参照取得
    final View contentView = inflater.inflate(R.layout.dialog_content_choose_sort_type, null);
    this.listView = (ListView) contentView.findViewById(android.R.id.list);
    
    // リストアイテム生成
    final int listResId  = this.getArguments().getInt(EXTRA_LIST_RES_ID);
    // The argument must name a string-array resource; a missing ID reads as 0, and getStringArray
    // throws Resources.NotFoundException for it.
    final String[] items = this.getResources().getStringArray(listResId);
    
    // アダプタ設定
    this.adapter = new ArrayAdapter<String>(
        this.getActivity(), R.layout.row_choose_sort_type_dialog, items);
    this.listView.setAdapter(adapter);
    this.listView.setOnItemClickListener(this);
    
    return contentView;
  }

  @Override
  final String getTitle() {
    return this.getArguments().getString(EXTRA_DIALOG_TITLE);
  }

  /**
   * 項目押下時にはソート設定を保存します。
   * 保存後、ダイアログは閉じられます。
   */
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    // ソート順保存キー
    final int savePrefId = this.getArguments().getInt(EXTRA_SAVE_PREF_ID);
    
    // The row's text is stored, not its position, so the saved value matches the array entry that
    // was displayed.
    new Preferences(this.getActivity())
        .putString(savePrefId, this.adapter.getItem(position));
    
    // ターゲットフラグメントが存在すれば Intent を渡す
    if (this.getTargetFragment() != null) {

        Logger2.d("target fragment is not null!");
        Intent intent = new Intent();
        // The intent carries no data, so the target must read the saved preference to learn the
        // choice.
        this.getTargetFragment().onActivityResult(
            this.getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
    
    // The dialog closes only after the preference is saved and the target has been notified.
    this.dismiss();
  }

}
