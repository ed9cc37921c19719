package jp.co.gartavia.comic.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.PurchaseStoreItemActivity;

/** A6: the store tab lists the store top, switches its ranking, and opens the point purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TabTestBase.CatalogApp.class)
public class StoreTabTest extends TabTestBase {

    @Test
    public void storeTabShowsRankingAndBuyPoints() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestTab(activity.getString(R.string.tab_id_store));
        idleUntil(() -> find(activity, StoreListFragment.class) != null);
        StoreListFragment store = find(activity, StoreListFragment.class);
        idleUntil(() -> store.rankingListData != null && !store.rankingListData.items.isEmpty());
        JSONObject page = fetch("https://api.comic-reader.example/apps/store");
        assertEquals(names(page.getJSONArray("soaringComics")), names(store.rankingListData.items));

        store.getView().findViewById(R.id.btn_sort_pattern_ladies).performClick();
        settle();
        assertEquals(names(page.getJSONArray("ladiesComics")), names(store.rankingListData.items));

        store.getView().findViewById(R.id.btn_point_buy).performClick();
        assertEquals(PurchaseStoreItemActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
