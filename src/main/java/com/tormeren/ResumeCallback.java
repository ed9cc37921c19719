/*
 * Forwards the offset at which the tracked view fires to the owner's viewable-impression handling;
 * the play-time event is ignored.
 */
package com.tormeren;

import com.tormeren.core.model.beacon.PlayTimeEvent;
import com.tormeren.core.tracking.TrackedView;

final class ResumeCallback implements TrackedView.Callback {
    final SlotController owner;

    ResumeCallback(SlotController owner) {
        this.owner = owner;
    }

    @Override
    public final void onReached(long timeOffset, PlayTimeEvent playTimeEvent) {
        owner.onViewableImpression(timeOffset);
    }
}
