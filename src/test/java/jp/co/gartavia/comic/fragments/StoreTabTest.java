/*
 * Walks the store tab and the my-box tab of the billing-enabled catalog app. The default ranking
 * and the ranking after the ladies switch must match the store page's lists, and the point button
 * must start the purchase screen. The my-box store side must list the comics recorded for a fresh
 * account. That account is created and given a purchase and a rental through direct server calls
 * before the tab opens, so the list reflects exactly that state.
 */
package jp.co.gartavia.comic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.PurchaseStoreItemActivity;
import jp.co.gartavia.comic.adapter.ComicListAdapter;
import jp.co.gartavia.comic.model.StoreUser;

/** The store tab lists the store top, switches its ranking, and opens the point purchase; my box lists what the account bought and rented. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TabTestBase.CatalogApp.class)
public class StoreTabTest extends TabTestBase {

    @Test
    public void storeTabShowsRankingAndBuyPoints() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tabs are switched by their id resource string.
        activity.onRequestTab(activity.getString(R.string.tab_id_store));
        idleUntil(() -> find(activity, StoreListFragment.class) != null);
        StoreListFragment store = find(activity, StoreListFragment.class);
        // Waiting for a non-empty ranking, not just a ranking object, stops the comparison from
        // running before the first page arrives.
        idleUntil(() -> store.rankingListData != null && !store.rankingListData.items.isEmpty());
        JSONObject page = call("https://api.comic-reader.example/apps/store", null);
        // The default ranking is the soaringComics list of the store page.
        assertEquals(names(page.getJSONArray("soaringComics")), names(store.rankingListData.items));

        store.getView().findViewById(R.id.btn_sort_pattern_ladies).performClick();
        settle();
        assertEquals(names(page.getJSONArray("ladiesComics")), names(store.rankingListData.items));

        store.getView().findViewById(R.id.btn_point_buy).performClick();
        assertEquals(PurchaseStoreItemActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // my box, store side: the account's bought and rented comics, as the server lists them
        StoreUser user = StoreUser.create(activity);
        // The account id comes from the server's create response, and save4 stores it so the
        // my-box list asks for this account.
        user.accountId = call("https://api.manga-app.example/store-user/create", "").getString("account_id");
        user.save4();
        // One comic is bought and another rented for the account; the list below is expected to
        // hold both, in the server's order.
        call("https://api.manga-app.example/comic-list/buy", "account_id=" + user.accountId + "&operation_detail_id=2&comic_id=10302");
        call("https://api.manga-app.example/comic-list/rental", "account_id=" + user.accountId + "&operation_detail_id=6&comic_id=10402");
        activity.onRequestTab(activity.getString(R.string.tab_id_mybox));
        idleUntil(() -> find(activity, MyListFragment.class) != null && find(activity, MyListFragment.class).getView() != null);
        View box = find(activity, MyListFragment.class).getView();
        box.findViewById(R.id.btn_show_store).performClick();
        RecyclerView bought = box.findViewById(R.id.list_store);
        idleUntil(() -> bought.getAdapter() != null);
        assertEquals(List.of("Paper Moon Letters", "Iron Garden"), names(((ComicListAdapter) bought.getAdapter()).items));
        // This recorded request shows the list came from the purchased endpoint for this exact
        // account id.
        assertTrue(servers.received.contains("GET api.comic-reader.example/comic-masters/purchased/" + user.accountId));
        box.findViewById(R.id.btn_show_local).performClick();
    }
}
