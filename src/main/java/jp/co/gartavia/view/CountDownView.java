/*
 * Shows the time left before a SessionTimer's billing count resets, as a progress bar and an mm:ss
 * label. setCountDownTimer attaches a tick listener that updates both and switches the separator
 * between a colon and a space on each tick, so the colon blinks. refresh reads the current count
 * directly and does nothing until a timer has been set.
 */
package jp.co.gartavia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.billing.SessionTimer;

public class CountDownView extends LinearLayout {

	private SessionTimer countDownTimer;
	private ProgressBar progressBar;
	private TextView labelView;
	private boolean started;
	private boolean useColonFormat = true;

	public CountDownView(final Context context) {
		super(context);
		initViews();
	}

	public CountDownView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public CountDownView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_countdown, this);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_time);
		labelView = (TextView) rootView.findViewById(R.id.text_time);
	}

	/**
	 * Replaces the timer's tick listener, then marks the view started so that refresh may read
	 * from the timer.
	 */
	public void setCountDownTimer(SessionTimer timer) {
		timer.tickListener = new SessionTimer.TimerListener() {
			@Override
			public void onTick(int i) {
                progressBar.setProgress(i);
                setLabelText(i);

                // Flipped after each tick, so consecutive labels alternate between forms like
                // 03:07 and 03 06.
                useColonFormat = !useColonFormat;
			}
			@Override
			public void onFinish() {
				progressBar.setProgress(0);
			}
		};
		this.countDownTimer = timer;
		started = true;
		refresh();
	}

	public final void refresh() {
		if (!started) {
			return;
		}
		// Reads the count straight from the billing service, so the view is correct even between
		// ticks.
		int ms = countDownTimer.billingService.getCount();
		setMillisInFuture(ms);
		setLabelText(ms);
	}

	private void setMillisInFuture(int millisInFuture) {
		// The bar's maximum is the reset interval and its progress is the remaining count, so a
		// full bar means a fresh interval.
		progressBar.setMax(countDownTimer.billingService.resetIntervalMs);
		progressBar.setProgress(millisInFuture);
	}

	public TextView getLabelView() {
		return labelView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	@SuppressLint("DefaultLocale")
	public void setLabelText(long millisUntilFinished) {
		// Example: 187500 ms gives 187 seconds, then minute 3 and seconds 7, shown as 03:07.
		int seconds = (int)millisUntilFinished / 1000;
		int minute = seconds / 60;
		seconds = seconds % 60;

		String text;
		if (useColonFormat) {
			text = String.format("%02d:%02d", minute, seconds);
		} else {
			text = String.format("%02d %02d", minute, seconds);
		}

		labelView.setText(text);
	}
}
