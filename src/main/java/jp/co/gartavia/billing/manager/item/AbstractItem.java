package jp.co.gartavia.billing.manager.item;

/**
 * 購入可能アイテム。
 */
public abstract class AbstractItem implements BillingItem {

    /**
     * Used as the lookup key by SkuFactory, which calls equals on it, so it must be non-null.
     */
    public final String itemId;
    private final boolean inApp;
    private final String payload;

    /**
     * コンストラクタ。
     *
     * @param itemId 決済サービスの商品ID
     * @param inApp アプリ内アイテムなら{@code true}
     * @param payload ペイロードの値
     */
    public AbstractItem(String itemId, boolean inApp, String payload) {
        this.itemId = itemId;
        this.inApp = inApp;
        // Must be non-null. InAppBillingManager calls getPayload().equals(...) when verifying
        // purchases.
        this.payload = payload;
    }

    /**
     * {@inheritDoc}<br>
     * コンストラクタに渡された商品IDを返す。
     */
    @Override
    public final String getItemId() {
        return itemId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getPayload() {
        return payload;
    }

    /**
     * {@inheritDoc}<br>
     * コンストラクタに渡された値を返す。
     */
    @Override
    public final boolean isInApp() {
        return inApp;
    }
}
