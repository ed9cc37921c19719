/*
 * Builds a GET request to the zone API from device, app, locale and location data, then returns
 * the HTTP status and body wrapped in an ApiResponse. fetchZone assembles the query string and
 * passes the finished URL to sendRequest, which makes a single HTTP call with fixed timeouts. The
 * ran parameter reads the value last stored by PlaybackLimit.randomize. If that was never called,
 * the value is 0.
 */
package jp.co.privonia.gnadsdk.adaptee;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

import org.json.JSONArray;

import jp.co.privonia.gnadsdk.common.DeviceUtils2;
import jp.co.privonia.gnadsdk.common.HttpConnection;
import jp.co.privonia.gnadsdk.common.LocationTracker;
import jp.co.privonia.gnadsdk.common.SdkException;
import jp.co.privonia.gnadsdk.common.SdkLogger;

public final class ApiRequest {

    /**
     * API呼び出し
     * 
     * @param context コンテキスト
     * @param apiurl APIのURL
     * @param apiZoneId Api上の動画ゾーンID
     * @param logger ログ
     * @param userAgent ユーザエージェント
     * @param tracker 位置情報
     * @return ApiResponse
     */
    public static ApiResponse fetchZone(final Context context, final String apiurl, final String apiZoneId, final SdkLogger logger, final String userAgent, final LocationTracker tracker) {
        final Locale locale = Locale.getDefault();
        final Uri.Builder builder = Uri.parse(apiurl).buildUpon();
        final String carrier = DeviceUtils2.getSimOperatorCode(context);
        final Point point = DeviceUtils2.getRealDisplaySize(context);        

        builder.appendQueryParameter("ver", "5.1.1");
        builder.appendQueryParameter("zoneid", apiZoneId);
        builder.appendQueryParameter("tkf", "1");
        // The carrier code is sent only when it is non-empty, so a device without a readable SIM
        // operator produces no carr parameter at all.
        if (carrier.length() > 0) {
            builder.appendQueryParameter("carr", carrier);
        }
        builder.appendQueryParameter("idfa", DeviceUtils2.getAdvertisingId(context));
        // adtk is the inverse of the limit-ad-tracking flag: "0" when the user has limited
        // tracking, otherwise "1".
        builder.appendQueryParameter("adtk", DeviceUtils2.isLimitAdTrackingEnabled(context) ? "0" : "1");
        builder.appendQueryParameter("ua", userAgent);
        builder.appendQueryParameter("dvmd", Build.MODEL);
        // The package name is lowercased, so "Com.Example.App" is sent as "com.example.app".
        builder.appendQueryParameter("apid", context.getPackageName().toLowerCase());
        builder.appendQueryParameter("lang", locale.getLanguage());
        builder.appendQueryParameter("apnm", DeviceUtils2.getAppName(context));
        // ran is only read here, never regenerated, so two fetches with no PlaybackLimit.randomize
        // call between them send the same number.
        builder.appendQueryParameter("ran", String.valueOf(PlaybackLimit.getRandomValue()));
        // Screen size is sent only when both dimensions are positive; a size of (0, 1920) sends
        // neither scw nor sch.
        if (point.x > 0 && point.y > 0) {
            builder.appendQueryParameter("scw", String.valueOf(point.x));
            builder.appendQueryParameter("sch", String.valueOf(point.y));
        }
        // Coordinates are sent only as a pair: an empty latitude or an empty longitude drops both.
        if (tracker.latitude.length() > 0 && tracker.longitude.length() > 0) {
            builder.appendQueryParameter("lati", tracker.latitude);
            builder.appendQueryParameter("long", tracker.longitude);
        }
        logger.logAtDebug(android.util.Log.DEBUG, "Api", "apiZoneId=" + apiZoneId);
        logger.logAtDebug(android.util.Log.DEBUG, "Api", "apiurl=" + builder.build().toString());
        return sendRequest(builder.build().toString(), logger, userAgent);
    }

    /**
     * 広告配信APIへのリクエスト・レスポンス処理を行う
     *
     * @param url 広告配信APIのURL
     * @param logger ログ
     * @param userAgent ユーザエージェント
     * @return ApiResponseオブジェクト
     */
    private static ApiResponse sendRequest(final String url, final SdkLogger logger, final String userAgent) {
        // The result starts with status -2 and an empty body. If HttpConnection throws
        // SdkException, the result is returned with whatever status was assigned before the throw,
        // which is still -2 if execute failed.
        final ApiResponse result = new ApiResponse();

        try {
            final HttpConnection connection = new HttpConnection();

            connection.setUrl(url);
            // Connect and read timeouts are 5000 ms each.
            connection.connectTimeout = 5000;
            connection.readTimeout = 5000;
            // A user agent is set only when it is non-null and non-empty; otherwise this code sets
            // none.
            if (null != userAgent && 0 < userAgent.length()) {
                connection.setUserAgent(userAgent);
            }
            connection.execute();
            result.statusCode = connection.responseCode;
            // The body is copied only for status 200. Any other code, such as 404, leaves body as
            // "" and only logs the status.
            if (200 == result.statusCode) {
                result.body = connection.responseBody;
                logger.logAtDebug(3, "Api", "apiResult.response=" + result.body);
            } else {
                logger.logDebugError("Api", "STATUS_CODE=" + result.statusCode);
            }
        } catch (SdkException ex) {
            logger.logDebugError("Api", ex.getMessage());
        }
        return result;
    }

    /**
     * APIからの応答を保持するモデルクラス
     */
    public static final class ApiResponse {
        public String body;
        /**
         * sendRequest never assigns json, so it stays null unless a caller sets it.
         */
        public JSONArray json;
        public int statusCode;

        /**
         * コンストラクタ
         */
        public ApiResponse() {
            this.body = "";
            this.json = null;
            this.statusCode = -2;
        }
    }
}
