/*
 * Handles the server's reply to a point purchase on the volume list screen. It reads eight point
 * balances from the JSON body, stores them on the StoreUser, redraws the point label and the
 * screen, and starts downloading the selected volume. Finally it requests the purchased comic
 * list, passing a PurchasedComicErrorListener so that network errors there can reach this
 * fragment. Any exception along the way ends in one catch that shows a failure toast.
 */
package jp.co.gartavia.comic.fragments;

import android.widget.Toast;

import com.android.volley.Response;

import jp.co.gartavia.comic.R;
import jp.co.gartavia.comic.model.StoreUser;
import jp.co.gartavia.comic.model.client.StoreUserClient;
import jp.co.raltato.comic.util.Logger2;

import org.json.JSONObject;

/**
 * Updates point balances and then the screen, then requests the purchased comic list.
 */
final class PurchaseResponseListener implements Response.Listener<String> {
    final VolumeListFragment fragment;

    PurchaseResponseListener(VolumeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(String jsonResponse) {
        try {
            // The stored user is loaded first because its accountId decides, after parsing,
            // whether anything is saved.
            StoreUser storeUser = StoreUser.load(this.fragment.getContext());
            JSONObject jsonObject = new JSONObject(jsonResponse);
            // All eight keys are required. getDouble throws on a missing key, which leads to the
            // failure toast before anything is saved.
            float newCurrentPoint = (float) jsonObject.getDouble("currentPoint");
            float newPurchasePoint = (float) jsonObject.getDouble("purchasePoint");
            float newExpiringPoint = (float) jsonObject.getDouble("expiringPoint");
            float newExpiringPurchasePoint = (float) jsonObject.getDouble("expiringPurchasePoint");
            float newWebCurrentPoint = (float) jsonObject.getDouble("webCurrentPoint");
            float newWebPurchasePoint = (float) jsonObject.getDouble("webPurchasePoint");
            float newWebExpiringPoint = (float) jsonObject.getDouble("webExpiringPoint");
            float newWebExpiringPurchasePoint = (float) jsonObject.getDouble("webExpiringPurchasePoint");
            // With an empty account, the parsed points are discarded and the screen is not
            // refreshed.
            if (storeUser.accountId.equals("")) {
                // Both branches return; the context check only decides whether the not-found toast
                // can be shown.
                if (this.fragment.getContext() != null && this.fragment.getContext().getResources() != null) {
                    Toast.makeText(this.fragment.getContext(), R.string.dokuha_user_not_found, Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            }
            Logger2.d("setUserData expiringPoint:" + newExpiringPoint + " expiringPurchasePoint:" + newExpiringPurchasePoint);
            // totalPoint is read only after setAllPoints and save4, so the label reflects the new
            // balances.
            storeUser.setAllPoints(newCurrentPoint, newPurchasePoint, newExpiringPoint, newExpiringPurchasePoint, newWebCurrentPoint, newWebPurchasePoint, newWebExpiringPoint, newWebExpiringPurchasePoint);
            storeUser.save4();
            // Show one decimal place only when the total has a fractional part.
            if (storeUser.totalPoint - ((int) storeUser.totalPoint) > 0.01f) {
                // For example, 1234.5 prints "1,234.5", while 12.004 is below the 0.01 threshold
                // and prints "12". The whole-number branch has no grouping, so 1234 prints "1234".
                this.fragment.pointText.setText(String.format("%,.1f", Float.valueOf(storeUser.totalPoint)));
            } else {
                this.fragment.pointText.setText(String.valueOf((int) storeUser.totalPoint));
            }
            // Screen refresh, download start, label update and the purchased-list request run in
            // this order after the points are saved, and a failure in any step skips all the steps
            // after it. The error listener is given this listener so that it can reach the
            // fragment through parent.
            this.fragment.refreshScreen();
            // selectedVolume must be set here. If it is null, this throws after the points were
            // saved and shows the failure toast.
            this.fragment.startVolumeDownload(this.fragment.selectedVolume.mComicId);
            this.fragment.updatePointLabel();
            // The purchased list is requested last, and storeRefreshListener handles its success
            // response.
            new StoreUserClient().getPurchasedComic2(this.fragment.getContext(), storeUser, this.fragment.purchasedListener, new PurchasedComicErrorListener(this));
        } catch (Throwable th) {
            // The context may be gone when the reply arrives, so the toast is shown only while the
            // fragment still has a context with resources.
            if (this.fragment.getContext() != null && this.fragment.getContext().getResources() != null) {
                Toast.makeText(this.fragment.getContext(), R.string.dokuha_user_fail_to_check_point, Toast.LENGTH_LONG).show();
            }
        }
    }
}
