/*
 * Pushes play positions to each TrackedView in list order, and each view fires its callback once
 * when its time is reached.
 */
package com.tormeren.core.tracking;

import java.util.List;

/**
 * Feeds the play position to its TrackedViews.
 */
public class ProgressTracker {
    private final List<TrackedView> views;

    public ProgressTracker(List<TrackedView> views) {
        this.views = views;
    }

    public void update(int position) {
        for (TrackedView view : views) {
            view.update(position);
        }
    }

    public void complete(long position) {
        for (TrackedView view : views) {
            // Long.MAX_VALUE is at least any play time, so every pending view fires, and each
            // callback receives Long.MAX_VALUE as its offset.
            view.update(Long.MAX_VALUE);
        }
    }

    /** Play times only move forward, so a pause needs no bookkeeping. */
    public void pause() {
    }

    /** Visibility does not decide any play-time event here. */
    public void onVolume(long time, double visibility) {
    }
}
