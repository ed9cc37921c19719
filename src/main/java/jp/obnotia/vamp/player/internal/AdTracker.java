/*
 * Serializable display-state flag for one ad. AdPlayer.show puts a fresh instance into the AdData
 * extra.
 */
package jp.obnotia.vamp.player.internal;

import java.io.Serializable;

/**
 * Display state of one ad, shared between the host and the player activity.
 */
public final class AdTracker implements Serializable {
    private boolean shown;

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
