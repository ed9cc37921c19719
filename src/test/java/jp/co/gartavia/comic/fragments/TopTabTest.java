/*
 * Checks the top tab of the catalog app against the top-page API: the list sizes, the first
 * feature row's title and size, the men's ranking switch, and paging of the wait-free list through
 * its next link. The other tests open a tab from a move_tab link given at launch, tap a wait-free
 * comic from the appended page and read which comic the volume list shows, and save a comic
 * without a release date to both histories.
 */
package jp.co.gartavia.comic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.gartavia.comic.AppStart;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.model.dto.Comic;

/** The top tab shows the top-page lists and switches its ranking by the sort buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TabTestBase.CatalogApp.class)
public class TopTabTest extends TabTestBase {

    @Test
    public void topTabShowsListsFeatureRowAndRankingSort() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ComicTopFragment top = find(activity, ComicTopFragment.class);
        // Waits for both the recommend adapter and the first feature adapter before reading either
        // of them.
        idleUntil(() -> top.recommendAdapter != null && top.feature1Adapter != null);
        JSONObject page = call("https://api.comic-reader.example/apps/top", null);

        RecyclerView recommend = top.topContainer.findViewById(R.id.grid_recommend_comics);
        assertEquals(page.getJSONArray("recomendComics").length(), recommend.getAdapter().getItemCount());
        JSONObject feature = page.getJSONObject("featureSpaceComics_1");
        // The feature row's title and grid sit in the footer container, not in the top container.
        assertEquals(feature.getString("spaceTitle"),
                ((TextView) top.footerContainer.findViewById(R.id.feature_comic_title_1)).getText().toString());
        assertEquals(feature.getJSONArray("spaceComics").length(),
                ((RecyclerView) top.footerContainer.findViewById(R.id.grid_feature_comics_1)).getAdapter().getItemCount());

        top.topContainer.findViewById(R.id.btn_sort_pattern_mens).performClick();
        settle();
        // After the switch, the ranking adapter holds the mensComics list of the same page.
        assertEquals(names(page.getJSONArray("mensComics")), names(top.rankingDataAdapter.items));

        // more wait-free comics: the next page is appended, the link runs out, the progress bar hides
        JSONObject wait = call("https://api.comic-reader.example/comic-master/wait-free-comic?page=1", null);
        List<String> waitNames = names(wait.getJSONArray("comicMasters"));
        // The expected list is page 1 followed by the page at its next link, and it is built
        // before the tap.
        waitNames.addAll(names(call(wait.getJSONObject("_links").getString("next"), null).getJSONArray("comicMasters")));
        top.topContainer.findViewById(R.id.more_wait_comics).performClick();
        // The wait ends only when three comics are held and the progress bar is gone, the state
        // after the appended page has loaded.
        idleUntil(() -> top.waitFreeComics.size() == 3 && top.progressBar.getVisibility() == View.GONE);
        assertEquals(waitNames, names(top.waitFreeComics));
        // An empty nextWaitUrl shows that the appended page had no next link, so another "more"
        // has nothing to fetch.
        assertEquals("", top.nextWaitUrl);
        assertEquals(View.GONE, top.progressBar.getVisibility());
    }

    @Test
    public void moveTabLinkAtLaunchOpensThatTab() {
        Context app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.dokuha_command_scheme) + "://"
                + app.getString(R.string.dokuha_authority) + "/move_tab/" + app.getString(R.string.tab_id_search)));
        // The link is passed as the launch intent, so the tab is chosen during setup with no later
        // call.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals(app.getString(R.string.tab_id_search), activity.getCurrentTabId());
    }

    /** A wait-free comic of the page that "more" appended opens when tapped. */
    @Test
    public void waitFreeComicOfNextPageOpens() throws Exception {
        // visible() is needed so the recycler lays out child views that touch events can hit.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ComicTopFragment top = find(activity, ComicTopFragment.class);
        idleUntil(() -> top.waitFreeAdapter != null);
        top.topContainer.findViewById(R.id.more_wait_comics).performClick();
        // Waits for three laid-out child views as well as three comics, since the tap targets the
        // third child.
        idleUntil(() -> top.waitFreeComics.size() == 3 && top.waitFreeRecycler.getChildCount() == 3);
        // Child 2 is the third comic, the one that came from the appended page.
        View last = top.waitFreeRecycler.getChildAt(2);
        long down = SystemClock.uptimeMillis();
        top.waitFreeRecycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, last.getLeft() + 5, last.getTop() + 5, 0));
        top.waitFreeRecycler.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, last.getLeft() + 5, last.getTop() + 5, 0));
        AppStart.host(activity.getApplication(), activity, new HashSet<>());
        assertEquals(top.waitFreeComics.get(2).mComicMasterId, find(activity, VolumeListFragment.class).comicId);
    }

    /** A tapped comic that the list gives without a release date is saved to both histories, as the tap does. */
    @Test
    public void comicWithoutReleaseDateIsSavedToHistories() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Only the id, the name and an empty thumbnail are set, so the release date stays unset,
        // as in the list data this case covers.
        Comic comic = new Comic();
        comic.mComicMasterId = 101;
        comic.mComicName = "Star Harbor";
        comic.mThumbnailUrl = "";
        Comic.saveHistoryComicRealm(ctx, comic);
        Comic.saveHistoryBothComicRealm(ctx, comic);
        // Each history is loaded back and searched for id 101, so the test fails if either save
        // dropped the comic.
        assertTrue(Comic.loadHistoryComicRealmList(ctx).stream().anyMatch(c -> c.mComicMasterId == 101));
        assertTrue(Comic.loadHistoryBothComicRealmList(ctx).stream().anyMatch(c -> c.mComicMasterId == 101));
    }
}
