/*
 * A frame that wraps a ViewPager as its first child, lets pages draw outside the pager's bounds
 * and forwards touches anywhere in the frame to the pager. It listens to the pager's scroll state
 * so it can redraw while pages move. It shifts each touch sequence so the pager receives it as
 * though it began at the frame's centre.
 */
package jp.co.gartavia.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPagerのコンテナ<br>
 * 
 */
public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {
	/**
	 * True while the pager is dragging or settling; only then do scroll callbacks trigger a
	 * redraw.
	 */
	boolean isScrolling = false;

	/** ViewPagerのインスタンス */
	private ViewPager viewPager;

	/** コンテンツの中心 */
	private Point contentCenter = new Point();

	/** タッチポイント */
	private Point touchPoint = new Point();

	@Override
	public final void onPageSelected(int arg0) { /* not implement */
	}

	@Override
	public final void onPageScrolled(final int position, final float positionOffset,
			final int positionOffsetPixels) {
		// Redraws the frame so that the unclipped side pages follow the scroll.
		if (isScrolling) {
			invalidate();
		}
		
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {
		isScrolling = (state != ViewPager.SCROLL_STATE_IDLE);
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public PagerContainer(final Context context) {
		super(context);
		setup();
	}

	public PagerContainer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	/** PagerContainer側のViewGroupとしての設定 */
	private void setup() {
		setClipChildren(false);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onFinishInflate() {
		try {
			// Any failure here, such as a missing first child or one that is not a ViewPager,
			// becomes the IllegalStateException below.
			viewPager = (ViewPager) getChildAt(0);
			viewPager.setOnPageChangeListener(this);
		} catch (Exception e) {
			throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
		}
	}

	/** ViewPagerのインスタンスを返却する */
	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		// Centre of the frame in its own coordinates, used to re-anchor touches.
		contentCenter.x = w / 2;
		contentCenter.y = h / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only the down event records the anchor; later events of the same gesture reuse it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchPoint.x = (int) ev.getX();
			touchPoint.y = (int) ev.getY();
		}
		// Example: in a 400x200 frame, a touch down at (50, 30) is offset by (150, 70) and lands
		// at the centre (200, 100); later moves keep that offset, so drag distances are preserved.
		ev.offsetLocation(contentCenter.x - touchPoint.x, contentCenter.y - touchPoint.y);
		return viewPager.dispatchTouchEvent(ev);
	}
}
