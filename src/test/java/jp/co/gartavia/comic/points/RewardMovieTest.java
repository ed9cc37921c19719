/*
 * Exercises the reward movie on the point tab. The app's launcher activity loads the ad settings
 * and starts MainActivity, whose static reward ad info must then name the reward spot. Each
 * completed movie adds one point and raises the daily count kept in Preferences. A reward link for
 * a web member goes through a dialog shown on resume and credits that member on the server. Once
 * the count reaches the cap, both the button and the link lead to the daily-limit dialog instead
 * of a movie.
 */
package jp.co.gartavia.comic.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static jp.obnotia.vamp.VAMPRewardedTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import jp.co.gartavia.comic.MiscTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.content.AesCipher;
import jp.co.gartavia.comic.fragments.ComicPointFragment;
import jp.co.gartavia.comic.fragments.TabTestBase;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.util.Preferences;
import jp.obnotia.vamp.player.VAMPPlayerActivity;
import jp.obnotia.vamp.player.view.EndCardView;

/** The point tab's reward movie (the ad settings' VAMP reward slot) grants a point once completed, within the daily cap; so does a web member's reward link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TabTestBase.CatalogApp.class)
public class RewardMovieTest extends MiscTestBase {

	@Test
	public void completedMovieAddsPointUntilTheDailyCap() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Preferences prefs = new Preferences(app);
		// install-time permissions of the manifest, which the test host does not grant by itself
		shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
		// With the launch bonus flag off, MainActivity opens without the login bonus dialog, as it
		// would after that dialog had been closed.
		prefs.putBoolean(R.string.pref_key_launch_daily_loging, false);
		StoreUser user = StoreUser.create(app);
		user.accountId = call("https://api.manga-app.example/store-user/create", "").getString("account_id");
		user.setPoints(50, 0, 0, 0);
		user.save4();
		// The app's own launcher activity starts first; it loads the ad settings and then starts
		// MainActivity, whose intent is taken from the application's started activities.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
		assertTrue(idleUntil(() -> AdInfoDatabase.with(app).GetComicAdInfos()));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf((android.app.Application) app).getNextStartedActivity()).setup();
		MainActivity main = controller.get();

		// the point tab asks for the reward movie of the settings' TOP_STORE_REWARD slot
		main.findViewById(R.id.container_point).performClick();
		ComicPointFragment[] tab = new ComicPointFragment[1];
		// The array lets the stream's lambda keep the fragment it matched.
		assertTrue(idleUntil(() -> main.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof ComicPointFragment && (tab[0] = (ComicPointFragment) f).getView() != null)));
		// mRewardComicAdInfo is static state on MainActivity, filled from the loaded ad settings;
		// the tab's movie request depends on it.
		assertEquals(AdTypes.AdNetwork.VAMP, MainActivity.mRewardComicAdInfo.mAdnet);
		assertEquals("stub-reward", MainActivity.mRewardComicAdInfo.mSpotId);
		View page = tab[0].getView();
		View movie = page.findViewById(R.id.btn_point_movie);
		// A delta of 0 makes the double comparison exact: 50 before any reward.
		assertEquals(50, StoreUser.load(app).totalPoint, 0);

		// the tab shows its button as soon as the movie has loaded from the VAMP stand-in
		assertTrue(idleUntil(() -> movie.getVisibility() == View.VISIBLE));
		movie.performClick();
		VAMPPlayerActivity player = play(app);
		// 51 = 50 + 1 for the completed movie; the server saw a point-add with
		// operation_detail_id=1, and the day's count is now 1.
		assertTrue(idleUntil(() -> "51".equals(((TextView) page.findViewById(R.id.now_point_text)).getText().toString())));
		assertTrue(servers.received.stream().anyMatch(r -> r.contains("/store-user/point-add") && r.contains("operation_detail_id=1")));
		assertEquals(1, prefs.getInt(R.string.pref_key_daily_reward_count, 0));
		((ViewGroup) find(player.getWindow().getDecorView(), EndCardView.class)).getChildAt(2).performClick();
		// After the end card is dismissed the button turns INVISIBLE until another movie has
		// loaded, and the player finishes.
		assertTrue(idleUntil(() -> movie.getVisibility() == View.INVISIBLE));
		assertTrue(player.isFinishing());

		// a web member's reward link signs the member in; back on the main screen OK in its dialog plays the movie
		// (once loaded again) and adds the member's point on the server
		long id = webMember("w");
		String balance = "http://3.test.api.sample.example/?r=point/current&dokuha_user_id=" + id;
		double before = call(balance, null).getDouble("point");
		// The link carries the member id, encrypted with AesCipher and URI-encoded, plus the
		// password; command builds the intent for the dokuha authority.
		String link = "reward?id=" + Uri.encode(AesCipher.encrypt(String.valueOf(id))) + "&pass=pw";
		controller.newIntent(command(R.string.dokuha_authority, link));
		// The link first only sets the pending reward flag; the offer dialog appears once the
		// activity resumes.
		assertTrue(idleUntil(() -> prefs.getBoolean(R.string.pref_key_web_scheme_reward, false)));
		controller.pause().resume();
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.ex_reward_dic), shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(idleUntil(() -> shadowOf((android.app.Application) app).peekNextStartedActivity() != null));
		play(app);
		assertTrue(idleUntil(() -> servers.received.stream().anyMatch(r -> r.contains("/member-users/point-add"))));
		// The member reward counts against the same daily cap, moving the count from 1 to 2, and
		// the member's balance on the server rises.
		assertTrue(idleUntil(() -> prefs.getInt(R.string.pref_key_daily_reward_count, 0) == 2));
		assertTrue(call(balance, null).getDouble("point") > before);

		// with today's count at the settings' reward_max (10) the tap shows the daily-limit dialog instead
		prefs.putString(R.string.pref_key_daily_reward_day, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		prefs.putInt(R.string.pref_key_daily_reward_count, 10);
		movie.performClick();
		AlertDialog limit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.point_daily_max_mes), shadowOf(limit).getMessage().toString());
		// and so does the reward link
		controller.newIntent(command(R.string.dokuha_authority, link)).pause().resume();
		assertTrue(limit != ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.point_daily_max_mes), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The SDK posts the start of its player screen; the movie plays to its end. */
	private static VAMPPlayerActivity play(Context app) {
		// Idling the main looper runs the posted start of the player, so its intent is ready to
		// build from.
		shadowOf(Looper.getMainLooper()).idle();
		VAMPPlayerActivity player = Robolectric.buildActivity(VAMPPlayerActivity.class,
				shadowOf((android.app.Application) app).getNextStartedActivity()).setup().get();
		ShadowVideoView video = shadowOf(find(player.getWindow().getDecorView(), VideoView.class));
		// A 5000 ms duration is set, then the prepared and completion callbacks are called by
		// hand, so the movie counts as played to its end without real playback.
		video.setDuration(5000);
		video.getOnPreparedListener().onPrepared(null);
		video.getOnCompletionListener().onCompletion(null);
		return player;
	}
}
