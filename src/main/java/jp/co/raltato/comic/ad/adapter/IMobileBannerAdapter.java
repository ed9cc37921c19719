package jp.co.raltato.comic.ad.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdResourceIds;
import jp.co.raltato.comic.util.Logger2;

/**
 * i-mobile の広告を扱うアダプタクラスです。
 */
@SuppressLint("InflateParams")
public final class IMobileBannerAdapter extends SkeletalAdAdapter {

    public IMobileBannerAdapter() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public View createView(final Activity activity, String spotIdString, AdCallback callback) {
        Logger2.debug("IMobileAdapter#onCreateView");

        // リソースよりパラメータを取得
        final String publisherId = activity.getString(AdResourceIds.AdStrings.ad_imobile_publisher_id);
        final String mediaId = activity.getString(AdResourceIds.AdStrings.ad_imobile_media_id);
        // The default ad ID comes from resources. A non-empty spotIdString overrides it.
        String spotId = activity.getString(AdResourceIds.AdStrings.ad_imobile_default_ad_id);
        if (!TextUtils.isEmpty(spotIdString)) {
            spotId = spotIdString;
        }

        // 広告を表示するコンテナ
        ViewGroup container = (ViewGroup) LayoutInflater.from(activity).inflate(AdResourceIds.LayoutRes.ad_imobile, null);

        // These three calls run in this order on every createView with the chosen spot ID. Only
        // the last one takes the container.
        jp.co.d.a.a.f.b(activity, publisherId, mediaId, spotId);

        jp.co.d.a.a.f.a(spotId);

        jp.co.d.a.a.f.a(activity, spotId, container);

        return container;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // 破棄処理
        jp.co.d.a.a.f.b();
    }
}
