/*
 * Acts as the setup listener for StoreItemFragment's billing manager. After setup it queries
 * details of the stored product list through a StoreSkuCallback, and it shows or hides the
 * fragment's progress bar as the manager starts or stops waiting.
 */
package jp.co.gartavia.a.a.fragment;

import java.util.List;

import jp.co.gartavia.billing.manager.InAppBillingManager;

final class StoreItemCallback implements InAppBillingManager.SetupListener {
    final StoreItemFragment fragment;
    final List list;

    StoreItemCallback(StoreItemFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public final void onSetupSuccess() {
        fragment.billingHelper.queryDetailsAsync(new StoreSkuCallback(this), list);
    }

    @Override
    public final void onWaitingChanged(boolean waiting) {
        // Skipped when the view is gone, since setLoading touches the progress bar.
        if (fragment.getView() == null) {
            // not attached to view
            return;
        }
        fragment.setLoading(waiting);
    }
}
