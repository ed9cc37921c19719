/*
 * Prepares and shows adstir reward videos: setupInterstitial picks the normal or fixed path, and
 * each path initialises AdstirVideoAds, creates an AdstirVideoReward with spot number 13, attaches
 * rewardListener and optionally preloads. showInterstitial then plays the prepared video, so setup
 * must come first.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.ad_stir.interstitial.AdstirVideoAds;
import com.ad_stir.videoreward.AdstirVideoReward;
import com.ad_stir.videoreward.AdstirVideoRewardListener;

import jp.co.raltato.comic.ad.AdCallback;
import jp.co.raltato.comic.util.Logger2;

/**
 * adstir リワード動画広告用アダプタ
 */
public final class AdstirRewardAdapter extends SkeletalAdAdapter implements InterstitialAdapter {

    /** 事前読み込みを行わないかのフラグ */
    public boolean preloadDisabled = false;

    /** アドステアリワード動画広告 */
    public AdstirVideoReward rewardVideo;

    /**
     * Read only during setup and handed to the new AdstirVideoReward, so it has to be assigned
     * before setupInterstitial; assigning it later does not reach an existing rewardVideo.
     */
    public AdstirVideoRewardListener rewardListener;

    public AdstirRewardAdapter() {
    }

    @Override
    public void onCreate2() {
    }

    @Override
    public void setupInterstitial(Activity activity, String spotId, boolean fixedSpot, AdCallback callback) {
        Logger2.d("AdstirRewardAdapter#onSetupInterstitial");
        if (fixedSpot) {
            setupFixed(activity, spotId);
        } else {
            setupNormal(activity, spotId);
        }
    }

    @Override
    public void showInterstitial(Activity activity, boolean rename) {
        Logger2.d("AdstirRewardAdapter#showInterstitial");
        // rewardVideo is only assigned in setupNormal or setupFixed, so this needs a prior
        // setupInterstitial call.
        rewardVideo.showRewardVideo();
    }

    private void setupNormal(Activity activity, String spotId) {
        String fixSpotId = spotId;
        // A null or empty spot ID falls back to the fixed media ID literal.
        if (TextUtils.isEmpty(fixSpotId)) {
            fixSpotId = "YOUR_ADSTIR_MEDIA_ID";
        }
        Logger2.d("AdstirRewardAdapter#setupNormal fixSpotId:" + fixSpotId);
        String MEDIAID = fixSpotId;
        int SPOTNO = 13;
        AdstirVideoAds.init(activity, MEDIAID, SPOTNO);
        rewardVideo = new AdstirVideoReward(activity, MEDIAID, SPOTNO);
        rewardVideo.setAdstirVideoRewardListener(rewardListener);
        // When preloadDisabled is set before setup, no load() is issued here.
        if (!preloadDisabled) {
            rewardVideo.load();
        }
    }

    /**
     * 渡されたスポットIDに関わらず既定のメディアIDを使う
     */
    private void setupFixed(Activity activity, String spotId) {
        String MEDIA_ID;
        TextUtils.isEmpty(spotId);
        MEDIA_ID = "YOUR_ADSTIR_MEDIA_ID";
        int SPOT_NO = 13;
        AdstirVideoAds.init(activity, MEDIA_ID, SPOT_NO);
        rewardVideo = new AdstirVideoReward(activity, MEDIA_ID, SPOT_NO);
        rewardVideo.setAdstirVideoRewardListener(rewardListener);
        if (!preloadDisabled) {
            rewardVideo.load();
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
    }
}
