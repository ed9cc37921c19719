// Stand-in for the CA Reward SDK's offerwall screen, outside code: vendor jar not on Maven Central.
// Fetches the page at extra "url" (with the ids as query) and shows it in a WebView, under an optional bar.
package jp.co.CAReward_Media;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CARMIntent extends Activity {

    private static final String[] QUERY_KEYS = {"m_id", "m_owner_id", "user_id", "api_key", "app_key", "dpid", "deviceout", "from_id"};

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (extras.getBoolean("show_navi", false)) {
            LinearLayout bar = new LinearLayout(this);
            bar.setGravity(extras.getInt("button_gravity", Gravity.LEFT) | Gravity.CENTER_VERTICAL);
            if (extras.containsKey("bk_color")) bar.setBackgroundColor(extras.getInt("bk_color"));
            Button back = new Button(this);
            back.setText(extras.getString("button_string", "<"));
            back.setOnClickListener(v -> finish());
            bar.addView(back);
            TextView title = new TextView(this);
            title.setText(extras.getString("title", ""));
            bar.addView(title);
            root.addView(bar);
        }
        final TextView loading = new TextView(this);
        loading.setText(extras.getString("loading_msg", ""));
        root.addView(loading);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setText("");
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        String url = extras.getString("url");
        if (url != null) load(buildUrl(url, extras), loading);
    }

    /** Reads the page off the main thread, then shows it with its own URL as the base for links. */
    private void load(final String url, final TextView loading) {
        new Thread(() -> {
            String page;
            try (InputStream in = new URL(url).openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                page = null;
            }
            final String html = page;
            runOnUiThread(() -> {
                if (html == null) {
                    webView.loadUrl(url);
                } else {
                    loading.setText("");
                    webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", url);
                }
            });
        }).start();
    }

    static String buildUrl(String url, Bundle extras) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (String key : QUERY_KEYS) {
            Object value = extras.get(key);
            if (value != null) builder.appendQueryParameter(key, String.valueOf(value));
        }
        return builder.build().toString();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
