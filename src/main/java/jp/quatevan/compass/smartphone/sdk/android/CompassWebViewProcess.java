/*
 * Builds the Compass API request and the ad page used by both CompassWebView and
 * CompassWebViewCreator. callCompassApi packs the spot id, app package, the caller's key, an
 * optional geo string and the WebView's current user agent into a Bundle. It then runs a
 * CompassHttpAsyncTask that reports to the given callback. createHtml turns a response Bundle into
 * a full HTML document. The class keeps no state between calls.
 */
package jp.quatevan.compass.smartphone.sdk.android;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import jp.quatevan.compass.smartphone.sdk.android.toolbox.BaseAsyncTask;

/**
 * Compass API のコール処理を行うプロセスクラスです.
 * <p>
 * このクラスは、スレッドセーフ（ {@code MT safe} ）であることが保証されていません.
 * どのメソッドをコールするのかは必ず単一のスレッドだけから、スレッドセーフな実装の上でコールシーケンスは定義されなければなりません.
 */
public class CompassWebViewProcess {

    CompassWebViewProcess() {

    }

    /**
     * 広告データ取得のためのCompassAPIを呼び出す.
     * <p>
     *
     * @param spotId  広告枠ID
     * @param location 位置情報
     * @param callback 非同期通信のコールバック
     */
    void callCompassApi(final WebView webView,
                        final String spotId,
                        final String webViewId,
                        final Location location,
                        final Context context,
                        final BaseAsyncTask.Callback<Bundle> callback) throws CompassSDKRuntimeException {

        // A null or empty spot id throws before any Bundle or task is created.
        if (TextUtils.isEmpty(spotId)) {
            throw new CompassSDKRuntimeException("CompassWebView must set spotID.");
        }

        final Bundle bundle = new Bundle();
        bundle.putString("spotID", spotId);
        bundle.putString("appID", context.getPackageName());
        // CompassWebViewCreator looks up responses in its map by the value stored under this same
        // key.
        bundle.putString("webView", webViewId);

        // geo is added only when a location was given, formatted from latitude and longitude
        // strings through a resource.
        if (location != null) {
            final String geoString = getString(context,
                    R.string.compass_format_request_geo,
                    String.valueOf(location.getLatitude()),
                    String.valueOf(location.getLongitude()));
            bundle.putString("geo", geoString);
        }

        // The user agent is read at call time, so callers must finish their user-agent setup
        // before calling.
        bundle.putString("userAgent", webView.getSettings().getUserAgentString());

        // The task is built with the WebView's context and executed with the single request
        // Bundle.
        final CompassHttpAsyncTask asyncTask = new CompassHttpAsyncTask(webView.getContext(), callback);
        asyncTask.execute(new Bundle[]{bundle});
    }

    private final String getString(final Context context, final int resId, final Object... formatArgs) {
        return context.getResources().getString(resId, formatArgs);
    }

    /**
     * レスポンから出力内容を生成します.
     *
     * @param response CompassAPIを使用して取得した値
     * @return 広告のHTML
     */
    String createHtml(Bundle response, float scalingFactor) {

        final StringBuilder sb = new StringBuilder();

        // HTMLヘッダー部
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<meta name=\"viewport\" ");
        // The float is appended as text; for example, 0.5f gives initial-scale=0.5 and 1.0f gives
        // initial-scale=1.0.
        sb.append(" content=\"width=device-width,initial-scale=");
        sb.append(scalingFactor);
        sb.append(",minimum-scale=0.1,maximum-scale=5.0,user-scalable=no\">");

        // スタイルシート定義
        sb.append("<style>");
        sb.append("*{margin:0; padding:0;} ");
        sb.append(".ad_wrapper{text-align:center;} ");
        sb.append("</style>");
        sb.append("</head>");

        // HTMLボディ部
        sb.append("<body>");

        {
            // 広告タグ
            final String adTag = response.getString("adtag");

            // The ad tag is wrapped in a centered div; a missing or empty tag adds nothing.
            if (!TextUtils.isEmpty(adTag)) {
                sb.append("<div class=\"ad_wrapper\">");
                sb.append(adTag);
                sb.append("</div>");
            }
        }

        {
            // インプレッションタグ
            final String imptag = response.getString("imptag");

            // Impression and optional tags are appended as-is after the ad, each only when
            // non-empty.
            if (!TextUtils.isEmpty(imptag)) {
                sb.append(imptag);
            }
        }

        {
            // オプションタグ
            final String optionalTags = response.getString("optionaltags");

            if (!TextUtils.isEmpty(optionalTags)) {
                sb.append(optionalTags);
            }
        }

        // リンク先を別WebViewにするための処理を追加
        sb.append("<script type='text/javascript'> ");
        sb.append("var elements = document.getElementsByTagName(\"a\");");
        sb.append("for(var i = 0; i < elements.length; ++i){");
        sb.append("elements[i].target = \"_blank\"; }");
        sb.append("</script>");

        // HTMLフッター部
        sb.append("</body>");
        sb.append("</html>");

        return sb.toString();
    }

}
