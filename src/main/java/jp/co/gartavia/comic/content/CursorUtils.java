/*
 * Reads an integer column as a three-state Boolean, keeping SQL NULL apart from false.
 */
package jp.co.gartavia.comic.content;

import android.database.Cursor;

/**
 * {@code Cursor}のユーティリティクラス。
 */
public final class CursorUtils {

    /** コンストラクタ*/
    private CursorUtils() {}

    /**
     * 列のnull可のBoolean値を取得する。
     *
     * @param cursor Cursor
     * @param column 列名
     * @return 指定列がnullの場合、{@code null}を返す。<br>
     *  指定列の取得した値が1の場合、{@code true}を返す。<br>
     *  指定列の取得した値が1以外の値の場合、{@code false}を返す。
     */
    public static Boolean getNullableBoolean(Cursor cursor, String column) {
        // Looks up the column position by name on every call.
        int index = cursor.getColumnIndex(column);

        if(cursor.isNull(index)) {
            return null;
        } else {
            // Only 1 maps to true, so 0 or 2 gives false, and a NULL column returns null before
            // getInt is reached.
            return cursor.getInt(index) == 1;
        }
    }

}
