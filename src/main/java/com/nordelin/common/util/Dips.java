/*
 * Converts the screen's pixel size to density-independent units, rounding to nearest: 1080 px at
 * density 2.625 gives 411.4, returned as 411.
 */
package com.nordelin.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class Dips {
    private Dips() {
    }

    public static int screenWidthAsIntDips(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dm.widthPixels / dm.density + 0.5f);
    }

    public static int screenHeightAsIntDips(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dm.heightPixels / dm.density + 0.5f);
    }
}
