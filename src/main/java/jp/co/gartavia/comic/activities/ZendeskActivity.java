/*
 * Shows the billing inquiry page in SimpleBrowserFragment2 and passes it the locally stored user
 * id and password as arguments, or empty strings when no user is stored. The screen closes through
 * the up button, while the back key only shows a toast pointing to that button.
 */
package jp.co.gartavia.comic.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.SimpleBrowserFragment2;
import jp.co.gartavia.comic.model.UserAccount;

public class ZendeskActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(R.string.question_billing);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The fragment is added only on first creation; after recreation the framework restores it
		// into android.R.id.content.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();

			// ユーザ情報がない場合は空文字を渡す
			UserAccount.LocalUserStorage userStorage = new UserAccount.LocalUserStorage(this);
			UserAccount user = userStorage.getUser();

			args.putString("user_id", user != null ? user.userId : "");
			args.putString("password", user != null ? user.password : "");

			Fragment fragment = Fragment.instantiate(this,
					SimpleBrowserFragment2.class.getName(), args);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(android.R.id.content, fragment, null).commit();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:

				finish();
				// After finish, the call still falls through to return super's result.
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent e) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (getResources() != null) {
				Toast.makeText(this,
						"お問い合わせ画面を閉じる場合は、左上のアップボタンを押してください",
						Toast.LENGTH_LONG).show();
			}

			// Back key presses are not passed to super, and returning false reports them as
			// unhandled; the toast tells the user to press the up button to close.
			return false;
		}

		return super.onKeyDown(keyCode, e);
	}

}
