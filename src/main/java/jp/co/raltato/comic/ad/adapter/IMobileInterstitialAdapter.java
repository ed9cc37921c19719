/*
 * Prepares and shows an i-mobile full-screen ad: setupInterstitial resolves the spot ID, registers
 * and starts it and keeps the ID in a field, and showInterstitial shows that spot later.
 * showInterstitial therefore needs a prior setup call.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;

import jp.co.d.ads.AdEnvironment;
import jp.co.d.ads.AdListener2;
import jp.co.raltato.comic.ad.AdCallback;
import jp.co.gartavia.comic.R;
import jp.co.raltato.comic.util.Logger2;

public final class IMobileInterstitialAdapter extends SkeletalAdAdapter implements InterstitialAdapter {

    /** i-mobile のスポットID */
    private String spotId;

    public IMobileInterstitialAdapter() {
    }

    @Override
    public void onCreate2() {
    }

    @Override
    public void setupInterstitial(Activity activity, String spotIdString, boolean fixedIdEnabled, AdCallback callback) {
        Logger2.d("IMobileInterstitialAdapter#onSetupInterstitial");
        final String publisherId = activity.getString(R.string.ad_imobile_publisher_id);
        final String mediaId = activity.getString(R.string.ad_imobile_media_id);
        String spotId = activity.getString(R.string.ad_imobile_default_interstitial_ad_id);
        // A non-empty passed ID replaces the resource default; otherwise the default interstitial
        // ID is used.
        if (!TextUtils.isEmpty(spotIdString)) {
            spotId = spotIdString;
        }
        AdEnvironment.registerFullscreenSpot(activity, publisherId, mediaId, spotId);
        AdEnvironment.start(spotId);
        // Stored only after registration and start, for showInterstitial to reuse.
        this.spotId = spotId;
    }

    @Override
    public void showInterstitial(final Activity activity, boolean rename) {
        Logger2.d("IMobileInterstitialAdapter#showInterstitial");
        // When the flag is true, the ad is shown with a listener that finishes the activity once
        // the ad is dismissed; when false, it is shown without one and the activity stays.
        if (rename) {
            // 閉じたらアクティビティを終了する
            AdEnvironment.showAd(activity, spotId, new AdListener2() {
                @Override
                public void onDismissed() {
                    activity.finish();
                }
            });
        } else {
            AdEnvironment.showAd(activity, spotId);
        }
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

    @Override
    public void onDestroy3() {
        AdEnvironment.destroy();
    }
}
