package jp.co.gartavia.billing.manager.item;

import android.content.Context;

import jp.co.gartavia.billing.inventory.PurchaseResult;

/**
 * 購入可能アイテム。
 */
public abstract interface BillingItem {

    /**
     * 決済サービスの商品IDを返す。
     *
     * @return 商品ID
     */
    public abstract String getItemId();

    /**
     * 購入結果を付与処理を行う。
     *
     * @param result 購入結果
     */
    public abstract void provision(PurchaseResult result);

    /**
     * アプリ内アイテムか返す。
     *
     * @return アプリ内アイテムなら{@code true}
     */
    public abstract boolean isInApp();

    /**
     * 購入可能な状態か返す。
     *
     * @return 購入可能なら{@code true}
     */
    public abstract boolean isPurchasable();

    /**
     * このアイテムが購入不可な場合に表示すべきメッセージを返す。
     *
     * @param context コンテキスト
     * @return 表示すべきメッセージ
     */
    public abstract String getUnavailableMessage(Context context);

    /**
     * 購入時に照合するペイロード情報を返す。
     *
     * @return ペイロード情報
     */
    public abstract String getPayload();
}
