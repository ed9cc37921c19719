/*
 * Configures a caller-supplied WebView to show a Compass ad without subclassing. displayAds
 * applies WebView settings and the user agent, registers the view in a map under a key built from
 * its id and a count, and starts the API request through CompassWebViewProcess. The shared
 * apiCallback later looks up the response's "webView" value in that map, loads the generated HTML
 * into the matching view and removes the entry. Ad links that open a new window get a throwaway
 * WebView that sends the URL to an external browser on its first page start and then destroys
 * itself. Show and click events go to an optional CompassAdListenerForwarder.
 */
package jp.quatevan.compass.smartphone.sdk.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import jp.quatevan.compass.smartphone.sdk.android.toolbox.BaseAsyncTask;

/**
 * WebViewを利用したCompass広告表示を行うクラスです.
 */
public class CompassWebViewCreator {

    /** 文字列 {@code "COMPASS"} です. */
    private static final String COMPASS_NAME = "COMPASS";

    private static final String TAG = "CompassWebViewCreator";

    /**
     * Latest popup WebView, replaced on each new-window request and cleared only when that same
     * popup destroys itself.
     */
    private WebView iframeWebView;

    /** 文字列 {@code "text/html"} です. */
    private static final String COMPASS_MIME_TYPE = "text/html";

    /**
     * コンテキスト
     */
    private Context mContext;

    /**
     * WebView用Hashmap
     */
    private HashMap<String, WebView> webViewHashMap;

    /** 文字列 {@code "utf-8"} です. */
    private static final String COMPASS_ENCODING = "utf-8";

    /** コールするメソッドを委譲するプロセスクラスです. */
    private CompassWebViewProcess compassWebViewProcess;

    /** APIコール用のコールバック */
    private BaseAsyncTask.Callback<Bundle> apiCallback;

    /** リスナーインターフェースクラス */
    private CompassAdListenerForwarder compassAdListenerForwarder;

    /**
     * One apiCallback serves every request: the tasks hold it only weakly, and it finds each
     * response's WebView by the echoed id.
     */
    public CompassWebViewCreator() {
        webViewHashMap = new HashMap<String, WebView>();

        compassWebViewProcess = new CompassWebViewProcess();
        initialize();
    }

    private void initialize() {
        apiCallback = new BaseAsyncTask.Callback<Bundle>() {
            // Request errors are dropped and the map entry stays in place.
            @Override
            public void onException(final Throwable throwable) {
            }

            @Override
            public void onPostExecute(Bundle response) {
                // Only a response whose "webView" value matches a pending key is rendered;
                // unmatched or repeated responses are ignored.
                String webViewId = response.getString("webView");

                if (webViewHashMap.containsKey(webViewId)){
                    WebView targetView = webViewHashMap.get(webViewId);
                    final String html =  createHtml(response);
                    targetView.loadDataWithBaseURL(null, html, COMPASS_MIME_TYPE, COMPASS_ENCODING, null);
                    // Removing the key makes a second response for the same key a no-op.
                    webViewHashMap.remove(webViewId);
                }
            }

            @Override
            public void onFinally() {
                // Nothing to do here.
            }
        };
    }

    protected void setForwarder(CompassAdListenerForwarder compassAdListenerForwarder) {
        this.compassAdListenerForwarder = compassAdListenerForwarder;
    }

    private String getString(final int resId, final Object... formatArgs) {
        return mContext.getResources().getString(resId, formatArgs);
    }

    /**
     * 広告を配信します.
     * <p>
     * このメソッドは、スレッドセーフ（{@code MT safe} ）であることが保証されていません.
     * どのメソッドをコールするのかは必ず単一のスレッドだけから、スレッドセーフな実装の上でコールシーケンスは定義されなければなりません.
     *
     * @param webView 広告表示に使用するwebView
     * @param count webView個数
     * @param context コンテキスト情報
     * @param webViewId 広告枠ID
     */
    public void displayAds(WebView webView, int count, Context context, String webViewId) {
        displayAds(webView, count, context, webViewId, null);
    }

    /**
     * 広告を配信します.
     * <p>
     * このメソッドは、スレッドセーフ（{@code MT safe} ）であることが保証されていません.
     * どのメソッドをコールするのかは必ず単一のスレッドだけから、スレッドセーフな実装の上でコールシーケンスは定義されなければなりません.
     *
     * @param webView 広告表示に使用するwebView
     * @param count webView個数
     * @param context コンテキスト情報
     * @param webViewId 広告枠ID
     * @param location 緯度経度情報
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void displayAds(final WebView webView, int count, final Context context, final String webViewId, Location location) {

        // Set first because getString, used below for the user agent, reads it.
        mContext = context;

        final WebSettings settings = webView.getSettings();

        // 画面上にズームのUIを表示させない
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        // SPEC:JavaScriptの有効化は必須
        settings.setJavaScriptEnabled(true);
        // _blank の場合、新しくwebviewを生成するかどうかを判定する。falseに設定するとwindow.open等が動作しなくなる
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);

        // WebViewを表示する
        webView.setVisibility(View.VISIBLE);

        // コンパスUserAgentを任意で設定できるようにする
        final String originalUserAgent = settings.getUserAgentString();

        // 追加されていない場合は追加する
        if (TextUtils.indexOf(originalUserAgent, COMPASS_NAME) == -1) {
            settings.setUserAgentString(originalUserAgent + getString(R.string.compass_user_agent_format, getString(R.string.version_name)));
        }

        // WrapperのwebviewIDを設定する
        String tmpWebViewId = String.valueOf(webView.getId()) + String.valueOf(count);

        // A later call producing the same key replaces the earlier view, and only the newest view
        // receives the response.
        webViewHashMap.put(tmpWebViewId, webView);

        // Compass APIを呼び出す
        compassWebViewProcess.callCompassApi(webView, webViewId, tmpWebViewId, location, context, apiCallback);

        if (compassAdListenerForwarder != null) {
            // onShow fires as soon as the request starts, before any response or HTML load.
            compassAdListenerForwarder.onShow();
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // iframe処理用の設定
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // クリックイベントを処理する、ダミーwebview生成
                iframeWebView = new WebView(mContext);
                iframeWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        final String linkedUri = url;
                        // Default Browserでリンク先を表示する
                        final Uri uri = Uri.parse(linkedUri);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        if (!(mContext instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.w(TAG, "onPageStarted: " + e.getMessage());
                        }
                        // The popup is torn down right after the launch attempt, whether or not a
                        // browser was found.
                        view.stopLoading();
                        view.setWebViewClient(null);
                        view.setWebChromeClient(null);
                        view.destroy();
                        // Clears the field only while it still points to this popup, so a newer
                        // popup created meanwhile is kept.
                        if (iframeWebView == view) {
                            iframeWebView = null;
                        }
                    }
                });

                final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(iframeWebView);
                // The transport must hold the popup before the message is sent, so WebView knows
                // where to load the link.
                resultMsg.sendToTarget();

                // 「広告クリック」を通知.
                if (compassAdListenerForwarder != null) {
                    compassAdListenerForwarder.onAdClick();
                }

                return true;
            }
        });


    }

    private String createHtml(Bundle response) {

        // The scale is always 1, so the page is written with initial-scale=1.0.
        return compassWebViewProcess.createHtml(response, 1);

    }


}
