/*
 * Builds twitter4j clients and reads back the access token that the authorization activity saves
 * in private preferences.
 */
package jp.co.gartavia.comic.sns;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public final class TwitterHelper {

	/**
	 * Returns null if either consumer value is null. Otherwise it returns a new client with the
	 * consumer pair, plus the stored access token when one exists.
	 */
	public static Twitter createTwitter(Context context, String consumerKey, String consumerSecret) {
		if (consumerKey == null || consumerSecret == null) {
			return null;
		}

		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecret);

		if (isLoggedIn(context)) {
            twitter.setOAuthAccessToken(loadAccessToken(context));
        }
		return twitter;
	}

	/**
	 * Returns a token only when both token and secret are stored; if either is missing, the user
	 * counts as not logged in.
	 */
	private static AccessToken loadAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"twitter_access_token",
				Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		String tokenSecret = prefs.getString("token_secret", null);
		if (token == null || tokenSecret == null) {
			return null;
		} else {
			return new AccessToken(token, tokenSecret);
		}
	}

	public static boolean isLoggedIn(Context context) {
		return loadAccessToken(context) != null;
	}
}
