/*
 * Immutable pair of a loaded VastAd and its PlacementInfo, fixed in the constructor; serializing
 * it also writes both references, so VastAd must itself be serializable for that to succeed.
 */
package com.nordelin.ads;

import com.nordelin.ads.vast.VastAd;

import java.io.Serializable;

/**
 * The loaded ad and its placement settings.
 */
public class AdConfiguration implements Serializable {
    private final VastAd vastAd;
    private final PlacementInfo placementInfo;

    public AdConfiguration(VastAd vastAd, PlacementInfo placementInfo) {
        this.vastAd = vastAd;
        this.placementInfo = placementInfo;
    }

    public VastAd getVastAd() { return vastAd; }
    public PlacementInfo getPlacementInfo() { return placementInfo; }
}
