/*
 * Lays a full-size PlayerView inside this FrameLayout and builds one SlotController around it with
 * the shared SDK state. load() fetches an AdEntry on a new thread and hands the result to a
 * LoadCallback on the main thread; onAdReady then builds the creative and passes it to the
 * controller. While the view is attached, a ticker calls update() on the controller's current
 * player every 100 ms, and taps send the player's position to the controller. The height is always
 * 9/16 of the width.
 */
package com.tormeren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.tormeren.core.MediaConfig;
import com.tormeren.core.slot.SlotConfig;

import java.io.File;
import java.io.IOException;

/**
 * An ad slot on screen: its slot controller (SlotController) loads the ad, the creative plays in the inline player
 * view while it is viewable, and a tap opens the full-screen view (redirect and close controls).
 */
public abstract class AdSlotView extends FrameLayout implements AdCallback, CreativeCallbacks {
    final SlotController controller;
    /**
     * Shared by the pacing policy and AdSource.load.
     */
    private final File cacheDir;
    private final PacingPolicy pacing;
    private final AdFormat format;
    /** Width in px, or 0 to take the parent's; the height keeps the 16:9 of the creative. */
    private final int width;

    /** Lets the creative check its viewability and report progress while the slot is on screen. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            BaseCreativeView player = controller.getPlayerRef().get();
            // The reference may be empty; the ticker then skips the update but keeps reposting.
            if (player != null) player.update();
            postDelayed(this, 100);
        }
    };

    AdSlotView(Context context, String slotId, AdFormat format, int width) {
        super(context);
        this.format = format;
        this.width = width;
        cacheDir = new File(context.getCacheDir(), "tormeren");
        pacing = new PacingPolicy(cacheDir);
        PlayerView playerView = new PlayerView(context);
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        AdSdk sdk = AdSdk.getInstance();
        // Error state and beacon objects come from the AdSdk singleton, so every slot in the
        // process shares them.
        controller = new SlotController(context, new SlotConfig(), pacing, slotId, format, playerView, new CacheManager(context),
                sdk.beaconBuilder, sdk.beaconSender, new EventRouter(), sdk.errorRef, false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseCreativeView player = controller.getPlayerRef().get();
                // With no player yet, the tap reports position 0.
                controller.onTapAtPosition(player != null ? player.getPosition() : 0);
            }
        });
    }

    public void setListener(AdListener listener) {
        controller.listenerRef.set(listener);
    }

    public AdState getState() {
        return controller.getState();
    }

    /** Starts loading in the background; the listener hears the result on the main thread. */
    public void load() {
        final LoadCallback callback = new LoadCallback(controller, this);
        try {
            // When startLoading returns false, no thread starts and nothing is posted from here.
            if (controller.startLoading()) {
                new Thread(new ViewRunnable() {
                    @Override
                    void execute() {
                        AdEntry entry = null;
                        try {
                            entry = AdSource.load(cacheDir, controller.slotId, format);
                        } catch (IOException e) {
                            // A failed read is logged and leaves entry null, which is reported
                            // below as NETWORK_ERROR whatever the cause.
                            ErrorLogger.log(e);
                        }
                        final AdEntry loaded = entry;
                        // Posting to a main-looper handler puts the callback on the main thread.
                        new Handler(Looper.getMainLooper()).post(new ViewRunnable() {
                            @Override
                            void execute() {
                                if (loaded != null) callback.onLoaded(loaded);
                                else callback.onLoadError(MediaConfig.NETWORK_ERROR);
                            }
                        });
                    }
                }).start();
            }
        } catch (Throwable t) {
            // Only failures while starting the load land here, not ones inside the worker thread;
            // they are logged and rethrown unchanged.
            ErrorLogger.log(t);
            throw t;
        }
    }

    /** The loaded ad: its creative goes into the inline player view and is prepared. */
    @Override
    public void onAdReady(AdEntry entry) {
        controller.onPlayerReady(BaseCreativeView.create(getContext(), controller, null, pacing, entry, controller, this));
    }

    /** The creative is prepared: play it now if it is viewable. */
    @Override
    public void onReady(BaseCreativeView view) {
        // The same call the ticker makes, made now so playback does not wait up to 100 ms for the
        // next tick.
        view.update();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec's size is used whatever its mode; a width of 1080 gives 1080*9/16 = 607 px of
        // height, rounded down.
        int w = width > 0 ? width : MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(w * 9 / 16, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(ticker);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before detaching so no tick runs on a detached view.
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }
}
