/*
 * Walks the reward wall through each way of earning points: a Twitter sign-in and tweet, a
 * Facebook share, and opening the offerwall, checking the member's points and the toasts after
 * each. Robolectric does not run the screens the wall starts, so the test builds each one from its
 * recorded intent and, for the Facebook share, hands its result back to the wall. The member must
 * exist on the stub server and locally before the wall is built. The Twitter steps must run in
 * order, because the second tap depends on the sign-in the first one finished. signInToTwitter
 * plays the browser's part of the OAuth exchange and can be reused by other tests.
 */
package jp.co.gartavia.comic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.facebook.FacebookActivity;

import jp.co.CAReward_Media.CARMIntent;
import jp.co.gartavia.comic.MiscTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.sns.TwitterAuthorizationActivity;

/** The reward wall shows the share rewards; Twitter sign-in and a tweet (Twitter stand-in) and a Facebook share earn the points the server adds. */
@RunWith(RobolectricTestRunner.class)
public class RewardWallTest extends MiscTestBase {

	@Test
	public void tweetEarnsSharePoints() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The member is created on the server first so its id is real; DokuhaUser then saves the
		// same id and credentials locally, so the wall acts for a logged-in member.
		long id = call("https://api.comic-service.example/dokuha-users/create",
				"mail_address=a%40b.example&password=secret").getJSONObject("dokuhaUser").getLong("dokuha_user_id");
		DokuhaUser.create(app, id, "a@b.example", "secret").save2();

		RewardWallActivity wall = Robolectric.buildActivity(RewardWallActivity.class).setup().get();
		TextView twitter = wall.findViewById(R.id.text_twitter);
		String offer = wall.getString(R.string.reward_description_twitter, "5");
		// The offer text is filled in after a server reply, so the test waits for the text with
		// the reward amount "5" instead of checking at once.
		assertTrue(idleUntil(() -> offer.contentEquals(twitter.getText())));

		// Not signed in to Twitter: the authorization screen opens and signs in through the stand-in.
		wall.findViewById(R.id.btn_twitter).performClick();
		signInToTwitter(shadowOf(wall).getNextStartedActivity());

		// Signed in: the tweet screen posts the share text to the stand-in and the wall adds the share points.
		wall.findViewById(R.id.btn_twitter).performClick();
		Intent tweet = shadowOf(wall).getNextStartedActivity();
		assertEquals("Reading comics here", tweet.getStringExtra("extra_message"));
		// Building TweetActivity from the wall's intent and clicking OK posts the tweet; the point
		// total is then polled.
		Robolectric.buildActivity(TweetActivity.class, tweet).setup().get().findViewById(R.id.btn_ok).performClick();
		// The total is 15 after the tweet and 20 after the Facebook share, a step of 5 that
		// matches the amount both offers show.
		assertTrue(idleUntil(() -> DokuhaUser.getPoint(app) == 15));
		assertEquals(wall.getString(R.string.reward_thanks_for_twitter, "5"), ShadowToast.getTextOfLatestToast());
		String posted = "POST api.twitter.com/1.1/statuses/update.json status=Reading comics here " + tweet.getStringExtra("extra_url");
		// Requests are recorded URL-encoded, so each is decoded before comparing; the trailing "&"
		// makes the status end exactly at the shared URL, with further form fields after it.
		assertTrue(servers.received.stream().anyMatch(r -> URLDecoder.decode(r, StandardCharsets.UTF_8).startsWith(posted + "&")));
		// A second share the same day: the wall names the day it can be shared again.
		String again = wall.getString(R.string.reward_description_twitter_off, new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis() + 86_400_000L)));
		assertTrue(idleUntil(() -> again.contentEquals(twitter.getText())));
		wall.findViewById(R.id.btn_twitter).performClick();
		assertEquals(again, ShadowToast.getTextOfLatestToast());

		// Facebook: the share screen posts the link and answers the wall, which adds the share points.
		TextView facebook = wall.findViewById(R.id.text_facebook);
		assertTrue(idleUntil(() -> wall.getString(R.string.reward_description_facebook, "5").contentEquals(facebook.getText())));
		wall.findViewById(R.id.btn_facebook).performClick();
		// The share is started for a result, so its intent is taken from the for-result queue
		// rather than the plain started-activities queue.
		ShadowActivity.IntentForResult share = shadowOf(wall).getNextStartedActivityForResult();
		FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, share.intent).setup().get();
		// Robolectric does not pass a finished activity's result back to its caller, so the
		// screen's result code and intent are handed to the wall here.
		shadowOf(wall).receiveResult(share.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertTrue(idleUntil(() -> DokuhaUser.getPoint(app) == 20));
		assertEquals(wall.getString(R.string.reward_thanks_for_facebook, "5"), ShadowToast.getTextOfLatestToast());

		// The CA Reward offerwall opens for this member once its SDK reports ready.
		wall.findViewById(R.id.btn_ca_reward).performClick();
		// A never-true condition idles for 200 ms, giving the SDK time to report ready before the
		// started intent is read.
		idleUntil(() -> false, 200);
		Intent offerwall = shadowOf(wall).getNextStartedActivity();
		assertEquals(CARMIntent.class.getName(), offerwall.getComponent().getClassName());
		// The offerwall gets the member id as the string extra user_id.
		assertEquals(String.valueOf(id), offerwall.getStringExtra("user_id"));
	}

	/** Twitter refuses a token it never issued: the receiver hears RESULT_CANCELED and the text stays. */
	@Test
	public void failedTweetStaysOnScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A token pair is saved directly, so the tweet screen acts as signed in; the stub server
		// never issued this token, so the post is refused.
		app.getSharedPreferences("twitter_access_token", Context.MODE_PRIVATE).edit()
				.putString("token", "t").putString("token_secret", "s").commit();
		List<Integer> results = new ArrayList<>();
		Intent intent = new Intent(app, TweetActivity.class).putExtra("extra_message", "hello")
				.putExtra("extra_receiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						results.add(resultCode);
					}
				});
		TweetActivity tweet = Robolectric.buildActivity(TweetActivity.class, intent).setup().get();
		assertEquals("hello", ((TextView) tweet.findViewById(R.id.input_tweet)).getText().toString());
		tweet.findViewById(R.id.btn_ok).performClick();
		assertTrue(idleUntil(() -> !results.isEmpty()));
		assertEquals(Activity.RESULT_CANCELED, (int) results.get(0));
		assertEquals(tweet.getString(R.string.tweet_failed), ShadowToast.getTextOfLatestToast());
		// After a failure the screen stays open, so the text is still there for another try.
		assertFalse(tweet.isFinishing());
	}

	/**
	 * Runs the Twitter authorization screen of the intent: it takes a request token from the stand-in and opens its sign-in
	 * page; the test plays the page's part (its form answers with the app's callback, which the system hands back to the
	 * screen), then the screen trades the verifier for an access token and closes with RESULT_OK.
	 */
	public static void signInToTwitter(Intent authorization) throws Exception {
		ActivityController<TwitterAuthorizationActivity> signIn = Robolectric.buildActivity(TwitterAuthorizationActivity.class, authorization).setup();
		// peek leaves the intent in the queue, so the next line can take it with
		// getNextStartedActivity.
		assertTrue(idleUntil(() -> shadowOf(signIn.get()).peekNextStartedActivity() != null));
		Uri page = shadowOf(signIn.get()).getNextStartedActivity().getData();
		// The sign-in form is posted to /oauth/authorize on the host of the page the screen
		// opened, with the request token taken from that page's query.
		HttpURLConnection form = (HttpURLConnection) new URL(page.getScheme() + "://" + page.getHost() + "/oauth/authorize").openConnection();
		form.setDoOutput(true);
		form.getOutputStream().write(("oauth_token=" + page.getQueryParameter("oauth_token")).getBytes());
		// substring(6) drops the first six characters of the Refresh header, leaving the callback
		// link, which newIntent delivers to the screen as the system would.
		signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(form.getHeaderField("Refresh").substring(6))));
		assertTrue(idleUntil(() -> signIn.get().isFinishing()));
		// RESULT_OK shows that the screen got its access token and closed normally.
		assertEquals(Activity.RESULT_OK, shadowOf(signIn.get()).getResultCode());
	}
}
