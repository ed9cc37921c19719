/*
 * Sends item_log records to the server and fetches the item history, running each job on one
 * background thread. createSendTask posts every uncommitted entry from the shared
 * BillingTransactionStore and waits on a CountDownLatch for every reply. It marks the accepted
 * entries finished and then reports one overall result. RequestTask gives single requests the same
 * wait-for-the-reply frame, and ItemLogListTask uses it to turn the history reply into
 * HistoryEntry objects. All tasks share the executor and a one-permit semaphore, so only one of
 * them has requests in flight at a time.
 */
package jp.co.gartavia.comic.billing.dao;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.content.BillingTransactionStore;
import jp.co.gartavia.comic.model.HistoryEntry;
import jp.co.gartavia.comic.model.UserAccount;
import jp.co.raltato.comic.util.Logger2;

public final class BillingSender {
    final Context appContext;
    /**
     * 順次処理の仕組み。
     */
    public final ExecutorService executor;
    /**
     * 永続化を担う。
     */
    final BillingTransactionStore itemStore;
    /**
     * A task takes the single permit before it builds its request and gives it back in finally.
     * Even a task run outside the executor therefore waits for the running one to finish.
     */
    Semaphore semaphore = new Semaphore(1);

    /**
     * レスポンスを通知するためのコールバックインタフェースです。
     */
    public static interface Callback<T> {
        /**
         * pointAmount is null whenever success is false. On success it carries the server's
         * item_num, or the history list for ItemLogListTask.
         */
        void onResult(boolean success, T pointAmount);
        void onError(VolleyError error);
    }

    /**
     * Ignores both outcomes; it is used when a send must happen but nobody needs its result.
     */
    Callback<Integer> defaultCallback = new Callback<Integer>(){

        @Override
        public void onResult(boolean success, Integer pointAmount) {
            // 何もしない
        }

        @Override
        public void onError(VolleyError error) {
            // 何もしない
        }
    };

    /*
     * singleton boilerplate
     */
    private static BillingSender instance;

    /**
     * Only the first caller's context is used, and only its application context is kept; contexts
     * passed later are ignored.
     */
    public static synchronized BillingSender getInstance(Context context) {
        if (instance == null) {
            instance = new BillingSender(context);
        }
        return instance;
    }

    private BillingSender(Context context) {
        appContext = context.getApplicationContext();
        // A single worker thread runs the submitted tasks strictly one after another, in the order
        // they were submitted.
        executor = Executors.newSingleThreadExecutor();
        // Reuses the store's static instance and creates it on first use, so this sender and every
        // other user of that field see the same stored entries.
        if (BillingTransactionStore.instance == null) {
            BillingTransactionStore.instance = new BillingTransactionStore(context);
        }
        itemStore = BillingTransactionStore.instance;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        // Stops the worker thread, interrupting any running task, once this sender is finalized.
        executor.shutdownNow();
    }

    /**
     * item_log の一覧をサーバーから取得する。
     */
    public final void requestLogList(Callback<List<HistoryEntry>> callback) {
        executor.submit(new ItemLogListTask(callback));
    }

    /**
     * 未送信の item_log を全て送信し、全件成功したときだけ成功を通知するタスクを返す。
     */
    final Runnable createSendTask(final Callback<Integer> callback) {
        return new Runnable() {
            // These are fields of the Runnable because the anonymous response listener cannot
            // assign captured local variables. Each call to createSendTask starts with fresh
            // counts.
            int successCount = 0;
            int itemNum = 0;
            @Override
            public void run() {
                try {
                    Logger2.v("sendUncommitedTask start");
                    semaphore.acquire();
                    List<HistoryEntry> items = itemStore.findUncommitted();
                    // One count per entry. With no uncommitted entries the latch starts at zero,
                    // await returns at once, and 0 == 0 reports success with itemNum 0.
                    final CountDownLatch latch = new CountDownLatch(items.size());
                    for (final HistoryEntry item : items) {
                        ApiUrlBuilder builder = new ApiUrlBuilder()
                                .setRoute("appUserMaster/itemLog");
                        String url = builder.builder.toString();
                        ApiRequest request = new ApiRequest(appContext, Method.POST, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject res = new JSONObject(response);
                                            int error_code = res.getInt("statuscode");
                                            switch (error_code) {
                                                case 200:
                                                    // Only a 200 status marks the entry finished and
                                                    // saves it. Failed entries stay uncommitted and are
                                                    // sent again on the next run.
                                                    item.setFinished(true);
                                                    itemStore.update(item);
                                                    JSONObject dataObject = res
                                                            .getJSONObject("data");
                                                    // Each success overwrites itemNum, so the reported
                                                    // amount is the item_num of the successful reply
                                                    // handled last.
                                                    itemNum = dataObject.getInt("item_num");
                                                    successCount++;
                                                    break;
                                                default:
                                                    Logger2.w("通信エラー error_code:"
                                                            + error_code);
                                            }
                                        } catch (final JSONException e) {
                                            Logger2.w(e.toString());
                                        }
                                        // Counted down after every outcome, including unparsable
                                        // JSON, so the waiting thread is released once a reply has
                                        // arrived.
                                        latch.countDown();
                                    }
                                }
                                , new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError e) {
                                        Logger2.w(e.toString());
                                        latch.countDown();
                                    }
                                });
                        setParamsForItemLog(BillingSender.this, item, request);
                        ComicApplication.getRequestQueue().add(request);
                    }
                    // Blocks the worker until every request has answered. Example: with 3 entries
                    // of which 2 succeed, successCount ends at 2, not 3. The callback then gets
                    // false and null, although the 2 accepted entries are already saved as
                    // finished.
                    latch.await();

                    if (successCount == items.size()) {
                        callback.onResult(true, itemNum);
                    } else {
                        callback.onResult(false, null);
                    }
                } catch (final InterruptedException e) {
                    Logger2.w(e.toString());
                    // An interrupted wait reports failure; entries already accepted keep their
                    // finished state.
                    callback.onResult(false, null);
                } finally {
                    semaphore.release();
                    Logger2.v("sendUncommitedTask end");
                }
            }
        };
    }

    /**
     * item_log の共通のrequestパラメータを設定する。
     */
    static ApiRequest setParamsForItemLog(BillingSender sender, HistoryEntry item
            , ApiRequest request) {
        // Fills the form fields shared by every item_log POST from the stored user account and the
        // entry. title is sent as item_id, subtitle as order_id, pointAmount as item_num and the
        // action type's code as action_type. The same request is returned so callers can return it
        // directly.
        Logger2.d("+ setParamsForItemLog(BillingTransaction, DokuhaRequest)");

        Context context = sender.appContext;
        Logger2.d("  context:" + context);
        UserAccount.LocalUserStorage userStorage = new UserAccount.LocalUserStorage(context);
        UserAccount user = userStorage.getUser();
        Logger2.d("  user:" + user);
        // The no-argument SimpleDateFormat uses the default pattern for the device locale. Only
        // the time zone is fixed to GMT, so the layout of item_log_date follows the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        request.addParam("user_id", user.userId);
        request.addParam("password", user.password);
        request.addParam("osType", "0");
        request.addParam("package_name", context.getPackageName());
        request.addParam("item_id", item.title);
        request.addParam("order_id", item.subtitle);
        request.addParam("item_num", String.valueOf(item.pointAmount));
        request.addParam("action_type", String.valueOf(item.type.code));
        request.addParam("item_log_date", dateFormat.format(item.createdAt));
        return request;
    }

    /**
     * サーバーへリクエストを送り、レスポンスの処理が終わるまで待つタスクの共通部分。
     */
    abstract class RequestTask<T> implements Runnable {
        /**
         * A single count is released by whichever listener fires, so run() waits for exactly one
         * reply.
         */
        CountDownLatch latch = new CountDownLatch(1);
        private Callback<T> callback;

        public RequestTask(Callback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // The permit is held from before queuing until after the reply, so the next task's
                // request never overlaps this one.
                semaphore.acquire();
                ApiRequest request = buildRequest();
                ComicApplication.getRequestQueue().add(request);
                // The response listener runs the callback before counting down, so the result is
                // delivered before the next task starts. On error, the count-down comes first and
                // onError runs afterwards.
                latch.await();
            } catch (InterruptedException e) {
                Logger2.w(e.toString());
            } finally {
                semaphore.release();
            }
        }

        protected abstract ApiRequest buildRequest();

        protected final Response.Listener<String> createResponseListener() {
            return new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject res = new JSONObject(response);
                        int errorCode = res.getInt("statuscode");
                        // Only status 200 hands the data object to handleResponse. Any other
                        // status reports false with a null amount, as does a JSONException,
                        // including one thrown from handleResponse.
                        if (errorCode == 200) {
                            JSONObject data = res.getJSONObject("data");
                            handleResponse(callback, data);
                        } else {
                            //エラー処理
                            callback.onResult(false, null);
                        }
                    } catch (JSONException e) {
                        Logger2.w(e.toString());
                        callback.onResult(false, null);
                    } finally {
                        // In finally, so run() is released even when parsing fails.
                        latch.countDown();
                    }
                }
            };
        }

        protected final Response.ErrorListener createErrorListener() {
            return new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Counts down before calling onError, so the worker thread may move on while
                    // the callback is still running.
                    latch.countDown();
                    callback.onError(error);
                }
            };
        }

        /**
         * Called only for status 200, with the "data" object. A JSONException thrown here becomes
         * onResult(false, null).
         */
        protected abstract void handleResponse(Callback<T> callback, JSONObject data)
                throws JSONException;
    }

    /**
     * item_logを取得するリクエストを処理する。
     */
    public final class ItemLogListTask extends RequestTask<List<HistoryEntry>> {
        public ItemLogListTask(Callback<List<HistoryEntry>> callback) {
            super(callback);
        }

        @Override
        protected final ApiRequest buildRequest() {
            // Posts the stored user's id and password to the history route; the reply goes through
            // RequestTask's shared listeners.
            UserAccount.LocalUserStorage userStorage = new UserAccount.LocalUserStorage(appContext);
            UserAccount user = userStorage.getUser();

            ApiUrlBuilder builder = new ApiUrlBuilder()
                    .setRoute("appUserMaster/history");
            String url = builder.builder.toString();
            ApiRequest request = new ApiRequest(appContext, Method.POST, url,
                    createResponseListener(), createErrorListener());

            request.addParam("user_id", user.userId);
            request.addParam("password", user.password);
            return request;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected final void handleResponse(Callback<List<HistoryEntry>> callback
                , JSONObject data) throws JSONException {
            Logger2.v("receiveLogList success");
            Logger2.v(data.toString());
            List<HistoryEntry> historyList = new ArrayList<HistoryEntry>();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            JSONArray historyArray = data.getJSONArray("item_log");
            for (int i = 0; i < historyArray.length(); i++) {
                JSONObject rawHistory = historyArray.getJSONObject(i);
                HistoryEntry history;
                try {
                    // Starts as NONE, then the type is overwritten by fromCode. Only title,
                    // pointAmount, type and the two dates are filled from the reply.
                    history = new HistoryEntry(HistoryEntry.ActionType.NONE);
                    history.title = rawHistory.getString("item_id");
                    history.pointAmount = rawHistory.getInt("item_num");
                    history.type = HistoryEntry.ActionType.fromCode(rawHistory.getInt("action_type"));
                    history.finishedAt = dateFormat.parse(rawHistory.getString("item_log_date"));
                    history.createdAt = dateFormat.parse(rawHistory.getString("create_date"));
                } catch (ParseException e) {
                    // Rewrapped so the response listener catches it; one bad date fails the whole
                    // list with onResult(false, null).
                    throw new JSONException(e.toString());
                }
                historyList.add(history);
            }
            // The list keeps the server's order. An empty item_log array still reports success,
            // with an empty list.
            callback.onResult(true, historyList);
        }
    }
}
