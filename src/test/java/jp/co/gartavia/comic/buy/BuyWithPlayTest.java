/*
 * Checks the three purchase screens against BillingHelper's billing state and the test server.
 * Each test registers offered products with offer or addSkuDetails, queues one PurchaseResult with
 * setPendingPurchase, builds the purchase screen and taps a buy button. The outcome is read back
 * as the ticket count, the StoreUser point totals and the requests in servers.received, or as the
 * subscription flag. BillingHelper's state is static, so forgetPurchases resets it after every
 * test.
 */
package jp.co.gartavia.comic.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.gartavia.a.a.fragment.PurchaseItemFragment;
import jp.co.gartavia.a.a.fragment.StoreItemFragment;
import jp.co.gartavia.billing.inventory.BillingHelper;
import jp.co.gartavia.billing.inventory.PurchaseResult;
import jp.co.gartavia.comic.ServerTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.PurchaseItemActivity;
import jp.co.gartavia.comic.activities.PurchaseStoreItemActivity;
import jp.co.gartavia.comic.activities.PurchaseSubscriptionsActivity;
import jp.co.gartavia.comic.billing.support.SubscriptionChecker;
import jp.co.gartavia.comic.activities.StoreConfirmationActivity;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.navigation.MenuNavigator;

/** Buy reading tickets, store points and the subscription through the (stand-in) Play billing; receipt to the server, restore. */
@RunWith(RobolectricTestRunner.class)
public class BuyWithPlayTest extends ServerTestBase {

    /**
     * Runs after each test, so the products and the pending purchase of one test can't answer the
     * next.
     */
    @After
    public void forgetPurchases() {
        BillingHelper.reset();
    }

    /**
     * Builds the product's details JSON from its id, price and title. The title gets " (App)"
     * appended, while the description keeps the plain title.
     */
    private static void offer(String sku, String title, String price) {
        BillingHelper.addSkuDetails(sku, "{\"productId\":\"" + sku + "\",\"title\":\"" + title + " (App)\",\"price\":\"" + price
                + "\",\"description\":\"" + title + "\"}");
    }

    @Test
    public void ticketsFromPlayAddToTheRemainingCount() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Offers five products, item1 to item5, priced from ￥120 to ￥600 in steps of 120.
        for (int i = 1; i <= 5; i++) {
            offer("item" + i, "tickets " + i, "￥" + (i * 120));
        }
        // Only item2 has a purchase queued, so a tap on any other product finds none.
        BillingHelper.setPendingPurchase(new PurchaseResult("inapp", "item2", "order-1", "jo398hu38", 1L));

        PurchaseItemActivity activity = Robolectric.buildActivity(PurchaseItemActivity.class).setup().get();
        PurchaseItemFragment fragment = (PurchaseItemFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        ListView list = fragment.listView;
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        TextView owned = activity.findViewById(R.id.text_owned);
        // The starting count is read from the purchase manager, so the expected texts below don't
        // depend on it.
        int before = ((BillingHost) activity.getApplication()).getPurchaseManager().getRemain();
        assertEquals(ctx.getString(R.string.billing_item_remain, before), owned.getText().toString());
        // the list is reversed: item5 first, item2 fourth
        assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("tickets 5"));
        list.getAdapter().getView(3, null, list).findViewById(R.id.btn_purchase).performClick();
        // Buying item2 is expected to add three tickets, for example 1 + 3 = 4 when one ticket was
        // left.
        String four = ctx.getString(R.string.billing_item_remain, before + 3);
        idleUntil(() -> four.equals(owned.getText().toString()));
        assertEquals(four, owned.getText().toString());

        // an offered product with no purchase set answers unpaid: nothing is granted
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_purchase).performClick();
        // Uses a fixed half-second wait, because the check here is that nothing changes.
        idleUntil(() -> false, 500);
        assertEquals(four, owned.getText().toString());
    }

    @Test
    public void storePointsReceiptPostedToServer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        offer("jp.co.raltato.store.point1", "100 points", "￥120");
        offer("jp.co.raltato.store.point2", "420 points", "￥480");
        BillingHelper.setPendingPurchase(new PurchaseResult("inapp", "jp.co.raltato.store.point2", "order-2", "GCts5kQEJP", 1L));

        // The store account must exist with a server-issued account id before the purchase, since
        // the receipt is posted for it.
        StoreUser account = StoreUser.create(ctx);
        account.accountId = call("https://api.manga-app.example/store-user/create", "").getString("account_id");
        account.save4();
        StoreConfirmationActivity host = Robolectric.buildActivity(StoreConfirmationActivity.class).setup().get();
        // Choosing the point-purchase menu entry is expected to start PurchaseStoreItemActivity,
        // and that intent is then used to build it.
        new MenuNavigator(host).handleMenuItem(ctx.getString(R.string.store_point_purchase));
        idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PurchaseStoreItemActivity.class.getName(), next.getComponent().getClassName());

        PurchaseStoreItemActivity activity = Robolectric.buildActivity(PurchaseStoreItemActivity.class, next).setup().get();
        StoreItemFragment fragment = (StoreItemFragment) activity.getSupportFragmentManager().findFragmentByTag("tag");
        idleUntil(() -> fragment.listView.getAdapter() != null);
        // Row 1 is the 420-point product, the one with the pending purchase.
        fragment.listView.getAdapter().getView(1, null, fragment.listView).findViewById(R.id.btn_purchase).performClick();
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertTrue(servers.received.stream().anyMatch(r -> r.startsWith("POST api.manga-app.example/store-purchase/item") && r.contains("orderId=order-2")));
        // The 420 purchased points come on top of the 50 points a new store account opens with, so
        // the total is 420 + 50 = 470.
        assertEquals(420, StoreUser.load(ctx).purchasePoint, 0);
        assertEquals(470, StoreUser.load(ctx).totalPoint, 0);
        assertEquals(ctx.getString(R.string.store_item_purchase_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscriptionBoughtThenRestoredOnNextStart() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A price_amount_micros of 480000000 is 480 yen, the amount the button text shows.
        BillingHelper.addSkuDetails("subsctiption1", "{\"productId\":\"subsctiption1\",\"price\":\"￥480\",\"price_amount_micros\":480000000}");
        // The purchase time lies one second in the past.
        BillingHelper.setPendingPurchase(new PurchaseResult("subs", "subsctiption1", "order-3", "iC9Li83dO", System.currentTimeMillis() - 1000));

        PurchaseSubscriptionsActivity activity = Robolectric.buildActivity(PurchaseSubscriptionsActivity.class).setup().get();
        Button buy = activity.findViewById(R.id.btn_purchase);
        // The button text arrives only after billing answers with the product details.
        idleUntil(() -> buy.getText().toString().contains("480"));
        assertEquals("月額480円で購読する", buy.getText().toString()); // the price the store reported
        assertFalse(SubscriptionChecker.isSubscribed(ctx));
        buy.performClick();
        idleUntil(() -> activity.findViewById(R.id.txt_purchased).getVisibility() == View.VISIBLE);
        assertTrue(SubscriptionChecker.isSubscribed(ctx));

        // restore: the owned subscription is provisioned again when the screen sets up billing
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
        PurchaseSubscriptionsActivity again = Robolectric.buildActivity(PurchaseSubscriptionsActivity.class).setup().get();
        // The restore runs asynchronously while the new screen sets up billing.
        idleUntil(() -> SubscriptionChecker.isSubscribed(ctx));
        assertTrue(SubscriptionChecker.isSubscribed(ctx));
    }
}
