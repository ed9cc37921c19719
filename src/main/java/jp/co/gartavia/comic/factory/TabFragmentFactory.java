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
			ComicTopFragment.class,
			ComicSearchFragment.class,
			StoreListFragment.class,
			MyListFragment.class,
			WebFragment.class,
			ComicPointFragment.class
	};

	private static Bundle[] argumentsCache;

	private static int[] titleIds = {
		R.string.tab_id_top,
		R.string.tab_id_search,
		R.string.tab_id_store,
		R.string.tab_id_mybox,
		R.string.tab_id_web,
		R.string.tab_id_point
	};

	/**
	 * タブごとの引数を生成する（初回のみ）
	 */
	private static synchronized Bundle[] loadArguments(Context context) {
		// Built once per process and synchronized, so concurrent first calls build it once. Later
		// contexts are ignored and the url comes from the first caller.
		if(argumentsCache == null) {
			// Index order must match fragmentClasses and titleIds.
			argumentsCache = new Bundle[6];

			Bundle args = new Bundle();
			args.putString("url", context.getString(R.string.url_dokuha_top));
			argumentsCache[0] = new Bundle();
			argumentsCache[1] = new Bundle();
			argumentsCache[2] = new Bundle();
			argumentsCache[3] = new Bundle();
			argumentsCache[4] = args;
			argumentsCache[5] = new Bundle();
		}
		return argumentsCache;
	}

	@Override
	public Class<?>[] getFragmentClasses() {
		// Returns the shared static array, so a change by a caller affects every user.
		return fragmentClasses;
	}

	@Override
	public Bundle[] getArguments(Context context) {
		return loadArguments(context);
	}

	@Override
	public int[] getTitleIds() {
		return titleIds;
	}
}
