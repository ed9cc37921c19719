/*
 * Compares a visible fraction with a threshold, using 0.5 when the threshold is null; a fraction
 * exactly equal to the threshold counts as viewable.
 */
package com.tormeren.common.viewability;

public final class ViewabilityUtil {
    private static final double DEFAULT_THRESHOLD = 0.5;

    private ViewabilityUtil() {
    }

    public static boolean isViewable(double visibleFraction, Double threshold) {
        return visibleFraction >= (threshold != null ? threshold : DEFAULT_THRESHOLD);
    }
}
