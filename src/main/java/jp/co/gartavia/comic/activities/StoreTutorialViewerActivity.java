/*
 * Shows a swipeable store tutorial whose pages are built from an image array, a title array and a
 * message array, all passed to StoryPagerAdapter. The activity listens to page changes to track
 * the current page and handles three buttons: close ends the screen, next moves one page forward,
 * and submit opens login or the reward wall depending on whether a DokuhaUser is saved.
 */
package jp.co.gartavia.comic.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.adapter.StoryPagerAdapter;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.view.HackyViewPager;
import jp.co.raltato.comic.util.Logger2;

public class StoreTutorialViewerActivity extends AppCompatActivity implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private HackyViewPager viewPager;
    private StoryPagerAdapter pagerAdapter;

    /**
     * Close buttons in the activity layout. Each id listed here gets this activity as its click
     * listener in onCreate.
     */
    public static int[] closeButtonIds = {
            R.id.btn_close,
    };

    /**
     * Starts at 0 and is updated only by onPageSelected; btn_next moves forward from it.
     */
    private int currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_viewer);
        pagerAdapter = new StoryPagerAdapter(getSupportFragmentManager());

        final Resources res = getResources();
        // getResourceId falls back to 0 for any entry that is not a resource reference. recycle
        // returns the TypedArray to the system, so it must not be read after that call.
        final TypedArray array = this.getResources().obtainTypedArray(R.array.store_tutorial_point_images);
        int[] resIds = new int[array.length()];
        for (int i = 0; i < resIds.length; ++i) {
            resIds[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        pagerAdapter.titles = res.getStringArray(R.array.store_tutorial_point_titles);
        pagerAdapter.messages = res.getStringArray(R.array.store_tutorial_point_messages);
        pagerAdapter.images = resIds;
        // The adapter receives this activity as clickListener, so clicks it forwards also arrive
        // in onClick.
        pagerAdapter.clickListener = this;

        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);

        for (int close : closeButtonIds) {
            findViewById(close).setOnClickListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Logger2.d("+ onPageSelected(" + position + ")");
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        Logger2.d("+ onClick(View)");

        // Only btn_close is registered directly in this activity; the other ids arrive through
        // listeners set up elsewhere.
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;

            case R.id.btn_submit:
                // With no saved DokuhaUser the user is sent to login, otherwise to the reward
                // wall. Either way this screen finishes, so Back does not return to it.
                if (DokuhaUser.load(this) == null) {
                    Intent intent = new Intent(this, DokuhaLoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, RewardWallActivity.class);
                    startActivity(intent);
                }
                finish();
                break;

            case R.id.btn_next:
                // ViewPager clamps the index, so pressing next on the last page leaves the pager
                // where it is.
                viewPager.setCurrentItem(currentPage + 1, true);
                break;
        }
    }
}
