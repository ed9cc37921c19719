/*
 * Keeps products, pending purchases and owned purchases in three static maps that every helper
 * instance shares, guarded by the class lock. startSetup must run first, because every query,
 * purchase and consume calls checkSetupDone and throws otherwise. A purchase flow moves a pending
 * entry into the owned map. queryInventoryAsync reports a snapshot of the owned entries on the
 * main thread, and consume removes an owned entry. dispose clears setup and silences inventory
 * callbacks that are still queued.
 */
package jp.co.gartavia.billing.inventory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Play in-app billing service, outside service: Play is not reachable here.
 * Setup succeeds; the store knows only the products and purchases a test registers through
 * {@link #addSkuDetails} and {@link #setPendingPurchase}, so by default nothing is owned and every
 * purchase flow ends as cancelled (unpaid).
 */
public final class BillingHelper {

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface ConsumeListener {
        void onConsumeFinished(PurchaseResult purchase, BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, PurchaseResult purchase);
    }

    /**
     * Product id to raw JSON; fetchSkuDetails walks its ids list rather than this map, so output
     * order follows the caller's ids.
     */
    private static final Map<String, String> SKU_JSON = new LinkedHashMap<String, String>();
    /**
     * Only launchPurchaseFlow reads and removes entries, so each registration answers exactly one
     * purchase flow.
     */
    private static final Map<String, PurchaseResult> PENDING = new HashMap<String, PurchaseResult>();
    /**
     * Filled only by a successful purchase flow and emptied by consume or reset; being static, it
     * outlives helper instances and dispose.
     */
    private static final Map<String, PurchaseResult> OWNED = new HashMap<String, PurchaseResult>();

    /**
     * Inventory callbacks are posted to the main looper, so they run after queryInventoryAsync
     * returns, whatever thread called it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    /**
     * Set to true and back to false before the purchase listener is called, so it is always false
     * while a purchase listener runs.
     */
    private boolean busy;
    /**
     * Read by the posted inventory callback; initialize clears it but does not restore setupDone.
     */
    private boolean disposed;

    /**
     * Both arguments are ignored; no state exists until startSetup sets setupDone.
     */
    public BillingHelper(Context context, String publicKey) {
    }

    /** Registers a product the store offers (JSON as in {@link SkuDetails}). Tests only. */
    public static synchronized void addSkuDetails(String productId, String json) {
        // A later call for the same id replaces the JSON, which is only parsed when
        // fetchSkuDetails reads it, so a malformed string fails there.
        SKU_JSON.put(productId, json);
    }

    /** Makes the next purchase flow for this product succeed with the given purchase. Tests only. */
    public static synchronized void setPendingPurchase(PurchaseResult purchase) {
        // The entry is keyed by itemId, so the sku given to a purchase flow must equal that itemId
        // to pick it up; a null purchase throws here.
        PENDING.put(purchase.itemId, purchase);
    }

    /** Forgets all registered products and purchases. Tests only. */
    public static synchronized void reset() {
        SKU_JSON.clear();
        PENDING.clear();
        OWNED.clear();
    }

    /**
     * Only clears disposed; after dispose, startSetup is still required because dispose also
     * cleared setupDone.
     */
    public void initialize() {
        disposed = false;
    }

    /**
     * The listener is called synchronously on the calling thread before this returns, always with
     * RESPONSE_OK.
     */
    public void startSetup(final SetupFinishedListener listener) {
        setupDone = true;
        listener.onSetupFinished(new BillingResult(BillingResult.RESPONSE_OK, "Setup successful."));
    }

    public void queryInventoryAsync(final InventoryListener listener) {
        checkSetupDone();
        final Inventory inventory = new Inventory();
        synchronized (BillingHelper.class) {
            // Copied now, so purchases made or consumed after this call do not change the reported
            // inventory.
            inventory.purchases.putAll(OWNED);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Drops the callback if dispose ran between posting and running; an initialize
                // call before the run lets it through again.
                if (!disposed) {
                    listener.onQueryInventoryFinished(new BillingResult(BillingResult.RESPONSE_OK, "Inventory refresh successful."), inventory);
                }
            }
        });
    }

    /**
     * Adds the details of every known product among {@code ids} to {@code out}.
     *
     * @return 0 on success, else a billing response code
     */
    public int fetchSkuDetails(String itemType, ArrayList<String> ids, List<SkuDetails> out) {
        checkSetupDone();
        synchronized (BillingHelper.class) {
            // Unknown ids are skipped without an error, so out may get fewer entries than ids;
            // entries added before a bad JSON stay in out when 6 is returned.
            for (String id : ids) {
                String json = SKU_JSON.get(id);
                if (json == null) {
                    continue;
                }
                try {
                    out.add(new SkuDetails(itemType, json));
                } catch (JSONException e) {
                    return 6;
                }
            }
        }
        return 0;
    }

    /**
     * activity and payload are not used; the result reaches listener before this method returns.
     */
    public void launchInAppPurchaseFlow(Activity activity, String sku, PurchaseListener listener, String payload) {
        launchPurchaseFlow("inapp", sku, listener);
    }

    public void launchSubscriptionFlow(Activity activity, String sku, PurchaseListener listener, String payload) {
        launchPurchaseFlow("subs", sku, listener);
    }

    /**
     * The pending purchase is taken whatever itemType is. Example: with one pending purchase for
     * sku, the first call reports RESPONSE_OK with that purchase and owns it, while a second call
     * reports RESPONSE_USER_CANCELED with a null purchase.
     */
    private void launchPurchaseFlow(String itemType, String sku, PurchaseListener listener) {
        checkSetupDone();
        if (busy) {
            throw new IllegalStateException("Can't start purchase of " + sku + " because another async operation is in progress.");
        }
        busy = true;
        PurchaseResult purchase;
        synchronized (BillingHelper.class) {
            purchase = PENDING.remove(sku);
            if (purchase != null) {
                // Removal and insertion happen under one class lock, so other synchronized readers
                // see the move as a single step.
                OWNED.put(sku, purchase);
            }
        }
        busy = false;
        if (purchase == null) {
            listener.onPurchaseFinished(new BillingResult(BillingResult.RESPONSE_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(BillingResult.RESPONSE_OK, "Success"), purchase);
        }
    }

    public void consume(PurchaseResult purchase, ConsumeListener listener) {
        checkSetupDone();
        boolean owned;
        synchronized (BillingHelper.class) {
            // Ownership is keyed by itemId only, so consuming the same purchase twice reports OK
            // and then code 8; a not-owned purchase reaches the listener instead of throwing.
            owned = OWNED.remove(purchase.itemId) != null;
        }
        listener.onConsumeFinished(purchase, owned
                ? new BillingResult(BillingResult.RESPONSE_OK, "Successful consume of sku " + purchase.itemId)
                : new BillingResult(8, "Item not owned: " + purchase.itemId));
    }

    /** The stand-in answers purchase flows at once, so no activity result is pending. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        // The static maps are left untouched, so owned purchases survive dispose; a new session
        // must call startSetup again.
        disposed = true;
        setupDone = false;
    }

    private void checkSetupDone() {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up.");
        }
    }
}
