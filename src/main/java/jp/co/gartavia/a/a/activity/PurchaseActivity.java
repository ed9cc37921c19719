/*
 * Hosts the purchase screen. onCreate inflates the layout and adds the fragment from
 * createFragment into R.id.container under the tag "tag", and onActivityResult looks that tag up
 * to hand each result on to the fragment.
 */
package jp.co.gartavia.a.a.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.a.a.fragment.PurchaseItemFragment;

public class PurchaseActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_item);
        Fragment fragment = createFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag must match the one searched in onActivityResult, or results are never forwarded
        // to the fragment.
        transaction.add(R.id.container, fragment, "tag");
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Subclasses can override this to host another fragment.
     */
    protected Fragment createFragment() {
        return new PurchaseItemFragment();
    }
}
