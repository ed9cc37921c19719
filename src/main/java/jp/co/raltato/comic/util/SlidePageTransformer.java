/*
 * Resets each page's alpha, translation and scale to neutral values, so ViewPager's own scrolling
 * supplies the plain horizontal slide.
 */
package jp.co.raltato.comic.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * そのまま横に滑るページめくり (透明度・拡大率は変えない)。
 */
public final class SlidePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1f);
        page.setTranslationX(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
    }
}
