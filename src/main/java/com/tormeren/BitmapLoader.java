/*
 * Decodes a resolved cache file into a Bitmap. When the source is null, invalid or cannot be
 * decoded, it returns a failed result instead of throwing.
 */
package com.tormeren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tormeren.core.VideoSource;

/** Decodes a poster image from a local file. */
final class BitmapLoader {
    private BitmapLoader() {
    }

    static BitmapResult load(VideoSource source) {
        Bitmap bitmap = source != null && source.isValid() ? BitmapFactory.decodeFile(source.path) : null;
        return new BitmapResult(bitmap != null, bitmap);
    }
}
