/*
 * Shows an error page passed in by intent. onCreate finishes at once unless the extras hold both
 * title and body, and otherwise sets the title. onResume binds the WebView and starts a thread
 * that reads body. That thread posts loadPageTask to the main-thread handler, which renders body
 * as HTML. onDestroy releases the WebView.
 */
package jp.co.gartavia.comic.activities;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

/**
 * キャリアエラーを表示する画面
 */
public class CarrierErrorActivity extends AppCompatActivity {

    /**
     * Activityの生成時にextra情報に要求するキー
     */
    private static final String[] requiredKeys = {
            "title",
            "body"
    };

    private WebView webView;
    /**
     * Created while the activity is being constructed on the main thread, so tasks posted to it
     * run on that thread, where the WebView is used.
     */
    private Handler handler = new Handler();

    private String body;

    /**
     * ハンドラに登録するIntentを読み込むタスク
     */
    private Runnable readIntentTask = new Runnable() {
        @Override
        public void run() {

            // get value from intent
            Bundle bundle = getIntent().getExtras();
            // Runs on the thread started in onResume. The body it stores is read by loadPageTask,
            // which runs only after this post.
            body = bundle.getString("body");

            // run on UI thread set intent value
            handler.post(loadPageTask);
        }
    };

    /**
     * ハンドラに登録する本文読み込みタスク
     */
    private Runnable loadPageTask = new Runnable() {
        @Override
        public void run() {

            if (body != null) {
                // Relative links and images in the body resolve against the app's assets folder.
                webView.loadDataWithBaseURL("file:///android_asset/", body, "text/html", "utf-8", null);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_page_viewer);

        Bundle bundle = getIntent().getExtras();
        // With no extras neither key can be checked, so the screen closes.
        if (bundle == null) {
            finish();
            return;
        }

        // 必要なキーがすべて設定されているか確認する．
        for (String key : requiredKeys) {
            if (!bundle.containsKey(key)) {
                Logger2.i("  必要なキーが設定されていません：" + key);
                finish();
                return;
            }
        }

        // ActionBarのタイトル
        setTitle( getIntent().getStringExtra("title") );

    }

    @Override
    public void onResume() {
        super.onResume();

        // 以降の処理ではWebViewが変数初期化済である必要がある

        webView = (WebView) findViewById(R.id.web_view);

        // ハンドラで読み込みタスクを実行
        Thread thread = new Thread(readIntentTask);
        // A new thread starts on every resume, so the page is loaded again each time the screen
        // returns to the front.
        thread.start();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null when onCreate finished early, because onResume never ran before onDestroy.
        if (webView != null) {
            webView.destroy();
        }

    }

}
