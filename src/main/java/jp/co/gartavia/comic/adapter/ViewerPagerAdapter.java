package jp.co.gartavia.comic.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.g;
import androidx.fragment.app.k;

import jp.co.gartavia.comic.fragments.TutorialFragment;
import jp.co.raltato.comic.util.Logger2;

/**
 * Pager adapter that builds one TutorialFragment per page. titles, messages and images are
 * parallel arrays indexed by page position.
 */
public final class ViewerPagerAdapter extends k {

    public String[] titles;

    public String[] messages;

    public int[] images;

    public View.OnClickListener clickListener;

    private g fragmentManager;

    public ViewerPagerAdapter(g fm) {
        super(fm);
        fragmentManager = fm;
    }

    /**
     * titles, messages and images must all be set before the first page is built, and each must
     * hold at least messages.length entries, or indexing throws.
     */
    @Override
    public final Fragment a(int position) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString("extra_title", titles[position]);
        bundle.putString("extra_message", messages[position]);
        bundle.putInt("extra_image", images[position]);
        bundle.putInt("extra_page_num", position);
        bundle.putInt("extra_pages_num", messages.length);
        fragment.setArguments(bundle);
        fragment.clickListener = clickListener;
        return fragment;
    }

    /**
     * The page count comes from messages alone, so a shorter titles or images array fails only
     * when a later page is built.
     */
    @Override
    public final int b() {
        return messages.length;
    }

    @Override
    public final void a(ViewGroup container, int position, Object object) {
        super.a(container, position, object);
        Logger2.debug("+ destroyItem(ViewGroup, int, Object)");
        if (object instanceof Fragment) {
            ((Fragment) object).onDetach();
            System.gc();
        }
    }

    @Override
    public final int c() {
        // POSITION_NONE
        return -2;
    }
}
