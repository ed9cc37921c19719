/*
 * Vertical pager that reuses ViewPager's horizontal logic. A page transformer cancels each page's
 * horizontal offset and moves it vertically by the same fraction. Touch coordinates are mapped
 * across the axes before ViewPager sees them, so a vertical drag reads as a horizontal swipe.
 */
package jp.co.gartavia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 縦方向にページをめくる ViewPager. タッチ座標の縦横を入れ替えて ViewPager に渡し、
 * ページを縦に並べ直す. PhotoView の IllegalArgumentException は無視する.
 */
public class HackyVerticalViewPager extends ViewPager {

	public HackyVerticalViewPager(Context context) {
		super(context);
		init();
	}

	public HackyVerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Goes through the override below, so the vertical transformer is always installed even
		// when no effect is given.
		setPageTransformer(true, null);
		// Over-scroll glow is turned off.
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	/**
	 * 指定された効果の後でページを縦位置へ移す.
	 */
	@Override
	public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
		super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				// A caller's effect runs first, and the translations below then override any
				// translation it set.
				if (transformer != null) {
					transformer.transformPage(page, position);
				}
				// For position 1, a page width of 1080 gives translationX -1080, undoing
				// ViewPager's offset of one width.
				page.setTranslationX(page.getWidth() * -position);
				// For position 1, a page height of 1920 gives translationY 1920, which places the
				// next page directly below.
				page.setTranslationY(position * page.getHeight());
			}
		});
	}

	/**
	 * Changes the event in place and returns that same object.
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Skips the mapping before layout, avoiding division by zero.
		if (width > 0 && height > 0) {
			// Each axis is rescaled to the other's length. With width 100 and height 200, (10, 50)
			// becomes (25, 20), and applying it again gives back (10, 50).
			ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
		}
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
			// The second call restores the original coordinates, so child views that get the event
			// after a refused intercept see unmapped positions.
			swapXY(ev);
			return intercepted;
		} catch (IllegalArgumentException e) {
			// The exception is swallowed and the event is not intercepted.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// The event is not mapped back after this call.
			return super.onTouchEvent(swapXY(ev));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
