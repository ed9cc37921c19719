/*
 * Holds owned purchases keyed by product id in a mutable public map that callers fill directly.
 */
package jp.co.gartavia.billing.inventory;

import java.util.HashMap;
import java.util.Map;

/**
 * 購入済みアイテムの一覧 (商品ID → 購入情報)。
 */
public final class Inventory {
    public final Map<String, PurchaseResult> purchases = new HashMap<String, PurchaseResult>();
}
