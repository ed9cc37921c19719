/*
 * Wraps the parsed mediation reply and turns each object in its adnetworks array into a DebugLog
 * entry, in array order; items that are not objects are skipped.
 */
package jp.obnotia.vamp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Mediation server answer: {"type":"mediation","noad":false,"adnetworks":[{"id","weight","network","unitid","params"}...]}.
 */
class MediationResponse {
    private final JSONObject json;
    private final ArrayList<DebugLog> adNetworks = new ArrayList<>();

    MediationResponse(JSONObject json) {
        this.json = json;
        JSONArray array = json != null ? json.optJSONArray("adnetworks") : null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.optJSONObject(i);
                if (entry != null) {
                    adNetworks.add(new DebugLog(entry));
                }
            }
        }
    }

    boolean isNotMediation() {
        // A null reply, or any type other than the string mediation, counts as not mediation.
        return json == null || !"mediation".equals(json.optString("type"));
    }

    boolean isNoAd() {
        // Also true when the array was absent or every entry was skipped.
        return json.optBoolean("noad") || adNetworks.isEmpty();
    }

    ArrayList<DebugLog> getAdNetworks() {
        return adNetworks;
    }
}
