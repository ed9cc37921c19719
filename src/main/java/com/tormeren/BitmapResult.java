/*
 * Pairs a success flag with the decoded bitmap; the bitmap is null whenever success is false.
 */
package com.tormeren;

/** Result of decoding an image. */
final class BitmapResult {
    final boolean success;
    final Object bitmap;

    BitmapResult(boolean success, Object bitmap) {
        this.success = success;
        this.bitmap = bitmap;
    }
}
