/*
 * Rebuilds CategoryComicListFragment's list with ad views mixed in among the comics. It creates
 * the adapter, header, footer and item click handling on first use, or swaps the items into the
 * existing adapter. It reads and writes the fragment's package-visible fields and must run on the
 * UI thread.
 */
package jp.co.gartavia.comic.fragments;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.adapter.ComicListAdapter;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.ListableItem;
import jp.co.gartavia.comic.model.dto.ListableView;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.RecyclerItemClickListener;

final class ComicListRunnable implements Runnable {
    final CategoryComicListFragment fragment;

    ComicListRunnable(CategoryComicListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // n counts comics since the last ad, and adIndex picks which of the three middle ad views
        // comes next.
        int n = 0;
        int adIndex = 0;

        final List<ListableItem> items = new ArrayList<>();
        for (Comic comic : fragment.comics) {
            // An ad is inserted before a comic once a full block of adInterval rows has been
            // added. Example: with 2 columns and adInterval 8, comics 1–16 come first, then an ad,
            // then comic 17 with n restarting at 1.
            if (fragment.shouldShowAds() && n >= (fragment.adInterval * fragment.spanCount)) {
                items.add(new ListableView(fragment.middleAdViews[adIndex % 3]));
                adIndex++;
                n = 0;
            }
            items.add(comic);
            n++;
        }
        // With ads enabled a last ad always follows the final comic, using the next view in the
        // rotation.
        if (fragment.shouldShowAds()) {
            items.add(new ListableView(fragment.middleAdViews[adIndex % 3]));
        }

        // A null adapter means rebuildView has made a new RecyclerView. Only then is the click
        // listener added, so each RecyclerView gets one listener.
        if (fragment.comicRecyclerView.getAdapter() == null) {
            fragment.comicAdapter = new ComicListAdapter(fragment.getContext(), items);
            fragment.comicAdapter.setHeaderView(fragment.headerView);
            fragment.comicAdapter.setFooterView(fragment.footerView);
            fragment.comicRecyclerView.setAdapter(fragment.comicAdapter);

            fragment.comicRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(fragment.getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public void onItemClick(int position) {
                    Logger2.d("+ onItemClick(AdapterView<?>, View, " + position + ")");
                    // View type 3 marks a comic row; taps on the header, footer or ad rows do
                    // nothing.
                    if (fragment.comicAdapter.getItemViewType(position) == 3) {
                        Comic item = (Comic) fragment.comicAdapter.getItemAt(position);

                        // Store, rental and store-both comics go to the store history; every other
                        // comic goes to the regular history. Every comic is then saved to the
                        // combined history.
                        if (item.mBusinessModel == ComicInfo.BusinessModel.STORE.getId()
                            || item.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId()
                            || item.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                            Comic.saveHistoryStoreComicRealm(fragment.getActivity(), item);
                        } else {
                            Comic.saveHistoryComicRealm(fragment.getActivity(), item);
                        }
                        Comic.saveHistoryBothComicRealm(fragment.getActivity(), item);

                        fragment.commandListener.onCommand(Uri.parse(ComicContentManager.getVolumeCommandUri(fragment.getActivity(), item.mComicMasterId)));
                    }
                }
            }));

        } else {
            // Reusing the adapter keeps the scroll position. The items are replaced in one
            // assignment and redrawn with notifyDataSetChanged.
            fragment.comicAdapter.items = items;
            fragment.comicAdapter.setHeaderView(fragment.headerView);
            fragment.comicAdapter.setFooterView(fragment.footerView);
            fragment.comicAdapter.notifyDataSetChanged();
        }
    }
}
