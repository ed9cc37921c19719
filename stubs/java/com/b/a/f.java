// Stand-in for the Five ad SDK's custom-layout ad view (obfuscated name com.b.a.f), outside code: an
// empty view of the given width whose load a() always ends in the listener's error callback with NO_AD.
package com.b.a;

import android.app.Activity;

public class f extends l {
    public final int widthPx;

    public f(Activity activity, String slotId, int widthPx) {
        super(activity, slotId);
        this.widthPx = widthPx;
    }
}
