/*
 * Finds the adapter position of the first laid-out child whose decorated bounds overlap the padded
 * visible area, along whichever axis the layout manager scrolls. The layout manager is captured
 * once at construction, so it must already be set on the view.
 */
package jp.co.gartavia.comic.helper;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 現在表示している開始ページのポジションを
 * 取得するクラス
 */
public final class FirstVisibleItemFinder {

	/** リサイクラ */
	final RecyclerView recyclerView;

	/** ポジション計算用レイアウトマネージャ */
	public final RecyclerView.LayoutManager layoutManager;

	/**
	 * コンストラクタ
	 * @param recyclerView レイアウトビュー
	 */
	public FirstVisibleItemFinder(final RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		this.layoutManager = recyclerView.getLayoutManager();
	}


	/**
	 * 見えている先頭アイテムの
	 * ポジション取得
	 * @return ポジション
	 */
	public int findFirstVisibleItemPosition() {
		// 走査するビュー数
		int itemCount   = layoutManager.getChildCount();
		// ヘルパー取得
		final OrientationHelper helper;
		// タテ軸かヨコ軸かで変える
		if(layoutManager.canScrollVertically()) {
			helper = OrientationHelper.createVerticalHelper(layoutManager);
		} else {
			helper = OrientationHelper.createHorizontalHelper(layoutManager);
		}
		
		// 親コンテナのサイズ
		int viewSpaceStart = helper.getStartAfterPadding();
		int viewSpaceEnd  = helper.getEndAfterPadding();
		
		// ascending or descending抑える
		int increment = itemCount > 0 ? 1 : -1;
		View found = null;
		View view;

		// イテレーション
		for (int i = 0; i != itemCount; i = i + increment) {
			// アイテム取得
			view = layoutManager.getChildAt(i);
			int start = helper.getDecoratedStart(view);
			int end = helper.getDecoratedEnd(view);
			// Any overlap counts as visible. With space 0 to 1000, a child spanning -200 to 50 is
			// chosen even though it is mostly off-screen.
			if (start < viewSpaceEnd && end > viewSpaceStart) {
				found = view;
				break;
			}
		}
		// 戻す
		if (found != null) {
			return recyclerView.getChildAdapterPosition(found);
		} else {
			// Returns -1 when no child overlaps, which includes the case of no children at all.
			return -1;
		}
	}
}
