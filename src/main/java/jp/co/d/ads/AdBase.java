/*
 * Holds the state of one ad spot and drives it from start to display. start fetches the
 * SpotEnvironment on a shared background executor and posts the result to the main looper. There,
 * onEnvironment sizes the spot, checks targeting and preloads slots. display runs a show task at
 * once when a ready slot exists, or queues it until onSlotReady or an on-demand spot releases it.
 * refresh drops used slots and fills the list back up; subclasses supply show, hide and pause.
 */
package jp.co.d.ads;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Controller of one spot: loads its environment, preloads its slots and shows them.
 */
abstract class AdBase {

    /**
     * One thread is shared by every spot, so environment fetches for several spots run one after
     * another.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    AdState state = AdState.NONE;
    String spotId;
    String publisherId;
    String mediaId;
    AdDisplayType displayType = AdDisplayType.INLINE;
    int spotCount;
    /**
     * Copy-on-write, so refresh can remove slots while iterating, because each loop walks a
     * snapshot.
     */
    final List<AdSlot> slots = new CopyOnWriteArrayList<>();
    final AdEventForwarder forwarder = new AdEventForwarder(this);
    AdContainerCallback container;
    final Handler handler = new Handler(Looper.getMainLooper());
    AdListener2 listener;
    /**
     * Set by start and cleared in onEnvironment. The compare-and-set lets only one of several
     * concurrent start calls begin a fetch.
     */
    final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * right and bottom hold the spot size in pixels: the environment's width and height multiplied
     * by screen density.
     */
    int right;
    int bottom;
    SpotEnvironment environment;
    /**
     * Show tasks waiting for a ready slot; runPendingDisplays drains them.
     */
    private final List<Runnable> pendingDisplays = new ArrayList<>();

    final void setState(AdState state) {
        this.state = state;
    }

    /**
     * First slot whose page is ready; displayable slots past their expiry become EXPIRED.
     */
    final AdSlot getFirstSlot() {
        for (AdSlot slot : slots) {
            if (slot.state != AdState2.DISPLAYABLE) continue;
            // An expiry already in the past marks the slot EXPIRED as a side effect, for example a
            // slot whose expiry passed one second ago; refresh removes it later.
            if (slot.getExpireDate() != null && slot.getExpireDate().before(new Date())) {
                slot.state = AdState2.EXPIRED;
                continue;
            }
            return slot;
        }
        return null;
    }

    /**
     * Drops used slots and, while started, loads new ones up to spotCount.
     */
    final void refresh() {
        for (AdSlot slot : slots) {
            // A slot in one of these four states is finished; any other slot, such as one still
            // loading, is kept.
            if (slot.state == AdState2.DISPLAYED || slot.state == AdState2.EXPIRED
                    || slot.state == AdState2.ERROR || slot.state == AdState2.SCRIPT_ERROR) {
                slots.remove(slot);
            }
        }
        // Only a started spot refills; a spot in any other state just sheds its used slots.
        if (state != AdState.START) return;
        // Fills the gap: spotCount 3 with one slot left builds two. spotCount 0 builds none,
        // because such spots create a slot for each show.
        while (slots.size() < spotCount) {
            try {
                // true marks a preloaded slot. A constructor failure, such as a missing
                // environment, ends the loop after one error report.
                AdSlot slot = new HtmlAdUnit(this, AdEnvironment.getContext(), forwarder, true);
                slot.loadContent(this);
                slots.add(slot);
            } catch (AdException ae) {
                forwarder.onError(ae.code);
                return;
            }
        }
    }

    final void fail(AdAction callback) {
        // Posts the callback, wrapped in NotifyCallbackRunnable, to the main looper instead of
        // calling it inline.
        handler.post(new NotifyCallbackRunnable(this, callback));
    }

    /**
     * Valid only after onEnvironment has run; before that, environment is null and both getters
     * throw NullPointerException.
     */
    final String getBaseUrl() {
        return environment.baseUrl;
    }

    final String getHtml() {
        return environment.html;
    }

    /**
     * Fetches the spot environment off the main thread, then preloads the slots.
     */
    final void start() {
        // When the spot is already started, the short-circuit leaves the flag alone. Otherwise
        // compareAndSet admits one caller, and later calls return until the flag is cleared.
        if (state == AdState.START || !loading.compareAndSet(false, true)) return;
        setState(AdState.LODING);
        executor.execute(() -> {
            try {
                // The blocking fetch runs on the executor thread. Both outcomes are posted back,
                // so state and listeners change on the main looper.
                final SpotEnvironment result = new SpotEnvironmentCallable(this, this).call();
                handler.post(() -> onEnvironment(result));
            } catch (final AdException ae) {
                handler.post(() -> {
                    setState(AdState.ERROR);
                    forwarder.onError(ae.code);
                });
            }
        });
    }

    private void onEnvironment(SpotEnvironment result) {
        // Clearing the flag first lets a later start fetch again.
        loading.set(false);
        environment = result;
        float density = AdEnvironment.getContext().getResources().getDisplayMetrics().density;
        // The cast truncates: width 320 at density 1.5 gives 480 and height 50 gives 75, while 321
        // gives 481 from 481.5.
        right = (int) (result.width * density);
        bottom = (int) (result.height * density);
        // A failed targeting check stops the spot before spotCount is set, so no slots are
        // preloaded.
        if (result.targeting != null && !result.targeting.evaluate()) {
            setState(AdState.STOP);
            forwarder.onError(ErrorCode2.NOT_DELIVERY_AD);
            return;
        }
        spotCount = result.spotCount;
        // Slot preloading runs synchronously on this thread through LoadSpotsRunnable.
        new LoadSpotsRunnable(new SpotLoader(this, this)).run();
        // A spot with no preloaded slots builds one for each show, so queued shows can run now;
        // otherwise they wait for onSlotReady.
        if (spotCount == 0) runPendingDisplays();
    }

    /**
     * Called by a slot whose page has loaded.
     */
    final void onSlotReady() {
        runPendingDisplays();
    }

    /**
     * Shows now when started with a slot ready (or built on demand), else once one is.
     */
    final void display(Runnable task) {
        // getFirstSlot may also mark stale slots EXPIRED while it checks.
        if (state == AdState.START && (spotCount == 0 || getFirstSlot() != null)) {
            task.run();
        } else {
            pendingDisplays.add(task);
        }
    }

    private void runPendingDisplays() {
        // Copying before clearing matters when a task calls display and is queued again. The task
        // then goes into a fresh list, not the one being iterated, which would throw
        // ConcurrentModificationException.
        List<Runnable> tasks = new ArrayList<>(pendingDisplays);
        pendingDisplays.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    abstract void pauseIfStarted();

    abstract boolean isShowing();

    abstract void show(Activity activity, AdAction callback, Point point, boolean fullscreen, ViewGroup view,
                       AdListener2 listener, NativeAdParams params, boolean longClick, boolean move, boolean noCache);

    abstract void hideAd();
}
