/*
 * Shows ItemManagementFragment in container_main, with a banner ad in container_ad. onCreate adds
 * the fragment only on a first start and otherwise takes the restored one. It then builds the
 * banner from the application's default adapter. Resume, pause and destroy are forwarded to the
 * banner.
 */
package jp.co.gartavia.comic.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.ItemManagementFragment;
import jp.co.raltato.comic.ad.AdTypes;
import jp.co.raltato.comic.ad.adapter.AdAdapter;

public class ItemManagementActivity extends AppCompatActivity {

    private ItemManagementFragment contentFragment;
    private AdAdapter adBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_management);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        if (savedInstanceState == null) {
            contentFragment = new ItemManagementFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_main, contentFragment)
                    .commit();
        } else {
            // After recreation the fragment manager has already restored the fragment, so it is
            // fetched by its container id instead of being created twice.
            contentFragment = (ItemManagementFragment) getSupportFragmentManager().findFragmentById(R.id.container_main);
        }

        getApplication();
        // The format is set to BANNER before onCreate2 and createView, so the view is built in
        // banner form.
        adBanner = ComicApplication.createDefaultAdAdapter();
        adBanner.setFormat(AdTypes.AdFormat.BANNER);
        adBanner.onCreate2();
        // The view is created with no spot id and no callback, so nothing here reacts to ad
        // events.
        View adView = adBanner.createView(this, null, null);
        ViewGroup adContainer = (ViewGroup)findViewById(R.id.container_ad);
        adContainer.addView(adView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adBanner!=null) adBanner.onResume4();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adBanner!=null) adBanner.onPause3();
    }

    /**
     * Stop is not forwarded to the banner; only resume, pause and destroy are.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adBanner != null) adBanner.onDestroy3();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
