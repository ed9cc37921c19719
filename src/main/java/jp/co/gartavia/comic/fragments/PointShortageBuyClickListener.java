/*
 * Handles the buy button of the point-shortage dialog by fetching store purchase items, storing
 * them for the purchase screen in two forms, and then launching PurchaseStoreItemActivity. The
 * dialog and which button was pressed are both ignored.
 */
package jp.co.gartavia.comic.fragments;

import android.content.DialogInterface;

import com.android.volley.Response;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.android.volley.VolleyError;

import java.io.IOException;

import jp.co.gartavia.comic.activities.PurchaseStoreItemActivity;
import jp.co.gartavia.comic.model.client.StorePurchaseClient;
import jp.co.gartavia.comic.model.dto.StorePurchaseDatabase;
import jp.co.gartavia.comic.model.dto.StorePurchaseInfos;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

final class PointShortageBuyClickListener implements DialogInterface.OnClickListener {
    final VolumeListFragment fragment;

    PointShortageBuyClickListener(VolumeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // "store_item" is stored in PurchaseStoreItemActivity.items before launch, so it is in
        // place when the activity starts.
        new StorePurchaseClient().createStorePurchase(this.fragment.getContext(), new Response.Listener<String>() {
            @Override
            public final void onResponse(String response) {
                // The same response body is parsed twice: once as a JSONObject for the raw item
                // array and once by Jackson into StorePurchaseInfos. A failure in either step
                // skips the launch, but items has already been replaced if only the Jackson step
                // fails.
                try {
                    PurchaseStoreItemActivity.items = new JSONObject(response).getJSONArray("store_item");
                    // The purchase screen reads the items from StorePurchaseDatabase.
                    StorePurchaseDatabase.with(fragment.getContext()).SetStorePurchaseInfos(new ObjectMapper()
                            .readValue(response, StorePurchaseInfos.Builder.class).build());
                    PurchaseStoreItemActivity.launch(PointShortageBuyClickListener.this.fragment.getActivity());
                } catch (JSONException | IOException e) {
                    // Parse failures are only printed, so the purchase screen simply does not
                    // open.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged, and the user sees no message.
                Logger2.e("getDialogMessage volleyError:" + volleyError);
            }
        });
    }
}
