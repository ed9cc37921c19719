/*
 * Declaration order matters: VastAd.isBeforeStart compares ordinals, so any new state must sit in
 * playback order.
 */
package jp.obnotia.vamp.player.model;

/**
 * Playback milestones in the order they are reached (compared with compareTo).
 */
public enum ProgressState {
    BEFORE_START,
    IMPRESSION,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE
}
