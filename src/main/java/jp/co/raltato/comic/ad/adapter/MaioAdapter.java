/*
 * Bridges the maio rewarded-video SDK into Google Mobile Ads mediation. The mediation layer calls
 * initialize, loadAd and showVideo, and this class, registered as the maio listener, turns maio
 * events into calls on the stored MediationRewardedVideoAdListener. initialize must run first,
 * since it stores the listener and starts maio, and loadAd does nothing until onInitialized has
 * set the flag. Both initialize and loadAd parse the server parameters into mediaId and zoneId,
 * which the init, readiness and show calls use.
 */
package jp.co.raltato.comic.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListenerInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maioリワード広告用アダプター
 */
public class MaioAdapter implements MediationRewardedVideoAdAdapter, MaioAdsListenerInterface {

    /**
     * Set only by onInitialized and never reset.
     */
    private boolean initialized;
    private String mediaId;
    private String zoneId;
    private MediationRewardedVideoAdListener listener;

    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest, String s, MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle mediationExtras) {
        this.listener = listener;
        parseParameters(serverParameters);
        if (!isInitialized()) {
            // The context is cast to Activity, so initialize needs an Activity context; maio
            // reports completion through onInitialized.
            MaioAds.init((Activity) context, mediaId, this);
        }
    }

    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle mediationExtras) {
        // Before maio has initialized, the request is dropped without notifying the listener.
        if (!isInitialized()) {
        	return;
        }

        parseParameters(serverParameters);
        // Readiness is whatever maio reports for zoneId at this moment; no load is started here,
        // so a false answer becomes an immediate failure with error code 3.
        boolean adReady = MaioAds.canShow(zoneId);

        if (adReady) {
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        } else {
            if (listener != null) {
            	listener.onAdFailedToLoad(this, 3);
            }
        }
    }

    /**
     * Reads the "parameter" string as JSON holding mediaId and zoneId, where missing keys become
     * empty strings. For example, {"mediaId":"m1","zoneId":"z1"} gives m1 and z1, while plain text
     * m1 is not JSON, so it becomes mediaId and zoneId keeps its previous value, null on the first
     * call.
     */
    private void parseParameters(Bundle serverParameters) {
        final String parameter;

        parameter = serverParameters.getString("parameter");

        try {
            JSONObject object = new JSONObject(parameter);
            mediaId = object.optString("mediaId");
            zoneId = object.optString("zoneId");
        } catch (JSONException e) {
            Log.w("MaioAdapter Error", "json\u304b\u3089mediaid/zoneId \u53d6\u5f97\u3067\u304d\u306a\u304b\u3063\u305f");
            mediaId = parameter;
        }
    }

    @Override
    public void showVideo() {
        // Shows the ad for the zone parsed most recently.
        MaioAds.show(zoneId);
    }

    @Override
    public void onInitialized() {
        initialized = true;
        if (listener != null) {
            listener.onInitializationSucceeded(MaioAdapter.this);
        }
    }

    @Override
    public void onChangedCanShow(String zoneId, boolean newValue) {
    }

    @Override
    public void onOpenAd(String zoneId) {
        if (listener != null) {
            listener.onAdOpened(MaioAdapter.this);
        }
    }

    @Override
    public void onStartedAd(String zoneId) {
        if (listener != null) {
        	listener.onVideoStarted(MaioAdapter.this);
        }
    }

    @Override
    public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
        // A skipped video earns nothing; a finished one grants one reward item with an empty type.
        if (!skipped) {
            if (listener != null) {
            	listener.onRewarded(MaioAdapter.this, new MaioRewardItem(""));
            }
        }
    }

    @Override
    public void onClosedAd(String zoneId) {
        if (listener != null) {
            listener.onAdClosed(MaioAdapter.this);
        }
    }

    @Override
    public void onClickedAd(String zoneId) {
        // A click is reported both as a click and as leaving the app.
        if (listener != null) {
            listener.onAdClicked(MaioAdapter.this);
            listener.onAdLeftApplication(MaioAdapter.this);
        }
    }

    @Override
    public void onFailed(final FailNotificationReason reason, String zoneId) {
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Reward item passed to onRewarded; its amount is fixed at 1.
     */
    final class MaioRewardItem implements RewardItem {

        private final int amount;
        private final String type;
        
        public MaioRewardItem(final String type) {
            this.type = type;
            amount = 1;
        }

        @Override
        public final int getAmount() {
            return amount;
        }

        @Override
        public final String getType() {
            return type;
        }
    }
}
