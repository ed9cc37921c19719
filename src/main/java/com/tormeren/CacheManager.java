/*
 * Persists per-campaign flags and the user's sound choice in private SharedPreferences, keyed by
 * campaign id and creative id. Marking a campaign viewed or impressed also records it in an
 * in-memory pending set. startLoading polls that set through hasPending to decide whether to flush
 * beacons before a new load.
 */
package com.tormeren;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormeren.core.MediaConfig;
import com.tormeren.core.VideoSource;
import com.tormeren.core.model.Ad;

import java.util.HashSet;
import java.util.Set;

/**
 * Records which campaigns were viewed or impressed, and the persisted view state.
 */
final class CacheManager {
    private final SharedPreferences prefs;
    private final Set<String> pending = new HashSet<String>();

    CacheManager(Context context) {
        prefs = context.getSharedPreferences("tormeren_cache", Context.MODE_PRIVATE);
    }

    /**
     * Campaign 12 with creative 7 gives the key 12-7, stored as viewed-12-7 or impressed-12-7.
     */
    private static String key(Ad.Campaign campaign) {
        return campaign.campaignId + "-" + campaign.creativeId;
    }

    /**
     * slotId is not part of the key, so a view counts for the campaign in every slot.
     */
    boolean isViewed(String slotId, Ad.Campaign campaign) {
        return prefs.getBoolean("viewed-" + key(campaign), false);
    }

    synchronized void markViewed(Ad.Campaign campaign) {
        // apply writes to disk asynchronously, but the in-memory preferences see the new value at
        // once.
        prefs.edit().putBoolean("viewed-" + key(campaign), true).apply();
        pending.add(key(campaign));
    }

    synchronized void markImpressed(Ad.Campaign campaign) {
        prefs.edit().putBoolean("impressed-" + key(campaign), true).apply();
        pending.add(key(campaign));
    }

    ViewState getViewState() {
        // With no stored sound choice this returns null, and updateSoundSetting then creates a
        // fresh ViewState.
        if (!prefs.contains("sound")) return null;
        ViewState state = new ViewState();
        // A stored string that is not a SoundSetting name makes valueOf throw
        // IllegalArgumentException.
        state.soundSetting = Ad.SoundSetting.valueOf(prefs.getString("sound", Ad.SoundSetting.ENABLED.name()));
        return state;
    }

    void saveViewState(ViewState state) {
        prefs.edit().putString("sound", state.soundSetting.name()).apply();
    }

    void onInaccessibleResource(Ad ad, VideoSource source, MediaConfig error) {
        ErrorLogger.log(new IllegalStateException("inaccessible resource " + (source != null ? source.path : null) + ": " + error));
    }

    /** True while records were made that no beacon flush has followed yet. */
    synchronized boolean hasPending() {
        boolean result = !pending.isEmpty();
        // Reading clears the set, so two calls in a row return true and then false until another
        // mark is made.
        pending.clear();
        return result;
    }
}
