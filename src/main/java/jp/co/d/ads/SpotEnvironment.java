/*
 * Plain holder filled by AdSpotApi.parse; AdBase multiplies width and height by screen density to
 * get pixels.
 */
package jp.co.d.ads;

/**
 * Settings of one spot from the spot API: creative, size, slots, refresh, expiry, targeting.
 */
final class SpotEnvironment {

    String html;
    String baseUrl;
    int width;
    int height;
    int spotCount;
    int refreshSeconds;
    int expireSeconds;
    ConditionGroup targeting;
}
