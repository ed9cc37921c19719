/*
 * Names API levels up to 24 and maps the running device's SDK_INT onto them.
 */
package com.nordelin.common;

import android.os.Build;

/**
 * Android API levels.
 */
public enum VersionCode {
    BASE(1), BASE_1_1(2), CUPCAKE(3), DONUT(4), ECLAIR(5), ECLAIR_0_1(6), ECLAIR_MR1(7), FROYO(8),
    GINGERBREAD(9), GINGERBREAD_MR1(10), HONEYCOMB(11), HONEYCOMB_MR1(12), HONEYCOMB_MR2(13),
    ICE_CREAM_SANDWICH(14), ICE_CREAM_SANDWICH_MR1(15), JELLY_BEAN(16), JELLY_BEAN_MR1(17),
    JELLY_BEAN_MR2(18), KITKAT(19), KITKAT_WATCH(20), LOLLIPOP(21), LOLLIPOP_MR1(22), M(23), N(24),
    CUR_DEVELOPMENT(10000);

    private final int mApiLevel;

    VersionCode(int apiLevel) {
        mApiLevel = apiLevel;
    }

    public int getApiLevel() {
        return mApiLevel;
    }

    /**
     * Keeps the last constant, in declaration order, whose level does not exceed SDK_INT, skipping
     * CUR_DEVELOPMENT; SDK_INT 22 yields LOLLIPOP_MR1, and any level above 24 yields N.
     */
    public static VersionCode currentApiLevel() {
        int level = Build.VERSION.SDK_INT;
        VersionCode result = BASE;
        for (VersionCode code : values()) {
            if (code != CUR_DEVELOPMENT && code.mApiLevel <= level) {
                result = code;
            }
        }
        return result;
    }

    public boolean isBelow(VersionCode other) {
        return mApiLevel < other.mApiLevel;
    }
}
