/*
 * Slot whose width the host app supplies in pixels; it is passed with the CUSTOM_LAYOUT format.
 */
package com.tormeren;

import android.app.Activity;

/** An ad slot of the width the app lays out (native movie). */
public final class CustomLayoutAdView extends AdSlotView {
    public CustomLayoutAdView(Activity activity, String slotId, int widthPx) {
        super(activity, slotId, AdFormat.CUSTOM_LAYOUT, widthPx);
    }
}
