/*
 * Player actions whose event names VastAd.trackAction looks up among the parsed Tracking events to
 * send beacons.
 */
package jp.obnotia.vamp.player.model;

/**
 * User actions on the player that are tracked as VAST events.
 */
public enum PlayerAction {
    MUTE("mute"),
    UNMUTE("unmute"),
    PAUSE("pause");

    private final String event;

    /**
     * The string must match a VAST Tracking event attribute exactly, or no beacon is sent.
     */
    PlayerAction(String event) {
        this.event = event;
    }

    /** VAST tracking event name. */
    public String getEvent() {
        return event;
    }
}
