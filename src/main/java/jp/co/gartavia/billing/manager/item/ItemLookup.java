package jp.co.gartavia.billing.manager.item;

/**
 * 購入可能アイテムを提供する機能。
 */
public interface ItemLookup {
    
    /**
     * 商品を取得する。
     * 
     * @param itemId itemId
     * @return 商品のインスタンス
     */
    BillingItem getItem(String itemId);
}
