/*
 * Plain half-transparent black layer that FullScreenAd switches between GONE and VISIBLE over the
 * player.
 */
package com.tormeren;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Overlay shown over the video while the end card is up. */
final class EndCardView extends View {
    EndCardView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(128, 0, 0, 0));
    }
}
