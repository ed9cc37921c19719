/*
 * Forwards the play-time offset at which the tracked view fires to the owner's impression
 * handling; the play-time event is not used.
 */
package com.tormeren;

import com.tormeren.core.model.beacon.PlayTimeEvent;
import com.tormeren.core.tracking.TrackedView;

final class ImpressionCallback implements TrackedView.Callback {
    final SlotController owner;

    ImpressionCallback(SlotController owner) {
        this.owner = owner;
    }

    @Override
    public final void onReached(long timeOffset, PlayTimeEvent playTimeEvent) {
        owner.onImpression(timeOffset);
    }
}
