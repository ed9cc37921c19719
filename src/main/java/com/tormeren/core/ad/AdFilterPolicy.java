/*
 * Stores a frequency cap per campaign. All access is synchronized on the instance, and a later set
 * overwrites the earlier time.
 */
package com.tormeren.core.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * Frequency cap: the earliest time a campaign may be shown again.
 */
public class AdFilterPolicy {
    private final Map<String, Long> nextAllowed = new HashMap<String, Long>();

    /** Null when the campaign has no cap. */
    public synchronized Long nextAllowedTime(String campaignId) {
        return nextAllowed.get(campaignId);
    }

    public synchronized void setNextAllowedTime(String campaignId, long time) {
        nextAllowed.put(campaignId, time);
    }
}
