/*
 * Refills CategoryComicListFragment's grid with comics only, without the ad entries that
 * ComicListRunnable inserts, after a sort change. It creates the adapter and header and installs
 * ItemClickListener on the first run for a new RecyclerView, or replaces the existing adapter's
 * items. It must run on the UI thread with a non-empty comics list, which updateScreen ensures.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.adapter.ComicListAdapter;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ListableItem;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.RecyclerItemClickListener;

final class ScreenUpdateRunnable implements Runnable {
    final CategoryComicListFragment fragment;
    final Activity activity;

    ScreenUpdateRunnable(CategoryComicListFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void run() {
        Preferences pref = new Preferences(activity);
        pref.getString(R.string.pref_key_sort_type_selected_top, fragment.getString(R.string.sort_by_weekly_popular));

        // Comics are added in their stored order; nothing here reorders them.
        List<ListableItem> items = new ArrayList<>();
        for (Comic comic : fragment.comics) {
            items.add(comic);
        }

        // When this runnable creates the adapter it sets a header but no footer. Taps are then
        // handled by ItemClickListener instead of the inline listener.
        if (fragment.comicRecyclerView.getAdapter() == null) {
            fragment.comicAdapter = new ComicListAdapter(fragment.getContext(), items);
            fragment.comicAdapter.setHeaderView(fragment.headerView);
            fragment.comicRecyclerView.setAdapter(fragment.comicAdapter);

            fragment.comicRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(fragment.getActivity(), new ItemClickListener(this)));

        } else {
            fragment.comicAdapter.items = items;
            fragment.comicAdapter.setHeaderView(fragment.headerView);
            fragment.comicAdapter.notifyDataSetChanged();
        }
    }
}
