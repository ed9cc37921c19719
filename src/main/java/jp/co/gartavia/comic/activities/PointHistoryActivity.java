/*
 * Hosts PointHistoryFragment in the content area under an action bar titled for point history. The
 * up arrow finishes the activity.
 */
package jp.co.gartavia.comic.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.PointHistoryFragment;

public class PointHistoryActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.point_history_title);

        // Fragment
        if (savedInstanceState != null) {
            // On recreation the fragment manager restores the earlier fragment, so returning here
            // avoids adding a second copy.
            return;
        }
        PointHistoryFragment fragment = new PointHistoryFragment();

        //Fragment Transaction
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Added straight to android.R.id.content, since no layout is set.
        ft.add(android.R.id.content, fragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
