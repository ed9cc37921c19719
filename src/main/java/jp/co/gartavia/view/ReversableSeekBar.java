/*
 * SeekBar whose direction can be flipped by mirroring the whole view horizontally. Direction 1
 * gives a scale of -1 and any other value restores the normal scale of 1.
 */
package jp.co.gartavia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 進行方向を反転できる SeekBar. 方向 1 で右から左へ進む.
 */
public class ReversableSeekBar extends SeekBar {

	public ReversableSeekBar(Context context) {
		super(context);
	}

	public ReversableSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param direction 1: 右から左, それ以外: 左から右
	 */
	public void setDirection(int direction) {
		// Mirroring the view also mirrors its touch coordinates, so dragging follows the bar.
		setScaleX(direction == 1 ? -1f : 1f);
	}
}
