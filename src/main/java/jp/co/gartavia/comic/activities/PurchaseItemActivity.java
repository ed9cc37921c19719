/*
 * Purchase screen that hands BillingItemsFragment to PurchaseActivity through createFragment.
 */
package jp.co.gartavia.comic.activities;

import androidx.fragment.app.Fragment;

import jp.co.gartavia.comic.fragments.BillingItemsFragment;
import jp.co.gartavia.a.a.activity.PurchaseActivity;

/**
 * 購入画面
 */
public class PurchaseItemActivity extends PurchaseActivity {

    @Override
    public final Fragment createFragment() {
        return new BillingItemsFragment();
    }
}
