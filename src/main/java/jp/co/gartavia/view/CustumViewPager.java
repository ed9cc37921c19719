/*
 * ViewPager that measures once normally, then looks for visible non-decor children that came out
 * zero wide while the pager itself has width. It flags those as decor and measures again, so the
 * second pass sizes them as decor views. The flag is written into the child's LayoutParams and
 * stays set.
 */
package jp.co.gartavia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * メイン画面のタブ用 ViewPager.
 * A view added beside the pages (a fragment added into this container) gets no page width from
 * ViewPager, so it is laid out as a decor view: full size over the pages.
 */
public class CustumViewPager extends ViewPager {

	public CustumViewPager(Context context) {
		super(context);
	}

	public CustumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Records whether any child changed, so the second, costly measure runs only when needed.
		boolean overlay = false;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// The getMeasuredWidth() > 0 check skips the case where the pager itself has no width
			// yet, since every page would then be zero wide too.
			if (!lp.isDecor && child.getVisibility() != GONE && child.getMeasuredWidth() == 0 && getMeasuredWidth() > 0) {
				// Sets both the child's decor flag and the local overlay flag in one assignment.
				lp.isDecor = overlay = true;
			}
		}
		if (overlay) {
			// A second measure is required because the decor flag only affects sizing when
			// super.onMeasure runs again.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
