package jp.co.gartavia.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * メイン画面のタブ用 ViewPager.
 */
public class CustumViewPager extends ViewPager {

	public CustumViewPager(Context context) {
		super(context);
	}

	public CustumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
