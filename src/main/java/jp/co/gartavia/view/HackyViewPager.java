/*
 * ViewPager that swallows IllegalArgumentException thrown while deciding whether to intercept a
 * touch. In that case it reports no intercept, so the child view keeps the gesture.
 */
package jp.co.gartavia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * PhotoView のピンチ操作中に ViewPager が投げる IllegalArgumentException を無視する ViewPager.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
