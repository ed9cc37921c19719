/*
 * Shows a swipeable tutorial whose pages come from an image array, a title array and a message
 * array, all handed to ViewerPagerAdapter. Page changes update the tracked current page. Clicks
 * either close the screen, move to the next page, or route to login or the reward wall depending
 * on whether a DokuhaUser is saved.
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
import jp.co.gartavia.comic.adapter.ViewerPagerAdapter;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.view.HackyViewPager;
import jp.co.raltato.comic.util.Logger2;

public class TutorialViewerActivity extends AppCompatActivity implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private HackyViewPager viewPager;
    private ViewerPagerAdapter pagerAdapter;

    /**
     * Ids in this array are found in the activity layout and wired to onClick during onCreate.
     */
    public static int[] closeButtonIds = {
        R.id.btn_close,
    };

    /**
     * Holds 0 until a page is selected, and serves as the base for the next button.
     */
    private int currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_viewer);
        pagerAdapter = new ViewerPagerAdapter(getSupportFragmentManager());

        final Resources res = getResources();
        // Entries that are not resource references yield 0. The TypedArray is recycled right after
        // the loop, so the ids are copied out first.
        final TypedArray array = this.getResources().obtainTypedArray(R.array.tutorial_point_images);
        int[] resIds = new int[array.length()];
        for (int i = 0; i < resIds.length; ++i) {
            resIds[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        pagerAdapter.titles = res.getStringArray(R.array.tutorial_point_titles);
        pagerAdapter.messages = res.getStringArray(R.array.tutorial_point_messages);
        pagerAdapter.images = resIds;
        // Passing this activity as the adapter's clickListener lets clicks the adapter forwards
        // reach onClick.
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

        // btn_close is the only id registered in this activity; btn_submit and btn_next must reach
        // this method through other listeners.
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;

            case R.id.btn_submit:
                // A missing saved DokuhaUser leads to login, a present one to the reward wall. The
                // tutorial finishes in both cases.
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
                // Indexes past the last page are clamped by ViewPager, so next does nothing on the
                // final page.
                viewPager.setCurrentItem(currentPage + 1, true);
                break;
        }
    }
}
