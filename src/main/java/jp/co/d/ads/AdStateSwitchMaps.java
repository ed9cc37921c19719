/*
 * Builds two static int tables, indexed by the ordinals of AdState and AdDisplayType constants,
 * that give each listed constant a fixed case number for switch statements.
 */
package jp.co.d.ads;

// Lookup tables from enum ordinals to switch case indexes
final class AdStateSwitchMaps {
    /**
     * Sized from the enum's own constant count, so every ordinal is a valid index; constants not
     * assigned below keep the default 0.
     */
    static final int[] SPOT_STATE_CASES = new int[AdState.allValues().length];
    static final int[] DISPLAY_TYPE_CASES;

    static {
        // Each assignment is guarded on its own, so a constant missing at run time raises a
        // NoSuchFieldError that is swallowed, leaving that slot at 0 without skipping the
        // remaining entries.
        try {
            SPOT_STATE_CASES[AdState.START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SPOT_STATE_CASES[AdState.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SPOT_STATE_CASES[AdState.NONE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SPOT_STATE_CASES[AdState.STOP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            SPOT_STATE_CASES[AdState.LODING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            SPOT_STATE_CASES[AdState.PAUSE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        DISPLAY_TYPE_CASES = new int[AdDisplayType.values().length];
        try {
            DISPLAY_TYPE_CASES[AdDisplayType.DIALOG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            DISPLAY_TYPE_CASES[AdDisplayType.INLINE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
