/*
 * Mutable holder for an ad's title and description text; both stay null until their setters are
 * called, and nothing checks the values set.
 */
package com.nordelin.ads;

/**
 * Title and description of a loaded ad.
 */
public class NativeAd {
    private String adTitle;
    private String adDescription;

    public NativeAd() {
    }

    public String getAdTitle() { return adTitle; }
    public void setAdTitle(String adTitle) { this.adTitle = adTitle; }
    public String getAdDescription() { return adDescription; }
    public void setAdDescription(String adDescription) { this.adDescription = adDescription; }
}
