/*
 * Builds a per-request identifier for a slot and format. create makes a seed from the app id,
 * slot, current milliseconds and a random number below one million. computeId hashes an ad id with
 * that seed.
 */
package com.tormeren;

import com.tormeren.core.HashUtil;
import com.tormeren.core.model.Ad;

public final class ClientId {
    final String slotId;
    final AdFormat format;
    private final String seed;
    private final Object lock = new Object();

    private String cachedId = null;
    final String computeId(Ad ad) {
        synchronized (lock) {
            // The hash is computed once, so later calls return the value derived from the first
            // ad, whichever ad is passed.
            if (cachedId == null) {
                String hash = HashUtil.hash(ad.id + "-" + seed);
                // When hashing yields null, a fixed string of zeros is used instead.
                cachedId = (hash == null ? "00000000000000000000000000000000000000000000000" : hash);
            }
        }
        return cachedId;
    }

    private ClientId(String seed, String slot, AdFormat format) {
        this.seed = seed;
        this.slotId = slot;
        this.format = format;
    }

    static ClientId create(String appId, String slot, AdFormat format) {
        return new ClientId(appId + "-" + slot + "-" + System.currentTimeMillis() + "-" + (int)(Math.random() * 1000 * 1000), slot, format);
    }
}
