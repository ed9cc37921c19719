/*
 * Hosts the gift code history list. start() launches it from any Activity with no extras. onCreate
 * shows an up arrow and the title, then adds AmazonGiftCodeHistoryFragment to the content area
 * once. Pressing the up arrow finishes the screen.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.AmazonGiftCodeHistoryFragment;

public class AmazonGiftCodeHistoryActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.title_amazon_gift_code_history);



        // Skipped after recreation because the fragment manager brings back the fragment it
        // already holds, and adding another would show it twice.
        if (savedInstanceState == null) {
            AmazonGiftCodeHistoryFragment fragment = new AmazonGiftCodeHistoryFragment();
            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            tr.add(android.R.id.content, fragment);
            tr.commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home. Finishing returns to the
        // screen underneath, and returning true marks the tap as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The caller only needs an Activity, since the intent carries no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AmazonGiftCodeHistoryActivity.class);
        activity.startActivity(intent);

    }

}
