/*
 * A server-backed billing account in which purchases, balance queries and single-point use all run
 * on BillingSender's one worker thread. A purchase is stored locally as uncommitted and sent at
 * once. A balance query first sends any uncommitted entries and takes the balance from that reply;
 * otherwise it asks the item route. Every successful reply updates the cached remainder through
 * setRemain. The public methods are synchronized on this shared instance.
 */
package jp.co.gartavia.comic.billing.dao;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Future;

import jp.co.gartavia.comic.billing.dao.BillingSender.Callback;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.content.BillingTransactionStore;
import jp.co.gartavia.comic.model.HistoryEntry;
import jp.co.gartavia.comic.model.UserAccount;
import jp.co.raltato.comic.util.Logger2;

public final class NetworkBillingDao extends TicketDao {
    private static NetworkBillingDao instance3;
    public static synchronized NetworkBillingDao getInstance3(Context context) {
        if (instance3 == null) {
            instance3 = new NetworkBillingDao(context);
        }
        return instance3;
    }

    final BillingTransactionStore itemStore;

    private final BillingSender sender;

    private NetworkBillingDao(Context context) {
        super(context);
        // This DAO's own store. BillingSender's send task reads uncommitted entries from
        // BillingTransactionStore.instance.
        itemStore = new BillingTransactionStore(context);
        sender = BillingSender.getInstance(context);
    }

    // ----------------------------------------------------------------------------
    // ---  口座加算
    // ----------------------------------------------------------------------------
    @Override
    public synchronized void addRemain(HistoryEntry uncommitedPurchase) {
        // Inserted before sending, so the purchase is still stored if the send fails or is
        // interrupted.
        itemStore.insert(uncommitedPurchase);
        requestSendUncommited();
    }

    private void requestSendUncommited() {
        Logger2.v("requestSendUncommited return Future");

        // JavaDoc によれば Future.get は InterruptedException と ExecutionException
        Future<?> result = sender.executor.submit(sender.createSendTask(sender.defaultCallback));
        try {
            // get() blocks the caller, which holds this DAO's lock, until the send task and all
            // its requests have finished. Failures are only logged, and the outcome goes to
            // defaultCallback, which ignores it.
            result.get();
        } catch (Exception e) {
            Logger2.w(e.toString());
        }
    }

    @Override
    public synchronized void reportRemain(Callback<Integer> callback) {
        queryRemain(callback);
    }
    // ----------------------------------------------------------------------------
    // ---  残数照会
    // ----------------------------------------------------------------------------
    @Override
    public synchronized void queryRemain(final Callback<Integer> callback) {
        Logger2.i("loadAbsolutely()");

        Callback<Integer> remainCallback = new Callback<Integer>() {
            @Override
            public void onResult(boolean success, Integer pointAmount) {
                // Only success updates the cached remainder; a failure leaves the previous value
                // and just passes the result on.
                if (success) {
                    setRemain(pointAmount);
                }
                // callback may be null; the remainder is updated either way.
                if (callback != null) {
                    callback.onResult(success, pointAmount);
                }
            }

            @Override
            public void onError(VolleyError e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        };

        // Example: with two uncommitted purchases, both are sent and the balance comes from the
        // last accepted item_log reply. If either one fails, success is false and no separate
        // balance request follows.
        if (itemStore.hasUncommitted()) {
            Logger2.i("unCommitedTransaction exists.");
            Logger2.v("requestSendUncommited");
            // Nothing waits here: the method returns at once, and the result arrives later through
            // remainCallback.
            sender.executor.execute(sender.createSendTask(remainCallback));
            return;
        }
        Logger2.i("unCommitedTransaction not exists.");
        requestGetItemNum(remainCallback);
    }

    private void requestGetItemNum(final Callback<Integer> callback) {
        Logger2.v("requestGetItemNum");

        // Queued behind any send task already on the executor, so the balance is read after
        // earlier sends finish.
        sender.executor.submit(sender.new RequestTask<Integer>(callback) {

            @Override
            protected ApiRequest buildRequest() {
                UserAccount.LocalUserStorage userStorage = new UserAccount.LocalUserStorage(sender.appContext);
                UserAccount userAccount = userStorage.getUser();

                ApiUrlBuilder builder = new ApiUrlBuilder()
                        .setRoute("appUserMaster/item");
                String url = builder.builder.toString();

                ApiRequest request = new ApiRequest(sender.appContext, Method.POST, url,
                        createResponseListener(), createErrorListener());
                request.addParam("user_id", userAccount.userId);
                request.addParam("password", userAccount.password);
                request.addParam("package_name", sender.appContext.getPackageName());
                return request;
            }

            @Override
            protected void handleResponse(Callback<Integer> callback, JSONObject data)
                    throws JSONException {
                Logger2.v("receiveItemNum success");

                // The item_num in data is passed on as the balance; if it is missing, the request
                // fails with onResult(false, null).
                Integer itemNum = data.getInt("item_num");
                callback.onResult(true, itemNum);
            }
        });
    }

    // ----------------------------------------------------------------------------
    // ---  口座減算
    // ----------------------------------------------------------------------------
    @Override
    public synchronized void consume(final Callback<Integer> callback) {
        Logger2.i("NetworkBillingDao#use");

        // A one-point USE record, already marked finished, because it is sent directly rather than
        // through the uncommitted queue.
        final HistoryEntry item = new HistoryEntry(HistoryEntry.ActionType.USE);
        item.pointAmount = 1;
        item.setFinished(true);

        Logger2.v("requestSend");
        sender.executor.execute(sender.new RequestTask<Integer>(new Callback<Integer>() {
            @Override
            public void onResult(boolean success, Integer pointAmount) {
                Logger2.i("NetworkBillingDao#use onComplete("
                        + success + ", " + pointAmount + ")");
                Logger2.i("callback: " + callback);
                if (success) {
                    // Saved locally only after the server accepts it. The reply's balance then
                    // replaces the remainder and countDao is reset.
                    itemStore.insert(item);
                    setRemain(pointAmount);
                    countDao.reset();
                }
                // Called on both success and failure, so callback must not be null.
                callback.onResult(success, pointAmount);
            }

            @Override
            public void onError(VolleyError e) {
                Logger2.i("NetworkBillingDao#use onError(" + e.toString() + ")");
                callback.onError(e);
            }
        }) {
            @Override
            protected ApiRequest buildRequest() {
                ApiUrlBuilder builder = new ApiUrlBuilder()
                        .setRoute("appUserMaster/itemLog");
                String url = builder.builder.toString();
                ApiRequest request = new ApiRequest(sender.appContext, Method.POST, url,
                        createResponseListener(), createErrorListener());
                // Sends the same item_log fields as a purchase, with action_type taken from USE.
                return BillingSender.setParamsForItemLog(sender, item, request);
            }

            @Override
            protected void handleResponse(Callback<Integer> callback, JSONObject data)
                    throws JSONException {
                Logger2.v("sendTask success");
    
                // The balance after the use, as returned by the server.
                Integer itemNum = data.getInt("item_num");
                callback.onResult(true, itemNum);
            }
        });
    }
}
