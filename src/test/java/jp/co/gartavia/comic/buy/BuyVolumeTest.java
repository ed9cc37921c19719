/*
 * Drives the reader app on a Robolectric host against the test servers of ServerTestBase to check
 * two purchase paths on a comic's volume list. The first test creates the store account, seeds 50
 * points, buys a 40-point volume and then fails a second 40-point purchase. The second test covers
 * the wait-free flow: the first volume opens through read-day, the next offers the reward movie,
 * and a cleared static wait state or a restored dialog opens nothing. Both tests build
 * MainActivity, call CreateVolumeList and then AppStart.host, and wait on the page and the store
 * account before touching rows.
 */
package jp.co.gartavia.comic.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.gartavia.comic.AppStart;
import jp.co.gartavia.comic.ServerTestBase;
import jp.co.gartavia.comic.activities.PurchaseStoreItemActivity;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.VolumeDownloadOverlayActivity;
import jp.co.gartavia.comic.fragments.VolumeListFragment;
import jp.co.gartavia.comic.fragments.amazongiftcode.StorePurchaseDialogFragment;
import jp.co.gartavia.comic.fragments.amazongiftcode.WaitReadDialog;
import jp.co.gartavia.comic.model.StoreUser;

/** Buy a store volume with points (store account created when missing); too few points offers the point store. */
@RunWith(RobolectricTestRunner.class)
public class BuyVolumeTest extends ServerTestBase {

    @Test
    public void buyVolumeWithPointsThenShortage() throws Exception {
        // Starts from a fresh reader device, so no store account exists yet and the page must
        // create one.
        Context ctx = RuntimeEnvironment.getApplication();
        AppStart.newReaderDevice(ctx);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition never holds, so the call only lets a second of queued work run.
        idleUntil(() -> false, 1000);
        main.CreateVolumeList(103);
        AppStart.host((android.app.Application) ctx, main, new HashSet<>());
        // The fragment is looked up again on each poll because it is null until hosting adds the
        // volume page.
        idleUntil(() -> StoreUser.load(ctx) != null && fragment(main) != null && fragment(main).getView() != null, 10_000);
        VolumeListFragment page = fragment(main);
        ListView list = page.getView().findViewById(R.id.list_volume);
        // At least four rows must exist because row 3 is tapped later.
        idleUntil(() -> list.getChildCount() > 3);
        // the page created the missing store account; the server opens it with 50 points, which the app
        // learns with its next point answer: stored here as such an answer would
        StoreUser account = StoreUser.load(ctx);
        assertNotNull(account);
        // Seeds 50 points so the first 40-point volume succeeds (50 - 40 = 10) and the second
        // fails (40 > 10).
        account.setPoints(50, 0, 0, 0);
        account.save4();

        list.performItemClick(list.getChildAt(2), 2, 0); // volume 2: 40 points
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("store_purchase") != null);
        StorePurchaseDialogFragment dialog = (StorePurchaseDialogFragment) main.getSupportFragmentManager().findFragmentByTag("store_purchase");
        ListView options = dialog.getView().findViewById(R.id.list);
        // Builds option row 0 from the adapter rather than reading a list child, so it exists even
        // if the dialog's list has not laid out.
        android.view.View row = options.getAdapter().getView(0, null, options);
        assertEquals("無期限レンタル：40ポイント", ((TextView) row.findViewById(R.id.text_point)).getText().toString());
        row.findViewById(R.id.vg_content).performClick();
        // The buy is done once the download overlay starts; the started intent carries the volume
        // id.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VolumeDownloadOverlayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(10302L, open.getLongExtra("volume_id", -1));
        // The remaining balance is 50 - 40 = 10, compared with a delta of 0.
        assertEquals(10, StoreUser.load(ctx).totalPoint, 0);

        idleUntil(() -> false, 1500); // double-tap guard
        list.performItemClick(list.getChildAt(3), 3, 0); // volume 3: 40 points, 10 left
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("store_purchase") != null);
        dialog = (StorePurchaseDialogFragment) main.getSupportFragmentManager().findFragmentByTag("store_purchase");
        options = dialog.getView().findViewById(R.id.list);
        options.getAdapter().getView(0, null, options).findViewById(R.id.vg_content).performClick();
        // Waits for the shortage alert that the failed 40-against-10 purchase raises.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog shortage = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ポイントが足りません。\n購入しますか？", shadowOf(shortage).getMessage().toString());
        // yes: the point store opens with the packs /store-purchase offers
        shortage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PurchaseStoreItemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The point store is filled from the server, so a request to /store-purchase must have
        // gone out.
        assertTrue(servers.received.stream().anyMatch(r -> r.contains("api.manga-app.example/store-purchase")));
    }

    /** Wait-free: the first volume of the day opens through read-day; the next offers the reward movie, which has no ad here; without the wait info a tap opens nothing. */
    @Test
    public void waitFreeReadThenMovieOffer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppStart.newReaderDevice(ctx);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> false, 1000);
        main.CreateVolumeList(102);
        AppStart.host((android.app.Application) ctx, main, new HashSet<>());
        // Same start-up as the purchase test, here for comic 102.
        idleUntil(() -> StoreUser.load(ctx) != null && fragment(main) != null && fragment(main).getView() != null, 10_000);
        ListView list = fragment(main).getView().findViewById(R.id.list_volume);
        // Three conditions: row 2 exists, the wait-comic-info request for comic 102 went out, and
        // the static waitComic is set, since the wait-free path reads it.
        idleUntil(() -> list.getChildCount() > 2 && servers.received.stream().anyMatch(r -> r.contains("wait-comic-info/102/")) && VolumeListFragment.waitComic != null);

        // Row 1 is the first wait-free volume of the day.
        list.performItemClick(list.getChildAt(1), 1, 0);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null && servers.received.stream().anyMatch(r -> r.contains("/comic-list/read-day")));
        // The message is the full request log, so a failure shows every request received.
        assertTrue(servers.received.toString(), servers.received.stream().anyMatch(r -> r.contains("/comic-list/read-day") && r.contains("comic_id=10201")));
        assertEquals(10201L, shadowOf(main).getNextStartedActivity().getLongExtra("volume_id", -1));

        idleUntil(() -> false, 1500); // double-tap guard
        list.performItemClick(list.getChildAt(2), 2, 0);
        // Waits for the dialog to have a view, since its options are read from it right after.
        idleUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WaitReadDialog && f.getView() != null));
        WaitReadDialog dialog = (WaitReadDialog) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WaitReadDialog).findFirst().get();
        String shown = texts(dialog.getView());
        // Only the tail is checked, so text before the three options does not matter; the movie
        // option comes first.
        assertTrue(shown, shown.endsWith("|動画CMを見て今すぐ読む：あと1回|無期限レンタル：30ポイント|48時間レンタル：10ポイント|"));
        ListView options = dialog.getView().findViewById(R.id.list);
        android.view.View row = options.getAdapter().getView(0, null, options);
        // Option 0 is the reward movie; with no ad available it ends in an alert, not an activity.
        row.findViewById(R.id.vg_content).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(ctx.getString(R.string.reward_wait_no_ad_text), shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        idleUntil(() -> false, 1500); // double-tap guard
        VolumeListFragment.waitComic = null; // as a failed wait-info or read-day request leaves it
        list.performItemClick(list.getChildAt(2), 2, 0);
        // Gives the tap half a second to act before checking that nothing opened.
        idleUntil(() -> false, 500);
        assertNull(shadowOf(main).peekNextStartedActivity()); // nothing opens, and nothing crashes

        // re-created by the system through the empty constructor (rotation, restore): it closes
        new WaitReadDialog().show(main.getSupportFragmentManager(), "restored");
        // After 300 ms the dialog created without arguments must already be gone from the manager.
        idleUntil(() -> false, 300);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("restored"));
    }

    /**
     * Returns the first VolumeListFragment in the activity's support manager, or null while none
     * is attached.
     */
    private static VolumeListFragment fragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VolumeListFragment) {
                return (VolumeListFragment) f;
            }
        }
        return null;
    }
}
