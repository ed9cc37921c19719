/*
 * Placement formats; AdConfig starts with all of them supported, and each slot view takes one.
 */
package com.tormeren;

/** Placement formats. */
public enum AdFormat {
    IN_FEED, BOUNCE, W320_H180, W300_H250, CUSTOM_LAYOUT, VIDEO_REWARD, INTERSTITIAL_LANDSCAPE, INTERSTITIAL_PORTRAIT
}
