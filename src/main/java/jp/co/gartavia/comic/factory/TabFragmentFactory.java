package jp.co.gartavia.comic.factory;

import android.content.Context;
import android.os.Bundle;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.fragments.MyListFragment;
import jp.co.gartavia.comic.fragments.WebFragment;

/**
 * タブごとのフラグメントクラス・引数・タイトルを提供する
 */
public final class TabFragmentFactory implements FragmentProvider {
	private static Class<?>[] fragmentClasses = {
			WebFragment.class,
			MyListFragment.class
	};

	private static Bundle[] argumentsCache;

	private static int[] titleIds = {
		R.string.portal_top,
		R.string.my_list
	};

	/**
	 * タブごとの引数を生成する（初回のみ）
	 */
	private static synchronized Bundle[] loadArguments(Context context) {
		// Built once per process and synchronized, so concurrent first calls build it once. Later
		// contexts are ignored and the url comes from the first caller.
		if(argumentsCache == null) {
			// Index order must match fragmentClasses and titleIds.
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
