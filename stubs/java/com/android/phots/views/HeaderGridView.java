// Stand-in for outside code: the platform gallery's HeaderGridView widget (a GridView with header rows),
// here under the package name the app imports. No registry serves it.
package com.android.phots.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/** A GridView that shows its header views as full-width rows above the items. */
public class HeaderGridView extends GridView {

    private final List<View> headers = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Adds a header row; call before setAdapter. */
    public void addHeaderView(View view) {
        headers.add(view);
        ListAdapter adapter = getAdapter();
        if (adapter != null) {
            setAdapter(adapter instanceof HeaderAdapter ? ((HeaderAdapter) adapter).items : adapter);
        }
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null || headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    /** Holds one header; measured as wide as the grid so it spans every column. */
    private final class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : widthMeasureSpec,
                    heightMeasureSpec);
        }
    }

    /** Each header takes a whole row of cells: the header in the first, empty cells after it. */
    private final class HeaderAdapter extends android.widget.BaseAdapter implements WrapperListAdapter {
        final ListAdapter items;

        HeaderAdapter(ListAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            return headers.size() * columns();
        }

        @Override public ListAdapter getWrappedAdapter() {
            return items;
        }

        @Override public int getCount() {
            return headerCells() + items.getCount();
        }

        @Override public Object getItem(int position) {
            return position < headerCells() ? null : items.getItem(position - headerCells());
        }

        @Override public long getItemId(int position) {
            return position < headerCells() ? -1 : items.getItemId(position - headerCells());
        }

        @Override public boolean hasStableIds() {
            return items.hasStableIds();
        }

        /**
         * Header cells are never enabled here, so taps on them are ignored. The gallery widget
         * enables a header's first cell by default.
         */
        @Override public boolean isEnabled(int position) {
            return position >= headerCells() && items.isEnabled(position - headerCells());
        }

        @Override public boolean areAllItemsEnabled() {
            return false;
        }

        @Override public int getViewTypeCount() {
            return items.getViewTypeCount() + 2;
        }

        @Override public int getItemViewType(int position) {
            if (position < headerCells()) {
                return IGNORE_ITEM_VIEW_TYPE;
            }
            return items.getItemViewType(position - headerCells());
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return items.getView(position - headerCells(), convertView, parent);
            }
            FrameLayout cell;
            if (position % columns() == 0) {
                View header = headers.get(position / columns());
                cell = new FullWidthLayout(parent.getContext());
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                cell.addView(header);
            } else {
                cell = new FrameLayout(parent.getContext());
                View first = headers.get(position / columns());
                cell.setMinimumHeight(first.getMeasuredHeight());
                cell.setVisibility(View.INVISIBLE);
            }
            return cell;
        }
    }
}
