package jp.co.gartavia.comic.model.client;

import android.content.Context;

import java.util.List;

import jp.co.raltato.comic.ad.AdInfo;

/**
 * 広告関連データ取得APIです。
 *
 */
public interface AdClient {

    /**
     * 漫画の広告リストを取得します。
     */
    void getAdList(Context context, long comicId, Callback<List<AdInfo>> callback);

    /**
     * 独自広告の広告リストを取得します。
     */
    void getAppAds(Context context, Callback<List<AdInfo>> callback);

    /**
     * 指定漫画のムービー広告割合を取得します。
     */
    void getMovieAdRate(Context context, long comicId, Callback<Integer> callback);

}
