/*
 * Mutable, serializable bag of four placement values filled through setters after construction; a
 * fresh instance means sound off, skip offset 0, refresh time 0 and no error URL.
 */
package com.nordelin.ads;

import java.io.Serializable;
import java.net.URL;

/**
 * Placement settings sent in the ad response headers.
 */
public class PlacementInfo implements Serializable {
    private boolean soundEnabled = false;
    private int skipOffset = 0;
    /**
     * Null until set, so every reader must handle a missing error URL.
     */
    private URL errorUrl;
    private int refreshTime = 0;

    public PlacementInfo() {
    }

    public boolean isSoundEnabled() { return soundEnabled; }
    public void setSoundEnabled(boolean soundEnabled) { this.soundEnabled = soundEnabled; }
    public int getSkipOffset() { return skipOffset; }
    public void setSkipOffset(int skipOffset) { this.skipOffset = skipOffset; }
    public URL getErrorUrl() { return errorUrl; }
    public void setErrorUrl(URL errorUrl) { this.errorUrl = errorUrl; }
    public int getRefreshTime() { return refreshTime; }
    public void setRefreshTime(int refreshTime) { this.refreshTime = refreshTime; }
}
