/*
 * Supplies parallel arrays of fragment classes, argument bundles and title resource IDs, so index
 * i of each array describes the same tab. The freeRead flag, fixed at construction, chooses
 * between a two-entry set and a five-entry set. All arrays are static and shared by every
 * instance, so a caller that changes a returned array or bundle affects all later callers.
 */
package jp.co.gartavia.comic.factory;

import android.content.Context;
import android.os.Bundle;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.ComicPointFragment;
import jp.co.gartavia.comic.fragments.ComicSearchFragment;
import jp.co.gartavia.comic.fragments.ComicTopFragment;
import jp.co.gartavia.comic.fragments.MyListFragment;
import jp.co.gartavia.comic.fragments.StoreListFragment;
import jp.co.gartavia.comic.fragments.WebFragment;

/**
 * タブごとのフラグメントクラス・引数・タイトルを提供する
 */
public final class TabFragmentFactory implements FragmentProvider {
	private static Class<?>[] fragmentClasses = {
			WebFragment.class,
			MyListFragment.class
	};

	// Without free read: the five tabs in the order of MainActivity's tab icons: top, store, search, point, my list.
	private static Class<?>[] tabFragmentClasses = {
			ComicTopFragment.class,
			StoreListFragment.class,
			ComicSearchFragment.class,
			ComicPointFragment.class,
			MyListFragment.class
	};

	private static Bundle[] argumentsCache;

	/**
	 * These five bundles are created once at class load, and the same instances are returned on
	 * every call.
	 */
	private static Bundle[] tabArguments = { new Bundle(), new Bundle(), new Bundle(), new Bundle(), new Bundle() };

	private static int[] titleIds = {
		R.string.portal_top,
		R.string.my_list
	};

	private static int[] tabTitleIds = {
		R.string.tab_id_top,
		R.string.tab_id_store,
		R.string.tab_id_search,
		R.string.tab_id_point,
		R.string.tab_id_mybox
	};

	private final boolean freeRead;

	public TabFragmentFactory(boolean freeRead) {
		this.freeRead = freeRead;
	}

	/**
	 * タブごとの引数を生成する（初回のみ）
	 */
	private static synchronized Bundle[] loadArguments(Context context) {
		// Built once under the class lock. The context from the first call supplies the URL
		// string, and contexts passed on later calls are ignored.
		if(argumentsCache == null) {
			argumentsCache = new Bundle[2];

			Bundle args = new Bundle();
			args.putString("url", context.getString(R.string.url_dokuha_top));
			argumentsCache[0] = args;
			argumentsCache[1] = new Bundle();
		}
		return argumentsCache;
	}

	@Override
	public Class<?>[] getFragmentClasses() {
		return freeRead ? fragmentClasses : tabFragmentClasses;
	}

	@Override
	public Bundle[] getArguments(Context context) {
		return freeRead ? loadArguments(context) : tabArguments;
	}

	@Override
	public int[] getTitleIds() {
		return freeRead ? titleIds : tabTitleIds;
	}
}
