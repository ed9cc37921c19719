/*
 * Declares the comic data operations the app calls. Every method except getComicUrl takes a
 * Context and a Callback and works asynchronously. The callback receives either a typed result (a
 * List<Comic>, a Comics page, ComicInfo or a List<PrInfo>) or a Throwable. The list fetches also
 * take a useCache flag. The search variants differ only in their filter: a tag, category, author
 * id, keyword, business-model list or a StoreUser. getComicUrl alone returns its value directly.
 */
package jp.co.gartavia.comic.model.client;

import android.content.Context;

import java.util.List;

import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.Comics;
import jp.co.gartavia.comic.model.dto.PrInfo;

/**
 * 漫画関連データ取得APIです。
 *
 */
public interface ComicClient {

    /**
     * 漫画一覧を取得します。
     */
    void fetchComicList(Context context, Callback<List<Comic>> callback, boolean useCache);

    /**
     * おススメ漫画一覧を取得します。
     */
    void fetchRecommendedComics(Context context, Callback<List<Comic>> callback, boolean useCache);

    /**
     * 無料漫画一覧を取得します。
     */
    void fetchFreeComics(Context context, final Callback<Comics> callback, boolean useCache);

    /**
     * 新着漫画一覧を取得します。
     */
    void fetchNewComics(Context context, final Callback<Comics> callback, boolean useCache);

    /**
     * ランキング一覧を取得します。
     */
    void fetchRankingComics(Context context, final Callback<List<Comic>> callback, boolean useCache);

    /**
     * 完結漫画一覧を取得します。
     */
    void fetchFinishedComics(Context context, final Callback<Comics> callback, boolean useCache);

    /**
     * 漫画情報を取得します。
     */
    void getComicInfo(Context context, long comicMasterId, final Callback<ComicInfo> callback);

    /**
     * 巻を指定して漫画情報を取得します。
     */
    void getComicInfoByVolume(Context context, long comicVolume, final Callback<ComicInfo> callback);

    /**
     * 漫画閲覧URLを取得します。
     */
    String getComicUrl(long comicMasterId, long volume);

    /**
     * 指定条件(タグ)に一致する漫画一覧を取得します。
     */
    void fetchComicsByTag(Context context, final String query, final Callback<Comics> callback);

    /**
     * 指定条件(ビジネスモデル)で絞り込んだ漫画一覧を取得します。
     */
    void fetchComicsByBusinessModel(Context context, final String query, List<ComicInfo.BusinessModel> businessModels,
            final Callback<Comics> callback);

    /**
     * 指定条件(カテゴリ)に一致する漫画一覧を取得します。
     */
    void fetchComicsByCategory(Context context, final String category, final Callback<Comics> callback);

    /**
     * 指定条件(作者)に一致する漫画一覧を取得します。
     */
    void fetchComicsByAuthor(Context context, final long author, final Callback<Comics> callback);

    /**
     * 指定条件(キーワード)に一致する漫画一覧を取得します。
     */
    void fetchComicsByKeyword(Context context, final String keyword, final Callback<Comics> callback);

    /**
     * フィルタ条件に一致する漫画一覧を取得します。
     */
    void fetchComicsByFilterParams(Context context, final StoreUser filterParams, final Callback<Comics> callback);

    /**
     * Filter search that takes gender id, genre id, keyword and business-model list as separate
     * arguments, unlike fetchComicsByFilterParams, which takes a StoreUser instead; the matching
     * Comics arrive through the callback.
     */
    void fetchComicsByFilter(Context context, long genderId, long genreId, String keyword, List<ComicInfo.BusinessModel>
            businessModel, final Callback<Comics> callback);

    /**
     * 漫画に関連したPR情報一覧を取得します。
     */
    void getPrInfoList(Context context, long comicMasterId, final Callback<List<PrInfo>> callback);

}
