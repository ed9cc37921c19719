/*
 * Wraps an existing view as a list item whose reported type depends on a grid flag chosen at
 * construction.
 */
package jp.co.gartavia.comic.model.dto;

import android.view.View;

public class ListableView implements ListableItem {
  private View mView;
  private boolean mIsGrid = false;

  public ListableView(View view) {
    mView = view;
  }

  public ListableView(View view, boolean isGrid) {
    mView = view;
    mIsGrid = isGrid;

  }

  @Override
  public int getType() {
    // The one-argument constructor leaves mIsGrid false, so those items report TYPE_VIEW; passing
    // true reports TYPE_GRID_VIEW.
    return mIsGrid ? TYPE_GRID_VIEW : TYPE_VIEW;
  }

  public View getView() {
    return mView;
  }
}
