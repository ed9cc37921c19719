/*
 * Ordered constants, so compareTo or ordinal() tells whether one milestone lies past another.
 */
package com.nordelin.ads.vast;

/**
 * Playback milestones, in the order they are reached.
 */
public enum VastEventState {
    NONE, IMPRESSION, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETE
}
