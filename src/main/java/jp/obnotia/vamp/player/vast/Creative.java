/*
 * Linear-creative data that VastAd.parse builds: whether the first Creative declared apiFramework
 * "apc", and the ad's AdSystem text as its network.
 */
package jp.obnotia.vamp.player.vast;

import java.io.Serializable;

/**
 * The linear creative of a VAST ad: "apc" creatives name the ad network that serves them.
 */
public class Creative implements Serializable {
    private final boolean apc;
    /**
     * VastAd.parse fills this from the AdSystem text, so it may be null.
     */
    private final String adNetwork;

    public Creative(boolean apc, String adNetwork) {
        this.apc = apc;
        this.adNetwork = adNetwork;
    }

    public boolean isApc() {
        return apc;
    }

    public String getAdNetwork() {
        return adNetwork;
    }
}
