/*
 * Shows the rows of an android.widget.Adapter in a RecyclerView, reusing ComicListAdapter's
 * holders and binding. Every inherited method that reads the superclass's items list is overridden
 * to read the wrapped Adapter instead, so that list can stay null. Header and footer keep the
 * superclass handling, and row positions shift down by one when a header is set. ListableItem rows
 * bind through bindItem, and any other object gets a bare container of view type 99.
 */
package jp.co.gartavia.comic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.dto.ListableItem;
import jp.co.raltato.comic.util.Logger2;

public final class ComicAdapterWrapper extends ComicListAdapter {

    /**
     * Source of every row: the row count and the row objects come from its getCount and getItem.
     */
    private Adapter adapter;

    /**
     * -1 means each ListableItem supplies its own view type; any other value replaces that type
     * for every ListableItem row.
     */
    private int fixedViewType = -1;

    public ComicAdapterWrapper(Context context, Adapter adapter) {
        super(context, (List<ListableItem>) null);
        this.adapter = adapter;
    }

    /**
     * Forces view type 9, so the superclass inflates layoutId as a ComicViewHolder for every
     * ListableItem row.
     */
    public ComicAdapterWrapper(Context context, Adapter adapter, int layoutId) {
        super(context, layoutId);
        this.adapter = adapter;
        this.fixedViewType = 9;
    }

    @Override
    public final int getItemViewType(int position) {
        Object item;

        // Type 5 makes the superclass create a full-span container for the header or footer.
        if (isFooterPosition(position) || isHeaderPosition(position)) {
            return 5;
        }

        // Example: with a header, RecyclerView position 3 reads adapter item 2.
        position = headerView != null ? position - 1 : position;
        item = adapter.getItem(position);
        if (item instanceof ListableItem) {
            return fixedViewType != -1
                    ? fixedViewType
                    : ((ListableItem) item).getType();
        }
        // ListableItem 以外はそのままコンテナに表示
        return 99;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only getItemViewType here produces type 99, and the superclass has no case for it, so it
        // would throw there.
        if (viewType == 99) {
            View rawView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.comic_grid_container, parent, false);
            return new ContainerHolder(rawView);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            attachToContainer((ContainerHolder) holder, headerView);
            return;
        }
        if (isFooterPosition(position)) {
            attachToContainer((ContainerHolder) holder, footerView);
            return;
        }

        position = headerView != null ? position - 1 : position;

        Object object = adapter.getItem(position);
        // bindItem dispatches on the item's own getType, not on the view type chosen above. Rows
        // that are not ListableItem are not bound, so their type-99 container stays as inflated.
        if (object instanceof ListableItem)
            super.bindItem(holder, (ListableItem) object);
    }

    @Override
    public final int getItemCount() {
        // Adds one row each for header and footer. isFooterPosition reads this count too, so the
        // footer is the row after the adapter's last item.
        return addHeaderFooterCount(adapter.getCount());
    }

    @Override
    public final Object getItemAt(int position) {
        // Header and footer rows have no adapter item and return null.
        if (footerView != null && position == getItemCount() - 1)
            return null;

        if (headerView != null && position == 0)
            return null;
        else
            position = headerView != null ? position - 1 : position;

        Logger2.d("+ getItem position:" + position + " mAdapter.size():" + adapter.getCount());
        return adapter.getItem(position);
    }

    /**
     * ArrayAdapter over ListableItems whose getCount and getItem read the public items field
     * rather than ArrayAdapter's own storage.
     */
    public static final class ListableItemArrayAdapter extends ArrayAdapter {

        public List<ListableItem> items;

        public ListableItemArrayAdapter(Context context, List<ListableItem> items) {
            super(context, 0, items);
            this.items =  items;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }
}
