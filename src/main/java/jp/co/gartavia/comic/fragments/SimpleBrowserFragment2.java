/*
 * Shows the web form named by the support_form string resource in a WebView with pull-to-refresh.
 * When a page finishes loading, it fills three form fields with the app name and version, the user
 * ID and the password from the fragment arguments, and makes those fields read-only. onCreateView
 * wires the WebView, the swipe layout and the progress bar, then starts the load.
 * BrowserWebViewClient hides both loading indicators on every finished page and injects the
 * script. A load error records the failing URL and shows a bundled error page, so onRefresh can
 * retry the failed URL instead of reloading the error page.
 */
package jp.co.gartavia.comic.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.AppInfo;
import jp.co.raltato.comic.util.Logger2;

/**
 * お問い合わせフォーム
 *
 */
public class SimpleBrowserFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    /** UserId */
    private String userId;

    /** パスワード */
    private String password;

    /** Webview */
    private WebView webView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    /** 読み込みに失敗したURL。エラーページ表示中の再読み込みで使う。 */
    private String failedUrl;

    /**
     * {@inheritDoc}
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_simple_browser, null);

        webView = (WebView)contentView.findViewById(R.id.webview);
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        refreshLayout = (SwipeRefreshLayout)contentView.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);

        progressBar = (ProgressBar)contentView.findViewById(R.id.progress_bar);

        final WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled here, or the script built in onPageFinished would not run.
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);


        // getArguments() must be non-null. A missing or empty user ID becomes an empty string, so
        // the injected field always gets a definite string value.
        userId = (String)getArguments().getString("user_id");
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        // A missing or empty password is replaced by fixed placeholder text, and that text is what
        // the read-only form field then shows.
        password = getArguments().getString("password");
        if (TextUtils.isEmpty(password)) {
            password = "入力不要";
        }

        // The progress bar stays visible until onPageFinished hides it, which also covers the
        // error page, since that is a page load too.
        webView.loadUrl(getString(R.string.support_form));
        progressBar.setVisibility(View.VISIBLE);

        return contentView;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is detached, stopped and cleared of its clients before destroy, so no
        // callbacks reach this fragment afterwards.
        if (webView != null) {
            ViewGroup parent = (ViewGroup)webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.removeAllViews();
            webView.destroy();
        }
    }


    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // Swipe refresh reloads the page (the failed one when the error page shows), and
        // onPageFinished clears the refreshing indicator.
        if (failedUrl != null && "file:///android_asset/error.html".equals(webView.getUrl())) {
            webView.loadUrl(failedUrl);
        } else {
            webView.reload();
        }
    }



    /**
     * WebView処理クラス
     *
     */
    protected final class BrowserWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger2.d("+ onPageStarted(WebView, String, Bitmap)");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Both indicators are cleared on every finished page, before the activity check below.
            // A refresh or the first load never leaves a spinner running, even when the fields
            // cannot be filled.
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);

            StringBuilder sb = new StringBuilder();
            sb.append("javascript:");

            // getText and AppInfo need a live activity. When the fragment is detached or the
            // activity is finishing, the indicators are cleared but no fields are filled.
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The app name, version name and version code are joined into one label, for example
            // app name Comic, version name 2.1 and code 21 give Comic【2.1(21)】.
            String device = activity.getText(R.string.app_name) + "【" + AppInfo.getVersionName(activity) + "(" + AppInfo.getVersionCode(activity) + ")】";

            // 値は JavaScript の文字列リテラルとしてエスケープして埋め込む
            sb.append("document.getElementById('request_custom_fields_24323049').value = " + JSONObject.quote(device) + ";");
            sb.append("document.getElementById('request_custom_fields_24323049').readOnly = true;");
            sb.append("document.getElementById('request_custom_fields_24323039').value = " + JSONObject.quote(userId) + ";");
            sb.append("document.getElementById('request_custom_fields_24323039').readOnly = true;");
            sb.append("document.getElementById('request_custom_fields_24381235').value = " + JSONObject.quote(password) + ";");
            sb.append("document.getElementById('request_custom_fields_24381235').readOnly = true;");

            String js = sb.toString();
            // Below API 19 evaluateJavascript does not exist, so the script runs as a javascript:
            // URL. The newer path gets the same string, and JavaScript parses the leading
            // javascript: there as a statement label.
            if (Build.VERSION.SDK_INT < 19) {
                view.loadUrl(js);
            } else {
                view.evaluateJavascript(js, null);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger2.d("+ onReceivedError(WebView, int, String, String)");
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failing URL is kept so a swipe refresh can retry it. onRefresh uses it only
            // while the bundled error page is the current URL.
            failedUrl = failingUrl;
            view.loadUrl("file:///android_asset/error.html");
        }
    }
}
