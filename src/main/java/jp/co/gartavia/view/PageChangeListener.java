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
	void onPageSelected(int page);

	/**
	 * ページの状態が変更になった時のイベント
	 * @param state 状態のインデックス
	 */
	void onScrollStateChanged(int state);
}
