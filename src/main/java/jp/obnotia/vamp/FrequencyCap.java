/*
 * Mutable counters for one placement's impression cap: a limit of impressions within timeLimit
 * minutes, counted from startTime in milliseconds. isCapped combines the checks below.
 */
package jp.obnotia.vamp;

/**
 * Impression limit per time window (minutes) of one placement.
 */
class FrequencyCap {
    private int impressionLimit;
    private int impressions;
    private int timeLimit;
    private long startTime;

    int getImpressionLimit() {
        return impressionLimit;
    }

    void setImpressionLimit(int impressionLimit) {
        this.impressionLimit = impressionLimit;
    }

    int getImpressions() {
        return impressions;
    }

    void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    int getTimeLimit() {
        return timeLimit;
    }

    void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    long getStartTime() {
        return startTime;
    }

    void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Milliseconds left in the current window; 0 or less once it has elapsed or not started.
     */
    int getRemainingTime() {
        if (startTime <= 0) {
            return 0;
        }
        // Minutes are converted with a long factor. For example, a start at 1,000,000 ms,
        // timeLimit 5 and now at 1,100,000 leave 1,000,000 + 300,000 - 1,100,000 = 200,000 ms.
        return (int) (startTime + timeLimit * 60000L - System.currentTimeMillis());
    }

    boolean isEnabled() {
        // A zero or negative value in either limit turns the cap off.
        return impressionLimit > 0 && timeLimit > 0;
    }

    boolean isCapped() {
        return isEnabled() && getRemainingTime() > 0 && impressions >= impressionLimit;
    }
}
