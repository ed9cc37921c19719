/*
 * Connects the ad SDK's ready callback to opening the offerwall screen. init saves the context,
 * owner id, URL and API key in static fields and registers a new launcher with AckConfig. When the
 * SDK reports ready, onSDKReady builds an intent for CARMIntent from those fields, AckParams
 * values and the optional display settings, then starts it. init must run before the callback,
 * since onSDKReady reads the context and ackConfig that it saves.
 */
package jp.co.velnelin.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.co.CAReward_Ack.AckConfig;
import jp.co.CAReward_Ack.AckParams;
import jp.co.CAReward_Media.CARMIntent;
import jp.co.cyberagent.adteck.SDK;
import jp.co.cyberagent.util.LogConfig;

public class RewardLauncher extends RewardConfig implements SDK.Listener {

    protected static Context appContext = null;
    protected static AckConfig ackConfig = null;

    /**
     * Registers a launcher as the SDK's listener for this context with the offerwall's owner id,
     * page URL and API key; request() on the returned config opens the offerwall. The media and
     * user ids come from AckParams, the other settings from RewardBase.
     */
    public static AckConfig init(Context context, String ownerId, String url, String apiKey) {
        // Kept static because the listener instance is created without fields and needs this
        // context later.
        appContext = context;
        RewardBase.ownerId = ownerId;
        RewardBase.url = url;
        RewardBase.apiKey = apiKey;
        ackConfig = AckConfig.init(context, new RewardLauncher());
        return ackConfig;
    }

    @Override
    public final void onSDKReady() {
        LogConfig.traceClass(RewardLauncher.class, "onSDKReady", "begin.");
        // Without a context from init no screen can be started, so the callback stops after
        // logging.
        if (appContext == null) {
            LogConfig.errorClass(RewardLauncher.class, "onSDKReady", "context is null.");
            return;
        }
        Intent intent = new Intent(appContext, CARMIntent.class);
        intent.putExtra("m_id", AckParams.session.mediaId);
        intent.putExtra("m_owner_id", ownerId);
        intent.putExtra("user_id", AckParams.session.userId);
        intent.putExtra("url", url);
        intent.putExtra("api_key", apiKey);
        intent.putExtra("app_key", AckParams.appKey);
        // Optional settings are put on the intent only when set; unset ones add no extra.
        if (loadingMsg != null) {
            intent.putExtra("loading_msg", loadingMsg);
        }
        if (buttonString != null) {
            // Either a button label or a title turns on show_navi; with neither, that extra is
            // never added.
            intent.putExtra("show_navi", true);
            intent.putExtra("button_string", buttonString);
        }
        if (title != null) {
            intent.putExtra("show_navi", true);
            intent.putExtra("title", title);
        }
        if (bkColor != null) {
            // The raw field only decides whether the extra is added; the value sent comes from
            // getBkColor, and the same holds for buttonGravity below.
            intent.putExtra("bk_color", getBkColor());
        }
        if (buttonGravity != null) {
            intent.putExtra("button_gravity", getButtonGravity());
        }

        // The device id and device-out value are sent only when the dpid mode is 1.
        if (ackConfig.getDpidMode() == 1) {
            intent.putExtra("dpid", ackConfig.getDpid());
            intent.putExtra("deviceout", ackConfig.getDeviceOut());
        }

        intent.putExtra("from_id", fromId);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(appContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        appContext.startActivity(intent);
    }
}
