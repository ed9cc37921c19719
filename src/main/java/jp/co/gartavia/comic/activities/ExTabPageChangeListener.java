/*
 * Keeps MainActivity's custom tab row in step with its ViewPager. On each page selection it looks
 * up the tab view for the page title, resets the old tab, makes the new one current and redraws
 * the tabs. It may also show the launch ad.
 */
package jp.co.gartavia.comic.activities;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import jp.co.raltato.comic.util.Logger2;

final class ExTabPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity   activity;

    ExTabPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        Logger2.e("+ onPageSelected(" + position + ")");
        // The page title is the key into mTabViews, so titles must be unique and match those keys.
        String key = activity.mPagerAdapter.getPageTitle(position).toString();
        View tabView = (View)activity.mTabViews.get(key);
        // The previous tab is reset before mCurrentTabView is replaced.
        activity.resetPrevTabView();
        activity.mCurrentTabView = tabView;
        // updateTabs runs only after the old tab has been reset and the new one assigned.
        activity.updateTabs();
        // The launch ad appears only when the page at index 1 is selected, the feature is enabled,
        // and sLaunchAdShown is still false.
        if(activity.mComicApp.isLaunchAdEnabled() && position == 1 && !MainActivity.sLaunchAdShown){
            activity.mPagerAdapter.showLaunchAd();
            MainActivity.markLaunchAdShown();
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
