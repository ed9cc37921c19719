/*
 * Opens the upcoming-comics screen through the app's command URI and checks its grid against the
 * anticipate feed, which the test fetches straight from the test server. The fetched entries are
 * sorted by release date to give the expected order. Rows are read by title from the wrapped data
 * adapter, and the first data row is tapped to check which comic opens.
 */
package jp.co.gartavia.comic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;
import com.android.phots.views.HeaderGridView;

/** The anticipate URI opens the upcoming-comics list in release order; a tap opens that comic. */
@RunWith(RobolectricTestRunner.class)
public class AnticipateTest extends TabTestBase {

    @Test
    public void anticipateUriListsUpcomingComicsAndOpensOne() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The URI is built from the scheme and authority resources plus the path "/anticipate",
        // the same form an incoming link carries.
        activity.onCommand(Uri.parse(activity.getString(R.string.dokuha_command_scheme) + "://"
                + activity.getString(R.string.dokuha_authority) + "/anticipate"));
        // Waits until both the fragment and its grid's adapter exist, since the list loads
        // asynchronously.
        idleUntil(() -> find(activity, AnticipateListFragment.class) != null
                && ((HeaderGridView) find(activity, AnticipateListFragment.class).getView().findViewById(R.id.grid_comics)).getAdapter() != null);
        HeaderGridView grid = find(activity, AnticipateListFragment.class).getView().findViewById(R.id.grid_comics);
        View upcomingList = find(activity, AnticipateListFragment.class).getView();
        ViewPager pager = activity.findViewById(R.id.container_main);
        assertEquals(pager, upcomingList.getParent()); // laid out over the tab pages, which stay
        // Both sizes are compared as one "WxH" string so that a failure shows both dimensions; the
        // positive-size check on the next line stops two zero-sized views from passing.
        assertEquals(pager.getWidth() + "x" + pager.getHeight(), upcomingList.getWidth() + "x" + upcomingList.getHeight());
        assertTrue(pager.getWidth() > 0 && pager.getHeight() > 0 && pager.getCurrentItem() == 0);
        // HeaderGridView wraps the data adapter to add its header cells, so the data rows are read
        // from the wrapped adapter.
        ListAdapter rows = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();

        JSONArray upcoming;
        try (InputStream in = new URL("http://3.test.api.sample.example/?r=comic/anticipate").openStream()) {
            upcoming = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        List<JSONObject> byRelease = new ArrayList<>();
        for (int i = 0; i < upcoming.length(); i++) {
            byRelease.add(upcoming.getJSONObject(i));
        }
        // optString gives an empty string for an entry without release_date, so such entries sort
        // first; the comparison is lexical on the stored strings.
        byRelease.sort(Comparator.comparing(c -> c.optString("release_date")));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            shown.add(((TextView) rows.getView(i, null, grid).findViewById(R.id.text_title)).getText().toString());
        }
        assertEquals(names(new JSONArray(byRelease)), shown);

        // Header cells come before the data, so the first data row sits at total count minus data
        // count, e.g. 2 header cells and 10 rows give position 2 of 12.
        int first = grid.getAdapter().getCount() - rows.getCount();
        grid.performItemClick(null, first, grid.getAdapter().getItemId(first));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The view intent's last path segment must be the master id of the earliest-released
        // comic.
        assertEquals(String.valueOf(byRelease.get(0).getLong("comic_master_id")), open.getData().getLastPathSegment());
    }
}
