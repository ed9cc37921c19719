/*
 * Fills the footer of the volume list screen with the page selector, the reviews, the similar and
 * new comic grids, and the reading-history grid, using the fragment's fields and
 * VolumeListFragment's static lists. Each grid that has data gets a fresh adapter and a tap
 * listener, which saves the tapped comic to history and asks MainActivity to open its volume list.
 * The static touchListeners map remembers the listener this class last added to each list. A later
 * run removes that listener before adding the next one, so taps do not fire twice.
 */
package jp.co.gartavia.comic.fragments;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.adapter.ComicListAdapter;
import jp.co.gartavia.comic.adapter.ReviewListAdapter;
import jp.co.gartavia.comic.adapter.VolumePageListAdapter;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.ListableItem;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.RecyclerItemClickListener;

/**
 * Fills the page selector, reviews, similar and new comics, and the history list from fragment and
 * static data.
 */
final class VolumeFooterListsRunnable implements Runnable {
    final VolumeListFragment fragment;

    // The click listener each list last received from this runnable, so a later run can replace it.
    private static final Map<Object, WeakReference<RecyclerItemClickListener>> touchListeners = new WeakHashMap<>();

    /**
     * Looks up the listener recorded for a list in touchListeners, whose keys are the list views
     * and are weakly held, so an entry goes away with its view. Returns null when none was
     * recorded or when the weakly held listener has been collected.
     */
    private static RecyclerItemClickListener attachedTouchListener(Object list) {
        WeakReference<RecyclerItemClickListener> ref = touchListeners.get(list);
        return ref != null ? ref.get() : null;
    }

    /**
     * Records the listener and returns it unchanged so it can be passed straight to
     * addOnItemTouchListener.
     */
    private static RecyclerItemClickListener track(Object list, RecyclerItemClickListener listener) {
        touchListeners.put(list, new WeakReference<>(listener));
        return listener;
    }

    VolumeFooterListsRunnable(VolumeListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Steps run in order: page selector, reviews, similar comics, new comics, history. Each step
     * checks its own data, so one missing list does not stop the others.
     */
    @Override
    public final void run() {
        List<Comic> comics = null;
        // Five volumes per page; the page selector is shown only when there is more than one page.
        if (this.fragment.volumeInfos == null || this.fragment.volumeInfos.size() <= 5) {
            Logger2.d("mPageNumRecyclerView GONE");
            // GONE also removes the space the selector takes, so the footer lists below move up.
            this.fragment.pageButtonContainer.setVisibility(View.GONE);
        } else {
            this.fragment.pageButtonContainer.setVisibility(View.VISIBLE);
            // This is ceiling division by five. For example, 12 volumes give ((12-1)/5)+1 = 3
            // pages, and 10 give 2.
            int pageTotal = ((this.fragment.volumeInfos.size() - 1) / 5) + 1;
            Logger2.d("mPageNumRecyclerView pageTotal:" + pageTotal + " mNowPageNum:" + this.fragment.currentPage);
            // The adapter is built once and then reused. Later runs keep the page total and
            // current page from its first construction.
            if (this.fragment.pageListAdapter == null) {
                this.fragment.pageListAdapter = new VolumePageListAdapter(this.fragment.getContext(), pageTotal, this.fragment.currentPage);
            }
            // setAdapter is called on every run even though the adapter object is reused.
            this.fragment.pageButtonList.setAdapter(this.fragment.pageListAdapter);
            // Removing the earlier listener first keeps one listener per list. Without it, each
            // run would add another listener and one tap would change the page several times.
            RecyclerItemClickListener previous = attachedTouchListener(this.fragment.pageButtonList);
            if (previous != null) {
                this.fragment.pageButtonList.removeOnItemTouchListener(previous);
            }
            // track stores the new listener for the next run and hands it back to
            // addOnItemTouchListener.
            this.fragment.pageButtonList.addOnItemTouchListener(track(this.fragment.pageButtonList, new RecyclerItemClickListener(this.fragment.getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public final void onItemClick(int position) {
                    Logger2.d("mPageNumRecyclerView onItemClick(AdapterView<?>, View, " + position + ")");
                    // The tapped position becomes the current page in both the fragment and the
                    // selector adapter. The volume list is then rebuilt for that page.
                    VolumeFooterListsRunnable.this.fragment.currentPage = position;
                    // The adapter keeps its own currentPage, which changing the fragment's value
                    // does not update.
                    VolumeFooterListsRunnable.this.fragment.pageListAdapter.currentPage = VolumeFooterListsRunnable.this.fragment.currentPage;
                    VolumeFooterListsRunnable.this.fragment.pageListAdapter.notifyDataSetChanged();
                    // The adapter may still be null here. The page is recorded regardless.
                    if (VolumeFooterListsRunnable.this.fragment.adapter != null) {
                        // The items are rebuilt after currentPage has been changed, so
                        // buildListItems sees the new page.
                        VolumeFooterListsRunnable.this.fragment.adapter.items = VolumeFooterListsRunnable.this.fragment.buildListItems();
                        VolumeFooterListsRunnable.this.fragment.adapter.notifyDataSetChanged();
                    }
                }
            })));
        }
        // When the static data is null or empty, each list keeps whatever adapter it already had.
        if (VolumeListFragment.dokuhaReviews != null && VolumeListFragment.dokuhaReviews.size() > 0) {
            // Reviews get a new adapter on each run but no tap listener.
            this.fragment.reviewList.setAdapter(new ReviewListAdapter(this.fragment.getContext(), VolumeListFragment.dokuhaReviews));
        }
        if (VolumeListFragment.similarComics != null && VolumeListFragment.similarComics.size() > 0) {
            // A new adapter is built from the static list on every run. The tap listener below is
            // swapped in the same way as for the page selector.
            this.fragment.togetherComicList.setAdapter(new ComicListAdapter(this.fragment.getContext(), Comic.convertToListableItems(VolumeListFragment.similarComics), R.layout.comic_grid_item));
            RecyclerItemClickListener previous = attachedTouchListener(this.fragment.togetherComicList);
            if (previous != null) {
                this.fragment.togetherComicList.removeOnItemTouchListener(previous);
            }
            this.fragment.togetherComicList.addOnItemTouchListener(track(this.fragment.togetherComicList, new RecyclerItemClickListener(this.fragment.getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public final void onItemClick(int position) {
                    Logger2.d("+ onItemClick(AdapterView<?>, View, " + position + ")");
                    // This indexes the static list at tap time, so the list must not change after
                    // the adapter was built, or positions stop lining up.
                    ListableItem item = VolumeListFragment.similarComics.get(position);
                    // Only type 3 items are handled. Taps on other items do nothing.
                    if (item.getType() == 3) {
                        // This relies on type 3 items being Comic instances; any other class would
                        // throw here.
                        Comic comic = (Comic) item;
                        // Store, rental and store-both comics go to the store history, and the
                        // rest go to the regular history. Every comic is also saved to the
                        // combined history before the volume list opens.
                        if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                            // History is saved before the navigation call, so the tapped comic is
                            // recorded even if opening its list fails. The activity is cast to
                            // MainActivity for that call, so another host would throw.
                            Comic.saveHistoryStoreComicRealm(VolumeFooterListsRunnable.this.fragment.getActivity(), comic);
                        } else {
                            Comic.saveHistoryComicRealm(VolumeFooterListsRunnable.this.fragment.getActivity(), comic);
                        }
                        Comic.saveHistoryBothComicRealm(VolumeFooterListsRunnable.this.fragment.getActivity(), comic);
                        ((MainActivity) VolumeFooterListsRunnable.this.fragment.getActivity()).CreateVolumeList(comic.mComicMasterId);
                    }
                }
            })));
        }
        if (VolumeListFragment.newComics != null && VolumeListFragment.newComics.size() > 0) {
            // New comics follow the same pattern as similar comics: a fresh adapter, the earlier
            // listener removed, and a tracked listener added.
            this.fragment.newComicList.setAdapter(new ComicListAdapter(this.fragment.getContext(), Comic.convertToListableItems(VolumeListFragment.newComics), R.layout.comic_grid_item));
            RecyclerItemClickListener previous = attachedTouchListener(this.fragment.newComicList);
            if (previous != null) {
                this.fragment.newComicList.removeOnItemTouchListener(previous);
            }
            this.fragment.newComicList.addOnItemTouchListener(track(this.fragment.newComicList, new RecyclerItemClickListener(this.fragment.getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public final void onItemClick(int position) {
                    Logger2.d("+ onItemClick(AdapterView<?>, View, " + position + ")");
                    // Same lookup rule as the similar-comic list: positions refer to the static
                    // newComics list.
                    ListableItem item = VolumeListFragment.newComics.get(position);
                    // Items of any other type are ignored, as in the similar-comic grid.
                    if (item.getType() == 3) {
                        Comic comic = (Comic) item;
                        // Same history routing and navigation as the similar-comic list.
                        if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                            Comic.saveHistoryStoreComicRealm(VolumeFooterListsRunnable.this.fragment.getActivity(), comic);
                        } else {
                            Comic.saveHistoryComicRealm(VolumeFooterListsRunnable.this.fragment.getActivity(), comic);
                        }
                        Comic.saveHistoryBothComicRealm(VolumeFooterListsRunnable.this.fragment.getActivity(), comic);
                        ((MainActivity) VolumeFooterListsRunnable.this.fragment.getActivity()).CreateVolumeList(comic.mComicMasterId);
                    }
                }
            })));
        }
        // Store comics read the store history and other comics read the regular one. Each load
        // runs twice, once for the null test and once to use the result.
        if (VolumeListFragment.isStoreComic && Comic.loadHistoryStoreComicRealmList(this.fragment.getActivity()) != null) {
            comics = Comic.loadHistoryStoreComicRealmList(this.fragment.getActivity());
        } else if (!VolumeListFragment.isStoreComic && Comic.loadHistoryComicRealmList(this.fragment.getActivity()) != null) {
            comics = Comic.loadHistoryComicRealmList(this.fragment.getActivity());
        }
        // If the chosen history load returns null, the other history is not tried. comics then
        // stays null, and the history grid keeps its previous adapter and visibility.
        if (comics != null) {
            // others is final so the tap listener below can capture this run's filtered list.
            final List<Comic> others = new ArrayList<>();
            for (Comic comic : comics) {
                // The comic on screen is left out of its own history list.
                if (this.fragment.comicId != comic.mComicMasterId) {
                    others.add(comic);
                }
            }
            // When nothing remains after filtering, the container is hidden. The adapter is still
            // set.
            if (others.size() > 0) {
                // A history holding only the current comic therefore hides the whole container.
                this.fragment.checkComicsContainer.setVisibility(View.VISIBLE);
            } else {
                this.fragment.checkComicsContainer.setVisibility(View.GONE);
            }
            // The adapter and the tap listener both use others, so grid positions and tap lookups
            // line up.
            this.fragment.checkComicList.setAdapter(new ComicListAdapter(this.fragment.getContext(), Comic.convertToListableItems(others), R.layout.comic_grid_item));
            RecyclerItemClickListener previous = attachedTouchListener(this.fragment.checkComicList);
            if (previous != null) {
                this.fragment.checkComicList.removeOnItemTouchListener(previous);
            }
            this.fragment.checkComicList.addOnItemTouchListener(track(this.fragment.checkComicList, new RecyclerItemClickListener(this.fragment.getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public final void onItemClick(int position) {
                    Logger2.d("+ onItemClick(AdapterView<?>, View, " + position + ")");
                    // Reads the filtered copy captured in this run, so later history writes do not
                    // shift positions.
                    ListableItem item = (ListableItem) others.get(position);
                    if (item.getType() == 3) {
                        Comic comic2 = (Comic) item;
                        // The same three-way history routing as in the similar-comic grid applies
                        // here.
                        if (comic2.mBusinessModel == ComicInfo.BusinessModel.STORE.getId() || comic2.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId() || comic2.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                            Comic.saveHistoryStoreComicRealm(VolumeFooterListsRunnable.this.fragment.getActivity(), comic2);
                        } else {
                            Comic.saveHistoryComicRealm(VolumeFooterListsRunnable.this.fragment.getActivity(), comic2);
                        }
                        Comic.saveHistoryBothComicRealm(VolumeFooterListsRunnable.this.fragment.getActivity(), comic2);
                        ((MainActivity) VolumeFooterListsRunnable.this.fragment.getActivity()).CreateVolumeList(comic2.mComicMasterId);
                    }
                }
            })));
        }
    }
}
