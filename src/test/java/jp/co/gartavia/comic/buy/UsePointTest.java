/*
 * Walks through spending a member's points and tickets against the test server. The first test
 * registers a member and logs in through DokuhaLoginActivity, so the login answer stores the
 * 10-point balance. It then exchanges an item from UsePointActivity for all of those points and
 * finds the gift-code exchange refused at zero. The second test stores a member directly with
 * DokuhaUser and checks the balance and ticket count that ItemManagementActivity shows. It then
 * spends the one ticket through TimeWastedDialogFragment.
 */
package jp.co.gartavia.comic.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.gartavia.comic.ServerTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.AmazonGiftCodeActivity;
import jp.co.gartavia.comic.activities.DokuhaLoginActivity;
import jp.co.gartavia.comic.activities.ItemManagementActivity;
import jp.co.gartavia.comic.activities.UsePointActivity;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.fragments.amazongiftcode.TimeWastedDialogFragment;
import jp.co.gartavia.comic.model.DokuhaUser;

/** Use member points: exchange an item, Amazon gift codes (too few points), item management, use a ticket. */
@RunWith(RobolectricTestRunner.class)
public class UsePointTest extends ServerTestBase {

    @Test
    public void exchangeItemThenGiftCodesNeedMorePoints() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The member exists only on the server at this point; the app learns of it through the
        // login below.
        call("https://api.comic-service.example/dokuha-users/create", "mail_address=a%40b.example&password=secret");
        // logged in on the login screen: the member's balance (10 points) comes with the login answer
        Activity login = Robolectric.buildActivity(DokuhaLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_login_address)).setText("a@b.example");
        ((EditText) login.findViewById(R.id.edit_text_login_password)).setText("secret");
        login.findViewById(R.id.login_send).performClick();
        // The login screen finishes once the login answer has been handled.
        assertTrue(idleUntil(login::isFinishing));
        // commit() writes synchronously, so the takeover id and password are in place before
        // UsePointActivity is built.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString(ctx.getString(R.string.pref_key_takeover_id), "T1")
                .putString(ctx.getString(R.string.pref_key_takeover_password), "p").commit();

        UsePointActivity activity = Robolectric.buildActivity(UsePointActivity.class).setup().get();
        // The item-exchange dialog is found by its tag once the fragment transaction has run.
        activity.findViewById(R.id.btn_exchange_megusuri).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("exchangeItem") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exchangeItem");
        ListView items = dialog.getView().findViewById(android.R.id.list);
        idleUntil(() -> items.getAdapter() != null);
        items.getAdapter().getView(0, null, items).findViewById(R.id.btn_purchase).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> DokuhaUser.getPoint(ctx) == 0);
        assertEquals(0, DokuhaUser.getPoint(ctx), 0);
        assertEquals(ctx.getString(R.string.exchange_item_done), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_amazon).performClick();
        // The gift-code button starts AmazonGiftCodeActivity, which is then built from that
        // intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        AmazonGiftCodeActivity amazon = Robolectric.buildActivity(AmazonGiftCodeActivity.class, next).setup().get();
        amazon.findViewById(R.id.btn_exchange).performClick();
        idleUntil(() -> amazon.getSupportFragmentManager().findFragmentByTag("exchangeAmazonGiftCode") != null);
        DialogFragment gifts = (DialogFragment) amazon.getSupportFragmentManager().findFragmentByTag("exchangeAmazonGiftCode");
        ListView codes = gifts.getView().findViewById(android.R.id.list);
        idleUntil(() -> codes.getAdapter() != null);
        // With 0 points the first code can't be exchanged, and a toast says so.
        codes.getAdapter().getView(0, null, codes).findViewById(R.id.btn_purchase).performClick();
        assertEquals(ctx.getString(R.string.exchange_item_disable), ShadowToast.getTextOfLatestToast());
    }

    /** Item management shows the server's point balance and the ticket count; the use-a-ticket dialog spends one. */
    @Test
    public void itemManagementThenUseTicket() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject member = call("https://api.comic-service.example/dokuha-users/create",
                "mail_address=c%40d.example&password=secret").getJSONObject("dokuhaUser");
        // Storing the member with save2 lets the screen fetch its balance without going through
        // the login screen.
        DokuhaUser.create(ctx, member.getLong("dokuha_user_id"), "c@d.example", "secret").save2();

        ItemManagementActivity activity = Robolectric.buildActivity(ItemManagementActivity.class).setup().get();
        TextView point = activity.findViewById(R.id.text_point);
        // The balance comes from the server asynchronously; 10 is what a new member starts with
        // there.
        idleUntil(() -> "10".equals(point.getText().toString()));
        assertEquals("10", point.getText().toString());
        // One ticket is shown, and the dialog below spends it.
        assertEquals("1", ((TextView) activity.findViewById(R.id.text_item)).getText().toString());

        TimeWastedDialogFragment ticket = new TimeWastedDialogFragment();
        ticket.show(activity.getSupportFragmentManager(), "dialog_time_wasted");
        idleUntil(() -> ticket.getDialog() != null);
        ((AlertDialog) ticket.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog closes once the ticket is used, leaving 1 − 1 = 0 in the purchase manager.
        idleUntil(() -> ticket.getDialog() == null);
        assertEquals(0, ((BillingHost) activity.getApplication()).getPurchaseManager().getRemain());
    }
}
