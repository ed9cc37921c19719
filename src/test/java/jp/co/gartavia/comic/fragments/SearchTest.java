/*
 * Checks the search paths through the catalog served by TabTestBase. A keyword submitted in the
 * search tab opens a result list that matches the server's answer, and an unmatched word shows the
 * not-found text. A tap in the menu's search screen opens the comic on the main screen. Browsing
 * history survives a configuration redraw, and a result tapped after the screen was left and
 * resumed opens its comic only once. Taps on the result grid are sent as real touch events so the
 * grid's own touch handling runs.
 */
package jp.co.gartavia.comic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.gartavia.comic.AppStart;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.SearchListActivity;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.model.dto.Comic;

/** A keyword typed in the search tab opens the result list; a word with no match shows the not-found text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TabTestBase.CatalogApp.class)
public class SearchTest extends TabTestBase {

    @Test
    public void searchTabKeywordShowsResultsThenNotFound() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ComicSearchFragment search = searchTab(activity);
        SearchView box = search.getView().findViewById(R.id.search_bar);
        // The second argument submits the query, which is what opens the result list.
        box.setQuery("star", true);
        idleUntil(() -> find(activity, SearchListFragment.class) != null && find(activity, SearchListFragment.class).adapter != null);

        SearchListFragment results = find(activity, SearchListFragment.class);
        // The expected names are fetched from the same server with call(), so the test does not
        // hard-code the result list.
        assertEquals(names(call("https://api.comic-reader.example/comic-masters/search?query=star", null).getJSONArray("comicMasters")),
                names(results.adapterData.items));

        SearchView again = results.getView().findViewById(R.id.search_bar);
        // The second query goes through the result screen's own search bar, not the tab's.
        again.setQuery("zzz", true);
        idleUntil(() -> results.notFoundView.getVisibility() == View.VISIBLE);
        // The expected text is the query in corner brackets followed by the not-found string, e.g.
        // 「zzz」 plus that resource.
        assertEquals("「zzz」" + activity.getString(R.string.search_not_found),
                ((TextView) results.notFoundView.findViewById(R.id.search_not_found_text)).getText().toString());

        // the menu's search screen (share text as the query): a tapped result opens on the main screen and the search screen closes
        ComicContentManager.setShareText("star");
        // visible() lets the grid lay out its children so the touch events below hit a child.
        SearchListActivity menuSearch = Robolectric.buildActivity(SearchListActivity.class).setup().visible().get();
        idleUntil(() -> menuSearch.findViewById(R.id.grid_comics) != null && ((RecyclerView) menuSearch.findViewById(R.id.grid_comics)).getChildCount() > 0);
        RecyclerView grid = menuSearch.findViewById(R.id.grid_comics);
        View first = grid.getChildAt(0);
        // Records the id of adapter item 0, the item under the touched child, to compare with the
        // comic opened later.
        long tapped = ((Comic) ((SearchListFragment) menuSearch.getSupportFragmentManager().getFragments().get(0)).adapter.getItemAt(0)).mComicMasterId;
        long down = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, 5 px inside the first child's top-left corner, form a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, first.getLeft() + 5, first.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, first.getLeft() + 5, first.getTop() + 5, 0));
        // Hosting on the main activity after the tap is what shows the opened comic there.
        AppStart.host(activity.getApplication(), activity, new HashSet<>());
        assertTrue(menuSearch.isFinishing());
        assertEquals(tapped, find(activity, VolumeListFragment.class).comicId);
    }

    /** The browsing history under the search tab shows again after the tab redraws for a new configuration. */
    @Test
    public void historyShownAgainAfterConfigurationChange() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Comic seen = new Comic();
        seen.mComicMasterId = 101;
        seen.mComicName = "Star Harbor";
        seen.mThumbnailUrl = "";
        // History is saved before the tab is built so the history grid has one item to show.
        Comic.saveHistoryBothComicRealm(activity, seen);
        ComicSearchFragment search = searchTab(activity);
        idleUntil(() -> search.checkComicsGrid.getAdapter() != null);
        // Calls the handler directly with the current configuration to force the redraw.
        search.onConfigurationChanged(activity.getResources().getConfiguration());
        // The adapter must be set again and hold the saved item after the redraw.
        assertTrue(idleUntil(() -> search.checkComicsGrid.getAdapter() != null && search.checkComicsGrid.getAdapter().getItemCount() > 0));
    }

    /** A result of the menu's search screen, tapped once after the screen was left and shown again, opens its comic once. */
    @Test
    public void resultTappedAfterReturningOpensOnce() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ComicContentManager.setShareText("star");
        ActivityController<SearchListActivity> screen = Robolectric.buildActivity(SearchListActivity.class).setup().visible();
        idleUntil(() -> screen.get().findViewById(R.id.grid_comics) != null && ((RecyclerView) screen.get().findViewById(R.id.grid_comics)).getChildCount() > 0);
        // Leaves the screen and returns to it through the full lifecycle, which is the case the
        // single-open check covers.
        screen.pause().stop().restart().start().resume();
        idleUntil(() -> ((RecyclerView) screen.get().findViewById(R.id.grid_comics)).getChildCount() > 0);
        RecyclerView grid = screen.get().findViewById(R.id.grid_comics);
        View first = grid.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // Requests before the tap are skipped, so only what the tap causes is counted.
        int before = servers.received.size();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, first.getLeft() + 5, first.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, first.getLeft() + 5, first.getTop() + 5, 0));
        // A second opening would send a second ad request and make the count below 2.
        AppStart.host(activity.getApplication(), activity, new HashSet<>());
        // the volume list asks for its comic's ads once each time it opens
        assertEquals(1, servers.received.subList(before, servers.received.size()).stream().filter(r -> r.contains("r=ad%2Fcomic&")).count());
    }
}
