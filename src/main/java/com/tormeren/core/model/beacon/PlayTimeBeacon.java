/*
 * Immutable holder of a BeaconType; Ad maps each PlayTimeEvent to at most one of these.
 */
package com.tormeren.core.model.beacon;

/** Beacon sent when a play time is reached. */
public class PlayTimeBeacon {
    public final BeaconType beaconType;

    public PlayTimeBeacon(BeaconType beaconType) {
        this.beaconType = beaconType;
    }
}
