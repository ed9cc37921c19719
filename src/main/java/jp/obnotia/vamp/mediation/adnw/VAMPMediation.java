/*
 * Adapter for the SDK's own network, where the unit id is the address of a VAST document. loadAd
 * fetches it on a background task and hands the body to a new VAMPPlayer. The player's callbacks
 * come back through PlayerListener, and each becomes an AdResult posted to the base class. showAd
 * asks the player to show, and isShowing decides whether a player failure counts as a load or a
 * show failure.
 */
package jp.obnotia.vamp.mediation.adnw;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Map;

import jp.obnotia.vamp.AdResult;
import jp.obnotia.vamp.VAMP;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.player.EndCard;
import jp.obnotia.vamp.player.PlayerListener;
import jp.obnotia.vamp.player.VAMPPlayer;
import jp.obnotia.vamp.player.VAMPPlayerError;
import jp.obnotia.vamp.utils.ErrorDetail;
import jp.obnotia.vamp.utils.HttpRequest;
import jp.obnotia.vamp.utils.Logger2;
import jp.obnotia.vamp.utils.TaskExecutor;

/**
 * Built-in network: the unit id is a VAST tag URL, played with the SDK's own {@link VAMPPlayer}.
 */
public class VAMPMediation extends RewardedAd implements PlayerListener {
    private String vastUrl;
    private VAMPPlayer player;

    @Override
    final void configure(String unitId, JSONObject params) {
        // Surrounding whitespace is trimmed; params are not used.
        vastUrl = unitId != null ? unitId.trim() : null;
    }

    @Override
    final boolean isSdkAvailable() {
        return true;
    }

    @Override
    final boolean isSupportedOsVersion() {
        return true;
    }

    @Override
    final boolean loadAd() {
        // Destroys any earlier player first, so each load uses a fresh one.
        clear();
        player = new VAMPPlayer(activity);
        player.setPlayerListener(this);
        TaskExecutor.execute(new HttpRequest(vastUrl, new HttpRequest.Callback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                // player is null when clear or destroy ran while the request was in flight. That
                // case, and any status other than 200, such as 204, becomes LOAD_FAILED with
                // NO_ADSTOCK.
                if (statusCode != HttpURLConnection.HTTP_OK || player == null) {
                    postResult(new AdResult(AdResult.LOAD_FAILED, getAdNetworkName(), VAMPError.NO_ADSTOCK,
                            new ErrorDetail().setMessage("VAST response code " + statusCode)));
                    return;
                }
                player.loadVAST(body, vastUrl);
            }

            @Override
            public void onError(Exception exception, int responseCode, String message) {
                postResult(new AdResult(AdResult.LOAD_FAILED, getAdNetworkName(), VAMPError.ADNETWORK_ERROR,
                        new ErrorDetail().setMessage(message)));
            }

            @Override
            public void onCancelled() {
            }
        }), new String[0]);
        // Always true, since the request has only started; the result arrives through the
        // callbacks or the base class timeout.
        return true;
    }

    @Override
    final boolean isAdReady() {
        return player != null && player.isReady();
    }

    @Override
    final void showAd() {
        // A missing player and a refused show are both reported as NOT_LOADED_AD.
        if (player == null || !player.show(activity)) {
            postResult(new AdResult(AdResult.SHOW_FAILED, getAdNetworkName(), VAMPError.NOT_LOADED_AD));
        }
    }

    @Override
    final void clear() {
        if (player != null) {
            player.destroy();
            player = null;
        }
    }

    @Override
    public final String getAdNetworkName() {
        return "VAMP";
    }

    @Override
    public final String getAdNetworkVersion() {
        return VAMP.SDKVersion();
    }

    @Override
    public void onReceive(Map<String, String> report) {
        postResult(new AdResult(AdResult.LOADED, getAdNetworkName()));
    }

    @Override
    public void onFail(Map<String, String> report, VAMPPlayerError error) {
        // Before show, the failure counts as a load failure; once show has set the showing flag,
        // it counts as a show failure.
        int code = isShowing() ? AdResult.SHOW_FAILED : AdResult.LOAD_FAILED;
        postResult(new AdResult(code, getAdNetworkName(), VAMPError.ADNETWORK_ERROR,
                new ErrorDetail().setMessage(String.valueOf(error))));
    }

    @Override
    public void onPlay(Map<String, String> report) {
        // Resets the completed mark before posting VIDEO_START.
        onVideoStarted();
        postResult(new AdResult(AdResult.VIDEO_START, getAdNetworkName()));
    }

    @Override
    public void onComplete(Map<String, String> report) {
        // Marks completion before CLOSED can arrive, so the base class reports adViewed true.
        onVideoCompleted();
        postResult(new AdResult(AdResult.COMPLETE, getAdNetworkName()));
    }

    @Override
    public void onClose(Map<String, String> report, boolean userAction, boolean isClick) {
        postResult(new AdResult(AdResult.CLOSED, getAdNetworkName()));
    }

    @Override
    public void onSendBeacon(String beaconType, Map<String, String> beaconInfo) {
        Logger2.debug(formatLog("beacon " + beaconType, null));
    }

    @Override
    public EndCard onShowEndCard(Map<String, String> report) {
        return null;
    }
}
