/*
 * AdMob custom-event interstitial that puts off all Compass work until show time.
 * requestInterstitialAd only stores the spot id, context and listener, and reports a load at once.
 * showInterstitial then builds a forwarder, sets the spot id statically on
 * CompassAdMobInterstitialFragment and shows it. It keeps the returned fragment so that destroy,
 * pause and resume can be passed on to it.
 */
package jp.quatevan.compass.smartphone.sdk.android.AdMob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import jp.quatevan.compass.smartphone.sdk.android.CompassInterstitialFragment;

public class CompassAdMobInterstitialAdapter implements CustomEventInterstitial {
    private String spotId;
    private Context context;
    private CustomEventInterstitialListener interstitialListener;
    private CompassInterstitialFragment compassInterstitialFragment;

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
                                      MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        spotId = serverParameter;
        this.context = context;
        // Because the load is reported before any Compass request, a Compass load failure can
        // reach AdMob only later, through the forwarder at show time.
        interstitialListener  = listener;

        //仮に必ず成功する
        interstitialListener.onAdLoaded();
    }

    @Override
    public void showInterstitial() {
        CompassAdMobInterstitialForwarder compassAdMobInterstitialForwarder = new CompassAdMobInterstitialForwarder(interstitialListener);
        CompassAdMobInterstitialFragment.setSpotId(spotId);
        // The context saved in requestInterstitialAd must be an Activity, or this cast throws
        // ClassCastException.
        compassInterstitialFragment = CompassAdMobInterstitialFragment.showAd((Activity) context, compassAdMobInterstitialForwarder);
    }

    @Override
    public void onDestroy() {
        if (compassInterstitialFragment != null) {
            compassInterstitialFragment.onDestroy();
        }
    }

    @Override
    public void onPause() {
        if (compassInterstitialFragment != null) {
            compassInterstitialFragment.onPause();
        }
    }

    @Override
    public void onResume() {
        if (compassInterstitialFragment != null) {
            compassInterstitialFragment.onResume();
        }
    }
}
