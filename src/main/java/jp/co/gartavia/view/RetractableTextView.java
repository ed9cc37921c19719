/*
 * A TextView that can be collapsed to a set number of lines with a trailing ellipsis, or expanded
 * to its full line count, toggled by an attached button. The full count is only known after
 * layout, so expand and collapse called earlier set a pending flag that onLayout applies once the
 * line count grows. onLayout also shows the button only when the text has more lines than the
 * collapsed height.
 */
package jp.co.gartavia.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

public class RetractableTextView extends TextView {

	/**
	 * Current state read by the toggle button; it changes only when expand or collapse actually
	 * applies.
	 */
	boolean collapsed;

	/**
	 * Number of lines shown when collapsed, 3 unless setClosedLine changes it.
	 */
	private int closedLine = 3;

	/**
	 * 行数
	 */
	private int fullLineCount;
	/**
	 * At most one pending flag is set at a time, because expand and collapse each clear the
	 * other's flag.
	 */
	private boolean pendingExpand;
	private boolean pendingCollapse;
	private View controlButton;

	public RetractableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RetractableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RetractableTextView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// fullLineCount only increases, and a pending request is applied at the moment it grows.
		// After collapse limits the view to 3 lines, the reported count no longer exceeds the
		// recorded one, so the full count is kept.
		if (fullLineCount < getLineCount()) {
			fullLineCount = getLineCount();

			if (pendingExpand) {
				expand();
			}

			if (pendingCollapse) {
				collapse();
			}
		}

		updateControlVisibility();
	}

	public void setClosedLine(int closedLine) {
		this.closedLine = closedLine;
	}

	/**
	 * 展開する
	 */
	public final void expand() {
		pendingCollapse = false;

		// Zero means no layout has measured the text yet, so the request waits for onLayout.
		if (fullLineCount == 0) {
			pendingExpand = true;
			return;
		}

		pendingExpand = false;
		setLines(fullLineCount);
		collapsed = false;
	}

	/**
	 * 折りたためる
	 */
	public final void collapse() {
		pendingExpand = false;

		if (fullLineCount == 0) {
			pendingCollapse = true;
			return;
		}

		pendingCollapse = false;
		setLines(closedLine);
		setEllipsize(TextUtils.TruncateAt.END);
		collapsed = true;
	}

	/**
	 * A click switches between expanded and collapsed according to the collapsed flag. Visibility
	 * is set here only if the line count is already known; otherwise onLayout sets it.
	 */
	public void setControllButton(ToggleButton view) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (collapsed) {
					expand();
				} else {
					collapse();
				}
			}
		});
		controlButton = view;
		if (fullLineCount != 0) {
			updateControlVisibility();
		}
	}

	private void updateControlVisibility() {
		// Example: with closedLine 3, a 2- or 3-line text hides the button and a 5-line text shows
		// it.
		if (fullLineCount <= closedLine) {
			// 短い場合
			if (controlButton != null) {
				controlButton.setVisibility(GONE);
			}
		} else {
			if (controlButton != null) {
				controlButton.setVisibility(VISIBLE);
			}
		}
	}

}
