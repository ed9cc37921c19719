/*
 * Runs the browser-based Twitter OAuth login through twitter4j. onCreate finishes at once if a
 * token is already stored. Otherwise it builds a client, fetches a request token off the main
 * thread and opens the authentication URL in a browser. When the activity receives the callback
 * URL through onNewIntent, the verifier is exchanged for an access token in the background.
 * Success stores the token pair in private preferences, which TwitterHelper reads, and finishes
 * with RESULT_OK; failure shows a toast and finishes with RESULT_CANCELED.
 */
package jp.co.gartavia.comic.sns;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitterの認証を行うアクティビィティ<br>
 * ブラウザーを呼び出して認証を済ませた後再度アクティビィティを復帰、
 * そのタイミングでonNewIntentを実行して認証済みAccessTokenを保存する
 */
public class TwitterAuthorizationActivity extends AppCompatActivity {

    /**
     * Client built in onCreate and reused by onNewIntent for the token exchange.
     */
    Twitter twitter;

    /**
     * Assigned on the background thread in onCreate; onNewIntent needs it to pair the verifier
     * with the same request.
     */
    RequestToken requestToken;

    String callbackUrl;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.d("# onCreate(Bundle)");

        // 結果をキャンセルで初期化
        setResult(RESULT_CANCELED);

        // Already logged in: finish straight away, still reporting RESULT_CANCELED as set above.
        if (TwitterHelper.isLoggedIn(this)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_twitter_authorization);

        // OAuthに必要なデータ
        String consumerKey = getString(R.string.twitter_consumer_key);
        String consumerSecret = getString(R.string.twitter_consumer_secret);
        callbackUrl = getString(R.string.dokuha_command_scheme)
                + "://"
                + getString(R.string.twitter_callback_host);

        // Twitterインスタンス生成
		twitter = TwitterHelper.createTwitter(this,
				consumerKey,
				consumerSecret);

        // 認証のためOAuth画面に遷移するためのURLを取得する
        new AsyncTask<Void, Void, String>() {
            @Override
            protected final String doInBackground(final Void[] params) {
                Logger2.d("# doInBackground(Void)");

                // リクエストトークン取得
                try {
                    // The request token is kept in the field so that onNewIntent can exchange it
                    // later; a TwitterException yields null, which onPostExecute treats as an
                    // error.
                    requestToken = twitter.getOAuthRequestToken(callbackUrl);
                    return requestToken.getAuthenticationURL();
                } catch (TwitterException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            protected final void onPostExecute(final String result) {
                Logger2.d("# onPostExecute(String)");

                // A non-null URL is opened with ACTION_VIEW so the user authenticates in the
                // browser, which then redirects to callbackUrl.
                if (result != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
					startActivity(intent);
                } else {
                    onAuthorizationError(R.string.error_authorization_error);
                }
            }
        }.execute();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        Logger2.d("# onNewIntent(Intent)");
        // Intents with no data, or whose URI does not begin with callbackUrl, are ignored, and the
        // activity keeps waiting.
        if (intent == null || intent.getData() == null
                || !intent.getData().toString().startsWith(callbackUrl)) {
            Logger2.i("  result intent is empty!");
            return;
        }

        // Value the service appends to the callback URI; it is passed as the task's only parameter
        // and may be null if the parameter is absent.
        String verifier = intent.getData().getQueryParameter("oauth_verifier");

        // アクセストークン取得
        new AsyncTask<String, Void, AccessToken>() {
            @Override
            protected final AccessToken doInBackground(final String[] params) {
                try {
                    // A missing verifier skips the network call and ends in the error path.
                    if (params[0] == null) {
                        return null;
                    }
                    return twitter.getOAuthAccessToken(requestToken, params[0]);
                } catch (TwitterException e) {
                    Logger2.logException(e);
                    return null;
                }
            }
            @Override
            protected final void onPostExecute(final AccessToken token) {
                if (token != null) {
                    onAuthorizationSuccess(token);
                } else {
                    onAuthorizationError(R.string.error_authorization_error);
                }
            }
        }.execute(verifier);
    }

    /**
     * Stores the token pair under the same preference file and keys that
     * TwitterHelper.loadAccessToken reads, so isLoggedIn returns true afterwards.
     */
    private void onAuthorizationSuccess(final AccessToken token) {
        Logger2.d("- onAuthorizationSuccess(AccessToken)");

        SharedPreferences prefs = getSharedPreferences("twitter_access_token", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", token.getToken());
        editor.putString("token_secret", token.getTokenSecret());
        // commit writes synchronously, so the token is saved before the caller receives RESULT_OK.
        editor.commit();

        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * Shows the message as a short toast and finishes; the result stays RESULT_CANCELED as set in
     * onCreate.
     */
    private void onAuthorizationError(final int messageId) {
        Logger2.d("- onAuthorizationError(int)");

        if (this != null && getResources() != null) {
            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
