/*
 * Enum of ad events that an EventEntry ties to a URL.
 */
package com.tormeren.core.model.beacon;

public enum AdEvent {
    LOADED, IMPRESSION, VIEWABLE_IMPRESSION, CLICK_BEACON, PAUSE, RESUME, REWIND, VT_100, CLOSE, ERROR
}
