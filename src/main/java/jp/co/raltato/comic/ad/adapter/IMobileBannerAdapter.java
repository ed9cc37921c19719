/*
 * Shows an i-mobile inline banner: createView reads publisher, media and default spot IDs from
 * string resources, registers the spot, starts it and asks AdEnvironment to draw the ad into an
 * inflated container, which it returns. onDestroy3 tears the SDK down.
 */
package jp.co.raltato.comic.ad.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.d.ads.AdEnvironment;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

/**
 * i-mobile の広告を扱うアダプタクラスです。
 */
@SuppressLint("InflateParams")
public final class IMobileBannerAdapter extends SkeletalAdAdapter {

    public IMobileBannerAdapter() {
    }

    @Override
    public void onCreate2() {
    }

    @Override
    public View createView(final Activity activity, String spotIdString, AdCallback callback) {
        Logger2.d("IMobileAdapter#onCreateView");

        // リソースよりパラメータを取得
        final String publisherId = activity.getString(R.string.ad_imobile_publisher_id);
        final String mediaId = activity.getString(R.string.ad_imobile_media_id);
        String spotId = activity.getString(R.string.ad_imobile_default_ad_id);
        // A non-empty passed spot ID overrides the resource default; null or empty keeps the
        // default.
        if (!TextUtils.isEmpty(spotIdString)) {
            spotId = spotIdString;
        }

        // 広告を表示するコンテナ
        ViewGroup container = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.ad_imobile, null);

        // The order is register, then start, then show: the spot is registered and started before
        // showAd draws into the container.
        AdEnvironment.registerInlineSpot(activity, publisherId, mediaId, spotId);

        AdEnvironment.start(spotId);

        AdEnvironment.showAd(activity, spotId, container);

        return container;
    }

    @Override
    public void onStart3() {
    }

    @Override
    public void onResume4() {
    }

    @Override
    public void onPause3() {
    }

    @Override
    public void onStop2() {
    }

    /**
     * destroy takes no spot ID, so it acts on AdEnvironment as a whole, which the interstitial
     * adapter also uses.
     */
    @Override
    public void onDestroy3() {
        // 破棄処理
        AdEnvironment.destroy();
    }
}
