/*
 * Binds ListableItems into a staggered-grid RecyclerView of comic thumbnails, ad slots and
 * embedded views, with an optional header row and footer row. getItemViewType takes each item's
 * getType, onCreateViewHolder maps that type to a layout and holder, and bindItem fills the holder
 * by casting the item to the class its type implies. Header and footer take the first and last
 * positions and are shown through ContainerHolder, so every item index shifts by one when a header
 * is set. The constructors choose the item list, the layout for comic cells, and which of the wait
 * icon, title and ranking are hidden.
 */
package jp.co.gartavia.comic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.billing.dao.DaoUtil;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.ListAd;
import jp.co.gartavia.comic.model.dto.ListableBannerAd;
import jp.co.gartavia.comic.model.dto.ListableItem;
import jp.co.gartavia.comic.model.dto.ListableView;
import jp.co.gartavia.comic.model.dto.VolumeInfo;
import jp.co.raltato.comic.util.Logger2;

/**
 * @brief サムネイル一覧のアダプタ
 */

public class ComicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by getItemCount, getItemViewType, onBindViewHolder and getItemAt, so it must be
     * non-null unless a subclass overrides those methods.
     */
    public List<ListableItem> items;
    protected View headerView;
    protected View footerView;
    Context context;
    /**
     * Layout inflated for view types 3, 7 and 9.
     */
    private int itemLayoutId;
    private boolean hideWaitIcon = false;
    private boolean hideTitle = false;
    private boolean hideRanking = false;
    /**
     * When true, getItemCount reports Integer.MAX_VALUE and getItemViewType and onBindViewHolder
     * wrap positions modulo items.size(), so the list repeats; header and footer are then left out
     * of the count.
     */
    private boolean loopEnabled = false;

    /**
     * Default grid cell, with wait icon and title shown and ranking hidden.
     */
    public ComicListAdapter(Context context, List<ListableItem> items) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = R.layout.comic_grid_item;
        this.hideWaitIcon = false;
        this.hideTitle = false;
        this.hideRanking = true;
        this.loopEnabled = false;
    }

    /**
     * Hides the wait icon and the title. The byte argument is never read and only selects this
     * overload.
     */
    public ComicListAdapter(Context context, List<ListableItem> items, int itemLayoutId, byte dummy) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.hideWaitIcon = true;
        this.hideTitle = true;
        this.hideRanking = true;
        this.loopEnabled = false;
    }

    public ComicListAdapter(Context context, List<ListableItem> items, int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.hideWaitIcon = false;
        this.hideTitle = false;
        this.hideRanking = true;
        this.loopEnabled = false;
    }

    /**
     * Leaves items null, so count, type and bind must be overridden before use, as
     * ComicAdapterWrapper does.
     */
    public ComicListAdapter(Context context, int itemLayoutId) {
        this.context = context;
        this.items = null;
        this.itemLayoutId = itemLayoutId;
        this.hideWaitIcon = false;
        this.hideTitle = false;
        this.hideRanking = true;
        this.loopEnabled = false;
    }

    /**
     * Adding or removing a header shifts every item position by one.
     */
    public final void setHeaderView(View view) {
        this.headerView = view;
    }

    public final void setFooterView(View view) {
        this.footerView = view;
    }

    @Override
    public int getItemViewType(int position) {
        // ヘッダー/フッターはコンテナ表示
        if (isFooterPosition(position) || isHeaderPosition(position)) {
            return 5;
        }
        position = headerView != null ? position - 1 : position;
        // The modulo only changes the index when looping: position 12 with a header and 5 items
        // reads item 11 % 5 = 1.
        return items.get(position % items.size()).getType();
    }

    protected final boolean isHeaderPosition(int position) {
        return headerView != null && position == 0;
    }

    protected final boolean isFooterPosition(int position) {
        // Depends on getItemCount, so a subclass that overrides the count moves the footer with
        // it.
        return footerView != null && position == getItemCount() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger2.d("ComicListAdapter onCreateViewHolder");
        // View types are the ListableItem type codes that bindItem also switches on, so a new type
        // needs a case in both.
        switch (viewType) {
            case 3:
            case 7:
            case 9:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(itemLayoutId, parent, false);
                return new ComicViewHolder(itemView);
            case 4:
            case 5:
                View containerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comic_grid_container, parent, false);
                // The cast holds only when the RecyclerView uses a StaggeredGridLayoutManager,
                // because inflating against the parent takes the layout params from it. Full span
                // stretches the header, footer or banner across all columns.
                StaggeredGridLayoutManager.LayoutParams containerLayoutParams = (StaggeredGridLayoutManager.LayoutParams) containerView.getLayoutParams();
                containerLayoutParams.setFullSpan(true);
                return new ContainerHolder(containerView);
            // Type 6 is a container that keeps to a single column.
            case 6:
                return new ContainerHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comic_grid_container, parent, false));
            // Rectangle ads get their own layout and a full-span AdViewHolder.
            case 10:
                View adView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comic_grid_rectangle, parent, false);
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) adView.getLayoutParams();
                layoutParams.setFullSpan(true);
                return new AdViewHolder(adView);
            // 他
            default:
                // Unknown codes fail when the holder is created instead of binding an unsuitable
                // holder later.
                throw new RuntimeException("unexpected type");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger2.d("ComicListAdapter onBindViewHolder");
        int itemPosition;
        ListableItem item;

        // Header and footer positions got type 5, so their holders are ContainerHolder and these
        // casts hold.
        if (isHeaderPosition(position)) {
            attachToContainer((ContainerHolder) holder, headerView);
            return;
        }

        if (isFooterPosition(position)) {
            attachToContainer((ContainerHolder) holder, footerView);
            return;
        }

        itemPosition = headerView != null ? position - 1 : position;
        item = items.get(itemPosition % items.size());
        bindItem(holder, item);
        // Only item rows are made long-clickable, because header and footer return before this
        // line.
        holder.itemView.setLongClickable(true);
    }

    /**
     * Each case casts the item and the holder to the classes its type code implies, so an item
     * whose type does not match its class or holder throws ClassCastException.
     */
    public final void bindItem(RecyclerView.ViewHolder holder, ListableItem item) {
        switch (item.getType()) {
            case 3: {
                ComicViewHolder comicViewHolder = (ComicViewHolder) holder;
                Comic comic = (Comic) item;

                // 待てば無料
                comicViewHolder.waitIcon.setVisibility(View.GONE);
                // The icon is reset to GONE just above because holders are recycled, so a wait
                // icon from a previous comic cannot stay visible.
                if (!hideWaitIcon && comic.mBusinessModel == ComicInfo.BusinessModel.WAIT_FREE.getId())
                    comicViewHolder.waitIcon.setVisibility(View.VISIBLE);

                // タイトル表示/非表示
                if (hideTitle)
                    comicViewHolder.title.setVisibility(View.INVISIBLE);
                else {
                    comicViewHolder.title.setText(comic.mComicName);
                    comicViewHolder.title.setVisibility(View.VISIBLE);
                }

                // ランキング
                comicViewHolder.ranking.setVisibility(View.GONE);
                // Ranking was reset to GONE above for recycled holders. Only ranks up to 3 get a
                // badge: rank 2 shows "2", rank 4 stays hidden.
                if (!hideRanking && comic.mRankingNum <= 3) {
                    comicViewHolder.ranking.setVisibility(View.VISIBLE);
                    comicViewHolder.ranking.setText(String.valueOf(comic.mRankingNum));
                }

                // サムネイル
                String url = comic.mThumbnailUrl;
                // An empty URL skips Picasso and shows thumb_null. Otherwise thumb_null is the
                // placeholder while loading and the image shown on a load error.
                if (!url.equals(""))
                    Picasso.with(comicViewHolder.thumbnail.getContext()).load(url).placeholder(R.drawable.thumb_null).error(R.drawable.thumb_null).into(comicViewHolder.thumbnail, null);
                else
                    comicViewHolder.thumbnail.setImageResource(R.drawable.thumb_null);

                break;
            }
            case 9: {
                ComicViewHolder comicViewHolder = (ComicViewHolder) holder;
                Comic comic = (Comic) item;
                comicViewHolder.title.setText(comic.mComicName);
                // Shows the rank whatever hideRanking says; rank 12 shows as 12位.
                comicViewHolder.ranking.setText(comic.mRankingNum + "位");

                comicViewHolder.copyright.setText(comic.mCopyright);

                // サムネイル
                String url = comic.mThumbnailUrl;
                if (!url.equals("")) {
                    Picasso.with(comicViewHolder.thumbnail.getContext()).load(url).placeholder(R.drawable.thumb_null) .error(R.drawable.thumb_null).into(comicViewHolder.thumbnail, null);
                } else {
                    comicViewHolder.thumbnail.setImageResource(R.drawable.thumb_null);
                }
                break;
            }
            case 10: {
                ListAd listAd = (ListAd) item;
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                // The ad view is moved, not copied. It is removed from any parent it has first,
                // because a View that has a parent cannot be added to another. A null mAdView
                // leaves the slot empty.
                adViewHolder.adContainer.removeAllViews();
                if (listAd.mAdView != null && listAd.mAdView.getParent() != null)
                    ((ViewGroup) listAd.mAdView.getParent()).removeView(listAd.mAdView);
                if (listAd.mAdView != null) {
                    Logger2.d("+ adViewHolder.mAdView.addView(item.mAdView);");
                    adViewHolder.adContainer.addView(listAd.mAdView);
                }
                break;
            }
            case 5:
            case 6: {
                ListableView view = (ListableView) item;
                // Types 5 and 6 embed the view the item carries, and attachToContainer moves it
                // out of any earlier parent.
                attachToContainer((ContainerHolder) holder, view.getView());
                break;
            }
            case 4: {
                ListableBannerAd ad = (ListableBannerAd) item;
                ContainerHolder containerholder = (ContainerHolder) holder;
                containerholder.container.removeAllViews();
                // Same detach-then-add order as the rectangle ad above, so one banner view can
                // move between recycled holders.
                if (ad.getAdView().getParent() != null)
                    ((ViewGroup) ad.getAdView().getParent()).removeView(ad.getAdView());
                containerholder.container.addView(ad.getAdView());
                break;
            }
            case 7: {
                ComicViewHolder comicViewHolder = (ComicViewHolder) holder;
                VolumeInfo info = (VolumeInfo) item;

                // Looks up the comic's name and thumbnail by mComicMasterId on each bind; the
                // VolumeInfo supplies only that id.
                ComicInfo comicInfo = ComicInfo.loadComicRealmByComicMasterId(context, info.mComicMasterId);
                // タイトル表示/非表示
                if (hideTitle)
                    comicViewHolder.title.setVisibility(View.INVISIBLE);
                else {
                    comicViewHolder.title.setText(comicInfo.mComicName);
                    comicViewHolder.title.setVisibility(View.VISIBLE);
                }

                // Volume cells never show a ranking badge.
                comicViewHolder.ranking.setVisibility(View.GONE);

                String url = comicInfo.mThumbnailUrl;
                // As with types 3 and 9, an empty URL shows the thumb_null placeholder directly.
                if (!url.equals(""))
                    Picasso.with(comicViewHolder.thumbnail.getContext()).load(url).placeholder(R.drawable.thumb_null).error(R.drawable.thumb_null).into(comicViewHolder.thumbnail, null);
                else
                    comicViewHolder.thumbnail.setImageResource(R.drawable.thumb_null);
                break;
            }
            default:
                throw new RuntimeException("unexpected type");
        }
    }

    @Override
    public int getItemCount() {
        // Example without looping: 10 items plus header and footer give 12, with the footer at
        // position 11.
        if (loopEnabled) {
            Logger2.d("+ getItemCount mLoopFlag mDataset.size():" + items.size());
            return Integer.MAX_VALUE;
        } else {
            int size = items.size();
            return addHeaderFooterCount(size);
        }
    }

    /**
     * Returns null for the header and footer rows, and otherwise the item at the position shifted
     * for the header.
     */
    public Object getItemAt(int position) {
        Object ret = null;
        if (footerView != null && position == getItemCount() - 1)
            return null;

        if (headerView != null && position == 0)
            return null;
        else
            position = headerView != null ? position - 1 : position;

        Logger2.d("+ getItemCount mLoopFlag mDataset.size():" + items.size());
        ret = items.get(position);

        return ret;
    }

    /**
     * Removing the view from its old parent first lets the same header, footer or embedded view
     * move between recycled holders. Clearing the container keeps exactly one child in it.
     */
    protected static void attachToContainer(ContainerHolder holder, View view) {
        if (view.getParent() != null)
            ((ViewGroup)view.getParent()).removeView(view);
        holder.container.removeAllViews();
        holder.container.addView(view);
    }

    /**
     * Used by getItemCount here and in ComicAdapterWrapper to add one row per set header or
     * footer.
     */
    protected final int addHeaderFooterCount(int count) {
        if (headerView != null) count++;
        if (footerView != null) count++;
        return count;
    }

    /**
     * Looks up all five child views once per holder. An id missing from the inflated layout leaves
     * that field null.
     */
    public static final class ComicViewHolder extends RecyclerView.ViewHolder {
        public ImageView waitIcon;
        public ImageView thumbnail;
        public TextView title;
        public TextView ranking;
        public TextView copyright;

        private DaoUtil billingHelper;

        public ComicViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView)itemView.findViewById(R.id.image_thumbnail);
            waitIcon = (ImageView)itemView.findViewById(R.id.image_wait);
            title = (TextView)itemView.findViewById(R.id.text_title);
            ranking = (TextView)itemView.findViewById(R.id.text_ranking);
            copyright = (TextView)itemView.findViewById(R.id.text_copyright);
            billingHelper = new DaoUtil(itemView.getContext());
        }
    }

    /**
     * Holds the ad_rectangle_area ViewGroup into which bindItem moves a ListAd's view.
     */
    public static final class AdViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (ViewGroup)itemView.findViewById(R.id.ad_rectangle_area);
        }
    }

    /**
     * The inflated root itself is the container, so that layout's root must be a ViewGroup.
     */
    public static final class ContainerHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public ContainerHolder(View itemView) {
            super(itemView);
            this.container = (ViewGroup)itemView;
        }
    }
}
