/*
 * Keeps MainActivity's own tab views in step with the ViewPager. When a page is selected, it finds
 * the tab view for that page title, resets the previous tab, records the new one as current,
 * redraws the tabs and then logs the choice. Scroll callbacks are ignored.
 */
package jp.co.gartavia.comic.activities;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    TabPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        // The title serves both as the mTabViews key and as the "name" sent with the analytics
        // event.
        String key = activity.mPagerAdapter.getPageTitle(position).toString();
        View tabView = (View)activity.mTabViews.get(key);
        // resetPrevTabView is called while mCurrentTabView still holds the old tab. Swapping it
        // with the next line would hand it the new tab instead.
        activity.resetPrevTabView();
        activity.mCurrentTabView = tabView;
        activity.updateTabs();
        // The DisplayedTab event is sent only when analytics is present. The tab update happens
        // either way.
        if (activity.mSearchAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("name", key);
            activity.mSearchAnalytics.logEvent("DisplayedTab", bundle);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
