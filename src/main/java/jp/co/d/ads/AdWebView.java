/*
 * A WebView with JavaScript on, used to load a spot's HTML under its base URL and to run script
 * calls in that page.
 */
package jp.co.d.ads;

import android.content.Context;
import android.webkit.WebView;

final class AdWebView extends WebView {

    AdWebView(Context context) {
        super(context);
        // Without this setting, the creative's scripts and the javascript: URLs sent through
        // evaluateScript would not run.
        getSettings().setJavaScriptEnabled(true);
    }

    void loadHtml(String baseUrl, String html, String mimeType, String encoding) {
        // The last argument is the history URL, left null.
        loadDataWithBaseURL(baseUrl, html, mimeType, encoding, null);
    }

    /**
     * Runs a "javascript:" URL in the loaded page.
     */
    void evaluateScript(String script) {
        // loadUrl returns nothing from the script to the caller.
        loadUrl(script);
    }
}
