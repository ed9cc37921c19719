/*
 * Enum of cache timing choices, held per ad in Ad.cacheTiming.
 */
package com.tormeren.core.model;

public enum CacheTiming {
    UNTIL_IMPRESSION, UNTIL_VIEW_THROUGH
}
