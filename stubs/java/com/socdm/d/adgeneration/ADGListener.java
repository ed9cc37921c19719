// Stand-in for the AdGeneration SDK's banner listener, outside code.
package com.socdm.d.adgeneration;

public abstract class ADGListener {
    public abstract void onReceiveAd();

    public void onReceiveAd(Object ad) {
    }

    public abstract void onFailedToReceiveAd(ADGConsts.ADGErrorCode code);

    public void onOpenUrl() {
    }
}
