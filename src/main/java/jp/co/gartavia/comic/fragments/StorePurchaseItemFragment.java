/*
 * Shows a list of point products, binds each SKU to a row whose button starts the billing flow,
 * and credits points on the server once a purchase finishes. When the activity is ready it wires
 * the close button, gets the billing managers from the Application, may query the remaining count,
 * and shows the loading state. onStart registers a purchase listener that maps the bought product
 * id to a server item id. If no user is stored, that listener first creates a server account, then
 * calls buyItem and saves the eight point totals returned. switchView toggles the progress bar,
 * the container and the purchase progress dialog on the UI thread.
 */
package jp.co.gartavia.comic.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import jp.co.gartavia.billing.inventory.SkuDetails;
import jp.co.gartavia.billing.manager.BillingFactory;
import jp.co.gartavia.billing.manager.item.BillingItem;
import jp.co.gartavia.a.a.fragment.StoreItemFragment;
import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.app.BillingHost;
import jp.co.gartavia.comic.billing.PurchaseManager;
import jp.co.gartavia.comic.billing.dao.BillingSender;
import jp.co.gartavia.comic.billing.dao.TicketDao;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.ErrorListeners;
import jp.co.gartavia.comic.model.client.StorePurchaseClient;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.gartavia.comic.model.dto.StorePurchaseDatabase;
import jp.co.gartavia.comic.model.dto.StorePurchaseInfos;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class StorePurchaseItemFragment extends StoreItemFragment implements View.OnClickListener {

    /**
     * Ids that get this fragment as click listener in onActivityCreated; each id must exist in the
     * layout, since the findViewById result is used without a null check, and needs a case in
     * onClick or its click does nothing.
     */
    public static int[] clickableIds = {R.id.btn_close};

    /**
     * Non-cancelable dialog opened after a purchase button is tapped; reused while showing, and
     * dismissed and cleared by switchView(false).
     */
    ProgressDialog progressDialog;

    /**
     * Set in onActivityCreated; switchView changes nothing while it is still null.
     */
    private ViewGroup dialogContainer;

    /**
     * Resolved from the Application by initBillingService, which runs both in onActivityCreated
     * and in getProductList, so whichever runs first gets a manager.
     */
    private PurchaseManager billingService;

    private BillingHost storeApp;

    /**
     * The Application's purchase manager, used here only to query the remaining count for premium
     * users.
     */
    private TicketDao inventory;

    /*
     * 初回表示時のみフェードインさせる
     */
    private boolean shouldAnimate = true;

    /**
     * Routes the remaining-count query result to onUpdatedCallback or onUpdateError, both of which
     * move to the UI thread before showing anything.
     */
    private BillingSender.Callback<Integer> itemUpdateListener = new BillingSender.Callback<Integer>() {
        @Override
        public void onError(VolleyError error) {
            onUpdateError(error);
        }

        @Override
        public void onResult(boolean success, Integer remain) {
            onUpdatedCallback(success, remain);
        }
    };

    /**
     * Public no-argument constructor, which the fragment framework needs to re-create the
     * fragment.
     */
    public StorePurchaseItemFragment() {
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with no parent, so the view is not attached here; the returned view is what the
        // fragment framework adds to its container.
        return inflater.inflate(R.layout.fragment_store_purchase_item, null);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        // Must be set before switchView below posts its Runnable, since that Runnable does nothing
        // while the container is null.
        dialogContainer = (ViewGroup) view.findViewById(R.id.dialog);
        for (int id : clickableIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        // The billing service must exist before onStart, which follows this callback, registers
        // the purchase listener on it.
        initBillingService();
        storeApp = (BillingHost) getActivity().getApplication();
        inventory = storeApp.getPurchaseManager();

        // Only premium users trigger the remaining-count query, and its result only surfaces as a
        // connection-error toast on failure.
        if (storeApp.isPremium()) {
            inventory.queryRemain(itemUpdateListener);
        }
        // Starts in the loading state: with no items bound yet, switchView shows the progress bar
        // and hides the container.
        switchView(true);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Logger2.d("registerOnPurchaseFinishedListener");
        // Registered on every start; the callback runs once a purchase completes and turns the
        // store receipt into server-side points.
        billingService.setOnPurchaseFinishedListener(new PurchaseManager.PurchaseListener() {

            @Override
            public final void onPurchaseFinished(final BillingItem billingItem, final String receipt) {
                Logger2.d("onPurchaseFinished");
                // Once the fragment's view is gone, a late purchase result is dropped rather than
                // touching views.
                if (getView() == null) {
                    return;
                }
                // Only point products are credited here; any other billing item returns without
                // contacting the server.
                if (!(billingItem instanceof PurchaseManager.PointStoreItem)) {
                    return;
                }
                // Stays 0 when no stored purchase info has a matching product id, so the server
                // then receives "0" as the item id.
                int itemId = 0;

                // Linear scan of the locally stored purchase infos; the first entry whose product
                // id equals the purchased SKU id wins, e.g. a match at index 2 sets itemId to that
                // entry's mItemId and stops the loop.
                StorePurchaseInfos purchaseInfos = StorePurchaseDatabase.with(getContext()).GetStorePurchaseInfos();
                for(int i = 0; i < purchaseInfos.mItems.size();i++) {
                    // 一致するproductIdが見つかれば
                    if(TextUtils.equals(billingItem.getItemId(), purchaseInfos.mItems.get(i).mProductId)) {
                        itemId = purchaseInfos.mItems.get(i).mItemId;
                        break;
                    }
                }

                // A null stored user means there is no server account yet, which selects the
                // account-creation branch below.
                StoreUser storeUser = StoreUser.load(getContext());


                StorePurchaseClient storePurchaseClient = new StorePurchaseClient();
                if(storeUser != null){ //ログイン済みユーザ
                    storePurchaseClient.buyItem(getContext(), storeUser, receipt, String.valueOf(itemId),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String data) {

                                try {
                                    // All eight totals are read before anything is saved, so one
                                    // missing or non-numeric key throws JSONException and leaves
                                    // the stored points unchanged.
                                    JSONObject jsonObject = new JSONObject(data);

                                    float current_point = (float)jsonObject.getDouble("currentPoint");
                                    float purchase_point = (float)jsonObject.getDouble("purchasePoint");
                                    float expiring_point = (float)jsonObject.getDouble("expiringPoint");
                                    float expiring_purchase_point = (float)jsonObject.getDouble("expiringPurchasePoint");
                                    float web_current_point = (float)jsonObject.getDouble("webCurrentPoint");
                                    float web_purchase_point = (float)jsonObject.getDouble("webPurchasePoint");
                                    float web_expiring_point = (float)jsonObject.getDouble("webExpiringPoint");
                                    float web_expiring_purchase_point = (float)jsonObject.getDouble("webExpiringPurchasePoint");

                                    // The user is reloaded rather than reusing storeUser; then all
                                    // eight point values are overwritten and persisted together.
                                    StoreUser savedUser = StoreUser.load(getContext());
                                    savedUser.setAllPoints(current_point, purchase_point, expiring_point, expiring_purchase_point, web_current_point, web_purchase_point, web_expiring_point, web_expiring_purchase_point);
                                    savedUser.save4();

                                    // Hides the progress bar and dismisses the purchase dialog
                                    // before the activity is closed.
                                    switchView(false);
                                    getActivity().finish();

                                    // After finish() the fragment may already be detached, so the
                                    // toast is shown only while a context with resources is still
                                    // available.
                                    if(!(getContext() != null && getContext().getResources() != null)){
                                        return;
                                    }

                                    Toast.makeText(getContext(), R.string.store_item_purchase_success,Toast.LENGTH_LONG).show();



                                } catch (JSONException jsonError) {
                                    // The server answered but its body could not be read, so no
                                    // points were saved locally, and a separate message reports
                                    // this.
                                    switchView(false);

                                    if(!(getContext() != null && getContext().getResources() != null)){
                                        return;
                                    }

                                    Toast.makeText(getContext(), R.string.store_item_purchase_local_failed, Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Logger2.e("addPoint volleyError:" + volleyError);

                                // Network or server failure: the loading UI is cleared and a
                                // failure toast is shown, and no points are stored.
                                switchView(false);

                                if(!(getContext() != null && getContext().getResources() != null)){
                                    return;
                                }

                                Toast.makeText(getContext(), R.string.store_item_purchase_failuer, Toast.LENGTH_LONG).show();
                            }
                        });
                }else{ //未ログインユーザ
                    // Copied into a final local so the nested callbacks below can capture the item
                    // id found above.
                    final int finalItemId = itemId;
                    StoreUser.load(getContext());

                    new StoreUserClient();
                    // Registers a new server account first; the purchase is sent only after the
                    // account id comes back.
                    StoreUserClient.createUser2(getContext(), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) { //登録情報をJSONに変換
                            Logger2.e("createUser onResponse(" + response + ")");

                            try {
                                StoreUser localStoreUser = StoreUser.create(getContext());
                                JSONObject jsonObject = new JSONObject(response);

                                // getString throws when account_id is absent, which lands in the
                                // Throwable handler below; an empty id instead shows the not-found
                                // message and sends no purchase.
                                String storeUserId = jsonObject.getString("account_id");

                                if (storeUserId.equals("")) {
                                    if(!(getContext() != null && getContext().getResources() != null)){
                                        return;
                                    }

                                    Toast.makeText(getContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();

                                } else {
                                    Logger2.e("createUser storeUserId:" + storeUserId);

                                    // The new id is stored on a freshly created local user, and
                                    // that same user is passed to buyItem.
                                    localStoreUser.accountId = storeUserId;
                                    localStoreUser.save4();

                                    StorePurchaseClient storePurchaseClient = new StorePurchaseClient();
                                    // Same request and response handling as the logged-in branch,
                                    // but with the new user and the captured item id.
                                    storePurchaseClient.buyItem(getContext(), localStoreUser, receipt, String.valueOf(finalItemId),
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String data) {

                                                    try {
                                                        JSONObject jsonObject = new JSONObject(data);

                                                        float current_point = (float)jsonObject.getDouble("currentPoint");
                                                        float purchase_point = (float)jsonObject.getDouble("purchasePoint");
                                                        float expiring_point = (float)jsonObject.getDouble("expiringPoint");
                                                        float expiring_purchase_point = (float)jsonObject.getDouble("expiringPurchasePoint");
                                                        float web_current_point = (float)jsonObject.getDouble("webCurrentPoint");
                                                        float web_purchase_point = (float)jsonObject.getDouble("webPurchasePoint");
                                                        float web_expiring_point = (float)jsonObject.getDouble("webExpiringPoint");
                                                        float web_expiring_purchase_point = (float)jsonObject.getDouble("webExpiringPurchasePoint");

                                                        StoreUser savedUser = StoreUser.load(getContext());
                                                        savedUser.setAllPoints(current_point, purchase_point, expiring_point, expiring_purchase_point, web_current_point, web_purchase_point, web_expiring_point, web_expiring_purchase_point);
                                                        savedUser.save4();

                                                        switchView(false);
                                                        getActivity().finish();

                                                        if(!(getContext() != null && getContext().getResources() != null)){
                                                            return;
                                                        }

                                                        Toast.makeText(getContext(), R.string.store_item_purchase_success,Toast.LENGTH_LONG).show();



                                                    } catch (JSONException jsonError) {
                                                        switchView(false);

                                                        if(!(getContext() != null && getContext().getResources() != null)){
                                                            return;
                                                        }

                                                        Toast.makeText(getContext(), R.string.store_item_purchase_local_failed, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError volleyError) {
                                                    Logger2.e("addPoint volleyError:" + volleyError);

                                                    switchView(false);

                                                    if(!(getContext() != null && getContext().getResources() != null)){
                                                        return;
                                                    }

                                                    Toast.makeText(getContext(), R.string.store_item_purchase_failuer, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                }
                            } catch (Throwable t) { //登録時にエラーが出た場合
                                // Any failure while creating or saving the account, such as a
                                // parse error, a missing key or a runtime exception, clears the
                                // loading UI and reports that points could not be checked.
                                switchView(false);

                                if(getContext() != null && getContext().getResources() != null){
                                    Toast.makeText(getContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
                                }

                                Logger2.e("createUser t:" + t);
                            }
                        }
                    }, ErrorListeners.errorListenerWithToast(getContext(), ""));
                }
                // Product id with a fixed "(0)" suffix, e.g. "abc(0)" for id "abc".
                String itemName = billingItem.getItemId() + "(" + "0" + ")";
                // Shows the progress bar while the server request started above is pending; each
                // response path later calls switchView(false).
                switchView(true);

                try {
                    // Finds the SKU whose product id matches the purchase and parses its displayed
                    // price after removing the character in the first replaceAll and all commas,
                    // so text "1,200" becomes 1200.0.
                    for (final SkuDetails item : items) {
                        if (item.productId.equals(billingItem.getItemId())) {
                            String priceText = item.price.replaceAll("\uffe5", "");
                            priceText = priceText.replaceAll(",", "");
                            Double itemPrice = Double.parseDouble(priceText);
                            break;
                        }
                    }
                } catch (final Exception e) {
                    // A price that still isn't numeric after stripping, or a null field, is logged
                    // and ignored; the purchase handling above is unaffected.
                    Logger2.logException(e);
                }

            }
        });


    }

    @Override
    public final void onStop() {
        super.onStop();
        Logger2.e("unregisterOnPurchaseFinishedListener");
    }

    @Override
    public final List<BillingItem> getProductList() {
        // May run before onActivityCreated, so the billing service is resolved here as well.
        initBillingService();
        final List<BillingItem> products = new ArrayList<BillingItem>();
        // The list holds four fixed product ids in this order, each added as getItem returns it.
        products.add(billingService.getItem("jp.co.raltato.store.point1"));
        products.add(billingService.getItem("jp.co.raltato.store.point2"));
        products.add(billingService.getItem("jp.co.raltato.store.point3"));
        products.add(billingService.getItem("jp.co.raltato.store.point4"));
        return products;
    }

    @Override
    public final void bindItem(final View convertView, final SkuDetails sku) {
        TextView titleText = (TextView) convertView.findViewById(R.id.text_title);
        TextView descText = (TextView) convertView.findViewById(R.id.text_description);
        Button purchaseButton = (Button) convertView.findViewById(R.id.btn_purchase);

        // Removes every parenthesised segment, matching each one non-greedily, before rendering as
        // HTML, e.g. "100 Points (Store)" becomes "100 Points ".
        titleText.setText(Html.fromHtml(sku.title.replaceAll("\\(.*?\\)","")));
        descText.setText(Html.fromHtml(sku.description));

        // The button shows the store's formatted price string as given.
        purchaseButton.setText(sku.price);
        purchaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The purchase flow starts before the dialog, so it is launched even when the
                // activity check below returns early.
                billingHelper.launchPurchaseFlow(getActivity(), billingService.getItem(sku.productId));

                // shows progress dialog
                String message = getString(R.string.processing);
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // A dialog that is already showing only has its message updated, so repeated taps
                // never stack dialogs.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage(message);
                } else {
                    progressDialog = new ProgressDialog
                            (activity);
                    // Not cancelable, so the user cannot close it mid-purchase; switchView(false)
                    // is what dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(message);
                    progressDialog.show();
                }
            }
        });
    }


    private void initBillingService() {
        // The Application must implement BillingFactory, and its item factory must be a
        // PurchaseManager, or this cast throws.
        billingService = (PurchaseManager)((BillingFactory) getActivity().getApplication()).getItemFactory();
    }

    @Override
    public final void setLoading(final boolean loading) {
        // Loading changes requested through setLoading use the same visibility logic as purchase
        // handling.
        switchView(loading);
    }

    /**
     * View changes run inside runOnUiThread, so callers on any thread can use it; a missing or
     * finishing activity makes it a no-op.
     */
    synchronized final void switchView(final boolean show) {

        Logger2.d("+ switchView(" + show + ")");
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            Logger2.w("activity is already finishing!!");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogContainer == null) {
                    return;
                }
                // With rows present, the container is shown and show only toggles the progress
                // bar; with no adapter or an empty one, the else branch keeps the spinner visible
                // and the container hidden whatever show is.
                if (listView != null && listView.getAdapter() != null && !listView.getAdapter().isEmpty()) {
                    dialogContainer.setVisibility(View.VISIBLE);
                    if (show) {
                        Logger2.d("  Progress:VISIBLE");
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        Logger2.d("  Progress:GONE");
                        progressBar.setVisibility(View.GONE);
                        /*
                         * ダイアログの後始末
                         */
                        Logger2.e("+ dismissProgressDialog()");
                        // This is where the purchase progress dialog is closed; setting it to null
                        // lets the next tap create a new one.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            Logger2.e("  progress show");
                            progressDialog.dismiss();
                            progressDialog = null;
                        } else {
                            Logger2.e("  progress dose not show");
                        }
                    }
                    // The fade-in applies only the first time the container is shown with items;
                    // later calls skip it.
                    if (shouldAnimate) {
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_medium);
                        dialogContainer.setAnimation(anim);
                        shouldAnimate = false;
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    dialogContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 何もしない
     */
    static void doNothing() {
    }

    @Override
    public final void onClick(final View view) {
        final Activity activity = getActivity();
        switch (view.getId()) {


            case R.id.btn_close:
                // Close just finishes the hosting activity.
                activity.finish();
                break;
        }
    }

    @Override
    public final List<SkuDetails> filterItems(final List<SkuDetails> itemsToBind) {
        // Every SKU is kept, in the order given.
        return itemsToBind;
    }



    /**
     * A successful query changes nothing on screen; a failed one shows a short connection-error
     * toast.
     */
    private void onUpdatedCallback(boolean success, Integer remain) {
        Logger2.e("updateItemTask success:" + success);
        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        doNothing();
                    } else {
                        // Checked again inside the Runnable because the activity can detach
                        // between posting and running.
                        if (!(getActivity() != null && getActivity().getResources() != null)) {
                            return;
                        }
                        Toast.makeText(getActivity(), R.string.error_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    /**
     * A Volley error from the remaining-count query ends in the same connection-error toast as an
     * unsuccessful result.
     */
    private void onUpdateError(VolleyError error) {
        Logger2.e("updateItemTask#onError");

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!(getActivity() != null && getActivity().getResources() != null)) {
                        return;
                    }
                    Toast.makeText(getActivity(), R.string.error_connection, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
