/*
 * Single callback that hands over the NativeAd once it is ready.
 */
package com.nordelin.ads;

public interface NativeAdListener {
    void onReadyToPlayAdForNativeAd(NativeAd nativeAd);
}
