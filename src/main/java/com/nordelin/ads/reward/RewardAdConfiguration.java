/*
 * Immutable pairing of a reward VAST ad with its placement info, Serializable so the two can
 * travel as one object; serializing succeeds only if both field types are serializable.
 */
package com.nordelin.ads.reward;

import com.nordelin.ads.PlacementInfo;

import java.io.Serializable;

class RewardAdConfiguration implements Serializable {
    private final RewardVastAd mVastAd;
    private final PlacementInfo mPlacementInfo;

    public RewardAdConfiguration(final RewardVastAd vastAd,
                                 final PlacementInfo placementInfo) {
        mVastAd = vastAd;
        mPlacementInfo = placementInfo;
    }

    public RewardVastAd getVastAd() {
        return mVastAd;
    }

    public PlacementInfo getPlacementInfo() {
        return mPlacementInfo;
    }
}
