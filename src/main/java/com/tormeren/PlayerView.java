package com.tormeren;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tormeren.core.model.control.ControlAction;

/** Inline frame of the creative with a progress bar. */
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
        progress.setMax(duration);
        progress.setProgress(position);
    }
}
