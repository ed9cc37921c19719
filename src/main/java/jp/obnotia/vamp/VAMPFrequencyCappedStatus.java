/*
 * Immutable copy of a placement's frequency cap values, returned by VAMP.getFrequencyCappedStatus
 * so callers can read them without touching the live counters.
 */
package jp.obnotia.vamp;

/**
 * Snapshot of a placement's frequency cap.
 */
public class VAMPFrequencyCappedStatus {
    /**
     * Values are stored as given; the constructor does not check them against each other.
     */
    private final boolean capped;
    private final int impressions;
    private final int impressionLimit;
    private final int timeLimit;
    private final int remainingTime;

    public VAMPFrequencyCappedStatus(boolean capped, int impressions, int impressionLimit, int timeLimit, int remainingTime) {
        this.capped = capped;
        this.impressions = impressions;
        this.impressionLimit = impressionLimit;
        this.timeLimit = timeLimit;
        this.remainingTime = remainingTime;
    }

    public boolean isCapped() {
        return capped;
    }

    public int getImpressions() {
        return impressions;
    }

    public int getImpressionLimit() {
        return impressionLimit;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getRemainingTime() {
        return remainingTime;
    }
}
