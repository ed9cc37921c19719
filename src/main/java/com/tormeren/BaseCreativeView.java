/*
 * Provides the common frame for ad creatives: an outer FrameLayout holds one inner container, and
 * every content view in that container shares one set of layout params that size and shift the
 * content so a chosen crop region fills the view. The constructor fixes the initial params, either
 * from a LayoutSpec or as zero-sized placeholders. setVideoSize records a new crop region under
 * the lock and flags it, and onMeasure recomputes the params on the next measure pass and pushes
 * them to every child. The static create method picks the concrete subclass from the ad type, and
 * subclasses add views through addContent and implement the abstract playback contract.
 */
package com.tormeren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormeren.core.ad.AdSize2;
import com.tormeren.common.model.geometry.VideoSize;

/**
 * <p/>
 * <h3>Lock Usage</h3>
 * <p/>
 * <p>{@link #lock} should be held to guard modifications to instance fields if necessary.</p>
 * <p/>
 */
abstract class BaseCreativeView extends FrameLayout {
    private static final String TAG = BaseCreativeView.class.toString();

    /**
     * Shared monitor for subclasses and for the listener classes that change playback fields;
     * addContent and setVideoSize take it too.
     */
    protected final Object lock = new Object();

    private final Context context;

    /**
     * Full pixel size of the creative, the reference against which the crop region in videoSize is
     * scaled.
     */
    private final AdSize2 videoDimensions;
    /**
     * Inner container holding the content views; its size is what getVisibleFraction measures
     * against.
     */
    private final FrameLayout videoContainer;
    /**
     * Single params object handed to every content view, so one change in onMeasure moves all of
     * them together.
     */
    private final FrameLayout.LayoutParams layoutParams;
    /**
     * Handler on the main looper, used by subclasses to post view work from other threads.
     */
    protected final Handler mainHandler;

    /**
     * Base delay in milliseconds; subclasses derive release delays from it.
     */
    protected final long animationDuration;


    protected final CreativeCallbacks listener;

    /**
     * Recomputes the shared content params only when the measure specs change or a new video size
     * was set, so repeated passes with equal specs do no work; the FrameLayout measure still runs
     * afterwards, even if the recomputation throws.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            if (lastWidth != widthMeasureSpec || lastHeight != heightMeasureSpec || sizeChanged) {
                lastWidth = widthMeasureSpec;
                lastHeight = heightMeasureSpec;
                sizeChanged = false;

                final int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
                final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

                // Without a crop region the content fills the parent with no offset.
                if (videoSize == null) {
                    layoutParams.width = parentWidth;
                    layoutParams.height = parentHeight;
                    layoutParams.topMargin = 0;
                    layoutParams.leftMargin = 0;
                } else {
                    // Scales the content so the crop region fills the parent: with creative width
                    // 1280, crop width 640 and parent width 320, the content becomes 1280*320/640
                    // = 640 px wide, twice the parent.
                    layoutParams.width = (videoDimensions.width * parentWidth) / videoSize.width;
                    layoutParams.height = (videoDimensions.height * parentHeight) / videoSize.height;

                    // Negative margins move the crop origin to the view's top-left; they use the
                    // width and height just computed, so these lines must follow them. Continuing
                    // the example, offsetX 320 gives leftMargin -(320*640/1280) = -160.
                    layoutParams.topMargin = -(videoSize.offsetY * layoutParams.height / videoDimensions.height);
                    layoutParams.leftMargin = -(videoSize.offsetX * layoutParams.width / videoDimensions.width);
                }
                // Setting the params again on each child makes it lay out with the updated size.
                for (int i = 0; i < videoContainer.getChildCount(); i++) {
                    videoContainer.getChildAt(i).setLayoutParams(layoutParams);
                }
            }
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Attaches the inner container and prepares the shared content params. Without a LayoutSpec
     * the container matches the parent and the params start at 0 by 0 until onMeasure sizes them;
     * with one, the container gets the outer size and content gets the inner size shifted left and
     * up by the offset.
     */
    BaseCreativeView(Context context, AdSize2 adSize, LayoutSpec layoutSpec, CreativeCallbacks listener) {
        super(context);
        this.context = context;
        videoDimensions = adSize;
        animationDuration = 200;
        videoContainer = new FrameLayout(context);
        mainHandler = new Handler(Looper.getMainLooper());
        this.listener = listener;

        if (layoutSpec == null) {
            addView(videoContainer, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layoutParams = new FrameLayout.LayoutParams(
                    0, 0);
        } else {
            addView(videoContainer, new FrameLayout.LayoutParams(
                    layoutSpec.outerWidth,
                    layoutSpec.outerHeight));

            layoutParams = new FrameLayout.LayoutParams(
                    layoutSpec.innerWidth,
                    layoutSpec.innerHeight);
            // For example innerWidth 800 and offsetX 100 give leftMargin -100 and rightMargin 700.
            layoutParams.leftMargin = -layoutSpec.offsetX;
            layoutParams.topMargin = -layoutSpec.offsetY;
            layoutParams.rightMargin = layoutSpec.innerWidth - layoutSpec.offsetX;
            layoutParams.bottomMargin = layoutSpec.innerHeight - layoutSpec.offsetY;
        }
    }

    /**
     * Updates the ad playback state.
     */
    abstract void update();

    abstract void seek(int token);

    /**
     * Fixed geometry for the constructor: the content's inner size, the offset of the visible
     * region inside it, and the container's outer size.
     */
    final static class LayoutSpec {
        final int innerWidth;
        final int innerHeight;
        final int offsetX;
        final int offsetY;
        final int outerWidth;
        final int outerHeight;

        LayoutSpec(int innerWidth, int innerHeight, int offsetX, int offsetY, int outerWidth, int outerHeight) {
            this.innerWidth = innerWidth;
            this.innerHeight = innerHeight;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.outerWidth = outerWidth;
            this.outerHeight = outerHeight;
        }
    }

    /**
     * Every content view gets the same params object, so later onMeasure updates apply to all of
     * them.
     */
    protected final void addContent(View view) {
        synchronized (lock) {
            videoContainer.addView(view, layoutParams);
        }
    }

    /**
     * Last measure specs seen by onMeasure; they start at 0, so the first nonzero spec triggers a
     * recompute.
     */
    private int lastWidth;
    private int lastHeight;
    /**
     * Crop region of the creative to show, or null to fill the parent.
     */
    private VideoSize videoSize = null;
    /**
     * Forces the next onMeasure to recompute even when the specs are unchanged.
     */
    private boolean sizeChanged = false;

    /**
     * Stores a new crop region and flags it; the same value, or null twice, returns early so no
     * extra recompute is requested. No layout is requested here, so the change takes effect on the
     * next measure pass.
     */
    final void setVideoSize(VideoSize videoSize) {
        synchronized (lock) {
            if ((videoSize == null && this.videoSize == null)
                    || (videoSize != null && videoSize.equals(this.videoSize))) return;

            sizeChanged = true;
            this.videoSize = videoSize;
        }
    }

    /**
     * Chooses the subclass from the creative's ad type: MOVIE builds a VideoCreativeView with no
     * LayoutSpec and no click handling, IMAGE builds an ImageCreativeView, and any other type
     * throws a RuntimeException carrying the type's label.
     */
    static BaseCreativeView create(final Context context, PlayerEvents controller, MediaSource source, PacingPolicy resolver,
                                   AdEntry creative, EventTracker tracker, CreativeCallbacks callback) {
        AdType type = creative.ad.type;
        switch (type) {
            case MOVIE:
                return new VideoCreativeView(context, controller, source, resolver, creative, tracker, null, false, callback);
            case IMAGE:
                return new ImageCreativeView(context, creative, resolver, tracker, callback);
            default:
                throw new RuntimeException("Unknown CreativeType: " + type.label);
        }
    }

    abstract void setListener(StateChangeListener listener);

    abstract void prepare(Runnable completion);

    /**
     * Sets the muted state.
     *
     * @param muted Muted
     */
    abstract void setMuted(boolean muted);

    abstract void stop();

    abstract void setPaused(boolean paused);

    abstract boolean isPlaying();

    abstract int getPosition();

    abstract boolean isMuted();

    abstract boolean isPaused();

    abstract void reset();

    abstract int getDuration();

    abstract int getSkipOffset();

    abstract void onEnd();

    abstract boolean isCompleted();

    abstract VideoPlayer getPlayer();

    final View getView() {
        return this;
    }

    /**
     * Computes the proportion of the ad that is currently visible.
     *
     * @return Proportion of ad that is visible.
     */
    final protected double getVisibleFraction() {
        // Returns 0 when off screen; otherwise divides the container's visible area by its full
        // area, so 50,000 visible pixels of a 400 by 250 container give 0.5. A zero-sized
        // container makes the double division yield NaN or infinity rather than throw.
        if (!ViewUtils.isOnScreen(context, this)) return 0;
        double visibleArea = ViewUtils.visibleArea(videoContainer);
        return visibleArea / (videoContainer.getWidth() * videoContainer.getHeight());
    }

}
