package jp.co.gartavia.comic.listener;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.gartavia.comic.helper.FirstVisibleItemFinder;
import jp.co.raltato.comic.util.Logger2;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

	private int previousTotal = 0; // The total number of items in the dataset after the last load
	private boolean loading = true; // True if we are still waiting for the last set of data to load.
	int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
	int firstVisibleItem, visibleItemCount, totalItemCount;
	private int currentPage = 1; // ページ数

	FirstVisibleItemFinder positionFinder;

	@Override
	public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		// 一番上の行の表示位置を取る
		int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0
				: recyclerView.getChildAt(0).getTop();
		// At the top, or with no children, paging restarts at page 1. With previousTotal at 0, the
		// next non-empty count clears loading again.
		if (topRowVerticalPosition >= 0) {
			Logger2.d("topRowVerticalPosition:" + topRowVerticalPosition);
			Logger2.d("recyclerView.getChildAt(0).getTop():" + topRowVerticalPosition);
			previousTotal = 0;
			currentPage = 1;
		}

		// This check comes after the reset above, so a null view still resets the page state
		// before it throws.
		if (recyclerView == null) {
			throw new NullPointerException("Recycler View is null");
		}

		positionFinder = new FirstVisibleItemFinder(recyclerView);
		this.visibleItemCount = recyclerView.getChildCount();
		// アダプタのアイテム総数
		int itemCount;
		if (positionFinder.layoutManager != null) {
			// the layout manager's RecyclerView is the one passed in here
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				itemCount = adapter.getItemCount();
			} else {
				itemCount = 0;
			}
		} else {
			itemCount = 0;
		}
		this.totalItemCount = itemCount;
		this.firstVisibleItem = positionFinder.findFirstVisibleItemPosition();

		// While loading, wait until the item count grows past the count from the last load. Only
		// then may another load start.
		if (loading) {
			Logger2.d("totalItemCount:" + totalItemCount + " previousTotal:" + previousTotal);
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
			}
		}
		// Example: 30 items, 8 children, threshold 5. 30 - 8 = 22 <= first + 5, so a load starts
		// once the first visible position reaches 17.
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			currentPage++;
			Logger2.d("onLoadMore:" + currentPage);
			onLoadMore();
			// Set after onLoadMore so that later scrolls do not call it again until the count
			// rises.
			loading = true;
		}
	}

	/**
	 * 次のページロード時
	 */
	public abstract void onLoadMore();
}
