/*
 * Holds one mutable static switch for purchase features. The private constructor prevents
 * instances.
 */
package jp.co.gartavia.comic.activities;

/**
 * 購入機能の設定。
 */
public final class PurchaseSettings {
    /** True while the subscription (ad removal) is offered, so SubscriptionChecker asks billing. */
    public static boolean subscriptionEnabled = true;

    private PurchaseSettings() {
    }
}
