/*
 * Enum of tracking modes, held per ad in Ad.trackingMode.
 */
package com.tormeren.core.model;

public enum TrackingMode {
    NONE, START, VIEW_THROUGH
}
