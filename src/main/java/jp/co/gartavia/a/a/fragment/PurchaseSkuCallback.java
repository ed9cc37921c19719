/*
 * Receives product details for PurchaseItemFragment. If the fragment still has a view, it stores
 * the details in items, replaces them with the result of filterItems, and shows them through a new
 * ItemAdapter in the fragment's list view.
 */
package jp.co.gartavia.a.a.fragment;

import java.util.List;

import jp.co.gartavia.billing.inventory.SkuDetails;
import jp.co.gartavia.billing.manager.InAppBillingManager;

final class PurchaseSkuCallback implements InAppBillingManager.SkuDetailsListener {
    final PurchaseItemCallback purchaseItemCallback;

    PurchaseSkuCallback(PurchaseItemCallback callback) {
        this.purchaseItemCallback = callback;
    }

    @Override
    public final void onSkuDetailsReceived(List<SkuDetails> skuDetails) {
        // Details can arrive after the view is destroyed, and then the list view must not be
        // touched.
        if (purchaseItemCallback.fragment.getView() == null) {
            // not attached to view
            return;
        }
        purchaseItemCallback.fragment.items = skuDetails;
        purchaseItemCallback.fragment.items =
                purchaseItemCallback.fragment.filterItems(purchaseItemCallback.fragment.items);
        purchaseItemCallback.fragment.listView.setAdapter(purchaseItemCallback.fragment.new
                ItemAdapter(purchaseItemCallback.fragment.getActivity(),
                purchaseItemCallback.fragment.items));
    }
}
