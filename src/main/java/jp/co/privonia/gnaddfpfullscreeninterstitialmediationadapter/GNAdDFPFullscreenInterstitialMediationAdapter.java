/*
 * Connects a Google Mobile Ads custom-event interstitial to the SDK's FullscreenAd.
 * requestInterstitialAd takes the zone id from the server parameter, keeps the mediation listener,
 * and builds a FullscreenAd on the context cast to an Activity. It then attaches the anonymous
 * listener, starts the ad and loads it. Load results come back through that listener, which passes
 * success, or a translated error code, to the mediation listener. showInterstitial, onPause,
 * onResume and onDestroy act only on the FullscreenAd built by an earlier request, and they leave
 * it alone when no request has run.
 */
package jp.co.privonia.gnaddfpfullscreeninterstitialmediationadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import jp.co.privonia.gnadsdk.common.SdkException;
import jp.co.privonia.gnadsdk.common.SdkLogger;
import jp.co.privonia.gnadsdk.mediation.FullscreenAdListener;
import jp.co.privonia.gnadsdk.mediation.FullscreenAd;

public class GNAdDFPFullscreenInterstitialMediationAdapter implements CustomEventInterstitial {

    /**
     * This is the process-wide logger instance, so the level loaded in requestInterstitialAd also
     * filters every other SDK class that logs through it.
     */
    private SdkLogger logger = SdkLogger.getInstance();
    /**
     * Each request sets this field, and the adListener callbacks use it without a null check; they
     * can fire only after requestInterstitialAd has attached the listener.
     */
    private CustomEventInterstitialListener mediationListener;

    private FullscreenAd fullscreenAd;

    private String logTag = "GNAdDFPFullscreenMediationAdapter";
    private String zoneId;

    @Override
    public void requestInterstitialAd(Context context,
                                      CustomEventInterstitialListener customEventInterstitialListener,
                                      String serverParameter,
                                      MediationAdRequest mediationAdRequest,
                                      Bundle bundle) {
        // The manifest log level is loaded before the first log call, so the INFO lines below are
        // filtered by the configured level rather than the default of ERROR.
        logger.loadLogLevel(context);
        logger.log(Log.INFO, logTag, "requestInterstitialAd");
        logger.log(Log.INFO, logTag, "GNAdDFPFullscreenMediationAdapter version = 5.1.1.0");

        zoneId = serverParameter;
        mediationListener = customEventInterstitialListener;

        logger.log(Log.INFO, logTag, "zoneId: " + zoneId);

        // The cast requires an Activity; any other Context throws ClassCastException here, before
        // any listener is set or any load starts.
        fullscreenAd = new FullscreenAd(zoneId, (Activity)context);
        // The listener is attached before loadAd so that an early load result still reaches
        // mediationListener.
        fullscreenAd.setListener(adListener);
        fullscreenAd.onStart();
        fullscreenAd.loadAd();
    }

    @Override
    public void showInterstitial() {
        // This covers show being called before any request or before the ad has loaded; in both
        // cases only a log line is written.
        if(fullscreenAd != null && fullscreenAd.hasAvailableAd()) {
            logger.log(Log.INFO, logTag, "GNSFullscreenAd show");
            fullscreenAd.showAd();
        } else {
            logger.log(Log.INFO, logTag, "Did not show fullscreen interstitial ad.");
        }
    }

    @Override
    public void onDestroy() {
        logger.log(Log.INFO, logTag, "onDestroy");
        if (fullscreenAd != null) {
            fullscreenAd.onDestroy();
        }
    }

    @Override
    public void onPause() {
        logger.log(Log.INFO, logTag, "onPause");
        if (fullscreenAd != null) {
            // The pause work is done on the ad's fields here: a debug log, then a pause of its
            // mediator if one exists, and otherwise an error log.
            fullscreenAd.logger.logAtDebug(Log.DEBUG, FullscreenAd.TAG, "onPause()");
            if (fullscreenAd.mediator != null) {
                fullscreenAd.mediator.pause();
                return;
            }
            fullscreenAd.logger.logError(FullscreenAd.TAG, "onPause() mMediator instance does not exist.");
        }
    }

    @Override
    public void onResume() {
        logger.log(Log.INFO, logTag, "onResume");
        if (fullscreenAd != null) {
            fullscreenAd.onResume();
        }
    }

    private FullscreenAdListener adListener = new FullscreenAdListener() {
        @Override
        public final void onAdLoaded() {
            logger.log(Log.INFO, logTag, "fullscreenInterstitialAdDidReceiveAd" + " load success");
            mediationListener.onAdLoaded();
        }

        @Override
        public final void onAdFailed(SdkException ex) {

            logger.log(Log.WARN, logTag, "didFailToLoadWithError: AdNetworkName"
                    + ex.getAdNetworkName() + " ErrorCode = " + ex.getErrorCode() + " ErrorMessage = " + ex.getMessage());

            // These defaults are overwritten, because every branch of the switch, default
            // included, assigns both values.
            int errorCode = AdRequest.ERROR_CODE_INTERNAL_ERROR;
            String errorMessage = "";

            // Example: code 80011 maps to NO_FILL, 1101 and 1201 map to INVALID_REQUEST, and 1001
            // maps to NETWORK_ERROR; any other code, such as 9001, becomes INTERNAL_ERROR.
            switch (ex.getErrorCode()) {
                case 1101:
                case 1201:
                    errorCode = AdRequest.ERROR_CODE_INVALID_REQUEST;
                    errorMessage = "The ad request was invalid for instance, the ad unit ID was incorrect";
                    break;
                case 80011:
                    errorCode = AdRequest.ERROR_CODE_NO_FILL;
                    errorMessage = "The ad request was successful, but no ad was returned due to lack of ad inventory";
                    break;
                case 1001:
                    errorCode = AdRequest.ERROR_CODE_NETWORK_ERROR;
                    errorMessage = "The ad request was unsuccessful due to network connectivit";
                    break;
                default:
                    errorCode = AdRequest.ERROR_CODE_INTERNAL_ERROR;
                    errorMessage = "Something happened internally for instance, an invalid response was received from the ad server";
                    break;
            }

            // errorMessage is only logged here; the mediation listener receives the numeric code
            // alone.
            logger.log(Log.WARN, logTag, "didFailToLoadWithError: DFP ErrorCode:" + errorCode + " ErrorMessage:" + errorMessage);

            mediationListener.onAdFailedToLoad(errorCode);
        }
    };
}
