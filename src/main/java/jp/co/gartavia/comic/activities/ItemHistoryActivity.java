/*
 * Hosts ItemHistoryFragment as the whole screen, with an up arrow in the action bar that closes
 * the screen.
 */
package jp.co.gartavia.comic.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.ItemHistoryFragment;

public class ItemHistoryActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and this line would
        // then throw.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.item_history_title);

        // On recreation the fragment manager restores the existing fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }

        ItemHistoryFragment contentFragment = new ItemHistoryFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(android.R.id.content, contentFragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up simply finishes this screen rather than navigating to a parent.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
