/*
 * Drives a whole account transfer through Robolectric screens, backed by the servers that the base
 * class's call() reaches. It first seeds a password-protected store account and a member linked to
 * it, then imports that account on the import screen, checking a rejected password before the
 * accepted one. Next it seeds two ticket accounts and runs the takeover dialog on the item
 * settings screen. The later steps depend on the earlier ones: the e-mail change reuses the same
 * preference fragment, and the shared text must combine the stored ticket account with the new
 * address.
 */
package jp.co.gartavia.comic.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.gartavia.comic.MiscTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ItemSettingsActivity;
import jp.co.gartavia.comic.activities.StoreAccountImportActivity;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;

/** Take over a store account by id and password; swap a ticket account, register its e-mail, send its data. */
@RunWith(RobolectricTestRunner.class)
public class AccountTakeoverTest extends MiscTestBase {
	/**
	 * Shared prefix for the ticket-account routes; appending the route name, as in RT + "itemLog"
	 * or RT + "item", selects the call.
	 */
	private static final String RT = "http://3.test.api.sample.example/?r=appUserMaster%2F";

	@Test
	public void importStoreAccountAndSwapTicketAccount() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The old device's store account, with a password set there.
		String old = call("https://api.manga-app.example/store-user/create", "").getString("account_id");
		call("https://api.manga-app.example/store-user/password", "account_id=" + old + "&password=pass12");
		// Linking this member to the old store account is what lets the later ExDokuhaUser check
		// find the member's address once the import succeeds.
		call("https://api.comic-service.example/dokuha-users/create", "mail_address=old%40mail.example&password=pw&store_account_id=" + old);

		// setup() takes the activity through create, start and resume, so its views exist before
		// the fields are filled.
		Activity importer = Robolectric.buildActivity(StoreAccountImportActivity.class).setup().get();
		((EditText) importer.findViewById(R.id.edit_text_import_account)).setText(old);
		TextView shownId = importer.findViewById(R.id.account_id);
		// a wrong password: the server's error is shown, the old account (and its points) stays where it is
		((EditText) importer.findViewById(R.id.edit_text_import_password)).setText("wrong");
		importer.findViewById(R.id.import_send).performClick();
		// The reply arrives asynchronously, so the test polls for the error toast instead of
		// reading it right after the click.
		assertTrue(idleUntil(() -> "The account ID or password is wrong".equals(ShadowToast.getTextOfLatestToast())));
		// Neither the stored account nor the shown id may take the old id after a rejected
		// password, which proves nothing was replaced.
		assertNotEquals(old, StoreUser.load(app).accountId);
		assertNotEquals(old, shownId.getText().toString());
		((EditText) importer.findViewById(R.id.edit_text_import_password)).setText("pass12");
		importer.findViewById(R.id.import_send).performClick();
		// The wait is on the shown id because it changes only after a successful import; the toast
		// can then be read directly.
		assertTrue(idleUntil(() -> old.contentEquals(shownId.getText())));
		assertEquals("アカウントを引き継ぎました。", ShadowToast.getTextOfLatestToast());
		assertEquals(old, StoreUser.load(app).accountId);
		// the imported account keeps the password it was imported with
		assertEquals("pass12", StoreUser.load(app).password);
		// the member of the old account signs in on this device (the account was created just before the import)
		assertEquals("old@mail.example", ExDokuhaUser.load(app).email);

		// Ticket accounts: this device holds u2, the old one u1 with 3 tickets.
		call(RT + "itemLog", "user_id=u2&password=p2&item_id=init&item_num=0&action_type=3");
		// u2 got a zero-count entry and u1 gets 3 items here, so any items u2 holds later can only
		// have come from the takeover.
		call(RT + "itemLog", "user_id=u1&password=p1&item_id=item1&item_num=3&action_type=1");
		// The settings screen reads this device's ticket account from the default shared
		// preferences; commit() writes synchronously, so the activity built next already sees u2
		// and p2.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_key_takeover_id), "u2")
				.putString(app.getString(R.string.pref_key_takeover_password), "p2").commit();
		Activity settings = Robolectric.buildActivity(ItemSettingsActivity.class).setup().get();
		// The preference fragment is looked up in android.R.id.content, where the settings
		// activity hosts it.
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

		// tap() fires the click listener directly, so the dialog opens without any touch handling.
		tap(fragment, R.string.pref_key_takeover);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.text_user_id)).setText("u1");
		((TextView) dialog.findViewById(R.id.text_user_password)).setText("p1");
		((TextView) dialog.findViewById(R.id.text_user_email)).setText("me@mail.example");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String done = app.getString(R.string.takeover_completed);
		assertTrue(idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
		// u2 started at 0 and u1 held 3, so after the takeover the device's account reports 0 + 3
		// = 3.
		assertEquals(3, call(RT + "item", "user_id=u2&password=p2").getJSONObject("data").getInt("item_num"));

		// A changed e-mail address is registered with the server.
		((EditTextPreference) fragment.findPreference(app.getString(R.string.pref_key_takeover_email))).setText("new@mail.example");
		// Only the preference text is changed; the registration request and the toast that follows
		// must be triggered by that change alone.
		String registered = app.getString(R.string.email_address_registered);
		assertTrue(idleUntil(() -> registered.equals(ShadowToast.getTextOfLatestToast())));

		// The account data goes out through a share app.
		tap(fragment, R.string.pref_key_takeover_send);
		// The send text is the user_info_for_send format filled with u2, p2 and the new address,
		// so it reflects both the takeover preferences and the e-mail step.
		Intent send = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(R.string.user_info_for_send, "u2", "p2", "new@mail.example"), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Calls the preference's own click listener instead of clicking a list row; a preference
	 * without a listener makes this throw NullPointerException.
	 */
	private static void tap(PreferenceFragment fragment, int keyId) {
		Preference pref = fragment.findPreference(fragment.getString(keyId));
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
	}
}
