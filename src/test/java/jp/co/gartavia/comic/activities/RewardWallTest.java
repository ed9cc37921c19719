package jp.co.gartavia.comic.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.facebook.FacebookActivity;

import jp.co.CAReward_Media.CARMIntent;
import jp.co.gartavia.comic.MiscTestBase;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.sns.TwitterAuthorizationActivity;

/** A20: the reward wall shows the share rewards; a tweet and a Facebook share earn the points the server adds. */
@RunWith(RobolectricTestRunner.class)
public class RewardWallTest extends MiscTestBase {

	@Test
	public void tweetEarnsSharePoints() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		long id = call("https://api.comic-service.example/dokuha-users/create",
				"mail_address=a%40b.example&password=secret").getJSONObject("dokuhaUser").getLong("dokuha_user_id");
		DokuhaUser.create(app, id, "a@b.example", "secret").save2();

		RewardWallActivity wall = Robolectric.buildActivity(RewardWallActivity.class).setup().get();
		TextView twitter = wall.findViewById(R.id.text_twitter);
		String offer = wall.getString(R.string.reward_description_twitter, "5");
		assertTrue(idleUntil(() -> offer.contentEquals(twitter.getText())));

		// Not signed in to Twitter: the authorization screen opens.
		wall.findViewById(R.id.btn_twitter).performClick();
		assertEquals(TwitterAuthorizationActivity.class.getName(),
				shadowOf(wall).getNextStartedActivity().getComponent().getClassName());

		app.getSharedPreferences("twitter_access_token", Context.MODE_PRIVATE).edit()
				.putString("token", "t").putString("token_secret", "s").commit();
		wall.findViewById(R.id.btn_twitter).performClick();
		Intent tweet = shadowOf(wall).getNextStartedActivity();
		assertEquals(TweetActivity.class.getName(), tweet.getComponent().getClassName());
		assertEquals("Reading comics here", tweet.getStringExtra("extra_message"));

		// The tweet screen reports a posted tweet.
		((ResultReceiver) tweet.getParcelableExtra("extra_receiver")).send(Activity.RESULT_OK, null);
		assertTrue(idleUntil(() -> DokuhaUser.getPoint(app) == 15));
		assertEquals(wall.getString(R.string.reward_thanks_for_twitter, "5"), ShadowToast.getTextOfLatestToast());

		// Facebook: the share screen posts the link and answers the wall, which adds the share points.
		TextView facebook = wall.findViewById(R.id.text_facebook);
		assertTrue(idleUntil(() -> wall.getString(R.string.reward_description_facebook, "5").contentEquals(facebook.getText())));
		wall.findViewById(R.id.btn_facebook).performClick();
		ShadowActivity.IntentForResult share = shadowOf(wall).getNextStartedActivityForResult();
		FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, share.intent).setup().get();
		shadowOf(wall).receiveResult(share.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertTrue(idleUntil(() -> DokuhaUser.getPoint(app) == 20));
		assertEquals(wall.getString(R.string.reward_thanks_for_facebook, "5"), ShadowToast.getTextOfLatestToast());

		// The CA Reward offerwall opens for this member once its SDK reports ready.
		wall.findViewById(R.id.btn_ca_reward).performClick();
		idleUntil(() -> false, 200);
		Intent offerwall = shadowOf(wall).getNextStartedActivity();
		assertEquals(CARMIntent.class.getName(), offerwall.getComponent().getClassName());
		assertEquals(String.valueOf(id), offerwall.getStringExtra("user_id"));
	}

	/** The tweet screen cannot reach Twitter here: the receiver hears RESULT_CANCELED and the text stays. */
	@Test
	public void failedTweetStaysOnScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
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
		assertFalse(tweet.isFinishing());
	}
}
