/*
 * Full-screen activity that shows either rectangle ad views or a web page, chosen from launch
 * extras. onCreate creates the ad adapters, then finds the views and calls processBundle on the
 * main thread. When no store user is saved, that view setup is deferred until a new-account
 * request ends, using a latch awaited on a background thread. processBundle then either fills the
 * ad containers with adapter views and tap callbacks, or loads the extra URL with user parameters
 * added. The lifecycle methods forward to the primary adapter, which onCreate always creates, and
 * to the optional second adapter.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.app.BillingSettings;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.content.ComicDatabase;
import jp.co.gartavia.comic.model.DokuhaUser;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.gartavia.comic.model.dto.ComicInfo;
import jp.co.raltato.comic.ad.AdAdapterFactory;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdKind;
import jp.co.raltato.comic.ad.adapter.AdAdapter;
import jp.co.raltato.comic.ad.storage.AdRepository;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.UriSchemeHandler;

import twitter4j.JSONObject;

public class HouseAdActivity extends AppCompatActivity {
    /**
     * Extra keys are prefixed with the fully qualified class name, which makes them unique to this
     * activity's intents.
     */
    private static final String CLASS_PREFIX = HouseAdActivity.class.getName();
    public static final String EXTRA_URL = CLASS_PREFIX + "_param_url";
    public static final String EXTRA_TITLE = CLASS_PREFIX + "_param_title";
    public static final String EXTRA_PSTORE = CLASS_PREFIX + "_param_pstore";
    public static final String EXTRA_SHOW_ADNETWORK = CLASS_PREFIX + "_param_show_adnetwork";
    public static final String EXTRA_COMIC_ID = CLASS_PREFIX + "_comic_id";
    public static final String EXTRA_VOLUME_ID = CLASS_PREFIX + "_volume_id";
    public static final String EXTRA_KIND_ID = CLASS_PREFIX + "_kind_id";

    private WebView webView;
    private ViewGroup adContainer;
    private ViewGroup adContainerEx;
    private View closeButton;
    private TextView titleView;

    private HouseAdWebViewClient webViewClient;
    private UriSchemeHandler urlHandler;
    private AdAdapterFactory adApp;
    private AdAdapter adAdapter;
    private AdAdapter adAdapterEx;

    private BillingSettings comicApp;

    /**
     * Static, so a value read from one launch stays for later instances started without
     * EXTRA_PSTORE. processBundle uses it as an extra query parameter name for the account id.
     */
    private static String pstoreKey = "";

    /**
     * Holds -1 when the launch carried no comic id; -1 turns off the two-adapter free-read layout
     * and tap recording.
     */
    private long comicId;

    public HouseAdActivity() {
    }

    /**
     * Adapters are created before the views exist, because onStart and the later lifecycle methods
     * call adAdapter right away. View setup always runs later through a posted Runnable, never
     * inline.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_ad);
        Logger2.d("  onCreate");
        urlHandler = new UriSchemeHandler(this);
        Intent intent = getIntent();
        comicId = intent.getLongExtra(EXTRA_COMIC_ID, -1);
        if (intent.hasExtra(EXTRA_PSTORE)) {
            pstoreKey = intent.getStringExtra(EXTRA_PSTORE);
        }
        comicApp = (BillingSettings) getApplication();
        adApp = (AdAdapterFactory) getApplication();

        // Free-read mode with a known comic creates two rectangle adapters with 9; the second one
        // fills container_ad_ex. Otherwise a single default rectangle adapter is created and
        // adAdapterEx stays null.
        if (comicApp.isFreeReadEnabled() && comicId!= -1) {
            Logger2.d("  onCreate mComicId:" + comicId);
            // The comic's category decides whether the shared ad repository is switched on; it is
            // only ever set to true here, never back to false.
            long categoryId = ComicInfo.findByComicMasterId(comicId).mCategoryMasterId;
            boolean isBusiness = ComicDatabase.isBusinessModelType(categoryId);
            if (isBusiness) {
                AdRepository.getInstance(this).enabled = true;
            }
            intent.getIntExtra(EXTRA_KIND_ID, -1);
            adAdapter = adApp.createAdapter(AdKind.RECTANGLE, 9);
            adAdapterEx = adApp.createAdapter(AdKind.RECTANGLE, 9);
            adAdapterEx.onCreate2();
        } else {
            adAdapter = adApp.createAdapter(AdKind.RECTANGLE);
        }
        // onCreate2 runs on each adapter before any forwarded lifecycle call.
        adAdapter.onCreate2();
        final StoreUser storeUser = StoreUser.load(this);
        StoreUserClient client = new StoreUserClient();
        if (storeUser == null) {
            //accountIdがない場合は新しくアカウントを発行する
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            // The latch is opened once, by the success listener below or by the error listener it
            // is handed to. The executor thread waits on it, so the UI thread is never blocked.
            final CountDownLatch latch = new CountDownLatch(1);
            // アカウント発行の完了を待ってから画面を構築する
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        Logger2.w(e.toString());
                    } finally {
                        // findViewById and the WebView calls must run on the main thread, so the
                        // setup is posted to the main looper.
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActionBar actionBar = getSupportActionBar();
                                        if (actionBar != null) {
                                            actionBar.hide();
                                        }

                                        webView = (WebView) findViewById(R.id.webview);
                                        adContainer = (ViewGroup) findViewById(R.id.container_ad);
                                        adContainerEx = (ViewGroup) findViewById(R.id.container_ad_ex);
                                        closeButton = findViewById(R.id.btn_close);
                                        titleView = (TextView) findViewById(R.id.text_title);

                                        closeButton.setOnClickListener(new CloseButtonListener(HouseAdActivity.this));

                                        webViewClient = new HouseAdWebViewClient();
                                        webView.setWebViewClient(webViewClient);
                                        webView.getSettings().setJavaScriptEnabled(true);

                                        // processBundle reads the views and client found above, so
                                        // it must come last.
                                        processBundle();
                                    }
                                });
                    }
                }
            });

            client.createUser2(this
                    , new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String storeUserId;
                            try {
                                // A new StoreUser is filled in and saved only when account_id is
                                // non-empty.
                                StoreUser storeUser2 = StoreUser.create(HouseAdActivity.this);
                                JSONObject result = new JSONObject(response);
                                storeUserId = result.getString("account_id");

                                // An empty account_id is treated as failure: the user sees a
                                // toast, the latch is opened and nothing is saved. The screen is
                                // still built afterwards.
                                if (storeUserId.equals("")) {
                                    if (HouseAdActivity.this!=null && getResources()!=null) {
                                        Toast.makeText(HouseAdActivity.this, R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                                    }
                                    Logger2.e("createUser storeUserId.equals(StoreUser.NO_USER_ID)");
                                    latch.countDown();
                                    return;
                                }
                                storeUser2.accountId = storeUserId;
                                storeUser2.save4();
                            } catch (Throwable x) {
                                if (HouseAdActivity.this!=null && getResources()!=null) {
                                    Toast.makeText(HouseAdActivity.this, R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
                                }
                            }
                            latch.countDown();
                        }
                    }, ErrorListeners.errorListenerWithToast(this, "", latch)
            );
            // Returning here means the setup below never runs twice; in this branch it happens
            // only after the latch opens.
            return;
        }
        // ここに抜けてくる時は上部のif文を抜けたときだけ。なのでaccountIdがある場合
        new Handler()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            actionBar.hide();
                        }

                        webView = (WebView) findViewById(R.id.webview);
                        adContainer = (ViewGroup) findViewById(R.id.container_ad);
                        adContainerEx = (ViewGroup) findViewById(R.id.container_ad_ex);
                        closeButton = findViewById(R.id.btn_close);
                        titleView = (TextView) findViewById(R.id.text_title);

                        closeButton.setOnClickListener(new CloseButtonListener(HouseAdActivity.this));

                        webViewClient = new HouseAdWebViewClient();
                        webView.setWebViewClient(webViewClient);
                        webView.getSettings().setJavaScriptEnabled(true);

                        processBundle();
                    }
                });
    }

    /**
     * onStart, onResume, onPause, onStop and onDestroy each call the primary adapter directly and
     * the second adapter only when free-read mode created it.
     */
    @Override
    public void onStart() {
        super.onStart();
        adAdapter.onStart3();
        if (adAdapterEx!=null) {
            adAdapterEx.onStart3();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adAdapter.onResume4();
        if (adAdapterEx!=null) {
            adAdapterEx.onResume4();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        adAdapter.onPause3();
        if (adAdapterEx!=null) {
            adAdapterEx.onPause3();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        adAdapter.onStop2();
        if (adAdapterEx!=null) {
            adAdapterEx.onStop2();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adAdapter.onDestroy3();
        if (adAdapterEx!=null) {
            adAdapterEx.onDestroy3();
        }
    }

    /**
     * A result for request code 1 is passed on to this activity's caller and the screen closes;
     * other codes get the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                setResult(resultCode,data);
                finish();
                break;
            default:
                super.onActivityResult(requestCode,resultCode,data);
                break;
        }
    }

    /**
     * Picks ad mode or web mode from the launch extras and fills the views found in onCreate.
     */
    private void processBundle() {
        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        String title = null;
        if (intent.hasExtra(EXTRA_TITLE)) {
            title = intent.getStringExtra(EXTRA_TITLE);
        }
        boolean showAdnetwork = intent.getBooleanExtra(EXTRA_SHOW_ADNETWORK, false);
        Logger2.d("  showAdnetwork:" + showAdnetwork);
        // Free-read mode with a comic id forces ad mode whatever EXTRA_SHOW_ADNETWORK says. For
        // example, extra false, free read on and comicId 42 gives ad mode; free read off gives the
        // extra's value.
        showAdnetwork = (comicApp.isFreeReadEnabled() && comicId!= -1) ? true : showAdnetwork;
        if (showAdnetwork) {
            adContainer.setVisibility(View.VISIBLE);
            if (comicApp.isFreeReadEnabled() && comicId!= -1) {
                adContainerEx.setVisibility(View.VISIBLE);
            }
            webView.setVisibility(View.GONE);

            final long comicId2 = comicId;
            // A missing volume extra gives -1, boxed into a Long for the callbacks.
            final Long volumeId2 = intent.getLongExtra(EXTRA_VOLUME_ID, -1);
            // Both ad views ask their adapters for the same rectangle spot id.
            String spotId = AdRepository.getInstance(HouseAdActivity.this).getSpotId(AdKind.RECTANGLE);
            AdCallback callback = new AdActionCallback(this, comicId2, volumeId2);
            View adView = adAdapter.createView(HouseAdActivity.this, spotId, callback);
            adContainer.addView(adView);

            // The adAdapterEx null check guards against a free-read setting that changes between
            // onCreate and this call.
            if (comicApp.isFreeReadEnabled() && comicId!= -1 && adAdapterEx!=null) {
                // 二つ目はadapterExのもの
                AdCallback callback3 = new SubAdActionCallback(this, comicId2, volumeId2);
                View adView3 = adAdapterEx.createView(HouseAdActivity.this, spotId, callback3);
                adContainerEx.addView(adView3);
            }
        } else {
            adContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // Web mode with no URL leaves an empty WebView on screen.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }

            String useUrl = url;

            // When a store user exists, the page URL gets isLogin, dokuha_user_id and account_id,
            // plus the account id a second time under pstoreKey if that is set, and then app info.
            // For example, with pstoreKey "p" the same id is sent as both p and account_id.
            final StoreUser storeUser = StoreUser.load(this);

            Uri uri = Uri.parse(useUrl);
            ApiUrlBuilder builder = new ApiUrlBuilder(uri.buildUpon());
            builder.addParam("isLogin", String.valueOf(DokuhaUser.isLoggedIn(this)));
            builder.addParam("dokuha_user_id", String.valueOf(DokuhaUser.getUserId(this)));
            if (storeUser != null) {
                if (!TextUtils.isEmpty(pstoreKey)){
                    builder.addParam(pstoreKey, storeUser.accountId);
                }
                builder.addParam("account_id", storeUser.accountId);
            }
            builder.addAppInfo(this);
            useUrl = builder.builder.toString();

            Logger2.d("  useUrl:" + useUrl);
            webView.loadUrl(useUrl);
        }
    }

    /**
     * Sets only URL and title. comicId is then -1 and showAdnetwork defaults to false, so a screen
     * opened this way always shows the web page.
     */
    public static void launch(Activity from, String url, String title) {
        Intent intent = new Intent(from, HouseAdActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        from.startActivity(intent);
    }

    /**
     * A link that the scheme handler accepts is handed off and the screen closes; any other URL
     * loads in the WebView as usual.
     */
    final class HouseAdWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger2.d("+ shouldOverrideUrlLoading(WebView" + url + ")");
            Uri uri = Uri.parse(url);
            if (urlHandler.handleUri(uri)) {
                finish();
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger2.d("+ onReceivedError(WebView, int, String, String)");
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On a load error, the failing page is replaced with the bundled error.html asset.
            view.loadUrl("file:///android_asset/error.html");
        }
    }
}
