/*
 * Turns a beacon event into a GET URL by appending query parameters to the configured base URL.
 * The ad entry supplies the ad id. The ClientId supplies the computed client id and the slot. The
 * caller supplies the type, view mode, sound, play time, maximum volume and viewed flag.
 */
package com.tormeren;

import android.net.Uri;

import com.tormeren.core.model.beacon.BeaconType;
import com.tormeren.core.tracking.ViewMode;

/**
 * Builds beacon URLs: the beacon base URL with the event's parameters.
 */
final class BeaconBuilder {
    private final String baseUrl;

    BeaconBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    String buildUrl(AdEntry entry, ClientId clientId, BeaconType type, ViewMode viewMode, boolean sound,
                    int timeOffset, double maxVolume, boolean viewed, Object extra1, Object extra2) {
        // Enum names are lowercased, so BeaconType.REPLAY goes out as t=replay. Booleans become 1
        // or 0, and maxVolume is written by String.valueOf, so 0 appears as 0.0. Uri.Builder
        // percent-encodes every value.
        Uri.Builder b = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("t", type.name().toLowerCase())
                .appendQueryParameter("c", clientId.computeId(entry.ad))
                .appendQueryParameter("s", clientId.slotId)
                .appendQueryParameter("a", entry.ad.id)
                .appendQueryParameter("vm", viewMode.name().toLowerCase())
                .appendQueryParameter("snd", sound ? "1" : "0")
                .appendQueryParameter("pt", String.valueOf(timeOffset))
                .appendQueryParameter("mv", String.valueOf(maxVolume))
                .appendQueryParameter("vt", viewed ? "1" : "0");
        return b.build().toString();
    }
}
