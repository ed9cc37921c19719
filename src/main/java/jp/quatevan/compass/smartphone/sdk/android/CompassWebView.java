/*
 * Abstract WebView that fetches one Compass ad, renders it as HTML and turns ad clicks into
 * external browser launches, reporting each stage to a weakly held callback. Work is funnelled
 * through CompassWebViewHandler. callCompassAPI posts a call-API message, the async result arrives
 * in apiCallback, and updateHTML stores the response and posts a load-HTML message. loadHTML then
 * gates the response through canShowAd before loading it. The WebViewClient and WebChromeClient
 * report page-finish and new-window requests back to the same handler, which builds a throwaway
 * popup WebView whose first page start opens the browser. Subclasses supply getDisplayType and may
 * override the on* hooks to size-check the ad, observe the response and handle extra callback
 * kinds.
 */
package jp.quatevan.compass.smartphone.sdk.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

import jp.quatevan.compass.smartphone.sdk.android.toolbox.BaseAsyncTask;

/**
 * クラス {@code CompassWebView} です. 広告表示/クリック貢献を行うビューを構成します.
 */
abstract class CompassWebView<T extends CompassInternalCallback> extends WebView {

    /** 文字列 {@code "COMPASS"} です. */
    private static final String COMPASS_NAME = "COMPASS";

    /** 文字列 {@code "text/html"} です. */
    private static final String COMPASS_MIME_TYPE = "text/html";

    /** 文字列 {@code "utf-8"} です. */
    private static final String COMPASS_ENCODING = "utf-8";

    private static final String TAG = "CompassWebView";

    /**
     * Events passed to callback(). LOAD_SUCCESS, SHOW, LOAD_FAILURE and ADCLICK map straight to
     * listener methods, while DISMISS falls through to onCallbackDefault.
     */
    public enum CallbackMethod {
        LOAD_SUCCESS, SHOW, LOAD_FAILURE, ADCLICK, DISMISS;
    }

    /**
     * Held weakly so the view does not keep the listener alive; getCallback returns null once it
     * is cleared or collected.
     */
    private WeakReference<CompassInternalCallback> callbackReference;

    /**
     * Last API response, null until the first result arrives. Its presence makes
     * callCompassAPI(true) post nothing and makes onResume re-run the size check.
     */
    private Bundle response;

    private String spotID;

    /**
     * Only stored and returned through setViewSize and getViewSize in this class.
     */
    private Point viewSize;

    /**
     * Screen density read once in initialize and passed to onCheckViewSize and to the
     * scaling-factor computation.
     */
    private float density;

    /** コールするメソッドを委譲するプロセスクラスです. */
    private CompassWebViewProcess compassWebViewProcess = new CompassWebViewProcess();

    /** ロケーション */
    private Location mLocation;

    /** APIコール用のコールバック */
    private BaseAsyncTask.Callback<Bundle> apiCallback;

    /** WebView用ハンドラ */
    private CompassWebViewHandler compassWebViewHandler;

    /** html表示機能用webviewクライアント */
    private CompassIframeWebViewClient compassIframeWebViewClient;

    /** iframe処理用のwebview */
    private WebView iframeWebView;

    /** アプリ起動画面のアクティビティ */
    private Activity activity;

    /** 自動化判断用的に活用するフラグ */
    private Boolean isAdInvisibility;

    /** 回転秒数 */
    private int rotationSecond;

    /** 縮小率 */
    private float mScalingFactor;

    /**
     * {@code CompassWebView} のインスタンスを生成します.
     *
     * @param context {@code CompassWebView} を配置した {@code View} が渡された {@code Activity} やアプリケーション
     * {@link android.content.Context}
     */
    public CompassWebView(final Context context) {
        super(context);

        initialize();
    }

    /**
     * {@code CompassWebView} のインスタンスを生成します.
     *
     * @param context {@code CompassWebView} を配置した {@code View} が渡された {@code Activity} やアプリケーション
     * {@link android.content.Context}
     * @param attrs XML で定義された属性を保持する {@link AttributeSet} のインスタンス
     */
    public CompassWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Reads spotID from the CompassWebView styleable; the one-argument constructor skips this,
        // so there spotID stays null until setSpotID is called.
        initializeAttrs(context, attrs, 0, 0);
        initialize();
    }

    /**
     * {@code CompassWebView} のインスタンスを生成します.
     *
     * @param context {@code CompassWebView} を配置した {@code View} が渡された {@code Activity} やアプリケーション
     * {@link android.content.Context}
     * @param attrs XML で定義された属性を保持する {@link AttributeSet} のインスタンス
     * @param defStyleAttr この {@code View} に、 {@code context} で参照されているテーマから適用するデフォルトのスタイルへの参照
     */
    public CompassWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initializeAttrs(context, attrs, defStyleAttr, 0);
        initialize();
    }

    /**
     * {@code CompassWebView} のインスタンスを生成します.
     *
     * @param context {@code CompassWebView} を配置した {@code View} が渡された {@code Activity} やアプリケーション
     * {@link android.content.Context}
     * @param attrs XML で定義された属性を保持する {@link AttributeSet} のインスタンス
     * @param defStyleAttr この {@code View} に、 {@code context} で参照されているテーマから適用するデフォルトのスタイルへの参照
     * @param privateBrowsing {@code trueの時、Cookieなどは保存されない} のインスタンス
     */
    @Deprecated
    public CompassWebView(final Context context, final AttributeSet attrs, final int defStyleAttr,
        final boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);

        // No style resource is available in this signature, so 0 is passed and only defStyleAttr
        // and the theme supply defaults.
        initializeAttrs(context, attrs, defStyleAttr, 0);
        initialize();
    }

    /**
     * {@code CompassWebView} のインスタンスを生成します.
     * <p>
     * APIレベル 21 以上でのみ使用できます.
     *
     * @param context {@code CompassWebView} を配置した {@code View} が渡された {@code Activity} やアプリケーション
     * {@link android.content.Context}
     * @param attrs XML で定義された属性を保持する {@link AttributeSet} のインスタンス
     * @param defStyleAttr この {@code View} に、 {@code context} で参照されているテーマから適用するデフォルトのスタイルへの参照
     * @param defStyleRes {@code defStyleAttr} が無効な時に使用する、この {@code View} が持つデフォルトのスタイルのid
     */
    @TargetApi(21)
    public CompassWebView(final Context context, final AttributeSet attrs, final int defStyleAttr,
        final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initializeAttrs(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * 広告枠のID（{@code spotID} ）を設定します.
     * <p>
     * このメソッドは、スレッドセーフ（{@code MT safe} ）であることが保証されていません.
     * どのメソッドをコールするのかは必ず単一のスレッドだけから、スレッドセーフな実装の上でコールシーケンスは定義されなければなりません.
     *
     * @param spotID 広告枠の {@code spotID}
     */
    public void setSpotID(final String spotID) {
        this.spotID = spotID;
    }

    /**
     * コールバックの宛先である {@link CompassCallback} のインスタンスを設定します.
     *
     * @param callback コールバックの宛先である {@code CompassCallback} の具象クラスのインスタンス
     */
    public void setCallback(final CompassInternalCallback callback) {
        callbackReference = new WeakReference<CompassInternalCallback>(callback);
    }

    /**
     * ロケーション情報を設定します.
     *
     * @param location {@link android.location.Location} のインスタンス
     */
    public void setLocation(final Location location) {
        this.mLocation = location;
    }

    /**
     * アプリからフォアグランドに移動した時にコールされるメソッドです.
     * <p>
     * 広告がresponseを確保している場合、viewSizeを再計算し、その結果によって、表示するかしないかを決めます.
     */
    @Override
    public void onResume() {
        // 広告データが取得している場合のみに画像サイズの再判定を行う
        if (response != null) {

            // onCheckViewSize runs on a copy of the stored response; a false result only hides the
            // ad and keeps the response, so a later resume can show it again.
            if (!checkViewSize()) {
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
    }

    /**
     * {@code CompassWebView} インスタンスを破棄します.
     * <p>
     * このメソッドは {@code CompassWebView} インスタンスが廃棄 ({@code finalize} ) される前にコールされなければなりません.
     * <p>
     * このメソッドは、スレッドセーフ（ {@code MT safe} ）であることが保証されていません.
     * どのメソッドをコールするのかは必ず単一のスレッドだけから、スレッドセーフな実装の上でコールシーケンスは定義されなければなりません.
     *
     */
    @Override
    public void destroy() {
        // With the reference cleared, getCallback returns null, so callback() returns early for
        // any message still queued on the handler.
        if (callbackReference != null) {
            callbackReference.clear();
            callbackReference = null;
        }

        // クライアントの参照を全て解除する。
        stopLoading();
        // Detaching both clients stops further page-finish and new-window events from being posted
        // to the handler.
        setWebViewClient(null);
        setWebChromeClient(null);

        super.destroy();
    }

    /**
     * Compass APIをコールします.
     *
     * @param checkResponse レスポンス取得済みの場合にコールしないかどうか
     */
    void callCompassAPI(final boolean checkResponse) {
        // With checkResponse true, the request is skipped whenever a response is already stored;
        // the check happens now, at send time, not when the handler runs.
        sendEmptyMessage(CompassWebViewHandler.MESSAGE_CALL_API, checkResponse);
    }

    protected final CompassWebViewHandler getCompassWebViewHandler() {
        return compassWebViewHandler;
    }

    /**
     * Returns the listener cast to T, or null when none was set or it was collected; every
     * callback path relies on that null to do nothing.
     */
    protected final T getCallback() {

        if (callbackReference == null) {
            Log.d(TAG, "CompassCallback isn't set.");
            return null;
        }

        // This assignment compiles because CompassInternalCallback is a subtype of
        // CompassCallback.
        final CompassCallback callback = callbackReference.get();

        if (callback == null) {
            Log.w(TAG, "CompassCallback is null.");
            return null;
        }

        return (T) callback;

    }

    /**
     * WebViewに広告のHTMLを張り付けます.
     *
     * @param response HTMLの断片
     */
    protected final void updateHTML(final Bundle response) {
        // The response is stored before the message is posted, because loadHTML reads the field
        // rather than the message; two calls before the handler runs make both queued loads render
        // the newer response.
        this.response = response;
        // Rotation is parsed before any display checks, so getRotationSecond reflects the latest
        // response even if canShowAd later rejects it.
        setRotationSecond(response);
        sendEmptyMessage(CompassWebViewHandler.MESSAGE_LOAD_HTML, false);
    }

    /**
     * Dispatches one event to the current listener; LOAD_FAILURE expects at least one CompassError
     * and uses only the first.
     */
    protected final void callback(final CallbackMethod method, final CompassError... errors) {

        final T callback = getCallback();

        if (callback == null) {
            return;
        }

        switch (method) {
            case LOAD_SUCCESS:

                // isAdInvisibility is the flag left by the last canShowAd run; it is null before
                // the first run.
                callback.onLoadSuccess(getId(), isAdInvisibility);
                break;

            case SHOW:
                // 表示イベントを通知する.
                callback.onShow(getId());
                break;

            case LOAD_FAILURE:
                final CompassError error = errors[0];
                callback.onLoadFailure(getId(), error.getErrorCode(), error.getThrowable());
                break;

            case ADCLICK:
                // クリックイベントを通知する.
                callback.onAdClick();
                break;

            default:
                onCallbackDefault(callback, method, errors);
        }

    }

    /**
     * For ERROR_SYSTEM the first throwable is required and attached as the cause; any other code
     * builds an error without a cause and ignores throwables.
     */
    protected final void callbackLoadFailure(final CompassError.Code code, final Throwable... throwables) {
        if (code == CompassError.Code.ERROR_SYSTEM) {
            callback(CallbackMethod.LOAD_FAILURE, new CompassError(code, throwables[0]));
        } else {
            callback(CallbackMethod.LOAD_FAILURE, new CompassError(code));
        }
    }

    protected final String getString(final int resId) {
        return getResources().getString(resId);
    }

    protected final String getString(final int resId, final Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    private void initialize() {
        // The handler is created on the constructing thread, so every later message, including API
        // results routed through updateHTML, is processed on that thread's looper.
        compassWebViewHandler = new CompassWebViewHandler(this);
        // A single iframe client is shared by every popup WebView this view creates.
        compassIframeWebViewClient = new CompassIframeWebViewClient(compassWebViewHandler);

        // On failure, ERROR_SYSTEM is reported with the thrown cause and the view is hidden. On
        // success, the Bundle goes to updateHTML.
        apiCallback = new BaseAsyncTask.Callback<Bundle>() {
            @Override
            public void onException(final Throwable throwable) {
                callbackLoadFailure(CompassError.Code.ERROR_SYSTEM, throwable);
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPostExecute(Bundle data) {
                updateHTML(data);
            }

            @Override
            public void onFinally() {

            }
        };

        // WebViewの背景を透明に設定
        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        // スクロールバーの表示・非表示を設定
        setScrollbarFadingEnabled(false);

        // 縦スクロールバー表示
        setVerticalScrollBarEnabled(false);
        // 横スクロール表示
        setHorizontalScrollBarEnabled(false);

        // JavaScriptの有効化と広告リンクの処理を上書きするためにWebViewClientを設定
        setWebViewClient(new CompassWebViewClient(compassWebViewHandler));
        // Both clients post to the handler rather than touching the view, and each holds the
        // handler only weakly.
        setWebChromeClient(new CompassWebChromeClient(compassWebViewHandler));

        // サイズ変換用にDisplayMetricsを保持
        density = getResources().getDisplayMetrics().density;

        // isInEditMode is true in layout previews, where WebSettings setup is skipped.
        if (!isInEditMode()) {
            // プロパティの初期化(WebView)
            initializeSettings();
        }

        // 広告がない場合は非表示とする
        setVisibility(View.INVISIBLE);

        // Hook called last, after clients, settings and the initial INVISIBLE state are in place.
        initializeDefault();
    }

    protected void initializeDefault() {
        // サブクラスに振る舞いを追加可能
    }

    private void initializeAttrs(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {

        // Values come from the layout attributes, then defStyle, then defStyleRes. The array is
        // recycled right after reading.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompassWebView, defStyle, defStyleRes);

        initializeAttrs(a);

        a.recycle();

    }

    private void initializeAttrs(final TypedArray a) {
        // An absent attribute yields null, and the API call then throws CompassSDKRuntimeException
        // until setSpotID supplies a value.
        spotID = a.getString(R.styleable.CompassWebView_spotID);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeSettings() {

        // プロパティの初期化(WebSettings)
        final WebSettings settings = getSettings();

        // 画面上にズームのUIを表示させない
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        // SPEC:JavaScriptの有効化は必須
        settings.setJavaScriptEnabled(true);
        // _blank の場合、新しくwebviewを生成するかどうかを判定する。falseに設定するとwindow.open等が動作しなくなる
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);

        // コンパスUserAgentを任意で設定できるようにする
        final String originalUserAgent = settings.getUserAgentString();

        // 追加されていない場合は追加する
        if (TextUtils.indexOf(originalUserAgent, COMPASS_NAME) == -1) {
            // Appends the formatted version suffix only when "COMPASS" is absent, so repeated
            // setup does not stack suffixes. CompassWebViewProcess copies this user agent into the
            // API request.
            settings.setUserAgentString(originalUserAgent + getString(R.string.compass_user_agent_format, getString(R.string.version_name)));
        }

    }

    private void sendEmptyMessage(final int messageId, final boolean checksResponse) {
        sendMessage(messageId, null, checksResponse);
    }

    /**
     * Every message this view posts passes through here, so the stored-response check applies
     * uniformly.
     */
    private void sendMessage(final int messageId, final Object obj, final boolean checksResponse) {
        if (checksResponse && response != null) {
            return;
        }
        compassWebViewHandler.sendMessage(messageId, obj);
    }

    /**
     * Runs for a new-window request. It builds a popup WebView with the shared iframe client,
     * hands it over through the transport, reports the click, then sends the result message so
     * WebView loads the link target into the popup.
     */
    private void createIframeWebView(final Message message) {
        // クリックイベントを処理する、ダミーwebview生成
        iframeWebView = new WebView(getContext());
        iframeWebView.setWebViewClient(compassIframeWebViewClient);

        // message.obj must be the WebViewTransport that WebView supplied to onCreateWindow.
        final WebViewTransport transport = (WebViewTransport) message.obj;
        transport.setWebView(iframeWebView);

        // 「広告クリック」を通知.
        callback(CallbackMethod.ADCLICK);

        message.sendToTarget();
    }

    /**
     * Does nothing when no popup exists; otherwise releases the popup and clears the field, so a
     * repeated call does nothing.
     */
    private void destroyIframeWebView() {
        if (iframeWebView != null) {
            iframeWebView.stopLoading();
            iframeWebView.setWebViewClient(null);
            iframeWebView.setWebChromeClient(null);
            iframeWebView.destroy();
            iframeWebView = null;
        }
    }

    /**
     * The view's numeric id is sent as the request's webView value. An empty spotID makes the
     * process throw CompassSDKRuntimeException, which is not caught here and so leaves
     * handleMessage.
     */
    private void callCompassApi() throws CompassSDKRuntimeException {

        final String webViewId = String.valueOf(getId());

        compassWebViewProcess.callCompassApi(this, spotID, webViewId, mLocation, getContext(), apiCallback);
    }

    /**
     * Order matters. canShowAd validates and may report a failure, then the HTML and scaling
     * factor are computed, subclasses see a copy of the response, and only then is the page
     * loaded.
     */
    private void loadHTML() {

        if (!canShowAd()) {
            return;
        }

        final String html = createHtml(response);

        onHtmlCreated(deepCopyOfResponseBundle());

        // A null base URL loads the page as about:blank, with the HTML sent as UTF-8 text/html.
        loadDataWithBaseURL(null, html, COMPASS_MIME_TYPE, COMPASS_ENCODING, null);

    }

    private boolean canShowAd() {
        // 初期値（フラグがnullの可能性もあるので初期化）
        isAdInvisibility = false;

        // レスポンスが取得できていない場合 とりあえずエラーコールバック
        if (response == null) {
            callbackLoadFailure(CompassError.Code.RESPONSE_IS_NULL);
            return false;
        }

        // A response that carries only spot data is reported as FAILURE_RTB.
        if (CompassUtil.isOnlySpotResponse(response)) {
            callbackLoadFailure(CompassError.Code.FAILURE_RTB);
            return false;
        }

        // ADレスポンスの場合は表示可否チェック
        if (!CompassUtil.isEqualDisplay(response, getDisplayType())) {
            // 自動化が行なわれる場合は、例外的に処理を継続
            if (CompassUtil.isNoAdResponse(response)) {
                // A no-ad response of the wrong display type still proceeds, with isAdInvisibility
                // set so the listener can tell.
                isAdInvisibility = true;
            } else {
                callbackLoadFailure(CompassError.Code.INVALID_AD_TYPE);
                return false;
            }
        }

        // Passing every check still depends on the subclass size check, and a rejection there
        // sends no failure callback.
        return checkViewSize();
    }

    private boolean checkViewSize() {
        final Bundle bundle = deepCopyOfResponseBundle();

        return onCheckViewSize(bundle, density);
    }

    /**
     * Default accepts every size; subclasses receive a copy of the response and the screen
     * density.
     */
    protected boolean onCheckViewSize(final Bundle bundle, final float density) {
        return true;
    }

    private String createHtml(Bundle response) {

        final StringBuilder stringBuilder = new StringBuilder();

        // A non-scalable response renders at initial-scale=1.0 and leaves mScalingFactor
        // untouched, so getScalingFactor keeps the previous value, or 0 if no scalable response
        // has been seen.
        float scalingFactor = 1.0f;
        if (CompassUtil.isScalable(response)) {
            scalingFactor = CompassUtil.getScalingFactor(getActivity(), response, density);
            mScalingFactor = scalingFactor;
        }

        return compassWebViewProcess.createHtml(response, scalingFactor);
    }

    protected void onHtmlCreated(final Bundle bundle) {
        // サブクラスに振る舞いを追加可能
    }

    /** Default Browserでリンク先を表示しようとします. */
    private void openBrowser(final String linkedUri) {

        final Uri uri = Uri.parse(linkedUri);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing component and selector leaves resolution to action, data and the BROWSABLE
        // category alone.
        intent.setComponent(null);
        intent.setSelector(null);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "openBrowser: " + e.getMessage());
        }

    }

    /**
     * The copy gives hooks their own Bundle, so adding or removing keys there leaves the stored
     * response unchanged. response must be non-null.
     */
    private Bundle deepCopyOfResponseBundle() {
        final Bundle bundle = new Bundle(response);
        return bundle;
    }

    protected void onCallbackDefault(final T callback, final CallbackMethod method, final CompassError... errors) {
        // サブクラスに処理を追加可能
    }

    /**
     * A cleared handler reference arrives as null and makes this do nothing. With no objects an
     * empty message is sent; otherwise only the first object becomes the payload.
     */
    private static void callbackFromHandler(final CompassWebViewHandler handler, final int messageId, final Object... objects) {

        if (handler == null) {
            return;
        }

        if (objects == null || objects.length == 0) {
            handler.sendEmptyMessage(messageId);
        } else {
            handler.sendMessage(messageId, objects[0]);
        }

    }

    /**
     * Reads the "rotation" string. For example, "30" gives 30, while a missing, empty or
     * non-numeric value such as "abc" gives 0.
     */
    private void setRotationSecond(Bundle response) {
        if (response == null) {
            return;
        }

        String rotation = response.getString("rotation");

        if (rotation == null || rotation.isEmpty()) {
            this.rotationSecond = 0;
            return;
        }

        try {
            this.rotationSecond = Integer.parseInt(rotation);
        } catch (NumberFormatException e) {
            this.rotationSecond = 0;
        } catch (Exception e) {
            Log.d(TAG, "setRotationSecond: " + e.getMessage());
            this.rotationSecond = 0;
        }
    }

    /**
     * Read by createHtml to compute the scaling factor for scalable responses; null until a
     * subclass sets it.
     */
    protected void setActivity(Activity activity) {
        this.activity = activity;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected int getRotationSecond() {
        return rotationSecond;
    }

    protected float getScalingFactor() {
        return mScalingFactor;
    }

    protected float getDensity() {
        return density;
    }

    public Point getViewSize() {
        return viewSize;
    }

    public void setViewSize(Point viewSize) {
        this.viewSize = viewSize;
    }

    /**
     * Display type that a response must match in canShowAd.
     */
    protected abstract String getDisplayType();

    /**
     * Receives null on the page-finish path, because CompassWebViewClient posts an empty message.
     */
    protected void onPageFinish(final String message) {
        // サブクラスに処理を追加可能
    }

    /**
     * WebView用のハンドラクラスです.
     * <p>
     * WebViewスレッドとUIスレッドとの橋渡しを行います.
     */
    protected static final class CompassWebViewHandler extends Handler {

        protected static final int MESSAGE_LOAD_HTML = 0;

        protected static final int MESSAGE_CALL_API = 1;

        protected static final int MESSAGE_OPEN_BROWSER = 2;

        protected static final int MESSAGE_CREATE_IFRAME_VIEW = 3;

        protected static final int MESSAGE_DESTROY_IFRAME_VIEW = 4;

        // 途中経過を通知(広告が表示されたことの確認)
        protected static final int MESSAGE_LOAD_FINISH = 5;

        /** CompassWebViewのハンドラ */
        private final WeakReference<CompassWebView> webViewReference;

        /**
         * Set when a popup is created and cleared after the first browser launch. Only the popup's
         * first page start opens a browser, and later starts such as redirects are ignored until
         * another popup is made.
         */
        private boolean firstFlg = false;

        private CompassWebViewHandler(final CompassWebView webView) {
            webViewReference = new WeakReference<CompassWebView>(webView);
        }

        @Override
        public final void handleMessage(final Message message) {
            // The view is held weakly; once it is collected, queued messages are dropped.
            final CompassWebView webView = webViewReference.get();

            if (webView == null) {
                return;
            }

            switch (message.what) {
                case MESSAGE_LOAD_HTML:
                    webView.loadHTML();
                    break;

                case MESSAGE_CALL_API:
                    webView.callCompassApi();
                    break;

                case MESSAGE_OPEN_BROWSER:

                    if (message.obj != null) {
                        final String url = String.valueOf(message.obj);

                        // An empty url, or a start with no pending popup, is ignored and leaves
                        // the flag as it is.
                        if (TextUtils.isEmpty(url) || !firstFlg) {
                            break;
                        }

                        webView.openBrowser(url);
                        firstFlg = false;
                    }
                    break;

                case MESSAGE_CREATE_IFRAME_VIEW:
                    if (message.obj != null) {
                        firstFlg = true;
                        webView.createIframeWebView((Message) message.obj);
                    }

                    break;

                case MESSAGE_DESTROY_IFRAME_VIEW:
                    webView.destroyIframeWebView();
                    break;

                case MESSAGE_LOAD_FINISH:

                    final String adTag = message.obj == null ? null : String.valueOf(message.obj);
                    webView.onPageFinish(adTag);

                    break;
            }
        }

        /**
         * Message.obtain(this) takes a pooled message already targeted at this handler.
         */
        private void sendMessage(final int messageId, final Object obj) {
            final Message message = Message.obtain(this);
            message.what = messageId;
            message.obj = obj;
            message.sendToTarget();
        }

    }

    /**
     * CompassWebViewClientクラスです.
     * <p>
     * ページの読み込み完了を {@link Handler} クラスを使用してUIスレッドに通知します.
     */
    static class CompassWebViewClient extends WebViewClient {
        private final WeakReference<CompassWebViewHandler> handlerReference;

        public CompassWebViewClient(final CompassWebViewHandler handler) {
            handlerReference = new WeakReference<CompassWebViewHandler>(handler);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            // とりあえずLoad完了を通知
            callbackFromHandler(handlerReference.get(), CompassWebViewHandler.MESSAGE_LOAD_FINISH);
        }

    }

    static class CompassWebChromeClient extends WebChromeClient {

        private final WeakReference<CompassWebViewHandler> handlerReference;

        public CompassWebChromeClient(final CompassWebViewHandler handler) {
            handlerReference = new WeakReference<CompassWebViewHandler>(handler);
        }

        @Override
        public boolean onCreateWindow(final WebView view, final boolean isDialog, final boolean isUserGesture,
            final Message resultMsg) {
            // 別ビュー(別スレッド)の生成︓onCreateWindow()によるクリック対応
            // リンクをクリック時、クリック区分時に新しいビューを生成する

            final CompassWebViewHandler handler = handlerReference.get();

            if (handler == null) {
                return true;
            }

            // resultMsg is forwarded unsent; createIframeWebView fills its transport and sends it
            // from the handler's thread.
            handler.sendMessage(CompassWebViewHandler.MESSAGE_CREATE_IFRAME_VIEW, resultMsg);

            // ダミーwebviewはハンドラ側で生成するので return true する
            return true;
        }
    }

    static class CompassIframeWebViewClient extends WebViewClient {

        private final WeakReference<CompassWebViewHandler> handlerReference;

        public CompassIframeWebViewClient(final CompassWebViewHandler handler) {
            handlerReference = new WeakReference<CompassWebViewHandler>(handler);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {

            final CompassWebViewHandler handler = handlerReference.get();

            if (handler == null) {
                return;
            }

            // Every page start in a popup posts its URL; the handler's firstFlg decides whether a
            // browser opens.
            handler.sendMessage(CompassWebViewHandler.MESSAGE_OPEN_BROWSER, url);
        }

    }
}
