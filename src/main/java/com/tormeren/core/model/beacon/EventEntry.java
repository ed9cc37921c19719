/*
 * Immutable pair of an AdEvent and a URL; Ad holds these in eventBeacons and per play time.
 */
package com.tormeren.core.model.beacon;

/** A URL to call when the event happens. */
public class EventEntry {
    public final AdEvent event;
    public final String url;

    public EventEntry(AdEvent event, String url) {
        this.event = event;
        this.url = url;
    }
}
