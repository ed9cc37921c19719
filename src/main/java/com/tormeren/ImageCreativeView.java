/*
 * Implements the creative contract for a still image. prepare resolves the poster reference to a
 * cache file, decodes it, adds it as content and reports ready. The playback methods report a
 * finished creative of zero length that never plays. As a result, full screen opens straight on
 * the end card, and position-based beacons carry 0. Mute state is only remembered.
 */
package com.tormeren;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Image creative: shows the poster image; it has no playback.
 */
final class ImageCreativeView extends BaseCreativeView {
    private final AdEntry creative;
    private final PacingPolicy resolver;
    private final EventTracker tracker;
    private StateChangeListener stateListener;
    private boolean muted = false;

    ImageCreativeView(Context context, AdEntry creative, PacingPolicy resolver, EventTracker tracker, CreativeCallbacks callback) {
        // No player is given to the base view, and getPlayer returns null as well.
        super(context, creative.ad.size, null, callback);
        this.creative = creative;
        this.resolver = resolver;
        this.tracker = tracker;
    }

    @Override
    void update() {
        tracker.onUpdate2();
    }

    @Override
    void seek(int position) {
    }

    @Override
    void setListener(StateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    void prepare(Runnable completion) {
        // A missing or undecodable poster is not an error: the view still reports ready, with no
        // image added.
        BitmapResult result = BitmapLoader.load(resolver.resolve(creative.ad.posterRef));
        if (result.success) {
            ImageView image = new ImageView(getContext());
            image.setImageBitmap((Bitmap) result.bitmap);
            addContent(image);
        }
        // Ready is reported before the completion task, such as the tracker setup passed by
        // onPlayerReady, runs.
        listener.onReady(this);
        if (completion != null) completion.run();
    }

    @Override
    void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    void stop() {
        // Stopping only detaches the view; there is no player to release.
        ViewUtils.removeFromParent(this);
    }

    @Override
    void setPaused(boolean paused) {
    }

    @Override
    boolean isPlaying() {
        return false;
    }

    @Override
    int getPosition() {
        return 0;
    }

    @Override
    boolean isMuted() {
        return muted;
    }

    @Override
    boolean isPaused() {
        return false;
    }

    @Override
    void reset() {
    }

    @Override
    int getDuration() {
        return 0;
    }

    @Override
    int getSkipOffset() {
        return creative.ad.skipOffset;
    }

    @Override
    void onEnd() {
    }

    @Override
    boolean isCompleted() {
        // Always complete, so SlotController.onTapAtPosition shows the end card immediately.
        return true;
    }

    @Override
    VideoPlayer getPlayer() {
        return null;
    }
}
