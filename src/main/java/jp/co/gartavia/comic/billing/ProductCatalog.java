/*
 * Replaces PurchaseManager's default product list with ten items: five point purchases granting 1,
 * 3, 7, 16 and 26 points, one subscription and four point-store items. Registration happens inside
 * the superclass constructor, which calls registerProducts.
 */
package jp.co.gartavia.comic.billing;

import android.content.Context;

import jp.co.gartavia.billing.manager.item.BillingItem;

public final class ProductCatalog extends PurchaseManager {

    public static ProductCatalog instance;

    public ProductCatalog(Context context) {
        super(context);
    }

    /**
     * This runs from the superclass constructor before this subclass's constructor body. It
     * touches no subclass fields, and each inner item is bound to this instance.
     */
    @Override
    protected final void registerProducts() {
        registerItems(new BillingItem[]{
                new PurchaseManager.ItemPurchase("item1", "i3j98vj33", 1),
                new PurchaseManager.ItemPurchase("item2", "jo398hu38", 3),
                new PurchaseManager.ItemPurchase("item3", "983jv3ojk", 7),
                new PurchaseManager.ItemPurchase("item4", "iC3bw8Dca", 16),
                new PurchaseManager.ItemPurchase("item5", "D8uBxaS2a", 26),
                new PurchaseManager.SubscriptionItem("subsctiption1", "iC9Li83dO"),
                new PurchaseManager.PointStoreItem("jp.co.raltato.store.point1", "UGjRbsPr3v"),
                new PurchaseManager.PointStoreItem("jp.co.raltato.store.point2", "GCts5kQEJP"),
                new PurchaseManager.PointStoreItem("jp.co.raltato.store.point3", "qAXGrqS4Ru"),
                new PurchaseManager.PointStoreItem("jp.co.raltato.store.point4", "cmzkzSpce3")
        });
    }
}
