/*
 * Banner ad view. startLoading builds the request URL from appId, fetches the HTML on a background
 * thread, and on status 200 posts show() to the UI thread. show loads the HTML into the WebView
 * with an MRAID controller that initializes once the page finishes. An InViewChecker pushes
 * visibility changes to that controller. destroy stops the checker and destroys the WebView.
 * setAppId must run before startLoading, since the id is read when the URL is built.
 */
package jp.co.privonia.gnadsdk.banner;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jp.co.privonia.gnadsdk.common.AdUtils;
import jp.co.privonia.gnadsdk.common.HttpConnection;
import jp.co.privonia.gnadsdk.common.SdkException;
import jp.co.privonia.gnadsdk.common.SdkLogger;
import jp.co.privonia.gnadsdk.mraid.MraidController;
import jp.co.privonia.gnadsdk.visibility.InViewChecker;

/**
 * Banner: GETs the HTML creative of its zone and shows it in a WebView with the MRAID bridge;
 * in-view changes reach the page as viewable.
 */
public final class BannerView extends FrameLayout {

    private static final String BANNER_URL = "https://a-mobile.ads.example/yie/ld/bn";
    private final Activity activity;
    private final SdkLogger logger = SdkLogger.getInstance();
    private final WebView webView;
    private String appId;
    private MraidController mraid;
    private InViewChecker inViewChecker;

    public BannerView(Activity activity, BannerSize size) {
        super(activity);
        this.activity = activity;
        // Sizes are in dp, so they are scaled to pixels by screen density.
        float density = activity.getResources().getDisplayMetrics().density;
        webView = new WebView(activity);
        // JavaScript is required for the creative and the MRAID bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        // At density 1.5, W320H50 becomes 480 by 75 pixels; the int cast drops any fraction.
        addView(webView, new LayoutParams((int) (size.width * density), (int) (size.height * density)));
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void startLoading() {
        final String url = Uri.parse(BANNER_URL).buildUpon().appendQueryParameter("zoneid", appId).build().toString();
        // The user agent is read on the calling thread, before the worker thread starts.
        final String userAgent = AdUtils.getUserAgent(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpConnection connection = new HttpConnection().setUrl(url).setUserAgent(userAgent);
                try {
                    connection.execute();
                } catch (SdkException e) {
                    // A failed request is logged and nothing is shown.
                    logger.logError("Banner", e.getMessage());
                    return;
                }
                // Any other status is dropped without a log.
                if (connection.responseCode != 200) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // WebView must be touched on the UI thread, hence the post back.
                        show(url, connection.responseBody);
                    }
                });
            }
        }).start();
    }

    private void show(String url, String html) {
        mraid = new MraidController(activity, webView, logger, url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // Runs after the page loads, so the MRAID bridge starts with the page's scripts in
                // place.
                mraid.initialize();
            }
        });
        // The request URL is the base URL, so relative links in the creative resolve against it.
        webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
        inViewChecker = new InViewChecker(activity, webView, logger);
        inViewChecker.listener = inView -> {
            // Each in-view change is passed to the page as its viewable state.
            mraid.setViewable(inView);
            return true;
        };
        inViewChecker.startInViewCheck();
    }

    public void destroy() {
        // The checker exists only after show() has run, so destroy before a load skips this.
        if (inViewChecker != null && inViewChecker.handler != null) {
            inViewChecker.handler.removeCallbacks(inViewChecker.inViewCheckTask);
        }
        // The WebView is destroyed even when no banner was shown.
        webView.destroy();
    }
}
