/*
 * Shows the my-list screen by placing a MyListFragment in the content area, hides the action bar
 * when there is one, and passes URI commands to a UriSchemeHandler created for this activity.
 */
package jp.co.gartavia.comic.activities;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import jp.co.gartavia.comic.fragments.MyListFragment;
import jp.co.raltato.comic.util.UriSchemeHandler;

/**
 * マイリスト画面。
 */
public class MyListActivity extends AppCompatActivity implements UriSchemeHandler.UriCommandListener {

	private UriSchemeHandler uriHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.uriHandler = new UriSchemeHandler(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		// Added only on a fresh start. After recreation the fragment manager restores the existing
		// fragment, and adding it again would stack a second copy.
		if (savedInstanceState ==  null) {
			Bundle args = new Bundle();
			Fragment f = Fragment.instantiate(this, MyListFragment.class.getName(), args);
			this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, null).commit();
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
	public boolean onCommand(Uri uri) {
		return uriHandler.handleUri(uri);
	}
}
