/*
 * Sends account requests to the user API through the shared Volley queue: account creation, login
 * with an optional password hash, login by user id alone, the kept-comics list and point balances.
 * The account calls POST form parameters, always starting with the app-info set, and pass replies
 * straight to the caller's listeners. keepComic alone parses its reply. It sets pending-download
 * and bookshelf ids in ComicContentManager, delivers a Comics object and caches the raw body. The
 * point queries share requestPoint, which places every parameter in the URL of a GET.
 */
package jp.co.gartavia.comic.model.client;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;

import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.content.ComicContentManager;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.dto.Comics;
import jp.co.gartavia.comic.model.dto.HttpCache;
import jp.co.raltato.comic.util.HashUtil;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONObject;

public final class UserClient {

    /**
     * ユーザーを新規作成します。
     */
    public static void createUser(Context context, String mailAddress, String password, String sex, String generation,
                                  String storeAccountId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Logger2.v("+ create(Context, DokuhaUser, Listener, ErrorListener)");
        String url = "https://api.comic-service.example/dokuha-users/create";
        Logger2.v("+ createUser login url:" + url);
        // Parameters go in the POST body, and the password is sent as given with no hashing here.
        ApiRequest request = new ApiRequest(context, Request.Method.POST, url, listener, errorListener);
        request.addParams(ApiUrlBuilder.getAppInfoParams(context));
        request.addParam("mail_address", mailAddress);
        request.addParam("password", password);
        request.addParam("sex", sex);
        request.addParam("generation", generation);
        request.addParam("store_account_id", storeAccountId);
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * ログインします。
     */
    public static void login2(Context context, String userId, String mailAddress, String password,
                              boolean hashPassword, String storeAccountId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Logger2.v("+ login(Context, DokuhaUser, Listener, ErrorListener)");
        // With hashPassword true, the password is replaced by its SHA-256 hex digest before it is
        // added; otherwise it is sent as given.
        String passwordParam = hashPassword ? HashUtil.sha256Hex(password) : password;
        String url = "https://api.comic-service.example/dokuha-users/login";
        ApiRequest request = new ApiRequest(context, Request.Method.POST, url, listener, errorListener);
        request.addParams(ApiUrlBuilder.getAppInfoParams(context));
        request.addParam("dokuha_user_id", userId);
        request.addParam("mail_address", mailAddress);
        request.addParam("password", passwordParam);
        request.addParam("store_account_id", storeAccountId);
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * ユーザーIDのみで外部ログインを実行します。
     */
    public static void exLogin2(Context context, String userId, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        Logger2.v("+ exLogin(Context, DokuhaUser, Listener, ErrorListener)");
        String username = userId;
        String url = "https://api.comic-service.example/dokuha-users/ex-login";
        ApiRequest request = new ApiRequest(context, Request.Method.POST, url, listener, errorListener);
        request.addParams(ApiUrlBuilder.getAppInfoParams(context));
        // Apart from app info, the user id is the only identifier sent; no password or mail
        // address goes with it.
        request.addParam("dokuha_user_id", username);
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * キープ中の漫画一覧を取得し、レスポンスをキャッシュに保存します。
     */
    public final void keepComic(final Context context, final String userId,
                                final Callback<Comics> respHandler, Response.ErrorListener errorListener) {
        Logger2.v("+ login(Context, DokuhaUser, Listener, ErrorListener)");

        // The user id is appended as the last path segment, and this full URL is also the key
        // under which the response is cached.
        final String url = "https://api.comic-service.example/dokuha-users/keep-comic" + "/" + userId;
        Logger2.v("+ keepComic user_id:" + userId);

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger2.i("+ commonRequest onResponse(" + response + ")");
                try {
                    JSONObject json = new JSONObject(response);

                    // The ids and shelf_ids arrays are read before the Comics parse; if shelf_ids
                    // is missing, pending downloads have already been set by the time the error is
                    // reported.
                    ComicContentManager.setPendingDownloads(json.getJSONArray("ids"));

                    ComicContentManager.setBookshelf(json.getJSONArray("shelf_ids"));

                    ObjectMapper mapper = new ObjectMapper();
                    // Jackson parses the same body a second time into Comics.Builder, so it must
                    // satisfy both the org.json reads above and the builder's mapping.
                    Comics.Builder builder = mapper.readValue(response, Comics.Builder.class);
                    Comics datas = builder.build();
                    respHandler.onSuccess(datas);

                    // The cache is written only after onSuccess returns. Any earlier exception,
                    // including one thrown by onSuccess, skips the write and goes to onError
                    // instead.
                    HttpCache.setCache(url, response);
                } catch (Exception ex) {
                    respHandler.onError(ex);
                }
            }

        };

        Logger2.v("+ keepComic url:" + url);
        // Network failures skip respHandler and go to the caller's errorListener; respHandler only
        // sees errors from parsing or from its own onSuccess.
        ApiRequest request = new ApiRequest(context, Request.Method.GET, url, listener, errorListener);
        request.addParams(ApiUrlBuilder.getAppInfoParams(context));
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * 会員の現在のポイントを取得します。
     */
    public final void currentPoint(Context context, DokuhaUser user, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
        // The current and expiring balance requests differ only in route, and the caller's
        // listener receives the raw response body without parsing.
        requestPoint(context, "point/current", user, listener, errorListener);
    }

    /**
     * 会員の失効予定のポイントを取得します。
     */
    public final void expiringPoint(Context context, DokuhaUser user, Response.Listener<String> listener,
                                    Response.ErrorListener errorListener) {
        requestPoint(context, "point/expiring", user, listener, errorListener);
    }

    private static void requestPoint(Context context, String route, DokuhaUser user,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // All parameters, app info and dokuha_user_id alike, go into the GET URL; user.id is read
        // here, so a null user throws before any request exists.
        String url = new ApiUrlBuilder().setRoute(route)
                .addAppInfo(context)
                .addParam("dokuha_user_id", String.valueOf(user.id))
                .builder.toString();
        Logger2.v("+ " + route + " url:" + url);
        ApiRequest request = new ApiRequest(context, Request.Method.GET, url, listener, errorListener);
        ComicApplication.getRequestQueue().add(request);
    }

}
