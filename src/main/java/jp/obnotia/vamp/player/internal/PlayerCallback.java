/*
 * Events AdPlayer delivers to its owner, each with a report map built from the ad.
 * onDownloadStart, onReceive and download failures arrive on AdPlayer's worker thread.
 */
package jp.obnotia.vamp.player.internal;

import java.util.Map;

import jp.obnotia.vamp.player.EndCard;
import jp.obnotia.vamp.player.VAMPPlayerError;

/**
 * Events from AdPlayer to its owner.
 */
public interface PlayerCallback {
    void onComplete(Map<String, String> report);

    void onFail(Map<String, String> report, VAMPPlayerError error);

    void onPlay(Map<String, String> report);

    void onReceive(Map<String, String> report);

    void onSendBeacon(String beaconType, Map<String, String> beaconInfo);

    /**
     * AdPlayer passes its isCancel and isCloseWithAdClick flags, in that order, as userAction and
     * isClick.
     */
    void onClose(Map<String, String> report, boolean userAction, boolean isClick);

    void onDownloadStart(String url);

    /**
     * Called right after onComplete. A non-null card is shown at once; null shows nothing.
     */
    EndCard onShowEndCard(Map<String, String> report);
}
