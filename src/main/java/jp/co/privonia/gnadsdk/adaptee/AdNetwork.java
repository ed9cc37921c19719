/*
 * Holds one ad network entry of a zone and parses a zone's network array into ZoneInfo.adNetworks.
 * Each entry must have adnw_name and class_name; keywords and extras are optional. The resulting
 * list order is the priority that StandbyAdWorkerBase walks.
 */
package jp.co.privonia.gnadsdk.adaptee;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.privonia.gnadsdk.common.SdkLogger;

/**
 * One ad network of a zone: {"adnw_name":..., "class_name":..., "keywords":[...], "extras":{...}}.
 */
final class AdNetwork {

    /**
     * Copied from the zone being parsed, so every network of a zone shares its type.
     */
    ZoneInfo.ZoneType adType;
    /**
     * Network name and class name come from required JSON keys.
     */
    String className;
    String networkName;
    ArrayList<String> keywords = new ArrayList<String>();
    /**
     * Extras are stored as strings only.
     */
    private final Bundle extras = new Bundle();

    Bundle getExtras() {
        return extras;
    }

    /**
     * Adds the networks of the JSON array to info in array (priority) order; a malformed entry
     * stops the parse and is logged.
     */
    static void parseAdNetworks(ZoneInfo info, String json, SdkLogger logger) {
        // Networks parsed before a malformed entry stay in info, so a failure can leave a partial
        // list.
        try {
            JSONArray networks = new JSONArray(json);
            for (int i = 0; i < networks.length(); i++) {
                JSONObject entry = networks.getJSONObject(i);
                AdNetwork network = new AdNetwork();
                network.adType = info.zoneType;
                // getString throws when adnw_name or class_name is missing, which ends the whole
                // parse.
                network.networkName = entry.getString("adnw_name");
                network.className = entry.getString("class_name");
                JSONArray keywords = entry.optJSONArray("keywords");
                // A missing keywords array skips the loop because of the null check in its
                // condition.
                for (int k = 0; keywords != null && k < keywords.length(); k++) {
                    network.keywords.add(keywords.getString(k));
                }
                JSONObject extras = entry.optJSONObject("extras");
                if (extras != null) {
                    for (Iterator<String> it = extras.keys(); it.hasNext(); ) {
                        String key = it.next();
                        // getString coerces numbers and booleans to text, so an extra of 5 is
                        // stored as "5".
                        network.extras.putString(key, extras.getString(key));
                    }
                }
                info.adNetworks.add(network);
            }
        } catch (JSONException e) {
            logger.logException("AdNetwork", e);
        }
    }
}
