/*
 * Wraps the store account endpoints: account creation, point add and read, purchase history,
 * buying and renting comics, purchased volumes, password setting, device data import, and the
 * read-day query. Every method builds an ApiRequest with a fixed URL or one extended by the
 * account id, adds form parameters as needed, and queues it on the application-wide request queue.
 * Results arrive asynchronously: most methods pass raw string listeners through untouched, while
 * getReadDay parses the reply itself and reports through a Callback. Only some requests attach the
 * app info parameters, so each method's parameter set must be kept as it is.
 */
package jp.co.gartavia.comic.model.client;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.dto.WaitComic;
import jp.co.raltato.comic.util.HashUtil;
import jp.co.raltato.comic.util.Logger2;

/**
 * ゲストユーザーClient
 */
public final class StoreUserClient {

    /**
     * IDユーザー作成(登録)API
     *
     * @param context
     * @param listener
     * @param errorListener
     */
    public static void createUser2(Context context,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        Logger2.d("+ createUser(Context, StoreUser, Listener, ErrorListener)");
        Logger2.d("+ createUser url:https://api.manga-app.example/store-user/create");

        // This POST carries no parameters at all, not even app info.
        ApiRequest request = new ApiRequest(context, Method.POST, "https://api.manga-app.example/store-user/create", listener, errorListener);
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * ポイント追加API
     *
     * @param context
     * @param storeUser
     * @param type
     * @param param
     * @param listener
     * @param errorListener
     */
    public static void addPoint2(Context context, StoreUser storeUser,
                         int type, String param,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        Logger2.d("+ addPoint(Context, StoreUser, Listener, ErrorListener)");
        Logger2.d("+ createUser url:https://api.manga-app.example/store-user/point-add");
        long time = new Date().getTime();
        final String url = "https://api.manga-app.example/store-user/point-add";

        ApiRequest request = new ApiRequest(context, Method.POST, url, listener, errorListener);
        // App info goes first, then the account and the int type sent as operation_detail_id, so
        // type 5 becomes "5".
        request.addParams(ApiUrlBuilder.getAppInfoParams(context));
        request.addParam("account_id", storeUser.accountId);
        request.addParam("operation_detail_id", String.valueOf(type));
        // An empty param leaves add_type out of the request. A null param throws
        // NullPointerException here, before anything is queued.
        if(param.equals("") == false) {
            request.addParam("add_type", param);
        }
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * ポイント取得API
     *
     * @param context
     * @param storeUser
     * @param listener
     * @param errorListener
     */
    public static void getPoint2(Context context, StoreUser storeUser,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        Logger2.d("+ getPoint(Context, StoreUser, Listener, ErrorListener)");
        // The account id is appended as the last path segment without escaping. For example, "A1"
        // yields the account base path followed by "/A1", so the id must already be valid in a URL
        // path.
        String url = "/" + storeUser.accountId;
        url = "https://api.manga-app.example/store-users/account" + url;
        Logger2.d("+ getPoint url:" + url);

        ApiRequest request = new ApiRequest(context, Method.GET, url, listener, errorListener);
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * 購入履歴API
     *
     * @param context
     * @param storeUser
     * @param listener
     * @param errorListener
     */
    public static void getHistory(Context context, StoreUser storeUser,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        Logger2.d("+ history(Context, StoreUser, Listener, ErrorListener)");
        String url = "/" + storeUser.accountId;
        // Same path-segment pattern as getPoint2, against the point-transaction base path.
        url = "https://api.manga-app.example/store-point-transactions" + url;
        Logger2.d("  url : " + url);

        ApiRequest request = new ApiRequest(context, Method.GET, url, listener, errorListener);
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * 漫画購入API
     *
     * @param context
     * @param storeUser
     * @param listener
     * @param errorListener
     */
    public static void buyComic2(Context context, StoreUser storeUser,
                         int comicId,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        Logger2.d("+ buyComic(Context, StoreUser, Listener, ErrorListener)");
        Logger2.d("+ createUser url:https://api.manga-app.example/comic-list/buy");

        ApiRequest request = new ApiRequest(context, Method.POST, "https://api.manga-app.example/comic-list/buy", listener, errorListener);
        // No app info parameters are added here, unlike rentalComic2. Only the account, the fixed
        // operation_detail_id "2" and the comic id are sent.
        request.addParam("account_id", storeUser.accountId);
        request.addParam("operation_detail_id", "2");
        request.addParam("comic_id", String.valueOf(comicId));
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * 漫画レンタルAPI
     *
     * @param context
     * @param storeUser
     * @param listener
     * @param errorListener
     */
    public static void rentalComic2(Context context, StoreUser storeUser,
                         int comicId,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        Logger2.d("+ rentalComic(Context, StoreUser, Listener, ErrorListener)");
        Logger2.d("+ createUser url:https://api.manga-app.example/comic-list/rental");

        ApiRequest request = new ApiRequest(context, Method.POST, "https://api.manga-app.example/comic-list/rental", listener, errorListener);

        // Unlike buyComic2, the app info parameters are included. The operation_detail_id is fixed
        // at "6".
        request.addParams(ApiUrlBuilder.getAppInfoParams(context));
        request.addParam("account_id", storeUser.accountId);
        request.addParam("operation_detail_id", "6");
        request.addParam("comic_id", String.valueOf(comicId));
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * 漫画購入API
     *
     * @param context
     * @param storeUser
     * @param listener
     * @param errorListener
     */
    public static void buyPartComic(Context context, StoreUser storeUser,
                         int comicId,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        Logger2.d("+ buyComic(buyPartComic, StoreUser, Listener, ErrorListener)");
        Logger2.d("+ createUser url:https://api.manga-app.example/comic-list/buy");

        // This request goes to the same endpoint as buyComic2 with the same parameter keys. The
        // operation_detail_id value "8" instead of "2" is the only difference between the two
        // requests.
        ApiRequest request = new ApiRequest(context, Method.POST, "https://api.manga-app.example/comic-list/buy", listener, errorListener);
        request.addParam("account_id", storeUser.accountId);
        request.addParam("operation_detail_id", "8");
        request.addParam("comic_id", String.valueOf(comicId));
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * 購入済み巻一覧
     *
     * @param context
     * @param storeUser
     * @param listener
     * @param errorListener
     */
    public static void getPurchasedComic2(Context context, StoreUser storeUser,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        Logger2.d("+ getPurchasedComic(Context, StoreUser, Listener, ErrorListener)");

        // The account id is appended as a path segment, just as in getPoint2.
        String url = "/" + storeUser.accountId;
        url = "https://api.manga-app.example/store-users/volumes" + url;
        Logger2.d("+ createUser url:" + url);

        ApiRequest request = new ApiRequest(context, Method.GET, url, listener, errorListener);
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * パスワード設定API
     *
     * @param context
     * @param storeUser
     * @param listener
     * @param errorListener
     */
    public static void setPassword2(Context context, StoreUser storeUser,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        Logger2.d("+ setPassword(Context, StoreUser, Listener, ErrorListener)");
        Logger2.d("+ setPassword url:https://api.manga-app.example/store-user/password");

        ApiRequest request = new ApiRequest(context, Method.POST, "https://api.manga-app.example/store-user/password", listener, errorListener);

        request.addParams(ApiUrlBuilder.getAppInfoParams(context));
        request.addParam("account_id", storeUser.accountId);
        // The password is sent exactly as held in storeUser. Unlike dataImport2, this method
        // applies no hashing.
        request.addParam("password", storeUser.password);

        Logger2.d("+ setPassword user.getAccountId():" + storeUser.accountId);
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * 端末引継APIApi
     *
     * @param context
     * @param storeUser
     * @param listener
     * @param errorListener
     */
    public static void dataImport2(Context context, StoreUser storeUser,
                         String accountId, String password,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        Logger2.d("+ dataImport(Context, StoreUser, Listener, ErrorListener)");
        Logger2.d("+ dataImport url:https://api.manga-app.example/store-user/data-import");

        ApiRequest request = new ApiRequest(context, Method.POST, "https://api.manga-app.example/store-user/data-import", listener, errorListener);

        // Only the password argument is hashed; the imported account id is sent as given.
        // account_id names the current user, while importAccountId and the hashed password name
        // the account whose data is taken over.
        String hashedPassword = HashUtil.sha256Hex(password);
        request.addParams(ApiUrlBuilder.getAppInfoParams(context));
        request.addParam("account_id", storeUser.accountId);
        request.addParam("importAccountId", accountId);
        request.addParam("password", hashedPassword);

        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * 続巻情報取得
     *
     * @param context
     */
    public final void getReadDay(final Context context,StoreUser storeUser, long comicMasterId, long comicId, final Callback<WaitComic> callback) {
        // This is an instance method, unlike every other method here, so callers need a
        // StoreUserClient object. It turns the raw response into a WaitComic before reporting
        // through the Callback.
        Logger2.d("+ storeUserReadDay(Context)");
        ApiRequest request = new ApiRequest(
                context,
                Method.POST,
                "https://api.manga-app.example/comic-list/read-day",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Logger2.d("+ storeUserReadDay onResponse(" + response + ")");
                        // A new ObjectMapper is created for each response. Nothing is shared
                        // between calls.
                        final ObjectMapper om = new ObjectMapper();
                        try {
                            // The JSON is read into WaitComic.Builder and then built. A malformed
                            // body or an unknown field (under Jackson's default settings) throws,
                            // and the throw lands in the catch below.
                            final WaitComic comicInfo = om
                                    .readValue(response,
                                            WaitComic.Builder.class)
                                    .build();
                            Logger2.d("+ storeUserReadDay onComplete(" + comicInfo + ")");
                            // If waitComicList is null, this throws NullPointerException, which is
                            // caught and sent to onError instead of onSuccess.
                            Logger2.d("+ storeUserReadDay comicInfo:" + comicInfo.waitComicList.size());
                            // onSuccess runs inside the try that catches Throwable. An exception
                            // thrown by the callback itself is therefore also passed to onError,
                            // so one response can produce both calls.
                            callback.onSuccess(comicInfo);
                        } catch (Throwable t) {
                            Logger2.d("+ storeUserReadDay onResponse error:" + t);
                            callback.onError(t);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures pass the VolleyError straight to onError
                            // without being logged.
                            callback.onError(error);
                    }
        });
        // Parameters are added after construction but before queueing. The ids are sent as decimal
        // text, so comicMasterId 10 and comicId 3 become "10" and "3".
        request.addParams(ApiUrlBuilder.getAppInfoParams(context));
        request.addParam("account_id", storeUser.accountId);
        request.addParam("comic_master_id", String.valueOf(comicMasterId));
        request.addParam("comic_id", String.valueOf(comicId));
        ComicApplication.getRequestQueue().add(request);
    }
}
