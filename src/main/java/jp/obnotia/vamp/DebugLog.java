/*
 * Combines static helpers for the mediation round trip with a value type for one ad network entry.
 * buildRequestUrl makes the request from the configured base URL, and parseResponse turns the
 * reply text into JSON. MediationResponse then builds one DebugLog per adnetworks entry, and
 * RewardedAd.Builder reads the network and unit id from it. log and error write under a fixed tag.
 */
package jp.obnotia.vamp;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Timer;

import jp.obnotia.vamp.player.internal.AdIdHelper;

/**
 * Debug output and mediation request/response helpers; an instance is one network entry of a
 * mediation response.
 */
public class DebugLog {
    private static final String TAG = "VAMP";

    private final String id;
    private final int weight;
    private final String network;
    private final String unitId;
    private final JSONObject params;

    /**
     * Every field uses an opt read, so a missing key gives an empty string or 0 instead of
     * throwing. A missing params object becomes an empty one, so getParams never returns null.
     */
    DebugLog(JSONObject entry) {
        id = entry.optString("id");
        weight = entry.optInt("weight");
        network = entry.optString("network");
        unitId = entry.optString("unitid");
        JSONObject p = entry.optJSONObject("params");
        params = p != null ? p : new JSONObject();
    }

    public String getId() {
        return id;
    }

    public int getWeight() {
        return weight;
    }

    public String getNetwork() {
        return network;
    }

    public String getUnitId() {
        return unitId;
    }

    public JSONObject getParams() {
        return params;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * Mediation request URL: the configured base URL with the placement, device and privacy
     * parameters.
     */
    static String buildRequestUrl(Activity activity, String placementId, String userId, String extra,
                                  boolean test, VAMPPrivacySettings.ConsentStatus consentStatus,
                                  VAMPPrivacySettings.ChildDirected childDirected,
                                  int widthDp, int heightDp, String orientation) {
        // Every parameter is appended in this order and query-encoded by Uri.Builder. consent and
        // childdirected carry the enum names, for example ACCEPTED, and test is 1 or 0.
        Uri.Builder builder = Uri.parse(VAMPConfiguration.getInstance().getMediationUrl()).buildUpon()
                .appendQueryParameter("placement", placementId)
                .appendQueryParameter("app", activity.getPackageName())
                .appendQueryParameter("sdkver", VAMP.SDKVersion())
                .appendQueryParameter("adid", AdIdHelper.getAdId())
                .appendQueryParameter("test", test ? "1" : "0")
                .appendQueryParameter("consent", consentStatus.name())
                .appendQueryParameter("childdirected", childDirected.name())
                .appendQueryParameter("w", String.valueOf(widthDp))
                .appendQueryParameter("h", String.valueOf(heightDp))
                .appendQueryParameter("orientation", orientation);
        // userid and ext are left out entirely when null rather than sent empty.
        if (userId != null) {
            builder.appendQueryParameter("userid", userId);
        }
        if (extra != null) {
            builder.appendQueryParameter("ext", extra);
        }
        return builder.build().toString();
    }

    /**
     * The response JSON, or null when the text is not a JSON object.
     */
    static JSONObject parseResponse(String json) {
        // Null text gives null without logging. Text that is not a JSON object logs the parser
        // message and also gives null, so callers need only a null check.
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            error("Invalid mediation response: " + e.getMessage());
            return null;
        }
    }

    static String formatAdName(String name, String id) {
        return name + "(" + id + ")";
    }

    static Timer ensureTimer(Timer timer) {
        // Reuses the given timer, otherwise creates a daemon timer, whose thread does not keep the
        // process alive.
        return timer != null ? timer : new Timer(true);
    }
}
