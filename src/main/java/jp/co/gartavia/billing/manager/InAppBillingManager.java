package jp.co.gartavia.billing.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.billing.inventory.BillingException;
import jp.co.gartavia.billing.inventory.BillingHelper;
import jp.co.gartavia.billing.inventory.BillingResult;
import jp.co.gartavia.billing.inventory.Inventory;
import jp.co.gartavia.billing.inventory.PurchaseResult;
import jp.co.gartavia.billing.inventory.SkuDetails;
import jp.co.gartavia.billing.manager.item.BillingItem;
import jp.co.gartavia.billing.manager.item.ItemLookup;

/**
 * アプリ内課金機能を扱うクラス。
 */
public final class InAppBillingManager {

    BillingHelper helper; // 課金ヘルパーへの参照
    Handler handler; // UIを操作するためのハンドル
    ItemLookup itemLookup;
    SetupListener uiListener;
    Context context;
    private BillingFactory factory;

    /**
     * コンストラクタ。
     * ApplicationはBillingFactoryを実装している必要がある。
     *
     * @param context コンテキスト
     * @param listener コールバック
     */
    public InAppBillingManager(Context context, SetupListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("contextを指定してください。");
        }
        this.context = context;

        // The factory must be the Application object itself. Any Context is accepted, but only its
        // application context is checked and cast.
        Context applicationContext = context.getApplicationContext();
        if (!(applicationContext instanceof BillingFactory)) {
            throw new IllegalStateException(
                    "ApplicationにBillingFactoryを実装してください。また、"
                            + "AndroidManifestで該当のApplicationへの置き換え指定がされているか確認してください。");
        }
        this.factory = (BillingFactory) applicationContext;
        this.itemLookup = factory.getItemFactory();

        // The listener is not checked for null, but showWaiting and a successful setup call it
        // unconditionally, so it must be non-null.
        this.uiListener = listener;
        // Bound to the main looper so that work posted from the worker thread in queryDetailsAsync
        // runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * アプリ内課金の初期化を行う。
     *
     * @param queryInventory 初期化後に購入済みアイテムを問い合わせるなら{@code true}
     */
    public final void startSetup(final boolean queryInventory) {
        showWaiting(true);

        // Every call builds a new helper and overwrites the field. Callbacks read the field, so
        // they see whichever helper is current.
        helper = new BillingHelper(context, factory.getPublicKey());
        helper.initialize();

        helper.startSetup(new BillingHelper.SetupFinishedListener() {
            // Callback for when setup process is done
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d("InAppBillingManager", "Setup finished.");

                if (result.isSuccess()) {
                    // dispose() may run before this callback arrives. A null helper means the
                    // manager was torn down, so nothing more is done.
                    if (helper == null) {
                        return;
                    }
                    Log.d("InAppBillingManager", "Setup successful. Querying inventory.");

                    // リスナーのコールバック
                    uiListener.onSetupSuccess();

                    if (queryInventory) {
                        // 別スレッドで購入済みアイテムを問い合わせる
                        helper.queryInventoryAsync(inventoryListener);
                    }
                    showWaiting(false);
                } else {
                    // Oh noes, there was a problem.
                    complain(context.getString(
                            R.string.billing_err_inapp_billing_settings));
                }
            }
        });
    }

    /**
     * onActivityResultを扱うメソッド。
     *
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     * @return 課金ヘルパーが処理したなら{@code true}
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("InAppBillingManager", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Before startSetup or after dispose there is no helper, so false is returned and the
        // caller handles the result itself.
        if (helper == null) {
            return false;
        }
        // Pass on the activity result to the helper for handling
        return helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * アプリ内課金プロセスを破棄するメソッド。
     */
    public final void dispose() {
        Log.d("InAppBillingManager", "Destroying helper.");
        if (helper != null) {
            helper.dispose();
            // Clearing the field is what the listener callbacks check to stop work after disposal.
            helper = null;
        }
    }

    public interface SkuDetailsListener {
        void onSkuDetailsReceived(List<SkuDetails> skuDetailsList);
    }

    /**
     * This blocks on the billing service and must not run on the main thread. On any failure it
     * returns an empty list, never null.
     */
    public final List<SkuDetails> querySkuDetails(List<BillingItem> items) {
        ArrayList<String> productIds = new ArrayList<String>();
        // Only the last item's type decides between "inapp" and "subs", so a mixed list is queried
        // under one type. An empty list queries "inapp" with no IDs.
        boolean bIsInApp = true;
        for (BillingItem item : items) {
            bIsInApp = item.isInApp();
            productIds.add(item.getItemId());
        }
        try {
            int r;
            List<SkuDetails> result = new ArrayList<SkuDetails>();
            // A non-zero code is treated as an error. It is thrown and caught just below, so every
            // failure here ends in the same alert and an empty list.
            r = helper.fetchSkuDetails(bIsInApp ? "inapp" : "subs", productIds, result);
            if (r != 0) {
                throw new BillingException(r, "Error refreshing inventory (querying prices of items).");
            }
            return result;
        } catch (Exception e) {
            Log.d("InAppBillingManager", "requestSkuDetails Exception:" + e);
            complain(context.getString(R.string.billing_err_item_info)); // 商品情報の取得に失敗しました。
        }
        return Collections.emptyList();
    }

    public final void queryDetailsAsync(final SkuDetailsListener listener,
            final List<BillingItem> items) {
        this.showWaiting(true);
        // The fetch blocks, so it runs on a new thread. The result is delivered back on the main
        // thread through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SkuDetails> details = querySkuDetails(items);
                // The listener runs before the waiting indicator is cleared.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSkuDetailsReceived(details);
                        showWaiting(false);
                    }
                });
            }
        }).start();
    }

    /**
     * 商品IDを指定して購入処理を開始する。
     *
     * @param activity 購入画面を起動するActivity
     * @param sku 購入するアイテムの商品ID
     */
    public final void launchPurchaseFlow(Activity activity, String sku) {
        launchPurchaseFlow(activity, itemLookup.getItem(sku));
    }

    /**
     * 購入処理を開始する。
     *
     * @param activity 購入画面を起動するActivity
     * @param item 購入するアイテム
     */
    public final void launchPurchaseFlow(Activity activity, BillingItem item) {
        // Unpurchasable items never show the waiting indicator. An alert appears only when the
        // item supplies a non-empty message.
        if (!item.isPurchasable()) {
            String message = item.getUnavailableMessage(context);
            if (!TextUtils.isEmpty(message)) {
                showAlert(message);
            }
            return;
        }

        showWaiting(true);
        try {
            if (item.isInApp()) {
                helper.launchInAppPurchaseFlow(activity, item.getItemId(), purchaseListener,
                        item.getPayload());
            } else {
                helper.launchSubscriptionFlow(activity, item.getItemId(), purchaseListener,
                        item.getPayload());
            }
        } catch (IllegalStateException e) {
            // 多重に購入リクエストされた場合
            Log.e("InAppBillingManager", "多重購入リクエスト", e);
        }
    }

    // Listener that's called when we finish querying the items and
    // subscriptions we own
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d("InAppBillingManager", "Query inventory finished.");
            if (helper == null) {
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                complain(context.getString(R.string.billing_err_restore_item));// アイテムの復帰に失敗しました。
                return;
            }

            boolean needsConsumption = false;

            // 購入済みかつ消費してないのものを全てとってくる。
            List<PurchaseResult> purchasedList = new ArrayList<PurchaseResult>(inventory.purchases.values());
            for (PurchaseResult p : purchasedList) {
                // SkuFactory's lookup throws IllegalStateException for an ID it does not know. The
                // item's payload must be non-null, because equals is called on it. A payload
                // mismatch skips only this purchase; the loop continues with the rest.
                BillingItem item = itemLookup.getItem(p.itemId);
                // 判別用のペイロードが正しいかを確認
                if (!item.getPayload().equals(p.payload)) {
                    complain(context.getString(R.string.billing_err_verify_payload)); // ペイロード値の整合性確認に失敗しました。
                    continue;
                }

                // Consumable purchases are granted in consumeListener after the consume succeeds.
                // Setting the flag leaves the waiting indicator to that flow.
                if (item.isInApp()) {
                    // 消費型は消費完了後に付与する。
                    helper.consume(p, consumeListener);
                    needsConsumption = true;
                } else {
                    // 非消費型はそのまま付与する。
                    item.provision(p);
                }
            }

            if (!needsConsumption) {// アイテムの復旧時に消費型アイテムが含まれていなかった場合、Consumeの処理はキックされずにここにくる。
                showWaiting(false);
            }
        }
    };
    // Callback for when the consuming of a purchase finishes.
    // Consumeは成功しても失敗してもこのメソッドに来る。引数の結果で成否を判定している。
    BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
        @Override
        public void onConsumeFinished(PurchaseResult purchase, BillingResult result) {
            Log.d("InAppBillingManager", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                Log.d("InAppBillingManager", "Consumption successful. Provisioning.");

                // Provisioning happens only after a successful consume, so a failed consume grants
                // nothing.
                BillingItem item = itemLookup.getItem(purchase.itemId);
                item.provision(purchase);
            } else {
                complain(context.getString(R.string.billing_err_item_consume));
                showWaiting(false);
            }
            Log.d("InAppBillingManager", "End consumption flow.");
        }
    };

    // Callback for when a purchase is finished
    BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, PurchaseResult e) {
            Log.d("InAppBillingManager", "Purchase finished: " + result + ", purchase: " + e);

            // if we were disposed of in the meantime, quit.
            if (helper == null) {
                return;
            }

            if (result.isFailure()) {
                complain(context.getString(R.string.billing_err_purchase_item));// 選択したアイテムの購入に失敗しました。
                showWaiting(false);
                return;
            }

            // 返されたペイロードが送ったものと一致するか確認する。
            BillingItem item = itemLookup.getItem(e.itemId);
            // A mismatch stops the flow before the purchase is consumed or provisioned.
            if (!item.getPayload().equals(e.payload)) {
                complain(context.getString(R.string.billing_err_verify_payload)); // ペイロード値の整合性確認に失敗しました。
                showWaiting(false);
                return;
            }

            Log.d("InAppBillingManager", "Purchase successful.");

            // This mirrors the inventory path. Consumables are granted only from consumeListener,
            // and other items are provisioned directly.
            if (item.isInApp()) {
                // 消費型アイテムは消費完了のコールバックで付与処理が行われる。
                helper.consume(e, consumeListener);
            } else {
                item.provision(e);
            }
        }
    };

    /**
     * ゲーム本体のActivity側にWaitingダイアログ等の表示を投げるための通知。
     *
     * @param inProgress trueでWaitingダイアログを表示する。
     */
    final void showWaiting(boolean inProgress) {
        // The listener is called on the caller's thread. Unlike showAlert, this is not posted to
        // the main thread.
        uiListener.onWaitingChanged(inProgress);
    }

    /**
     * エラーを表示する。
     *
     * @param message message
     */
    final void complain(String message) {
        Log.e("InAppBillingManager", "Error: " + message);
        showAlert(message);
    }

    private void showAlert(final String message) {
        Log.d("InAppBillingManager", "Showing alert dialog: " + message);
        // Posted to the main thread because complain is also reached from the worker thread in
        // querySkuDetails.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The toast runs later. It is dropped if the context has no resources by then.
                if (context == null || context.getResources() == null) {
                    return;
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * アプリ内課金の状態をゲーム本体Activity側に伝えるリスナー。
     */
    public interface SetupListener {
        void onWaitingChanged(boolean isWaiting);
        void onSetupSuccess();
    }
}
