/*
 * Holds one immutable purchase record; itemId is the key the billing helper uses for pending,
 * owned and consumed lookups, and toString shows type, id and order but not payload or time.
 */
package jp.co.gartavia.billing.inventory;

/**
 * 購入情報。itemId は商品ID (SKU)。
 */
public final class PurchaseResult {
    public final String itemType;
    public final String itemId;
    public final String orderId;
    public final String payload;
    public final long purchaseTime;

    public PurchaseResult(String itemType, String itemId, String orderId, String payload, long purchaseTime) {
        this.itemType = itemType;
        this.itemId = itemId;
        this.orderId = orderId;
        this.payload = payload;
        this.purchaseTime = purchaseTime;
    }

    @Override
    public String toString() {
        return "PurchaseResult(" + itemType + "):" + itemId + " order:" + orderId;
    }
}
