/*
 * Optional per-network load callbacks that VAMP forwards from its manager. The empty default
 * methods let an app override only the ones it needs.
 */
package jp.obnotia.vamp;

/**
 * Per-network events; every method is optional.
 */
public interface AdvancedListener {
    default void onLoadStart(String placementId, String adNetworkName) {
    }

    default void onLoadResult(String placementId, boolean success, String adNetworkName, String message) {
    }

    default void onExpired(String placementId) {
    }
}
