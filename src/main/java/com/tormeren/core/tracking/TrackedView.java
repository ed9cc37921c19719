/*
 * ProgressTracker drives update with play positions, and the reached flag makes the callback fire
 * only once.
 */
package com.tormeren.core.tracking;

import com.tormeren.core.model.Ad;
import com.tormeren.core.model.beacon.PlayTimeEvent;
import com.tormeren.core.slot.SlotConfig;

/**
 * Calls its callback once, when playback reaches the event's play time.
 */
public class TrackedView {
    public interface Callback {
        void onReached(long timeOffset, PlayTimeEvent playTimeEvent);
    }

    final SlotConfig slotConfig;
    final PlayTimeEvent event;
    final Callback callback;
    final Ad.Campaign campaign;
    private boolean reached = false;

    public TrackedView(SlotConfig slotConfig, PlayTimeEvent event, Callback callback, Ad.Campaign campaign) {
        this.slotConfig = slotConfig;
        this.event = event;
        this.callback = callback;
        this.campaign = campaign;
    }

    final void update(long position) {
        // Example with an event at 5000 ms: update(4999) does nothing, update(5200) fires with
        // offset 5200, and later updates are ignored. A null event never fires. reached is set
        // before the callback runs, so a nested update cannot fire it twice.
        if (!reached && event != null && position >= event.timeMillis) {
            reached = true;
            callback.onReached(position, event);
        }
    }
}
