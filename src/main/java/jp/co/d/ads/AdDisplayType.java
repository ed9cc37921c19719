/*
 * Chooses how a spot is shown: DIALOG slots fill their whole layout, while INLINE slots keep the
 * spot's pixel size.
 */
package jp.co.d.ads;

enum AdDisplayType {
    INLINE,
    DIALOG
}
