/*
 * Shows comic search results in a staggered grid or, when showNotFound is set, a panel that echoes
 * the query in bold above up to nine comics from searchResults. The public fields searchResults,
 * showNotFound and query are read by onStart each time it runs, so they must be set before the
 * fragment starts. Queries typed in the search bar or sent with the search button go to
 * MainActivity.sCurrentActivity through SearchUpdate. Tapping a comic saves it to history and
 * opens its volume list there, first finishing the host activity when the host is not
 * MainActivity.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.adapter.ComicAdapterWrapper;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.ListableItem;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.RecyclerItemClickListener;
import jp.co.raltato.comic.util.ScreenUtil;
import jp.co.raltato.comic.util.UriSchemeHandler;

public final class SearchListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    //各ボタンのID取得
    public static int[] actionButtonIds = new int[]{
        R.id.btn_search_image,
        R.id.btn_more,
    };

    private SearchView searchView;
    /**
     * Set to this in onAttach so the anonymous listeners can pass the fragment to SearchUpdate; it
     * is null until the fragment is attached.
     */
    Fragment fragment = null;
    /**
     * Mirrors the search bar text on every change and on submit; the not-found message and the
     * search button both treat "" as no query.
     */
    public String query = "";

    // 通常のリスト用アダプター
    public ComicAdapterWrapper adapter = null;
    public ComicAdapterWrapper.ListableItemArrayAdapter adapterData = null;
    // 検索結果なし時のリスト用アダプター
    public ComicAdapterWrapper notFoundAdapter = null;
    public ComicAdapterWrapper.ListableItemArrayAdapter notFoundAdapterData = null;
    public List<Comic> allComics = new ArrayList<>();
    /**
     * onStart adds a single null to this list when it is empty, so any code that reads it must
     * allow null entries.
     */
    public List<Comic> searchResults = new ArrayList<>();
    public List<Comic> recommendedComics = new ArrayList<>();

    /**
     * Chooses which branch onStart builds: false for the result grid, true for the not-found
     * panel.
     */
    public boolean showNotFound = false;
    public ScrollView notFoundView = null;
    public RecyclerView resultGrid = null;
    public RecyclerView notFoundGrid;
    private RecyclerView recommendGrid;
    /**
     * Kept so onStart can remove the previous listener before adding a new one; without that, each
     * restart would stack another listener and one tap would open the comic several times.
     */
    private RecyclerItemClickListener resultClickListener = null;

    /**
     * Stays null when the attaching activity does not implement UriCommandListener.
     */
    UriSchemeHandler.UriCommandListener callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof UriSchemeHandler.UriCommandListener) {
            Logger2.d("# SearchListFragment onAttach activity instanceof DokuhaCommandManager.Callback");
            callback = (UriSchemeHandler.UriCommandListener) activity;
        }
        // Assigned whether or not the activity supplied a callback.
        fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.d("# SearchListFragment onCreateView");
        ViewGroup fragmentView = null;

        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the layout root's own layout params are not applied.
        fragmentView = (ViewGroup) inflater.inflate(R.layout.fragment_search_comic_list, null);
        resultGrid = fragmentView.findViewById(R.id.grid_comics);
        // Both grids use the column count from ScreenUtil, so results and the not-found list line
        // up the same way.
        resultGrid.setLayoutManager(new StaggeredGridLayoutManager(ScreenUtil.columnCount(getActivity()), StaggeredGridLayoutManager.VERTICAL));
        registerForContextMenu(resultGrid);

        notFoundGrid = fragmentView.findViewById(R.id.grid_not_found_list);
        notFoundGrid.setLayoutManager(new StaggeredGridLayoutManager(ScreenUtil.columnCount(getActivity()), StaggeredGridLayoutManager.VERTICAL));

        // The footer is inflated on its own and only its recommendation grid is kept in a field.
        View footer = inflater.inflate(R.layout.fragment_search_comic_list_footer, null);
        recommendGrid = footer.findViewById(R.id.grid_recommend_comics);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so recommendations scroll sideways.
        recommendGrid.setLayoutManager(new LinearLayoutManager(getActivity(), 0, false));

        searchView = fragmentView.findViewById(R.id.search_bar);

        // Keeps the search field expanded; the steps after it shrink the magnifier icon to zero
        // width and clear its drawable, so only the text field shows.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        ImageView iconView = searchView.findViewById(R.id.search_mag_icon);
        iconView.setAdjustViewBounds(true);
        iconView.setMaxWidth(0);
        iconView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        iconView.setImageDrawable(null);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                Logger2.d("SearchView onQueryTextSubmit");
                query = newText;
                searchView.clearFocus();
                // mainScreen(false) never finishes the host, so a separate search screen stays
                // open while MainActivity runs the search; returning false lets SearchView do its
                // default submit handling too.
                mainScreen(false).SearchUpdate((SearchListFragment) fragment, newText);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchView.requestFocus();
                Logger2.d("SearchView onQueryTextChange newText:" + newText);
                query = newText;
                return false;
            }
        });
        searchView.clearFocus();

        notFoundView = fragmentView.findViewById(R.id.search_not_found);
        // Hidden until onStart takes the not-found branch.
        notFoundView.setVisibility(View.GONE);

        for (int id : actionButtonIds) {
            View view = fragmentView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // An empty result list becomes [null], so the result grid always gets at least one item to
        // bind.
        if (searchResults.isEmpty()) {
            searchResults.add(null);
        }

        if (!showNotFound) {
            // 検索結果あり
            List<ListableItem> searchData = new ArrayList<>();
            for (Comic comic : searchResults) {
                searchData.add(comic);
            }

            resultGrid.setVisibility(View.VISIBLE);
            notFoundView.setVisibility(View.GONE);

            // A new adapter is built on every start, replacing whatever the grid held before.
            adapterData = new ComicAdapterWrapper.ListableItemArrayAdapter(
                getActivity(), searchData);
            adapter = new ComicAdapterWrapper(getContext(), adapterData);
            if (resultGrid != null) {
                Logger2.d("# SearchListFragment onCreateView mAdapter:" + adapter);
                resultGrid.setAdapter(adapter);
                if (resultClickListener != null) {
                    resultGrid.removeOnItemTouchListener(resultClickListener);
                }
                resultClickListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(int position) {
                        Logger2.e("+ onItemClick(AdapterView<?>, View, " + position + ")");
                        // Only items of view type 3 are cast to Comic; taps on any other view type
                        // return early, which keeps the cast below from seeing other items.
                        if (adapter.getItemViewType(position) != 3) {
                            return;
                        }
                        Comic comic = (Comic) adapter.getItemAt(position);
                        // Store, rental and store-both comics go to the store history, all others
                        // to the regular history; every tapped comic is also saved to the combined
                        // history.
                        if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId()
                            || comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId()
                            || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                            Comic.saveHistoryStoreComicRealm(getActivity(), comic);
                        } else {
                            Comic.saveHistoryComicRealm(getActivity(), comic);
                        }
                        Comic.saveHistoryBothComicRealm(getActivity(), comic);
                        // mainScreen(true) finishes a host that is not MainActivity before the
                        // volume list opens in MainActivity.
                        mainScreen(true).CreateVolumeList(comic.mComicMasterId);
                    }
                });
                resultGrid.addOnItemTouchListener(resultClickListener);
                adapter.notifyDataSetChanged();
            }
        } else {
            resultGrid.setVisibility(View.GONE);

            notFoundView.setVisibility(View.VISIBLE);

            // 検索結果無し用の表示
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append("「");
            if (!query.equals("")) {
                int start = sb.length();
                sb.append(query);
                sb.setSpan(new StyleSpan(Typeface.BOLD), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sb.append("」" + getString(R.string.search_not_found));

            TextView textView = notFoundView.findViewById(R.id.search_not_found_text);
            textView.setText(sb);

            // Keeps at most the first nine results; with fifteen results, items 0 to 8 are shown.
            List<ListableItem> searchData = new ArrayList<>();
            int pos = 0;
            for (Comic comic : searchResults) {
                if (pos >= 9) {
                    break;
                }
                searchData.add(comic);
                pos++;
            }

            // The adapter and its touch listener are created only once for this grid; later starts
            // reuse them, so no duplicate listeners pile up.
            if (notFoundGrid.getAdapter() == null) {
                notFoundAdapterData = new ComicAdapterWrapper.ListableItemArrayAdapter(
                    getActivity(), searchData);

                notFoundAdapter = new ComicAdapterWrapper(getContext(), notFoundAdapterData);
                notFoundGrid.setAdapter(notFoundAdapter);
                notFoundGrid.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(int position) {
                        if (notFoundAdapter.getItemViewType(position) != 3) {
                            return;
                        }
                        Comic comic = (Comic) notFoundAdapter.getItemAt(position);
                        if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId()
                            || comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId()
                            || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                            Comic.saveHistoryStoreComicRealm(getActivity(), comic);
                        } else {
                            Comic.saveHistoryComicRealm(getActivity(), comic);
                        }
                        Comic.saveHistoryBothComicRealm(getActivity(), comic);
                        mainScreen(true).CreateVolumeList(comic.mComicMasterId);
                    }
                }));
            } else {
                // Swaps the item list in place on the existing adapter data instead of building a
                // new adapter.
                notFoundAdapterData.items = searchData;
                // A Handler made here binds to the calling thread's looper, so the refresh runs
                // after the current onStart work has finished.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notFoundAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * The main screen searches and opens comics, also for SearchListActivity above it (the menu's
     * search screen), which closes when a comic or list opens there.
     */
    private MainActivity mainScreen(boolean show) {
        // Returns the static current MainActivity rather than getActivity(), whatever the value of
        // show; show only decides whether a non-main host is finished first.
        if (show && !(getActivity() instanceof MainActivity)) {
            getActivity().finish();
        }
        return (MainActivity) MainActivity.sCurrentActivity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the sub view here ties its lifetime to this fragment's destruction.
        MainActivity.CloseSubView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes searchResults directly, so the null placeholder that onStart adds is ignored.
        if (searchResults.get(position) != null) {
            mainScreen(true).CreateVolumeList(searchResults.get(position).mComicMasterId);
        }
    }

    @Override
    public void onClick(View view) {
        new Preferences(getActivity());

        // Only the more button finishes a non-main host; the search button leaves it open.
        MainActivity activity = mainScreen(view.getId() == R.id.btn_more);
        switch (view.getId()) {
            case R.id.btn_more:
                // The daily ranking label is passed together with a filter holding the AD and
                // PART_STORE business models.
                List<ComicInfo.BusinessModel> bmFilter = new ArrayList<>();
                bmFilter.add(ComicInfo.BusinessModel.AD);
                bmFilter.add(ComicInfo.BusinessModel.PART_STORE);
                activity.CreateSortSearchList(getContext().getString(R.string.sort_ranking_daily), bmFilter);
                break;
            case R.id.btn_search_image:
                // The search button does nothing while the query is empty.
                if (!query.equals("")) {
                    searchView.clearFocus();
                    activity.SearchUpdate((SearchListFragment) fragment, query);
                }
                break;
        }
    }
}
