/*
 * Lists in-app products and lets the user buy them. onActivityCreated finds the list and progress
 * views, takes the ItemLookup from an Application that must implement BillingFactory, builds the
 * product list, and starts an InAppBillingManager. Its PurchaseItemCallback queries product
 * details once setup succeeds. PurchaseSkuCallback then stores the details in items, passes them
 * through filterItems and installs an ItemAdapter, whose rows are filled by bindItem. Purchase
 * results arrive through onActivityResult and go to the manager, which is disposed in onDestroy.
 */
package jp.co.gartavia.a.a.fragment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.billing.inventory.SkuDetails;
import jp.co.gartavia.billing.manager.BillingFactory;
import jp.co.gartavia.billing.manager.InAppBillingManager;
import jp.co.gartavia.billing.manager.item.BillingItem;
import jp.co.gartavia.billing.manager.item.ItemLookup;

public class PurchaseItemFragment extends Fragment {
    /**
     * These fields are public so the callback classes can set the adapter, replace items and reach
     * the manager.
     */
    public ListView listView;
    public ProgressBar progressBar;
    public List<SkuDetails> items;
    public InAppBillingManager billingHelper;

    private ItemLookup itemLookup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the views inside are looked up later in onActivityCreated.
        return inflater.inflate(R.layout.fragment_purchase_item, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        listView = (ListView) view.findViewById(android.R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        Application application = getActivity().getApplication();
        // Any other Application stops the screen with an IllegalStateException whose message asks
        // for BillingFactory on the Application and for its registration in the manifest.
        if (application instanceof BillingFactory) {
            itemLookup = ((BillingFactory) application).getItemFactory();
        } else {
            throw new IllegalStateException("Applicationに"
                    + "BillingFactoryを実装してください。"
                    + "また、AndroidManifestで該当のApplicationへの置き換え指定がされているか確認してください。");
        }

        // Must come after the itemLookup assignment, because getProductList resolves every id
        // through it.
        List<BillingItem> itemList = getProductList();

        billingHelper = new InAppBillingManager(
                getActivity(),
                new PurchaseItemCallback(this, itemList));
        billingHelper.startSetup(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        billingHelper.dispose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands purchase-flow results to the manager; the hosting PurchaseActivity forwards them
        // here by tag.
        billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    protected void bindItem(View convertView, final SkuDetails item) {
        TextView title = (TextView) convertView
                .findViewById(R.id.text_title);
        TextView price = (TextView) convertView
                .findViewById(R.id.text_price);
        TextView description = (TextView) convertView
                .findViewById(R.id.text_description);
        Button purchaseButton = (Button) convertView
                .findViewById(R.id.btn_purchase);

        // Title and description are parsed as HTML, while the price is shown as plain text.
        title.setText(Html.fromHtml(item.title));
        price.setText(item.price);
        description.setText(Html.fromHtml(item.description));

        // The listener is set on every bind, so a recycled row always buys the item it currently
        // shows; the BillingItem is looked up by productId at click time.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingHelper.launchPurchaseFlow(getActivity(),
                        itemLookup.getItem(item.productId));
            }
        });
    }

    /**
     * Override to offer other products; the default asks the lookup for three fixed ids in this
     * order.
     */
    protected List<BillingItem> getProductList() {
        List<BillingItem> list = new ArrayList<>();
        list.add(itemLookup.getItem("item1"));
        list.add(itemLookup.getItem("item2"));
        list.add(itemLookup.getItem("item3"));
        return list;
    }

    protected void setLoading(boolean b) {
        if (b) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Hook for subclasses to drop or reorder details before display; the default returns the list
     * unchanged.
     */
    protected List<SkuDetails> filterItems(List<SkuDetails> items) {
        return items;
    }

    final class ItemAdapter extends ArrayAdapter<SkuDetails> {
        public ItemAdapter(Context context, List<SkuDetails> items) {
            // Resource id 0 is not used for rows, because getView inflates row_purchase_item
            // itself.
            super(context, 0, items);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses the recycled row when the list view supplies one, and inflates a new row only
            // otherwise.
            if (view == null) {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.row_purchase_item, null);
            }

            SkuDetails item = getItem(position);
            bindItem(view, item);

            return view;
        }
    }
}
