/*
 * Serializable holder pairing a parsed VastAd with its AdTracker and an ad ID string; the three
 * references are fixed at construction and only read afterwards.
 */
package jp.obnotia.vamp.player.internal;

import java.io.Serializable;

import jp.obnotia.vamp.player.vast.VastAd;

public final class AdData implements Serializable {
    private final VastAd ad;
    private final AdTracker info;
    private final String adId;

    public AdData(VastAd ad, AdTracker info, String adId) {
        this.ad = ad;
        this.info = info;
        this.adId = adId;
    }

    public final VastAd getAd() {
        return this.ad;
    }

    public final AdTracker getInfo() {
        return this.info;
    }

    public final String getAdId() {
        return this.adId;
    }
}
