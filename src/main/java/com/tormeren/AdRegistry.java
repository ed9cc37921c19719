/*
 * Tracks handed-out AdEntry objects through weak references, so entries that are no longer
 * referenced elsewhere drop out of the count. countActive returns how many available entries share
 * the given ad's campaignId, and register adds entries. Both methods are synchronized on the
 * registry.
 */
package com.tormeren;

import com.tormeren.core.model.Ad;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录活跃广告，方便检查
 */
final class AdRegistry {
    // 活跃的广告
    private List<WeakReference<AdEntry>> entriesRef = new ArrayList<>();
    final synchronized int countActive(Ad ad) {
        int count = 0;
        boolean hasInvalidEntry = false;
        for (WeakReference<AdEntry> ref : entriesRef) {
            AdEntry entry = ref.get();
            if (entry == null) {
                hasInvalidEntry = true;
                continue;
            }
            if (entry.isAvailable() && entry.ad.campaignId.equals(ad.campaignId)) {
                count++;
            }
        }
        // Cleared references are pruned by rebuilding the list, only when the counting pass saw at
        // least one.
        if (hasInvalidEntry) {
            List<WeakReference<AdEntry>> newList = new ArrayList<>();
            for (WeakReference<AdEntry> ref : entriesRef) {
                AdEntry entry = ref.get();
                if (entry != null) {
                    newList.add(ref);
                }
            }
            entriesRef = newList;
        }
        return count;
    }
    final synchronized void register(AdEntry entry) {
        entriesRef.add(new WeakReference<AdEntry>(entry));
    }
}
