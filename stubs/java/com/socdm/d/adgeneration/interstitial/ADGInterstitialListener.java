// Stand-in for the AdGeneration SDK's interstitial listener, outside code.
package com.socdm.d.adgeneration.interstitial;

import com.socdm.d.adgeneration.ADGConsts;

public abstract class ADGInterstitialListener {
    public abstract void onReceiveAd();

    public abstract void onFailedToReceiveAd(ADGConsts.ADGErrorCode code);

    public abstract void onCloseInterstitial();

    public void onOpenUrl() {
    }
}
