/*
 * Implements ColorFilterProvider with a filter that recombines each pixel's red, green and blue
 * channels through a fixed ColorMatrix.
 */
package jp.co.gartavia.comic.colorfilter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * セピアカラーフィルター.<br>
 */
final public class SepiaFilterFactory implements ColorFilterProvider {
    @Override
    public ColorFilter createFilter() {
        ColorMatrix matrix = new ColorMatrix();
        // Rows give the new R, G, B and A; the last row keeps alpha unchanged. White (255,255,255)
        // becomes about (204,196,107).
        matrix.set(new float[]{
                0.2f, 0.3f, 0.3f, 0, 0,
                0.38f, 0, 0.39f, 0, 0,
                0.2f, 0.11f, 0.11f, 0, 0,
                0, 0, 0, 1, 0
        });
        return new ColorMatrixColorFilter(matrix);
    }
}
