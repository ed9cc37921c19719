/*
 * Supplies tutorial pages to a view pager, building each page as a new StoreTutorialPageFragment
 * from the same index of the three parallel public arrays plus the page index and total. Callers
 * must fill titles, messages, images and clickListener before the pager asks for items. messages
 * sets the page count, so titles and images need at least as many entries or getItem fails with an
 * index error.
 */
package jp.co.gartavia.comic.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import jp.co.gartavia.comic.fragments.StoreTutorialPageFragment;
import jp.co.raltato.comic.util.Logger2;

public final class StoryPagerAdapter extends FragmentStatePagerAdapter {

    public String[] titles;

    public String[] messages;

    public int[] images;

    public View.OnClickListener clickListener;

    private FragmentManager fragmentManager;

    public StoryPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public final Fragment getItem(int position) {
        StoreTutorialPageFragment fragment = new StoreTutorialPageFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("extra_title", titles[position]);
        bundle.putString("extra_message", messages[position]);
        bundle.putInt("extra_image", images[position]);
        bundle.putInt("extra_page_num", position);
        // The total is messages.length, the same value getCount returns, so each page knows how
        // many pages there are.
        bundle.putInt("extra_pages_num", messages.length);
        fragment.setArguments(bundle);
        // The listener goes straight onto the fragment field rather than into the bundle, so it is
        // shared by every page the adapter creates.
        fragment.onClickListener = clickListener;
        return fragment;
    }

    @Override
    public final int getCount() {
        return messages.length;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        Logger2.d("+ destroyItem(ViewGroup, int, Object)");
        if (object instanceof Fragment) {
            ((Fragment) object).onDetach();
            System.gc();
        }
    }

    /**
     * Returning POSITION_NONE makes the pager treat every existing page as gone on
     * notifyDataSetChanged, so all pages are rebuilt from the current arrays.
     */
    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE
        return -2;
    }
}
