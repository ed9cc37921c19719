/*
 * Immutable play-time point with no equals override, so map keys match by identity.
 */
package com.tormeren.core.model.beacon;

/** A point of play time, in milliseconds. */
public class PlayTimeEvent {
    public final long timeMillis;

    public PlayTimeEvent(long timeMillis) {
        this.timeMillis = timeMillis;
    }
}
