/*
 * Posts a tweet through twitter4j from a single edit box. onCreate reads an optional
 * ResultReceiver, a prefill message and a URL from the intent extras, fills the input and builds
 * the Twitter client. The OK button composes the final text on the main thread and hands it to an
 * AsyncTask that calls updateStatus in the background. The outcome goes back through the receiver
 * as RESULT_OK or RESULT_CANCELED; success also shows a toast and closes the screen, while failure
 * shows a toast and leaves the screen open.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.security.SecureRandom;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.sns.TwitterHelper;
import jp.co.raltato.comic.util.Logger2;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TweetActivity extends Activity {

	EditText tweetInput;

	/**
	 * Stays null when the caller passes no extra_receiver; both result branches check for null
	 * before sending.
	 */
	ResultReceiver resultReceiver = null;
	private View okButton;
	private String message = "";
	String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.tweet);
		setContentView(R.layout.activity_tweet);

		Intent intent = getIntent();
		if (intent != null) {

			Logger2.d("  has intent");

			Bundle extras = intent.getExtras();
			if (extras != null) {

				Logger2.d("  has extras");

				if (extras.containsKey("extra_receiver")) {

					this.resultReceiver = (ResultReceiver) extras
							.getParcelable("extra_receiver");

					Logger2.d("  has callback:" + this.resultReceiver);
				}

				if (extras.containsKey("extra_message")) {
					this.message = extras.getString("extra_message");

					Logger2.d("  has message:" + this.message);
				}

				if (extras.containsKey("extra_url")) {
					this.url = extras.getString("extra_url");

					Logger2.d("  has url:" + this.url);
				}
			}
		}

		tweetInput = (EditText) findViewById(R.id.input_tweet);
		tweetInput.setText(message);

		okButton = findViewById(R.id.btn_ok);

		// Built once here and stored in the twitter field, which the button's task reads, so it
		// must be set before any click can happen.
		twitter = TwitterHelper.createTwitter(this,
				getString(R.string.twitter_consumer_key),
				getString(R.string.twitter_consumer_secret));

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(String... params) {
						try {
							twitter.updateStatus(params[0]);
							return Boolean.TRUE;
						} catch (TwitterException e) {
							Logger2.e(e.toString());
							return Boolean.FALSE;
						}
					}

					@Override
					protected void onPostExecute(Boolean success) {
						if (success) {
							if (resultReceiver != null) {
								resultReceiver.send(Activity.RESULT_OK, null);
							}

							if(TweetActivity.this != null &&
									TweetActivity.this.getResources() != null) {
								Toast.makeText(TweetActivity.this, //
										getString(R.string.tweeted),//
										Toast.LENGTH_SHORT)//
								.show();
							}

							// Only the success path closes the activity, so after a failure the
							// typed text stays in place for another attempt.
							finish();
						} else {
							if (resultReceiver != null) {
								resultReceiver.send(Activity.RESULT_CANCELED,
										null);
							}

							String message = getString(R.string.tweet_failed);

							if(TweetActivity.this != null &&
									TweetActivity.this.getResources() != null) {
								Toast.makeText(TweetActivity.this, //
										message,//
										Toast.LENGTH_SHORT)//
								.show();
							}
						}
					}

				};

				String text = tweetInput.getText().toString();

				if (TextUtils.isEmpty(text)) {
					String[] messages = getResources().getStringArray(
							R.array.tweet_templates);
					text = messages[new SecureRandom().nextInt(messages.length - 1)];
				} else {
					int length = text.length();
					int limit = getResources().getInteger(R.integer.tweet_limit);
					if (limit < length)
						length = limit;
					// Truncation counts UTF-16 chars: with a limit of 100 and 150 typed
					// characters, the first 100 are kept. The suffix added below comes after this
					// cut and can push the posted text past the limit.
					text = text.substring(0, length);
				}

				// A space and the URL are appended when a URL was supplied; otherwise a space and
				// the tweet_tag string are appended.
				task.execute(TextUtils.isEmpty(url) ? //
						text + " " + getString(R.string.tweet_tag)//
						: text + " " + url);
			}
		});
	}

	Twitter twitter;
}
