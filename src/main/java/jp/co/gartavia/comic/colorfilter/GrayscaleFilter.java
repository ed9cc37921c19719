/*
 * Builds a color filter that removes all color and keeps each pixel's alpha.
 */
package jp.co.gartavia.comic.colorfilter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * グレースケールカラーフィルター.<br>
 */
final public class GrayscaleFilter implements ColorFilterProvider {
    @Override
    public ColorFilter createFilter() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every color to a weighted gray, while 1 would leave colors unchanged.
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }
}
