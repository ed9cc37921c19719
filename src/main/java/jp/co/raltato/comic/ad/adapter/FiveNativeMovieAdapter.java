/*
 * Shows a Five native video ad: init stores the spot ID and enables the SDK singleton, and
 * createView builds a CustomLayoutAdView for that stored ID, attaches a listener and starts
 * loading. The method returns the base-class container immediately. The loaded view is added to
 * nativeAdContainer later from onAdLoaded, and load results reach the AdCallback as true or false.
 * init must therefore run before createView.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tormeren.AdErrorCode;
import com.tormeren.AdListener;
import com.tormeren.AdSdk;
import com.tormeren.AdState;
import com.tormeren.CustomLayoutAdView;

import org.json.JSONObject;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.util.Logger2;

/**
 * Five のネイティブ動画広告用アダプタ
 */
public final class FiveNativeMovieAdapter extends SkeletalNativeAdAdapter {

    /** スポットID */
    private String spotId;

    @Override
    public void init(final Activity activity, String spotId) {
        Logger2.d("FiveNativeMovieAdapter init spotId:" + spotId);

        this.spotId = spotId;

        // 初期化
        AdSdk.getInstance().enable();
    }

    @Override
    public View createView(final Activity activity, String spotId, final AdCallback callback) {

        Logger2.i("FiveNativeMovieAdapter onCreateView() spotId:" + spotId);

        // ネイティブ広告のコンテナ
        ViewGroup container = createContainer(activity);

        final CustomLayoutAdView fiveView;
        activity.getWindowManager().getDefaultDisplay();
        Logger2.i("FiveNativeMovieAdapter onCreateView() density:" + activity.getApplicationContext().getResources().getDisplayMetrics().density);
        float mdpi_pixel = 320;
        float  mDensity = activity.getApplicationContext().getResources().getDisplayMetrics().density;
        // The width is 320 density-independent pixels converted to physical pixels and truncated
        // by the cast: density 2.0 gives 640, and density 2.75 gives 880.
        int viewWidth = (int) (mdpi_pixel * mDensity);
        // 広告ビューには init で保持したスポットIDを使う
        fiveView = new CustomLayoutAdView(activity, this.spotId, viewWidth);
        // The listener is set before fiveView.load() starts loading, so no result is missed.
        fiveView.setListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // 読み込み完了の通知
                if (callback != null) {
                    // Success is reported before the state check, so the callback hears true even
                    // when the view is not added below.
                    callback.onAdLoadResult(true);
                }

                // Only a view in the LOADED state is attached; otherwise the container stays
                // empty.
                if (fiveView.getState() == AdState.LOADED) {
                    nativeAdContainer.addView(fiveView);
                }
            }

            @Override
            public void onAdError(AdErrorCode errorCode) {
                // 読み込み失敗の通知
                if (callback != null) {
                    // The error code is not passed on; the callback only learns that loading
                    // failed.
                    callback.onAdLoadResult(false);
                }
            }

            // The playback and navigation events below need no handling here; onStalled,
            // onRecovered and onImpression only write a log line.
            @Override
            public void onRedirected() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onResumed() {
            }

            @Override
            public void onVideoCompleted() {
            }

            @Override
            public void onReplay() {
            }

            @Override
            public void onStalled() {
                Logger2.i("AdFive onFiveAdRecover()");

            }

            @Override
            public void onRecovered() {
                Logger2.i("AdFive onFiveAdRecover()");

            }

            @Override
            public void onImpression() {
                Logger2.i("AdFive onFiveAdRecover()");

            }

        });

        // 広告の読み込みを開始
        fiveView.load();

        return container;
    }

    @Override
    public void setOptions(JSONObject options) {
        // 独自情報は受け取らない仕様
    }
}
