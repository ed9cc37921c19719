/*
 * Moves ViewPager pages by their position, where 0 is the centred page, negative values lie to the
 * left and positive values to the right.
 */
package jp.co.raltato.comic.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 奥行きのあるページめくり: 去るページはその場に残りながら薄く小さくなる。
 */
public final class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        // Pages a full width or more away are hidden.
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // For position 0.5, alpha is 0.5 and the translation is minus half the width, which
            // cancels the slide. The scale is 0.75 + 0.25 × 0.5 = 0.875.
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
