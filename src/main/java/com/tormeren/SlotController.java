/*
 * Coordinates one ad slot from start to finish. Loading runs startLoading, then setLoadedAd, then
 * markLoaded. The creative view then calls onPlayerReady and the EventTracker callbacks, which
 * feed the ProgressTracker, the quartile checks, the beacons and the app's AdListener. State is an
 * AdState guarded by lock, while the ad, player and listener live in atomic references that any
 * thread can read. Beacons are queued on BeaconSender and flushed at impression, viewable
 * impression, view-through and before a new load. Tracker events go through dispatchMoatEvent,
 * which moves them to the main thread.
 */
package com.tormeren;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.tormeren.core.MediaConfig;
import com.tormeren.core.VideoSource;
import com.tormeren.core.slot.SlotConfig;
import com.tormeren.core.model.Ad;
import com.tormeren.core.model.CacheTiming;
import com.tormeren.core.model.PlayerMode;
import com.tormeren.core.model.TrackingMode;
import com.tormeren.core.model.beacon.AdEvent;
import com.tormeren.core.model.beacon.BeaconType;
import com.tormeren.core.model.beacon.EventEntry;
import com.tormeren.core.model.beacon.PlayTimeBeacon;
import com.tormeren.core.model.beacon.PlayTimeEvent;
import com.tormeren.core.playback.PlaybackException;
import com.tormeren.core.service.action.CloseEvent;
import com.tormeren.core.service.action.UpdateEvent;
import com.tormeren.core.service.action.ViewThroughEvent;
import com.tormeren.core.tracking.ProgressTracker;
import com.tormeren.core.tracking.TrackedView;
import com.tormeren.core.tracking.ViewMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Drives one ad slot: load state, player lifecycle, full-screen mode, beacons and tracker events.
 * State moves NOT_LOADED to LOADING to LOADED to CLOSED, and reportError can set ERROR from any
 * state.
 */
class SlotController implements PlayerEvents, EventTracker {

    private static final String LOG_TAG = "com.b.a.cs";

    // Container mechanics
    private final Context context;
    protected final SlotConfig slotConfig;
    /**
     * Passed on to each FullScreenAd this controller creates.
     */
    private final PacingPolicy webViewHost;
    final String slotId;
    /**
     * Read fresh before every callback; a null listener just skips the callback.
     */
    final AtomicReference<AdListener> listenerRef = new AtomicReference<AdListener>(null);
    /**
     * Current sound choice, where true means sound on. applySound writes it; beacons and error
     * reports carry it.
     */
    final AtomicBoolean soundEnabled = new AtomicBoolean(true);

    // Ad state
    final AtomicReference<AdEntry> sizedAdRef = new AtomicReference<AdEntry>(null);
    /**
     * App-level error slot handed in at construction. When set, it blocks startLoading, replaces
     * the error passed to reportError, and is reported by onUpdate2.
     */
    private final AtomicReference<MediaConfig> errorRef;
    /**
     * Guards state. Beacon sends and listener callbacks happen outside it.
     */
    private final Object lock = new Object();

    // Infrastructure collaborators
    final BeaconSender beaconSender;
    final CacheManager cacheManager;
    /**
     * Built in the constructor from the app id, slot id and format. Its computed id and slot go
     * into every beacon URL.
     */
    final ClientId sessionTracker;
    /**
     * Main-looper handler for player release, tracker events and the full-screen exit work.
     */
    private final Handler mainHandler;
    private final BeaconBuilder beaconBuilder;
    private final EventRouter eventRouter;

    // Beacon tracking
    private final List<EventEntry> beacons = new ArrayList<EventEntry>();
    /**
     * Events in this set fire their URLs every time. Every other event fires each URL at most once
     * per instance.
     */
    private final Set<AdEvent> repeatableEvents = new HashSet<AdEvent>(Arrays.asList(AdEvent.CLICK_BEACON,
            AdEvent.REWIND, AdEvent.PAUSE, AdEvent.RESUME));
    /**
     * URLs already fired per non-repeatable event, used by trackBeaconEvent to skip duplicates.
     */
    private final EnumMap<AdEvent, Set<String>> firedBeacons = new EnumMap<AdEvent, Set<String>>(AdEvent.class);

    // Playback tracking
    private boolean viewThroughSent = false;
    /**
     * Replaced by a new ProgressTracker each time setLoadedAd runs, discarding any earlier
     * tracker.
     */
    private ProgressTracker progressTracker = null;
    /**
     * Highest volume seen so far. It only grows, and is sent with every beacon and with the
     * redirect URL.
     */
    private double maxVolume = 0;

    // Player mechanics
    private final AtomicReference<BaseCreativeView> playerRef = new AtomicReference<BaseCreativeView>(null);
    private final PlayerView playerView;
    /**
     * Rebuilt in onPlayerReady and handed to each FullScreenAd, so both move the same creative
     * view.
     */
    private PlayerHolder playerHolder;

    // Runtime state
    private AdState state = AdState.NOT_LOADED;
    private final boolean browserRedirect;
    /**
     * Becomes non-null once the task from createMoatTask creates a tracker. isTracking and
     * dispatchMoatEvent test it.
     */
    private RuntimeFlags.MoatTracker moatTracker = null;
    /**
     * Quartile flags are never reset, so each quartile event goes out once per instance even
     * across replays.
     */
    private boolean quartile1Sent = false;
    private boolean midpointSent = false;
    private boolean quartile3Sent = false;
    private FullScreenAd fullScreenAd = null;
    /**
     * Last errorRef value seen by onUpdate2, compared by reference.
     */
    private MediaConfig lastReportedError = null;

    /**
     * Detaches the player and the inline view. Also called from a main-thread post in reportError.
     */
    private void releasePlayer() {
        final AtomicReference<BaseCreativeView> players = this.playerRef;
        ViewGroup parentView = null;
        // getAndSet clears the reference in one step, so when release runs twice, only the first
        // run stops the player.
        final BaseCreativeView player = players.getAndSet(null);
        if (player != null) {
            // The player is stopped before the frame is detached; an image creative removes itself
            // from its parent here.
            player.stop();
        }
        if (playerView != null) {
            parentView = (ViewGroup) playerView.getParent();
        }
        // The parent is read before removal, because it can no longer be reached once the view is
        // detached.
        ViewUtils.removeFromParent(playerView);
        if (parentView != null) {
            parentView.requestLayout();
        }
    }

    /**
     * One TrackedView per play-time event of the ad. Each one sends that event's beacon and URLs
     * when its time is reached.
     */
    private List<TrackedView> buildCreatives(final AdEntry sizedAd) {
        final List<TrackedView> creatives = new ArrayList<TrackedView>();
        for (final PlayTimeEvent playTime : sizedAd.ad.getPlayTimes()) {
            creatives.add(new TrackedView(slotConfig, playTime, new TrackedView.Callback() {
                @Override
                public final void onReached(long playTimeMillis, PlayTimeEvent playTimeEvent) {
                    sendPlayTimeBeacons(playTimeMillis, playTimeEvent);
                }
            }, sizedAd.ad.campaign));
        }
        return creatives;
    }

    /**
     * With no player, replay starts at 0. Otherwise it starts at the player's current position,
     * and the listener is installed before the restart.
     */
    final void reload() {
        final BaseCreativeView player = playerRef.get();
        if (player == null) {
            replay(0, true);
        } else {
            // The mute state is read now, before replay resets the player. The listener restores
            // it when the creative next reports a state change.
            final boolean muted = player.isMuted();
            player.setListener(new StateChangeListener() {
                @Override
                public final void onStateChanged(VideoCreativeView view) {
                    view.setMuted(muted);
                }
            });
            // Always sends the REPLAY beacon and the REWIND URLs, at the position the player had
            // when reload was called.
            replay(player.getPosition(), true);
        }
    }

    /**
     * withBeacon false skips the REPLAY beacon and the REWIND URLs, but the playing event and
     * onReplay still fire.
     */
    private void replay(int timeOffset, boolean withBeacon) {
        final AdEntry sizedAd = sizedAdRef.get();
        if (sizedAd == null) {
            // A missing ad turns the replay into an error, which moves the slot to ERROR and
            // releases the player.
            reportError(MediaConfig.ASSERTION_ERROR, timeOffset, LOG_TAG + ": sizedAd is null on onReplay()");
        } else {
            if (withBeacon) {
                sendTimedBeacon(BeaconType.REPLAY, timeOffset);
                trackBeaconEvent(AdEvent.REWIND);
            }
            // The tracker gets PLAYING at position 0, whatever timeOffset was.
            trackMoatEvent(RuntimeFlags.Event.AD_EVT_PLAYING, 0);
            final BaseCreativeView player = playerRef.get();
            if (player != null) {
                // What reset does is left to the creative; ImageCreativeView's reset does nothing.
                player.reset();
            }
            final AdListener ad = listenerRef.get();
            if (ad != null) {
                ad.onReplay();
            }
        }
    }

    /**
     * Ignored when no ad is loaded. The tracker is attached here only for the OnLoad trigger and
     * only when none exists yet; otherwise the ready task is cleared to null.
     */
    final void onPlayerReady(final BaseCreativeView player) {
        AdEntry sizedAd = sizedAdRef.get();
        if (sizedAd == null) {
            return;
        }
        // exitFullScreen calls this again with the same player. That rebuilds the holder,
        // re-applies mute, moves the view back to the inline frame and calls prepare again.
        playerRef.set(player);
        playerHolder = new PlayerHolder(player);
        // Mutes when sound is disabled, as applySound does.
        player.setMuted(!soundEnabled.get());
        if (playerView != null) {
            playerHolder.attachView(playerView);
        }
        final boolean attachMoat = (RuntimeFlags.getMode() == RuntimeMode.ACTIVE) &&
                (moatTracker == null) &&
                (sizedAd.ad.moat != null) &&
                (sizedAd.ad.moat.config != null) &&
                (sizedAd.ad.moat.config.trigger == Ad.Trigger.OnLoad);
        // prepare gets the tracker task only for the OnLoad trigger. An image creative runs it
        // right after reporting ready.
        player.prepare(attachMoat ? createMoatTask() : null);
    }

    /**
     * Captures sizedAd when the task is built, not when it runs.
     */
    private Runnable createMoatTask() {
        final AdEntry sizedAd = sizedAdRef.get();
        return new ViewRunnable() {
            @Override
            final void execute() {
                getLogTag();
                // Checked when the task runs, because the ad's tracker config may be missing.
                if (sizedAd.ad != null && sizedAd.ad.moat != null && sizedAd.ad.moat.config != null) {
                    final BaseCreativeView player = playerRef.get();
                    // With no player or no view, no tracker is created and moatTracker stays null.
                    // A later video start with the Impression trigger can then try again.
                    if (player == null) {
                        getLogTag();
                        return;
                    }
                    if (player.getView() == null) {
                        getLogTag();
                        return;
                    }
                    final Ad.MoatConfig config = sizedAd.ad.moat.config;
                    try {
                        RuntimeFlags.Factory factory = RuntimeFlags.Factory.getInstance();
                        // Assigned before start is called, so isTracking turns true even if start
                        // then throws.
                        moatTracker = factory.createTracker(new RuntimeFlags.TrackerConfig(config.partnerCode));
                        Map<String, String> customIds = new HashMap<String, String>();
                        for (Ad.Pair cId : config.customIds) {
                            // Macros are expanded in both keys and values. For example, key cid
                            // with value {{CAMPAIGN_ID}} and campaign 42 becomes cid=42.
                            customIds.put(replaceMacros(cId.key), replaceMacros(cId.value));
                        }

                        // Prefers the player's reported duration when it is positive, and falls
                        // back to the ad's declared duration.
                        Integer duration = (player.getDuration() > 0) ? Integer.valueOf(player.getDuration()) : sizedAd.ad.duration;
                        moatTracker.start(customIds, duration, player);
                        // With the Impression trigger the tracker is created at video start, so
                        // START is sent right after start. OnLoad sends START from onVideoStart2
                        // instead.
                        if (config.trigger == Ad.Trigger.Impression) {
                            dispatchMoatEvent(RuntimeFlags.Event.AD_EVT_START, null);
                        }
                    } catch (MoatException e) {
                        // Tracker failures are caught, so playback goes on without tracking.
                        getLogTag();
                    }
                }
            }
        };
    }

    SlotController(final Context context, final SlotConfig slotConfig, final PacingPolicy webViewHost,
                  final String slotId, final AdFormat adFormat, final PlayerView playerView,
                  final CacheManager cacheManager, final BeaconBuilder beaconBuilder,
                  final BeaconSender beaconSender, final EventRouter eventRouter,
                  final AtomicReference<MediaConfig> errorRef, final boolean browserRedirect) {
        this.context = context;
        this.slotConfig = slotConfig;
        this.webViewHost = webViewHost;
        this.slotId = slotId;
        this.playerView = playerView;
        this.cacheManager = cacheManager;
        this.beaconBuilder = beaconBuilder;
        this.beaconSender = beaconSender;
        this.eventRouter = eventRouter;
        this.errorRef = errorRef;
        this.browserRedirect = browserRedirect;
        // The app id is read once here, so a later AppRegistry.init does not change this slot's
        // client id.
        this.sessionTracker = ClientId.create(AppRegistry.getInstance().config.app.id, slotId, adFormat);
        // Bound to the main looper, whichever thread constructs the controller.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onAdError(final int timeOffset, final PlaybackException exc) {
        playerRef.get();
        // Uses the exception's own error code; reportError still replaces it with a stored app
        // error if there is one.
        reportError(exc.errorCode, timeOffset, LOG_TAG + ": exc=" + exc);
    }

    /**
     * Only one full-screen view at a time. A tap while one is shown does nothing.
     */
    final void onTapAtPosition(final int timeOffset) {
        if (fullScreenAd != null) {
            return;
        }
        final BaseCreativeView player = playerRef.get();
        final AdEntry loadedAd = sizedAdRef.get();
        final Ad.Creatives adData = getAdData();
        // Full screen needs a player, an ad, and end cards for this slot; otherwise the tap is
        // ignored.
        if ((player == null) || (loadedAd == null) || (adData == null) || (adData.endCards == null)) {
            return;
        }
        HtmlCallbacks htmlCallbacks = null;
        // HTML callbacks are needed if any primary or secondary companion, by its main or fallback
        // URLs, is HTML. Both primary and secondary are dereferenced, so both must be present.
        boolean hasHtml = (
                (adData.endCards.primary.companion != null) && (ContentTypes.isHtml(adData.endCards.primary.companion.urls))
        ) || (
                (adData.endCards.primary.companion != null) && (adData.endCards.primary.companion.fallbackUrls != null) && (ContentTypes.isHtml(adData.endCards.primary.companion.fallbackUrls))
        ) || (
                (adData.endCards.secondary.companion != null) && (ContentTypes.isHtml(adData.endCards.secondary.companion.urls))
        ) || (
                (adData.endCards.secondary.companion != null) && (adData.endCards.secondary.companion.fallbackUrls != null) && (ContentTypes.isHtml(adData.endCards.secondary.companion.fallbackUrls))
        );

        if (hasHtml) {
            htmlCallbacks = new HtmlCallbacks(this, player);
        }
        ControlActionHandler controlActionHandler = new ControlActionHandler(this, player, adData);
        // Stored before the dialog is posted, so a second tap that arrives in the meantime stops
        // at the check at the top.
        fullScreenAd = new FullScreenAd(this.context, this.webViewHost, player, this, loadedAd, adData.endCards, this.playerHolder, htmlCallbacks, controlActionHandler);
        final FullScreenAd screen = fullScreenAd;
        final Ad.EndCards.Options options = screen.endCards.options;
        // Without keepPosition, full screen starts from the beginning.
        if (!options.keepPosition) {
            screen.seekTo(0);
        }
        // ENABLE and DISABLE override sound for full screen. Any other value keeps the current
        // setting.
        switch (options.sound) {
            case ENABLE:
                // applySound changes the live sound of this slot but does not persist it, unlike
                // updateSoundSetting.
                screen.controller.applySound(true);
                break;
            case DISABLE:
                screen.controller.applySound(false);
                break;
            default:
                break;
        }
        // 1 hides the dialog title
        screen.dialog.requestWindowFeature(1);
        screen.dialog.setContentView(screen.rootView);
        // Every dismissal, including the close button and the redirect, goes through
        // exitFullScreen.
        screen.dialog.setOnDismissListener(new FullScreenAd.DismissListener(screen));
        // A finished video opens straight on the end card.
        if (screen.player.isCompleted()) {
            screen.showEndCard();
        } else {
            screen.showVideo();
        }
        // Showing is posted so the dialog appears after this setup completes.
        screen.handler.post(new FullScreenAd.ShowTask(screen));
        // Sent after fullScreenAd is set, so the beacon reports FULL_SCREEN view mode.
        this.sendTimedBeacon(BeaconType.ENTER_FULL_SCREEN, timeOffset);
        this.trackMoatEvent(RuntimeFlags.Event.AD_EVT_ENTER_FULLSCREEN, timeOffset);
    }

    /**
     * Listener, sound and slot are captured here. The redirect then runs on a new thread, because
     * RedirectTask builds the URL and reads the cache off the caller's thread.
     */
    final void handleTap(final int timeOffset) {
        if (sizedAdRef.get() == null) {
            reportError(MediaConfig.ASSERTION_ERROR, timeOffset, LOG_TAG + ": sizedAd is null on onClick()");
            return;
        }
        final AdEntry sizedAd = sizedAdRef.get();
        if (sizedAd == null) {
            reportError(MediaConfig.ASSERTION_ERROR, timeOffset, LOG_TAG + ": sizedAd is null on onClick()");
            return;
        }
        final AdListener ad = listenerRef.get();
        final boolean sound = soundEnabled.get();
        final String slot = slotId;
        // CLICK_BEACON is repeatable, so every tap queues its URLs again. They are not flushed
        // here.
        trackBeaconEvent(AdEvent.CLICK_BEACON);
        new Thread(new RedirectTask(this, slot, sizedAd, sound, timeOffset, ad)).start();
    }

    /**
     * Closing is allowed only from LOADED or ERROR. CLOSED is set under the lock first, so a
     * second close reports INVALID_STATE and does no cleanup.
     */
    final void handleClose(final int timeOffset) {
        synchronized (this.lock) {
            if ((this.state != AdState.LOADED) && (this.state != AdState.ERROR)) {
                // reportError runs while this thread holds the lock. The monitor is reentrant, so
                // reportError's own synchronized block runs and sets ERROR.
                this.reportError(MediaConfig.INVALID_STATE, timeOffset, null);
                return;
            }
            this.state = AdState.CLOSED;
        }

        final AdEntry sizedAd = this.sizedAdRef.get();
        if (sizedAd == null) {
            this.reportError(MediaConfig.ASSERTION_ERROR, timeOffset, LOG_TAG + ": sizedAd is null on onClose()");
        } else {
            this.eventRouter.dispatch(sizedAd.ad, this, new CloseEvent());
            // CLOSE is sent in the current view mode, so a close from full screen reports
            // FULL_SCREEN.
            this.sendTimedBeacon(BeaconType.CLOSE, timeOffset);
            this.trackBeaconEvent(AdEvent.CLOSE);
            this.trackMoatEvent(RuntimeFlags.Event.AD_EVT_STOPPED, timeOffset);
            // Called directly rather than posted, so views are detached on the calling thread.
            this.releasePlayer();
            final AdListener ad = this.listenerRef.get();
            if (ad != null) {
                ad.onAdClosed();
            }
            if (this.isTracking()) {
                RuntimeFlags.run("stop tracking", new RuntimeFlags.Action() {
                    @Override
                    public final void execute() throws MoatException {
                        SlotController.this.moatTracker.stop();
                    }
                });
            }
            // The entry is closed last, after every beacon and callback has used it.
            sizedAd.markConsumed();
        }
    }

    @Override
    public final void onVideoStart2() {
        final AdEntry sizedAd = sizedAdRef.get();
        if (sizedAd == null) {
            this.reportError(MediaConfig.ASSERTION_ERROR, 0, LOG_TAG + ": sizedAd is null on onVideoStart()");
        } else {
            final AdListener ad = this.listenerRef.get();
            if (ad != null) {
                ad.onVideoStarted();
            }
            // For the Impression trigger the tracker is created now on the main thread, unless it
            // already exists. Other triggers already have a tracker from onPlayerReady and only
            // need START.
            final boolean attachMoat = (RuntimeFlags.getMode() == RuntimeMode.ACTIVE) &&
                    (sizedAd.ad.moat != null) &&
                    (sizedAd.ad.moat.config != null);
            if (attachMoat) {
                final boolean waitForImpression = sizedAd.ad.moat.config.trigger == Ad.Trigger.Impression;
                // If an Impression-trigger tracker already exists, for example from an earlier
                // start before a replay, the start is ignored and no second START goes out.
                if (waitForImpression && (this.moatTracker == null)) {
                    // Posted, so the tracker is built on the main thread after this callback
                    // returns.
                    this.mainHandler.post(this.createMoatTask());
                } else if (!waitForImpression) {
                    dispatchMoatEvent(RuntimeFlags.Event.AD_EVT_START, null);
                }
            }
        }
    }

    @Override
    public final void onMovieTimeUpdate2(int playerPosition) {
        final AdEntry sizedAd = sizedAdRef.get();
        if (sizedAd == null) {
            this.reportError(MediaConfig.ASSERTION_ERROR, playerPosition, LOG_TAG + ": loadedAd is null on onMovieTimeUpdate()");
            return;
        }
        // Advances the TrackedViews, which fire impression, viewable impression and play-time
        // beacons as their times are reached.
        this.progressTracker.update(playerPosition);
        if (this.isTracking()) {
            final AdEntry loadedAd = sizedAdRef.get();
            if (loadedAd == null) {
                this.reportError(MediaConfig.ASSERTION_ERROR, playerPosition, LOG_TAG + ": loadedAd is null on sendMoatTimingBeaconsIfNeeded()");
            } else {
                final Ad ad = loadedAd.ad;
                final int playback = playerPosition;
                // Thresholds use integer division and a strict greater-than. With duration 30000
                // they are 7500, 15000 and 22500, so a position exactly at 7500 does not fire yet.
                if ((playback > ad.duration * 1 / 4) && (!this.quartile1Sent)) {
                    this.quartile1Sent = true;
                    this.trackMoatEvent(RuntimeFlags.Event.AD_EVT_FIRST_QUARTILE, playback);
                }
                if ((playback > ad.duration * 2 / 4) && (!this.midpointSent)) {
                    this.midpointSent = true;
                    this.trackMoatEvent(RuntimeFlags.Event.AD_EVT_MID_POINT, playback);
                }
                if ((playback > ad.duration * 3 / 4) && (!this.quartile3Sent)) {
                    this.quartile3Sent = true;
                    this.trackMoatEvent(RuntimeFlags.Event.AD_EVT_THIRD_QUARTILE, playback);
                }
            }
        }
        // Clamps the position to the duration. For example, 30120 with duration 30000 shows as
        // 30000.
        final int timeOffset = Math.min(playerPosition, sizedAd.ad.duration);
        if (this.playerView != null) {
            // Both bars are updated, because the inline frame can still exist while full screen is
            // up.
            playerView.updateProgress(timeOffset, sizedAd.ad.duration);
        }
        if (this.fullScreenAd != null) {
            this.fullScreenAd.updateProgress(timeOffset, sizedAd.ad.duration);
        }
    }

    @Override
    public void onViewThrough2(final int playerPosition) {
        AdEntry sizedAd = this.sizedAdRef.get();
        if (sizedAd == null) {
            this.reportError(MediaConfig.ASSERTION_ERROR, playerPosition, LOG_TAG + ": sizedAd is null on onViewThrough()");
        } else {
            final long position = playerPosition;
            // Completes the tracker on every view-through, while the beacon below goes out only
            // once.
            this.progressTracker.complete(position);
            // viewThroughSent is never reset in this class, so VIEW_THROUGH and VT_100 go out once
            // even after replays.
            if (!this.viewThroughSent) {
                this.viewThroughSent = true;
                this.sendTimedBeacon(BeaconType.VIEW_THROUGH, position);
                this.trackBeaconEvent(AdEvent.VT_100);
            }

            this.playerRef.get();
            // A null, NONE or VIEW_THROUGH tracking mode marks the campaign viewed on completion.
            // START marks it at impression instead.
            if ((sizedAd.ad.trackingMode == null) || (sizedAd.ad.trackingMode == TrackingMode.NONE) || (sizedAd.ad.trackingMode == TrackingMode.VIEW_THROUGH)) {
                this.cacheManager.markViewed(sizedAd.ad.campaign);
                // Flushes the queued VIEW_THROUGH and VT_100 URLs at once, together with the
                // viewed mark.
                beaconSender.flush();
            }
            if (this.isFullScreen()) {
                if (this.fullScreenAd != null) {
                    // The end card goes up before the app is told the video completed.
                    this.fullScreenAd.showEndCard();
                }
            }

            AdListener ad = this.listenerRef.get();
            if (ad != null) {
                ad.onVideoCompleted();
            }
            Ad.Creatives creativesAd = getAdData();
            // Defaults to no replay when the creatives or their replay config are absent.
            Ad.Creatives.ReplayMode replayMode = Ad.Creatives.ReplayMode.NONE;
            if ((creativesAd != null) && (creativesAd.replayConfig != null)) {
                replayMode = creativesAd.replayConfig.mode;
            }
            // Replay starts from the view-through position. For example, with REPLAY_WITH_BEACON
            // after a view-through at 30000, replay sends REPLAY with offset 30000 plus the REWIND
            // URLs.
            switch (replayMode) {
                case REPLAY_WITH_BEACON:
                    this.replay(playerPosition, true);
                    break;
                case REPLAY_WITHOUT_BEACON:
                    this.replay(playerPosition, false);
                    break;
                default:
                    break;
            }

            // COMPLETE and ViewThroughEvent are dispatched on every view-through, including after
            // replays.
            this.dispatchMoatEvent(RuntimeFlags.Event.AD_EVT_COMPLETE, null);
            this.eventRouter.dispatch(sizedAd.ad, this, new ViewThroughEvent());
        }
    }

    private Ad.Creatives getAdData() {
        AdEntry sizedAd = this.sizedAdRef.get();
        if (sizedAd == null) {
            return null;
        }
        // Looks up this slot's creatives in the current ad; returns null when nothing is loaded.
        return Ad.findCreatives(sizedAd.ad, slotId);
    }

    /**
     * Does nothing when no ad is loaded. Only beacons added in markLoaded are considered.
     */
    private void trackBeaconEvent(final AdEvent event) {
        if (this.sizedAdRef.get() == null) {
            return;
        }
        for (final EventEntry entryItem : this.beacons) {
            if (entryItem.event != event) {
                continue;
            }
            final String url = entryItem.url;
            // Repeatable events skip the fired set entirely, so PAUSE fired five times sends its
            // URLs five times.
            if (!this.repeatableEvents.contains(event)) {
                if (!this.firedBeacons.containsKey(event)) {
                    this.firedBeacons.put(event, new HashSet<String>());
                }
                // Set.add returns false for a URL already fired, so IMPRESSION sends each URL
                // once. The same URL under two different events is sent once per event.
                if (!this.firedBeacons.get(event).add(url)) {
                    continue;
                }
            }
            // Only queues the URL; the caller decides when to flush.
            this.beaconSender.sendUrl(url);
        }
    }

    final void sendBeacon(final BeaconType beaconType, final long timeOffset, final PlayTimeEvent playEvent,
                          final Map<String, String> params) {
        // Reads the ad, sound, maxVolume and view mode at call time. With no ad loaded,
        // BeaconSender drops the beacon.
        beaconSender.sendBeacon(sizedAdRef.get(), sessionTracker,
                soundEnabled.get(), timeOffset,
                maxVolume, beaconType,
                getViewMode(), playEvent,
                params);
    }

    /**
     * Sends the typed beacon when one is defined for this event, and always sends the event's
     * plain URLs.
     */
    private void sendPlayTimeBeacons(final long timeOffset, final PlayTimeEvent event) {
        final AdEntry sizedAd = sizedAdRef.get();
        if (sizedAd == null) {
            reportError(MediaConfig.ASSERTION_ERROR, (int) timeOffset, LOG_TAG + ": loadedAd is null on sendPlayTimeBeacons()");
            return;
        }
        final PlayTimeBeacon playTimeBeacon = sizedAd.ad.getPlayTimeBeacon(event);
        if (playTimeBeacon != null) {
            sendBeacon(playTimeBeacon.beaconType, timeOffset, event, null);
        }
        for (final EventEntry entry : sizedAd.ad.getPlayTimeUrls(event)) {
            // These plain URLs bypass trackBeaconEvent, so they are not de-duplicated here.
            beaconSender.sendUrl(entry.url);
        }
    }

    /**
     * Requires LOADED. The impression time stored here is later sent with error reports.
     */
    final void onImpression(final long timeOffset) {
        synchronized (lock) {
            if (state != AdState.LOADED) {
                reportError(MediaConfig.INVALID_STATE, 0, null);
                return;
            }
        }
        final AdEntry sizedAd = sizedAdRef.get();
        if (sizedAd == null) {
            reportError(MediaConfig.ASSERTION_ERROR, 0, LOG_TAG + ": sizedAd is null on onImpression()");
            return;
        }
        // lastShown is set before the beacons, so an error reported after this point carries it.
        sizedAd.setLastShown(System.currentTimeMillis());
        sendBeacon(BeaconType.IMPRESSION, timeOffset, sizedAd.ad.impression.playTime, null);
        trackBeaconEvent(AdEvent.IMPRESSION);
        // UNTIL_IMPRESSION caching takes precedence: the campaign is marked impressed, and START
        // tracking does not also mark it viewed.
        if (sizedAd.ad.cacheTiming == CacheTiming.UNTIL_IMPRESSION) {
            cacheManager.markImpressed(sizedAd.ad.campaign);
        } else if (sizedAd.ad.trackingMode == TrackingMode.START) {
            cacheManager.markViewed(sizedAd.ad.campaign);
        }
        // Flushed at once, so the impression URLs are not held until the next flush point.
        beaconSender.flush();
        // The listener hears of impressions only for IMAGE ads.
        if (sizedAd.ad.type == AdType.IMAGE) {
            final AdListener ad = listenerRef.get();
            if (ad != null) {
                ad.onImpression();
            }
        }
    }

    /**
     * There is no state check here, unlike onImpression.
     */
    final void onViewableImpression(final long timeOffset) {
        final AdEntry sizedAd = sizedAdRef.get();
        if (sizedAd == null) {
            reportError(MediaConfig.ASSERTION_ERROR, (int) timeOffset, LOG_TAG + ": sizedAd is null on onResume()");
            return;
        }
        sendBeacon(BeaconType.VIMP, timeOffset, sizedAd.ad.viewableImpression.playTime, null);
        trackBeaconEvent(AdEvent.VIEWABLE_IMPRESSION);
        // Flushed at once, as with the impression.
        beaconSender.flush();
    }

    /**
     * Must run before playback callbacks, which call progressTracker without a null check. Tracked
     * views are the impression, the viewable impression, then each play-time event.
     */
    final void setLoadedAd(final AdEntry sizedAd) {
        sizedAdRef.set(sizedAd);
        final List<TrackedView> trackedViews = new ArrayList<TrackedView>();
        trackedViews.add(new TrackedView(slotConfig, sizedAd.ad.impression.playTime, new ImpressionCallback(this), sizedAd.ad.campaign));
        trackedViews.add(new TrackedView(slotConfig, sizedAd.ad.viewableImpression.playTime, new ResumeCallback(this), sizedAd.ad.campaign));
        trackedViews.addAll(buildCreatives(sizedAd));
        // Progress on any previous tracker is discarded with it.
        progressTracker = new ProgressTracker(trackedViews);
    }

    final void markLoaded(final AdEntry sizedAd, final boolean reportLaa) {
        // Beacons are added before the state check, so the ERROR beacon sent on a state mismatch
        // can already use them.
        if (sizedAd.ad.eventBeacons != null) {
            beacons.addAll(sizedAd.ad.eventBeacons);
        }
        synchronized (lock) {
            if (state != AdState.LOADING) {
                reportError(MediaConfig.INVALID_STATE, 0, null);
                // A load that arrives when the slot is not LOADING becomes INVALID_STATE and
                // ERROR, and no LOAD beacon is sent.
                return;
            }
            state = AdState.LOADED;
        }
        final Map<String, String> params = new HashMap<String, String>();
        // Adds "laa"="1" to the LOAD beacon when requested.
        if (reportLaa) {
            params.put("laa", "1");
        }
        // LOAD goes out at offset 0 with no play-time event; it is queued, not flushed.
        sendBeacon(BeaconType.LOAD, 0L, null, params);
        trackBeaconEvent(AdEvent.LOADED);
        final AdListener ad = listenerRef.get();
        if (ad != null) {
            ad.onAdLoaded();
        }
    }

    /**
     * The activity start is stored as a pending task. ImpressionCleanupTask, posted to the main
     * thread, notifies the listener and clears it.
     */
    final void startDeferredRedirect(final Intent intent, final AdListener ad) {
        // The activity is not started here; it waits in AppRegistry until something runs the
        // pending task.
        AppRegistry.getInstance().setPendingTask(new StartActivityTask(context, intent));
        mainHandler.post(new ImpressionCleanupTask(this, ad));
    }

    static void startBrowserRedirect(final String slot, final Intent intent, final AdListener ad) {
        // Starts the intent through the application context with NEW_TASK, and does nothing before
        // AppRegistry.init. The listener is told in either case.
        AppRegistry.getInstance().startRedirect(slot, intent);
        if (ad != null) {
            ad.onRedirected();
        }
    }

    final void sendRedirectBeacon(final int timeOffset) {
        if (sizedAdRef.get() == null) {
            reportError(MediaConfig.ASSERTION_ERROR, timeOffset, LOG_TAG + ": sizedAd is null on sendRedirectBeacon()");
            return;
        }
        // REDIRECT carries the current view mode and maximum volume.
        sendTimedBeacon(BeaconType.REDIRECT, timeOffset);
    }

    /**
     * Strings without "{{" are returned as is. Unknown macros stay in place. For example,
     * "s-{{SLOT_ID}}" with slot "top" becomes "s-top".
     */
    private String replaceMacros(final String s) {
        if (!s.contains("{{")) {
            return s;
        }
        final AdEntry sizedAd = sizedAdRef.get();
        // Uses the currently loaded ad, not an entry the caller captured.
        return s
                .replace("{{CAMPAIGN_ID}}", Integer.toString(sizedAd.ad.campaign.campaignId))
                .replace("{{CREATIVE_ID}}", Integer.toString(sizedAd.ad.campaign.creativeId))
                .replace("{{APP_ID}}", AppRegistry.getInstance().config.app.id)
                .replace("{{SLOT_ID}}", slotId);
    }

    private void sendTimedBeacon(final BeaconType beaconType, final long timeOffset) {
        sendBeacon(beaconType, timeOffset, null, null);
    }

    /**
     * FULL_SCREEN whenever fullScreenAd is set. Beacon order around setting and clearing it
     * decides which mode they report.
     */
    final ViewMode getViewMode() {
        if (this.isFullScreen()) {
            return ViewMode.FULL_SCREEN;
        }
        return ViewMode.NORMAL;
    }

    private boolean isFullScreen() {
        return this.fullScreenAd != null;
    }

    /**
     * Uses the player's current position, or 0 when there is no player.
     */
    private void reportError(final MediaConfig mediaConfig, final String message) {
        final BaseCreativeView player = this.playerRef.get();
        this.reportError(mediaConfig, (player != null) ? player.getPosition() : 0, message);
    }

    @Override
    public final void onPause2(final int timeOffset) {
        // Progress stops even when no ad is loaded.
        this.progressTracker.pause();
        if (sizedAdRef.get() == null) {
            this.reportError(MediaConfig.ASSERTION_ERROR, timeOffset, LOG_TAG + ": sizedAd is null on onPause()");
        } else {
            this.sendTimedBeacon(BeaconType.PAUSE, timeOffset);
            this.trackBeaconEvent(AdEvent.PAUSE);
            // PAUSE and RESUME are repeatable, so each pause and resume queues their URLs again.
            this.trackMoatEvent(RuntimeFlags.Event.AD_EVT_PAUSED, timeOffset);
            final AdListener ad = listenerRef.get();
            if (ad != null) {
                ad.onPaused();
            }
        }
    }

    @Override
    public final void onResume2(final int timeOffset) {
        if (sizedAdRef.get() == null) {
            this.reportError(MediaConfig.ASSERTION_ERROR, timeOffset, LOG_TAG + ": sizedAd is null on onResume()");
        } else {
            this.sendTimedBeacon(BeaconType.RESUME, timeOffset);
            this.trackBeaconEvent(AdEvent.RESUME);
            // The tracker gets PLAYING, the same event that replay sends.
            this.trackMoatEvent(RuntimeFlags.Event.AD_EVT_PLAYING, timeOffset);
            final AdListener ad = this.listenerRef.get();
            if (ad != null) {
                ad.onResumed();
            }
        }
    }

    /**
     * The choice is persisted under the lock, creating a ViewState if none is stored, then applied
     * outside the lock.
     */
    final void updateSoundSetting(final boolean userOpt) {
        synchronized (this.lock) {
            ViewState viewState = cacheManager.getViewState();
            if ((viewState == null)) {
                viewState = new ViewState();
            }
            viewState.soundSetting = userOpt ? Ad.SoundSetting.ENABLED : Ad.SoundSetting.DISABLED;
            // A later getViewState returns this choice; AppRegistry's app-wide sound setting is
            // not changed.
            this.cacheManager.saveViewState(viewState);
        }
        this.applySound(userOpt);
    }

    final void applySound(final boolean userOpt) {
        final BaseCreativeView player = playerRef.get();
        // Recorded even without a player, so a later player picks it up in onPlayerReady.
        this.soundEnabled.set(userOpt);
        if (player != null) {
            player.setMuted(!userOpt);
        }
        if (this.isTracking()) {
            // The tracker gets either the maximum or the muted volume constant, never a level in
            // between.
            final Double level = userOpt ? RuntimeFlags.EventArgs.VOLUME_MAX : RuntimeFlags.EventArgs.VOLUME_MUTED;
            RuntimeFlags.run("sound toggle to: " + level, new RuntimeFlags.Action() {
                @Override
                public final void execute() throws MoatException {
                    moatTracker.setVolume(level);
                }
            });
        }
    }

    private boolean isTracking() {
        return this.moatTracker != null;
    }

    @Override
    public final void onVolumeChanged(final long playerPosition, final double volume) {
        // For example, volumes 0.3, 0.8 and 0.5 leave maxVolume at 0.8.
        maxVolume = Math.max(maxVolume, volume);
        // The tracker gets every reading, not only new maxima.
        progressTracker.onVolume(playerPosition, volume);
    }

    final AdEntry getSizedAd() {
        return this.sizedAdRef.get();
    }

    @Override
    public final void onUpdate2() {
        final AdEntry sizedAd = sizedAdRef.get();
        if (sizedAd == null) {
            this.reportError(MediaConfig.ASSERTION_ERROR, LOG_TAG + ": sizedAd is null on onUpdate()");
        } else {
            // A stored error is reported once when it first appears. Returning to null resets
            // this, so the same error appearing again is reported again.
            final MediaConfig curError = errorRef.get();
            if ((curError != null) && (lastReportedError != curError)) {
                reportError(curError, null);
            }
            lastReportedError = curError;
            // Only partial-cache movie ads get an UpdateEvent.
            if ((sizedAd.ad.type == AdType.MOVIE) && (sizedAd.ad.playerMode == PlayerMode.PARTIAL_CACHE_PLAYER)) {
                eventRouter.dispatch(sizedAd.ad, this, new UpdateEvent());
            }
        }
    }

    @Override
    public final void onInaccessibleResource(final Ad ad, final VideoSource source, final MediaConfig error) {
        final BaseCreativeView player = playerRef.get();
        // Reported as a slot error first, then logged by CacheManager with the file path.
        this.reportError(error, (player != null) ? player.getPosition() : 0, "onInaccessibleResourceFound");
        this.cacheManager.onInaccessibleResource(ad, source, error);
    }

    /**
     * An app-level error aborts before any state change. Loading may start only from NOT_LOADED,
     * and the app-wide sound setting is applied once it does.
     */
    final boolean startLoading() {
        final MediaConfig error = errorRef.get();
        if (error != null) {
            reportError(error, 0, null);
            return false;
        }
        // Flushes queued beacons before a new load when the cache reports pending work.
        if (cacheManager.hasPending()) {
            // hasPending clears its set, so this flush happens once per batch of marks.
            beaconSender.flush();
        }
        synchronized (lock) {
            if (state != AdState.NOT_LOADED) {
                reportError(MediaConfig.INVALID_STATE, 0, null);
                return false;
            }
            state = AdState.LOADING;
        }
        // Every load starts with the app-wide default, which replaces any earlier choice for this
        // slot; a persisted ViewState is not read here.
        applySound(AppRegistry.getInstance().isSoundOn());
        return true;
    }

    final void openUrl(final int playerPosition, final String url) {
        sizedAdRef.get();
        final Map<String, String> args = new HashMap<String, String>();
        args.put("to", url);
        // The beacon carries the target in "to" and is sent before leaving the app.
        this.sendBeacon(BeaconType.OPEN_URL, playerPosition, null, args);
        final Uri fitUri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, fitUri);
        // 0x10000000 is FLAG_ACTIVITY_NEW_TASK. It is needed when the context is not an Activity.
        intent.setFlags(0x10000000);
        startIntent(intent);
    }

    @Override
    public final void attachPlayer(final MediaConfig error) {
        // CachingPlayer calls this through PlayerEvents when it has neither a cached file nor a
        // URL.
        this.reportError(error, 0, null);
    }

    @Override
    public final void onStalled(final int timeOffset) {
        // Progress pauses even with no ad loaded; only the beacon and the listener need one.
        this.progressTracker.pause();
        if (getSizedAd() != null) {
            sendTimedBeacon(BeaconType.STALLED, timeOffset);
            final AdListener listener = this.listenerRef.get();
            if (listener != null) {
                listener.onStalled();
            }
        }
    }

    @Override
    public final void onRecovered(final int timeOffset) {
        // STALLED and RECOVERED are typed beacons only; no event-beacon URLs are sent for them.
        if (getSizedAd() != null) {
            sendTimedBeacon(BeaconType.RECOVERED, timeOffset);
            final AdListener listener = this.listenerRef.get();
            if (listener != null) {
                listener.onRecovered();
            }
        }
    }

    final void onCloseRequest() {
        final BaseCreativeView player = playerRef.get();
        // Uses position 0 when there is no player, for example after release.
        this.handleClose((player != null) ? player.getPosition() : 0);
    }

    final void handleTapAtPosition() {
        final BaseCreativeView player = playerRef.get();
        // FullScreenAd.onRedirect enters here, so a redirect from full screen uses the player's
        // current position.
        this.handleTap((player != null) ? player.getPosition() : 0);
    }

    public final AdState getState() {
        // The state field is read and written only under lock, so any thread sees the latest
        // transition.
        synchronized (this.lock) {
            return this.state;
        }
    }

    final void pausePlayer() {
        final BaseCreativeView player = playerRef.get();
        if (player != null) {
            // No-op without a player; on an image creative, setPaused does nothing.
            player.setPaused(true);
        }
    }

    final void resumePlayer() {
        final BaseCreativeView player = playerRef.get();
        if (player != null) {
            player.setPaused(false);
        }
    }

    /**
     * Does nothing without an ad or a player. The posted task re-attaches the player to the inline
     * view, then runs onUpdate2 in a later message.
     */
    final void exitFullScreen(final int timeOffset) {
        final BaseCreativeView player = playerRef.get();
        if ((sizedAdRef.get() == null) || (player == null)) {
            return;
        }
        this.mainHandler.post(new ViewRunnable() {
            @Override
            final void execute() {
                // onPlayerReady rebuilds the holder, moves the view back inline, re-applies mute
                // and calls prepare again on the same player.
                onPlayerReady(player);
                getMainHandler().post(new ViewRunnable() {
                    @Override
                    final void execute() {
                        // Runs one message later, so the error check follows the re-attach.
                        onUpdate2();
                    }
                });
            }
        });
        // Cleared before the beacon, so EXIT_FULL_SCREEN reports NORMAL view mode.
        this.fullScreenAd = null;
        this.sendTimedBeacon(BeaconType.EXIT_FULL_SCREEN, timeOffset);
        this.trackMoatEvent(RuntimeFlags.Event.AD_EVT_EXIT_FULLSCREEN, timeOffset);
    }

    /**
     * The beacon offset is the position before the seek, and "st" holds the target. Seeking from
     * 12000 to 3000 sends offset 12000 with st=3000.
     */
    final void seek(final int playerPosition) {
        final BaseCreativeView player = playerRef.get();
        if (getSizedAd() != null && player != null) {
            final int oldPosition = player.getPosition();
            // Without both an ad and a player, no seek happens and no SEEK beacon is sent.
            player.seek(playerPosition);
            final Map<String, String> params = new HashMap<String, String>();
            params.put("st", String.valueOf(playerPosition));
            sendBeacon(BeaconType.SEEK, oldPosition, null, params);
        }
    }

    final void reportQuestionnaire(final int playerPosition, final int choice) {
        if (sizedAdRef.get() == null) {
            reportError(MediaConfig.ASSERTION_ERROR, playerPosition, LOG_TAG + ": sizedAd is null on onAnswer()");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // The choice is sent as "ch".
            params.put("ch", String.valueOf(choice));
            // For example, choice 2 at position 5000 gives a QUESTIONNAIRE beacon with offset 5000
            // and ch=2.
            sendBeacon(BeaconType.QUESTIONNAIRE, playerPosition, null, params);
        }
    }

    private void startIntent(Intent intent) {
        // Uses the slot's own context as given, unlike AppRegistry, which uses the application
        // context.
        context.startActivity(intent);
    }

    static void onWebViewRedirect() {
    }

    /**
     * Always moves to ERROR. An error already stored in errorRef takes precedence over the one
     * passed in. message may be null.
     */
    final void reportError(final MediaConfig config, final int timeOffset, final String message) {
        synchronized (this.lock) {
            // Set before anything else, so getState already returns ERROR when the listener is
            // called below.
            this.state = AdState.ERROR;
        }
        new StringBuilder("error: ").append(config).append(", ").append(message);
        final MediaConfig appError = errorRef.get();
        // For example, a stored PLAYER_ERROR turns a reported INVALID_STATE into PLAYER_ERROR for
        // both the log and the listener.
        final MediaConfig error = (appError != null) ? appError : config;
        final AdEntry sizedAd = sizedAdRef.get();
        this.beaconSender.sendError(this.sessionTracker, this.slotId, error, message,
                (sizedAd != null) ? sizedAd.ad : null, (sizedAd != null) ? sizedAd.request : null,
                (sizedAd != null) ? Long.valueOf(sizedAd.getLastShown()) : null,
                Boolean.valueOf(this.soundEnabled.get()), timeOffset);
        // ERROR is not repeatable, so each of its URLs goes out at most once per controller,
        // however many errors follow.
        this.trackBeaconEvent(AdEvent.ERROR);
        final AdListener ad = this.listenerRef.get();
        if (ad != null) {
            // The listener gets the public form of the error, produced by toPublicError.
            ad.onAdError(MediaConfig.toPublicError(error));
        }
        // Player release is posted to the main thread, so this may be called from any thread.
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                releasePlayer();
            }
        });
    }

    private void trackMoatEvent(final RuntimeFlags.Event event, final int playerPos) {
        // Boxes the position, so the event goes out with a position argument. dispatchMoatEvent
        // with null sends the event without one.
        this.dispatchMoatEvent(event, Integer.valueOf(playerPos));
    }

    /**
     * Does nothing without a tracker. Calls from other threads are re-posted to the main looper,
     * and the tracker is checked again when the post runs.
     */
    private void dispatchMoatEvent(final RuntimeFlags.Event event, final Integer playerPos) {
        if (this.moatTracker == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.mainHandler.post(new ViewRunnable() {
                @Override
                final void execute() {
                    dispatchMoatEvent(event, playerPos);
                }
            });
        } else {
            try {
                // A null position, as for START and COMPLETE, sends the event with no position.
                this.moatTracker.dispatchEvent((playerPos != null) ? new RuntimeFlags.EventArgs(event, playerPos) : new RuntimeFlags.EventArgs(event));
            }
            catch (MoatException ex) {
                // tracking failures do not affect playback
            }
        }
    }

    final void openIntent(final Intent intent) {
        startIntent(intent);
    }

    final EventRouter getEventRouter() {
        return eventRouter;
    }

    final double getMaxVolume() {
        return maxVolume;
    }

    final BeaconBuilder getBeaconBuilder() {
        return beaconBuilder;
    }

    final boolean isBrowserRedirect() {
        return browserRedirect;
    }

    final Context getContext() {
        return context;
    }

    final Handler getMainHandler() {
        return mainHandler;
    }

    static String getLogTag() {
        return LOG_TAG;
    }

    final AtomicReference<BaseCreativeView> getPlayerRef() {
        return playerRef;
    }

    final FullScreenAd getFullScreenAd() {
        return fullScreenAd;
    }

    /**
     * Starts the stored intent when the pending task is run.
     */
    static final class StartActivityTask extends ViewRunnable {
        private final Context context;
        private final Intent intent;

        StartActivityTask(final Context context, final Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        final void execute() {
            // Uses the slot's context as given, without adding NEW_TASK.
            this.context.startActivity(this.intent);
        }
    }
}
