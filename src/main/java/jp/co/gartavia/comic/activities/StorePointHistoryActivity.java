/*
 * Hosts PointHistoryFragment2 as the whole content area under an action bar titled with the
 * point-history string, and closes itself when the up arrow is pressed.
 */
package jp.co.gartavia.comic.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.PointHistoryFragment2;

/**
 * Shows the store point history in a PointHistoryFragment2, with a home button that closes the
 * screen.
 */
public class StorePointHistoryActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is used without a null check, so the activity's theme must supply an
        // action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.store_point_history);

        // On recreation the fragment manager restores the earlier fragment, so adding only on
        // first creation keeps a second copy from stacking on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PointHistoryFragment2())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen instead of navigating to a parent, and true marks the
        // event as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
