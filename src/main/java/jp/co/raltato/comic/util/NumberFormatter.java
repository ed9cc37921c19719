/*
 * Formats point values for display, e.g. 1234.5 gives "1,234.5" in an English default locale,
 * while 2.005 gives "2".
 */
package jp.co.raltato.comic.util;

/**
 * ポイント表示用の数値整形
 */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    /**
     * 小数部が 0.01 より大きいときは 3 桁区切り・小数 1 桁、それ以外は整数部のみ。
     */
    public static String format(double value) {
        long i = (long) value;
        if (value - i > 0.01) {
            return String.format("%,.1f", value);
        }
        return String.valueOf(i);
    }
}
