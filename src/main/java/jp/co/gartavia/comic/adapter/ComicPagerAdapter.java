/*
 * Supplies the reader's page fragments to a ViewPager. The source is a list of page ids in which
 * -1 marks an ad or cover slot, followed by the PR pages and one last page. setPageList and
 * appendPages build pageIds, and getCount then reports pageIds plus prPages plus one. getItem
 * picks the fragment by checking, in order, the last page, a PR page, the cover, an ad slot and a
 * regular page. For reading directions other than 0 and 2 the pager positions run backwards, and
 * getRealPosition converts a position to a list index first.
 */
package jp.co.gartavia.comic.adapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.fragments.LastPageFragment;
import jp.co.gartavia.comic.fragments.PageRectangleFragment;
import jp.co.gartavia.comic.fragments.PageViewerFragment;
import jp.co.gartavia.comic.fragments.PageViewerFragment2;
import jp.co.gartavia.comic.model.dto.ComicPageList;
import jp.co.gartavia.comic.model.dto.PrInfo;
import jp.co.raltato.comic.util.Logger2;

public final class ComicPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Created once and reused whenever the last position is requested; its arguments are set only
     * when it is created.
     */
    private LastPageFragment lastPageFragment;

    /**
     * Null until setPageList. Once set, getItem reads each page's URLs from it, and computeCount
     * no longer returns 0 for an empty pageIds.
     */
    private ComicPageList pageList;
    public String coverUrl;
    public long volumeId;
    /**
     * Page ids in display order. A -1 entry is an ad slot, or the cover slot at index 0 when
     * coverUrl is set.
     */
    public List<Long> pageIds;
    public uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener pageListener;
    public PageViewerFragment.PageLoadListener loadListener;

    /**
     * Pages shown after all pageIds entries and before the last page.
     */
    public List<PrInfo> prPages;

    /**
     * 0 and 2 keep pager order; any other value reverses the positions.
     */
    public int readingDirection;
    private long categoryId;
    private FragmentManager fragmentManager;

    public ComicPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

        this.volumeId = -1L;
        this.categoryId = -1L;
        this.coverUrl = "";
        this.pageIds = new ArrayList<>();
        this.prPages = new ArrayList<>();
        this.pageList = null;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Example with count 20: the last page is position 19 going forward and position 0 when
     * reversed.
     */
    public final boolean isLastPosition(int position) {
        int lastPosition = computeCount() - 1;
        // directions 0 and 2 keep the page order, the others are reversed
        return (readingDirection == 0 ||
                readingDirection == 2) ?
                lastPosition <= position : position <= 0;
    }

    /**
     * Example: 10 ids and 2 PR pages give count 13. Real positions 10 and 11 are PR pages. Real
     * position 12 is also past pageIds, but getItem catches it first through isLastPosition.
     */
    public final boolean isPrPosition(int position) {
        return getRealPosition(position) >= pageIds.size();
    }

    /**
     * Example: with count 13 reversed, position 0 maps to index 12 and position 12 maps to 0.
     */
    private int getRealPosition(int position) {
        return (readingDirection == 0 ||
                readingDirection == 2) ?
                position :
                computeCount() - position - 1;
    }

    @Override
    public final Fragment getItem(int position) {
        Logger2.d("+ getItem(" + position + ")");

        Fragment fragment = null;

        // Checked first because the last index is also past pageIds and would otherwise count as a
        // PR page.
        if (this.isLastPosition(position)) {
            Logger2.d("isLastPage mVolumeId:" + this.volumeId);
            if (this.lastPageFragment == null) {
                this.lastPageFragment = new LastPageFragment();
                fragment = this.lastPageFragment;

                // Without a volume id the last page gets no arguments.
                if (this.volumeId != -1) {
                    Bundle bundle = new Bundle(1);
                    bundle.putLong("volume_id", this.volumeId);
                    bundle.putLong("category_id", this.categoryId);
                    fragment.setArguments(bundle);
                }
            } else {
                fragment = this.lastPageFragment;
            }
            return fragment;
        }

        if (this.isPrPosition(position)) {
            Logger2.d("isPrPage");
            int pos;
            PrInfo prInfo = new PrInfo();

            // With prPages null the fragment gets an empty PrInfo. The PR index is the real
            // position minus pageIds.size(), so real position 11 with 10 ids reads prPages[1].
            if (prPages != null) {
                pos = getRealPosition(position);
                prInfo = prPages.get(pos - pageIds.size());
            }

            Bundle bundle = new Bundle(2);
            PageViewerFragment2 viewerFragment2 = new PageViewerFragment2();
            fragment = viewerFragment2;

            bundle.putString("img_url", prInfo.mImgUrl);
            bundle.putString("page_url", prInfo.mUrl);
            viewerFragment2.setArguments(bundle);
            viewerFragment2.tapListener = pageListener;
            return fragment;
        }

        // Real position 0 holds the -1 cover slot, so this check must run before the -1 ad-slot
        // checks below.
        if (!this.coverUrl.equals("") && getRealPosition(position) <= 0) {
            Bundle bundle = new Bundle(2);
            PageViewerFragment2 viewerFragment2 = new PageViewerFragment2();
            fragment = viewerFragment2;

            bundle.putString("img_url", this.coverUrl);
            bundle.putString("page_url", "");
            viewerFragment2.setArguments(bundle);
            viewerFragment2.tapListener = pageListener;
            return fragment;
        }

        if (this.pageList == null) {
            Logger2.d("getRealPosition(position):" + getRealPosition(position)
                    + " mPageList.get(getRealPosition(position):" + String.valueOf(pageIds.get(getRealPosition(position))));

            // An ad slot becomes a rectangle fragment. It gets the volume id and the tap listener
            // only when the volume id is known.
            if (pageIds.get(getRealPosition(position)) == -1) {
                PrInfo prInfo = new PrInfo();
                PageRectangleFragment rectangleFragment = new PageRectangleFragment();
                fragment = rectangleFragment;
                if (this.volumeId != -1) {
                    Bundle bundle = new Bundle(1);
                    bundle.putLong("volume_id", this.volumeId);
                    rectangleFragment.setArguments(bundle);
                    rectangleFragment.tapListener = pageListener;
                }
                return fragment;
            }

            // Regular page: page_id carries the id stored in pageIds.
            Bundle bundle = new Bundle(2);
            bundle.putLong("page_id", pageIds.get(getRealPosition(position)));
            bundle.putLong("volume_id", this.volumeId);
            PageViewerFragment viewerFragment = new PageViewerFragment();
            fragment = viewerFragment;
            viewerFragment.setArguments(bundle);
            viewerFragment.tapListener = pageListener;
            return fragment;
        }

        Logger2.d("getRealPosition(position):" + getRealPosition(position)
                + " mPageList.get(getRealPosition(position):" + String.valueOf(pageIds.get(getRealPosition(position))));

        if (pageIds.get(getRealPosition(position)) == -1) {
            PrInfo prInfo = new PrInfo();
            PageRectangleFragment rectangleFragment = new PageRectangleFragment();
            fragment = rectangleFragment;
            if (this.volumeId != -1) {
                Bundle bundle = new Bundle(1);
                bundle.putLong("volume_id", this.volumeId);
                rectangleFragment.setArguments(bundle);
                rectangleFragment.tapListener = pageListener;
            }
            return fragment;
        }

        Bundle bundle;

        if (this.pageList != null) {
            bundle = new Bundle(4);
            // The pageIds entry indexes mComicPageList to get this page's streaming and recipe
            // URLs, while page_id below carries the real position itself.
            bundle.putString("sreaming", this.pageList.mComicPageList.get(pageIds.get(getRealPosition(position)).intValue()).mBinUrl);
            bundle.putString("recipe", this.pageList.mComicPageList.get(pageIds.get(getRealPosition(position)).intValue()).mRecipeUrl);
        } else {
            bundle = new Bundle(2);
        }

        bundle.putLong("volume_id", this.volumeId);

        bundle.putLong("page_id", getRealPosition(position));
        PageViewerFragment viewerFragment = new PageViewerFragment();
        fragment = viewerFragment;
        viewerFragment.setArguments(bundle);
        viewerFragment.tapListener = pageListener;

        return fragment;
    }

    @Override
    public final int getCount() {
        return this.computeCount();
    }

    public final int computeCount() {
        // An empty pageIds gives 0 only while no page list is set. Otherwise, for example, 16 ids
        // and 2 PR pages give 19, counting the last page.
        if (this.pageIds.isEmpty() && this.pageList == null)
            return 0;

        int pageSize = pageIds.size();
        int prSize = 0;

        if (prPages != null && !prPages.isEmpty())
            prSize = this.prPages.size();

        return pageSize + prSize + 1;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // After the state adapter removes the fragment, this also calls its onDetach and requests
        // a garbage collection.
        super.destroyItem(container, position, object);
        if (object instanceof Fragment) {
            ((Fragment) object).onDetach();
            System.gc();
        }
    }

    /**
     * Leaves pageList, coverUrl and the cached last-page fragment unchanged.
     */
    public final void clearPages() {
        pageIds.clear();
        prPages.clear();
    }

    /**
     * Entries are inserted at index i, so the intended order results only from an empty pageIds.
     * Example: 12 pages at interval 5 give base 3 and total 15, with -1 at indexes 4, 9 and 14 and
     * ids 0..11 elsewhere; a cover then prepends another -1.
     */
    public final void setPageList(ComicPageList pageList, int interval) {
        this.pageList = pageList;
        int total = 0;
        // With interval 0 or 1, or no more pages than interval, the ids are plain 0..mPageNum-1.
        if (interval > 1 && this.pageList.mPageNum > interval) {
            // One slot per interval - 1 pages: 12 pages at interval 5 give 3 slots.
            int base = this.pageList.mPageNum / (interval - 1);
            total = this.pageList.mPageNum + base;
            int ad_page_num = 0;
            int i = 0;

            while (i < total) {
                // Every interval-th entry is a slot; with interval 5 the slots are at indexes 4, 9
                // and 14.
                if (i > 0 && ((i + 1) % interval == 0)) {
                    ad_page_num += 1;
                    this.pageIds.add(i, Long.valueOf(-1L));
                    Logger2.d("setPageList add i:" + i + " -1L ad_page_num:" + ad_page_num);
                } else {
                    // Subtracting the slots placed so far keeps page ids consecutive; at interval
                    // 5, index 5 holds page 4.
                    int idx = (i - ad_page_num);
                    this.pageIds.add(i, Long.valueOf(idx));
                    Logger2.d("setPageList add i:" + i + " " + idx);

                }
                i = i + 1;
            }

            Logger2.d("setPageList mPageList:" + this.pageIds.size());

            {
                Logger2.d("getSize pageSize:" + this.pageIds.size()
                        + " mStreamingPageList:" + this.pageList.mPageNum);
            }

            if (!this.coverUrl.equals("")) {
                // getItem shows the cover at real position 0, so this slot must sit at index 0.
                this.pageIds.add(0, Long.valueOf(-1L));
            }
        } else {
            total = 0;
            while (total < this.pageList.mPageNum) {
                this.pageIds.add(total, Long.valueOf(total));
                total++;
            }
            if (!this.coverUrl.equals("")) {
                this.pageIds.add(0, Long.valueOf(-1L));
            }
        }
    }

    /**
     * Only pageArray.size() is used. Entries get ids from 0 upward, with a -1 slot at every
     * interval-th index as in setPageList. They are inserted from index 0, so any entries already
     * in pageIds end up after them.
     */
    public final void appendPages(List<Long> pageArray, int interval) {
        int total = 0;
        Logger2.d("addAll interval:" + String.valueOf(interval));
        if (interval > 1) {
            int base = pageArray.size() / (interval - 1);
            total = pageArray.size() + base;
        } else {
            total = pageArray.size();
        }

        Logger2.d("addAll pages:" + pageArray.size() + " total:" + total);
        // This +1 and the ±1 below adjust the total. Example: 12 pages at interval 5 give 15, then
        // 16, and 16 % 5 = 1, so the total drops back to 15, which places 3 slots and ids 0 to 11.
        if (interval > 1) {
            total += 1;
        }

        Logger2.d("addAll total:" + String.valueOf(total));

        if (interval > 1) {
            int baseY4 = total % interval;
            Logger2.d("addAll (total % interval):" + baseY4);

            if (baseY4 == 0) {
                total = total + 1;
            } else {
                total = total - 1;
            }
        }
        Logger2.d("addAll total:" + String.valueOf(total));

        int ad_page_num = 0;
        int i = 0;

        while (i < total) {
            // With interval 0 or 1 no slots are placed, and the ids are 0 to size - 1.
            if (i > 0 && (interval > 1)) {
                if ((i + 1) % interval == 0) {
                    ad_page_num += 1;
                    this.pageIds.add(i, Long.valueOf(-1L));
                    Logger2.d("setPageList add i:" + i + " -1L ad_page_num:" + ad_page_num);
                    i = i + 1;
                    continue;
                }
            }
            int idx = (i - ad_page_num);
            this.pageIds.add(i, Long.valueOf(idx));
            Logger2.d("setPageList add i:" + i + " " + idx);
            i = i + 1;

        }

        // coverUrl is read here, so it must be set before pages are appended.
        if (!this.coverUrl.equals("")) {
            this.pageIds.add(0, Long.valueOf(-1L));
        }

        Logger2.d("addAll mPageList:" + this.pageIds.size());

    }

    @Override
    public final int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so notifyDataSetChanged rebuilds every page fragment.
        return -2;
    }
}
