/*
 * App-facing callbacks that VAMP calls for the load, show and close events of a placement.
 */
package jp.obnotia.vamp;

/**
 * Main events of a rewarded video placement.
 */
public interface VAMPListener {
    void onReceive(String placementId);

    void onFailedToLoad(VAMPError error);

    void onFailedToShow(VAMPError error);

    void onComplete(String placementId);

    void onClose();
}
