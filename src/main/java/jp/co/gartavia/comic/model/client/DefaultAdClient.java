/*
 * Implements AdClient over the shared Volley queue, keeping no state between calls. Each method
 * builds its URL, wraps the caller's Callback in an inline listener pair and enqueues an
 * ApiRequest without waiting. Success listeners parse the body with org.json and call onSuccess.
 * Network failures reach onError as the VolleyError itself. getAdList turns each ad_list entry
 * into an AdInfo, getAppAds reports an empty list whatever the server returns, and getMovieAdRate
 * reads a single integer rate.
 */
package jp.co.gartavia.comic.model.client;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.raltato.comic.ad.AdInfo;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.util.Logger2;

/**
 * 広告関連データを提供します。
 *
 */
public final class DefaultAdClient implements AdClient {

    /**
     * 指定したIDの漫画に対しての広告表示情報を一覧で取得します。
     */
    @Override
    public final void getAdList(Context context, long mangaId, final Callback<List<AdInfo>> callback) {
        final ApiUrlBuilder builder = new ApiUrlBuilder();
        builder.setRoute("ad/comic");
        builder.addParam("comic_master_id", mangaId);
        builder.addAppInfo(context);
        final String url = builder.builder.toString();
        Logger2.i("  url : " + url);

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger2.d("+ comic onResponse(" + response + ")");
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing or non-array ad_list throws JSONException and fails the whole
                    // request; an empty array yields an empty list through onSuccess.
                    JSONArray adList = json.getJSONArray("ad_list");

                    List<AdInfo> datas = new ArrayList<>();
                    // The length is read once into dataCount; each entry becomes one AdInfo in
                    // server order, so list index matches array index.
                    for (int dataCount = adList.length(), i = 0; i < dataCount; ++i) {
                        AdInfo adInfo = new AdInfo();

                        JSONObject adJson = adList.getJSONObject(i);
                        // Server keys map onto fields with different names: position goes to rowId
                        // and rate to priority, while kind is translated through AdKind.fromCode.
                        // Any absent or non-numeric key throws, so no partial list is ever
                        // delivered.
                        adInfo.kind = AdKind.fromCode(adJson.getInt("kind"));
                        adInfo.spotId = adJson.getString("spot_id");
                        adInfo.adnetType = adJson.getInt("adnet");
                        adInfo.rowId = adJson.getInt("position");
                        adInfo.priority = adJson.getInt("rate");
                        datas.add(adInfo);
                    }

                    callback.onSuccess(datas);
                } catch (JSONException e) {
                    // Before the caller is told, the failure is logged three ways: the raw body,
                    // the message and the exception. Only JSONException is caught here.
                    Logger2.e(response);
                    Logger2.w(e.getMessage());
                    Logger2.logException(e);
                    callback.onError(e);
                }
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger2.w("+ onErrorResponse(VolleyError)");
                callback.onError(error);
            }

        };

        ApiRequest request = new ApiRequest(context, url, listener, errorListener);
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * 独自広告の広告表示情報を一覧で取得します。
     */
    @Override
    public final void getAppAds(Context context, final Callback<List<AdInfo>> callback) {
        final ApiUrlBuilder builder = new ApiUrlBuilder();
        final String url = "https://api.comic-service.example/apps/info";
        Logger2.i("  url : " + url);

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger2.d("+ app onResponse(" + response + ")");
                // レスポンスは解析せず空のリストを返す
                List<AdInfo> datas = new ArrayList<AdInfo>();
                // Whenever the request itself completes, callers therefore see success with zero
                // AdInfo entries, whatever the body held.
                callback.onSuccess(datas);
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the other error listeners in this class, this one includes the
                // VolleyError's string form in the log.
                Logger2.w("+ onErrorResponse(VolleyError) error:" + error);
                callback.onError(error);
            }

        };

        ApiRequest request = new ApiRequest(context, url, listener, errorListener);
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * Requests the movie-ad rate for one comic, building its URL the same way as getAdList from
     * comic_master_id plus app info.
     */
    @Override
    public final void getMovieAdRate(Context context, final long comicMasterId, final Callback<Integer> callback) {
        final ApiUrlBuilder builder = new ApiUrlBuilder();
        builder.setRoute("ad/movieAdRate");
        builder.addParam("comic_master_id", comicMasterId);
        builder.addAppInfo(context);
        final String url = builder.builder.toString();
        Logger2.i("  url : " + url);

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                Logger2.v("+ movieAdRate onResponse(" + response + ")");

                try {
                    JSONObject json = new JSONObject(response);
                    // rate must be a top-level integer field of the response object; it is
                    // autoboxed to Integer for the callback.
                    int rate = json.getInt("rate");
                    callback.onSuccess(rate);
                } catch (JSONException e) {
                    Logger2.logException(e);
                }

            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger2.w("+ onErrorResponse(VolleyError)");
                callback.onError(error);
            }
        };

        ApiRequest request = new ApiRequest(context, url, listener, errorListener);
        ComicApplication.getRequestQueue().add(request);
    }

}
