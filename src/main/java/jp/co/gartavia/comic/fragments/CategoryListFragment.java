/*
 * Shows a comic list for a category, a genre or a ranking as a staggered grid, with a header of
 * banners and sort buttons and a slide-down category menu. The list data lives in static fields
 * (banners, comics, comicsLinks, rankingMode). onStart, the endless-scroll listener, the
 * sort-button callback and refreshComics each turn that data into ListableItem lists for
 * ComicAdapterWrapper, adding ListAd rows whose views are cached by slot in adViewCache. Sort and
 * category changes go to MainActivity, whose callbacks either replace the list directly or call
 * refreshComics once the static data is ready. The chosen sort type is stored in Preferences and
 * read back by initSortButtons to mark the selected button, so each handler writes the preference
 * before calling it.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.adapter.ComicAdapterWrapper;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.listener.EndlessScrollListener;
import jp.co.gartavia.comic.model.client.Callback;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.gartavia.comic.model.dto.Banner;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicAdInfo;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.Comics;
import jp.co.gartavia.comic.model.dto.ListAd;
import jp.co.gartavia.comic.model.dto.ListableItem;
import jp.co.gartavia.view.BannerSliderView;
import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.adapter.AdAdapter2;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;
import jp.co.raltato.comic.util.RecyclerItemClickListener;
import jp.co.raltato.comic.util.ScreenUtil;
import jp.co.raltato.comic.util.UriSchemeHandler.UriCommandListener;

/**
 * Acts as click listener for the sort buttons, as animation listener for the menu slide and as
 * item-click listener for AdapterView lists; the grid itself uses the RecyclerItemClickListener
 * set in onStart.
 */
public class CategoryListFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener {

    /**
     * Every sort button id the header may hold; onCreateView attaches this fragment as click
     * listener to each one found, and onClick dispatches on the same ids.
     */
    public static int sortButtonIds[] = {
            R.id.btn_sort_pattern_free,
            R.id.btn_sort_pattern_rental,
            R.id.btn_sort_pattern_time,
            R.id.btn_sort_pattern_daily,
            R.id.btn_sort_pattern_weekly,
            R.id.btn_sort_pattern_monthly,
            R.id.btn_sort_pattern_soaring,
            R.id.btn_sort_pattern_ranking,
            R.id.btn_sort_pattern_mens,
            R.id.btn_sort_pattern_ladies,
    };

    /**
     * Menu labels in the same order as the ids in the category_list_type array, so index i of both
     * refers to one category; the title code also picks entries by this fixed order.
     */
    private static int categoryNameIds[] = {
            R.string.category_list_seinen,
            R.string.category_list_josei,
            R.string.category_list_boy,
            R.string.category_list_girl,
            R.string.category_list_tl,
            R.string.category_list_bl,
    };

    /**
     * Genre titles, picked by position from the genre id checks in onCreateView and refreshComics.
     */
    private static int genreNameIds[] = {
            R.string.genre_list_film_adaptation,
            R.string.genre_list_dokuha_original,
            R.string.genre_list_fantasy,
            R.string.genre_list_love,
            R.string.genre_list_suspense,
            R.string.genre_list_cooking,
    };

    /**
     * Shared list data, static so it outlives a single fragment instance; the onClick data
     * callback replaces comics with a new list, while the scroll listener appends to it.
     */
    public static List<Banner> banners = new ArrayList<>();
    public static List<Comic> comics = new ArrayList<>();
    /**
     * Paging links of the last response; a null link object, or a null or empty mNext, stops
     * endless loading.
     */
    public static Comics.ComicsLinks comicsLinks = null;
    /**
     * When true, the header shows only the top ranking sort bar, and the title is the fixed
     * ranking text.
     */
    public static Boolean rankingMode = false;

    private View selectedRow = null;
    ViewGroup headerView;
    /**
     * -1 means unset; onCreateView keeps a value that onClick or the menu has already set, so a
     * recreated view keeps the last choice.
     */
    private long categoryId = -1;
    private long genreId = -1;
    private String sortType = "";
    private Button freeSortButton;
    private Button rentalSortButton;
    private Button timeSortButton;
    private Button dailySortButton;
    private Button weeklySortButton;
    private Button monthlySortButton;
    protected Button soaringSortButton;
    protected Button rankingSortButton;
    protected Button mensSortButton;
    protected Button ladiesSortButton;

    /**
     * itemAdapter holds the ListableItem list, and wrapperAdapter wraps it with the header view
     * for the grid; both are created in onStart and reused by later refreshes.
     */
    ComicAdapterWrapper wrapperAdapter = null;
    ComicAdapterWrapper.ListableItemArrayAdapter itemAdapter = null;

    /**
     * Set while a next-page request is in flight, so repeated scroll-end events start only one
     * request.
     */
    boolean loadingMore = false;

    RecyclerView comicGrid = null;

    private TextView headerTitle = null;

    private ListView menuList;
    private ArrayAdapter<String> menuAdapter;
    private LinearLayout menuLayout;
    /**
     * menuOpen is the target state, set when an animation starts; menuShown copies it when the
     * animation ends.
     */
    private boolean menuOpen = false, menuShown = false;

    /**
     * Category or genre picked in the menu, applied when the close animation ends; -1 means
     * nothing is pending.
     */
    private long pendingCategoryId = -1;
    private long pendingGenreId = -1;

    /**
     * Application object cast in onAttach; createAdView uses it to obtain network adapters.
     */
    private AdAdapterFactory adApplication;

    /**
     * Ad views keyed by one-based item slot (index + 1), so rebuilding the list after a page load
     * reuses the same view for the same slot.
     */
    Map<Integer, View> adViewCache = new HashMap<>();

    /**
     * Kept so onStart can remove the previous touch listener before adding a new one; each onStart
     * would otherwise stack another listener.
     */
    private RecyclerView.OnItemTouchListener itemTouchListener = null;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // callback stays null unless the activity implements UriCommandListener, and onItemClick
        // then does nothing.
        if (activity instanceof UriCommandListener) {
            Logger2.d("# CategoryListFragment onAttach activity instanceof DokuhaCommandManager.Callback");
            callback = (UriCommandListener) activity;
        }
        // The cast throws ClassCastException unless the application implements AdAdapterFactory.
        adApplication = (AdAdapterFactory) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.d("# CategoryListFragment onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must be set; a missing bundle throws below.
        Bundle args = getArguments();
        // Only an unset id is read from arguments, so ids chosen later in this fragment survive
        // view recreation.
        if (categoryId == -1) {
            categoryId = args.getLong("category_id", -1);
        }
        // Genre is read only when no category is given, so a category takes precedence.
        if (categoryId == -1) {
            genreId = args.getLong("genre_id", -1);
        }
        // sort may be null here; it is compared with equals below only when neither id is set and
        // rankingMode is false.
        sortType = args.getString("sort");

        Logger2.d("# CategoryListFragment mCategoryId:" + categoryId + " mGenreId:" + genreId + " mSortType:" + sortType);

        // Inflated without a parent; it is handed to ComicAdapterWrapper through setHeaderView in
        // onStart and in each later refresh.
        headerView = (ViewGroup) inflater.inflate(R.layout.fragment_category_comic_list_header, null);
        // Banners are sorted in place before the slider gets them; a null list hides the slider.
        if (banners != null) {
            Banner.sort(banners);
            BannerSliderView slider = (BannerSliderView) headerView.findViewById(R.id.view_slider);
            slider.setBanners(getActivity(), banners);
        } else {
            headerView.findViewById(R.id.view_slider).setVisibility(View.GONE);
        }

        freeSortButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_free);
        rentalSortButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_rental);
        timeSortButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_time);
        dailySortButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_daily);
        weeklySortButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_weekly);
        monthlySortButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_monthly);

        soaringSortButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_soaring);
        rankingSortButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_ranking);
        mensSortButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_mens);
        ladiesSortButton = (Button) headerView.findViewById(R.id.btn_sort_pattern_ladies);

        // Ranking mode keeps only the top ranking bar. Otherwise that bar is hidden: a category or
        // genre list keeps sort_bar, and a list with neither id keeps sort_bar_ranking only for
        // the daily ranking sort.
        if (rankingMode) {
            headerView.findViewById(R.id.sort_bar).setVisibility(View.GONE);
            headerView.findViewById(R.id.sort_bar_ranking).setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.sort_bar_top_ranking).setVisibility(View.GONE);
            if (categoryId == -1 && genreId == -1) {
                if (!sortType.equals(getString(R.string.sort_ranking_daily))) {
                    headerView.findViewById(R.id.sort_bar_ranking).setVisibility(View.GONE);
                }
                headerView.findViewById(R.id.sort_bar).setVisibility(View.GONE);
            } else {
                headerView.findViewById(R.id.sort_bar_ranking).setVisibility(View.GONE);
            }
        }
        // The buttons must be looked up first, because this call marks the selected one from
        // preferences.
        initSortButtons();

        // This layout is the fragment's root view and is returned at the end.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_category_comic_list, null);

        comicGrid = (RecyclerView) contentView.findViewById(R.id.grid_comics);
        // Column count comes from ScreenUtil for the current screen; the staggered layout allows
        // cells of uneven height.
        comicGrid.setLayoutManager(new StaggeredGridLayoutManager(ScreenUtil.columnCount(getActivity()), StaggeredGridLayoutManager.VERTICAL));
        registerForContextMenu(comicGrid);
        // Endless paging: scrollListener.onLoadMore requests the next page.
        comicGrid.setOnScrollListener(scrollListener);

        // The category menu exists only for category lists; for genre or ranking lists menuLayout
        // stays null, and the menu methods return early.
        if (categoryId != -1) {
            menuLayout = (LinearLayout) contentView.findViewById(R.id.list_view);
            menuList = (ListView) contentView.findViewById(R.id.list_menu);
            List<String> menuItems = new ArrayList<>();
            for (int id : categoryNameIds)
                menuItems.add(getString(id));
            menuAdapter = new CategoryAdapter(getActivity(), menuItems);
            menuList.setAdapter(menuAdapter);
        }

        // Setting any listener makes the header clickable, so taps on it are consumed here instead
        // of reaching views beneath.
        contentView.findViewById(R.id.view_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        headerTitle = (TextView) contentView.findViewById(R.id.view_header_category);
        // Cleared first, so an id that matches none of the branches leaves an empty title.
        headerTitle.setText("");
        if (rankingMode) {
            headerTitle.setText("ランキング");
        } else if (categoryId != -1) {
            Resources resources = getResources();
            // Ids are compared with numeric resource strings, and Long.valueOf throws
            // NumberFormatException if one is not a number. Each match picks the categoryNameIds
            // entry at its fixed position.
            if (categoryId == Long.valueOf(resources.getString(R.string.category_seinen))) {
                headerTitle.setText(getString(categoryNameIds[0]));
            } else if (categoryId == Long.valueOf(resources.getString(R.string.category_josei))) {
                headerTitle.setText(getString(categoryNameIds[1]));
            } else if (categoryId == Long.valueOf(resources.getString(R.string.category_shonen))) {
                headerTitle.setText(getString(categoryNameIds[2]));
            } else if (categoryId == Long.valueOf(resources.getString(R.string.category_shojo))) {
                headerTitle.setText(getString(categoryNameIds[3]));
            } else if (categoryId == Long.valueOf(resources.getString(R.string.category_teenslove))) {
                headerTitle.setText(getString(categoryNameIds[4]));
            } else if (categoryId == Long.valueOf(resources.getString(R.string.category_boyslove))) {
                headerTitle.setText(getString(categoryNameIds[5]));
            }
        } else if (genreId != -1) {
            Resources resources = getResources();
            if (genreId == Long.valueOf(resources.getString(R.string.genre_film_adaptation))) {
                headerTitle.setText(getString(genreNameIds[0]));
            } else if (genreId == Long.valueOf(resources.getString(R.string.genre_dokuha_original))) {
                headerTitle.setText(getString(genreNameIds[1]));
            } else if (genreId == Long.valueOf(resources.getString(R.string.genre_fantasy))) {
                headerTitle.setText(getString(genreNameIds[2]));
            } else if (genreId == Long.valueOf(resources.getString(R.string.genre_love))) {
                headerTitle.setText(getString(genreNameIds[3]));
            } else if (genreId == Long.valueOf(resources.getString(R.string.genre_suspense))) {
                headerTitle.setText(getString(genreNameIds[4]));
            } else if (genreId == Long.valueOf(resources.getString(R.string.genre_cooking))) {
                headerTitle.setText(getString(genreNameIds[5]));
            }
        } else if (categoryId == -1 && genreId == -1) {
            if (sortType.equals(getString(R.string.sort_ranking_daily))) {
                headerTitle.setText(getString(R.string.category_list_ranking));
            } else if (sortType.equals(getString(R.string.sort_release))) {
                headerTitle.setText(getString(R.string.category_list_new));
            }
        }

        TextView menuView = (TextView) contentView.findViewById(R.id.view_header_change);
        // The menu toggle appears only in non-ranking category lists; each tap animates toward the
        // opposite of menuOpen over 500 ms.
        if (!rankingMode && categoryId != -1) {
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.d(" CategoryListFragment onClick view_header_change");
                    animateMenu(!menuOpen, 500);
                }
            });
            // Starts hidden with duration 0; getHeight is still 0 before layout, so nothing moves,
            // and onAnimationEnd then sets the layout to GONE.
            animateMenu(false, 0);
        } else {
            menuView.setVisibility(View.GONE);
        }

        // Ids missing from the header layout are skipped.
        for (int id : CategoryListFragment.sortButtonIds) {
            View button = headerView.findViewById(id);
            if (button != null) button.setOnClickListener(this);
        }

        return contentView;
    }

    /**
     * Builds the grid content from the static comics each time the fragment starts: the comics,
     * then one trailing ad row, then a new adapter pair and a fresh touch listener. The grid is
     * set up only if onCreateView has built it.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger2.d("# CategoryListFragment onCreateView mListView.setAdapter");

        // An empty list gets a single null entry, so the adapter never starts with zero items;
        // onItemClick skips null entries.
        if (comics.isEmpty()) {
            comics.add(null);
        }

        List<ListableItem> items = new ArrayList<>();

        for (Comic comic : comics) {
            items.add(comic);
        }

        // This rebuild has no interior ad slots, so every cached slot view is dropped.
        adViewCache.clear();

        ListAd listAd = new ListAd();
        // One trailing ad row; mAdView stays null when there are no ad settings or createAdView
        // returns null.
        List<ComicAdInfo> comicAdInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.COMIC_LIST_AD);
        if (comicAdInfos != null && comicAdInfos.size() > 0) {
            listAd.mAdView = createAdView(comicAdInfos, true);
        }
        items.add(listAd);

        // Keyed by items.size() after the add, which is the row's index + 1: with 5 comics the ad
        // is at index 5 and has key 6.
        adViewCache.put(items.size(), listAd.mAdView);

        Logger2.d("# CategoryListFragment onCreateView items:" + items.size());
        itemAdapter = new ComicAdapterWrapper.ListableItemArrayAdapter(getActivity(), items);
        Logger2.d("# CategoryListFragment onCreateView mDummyAdapter:" + itemAdapter.getCount());
        wrapperAdapter = new ComicAdapterWrapper(getContext(), itemAdapter);
        if (comicGrid != null) {
            wrapperAdapter.setHeaderView(headerView);
            comicGrid.setAdapter(wrapperAdapter);
            // onStart runs each time the fragment starts, so the previous listener is removed to
            // avoid duplicate clicks.
            if (itemTouchListener != null) comicGrid.removeOnItemTouchListener(itemTouchListener);
            itemTouchListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.ItemClickCallback() {
                @Override
                public void onItemClick(int position) {
                    Logger2.d("# CategoryListFragment addOnItemTouchListener position:" + position);

                    // Both the type and the item are taken from the wrapper, so the grid position
                    // and the lookup refer to the same row.
                    int type = wrapperAdapter.getItemViewType(position);

                    // 3 is the comic item type
                    if (type == 3) {

                        Comic comic = (Comic) wrapperAdapter.getItemAt(position);

                        //閲覧履歴に保存
                        if (comic.mBusinessModel == ComicInfo.BusinessModel.STORE.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.RENTAL.getId() || comic.mBusinessModel == ComicInfo.BusinessModel.STORE_BOTH.getId()) {
                            // Store, rental and store-both comics go to the store history, and
                            // every other business model goes to the general history.
                            Comic.saveHistoryStoreComicRealm(getActivity(), comic);
                        } else {
                            Comic.saveHistoryComicRealm(getActivity(), comic);
                        }
                        // The combined history gets every tapped comic, whatever its model.
                        Comic.saveHistoryBothComicRealm(getActivity(), comic);

                        ((MainActivity) getActivity()).CreateVolumeList(comic.mComicMasterId);
                    }
                }
            });
            comicGrid.addOnItemTouchListener(itemTouchListener);
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Static call that closes the sub view whenever this fragment is destroyed.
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

    UriCommandListener callback;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes the static comics directly, so position must fall within that list; null
        // placeholders are skipped.
        if (callback != null) {
            if (comics.get(position) != null) {
                callback.onCommand(Uri.parse(ComicContentManager.getVolumeCommandUri(getActivity(), comics.get(position).mComicMasterId)));
            }
        }
    }

    /**
     * EndlessScrollListener decides when the end of the list is reached; onLoadMore only runs the
     * guards and issues the request.
     */
    EndlessScrollListener scrollListener = new EndlessScrollListener() {

        @Override
        public void onLoadMore() {
            // Three early returns: no links, no next link, or an empty next link all mean there is
            // no further page.
            if (comicsLinks == null) {
                Logger2.i("mComicsLinks == null");
                return;
            }
            if (comicsLinks.mNext == null) {
                Logger2.i("mComicsLinks.mNext == null");
                return;
            }

            if (comicsLinks.mNext.equals("")) {
                Logger2.i("mComicsLinks.mNext.equals()");
                return;
            }

            // A request is already running. The flag is cleared on success and on error, so a
            // failed load can be retried by scrolling again.
            if (loadingMore) {
                return;
            }

            Logger2.i("Scrolle End  mComicsLinks.mNext" + comicsLinks.mNext);

            loadingMore = true;

            Logger2.i("Scrolle End Next:" + comicsLinks.mNext);
            ((MainActivity) getActivity()).CategoryMoreLoad(comicsLinks.mNext, new Callback<Comics>() {
                @Override
                public void onSuccess(Comics result) {

                    loadingMore = false;
                    // Replacing the links moves paging forward; a response without a next link
                    // ends it through the guards above.
                    comicsLinks = result.comicsLinks;

                    // New comics are appended to the shared static list, and the whole item list
                    // is then rebuilt from it.
                    if (result.comicMasters.size() != 0) {
                        for (Comic comic : result.comicMasters) {
                            comics.add(comic);
                        }
                    }

                    List<ListableItem> items = new ArrayList<>();

                    for (Comic comic : comics) {
                        // An ad row takes every 13th slot; ad views are cached by slot
                        boolean shouldAppendAd = items.size() > 0 && (items.size() + 1) % 13 == 0;
                        // Trace: after 12 comics the size is 12 and 13 % 13 == 0, so an ad goes to
                        // index 12 (key 13) before the 13th comic. The next ad goes to index 25
                        // (key 26), and so on every 13 slots.
                        if (shouldAppendAd) {
                            ListAd listAd = new ListAd();

                            // A cached entry is reused even when its view is null, so a slot whose
                            // ad was missing is not requested again until the cache is cleared.
                            if (adViewCache.containsKey(items.size()+1))
                                listAd.mAdView = adViewCache.get(items.size()+1);
                            else {
                                List<ComicAdInfo> comicAdInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.COMIC_LIST_AD);
                                if (comicAdInfos != null && comicAdInfos.size() > 0) {
                                    listAd.mAdView = createAdView(comicAdInfos, true);
                                }

                                adViewCache.put(items.size()+1, listAd.mAdView);
                            }

                            items.add(listAd);
                        }

                        items.add(comic);
                    }

                    // The trailing ad is always created anew. Its key is its index + 1 like the
                    // interior slots, so if it lands on a slot such as index 25, the next rebuild
                    // reuses it there as an interior ad.
                    ListAd listAd = new ListAd();
                    List<ComicAdInfo> comicAdInfos = AdInfoDatabase.with(getContext()).GetComicAdInfoList(AdTypes.AdPosition.COMIC_LIST_AD);
                    if (comicAdInfos != null && comicAdInfos.size() > 0) {
                        listAd.mAdView = createAdView(comicAdInfos, true);
                    }
                    items.add(listAd);
                    adViewCache.put(items.size(), listAd.mAdView);

                    Logger2.d(" CategoryListFragment items:" + items.size());
                    // The adapter's list is swapped, so the wrapper keeps the same adapter
                    // instance.
                    itemAdapter.items = items;
                    wrapperAdapter.setHeaderView(headerView);
                    // new Handler() binds to the calling thread's Looper, which must exist; the
                    // notify runs as a later message instead of inside this callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            wrapperAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    // Clearing the flag on error lets the next scroll-end event retry the same
                    // next link.
                    loadingMore = false;
                }
            });
        }
    };

    @Override
    public void onClick(View v) {

        final int id = v.getId();

        // Shared by the sort buttons that call CategoryChangeSort: the response replaces comics
        // and links outright, with no ad rows, and the grid jumps to the top.
        Callback<Comics> dataCallback = new Callback<Comics>() {
            @Override
            public void onSuccess(Comics result) {
                comicsLinks = result.comicsLinks;
                // Assigns the static field, so the scroll listener appends to this new list
                // afterwards.
                comics = result.comicMasters;

                List<ListableItem> items = new ArrayList<>();
                for (Comic comic : comics) {
                    items.add(comic);
                }
                itemAdapter.items = items;

                // The header is set again on the same wrapper before notifying.
                wrapperAdapter.setHeaderView(headerView);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        wrapperAdapter.notifyDataSetChanged();
                        // Jumps to the top because the list is entirely new.
                        comicGrid.scrollToPosition(0);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                Logger2.d("#CategoryListFragment onError:" + e);
            }
        };

        MainActivity activity = ((MainActivity) getActivity());
        Preferences pref = new Preferences(getActivity());
        // Every branch writes the selected sort preference before calling initSortButtons, which
        // reads it back to mark the selected button.
        if (id == R.id.btn_sort_pattern_free) {
            pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
            initSortButtons();

            // Free sort: ranking order, limited to the AD, PART_STORE and WAIT_FREE models.
            List<ComicInfo.BusinessModel> businessModels = new ArrayList<>();
            businessModels.add(ComicInfo.BusinessModel.AD);
            businessModels.add(ComicInfo.BusinessModel.PART_STORE);
            businessModels.add(ComicInfo.BusinessModel.WAIT_FREE);
            activity.CategoryChangeSort(getContext().getString(R.string.sort_ranking), businessModels, dataCallback);
        } else if (id == R.id.btn_sort_pattern_rental) {
            pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_rental_ranking));
            initSortButtons();


            // Rental sort: ranking order, limited to the STORE, RENTAL and STORE_BOTH models.
            List<ComicInfo.BusinessModel> businessModels = new ArrayList<>();
            businessModels.add(ComicInfo.BusinessModel.STORE);
            businessModels.add(ComicInfo.BusinessModel.RENTAL);
            businessModels.add(ComicInfo.BusinessModel.STORE_BOTH);
            activity.CategoryChangeSort(getContext().getString(R.string.sort_ranking), businessModels, dataCallback);
        } else if (id == R.id.btn_sort_pattern_time) {
            pref.putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_by_recently));
            initSortButtons();

            // Time sort: release order across all six listed business models.
            List<ComicInfo.BusinessModel> businessModels = new ArrayList<>();
            businessModels.add(ComicInfo.BusinessModel.AD);
            businessModels.add(ComicInfo.BusinessModel.STORE);
            businessModels.add(ComicInfo.BusinessModel.RENTAL);
            businessModels.add(ComicInfo.BusinessModel.STORE_BOTH);
            businessModels.add(ComicInfo.BusinessModel.PART_STORE);
            businessModels.add(ComicInfo.BusinessModel.WAIT_FREE);

            activity.CategoryChangeSort(getContext().getString(R.string.sort_release), businessModels, dataCallback);
        } else if (id == R.id.btn_sort_pattern_daily) {
            // Daily, weekly and monthly use a separate ranking preference key and no business
            // model filter.
            pref.putString(R.string.pref_key_sort_type_selected_category_ranking, getString(R.string.sort_by_daily_popular));
            initSortButtons();

            activity.CategoryChangeSort(getContext().getString(R.string.sort_ranking_daily), dataCallback);
        } else if (id == R.id.btn_sort_pattern_weekly) {
            pref.putString(R.string.pref_key_sort_type_selected_category_ranking, getString(R.string.sort_by_weekly_popular));
            initSortButtons();
            activity.CategoryChangeSort(getContext().getString(R.string.sort_ranking_weekly), dataCallback);
        } else if (id == R.id.btn_sort_pattern_monthly) {
            pref.putString(R.string.pref_key_sort_type_selected_category_ranking, getString(R.string.sort_by_monthly_popular));
            initSortButtons();
            activity.CategoryChangeSort(getContext().getString(R.string.sort_ranking_month), dataCallback);
        } else if (id == R.id.btn_sort_pattern_soaring) {
            // Ranking-mode buttons clear or set categoryId and let MainActivity reload; its
            // OnReadyCallback then rebuilds the list from the updated static data through
            // refreshComics.
            pref.putString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring));
            initSortButtons();
            categoryId = -1;
            // Soaring and ranking clear the category; pendingGenreId is passed as it stands.
            activity.RankingChangeSort(getContext().getString(R.string.sort_ranking_soaring), categoryId, pendingGenreId, true, new MainActivity.OnReadyCallback() {
                @Override
                public void onReady() {
                    refreshComics();
                }
            });
        } else if (id == R.id.btn_sort_pattern_ranking) {
            pref.putString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_ranking));
            initSortButtons();
            categoryId = -1;
            activity.RankingChangeSort(getContext().getString(R.string.sort_ranking_populately), categoryId, pendingGenreId, true, new MainActivity.OnReadyCallback() {
                @Override
                public void onReady() {
                    refreshComics();
                }
            });
        } else if (id == R.id.btn_sort_pattern_mens) {
            pref.putString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_mens));
            initSortButtons();
            categoryId = 7;
            activity.RankingChangeSort(categoryId, pendingGenreId, true, new MainActivity.OnReadyCallback() {
                @Override
                public void onReady() {
                    refreshComics();
                }
            });
        } else if (id == R.id.btn_sort_pattern_ladies) {
            pref.putString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_ladies));
            initSortButtons();
            categoryId = 8;
            activity.RankingChangeSort(categoryId, pendingGenreId, true, new MainActivity.OnReadyCallback() {
                @Override
                public void onReady() {
                    refreshComics();
                }
            });
        }
    }

    /**
     * Rebuilds the grid from the static comics after MainActivity has updated them, dropping all
     * cached ad views because this list carries no ad rows.
     */
    public void refreshComics() {

        adViewCache.clear();

        List<ListableItem> items = new ArrayList<>();
        for (Comic comic : comics) {
            items.add(comic);
        }

        // Before onStart has created the adapters there is nothing to update; onStart reads the
        // same static data later.
        if (itemAdapter == null) {
            return;
        }

        itemAdapter.items = items;

        if (wrapperAdapter == null) return;
        wrapperAdapter.setHeaderView(headerView);

        // Deferred like the other list updates; the scroll, banners, title and buttons are all
        // updated inside the posted run.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                wrapperAdapter.notifyDataSetChanged();
                comicGrid.scrollToPosition(0);

                if (banners != null) {
                    Banner.sort(banners);
                    BannerSliderView slider = (BannerSliderView) headerView.findViewById(R.id.view_slider);
                    slider.setBanners(getActivity(), banners);
                }

                // Same title choice as onCreateView, except that with neither id set the title is
                // left as it was.
                if (rankingMode) {
                    headerTitle.setText("ランキング");
                } else if (categoryId != -1) {
                    Resources resources = getResources();
                    if (categoryId == Long.valueOf(resources.getString(R.string.category_seinen))) {
                        headerTitle.setText(getString(categoryNameIds[0]));
                    } else if (categoryId == Long.valueOf(resources.getString(R.string.category_josei))) {
                        headerTitle.setText(getString(categoryNameIds[1]));
                    } else if (categoryId == Long.valueOf(resources.getString(R.string.category_shonen))) {
                        headerTitle.setText(getString(categoryNameIds[2]));
                    } else if (categoryId == Long.valueOf(resources.getString(R.string.category_shojo))) {
                        headerTitle.setText(getString(categoryNameIds[3]));
                    } else if (categoryId == Long.valueOf(resources.getString(R.string.category_teenslove))) {
                        headerTitle.setText(getString(categoryNameIds[4]));
                    } else if (categoryId == Long.valueOf(resources.getString(R.string.category_boyslove))) {
                        headerTitle.setText(getString(categoryNameIds[5]));
                    }
                } else if (genreId != -1) {
                    Resources resources = getResources();
                    if (genreId == Long.valueOf(resources.getString(R.string.genre_film_adaptation))) {
                        headerTitle.setText(getString(genreNameIds[0]));
                    } else if (genreId == Long.valueOf(resources.getString(R.string.genre_dokuha_original))) {
                        headerTitle.setText(getString(genreNameIds[1]));
                    } else if (genreId == Long.valueOf(resources.getString(R.string.genre_fantasy))) {
                        headerTitle.setText(getString(genreNameIds[2]));
                    } else if (genreId == Long.valueOf(resources.getString(R.string.genre_love))) {
                        headerTitle.setText(getString(genreNameIds[3]));
                    } else if (genreId == Long.valueOf(resources.getString(R.string.genre_suspense))) {
                        headerTitle.setText(getString(genreNameIds[4]));
                    } else if (genreId == Long.valueOf(resources.getString(R.string.genre_cooking))) {
                        headerTitle.setText(getString(genreNameIds[5]));
                    }
                }

                // Re-marks the sort buttons, since the stored selection may have changed, for
                // example when the menu reset it to free ranking.
                initSortButtons();
            }
        });
    }

    /**
     * Marks the selected sort buttons from preferences. Outside ranking mode, the free/rental/time
     * group and the daily/weekly/monthly group each have their own stored selection; ranking mode
     * has one for its four buttons.
     */
    private void initSortButtons() {
        Logger2.d("# CategoryListFragment initSortButtons");
        Activity activity = getActivity();
        // Callbacks may arrive after the activity is gone, and getString and Preferences need a
        // live activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Preferences pref = new Preferences(getActivity());
        if (!rankingMode) {
            // Defaults to free ranking when nothing has been stored yet.
            String beforeSortType = pref.getString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));

            pref.getString(R.string.pref_key_sort_type_show_category_free, getString(R.string.sort_free_ranking));
            pref.getString(R.string.pref_key_sort_type_show_category_rental, getString(R.string.sort_rental_ranking));
            pref.getString(R.string.pref_key_sort_type_show_category_time, getString(R.string.sort_by_recently));

            // Each button owns an array of sort types, and a button is selected when the stored
            // type appears in its array.
            String[] sortFrees = getResources().getStringArray(R.array.sort_pattern_free);
            String[] sortRentals = getResources().getStringArray(R.array.sort_pattern_rental);
            String[] sortTimes = getResources().getStringArray(R.array.sort_pattern_time);

            updateSortButton(freeSortButton, sortFrees, beforeSortType, R.string.pref_key_sort_type_show_category_free);
            updateSortButton(rentalSortButton, sortRentals, beforeSortType, R.string.pref_key_sort_type_show_category_rental);
            updateSortButton(timeSortButton, sortTimes, beforeSortType, R.string.pref_key_sort_type_show_category_time);

            String beforeRankingType = pref.getString(R.string.pref_key_sort_type_selected_category_ranking, getString(R.string.sort_by_daily_popular));

            pref.getString(R.string.pref_key_sort_type_show_category_daily, getString(R.string.sort_by_daily_popular));
            pref.getString(R.string.pref_key_sort_type_show_category_weekly, getString(R.string.sort_by_weekly_popular));
            pref.getString(R.string.pref_key_sort_type_show_category_monthly, getString(R.string.sort_by_monthly_popular));

            String[] daily = getResources().getStringArray(R.array.sort_pattern_daily);
            String[] weekly = getResources().getStringArray(R.array.sort_pattern_weekly);
            String[] monthly = getResources().getStringArray(R.array.sort_pattern_monthly);

            // isDetail true makes a match rewrite the category ranking key instead of the category
            // key.
            updateSortButton(dailySortButton, daily, beforeRankingType, R.string.pref_key_sort_type_show_category_daily, true);
            updateSortButton(weeklySortButton, weekly, beforeRankingType, R.string.pref_key_sort_type_show_category_weekly, true);
            updateSortButton(monthlySortButton, monthly, beforeRankingType, R.string.pref_key_sort_type_show_category_monthly, true);
        } else {
            String beforeSortType = pref.getString(R.string.pref_key_sort_type_selected_top_ranking, getString(R.string.sort_by_soaring));

            pref.getString(R.string.pref_key_sort_type_show_top_soaring, getString(R.string.sort_by_soaring));
            pref.getString(R.string.pref_key_sort_type_show_top_ranking, getString(R.string.sort_by_ranking));
            pref.getString(R.string.pref_key_sort_type_show_top_mens, getString(R.string.sort_by_mens));
            pref.getString(R.string.pref_key_sort_type_show_top_ladies, getString(R.string.sort_by_ladies));

            // Each ranking-mode button matches exactly one sort type.
            String[] soaringSort = {getString(R.string.sort_by_soaring)};
            String[] rankingSort = {getString(R.string.sort_by_ranking)};
            String[] mensSort = {getString(R.string.sort_by_mens)};
            String[] ladiesSort = {getString(R.string.sort_by_ladies)};

            updateSortButton(soaringSortButton, soaringSort, beforeSortType, R.string.pref_key_sort_type_show_top_soaring);
            updateSortButton(rankingSortButton, rankingSort, beforeSortType, R.string.pref_key_sort_type_show_top_ranking);
            updateSortButton(mensSortButton, mensSort, beforeSortType, R.string.pref_key_sort_type_show_top_mens);
            updateSortButton(ladiesSortButton, ladiesSort, beforeSortType, R.string.pref_key_sort_type_show_top_ladies);
        }
    }

    /**
     * Short form for the free/rental/time and ranking-mode buttons; it writes to the non-detail
     * key.
     */
    private void updateSortButton(Button targetButton, String[] sortTypes, String beforeSortType, int showPrefKey) {
        updateSortButton(targetButton, sortTypes, beforeSortType, showPrefKey, false);
    }

    /**
     * Deselects the button, then selects it if beforeSortType equals any entry of sortTypes. On a
     * match it writes that type to the mode's selected key (top ranking, category ranking when
     * isDetail, otherwise category) and to showPrefKey; with no match nothing is written. Example:
     * if the stored type is daily popular and the daily array holds it, only the daily button of
     * that group ends selected.
     */
    private void updateSortButton(Button targetButton, String[] sortTypes, String beforeSortType, int showPrefKey, boolean isDetail) {
        targetButton.setSelected(false);
        Preferences pref = new Preferences(getActivity());
        for (String sortType : sortTypes) {
            if (beforeSortType.equals(sortType)) {
                if (rankingMode) {
                    pref.putString(R.string.pref_key_sort_type_selected_top_ranking, sortType);
                } else {
                    if (isDetail) {
                        pref.putString(R.string.pref_key_sort_type_selected_category_ranking, sortType);
                    } else {
                        pref.putString(R.string.pref_key_sort_type_selected_category, sortType);
                    }
                }
                pref.putString(showPrefKey, sortType);
                targetButton.setSelected(true);
            }
        }
    }

    /*
     * Method for handlning the opening/closing of the menu with animation
     */
    public void animateMenu(boolean show, int duration) {
        // menuOpen is recorded even when there is no menu, so the toggle state stays consistent.
        menuOpen = show;
        if (menuLayout == null)
            return;
        if (show) {
            menuList.setVisibility(View.VISIBLE);
            // Make menu visible
            menuLayout.setVisibility(View.VISIBLE);
            menuLayout.setPadding(0, 0, 0, 0);

            // Slide the menu in from above
            TranslateAnimation tAnim = new TranslateAnimation(
                    0,
                    0,
                    -menuLayout.getHeight(),
                    0);

            // fillBefore applies the start offset before the animation begins, and fillAfter false
            // drops the offset afterwards, so the layout rests at its real position.
            tAnim.setDuration(duration);
            tAnim.setFillAfter(false);
            tAnim.setFillBefore(true);
            // Completion goes to onAnimationEnd, which sets the final visibility.
            tAnim.setAnimationListener(this);

            menuLayout.startAnimation(tAnim);
        } else {
            // Make menu invisible
            menuLayout.setVisibility(View.INVISIBLE);
            // Slide the menu up out of view
            TranslateAnimation tAnim = new TranslateAnimation(
                    0,
                    0,
                    0,
                    -menuLayout.getHeight());

            tAnim.setDuration(duration);
            tAnim.setFillAfter(false);
            tAnim.setFillBefore(true);
            tAnim.setAnimationListener(this);

            menuLayout.startAnimation(tAnim);
        }
    }

    /**
     * Called for both directions of the slide, because animateMenu registers this fragment on each
     * animation.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Non-category lists have no menu.
        if (menuLayout == null)
            return;

        // When closed, the layout becomes GONE so it takes no space, and then any pending choice
        // is applied.
        menuShown = menuOpen;
        if (menuOpen)
            menuLayout.setVisibility(View.VISIBLE);
        else {
            menuLayout.setVisibility(View.GONE);
            // A pending category wins over a pending genre. Either one resets the category sort to
            // free ranking and reloads through ChangeCategory with AD and PART_STORE, then
            // refreshComics.
            if (pendingCategoryId != -1) {
                categoryId = pendingCategoryId;
                new Preferences(getActivity()).putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
                Logger2.i("CategoryListFragment pref_key_sort_type_selected_category sort_by_all_popular");
                MainActivity activity = ((MainActivity) getActivity());

                List<ComicInfo.BusinessModel> businessModels = new ArrayList<>();
                businessModels.add(ComicInfo.BusinessModel.AD);
                businessModels.add(ComicInfo.BusinessModel.PART_STORE);

                activity.ChangeCategory(pendingCategoryId, pendingGenreId, businessModels, new MainActivity.OnReadyCallback() {
                    @Override
                    public void onReady() {
                        refreshComics();
                    }
                });
            } else if (pendingGenreId != -1) {
                genreId = pendingGenreId;
                new Preferences(getActivity()).putString(R.string.pref_key_sort_type_selected_category, getString(R.string.sort_free_ranking));
                Logger2.i("CategoryListFragment pref_key_sort_type_selected_category sort_by_all_popular");
                MainActivity activity = ((MainActivity) getActivity());

                List<ComicInfo.BusinessModel> businessModels = new ArrayList<>();
                businessModels.add(ComicInfo.BusinessModel.AD);
                businessModels.add(ComicInfo.BusinessModel.PART_STORE);

                activity.ChangeCategory(pendingCategoryId, pendingGenreId, businessModels, new MainActivity.OnReadyCallback() {
                    @Override
                    public void onReady() {
                        refreshComics();
                    }
                });
            }

            // Cleared so that a later close without a new pick does not reload again.
            pendingCategoryId = -1;
            pendingGenreId = -1;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Menu rows: labels from categoryNameIds, and ids from the category_list_type array at the
     * same position.
     */
    final class CategoryAdapter extends ArrayAdapter<String> {

        /**
         * Every view handed out, used to reset backgrounds on a tap; recycled views can appear
         * more than once, which only repeats the reset.
         */
        private List<View> cellViews = new ArrayList<>();

        public CategoryAdapter(Context context, List<String> objects) {
            // Resource 0 because getView inflates its own row layout.
            super(context, 0, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.row_category_list, null);
            }

            TextView label = (TextView) view.findViewById(R.id.text_category);

            label.setText(getItem(position));
            // The id is parsed from the array at this row's position, so the array needs a numeric
            // entry for each menu row.
            String[] categoryTypes = getContext().getResources().getStringArray(R.array.category_list_type);
            if (categoryId == Long.valueOf(categoryTypes[position])) {
                view.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_category_cell));
                selectedRow = view;
            } else {
                view.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_base));
            }

            // A tap requests the category from MainActivity at once, highlights the row and
            // records it as pending; closing the menu then triggers onAnimationEnd, which applies
            // it again with the AD and PART_STORE filter.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] categoryTypes = getContext().getResources().getStringArray(R.array.category_list_type);
                    MainActivity activity = ((MainActivity) getActivity());
                    activity.ChangeCategory(Long.valueOf(categoryTypes[position]), -1, new MainActivity.OnReadyCallback() {
                        @Override
                        public void onReady() {
                            refreshComics();
                        }
                    });

                    for (View cellView : cellViews)
                        cellView.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_base));
                    v.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_category_cell));
                    pendingCategoryId = Long.valueOf(categoryTypes[position]);
                    pendingGenreId = -1;

                    // If the menu is already closed, the pending id stays until the next close
                    // animation ends.
                    if (menuOpen)
                        animateMenu(false, 500);
                }
            });
            cellViews.add(view);
            return view;
        }
    }

    /**
     * Picks one ad setting from adInfos through GetLotteryKind and builds its view. The chosen
     * entry is removed from the list, so each retry after a failure picks from the rest, and the
     * chain ends when the list is empty and adInfo is null. Returns null when detached, when
     * nothing is chosen or when the generic adapter yields no view.
     */
    protected View createAdView(final List<ComicAdInfo> adInfos, boolean lottery) {

        Activity activity = getActivity();
        if(activity == null)
        {
            return null;
        }

        ComicAdInfo adInfo = null;
        if (adInfos != null && adInfos.size() > 0) {
            adInfo = AdInfoDatabase.with( getContext() ).GetLotteryKind(adInfos, lottery);
        }

        if (adInfo == null)
            return null;

        Logger2.e("+ createBanner mAdnet:" + adInfo.mAdnet + " spotId:" + adInfo.mSpotId + " position:" + adInfo.mPosition + " kind:" + adInfo.mKind);

        // Changes the caller's list; retries share this shortened list.
        adInfos.remove(adInfo);

        // Native banner and movie kinds use the AdAdapter2 from getNetworkSettings; every other
        // kind falls through to createAdapter below.
        switch (adInfo.mKind) {
            case NATIVE_BANNER:
            case NATIVE_MOVIE: {
                AdAdapter2 adAdpater = adApplication.getNetworkSettings(adInfo.mAdnet);
                adAdpater.setEnabled(false);
                adAdpater.init(getActivity(), adInfo.mSpotId);
                adAdpater.setOptions(adInfo.mOption);
                View adView = adAdpater.createView(getActivity(), adInfo.mSpotId, new AdCallback() {

                    @Override
                    public void onAdOpenUrl(String url) {

                    }

                    @Override
                    public void onAdEvent() {

                    }

                    @Override
                    public void onAdLoadResult(final boolean loaded) {
                        if (!loaded) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    createAdView(adInfos, false);
                                }
                            });
                        }
                    }
                });
                // Not focusable, so the ad does not take focus from the grid.
                adView.setFocusable(false);
                return adView;
            }
        }

        // Generic path: the format is set from the kind before the view is created.
        AdAdapter adAdapter = adApplication.createAdapter(adInfo.mAdnet);
        adAdapter.setFormat(adInfo.mKind);
        View adView = adAdapter.createView(getActivity(), adInfo.mSpotId, new AdCallback() {
            @Override
            public void onAdOpenUrl(String url) {

            }

            @Override
            public void onAdEvent() {

            }

            @Override
            public void onAdLoadResult(final boolean success) {
                if (!success) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            createAdView(adInfos, false);
                        }
                    });
                }
            }
        });

        // A null view from the generic adapter also posts a retry, and this call returns null, so
        // the slot gets no view from it.
        if (adView == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    createAdView(adInfos, false);
                }
            });
            return null;
        } else {
            adView.setFocusable(false);
            return adView;
        }
    }
}
