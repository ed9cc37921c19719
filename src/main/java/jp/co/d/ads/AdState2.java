/*
 * Lifecycle states of an ad slot; AdSlot starts at NONE and loadContent moves it to LODING.
 */
package jp.co.d.ads;

enum AdState2 {
    NONE,
    LODING,
    DISPLAYABLE,
    ERROR,
    SCRIPT_ERROR,
    DISPLAYED,
    DISPLAING,
    EXPIRED;

    public static AdState2[] copyValues() {
        return (AdState2[]) values().clone();
    }
}
