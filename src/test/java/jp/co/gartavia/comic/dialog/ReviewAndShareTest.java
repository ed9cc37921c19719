/*
 * Drives the main screen under Robolectric to check two user flows: the review prompt and sharing
 * a comic. The review test seeds preferences before launch so the prompt is already due, raises it
 * by closing a sub-view, and taps its second row. The share test saves one comic and then shares
 * it four ways: the generic send chooser, Twitter (authorizing first), LINE and Facebook. Results
 * are read from started intents, the latest toast and the requests the servers recorded. Each
 * getNextStartedActivity call takes the next queued intent, so the order of the share calls
 * matters.
 */
package jp.co.gartavia.comic.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import jp.co.gartavia.comic.MiscTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.MainActivity;
import jp.co.gartavia.comic.activities.RewardWallTest;
import jp.co.gartavia.comic.activities.TweetActivity;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.sns.TwitterAuthorizationActivity;
import jp.co.raltato.comic.util.Preferences;

/** After ten finished reads the review prompt shows on returning to the tabs; sharing a comic (Twitter through its stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ReviewAndShareTest extends MiscTestBase {

	@Test
	public void reviewPromptLaterPostponesADay() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Preferences prefs = new Preferences(app);
		prefs.putBoolean(R.string.pref_key_launch_daily_loging, false);
		// The count of 10 is written straight into preferences instead of finishing ten reads, and
		// it must be in place before launchMain so the activity sees it when it starts.
		prefs.putInt(R.string.pref_key_review_count, 10);
		launchMain();

		// Closing the sub-view is the return to the tabs that shows the prompt; getLatestDialog
		// then gives the most recently created dialog.
		MainActivity.CloseSubView();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.review_dialog_title),
				((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
		ListView rows = dialog.findViewById(android.R.id.list);
		// Row position 1 is the later answer, and the checks below read only its effects: review
		// state becomes 1 and some non-empty next-view value is stored, but the stored value
		// itself is not compared.
		shadowOf(rows).performItemClick(1);
		assertEquals(1, prefs.getInt(R.string.pref_key_review_state, 0));
		assertTrue(prefs.getString(R.string.pref_key_review_next_view, "").length() > 0);
	}

	@Test
	public void shareAComic() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = launchMain().get();
		ComicInfo comic = new ComicInfo();
		comic.mComicName = "A";
		comic.mName = "a1";
		comic.mComicMasterId = 101;
		// The comic is saved because the later share calls pass only master id 101 and must find
		// the comic again from that id.
		comic.save();
		// The expected send text ends with " #comic ", the share link base and the volume name,
		// e.g. base + "a1" for this comic; the subject is the comic name "A".
		main.ShareApps(comic);
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("A", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
				send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" #comic " + app.getString(R.string.share_link_url) + "a1"));

		// Twitter: not signed in, the authorization screen opens; signed in, the tweet screen posts the share message
		ComicContentManager.shareToTwitter(main, 101);
		// With no Twitter credentials saved yet, the first share call starts the authorization
		// activity instead of the tweet screen.
		Intent authorization = shadowOf(app).getNextStartedActivity();
		assertEquals(TwitterAuthorizationActivity.class.getName(), authorization.getComponent().getClassName());
		// Signing in with that authorization intent means the second share call below goes on to
		// the tweet screen.
		RewardWallTest.signInToTwitter(authorization);
		ComicContentManager.shareToTwitter(main, 101);
		// The tweet screen is built from the intent the second call started, and pressing OK there
		// posts the status.
		Robolectric.buildActivity(TweetActivity.class, shadowOf(app).getNextStartedActivity()).setup().get().findViewById(R.id.btn_ok).performClick();
		// The expected fragment ends with "&" so that only a status parameter ending exactly after
		// the tweet tag can match.
		String status = "statuses/update.json status=" + app.getString(R.string.share_message, "A") + " " + app.getString(R.string.tweet_tag) + "&";
		// The post finishes asynchronously, so the looper is idled until the tweeted toast shows,
		// and only then are the recorded requests searched.
		assertTrue(idleUntil(() -> app.getString(R.string.tweeted).equals(ShadowToast.getTextOfLatestToast())));
		// Recorded requests are URL-decoded as UTF-8 before matching, because the status text is
		// recorded in encoded form.
		assertTrue(servers.received.stream().anyMatch(r -> URLDecoder.decode(r, StandardCharsets.UTF_8).contains(status)));
		ComicContentManager.shareToLine(main, 101);
		// No LINE app can be resolved in this environment, so the call ends in the not-installed
		// toast.
		assertEquals("LINEがインストールされていません", ShadowToast.getTextOfLatestToast());

		// Facebook: the share screen posts the link and its result comes back through the callback manager
		CallbackManager callbacks = CallbackManager.Factory.create();
		ComicContentManager.shareToFacebook(main, 101, callbacks);
		// shareToFacebook starts FacebookActivity for a result; the test builds that activity
		// itself from the started intent.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
		// The screen's result code and result intent are handed back to the callback manager,
		// which returns true only when it handled that request code.
		assertTrue(callbacks.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent()));
		assertEquals(app.getString(R.string.facebook_shared), ShadowToast.getTextOfLatestToast());
		// The last element of ShareDialog.shared is the content this share just posted.
		ShareLinkContent posted = ShareDialog.shared.get(ShareDialog.shared.size() - 1);
		assertEquals(app.getString(R.string.share_message, "A"), posted.getContentDescription());
	}
}
