package com.tormeren;

import com.tormeren.core.model.Ad;

/**
 * 表示一个广告及其展示状态
 */
final class AdEntry {
    // 广告
    final Ad ad;

    // 展示版位
    final AdFormat format;
    /** Id of the ad request that delivered the ad, for error reports. */
    String request;

    /**
     * Starts true, and markConsumed only ever clears it, so an entry never becomes available
     * again.
     */
    private boolean available;

    private long lastShown;

    /**
     * Synchronized so reads and writes of the state are seen across threads.
     */
    final synchronized long getLastShown() {
        return lastShown;
    }
    final synchronized void setLastShown(long val) {
        lastShown = val;
    }
    final synchronized boolean isAvailable() {
        return available;
    }
    final synchronized void markConsumed() {
        available = false;
    }
    AdEntry(Ad ad, AdFormat format) {
        this.ad = ad;
        this.format = format;
        available = true;
        lastShown = 0;
    }
}
