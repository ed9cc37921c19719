/*
 * Supplies a ColorFilter that callers apply when drawing images.
 */
package jp.co.gartavia.comic.colorfilter;

import android.graphics.ColorFilter;

/**
 * 画像に適用させるカラーフィルターを構築する.<br>
 */
public interface ColorFilterProvider {
    ColorFilter createFilter();
}
