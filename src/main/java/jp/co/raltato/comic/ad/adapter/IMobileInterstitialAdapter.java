package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.ad.AdResourceIds;
import jp.co.raltato.comic.util.Logger2;

/**
 * i-mobile interstitial adapter. The spot ID chosen at setup is kept for showInterstitial.
 */
public final class IMobileInterstitialAdapter extends SkeletalAdAdapter implements InterstitialAdapter {

    /** i-mobile のスポットID */
    private String spotId;

    public IMobileInterstitialAdapter() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void setupInterstitial(Activity activity, String spotIdString, boolean fixedIdEnabled, AdCallback callback) {
        Logger2.debug("IMobileInterstitialAdapter#onSetupInterstitial");
        final String publisherId = activity.getString(AdResourceIds.AdStrings.ad_imobile_publisher_id);
        final String mediaId = activity.getString(AdResourceIds.AdStrings.ad_imobile_media_id);
        // The default interstitial ID comes from resources. A non-empty spotIdString overrides it.
        String spotId = activity.getString(AdResourceIds.AdStrings.ad_imobile_default_interstitial_ad_id);
        if (!TextUtils.isEmpty(spotIdString)) {
            spotId = spotIdString;
        }
        jp.co.d.a.a.f.a(activity, publisherId, mediaId, spotId);
        jp.co.d.a.a.f.a(spotId);
        // showInterstitial reads this value. Before setup it is null.
        this.spotId = spotId;
    }

    @Override
    public void showInterstitial(final Activity activity, boolean rename) {
        Logger2.debug("IMobileInterstitialAdapter#showInterstitial");
        if (rename) {
            // 閉じたらアクティビティを終了する
            jp.co.d.a.a.f.a(activity, spotId, new jp.co.d.a.a.h() {
                @Override
                public void e() {
                    activity.finish();
                }
            });
        } else {
            // Without rename, the activity stays open after the ad.
            jp.co.d.a.a.f.a(activity, spotId);
        }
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
        // Uses the same no-argument teardown call as the i-mobile banner adapter.
        jp.co.d.a.a.f.b();
    }
}
