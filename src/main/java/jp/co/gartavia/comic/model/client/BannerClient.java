package jp.co.gartavia.comic.model.client;

import android.content.Context;

import java.util.List;

import jp.co.gartavia.comic.model.dto.Banner;

/**
 * バナー関連データ取得APIです。
 *
 */
public interface BannerClient {

    /**
     * タブIDに関連づくバナー一覧を取得します。
     */
    void getBannersByTab(Context context, long tabId, final Callback<List<Banner>> callback, boolean useCache);

    /**
     * Indieバナー一覧を取得します。
     */
    void getIndieBanners(Context context, Callback<List<Banner>> callback, boolean useCache);

    /**
     * Premium作品のバナー一覧を取得します。
     */
    void getPremiumBanners(Context context, Callback<List<Banner>> callback, boolean useCache);

}
