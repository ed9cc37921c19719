/*
 * Hosts the gift-code fragment in the content area, under an action bar whose up button finishes
 * the activity.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.AmazonGiftCodeFragment;

/**
 * Hosts AmazonGiftCodeFragment (exchange points for gift codes), with an up button that closes
 * the screen.
 */
public class AmazonGiftCodeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();
        // getSupportActionBar is not null-checked, so the activity theme must supply an action bar
        // or onCreate throws.
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.title_amazon_gift_code);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AmazonGiftCodeFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whatever activity lies below, rather than building a parent
            // stack.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Launches the screen from the given activity. No extras are needed.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AmazonGiftCodeActivity.class));
    }
}
