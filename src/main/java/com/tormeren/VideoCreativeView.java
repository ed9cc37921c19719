/*
 * Plays a video creative inside the base creative frame, starting and pausing it by how much of it
 * is on screen. A TextureView is created on demand; when its surface texture becomes available a
 * player is built on the main thread, given ready, error, completion, progress and end-card
 * listeners, and loaded, after which those listener classes drive the shared playbackState,
 * targetState and position fields under the base lock. update polls visibility and calls start or
 * pause, while focus, attach, detach and visibility callbacks release or re-create the surface. A
 * captured frame image covers the video while paused or after completion, and the tracker receives
 * position and state events along the way.
 */
package com.tormeren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.tormeren.core.VideoSource;
import com.tormeren.core.model.PlayerMode;
import com.tormeren.common.viewability.ViewabilityUtil;
import com.tormeren.core.playback.PlaybackException;
import com.tormeren.common.task.ViewabilityState;

import java.util.concurrent.atomic.AtomicReference;

class VideoCreativeView extends BaseCreativeView {
    static final String TAG2;

    static {
        TAG2 = "com.b.a.cb";
    }

    /**
     * Current video view; null until createSurface adds one and again after release.
     */
    private TextureView textureView;
    /**
     * Texture view retired by the last releasePlayer; the next releasePlayer schedules its release
     * after a delay, and releaseSurfaces releases it at once.
     */
    private TextureView oldTextureView;

    final VideoSource videoSource;
    /**
     * Wraps the texture view's SurfaceTexture; set when the texture becomes available and released
     * with the player.
     */
    Surface surface;

    /**
     * Player state: -1 error, 0 stopped, 1 loading, 2 prepared, 3 playing, 4 paused, 5 completed.
     */
    int playbackState;
    /**
     * Requested playback state, using the same codes as {@link #playbackState}.
     */
    int targetState;

    /**
     * Full-size overlay, hidden until StateListener reports the end card shown.
     */
    EndCardView endCard;

    /**
     * Set once playback has been started for the first time.
     */
    private boolean ended;

    /**
     * Set by CompletionListener; makes getPosition return the duration and stops createSurface
     * from adding a texture view until resetFields clears it.
     */
    boolean completed;
    /**
     * When true, the next resumeThen seeks to the saved position before running its action; set by
     * seek, by resetFields, and by resetState when playback was playing or paused.
     */
    private boolean shouldResume;
    /**
     * Last known or requested position, kept so it can be restored after the player is rebuilt.
     */
    private int position = 0;
    int duration;
    private boolean muted = true;
    /**
     * True while a seek started by resumeThen is pending; further resumeThen calls are dropped
     * until its callback runs.
     */
    private boolean seekInProgress;


    /**
     * Reload attempts made by ErrorListener since the last createSurface.
     */
    int errorRetries = 0;
    /**
     * Explicit pause set through setPaused; update does not auto-start while it is set.
     */
    private boolean paused = false;
    /**
     * Separates the first resume, which reports video start, from later ones, which notify the
     * state listener.
     */
    private boolean firstPlay = true;

    final PlayerEvents eventListener;
    boolean endCardShown;
    private ImageView lastFrame;
    private ImageView posterView;
    private final boolean clickable;

    /**
     * Read at click time, so the target can change without rebuilding views; only consulted when
     * clickable is true.
     */
    final AtomicReference<ClickListener> clickListener = new AtomicReference<>();

    private final AtomicReference<StateChangeListener> stateListener = new AtomicReference<>();

    protected final Context context;
    protected final PacingPolicy resolver;
    final MediaSource mediaSource;
    protected final EventTracker tracker;
    protected final AdEntry creative;
    /**
     * Created only on API 24 (N) and above; null on older versions, where the attach and detach
     * hooks skip registering it.
     */
    final private ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;

    VideoPlayer player;
    boolean resumePending;

    /**
     * Resolves the video source, adds the hidden end card above the content container, clears the
     * playback fields, and, if the creative names a poster that resolves to a valid source and
     * decodes, adds it as the first content view. No player is created here.
     */
    VideoCreativeView(final Context context, PlayerEvents controller, MediaSource container, PacingPolicy resolver,
                      AdEntry creative, EventTracker tracker, LayoutSpec layoutSpec, boolean clickable,
                      CreativeCallbacks callback) {
        super(context, creative.ad.size, layoutSpec, callback);
        this.context = context;

        this.eventListener = controller;
        this.mediaSource = container;

        videoSource = resolver.resolve(creative.ad.videoRef);
        // Release the surfaces when the window loses focus and re-create them when it regains focus
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(final boolean hasFocus) {
                    try {
                        if (hasFocus) {
                            initSurface();
                        } else {
                            releaseSurfaces();
                        }
                    } catch (Throwable t) {
                        ErrorLogger.log(t);
                    }
                }
            };
        } else {
            windowFocusListener = null;
        }

        endCard = new EndCardView(context);
        addView(endCard, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        endCard.setVisibility(GONE);

        this.clickable = clickable;
        // Runs before resolver, creative and tracker are assigned, so resetFields must not touch
        // them; it only releases the player and resets flags.
        resetFields();

        this.resolver = resolver;
        this.creative = creative;
        this.tracker = tracker;

        posterView = null;
        if (this.creative.ad.posterRef != null) {
            VideoSource poster = this.resolver.resolve(this.creative.ad.posterRef);
            if (poster != null && poster.isValid()) {
                BitmapResult p = BitmapLoader.load(poster);
                if (p.success) {
                    posterView = new ImageView(context);
                    posterView.setImageBitmap((Bitmap) p.bitmap);
                    addContent(posterView);
                }
            }
        }
    }

    /**
     * Requests the playing state. If nothing is set up yet, it only creates the surface and
     * playback begins through the ready path. Otherwise it returns early without a player, when
     * the view is not yet prepared, or when the player already reports ready, and only then
     * applies any pending seek and plays.
     */
    final void start() {
        boolean startedPlayer = false;
        synchronized (lock) {
            // Target state 0 means the player was reset or never loaded; without a texture view
            // there is no surface to play on.
            startedPlayer = targetState == 0 || textureView == null;
            targetState = 3;
        }

        if (startedPlayer) {
            createSurface(null);
        } else {
            synchronized (lock) {
                if (player == null) return;

                if (!isReady() || player.isReady()) {
                    return;
                }

                resumeThen(new Runnable() {
                    @Override
                    public void run() {
                        player.play();
                        ViewUtils.release(lastFrame);
                        lastFrame = null;
                        playbackState = 3;
                        setKeepScreenOn(true);
                        endCard.setVisibility(GONE);
                        boolean shouldTrap = false;
                        boolean shouldResume = false;
                        boolean shouldStartListener = false;
                        // The first play after a reset zeroes the position and goes through
                        // resume; later plays call trackPause, unless a hidden end card left
                        // resumePending set, in which case trackClose is called instead.
                        if (!ended) {
                            ended = true;
                            position = 0;
                            shouldTrap = true;
                        } else {
                            shouldResume = true;
                        }
                        if (resumePending) {
                            shouldStartListener = true;
                            shouldResume = false;
                            resumePending = false;
                        }

                        if (shouldTrap) {
                            resume();
                        }
                        if (shouldResume) {
                            trackPause();
                        }
                        if (shouldStartListener) {
                            trackClose();
                        }
                    }
                });
            }
        }
    }

    /**
     * Pauses video playback and keeps the current frame on screen.
     */
    final void pause() {
        // Pauses the player only when prepared, capturing the current frame over the video; the
        // target state and screen-on flag change even when not prepared, and the tracker gets the
        // position outside the lock. Clearing seekInProgress lets the next resumeThen proceed even
        // if an earlier seek callback has not run.
        synchronized (lock) {
            if (player == null) return;
            seekInProgress = false;
            if (isReady()) {
                player.pause();
                showPosterFrame();
                playbackState = 4;
            }
            targetState = 4;
            setKeepScreenOn(false);
        }
        tracker.onPause2(getPosition());
    }

    @Override
    final boolean isMuted() {
        synchronized (lock) {
            return muted;
        }
    }

    final void initSurface() {
        createSurface(null);
    }

    @Override
    final void seek(int token) {
        // Saves the position and forces the next resumeThen to seek there; if the player is not
        // prepared, shouldResume stays true and the seek happens on a later resumeThen.
        synchronized (lock) {
            ViewabilityState action = ViewabilityState.DEFAULT;
            // Save seek value
            position = token;
            shouldResume = true;
            resumeThen(action);
        }
    }

    @Override
    final int getPosition() {
        // Returns the duration once completed; otherwise reads and caches the live position when
        // the player is loaded and ready, and falls back to the cached value on error, without a
        // player, or before the player is ready, as after a rebuild.
        synchronized (lock) {
            int position;
            if (completed) {
                position = duration;
            } else {
                if (playbackState == -1 || player == null || !player.isReady()) {
                    position = this.position;
                } else {
                    position = player.getPosition();
                    this.position = position;
                }
            }
            return position;
        }
    }

    @Override
    final void reset() {
        // Clears completed before createSurface, which would otherwise return early, and drops the
        // explicit pause so update can start playback again.
        resetFields();
        paused = false;
        createSurface(null);
    }

    /**
     * Releases the player, retires the current texture view into oldTextureView and releases the
     * surface; callers in this code hold the lock. A view retired by an earlier call is released
     * three animation durations later (600 ms with the 200 ms base), after its listener is removed
     * so its destruction does not run resetState.
     */
    final void releasePlayer() {
        setKeepScreenOn(false);
        if (player != null) {
            player.release();
            player = null;
        }
        // Release the previous TextureView after a delay
        if (oldTextureView != null) {
            oldTextureView.setSurfaceTextureListener(null);
            final TextureView previous = oldTextureView;
            mainHandler.postDelayed(new ViewRunnable() {
                @Override
                final void execute() {
                    ViewUtils.release(previous);
                }
            }, animationDuration * 3);
        }
        oldTextureView = textureView;
        textureView = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * True only when the view is prepared and the player also reports ready; update and isPlaying
     * use it as the playing test.
     */
    private boolean isPlaybackActive() {
        return player != null && isReady() && player.isReady();
    }

    /**
     * Prepared means a player and surface exist and the state is past loading: 2 prepared, 3
     * playing, 4 paused or 5 completed.
     */
    private boolean isReady() {
        return player != null
                && surface != null
                && playbackState != -1
                && playbackState != 0
                && playbackState != 1;
    }

    /**
     * Tears down the player and surface, remembering in shouldResume that playback was playing or
     * paused so the next ready seeks back to the saved position. pause runs first, while the
     * player still exists, so its frame capture and tracker report happen. Both states end at 0,
     * which makes the next start create a new surface.
     */
    private void resetState() {
        shouldResume = shouldResume
                || playbackState == 3
                || playbackState == 4;
        seekInProgress = false;
        if (isPlaybackActive()) pause();
        if (player != null) {
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        playbackState = 0;
        targetState = 0;
    }

    /**
     * Used on focus loss and detach: stops playback and releases both texture views immediately,
     * clearing each field before release so no other path releases it again.
     */
    private void releaseSurfaces() {
        synchronized (lock) {
            resetState();
            if (textureView != null) {
                TextureView tempView = textureView;
                textureView = null;
                ViewUtils.release(tempView);
            }
            if (oldTextureView != null) {
                TextureView tempView = oldTextureView;
                oldTextureView = null;
                ViewUtils.release(tempView);
            }
        }
    }

    /**
     * Returns null for views that are not clickable, so callers attach nothing.
     */
    private View.OnClickListener createClickListener() {
        if (!clickable) return null;

        return new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    ClickListener listener = clickListener.get();
                    if (listener != null) listener.onClick();
                } catch (Throwable t) {
                    ErrorLogger.log(t);
                }
            }
        };
    }

    /**
     * Runs the action, first seeking to the saved position when a resume is pending and the player
     * is prepared. The seek flag is set before the asynchronous seek and cleared in its callback;
     * any call made in between is dropped along with its action. When no seek is needed, or the
     * player is not prepared, the action runs at once and shouldResume is left as it was.
     */
    void resumeThen(Runnable runnable) {
        if (seekInProgress) return;
        if (!isReady() || !shouldResume || player == null) {
            runnable.run();
            return;
        }
        shouldResume = false;
        seekInProgress = true;
        player.seek(position, new ViewRunnable() {
            @Override
            final void execute() {
                seekInProgress = false;
                runnable.run();
            }
        });
    }

    /**
     * Adds a new texture view unless one exists or playback completed; the player is built later,
     * when the texture's surface becomes available. The retry counter is reset on every call, even
     * when it returns early.
     */
    private void createSurface(final Runnable completion) {
        errorRetries = 0;
        TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
            private final String tag = TextureView.SurfaceTextureListener.class.toString();

            @Override
            public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                try {
                    synchronized (lock) {
                        // The surface is stored under the lock but player setup is posted to the
                        // main thread; the null check there skips setup if the surface was
                        // released in between.
                        surface = new Surface(surfaceTexture);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (surface != null) {
                                ReadyListener readyListener = new ReadyListener(VideoCreativeView.this, completion);
                                ErrorListener errorListener = new ErrorListener(VideoCreativeView.this);
                                CompletionListener completionListener = new CompletionListener(VideoCreativeView.this);
                                PlaybackListener playbackListener = new PlaybackListener(VideoCreativeView.this);
                                StateListener stateListener = new StateListener(VideoCreativeView.this);
                                synchronized (lock) {
                                    try {
                                        // Caching player on API 16 and above with partial caching,
                                        // plain player otherwise; the stored mute state is applied
                                        // before loading.
                                        player = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && creative.ad.playerMode == PlayerMode.PARTIAL_CACHE_PLAYER
                                                ? new CachingPlayer(creative.ad.cachedSource, mediaSource, eventListener) : new SimplePlayer();
                                        applyMuted();
                                        player.setReadyListener(readyListener);
                                        player.setCompletionListener(completionListener);
                                        player.setProgressListener(playbackListener);
                                        player.setErrorListener(errorListener);
                                        player.setStateListener(stateListener);
                                        player.load(videoSource, surface);
                                        // Loading state until ReadyListener moves it to prepared;
                                        // a load failure sets both states to error without
                                        // reporting it.
                                        playbackState = 1;
                                    } catch (PlaybackException e) {
                                        playbackState = -1;
                                        targetState = -1;
                                    } catch (IllegalArgumentException e) {
                                        playbackState = -1;
                                        targetState = -1;
                                    }
                                }
                            }
                        }
                    });
                } catch (Throwable t) {
                    ErrorLogger.log(t);
                }
            }

            @Override
            public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
            }

            @Override
            public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                try {
                    final TextureView view;
                    synchronized (lock) {
                        // Tears down the player and surface and releases the view on the main
                        // thread; returning true lets the TextureView release the SurfaceTexture
                        // itself.
                        resetState();
                        view = textureView;
                        textureView = null;
                    }
                    mainHandler.post(new ViewRunnable() {
                        @Override
                        final void execute() {
                            ViewUtils.release(view);
                        }
                    });
                } catch (Throwable t) {
                    ErrorLogger.log(t);
                }
                return true;
            }

            @Override
            public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        };
        synchronized (lock) {
            // At most one texture view exists at a time, and none is added after completion until
            // a reset.
            if (textureView != null || completed) return;

            textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(listener);
            View.OnClickListener userListener = createClickListener();
            if (userListener != null) textureView.setOnClickListener(userListener);
            addContent(textureView);
        }
    }

    final void applyMuted() {
        // Does nothing without a player; the flag is applied again when the next player is built.
        if (player != null) {
            player.setMuted(muted);
        }
    }

    /**
     * Sets the muted state.
     *
     * @param muted Muted
     */
    @Override
    final void setMuted(boolean muted) {
        synchronized (lock) {
            this.muted = muted;
            applyMuted();
        }
    }

    private void resetFields() {
        synchronized (lock) {
            // Stop any video views
            releasePlayer();
            playbackState = 0;
            targetState = 0;
            // Reset fields
            ended = false;
            completed = false;
            endCardShown = false;
            resumePending = false;
            // Starting true means the first ready seeks to position 0.
            shouldResume = true;
            position = 0;
        }
    }

    /**
     * Captures the current video frame, or returns null if there is no texture view.
     */
    private Bitmap captureFrame() {
        if (textureView != null) {
            return textureView.getBitmap();
        }
        return null;
    }

    /**
     * Shows the captured current frame on top of the video, if not already shown.
     */
    final void showPosterFrame() {
        Bitmap image = captureFrame();
        // Only one frame image exists at a time; start releases it and clears the field when
        // playback resumes.
        if (image != null && lastFrame == null) {
            lastFrame = new ImageView(context);
            lastFrame.setImageBitmap(image);
            View.OnClickListener userListener = createClickListener();
            if (userListener != null) lastFrame.setOnClickListener(userListener);
            addContent(lastFrame);
        }
    }

    /**
     * Updates the ad playback state.
     */
    @Override
    public void update() {
        // getPosition refreshes the cached position from a ready player; a positive result, such
        // as the duration after completion, is stored as well.
        int lastKnownPosition = getPosition();
        if (lastKnownPosition > 0) {
            position = lastKnownPosition;
        }

        int position = getPosition();

        Double viewabilityThreshold = creative.ad.viewabilityThreshold;
        double visibleFraction;
        boolean animate;
        boolean play;
        boolean stop;
        boolean isPlaying;
        // Decisions are made under the lock, but start, pause and the tracker calls run after it
        // is released.
        synchronized (lock) {
            visibleFraction = getVisibleFraction();
            isPlaying = isPlaybackActive();
            play = ViewabilityUtil.isViewable(visibleFraction, viewabilityThreshold);
            // Auto-start needs the view viewable, no explicit pause, not already playing, not
            // completed and no end card; auto-pause happens only when it stops being viewable
            // while playing.
            animate = play && !paused && !isPlaying && !completed && !endCardShown;
            stop = !play && isPlaying;
        }
        if (animate) {
            start();
        } else if (stop) {
            pause();
        }
        if (play) {
            tracker.onUpdate2();
        }
        if (isPlaying) {
            tracker.onMovieTimeUpdate2(position);
        }
        // Visibility is reported on every call with the current time in milliseconds.
        tracker.onVolumeChanged(System.currentTimeMillis(), visibleFraction);
    }

    /**
     * Called by ErrorListener after it set the error state; reports the error with the current
     * position.
     */
    public final void onError(PlaybackException e) {
        tracker.onAdError(getPosition(), e);
    }


    @Override
    final void setListener(StateChangeListener listener) {
        stateListener.set(listener);
    }

    @Override
    final void prepare(Runnable completion) {
        createSurface(completion);
    }

    @Override
    final void stop() {
        // Keeps the state codes, but isReady becomes false because the player is null.
        synchronized (lock) {
            releasePlayer();
        }
    }

    @Override
    final void setPaused(boolean paused) {
        // Repeated values return early; resuming calls start, which can rebuild a torn-down
        // surface, and pausing calls pause.
        final boolean start;
        synchronized (lock) {
            if (this.paused == paused) return;
            this.paused = paused;
            start = !paused;
        }
        if (start) {
            start();
        } else {
            pause();
        }
    }

    @Override
    final boolean isPlaying() {
        synchronized (lock) {
            return isPlaybackActive();
        }
    }

    @Override
    final boolean isPaused() {
        synchronized (lock) {
            return paused;
        }
    }

    @Override
    final int getDuration() {
        // Stored by ReadyListener; 0 before the first ready.
        return duration;
    }

    @Override
    final int getSkipOffset() {
        return creative.ad.skipOffset;
    }

    @Override
    void onEnd() {
    }

    @Override
    final boolean isCompleted() {
        synchronized (lock) {
            return completed;
        }
    }

    @Override
    final VideoPlayer getPlayer() {
        synchronized (lock) {
            return player;
        }
    }


    @Override
    protected void onAttachedToWindow() {
        // The focus listener is registered only on API 24 and above, matching where it is
        // non-null.
        super.onAttachedToWindow();
        try {
            initSurface();
            if (Build.VERSION.SDK_INT >= 24) {
                getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
            }
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // On older versions teardown is left to the texture's destroy callback.
            if (Build.VERSION.SDK_INT >= 24) {
                releaseSurfaces();
                getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            }
        } catch (Throwable t) {
            ErrorLogger.log(t);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible re-creates the surface if it was torn down; createSurface does nothing
        // while one exists.
        if (visibility == VISIBLE) {
            try {
                initSurface();
            } catch (Throwable t) {
                ErrorLogger.log(t);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            try {
                initSurface();
            } catch (Throwable t) {
                ErrorLogger.log(t);
            }
        }
    }

    /**
     * Reports whether playback has started since the last reset, not whether it completed.
     */
    final boolean isFinished() {
        synchronized (lock) {
            return ended;
        }
    }

    /**
     * Clears the explicit pause. firstPlay is not restored by reset, so video start is reported
     * once per view; later calls notify the state listener if one is set.
     */
    public final void resume() {
        paused = false;
        if (firstPlay) {
            tracker.onVideoStart2();
            firstPlay = false;
        } else {
            StateChangeListener user = stateListener.get();
            if (user != null) user.onStateChanged(VideoCreativeView.this);
        }
    }

    /**
     * Called by start on a replay after the first play; reports the position through onResume2.
     */
    public void trackPause() {
        tracker.onResume2(getPosition());
    }

    /**
     * Called by CompletionListener after release; completed is already set, so the position
     * reported is the duration.
     */
    public void trackResume() {
        tracker.onViewThrough2(getPosition());
    }

    /**
     * Called by start when the end card was hidden before playing again.
     */
    public final void trackClose() {
        tracker.onRecovered(getPosition());
    }
}
