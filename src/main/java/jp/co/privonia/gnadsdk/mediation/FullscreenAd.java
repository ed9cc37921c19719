/*
 * Wraps a fullscreen interstitial ad for one zone and Activity: the constructor loads manifest
 * settings, sets up the logger and builds a FullscreenMediator with a cached user agent, and the
 * other methods delegate to that mediator. Callers set a listener, call loadAd, then showAd. Both
 * report failures to the listener as an SdkException and return false instead of throwing.
 * Lifecycle calls are forwarded to the mediator, and onDestroy drops it so later calls find it
 * null.
 */
package jp.co.privonia.gnadsdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import jp.co.privonia.gnadsdk.common.AdUtils;
import jp.co.privonia.gnadsdk.common.SdkException;
import jp.co.privonia.gnadsdk.common.SdkLogger;
import jp.co.privonia.gnadsdk.adaptee.Environment2;

public final class FullscreenAd {

    /**
     * SDK Activity
     */
    private Activity activity;

    /**
     * SDK Log output class
     */
    public SdkLogger logger;

    /**
     * Mediation
     */
    public FullscreenMediator mediator;

    /**
     * Log output class TAG
     */
    public static String TAG = "FullscreenInterstitial";

    /**
     * ゾーンID
     */
    private String zoneId;

    /**
     * 広告イベントリスナ
     */
    private FullscreenAdListener listener;

    /**
     * コンストラクタ
     *
     * @param zoneId   ゾーンID
     * @param activity アクティビティー
     */
    public FullscreenAd(String zoneId, Activity activity) {

        this.zoneId = zoneId;
        this.activity = activity;

        // 設定ファイルロード
        Environment2.getInstance().loadManifestMetaData(activity);

        // ログ出力クラスの取得
        logger = SdkLogger.getInstance();
        logger.loadLogLevel(activity.getApplicationContext());

        logger.log(4, TAG, "GNAdSDK ver=5.1.1");
        logger.log(4, TAG, "zoneId=" + this.zoneId);

        // 広告Loader生成
        if (mediator == null) {
            // UserAgentはプリファレンスに保存し、未保存の場合のみ取得する
            Context context = this.activity;
            // The user agent is cached in "privonia_pref.dat" under "useragent" and fetched only
            // while the stored value is empty. A null fetch is stored as "", so the next
            // construction tries the fetch again.
            SharedPreferences preferences = context.getSharedPreferences("privonia_pref.dat", 0);
            // Yields "" when nothing is cached, which the check below treats the same as a missing
            // value.
            String userAgent = preferences.getString("useragent", "");
            if (userAgent == null || userAgent.length() <= 0) {
                String fetchedUserAgent = AdUtils.getUserAgent(context);
                userAgent = fetchedUserAgent == null ? "" : fetchedUserAgent;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("useragent", userAgent);
                editor.commit();
            }
            // An empty string is passed on when the fetch returned null.
            mediator = new FullscreenMediator(this.activity, this.zoneId, userAgent);
        }
    }

    /**
     * 広告イベントリスナーをセットします
     *
     * @param listener 受信者を定義するイベントリスナーです
     */
    public final void setListener(final FullscreenAdListener listener) {
        this.listener = listener;
        // Both references are kept. This class uses its copy for synchronous failures, while the
        // mediator's copy receives the load results it posts to the UI thread, so set it before
        // loadAd.
        this.mediator.listener = listener;
    }

    /**
     * 広告取得
     *
     * @return 成功(true)/失敗(false)
     */
    public final synchronized boolean loadAd() {

        boolean isSuccess = false;
        this.logger.log(4, TAG, "loadRequest zoneID=" + this.zoneId);

        if (mediator != null) {
            try {

                // Readiness is checked before loading. A mediator that is not ready is reported to
                // the listener as code 1001, and loadAd returns false.
                if (!mediator.isReady()) {
                    throw new SdkException("Privonia", 1001);
                }

                // 広告取得
                mediator.load();

                // true means only that load() returned without throwing; whether the load itself
                // succeeds is delivered separately through the listener.
                isSuccess = true;

            } catch (SdkException e) {
                if (this.listener != null) {
                    this.listener.onAdFailed(e);
                }
            } catch (Exception e) {
                // Any other exception is logged and wrapped in a new SdkException with its
                // message, so the listener always receives an SdkException.
                logger.logAtDebug(5, TAG, e.getMessage());
                if (this.listener != null) {
                    this.listener.onAdFailed(new SdkException("Privonia", e.getMessage()));
                }
            }
        } else {

            logger.log(5, FullscreenAd.TAG, "can not loadRequest because Mediator is null");
        }
        return isSuccess;
    }

    /**
     * 広告表示
     *
     * @return true:成功/false:失敗
     */
    public final synchronized boolean showAd() {

        logger.log(4, TAG, "show Start");
        boolean isSuccess = false;

        if (mediator != null) {
            try {

                // The checks run in a fixed order: an ad already showing (10521), then no adapter
                // available (10511), then a mediator that is not ready (1001). The first check
                // that fails decides the reported code.
                if (mediator.showing) {
                    throw new SdkException("Privonia", 10521);
                }

                //在庫があるか確認
                if (!hasAvailableAd()) {
                    throw new SdkException("Privonia", 10511);
                }

                if (!mediator.isReady()) {
                    throw new SdkException("Privonia", 1001);
                }

                // 広告配信
                mediator.show();

                isSuccess = true;

            } catch (SdkException e) {
                if (this.listener != null) {
                    this.listener.onAdFailed(e);
                }
            } catch (Exception e) {
                // A failure outside these checks clears the showing flag, so a show that broke
                // partway does not make every later showAd fail the 10521 check.
                mediator.showing = false;
                if (this.listener != null) {
                    this.listener.onAdFailed(new SdkException("Privonia", e.getMessage()));
                }
            }
        }
        // With no mediator, for example after onDestroy, showAd returns false without notifying
        // the listener.
        return isSuccess;
    }

    /**
     * 広告配信可能チェック
     *
     * @return 結果
     */
    public final boolean hasAvailableAd() {
        // An ad is available when the mediator holds at least one adapter. An empty list makes
        // showAd fail with 10511.
        return (!this.mediator.getAdapters().isEmpty());
    }

    /**
     * ライフサイクルイベント
     */
    public final void onStart() {

        logger.logAtDebug(3, TAG, "onStart()");
        if (this.mediator != null) {
            this.mediator.onStart();
        } else {
            logger.logError(TAG, "onStart() mMediator instance does not exist.");
        }
    }

    /**
     * ライフサイクルイベント
     */
    public final void onResume() {
        logger.logAtDebug(3, TAG, "onResume()");
        if (this.mediator != null) {
            this.mediator.onResume();
        } else {
            logger.logError(TAG, "onResume() mMediator instance does not exist.");
        }
    }

    /**
     * ライフサイクルイベント
     */
    public final void onDestroy() {

        logger.logAtDebug(3, TAG, "onDestroy()");
        try {
            if (this.mediator != null) {
                // The listener is detached before destroy(), and the reference is cleared
                // afterwards so later calls take the null branches. If destroy() throws, the
                // reference stays set and the error is only logged.
                this.mediator.listener = null;
                this.mediator.destroy();
                this.mediator = null;
            }
        } catch (Exception e) {
            logger.logError(TAG, e.getMessage());
        }
    }
}
