/*
 * Builds a color filter that inverts each RGB channel and keeps alpha.
 */
package jp.co.gartavia.comic.colorfilter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * 色反転カラーフィルター.<br>
 */
final public class InvertFilter implements ColorFilterProvider {
    @Override
    public ColorFilter createFilter() {
        ColorMatrix matrix = new ColorMatrix();
        // Each color row computes 255 minus that channel, so red 200 becomes 55, and the last row
        // copies alpha unchanged.
        matrix.set(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0
        });
        return new ColorMatrixColorFilter(matrix);
    }
}
