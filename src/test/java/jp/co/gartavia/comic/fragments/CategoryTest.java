package jp.co.gartavia.comic.fragments;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;

/** A4: "more" of the top ranking opens the ranking list with the server's first page, and paging stops without a next link. */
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
        assertEquals(names(fetch(first).getJSONArray("comicMasters")), names(CategoryListFragment.comics));

        int shown = CategoryListFragment.comics.size();
        find(activity, CategoryListFragment.class).scrollListener.onLoadMore();
        settle();
        assertEquals(shown, CategoryListFragment.comics.size());
    }
}
