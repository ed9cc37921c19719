/*
 * Works out how many grid columns fit across the default display. It divides the display width in
 * pixels by the comic_grid_one_column_width dimension and never returns fewer than 3.
 */
package jp.co.raltato.comic.util;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import jp.co.gartavia.comic.R;

/**
 * スクリーンのユーティリティクラス。
 */
public final class ScreenUtil {

    /**
     * グリッドのカラム数。
     *
     * @param context コンテキスト
     * @return グリッドの表示カラム数（最小 3）
     */
    public static int columnCount(Context context) {
        int columnCount;
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            Point size = new Point();
            display.getSize(size);

            int width = size.x;
            int oneColumnWidth = context.getResources().getDimensionPixelOffset(R.dimen.comic_grid_one_column_width);
            // The integer division drops the remainder. For example, a width of 1080 with a column
            // width of 300 gives 3, 1440 gives 4, and 720 gives 2, which the check below raises to
            // 3.
            columnCount = width / oneColumnWidth;
        } catch (Exception e) {
            // Any failure is reported through Logger2 and falls back to 3. That includes an
            // ArithmeticException if the dimension resolves to 0.
            Logger2.logException(e);
            columnCount = 3;
        }
        if (columnCount < 3) {
            columnCount = 3;
        }

        return columnCount;
    }
}
