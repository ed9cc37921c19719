/*
 * Fetches comic data from the REST API and returns it through Callback onSuccess or onError. Each
 * method builds a URL and queues an ApiRequest on the shared ComicApplication request queue. When
 * the response arrives, it is parsed with Jackson into a DTO builder or a list. Several listing
 * methods also store the raw body in HttpCache, keyed by the exact URL. Some of them replay a
 * cached body through the same listener on a new thread instead of calling the network: when force
 * is true, or on every call for tag lists. Ad info falls back to embedded JSON when the request
 * fails, and getComicUrl only builds a string.
 */
package jp.co.gartavia.comic.model.client;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.dto.Comic;
import jp.co.gartavia.comic.model.dto.ComicAdInfos;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.gartavia.comic.model.dto.Comics;
import jp.co.gartavia.comic.model.dto.HttpCache;
import jp.co.gartavia.comic.model.dto.PrInfo;
import jp.co.gartavia.comic.model.dto.WaitComic;
import jp.co.raltato.comic.util.Logger2;

/**
 * APIサーバーから作品情報を取得するクライアント
 */
public final class ApiComicClient implements ComicClient {

    /**
     * 広告情報が取得できない時に使う既定の広告JSON
     */
    final String adInfoJson = "{\"adinfo\":[{\"id\":92,\"service_media_id\":2,\"comic_master_id\":0,\"position\":2,\"adnet\":2,\"kind\":1,\"spot_id\":\"19420\",\"rate\":100,\"option\":\"\"},{\"id\":93,\"service_media_id\":2,\"comic_master_id\":0,\"position\":4,\"adnet\":2,\"kind\":11,\"spot_id\":\"19390\",\"rate\":100,\"option\":\"\"},{\"id\":96,\"service_media_id\":2,\"comic_master_id\":0,\"position\":3,\"adnet\":2,\"kind\":3,\"spot_id\":\"58767\",\"rate\":100,\"option\":\"\"},{\"id\":99,\"service_media_id\":2,\"comic_master_id\":0,\"position\":1,\"adnet\":2,\"kind\":1,\"spot_id\":\"19559\",\"rate\":100,\"option\":\"\"},{\"id\":102,\"service_media_id\":2,\"comic_master_id\":0,\"position\":2,\"adnet\":2,\"kind\":2,\"spot_id\":\"58766\",\"rate\":100,\"option\":\"\"},{\"id\":103,\"service_media_id\":2,\"comic_master_id\":0,\"position\":5,\"adnet\":2,\"kind\":3,\"spot_id\":\"58767\",\"rate\":100,\"option\":\"\"},{\"id\":105,\"service_media_id\":2,\"comic_master_id\":0,\"position\":7,\"adnet\":2,\"kind\":1,\"spot_id\":\"19420\",\"rate\":100,\"option\":\"\"},{\"id\":106,\"service_media_id\":2,\"comic_master_id\":0,\"position\":7,\"adnet\":2,\"kind\":2,\"spot_id\":\"58766\",\"rate\":100,\"option\":\"\"},{\"id\":107,\"service_media_id\":2,\"comic_master_id\":0,\"position\":8,\"adnet\":2,\"kind\":3,\"spot_id\":\"58767\",\"rate\":100,\"option\":\"\"},{\"id\":113,\"service_media_id\":2,\"comic_master_id\":0,\"position\":11,\"adnet\":2,\"kind\":1,\"spot_id\":\"58799\",\"rate\":100,\"option\":\"\"},{\"id\":114,\"service_media_id\":2,\"comic_master_id\":0,\"position\":12,\"adnet\":2,\"kind\":2,\"spot_id\":\"58768\",\"rate\":100,\"option\":\"\"},{\"id\":115,\"service_media_id\":2,\"comic_master_id\":0,\"position\":12,\"adnet\":2,\"kind\":1,\"spot_id\":\"58798\",\"rate\":100,\"option\":\"\"},{\"id\":117,\"service_media_id\":2,\"comic_master_id\":0,\"position\":13,\"adnet\":2,\"kind\":3,\"spot_id\":\"26304\",\"rate\":100,\"option\":\"\"},{\"id\":120,\"service_media_id\":2,\"comic_master_id\":0,\"position\":15,\"adnet\":2,\"kind\":1,\"spot_id\":\"19577\",\"rate\":100,\"option\":\"\"},{\"id\":123,\"service_media_id\":2,\"comic_master_id\":0,\"position\":16,\"adnet\":2,\"kind\":3,\"spot_id\":\"19518\",\"rate\":100,\"option\":\"\"},{\"id\":124,\"service_media_id\":2,\"comic_master_id\":0,\"position\":17,\"adnet\":2,\"kind\":3,\"spot_id\":\"19511\",\"rate\":100,\"option\":\"\"},{\"id\":126,\"service_media_id\":2,\"comic_master_id\":0,\"position\":18,\"adnet\":2,\"kind\":1,\"spot_id\":\"19577\",\"rate\":100,\"option\":\"\"},{\"id\":127,\"service_media_id\":2,\"comic_master_id\":0,\"position\":19,\"adnet\":2,\"kind\":8,\"spot_id\":\"24579\",\"rate\":100,\"option\":\"\"},{\"id\":128,\"service_media_id\":2,\"comic_master_id\":0,\"position\":19,\"adnet\":2,\"kind\":9,\"spot_id\":\"25535\",\"rate\":100,\"option\":\"\"},{\"id\":131,\"service_media_id\":2,\"comic_master_id\":0,\"position\":20,\"adnet\":2,\"kind\":3,\"spot_id\":\"24100\",\"rate\":100,\"option\":\"\"},{\"id\":132,\"service_media_id\":2,\"comic_master_id\":0,\"position\":21,\"adnet\":2,\"kind\":1,\"spot_id\":\"19420\",\"rate\":100,\"option\":\"\"},{\"id\":133,\"service_media_id\":2,\"comic_master_id\":0,\"position\":21,\"adnet\":2,\"kind\":2,\"spot_id\":\"58766\",\"rate\":100,\"option\":\"\"},{\"id\":136,\"service_media_id\":2,\"comic_master_id\":0,\"position\":22,\"adnet\":2,\"kind\":1,\"spot_id\":\"19559\",\"rate\":100,\"option\":\"\"},{\"id\":137,\"service_media_id\":2,\"comic_master_id\":0,\"position\":23,\"adnet\":2,\"kind\":2,\"spot_id\":\"58766\",\"rate\":100,\"option\":\"\"},{\"id\":179,\"service_media_id\":2,\"comic_master_id\":0,\"position\":24,\"adnet\":2,\"kind\":11,\"spot_id\":\"19391\",\"rate\":100,\"option\":\"\"}],\"reward_max\":10,\"ad_interval\":7,\"pointInfo\":{\"point_info_list\":{\"normal\":1,\"special\":3},\"add_type\":\"normal\"},\"tweetMessage\":\" を読んだよ！\\nさっそくコミックリーダーで読もう！\",\"tweetTag\": \"#おすすめ漫画 #コミックリーダー\",\"tweetSpecialLink\":\"\",\"tweetBannerUrl\":\"\",\"tweetTitle\":\"作品をシェアしてね！\",\"is_special_loginbonus\":0}";

    /**
     * コンストラクタ
     */
    public ApiComicClient() {}


    /**
     * 作品情報を取得する
     *
     * @param context
     * @param comicMasterId
     * @param callback
     */
    @Override
    public void getComicInfo(Context context, final long comicMasterId, final Callback<ComicInfo> callback) {

        // Fetches one comic master by id, with the id added as a path segment: 42 gives
        // .../comic-masters/42. The body is parsed through ComicInfo.Builder, and the callback
        // gets either the built object or the failure.
        Logger2.v("+ info(Context)");

        StringBuilder url = new StringBuilder()
                .append("https://api.comic-reader.example")
                .append("/comic-masters")
                .append("/")
                .append(comicMasterId);
        String finishUrl = url.toString();
        Logger2.d("  url : " + finishUrl);
        // This four-argument ApiRequest form passes no HTTP method, so whatever ApiRequest uses by
        // default applies.
        ApiRequest request = new ApiRequest(context,
                finishUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger2.i("+ info onResponse(" + response + ")");
                        ObjectMapper mapper = new ObjectMapper();
                        // Throwable is caught rather than Exception, so Errors and anything thrown
                        // inside callback.onSuccess also reach callback.onError. A callback can
                        // therefore see onError after onSuccess has already run.
                        try {
                            ComicInfo info = mapper.readValue(response, ComicInfo.Builder.class).build();
                            Logger2.i("+ info onComplete(" + info+ ")");
                            Logger2.i("+ info comicInfo:" + info.mComicMasterId);
                            callback.onSuccess(info);
                        } catch (Throwable e) {
                            Logger2.i("+ info onResponse error:" + e);
                            callback.onError(e);
                        }
                    }
                },
                // エラーハンドラ
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // Volley network and HTTP failures are passed to the callback unchanged,
                        // as the VolleyError.
                        callback.onError(e);
                    }
                });
        // The request runs asynchronously, so this method returns before either callback fires.
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * ex-comic の作品情報を取得する
     *
     * @param context
     * @param comicMasterId
     * @param callback
     */
    @Override
    public void getComicInfoByVolume(Context context, final long comicMasterId, final Callback<ComicInfo> callback) {
        // Follows the same flow as getComicInfo but uses the ex-comic path: 42 gives
        // .../comic-masters/ex-comic/42. The body is still parsed as ComicInfo.
        Logger2.v("+ infoEx(Context)");

        StringBuilder url = new StringBuilder()
                .append("https://api.comic-reader.example")
                .append("/comic-masters")
                .append("/ex-comic")
                .append("/")
                .append(comicMasterId);
        String finishUrl = url.toString();
        Logger2.d("  url : " + finishUrl);
        ApiRequest request = new ApiRequest(context,
                finishUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger2.i("+ info onResponse(" + response + ")");
                        ObjectMapper mapper = new ObjectMapper();
                        // As in getComicInfo, Throwable is caught, so a throw from onSuccess is
                        // also reported through onError.
                        try {
                            ComicInfo info = mapper.readValue(response, ComicInfo.Builder.class).build();
                            Logger2.i("+ info onComplete(" + info+ ")");
                            Logger2.i("+ info comicInfo:" + info.mComicMasterId);
                            callback.onSuccess(info);
                        } catch (Throwable e) {
                            Logger2.i("+ info onResponse error:" + e);
                            callback.onError(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        callback.onError(e);
                    }
                });
        ComicApplication.getRequestQueue().add(request);
    }


    /**
     * 待ち作品の情報を取得する
     *
     * @param context
     * @param comicId
     * @param storeUser
     * @param callback
     */
    public void getWaitComicInfo(Context context, final long comicId, StoreUser storeUser, final Callback<WaitComic> callback) {
        // Builds .../comic-masters/wait-comic-info/{comicId}/{accountId}; comicId 10 with
        // accountId 3 gives .../wait-comic-info/10/3. storeUser must not be null, because its
        // accountId is read while the URL is built, before any request is queued.
        Logger2.v("+ infoWait(Context)");

        StringBuilder url = new StringBuilder()
                .append("https://api.comic-reader.example")
                .append("/comic-masters")
                .append("/wait-comic-info")
                .append("/")
                .append(comicId)
                .append("/")
                .append(storeUser.accountId);

        String finishUrl = url.toString();
		Logger2.d("  url : " + finishUrl);


        ApiRequest request = new ApiRequest(context,
                finishUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger2.i("+ infoWait onResponse(" + response + ")");
                        ObjectMapper mapper = new ObjectMapper();
                        try {
                            // The log line that follows calls waitComicList.size(), so a parsed
                            // result without that list throws inside the try and is reported
                            // through onError.
                            WaitComic info = mapper.readValue(response, WaitComic.Builder.class).build();
                            Logger2.i("+ infoWait onComplete(" + info+ ")");
                            Logger2.i("+ infoWait comicInfo:" + info.waitComicList.size());
                            callback.onSuccess(info);
                        } catch (Throwable e) {
                            Logger2.i("+ infoWait onResponse error:" + e);
                            callback.onError(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        callback.onError(e);
                    }
                });
        ComicApplication.getRequestQueue().add(request);
    }


    @Override
    public void fetchComicList(Context context, final Callback<List<Comic>> callback, boolean force) {
        // Uses the comic/anticipate route plus the app info parameters from ApiUrlBuilder. The
        // full URL string is also the HttpCache key that requestComicList reads and writes.
        Logger2.v("+ anticipate(Context, ComicListCallback)");
        String url = new ApiUrlBuilder().setRoute("comic/anticipate").addAppInfo(context).builder.toString();
        Logger2.i("  url:" + url);
        // force is passed through: when it is true and a body for this exact URL is cached, that
        // body is replayed instead of making a request.
        requestComicList(context, url, callback, force);
    }

    @Override
    public void fetchFreeComics(Context context, final Callback<Comics> callback, boolean force) {
        // The URL is fixed, so every call shares one cache entry. It is final because the listener
        // captures it as the cache key.
        final String url = "https://api.comic-reader.example/apps/top";
        Logger2.i("  url:" + url);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger2.d("+ commonRequest onResponse(" + response + ")");
                try {
                    // onSuccess runs before setCache, so the body is cached only when both parsing
                    // and the callback finish without throwing. Otherwise onError is called and
                    // the earlier cache entry is left as it was.
                    Comics comics = new ObjectMapper().readValue(response, Comics.Builder.class).build();
                    callback.onSuccess(comics);
                    HttpCache.setCache(url, response);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        };
        // The cache is consulted only when force is true; with false, or with no cached body,
        // execution falls through to a network request.
        if (force){
            String cache = HttpCache.getCache(url);
            if (cache != null){
                // The cached body goes to the same listener on a newly started thread, so parsing
                // and the callback run off the caller's thread. The listener then writes the same
                // body back to the cache. No error listener is involved on this path.
                new Thread(new CacheRunnable(listener, cache)).start();
                return;
            }
        }
        // Network errors are handed to ErrorListeners.maintenanceErrorListener, built from this
        // context and callback.
        Response.ErrorListener errorListener = ErrorListeners.maintenanceErrorListener(context, callback);
        ApiRequest request = new ApiRequest(
                context,
                Request.Method.GET,
                url,
                listener,
                errorListener);
        ComicApplication.getRequestQueue().add(request);
    }

    @Override
    public void fetchNewComics(Context context, final Callback<Comics> callback, boolean force) {
        // Follows the same cache-or-network flow as fetchFreeComics, but against the
        // wait-free-comic endpoint and parsed with Comics.WaitBuilder instead of Comics.Builder.
        final String url = "https://api.comic-reader.example/comic-master/wait-free-comic";
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger2.d("+ portalTopWait onResponse(" + response + ")");
                try {
                    Comics comics = new ObjectMapper().readValue(response, Comics.WaitBuilder.class).build();
                    callback.onSuccess(comics);
                    HttpCache.setCache(url, response);
                } catch (Exception e) {
                    Logger2.d("+ portalTopWait Exception:" + e);
                    callback.onError(e);
                }
            }
        };
        if (force){
            String cache = HttpCache.getCache(url);
            if (cache != null){
                new Thread(new CacheRunnable(listener, cache)).start();
                return;
            }
        }
        Response.ErrorListener errorListener = ErrorListeners.maintenanceErrorListener(context, callback);
        ApiRequest request = new ApiRequest(
                context,
                Request.Method.GET,
                url,
                listener,
                errorListener);
        ComicApplication.getRequestQueue().add(request);
    }

    @Override
    public void fetchComicsByTag(Context context, final String url, final Callback<Comics> callback) {
        // The caller supplies the full URL. It is requested as given and also serves as the cache
        // key.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger2.d("+ commonRequest onResponse(" + response + ")");
                try {
                    // Parsed with Comics.WaitBuilder, as in fetchNewComics.
                    Comics comics = new ObjectMapper().readValue(response, Comics.WaitBuilder.class).build();
                    callback.onSuccess(comics);
                    HttpCache.setCache(url, response);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        };
        // Unlike the force-gated methods, this one checks the cache on every call. While HttpCache
        // returns a body for this URL, no request is made from here.
        String cache = HttpCache.getCache(url);
        if (cache != null){
            new Thread(new CacheRunnable(listener, cache)).start();
            return;
        }
        Response.ErrorListener errorListener = ErrorListeners.maintenanceErrorListener(context, callback);
        ApiRequest request = new ApiRequest(
                context,
                Request.Method.GET,
                url,
                listener,
                errorListener);
        ComicApplication.getRequestQueue().add(request);
    }


    /**
     * 広告情報取得
     *
     * 取得に失敗した場合は既定の広告情報を返す
     */
    public void getPortalAdInfos(Context context, final Callback<ComicAdInfos> callback) {
        // The /apps/info URL is written out three times: in this log line, as the cache key and
        // for the request. A change to the endpoint must be made in all three places.
        Logger2.i("portalAdInfo url:" + "https://api.comic-reader.example" + "/apps/info");
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger2.d("+ portalAdInfo onResponse(" + response + ")");
                try {
                    // A body that arrives but fails to parse goes to onError; the embedded
                    // fallback is used only for Volley errors.
                    ComicAdInfos infos = new ObjectMapper().readValue(response, ComicAdInfos.Builder.class).build();
                    callback.onSuccess(infos);
                    String url = "https://api.comic-reader.example" + "/apps/info";
                    // The body is cached under the request URL, but this method never reads the
                    // cache itself.
                    HttpCache.setCache(url, response);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        };
        // On any Volley error the callback still gets onSuccess, with ComicAdInfos built from the
        // embedded adInfoJson. onError is reached only if that embedded JSON itself fails to
        // parse.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Logger2.d("+ portalAdInfo onErrorResponse(" + adInfoJson + ")");
                    ComicAdInfos infos = new ObjectMapper().readValue(adInfoJson, ComicAdInfos.Builder.class)
                            .build();
                    Logger2.d("+ portalAdInfo onErrorResponse adInfos:" + infos.adInfos.size());
                    callback.onSuccess(infos);
                } catch (Exception e) {
                    callback.onError(e);
                } finally {
                    // The VolleyError is only logged, in finally, after the callback has run; it
                    // never reaches the caller.
                    Logger2.d("+ portalAdInfo onErrorResponse error:" + error);
                }
            }
        };

        String url = "https://api.comic-reader.example" + "/apps/info";
        ApiRequest request = new ApiRequest(
                context,
                Request.Method.GET,
                url,
                successListener,
                errorListener);
        ComicApplication.getRequestQueue().add(request);
    }

    @Override
    public void fetchComicsByBusinessModel(Context context,
                                             String sort,
                                             List<ComicInfo.BusinessModel> businessModel,
                                             final Callback<Comics> callback) {
        // Always requests page 1 with 12 items per page, and the sort value is appended exactly as
        // passed.
        Logger2.v("+ searchAll()");
        StringBuilder url = new StringBuilder()
                .append("https://api.comic-reader.example")
                .append("/comic-masters");
        url.append("?sort=" + sort)
                .append("&page=" + 1)
                .append("&per-page=" + 12);
        // パラメータの処理
        if (businessModel!=null && businessModel.size()>0){
            // The parameter is added only for a non-null, non-empty list. Ids are joined with
            // commas, and the counter i suppresses the comma before the first id. For example,
            // sort "new" with models of ids 1 and 3 gives
            // .../comic-masters?sort=new&page=1&per-page=12&business_model_type=1,3.
            url.append("&business_model_type=");
            int i = 0;
            for (ComicInfo.BusinessModel e : businessModel){
                if (i>0) {
                    url.append(",");
                }
                url.append(e.getId());
                i++;
            }
        }

        final String finishUrl = url.toString();
        Logger2.i("  url:" + finishUrl);
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger2.d("+ commonRequest onResponse(" + response + ")");
                try {
                    Comics comics = new ObjectMapper().readValue(response, Comics.Builder.class).build();
                    callback.onSuccess(comics);
                    // The body is cached under the full query URL, but this method never reads the
                    // cache and always goes to the network.
                    HttpCache.setCache(finishUrl, response);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        };
        Response.ErrorListener errorListener = ErrorListeners.maintenanceErrorListener(context, callback);
        ApiRequest request = new ApiRequest(
                context,
                Request.Method.GET,
                finishUrl,
                successListener,
                errorListener);
        ComicApplication.getRequestQueue().add(request);
    }

    @Override
    public void fetchComicsByFilter(Context context,
                                       long categoryId,
                                       long genreId,
                                       String sort,
                                       List<ComicInfo.BusinessModel> businessModel,
                                       final Callback<Comics> callback) {
        Logger2.v("+ category()");
        StringBuilder url = new StringBuilder()
                .append("https://api.comic-reader.example")
                .append("/comic-masters");
        url.append("?sort=" + sort);
        // パラメータの処理
        if (categoryId!=-1L){
            // categoryId takes precedence over genreId, and -1 means unset. (5, 7) gives
            // action=category&target=5, (-1, 7) gives action=genre&target=7, and (-1, -1) adds
            // neither parameter.
            url.append("&action=category");
            url.append("&target=" + categoryId);
        } else if (genreId!=-1L) {
            url.append("&action=genre");
            url.append("&target=" + genreId);
        }
        // The paging parameters follow the action parameters and are fixed at page 1 with 12 per
        // page.
        url.append("&page=" + 1)
                .append("&per-page=" + 12);
        if (businessModel!=null && businessModel.size()>0){
            // Builds the same comma-joined business_model_type list as fetchComicsByBusinessModel,
            // and skips it for a null or empty list.
            url.append("&business_model_type=");
            int i = 0;
            for (ComicInfo.BusinessModel e : businessModel){
                if (i>0) {
                    url.append(",");
                }
                url.append(e.getId());
                i++;
            }
        }

        final String finishUrl = url.toString();
        Logger2.i("  url:" + finishUrl);
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger2.d("+ commonRequest onResponse(" + response + ")");
                try {
                    Comics comics = new ObjectMapper().readValue(response, Comics.Builder.class).build();
                    callback.onSuccess(comics);
                    HttpCache.setCache(finishUrl, response);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        };
        Response.ErrorListener errorListener = ErrorListeners.maintenanceErrorListener(context, callback);
        ApiRequest request = new ApiRequest(
                context,
                Request.Method.GET,
                finishUrl,
                successListener,
                errorListener);
        ComicApplication.getRequestQueue().add(request);

    }




    @Override
    public void fetchComicsByKeyword(Context context,
                                     final String url,
                                     final Callback<Comics> callback) {
        // The caller-built URL is requested as is and parsed with Comics.Builder. It is also the
        // key the body is cached under, though the cache is not read here.
        Logger2.v("+ category url ");
        Logger2.i("  url:" + url);
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger2.d("+ commonRequest onResponse(" + response + ")");
                try {
                    Comics comics = new ObjectMapper().readValue(response, Comics.Builder.class).build();
                    callback.onSuccess(comics);
                    HttpCache.setCache(url, response);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        };
        Response.ErrorListener errorListener = ErrorListeners.maintenanceErrorListener(context, callback);
        ApiRequest request = new ApiRequest(
                context,
                Request.Method.GET,
                url,
                successListener,
                errorListener);
        ComicApplication.getRequestQueue().add(request);

    }




    @Override
    public void fetchComicsByAuthor(Context context,
                                     long bannerId,
                                     final Callback<Comics> callback) {
        // Requests the banner tab list for bannerId: 8 gives .../banners/tab/8. The body is parsed
        // with Comics.Builder and cached under that URL.
        Logger2.v("+ categoryBanner()");

        StringBuilder url = new StringBuilder()
                .append("https://api.comic-reader.example")
                .append("/banners/tab")
                .append("/" + bannerId);

        final String finishUrl = url.toString();
        Logger2.i("  url:" + finishUrl);
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger2.d("+ commonRequest onResponse(" + response + ")");
                try {
                    Comics comics = new ObjectMapper().readValue(response, Comics.Builder.class).build();
                    callback.onSuccess(comics);
                    HttpCache.setCache(finishUrl, response);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        };
        Response.ErrorListener errorListener = ErrorListeners.maintenanceErrorListener(context, callback);
        ApiRequest request = new ApiRequest(
                context,
                Request.Method.GET,
                finishUrl,
                successListener,
                errorListener );
        ComicApplication.getRequestQueue().add(request);
    }


    @Override
    public void fetchRankingComics(Context context, final Callback<List<Comic>> callback, boolean force) {
        // Follows the same list flow as fetchComicList, routed to comic/indies.
        Logger2.v("+ indies()");
        String url = new ApiUrlBuilder().setRoute("comic/indies").addAppInfo(context).builder.toString();
        Logger2.i("  url:" + url);
        requestComicList(context, url, callback, force);
    }

    @Override
    public void fetchRecommendedComics(Context context, final Callback<List<Comic>> callback, boolean force) {
        // Follows the same list flow, routed to comic/premium. Each route has its own cache entry
        // because the URL is the key.
        Logger2.v("+ premium(Context, long, Listener, ErrorListener)");
        String url = new ApiUrlBuilder().setRoute("comic/premium").addAppInfo(context).builder.toString();
        Logger2.i("  url:" + url);
        requestComicList(context, url, callback, force);
    }




    @Override
    public void fetchComicsByCategory(Context context, final String stWord, final Callback<Comics> callback) {

        // Sends stWord as a query to the comic-masters search endpoint and parses the result with
        // Comics.Builder.
        Logger2.v("+ search(Context, long, Listener, ErrorListener)");
        // Uri.encode percent-encodes the word, so spaces or non-ASCII text stay inside the query
        // value; "one piece" becomes query=one%20piece.
        String url = "?query=" + Uri.encode(stWord);
        final String searchUrl = "https://api.comic-reader.example" + "/comic-masters/search" + url;
        Logger2.i("  url:" + searchUrl);
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger2.d("+ commonRequest onResponse(" + response + ")");
                try {
                    Comics comics = new ObjectMapper().readValue(response, Comics.Builder.class).build();
                    callback.onSuccess(comics);
                    HttpCache.setCache(searchUrl, response);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        };

        Response.ErrorListener errorListener =  ErrorListeners.maintenanceErrorListener(context, callback);
        ApiRequest request = new ApiRequest(
                context,
                Request.Method.GET,
                searchUrl,
                successListener,
                errorListener);
        ComicApplication.getRequestQueue().add(request);
    }


    @Override
    public void fetchFinishedComics(Context context, final Callback<Comics> callback, boolean force) {

        // Uses the fixed /apps/store URL with the same force-gated cache replay as
        // fetchFreeComics, and parses with Comics.Builder.
        Logger2.v("+ store()");
        final String url = "https://api.comic-reader.example/apps/store";
        Logger2.i("  url:" + url);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger2.d("+ commonRequest onResponse(" + response + ")");
                try {
                    Comics comics = new ObjectMapper().readValue(response, Comics.Builder.class).build();
                    callback.onSuccess(comics);
                    HttpCache.setCache(url, response);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        };
        if ( force){
            String cache = HttpCache.getCache(url);
            if (cache != null){
                new Thread(new CacheRunnable(listener, cache)).start();
                return;
            }
        }
        Response.ErrorListener errorListener = ErrorListeners.maintenanceErrorListener(context, callback);
        ApiRequest request = new ApiRequest(
                context,
                Request.Method.GET,
                url,
                listener,
                errorListener);
        ComicApplication.getRequestQueue().add(request);
    }


    /**
     * キャッシュ済みのレスポンスをリスナーへ渡す
     */
    private class CacheRunnable implements Runnable{
        /**
         * Holds the listener and the cached body until run is called. The body is passed on
         * untouched, so the listener parses it exactly as if it had come from the network.
         */
        private Response.Listener<String> listener;
        private String cache;
        public CacheRunnable(Response.Listener<String> listener, String cache){
            this.listener = listener;
            this.cache = cache;
        }

        @Override
        public void run() {
            // In this class the runnable is always started on a new Thread, so callbacks on the
            // cache path do not go through the request queue's delivery.
            listener.onResponse(cache);
        }
    }


    /**
     * コミック一覧を取得する（force の時はキャッシュがあればそれを使う）
     * @param context
     * @param anticipate
     * @param callback
     */
    private void requestComicList(Context context, String anticipate, final Callback<List<Comic>> callback, boolean force){

        // The listener receives the URL so it can cache the body under the same key that is read
        // just below.
        Response.Listener<String> listener = new ComicListListener(this, callback, anticipate);
        // With force false, or with no cached body, a network request is queued and its errors go
        // to maintenanceErrorListener.
        if (force) {
            String cache = HttpCache.getCache(anticipate);
            if (cache != null) {
                new Thread(new CacheRunnable(listener, cache)).start();
                return;
            }
        }
        Response.ErrorListener errorListener = ErrorListeners.maintenanceErrorListener(context, callback);
        ApiRequest request = new ApiRequest(
                context,
                Request.Method.GET,
                anticipate,
                listener,
                errorListener);
        ComicApplication.getRequestQueue().add(request);
    }


    @Override
    public void getPrInfoList(Context context, long comicMasterId, final Callback<List<PrInfo>> callback){

        // comic_master_id is added as a query parameter before the app info. The result is a list
        // parsed by PrInfoListListener, which does not write to the cache.
        Logger2.v("+ getPrInfo()");
        String url = new ApiUrlBuilder().setRoute("comic/getPrInfo")
                .addParam("comic_master_id", comicMasterId)
                .addAppInfo(context)
                .builder.toString();
        Logger2.i("  url:" + url);
        Response.Listener<String> listener = new PrInfoListListener(this, callback);
        // Errors go to ErrorListeners.errorListenerWithCallback rather than the maintenance
        // listener that the listing methods use.
        Response.ErrorListener errorListener = ErrorListeners.errorListenerWithCallback(context, callback);
        ApiRequest request = new ApiRequest(
                context,
                Request.Method.GET,
                url,
                listener,
                errorListener);
        ComicApplication.getRequestQueue().add(request);
    }

    @Override
    public void fetchComicsByFilterParams(Context context,
                                             StoreUser storeUser,
                                             final Callback<Comics> callback) {
        // Requests the purchased list for storeUser's account: accountId 3 gives
        // .../comic-masters/purchased/3. storeUser must not be null, because its accountId is read
        // here.
        Logger2.v("+ getPurchasedComic(Context, StoreUser, Listener, ErrorListener)");

        String id = "/" + storeUser.accountId;
        final String redirectUrl = "https://api.comic-reader.example" + "/comic-masters/purchased" + id;
        Logger2.v("+ createUser url:" + redirectUrl);
        // リスナーセット
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger2.d("+ commonRequest onResponse(" + response + ")");
                try {
                    Comics comics = new ObjectMapper().readValue(response, Comics.Builder.class).build();
                    callback.onSuccess(comics);
                    // The body is cached per account URL, written only after both the parse and
                    // the callback succeed.
                    HttpCache.setCache(redirectUrl, response);
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        };
        Response.ErrorListener errorListener =  ErrorListeners.maintenanceErrorListener(context, callback);

        ApiRequest request = new ApiRequest(
                context,
                Request.Method.GET,
                redirectUrl,
                listener,
                errorListener);
        ComicApplication.getRequestQueue().add(request);
    }


    /**
     * コミックリストへのURLを取得する
     *
     * @param oldComicMasterId
     * @param comicListId
     */
    @Override
    public String getComicUrl(long oldComicMasterId, long comicListId) {
        // Only builds the download URL; nothing is requested. old_comic_master_id is added only
        // for positive ids: (0, 42) gives .../comic-lists/42/download, and (7, 42) gives
        // .../comic-lists/42/download?old_comic_master_id=7.
        StringBuilder url = new StringBuilder();
        url.append("https://api.comic-reader.example").append("/comic-lists");
        url.append("/" + comicListId).append("/download");
        if ( oldComicMasterId > 0 ){
            url.append("?old_comic_master_id=" + oldComicMasterId);
        }
        String finishUrl = url.toString();
        Logger2.d("  url : " + finishUrl);
        return finishUrl;
    }

}
