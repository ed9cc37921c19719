/*
 * Maps each tracking event constant to its VAST attribute spelling, which toString returns.
 */
package com.nordelin.ads.vast;

/**
 * VAST Tracking@event values.
 */
public enum VastTrackingEvent {
    CREATIVE_VIEW("creativeView"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    MUTE("mute"),
    UNMUTE("unmute"),
    PAUSE("pause"),
    REWIND("rewind"),
    RESUME("resume"),
    FULLSCREEN("fullscreen"),
    EXIT_FULLSCREEN("exitFullscreen"),
    EXPAND("expand"),
    COLLAPSE("collapse"),
    ACCEPT_INVITATION_LINEAR("acceptInvitationLinear"),
    CLOSE_LINEAR("closeLinear"),
    SKIP("skip"),
    EXT_INVIEW("inview"),
    EXT_OUTVIEW("outview"),
    PROGRESS("progress");

    /**
     * Separate from Enum.name(): FIRST_QUARTILE.name() is "FIRST_QUARTILE" while toString gives
     * "firstQuartile", so matching parsed event attributes must go through toString.
     */
    private final String name;

    VastTrackingEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
