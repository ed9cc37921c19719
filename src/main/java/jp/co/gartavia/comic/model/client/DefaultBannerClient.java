/*
 * Fetches banner lists for a tab name and, when allowed, answers from the HTTP cache instead of
 * the network. Tab ids are turned into names through a static map built on first use, while the
 * indie and premium lists use fixed names. All three paths go through requestBanners, which builds
 * the banner/getList URL. It replays a cached body if there is one; otherwise it enqueues a GET
 * whose reply BannerResponseListener parses.
 */
package jp.co.gartavia.comic.model.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.model.dto.Banner;
import jp.co.gartavia.comic.model.dto.HttpCache;
import jp.co.raltato.comic.util.Logger2;

public final class DefaultBannerClient implements BannerClient {

    /**
     * タブURLとタブ名で使用する文字列のマップ
     */
    private static Map<Long, String> tabUrlToGenre;

    /**
     * タブURLとタブ名で使用する文字列のマップを取得します
     */
    private static synchronized Map<Long, String> getGenreMap(Context context) {
        if (tabUrlToGenre != null) {
            return tabUrlToGenre;
        }

        tabUrlToGenre = new HashMap<>();
        tabUrlToGenre.put(Long.parseLong(context.getString(R.string.tab_url_gentleman)), "seinen");
        tabUrlToGenre.put(Long.parseLong(context.getString(R.string.tab_url_boy)), "shonen");
        tabUrlToGenre.put(Long.parseLong(context.getString(R.string.tab_url_lady)), "josei");
        tabUrlToGenre.put(Long.parseLong(context.getString(R.string.tab_url_girl)), "shojo");
        tabUrlToGenre.put(Long.parseLong(context.getString(R.string.tab_url_boyslove)), "boyslove-general");
        tabUrlToGenre.put(Long.parseLong(context.getString(R.string.tab_url_teenslove)), "teenslove-general");
        return tabUrlToGenre;
    }

    @Override
    public final void getBannersByTab(Context context, long tabId, final Callback<List<Banner>> callback, boolean useCache) {
        // A tab id missing from the map gives a null tab name, which is passed on unchanged to
        // requestBanners.
        requestBanners(context, getGenreMap(context).get(tabId), callback, useCache);
    }

    @Override
    public final void getIndieBanners(Context context, Callback<List<Banner>> callback, boolean useCache) {
        requestBanners(context, "indies", callback, useCache);
    }

    @Override
    public final void getPremiumBanners(Context context, Callback<List<Banner>> callback, boolean useCache) {
        requestBanners(context, "premium", callback, useCache);
    }

    private void requestBanners(Context context, final String genre, final Callback<List<Banner>> callback, boolean useCache) {
        final ApiUrlBuilder builder = new ApiUrlBuilder();
        builder.setRoute("banner/getList").addParam("tabName", genre).addAppInfo(context);
        final String url = builder.builder.toString();
        Logger2.i("  url:" + url);

        final Response.Listener<String> listener = new BannerResponseListener(this, callback);
        if (useCache) {
            // The cache key is the full URL, so any change in the tab name or app-info parameters
            // misses the cache.
            final String cache = HttpCache.getCache(url);
            if (cache != null) {
                // The cached body is posted to the main looper rather than handled inline, so the
                // callback runs later on the main thread, as a Volley reply would; the return
                // skips the network request.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(cache);
                    }
                });
                return;
            }
        }
        // Network failures go through errorListenerWithCallback, which can toast a 403 body and
        // always calls onError.
        Response.ErrorListener onError = ErrorListeners.errorListenerWithCallback(context, callback);
        ApiRequest request = new ApiRequest(context, Request.Method.GET, url, listener, onError);
        ComicApplication.getRequestQueue().add(request);
    }

}
