package com.tormeren;

import com.tormeren.core.MediaConfig;
import com.tormeren.core.service.action.LoadEvent;

/**
 * Receives the load result for one SlotController. reportLaa is always true, so the LOAD beacon always carries
 * "laa".
 */
final class LoadCallback implements LoadListener {
    LoadCallback(SlotController owner, AdCallback callback) {
        this.owner = owner;
        this.callback = callback;
        this.reportLaa = true;
    }

    @Override
    public final void onLoadError(MediaConfig error) {
        owner.reportError(error, 0, null);
    }

    @Override
    public final void onLoaded(AdEntry sizedAd) {
        // setLoadedAd must come first: markLoaded's LOAD beacon and playback callbacks read the ad
        // and tracker it sets.
        owner.setLoadedAd(sizedAd);
        owner.getEventRouter().dispatch(sizedAd.ad, owner, new LoadEvent());
        callback.onAdReady(sizedAd);
        owner.markLoaded(sizedAd, reportLaa);
    }

    final SlotController owner;
    final AdCallback callback;
    final boolean reportLaa;
}
