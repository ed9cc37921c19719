package jp.co.gartavia.billing.manager.item;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * 購入可能アイテムを作成するファクトリ。
 */
public abstract class SkuFactory implements ItemLookup {

    private List<BillingItem> items;

    /**
     * 商品を登録する。
     *
     * @param items 登録するアイテム
     */
    protected final void registerItems(BillingItem[] items) {
        // Arrays.asList wraps the given array, so the list has a fixed size and later writes to
        // the array show through. Calling this again replaces the whole set.
        this.items = Arrays.asList(items);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BillingItem getItem(String itemId) {
        // registerItems must run before any lookup.
        if (this.items == null) {
            throw new IllegalStateException(
                    "課金アイテムが登録されていません。SkuFactory#registerItems()でアイテムを登録してください。");
        }

        Log.d("info", "++++ getInstance:" + itemId);

        // This is a linear search, so with duplicate IDs the first registered item wins. An item
        // with a null ID throws here.
        for (BillingItem item : this.items) {
            if (item.getItemId().equals(itemId)) {
                return item;
            }
        }
        throw new IllegalStateException("存在しないアイテムIDが指定されました。 itemId:" + itemId);
    }

}
