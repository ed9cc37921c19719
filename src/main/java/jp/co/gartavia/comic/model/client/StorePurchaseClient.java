/*
 * Sends store purchase requests to the backend and, for item purchases, can also report a payment
 * amount through an ad SDK user event. createStorePurchase queues a bare GET. buyItem posts app
 * info with the account, order and item, then checks AdInfoDatabase and, if the feature is
 * enabled, maps the item id to an amount and builds a PAYMENT event. The purchase request is
 * queued before the event is built, so the event never waits for the server's reply.
 */
package jp.co.gartavia.comic.model.client;

import android.content.Context;

import com.ad_stir.user_event.AdstirUserEvent;
import com.android.volley.Request.Method;
import com.android.volley.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.gartavia.comic.activities.ComicApplication;
import jp.co.gartavia.comic.content.ApiRequest;
import jp.co.gartavia.comic.content.ApiUrlBuilder;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.dto.AdInfoDatabase;
import jp.co.raltato.comic.util.Logger2;

/**
 *
 * ストア購入Client
 */
public final class StorePurchaseClient {

    /**
     * IDユーザー作成(登録)API
     *
     * @param context
     * @param listener
     * @param errorListener
     */
    public static void createStorePurchase(Context context,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        Logger2.d("+ createUser url:https://api.manga-app.example/store-purchase");

        // No parameters or app info are attached here, unlike buyItem.
        ApiRequest request = new ApiRequest(context, Method.GET, "https://api.manga-app.example/store-purchase", listener, errorListener);
        ComicApplication.getRequestQueue().add(request);
    }

    /**
     * アイテム購入API
     *
     * @param context
     * @param storeUser
     * @param orderId
     * @param listener
     * @param errorListener
     */
    public static void buyItem(Context context, StoreUser storeUser,
                         String orderId,
                         String itemId,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        Logger2.d("+ buyItem url:https://api.manga-app.example/store-purchase/item");
        Logger2.d("+ buyItem STORE_USER_ACCOUNT_ID:" + storeUser.accountId);
        Logger2.d("+ buyItem STORE_ORDER_ID:" + orderId);
        Logger2.d("+ buyItem STORE_ITEM_ID:" + itemId);
        Logger2.d("+ buyItem STORE_USER_OPERATION_DETAIL_ID:3");

        ApiRequest request = new ApiRequest(context, Method.POST, "https://api.manga-app.example/store-purchase/item", listener, errorListener);

        // App info goes in first, then the account, order, item and the fixed operation_detail_id
        // "3". The keys must stay exactly as written, including camel-case orderId beside the
        // underscored names.
        request.addParams(ApiUrlBuilder.getAppInfoParams(context));
        request.addParam("account_id", storeUser.accountId);
        request.addParam("orderId", orderId);
        request.addParam("item_id", itemId);
        request.addParam("operation_detail_id", "3");
        ComicApplication.getRequestQueue().add(request);

        //mangalink
        if(AdInfoDatabase.with(context).GetIsMangaLinkEnable()) {
            // itemId must be a decimal string from 0 to 4, because it is parsed and used as an
            // index into this table. For example, "2" selects 600 and "0" selects 0. Any other
            // value throws here, after the purchase request is already queued, so its listener can
            // still fire.
            int itemIds[] = {0, 120, 600, 2400, 6000};
            Logger2.d("  MangaLink PAYMENT pay:" + itemIds[Integer.valueOf(itemId)]);

            // SimpleDateFormat uses the device's default time zone, so the time parameter is local
            // wall-clock time.
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            new AdstirUserEvent.Builder()
                    .setParameter("time", dateFormat.format(new Date()))
                    .setPaymentAmount(itemIds[Integer.valueOf(itemId)])
                    .build("PAYMENT");

        }
    }
}
