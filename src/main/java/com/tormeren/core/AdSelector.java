/*
 * Contract for ad eligibility checks per slot and format, with or without a time, plus a liveness
 * check at a moment and a MediaConfig lookup.
 */
package com.tormeren.core;

import com.tormeren.AdFormat;
import com.tormeren.core.model.Ad;
import com.tormeren.core.slot.SlotConfig;

/**
 * Decides which ads may be shown in a slot.
 */
public interface AdSelector {
    boolean isEligible(Ad ad, String slot, AdFormat format, long time);

    boolean isEligibleFor(Ad ad, String slot, AdFormat format);

    MediaConfig getMediaConfig(String slot, AdFormat format, SlotConfig slotConfig);

    boolean isLive(Ad ad, long now);
}
