/*
 * Ad lifecycle states; allValues returns a new array of all states.
 */
package jp.co.d.ads;

enum AdState {
    
    NONE,
    LODING,
    START,
    PAUSE,
    STOP,
    ERROR;

    public static AdState[] allValues() {
        return values().clone();
    }
    
}
