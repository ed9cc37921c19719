package jp.co.gartavia.billing.manager;

import jp.co.gartavia.billing.manager.item.ItemLookup;

/**
 * アプリ課金機能を提供するファクトリクラス。
 */
public interface BillingFactory {

    /**
     * 購入可能アイテムを提供する機能を返す。
     */
    ItemLookup getItemFactory();
    
    /**
     * アプリ内課金が有効かどうかを返す。
     * @return booleanデータ
     */
    boolean isBillingEnabled();
    
    /**
     * 公開鍵の情報を返す。
     * @return 公開鍵
     */
    String getPublicKey();
}
