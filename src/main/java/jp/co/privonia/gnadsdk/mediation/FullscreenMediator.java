/*
 * Routes fullscreen load results from the shared AdCallback base to the app's
 * FullscreenAdListener. The constructor picks the ad server base URL and installs a
 * FailureCallback as the adaptee listener. onLoadResult lets the base class handle each result
 * first, then posts a success or failure notice to the UI thread.
 */
package jp.co.privonia.gnadsdk.mediation;

import android.app.Activity;

import jp.co.privonia.gnadsdk.common.SdkException;
import jp.co.privonia.gnadsdk.adaptee.AdCallback;
import jp.co.privonia.gnadsdk.adaptee.BaseAdaptee;
import jp.co.privonia.gnadsdk.adaptee.Environment2;

public final class FullscreenMediator extends AdCallback {

    /**
     * 広告イベントリスナ
     */
    FullscreenAdListener listener;

    /**
     * @param activity  Activity
     * @param zoneId    ゾーンID
     * @param userAgent UserAgent
     */
    public FullscreenMediator(Activity activity, String zoneId, String userAgent) {

        super(activity, zoneId, userAgent);
        String baseUrl;
        // Test mode takes the base URL from Environment2, which FullscreenAd fills from the
        // manifest before building this mediator; otherwise a fixed endpoint is used.
        if (Environment2.getInstance().testMode) {
            baseUrl = Environment2.getInstance().sdkBaseUrl;
        } else {
            baseUrl = "https://a-mobile.ads.example/yie/ld/sm";
        }
        this.setBaseUrl(baseUrl);

        // 広告リスナーの設定
        this.adapteeListener = new FailureCallback();

    }

    @Override
    public final void onLoadResult(LoadResult state, SdkException error) {

        // The base class handles the result before the app is told. States other than SUCCESS or
        // FAIL notify nobody.
        super.onLoadResult(state, error);

        // 広告取得完了
        if (state == LoadResult.SUCCESS) {

            // The notice is posted with runOnUiThread, so the app's callback runs on the main
            // thread whichever thread reported the result.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.log(4, "Mediator", "Fullscreen interstitial load success Successful application side notification");
                    FullscreenMediator.this.listener.onAdLoaded();
                }
            });

            // 広告取得失敗
        } else if (state == LoadResult.FAIL) {

            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.log(4, "Mediator", "Fullscreen interstitial load success Successful application side notification");
                    FullscreenMediator.this.listener.onAdFailed(error);

                }
            });

        }

    }

    /**
     * 広告取得失敗通知クラス
     *
     */
    private final class FailureCallback implements BaseAdaptee.AdListener2 {

        /**
         * 広告取得失敗時
         *
         * @param error エラー
         */
        @Override
        public void onLoadError(final SdkException error) {
            logger.logAtDebug(3, "Mediator", "Fullscreen ad loading failed " + error.getAdNetworkName());
            // Adaptee errors are logged with their ad network name and forwarded to the inherited
            // errorListener, not straight to the app listener.
            FullscreenMediator.this.errorListener.onLoadError(error);
        }
    }
}
