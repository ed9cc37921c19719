package jp.co.gartavia.comic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.CategoryListActivity;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.fragments.amazongiftcode.SortTypeDialog;
import jp.co.raltato.comic.util.Preferences;

/** "more" of the top ranking opens the ranking list with the server's first page, and paging stops without a next link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TabTestBase.CatalogApp.class)
public class CategoryTest extends TabTestBase {

    @Test
    public void moreRankingOpensRankingListAndStopsAtLastPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ComicTopFragment top = find(activity, ComicTopFragment.class);
        idleUntil(() -> top.recommendAdapter != null);
        top.topContainer.findViewById(R.id.more_ranking_comics).performClick();
        idleUntil(() -> find(activity, CategoryListFragment.class) != null && find(activity, CategoryListFragment.class).isResumed());

        String first = "https://api.comic-reader.example/comic-masters?sort=" + activity.getString(R.string.sort_ranking_soaring)
                + "&page=1&per-page=12&business_model_type=1,6,7";
        assertEquals(names(call(first, null).getJSONArray("comicMasters")), names(CategoryListFragment.comics));

        int shown = CategoryListFragment.comics.size();
        find(activity, CategoryListFragment.class).scrollListener.onLoadMore();
        settle();
        assertEquals(shown, CategoryListFragment.comics.size());

        // the men's and women's rankings (categories 7 and 8) show their comics
        find(activity, CategoryListFragment.class).mensSortButton.performClick();
        assertTrue(idleUntil(() -> java.util.List.of("Northern Blade").equals(names(CategoryListFragment.comics))));
        find(activity, CategoryListFragment.class).ladiesSortButton.performClick();
        assertTrue(idleUntil(() -> java.util.List.of("Tea for Two").equals(names(CategoryListFragment.comics))));
    }

    /** The search tab's sort dialog stores the chosen order; the category screen and the indies and premium grids show the server's comics and banners. */
    @Test
    public void sortDialogCategoryScreenAndIndiesGrid() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ComicSearchFragment search = searchTab(activity);
        search.getView().findViewById(R.id.btn_sort_pattern_popular).performClick();
        idleUntil(() -> find(activity, SortTypeDialog.class) != null);
        ListView orders = find(activity, SortTypeDialog.class).getDialog().findViewById(android.R.id.list);
        orders.performItemClick(orders.getChildAt(1), 1, 1);
        settle();
        assertEquals(activity.getString(R.string.sort_by_daily_popular),
                new Preferences(activity).getString(R.string.pref_key_sort_type_selected_store, ""));
        assertNull(find(activity, SortTypeDialog.class));

        // category 1 (Shonen): its comics and its one tab banner, then the list screen
        CategoryListActivity category = Robolectric.buildActivity(CategoryListActivity.class,
                new Intent(activity, CategoryListActivity.class).putExtra("category_id", 1L)).setup().get();
        idleUntil(() -> category.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CategoryListFragment));
        assertEquals(java.util.List.of("Star Harbor", "Last Train"), names(CategoryListFragment.comics));
        assertEquals(1, CategoryListFragment.banners.size());

        // turned before its two fetches answered: the re-created screen loads and shows the list
        ActivityController<CategoryListActivity> turned = Robolectric.buildActivity(CategoryListActivity.class,
                new Intent(activity, CategoryListActivity.class).putExtra("category_id", 1L)).create();
        turned.recreate();
        assertTrue(idleUntil(() -> turned.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CategoryListFragment)));

        // the header (banner slider), the one indies comic and the trailing banner
        assertEquals(3, grid(category, "is_indies").comicList.getAdapter().getItemCount());
        assertTrue(servers.received.stream().anyMatch(r -> r.contains("tabName=indies")));
        // premium: the header and its two comics, no ad banners; its own list and banners were asked for
        assertEquals(3, grid(category, "is_premium").comicList.getAdapter().getItemCount());
        assertTrue(servers.received.stream().anyMatch(r -> r.contains("r=comic%2Fpremium")));
        assertTrue(servers.received.stream().anyMatch(r -> r.contains("tabName=premium")));
    }

    private static ComicCategoryFragment grid(CategoryListActivity host, String kind) throws InterruptedException {
        ComicCategoryFragment grid = new ComicCategoryFragment();
        Bundle args = new Bundle();
        args.putBoolean(kind, true);
        grid.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        idleUntil(() -> grid.comicList.getAdapter() != null);
        settle();
        return grid;
    }
}
