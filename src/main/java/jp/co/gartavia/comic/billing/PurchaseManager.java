/*
 * Builds the in-app billing item registry on top of SkuFactory, and provisions each kind of item
 * after a purchase. The constructor takes the TicketDao from the application, then calls
 * registerProducts, which subclasses override to register their own list. Each item's provision
 * starts a new thread and finally tells the single registered listener the order ID. ItemPurchase
 * records a purchase history entry through the TicketDao, SubscriptionItem stores purchase times
 * in preferences, and PointStoreItem only notifies the listener.
 */
package jp.co.gartavia.comic.billing;

import android.content.Context;

import java.util.Date;

import jp.co.gartavia.billing.inventory.PurchaseResult;
import jp.co.gartavia.billing.manager.item.AbstractItem;
import jp.co.gartavia.billing.manager.item.BillingItem;
import jp.co.gartavia.billing.manager.item.SkuFactory;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.billing.dao.TicketDao;
import jp.co.gartavia.comic.model.HistoryEntry;
import jp.co.raltato.comic.util.Logger2;
import jp.co.raltato.comic.util.Preferences;

/**
 * アプリ内課金用のアイテム定義です。
 * 課金アイテムはここに定義します。
 */
public class PurchaseManager extends SkuFactory {

    /**
     * Default point items grant 2, 6 and 14 points; only these three are registered by the base
     * registerProducts.
     */
    private final BillingItem item1Product = new ItemPurchase("item1", "jawei832n", 2);

    private final BillingItem item2Product = new ItemPurchase("item2", "983jn9823", 6);

    private final BillingItem item3Product = new ItemPurchase("item3", "ki3938yhv", 14);

    private final BillingItem store1Product = new PointStoreItem("jp.co.raltato.comic.store1", "UGjRbsPr3v");

    private final BillingItem store2Product = new PointStoreItem("jp.co.raltato.comic.store2", "cmzkzSpce3");

    private final BillingItem store3Product = new PointStoreItem("jp.co.raltato.comic.store3", "kpj3aypNMD");

    private final BillingItem store4Product = new PointStoreItem("jp.co.raltato.comic.store4", "erGn334Far");

    /**
     * Comes from the application's getPurchaseManager; the two item kinds use it for their
     * isPurchasable check, and ItemPurchase uses it to grant points.
     */
    final TicketDao billingHelper;
    PurchaseListener purchaseListener;
    Context context;

    public PurchaseManager(Context context) {
        this.context = context;
        this.billingHelper = ((BillingHost) context.getApplicationContext()).getPurchaseManager();
        // Field initializers have already run, so the default items exist here. A subclass
        // override runs before that subclass's own fields are set.
        registerProducts();
    }

    protected void registerProducts() {
        registerItems(new BillingItem[]{item1Product, item2Product, item3Product});
    }

    @Override
    public final BillingItem getItem(String heapSkuForBillingItem) {
        return super.getItem(heapSkuForBillingItem);
    }


    /**
     * 購買処理終了時のリスナーです。
     */
    public interface PurchaseListener {
        void onPurchaseFinished(BillingItem billingItem, String str);
    }

    /**
     * 購買処理終了時のリスナーを登録します。
     */
    public final void setOnPurchaseFinishedListener(PurchaseListener listener) {
        Logger2.i("registerOnPurchaseFinishedListener");
        // Only one listener is kept; a later call replaces it, and null stops notifications.
        this.purchaseListener = listener;
    }


    public final class PointStoreItem extends AbstractItem {
        public PointStoreItem(String itemId, String payload) {
            super(itemId, true, payload);
        }

        @Override
        public final boolean isPurchasable() {
            // 無制限チェック
            return !billingHelper.isUnlimited();
        }

        @Override
        public final String getUnavailableMessage(Context context) {
            return context.getString(R.string.billing_store_full);
        }

        @Override
        public final void provision(final PurchaseResult purchase) {
            // provision returns at once; the listener is called on this new thread, so UI updates
            // in it must be posted to the main thread.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    Logger2.v("onPurchase start");
                    Logger2.v("onPurchase end");
                    if (PurchaseManager.this.purchaseListener != null) {
                        PurchaseManager.this.purchaseListener.onPurchaseFinished(PointStoreItem.this, purchase.orderId);
                    }
                }
            }).start();
        }
    }

    public final class SubscriptionItem extends AbstractItem {
        public SubscriptionItem(String itemId, String payload) {
            super(itemId, false, payload);
        }

        @Override
        public final boolean isPurchasable() {
            return true;
        }

        @Override
        public final String getUnavailableMessage(Context context) {
            return context.getString(R.string.billing_item_already_purchased);
        }

        @Override
        public final void provision(final PurchaseResult purchaseData) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    Logger2.i("onPurchase start");
                    Logger2.i("-  purchase:" + String.valueOf(purchaseData));
                    // Times are saved only for this item ID: the local clock at provisioning and
                    // the purchase time reported by the store.
                    if ("subsctiption1".equals(purchaseData.itemId)) {
                        Context context = PurchaseManager.this.context;
                        PurchaseResult purchaseResult = purchaseData;
                        Preferences temp = new Preferences(context);
                        Logger2.i("  purchaseTime:" + purchaseResult.purchaseTime);
                        temp.putLong("pref_purchase_last_updatetime", new Date().getTime());
                        temp.putLong("pref_purchase_time", purchaseResult.purchaseTime);
                    }
                    Logger2.i("onPurchase end");
                    if (PurchaseManager.this.purchaseListener != null) {
                        PurchaseManager.this.purchaseListener.onPurchaseFinished(SubscriptionItem.this, purchaseData.orderId);
                    }
                }
            }).start();
        }
    }

    public final class ItemPurchase extends AbstractItem {
        /**
         * The number of points recorded in the history entry when this item is provisioned.
         */
        public final int quantity;

        public ItemPurchase(String itemId, String payload, int quantity) {
            super(itemId, true, payload);
            this.quantity = quantity;
        }

        @Override
        public final boolean isPurchasable() {
            return !billingHelper.isUnlimited();
        }

        @Override
        public final String getUnavailableMessage(Context context) {
            return context.getString(R.string.billing_item_full);
        }

        @Override
        public final void provision(final PurchaseResult purchase) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    Logger2.i("onPurchase start");
                    HistoryEntry temp = new HistoryEntry(HistoryEntry.ActionType.PURCHASE);
                    temp.title = ItemPurchase.this.itemId;
                    temp.pointAmount = ItemPurchase.this.quantity;
                    temp.subtitle = purchase.orderId;
                    // The grant runs on the same thread before the listener is told, so the
                    // history entry is written first.
                    PurchaseManager.this.billingHelper.grant(temp);
                    Logger2.i("onPurchase end");
                    if (PurchaseManager.this.purchaseListener != null) {
                        PurchaseManager.this.purchaseListener.onPurchaseFinished(ItemPurchase.this, purchase.orderId);
                    }
                }
            }).start();
        }
    }

    /**
     * アイテムIDから商品ID (SKU) を取得する
     */
    public String getSkuId(String itemId) {
        // Works only for item IDs registered in registerProducts.
        return getItem(itemId).getItemId();
    }
}
