/*
 * Receives product details for StoreItemFragment. When the fragment still has a view, it saves the
 * details in items, replaces them with the output of filterItems, and binds them to the list view
 * through a new StoreItemAdapter.
 */
package jp.co.gartavia.a.a.fragment;

import java.util.List;

import jp.co.gartavia.billing.inventory.SkuDetails;
import jp.co.gartavia.billing.manager.InAppBillingManager;

final class StoreSkuCallback implements InAppBillingManager.SkuDetailsListener {
    final StoreItemCallback storeItemCallback;

    StoreSkuCallback(StoreItemCallback callback) {
        this.storeItemCallback = callback;
    }

    @Override
    public final void onSkuDetailsReceived(List<SkuDetails> skuDetails) {
        // Details may come back after the view is destroyed, and then the list must be left alone.
        if (storeItemCallback.fragment.getView() == null) {
            // not attached to view
            return;
        }
        storeItemCallback.fragment.items = skuDetails;
        storeItemCallback.fragment.items =
                storeItemCallback.fragment.filterItems(storeItemCallback.fragment.items);
        storeItemCallback.fragment.listView.setAdapter(storeItemCallback.fragment.new
                StoreItemAdapter(storeItemCallback.fragment.getActivity(),
                storeItemCallback.fragment.items));
    }
}
