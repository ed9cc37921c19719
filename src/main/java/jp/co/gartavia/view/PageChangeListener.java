package jp.co.gartavia.view;

/**
 * ページ切替イベント用のリスナ
 * 
 */
public interface PageChangeListener {
	/**
	 * ページが選択された時のイベント
	 * @param page 選択されたページのインデックス
	 */
	default void onPageSelected(int page) {
	}

	/**
	 * ページの状態が変更になった時のイベント
	 * @param state 状態のインデックス
	 */
	default void onScrollStateChanged(int state) {
	}

	/**
	 * 項目がタップされた時のイベント
	 * @param position 項目の位置
	 */
	void onClick(int position);

	/**
	 * 項目が長押しされた時のイベント
	 * @param position 項目の位置
	 */
	void onLongClick(int position);
}
