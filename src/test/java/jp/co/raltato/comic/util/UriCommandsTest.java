/*
 * Sends command links of the app's scheme to a running MainActivity through
 * ActivityController.newIntent and checks each outcome: a toast, a started activity, preference
 * values, a dialog, or a web member signed in. Ids and timestamps travel encrypted with AesCipher
 * and then URL-encoded. Sign-ins finish asynchronously, so those checks poll with idleUntil. Each
 * test creates its web member before the links that name it.
 */
package jp.co.raltato.comic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.gartavia.comic.MiscTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.DokuhaLoginActivity;
import jp.co.gartavia.comic.activities.HouseAdActivity;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.NotifitySettingsActivity;
import jp.co.gartavia.comic.activities.PurchaseItemActivity;
import jp.co.gartavia.comic.activities.PurchaseSubscriptionsActivity;
import jp.co.gartavia.comic.activities.UsePointActivity;
import jp.co.gartavia.comic.content.AesCipher;
import jp.co.gartavia.comic.model.ExDokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;

/** Command links of the app's scheme reach the main screen and do what they name; a comic link expires after a day. */
@RunWith(RobolectricTestRunner.class)
public class UriCommandsTest extends MiscTestBase {

	@Test
	public void commandLinksOpenTheirScreens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> main = launchMain();
		// Drains the activities started at launch, so later getNextStartedActivity calls see only
		// those the commands start.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}

		main.newIntent(command(R.string.dokuha_authority, "toast?message=hi"));
		// The toast shows the message parameter.
		assertEquals("hi", ShadowToast.getTextOfLatestToast());

		main.newIntent(command(R.string.dokuha_authority, "myad?url=https%3A%2F%2Fx.example%2F&title=T"));
		Intent ad = shadowOf(app).getNextStartedActivity();
		assertEquals(HouseAdActivity.class.getName(), ad.getComponent().getClassName());
		// The url parameter reaches the ad screen decoded.
		assertEquals("https://x.example/", ad.getStringExtra(HouseAdActivity.EXTRA_URL));

		main.newIntent(command(R.string.dokuha_authority, "login/show"));
		assertEquals(DokuhaLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		main.newIntent(command(R.string.dokuha_authority, "subscription/1"));
		assertEquals(PurchaseSubscriptionsActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		main.newIntent(command(R.string.dokuha_authority, "notifity/setting"));
		assertEquals(NotifitySettingsActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		main.newIntent(command(R.string.dokuha_authority, "open/purchase"));
		assertEquals(PurchaseItemActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		main.newIntent(command(R.string.dokuha_authority, "open/UsePoint"));
		assertEquals(UsePointActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		main.newIntent(command(R.string.dokuha_authority, "open/reward"));
		// open/reward starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		// An https link carrying dokuha_action_view=true is handed on with that parameter removed
		// and the rest of the query kept.
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.example/?a=1&dokuha_action_view=true")));
		assertEquals("https://x.example/?a=1", shadowOf(app).getNextStartedActivity().getDataString());

		// A comic link stamped a day ago is refused; one a minute short of a day opens the comic and signs in its web member.
		long id = webMember("c");
		Preferences prefs = new Preferences(app);
		// Stamps are in seconds: 86_400 is exactly one day back, and 86_340 is one day less 60 s.
		long now = System.currentTimeMillis() / 1000;
		main.newIntent(command(R.string.dokuha_authority, "comic/101?t=" + Uri.encode(AesCipher.encrypt(String.valueOf(now - 86_400)))));
		// The refused link sets the one-time error flag and leaves the volume to open at 0.
		assertTrue(prefs.getBoolean(R.string.pref_key_web_scheme_onetime_error, false));
		assertEquals(0, prefs.getInt(R.string.pref_key_web_view_open_volume, 0));
		main.newIntent(command(R.string.dokuha_authority, "comic/101?t=" + Uri.encode(AesCipher.encrypt(String.valueOf(now - 86_340)))
				+ "&id=" + Uri.encode(AesCipher.encrypt(String.valueOf(id))) + "&pass=pw"));
		// The accepted link stores comic 101 as the volume to open.
		assertEquals(101, prefs.getInt(R.string.pref_key_web_view_open_volume, 0));
		// The member must be logged in and also marked exLogin, and the stored id must be the
		// encrypted id from the link.
		assertTrue(idleUntil(() -> ExDokuhaUser.isLoggedIn(app) && ExDokuhaUser.load(app).exLogin));
		assertEquals(id, (long) ExDokuhaUser.load(app).id);
	}

	/** An ex-login link signs in the web member it names (a wrong password signs no one in), then finishes the ex-login. */
	@Test
	public void exLoginLinkSignsInTheWebMember() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long id = webMember("x");
		ActivityController<MainActivity> main = launchMain();
		// The link ends in "&pass=", so each use appends a password.
		String link = "exLogin?id=" + Uri.encode(AesCipher.encrypt(String.valueOf(id))) + "&pass=";
		main.newIntent(command(R.string.dokuha_authority, link + "wrong"));
		String done = app.getString(R.string.ex_login_success);
		// With the wrong password, neither a sign-in nor the success dialog may appear within the
		// limit passed as the second argument.
		assertFalse(idleUntil(() -> ExDokuhaUser.isLoggedIn(app) || ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& done.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))), 2_000));

		// With the right password the success dialog shows, and the stored member has the link's
		// id.
		main.newIntent(command(R.string.dokuha_authority, link + "pw"));
		assertTrue(idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
				&& done.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))));
		assertEquals(id, (long) ExDokuhaUser.load(app).id);
		// The same link sent again ends with exLogin set and a request to the ex-login path
		// recorded.
		main.newIntent(command(R.string.dokuha_authority, link + "pw"));
		assertTrue(idleUntil(() -> ExDokuhaUser.load(app).exLogin));
		assertTrue(servers.received.stream().anyMatch(r -> r.contains("/dokuha-users/ex-login")));
	}

	/** A reward link of a web member signs the member in and hands the reward to the main screen. */
	@Test
	public void rewardLinkSignsInTheWebMember() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long id = webMember("w");
		ActivityController<MainActivity> main = launchMain();

		// Uses the second authority resource; the charge link names the member, the comic 101 and
		// an encoded URL.
		main.newIntent(command(R.string.dokuha_new_authority, "charge?id=" + Uri.encode(AesCipher.encrypt(String.valueOf(id)))
				+ "&pass=pw&comic_master_id=101&url=" + Uri.encode("https://r.example/")));
		assertTrue(idleUntil(() -> ExDokuhaUser.isLoggedIn(app)));
		assertEquals(id, (long) ExDokuhaUser.load(app).id);
		Preferences prefs = new Preferences(app);
		assertTrue(idleUntil(() -> prefs.getBoolean(R.string.pref_key_web_scheme_reward, false)));
		// The reward type is stored as "waitCharge" and the comic id as a long.
		assertEquals("waitCharge", prefs.getString(R.string.pref_key_web_scheme_reward_type, ""));
		assertEquals(101L, prefs.getLong(R.string.pref_key_wait_reward_comic_master_id, 0));
		// A store user is also expected to exist after the reward link.
		assertTrue(StoreUser.load(app) != null);

		// Back on the main screen the wait-charge reward is offered.
		main.pause().resume();
		// Pausing and resuming returns to the main screen, where the wait-charge offer dialog is
		// expected.
		String offer = app.getString(R.string.ex_reward_wait_charge_dic);
		assertTrue(idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& d.isShowing() && offer.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))));
	}
}
