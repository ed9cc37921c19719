/*
 * Frames a creative with a bottom progress bar whose value also serves as the playback position
 * reported with controls. PlayerHolder inserts the creative at index 0, so the bar and the close
 * button draw above it. setControlListener adds a close button and turns a tap anywhere else on
 * the frame into a redirect request.
 */
package com.tormeren;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormeren.core.model.control.ControlAction;

/** Frame of the creative with a progress bar; in full screen also its controls. */
class PlayerView extends FrameLayout {
    interface ControlListener {
        void onControlAction(ControlAction action, int playerPosition);
    }

    private final ProgressBar progress;

    PlayerView(Context context) {
        super(context);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
    }

    void updateProgress(int position, int duration) {
        // The max is set before the progress, so a position beyond the old maximum is not clamped
        // to it.
        progress.setMax(duration);
        progress.setProgress(position);
    }

    /** A tap on the video asks for the redirect; the close button for closing. */
    void setControlListener(final ControlListener listener) {
        TextView close = new TextView(getContext());
        close.setText("\u00d7");
        close.setTextSize(24);
        close.setTextColor(Color.WHITE);
        close.setContentDescription("close");
        close.setPadding(24, 8, 24, 8);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reported position is the last value shown on the bar, not a fresh read from
                // the player.
                listener.onControlAction(new ControlAction(ControlAction.Type.CLOSE, null), progress.getProgress());
            }
        });
        // Each call adds another close button in the top end corner.
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Clicks on the frame outside the close button become REDIRECT.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onControlAction(new ControlAction(ControlAction.Type.REDIRECT, null), progress.getProgress());
            }
        });
    }
}
