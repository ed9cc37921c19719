package jp.co.gartavia.comic.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;

/** A3: a keyword typed in the search tab opens the result list; a word with no match shows the not-found text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TabTestBase.CatalogApp.class)
public class SearchTest extends TabTestBase {

    @Test
    public void searchTabKeywordShowsResultsThenNotFound() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = activity.findViewById(R.id.container_tab);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("さがす".equals(((TextView) tabs.getChildAt(i).findViewById(R.id.label_name)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
        idleUntil(() -> find(activity, ComicSearchFragment.class) != null && find(activity, ComicSearchFragment.class).getView() != null);
        SearchView box = find(activity, ComicSearchFragment.class).getView().findViewById(R.id.search_bar);
        box.setQuery("star", true);
        idleUntil(() -> find(activity, SearchListFragment.class) != null && find(activity, SearchListFragment.class).adapter != null);

        SearchListFragment results = find(activity, SearchListFragment.class);
        assertEquals(names(fetch("https://api.comic-reader.example/comic-masters/search?query=star").getJSONArray("comicMasters")),
                names(results.adapterData.items));

        SearchView again = results.getView().findViewById(R.id.search_bar);
        again.setQuery("zzz", true);
        idleUntil(() -> results.notFoundView.getVisibility() == View.VISIBLE);
        assertEquals("「zzz」" + activity.getString(R.string.search_not_found),
                ((TextView) results.notFoundView.findViewById(R.id.search_not_found_text)).getText().toString());
    }
}
