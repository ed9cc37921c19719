/*
 * Builds the main tab pages from a FragmentProvider that the application object creates, indexing
 * its fragment classes, arguments and title ids by tab position. The application context must be
 * an ActiveApplication, or the cast in the constructor fails. The three arrays must line up,
 * because getCount uses only the class array.
 */
package jp.co.gartavia.comic.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import jp.co.gartavia.comic.activities.ActiveApplication;
import jp.co.gartavia.comic.factory.FragmentProvider;
import jp.co.gartavia.comic.fragments.SimpleBrowserFragment;
import jp.co.raltato.comic.util.Logger2;

public final class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds the SimpleBrowserFragment that getItem instantiated most recently, which need not be
     * the tab on screen.
     */
    public SimpleBrowserFragment currentFragment;
    private Context context;
    private FragmentProvider factory;

    /**
     * @param fm PagerAdapterが所属するフラグメントマネージャ
     */
    public TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.factory = ((ActiveApplication) context.getApplicationContext())
                .createFragmentProvider();
    }

    @Override
    public final Fragment getItem(int position) {
        Logger2.d("+ getItem(int)");
        Logger2.i("  position : " + String.valueOf(position));
        // Creates a new fragment from the class name on every call, and attaches the provider's
        // arguments for the same position before returning it.
        Fragment fragment
                = Fragment.instantiate(context,
                factory.getFragmentClasses()[position].getName(),
                null);
        fragment.setArguments(factory.getArguments(context)[position]);

        if (fragment instanceof SimpleBrowserFragment) {
            this.currentFragment = (SimpleBrowserFragment) fragment;
        }

        return fragment;
    }

    @Override
    public final int getCount() {
        return factory.getFragmentClasses().length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return context.getString(factory.getTitleIds()[position]);
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE, so a data-set change recreates every tab.
        return -2;
    }

    /**
     * 起動時広告の表示. 広告は表示しないので記録だけ残す.
     */
    public final void showLaunchAd() {
        Logger2.d("+ showLaunchAd()");
    }
}
