/*
 * Shows one numbered button per page of a volume in a RecyclerView and highlights the current
 * page. The row count is pageTotal, fixed when the adapter is built. currentPage is public, but a
 * new value only shows on rows bound after the change. Rows are zero-based positions shown with
 * one-based labels.
 */
package jp.co.gartavia.comic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

public final class VolumePageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;

    private int pageTotal;
    private int layoutRes;
    public int currentPage;

    public VolumePageListAdapter(Context context, int pageTotal, int currentPage) {
        Logger2.d("VolumePageListAdapter VolumePageListAdapter");
        this.context = context;
        this.layoutRes = R.layout.page_button_item;
        this.pageTotal = pageTotal;
        this.currentPage = currentPage;
    }

    /**
     * Looks up the background view and the number label once per inflated row so binding does not
     * search the view tree again.
     */
    public static final class PageButtonHolder extends RecyclerView.ViewHolder {

        public View pageNumView;
        public TextView pageNumText;

        public PageButtonHolder(View itemView) {
            super(itemView);
            Logger2.d("VolumePageListAdapter VolumePageListHolder");
            this.pageNumView = itemView.findViewById(R.id.page_num_view);
            this.pageNumText = (TextView) itemView.findViewById(R.id.page_num);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        Logger2.d("VolumePageListAdapter getItemViewType");

        // Every row reports the same constant type, so all holders come from onCreateViewHolder as
        // PageButtonHolder, which the cast in onBindViewHolder depends on.
        return 5;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger2.d("VolumePageListAdapter onCreateViewHolder");

        View v = LayoutInflater.from(parent.getContext())
                .inflate(this.layoutRes, parent, false);
        PageButtonHolder holder = new PageButtonHolder(v);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger2.d("VolumePageListAdapter onBindViewHolder");

        PageButtonHolder menuHolder = (PageButtonHolder) holder;
        // ページ番号の設定
        menuHolder.pageNumText.setText(String.valueOf(position+1));
        // Both branches set background and text colour because a recycled holder keeps whatever
        // state its last binding gave it.
        if (position == currentPage) {
            // 現在の選択されているページ番号
            menuHolder.pageNumView.setBackground(context.getResources().getDrawable(R.drawable.btn_page_num_normal));
            // -1 is the ARGB value of opaque white, the same as Color.WHITE.
            menuHolder.pageNumText.setTextColor(-1);
        } else {
            menuHolder.pageNumView.setBackground(context.getResources().getDrawable(R.drawable.btn_page_num_disble));
            // -16777216 is the ARGB value of opaque black, the same as Color.BLACK.
            menuHolder.pageNumText.setTextColor(-16777216);
        }


    }


    /**
     * The count never changes after construction; a different page total needs a new adapter.
     */
    @Override
    public final int getItemCount() {
        Logger2.d("VolumePageListAdapter getItemCount mPageTotal:" + pageTotal);
        return pageTotal;
    }

}
