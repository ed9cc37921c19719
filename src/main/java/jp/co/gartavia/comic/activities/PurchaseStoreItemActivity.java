/*
 * Purchase screen that hands StorePurchaseItemFragment to PurchaseActivity and can be opened from
 * another activity with launch.
 */
package jp.co.gartavia.comic.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import jp.co.gartavia.comic.fragments.StorePurchaseItemFragment;
import jp.co.gartavia.a.a.activity.PurchaseActivity;

import org.json.JSONArray;

public class PurchaseStoreItemActivity extends PurchaseActivity {

	/**
	 * Public static, so other code can set or read it without passing it through the Intent.
	 * launch does not touch it.
	 */
	public static JSONArray items;

    @Override
    public final Fragment createFragment() {
        return new StorePurchaseItemFragment();
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, PurchaseStoreItemActivity.class);
        activity.startActivity(intent);
    }
}
