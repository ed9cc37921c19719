/*
 * Holds two AdBase references for preloading; AdBase passes the same spot for both.
 */
package jp.co.d.ads;

/**
 * Preloads the slots of adBase; owner supplies the creative.
 */
final class SpotLoader {

    final AdBase adBase;
    final AdBase owner;

    SpotLoader(AdBase adBase, AdBase owner) {
        this.adBase = adBase;
        this.owner = owner;
    }
}
