/*
 * Sends reading events to the server as POST requests on the app's shared Volley queue and does
 * not wait for them. Each method builds an event route URL, adds the app-info parameters and its
 * own event fields, and enqueues the request. The response and error listeners only log, so
 * callers never learn whether an event arrived.
 */
package jp.co.gartavia.comic.model.client;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.AesCipher;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.raltato.comic.util.Logger2;

@Deprecated
public final class AdTracker {

    /**
     * 広告をタップしたイベントを送信します。
     */
    @Deprecated
    public final void trackAdTapped(Context context, Long comicMasterId, Long volume, String spotId) {
        Logger2.v("+ adTapped(Context, " + comicMasterId + ", " + volume + ", " + AesCipher.encrypt(spotId)
                + ")");
        final ApiUrlBuilder builder = new ApiUrlBuilder();
        builder.setRoute("event/adTapped");
        final String url = builder.builder.toString();
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger2.v("+ onResponse(" + response + ")");
            }

        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger2.w("+ onErrorResponse(VolleyError)");
                Logger2.w("  " + error.getMessage());
            }

        };
        ApiRequest request = new ApiRequest(context, Request.Method.POST, url, listener, errorListener);
        request.addParams(ApiUrlBuilder.getAppInfoParams(context));
        // Long.toString unboxes comicMasterId, so a null id throws here before anything is
        // enqueued; only volume may be null.
        request.addParam("comic_master_id", Long.toString(comicMasterId));
        // When volume is null the volume parameter is left out of the request entirely rather than
        // sent as an empty value.
        if (volume != null) {
            request.addParam("volume", Long.toString(volume));
        }
        request.addParam("spotId", spotId);

        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * 最終ページに到達したイベントを送信します。
     */
    public final void lastPage(Context context, long comicMasterId, long volume) {
        Logger2.v("+ lastPage(Context, " + comicMasterId + ", " + volume + ")");
        // Follows the same flow as trackAdTapped, but both ids are primitives, so comic_master_id
        // and volume are always sent.
        final String url = new ApiUrlBuilder().setRoute("event/lastPage").builder.toString();
        ApiRequest request = new ApiRequest(context, Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger2.v("+ onResponse(" + response + ")");
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger2.w("+ onErrorResponse(VolleyError)");
                Logger2.w("  " + error.getMessage());
            }

        });
        request.addParams(ApiUrlBuilder.getAppInfoParams(context));
        request.addParam("comic_master_id", Long.toString(comicMasterId));
        request.addParam("volume", Long.toString(volume));

        ComicApplication.getRequestQueue().add(request);
    }

}
