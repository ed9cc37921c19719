package jp.co.gartavia.comic.ad;

import android.content.Context;

/**
 * 広告IDを復旧、初期化するFactory
 */
public interface AdIdsFactory {
    /**
     * 広告IDを初期化する
     */
    void initAdIds(Context context);

    /**
     * 広告IDをリセットする
     */
    void resetAdIds();

}
