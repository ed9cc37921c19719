/*
 * Fixed-size banner slot: it passes the W320_H180 format and a width of 0 to the shared slot view.
 */
package com.tormeren;

import android.app.Activity;

/** A 320x180 ad slot. */
public final class BannerAdView extends AdSlotView {
    public BannerAdView(Activity activity, String slotId) {
        super(activity, slotId, AdFormat.W320_H180, 0);
    }
}
